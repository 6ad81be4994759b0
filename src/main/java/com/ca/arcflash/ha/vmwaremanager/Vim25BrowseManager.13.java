package com.ca.arcflash.ha.vmwaremanager;
import com.vmware.vim25.ArrayOfOptionValue;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedByInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachinePowerState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {

	private VMwarePropertyManager vmPropManager = null;


	private static Logger log = Logger.getLogger(FileManager.class);


	private static class VMStateUtil
	{
		/*
		 * Connection state codes: 0 connected, 1 disconnected, 2 orphaned,
		 * 3 inaccessible, 4 invalid or unknown.
		 */
		public static int convertVMState2Int(String state)
		{
			int intSate = 4;

			state = state.toLowerCase();
			switch(state)
			{
			case "connected" :
				intSate = 0;
				break;
			case "disconnected":
				intSate = 1;
				break;
			case "orphaned" :
				intSate = 2;
				break;
			case "inaccessible":
				intSate = 3;
				break;
			case "invalid":
			default:
				intSate = 4;
				break;
			}

			return intSate;
		}

		public static String getConnectionState(int state)
		{
			String result="";
			switch (state)
			{
			case 0:
				result = "connected";
				break;
			case 1:
				result = "disconnected";
				break;
			case 3:
				result = "inaccessible";
				break;
			case 2:
				result = "orphaned";
				break;
			default:
				result = "invalid";
				break;
			}

			return result;
		}

	}


	/*
	 * Fills the VM info of the entity. Returns true if the VM is to be skipped.
	 */
	private boolean setVMInfoEx(VMwareInfrastructureEntityInfo info, HashMap<String, Integer> cpuMap, HashMap<String, Boolean> licenseMap)
	{
		boolean result = false;
		if(info == null || info.getMor() == null)
		{
			return result;
		}

		try{
			VM_Info vminf = null;
			List<ObjectContent> objContents = vmPropManager.getObjectProperties(null,
					info.getMor(), new String[] {
					"resourcePool",
					"config.name",
					"config.instanceUuid", "config.guestFullName", "config.uuid", "config.extraConfig",
					"config.files.vmPathName", "guest.hostName", "guest.ipAddress", "runtime.powerState",
					"runtime.host", "runtime.connectionState", "config.managedBy", "config.template"
			});


			ObjectContent objContent = null;
			if(objContents != null && !objContents.isEmpty())
			{
				objContent = objContents.get(0);
				List<DynamicProperty> vmPropSet = objContent.getPropSet();
				if (vmPropSet != null && !vmPropSet.isEmpty())
				{
					vminf = new VM_Info();
					vminf.initialize();
					String vmGuestOS_Real = null;
					for (int i = 0; i < vmPropSet.size(); i++)
					{
						if (vmPropSet.get(i).getName().contains("guest.hostName"))
						{
							String vmHostName = (String) vmPropSet.get(i).getVal();
							if (vmHostName != null)
								vminf.setVMHostName(vmHostName);
						}
						else if (vmPropSet.get(i).getName().contains("resourcePool"))
						{
							ManagedObjectReference resPool = (ManagedObjectReference) vmPropSet.get(i).getVal();
							String vmResourcePool = resPool.getValue();
							if (vmResourcePool != null)
								vminf.setVMresPool(vmResourcePool);
						}
						else if (vmPropSet.get(i).getName().contains("guest.ipAddress"))
						{
							String vmHostIP = (String) vmPropSet.get(i).getVal();
							if (vmHostIP != null)
								vminf.setVMIP(vmHostIP);
						}
						else if (vmPropSet.get(i).getName().contains("config.name"))
						{
							String vmName = (String) vmPropSet.get(i).getVal();
							if (vmName != null)
								vminf.setVMName(vmName);
						}
						else if (vmPropSet.get(i).getName().contains("config.instanceUuid"))
						{
							String vmInstanceUUID = (String) vmPropSet.get(i).getVal();
							if (vmInstanceUUID != null)
								vminf.setvmInstanceUUID(vmInstanceUUID);
						}
						else if (vmPropSet.get(i).getName().contains("config.uuid"))
						{
							String vmUUID = (String) vmPropSet.get(i).getVal();
							if (vmUUID != null)
								vminf.setVMUUID(vmUUID);
						}
						else if (vmPropSet.get(i).getName().contains("config.guestFullName"))
						{
							String vmGuestOS = (String) vmPropSet.get(i).getVal();
							if (vmGuestOS != null)
								vminf.setvmGuestOS(vmGuestOS);
						}
						else if (vmPropSet.get(i).getName().contains("guest.guestFullName"))
						{
							vmGuestOS_Real = (String) vmPropSet.get(i).getVal();
						}
						else if (vmPropSet.get(i).getName().contains("config.files.vmPathName"))
						{
							String vmxPath = (String) vmPropSet.get(i).getVal();
							if (vmxPath != null)
								vminf.setVMVMX(vmxPath);
						}
						else if (vmPropSet.get(i).getName().contains("runtime.powerState"))
						{
							VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropSet.get(i).getVal();
							if (powerState != null && powerState.value().equalsIgnoreCase("poweredOn"))
								vminf.setPowerState(true);
							else
								vminf.setPowerState(false);
						}
						else if (vmPropSet.get(i).getName().contains("runtime.host"))
						{
							ManagedObjectReference hostMor = (ManagedObjectReference) vmPropSet.get(i).getVal();
							if (hostMor != null)
							{
								List<ObjectContent> objCObjectContents = vmPropManager.getObjectProperties(null, hostMor, new String[] { "name" });
								if(objCObjectContents != null && objCObjectContents.size() > 0)
								{
									List<DynamicProperty> vmPropSet1 = objCObjectContents.get(0).getPropSet();
									if (vmPropSet1 != null && vmPropSet1.get(0).getName().contains("name"))
									{
										 String vmEsxHost = (String) vmPropSet1.get(0).getVal();
										 if(vmEsxHost != null)
											 vminf.setvmEsxHost(vmEsxHost);
									}
								}

							}
						}
						if(vmPropSet.get(i).getName().contains("config.extraConfig"))
						{
							int foundItems = 0;
							Object obj = vmPropSet.get(i).getVal();
							if(obj != null && obj instanceof ArrayOfOptionValue)
							{
								ArrayOfOptionValue optionValues = (ArrayOfOptionValue)obj;
								for (OptionValue optionValue : optionValues.getOptionValue())
								{
									if (optionValue.getKey().equals("firmware"))
									{
										String firmware = (String)optionValue.getValue().toString();
										if (firmware != null && firmware.equals("efi"))
										{
											vminf.setUEFI(true);
										}
										else
										{
											vminf.setUEFI(false);
										}
										++foundItems;
									}
									if(optionValue.getKey().contentEquals("HBBU_Appliance"))
									{
										result = true;
										++foundItems;
									}

									if(optionValue.getKey().contentEquals("VCM"))
									{
										vminf.setVCM(true);
									}

									if(optionValue.getKey().contentEquals("UDP_IVM"))
									{
										vminf.setIVM(true);
									}
									if(optionValue.getKey().contentEquals("UDP_ARVM"))
									{
										vminf.setARVM(true);
									}
									if(optionValue.getKey().contentEquals("UDP_IVM_LINUX"))
									{
										vminf.setIVMLinux(true);
										if(optionValue.getValue() != null)
										{
											String value = (String)optionValue.getValue().toString();
											if(value != null && value.equalsIgnoreCase("FALSE"))
											{
												vminf.setIVMLinux(false);
											}
										}
									}
									if(optionValue.getKey().contentEquals("UDP_VSBVM"))
									{
										vminf.setVSBVM(true);
									}
									if(optionValue.getKey().contentEquals("UDP_ARVM_LINUX"))
									{
										vminf.setARVMLinux(true);
									}
									if(optionValue.getKey().contentEquals("UDP_ARIVM_LINUX"))
									{
										vminf.setARIVMLinux(true);
									}

								}
							}
						}
						else if(vmPropSet.get(i).getName().contains("runtime.connectionState"))
						{
							VirtualMachineConnectionState connectionState = (VirtualMachineConnectionState) vmPropSet.get(i).getVal();
							if(connectionState != null && connectionState.toString() != null)
							{
								vminf.setConnectionState(VMStateUtil.convertVMState2Int(connectionState.toString()));
							}
						}
						else if (vmPropSet.get(i).getName().contains("config.managedBy"))
						{
							ManagedByInfo managedByInfo = (ManagedByInfo) vmPropSet.get(i).getVal();
							if (managedByInfo != null && managedByInfo.getExtensionKey().contains("vCloud"))
								vminf.setManagedByVCloud(true);
							else
								vminf.setManagedByVCloud(false);
						}
						else if(vmPropSet.get(i).getName().contains("config.template"))
						{
							Boolean temp = (Boolean)vmPropSet.get(i).getVal();
							if(temp != null)
							{
								vminf.setTemplate(temp.booleanValue());
							}
						}
					}

					if( vmGuestOS_Real != null && vmGuestOS_Real.isEmpty() == false && VMwarePropertyManager.isVMwareVMUseConfiguredOS() == false)
						vminf.setvmGuestOS(vmGuestOS_Real);
					vminf.setVmMoRef(info.getMor().getValue());

				}
				else
				{
					log.error ("Returning null vminfo");
				}
			}
			else
			{
				// if virtual machine not exist, return no info
				log.error ("Returning null vminfo");
			}

			if( vminf != null) {
				String esxHostName = vminf.getvmEsxHost();
				if (esxHostName != null && !esxHostName.isEmpty()) {
					if (!cpuMap.containsKey(esxHostName)) {
						int sockets = getCPUSockets(esxHostName);
						cpuMap.put(esxHostName, sockets);
					}
					if (!licenseMap.containsKey(esxHostName)) {
						boolean b = isVMwareEssentialLicense(esxHostName);
						licenseMap.put(esxHostName, b);
					}

					vminf.setCpuSocketCount(cpuMap.get(esxHostName));
					vminf.setEssentialLicense(licenseMap.get(esxHostName));
				}
				info.setVmInfo(vminf);
			}
		}
		catch(Exception e) {
			log.error("setVMInfoEx error", e);
		}

		if(!result)
		{
			result = skipVM(info);
		}

		return result;
	}

	private boolean skipVM(VMwareInfrastructureEntityInfo info)
	{
		boolean result = false;
		if(info == null)
		{
			result = true;
			log.error(String.format("null VMwareInfrastructureEntityInfo"));
		}
		else if(info.getVmInfo() == null)
		{
			result = true;
			log.warn(String.format("VM %s doesn't exist now", info.getMor().getValue()));
		}
		else if(info.getVmInfo().getVMName() == null || info.getVmInfo().getVMName().isEmpty())
		{
			result = true;
			log.warn(String.format("VM %s has no name, ConnectionState = %s", info.getMor().getValue(),
					VMStateUtil.getConnectionState(info.getVmInfo().getConnectionState())));
		}
		else if(info.getVmInfo() != null && info.getVmInfo().getConnectionState() == 1)
		{
			result = true;
			log.warn(String.format("VM %s (%s) is disconnected, ConnectionState = %s", info.getVmInfo().getVMName(),
					info.getMor().getValue(), VMStateUtil.getConnectionState(info.getVmInfo().getConnectionState())));
		}
		else if(info.getVmInfo().isIVMLinux() || info.getVmInfo().isARIVMLinux())
		{
			result = true;
			log.info(String.format("VM %s (%s) is Linux IVM", info.getVmInfo().getVMName(),
					info.getMor().getValue()));
		}
		else if(info.getVmInfo().isApplianceVM())
		{
			result = true;
			log.info(String.format("VM %s (%s) is Appliance VM", info.getVmInfo().getVMName(),
					info.getMor().getValue()));
		}

		return result;
	}




	public String getManagementServerIp(String esxHost) throws Exception {
		return vmPropManager.getManagementServerIp(esxHost);

	}

	public String getDcPath(ESXNode host) throws Exception
	{
		if(host == null)
		{
			log.error("esxNode is null");
			return null;
		}
		if(host.getDataCenter() == null || host.getEsxName() == null) {
			log.error("data center or esxhost is null");
			return null;
		}

		String dcName = host.getDataCenter();

		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs (null, "Datacenter");
		if(dcMors == null)
		{
			log.error("No datacenters found.");
			CustomException.throwCantFindDc();
		}
		for (int i = 0; i < dcMors.size(); i++){
			if (dcMors.get(i).getValue().contentEquals(dcName)){
				dcmor = dcMors.get(i);
				break;
			}
		}
		if (dcmor == null){
			log.error("Datacenter " + dcName + " not found.");
			return null;
		}

		String dcDisplayName = VM_Info.decodeName((String)vmPropManager.getDynamicProperty(dcmor, "name"));
		String parentPath = getDcPath (vmPropManager.getRootFolder(), dcmor);

		if(parentPath == null || parentPath.equals(""))
		{
			return dcDisplayName;
		}
		return getDcPath (vmPropManager.getRootFolder(), dcmor) + "/" + dcDisplayName;

	}

	/**
	 * Description : Get data center path
	 * @param:rootmor
	 * @return:String
	 */
	private String getDcPath(ManagedObjectReference rootmor, ManagedObjectReference hostmor){

		try{
			ManagedObjectReference temp_mor = vmPropManager.getMoRefProp(hostmor, "parent");

			if (temp_mor == null){
				return "";
			}else if (temp_mor.getType().equalsIgnoreCase("folder") || temp_mor.getType().equalsIgnoreCase("Datacenter")){

				String name = VM_Info.decodeName((String)vmPropManager.getDynamicProperty(temp_mor, "name"));

				if (name.equals(rootmor.getValue())){
					return "";
				}else if ("Datacenters".equalsIgnoreCase(name) || "host".equalsIgnoreCase(name)){
					return getDcPath(rootmor, temp_mor);

				}else{
					String dcPath = getDcPath(rootmor, temp_mor);
					if(dcPath.equals("")){
						return name;
					}else{
						return dcPath + "/" + name;
					}
				}
			}else{
				return getDcPath(rootmor, temp_mor);
			}

		}catch(Exception e){
			log.error("Failed to get dc path.", e);
			return "";
		}
	}


	public VMwareInfrastructureEntityInfo browseVMsAndTemplates(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cupMap, HashMap<String, Boolean> licenseMap) throws Exception {
		try {
			ArrayList<ManagedObjectReference> childMors = new ArrayList<ManagedObjectReference>();

			if (current != null && current.getMor() != null) {
				if (current.getMor().getType().equalsIgnoreCase("Datacenter")) {
					ManagedObjectReference vmFolderMor = vmPropManager.getMoRefProp(current.getMor(), "vmFolder");
					ArrayList<ManagedObjectReference> temp = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmFolderMor, "childEntity");
					if (temp != null) {
						childMors.addAll(temp);
					}
				} else {
					ArrayList<ManagedObjectReference> temp = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
					if (temp != null) {
						childMors.addAll(temp);
					}
				}
			} else {
				if (current == null) {
					current = new VMwareInfrastructureEntityInfo();
				}
				current.setMor(vmPropManager.getRootFolder());
				ArrayList<ManagedObjectReference> temp = (ArrayList<ManagedObjectReference>) vmPropManager.getDynamicProperty(current.getMor(), "childEntity");
				if (temp != null) {
					childMors.addAll(temp);
				}
			}

			if (childMors != null && !childMors.isEmpty()) {
				for (ManagedObjectReference mor : childMors) {
					VMwareInfrastructureEntityInfo temp =  new VMwareInfrastructureEntityInfo();

					temp.setName(VM_Info.decodeName((String) vmPropManager.getDynamicProperty(mor, "name")));
					temp.setType(mor.getType());
					temp.setMor(mor);
					temp.setParent(current);
					if (temp.getType().compareToIgnoreCase("Folder") == 0) {
						ArrayList<String> childType = (ArrayList<String>) vmPropManager.getDynamicProperty(temp.getMor(), "childType");
						if (childType != null && childType.size() > 0) {
							Iterator<String> iterator = childType.iterator();
							while (iterator.hasNext()) {
								String type = iterator.next();
								if (type.compareToIgnoreCase("VirtualMachine") == 0) {
									temp.setType("VirtualMachine-Folder");
									break;
								}
							}
						}
					}

					if (temp.getType().equalsIgnoreCase("VirtualMachine")) {
						boolean skip = setVMInfoEx(temp, cupMap, licenseMap);
						if(!skip)
							current.AddChildren(temp);
					}
					else {
						current.AddChildren(temp);
					}
				}

				if (recursive == true) {
					for (VMwareInfrastructureEntityInfo temp : current.getChildren()) {
						if (temp.getMor().getType().equalsIgnoreCase("VirtualMachine") || temp.getMor().getType().equalsIgnoreCase("VirtualApp")) {
							// we don't care about vm inside vm or virtual app.
						}
						else {
							browseVMsAndTemplates(temp, recursive, cupMap, licenseMap);
						}
					}
				}
			}
		} catch(Exception e) {
			String description = null;
			if(current != null) {
				description = "Name = " + current.getName() + " Type = " + current.getType();
			}

			log.error( description, e);
		}

		return current;
	}

	public VMwareInfrastructureEntityInfo browseDatastores(VMwareInfrastructureEntityInfo current , boolean recursive, boolean browseVM, HashMap<String, Integer> cupMap, HashMap<String, Boolean> licenseMap) throws Exception
	{
		try {
			ArrayList<ManagedObjectReference> childMors  = new ArrayList<ManagedObjectReference>();

			if(current != null && current.getMor() != null)
			{
				String propertyName = null;
				String type = current.getMor().getType();
				if(type.equalsIgnoreCase("Datacenter"))
				{
					propertyName = "datastore";
				}
				else if(type.equalsIgnoreCase("Datastore") && browseVM)
				{
					propertyName = "vm";
				}
				else
				{
					propertyName = "childEntity";
				}
				ArrayList<ManagedObjectReference> temp  = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), propertyName);
				if(temp != null)
				{
					childMors.addAll(temp);
				}
			}
			else
			{
				if(current == null)
				{
					current = new VMwareInfrastructureEntityInfo();
				}

				current.setMor(vmPropManager.getRootFolder());
				ArrayList<ManagedObjectReference> temp = null;

				temp = (ArrayList<ManagedObjectReference>)vmPropManager.getDynamicProperty(current.getMor(), "childEntity");

				if(temp != null)
				{
					childMors.addAll(temp);
				}
			}

			if(childMors != null && !childMors.isEmpty() )
			{
				for(ManagedObjectReference mor : childMors)
				{
					VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();

					temp.setName(VM_Info.decodeName((String)vmPropManager.getDynamicProperty(mor, "name")));
					temp.setType(mor.getType());
					temp.setMor(mor);
					temp.setParent(current);

					if(temp.getType().equalsIgnoreCase("VirtualMachine"))
					{
						boolean skip = setVMInfoEx(temp, cupMap, licenseMap);
						if(!skip)
							current.AddChildren(temp);
					}
					else
					{
						current.AddChildren(temp);
					}
				}

				if(recursive == true)
				{
					for(VMwareInfrastructureEntityInfo temp : current.getChildren())
					{
						if(temp.getMor().getType().equalsIgnoreCase("VirtualMachine") || temp.getMor().getType().equalsIgnoreCase("VirtualApp") )
						{
							// we don't care about vm inside vm or virtual app.

						}
						else
						{
							browseDatastores(temp, recursive, browseVM, cupMap, licenseMap);
						}
					}
				}
			}
		} catch(Exception e) {
			String description = null;
			if(current != null) {
				description = "Name = " + current.getName() + " Type = " + current.getType();
			}

			log.error( description, e);
		}

		return current;
	}

	private void sortEntityList(List<VMwareInfrastructureEntityInfo> entityList)
	{
		if(entityList != null && !entityList.isEmpty())
		{
			Collections.sort(entityList, new Comparator<VMwareInfrastructureEntityInfo>()
			{
				@Override
				public int compare(VMwareInfrastructureEntityInfo o1, VMwareInfrastructureEntityInfo o2) {
					int result = 0;
					String str1 = o1 != null && o1.getName() != null ? o1.getName() : null;
					String str2 = o2!= null && o2.getName() != null ? o2.getName() : null;
					if (str1 == null && str2 == null) result = 0;
					else if (str1 == null && str2 != null) result = -1;
					else if (str1 != null && str2== null) result = 1;
					else if (str1 != null && str2 != null) result = str1.compareToIgnoreCase(str2);
					return result;
				}
			});
		}
	}

}
