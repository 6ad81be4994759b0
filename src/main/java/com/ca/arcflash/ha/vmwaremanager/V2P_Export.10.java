package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanager.pbm.VMwareStoragePolicy;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import java.util.ArrayList;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

/**
 * Calls the VMware manager for appliance VM creation, disk handling, host checks, and
 * storage policy settings, and retries after a reconnect when a server fault occurs.
 */
public class V2P_Export 
{
	private CAVirtualInfrastructureManager vmwareObj = null;
	
	private static Logger log ;
	
	public String  createApplianceStandAloneVM(String esxHost, String dcName)
	{
		String appVMMoref = null;
		
		log.debug("Creating appliance VM on  "+esxHost);
				
		ESXNode esxNode = new ESXNode();
		
		try 
		{
			if(esxHost != null && dcName != null)
			{
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				
				appVMMoref = vmwareObj.createApplianceStandAloneVM(esxNode);
				if(appVMMoref == null)
				{
					log.error("Failed to create appliance VM on "+esxNode.getEsxName());
				}
				else
				{
					return appVMMoref;
				}
			}
			else
			{
				log.error("Invalid ESX Host to perform this operation.");
			}
		} 
		catch (Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();						
						 
						 appVMMoref = vmwareObj.createApplianceStandAloneVM(esxNode);
							
						 if(appVMMoref != null)
						 {
							return appVMMoref;
						 }
						 else
						 {
							log.error("Failed to create appliance VM on "+esxNode.getEsxName());							
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while creating appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while creating appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return appVMMoref;
	}
	
	public boolean  deleteApplianceVM(String esxHost, String dcName, String vmName)
	{
		boolean appVMMoref = false;
		
		log.debug("deleting appliance VM on  "+esxHost);
				
		ESXNode esxNode = new ESXNode();
		
		try 
		{
			if(esxHost != null && dcName != null)
			{
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				
				appVMMoref = vmwareObj.deleteApplianceVM(esxNode, vmName);
				if(!appVMMoref)
				{
					log.error("Failed to delete appliance VM on "+esxNode.getEsxName());
					return false;
				}
				else
				{
					return appVMMoref;
				}
			}
			else
			{
				log.error("Invalid ESX Host to perform this operation.");
				return false;
			}
		} 
		catch (Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();						
						 
						 appVMMoref = vmwareObj.deleteApplianceVM(esxNode, vmName);
							
						 if(appVMMoref)
						 {
							return appVMMoref;
						 }
						 else
						 {
							log.error("Failed to delete appliance VM on "+esxNode.getEsxName());
							return false;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while deleting appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while deleting appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return appVMMoref;
	}
	
	public String attachVirtualDisk(String vmname, String diskURL, String esxHost, String diskType)
	{
		String appVMMoref = null;
		
		try
		{
			appVMMoref = vmwareObj.attachVirtualDiskToAppliance(vmname, null, diskURL, esxHost, diskType);
			 
			 if(appVMMoref != null)
			 {
				return appVMMoref;
			 }
			 else
			 {
				log.error("Failed to attach disk "+diskURL+" to appliance VM "+vmname);
				return null;
			 }
		}
		catch(Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();
						 appVMMoref = vmwareObj.attachVirtualDiskToAppliance(vmname, null, diskURL, esxHost, diskType);
						 
						 if(appVMMoref != null)
						 {
							return appVMMoref;
						 }
						 else
						 {
							log.error("Failed to attach disk "+diskURL+" to appliance VM "+vmname);
							return null;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while attaching virtual disk to appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while attaching virtual disk to appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return appVMMoref;

	}
	
	public String removeVirtualDisk(String vmname, String vmuuid, String diskURL)
	{
		String appVMMoref = null;
		
		try
		{
			appVMMoref = vmwareObj.removeVirtualDisk(vmname, vmuuid, diskURL);
			 
			 if(appVMMoref != null)
			 {
				return appVMMoref;
			 }
			 else
			 {
				log.error("Failed to remove disk "+diskURL+" from VM "+vmname);
				return null;
			 }
		}
		catch(Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();
						 appVMMoref = vmwareObj.removeVirtualDisk(vmname, vmuuid, diskURL);
						 
						 if(appVMMoref != null)
						 {
							return appVMMoref;
						 }
						 else
						 {
							log.error("Failed to remove disk "+diskURL+" from VM "+vmname);
							return null;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while removing virtual disk from VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while removing virtual disk from VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return appVMMoref;

	}
	
	public String detachVirtualDisk(String vmname, String diskURL)
	{
		String appVMMoref = null;
		
		try
		{
			appVMMoref = vmwareObj.detachVirtualDiskFromAppliance(vmname, null, diskURL);
			 
			 if(appVMMoref != null)
			 {
				return appVMMoref;
			 }
			 else
			 {
				log.error("Failed to detach disk "+diskURL+" from appliance VM "+vmname);
				return null;
			 }
		}
		catch(Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();
						 appVMMoref = vmwareObj.detachVirtualDiskFromAppliance(vmname, null, diskURL);
						 
						 if(appVMMoref != null)
						 {
							return appVMMoref;
						 }
						 else
						 {
							log.error("Failed to detach disk "+diskURL+" from appliance VM "+vmname);
							return null;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while detaching virtual disk from appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while detaching virtual disk from appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return appVMMoref;

	}
	
	 public boolean isESXinCluster(String esxHost, String dcName) 
	 {
		 boolean isCluster = false;
		 
	     log.debug("Checking if ESX "+esxHost+" is in cluster.");
	     
	     ESXNode esxNode = new ESXNode();
	     
	     try 
	     {
	    	 if (esxHost != null && dcName != null )
		 		{
		 			esxNode.setEsxName(esxHost);	 			
		 			esxNode.setDataCenter(dcName);
		 			
		 			isCluster = vmwareObj.checkIfESXHostIsinCluster(esxNode);
		 		}
		 		else
		 		{
		 			log.error("Ivalid ESX Host to perform this operation.");
		 		}
		} 
	    catch (Exception ex)
	     {
	    	 if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();	
						 
						 isCluster = vmwareObj.checkIfESXHostIsinCluster(esxNode);
					 }
					 catch(Exception rc)
					 {
						 log.error("RC:Exception occured while rescanning HBA");
						 log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while rescanning HBAt");
			     log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}	 		

	     return isCluster;
	}
	 
	 public boolean isESXPartofVC(String esxHost, String dcName)
	 {
		 boolean isCluster = false;
		 
	     log.debug("Checking if ESX "+esxHost+" is in cluster.");
	     
	     ESXNode esxNode = new ESXNode();
	     
	     try 
	     {
	    	 if (esxHost != null && dcName != null )
		 		{
		 			esxNode.setEsxName(esxHost);	 			
		 			esxNode.setDataCenter(dcName);
		 			
		 			isCluster = vmwareObj.checkIfESXHostinVC(esxNode);
		 		}
		 		else
		 		{
		 			log.error("Ivalid ESX Host to perform this operation.");
		 		}
		} 
	    catch (Exception ex)
	     {
	    	 if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();	
						 
						 isCluster = vmwareObj.checkIfESXHostinVC(esxNode);
					 }
					 catch(Exception rc)
					 {
						 log.error("RC:Exception occured while rescanning HBA");
						 log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while rescanning HBAt");
			     log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}	 		

	     return isCluster;
	 }
	public String getThumbprint()
	{
		String result = null;
		
		log.debug("begin to get thumbprint");
		
		try
		{
			result = vmwareObj.getThumbprint();
		}
        catch (Exception ex)
		{
        	if(ex instanceof SOAPFaultException)	
    		{
    			if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
    			{
    				try
    				{
    					Reconnect();
    					result  = vmwareObj.getThumbprint();						
    					log.error("Exception occured and handled");
    				}
    				catch(Exception rc)
    				{
    					log.error("Exception occured and not handled");
    					log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
    				}
    			}					
    		}
    		else
    		{
    			log.error("Exception occured : " + ex.toString());
    			log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
    		}
		}
        log.debug("end of get thumbprint");
        
        return result;
	}
	
	public int consolidateVMDisks(String vmInstanceUuid)
	{
		int nResult = -1;
		
		log.debug("vmInstanceUUID = "+vmInstanceUuid);
		
		try
		{
			if(vmwareObj.consolidateVMDisks(vmInstanceUuid) == true){
				nResult = 0;
			}
		}
		catch(java.lang.Exception e)
		{
			if (e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						
						if(vmwareObj.consolidateVMDisks(vmInstanceUuid) == true){
							nResult = 0;
							
						}
						log.error("Exception occured and handled while consolidateVMDisks");
					}
					catch(Exception rc)
					{
						log.error("Exception occured while consolidateVMDisks");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while consolidateVMDisks : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("consolidateVMDisks nResult = "+nResult);
		
		return nResult;
	}
	
	public boolean markAsTemplate(String vmInstanceUuid)
	{
		boolean result = false;
		
		log.debug("vmInstanceUUID = "+vmInstanceUuid);
		
		try
		{
			result= vmwareObj.markAsTemplate(vmInstanceUuid);
		}
		catch(java.lang.Exception e)
		{
			if (e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						result = vmwareObj.markAsTemplate(vmInstanceUuid);
						log.error("Exception occured and handled while markAsTemplate");
					}
					catch(Exception rc)
					{
						log.error("Exception occured while markAsTemplate");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while markAsTemplate : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("markAsTemplate result = "+result);
		
		return result;
	}
	
	/*
	 * Converts the template back to a normal virtual machine in the inventory
	 */
	public boolean markAsVirtualMachine(String vmInstanceUuid, String resourcePoolMoid, String dataCenterMoid, String esxHostName)
	{
		boolean result = false;
		
		log.debug(String.format("vmInstanceUUID = %s, resourcePoolMOID = %s, dataCenterName = %s, esxHostName = %s", 
				vmInstanceUuid, resourcePoolMoid, dataCenterMoid, esxHostName));
		
		try
		{
			result = vmwareObj.markAsVirtualMachine(vmInstanceUuid, resourcePoolMoid, dataCenterMoid, esxHostName);
		}
		catch(java.lang.Exception e)
		{
			if (e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						result = vmwareObj.markAsVirtualMachine(vmInstanceUuid, resourcePoolMoid, dataCenterMoid, esxHostName);
						log.error("Exception occured and handled while markAsVirtualMachine");
					}
					catch(Exception rc)
					{
						log.error("Exception occured while markAsVirtualMachine");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while markAsVirtualMachine : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("markAsVirtualMachine result = "+result);
		
		return result;
	}
	
	public boolean changeVirtualDiskMode(String vmname, String uuid, String diskURL, String diskMode)
	{
		boolean result = false;
		
		log.debug(String.format("changeVirtualDiskMode: vmname = %s, uuid = %s, diskURL = %s, diskMode = %s",
				vmname, uuid, diskURL, diskMode));
		
		try {
			result = vmwareObj.changeVirtualDiskMode(vmname, uuid, diskURL, diskMode);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj.changeVirtualDiskMode(vmname, uuid, diskURL, diskMode);
						log.error("Exception occured and handled while changeVirtualDiskMode");
					} catch (Exception rc) {
						log.error("Exception occured while changeVirtualDiskMode");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while changeVirtualDiskMode : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("changeVirtualDiskMode result = "+result);
		
		return result;
	}
	
	public int setVMStoragePolicySettings(VMwareStoragePolicy vmStoragePolicy, 
			ArrayList<VMwareStoragePolicy> diskStoragePolicyList)
	{
		int nResult = 0;
					
		log.debug("size of diskStoragePolicyList = "+(diskStoragePolicyList == null? null : diskStoragePolicyList.size()));
		
		try
		{
			nResult = vmwareObj.setVMStoragePolicySettings(vmStoragePolicy, diskStoragePolicyList);
		}
		catch(Exception e)
		{
			log.error(e);
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						nResult = vmwareObj.setVMStoragePolicySettings(vmStoragePolicy, diskStoragePolicyList);
					} catch (Exception rc) {
						log.error(rc);
						nResult = -1;
					}
				}
			}
		}
		
		log.debug("nResult = "+nResult);
		
		return nResult;
		
	}

}
