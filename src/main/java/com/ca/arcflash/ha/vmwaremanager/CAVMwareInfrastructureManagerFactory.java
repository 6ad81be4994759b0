package com.ca.arcflash.ha.vmwaremanager;

/**
 * Encapsulates the creation of the required VMware infrastructure manager
 *
 */
public class CAVMwareInfrastructureManagerFactory 
{   
	/**
	 * Constructor
	 */
	private CAVMwareInfrastructureManagerFactory()
	{
		
	}
    
    /**
     * Initializes the CA VMware virtual infrastructure manager 
     * @param esxVCServer - ESX / VC server where the VM is running
     * @param userName - Name of the user connecting to thr ESX / VC server
     * @param password - Password of the above user
     * @return  CAVMwareVirtualInfrastructureManager - initialized object
	 * @throws Exception
     */
	public static CAVMwareVirtualInfrastructureManager getCAVMwareVirtualInfrastructureManager2(String esxVCServer, String userName, String password, String protocol, boolean ignoreCertAuthentidation, long viPort)throws Exception
	{
		CAVMwareVirtualInfrastructureManager vmwareVIManagerObj = new CAVMwareVirtualInfrastructureManager();
		
		int retVal = vmwareVIManagerObj.init2(esxVCServer, userName, password, protocol, ignoreCertAuthentidation, viPort);

		if(retVal == 0)
		{
			return vmwareVIManagerObj;
		}

		return null;
	}

	/**
     * Initializes the CA VMware virtual infrastructure manager 
     * @param esxVCServer - ESX / VC server where the VM is running
     * @param userName - Name of the user connecting to thr ESX / VC server
     * @param password - Password of the above user
     * @return  CAVMwareVirtualInfrastructureManager - initialized object
	 * @throws Exception
     */
	public static CAVMwareVirtualInfrastructureManager getCAVMwareVirtualInfrastructureManager(String esxVCServer, String userName, String password,String protocol,boolean ignoreCertAuthentidation,long viPort) throws Exception 
	{
		CAVMwareVirtualInfrastructureManager vmwareVIManagerObj = new CAVMwareVirtualInfrastructureManager();
		
		int retVal = vmwareVIManagerObj.init(esxVCServer, userName, password, protocol, ignoreCertAuthentidation, viPort);

		if(retVal == 0)
		{
			return vmwareVIManagerObj;
		}

		return null;
	}	
}
