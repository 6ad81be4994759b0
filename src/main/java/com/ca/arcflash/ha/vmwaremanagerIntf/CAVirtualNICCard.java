/*
 * Serializable holder for one virtual network card's settings: address type, MAC address, adapter
 * type, label, network name and a switch flag with its uuid and port-group key. The adapter type
 * has two access paths. One is the enum accessors getadapter and setadapter. The other is a string
 * pair that maps between text names and NetworkAdapterType values.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

import java.io.Serializable;

public class CAVirtualNICCard implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public NetworkAdapterType getadapter() {
		return adapterType;
	}

	public void setadapter(NetworkAdapterType adapterType) {
		this.adapterType = adapterType;
	}
	
	/**
	 * Matching ignores case, so "vmxnet3" becomes VMXNET3. Any unknown name, such as "PCNet",
	 * falls back to E1000. A null argument throws NullPointerException.
	 */
	public void setadapterType(String adapterType) {
		if( adapterType.equalsIgnoreCase("E1000") )
			this.adapterType = NetworkAdapterType.E1000;
		else if( adapterType.equalsIgnoreCase("E1000E") )
			this.adapterType = NetworkAdapterType.E1000E;
		else  if( adapterType.equalsIgnoreCase("Flexible") )
			this.adapterType = NetworkAdapterType.Flexible;
		else if( adapterType.equalsIgnoreCase("VMXNET2") )
			this.adapterType = NetworkAdapterType.VMXNET2;
		else if( adapterType.equalsIgnoreCase("VMXNET3") )
			this.adapterType = NetworkAdapterType.VMXNET3;
		else if( adapterType.equalsIgnoreCase("SRIOV") )
			this.adapterType = NetworkAdapterType.SRIOV;
		else
			this.adapterType = NetworkAdapterType.E1000;
	}
	
	/**
	 * Returns upper-case names, so "vmxnet3" set through setadapterType reads back as "VMXNET3".
	 * Returns null while the adapter type is still unset.
	 */
	public String getadapterType() {
		if( adapterType == NetworkAdapterType.E1000 )
			return "E1000";
		else if( adapterType == NetworkAdapterType.E1000E )
			return "E1000E";
		else if( adapterType == NetworkAdapterType.Flexible )
			return "Flexible";
		else if( adapterType == NetworkAdapterType.VMXNET2 )
			return "VMXNET2";
		else if( adapterType == NetworkAdapterType.VMXNET3 )
			return "VMXNET3";
		else if( adapterType == NetworkAdapterType.SRIOV )
			return "SRIOV";
		else
			return null;
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getNetworkName() {
		return networkName;
	}
	
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}
	
	public boolean getVDSFlag() {
		return useVDSSwitch;
	}
	
	public void setVDSFlag(boolean useVDSSwitch) {
		this.useVDSSwitch = useVDSSwitch;
	}
	
	public String getvdsSwitchuuid() {
		return vdsSwitchuuid;
	}
	
	public void setvdsSwitchuuid(String vdsSwitchuuid) {
		this.vdsSwitchuuid = vdsSwitchuuid;
	}
	
	public String getvdsPortgroupKey() {
		return vdsPortgroupKey;
	}
	
	public void setvdsPortgroupKey(String vdsPortgroupKey) {
		this.vdsPortgroupKey = vdsPortgroupKey;
	}
	
	String addressType = null;
	String macAddress = null;
	/**
	 * Stays null until setadapter or setadapterType is called.
	 */
	NetworkAdapterType adapterType = null;
	String label = null;
	String networkName = null;
	/**
	 * Read and written through getVDSFlag and setVDSFlag.
	 */
	boolean useVDSSwitch = false;
	String vdsSwitchuuid = null;
	String vdsPortgroupKey = null;
}
