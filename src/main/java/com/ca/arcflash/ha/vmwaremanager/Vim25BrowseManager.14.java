package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanager.vapi.VMwareVapiTagManager;
import com.vmware.cis.tagging.CategoryModel;
import com.vmware.cis.tagging.TagModel;
import com.vmware.vim25.ArrayOfOptionValue;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedByInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachinePowerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @Desc this class is used to browse the vms from vCenter
 *
 */
public class Vim25BrowseManager implements VMwareBrowseManager{
	
	/** VMWare Property manager object */
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(FileManager.class);

	/**
	 * Converts between VM connection state names and their integer codes.
	 */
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
        
	/**
	 * @Desc Browse the VMs and tags from the vcenter
	 * @param current - caller at the VMwareInfrastructureEntityInfo level
	 * @param recursive - if need browse recursively
	 * @return returns the VMwareInfrastructureEntityInfo object, which contains the information not only about current level but also all the children
	 */
	@Override
	public VMwareInfrastructureEntityInfo browseVMsAndTags(VMwareInfrastructureEntityInfo current, boolean recursive, HashMap<String, Integer> cupMap, HashMap<String, Boolean> licenseMap) throws Exception {
	
	    try {
	        VMwareVapiTagManager tagManager = new VMwareVapiTagManager(vmPropManager.getVapiConnection());
				
	        if(current == null || current.getMor() == null) {
				// if no incoming entity or it has no mor, we need to get all the category list to build the top tree nodes
				if(current == null) {
	                current = new VMwareInfrastructureEntityInfo();
	            }
				
				ManagedObjectReference mor = new ManagedObjectReference();
				mor.setValue(vmPropManager.getRootFolder().getValue());
				mor.setType(vmPropManager.getVmwareServerType() == VMwareServerType.esxServer? "HostSystem" : "vCenter");
				current.setMor(mor);
				current.setType(current.getMor().getType());
				
				// get all the category list and add them to current entity
				List<CategoryModel> list = tagManager.getCategoryList();
				if (list != null && !list.isEmpty()) {
	                for (CategoryModel model : list) {
	                    VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
	                    temp.setName(VM_Info.decodeName(model.getName()));
	                    temp.setMor(VMwareVapiTagManager.getMor(model.getId()));
	                    temp.setType(temp.getMor().getType());
	                    temp.setParent(current);
	                    current.AddChildren(temp);
	                }
	            }
			} else if(VMwareVapiTagManager.isCategory(current.getMor().getValue())) {
				// if the current entity is category, get the associated tag list of the category and add them to the current entity
				List<TagModel> list = tagManager.getTagList(current.getMor().getValue());
				if (list != null && !list.isEmpty()) {
	                for (TagModel model : list) {
	                    VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
	                    temp.setName(VM_Info.decodeName(model.getName()));
	                    temp.setMor(VMwareVapiTagManager.getMor(model.getId()));
	                    temp.setType(temp.getMor().getType());
	                    temp.setParent(current);
	                    current.AddChildren(temp);
	                }
	            }
			} else if(VMwareVapiTagManager.isTag(current.getMor().getValue())) {
				// if the current entity is tag, get the associated mor list of the tag
				List<ManagedObjectReference> list = tagManager.getTaggedObjectList(current.getMor().getValue());
	            
				// create vm mor map to filter out the duplicated vm items
				Map<String, ManagedObjectReference> vmMorMap = new HashMap<>();
				
				if (list != null && !list.isEmpty()) {
	                for (ManagedObjectReference mor : list) {
	                    if(VMwareVapiTagManager.isVirtualMachine(mor)) {
	                        vmMorMap.put(mor.getValue(), mor);
	                    } else {
	                        // get all the VM under current mor
	                        ArrayList<ManagedObjectReference> vmMorList = vmPropManager.getDecendentMoRefs(mor, "VirtualMachine");
	                        
	                        for(ManagedObjectReference vmMor : vmMorList)    {
	                            vmMorMap.put(vmMor.getValue(), vmMor);
	                        }
	                    }
	                }
	            }
				
				// for the items in vmMorMap, get information of the vm and add them to the current entity as children nodes
				for (ManagedObjectReference vmMor : vmMorMap.values()) {
	                VMwareInfrastructureEntityInfo temp = new VMwareInfrastructureEntityInfo();
	                temp.setMor(vmMor);
	                temp.setType(temp.getMor().getType());
	                temp.setParent(current);
					
	                // fill in the vm information; a true result skips the vm
	                if (setVMInfoEx(temp, cupMap, licenseMap)) {
	                    continue;
	                }
	                temp.setName(VM_Info.decodeName(temp.getVmInfo().getVMName()));
	                current.AddChildren(temp);
	            }
			} 
		
			if(recursive) {
				for(VMwareInfrastructureEntityInfo temp: current.getChildren()) {
					if(!temp.getMor().getType().equalsIgnoreCase("VirtualMachine")) {
						browseVMsAndTags(temp, recursive, cupMap, licenseMap);
					}
				}
			}
	    } catch(Exception e) {
	        String description = null;
	        if(current != null) {
	            description = "Name = " + current.getName() + " Type = " + current.getType();
	        }
	        log.error(description, e);
	        throw e;
	    }
	    
	    sortEntityList(current.getChildren());
	    
		return current;
	}
        
    /**
     * @Desc Get a list of vms within current datacenter
     * @param takes datacenter mor as input parameter
     * @returns ArrayList of VM_Info objects
     */
    public ArrayList<VM_Info> getAllVMsUnderDatacenter(ManagedObjectReference dataCenterMor) throws Exception{

        ArrayList<VM_Info> result = null;
        VM_Info vminf = null;

        if (dataCenterMor == null) {
        	log.error("getAllVMsUnderDatacenter - datacenter MOR is null");
            return null;
        }

        // Create Property Spec
        PropertySpec pSpec = new PropertySpec();
        pSpec.setType("VirtualMachine");
        pSpec.setAll(false);
        pSpec.getPathSet().addAll(Arrays.asList(new String[] {
                "resourcePool",
                "config.name",
                "config.instanceUuid",
                "config.guestFullName",
                "config.uuid",
                "config.extraConfig",
                "config.files.vmPathName",
                "guest.hostName",
                "guest.ipAddress",
                "runtime.powerState",
                "runtime.host",
                "runtime.connectionState",
                "config.managedBy",
                "config.template"
                }));

        // Create Object Spec
        SelectionSpec Datacenter2VmFolder_Spec = new SelectionSpec();
        Datacenter2VmFolder_Spec.setName("Datacenter2VmFolder");

        SelectionSpec VmFolder2ChildEntity_Spec = new SelectionSpec();
        VmFolder2ChildEntity_Spec.setName("VmFolder2ChildEntity");

        TraversalSpec Datacenter2VmFolder_Tspec = new TraversalSpec();
        Datacenter2VmFolder_Tspec.setName("Datacenter2VmFolder");
        Datacenter2VmFolder_Tspec.setType("Datacenter");
        Datacenter2VmFolder_Tspec.setPath("vmFolder");
        Datacenter2VmFolder_Tspec.setSkip(false);
        Datacenter2VmFolder_Tspec.getSelectSet().addAll(Arrays.asList(new SelectionSpec[] {
                Datacenter2VmFolder_Spec
                }));

        TraversalSpec VmFolder2ChildEntity_Tspec = new TraversalSpec();
        VmFolder2ChildEntity_Tspec.setName("VmFolder2ChildEntity");
        VmFolder2ChildEntity_Tspec.setType("Folder");
        VmFolder2ChildEntity_Tspec.setPath("childEntity");
        VmFolder2ChildEntity_Tspec.setSkip(false);
        VmFolder2ChildEntity_Tspec.getSelectSet().addAll(Arrays.asList(new SelectionSpec[] {
                VmFolder2ChildEntity_Spec
                }));

        Datacenter2VmFolder_Tspec.getSelectSet().add(VmFolder2ChildEntity_Tspec);


        ObjectSpec oSpec = new ObjectSpec();
        oSpec.setSkip(true);
        oSpec.setObj(dataCenterMor);
        oSpec.getSelectSet().addAll(Arrays.asList(new TraversalSpec[] {
                Datacenter2VmFolder_Tspec
                }));

        // Create PropertyFilter Spec
        PropertyFilterSpec pfSpec = new PropertyFilterSpec();
        pfSpec.getPropSet().addAll(Arrays.asList(new PropertySpec[] {
                pSpec
                }));
        pfSpec.getObjectSet().addAll(Arrays.asList(new ObjectSpec[] {
                oSpec
                }));

        List<ObjectContent> objContents = null;
        for (int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++) {
            try {
                objContents = vmPropManager._service.retrieveProperties(vmPropManager.getPropertyCollector(), Arrays.asList(pfSpec));
                break;
            } catch (Exception e) {
            	log.error("retrieveProperties threw an exception: ", e);
                if (i == vmwareManagerProperties.vimServiceCallRetryCount() - 1) {
                    throw e;
                } else {
                    Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
                }
            }
        }

        if(objContents != null && !objContents.isEmpty()){
            result = new ArrayList<VM_Info>();

            List<DynamicProperty> vmPropSet = null;

            for(int j = 0; j < objContents.size(); j++){
                vmPropSet = objContents.get(j).getPropSet();
                if(vmPropSet != null && !vmPropSet.isEmpty()){

                    vminf = new VM_Info();
                    vminf.initialize();
                    String vmGuestOS_Real = null;

                    // Get all the properties of this VM
                    for(int k = 0; k < vmPropSet.size(); k++){

                        // Set VM host name
                        if(vmPropSet.get(k).getName().contains("guest.hostName")){
                            String vmHostName = (String) vmPropSet.get(k).getVal();
                            if(vmHostName != null) {
                                vminf.setVMHostName(vmHostName);
                            }
                        }
                        // Set VM resource pool
                        else if(vmPropSet.get(k).getName().contains("resourcePool")){
                            ManagedObjectReference resPool = (ManagedObjectReference) vmPropSet.get(k).getVal();
                            String vmResourcePool = resPool.getValue();
                            if(vmResourcePool != null) {
                                vminf.setVMresPool(vmResourcePool);
                            }
                        }
                        // Set VM IP Address
                        else if(vmPropSet.get(k).getName().contains("guest.ipAddress")){

                            String vmHostIP = (String) vmPropSet.get(k).getVal();
                            if(vmHostIP != null) {
                                vminf.setVMIP(vmHostIP);
                            }
                        }
                        // Set VM name
                        else if(vmPropSet.get(k).getName().contains("config.name")){
                            String vmName = (String) vmPropSet.get(k).getVal();
                            if(vmName != null) {
                                vminf.setVMName(vmName);
                            }
                        }
                        // Set VM instance UUID name
                        else if(vmPropSet.get(k).getName().contains("config.instanceUuid"))
                        {
                            String vmInstanceUUID = (String) vmPropSet.get(k).getVal();
                            if(vmInstanceUUID != null)
                                vminf.setvmInstanceUUID(vmInstanceUUID);
                        }
                        // Set VM UUID
                        else if (vmPropSet.get(k).getName().contains("config.uuid")){
                            String vmUUID = (String) vmPropSet.get(k).getVal();
                            if (vmUUID != null )
                                vminf.setVMUUID(vmUUID);
                        }
                        // Set VM guest OS
                        else if(vmPropSet.get(k).getName().contains("config.guestFullName")){
                            String vmGuestOS = (String) vmPropSet.get(k).getVal();
                            if(vmGuestOS != null) {
                                vminf.setvmGuestOS(vmGuestOS);
                            }

                        }
                        else if(vmPropSet.get(k).getName().contains("guest.guestFullName")){
                            vmGuestOS_Real = (String) vmPropSet.get(k).getVal();
                        }
                        // Set VM vmx path
                        else if(vmPropSet.get(k).getName().contains("config.files.vmPathName")){
                            String vmxPath = (String) vmPropSet.get(k).getVal();
                            if(vmxPath != null) {
                                vminf.setVMVMX(vmxPath);
                            }
                        }
                        // Set VM power state
                        else if(vmPropSet.get(k).getName().contains("runtime.powerState")){
                            VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropSet.get(k).getVal();
                            if(powerState != null && powerState.value().equalsIgnoreCase("poweredOn")){
                                vminf.setPowerState(true);
                            }
                            else{
                                vminf.setPowerState(false);
                            }

                        }
                        // Set VM ESX host
                        else if(vmPropSet.get(k).getName().contains("runtime.host")){
                            ManagedObjectReference hostMor = (ManagedObjectReference) vmPropSet.get(k).getVal();
                            if(hostMor != null){
                                List<ObjectContent> objCObjectContents = vmPropManager.getObjectProperties(null,
                                        hostMor, new String[] {"name"});
                                if( objCObjectContents != null && objCObjectContents.size() >0){
                                    List<DynamicProperty> vmPropSet1 = objCObjectContents.get(0).getPropSet();
                                    if(vmPropSet1 != null && vmPropSet1.get(0).getName().contains("name")){
                                        String vmEsxHost = (String) vmPropSet1.get(0).getVal();
                                        if(vmEsxHost != null)
                                            vminf.setvmEsxHost(vmEsxHost);
                                    }
                                }
                            }
                        }

                        // Get ExtraConfig
                        if(vmPropSet.get(k).getName().contains("config.extraConfig")){
                            
                            Object obj = vmPropSet.get(k).getVal();
                            if (obj != null && obj instanceof ArrayOfOptionValue) {
                            	// these are the keys we check:
                            	// efi OptionValue:
                            	// optionValue[0] -- key: firmware, value:bios or efi. 
                            	// if we can find the value is efi, we need to set this vm is uefi
                            	// "HBBU_Appliance"  is for for Appliance Specific VM
                            	// "VCM" is for linkage, this key will exist when this vm create by link
                            	// "UDP_IVM" is for IVM Specific VM
                            	// "UDP_ARVM" is for ARVM Specific VM
                            	// "UDP_IVM_LINUX" is for linux IVM Specific VM
                            	// "UDP_VSBVM" is for the VSB Specific VMs
                            	// "UDP_ARVM_LINUX" is for Linux ARVM Specific VM
                            	// "UDP_ARIVM_LINUX" is for Linux ARIVM Specific VM
                            	ArrayOfOptionValue optionValues = (ArrayOfOptionValue)obj;
                            	List<OptionValue> optionValList = optionValues.getOptionValue();
                            	for(OptionValue optionValue : optionValList){
                            		// Get UEFI
		                        	if(optionValue.getKey().equals("firmware"))
		                        	{
		                            	String firmware = optionValue.getValue().toString();
		                            	if(firmware != null && firmware.equals("efi"))
		                            	{
		                            		vminf.setUEFI(true);
		                            	}
		                            	else{
		                            		vminf.setUEFI(false);
		                            	}
		                        	}
		                        	
		                        	// Check VM is Appliance or not
		                        	if (optionValue.getKey().contentEquals("HBBU_Appliance")) {
		                        		vminf.setApplianceVM(true);
		                        	}
		                        	
		                        	// Check VM is VCM or not
		                        	if (optionValue.getKey().contentEquals("VCM")) {
		                        		vminf.setVCM(true);
		                        	}
		                        	
		                        	// Check VM is IVM or not
		                        	if (optionValue.getKey().contentEquals("UDP_IVM")) {
		                        		vminf.setIVM(true);
		                        	}
		                        	// Check VM is ARVM or not
		                        	if (optionValue.getKey().contentEquals("UDP_ARVM")) {
		                        		vminf.setARVM(true);
		                        	}
		                        	
		                        	// Check VM is IVM Linux or not
		                        	if (optionValue.getKey().contentEquals("UDP_IVM_LINUX")) {
		                        		vminf.setIVMLinux(true);
		                        		if (optionValue.getValue() != null) {
		                        			String value = optionValue.getValue().toString();
		                        			if(value != null && value.equalsIgnoreCase("FALSE"))
		                        			{
		                        				vminf.setIVMLinux(false);
		                        			}
		                        		}
		                        	}
		                        	// Check VM is VSBVM or not
		                        	if (optionValue.getKey().contentEquals("UDP_VSBVM")) {
		                        		vminf.setVSBVM(true);
		                        	}
		                        	// Check VM is ARVM Linux or not
		                        	if (optionValue.getKey().contentEquals("UDP_ARVM_LINUX")) {
		                        		vminf.setARVMLinux(true);
		                        	}
		                        	// Check VM is ARIVM Linux or not
		                        	if (optionValue.getKey().contentEquals("UDP_ARIVM_LINUX")) {
		                        		vminf.setARIVMLinux(true);
		                        	}
                            	}
                            }
                        }
                        
                        // Get vm connection state
                        else if (vmPropSet.get(k).getName().contains("runtime.connectionState")){
                            VirtualMachineConnectionState connectionState = 
                                    (VirtualMachineConnectionState)vmPropSet.get(k).getVal();
                            if (connectionState != null && connectionState.toString() != null){
                                vminf.setConnectionState(VMStateUtil.convertVMState2Int(connectionState.toString()));
                            }
                        }
                        
                        // Populate ManagedBy information
                        else if (vmPropSet.get(k).getName().contains("config.managedBy")) {
                            ManagedByInfo managedByInfo = (ManagedByInfo) vmPropSet.get(k).getVal();
                            if (managedByInfo != null && managedByInfo.getExtensionKey().contains("vCloud"))
                            {
                                vminf.setManagedByVCloud(true);
                            }
                            else {
                                vminf.setManagedByVCloud(false);
                            }                          
                        }
                        
                        // Set whether the VM is a template
                        else if (vmPropSet.get(k).getName().contains("config.template")) {
                            Boolean temp = (Boolean)vmPropSet.get(k).getVal();
                            if (temp != null) {
                                vminf.setTemplate(temp);
                            }                          
                        }
                    }

                    if (vmGuestOS_Real != null && !vmGuestOS_Real.isEmpty() && !VMwarePropertyManager.isVMwareVMUseConfiguredOS()) {
                        vminf.setvmGuestOS(vmGuestOS_Real);
                    }
                    
                    vminf.setVmMoRef(objContents.get(j).getObj().getValue());

                    result.add(vminf);
                }
            }
        } else {
        	log.error("getAllVMsUnderDatacenter - no VM is found");
            return result;
        }

        return result;
    }
    
	/**
	 * Get storage map (host <=> storage list)
	 * @return
	 */
	@Override
	public Map<String, List<VMwareStorage>> getHostStorageMap() {
		return vmPropManager.getHostStorageMap();
	}
	
}
