package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class V2P_Export {

	private CAVirtualInfrastructureManager vmwareObj = null;
	private static Logger log = Logger.getLogger(V2P_Export.class);	



	
	public String checkandTakeSnapshot(String vmName, String vmUUID, String snapshotName)
	{
		String snapURL = null;
		try
		{		
			snapURL = detectAndTakeSnapshot(vmName, vmUUID, snapshotName);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = detectAndTakeSnapshot(vmName, vmUUID,snapshotName);
					} catch (Exception err) {
						log.error("RC:Exception occured while checking snapshot count.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						return null;
					}
				}
			} else {
				log.error("Exception occured while checking snapshot count.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}
	
	
	public String checkandTakeAppSnapshot(String vmName,String snapshotName)
	{
		String snapURL = null;
		try
		{		
			snapURL = checkAndTakeApplianceSnapshot(vmName,snapshotName);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = checkAndTakeApplianceSnapshot(vmName,snapshotName);
					} catch (Exception err) {
						log.error("RC:Exception occured while checking snapshot count.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						return null;
					}
				}
			} else {
				log.error("Exception occured while checking snapshot count.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}
	

	public Snapshot_Info[] getSnapshotList(String vmName, String vmUUID)
	{
	    Map<String, String> snapList = null;
	    Snapshot_Info snapInfo[] = null;
	    int i = 0;
	    
		log.debug("Getting snapshot list of VM " + vmName + " with UUID " + vmUUID);

		try
		{
		    snapList = vmwareObj.listVMSnapShots(vmName, vmUUID);
			if (snapList == null)
			{
				log.error("Failed to get the VM snap shot list.");
				return snapInfo;
			}
			snapInfo = new Snapshot_Info[snapList.size()];
			Set s=snapList.entrySet();
		      //Move next key and value of Map by iterator
		      Iterator it=s.iterator();
		     	      
		      while(it.hasNext())
		      {
		         // key=value separator this by Map.Entry to get key and value
		        Map.Entry m =(Map.Entry)it.next();

		         // getKey is used to get key of Map
		         String URL=(String)m.getKey();

		         // getValue is used to get value of key in Map
		         String NAME=(String)m.getValue();
		         snapInfo[i] = new Snapshot_Info();
		         snapInfo[i].setsnapshotURL(URL);
		         snapInfo[i].setsnapshotName(NAME);
		  		 i++;
		      }
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapList = vmwareObj.listVMSnapShots(vmName, vmUUID);
						if (snapList == null)
						{
							log.error("Failed to get the VM snap shot list.");
							return snapInfo;
						}
						snapInfo = new Snapshot_Info[snapList.size()];
						Set s=snapList.entrySet();
					      //Move next key and value of Map by iterator
					      Iterator it=s.iterator();
					      
					      while(it.hasNext())
					      {
					         // key=value separator this by Map.Entry to get key and value
					        Map.Entry m =(Map.Entry)it.next();

					         // getKey is used to get key of Map
					         String URL=(String)m.getKey();

					         // getValue is used to get value of key in Map
					         String NAME=(String)m.getValue();
					         snapInfo[i] = new Snapshot_Info();
					         snapInfo[i].setsnapshotURL(URL);
					         snapInfo[i].setsnapshotName(NAME);
					         i++;
					      }
					      return snapInfo;
					} catch (Exception err) {
						log.error("RC:Exception occured while getting snap shot info.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						return snapInfo;
					}
				}
			} else {
				log.error("Exception occured while getting snap shot info.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
	    return snapInfo;
	}
	
	public ESXNode[] getESXNodeList()
	{
	    ArrayList<ESXNode> esxList = null;
	    ESXNode[] esxArr = null;
	    
		log.debug("Getting esxNode list of ESX/VC ");
		
		try
		{
		    esxList = vmwareObj.getESXNodeList();
			if (esxList == null)
			{
				log.error("Failed to get the esx node list for ESX/VC ");
				return esxArr;
			}
			esxArr = new ESXNode[esxList.size()];
		    for (int i=0; i<esxList.size(); i++)
			{
		    	esxArr[i] = esxList.get(i);
			}			
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						esxList = vmwareObj.getESXNodeList();
						if (esxList == null)
						{
							log.error("Failed to get the esx node list for ESX/VC ");
							return esxArr;
						}
						esxArr = new ESXNode[esxList.size()];
					    for (int i=0; i<esxList.size(); i++)
						{
					    	esxArr[i] = esxList.get(i);
						}
					    return esxArr;
					} catch (Exception err) {
						log.error("RC:Exception occured while getting node list");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						return esxArr;
					}
				}
			} else {
				log.error("Exception occured while getting node list");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return esxArr;
	}
	
	public void logUserEvent(String vmName, String vmUUID, String evntMessage)
	{
		try
		{
			vmwareObj.logUserEvent(vmName, vmUUID, evntMessage);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.logUserEvent(vmName, vmUUID, evntMessage);
					} catch (Exception err) {
						log.error("RC:Exception occured while printing user event.");
						return;
					}
				}
			} else {
				log.error("Exception occured while printing user event.");
			}
		}
	}
	
	public void logServerEvent(String evntMessage)
	{
		try
		{
			vmwareObj.logUserEvent(null, null, evntMessage);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.logUserEvent(null, null, evntMessage);
					} catch (Exception err) {
						log.error("RC:Exception occured while printing user event.");
						return;
					}
				}
			} else {
				log.error("Exception occured while printing user event.");
			}
		}		
	}
	
	 public int getVMPowerState(String vmName, String vmUUID)
	 {
			log.debug("Attempting to get POWER state of vm whose name and uuid are " + vmName + ", " + vmUUID);
			try
			{
				powerState pState = vmwareObj.getVMPowerstate(vmName, vmUUID);
				if (pState == powerState.poweredOn)	return 1;
				if (pState == powerState.poweredOff) return 0;
				if (pState == powerState.suspended) return 2;
			}
			catch(Exception thiserr)
			{
				if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

					javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
							.getFault();
					if (soapFault.getFaultCode().contains("ServerFaultCode")) {
						try {
							Reconnect();
							powerState pState = vmwareObj.getVMPowerstate(vmName, vmUUID);
							if (pState == powerState.poweredOn)	return 1;
							if (pState == powerState.poweredOff) return 0;
							if (pState == powerState.suspended) return 2;
						} catch (Exception err) {
							log.error("RC:Exception occured while querying power state.");
							log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
							return -1;
						}
					}
				} else {
					log.error("Exception occured while querying power state.");
					log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
				}
			}
			return -1;

	 }
	 
	 private String getLocalHostNameWithIP()
	 {
		 String result = "";
		 try {
		     InetAddress localAddr = InetAddress.getLocalHost();
		     result = localAddr.getHostName();
		     if (result != null && result.isEmpty() == false) {
		    InetAddress[] localAddres = InetAddress.getAllByName(localAddr.getCanonicalHostName());
		    for (InetAddress addr : localAddres) {
		     if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
		         result += " (" + addr.getHostAddress() + ") ";
		         break;
		     }
		    }
		     }
		 } catch(Exception e) {
		     log.error(e);
		 }
		 return result;
	 }

	public snaperrorInfo takeSnapShotEx2(String vmName, String vmUUID, String snapShotName, boolean quiesce,
			int timeout, String vssBackupContext, int vssBackupType, boolean vssBootableSystemState, boolean vssPartialFileSupport)
	{
		snaperrorInfo snapURL = null;
		log.debug("Taking snap shot of vm whose name and uuid are " + vmName + ", " + vmUUID);
		
		String sDescription = VMwareMgrMessages.getResource("SnapshotDescription");
		sDescription = String.format(sDescription, getLocalHostNameWithIP(), new Date().toString());
				
		try
		{		
			snapURL = vmwareObj.createNativeSnapshotEx(vmName, vmUUID, snapShotName, sDescription, quiesce, timeout, vssBackupType, vssBootableSystemState, vssPartialFileSupport, vssBackupContext);
			
			if (null == snapURL)
			{
				log.error("Failed to create snap shot of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = vmwareObj.createNativeSnapshotEx(vmName, vmUUID, snapShotName, sDescription, quiesce, timeout, vssBackupType, vssBootableSystemState, vssPartialFileSupport, vssBackupContext);
					} catch (Exception err) {
						if (null == snapURL)
						{
							snapURL = new snaperrorInfo();
							
						}
						snapURL.setErrorCode(1);
						snapURL.setErrorString(err.toString());
						snapURL.setSnapURL("");
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				if (null == snapURL)
				{
					snapURL = new snaperrorInfo();
					
				}
				snapURL.setErrorCode(1);
				snapURL.setErrorString(thiserr.toString());
				snapURL.setSnapURL("");
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}
	

	public snaperrorInfo takeSnapShotEx(String vmName, String vmUUID, String snapShotName, boolean quiesce)
	{
		snaperrorInfo snapURL = null;
		log.debug("Taking snap shot of vm whose name and uuid are " + vmName + ", " + vmUUID);
		
		String sDescription = VMwareMgrMessages.getResource("SnapshotDescription");
		sDescription = String.format(sDescription, getLocalHostNameWithIP(), new Date().toString());
				
		try
		{		
			snapURL = vmwareObj.createNativeSnapshot(vmName, vmUUID, snapShotName, sDescription, quiesce);
			
			if (null == snapURL)
			{
				log.error("Failed to create snap shot of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = vmwareObj.createNativeSnapshot(vmName, vmUUID, snapShotName, sDescription, quiesce);
					} catch (Exception err) {
						if (null == snapURL)
						{
							snapURL = new snaperrorInfo();
							
						}
						snapURL.setErrorCode(1);
						snapURL.setErrorString(err.toString());
						snapURL.setSnapURL("");
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				if (null == snapURL)
				{
					snapURL = new snaperrorInfo();
					
				}
				snapURL.setErrorCode(1);
				snapURL.setErrorString(thiserr.toString());
				snapURL.setSnapURL("");
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}


    public snaperrorInfo takeSnapShot(String vmName, String vmUUID, String snapShotName)
	{
		// Quiesced snapshot by default
		return takeSnapShotEx(vmName, vmUUID, snapShotName, true);
	}

	
	public boolean removeAllSnapshots(String vmName, String vmUUID)
	{
		boolean bRet = false;
		log.debug("Removing all snapshots of vm whose name and uuid are " + vmName + ", " + vmUUID);
		try
		{			
			bRet = vmwareObj.removeAllSnapshots(vmName, vmUUID);
			if (bRet == false)
			{
				log.error("Failed to remove all snap shots of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bRet = vmwareObj.removeAllSnapshots(vmName, vmUUID);
						if (bRet == false)
						{
							log.error("Failed to remove all snap shots of VM " + vmName);
						}
					} catch (Exception err) {
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return bRet;
	}
	
	
	public boolean removeSnapshotForAppliance(String vmName, String snapRef)
	{
		boolean bRet = false;
		log.debug("Removing all snapshots of vm whose name is " + vmName);
		try
		{			
			bRet = vmwareObj.removeSnapshot(vmName, null, snapRef);
			if (bRet == false)
			{
				log.error("Failed to remove snap shots of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bRet = vmwareObj.removeSnapshot(vmName, null, snapRef);
						if (bRet == false)
						{
							log.error("Failed to remove snap shots of VM " + vmName);
						}
					} catch (Exception err) {
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return bRet;
	}
	
	public boolean removeSnapShot(String vmName, String vmUUID, String snapShotURL)
	{
		return removeSnapShotInner(vmName, vmUUID, snapShotURL, false);
	}
	
	public boolean removeSnapShotAsync(String vmName, String vmUUID, String snapShotURL)	
	{
		log.debug("Deleting snapshot URL " + snapShotURL + " of vm whose name and uuid are " + vmName + ", " + vmUUID);
		boolean bResult = false;
		try
		{
			bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID, snapShotURL);
		}
		catch(Exception thiserr)
		{
			
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {
				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID, snapShotURL);
					} catch (Exception err) {
						log.error("Exception occured while removeSnapshotAsync");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			}		
			log.error("Exception occured while removeSnapshotAsync : " + thiserr.toString());
			log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
		}
		return bResult;
	}
}
