/*
 * Two connection schemes, named in lower case: http and https.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public enum Protocol
{
	http,
	https
}
