// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

import com.vmware.vim25.ManagedObjectReference;

import java.util.List;

/**
 * Its methods declare no checked exceptions, unlike the SDK's generated port, whose methods
 * declare fault messages such as RuntimeFaultFaultMsg.
 */
public interface PbmPortType {

	PbmServiceInstanceContent pbmRetrieveServiceContent(ManagedObjectReference _this);

	// profile manager
	List<PbmProfileId> pbmQueryProfile(ManagedObjectReference _this, PbmProfileResourceType resourceType,
			String profileCategory);

	List<PbmProfile> pbmRetrieveContent(ManagedObjectReference _this, List<PbmProfileId> profileIds);

	List<PbmCapabilityMetadataPerCategory> pbmFetchCapabilityMetadata(ManagedObjectReference _this,
			PbmProfileResourceType resourceType, String vendorUuid);

	List<PbmProfileId> pbmQueryAssociatedProfile(ManagedObjectReference _this, PbmServerObjectRef entity);

	List<PbmServerObjectRef> pbmQueryAssociatedEntity(ManagedObjectReference _this, PbmProfileId profile,
			String entityType);

	// placement solver
	List<PbmPlacementHub> pbmQueryMatchingHub(ManagedObjectReference _this, List<PbmPlacementHub> hubsToSearch,
			PbmProfileId profile);

	List<PbmPlacementCompatibilityResult> pbmCheckRequirements(ManagedObjectReference _this,
			List<PbmPlacementHub> hubsToSearch, PbmServerObjectRef placementSubjectRef,
			List<PbmPlacementRequirement> placementSubjectRequirement);
}
