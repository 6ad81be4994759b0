package com.ca.arcflash.ha.vmwaremanager.pbm;

// A vCenter storage policy (SPBM profile) as the product keeps it: saved with a VM's settings (VMStoragePolicySettings, JAXB)
// and applied again to a VM or disk by its id.
public class VMwareStoragePolicy
{
	private String id;
	private String name;
	private boolean encryption = false;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isEncryption()
	{
		return encryption;
	}

	public void setEncryption(boolean encryption)
	{
		this.encryption = encryption;
	}
}
