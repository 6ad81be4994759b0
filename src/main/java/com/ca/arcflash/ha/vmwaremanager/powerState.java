/*
 * Virtual machine power states, with errorFault as an extra value that is not a power state.
 */
package com.ca.arcflash.ha.vmwaremanager;

public enum powerState {
	
	errorFault,
	poweredOn,
	poweredOff,
	suspended
}
