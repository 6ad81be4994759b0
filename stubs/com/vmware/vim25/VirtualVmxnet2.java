// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Extends VirtualEthernetCard directly here, whereas in the SDK it extends VirtualVmxnet.
 */
public class VirtualVmxnet2 extends VirtualEthernetCard {
}
