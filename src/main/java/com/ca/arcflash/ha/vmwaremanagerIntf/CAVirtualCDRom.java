package com.ca.arcflash.ha.vmwaremanagerIntf;

public class CAVirtualCDRom {

    /**
     * @return the datastore
     */
    public String getDatastore() {
        return datastore;
    }

    /**
     * @param datastore
     *            the datastore to set
     */
    public void setDatastore(String datastore) {
        this.datastore = datastore;
    }

    /**
     * @return the type
     */
    public CDRomType getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(CDRomType type) {
        this.type = type;
    }

    /**
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename
     *            the filename to set
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return the isVsanDataStore
     */
    public boolean isVsanDataStore() {
        return isVsanDataStore;
    }

    /**
     * @param isVsanDataStore
     *            the isVsanDataStore to set
     */
    public void setVsanDataStore(boolean isVsanDataStore) {
        this.isVsanDataStore = isVsanDataStore;
    }

    private String datastore;
    private CDRomType type;
    private String filename;
    private boolean isVsanDataStore = false;


}
