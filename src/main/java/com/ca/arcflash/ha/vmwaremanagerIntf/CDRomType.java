/*
 * Two CD-ROM kinds: ISO or any other source.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public enum CDRomType
{
	ISO,
	OTHER
}
