package com.ca.arcflash.ha.vmwaremanager;

// The ESX host / vCenter a VM is being created on (VMcreate makes one per creation; nothing reads it yet)
public class ArcESXVCNode {
}
