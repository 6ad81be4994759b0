/*
 * Holds one node of a VMware inventory tree: a display name, a type string, a managed object
 * reference, an optional VM_Info and a host status, plus links to its parent and children. The
 * tree is linked by hand, since adding a child does not set the child's parent link.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;

public class VMwareInfrastructureEntityInfo {
	
	private String name;
	private String entityType;
	private ManagedObjectReference mor;
	public enum ESXStatus {
		ESX_STATUS_CONNECTED,
		ESX_STATUS_DISCONNECTED,
		ESX_STATUS_NOTRESPONDING,
		ESX_STATUS_INMAINTENANCEMODE,
		ESX_STATUS_STANDBYMODE_ENTERING,
		ESX_STATUS_STANDBYMODE_EXITING,
		ESX_STATUS_STANDBYMODE_IN,
		ESX_STATUS_UNKNOWN
	}
	private ArrayList<VMwareInfrastructureEntityInfo> children = new ArrayList<VMwareInfrastructureEntityInfo>();
	private VMwareInfrastructureEntityInfo parent;
	private VM_Info vmInfo;
	private ESXStatus esxStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return entityType;
	}

	public void setType(String type) {
		this.entityType = type;
	}

	/**
	 * Creates the reference on first use, so setMorId and setMorType may be called in either order
	 * and fill the same object.
	 */
	public void setMorId(String morId){
		if (null == mor) {
			mor = new ManagedObjectReference();
		}
		mor.setValue(morId);
	}
	/**
	 * Also overwrites entityType, so a type set earlier with setType is replaced.
	 */
	public void setMorType(String morType){
		if (null == mor) {
			mor = new ManagedObjectReference();
		}
		mor.setType(morType);
		//set CA type too
		setType(morType);
	}
	public ManagedObjectReference getMor(){
		return mor;
	}
	
	/**
	 * Replaces the whole reference, dropping any value or type set earlier, but leaves entityType
	 * unchanged.
	 */
	public void setMor(ManagedObjectReference mor) {
		this.mor = mor;
	}
	
	public ArrayList<VMwareInfrastructureEntityInfo> getChildren() {
		return children;
	}

	/**
	 * Does not set the child's parent, so call setParent on the child as well; adding the same
	 * child twice keeps both entries.
	 */
	public void AddChildren(VMwareInfrastructureEntityInfo child) {
		this.children.add(child);
	}

	public VMwareInfrastructureEntityInfo getParent() {
		return parent;
	}

	public void setParent(VMwareInfrastructureEntityInfo parent) {
		this.parent = parent;
	}

	public VM_Info getVmInfo() {
		return vmInfo;
	}

	public void setVmInfo(VM_Info vmInfo) {
		if (null != vmInfo) {
			// only set once; the same instance or a later one is ignored
			if (this.vmInfo != vmInfo) {
				if (null == this.vmInfo) {
					this.vmInfo = new VM_Info();
					this.vmInfo = vmInfo;
				}
			}
			
		}
	}

	// returns the mor value, or an empty string when no mor is set
	public String getMorId(){
		// The value can still be unset when only setMorType created the reference.
		if (null != mor) {
			return mor.getValue();
		}else{
			return "";
		}
	}

	public ESXStatus getEsxStatus() {
		return esxStatus;
	}

	public void setEsxStatus(ESXStatus esxStatus) {
		this.esxStatus = esxStatus;
	}
}
