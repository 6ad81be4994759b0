package com.ca.arcflash.ha.vmwaremanager;

/**
 * This class defined some error codes for VSphere API fault.
 * Each base code occupies the high 32 bits of the 64-bit error code;
 * the sub error code is added in the low 32 bits.
 */
public class VMwaremanagerErrorCode {

	// Common base code
	static public final long Common_BASE   = 0x0000000100000000L;
	// SDK base code
	static public final long SDK_BASE      = 0x0000000200000000L;
	// vAPI base code
	static public final long VAPI_BASE     = 0x0000000300000000L;
	static public final String VAPI_CANNOT_CONNECT_INVENTORY_SERVICE = String.valueOf(VAPI_BASE+1);
	// SPBM base code
	static public final long PBM_BASE      = 0x0000000400000000L;
	static public final String SPBM_CANNOT_CONNECT_SERVICE = String.valueOf(PBM_BASE+1);
}
