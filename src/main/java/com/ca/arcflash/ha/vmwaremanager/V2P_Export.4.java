package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class V2P_Export {

	private CAVirtualInfrastructureManager vmwareObj = null;
	private String vmname = null;
	private String vmuuid = null;
	private String filename = null;
	private static Logger log;

	
	public int readFileStream(byte[] pBuff, Long offset, Integer Length) {
		InputStream bInput = null;
		long bytesSkipped = 0L;
		int byteRead = 0;
		int buffOffset = 0;
		int totalBytesRead = 0;

		log.debug("Getting file " + filename + " from vm folder whose name and uuid are " + vmname + ", " + vmuuid);
		try {
			if (filename != null) {
				bInput = vmwareObj.getVMConfig(vmname, vmuuid, filename);
				if (bInput == null) {
					log.error("Failed to get the file " + filename + " from VM " + vmname);
				}

				bytesSkipped = bInput.skip(offset);
				if (bytesSkipped != offset) {
					log.error("Invalid offset.");
				}
				while (Length > 0) {
					byteRead = bInput.read(pBuff, buffOffset, Length);
					if (byteRead == 0 || byteRead == -1)
						break;
					Length -= byteRead;
					buffOffset += byteRead;
					totalBytesRead += byteRead;
				}
				if (totalBytesRead < 0) {
					totalBytesRead = -1;
					log.error("End of File");
				} else {
					bInput.close();
				}
				if (Length != 0 && totalBytesRead == 0) {
					totalBytesRead = -2;
				}
			}
			if (bInput != null)
				bInput.close();
		} catch (Exception e) {
			// A server fault usually means the session was lost: reconnect and retry once
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();

						if (filename != null) {
							bInput = vmwareObj.getVMConfig(vmname, vmuuid, filename);
							if (bInput == null) {
								log.error("Failed to get the file " + filename + " from VM " + vmname);
							}

							bytesSkipped = bInput.skip(offset);
							if (bytesSkipped != offset) {
								log.error("Invalid offset.");
							}
							while (Length > 0) {
								byteRead = bInput.read(pBuff, buffOffset, Length);
								if (byteRead == 0 || byteRead == -1)
									break;
								Length -= byteRead;
								buffOffset += byteRead;
								totalBytesRead += byteRead;
							}
							if (totalBytesRead < 0) {
								totalBytesRead = -1;
								log.error("End of File");
							} else {
								bInput.close();
							}
							if (Length != 0 && totalBytesRead == 0) {
								totalBytesRead = -2;
							}
						}
					} catch (Exception e1) {
						log.error("RC:Exception while reading file.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
						byteRead = -3;
					}
				}
			} else {
				log.error("Exception while reading file.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				byteRead = -3;
			}
		}
		if (bInput != null)
			try {
				bInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		return totalBytesRead;
	}

	public String getVMMoref(String vmName, String vmUUID) {
		String vmMoref = null;

		log.debug("Getting vm moref of VM whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			vmMoref = vmwareObj.getVMMorefID(vmName, vmUUID);
			if (vmMoref == null) {
				log.error("Failed to fing the moref of the vm " + vmName);
			}
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmMoref = vmwareObj.getVMMorefID(vmName, vmUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting VM's Moref");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting VM's Moref");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return vmMoref;
	}

	public String getVMVersion(String vmName, String vmUUID) {
		String vmVersion = null;

		log.debug("Getting vm version of VM whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			vmVersion = vmwareObj.getVMVersion(vmName, vmUUID);
			if (vmVersion == null) {
				log.error("Failed to fing the version of the vm " + vmName);
			}
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmVersion = vmwareObj.getVMVersion(vmName, vmUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting VM's version");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting VM's version.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return vmVersion;
	}

	public void powerOFFVM(String vmName, String vmUUID) {

		log.debug("Attempting to poweroff vm whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			vmwareObj.powerOffVM(vmName, vmUUID);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.powerOffVM(vmName, vmUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while powering off the VM.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while powering off the VM.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
	}

	public boolean powerONVM(String vmName, String vmUUID) {
		
		log.debug("Attempting to poweron VM whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			return (vmwareObj.powerOnVM(vmName, vmUUID));
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						return (vmwareObj.powerOnVM(vmName, vmUUID));
					} catch (Exception e1) {
						log.error("RC:Exception occured while powering ofn the VM.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while powering ofn the VM.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return false;
	}

	public boolean setInstanceUUID(String vmName, String vmUUID, String newUUID){
		
		log.debug("Attempting to set instance UUID " + newUUID +" for VM " + vmName + ", " + vmUUID);
		try {
			return vmwareObj.setInstanceUUID(vmName, vmUUID, newUUID);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						return vmwareObj.setInstanceUUID(vmName, vmUUID, newUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while setting instance UUID.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while setting instanceUUID");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return false;
	}

	public String[] getESXHostDataStoreList(String esxHost, String dcName) {
		ArrayList<String> dataStoreList = null;
		String[] esxDataStore = null;
		final ESXNode esxNode = new ESXNode();

		log.debug("Getting datstore list of esxNode " + esxHost);

		try {

			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			dataStoreList = vmwareObj.getESXHostDataStoreList(esxNode);
			if (dataStoreList == null) {
				log.error("Failed to get data store list for ESX node " + esxHost);
			} else {
				esxDataStore = new String[dataStoreList.size()];
				for (int i = 0; i < dataStoreList.size(); i++) {
					esxDataStore[i] = dataStoreList.get(i);
				}
			}

		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						dataStoreList = vmwareObj.getESXHostDataStoreList(esxNode);
						if (dataStoreList == null) {
							log.error("Failed to get data store list for ESX node " + esxHost);
						} else {
							esxDataStore = new String[dataStoreList.size()];
							for (int i = 0; i < dataStoreList.size(); i++) {
								esxDataStore[i] = dataStoreList.get(i);
							}
						}

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx data store list");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx data store list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return esxDataStore;
	}

	public void delCTKFileForVM(String esxHost, String dcName, String vmName, String vmUUID) {

		final ESXNode esxNode = new ESXNode();

		log.debug("Attempting to delete ctk files of VM " + vmName + " with instance UUID " + vmUUID + ", ESX host " + esxHost +
				", DC " + dcName);
		
		try {
			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			vmwareObj.delCTKFileForVM(esxNode, vmUUID, vmName);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						vmwareObj.delCTKFileForVM(esxNode, vmUUID, vmName);
					} catch (Exception e1) {
						log.error("RC:Exception occured while deleting ctk files.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while deleting ctk files.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
	}

	public String getESXHostVersion(String esxHost, String dcName) {
		String esxVersion = null;
		final ESXNode esxNode = new ESXNode();

		log.debug("Getting version for esxNode " + esxHost);
		
		try {

			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			esxVersion = vmwareObj.getESXHostVersion(esxNode);


		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						esxVersion = vmwareObj.getESXHostVersion(esxNode);

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx version");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx version");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return esxVersion;
	}
	
	public int getDatstoreBlockSize(String esxHost, String dcName, String dataStore){
		final ESXNode esxNode = new ESXNode();
		int blockSize = 0;
		
		log.debug("Attempting to get block size of data store " + dataStore);
		try {
			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			blockSize = vmwareObj.getDataStoreBlockSize(esxNode, dataStore);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						blockSize = vmwareObj.getDataStoreBlockSize(esxNode, dataStore);
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx data store blocksize");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx data store block size");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		
		return blockSize;
	}
	
	public ResPool_Info[] getESXresourcePoolList(String esxHost, String dcName){
		ArrayList<ResPool_Info> resPoolList = null;
		ResPool_Info[] esxResPool = null;
		final ESXNode esxNode = new ESXNode();

		log.debug("Getting datstore list of esxNode " + esxHost);

		try {

			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			resPoolList = vmwareObj.getresPool(esxNode);
			if (resPoolList == null) {
				log.error("Failed to get data store list for ESX node " + esxHost);
			} else {
				esxResPool = new ResPool_Info[resPoolList.size()];
				for (int i = 0; i < resPoolList.size(); i++) {
					esxResPool[i] = resPoolList.get(i);
				}
			}

		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						resPoolList = vmwareObj.getresPool(esxNode);
						if (resPoolList == null) {
							log.error("Failed to get data store list for ESX node " + esxHost);
						} else {
							esxResPool = new ResPool_Info[resPoolList.size()];
							for (int i = 0; i < resPoolList.size(); i++) {
								esxResPool[i] = resPoolList.get(i);
							}
						}

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx data store list");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx data store list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return esxResPool;

	}
	
	public Disk_Info[] getCurrentDiskURLs(String vmName, String vmUUID){
		ArrayList<Disk_Info> diskURL = null;
		Disk_Info diskInf[] = null;
		log.debug("Getting diskURL list of VM " + vmName + " with UUID " + vmUUID);
		
		try {

			diskURL = vmwareObj.getCurrentDiskInfo(vmName, vmUUID);
			if (diskURL == null) {
				log.error("Failed to get the diskURL's of vm " + vmName);
			} else {
				diskInf = new Disk_Info[diskURL.size()];
				for (int i = 0; i < diskURL.size(); i++) {
					diskInf[i] = new Disk_Info();
					diskInf[i].setdiskURL(diskURL.get(i).getdiskURL());
					diskInf[i].setchangeID(diskURL.get(i).getchangeID());
					diskInf[i].setDiskDeviceKey(diskURL.get(i).getDiskDeviceKey());
					diskInf[i].setDiskCompMode(diskURL.get(i).getDiskCompMode());
					diskInf[i].setDiskMode(diskURL.get(i).getDiskMode());
					diskInf[i].setSizeinKB(diskURL.get(i).getSizeinKB());
					diskInf[i].setDiskType(diskURL.get(i).getDiskType());
					diskInf[i].setIDEDisk(diskURL.get(i).isIDEDisk());
					diskInf[i].setSATADisk(diskURL.get(i).isSATADisk());
					
					// Both IDE and SATA flags set marks an NVMe disk
					if (diskInf[i].isIDEDisk()){
						if (diskInf[i].isSATADisk()){
							log.info("Disk " + diskURL.get(i).getdiskURL() + " is NVMe Disk");
						}
						else{
							log.info("Disk " + diskURL.get(i).getdiskURL() + " is IDE Disk");
						}
					}
					else{
						if (diskInf[i].isSATADisk()){
							log.info("Disk " + diskURL.get(i).getdiskURL() + " is SATA Disk");
						}
						else{
							log.info("Disk " + diskURL.get(i).getdiskURL() + " is SCSI Disk");
						}
					}
				}
			}

		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();

						diskURL = vmwareObj.getCurrentDiskInfo(vmName, vmUUID);
						if (diskURL == null) {
							log.error("Failed to get the diskURL's of vm " + vmName);
						} else {
							diskInf = new Disk_Info[diskURL.size()];
							for (int i = 0; i < diskURL.size(); i++) {
								diskInf[i] = new Disk_Info();
								diskInf[i].setdiskURL(diskURL.get(i).getdiskURL());
								diskInf[i].setchangeID(diskURL.get(i).getchangeID());
								diskInf[i].setDiskDeviceKey(diskURL.get(i).getDiskDeviceKey());
								diskInf[i].setDiskCompMode(diskURL.get(i).getDiskCompMode());
								diskInf[i].setDiskMode(diskURL.get(i).getDiskMode());
								diskInf[i].setSizeinKB(diskURL.get(i).getSizeinKB());
								diskInf[i].setDiskType(diskURL.get(i).getDiskType());
								diskInf[i].setIDEDisk(diskURL.get(i).isIDEDisk());
								diskInf[i].setSATADisk(diskURL.get(i).isSATADisk());
								
								if (diskInf[i].isIDEDisk()){
									if (diskInf[i].isSATADisk()){
										log.info("Disk " + diskURL.get(i).getdiskURL() + " is NVMe Disk");
									}
									else{
										log.info("Disk " + diskURL.get(i).getdiskURL() + " is IDE Disk");
									}
								}
								else{
									if (diskInf[i].isSATADisk()){
										log.info("Disk " + diskURL.get(i).getdiskURL() + " is SATA Disk");
									}
									else{
										log.info("Disk " + diskURL.get(i).getdiskURL() + " is SCSI Disk");
									}
								}
							}
						}

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting disk URL's");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting disk URL's");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return diskInf;

	}
}
