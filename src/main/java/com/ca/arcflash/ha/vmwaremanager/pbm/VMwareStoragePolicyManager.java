/*
 * Reads storage policies from the vSphere Storage Policy Based Management service, records which
 * policy a VM and each of its disks use, and puts those policies back into config specs when that
 * VM is restored. Every service call goes through the shared VMwarePbmConnection, using its port
 * together with either the profile manager or the placement solver. getVMStoragePolicySettings
 * collects the policy of the VM and of each disk, saveVMStoragePolicySettings writes that snapshot
 * as XML, and loadVMStoragePolicySettings reads it back. modifyVMStoragePolicy and
 * modifyDiskStoragePolicy choose a policy from the snapshot, re-check that it still exists through
 * isStoragePolicyAvailable, and add it to the spec. Problems found while modifying a spec are
 * reported by OR-ing bits into the static vmCreateMessageCodes, not by throwing.
 */
package com.ca.arcflash.ha.vmwaremanager.pbm;

import com.ca.arcflash.ha.vmwaremanager.CAVMwareVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanager.Disk_Info;
import com.ca.arcflash.ha.vmwaremanager.VMcreate;
import com.ca.arcflash.ha.vmwaremanager.VMwarePropertyManager;
import com.ca.arcflash.ha.vmwaremanager.VMwaremanagerErrorCode;
import com.vmware.pbm.PbmCapabilityInstance;
import com.vmware.pbm.PbmCapabilityMetadata;
import com.vmware.pbm.PbmCapabilityMetadataPerCategory;
import com.vmware.pbm.PbmCapabilityProfile;
import com.vmware.pbm.PbmCapabilityPropertyMetadata;
import com.vmware.pbm.PbmCapabilitySubProfile;
import com.vmware.pbm.PbmCapabilitySubProfileConstraints;
import com.vmware.pbm.PbmExtendedElementDescription;
import com.vmware.pbm.PbmObjectType;
import com.vmware.pbm.PbmPlacementCapabilityProfileRequirement;
import com.vmware.pbm.PbmPlacementCompatibilityResult;
import com.vmware.pbm.PbmPlacementHub;
import com.vmware.pbm.PbmPlacementRequirement;
import com.vmware.pbm.PbmPortType;
import com.vmware.pbm.PbmProfile;
import com.vmware.pbm.PbmProfileCategoryEnum;
import com.vmware.pbm.PbmProfileId;
import com.vmware.pbm.PbmServerObjectRef;
import com.vmware.vim25.CryptoSpecEncrypt;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineDefinedProfileSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class VMwareStoragePolicyManager
{
	private static Logger	log	= Logger.getLogger(VMwareStoragePolicyManager.class);
	
	/**
	 * Shared by every instance method for the port and service content. The constructor guarantees
	 * it is non-null, so the methods do not check it again.
	 */
	VMwarePbmConnection 	connection = null;
	
	/**
	 * Fixed file name of the XML snapshot. getPath always joins this name to a directory taken
	 * from the caller's path.
	 */
	private static final String VMStoragePolicySettings_FILE = "VMStoragePolicySettings.xml";
	
	/**
	 * The field is assigned before the null check. A null connection still fails construction with
	 * a SOAPFaultException carrying SPBM_CANNOT_CONNECT_SERVICE, so no usable instance ever holds
	 * a null connection.
	 */
	public VMwareStoragePolicyManager(VMwarePbmConnection vmwarePbmConnection) throws Exception
	{
		connection = vmwarePbmConnection;
		if (vmwarePbmConnection == null)
		{
			SOAPFault fault = SOAPFactory.newInstance().createFault();
			fault.setFaultString("Storage Policy Service is not connected.");
			fault.setFaultCode(VMwaremanagerErrorCode.SPBM_CANNOT_CONNECT_SERVICE);
			throw new SOAPFaultException(fault);
		}
	}
	
	/**
	 * Fetches the capability schema for the storage resource type in a single service call. The
	 * result is copied into a new list, so callers may modify it freely.
	 */
	protected List<PbmCapabilityMetadataPerCategory> getCapabilityMetadata() throws Exception
	{
		List<PbmCapabilityMetadataPerCategory> result = new ArrayList<PbmCapabilityMetadataPerCategory>();
		
		PbmPortType pbmPort = connection.getPbmPort();
		
		ManagedObjectReference profileMgr = connection.getPbmServiceContent().getProfileManager();
				
		// A null third argument means no locale is requested for the returned descriptions.
		List<PbmCapabilityMetadataPerCategory> metadataPerCategoryList = pbmPort.pbmFetchCapabilityMetadata(
				profileMgr, PbmUtil.getStorageResourceType(), null);

		result.addAll(metadataPerCategoryList);

		return result;
	}
	
	/**
	 * Matching is exact on the capability id. The match on the summary key is case-sensitive, so a
	 * key such as "vmwarevmcrypt@encryption" counts as encryption, while "Encrypt" with a capital
	 * E does not. Both a null schema and an unknown capability name yield false.
	 */
	protected static boolean isEncryptionCapability(String capabilityName, List<PbmCapabilityMetadataPerCategory> schema)
	{
		// if the capability (per category) is listed in the capability metadata per category, and it has a descriptions 
		// with summary.key contains keyword "encrypt", then it is an encryption capability.
		
		if (schema != null)
		{
			for (PbmCapabilityMetadataPerCategory cat : schema)
			{
				List<PbmCapabilityMetadata> capList = cat.getCapabilityMetadata();
				for (PbmCapabilityMetadata cap : capList)
				{
					if (cap.getId() != null && cap.getId().getId() != null && cap.getId().getId().equals(capabilityName))
					{
						List<PbmCapabilityPropertyMetadata> propertyList = cap.getPropertyMetadata();
						for (PbmCapabilityPropertyMetadata pbmCapabilityPropertyMetadata : propertyList)
						{
							PbmExtendedElementDescription summary = pbmCapabilityPropertyMetadata.getSummary();
							if (summary != null && summary.getKey() != null && summary.getKey().contains("encrypt"))
								return true;
						}

					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Walks every rule set and every capability instance in the profile's sub-profile constraints.
	 * The profile is treated as encrypted as soon as one capability passes isEncryptionCapability.
	 * Profiles whose constraints are of another type always yield false.
	 */
	protected static boolean isEncryptionProfile(PbmCapabilityProfile pcProfile, List<PbmCapabilityMetadataPerCategory> schema)
	{
		if (pcProfile != null && schema != null)
		{
			if (pcProfile.getConstraints() instanceof PbmCapabilitySubProfileConstraints)
			{
				PbmCapabilitySubProfileConstraints constraints = (PbmCapabilitySubProfileConstraints)pcProfile.getConstraints();
				if (constraints != null)
				{
					for (PbmCapabilitySubProfile ruleSet : constraints.getSubProfiles())
					{
						for (PbmCapabilityInstance capability : ruleSet.getCapability())
						{
							if (isEncryptionCapability(capability.getId().getId(), schema))
								return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Resolves profile ids to VMwareStoragePolicy objects in one pbmRetrieveContent call. The
	 * capability schema is fetched once per call and reused for every profile. The returned list
	 * can be shorter than profileIds, because capability profiles outside the REQUIREMENT category
	 * are dropped. Profiles of any other class are kept, with only their name and id set. A null
	 * or empty input, or an empty retrieval, gives an empty list, never null.
	 */
	protected List<VMwareStoragePolicy> getStoragePolicyList(
			List<PbmProfileId> profileIds) throws Exception
	{
		List<VMwareStoragePolicy> result = new ArrayList<VMwareStoragePolicy>();
		
		if (profileIds != null && !profileIds.isEmpty())
		{
			PbmPortType pbmPort = connection.getPbmPort();
	
			ManagedObjectReference profileMgr = connection.getPbmServiceContent().getProfileManager();
	
			List<PbmProfile> pbmProfiles = pbmPort.pbmRetrieveContent(profileMgr, profileIds);
	
			if (pbmProfiles != null && !pbmProfiles.isEmpty())
			{
				// The schema is fetched only when at least one profile came back, which avoids a
				// service round-trip when there is nothing to classify.
				List<PbmCapabilityMetadataPerCategory> capabilityMetadata = getCapabilityMetadata();
				
				for (PbmProfile pbmProfile : pbmProfiles)
				{
					VMwareStoragePolicy storagePolicy = new VMwareStoragePolicy();
					storagePolicy.setName(pbmProfile.getName());
					storagePolicy.setId(pbmProfile.getProfileId().getUniqueId());
					
					if (pbmProfile instanceof PbmCapabilityProfile)
					{
						PbmCapabilityProfile pcProfile = (PbmCapabilityProfile)pbmProfile;
						// Only requirement profiles are ones a VM or disk can be assigned, so
						// other categories are left out of the result.
						if (!pcProfile.getProfileCategory().equals(PbmProfileCategoryEnum.REQUIREMENT.value()))
						{
							// skip capability profiles that are not requirement profiles
							continue;
						}
						storagePolicy.setEncryption(isEncryptionProfile(pcProfile, capabilityMetadata));
					}
					
					result.add(storagePolicy);
				}
			}
			else
			{
				log.error("No storage profile content retrieved");
			}
		}
		else
		{
			log.error("No profile Id");
		}

		return result;
	}
	
	@Deprecated
	protected VMwareStoragePolicy getStoragePolicy(PbmProfileId profileId) throws Exception
	{
		VMwareStoragePolicy result = null;
		
		List<PbmProfileId> profileIds = new ArrayList<PbmProfileId>();
		profileIds.add(profileId);
		
		List<VMwareStoragePolicy> vmStoragePolicyList = getStoragePolicyList(profileIds);
		
		if (vmStoragePolicyList != null && !vmStoragePolicyList.isEmpty())
		{
			result = vmStoragePolicyList.get(0);
		}
		
		return result;
	}
	
	/**
	 * Lists every storage-type profile id on the server and resolves them all through
	 * getStoragePolicyList. The result is empty rather than null when the server reports none.
	 */
	public List<VMwareStoragePolicy> getStoragePolicies() throws Exception
	{
		List<VMwareStoragePolicy> result = new ArrayList<VMwareStoragePolicy>();

		PbmPortType pbmPort = connection.getPbmPort();

		ManagedObjectReference profileMgr = connection.getPbmServiceContent().getProfileManager();

		List<PbmProfileId> profileIds = pbmPort.pbmQueryProfile(profileMgr, PbmUtil.getStorageResourceType(), null);

		if (profileIds != null && !profileIds.isEmpty())
		{
			result.addAll(getStoragePolicyList(profileIds));
		}

		return result;
	}
	
	/**
	 * Asks the placement solver which datastores satisfy the policy. Each datastore reference is
	 * mapped to a placement hub by value → hub id and type → hub type, and each matching hub is
	 * mapped back the same way. When allowedDatastoreMors is null or empty, null is passed as the
	 * hub list rather than an empty list.
	 */
	public List<ManagedObjectReference> getDatastores(VMwareStoragePolicy storagePolicy, List<ManagedObjectReference> allowedDatastoreMors)
			throws Exception
	{
		List<ManagedObjectReference> result = new ArrayList<ManagedObjectReference>();
		
		PbmPortType portType = connection.getPbmPort();
		ManagedObjectReference solver = connection.getPbmServiceContent().getPlacementSolver();
		
		PbmProfileId profileId = new PbmProfileId();
		// Only the policy id is sent; the name and encryption flag play no part in the match.
		profileId.setUniqueId(storagePolicy.getId());
		
		List<PbmPlacementHub> allowedHubs = null;
		if (allowedDatastoreMors != null && !allowedDatastoreMors.isEmpty())
		{
			allowedHubs = new ArrayList<PbmPlacementHub>();
			for (ManagedObjectReference dsMor : allowedDatastoreMors)
			{
				PbmPlacementHub hub = new PbmPlacementHub();
				hub.setHubId(dsMor.getValue());
				hub.setHubType(dsMor.getType());
				allowedHubs.add(hub);
			}
		}
		
		List<PbmPlacementHub> hubs = portType.pbmQueryMatchingHub(solver, allowedHubs, profileId);
		
		if (hubs != null && hubs.size() > 0)
		{
			for (PbmPlacementHub hub : hubs)
			{
				ManagedObjectReference mor = new ManagedObjectReference();
				mor.setType(hub.getHubType());
				mor.setValue(hub.getHubId());
				result.add(mor);
			}
		}

		return result;
	}
	
	// key = moRef.getValue() or moRef.getValue() + ":" + diskDeviceKey
	protected VMwareStoragePolicy getAssociatedProfile(String key, String objectType) throws Exception
	{
		VMwareStoragePolicy result = null;
		
		PbmPortType portType = connection.getPbmPort();
		
		ManagedObjectReference profileMgr = connection.getPbmServiceContent().getProfileManager();
		
		PbmServerObjectRef serverObjectRef = new PbmServerObjectRef();
		serverObjectRef.setKey(key);
		serverObjectRef.setObjectType(objectType);
		
		List<PbmProfileId> profileIds = portType.pbmQueryAssociatedProfile(profileMgr, serverObjectRef);
		if (profileIds != null && !profileIds.isEmpty())
		{
			List<VMwareStoragePolicy> storagePolicyList = getStoragePolicyList(profileIds);
			if (storagePolicyList != null && !storagePolicyList.isEmpty())
			{
				// Extra associations are only logged, so callers always see at most one policy per
				// object.
				if (storagePolicyList.size() > 1)
				{
					log.warn(String.format("More than 1 storage profile is retrieved for key = %s, objectType = %s, count = %d", 
							key, objectType, storagePolicyList.size()));
				}
				
				// Use the 1st one only.
				result = storagePolicyList.get(0);
			}
			else
			{
				log.error(String.format("No storage profile content is retrieved for key = %s, objectType = %s", 
						key, objectType));
			}
		}
		else
		{
			log.error(String.format("No storage profile id is associated with key = %s, objectType = %s", 
					key, objectType));
		}
		
		return result;
	}
	
	/**
	 * Makes one association query for the VM and one for each disk that getVMDiskInfo reports. A
	 * VM with three disks therefore costs four service lookups. A disk with no associated policy
	 * is still added, paired with null, so the disk list keeps its full length and order. An
	 * invalid reference returns empty settings rather than null.
	 */
	protected VMStoragePolicySettings getVMStoragePolicySettings(ManagedObjectReference vmMor, VirtualMachineConfigInfo vmConfigInfo)
			throws Exception
	{
		VMStoragePolicySettings result = new VMStoragePolicySettings();
		
		if (vmMor != null && vmMor.getValue() != null && !vmMor.getValue().isEmpty())
		{
			VMwareStoragePolicy vmStoragePolicy = getAssociatedProfile(vmMor.getValue(), PbmObjectType.VIRTUAL_MACHINE.value());
			result.setVmStoragePolicy(vmStoragePolicy);
			
			List<Disk_Info> diskList = VMwarePropertyManager.getVMDiskInfo(vmConfigInfo);
			if (diskList != null && !diskList.isEmpty())
			{
				for (Disk_Info disk : diskList)
				{
					// Builds the key in the value:deviceKey form that getAssociatedProfile expects
					// for VIRTUAL_DISK_ID objects.
					String key = vmMor.getValue() + ":" + disk.getDiskDeviceKey();
					VMwareStoragePolicy diskStorgePolicy = getAssociatedProfile(key, PbmObjectType.VIRTUAL_DISK_ID.value());
					result.addDiskStoragePolicy(disk, diskStorgePolicy);
				}
			}
			else
			{
				log.warn("No disk found for vm = " + vmMor.getValue());
			}
		}
		else
		{
			log.error("Invalid vmMor");
		}

		return result;
	}
	
	/**
	 * Turns a directory or a file path into the full path of the settings file. An existing
	 * directory such as "C:\backup\vm1" becomes "C:\backup\vm1\VMStoragePolicySettings.xml". For
	 * "/data/s1/vm.vmx", the text after the last separator is replaced, giving
	 * "/data/s1/VMStoragePolicySettings.xml". A bare name such as "vm.vmx" yields just the file
	 * name. Null or empty input returns null.
	 */
	protected String getPath(String path)
	{
		String result = null;
		
		if (path != null && !path.isEmpty())
		{
			File file = new File(path);
			if (file.isDirectory())
			{
				result = path;
				if (!result.endsWith("\\"))
					result += "\\";
			}
			else
			{
				// Takes whichever separator style appears later, so paths with mixed slashes are
				// cut at the true last separator.
				int pos = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
				if (pos != -1)
				{
					result = path.substring(0, pos + 1);
				}
				else
				{
					result = "";
				}
			}
			
			result += VMStoragePolicySettings_FILE;
		}
		
		return result;
	}
	
	/**
	 * Service errors raised while gathering the settings propagate to the caller, because that
	 * call sits outside the try. Only failures while writing the XML are caught and logged.
	 */
	public void saveVMStoragePolicySettings(String path, ManagedObjectReference vmMor, VirtualMachineConfigInfo vmConfigInfo)
		throws Exception
	{
		String filePath = getPath(path);
		
		if (filePath != null && !filePath.isEmpty())
		{
			VMStoragePolicySettings vmStoragePolicySettings = getVMStoragePolicySettings(vmMor, vmConfigInfo);
			
			try 
			{
				JAXB.marshal(vmStoragePolicySettings, filePath);
				log.debug(String.format("VMStoragePolicySettings saved into %s", filePath));
			} 
			catch (Exception e) 
			{
				log.error("Exception occured while serializing into " + VMStoragePolicySettings_FILE, e);
			}
			
		}
		else
		{
			log.error(String.format("Invalid path (%s)", path));
		}
	}
	
	/**
	 * Never throws. It returns null when the path is invalid, when the file does not exist, or
	 * when unmarshalling fails. Callers must treat null as "no saved policies".
	 */
	public VMStoragePolicySettings loadVMStoragePolicySettings(String path)
	{
		VMStoragePolicySettings result = null;
		
		String filePath = getPath(path);
		
		if (filePath != null && !filePath.isEmpty())
		{
			try 
			{
				result = null;
				File file = new File(filePath);
				if (!file.exists())
				{
					log.info("no " + VMStoragePolicySettings_FILE);
				}
				else
				{
					result = JAXB.unmarshal(filePath, VMStoragePolicySettings.class);
				}
			} 
			catch (Exception e) 
			{
				log.error("Failed to load from " + filePath, e);
			}
		}
		else
		{
			log.error(String.format("Invalid path (%s)", path));
		}
		
		return result;
	}
	
	/**
	 * Lists the objects associated with a policy as references typed "VirtualMachine" or
	 * "VirtualDisk". For disks, the value is the service key in its vm:deviceKey form, not a real
	 * managed object id. Associations of any other object type are silently dropped.
	 */
	protected List<ManagedObjectReference> getAssociatedEntity(VMwareStoragePolicy storageProfile) throws Exception
	{
		List<ManagedObjectReference> result = new ArrayList<ManagedObjectReference>();
		
		PbmPortType portType = connection.getPbmPort();
		
		ManagedObjectReference profileMgr = connection.getPbmServiceContent().getProfileManager();
		
		PbmProfileId profileId = new PbmProfileId();
		profileId.setUniqueId(storageProfile.getId());

		List<PbmServerObjectRef> serverObjectRefs = portType.pbmQueryAssociatedEntity(profileMgr, profileId, null);
		if (serverObjectRefs != null && serverObjectRefs.size() > 0)
		{
			for (PbmServerObjectRef ref : serverObjectRefs)
			{
				ManagedObjectReference mor = new ManagedObjectReference();
				if (ref.getObjectType().equals(PbmObjectType.VIRTUAL_MACHINE.value()))
				{
					mor.setType("VirtualMachine");
					mor.setValue(ref.getKey());
					result.add(mor);
				}
				else if (ref.getObjectType().equals(PbmObjectType.VIRTUAL_DISK_ID.value()))
				{
					mor.setType("VirtualDisk");
					mor.setValue(ref.getKey());
					result.add(mor);
				}
			}
		}
		
		return result;
	}

	/**
	 * Locates diskPath in diskList with a case-insensitive match, then returns the saved disk
	 * policy at the same position. This assumes the saved list is in the same order as diskList.
	 * For example, diskList {"[ds1] a.vmdk", "[ds1] b.vmdk"} and the path "[DS1] B.VMDK" give
	 * index 1, so entry 1 of getDiskStoragePolicyList is used. Any missing input, an unmatched
	 * path or an index beyond the saved list yields null.
	 */
	public static VMwareStoragePolicy findDiskStoragePolicyByIndex(String diskPath, String[] diskList,
			VMStoragePolicySettings vmStoragePolicySettings)
	{
		VMwareStoragePolicy result = null;
		
		if (diskPath != null && !diskPath.isEmpty())
		{
			if (diskList != null && diskList.length != 0)
			{
				int index = -1;
				for (int i = 0; i < diskList.length; ++i)
				{
					if (diskList[i].equalsIgnoreCase(diskPath))
					{
						index = i;
						break;
					}
				}
				
				if (index == -1)
				{
					log.error("Not found diskPath = " + diskPath + " in the diskList");
					return result;
				}
				
				if (vmStoragePolicySettings != null 
						&& vmStoragePolicySettings.getDiskStoragePolicyList() != null
						&& !vmStoragePolicySettings.getDiskStoragePolicyList().isEmpty())
				{
					// Guards against a saved list shorter than diskList. This can happen when the
					// disk count changed after the settings were saved.
					if (index >= vmStoragePolicySettings.getDiskStoragePolicyList().size())
					{
						log.error(String.format("Index out of bound index = %d, disk storage policy list size = %d", 
								index, vmStoragePolicySettings.getDiskStoragePolicyList().size()));
						return result;
					}

					log.info(String.format("Getting the %d/%d disk storage policy.",
							index, vmStoragePolicySettings.getDiskStoragePolicyList().size()));

					result = vmStoragePolicySettings.getDiskStoragePolicyList().get(index).getStoragePolicy();

					if (result == null)
					{
						log.warn(String.format("Not found storage policy for diskPath = %s", diskPath));
					}
					else
					{
						log.debug(String.format("Found storage policy for diskPath = %s", diskPath));
					}
				}
				else
				{
					log.warn("No disk storage policy settings");
				}
			}
			else
			{
				log.error("Empty diskList");
			}
		}
		else
		{
			log.error("No diskPath");
		}
		
		return result;
	}
	
	/**
	 * Matches diskPath case-insensitively against the disk URL saved with each entry and returns
	 * the first hit. Entries saved without disk info are skipped. Null is returned when nothing
	 * matches or when there are no saved settings.
	 */
	public static VMwareStoragePolicy findDiskStoragePolicyByPath(String diskPath,
			VMStoragePolicySettings vmStoragePolicySettings)
	{
		VMwareStoragePolicy result = null;
		
		if (diskPath != null && !diskPath.isEmpty())
		{
			if (vmStoragePolicySettings != null 
					&& vmStoragePolicySettings.getDiskStoragePolicyList() != null
					&& !vmStoragePolicySettings.getDiskStoragePolicyList().isEmpty())
			{
				for (VMStoragePolicySettings.DiskStoragePolicy diskStoragePolicy : vmStoragePolicySettings.getDiskStoragePolicyList())
				{
					if (diskStoragePolicy.getDiskInfo() != null && diskPath.equalsIgnoreCase(diskStoragePolicy.getDiskInfo().getdiskURL()))
					{
						result = diskStoragePolicy.getStoragePolicy();
						break;
					}
				}
				
				if (result == null)
				{
					log.warn(String.format("Not found storage policy for diskPath = %s", diskPath));
				}
				else
				{
					log.info(String.format("Found storage policy for diskPath = %s", diskPath));
				}
			}
			else
			{
				log.warn("No disk storage policy settings");
			}

		}
		else
		{
			log.error("No diskPath");
		}
		
		return result;
	}

	/**
	 * Chooses the policy for one disk. When recovering to the original location, it looks the
	 * policy up by the old disk path only, with no fallback. When useDatastoreList is set, it
	 * looks up by index and falls back to the VM policy. Otherwise it uses the VM policy. The
	 * chosen policy is added to diskSpec's profile list only if it still exists on the server; if
	 * not, RESTORE_STORAGE_POLICY_IS_NOT_AVAILABLE is set. The old disk's backing must be
	 * file-backed.
	 */
	public void modifyDiskStoragePolicy(VMStoragePolicySettings vmStoragePolicySettings, VirtualDeviceConfigSpec diskSpec,
			VirtualDisk olddisk, String[] diskList, boolean recoverToOriginal, boolean useDatastoreList)
	{
		if (diskSpec == null)
		{
			log.error("Null diskSpec");
		}
		else if (vmStoragePolicySettings == null)
		{
			log.warn("No storage policy settings");
		}
		else if (olddisk == null 
					|| olddisk.getBacking() == null
					|| ((VirtualDeviceFileBackingInfo)olddisk.getBacking()).getFileName() == null)
		{
			log.error("Invalid old disk");
		}
		else
		{
			// The old disk's file name is the key for both lookups, so it must be the path that
			// was recorded when the settings were saved.
			VirtualDeviceFileBackingInfo fileBacking = (VirtualDeviceFileBackingInfo)olddisk.getBacking();
			String path = fileBacking.getFileName();
			
			VMwareStoragePolicy storagePolicy = null;
			
			if (recoverToOriginal)
			{
				//find storage policy by disk path
				storagePolicy = findDiskStoragePolicyByPath(path, vmStoragePolicySettings);
				log.debug("recoverToOriginal, use the original disk storage policy");
			}
			else
			{
				if (useDatastoreList)
				{
					//find storage policy by index
					storagePolicy = findDiskStoragePolicyByIndex(path, diskList, vmStoragePolicySettings);
					if (storagePolicy == null)
					{
						storagePolicy = vmStoragePolicySettings.getVmStoragePolicy();
						log.debug("useDatastoreList, not found disk storage policy, use vm storage policy");
					}
					else
					{
						log.debug("useDatastoreList, found disk storage policy");
					}
				}
				else
				{
					storagePolicy = vmStoragePolicySettings.getVmStoragePolicy();
					log.debug("use vm storage policy");
				}
			}
			
			// Only a policy with a non-empty id can be applied. A null policy or a policy without
			// an id leaves the spec unchanged.
			if (storagePolicy != null && storagePolicy.getId() != null && !storagePolicy.getId().isEmpty())
			{
				//check if the storage policy is available
				if (!isStoragePolicyAvailable(storagePolicy))
				{
					CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= VMcreate.RESTORE_STORAGE_POLICY_IS_NOT_AVAILABLE;
					log.error(String.format("StoragePolicy = %s (%s) for Disk = %s (%s) is not available", 
							storagePolicy.getName(), storagePolicy.getId(), olddisk.getDeviceInfo().getLabel(), path));
				}
				else
				{
					VirtualMachineDefinedProfileSpec profileSpec = new VirtualMachineDefinedProfileSpec();
					
					profileSpec.setProfileId(storagePolicy.getId());
					// Appends to the spec's profile list rather than replacing it, so profiles
					// already present on diskSpec are kept.
					diskSpec.getProfile().add(profileSpec);
					
					log.debug(String.format("set StoragePolicy = %s (%s) for Disk = %s (%s)",
							storagePolicy.getName(), storagePolicy.getId(), olddisk.getDeviceInfo().getLabel(), path));
					
					// Encryption key ids are carried over only for restores to the original
					// location. The new device's backing is cast to the same backing class as the
					// old disk, so both disks must share a backing type.
					if (recoverToOriginal)
					{
						//crypto
						VirtualDeviceBackingInfo backingInfo = olddisk.getBacking();
						if (backingInfo instanceof VirtualDiskFlatVer2BackingInfo)
						{
							((VirtualDiskFlatVer2BackingInfo)diskSpec.getDevice().getBacking())
								.setKeyId(((VirtualDiskFlatVer2BackingInfo)backingInfo).getKeyId());
						}
						else if (backingInfo instanceof VirtualDiskSeSparseBackingInfo)
						{
							((VirtualDiskSeSparseBackingInfo)diskSpec.getDevice().getBacking())
								.setKeyId(((VirtualDiskSeSparseBackingInfo)backingInfo).getKeyId());
						}
						else if (backingInfo instanceof VirtualDiskSparseVer2BackingInfo)
						{
							((VirtualDiskSparseVer2BackingInfo)diskSpec.getDevice().getBacking())
								.setKeyId(((VirtualDiskSparseVer2BackingInfo)backingInfo).getKeyId());
						}
					}
				}
			}
			else
			{
				if (recoverToOriginal)
				{
					log.debug(String.format("Not found storage policy for Disk = %s (%s)",
							olddisk.getDeviceInfo().getLabel(), path));
				}
				else
				{
					log.debug(String.format("Not specify storage policy for Disk = %s (%s)",
							olddisk.getDeviceInfo().getLabel(), path));
				}
			}
		}
		
	}

	/**
	 * Applies the saved VM-level policy to vmConfigSpec. vmConfigInfo is read without a null
	 * check, so callers must supply it. An encrypted VM is one that has a key id or whose policy
	 * is flagged as encryption. For such a VM, an alternate-location restore always raises
	 * RESTORE_CANNOT_RESTORE_ENCRYPTED_VM_NVRAM, even if the policy is then applied. Results are
	 * reported only through vmCreateMessageCodes and the log.
	 */
	public void modifyVMStoragePolicy(VMStoragePolicySettings vmStoragePolicySettings,
			VirtualMachineConfigSpec vmConfigSpec, boolean recoverToOriginal,
			VirtualMachineConfigInfo vmConfigInfo)
	{
		if (vmConfigSpec == null)
		{
			log.error("Null vmConfigSpec");
		}
		else if (vmStoragePolicySettings == null)
		{
			log.warn("No storage policy settings");
		}
		else
		{
			VMwareStoragePolicy storagePolicy = vmStoragePolicySettings.getVmStoragePolicy();
			
			// when restoring to an alternative location, the NVRAM of an encrypted VM cannot be restored
			if (!recoverToOriginal &&
					(vmConfigInfo.getKeyId() != null 
					|| storagePolicy != null && storagePolicy.isEncryption()))
			{
				CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= VMcreate.RESTORE_CANNOT_RESTORE_ENCRYPTED_VM_NVRAM;
				log.error(String.format("Restore to alternative: StoragePolicy = %s (%s) for VM = %s is not available "
						+ "and the policy is for encryption. So cannot restore its NVRAM.", 
						storagePolicy != null ? storagePolicy.getName() : null,
						storagePolicy != null ? storagePolicy.getId() : null, vmConfigSpec.getName()));
			}
			
			// An unavailable policy is never added to the spec. For an original-location restore
			// of a VM with a key id, this also means its NVRAM cannot be restored, so both flags
			// are set.
			if (storagePolicy != null && storagePolicy.getId() != null && !storagePolicy.getId().isEmpty())
			{
				//check if the storage policy is available
				if (!isStoragePolicyAvailable(storagePolicy))
				{
					CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= VMcreate.RESTORE_STORAGE_POLICY_IS_NOT_AVAILABLE;
					log.error(String.format("StoragePolicy = %s (%s) for VM = %s is not available", 
							storagePolicy.getName(), storagePolicy.getId(), vmConfigSpec.getName()));
					
					if (recoverToOriginal && vmConfigInfo.getKeyId() != null)
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= VMcreate.RESTORE_CANNOT_RESTORE_ENCRYPTED_VM_NVRAM;
						log.error(String.format("Restore to original: StoragePolicy = %s (%s) for VM = %s is not available "
								+ "and the policy is for encryption. So cannot restore its NVRAM.", 
								storagePolicy.getName(), storagePolicy.getId(), vmConfigSpec.getName()));
					}
				}
				else
				{
					VirtualMachineDefinedProfileSpec profileSpec = new VirtualMachineDefinedProfileSpec();
					
					profileSpec.setProfileId(storagePolicy.getId());
					vmConfigSpec.getVmProfile().add(profileSpec);
					
					log.debug(String.format("set StoragePolicy = %s (%s) for VM = %s", 
							storagePolicy.getName(), storagePolicy.getId(), vmConfigSpec.getName()));
					
					//crypto
					if (recoverToOriginal)
					{
						// Re-encrypts the VM with its original key id and copies the first
						// "encryption.bundle" entry, matched case-insensitively, into the new
						// spec's extra config. Both are done only when the policy was applied.
						if (vmConfigInfo.getKeyId() != null)
						{
							CryptoSpecEncrypt cryptoSpec = new CryptoSpecEncrypt();
							cryptoSpec.setCryptoKeyId(vmConfigInfo.getKeyId());
							vmConfigSpec.setCrypto(cryptoSpec);
							
							//get "encryption.bundle" from vmConfigInfo.extraConfig
							List<OptionValue> extraConfig = vmConfigInfo.getExtraConfig();
							for (OptionValue optionValue : extraConfig)
							{
								if (optionValue != null && optionValue.getKey().compareToIgnoreCase("encryption.bundle") == 0)
								{
									vmConfigSpec.getExtraConfig().add(optionValue);
									break;
								}
							}
						}
					}
				}
			}
			else
			{
				if (recoverToOriginal)
				{
					log.debug(String.format("Not found storage policy for VM = %s",
							vmConfigSpec.getName()));
				}
				else
				{
					log.debug(String.format("Not specify storage policy for VM = %s",
							vmConfigSpec.getName()));
				}
			}
		}
	}

	
	/**
	 * Builds the hub list from datastore references in the same way getDatastores does, and sends
	 * one capability-profile requirement per policy, with no placement subject. The compatibility
	 * results are written to standard output rather than returned.
	 */
	public void checkRequirements(List<VMwareStoragePolicy> storagePolicies, List<ManagedObjectReference> datastoreMors)
			throws Exception
	{
		PbmPortType portType = connection.getPbmPort();
		ManagedObjectReference solver = connection.getPbmServiceContent().getPlacementSolver();
		
		List<PbmPlacementHub> hubsToSearch = null;
		if (datastoreMors != null && !datastoreMors.isEmpty())
		{
			hubsToSearch = new ArrayList<PbmPlacementHub>();
			for (ManagedObjectReference dsMor : datastoreMors)
			{
				PbmPlacementHub hub = new PbmPlacementHub();
				hub.setHubId(dsMor.getValue());
				hub.setHubType(dsMor.getType());
				hubsToSearch.add(hub);
			}
		}

		PbmServerObjectRef placementSubjectRef = null;
		List<PbmPlacementRequirement> placementSubjectRequirements = new ArrayList<PbmPlacementRequirement>();
		
		for (VMwareStoragePolicy storagePolicy : storagePolicies)
		{
			PbmPlacementCapabilityProfileRequirement requirement = new PbmPlacementCapabilityProfileRequirement();
			PbmProfileId profileId = new PbmProfileId();
			profileId.setUniqueId(storagePolicy.getId());
			requirement.setProfileId(profileId);
			
			placementSubjectRequirements.add(requirement);
		}
		
		List<PbmPlacementCompatibilityResult> results = 
				portType.pbmCheckRequirements(solver, hubsToSearch, placementSubjectRef, placementSubjectRequirements);
		System.out.printf("%s", results);
	}

	/**
	 * Re-resolves the policy by id on the server. It returns true only when a policy with a
	 * non-null name comes back. Capability profiles outside the REQUIREMENT category are filtered
	 * out by getStoragePolicyList, so they count as unavailable. Any service exception is logged
	 * and also treated as unavailable, so the modify methods never throw because of this check.
	 */
	protected boolean isStoragePolicyAvailable(VMwareStoragePolicy storagePolicy)
	{
		boolean result = false;
		try
		{
			PbmProfileId profileId = new PbmProfileId();
			profileId.setUniqueId(storagePolicy.getId());
			VMwareStoragePolicy policy = getStoragePolicy(profileId);
			if (policy != null && policy.getName() != null)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			log.error(e);
		}

		return result;
	}
}
