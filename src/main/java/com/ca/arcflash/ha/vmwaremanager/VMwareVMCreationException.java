package com.ca.arcflash.ha.vmwaremanager;

/**
 * A VM creation task failed. The error code tells why:
 * 1 no disk space, 2 invalid datastore, 3 file too large, 4 other fault.
 */
public class VMwareVMCreationException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public VMwareVMCreationException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
