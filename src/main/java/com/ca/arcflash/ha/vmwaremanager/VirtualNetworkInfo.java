/*
 * Mutable holder for one virtual network: its name, a reference ID, whether it sits on a
 * distributed virtual switch, and that switch's name and UUID. Hashing and equality rest on the
 * reference ID alone. Entries with the same reference ID therefore collapse into one in hash-based
 * collections, whatever their other fields hold.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class VirtualNetworkInfo{

	 private String virtualName;
	 private String virtualReferenceID;
	 private boolean isVDS;
	 private String distributedVirtualSwitch;
	 private String distributedVirtualSwitchUUID;
	 
	 /**
	  * The switch name and UUID are stored as given, whatever isVDS says, because nothing here
	  * ties them to the flag.
	  */
	 public VirtualNetworkInfo(String virtualName, String virtualReferenceID,
			boolean isVDS, String distributedVirtualSwitch,
			String distributedVirtualSwitchUUID) {
		super();
		this.virtualName = virtualName;
		this.virtualReferenceID = virtualReferenceID;
		this.isVDS = isVDS;
		this.distributedVirtualSwitch = distributedVirtualSwitch;
		this.distributedVirtualSwitchUUID = distributedVirtualSwitchUUID;
	}
	 
	 

	 public VirtualNetworkInfo() {
		super();
	}



	public String getVirtualName() {
		return virtualName;
	}

	public void setVirtualName(String virtualName) {
		this.virtualName = virtualName;
	}

	public String getVirtualReferenceID() {
		return virtualReferenceID;
	}

	public void setVirtualReferenceID(String virtualReferenceID) {
		this.virtualReferenceID = virtualReferenceID;
	}

	public boolean isVDS() {
		return isVDS;
	}

	public void setVDS(boolean isVDS) {
		this.isVDS = isVDS;
	}

	public String getDistributedVirtualSwitch() {
		return distributedVirtualSwitch;
	}

	public void setDistributedVirtualSwitch(String distributedVirtualSwitch) {
		this.distributedVirtualSwitch = distributedVirtualSwitch;
	}

	public String getDistributedVirtualSwitchUUID() {
		return distributedVirtualSwitchUUID;
	}

	public void setDistributedVirtualSwitchUUID(String distributedVirtualSwitchUUID) {
		this.distributedVirtualSwitchUUID = distributedVirtualSwitchUUID;
	}
	
	@Override
	public int hashCode() {
		return virtualReferenceID.hashCode();
	}

	
	@Override
	public boolean equals(final Object obj){
		// Casts the argument directly, so it expects another VirtualNetworkInfo whose reference ID
		// is set.
		return ((VirtualNetworkInfo)obj).getVirtualReferenceID().equals(this.getVirtualReferenceID());
	}
	
}
