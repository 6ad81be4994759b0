package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.ArrayOfGuestNicInfo;
import com.vmware.vim25.ArrayOfOptionValue;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.ManagedByInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachinePowerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager
{
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(FileManager.class);
	
	//vm connection state
	private static class VMStateUtil {
		public static int convertVMState2Int(String state)
		{
			state = state.toLowerCase();
			int intSate = 4;
			switch(state)
			{
				case "connected": 		{intSate = 0; break;}
				case "disconnected": 	{intSate = 1; break;}  
				case "orphaned": 		{intSate = 2; break;}
				case "inaccessible": 	{intSate = 3; break;}
				case "invalid": 		{intSate = 4; break;}
				default: 				{intSate = 4; break;}
			}
			return intSate;
		}
		
		public static String getConnectionState(int state)
		{
			String result = "";
			switch(state)
			{
				case 0: {result = "connected"; break;}
				case 1: {result = "disconnected"; break;}
				case 2: {result = "orphaned"; break;}
				case 3: {result = "inaccessible"; break;}
				default: {result = "invalid"; break;}
			}
			return result;
		}
	}

	@Override
	public ArrayList<VM_Info> BrowseVMs_Ex(ESXNode host, boolean getAll, boolean forEdge) throws Exception
	{
		synchronized(vmPropManager)
		{
			ArrayList<VM_Info> result = null;
			VM_Info vminf = null;
			String			vmName = null;
			String 			vmInstanceUUID = null;
			String			vmxPath = null;
			String			vmUUID = null;
			String 			vmHostName = null;
			VirtualMachinePowerState	powerState = null;
			String 			vmEsxHost = null;
			String 			vmGuestOS = null;
			String			vmHostIP = null;
			String			vmResPool = null;
			String			vmVersion = null;
			VirtualMachineConnectionState vmConnectionState = null;
			int		totalVMCount = 0;
			int		nonWindowsVM = 0;
			int		windowsVM = 0;
			int		hwIncompatable = 0;
			boolean isVCM = false;
			boolean isIVM = false;
			boolean isARVM = false;
			boolean isIVMLinux = false;
			boolean isVSBVM = false;
			boolean isARVMLinux = false;
			boolean isManagedByVCloud = false;
			HashMap<String, Short> cpuCountMap = new HashMap<String, Short>();
			HashMap<String, Boolean> licenseMap = new HashMap<String, Boolean>();
			List<CAVirtualNICCard> networkAdapters = null;
			
			if(host == null)
			{
				log.error("esxNode is null");
				return null;
			}
			
			//--- Get the reference to the host
			String esxName = host.getEsxName();
			if(esxName == null)
			{
				log.error("esxhost is null");
				return null;
			}
			
			String dcName = host.getDataCenter();
			
			ManagedObjectReference dcmor = null;
			ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
			if(dcMors == null)
			{
				log.error("No datacenters found.");
				CustomException.throwCantFindDc();
			}
			for(int i =0; i < dcMors.size(); i++)
			{
				if(dcMors.get(i).getValue().contentEquals(dcName))
				{
					dcmor = dcMors.get(i);
					break;
				}
			}
			if(dcmor == null)
			{
				log.error("createVMwareVM Failed : Datacenter " + dcName + " not found.");
				CustomException.throwCantFindDc();					
			}
			
			ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
			
			ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);
			if(hostmor == null)
			{
				//host might not be under host folder. check the children of datacenter.
				hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
			}

			PropertySpec pSpec = new PropertySpec();
			pSpec.setType("VirtualMachine");
			pSpec.setAll(false);
			if(!getAll){
				if(forEdge){
					pSpec.getPathSet().addAll(Arrays.asList("name", "config.instanceUuid", "config.guestFullName", 
							"guest.hostName", "config.version", "runtime.powerState", "runtime.connectionState", "guest.guestFullName"));
				}
				else{
					pSpec.getPathSet().addAll(Arrays.asList("name", "config.instanceUuid", "config.guestFullName", "runtime.connectionState", "runtime.host", "config.extraConfig", "guest.guestFullName"));
				}
			}
			else
			{
				pSpec.getPathSet().addAll(Arrays.asList("resourcePool", "config.name", "config.instanceUuid",  
						"config.uuid", "config.files.vmPathName", "guest.hostName", "guest.ipAddress", "runtime.powerState", "runtime.host", "config.guestFullName", "config.version", "runtime.connectionState", "config.extraConfig", "guest.net", "config.hardware", "guest.guestFullName"));
			}
			
			SelectionSpec HostSystem2VM_Spec = new SelectionSpec();
			HostSystem2VM_Spec.setName("HostSystem2VM");
			
			TraversalSpec HostSystem2VM_Tspec = new TraversalSpec();
			HostSystem2VM_Tspec.setName("HostSystem2VM");
			HostSystem2VM_Tspec.setType("HostSystem");
			HostSystem2VM_Tspec.setPath("vm");
			HostSystem2VM_Tspec.setSkip(false);
			HostSystem2VM_Tspec.getSelectSet().addAll(Arrays.asList(HostSystem2VM_Spec));
	
			//traverse from esxhost
			ObjectSpec oSpec = new ObjectSpec();
			oSpec.setSkip(true);
			oSpec.setObj(hostmor);
			oSpec.getSelectSet().addAll(Arrays.asList(HostSystem2VM_Tspec));
			
			PropertyFilterSpec pfSpec = new PropertyFilterSpec();
			pfSpec.getPropSet().addAll(Arrays.asList(pSpec));
			pfSpec.getObjectSet().addAll(Arrays.asList(oSpec));

			List<ObjectContent> objContents = null;
			
			for( int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++){
				try{
					objContents = vmPropManager._service.retrieveProperties(vmPropManager.getPropertyCollector(), Arrays.asList(pfSpec));
					break;
				}
				catch(Exception e)
				{
					log.error("retrieveProperties(BrowseVMs_Ex) threw an exception: ", e);
					if(i == vmwareManagerProperties.vimServiceCallRetryCount() - 1){
						throw e;
					}
					Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
				}
			}
			
			if (objContents != null) 
			{
				result = new ArrayList<VM_Info>();
				totalVMCount = objContents.size();
				for(int j = 0; j < objContents.size(); j++)
				{
					List<DynamicProperty> vmPropSet = objContents.get(j).getPropSet();
					boolean isSkipHBBU_AppVM = false;
					String vmGuestOS_Real = null;
					if(vmPropSet!=null && vmPropSet.size() > 0)
					{
						List<String> ipAddresses = new LinkedList<String>();
						for(int i =0; i<vmPropSet.size(); i++)
						{
							if(vmPropSet.get(i).getName().contains("name"))
							{
								vmName = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("config.instanceUuid"))
							{
								vmInstanceUUID = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("config.guestFullName"))
							{
								vmGuestOS = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("guest.guestFullName"))
							{
								vmGuestOS_Real = (String)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("runtime.powerState"))
							{
								powerState = (VirtualMachinePowerState)vmPropSet.get(i).getVal();
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("runtime.connectionState"))
							{
								vmConnectionState = (VirtualMachineConnectionState)vmPropSet.get(i).getVal();
								continue;
							}
							else if (vmPropSet.get(i).getName().contains("config.managedBy")){
								ManagedByInfo managedByInfo = (ManagedByInfo)vmPropSet.get(i).getVal();
								if(managedByInfo!=null){
									isManagedByVCloud= managedByInfo.getExtensionKey().contains("vCloud");
								}
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("runtime.host"))
							{
								ManagedObjectReference hostMor = (ManagedObjectReference)vmPropSet.get(i).getVal();
								if(hostMor != null)
								{
									List<ObjectContent> objCObjectContents = vmPropManager.getObjectProperties(null, hostMor, new String[] {"name"});
						    		if(objCObjectContents != null && objCObjectContents.size() > 0)
						    		{
							    		List<DynamicProperty> vmPropSet1 =  objCObjectContents.get(0).getPropSet();
							    		if(vmPropSet1!=null && vmPropSet1.get(0).getName().contains("name"))
							    		{
							    			vmEsxHost = (String)vmPropSet1.get(0).getVal();
							    			if(vmEsxHost != null)
							    			{
							    				if(!cpuCountMap.containsKey(vmEsxHost))
							    				{
							    					short cpuNo = (short) getCPUSockets(vmEsxHost);
							    					cpuCountMap.put(vmEsxHost, cpuNo);
							    				}
							    				if(!licenseMap.containsKey(vmEsxHost))
							    				{
							    					boolean isEssentialLicense = isVMwareEssentialLicense(vmEsxHost);
							    					licenseMap.put(vmEsxHost, isEssentialLicense);
							    				}
							    			}
							    		}
						    		}
								}
								continue;
							}
							else if(vmPropSet.get(i).getName().contains("config.extraConfig"))
							{
								ArrayOfOptionValue value = (ArrayOfOptionValue)vmPropSet.get(i).getVal();
								
								List<OptionValue> optionValues = value.getOptionValue();
								
								for(int k =0; k<optionValues.size(); k++)
								{
									if(optionValues.get(k).getKey().contentEquals("VCM"))
									{
										isVCM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_IVM"))
									{
										isIVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_ARVM"))
									{
										isARVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_IVM_LINUX"))
									{
										isIVMLinux = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_VSBVM"))
									{
										isVSBVM = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("UDP_ARVM_LINUX"))
									{
										isARVMLinux = true;
										break;
									}
									else if(optionValues.get(k).getKey().contentEquals("HBBU_Appliance"))
									{
										isSkipHBBU_AppVM = true;
										break;
									}
								}
							}
							if(!isSkipHBBU_AppVM)
							{
								if(forEdge)
								{
									if(vmPropSet.get(i).getName().contains("guest.hostName"))
									{
										vmHostName = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.version"))
									{
										vmVersion = (String)vmPropSet.get(i).getVal();
										continue;
									}
								}
								
								if(getAll)
								{
									if(vmPropSet.get(i).getName().contains("resourcePool"))
									{
										ManagedObjectReference resPool =  (ManagedObjectReference)vmPropSet.get(i).getVal();
										vmResPool = (String)vmPropManager.getDynamicProperty(resPool, "name");
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.version"))
									{
										vmVersion = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("guest.hostName"))
									{
										vmHostName = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("guest.ipAddress"))
									{
										vmHostIP = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.uuid"))
									{
										vmUUID = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.files.vmPathName"))
									{
										vmxPath = (String)vmPropSet.get(i).getVal();
										continue;
									}
									else if(vmPropSet.get(i).getName().contains("config.hardware"))
									{
										VirtualHardware obj = (VirtualHardware) vmPropSet.get(i).getVal();
										if ( obj == null )
										{
											continue;
										}
										
										networkAdapters = new ArrayList<CAVirtualNICCard>();
										
										for ( VirtualDevice vd : obj.getDevice() )
										{
											if (vd instanceof VirtualEthernetCard)
											{
												CAVirtualNICCard card = new CAVirtualNICCard();
												card.setMacAddress(((VirtualEthernetCard)vd).getMacAddress());
												VirtualDeviceBackingInfo backingInfo = ((VirtualEthernetCard)vd).getBacking();
												if( backingInfo instanceof VirtualDeviceDeviceBackingInfo)
												{
													card.setNetworkName(((VirtualDeviceDeviceBackingInfo)backingInfo).getDeviceName());
												}
												networkAdapters.add(card);
											}	
										}
									}
									else if (vmPropSet.get(i).getName().contains("guest.net"))
									{
										ArrayOfGuestNicInfo nicInfos = (ArrayOfGuestNicInfo) vmPropSet.get(i).getVal();
										if (nicInfos != null)
										{
											for (GuestNicInfo info : nicInfos.getGuestNicInfo())
											{
												if (info.getIpAddress() != null)
												{
													ipAddresses.addAll(info.getIpAddress());
												}
											}
										}
									}
								}
							}
							else
							{
								break;
							}
						}

						if(isSkipHBBU_AppVM)
						{
							totalVMCount--;
							continue;
						}
						
						//Use VM's guest OS if it is available from VM's tool
						if(null != vmGuestOS_Real
							&& 	!vmGuestOS_Real.isEmpty()
							&&	!VMwarePropertyManager.isVMwareVMUseConfiguredOS())
						{
							vmGuestOS = vmGuestOS_Real;
						}
						
						if(vmInstanceUUID != null && vmName != null && vmGuestOS != null)
						{
							vminf = new VM_Info();
							vminf.setVMName(vmName);
							vminf.setvmInstanceUUID(vmInstanceUUID);
							vminf.setvmGuestOS(vmGuestOS);
							vminf.setVCM(isVCM);	
							vminf.setIVM(isIVM);
							vminf.setARVM(isARVM);
							vminf.setIVMLinux(isIVMLinux);
							vminf.setVSBVM(isVSBVM);
							vminf.setARVMLinux(isARVMLinux);
							vminf.setManagedByVCloud(isManagedByVCloud);
							if(vmEsxHost != null)
							{
								vminf.setvmEsxHost(vmEsxHost);
								vminf.setCpuSocketCount(cpuCountMap.get(vmEsxHost));
								vminf.setEssentialLicense(licenseMap.get(vmEsxHost));
							}
							else
							{
								vminf.setvmEsxHost("");
							}
							
							if(powerState != null && powerState.value().equalsIgnoreCase("poweredOn"))
							{
								vminf.setPowerState(true);
							}
							else
							{
								vminf.setPowerState(false);
							}

							if(forEdge)
							{
								if(vmHostName != null)
								{
									vminf.setVMHostName(vmHostName);
								}
								else
								{
									vminf.setVMHostName("");
								}
								if(vmVersion != null)
								{
									vminf.setVmVersion(vmVersion);
								}
								else
								{
									vminf.setVmVersion("");
								}
							}
							
							if(getAll)
							{
								if(vmVersion != null)
								{
									vminf.setVmVersion(vmVersion);
								}
								else
								{
									vminf.setVmVersion("");
								}
								if(vmHostName != null)
								{
									vminf.setVMHostName(vmHostName);
								}
								else
								{
									vminf.setVMHostName("");
								}
								if(vmResPool != null)
								{
									vminf.setVMresPool(vmResPool);
								}
								else
								{
									vminf.setVMresPool("");
								}
								if(vmHostIP != null)
								{
									vminf.setVMIP(vmHostIP);
								}
								else
								{
									vminf.setVMIP("");
								}
								if(vmxPath != null)
								{
									vminf.setVMVMX(vmxPath);
								}
								else
								{
									vminf.setVMVMX("");
								}
								if(vmUUID != null)
								{
									vminf.setVMUUID(vmUUID);
								}
								else
								{
									vminf.setVMUUID("");
								}
								if (networkAdapters != null)
								{
									vminf.setNetworkAdapters(networkAdapters);
								}
							}
							
							vmName = null;
							vmInstanceUUID = null;
							vmxPath = null;
							vmUUID = null;
							vmHostName = null;
							powerState = null;
							vmEsxHost = null;
							vmGuestOS = null;
							vmHostIP = null;
							vmVersion = null;
							isVCM = false;
							isIVM = false;
							isARVM = false;
							isIVMLinux = false;
							isVSBVM = false;
							isARVMLinux = false;
							//add the vm to the list only if it is not orphaned; for Edge it also has to be a Windows VM with a supported hardware version
							if(forEdge && ((vminf.getvmGuestOS().contains("Microsoft")) && vminf.getVmVersion().length() > 0 && !vminf.getVmVersion().contentEquals("vmx-04") && vmConnectionState != null && !vmConnectionState.value().equalsIgnoreCase("orphaned")))
							{
								vminf.setConnectionState(VMStateUtil.convertVMState2Int(vmConnectionState.value()));
								result.add(vminf);
								windowsVM++;
							}
							if(!forEdge && (vmConnectionState != null && !vmConnectionState.value().equalsIgnoreCase("orphaned")))
							{
								vminf.setConnectionState(VMStateUtil.convertVMState2Int(vmConnectionState.value()));
								result.add(vminf);
								if(vminf.getvmGuestOS().contains("Microsoft")){
									windowsVM++;
								}
							}
							if(!vminf.getvmGuestOS().contains("Microsoft"))
							{
								nonWindowsVM++;
							}
							if(forEdge && vminf.getVmVersion().contains("vmx-04"))
							{
								hwIncompatable++;
							}
							
							vminf.setIpAddresses(ipAddresses);
						}

					}
				}
				host.setiNoncompatableHW(hwIncompatable);
				host.setiNonWindows(nonWindowsVM);
				host.setiTotalVMCount(totalVMCount);
				host.setiWindows(windowsVM);
			}
			else
			{
				log.error("Returning null vminfo");
			}
			return result;
		}
	}
}
