package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class V2P_Export {

	private CAVirtualInfrastructureManager vmwareObj;
	private static Logger log;

	/*
	 * Function - getsnapShotADRDiskInfo()
	 * 
	 * Input:
	 * snapshotURL -this is the snapshot GUID
	 * Returns diskchange ID's and diskURL's
	 * 
	 * Output:
	 * If successful, this function returns an object, containing the diskchange ID's and diskURL's for the selected VM with given snapshot GUID.
	 */
	public AdrDisk_Info[] getsnapShotADRDiskInfo( final String vmName, final String vmUUID, final String snapshotURL)
	{
		ArrayList<AdrDisk_Info> dskInfo = null;
		AdrDisk_Info[] diskInf = null;
		String targetURL = null;
		String description = null;
		InputStream iStream = null;
		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL + " of VM " + vmName + " with UUID " + vmUUID);
		try {
			dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, snapshotURL);
			if (dskInfo == null) {
				iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");
			
				if(iStream ==null)
				{
					log.error("The inputstream returned is null.");
				}	
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);					
				doc.getDocumentElement().normalize();
				
				NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
	        	for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
	        	{
	        		Node firstSnapshotNode = listOfSanpshots.item(s);
	        		if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
	        		{

	        			Element firstSnapshotElement = (Element)firstSnapshotNode;

	        			int index = 0;
	        			String tempGUID = null;
	        			NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
	        			Element snapGUIDElement = (Element)snapGUIDList.item(0);

	        			NodeList textGUIDList = snapGUIDElement.getChildNodes();
	        			if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
	        			{
	        				// The session GUID may carry a prefix separated by '|'; keep only the last part
	        				NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
	        				Element sessGUIDElement = (Element)sessionGUID.item(0);

	        				NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
	        				index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
	        				if ( index > 0 )
	        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
	        				else
	        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
	        				description = tempGUID;
	        				break;
	        			}				
	        		}
	        	}
		        if ( description != null )
		        {
		        	targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
		        	if (targetURL == null) {
						log.error("Failed to find the target snapshot.");
						return null;
					}
					dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, targetURL);	        
		        }
		        else
		        {
		        	log.error("No matchng description found in VMSnapshotModel.xml");
		        }
			}
			if (dskInfo == null) {
				log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
				return diskInf;
			}
			diskInf = new AdrDisk_Info[dskInfo.size()];
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);					
			}				
		}catch ( Exception e )
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						Reconnect();							
						dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, snapshotURL);
						if (dskInfo == null) {
							iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");
						
							if(iStream ==null)
							{
								log.error("The inputstream returned is null.");
							}	
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							docBuilderFactory.setExpandEntityReferences(false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);					
							doc.getDocumentElement().normalize();
							
							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
				        	for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
				        	{
				        		Node firstSnapshotNode = listOfSanpshots.item(s);
				        		if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
				        		{

				        			Element firstSnapshotElement = (Element)firstSnapshotNode;

				        			int index = 0;
				        			String tempGUID = null;
				        			NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
				        			Element snapGUIDElement = (Element)snapGUIDList.item(0);

				        			NodeList textGUIDList = snapGUIDElement.getChildNodes();
				        			if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
				        			{
				        				NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
				        				Element sessGUIDElement = (Element)sessionGUID.item(0);

				        				NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
				        				index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
				        				if ( index > 0 )
				        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
				        				else
				        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
				        				description = tempGUID;
				        				break;
				        			}				
				        		}
				        	}
					        if ( description != null )
					        {
					        	targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
					        	if (targetURL == null) {
									log.error("Failed to find the target snapshot.");
									return null;
								}
								dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, targetURL);	        
					        }
					        else
					        {
					        	log.error("No matchng description found in VMSnapshotModel.xml");
					        }
						}
						if (dskInfo == null) {
							log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
							return diskInf;
						}
						diskInf = new AdrDisk_Info[dskInfo.size()];
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);					
						}				
					}catch(Exception e1)
					{
						log.error("RC:Exception occured while getting snap shot disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}	
			else
			{
				log.error("Exception occured while getting snap shot disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		try
		{
			if(iStream != null)
				iStream.close();				
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}	
		return diskInf;
	}
	
	/*
	 * Function - getVMADRDiskInfo()
	 * 
	 * Input:
	 * vmName - Names of the virtual machines for which diskURL's need to be found.
	 * This function returns the diskchange ID's and diskURL's for the given VM.
	 * 
	 * Output:
	 * If successful, this function returns an object, containing the diskchange ID's and diskURL's for the selected VM.
	 */
	public AdrDisk_Info[] getVMADRDiskInfo( final String vmName, final String vmUUID)
	{
		ArrayList<AdrDisk_Info> dskInfo = null;
		AdrDisk_Info[] diskInf = null;
		log.debug("Getting diskURL's list of VM " + vmName + " with UUID " + vmUUID);
		try{
			dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, "");
			if (dskInfo == null) {
				log.error("Failed to get the diskURL's of vm " + vmName);
				return diskInf;
			}
			diskInf = new AdrDisk_Info[dskInfo.size()];
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);					
			}				
		}catch(Exception e)
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						Reconnect();
						dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, "");		
						if (dskInfo == null) {
							log.error("Failed to get the diskURL's of vm " + vmName);
							return diskInf;
						}
						diskInf = new AdrDisk_Info[dskInfo.size()];
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);					
						}				
					}catch(Exception e1)
					{
						log.error("RC:Exception occured while getting disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}	
			else
			{
				log.error("Exception occured while getting disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		
		}
		return diskInf;
	}
	
	/*
	 * Function - generateDiskBitMapforSnapshot()
	 * 
	 * Input:
	 * vmName - Names of the virtual machines for which diskURL's need to be found.
	 * snapshotURL -this is the snapshot GUID
	 * This function returns diskchange ID's and diskURL's for the given snapshot GUID and generates bitmap.
	 * 
	 * Output:
	 * If successful, this function returns an object, containing the diskchange ID's and diskURL's for the selected VM with given snapshot GUID.
	 */
	public Disk_Info[] generateDiskBitMapforSnapshot( final String vmName, final String vmUUID, final String snapshotURL)
	{
		ArrayList<Disk_Info> dskInfo = null;
		Disk_Info[] diskInf = null;
		String targetURL = null;
		String description = null;
		InputStream iStream = null;
		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL + " of VM " + vmName + " with UUID " + vmUUID);
		try {
			dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
			if (dskInfo == null) {
				iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

				if(iStream ==null)
				{
					log.error("The inputstream returned is null.");
				}	
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);					
				doc.getDocumentElement().normalize();

				NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
				for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
				{
					Node firstSnapshotNode = listOfSanpshots.item(s);
					if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
					{

						Element firstSnapshotElement = (Element)firstSnapshotNode;

						int index = 0;
						String tempGUID = null;
						NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
						Element snapGUIDElement = (Element)snapGUIDList.item(0);

						NodeList textGUIDList = snapGUIDElement.getChildNodes();
						if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
						{
							NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
							Element sessGUIDElement = (Element)sessionGUID.item(0);

							NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
							index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
							if ( index > 0 )
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
							else
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
							description = tempGUID;
							break;
						}				
					}
				}
				if ( description != null )
				{
					targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
					if (targetURL == null) {
						log.error("Failed to find the target snapshot.");
						return null;
					}
					dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);	        
				}
				else
				{
					log.error("No matchng description found in VMSnapshotModel.xml");
				}
			}
			if (dskInfo == null) {
				log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
				return diskInf;
			}
			diskInf = new Disk_Info[dskInfo.size()];
			long length = 0;
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);
				// Generate the disk bit map from the used blocks of each disk
				length = vmwareObj.getUsedBlocksForDiskL(vmName, vmUUID, snapshotURL, dskInfo.get(i).getdiskURL(),dskInfo.get(i).getDiskDeviceKey(),  8192, 512);

				if (length == 0) {
					log.error("Failed to generate disk bit map.");
					break;
				}
			}
			if (length == 0)
			{
				return null;
			}
		}catch ( Exception e )
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						Reconnect();							
						dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
						if (dskInfo == null) {
							iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

							if(iStream ==null)
							{
								log.error("The inputstream returned is null.");
							}	
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							docBuilderFactory.setExpandEntityReferences(false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);					
							doc.getDocumentElement().normalize();

							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
							for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
							{
								Node firstSnapshotNode = listOfSanpshots.item(s);
								if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
								{

									Element firstSnapshotElement = (Element)firstSnapshotNode;

									int index = 0;
									String tempGUID = null;
									NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
									Element snapGUIDElement = (Element)snapGUIDList.item(0);

									NodeList textGUIDList = snapGUIDElement.getChildNodes();
									if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
									{
										NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
										Element sessGUIDElement = (Element)sessionGUID.item(0);

										NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
										index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
										if ( index > 0 )
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
										else
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
										description = tempGUID;
										break;
									}				
								}
							}
							if ( description != null )
							{
								targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
								if (targetURL == null) {
									log.error("Failed to find the target snapshot.");
									return null;
								}
								dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);	        
							}
							else
							{
								log.error("No matchng description found in VMSnapshotModel.xml");
							}
						}
						if (dskInfo == null) {
							log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
							return diskInf;
						}
						diskInf = new Disk_Info[dskInfo.size()];
						long length = 0;
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);
							// Generate the disk bit map from the used blocks of each disk
							length = vmwareObj.getUsedBlocksForDiskL(vmName, vmUUID, snapshotURL, dskInfo.get(i).getdiskURL(),dskInfo.get(i).getDiskDeviceKey(),  8192, 512);

							if (length == 0) {
								log.error("Failed to generate disk bit map.");
								break;
							}
						}
						if (length == 0)
						{
							return null;
						}
					}catch(Exception e1)
					{
						log.error("RC:Exception occured while getting snap shot disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}	
			else
			{
				log.error("Exception occured while getting snap shot disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		try
		{
			if(iStream != null)
				iStream.close();				
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}	
		return diskInf;
	}

	/*
	 * Function - disconnectESX()
	 * 
	 * Disconnects the current ESX/VC Server connection.
	 * Failures are logged and not rethrown.
	 */
	public void disconnectESX() throws Exception
	{
		log.debug("Disconnecting from the ESX/VC Server.");
		try
		{
			vmwareObj.close();
		}catch ( Exception e )
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						log.debug("Caught ServerFaultCode fault while disconnecting");
					}catch( Exception e1 )
					{
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}	 					
				}
			}
			log.debug("Caught exception while disconnecting");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			
			log.debug("Exiting gracefully");
		}
	}

	/*
	 * Function - getUsedDiskBlocks()
	 * 
	 * Input: vmname - virtual machine name
	 * optVmUUID - vm UUID, optional, it can be null
	 * SnapshotId - this is the snapshot GUID
	 * DiskChangeId - this is the diskchangeid GUID 
	 * DiskDeviceKey - disk key of the required disk
	 * filePath - file path of the disk
	 * ChunkSize - chunk Size
	 * SectorSize - sector size
	 * This function returns the used blocks or the changed blocks
	 */
    public Disk_Sector_Info getUsedDiskBlocks(String vmname, String optVmUUID, String SnapshotId, String DiskChangeId, Integer DiskDeviceKey, String filePath, Integer ChunkSize, Integer SectorSize)
	{
		log.debug("Attempting to get used/changed disk blocks list of snapshot " + SnapshotId + " of VM " + vmname + " with UUID " + optVmUUID);
		log.debug("SnapshotId : " + SnapshotId + " DiskChangeId : " + DiskChangeId + " DiskDeviceKey : " + DiskDeviceKey + " filePath : " + filePath + " ChunkSize : " + ChunkSize + " SectorSize : " + SectorSize);

		Disk_Sector_Info ret = null;

		try
		{
            ret = vmwareObj.getUsedDiskBlocks(vmname, optVmUUID, SnapshotId, DiskChangeId, DiskDeviceKey, filePath, ChunkSize, SectorSize );
		}
		catch (Exception e)
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();	
                       	ret = vmwareObj.getUsedDiskBlocks(vmname, optVmUUID, SnapshotId, DiskChangeId, DiskDeviceKey, filePath, ChunkSize, SectorSize );
					}
					catch(Exception e1)
					{
						log.error("Exception occured while getUsedDiskBlocks");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while getUsedDiskBlocks : " +e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}

		if(ret != null)
		{
			log.debug("Returning Disk_Sector_Info from getUsedDiskBlocks");
			log.debug("Disk_Sector_Info DiskTotalNumSectors " + ret.getDiskTotalNumSectors());
			log.debug("Disk_Sector_Info DiskUsedNumSectors " + ret.getDiskUsedNumSectors());
		}
		else
		{
			log.debug("Returning NULL Disk_Sector_Info from getUsedDiskBlocks");
		}

		return ret;
	}

	/*
	 * Function - isVMnameUsed()
	 * 
	 * Input: VmName - virtual machine name
	 * This function returns the result of the check from the infrastructure manager, 0 if the check fails.
	 */
    public int isVMnameUsed(String VmName)
	{
		log.debug("Attempting to check if VMname " +VmName + " is already used");
		int ret = 0;
		try
		{
            ret = vmwareObj.isVMnameUsed(VmName);			
		}
		catch (Exception e)
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();	
                     	ret = vmwareObj.isVMnameUsed(VmName);	
						log.error("Exception occured and handled while isVMnameUsed");
					}
					catch(Exception e1)
					{
						log.error("Exception occured while isVMnameUsed");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while isVMnameUsed : " + e.toString() );
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}

		log.debug("Returning " + ret + " from IsVMnameUsed");
		return ret;
	}
}
