package com.ca.arcflash.ha.vmwaremanager.pbm;

import com.vmware.pbm.PbmProfileResourceType;

public class PbmUtil
{
	private static final String STORAGE_RESOURCE_TYPE = "STORAGE";

	// the resource type of storage profiles, for the profile manager's queries
	public static PbmProfileResourceType getStorageResourceType()
	{
		PbmProfileResourceType resourceType = new PbmProfileResourceType();
		resourceType.setResourceType(STORAGE_RESOURCE_TYPE);
		return resourceType;
	}
}
