// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualDeviceBusSlotInfo implements java.io.Serializable {
}
