package com.ca.arcflash.ha.vmwaremanager;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostFileSystemMountInfo;
import com.vmware.vim25.HostFileSystemVolume;
import com.vmware.vim25.HostFileSystemVolumeInfo;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostInternetScsiTargetTransport;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostPlugStoreTopologyPath;
import com.vmware.vim25.HostScsiDisk;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostScsiTopologyInterface;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.HostVirtualNicManagerInfo;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.ScsiLunDurableName;
import com.vmware.vim25.VirtualNicManagerNetConfig;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Vim25BrowseManager implements VMwareBrowseManager {
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(FileManager.class);

	private VMMRHostFileSystemMountInfo HostFileSystemMountInfo2VMMRHostFileSystemMountInfo(
			HostFileSystemMountInfo mount) {
		VMMRHostFileSystemMountInfo vmrMount = new VMMRHostFileSystemMountInfo();
		VMMRHostFileSystemMountInfo.MountInfo innerMount = vmrMount.new MountInfo();
		VMMRHostFileSystemMountInfo.Volume innerVolume = vmrMount.new Volume();

		vmrMount.setvStorageSupport(mount.getVStorageSupport());

		HostMountInfo mountInfo = mount.getMountInfo();
		if (null != mountInfo) {
			innerMount.setAccessMode(mountInfo.getAccessMode());
			innerMount.setMounted(mountInfo.isMounted());
			innerMount.setPath(mountInfo.getPath());
		}

		HostFileSystemVolume fsVolume = mount.getVolume();
		if (null != fsVolume) {
			innerVolume.setName(fsVolume.getName());
			innerVolume.setType(fsVolume.getType());
		}

		vmrMount.setMountInfo(innerMount);
		vmrMount.setVolume(innerVolume);

		return vmrMount;
	}

	/*
	 * Method to get the file system mount info of the host: all of them when
	 * no name is given, otherwise the one whose volume has that name.
	 */
	private ArrayList<VMMRHostFileSystemMountInfo> getHostFileSystemMountInfo(ManagedObjectReference hostMor,
			String name) throws Exception {
		if (hostMor == null) {
			return null;
		}
		boolean isGetAll = false;
		if (name == null || name.isEmpty()) {
			isGetAll = true;
		}

		HostConfigInfo config = (HostConfigInfo) vmPropManager.getDynamicProperty(hostMor, "config");
		if (null == config) {
			log.error("Failed to get the host config");
			return null;
		}

		HostFileSystemVolumeInfo fsVolumeInfo = config.getFileSystemVolume();
		if (null == fsVolumeInfo) {
			log.error("Failed to get HostFileSystemVolumeInfo");
			return null;
		}

		List<HostFileSystemMountInfo> mountInfo = fsVolumeInfo.getMountInfo();
		if (null == mountInfo) {
			log.error("Failed to get HostFileSystemMountInfo");
			return null;
		}

		ArrayList<VMMRHostFileSystemMountInfo> vmrMountInfo = new ArrayList<VMMRHostFileSystemMountInfo>();
		for (HostFileSystemMountInfo mount : mountInfo) {
			if (isGetAll) {
				vmrMountInfo.add(HostFileSystemMountInfo2VMMRHostFileSystemMountInfo(mount));
			} else {
				if (name.equalsIgnoreCase(mount.getVolume().getName())) {
					vmrMountInfo.add(HostFileSystemMountInfo2VMMRHostFileSystemMountInfo(mount));
					break;
				}
			}
		}

		return vmrMountInfo;
	}

	private String ConvertStringtoWWN(String AdapterID) {
		char adapterString[] = AdapterID.toCharArray();
		String wwnID = "";
		for (int i = 0; i < adapterString.length; i = i + 2) {
			if (i != 0) {
				wwnID = wwnID + ':';
			}
			wwnID = wwnID + adapterString[i] + adapterString[i + 1];
		}
		return wwnID;
	}

	/*
	 * Method to get the Network address details.
	 */
	private ArrayList<HostIpConfig> getHostNetworkDetails(ManagedObjectReference hostMor) throws Exception {

		if (hostMor == null) {
			return null;
		}

		DatastoreConfig dsConfig = null;
		ArrayList<HostIpConfig> hotipConfig = new ArrayList<HostIpConfig>();

		HostConfigInfo configInfo = (HostConfigInfo) vmPropManager.getDynamicProperty(hostMor, "config");
		List<HostVirtualNic> nics = configInfo.getNetwork().getVnic();
		for (int j = 0; j < nics.size(); j++) {
			if (nics.get(j).getClass().getCanonicalName().indexOf("HostVirtualNic") != -1) {
				HostVirtualNic vnic = (HostVirtualNic) nics.get(j);

				hotipConfig.add(vnic.getSpec().getIp());
			}
		}

		return hotipConfig;
	}

	/*
	 * Method to get the Network address details.
	 */
	private Map<String, HostIpConfig> getHostkernelAdaptersIP(ManagedObjectReference hostMor, boolean tagEnabled)
			throws Exception {

		if (hostMor == null) {
			return null;
		}

		DatastoreConfig dsConfig = null;
		Map<String, HostIpConfig> hotipConfig = new HashMap<String, HostIpConfig>();

		HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostMor,
				"configManager");
		if (configManager == null) {
			log.error("Failed to get reference of Configuration Manager");
			return null;
		}

		ManagedObjectReference vNICManager = configManager.getVirtualNicManager();
		if (vNICManager == null) {
			log.error("Failed to get reference of Virtual NIC Manager");
			return null;
		}

		HostVirtualNicManagerInfo vNicQueryInfo = (HostVirtualNicManagerInfo) vmPropManager
				.getDynamicProperty(vNICManager, "info");
		List<VirtualNicManagerNetConfig> vNetConfig = vNicQueryInfo.getNetConfig();

		if (!tagEnabled) {
			List<HostVirtualNic> vhNIC = vNetConfig.get(0).getCandidateVnic();
			for (int j = 0; j < vhNIC.size(); j++) {
				if (vhNIC.get(j).getClass().getCanonicalName().indexOf("HostVirtualNic") != -1) {
					hotipConfig.put(vhNIC.get(j).getDevice(), vhNIC.get(j).getSpec().getIp());
				}
			}
		} else {
			List<String> selectedVNics = null;
			for (int j = 0; j < vNetConfig.size(); j++) {
				if (vNetConfig.get(j).getNicType().compareTo("vSphereBackupNFC") == 0) {
					selectedVNics = vNetConfig.get(j).getSelectedVnic();
					if (selectedVNics == null) {
						log.info("No VMkernel adapter was tagged with vSphereBackupNFC");
						return null;
					}
					List<HostVirtualNic> vhNIC = vNetConfig.get(j).getCandidateVnic();
					for (int jj = 0; jj < vhNIC.size(); jj++) {
						for (String t : selectedVNics) {
							if (t.compareTo(vhNIC.get(jj).getKey()) == 0) {
								hotipConfig.put(vhNIC.get(jj).getDevice(), vhNIC.get(jj).getSpec().getIp());
							}
						}
					}
				}
			}
			if (hotipConfig.size() <= 0 || selectedVNics == null) {
				log.info("Either vSphereBackupNFC is not supported or, No VMkernel adapter was tagged.");
			}
		}

		return hotipConfig;
	}

	private String ModifyHostVSphereBackupNFCTag(ManagedObjectReference hostMor, String vmKernel, boolean tagEnabled)
			throws Exception {

		if (hostMor == null || vmKernel.isEmpty()) {
			return "Input parameters are empty";
		}
		HostConfigManager configManager = (HostConfigManager) vmPropManager.getDynamicProperty(hostMor,
				"configManager");
		if (configManager == null) {
			log.error("Failed to get reference of Configuration Manager");
			return "Failed to get reference of Configuration Manager";
		}

		ManagedObjectReference vNICManager = configManager.getVirtualNicManager();
		if (vNICManager == null) {
			log.error("Failed to get reference of Virtual NIC Manager");
			return "Failed to get reference of Virtual NIC Manager";
		}

		VirtualNicManagerNetConfig vNetConfig = vmPropManager.getServiceInstance().queryNetConfig(vNICManager,
				"vSphereBackupNFC");

		List<HostVirtualNic> vhNIC = vNetConfig.getCandidateVnic();
		String deviceKey = null;
		boolean isValid = false;
		for (int jj = 0; jj < vhNIC.size(); jj++) {
			if (vmKernel.compareTo(vhNIC.get(jj).getDevice()) == 0) {
				isValid = true;
				deviceKey = vhNIC.get(jj).getKey();
			}
		}

		if (!isValid) {
			log.error(vmKernel + "is not a valid kernel adapter.");
			return vmKernel + "is not a valid kernel adapter.";
		}

		boolean isSelected = false;
		List<String> selectedVNics = vNetConfig.getSelectedVnic();

		if (selectedVNics.size() > 0) {
			for (String t : selectedVNics) {
				if (t.compareTo(deviceKey) == 0) {
					isSelected = true;
				}
			}
		}

		if (tagEnabled) {
			if (!isSelected) {
				vmPropManager.getServiceInstance().selectVnicForNicType(vNICManager, "vSphereBackupNFC", vmKernel);
			}
		} else {
			if (isSelected) {
				vmPropManager.getServiceInstance().deselectVnicForNicType(vNICManager, "vSphereBackupNFC", vmKernel);
			}
		}

		return "success";
	}

	/*
	 * Method to get the datastore details.
	 */
	private DatastoreConfig getDataStoreDetails(ManagedObjectReference hostMor, String dataStoreName) throws Exception {

		if (hostMor == null) {
			return null;
		}

		DatastoreConfig dsConfig = null;

		List<ManagedObjectReference> datastores = (List<ManagedObjectReference>) vmPropManager
				.getDynamicProperty(hostMor, "datastore");
		int i = 0;
		if (datastores.size() == 0) {
			log.error("Datastore size of ds " + dataStoreName + " is set to null.");
			return null;
		}
		while (i < datastores.size()) {
			String dsName = (String) vmPropManager.getDynamicProperty(datastores.get(i), "name");
			if ((dsName != null) && (dsName.contentEquals(dataStoreName))) {
				DatastoreSummary dsSummary = (DatastoreSummary) vmPropManager.getDynamicProperty(datastores.get(i),
						"summary");

				log.error("Data store " + dataStoreName + " is of type " + dsSummary.getType());

				if (dsSummary.getType().equalsIgnoreCase("VMFS")) {
					VmfsDatastoreInfo dsInfo = (VmfsDatastoreInfo) vmPropManager.getDynamicProperty(datastores.get(i),
							"info");
					if (dsInfo != null) {
						HostVmfsVolume hvmfsVol = dsInfo.getVmfs();
						if (hvmfsVol != null) {
							dsConfig = new DatastoreConfig();
							dsConfig.setDsType(dsSummary.getType());
							dsConfig.setDataStoreName(dsSummary.getName());
							dsConfig.setDsGUID(hvmfsVol.getUuid());

							List<HostScsiDiskPartition> scsidiskPart = hvmfsVol.getExtent();
							if (scsidiskPart != null) {
								dsConfig.setDiskName(scsidiskPart.get(0).getDiskName());
							}

							HostConfigInfo configInfo = (HostConfigInfo) vmPropManager.getDynamicProperty(hostMor,
									"config");
							List<ScsiLun> luns = configInfo.getStorageDevice().getScsiLun();

							String scsiDiskKey = null;
							for (int j = 0; j < luns.size(); j++) {
								if (luns.get(j).getClass().getCanonicalName().indexOf("HostScsiDisk") != -1) {
									HostScsiDisk scsiDisk = (HostScsiDisk) luns.get(j);
									if (scsiDisk.getCanonicalName().contentEquals(dsConfig.getDiskName())) {
										dsConfig.setVendorName(scsiDisk.getVendor());
										
										List<ScsiLunDurableName> listScsiLunDurableName  = scsiDisk.getAlternateName();
										for (int k = 0; k < listScsiLunDurableName.size(); k++) {
											if (listScsiLunDurableName.get(k).getNamespace()
													.equalsIgnoreCase("SERIALNUM")) {

												List<Byte> serinum = listScsiLunDurableName.get(k).getData();
												byte[] byteArray = new byte[serinum.size()];
												for (int index = 0; index < serinum.size(); index++) {
													byteArray[index] = serinum.get(index);
												}
												String value = new String(byteArray);
												value = value.trim();
												log.info("Data store name::" + dataStoreName);
												log.info("Data store's array serial number::" + value);
												dsConfig.setSerialNum(value);
											}
										}

										scsiDiskKey = scsiDisk.getKey();
										break;
									}
								}
							}

							if (scsiDiskKey != null) {
								int TargetNumber = 0;
								String adapter = null;
								List<HostPlugStoreTopologyPath> path = configInfo.getStorageDevice()
										.getPlugStoreTopology().getPath();
								String scsiDiskKeyTopology = scsiDiskKey.replace("ScsiDisk",
										"PlugStoreTopology.Device");

								for (int j = 0; j < path.size(); j++) {
									String scsiDisk = path.get(j).getDevice();
									if ((scsiDisk != null) && (scsiDisk.contentEquals(scsiDiskKeyTopology))) {
										adapter = path.get(j).getAdapter();
										String TargetName = path.get(j).getName();
										dsConfig.setLunNumber(path.get(j).getLunNumber());
										TargetNumber = path.get(j).getTargetNumber();
										break;
									}
								}

								if (adapter != null) {
									List<HostScsiTopologyInterface> scsiTopologyIntf = configInfo.getStorageDevice()
											.getScsiTopology().getAdapter();
									String adapterScsiTopology = adapter.replace("PlugStoreTopology.Adapter",
											"ScsiTopology.Interface");
									for (int j = 0; j < scsiTopologyIntf.size(); j++) {
										boolean isTargetSCSIInterface = scsiTopologyIntf.get(j).getKey()
												.contentEquals(adapterScsiTopology);
										if (isTargetSCSIInterface) {
											List<HostScsiTopologyTarget> target = scsiTopologyIntf.get(j).getTarget();
											boolean isAtleastOneTransportFound = false;
											for (int k = 0; k < target.size(); k++) {
												if (target.get(k).getTransport().getClass().getCanonicalName()
														.indexOf("HostInternetScsiTargetTransport") != -1
														&& target.get(k).getTarget() == TargetNumber) {

													HostInternetScsiTargetTransport transport = (HostInternetScsiTargetTransport) target
															.get(k).getTransport();
													if (transport.getAddress() != null) {
														adapterScsiTopology = adapter.replace(
																"PlugStoreTopology.Adapter", "InternetScsiHba");
														dsConfig.setSrvAddress(transport.getAddress().get(0).substring(
																0, transport.getAddress().get(0).indexOf(':')));
														dsConfig.srvAddressList.add(dsConfig.getSrvAddress());
														dsConfig.setExternalStorage(true);
														log.info("Data store " + dsConfig.dataStoreName
																+ " is marked as external storage.");
														isAtleastOneTransportFound = true;
														dsConfig.setiScsiName(transport.getIScsiName());
													} else {
														if (isAtleastOneTransportFound != true) {
															log.info("Data store " + dsConfig.dataStoreName
																	+ " is marked as internal storage.");
															dsConfig.setExternalStorage(false);
															break;
														}
													}
												} else if (target.get(k).getTransport().getClass()
														.getCanonicalName()
														.indexOf("HostFibreChannelTargetTransport") != -1
														&& target.get(k).getTarget() == TargetNumber) {
													if (isAtleastOneTransportFound != true) {
														adapterScsiTopology = adapter
																.replace("PlugStoreTopology.Adapter", "FibreChannelHba");
														dsConfig.setExternalStorage(true);
														log.info("Data store " + dsConfig.dataStoreName
																+ " is marked as external storage.");
														break;
													}
												} else if (target.get(k).getTransport().getClass()
														.getCanonicalName()
														.indexOf("HostFibreChannelOverEthernetTargetTransport") != -1
														&& target.get(k).getTarget() == TargetNumber) {
													log.info("inside HostFibreChannelOverEthernetTargetTransport");
													if (isAtleastOneTransportFound != true) {
														adapterScsiTopology = adapter
																.replace("PlugStoreTopology.Adapter",
																		"FibreChannelOverEthernetHba");
														dsConfig.setExternalStorage(true);
														log.info("Data store " + dsConfig.dataStoreName
																+ " is marked as external storage.");
														break;
													}
												}
											}

											log.info("dsConfig.srvAddressList : "
													+ dsConfig.srvAddressList.toString());

											break;
										}
									}

									List<HostHostBusAdapter> hostBusAdapter = configInfo.getStorageDevice()
											.getHostBusAdapter();
									for (int j = 0; j < hostBusAdapter.size(); j++) {
										if (hostBusAdapter.get(j).getClass().getCanonicalName()
												.indexOf("HostInternetScsiHba") != -1
												&& hostBusAdapter.get(j).getKey().contentEquals(adapterScsiTopology)) {
											HostInternetScsiHba hbaDetails = (HostInternetScsiHba) hostBusAdapter
													.get(j);
											dsConfig.setWwnID(hbaDetails.getIScsiName());
											break;
										} else if (hostBusAdapter.get(j).getClass().getCanonicalName()
												.indexOf("HostFibreChannelHba") != -1
												&& hostBusAdapter.get(j).getKey().contentEquals(adapterScsiTopology)) {
											long wwnNamelong = ((HostFibreChannelHba) hostBusAdapter.get(j))
													.getPortWorldWideName();
											log.info("wwnNamelonge :" + wwnNamelong);
											String wwnName = Long.toHexString(wwnNamelong);
											log.info("after conversion to hex :" + wwnName);
											dsConfig.setWwnID(ConvertStringtoWWN(wwnName));
											break;
										} else if (hostBusAdapter.get(j).getClass().getCanonicalName()
												.indexOf("HostFibreChannelOverEthernetHba") != -1
												&& hostBusAdapter.get(j).getKey().contentEquals(adapterScsiTopology)) {
											long wwnNamelong = ((HostFibreChannelHba) hostBusAdapter.get(j))
													.getPortWorldWideName();
											log.info("wwnNamelonge :" + wwnNamelong);
											String wwnName = Long.toHexString(wwnNamelong);
											log.info("after conversion to hex :" + wwnName);
											dsConfig.setWwnID(ConvertStringtoWWN(wwnName));
											break;
										}
									}
								} else {
									log.error("adapter is not valid for Data store " + dataStoreName);
									return null;
								}
							} else {
								log.error("scsidiskKey is not valid for Data store " + dataStoreName);
								return null;
							}
						} else {
							log.error("hvmfsVol is not valid for Data store " + dataStoreName);
							return null;
						}
					} else {
						log.error("dsInfo is not valid for Data store " + dataStoreName);
						return null;
					}
				} else if (dsSummary.getType().contains("NFS")) {
					dsConfig = new DatastoreConfig();
					dsConfig.setDsType(dsSummary.getType());
					dsConfig.setDataStoreName(dsSummary.getName());
					dsConfig.setExternalStorage(true);
					log.error("Data store " + dataStoreName + " is marked as external storage.");

					NasDatastoreInfo dsInfo = (NasDatastoreInfo) vmPropManager.getDynamicProperty(datastores.get(i),
							"info");
					if (dsInfo != null) {
						HostNasVolume nasVolume = dsInfo.getNas();
						dsConfig.setSrvAddress(nasVolume.getRemoteHost());
						dsConfig.srvAddressList.add(dsConfig.getSrvAddress());
						dsConfig.setWwnID(nasVolume.getRemotePath());
					}
				} else if (dsSummary.getType().equalsIgnoreCase("vvol")) {
					dsConfig = new DatastoreConfig();
					dsConfig.setDsType(dsSummary.getType());
					dsConfig.setDataStoreName(dsSummary.getName());
					dsConfig.setExternalStorage(false);
					log.error("Data store " + dataStoreName + " is vvol storage.");
				} else {
					log.error("Data store " + dataStoreName + " is marked as internal storage.");
					return null;
				}
				break;
			}
			i++;
		}

		return dsConfig;
	}

	/*
	 * End of getDataStoreDetails
	 */
}
