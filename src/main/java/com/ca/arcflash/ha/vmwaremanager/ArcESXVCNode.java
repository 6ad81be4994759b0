package com.ca.arcflash.ha.vmwaremanager;

// The ESX host / vCenter a VM is being created on (VMcreate makes one per creation and reads nothing of it)
public class ArcESXVCNode {
}
