/*
 * Holds a virtual disk's settings as a plain mutable object whose setters store each value without
 * checking it and whose getters hand it back unchanged. No setter touches another field, so values
 * can be set in any order, and any validation is left to the code that reads them.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public class CAVirtualDisk {

    public long getCapacityinKB() {

        return capacityinKB;
    }

    public void setCapacityinKB(long capacityinKB) {
        this.capacityinKB = capacityinKB;
    }

    public String getDiskController() {
        return diskController;
    }

    public void setDiskController(String diskController) {
        this.diskController = diskController;
    }

    public String getDiskDataStore() {
        return diskDataStore;
    }

    public void setDiskDataStore(String diskDataStore) {
        this.diskDataStore = diskDataStore;
    }

    public String getDiskURL() {
        return diskURL;
    }

    public void setDiskURL(String url) {
        diskURL = url;
    }

    public boolean getThinProvisioning() {
        return thinProvisioning;
    }

    public void setThinProvisioning(boolean thinProvisioning) {
        this.thinProvisioning = thinProvisioning;
    }

    /**
     * @return the useExistingDiskFile
     */
    public boolean isUseExistingDiskFile() {
        return useExistingDiskFile;
    }

    /**
     * @param useExistingDiskFile
     *            the useExistingDiskFile to set
     */
    public void setUseExistingDiskFile(boolean useExistingDiskFile) {
        this.useExistingDiskFile = useExistingDiskFile;
    }

    /**
     * @return the diskFile
     */
    public String getDiskFile() {
        return diskFile;
    }

    /**
     * @param diskFile
     *            the diskFile to set
     */
    public void setDiskFile(String diskFile) {
        this.diskFile = diskFile;
    }

    /**
     * These fields are package-private, so classes in this package can read or write them directly
     * without the accessors; anything never set keeps the default written here.
     */
    long capacityinKB = 0;
    String diskController = null;
    String diskDataStore = null;
    String diskURL = null;
    boolean thinProvisioning = false;
    boolean useExistingDiskFile = false;
    /**
     * With no initializer this is null until setDiskFile is called, matching the other strings.
     */
    String diskFile;
}
