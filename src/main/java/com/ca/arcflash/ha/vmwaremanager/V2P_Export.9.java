package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.vmware.vim25.GuestProcessInfo;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class V2P_Export {

	private CAVirtualInfrastructureManager vmwareObj = null;
	private static Logger log;
	
	public int cleanupHotAddedDisksAndConsolidateSnapshot(
			String esxHost,
			List<String> proxyVMIPList,
			List<String> proxyHotAddedDiskURLs,
			String protectedVMInstanceUUID) {
		boolean result = false;
		try {
			result = vmwareObj
					.cleanupHotAddedDisksAndConsolidateSnapshot(esxHost,
							proxyVMIPList, proxyHotAddedDiskURLs,
							protectedVMInstanceUUID);

		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj
								.cleanupHotAddedDisksAndConsolidateSnapshot(
										esxHost, proxyVMIPList,
										proxyHotAddedDiskURLs,
										protectedVMInstanceUUID);
						log.error("Exception occured and handled while cleanupHotAddedDisksAndConsolidateSnapshot");
					} catch (Exception e1) {
						log.error("Exception occured while cleanupHotAddedDisksAndConsolidateSnapshot",
								e1);
					}
				}
			}
			log.error("Exception occured while cleanupHotAddedDisksAndConsolidateSnapshot : "
					+ e.toString(), e);
		}
		log.debug("result = " + result);
		return result ? 0 : (-1);
	}

	public VM_Info getVMInfoByMoId(String vmMoId) {
		VM_Info result = null;
		log.debug("vmMoId =" + vmMoId);
		try {
			result = vmwareObj.getVMInfoByMoId(vmMoId);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj.getVMInfoByMoId(vmMoId);
						log.error("Exception occured and handled");
					} catch (Exception e1) {
						log.error("Exception occured", e1);
					}
				}
			}
			log.error("Exception occured : " + e.toString(), e);
		}
		return result;
	}

	
	// Host and VM sessions for guest operations
	protected static Map<Integer, VMwarePropertyManager> _mapVixSess = new HashMap<Integer, VMwarePropertyManager>();
	protected static int _iVixSessNext = 1;
	protected static Map<Integer, Integer> _mapEsxVM = new HashMap<Integer, Integer>();


    public String getLastError(int iSess) {
    	String strLastError = "";
    	int iEsxSess = iSess;
    	// session ids above 0x70000000 are VM sessions, mapped to their host session
    	if(iSess > 0x70000000){
    		iEsxSess = _mapEsxVM.get(iSess);
    	}
    	VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
    	if(iSess > 0x70000000){
    		strLastError = vmpm.getVMLastError(iSess);
    	} else {
    		strLastError = vmpm.getLastError();
    	}
    	return strLastError;
    }


    public int connectToHost(String hostName, int port, String hostUser, String hostPassword) {
    	int iEsxSess = 0;
    	initLog();

    	VMwarePropertyManager vmpm = new VMwarePropertyManager();
    	boolean rc = vmpm.connectToESX(hostName, port, hostUser, hostPassword);
    	if(rc){
	    	iEsxSess = _iVixSessNext++;
			_mapVixSess.put(iEsxSess, vmpm);
    	}
    	return iEsxSess;
    }

    public int disconnectFromHost(int iEsxSess) {
		int rc = 0;
		VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null == vmpm){
			rc = -11;
		} else {
			_mapVixSess.remove(iEsxSess);
		}
		return rc;
	}

	public int getVMEsxVersion(int iEsxSess, String vmxPath) {
		int nVersion = 0;
		VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			nVersion = vmpm.getESXVersionByVmxPath(vmxPath);
		}
		return nVersion;
	}

    public int openVM(int iEsxSess, String vmName) {
    	LogUtils.addAppender();
    	int iVMSess = 0;
    	VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			iVMSess = vmpm.openVM(vmName);
			if(iVMSess > 0) {
				_mapEsxVM.put(iVMSess, iEsxSess);
			}
		}
    	return iVMSess;
    }

    public int loginVM(int iVMSess, String vmName, String vmUser, String vmPassword, boolean onInteractiveSession) {
    	int rc = 0;
    	int iEsxSess = _mapEsxVM.get(iVMSess);
    	VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.loginVM(vmName, null, iVMSess, vmUser, vmPassword, onInteractiveSession);
		}
    	return rc;
    }

    public int logoutVM(int iVMSess){
    	_mapEsxVM.remove(iVMSess);
    	LogUtils.removeAppender();
    	return 0;
    }

	public int runProcessInGuest(int iVMSess, String exeName, String exeParam, boolean onInteractiveSession){
		int rc = 0;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.runProcessInGuest(iVMSess, exeName, exeParam, onInteractiveSession);
			if(nrc < 0) {
				rc = -21;
			}
		}
		return rc;
	}

	public int waitForProcessToExit(int iVMSess){
		int rc = 0;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.waitForProcessToExit(iVMSess);
			if(nrc < 0) {
				rc = -21;
			}
		}
		return rc;
	}

	public boolean isProcessExit(int iVMSess){
		boolean rc = false;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = true;
		} else {
			rc = vmpm.isProcessExit(iVMSess);
		}
		return rc;
	}

	public GuestProcessInfo[] listProcessInGuest(int iVMSess){
		GuestProcessInfo[] arrayProcess = null;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			arrayProcess = vmpm.listProcessInGuest(iVMSess);
		}
		return arrayProcess;
	}

	public int uploadFileToGuest(int iVMSess, String localFilePath, String filePathInVM, boolean overwrite){
		int rc = 0;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.uploadFileToGuest(iVMSess, localFilePath, filePathInVM, overwrite);
			if(nrc < 0) {
				rc = -21;
			}
		}
		return rc;
	}

	public int downloadFileFromGuest(int iVMSess, String filePathInVM, String localFilePath){
    	int rc = 0;
    	int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.downloadFileFromGuest(iVMSess, filePathInVM, localFilePath);
			if(nrc < 0) {
				rc = -21;
			}
		}
    	return rc;
    }

    public int deleteFileInGuest(int iVMSess, String filePathInVM){
		int rc = 0;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.deleteFileInGuest(iVMSess, filePathInVM);
			if(nrc < 0) {
				rc = -21;
			}
		}
    	return rc;
    }

    public boolean fileExistInGuest(int iVMSess, String filePathInVM){
    	boolean rc = false;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.fileExistInGuest(iVMSess, filePathInVM);
		}
    	return rc;
    }

    public int createDirectoryInGuest(int iVMSess, String pathInVM){
    	int rc = 0;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.createDirectoryInGuest(iVMSess, pathInVM);
		}
    	return rc;
    }

    public int deleteDirectoryInGuest(int iVMSess, String pathInVM){
		int rc = 0;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.deleteDirectoryInGuest(iVMSess, pathInVM);
		}
    	return rc;
    }

    public boolean directoryExistInGuest(int iVMSess, String pathInVM){
		boolean rc = false;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.directoryExistInGuest(iVMSess, pathInVM);
		}
    	return rc;
    }

    public File_Info[] listFileInGuest(int iVMSess, String filePath, String pattern) {
		File_Info[] arrayFile = null;
		int iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			arrayFile = vmpm.listFileInGuest(iVMSess, filePath, pattern);
		}
		return arrayFile;
    }

	  public static void VixTest(){
	  }

	public int setVMDiskInfo(List<Disk_Info> diskInfoList) {
		int nResult = -1;
		log.debug("diskInfoList = " + diskInfoList.size());
		try {
			vmwareObj.setVMDiskInfo(diskInfoList);
			nResult = 0;
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.setVMDiskInfo(diskInfoList);
						nResult = 0;
						log.error("Exception occured and handled while setVMDiskInfo");
					} catch (Exception e1) {
						log.error("Exception occured while setVMDiskInfo");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while setVMNetworkConfigInfo : "
					+ e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("setVMNetworkConfigInfo nResult = " + nResult);
		return nResult;
	}

	List<String> getESXHostsByDatastoreMoRef(String datastoreMoRef) {
		List<String> result = null;
		log.debug("datastoreMoRef =" + datastoreMoRef);
		try {
			result = vmwareObj.getESXHostsByDatastoreMoRef(datastoreMoRef);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj
								.getESXHostsByDatastoreMoRef(datastoreMoRef);
						log.error("Exception occured and handled");
					} catch (Exception e1) {
						log.error("Exception occured", e1);
					}
				}
			}
			log.error("Exception occured : " + e.toString(), e);
		}
		return result;
	}

	public int setVMCpuMemory(int numCPU, int numCoresPerSocket, long memoryMB) {
		log.debug(String.format(
				"numCPU = %d, numCoresPerSocket = %d, memoryMB = %d", numCPU,
				numCoresPerSocket, memoryMB));
		int result = 0;
		try {
			vmwareObj.setVMCpuMemory(numCPU, numCoresPerSocket, memoryMB);
		} catch (Exception e) {
			log.error(
					String.format(
							"Failed to set numCPU = %d, numCoresPerSocket = %d, memoryMB = %d",
							numCPU, numCoresPerSocket, memoryMB), e);
			result = -1;
		}
		log.debug("nResult = " + result);
		return result;
	}

	/**
	 * Returns data store details
	 * 
	 * @return datastore Config
	 */

	public DatastoreConfig getDataStoreDetails(String esxHost, String dcName,
			String dataSotreName) {
		ESXNode esxNode = new ESXNode();
		DatastoreConfig dsConfig = null;

		log.debug("Getting DS Info info for " + dataSotreName);
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}
			dsConfig = vmwareObj.getDataStoreDetails(esxNode, dataSotreName);
			if (dsConfig != null) {
				return dsConfig;
			} else {
				log.error("Failed to get ds info for " + dataSotreName);
				return null;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						dsConfig = vmwareObj.getDataStoreDetails(esxNode,
								dataSotreName);
						if (dsConfig != null) {
							return dsConfig;
						} else {
							log.error("Failed to get ds info for "
									+ dataSotreName);
							return null;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting ds info");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return dsConfig;
					}
				}
			} else {
				log.error("Exception occured while getting ds info");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return dsConfig;
			}
		}
		return dsConfig;
	}

	/**
	 * rescans all adapters
	 */
	public void rescanAllHBA(String esxHost, String dcName, Boolean isAllNodes) {
		log.debug("Rescanning HBA ...");
		ESXNode esxNode = new ESXNode();
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				vmwareObj.rescanAllHBA(esxNode, isAllNodes);
			} else {
				log.error("Ivalid ESX Host to perform this operation.");
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.rescanAllHBA(esxNode, isAllNodes);
					} catch (Exception e1) {
						log.error("RC:Exception occured while rescanning HBA");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while rescanning HBA");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
	}

	/**
	 * Mounts a clone of the datastore with the given GUID
	 * 
	 * @return String - mounted clone datastore name
	 */
	public String addCloneDataStore(String esxHost, String dcName,
			String dataStoreGUID) {
		ESXNode esxNode = new ESXNode();
		String cloneDSName = null;

		log.debug("Mounting clone of DS whose GUID is  " + dataStoreGUID);
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}
			cloneDSName = vmwareObj.addCloneDatastore(esxNode, dataStoreGUID);
			if (cloneDSName != null) {
				return cloneDSName;
			} else {
				log.error("Failed to get ds info for " + dataStoreGUID);
				return null;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						cloneDSName = vmwareObj.addCloneDatastore(esxNode,
								dataStoreGUID);
						if (cloneDSName != null) {
							return cloneDSName;
						} else {
							log.error("Failed to get ds info for "
									+ dataStoreGUID);
							return null;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting ds list");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return cloneDSName;
					}
				}
			} else {
				log.error("Exception occured while getting ds list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return cloneDSName;
			}
		}
		return cloneDSName;
	}

	/**
	 * Unmounts data store
	 * 
	 * @return boolean
	 */

	public boolean UnmountDatastore(String esxHost, String dcName,
			String dataStoreName) {
		ESXNode esxNode = new ESXNode();
		boolean unMountResult = false;

		log.debug("Unmounting clone of DS whose GUID is  " + dataStoreName);
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}
			unMountResult = vmwareObj.UnmountDatastore(esxNode, dataStoreName);
			if (unMountResult) {
				return unMountResult;
			} else {
				log.error("Failed to unmount clone of DS whose GUID is "
						+ dataStoreName);
				return false;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						unMountResult = vmwareObj.UnmountDatastore(esxNode,
								dataStoreName);
						if (unMountResult) {
							return unMountResult;
						} else {
							log.error("Failed to unmount clone of DS whose GUID is "
									+ dataStoreName);
							return false;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while unmounting data store");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return unMountResult;
					}
				}
			} else {
				log.error("Exception occured while unmounting data store");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return unMountResult;
			}
		}
		return unMountResult;
	}

	public String createApplianceVM(String esxHost, String dcName, String vmName) {
		String applianceVMName = null;

		log.debug("Creating appliance VM on  " + esxHost);

		ESXNode esxNode = new ESXNode();
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				applianceVMName = vmwareObj.createApplianceVM(esxNode, vmName);
				if (applianceVMName != null) {
					return applianceVMName;
				} else {
					log.error("Failed to create appliance VM on "
							+ esxNode.getEsxName());
					return null;
				}
			} else {
				log.error("Invalid ESX Host to perform this operation.");
				return null;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						applianceVMName = vmwareObj.createApplianceVM(esxNode,
								vmName);
						if (applianceVMName != null) {
							return applianceVMName;
						} else {
							log.error("Failed to create appliance VM on "
									+ esxNode.getEsxName());
							return null;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while creating appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return applianceVMName;
					}
				}
			} else {
				log.error("Exception occured while creating appliance VM");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return applianceVMName;
			}
		}
		return applianceVMName;
	}
}
