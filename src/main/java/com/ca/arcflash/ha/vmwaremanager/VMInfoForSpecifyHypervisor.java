package com.ca.arcflash.ha.vmwaremanager;

public class VMInfoForSpecifyHypervisor
{
    private String hostName;
    private VM_Info vmInfo;

    /**
     * @return the hostName
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * @param hostName the hostName to set
     */
    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    /**
     * @return the vmInfo
     */
    public VM_Info getVmInfo()
    {
        return vmInfo;
    }

    /**
     * @param vmInfo the vmInfo to set
     */
    public void setVmInfo(VM_Info vmInfo)
    {
        this.vmInfo = vmInfo;
    }
}
