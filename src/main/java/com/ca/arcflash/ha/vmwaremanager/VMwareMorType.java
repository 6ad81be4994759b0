/*
 * Assigns each constant a distinct single-bit value from 1 up to 0x80, so that several types can
 * be OR-ed into one mask and tested with AND.
 */
package com.ca.arcflash.ha.vmwaremanager;

public enum VMwareMorType {
	DATA_CENTER(0x00000001),
	FOLDER(0x00000002),
	HOST_SYSTEM(0x00000004),
	COMPUTER_RESOURCE(0x00000008),
	RESOURCE_POOL(0x00000010),
	VIRTUAL_APP(0x00000020),
	VIRTUAL_MACHINE(0x00000040),
	CLUSTER_COMPUTER_RESOURCE(0x00000080);
	
	private long value = 0;
	
	VMwareMorType(long value){
		this.value = value;
	}
	
	public long getValue(){
		return value;
	}
}
