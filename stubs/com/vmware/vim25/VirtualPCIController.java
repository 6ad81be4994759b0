// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/** the PCI controller (key 100) that every VM has: a default device of the config option, matched by class in VMcreate */
public class VirtualPCIController extends VirtualController {
}
