/*
 * Holds the storage policy settings of a virtual machine as a JAXB bean: one policy for the whole
 * VM plus a list that pairs each disk descriptor with its own policy. Field access means JAXB
 * reads and writes the fields directly rather than going through the getters.
 */
package com.ca.arcflash.ha.vmwaremanager.pbm;

import com.ca.arcflash.ha.vmwaremanager.Disk_Info;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(value = XmlAccessType.FIELD)
public class VMStoragePolicySettings
{
	static public class DiskStoragePolicy
	{
		private Disk_Info diskInfo;
		private VMwareStoragePolicy storagePolicy;

		/**
		 * JAXB needs this no-arg constructor to create entries while unmarshalling; the fields
		 * stay null until they are set.
		 */
		public DiskStoragePolicy()
		{

		}

		public DiskStoragePolicy(Disk_Info diskInfo,
				VMwareStoragePolicy storagePolicy)
		{
			super();
			this.diskInfo = diskInfo;
			this.storagePolicy = storagePolicy;
		}

		public Disk_Info getDiskInfo()
		{
			return diskInfo;
		}

		public void setDiskInfo(Disk_Info diskInfo)
		{
			this.diskInfo = diskInfo;
		}

		public VMwareStoragePolicy getStoragePolicy()
		{
			return storagePolicy;
		}

		public void setStoragePolicy(VMwareStoragePolicy storagePolicy)
		{
			this.storagePolicy = storagePolicy;
		}

	}

	/**
	 * With nillable set, a null VM policy is written as an element marked nil instead of being
	 * left out.
	 */
	@XmlElement(nillable = true)
	private VMwareStoragePolicy vmStoragePolicy = null;

	/**
	 * Disk entries are written as diskStoragePolicy elements nested inside one
	 * diskStoragePolicyList wrapper element.
	 */
	@XmlElementWrapper(name = "diskStoragePolicyList")
	@XmlElement(name = "diskStoragePolicy")
	private List<DiskStoragePolicy> diskStoragePolicyList = new ArrayList<DiskStoragePolicy>();

	public VMwareStoragePolicy getVmStoragePolicy()
	{
		return vmStoragePolicy;
	}

	public void setVmStoragePolicy(VMwareStoragePolicy vmStoragePolicy)
	{
		this.vmStoragePolicy = vmStoragePolicy;
	}

	public List<DiskStoragePolicy> getDiskStoragePolicyList()
	{
		return diskStoragePolicyList;
	}

	public void setDiskStoragePolicyList(
			List<DiskStoragePolicy> diskStoragePolicyList)
	{
		// The given list is stored as is, so later changes the caller makes to it show up here.
		this.diskStoragePolicyList = diskStoragePolicyList;
	}

	/**
	 * Appends to whatever list is currently held, with no check for duplicates, so adding the same
	 * disk twice keeps both entries.
	 */
	public void addDiskStoragePolicy(Disk_Info diskInfo,
			VMwareStoragePolicy storagePolicy)
	{
		this.getDiskStoragePolicyList().add(
				new DiskStoragePolicy(diskInfo, storagePolicy));
	}
}
