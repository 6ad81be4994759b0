package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.ManagedByInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {

    private VMwarePropertyManager vmPropManager = null;

    private static Logger log = Logger.getLogger(FileManager.class);


    // get detail vm info of the vms not managed by vcm
    public ArrayList<VM_Info> getnonVCMVMNames(ESXNode host) throws Exception {
        ArrayList<VM_Info> result = null;

        if (host == null) {
            log.error("esxNode is null");
            return null;
        }

        if ((host.getDataCenter() == null || host.getEsxName() == null)) {
            log.error("data center or esxhost is null");
            return null;
        }

        String dcName = host.getDataCenter();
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

        ManagedObjectReference vmfmor = vmPropManager.getVMFolder(dcmor);
        result = getnonVCMVMDetails(vmfmor, host.getEsxName());
        return result;
    }

    private ArrayList<VM_Info> getVMDetails(ManagedObjectReference vmfmor, String esxHost) {
        ArrayList<VM_Info> result = null;
        short cpuCount = 0;
        boolean isEssentialLicense = false;

        try {
            List<ManagedObjectReference> vmNames = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmfmor, "childEntity");

            if (vmNames == null) {
                return null;
            }

            if (esxHost != null) {
                cpuCount = (short) getCPUSockets(esxHost);
                isEssentialLicense = isVMwareEssentialLicense(esxHost);
            }

            if (vmNames.size() != 0) {
                result = new ArrayList<VM_Info>();

                for (int i = 0; i < vmNames.size(); i++) {
                    //check if current object is vm or folder
                    if (vmPropManager.getDynamicProperty(vmNames.get(i), "childEntity") != null) {
                        ArrayList<VM_Info> res = null;
                        res = getVMDetails(vmNames.get(i), esxHost);

                        if (res != null) {
                            result.addAll(res);
                        }
                    } else {
                        VM_Info vminf = new VM_Info();
                        ManagedObjectReference hostMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.host");
                        String esxSrver = (String) vmPropManager.getDynamicProperty(hostMor, "name");

                        if (esxSrver != null) {
                            //does current ESX hold the vm
                            if (esxSrver.equalsIgnoreCase(esxHost)) {
                                VirtualMachineFileInfo vmFiles = null;
                                String vmName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "name");
                                String vmUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.uuid");
                                String hostName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.hostName");
                                String hostIP = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.ipAddress");
                                vmFiles = (VirtualMachineFileInfo) vmPropManager.getDynamicProperty(vmNames.get(i), "config.files");
                                String vmInstanceUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.instanceUuid");
                                String vmEsxHost = esxHost;
                                String vmGuestOS = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.guestFullName");
                                ManagedByInfo managedByInfo = (ManagedByInfo) vmPropManager.getDynamicProperty(vmNames.get(i), "config.managedBy");
                                VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.powerState");

                                if (vmName != null) {
                                    vminf.setVMName(vmName);
                                } else {
                                    vminf.setVMName("");
                                }

                                if (powerState != null && powerState.value().equalsIgnoreCase("poweredOn")) {
                                    vminf.setPowerState(true);
                                } else {
                                    vminf.setPowerState(false);
                                }

                                if ((vminf != null) && (hostName != null)) {
                                    vminf.setVMHostName(hostName);
                                } else {
                                    vminf.setVMHostName("");
                                }

                                if ((vminf != null) && (hostIP != null)) {
                                    vminf.setVMIP(hostIP);
                                } else {
                                    vminf.setVMIP("");
                                }

                                if (vmInstanceUUID != null) {
                                    vminf.setvmInstanceUUID(vmInstanceUUID);
                                } else {
                                    vminf.setvmInstanceUUID("");
                                }

                                if (vmGuestOS != null) {
                                    vminf.setvmGuestOS(vmGuestOS);
                                } else {
                                    vminf.setvmGuestOS("");
                                }

                                if (vmEsxHost != null) {
                                    vminf.setvmEsxHost(vmEsxHost);
                                    vminf.setCpuSocketCount(cpuCount);
                                    vminf.setEssentialLicense(isEssentialLicense);
                                } else {
                                    vminf.setvmEsxHost("");
                                }

                                if ((vminf != null) && (vmFiles != null)) {
                                    vminf.setVMVMX(vmFiles.getVmPathName());
                                } else {
                                    vminf.setVMVMX("");
                                }

                                if ((vminf != null) && (vmUUID != null)) {
                                    vminf.setVMUUID(vmUUID);
                                } else {
                                    vminf.setVMUUID("");
                                }

                                if (managedByInfo != null) {
                                    if (managedByInfo.getExtensionKey().contains("vCloud")) {
                                        vminf.setManagedByVCloud(true);
                                    } else {
                                        vminf.setManagedByVCloud(false);
                                    }
                                } else {
                                    vminf.setManagedByVCloud(false);
                                }

                                if (vminf != null) {
                                    result.add(vminf);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return result;
    }

    // get non-vcm vm, which is not marked with a VCM or UDP_VSBVM extra config key
    private ArrayList<VM_Info> getnonVCMVMDetails(ManagedObjectReference vmfmor, String esxHost) {
        ArrayList<VM_Info> result = null;

        try {
            List<ManagedObjectReference> vmNames = (List<ManagedObjectReference>) vmPropManager.getDynamicProperty(vmfmor, "childEntity");

            if (vmNames == null) {
                return null;
            }

            if (vmNames.size() != 0) {
                result = new ArrayList<VM_Info>();

                for (int i = 0; i < vmNames.size(); i++) {
                    //check if current object is vm or folder
                    if (vmPropManager.getDynamicProperty(vmNames.get(i), "childEntity") != null) {
                        ArrayList<VM_Info> res = null;
                        res = getVMDetails(vmNames.get(i), esxHost);

                        if (res != null) {
                            result.addAll(res);
                        }
                    } else {
                        VM_Info vminf = new VM_Info();
                        ManagedObjectReference hostMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.host");
                        String esxSrver = (String) vmPropManager.getDynamicProperty(hostMor, "name");

                        if (esxSrver != null) {
                            //does current ESX hold the vm
                            if (esxSrver.equalsIgnoreCase(esxHost)) {
                                //get optionValues to check if it is unmanaged by vcm
                                boolean bFound = false;
                                java.util.List<OptionValue> optionValues = (java.util.List<OptionValue>) vmPropManager.getDynamicProperty(vmNames.get(i), "config.extraConfig");

                                for (int j = 0; j < optionValues.size(); j++) {
                                    if (optionValues.get(j).getKey().contentEquals("VCM") || optionValues.get(j).getKey().contentEquals("UDP_VSBVM")) {
                                        bFound = true;
                                        break;
                                    }
                                }

                                //bFound == true means it is managed by vcm yet
                                if (bFound == false) {
                                    VirtualMachineFileInfo vmFiles = null;
                                    String vmName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "name");
                                    String vmUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.uuid");
                                    String hostName = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.hostName");
                                    String hostIP = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "guest.ipAddress");
                                    vmFiles = (VirtualMachineFileInfo) vmPropManager.getDynamicProperty(vmNames.get(i), "config.files");
                                    String vmInstanceUUID = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.instanceUuid");
                                    String vmEsxHost = esxHost;
                                    String vmGuestOS = (String) vmPropManager.getDynamicProperty(vmNames.get(i), "config.guestFullName");
                                    VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropManager.getDynamicProperty(vmNames.get(i), "runtime.powerState");

                                    if (vmName != null) {
                                        vminf.setVMName(vmName);
                                    } else {
                                        vminf.setVMName("");
                                    }

                                    if (powerState != null && powerState.value().equalsIgnoreCase("poweredOn")) {
                                        vminf.setPowerState(true);
                                    } else {
                                        vminf.setPowerState(false);
                                    }

                                    if ((vminf != null) && (hostName != null)) {
                                        vminf.setVMHostName(hostName);
                                    } else {
                                        vminf.setVMHostName("");
                                    }

                                    if ((vminf != null) && (hostIP != null)) {
                                        vminf.setVMIP(hostIP);
                                    } else {
                                        vminf.setVMIP("");
                                    }

                                    if (vmInstanceUUID != null) {
                                        vminf.setvmInstanceUUID(vmInstanceUUID);
                                    } else {
                                        vminf.setvmInstanceUUID("");
                                    }

                                    if (vmGuestOS != null) {
                                        vminf.setvmGuestOS(vmGuestOS);
                                    } else {
                                        vminf.setvmGuestOS("");
                                    }

                                    if (vmEsxHost != null) {
                                        vminf.setvmEsxHost(vmEsxHost);
                                        vminf.setCpuSocketCount(getCPUSockets(vmEsxHost));
                                        vminf.setEssentialLicense(isVMwareEssentialLicense(vmEsxHost));
                                    } else {
                                        vminf.setvmEsxHost("");
                                    }

                                    if ((vminf != null) && (vmFiles != null)) {
                                        vminf.setVMVMX(vmFiles.getVmPathName());
                                    } else {
                                        vminf.setVMVMX("");
                                    }

                                    if ((vminf != null) && (vmUUID != null)) {
                                        vminf.setVMUUID(vmUUID);
                                    } else {
                                        vminf.setVMUUID("");
                                    }

                                    if (vminf != null) {
                                        result.add(vminf);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return result;
    }

    // get physical host information
    public Host_Info getPhysicalHostInfo(ESXNode host) throws Exception {
        Host_Info info = null;

        if (host == null) {

            log.error("esxNode is null");
            return null;

        }
        if (host.getDataCenter() == null) {

            log.error("data center is null");
            return null;
        }

        boolean isCluster = false;

        if (host.getClusterName() != null && !host.getClusterName().isEmpty()) {
            isCluster = true;

        }
        if (!isCluster && (host.getEsxName() == null || host.getEsxName().isEmpty())) {
            log.error("ESX host is null.");
            return null;
        }
        String dcName = host.getDataCenter();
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

        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        info = new Host_Info();

        int consumedMemory = 0;

        if (isCluster == true) {
            ManagedObjectReference clusterHostMor = vmPropManager.getDecendentMoRef(hfmor, "ClusterComputeResource", host.getClusterName());

            Short minCPU = 0;
            Long totalMemSize = 0l;
            long availableMemory = 0;
            Long maxAvailableMemory = 0l;
            boolean isFirst = true;

            if (host.getEsxName() != null && !host.getEsxName().isEmpty()) {
                ManagedObjectReference hmor = vmPropManager.getDecendentMoRef(clusterHostMor, "HostSystem", host.getEsxName());
                minCPU = (Short) vmPropManager.getDynamicProperty(hmor, "summary.hardware.numCpuThreads");
                totalMemSize = (Long) vmPropManager.getDynamicProperty(hmor, "summary.hardware.memorySize");
                consumedMemory = (int) vmPropManager.getDynamicProperty(hmor, "summary.quickStats.overallMemoryUsage");
                maxAvailableMemory = totalMemSize - (long) consumedMemory * 1024L * 1024L;
            } else {
                ArrayList<ManagedObjectReference> hmors = vmPropManager.getDecendentMoRefs(clusterHostMor, "HostSystem");

                // pick the lowest cpu count and the host with the most available memory among connected hosts
                for (int i = 0; i < hmors.size(); i++) {
                    if (hmors.get(i) == null) {
                        continue;
                    }
                    HostSystemConnectionState connectionState = (HostSystemConnectionState) vmPropManager.getDynamicProperty(hmors.get(i), "summary.runtime.connectionState");

                    if (connectionState == HostSystemConnectionState.CONNECTED) {
                        Short tempCPU = (Short) vmPropManager.getDynamicProperty(hmors.get(i), "summary.hardware.numCpuThreads");
                        Long tempMenSize = (Long) vmPropManager.getDynamicProperty(hmors.get(i), "summary.hardware.memorySize");
                        consumedMemory = (int) vmPropManager.getDynamicProperty(hmors.get(i), "summary.quickStats.overallMemoryUsage");
                        availableMemory = tempMenSize - (long) consumedMemory * 1024 * 1024;

                        if (isFirst == true) {
                            minCPU = tempCPU;
                            totalMemSize = tempMenSize;
                            maxAvailableMemory = availableMemory;
                            isFirst = false;

                        } else {
                            if (tempCPU < minCPU) {
                                minCPU = tempCPU;

                            }
                            if (availableMemory > maxAvailableMemory) {
                                totalMemSize = tempMenSize;
                                maxAvailableMemory = availableMemory;

                            }
                        }
                    }
                }
            }

            info.setCpuCount(minCPU.shortValue());
            info.setMemorySize(totalMemSize);
            info.setAvailableMemorySize(maxAvailableMemory);
        } else {
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            Short cpuCount = (Short) vmPropManager.getDynamicProperty(hostmor, "summary.hardware.numCpuThreads");
            info.setCpuCount(cpuCount.shortValue());
            Long memSize = (Long) vmPropManager.getDynamicProperty(hostmor, "summary.hardware.memorySize");
            consumedMemory = (int) vmPropManager.getDynamicProperty(hostmor, "summary.quickStats.overallMemoryUsage");
            info.setMemorySize(memSize);
            info.setAvailableMemorySize(memSize - ((long) consumedMemory * 1024L * 1024L));
        }

        return info;
    }

    // check if host in maintainence mode
    public boolean checkifHostinMaintainenceMode(ESXNode host) throws Exception {

        if (host == null) {

            log.error("esxNode is null");
            return false;

        }
        if ((host.getDataCenter() == null || host.getEsxName() == null)) {

            log.error("data center or esxhost is null");
            return false;

        }

        String dcName = host.getDataCenter();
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
            return false;
        }

        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
        Boolean inMaintainence = (Boolean) vmPropManager.getDynamicProperty(hostmor, "runtime.inMaintenanceMode");
        return inMaintainence.booleanValue();
    }

    // get information for storages per esx
    public VMwareStorage[] getVMwareStorages(ESXNode host, String[] storageNames, boolean needFilter) throws Exception {
        VMwareStorage[] EMPTY = new VMwareStorage[0];

        ManagedObjectReference[] datastores = getESXHostDataStoreMorfs(host, needFilter);

        if (datastores == null) {

            return EMPTY;

        }

        List<VMwareStorage> storages = new ArrayList<VMwareStorage>();
        // If no storageName specified than populate list from vmware server.
        if (storageNames == null || storageNames.length == 0) {

            for (ManagedObjectReference datastore : datastores) {

                String name = (String) vmPropManager.getDynamicProperty(datastore, "name");

                Long totalSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.capacity");

                Long freeSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                Boolean accessible = (Boolean) vmPropManager.getDynamicProperty(datastore, "summary.accessible");
                long otherSize = 0l;

                VMwareStorage storage = new VMwareStorage();
                storage.setName(name);
                storage.setTotalSize(totalSize);
                storage.setFreeSize(freeSize);
                storage.setOtherSize(otherSize);
                storage.setColdStandySize(totalSize - freeSize - otherSize);
                storage.setAccessible(accessible);
                storage.setDsRef(datastore.getValue());
                storages.add(storage);

            }
        } // else populate list with specified names and info found on vmware server
        else {
            // use names specified
            for (String storageName : storageNames) {

                for (ManagedObjectReference datastore : datastores) {

                    String name = (String) vmPropManager.getDynamicProperty(datastore, "name");

                    if (storageName.equals(name)){
                        Long totalSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.capacity");
                        Long freeSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                        Boolean accessible = (Boolean) vmPropManager.getDynamicProperty(datastore, "summary.accessible");

                        VMwareStorage storage = new VMwareStorage();
                        storage.setName(name);
                        storage.setTotalSize(totalSize);
                        storage.setFreeSize(freeSize);
                        storage.setOtherSize(totalSize - freeSize);
                        storage.setAccessible(accessible);
                        storage.setDsRef(datastore.getValue());
                        storages.add(storage);
                    }

                }

            }

        }
        return storages.toArray(EMPTY);

    }

    // get information for storage per vm
    public VMwareStorage[] getVMwareStoragesPerVM(ESXNode host, String vmuuid, String vmname) throws Exception {
        VMwareStorage[] EMPTY = new VMwareStorage[0];
        ManagedObjectReference[] datastoresMor = getESXHostDataStoreMorfs(host, false);

        //no datastore found on current physical host, then return empty.
        if (datastoresMor == null || datastoresMor.length == 0) {
            return EMPTY;

        }

        //get datastores in which vm resides
        ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(vmuuid, vmname);
        List<VirtualMachineUsageOnDatastore> dataStoresPerVM = (List<VirtualMachineUsageOnDatastore>) vmPropManager.getDynamicProperty(vmmor, "storage.perDatastoreUsage");

        //if datastore is not available, return empty
        if (dataStoresPerVM == null || dataStoresPerVM.size() == 0) {
            return EMPTY;

        }

        List<VMwareStorage> storages = new ArrayList<VMwareStorage>();

        for (VirtualMachineUsageOnDatastore dataStorePerVM : dataStoresPerVM) {
            ManagedObjectReference storeTmpObj = dataStorePerVM.getDatastore();
            String storeNameTmp = (String) vmPropManager.getDynamicProperty(storeTmpObj, "name");

            for (ManagedObjectReference datastore : datastoresMor) {

                String name = (String) vmPropManager.getDynamicProperty(datastore, "name");
                if (name.equals(storeNameTmp)) {
                    Long totalSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.capacity");
                    Long freeSize = (Long) vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                    Boolean accessible = (Boolean) vmPropManager.getDynamicProperty(datastore, "summary.accessible");
                    Long vmCommitedSize = totalVMSize(vmname, vmuuid, storeNameTmp);
                    Long otherSize = totalSize - freeSize - vmCommitedSize;

                    VMwareStorage storage = new VMwareStorage();
                    storage.setName(name);
                    storage.setTotalSize(totalSize);
                    storage.setFreeSize(freeSize);

                    storage.setColdStandySize(vmCommitedSize);
                    storage.setAccessible(accessible);

                    if (otherSize > 0) {
                        storage.setOtherSize(otherSize);

                    } else {
                        storage.setOtherSize(0L);

                    }

                    storages.add(storage);
                    break;

                }
            }
        }

        return storages.toArray(new VMwareStorage[0]);
    }

}
