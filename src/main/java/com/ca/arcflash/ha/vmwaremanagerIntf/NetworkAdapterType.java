/*
 * Six adapter kinds that CAVirtualNICCard maps to and from text names.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public enum NetworkAdapterType {
	Flexible,
	E1000,
	VMXNET2,
	VMXNET3,
	E1000E,
	SRIOV
}
