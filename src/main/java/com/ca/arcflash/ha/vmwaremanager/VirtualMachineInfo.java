/*
 * Serializable record of a virtual machine: a hypervisor type code, VM GUID, afguid, name and base
 * snapshot, bound field by field through JAXB. Plain equals and hashCode use only afguid, so
 * instances that share an afguid collapse into one entry in hash sets and maps. completeEquals is
 * the stricter match.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class VirtualMachineInfo implements Serializable{
	private static final long serialVersionUID = 6647291404993483839L;
	public static final int VIRTUAL_TYPE_UNKNOWN = -1;
	public static final int VIRTUAL_TYPE_HYPERV = 0;
	public static final int VIRTUAL_TYPE_VMWARE = 1;
	/**
	 * Starts at -1 and the strings start empty, so the no-argument constructor never leaves a
	 * field null.
	 */
	int type = VIRTUAL_TYPE_UNKNOWN;
	String vmGUID = "";
	String vmName = "";
	String baseSnapshot = "";
	
	public int getType() {
		return type;
	}
	public String getBaseSnapshot() {
		return baseSnapshot;
	}

	public void setBaseSnapshot(String baseSnapshot) {
		this.baseSnapshot = baseSnapshot;
	}

	String afguid = "";
	
	public String getAfguid() {
		return afguid;
	}

	public String getVmGUID() {
		return vmGUID;
	}
	
	public String getVmName() {
		return vmName;
	}
	
	
	@Override
	public String toString() {
		return "VirtualMachineInfo [afguid=" + afguid + ", baseSnapshot="
				+ baseSnapshot + ", type=" + type + ", vmName=" + vmName
				+ ", vmGUID=" + vmGUID + "]";
	}

	/**
	 * Any code other than 0 or 1, such as 5, gets the same label as -1.
	 */
	public String typeName(){
		switch(type){
		case VIRTUAL_TYPE_UNKNOWN:
			return "UNKnown";
		case VIRTUAL_TYPE_HYPERV:
			return "HyperV";
		case VIRTUAL_TYPE_VMWARE:
			return "VMWare";
		default:
			return "UNKnown";
		}
	}
	
	public VirtualMachineInfo(int type, String vmGUID, String afguid){
		this(type, vmGUID,afguid,"");
	}

	/**
	 * Sets the type to 0 and leaves the GUID and snapshot empty.
	 */
	public VirtualMachineInfo(String afguid){
		this(VIRTUAL_TYPE_HYPERV, "", afguid,"");
	}
	
	@Override
	public boolean equals(final Object obj){
		if(obj == null){
			return false;
		}
		
		if(!(obj instanceof VirtualMachineInfo)){
			return false;
		}
		
		final VirtualMachineInfo vmi = (VirtualMachineInfo) obj;
		return this.afguid.equals(vmi.afguid);
	} 
	
	public VirtualMachineInfo(){
	}
	
	public VirtualMachineInfo(int type, String vmGUID, String afguid, String basesnape){
		this.type = type;
		this.vmGUID = vmGUID;
		this.afguid = afguid;
		this.baseSnapshot = basesnape;
	}
	
	/**
	 * Needs equal type, vmGUID and afguid, and ignores name and snapshot. A null vmGUID or afguid
	 * on this side gives false, even when the target's is also null.
	 */
	public boolean completeEquals(VirtualMachineInfo target2){
		
		if(target2 == null ){
			return false;
		}
		if(this.type == target2.type){
			if( vmGUID!=null && vmGUID.equals(target2.vmGUID)){
				if(afguid != null && afguid.equals(target2.afguid)){
					return true;
				}
			}
		}
		return false;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVmGUID(String vmGUID) {
		this.vmGUID = vmGUID;
	}

	public void setAfguid(String afguid) {
		this.afguid = afguid;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	@Override
	public int hashCode() {
		return afguid.hashCode();
	}
	
}
