/*
 * Lists the three device choices a caller can name as a boot source.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public enum BootDevice
{
    CD,
    NETWORK,
    DISK
}
