/*
 * Holds one virtual machine's settings as a plain mutable record: each getter returns exactly what
 * its matching setter last stored, with no validation, conversion or copying. Nothing is computed
 * here, so the values are only as complete as the code that fills them. Fields have package
 * access, so code in the same package can read or write them directly without going through the
 * accessors.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class ARCVmConfig {

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vm) {
        this.vmName = vm;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGuestID() {
        return guestID;
    }

    public void setGuestID(String guestID) {
        this.guestID = guestID;
    }

    public String getAlternateGuestName() {
        return alternateGuestName;
    }

    public void setAlternateGuestName(String val) {
        this.alternateGuestName = val;
    }

    public long getMemoryMB() {
        return memoryMB;
    }

    public void setMemoryMB(long val) {
        this.memoryMB = val;
    }

    public String getGuestFullName() {
        return guestFullName;
    }

    public void setGuestFullName(String val) {
        this.guestFullName = val;
    }

    public String getVmVersion() {
        return vmVersion;
    }

    public void setVmVersion(String val) {
        this.vmVersion = val;
    }

    public String getDatastoreOfVM() {
        return datastoreOfVM;
    }

    public void setDatastoreOfVM(String datastore) {
        this.datastoreOfVM = datastore;
    }

    /**
     * The IDE controller is kept only as present or absent, while the SCSI, SATA and NVMe
     * controllers each carry a String, so a caller tests IDE with this flag but the others against
     * null.
     */
    public boolean getIDEDiskController() {
        return IDEDiskController;
    }

    public void setIDEDiskController(boolean val) {
        this.IDEDiskController = val;
    }

    public String getSCSIDiskController() {
        return SCSIDiskController;
    }

    public void setSCSIDiskController(String val) {
        this.SCSIDiskController = val;
    }
    
    public String getSATADiskController() {
        return SATADiskController;
    }

    public void setSATADiskController(String val) {
        this.SATADiskController = val;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(int val) {
        this.cpuCount = val;
    }

    public String getEsxHost() {
        return esxHost;
    }

    public void setEsxHost(String val) {
        this.esxHost = val;
    }

    public String getDcNameString() {
        return dcNameString;
    }

    public void setDcNameString(String val) {
        this.dcNameString = val;
    }
    
    /**
     * This accessor pair reads and writes the field resroucePool; the accessor names and the field
     * name differ, so a search for one will not find the other.
     */
    public String getresPoolString() {
        return resroucePool;
    }

    public void setresPoolString(String val) {
        this.resroucePool = val;
    }

    public boolean getIsUEFI()
    {
        return isUEFI;
    }
    
    public void setIsUEFI(boolean val)
    {
        isUEFI = val;
    }
    
    public String getNVMEDiskController()
    {
        return NVMEDiskController;
    }
    
    public void setNVMEDiskController(String val)
    {
        this.NVMEDiskController = val;
    }
    
    /**
     * Until a setter runs, every String field here is null, memoryMB and cpuCount are 0 and both
     * flags are false.
     */
    String vmName = null;
    String uuid = null;
    
    String guestID = null;
    String alternateGuestName = null;
    /**
     * A stored 0 cannot be told apart from a value never set, since 0 is also the default.
     */
    long memoryMB = 0;
    String guestFullName = null;
    String vmVersion = null;
    String datastoreOfVM = null;
    boolean IDEDiskController = false;
    String SCSIDiskController = null;   
    String SATADiskController = null;  
    String NVMEDiskController = null;   
    int cpuCount = 0;
    String esxHost = null;
    String dcNameString = null;  
    String resroucePool = null;
    /**
     * Stays false unless setIsUEFI(true) is called or package code assigns it directly.
     */
    boolean isUEFI = false;
 
  
}
