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
	private CAVirtualInfrastructureManager vmwareObj	=	null;
	private String vmname	=	null;
	private String vmuuid	=	null;
	private String filename	=	null;
	private static Logger log = Logger.getLogger(V2P_Export.class);

	/**
	 * Removes the specified snapshot from the specified VM
	 */
	public boolean removeSnapShotInner(String vmName, String vmUUID,
			String snapShotURL, boolean isAsync) {
		String targetURL=null;
		String description=null;
		InputStream iStream	=	null;
		boolean bResult=false;
		
		log.debug("Deleting sanp shot  URL" + snapShotURL + " of vm whose name and uuid are " + vmName + ", " + vmUUID);
		
		try
		{
			iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

			if(iStream == null)
			{
				log.error("The inputstream returned is null.");
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(iStream);
			doc.getDocumentElement ().normalize ();
			NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
			for(int s=0; s<listOfSanpshots.getLength() ; s++){
				Node firstSnapshotNode = listOfSanpshots.item(s);
				if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
					Element firstSnapshotElement = (Element)firstSnapshotNode;
					NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
					Element snapGUIDElement = (Element)snapGUIDList.item(0);
					NodeList textGUIDList = snapGUIDElement.getChildNodes();
					if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
						NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
						Element sessGUIDElement = (Element)sessionGUID.item(0);
						NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
						int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
						String tempGUID = null;
						if(index > 0){
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
						}
						else{
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
						}
						description = tempGUID;
				
					}
				}
				if(description != null){
					break;
				}
			}
			
			if(description != null){
				
			}
			else{
				log.error("No matchng description found in VMSnapshotModel.xml");
				return bResult;
			}
			targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			

			if(targetURL == null){
				log.error("Failed to find the target snapshot.");
				return false;
			}

			if(isAsync){
				bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID,targetURL);
			}
			else{
				bResult = vmwareObj.removeSnapshot(vmName, vmUUID, targetURL);
			}
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						this.Reconnect();
						iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

						if(iStream == null)
						{
							log.error("The inputstream returned is null.");
						}
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(iStream);
						doc.getDocumentElement ().normalize ();
						NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
						for(int s=0; s<listOfSanpshots.getLength() ; s++){
							Node firstSnapshotNode = listOfSanpshots.item(s);
							if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
								Element firstSnapshotElement = (Element)firstSnapshotNode;
								NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
								Element snapGUIDElement = (Element)snapGUIDList.item(0);
								NodeList textGUIDList = snapGUIDElement.getChildNodes();
								if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
									NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
									Element sessGUIDElement = (Element)sessionGUID.item(0);
									NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
									int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
									String tempGUID = null;
									if(index > 0){
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
									}
									else{
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
									}
									description = tempGUID;
									break;
								}
							}
						}
						
						if(description != null){
							
						}
						else{
							log.error("No matchng description found in VMSnapshotModel.xml");
							return bResult;
						}
						targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
						if(targetURL == null){
							log.error("Failed to find the target snapshot.");
							return false;
						}					
						if(isAsync){
							bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID,targetURL);
						}
						else{
							bResult = vmwareObj.removeSnapshot(vmName, vmUUID, targetURL);
						}
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while removing snapshot.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while removing snapshot.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		try {
			if(iStream != null){
				iStream.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult; 
	}

	/**
	 * Reverts the specified VM to the specified snapshot
	 */
	public boolean revertSnapShot(String vmName, String vmUUID,
			String snapShotURL) {
		String targetURL=null;
		String description=null;
		InputStream iStream	=	null;
		boolean bResult=false;

		log.debug("Reverting the vm whose name and uuid are " + vmName + ", " + vmUUID + " to the snapshot whose URL is " +snapShotURL);
		try
		{
			iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

			if(iStream == null)
			{
				log.error("The inputstream returned is null.");
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(iStream);
			doc.getDocumentElement ().normalize ();
			NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
			for(int s=0; s<listOfSanpshots.getLength() ; s++){
				Node firstSnapshotNode = listOfSanpshots.item(s);
				if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
					Element firstSnapshotElement = (Element)firstSnapshotNode;
					NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
					Element snapGUIDElement = (Element)snapGUIDList.item(0);
					NodeList textGUIDList = snapGUIDElement.getChildNodes();
					if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
						NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
						Element sessGUIDElement = (Element)sessionGUID.item(0);
						NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
						int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
						String tempGUID = null;
						if(index > 0){
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
						}
						else{
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
						}
						description = tempGUID;

					}
				}
				if(description != null){
					break;
				}
			}

			if(description != null){

			}
			else{
				log.error("No matchng description found in VMSnapshotModel.xml");
				return bResult;
			}

			targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
			if(targetURL == null){
				log.error("Failed to find the target snapshot.");
				return false;
			}
			bResult = vmwareObj.revertToSnapshot(vmName, vmUUID, targetURL);
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						this.Reconnect();
						iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

						if(iStream == null)
						{
							log.error("The inputstream returned is null.");
						}
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(iStream);
						doc.getDocumentElement ().normalize ();
						NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
						for(int s=0; s<listOfSanpshots.getLength() ; s++){
							Node firstSnapshotNode = listOfSanpshots.item(s);
							if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
								Element firstSnapshotElement = (Element)firstSnapshotNode;
								NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
								Element snapGUIDElement = (Element)snapGUIDList.item(0);
								NodeList textGUIDList = snapGUIDElement.getChildNodes();
								if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
									NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
									Element sessGUIDElement = (Element)sessionGUID.item(0);
									NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
									int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
									String tempGUID = null;
									if(index > 0){
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
									}
									else{
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
									}
									description = tempGUID;
									break;
								}
							}
						}

						if(description != null){

						}
						else{
							log.error("No matchng description found in VMSnapshotModel.xml");
							return bResult;
						}
						targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);				
						if(targetURL == null){
							log.error("Failed to find the target snapshot.");
							return false;
						}

						bResult = vmwareObj.revertToSnapshot(vmName, vmUUID, targetURL);
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while reverting to snapshot.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while reverting to snapshot.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		try {
			if(iStream != null){
				iStream.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Copies the specified file from the VM folder to the local path.
	 */
	public boolean getFile(String vmName, String vmUUID,
			String fileName, String localPath) {
		boolean bResult=false;
		
		log.debug("Getting file " + fileName +" from vm folder whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			if(vmwareObj.isvmVCM(vmName, vmUUID)){
				
				if(fileName != null && localPath != null){
					bResult = vmwareObj.getVMConfig(vmName, vmUUID, fileName, localPath);
				}

				if(!bResult){
					log.error("Failed to get the file " + fileName + " from VM " + vmName);
				}
			}
			else{
				return false;
			}
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						this.Reconnect();
						if(vmwareObj.isvmVCM(vmName, vmUUID)){

							if(fileName != null && localPath != null){
								bResult = vmwareObj.getVMConfig(vmName, vmUUID, fileName, localPath);
							}

							if(!bResult){
								log.error("Failed to get the file " + fileName + " from VM " + vmName);
							}
						}
						else{
							return false;
						}
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while getting file.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while getting file.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		return bResult;
	}

	/**
	 * Sets the file name and details of the VM.
	 */
	public void getFileStream(String vmName, String vmUUID, String fileName) {
		this.vmname	=	vmName;
		this.vmuuid	=	vmUUID;
		this.filename=	fileName;
	}

	/**
	 * Sets the details of the bitmap file and the VM.
	 */
	public void getDiskBitMap(String vmName, String vmUUID, String diskURL, int deviceKey) {
		this.vmname	=	vmName;
		this.vmuuid	=	vmUUID;
		String disk=diskURL.substring(diskURL.indexOf("/") +1, diskURL.length());
		this.filename=disk+"_"+deviceKey+".bin";
		log.debug("The file name is "+this.filename);
	}

	/**
	 * Deletes disk bitmap(*.bin) files related to the specified snapshot
	 */
	public void deleteDiskBitMap(String vmName, String vmUUID,
			String snapshotURL) {
		ArrayList<Disk_Info> dskInfo=null;
		String targetURL=null;
		String description=null;
		InputStream iStream	=	null;
		try {
			dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
			if(dskInfo == null){
				
				iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");
				
				if(iStream == null)
				{
					log.error("The inputstream returned is null.");
				}
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);
				doc.getDocumentElement ().normalize ();
				NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
				for(int s=0; s<listOfSanpshots.getLength() ; s++){
					Node firstSnapshotNode = listOfSanpshots.item(s);
					if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
						Element firstSnapshotElement = (Element)firstSnapshotNode;
						NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
						Element snapGUIDElement = (Element)snapGUIDList.item(0);
						NodeList textGUIDList = snapGUIDElement.getChildNodes();
						if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL)){
							NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
							Element sessGUIDElement = (Element)sessionGUID.item(0);
							NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
							int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
							String tempGUID = null;
							if(index > 0){
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
							}
							else{
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
							}
							description = tempGUID;
							
						}
					}
					if(description != null){
						break;
					}
				}
				
				if(description != null){
					targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
					if(targetURL == null){
						log.error("Failed to find the target snapshot.");
					}
					else{
						dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);
					}
				}
				else{
					log.error("No matchng description found in VMSnapshotModel.xml");
				}
			}

			if(dskInfo == null){
				log.error("Failed to get the snap shot diskURL's of snapshot "+snapshotURL+" of vm "+vmName);
			}
			else{
				String remoteFileName=null;
				for(int i=0;i<dskInfo.size();i++){
					Disk_Info diskObj=dskInfo.get(i);
					String disk=dskInfo.get(i).getdiskURL().substring(dskInfo.get(i).getdiskURL().indexOf("/") +1, dskInfo.get(i).getdiskURL().length());
					/*The format of the disk name should be disk+"_"+deviceKey
					 * and is same as the disk name while exporting bitmap
					 */
					remoteFileName=disk+"_"+dskInfo.get(i).getDiskDeviceKey()+".bin";
					vmwareObj.deleteVMConfig(vmName, vmUUID, remoteFileName);
				}
			}
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
						if(dskInfo == null){

							iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

							if(iStream == null)
							{
								log.error("The inputstream returned is null.");
							}
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);
							doc.getDocumentElement ().normalize ();
							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
							for(int s=0; s<listOfSanpshots.getLength() ; s++){
								Node firstSnapshotNode = listOfSanpshots.item(s);
								if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
									Element firstSnapshotElement = (Element)firstSnapshotNode;
									NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
									Element snapGUIDElement = (Element)snapGUIDList.item(0);
									NodeList textGUIDList = snapGUIDElement.getChildNodes();
									if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL)){
										NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
										Element sessGUIDElement = (Element)sessionGUID.item(0);
										NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
										int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
										String tempGUID = null;
										if(index > 0){
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
										}
										else{
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
										}
										description = tempGUID;
										break;
									}
								}
							}

							if(description != null){
								targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
								if(targetURL == null){
									log.error("Failed to find the target snapshot.");
								}
								else{
									dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);
								}
							}
							else{
								log.error("No matchng description found in VMSnapshotModel.xml");
							}
						}

						if(dskInfo == null){
							log.error("Failed to get the snap shot diskURL's of snapshot "+snapshotURL+" of vm "+vmName);
						}
						else{
							String remoteFileName=null;
							for(int i=0;i<dskInfo.size();i++){
								Disk_Info diskObj=dskInfo.get(i);
								String disk=dskInfo.get(i).getdiskURL().substring(dskInfo.get(i).getdiskURL().indexOf("/") +1, dskInfo.get(i).getdiskURL().length());
								/*The format of the disk name should be disk+"_"+deviceKey
								 * and is same as the disk name while exporting bitmap
								 */
								remoteFileName=disk+"_"+dskInfo.get(i).getDiskDeviceKey()+".bin";
								vmwareObj.deleteVMConfig(vmName, vmUUID, remoteFileName);
							}
						}
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while deleting disk bit map.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while deleting disk bit map.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		try {
			if(iStream != null){
				iStream.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
