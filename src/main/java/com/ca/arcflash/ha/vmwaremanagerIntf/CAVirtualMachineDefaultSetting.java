/*
 * Plain mutable holder for a guest OS's default VM settings: network adapter type, SCSI
 * controller, guest OS id, highest supported VM version and the supported disk controllers. It is
 * the type returned by CAVirtualInfrastructureManager.getVMDefaultSetting. No constructor is
 * declared, so every field starts as null until its setter runs.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

import java.util.List;

public class CAVirtualMachineDefaultSetting 
{
    private String networkAdapterType;
    private String scsiController;
    
    private String guestOsID;
    private String supportedMaxVMVersion;
    private List<String> supportedDiskControllerList;
    
    public String getNetworkAdapterType() 
    {
        return networkAdapterType;
    }
    public void setNetworkAdapterType(String networkAdapterType) 
    {
        this.networkAdapterType = networkAdapterType;
    }
    public String getScsiController() 
    {
        return scsiController;
    }
    public void setScsiController(String scsiController) 
    {
        this.scsiController = scsiController;
    }
    public String getGuestOsID() 
    {
        return guestOsID;
    }
    public void setGuestOsID(String guestOsID) 
    {
        this.guestOsID = guestOsID;
    }
    public String getSupportedMaxVMVersion() 
    {
        return supportedMaxVMVersion;
    }
    public void setSupportedMaxVMVersion(String supportedMaxVMVersion) 
    {
        this.supportedMaxVMVersion = supportedMaxVMVersion;
    }
    public List<String> getSupportedDiskControllerList() 
    {
        return supportedDiskControllerList;
    }
    public void setSupportedDiskControllerList(
            List<String> supportedDiskControllerList) 
    {
        // Stores the reference it is given, so later changes to that list show through the getter.
        this.supportedDiskControllerList = supportedDiskControllerList;
    }
}
