/*
 * Lists three server kinds, with errorFault first at ordinal 0.
 */
package com.ca.arcflash.ha.vmwaremanager;

public enum VMwareServerType {
	errorFault,
	virtualCenter, 
	esxServer
	}
