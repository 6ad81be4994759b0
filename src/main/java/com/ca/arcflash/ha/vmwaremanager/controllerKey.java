/*
 * Negative key values, one per device category, read through the package-visible keyValue field.
 */
package com.ca.arcflash.ha.vmwaremanager;

public enum controllerKey {
	
	SCSCICONTROLLERKEY(-44),
	SATACONTROLLERKEY(-150),
	NVMECONTROLLERKEY(-220),
	CDROMKEY(-300),
	NICKEY(-600),
	DEVICEKEY(-800),
	DISKKEY(-1000000);
	final int keyValue;
	controllerKey(int val){
		keyValue = val;
	}
	
}
