package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanager.pbm.VMStoragePolicySettings;

import java.util.List;

/**
 * Not all of the items come from VM configuration. This is a union of
 * getConfig() and Snapshot Info
 */
public class VMConfigInfo {

    private String name;
    private String version;
    private String guestFullName;
    private String instanceUuid;
    private String uuid;
    private List<Disk_Info> vmDiskInfoList;
    private List<VMNetworkConfigInfo> vmNetworkConfigInfoList;
    private int numCPU;
    private int numCoresPerSocket;
    private long memoryMB;
    private int maximumCPUs;
    private long maximumMemoryGB;
    private long vmVFlashReadCache;
    private VMStoragePolicySettings vmStoragePolicySettings;

    /**
     * Get the vm name displayed in vcenter server.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the vm name
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the version of this vm.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set the version of this vm.
     *
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Get the guest OS full name of this vm.
     */
    public String getGuestFullName() {
        return guestFullName;
    }

    /**
     * Set the guest OS full name of this vm.
     *
     * @param guestFullName
     */
    public void setGuestFullName(String guestFullName) {
        this.guestFullName = guestFullName;
    }

    /**
     * Get the instance UUID of this vm.
     */
    public String getInstanceUuid() {
        return instanceUuid;
    }

    /**
     * Set the instance UUID of this vm.
     *
     * @param instanceUuid
     */
    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    /**
     * Get the uuid of this vm.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Set the uuid of this vm.
     *
     * @param uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Get the number of CPUs in this vm.
     */
    public int getNumCPU() {
        return numCPU;
    }

    /**
     * Set the number of CPUs in this vm.
     *
     * @param numCPU
     */
    public void setNumCPU(int numCPU) {
        this.numCPU = numCPU;
    }

    /**
     * Get the memoryMB of this vm.
     */
    public long getMemoryMB() {
        return memoryMB;
    }

    /**
     * Set the memoryMB of this vm.
     *
     * @param memoryMB
     */
    public void setMemoryMB(long memoryMB) {
        this.memoryMB = memoryMB;
    }

    /**
     * Get the maximum CPU number of CPU in this vm.
     */
    public int getMaximumCPUs() {
        return maximumCPUs;
    }

    /**
     * Set the maximum CPU number of CPU in this vm.
     *
     * @param maximumCPUs
     */
    public void setMaximumCPUs(int maximumCPUs) {
        this.maximumCPUs = maximumCPUs;
    }

    /**
     * Get the maximum memory number of this vm.
     */
    public long getMaximumMemoryGB() {
        return this.maximumMemoryGB;
    }

    /**
     * Set the maximum memory number of this vm.
     *
     * @param maximumMemoryGB
     */
    public void setMaximumMemoryGB(long maximumMemoryGB) {
        this.maximumMemoryGB = maximumMemoryGB;
    }

    /**
     * Get the number of coresPerSocket for this VM.
     */
    public int getNumCoresPerSocket() {
        return this.numCoresPerSocket;
    }

    /**
     * Set the number of coresPerSocket for this VM.
     *
     * @param numCoresPerSocket
     */
    public void setNumCoresPerSocket(int numCoresPerSocket) {
        this.numCoresPerSocket = numCoresPerSocket;
    }

    /**
     * Get a list of disk info with current snapshot.
     */
    public List<Disk_Info> getVmDiskInfoList() {
        return vmDiskInfoList;
    }

    /**
     * Set the disk info list of current snapshot.
     *
     * @param vmDiskInfoList
     */
    public void setVmDiskInfoList(List<Disk_Info> vmDiskInfoList) {
        this.vmDiskInfoList = vmDiskInfoList;
    }

    /**
     * Get a list of network info
     */
    public List<VMNetworkConfigInfo> getVmNetworkConfigInfoList() {
        return vmNetworkConfigInfoList;
    }

    /**
     * Set the list of network info
     *
     * @param vmNetworkConfigInfoList
     */
    public void setVmNetworkConfigInfoList(
            List<VMNetworkConfigInfo> vmNetworkConfigInfoList) {
        this.vmNetworkConfigInfoList = vmNetworkConfigInfoList;
    }

    /**
     * Get the VMFlash Read Cache for the VM.
     */
    public long getVmVFlashReadCache() {
        return vmVFlashReadCache;
    }

    /**
     * Set the VMFlash Read Cache for the VM.
     *
     * @param vmVFlashReadCache
     */
    public void setVmVFlashReadCache(long vmVFlashReadCache) {
        this.vmVFlashReadCache = vmVFlashReadCache;
    }

    /**
     * Get the storage policy settings of the VM.
     */
    public VMStoragePolicySettings getVmStoragePolicySettings() {
        return vmStoragePolicySettings;
    }

    /**
     * Set the storage policy settings of the VM.
     *
     * @param vmStoragePolicySettings
     */
    public void setVmStoragePolicySettings(VMStoragePolicySettings vmStoragePolicySettings) {
        this.vmStoragePolicySettings = vmStoragePolicySettings;
    }
}
