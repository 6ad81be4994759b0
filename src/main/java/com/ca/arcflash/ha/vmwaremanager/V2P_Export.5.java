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

public class V2P_Export 
{
	private CAVirtualInfrastructureManager vmwareObj = null;
	private static Logger log;
	
	
public String getsnapshotCTF(String vmName, String vmUUID, String snapshotURL)
	{
		String ctfFile = null;
		InputStream iStream = null;
		
		/*Step 1: Get the snapshots model xml*/
		/*Step 2: extract sessionGUID and sessionName for the particular session*/
		/*Step 3: Append sessionName and sessionGUID with "-block0000000002.ctf", which returns the CTF name.*/	
		
		try {
			iStream = vmwareObj.getVMConfig(vmName,  vmUUID, "VMSnapshotsModel.xml");
			
			if(null == iStream) {
				log.error("The inputstream returned is null.");
				return ctfFile;
			}

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(iStream);
			 
			// normalize text representation
			doc.getDocumentElement ().normalize ();
			NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
			Node firstSnapshotNode = null;
			Element firstSnapshotElement = null;
			
			for(int s=0; s<listOfSanpshots.getLength() ; s++){
				firstSnapshotNode = listOfSanpshots.item(s);
			    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
			    firstSnapshotElement = (Element)firstSnapshotNode;
			    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
			    Element snapGUIDElement = (Element)snapGUIDList.item(0);
			    NodeList textGUIDList = snapGUIDElement.getChildNodes();
			    if(((Node) textGUIDList.item(0)).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
				{
					    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
					    Element sessionNameElement = (Element)sessionNameList.item(0);
					    NodeList textSessionList= sessionNameElement.getChildNodes();

					    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
					    Element sessGUIDElement = (Element)sessionGUID.item(0);
					    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
					    int index = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().lastIndexOf("|");
					    String tempGUID= null;
					    if(index >0)
					    	{
					    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().substring(index+1);
					    	}
					    else
					    	{
					    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim();
					    	}
					    ctfFile = (((Node) textSessionList.item(0)).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
					  break;
				 }
			    }
			}	
			
		    if(null == ctfFile)
		    {	
				String snapshotDescription  = vmwareObj.getSnpashotDescription(vmName, vmUUID, snapshotURL);
				
				for(int s=0; s<listOfSanpshots.getLength() ; s++){
					firstSnapshotNode = listOfSanpshots.item(s);
				    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
				    firstSnapshotElement = (Element)firstSnapshotNode;
				    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("sessionGuid");
				    Element snapGUIDElement = (Element)snapGUIDList.item(0);
				    NodeList textGUIDList = snapGUIDElement.getChildNodes();
				    
				   if(((Node) textGUIDList.item(0)).getNodeValue().trim().equalsIgnoreCase(snapshotDescription))				    		
				   	{
						    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
						    Element sessionNameElement = (Element)sessionNameList.item(0);
						    NodeList textSessionList= sessionNameElement.getChildNodes();

						    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
						    Element sessGUIDElement = (Element)sessionGUID.item(0);
						    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
						    int index = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().lastIndexOf("|");
						    String tempGUID= null; 
						    if(index >0)
						    	{
						    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().substring(index+1);
						    	}
						    else
						    	{
						    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim();
						    	}
						    ctfFile = (((Node) textSessionList.item(0)).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
						  break;
				   	}
				    }
				}
		    }
		    if(null == ctfFile )
			{
				log.error("The CTF file name is " + ctfFile);
			}
		} 
		catch (Exception e) 
		{			
			if(e instanceof SOAPFaultException)
			{
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
							Reconnect();
							// Do operation after reconnect. 
							
							iStream = vmwareObj.getVMConfig(vmName,  vmUUID, "VMSnapshotsModel.xml");
							
							if(null == iStream) {
								log.error("The inputstream returned is null.");
								return ctfFile;
							}

							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);
							 
							// normalize text representation
							doc.getDocumentElement ().normalize ();
							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
							Node firstSnapshotNode = null;
							Element firstSnapshotElement = null;
							
							for(int s=0; s<listOfSanpshots.getLength() ; s++){
								firstSnapshotNode = listOfSanpshots.item(s);
							    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
							    firstSnapshotElement = (Element)firstSnapshotNode;
							    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
							    Element snapGUIDElement = (Element)snapGUIDList.item(0);
							    NodeList textGUIDList = snapGUIDElement.getChildNodes();
							    if(((Node) textGUIDList.item(0)).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
								{
									    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
									    Element sessionNameElement = (Element)sessionNameList.item(0);
									    NodeList textSessionList= sessionNameElement.getChildNodes();

									    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
									    Element sessGUIDElement = (Element)sessionGUID.item(0);
									    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
									    int index = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().lastIndexOf("|");
									    String tempGUID= null;
									    if(index >0)
									    	{
									    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().substring(index+1);
									    	}
									    else
									    	{
									    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim();
									    	}
									    ctfFile = (((Node) textSessionList.item(0)).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
									  break;
								 }
							    }
							}	
							
						    if(null == ctfFile)
						    {	
								String snapshotDescription  = vmwareObj.getSnpashotDescription(vmName, vmUUID, snapshotURL);
								
								for(int s=0; s<listOfSanpshots.getLength() ; s++){
									firstSnapshotNode = listOfSanpshots.item(s);
								    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
								    firstSnapshotElement = (Element)firstSnapshotNode;
								    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("sessionGuid");
								    Element snapGUIDElement = (Element)snapGUIDList.item(0);
								    NodeList textGUIDList = snapGUIDElement.getChildNodes();
								    
								   if(((Node) textGUIDList.item(0)).getNodeValue().trim().equalsIgnoreCase(snapshotDescription))				    		
								   	{
										    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
										    Element sessionNameElement = (Element)sessionNameList.item(0);
										    NodeList textSessionList= sessionNameElement.getChildNodes();

										    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
										    Element sessGUIDElement = (Element)sessionGUID.item(0);
										    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
										    int index = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().lastIndexOf("|");
										    String tempGUID= null; 
										    if(index >0)
										    	{
										    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim().substring(index+1);
										    	}
										    else
										    	{
										    	tempGUID = ((Node) sessionGUIDList.item(0)).getNodeValue().trim();
										    	}
										    ctfFile = (((Node) textSessionList.item(0)).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
										  break;
								   	}
								    }
								}
						    }
						    if(null == ctfFile )
							{
								log.error("The CTF file name is " + ctfFile);
							}
					} 
					catch(Exception e1)
					{
						log.error("RC:Exception occured while the snap shot CTF file");
							log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while the snap shot CTF file");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}			
		}
		try{
			/*cleanup the stream*/
			if(null != iStream)
			iStream.close();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
		return(ctfFile);
	}

public String getparentSnapshot(String vmName, String vmUUID, String snapshotURL)
	{
		String parentSnashot = null;
		
		try {
			parentSnashot = vmwareObj.getParentSnapshot(vmName,  vmUUID,  snapshotURL);
		}
		catch(Exception e) 
		{
			if(e instanceof SOAPFaultException)
			{
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						// Do operation after reconnect. 
						parentSnashot = vmwareObj.getParentSnapshot(vmName,  vmUUID,  snapshotURL);
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while the snap shot CTF file");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while the snap shot CTF file");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}			
		}
		return parentSnashot;
	}

public Disk_Info[] getsnapShotDiskInfo(String vmName, String vmUUID, String snapshotURL)
	{
		ArrayList<Disk_Info> dskInfo = null;
		Disk_Info[] diskInf = null;
		String targetURL = null;
		String description = null;

		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL
				+ " of VM " + vmName + " with UUID " + vmUUID);
		InputStream iStream = null;

		try {
			dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);

			if (null == dskInfo) {
				iStream = vmwareObj.getVMConfig(vmName, vmUUID,
						"VMSnapshotsModel.xml");

				if (null == iStream) {
					log.error("The inputstream returned is null.");
				}

				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				docBuilderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);

				// normalize text representation
				doc.getDocumentElement().normalize();
				NodeList listOfSanpshots = doc
						.getElementsByTagName("Snapshot");
				Node firstSnapshotNode = null;
				Element firstSnapshotElement = null;

				for (int s = 0; s < listOfSanpshots.getLength(); s++) {
					firstSnapshotNode = listOfSanpshots.item(s);
					if (firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE) {
						firstSnapshotElement = (Element) firstSnapshotNode;
						NodeList snapGUIDList = firstSnapshotElement
								.getElementsByTagName("snapGuid");
						Element snapGUIDElement = (Element) snapGUIDList
								.item(0);
						NodeList textGUIDList = snapGUIDElement
								.getChildNodes();
						if (((Node) textGUIDList.item(0))
								.getNodeValue().trim()
								.equalsIgnoreCase(snapshotURL)) {
							NodeList sessionGUID = firstSnapshotElement
									.getElementsByTagName("sessionGuid");
							Element sessGUIDElement = (Element) sessionGUID
									.item(0);
							NodeList sessionGUIDList = sessGUIDElement
									.getChildNodes();
							int index = ((Node) sessionGUIDList
									.item(0)).getNodeValue().trim()
									.lastIndexOf("|");
							String tempGUID = null;
							if (index > 0) {
								tempGUID = ((Node) sessionGUIDList
										.item(0)).getNodeValue()
										.trim().substring(index + 1);
							} else {
								tempGUID = ((Node) sessionGUIDList
										.item(0)).getNodeValue()
										.trim();
							}
							description = tempGUID;
							break;
						}
					}
				}
			
				if (description != null) {
					targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID,
							description);
	
					if (targetURL == null) {
						log.error("Failed to find the target snapshot.");
						return null;
					}
	
					dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);
				} else {
					log.error("No matchng description found in VMSnapshotModel.xml");
				}
			}
			if (null == dskInfo) {
				log.error("Failed to get the snap shot diskURL's of snapshot "
						+ snapshotURL + " of vm " + vmName);
				return diskInf;
			}
			diskInf = new Disk_Info[dskInfo.size()];
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();

						dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID,
								snapshotURL);

						if (null == dskInfo) {
							iStream = vmwareObj.getVMConfig(vmName, vmUUID,
									"VMSnapshotsModel.xml");

							if (null == iStream) {
								log.error("The inputstream returned is null.");
							}

							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
									.newInstance();
							docBuilderFactory.setFeature(
									"http://apache.org/xml/features/disallow-doctype-decl", true);
							DocumentBuilder docBuilder = docBuilderFactory
									.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);

							// normalize text representation
							doc.getDocumentElement().normalize();
							NodeList listOfSanpshots = doc
									.getElementsByTagName("Snapshot");
							Node firstSnapshotNode = null;
							Element firstSnapshotElement = null;

							for (int s = 0; s < listOfSanpshots.getLength(); s++) {
								firstSnapshotNode = listOfSanpshots.item(s);
								if (firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE) {
									firstSnapshotElement = (Element) firstSnapshotNode;
									NodeList snapGUIDList = firstSnapshotElement
											.getElementsByTagName("snapGuid");
									Element snapGUIDElement = (Element) snapGUIDList
											.item(0);
									NodeList textGUIDList = snapGUIDElement
											.getChildNodes();
									if (((Node) textGUIDList.item(0))
											.getNodeValue().trim()
											.equalsIgnoreCase(snapshotURL)) {
										NodeList sessionGUID = firstSnapshotElement
												.getElementsByTagName("sessionGuid");
										Element sessGUIDElement = (Element) sessionGUID
												.item(0);
										NodeList sessionGUIDList = sessGUIDElement
												.getChildNodes();
										int index = ((Node) sessionGUIDList
												.item(0)).getNodeValue().trim()
												.lastIndexOf("|");
										String tempGUID = null;
										if (index > 0) {
											tempGUID = ((Node) sessionGUIDList
													.item(0)).getNodeValue()
													.trim().substring(index + 1);
										} else {
											tempGUID = ((Node) sessionGUIDList
													.item(0)).getNodeValue()
													.trim();
										}
										description = tempGUID;
										break;
									}
								}
							}

							if (description != null) {
								targetURL = vmwareObj.getTargetSnapURL(vmName,
										vmUUID, description);
								if (targetURL == null) {
									log.error("Failed to find the target snapshot.");
									return null;
								}
								dskInfo = vmwareObj.getsnapDiskInfo(vmName,
										vmUUID, targetURL);
							} else {
								log.error("No matchng description found in VMSnapshotModel.xml");
							}
						}
						if (null == dskInfo) {
							log.error("Failed to get the snap shot diskURL's of snapshot "
									+ snapshotURL + " of vm " + vmName);
							return diskInf;
						}
						diskInf = new Disk_Info[dskInfo.size()];
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting snap shot disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting snap shot disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		try {
			/* cleanup the stream */
			if (null != iStream)
				iStream.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return diskInf;		
	}
	
}
