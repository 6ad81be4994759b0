package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualMachineDefaultSetting;
import com.vmware.vim25.GuestOsDescriptor;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachineConfigOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(FileManager.class);

	@Override
	public VMwareInfrastructureEntityInfo getVmwareTreeRootEntityWithStatus(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cupMap, HashMap<String, Boolean> licenseMap, long morType) throws Exception {
		VMwareInfrastructureEntityInfo rootEntity = null;
		try {
			ArrayList<ManagedObjectReference> Names = null;
			ArrayList<ManagedObjectReference> otherNames = null;

			if ((current == null) || (current.getMor() == null)) // top level entity
			{
				//
				// 1- Create fake entity for root folder so the service will
				// work on it.
				// 2- Get the children of the root folder.
				//
				if (current == null) {
					current = new VMwareInfrastructureEntityInfo();
				}

				current.setMor(vmPropManager.getRootFolder());
				rootEntity = current;

				Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
			} else {
				if (current.getMor().getType().equalsIgnoreCase("Datacenter") && hasBit(morType, VMwareMorType.DATA_CENTER.getValue())) {
					ManagedObjectReference hostFolderMor = vmPropManager.getMoRefProp(current.getMor(), "hostFolder");
					Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(hostFolderMor, "childEntity");
				} else if (current.getMor().getType().equalsIgnoreCase("folder") && hasBit(morType, VMwareMorType.FOLDER.getValue())) {
					Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
				} else if (current.getMor().getType().contains("ComputeResource") && hasBit(morType, VMwareMorType.COMPUTER_RESOURCE.getValue())) {
					Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "host");
				} else if (current.getMor().getType().equalsIgnoreCase("hostsystem") && hasBit(morType, VMwareMorType.HOST_SYSTEM.getValue())) {
					ManagedObjectReference parentMor = vmPropManager.getMoRefProp(current.getMor(), "parent");
					ManagedObjectReference resPoolMor = vmPropManager.getMoRefProp(parentMor, "resourcePool");

					if (hasBit(morType, VMwareMorType.VIRTUAL_MACHINE.getValue())) {
						Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "vm");
					}

					if (hasBit(morType, VMwareMorType.RESOURCE_POOL.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "resourcePool");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}

					if (hasBit(morType, VMwareMorType.VIRTUAL_APP.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(resPoolMor, "virtualApp");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}
				} else if (current.getMor().getType().equalsIgnoreCase("resourcePool") || current.getMor().getType().equalsIgnoreCase("virtualApp")) {
					if (hasBit(morType, VMwareMorType.VIRTUAL_MACHINE.getValue())) {
						Names = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "vm");
					}

					if (hasBit(morType, VMwareMorType.RESOURCE_POOL.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "resourcePool");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}

					if (hasBit(morType, VMwareMorType.VIRTUAL_APP.getValue())) {
						otherNames = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "virtualApp");
						if (Names == null && otherNames != null)
							Names = (ArrayList<ManagedObjectReference>) otherNames.clone();
						else if (otherNames != null) {
							for (ManagedObjectReference mor : otherNames) {
								Names.add(mor);
							}
						}
					}
				}
			}

			if (Names == null) {
				return rootEntity;
			}

			// config tree
			for (ManagedObjectReference mor : Names) {
				final VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
				temp.setName(VM_Info.decodeName((String) vmPropManager.getDynamicProperty(mor, "name")));

				temp.setType(mor.getType());
				temp.setMor(mor);
				temp.setParent(current);

				temp.setEsxStatus(getESXStatusInfo(mor));

				if (temp.getType().equalsIgnoreCase("VirtualMachine")) {
					setVMInfo(temp, cupMap, licenseMap);
					current.AddChildren(temp);
				} else {
					current.AddChildren(temp);
				}
			}

			// recursive
			if (recursive) {
				for (VMwareInfrastructureEntityInfo temp : current.getChildren()) {
					getVmwareTreeRootEntityWithStatus(temp, recursive, cupMap, licenseMap, morType);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return rootEntity;
	}

	private static class VMStateUtil {
		public static int convertVMState2Int(String state) {
			state = state.toLowerCase();
			int intSate = 4;

			switch (state) {
				case "connected":
					intSate = 0;
					break;
				case "disconnected":
					intSate = 1;
					break;
				case "orphaned":
					intSate = 2;
					break;
				case "inaccessible":
					intSate = 3;
					break;
				case "invalid":
					intSate = 4;
					break;
				default:
					intSate = 4;
					break;
			}
			return intSate;
		}

		public static String getConnectionState(int state) {
			String result = "";
			switch (state) {
				case 0:
					result = "connected";
					break;
				case 1:
					result = "disconnected";
					break;
				case 2:
					result = "orphaned";
					break;
				case 3:
					result = "inaccessible";
					break;
				default:
					result = "invalid";
					break;
			}
			return result;
		}
	}

	@Override
	public int getCPUSockets(String host) throws Exception {
		short cpuCount = 0;
		if (vmPropManager.getVmwareServerType() == VMwareServerType.virtualCenter) {
			ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "HostSystem");

			for (ManagedObjectReference obj : dcMors) {

				String hostName = (String) vmPropManager.getDynamicProperty(obj, "name");
				if (host.equalsIgnoreCase(hostName)) {
					cpuCount = (Short) vmPropManager.getDynamicProperty(obj, "summary.hardware.numCpuPkgs");
					return cpuCount;
				}
			}
		} else {
			ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "HostSystem");
			if (dcMors.size() > 0) {
				cpuCount = (Short) vmPropManager.getDynamicProperty(dcMors.get(0), "summary.hardware.numCpuPkgs");
				return cpuCount;
			}
		}
		log.info("can't find CPU socket for ESX:" + host);
		return 0;
	}

	public boolean isVMwareEssentialLicense(String esxHost) {
		try {
			List<String> result = new LinkedList<String>();

			if (vmPropManager.getVmwareServerType() == VMwareServerType.virtualCenter) {
				ManagedObjectReference licMgr = vmPropManager._serviceContent.getLicenseManager();
				ManagedObjectReference LicenseAssignmentManager     = vmPropManager.getMoRefProp(licMgr, "licenseAssignmentManager");
				List<LicenseAssignmentManagerLicenseAssignment> 	licenses = vmPropManager._service.queryAssignedLicenses(LicenseAssignmentManager, null);

				for (LicenseAssignmentManagerLicenseAssignment assignedLicense : licenses) {
					if (esxHost.equals(assignedLicense.getEntityDisplayName())) {
						result.add(assignedLicense.getAssignedLicense().getName());
					}
				}
			} else {
				ManagedObjectReference licenseManager = vmPropManager._serviceContent.getLicenseManager();
				if(licenseManager == null)
					return false;
				
				List<LicenseManagerLicenseInfo> licenses = (List<LicenseManagerLicenseInfo>) vmPropManager.getDynamicProperty(licenseManager, "licenses");

				for (LicenseManagerLicenseInfo license : licenses) {
					result.add(license.getName());
				}
			}

			String[] licenseTypes = result.toArray(new String[] {});
			if (licenseTypes == null || licenseTypes.length == 0) {
				return false;
			}

			String license = licenseTypes[0];
			boolean isEssential = license.toLowerCase().contains("essentials");
			return isEssential;
		} catch (Exception e) {
			log.error("Failed to get ESX license type.", e);
			return false;
		}

	}

	@Override
	public CAVirtualMachineDefaultSetting getVirtualMachineDefaultSetting(ESXNode host, String guestOS) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		VirtualMachineConfigOption vmConfigOption = vmPropManager.getVirtualMachineConfigOptionForHost(crmor, hostmor);

		CAVirtualMachineDefaultSetting vmDefaultSetting = null;
		for (GuestOsDescriptor vmConfig : vmConfigOption.getGuestOSDescriptor()) {
			if (vmConfig.getId().equals(guestOS) || vmConfig.getFullName().equals(guestOS) || guestOS.contains(vmConfig.getFullName())) {

				vmDefaultSetting = new CAVirtualMachineDefaultSetting();
				vmDefaultSetting.setNetworkAdapterType(vmConfig.getRecommendedEthernetCard());
				vmDefaultSetting.setScsiController(vmConfig.getRecommendedSCSIController());
				vmDefaultSetting.setGuestOsID(vmConfig.getId());
				vmDefaultSetting.setSupportedMaxVMVersion(vmConfigOption.getVersion());
				vmDefaultSetting.setSupportedDiskControllerList(vmConfig.getSupportedDiskControllerList());
				break;
			}
		}

		return vmDefaultSetting;
	}

	@Override
	public ArrayList<VMMRHostFileSystemMountInfo> getHostFileSystemMountInfo(ESXNode host, String name) throws Exception {

		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		 return getHostFileSystemMountInfo(hostmor,name);
	}


	@Override
	public DatastoreConfig getDataStoreDetails(final ESXNode host, final String dataStoreName) throws Exception {

		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		final int nRetryCount = 10, nInterval = 10;		// seconds
		int iRetryCount = 0;
		DatastoreConfig dsConfig = getDataStoreDetails(hostmor,dataStoreName);
		while ((dsConfig == null) &&  (++iRetryCount <= nRetryCount) ) {
			Thread.sleep(nInterval*1000);
			dsConfig = getDataStoreDetails(hostmor,dataStoreName);
		}
		 return dsConfig;
	}


	@Override
	public ArrayList<HostIpConfig> getHostAllNetworkDetails(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		final int nRetryCount = 10, nInterval = 10;		// seconds
		int iRetryCount = 0;
		ArrayList<HostIpConfig> ipConfig = getHostNetworkDetails(hostmor);
		while ((ipConfig == null  || ipConfig.size() == 0)&& (++iRetryCount <= nRetryCount) ) {
			Thread.sleep(nInterval*1000);
			ipConfig = getHostNetworkDetails(hostmor);
		}
		 return ipConfig;
	}


	@Override
	public String ModifyHostKernelAdapterTag(ESXNode  hostmor2, String vmKernel, Boolean enableFlag) throws Exception {
		if (hostmor2 == null) {
			log.error("esxNode is null");
			return null;
		}

		if (hostmor2.getDataCenter() == null || hostmor2.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = hostmor2.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, hostmor2.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		int iRetryCount = 0;
		String message = ModifyHostVSphereBackupNFCTag(hostmor,vmKernel, enableFlag);
		 return message;
	}


	@Override
	public Map<String, HostIpConfig> getHostAllKernelAdapters(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		int iRetryCount = 0;
		Map<String, HostIpConfig> ipConfig = getHostkernelAdaptersIP(hostmor,false);
		 return ipConfig;
	}


	@Override
	public Map<String, HostIpConfig> getHostKernelAdaptersEnabled(ESXNode host) throws Exception {
		if (host == null) {
			log.error("esxNode is null");
			return null;
		}

		if (host.getDataCenter() == null || host.getEsxName() == null) {

			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		//Get the MOR for datacenter
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");

		if (dcMors == null) {
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}

		for (int i = 0; i < dcMors.size(); i++) {
			if (dcMors.get(i).getValue().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}

		if (dcmor == null) {
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		//Get the Starting point for nevigation
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the host MOR based on host name given
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());

		//Get Compute Resource Mor for host
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);

		if (crmor == null) {
			log.error("No Compute Resource Found On Specified Host");
			return null;
		}

		int iRetryCount = 0;
		Map<String, HostIpConfig> ipConfig = getHostkernelAdaptersIP(hostmor, true);
		 return ipConfig;
	}
}
