package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * The snapshot model of one VM: for each production machine (VirtualMachineInfo,
 * by afguid) the snapshots taken for it. It is kept as RegUtils.SNAPSHOT_XML_FILE
 * (a SnapshotsWrapper written with JAXB) in the VM's folder on its datastore.
 * One instance a VM; initizlize() loads the file, put/replace write it back.
 */
public class VMwareSnapshotModelManager {

	private static Logger log = Logger.getLogger(VMwareSnapshotModelManager.class);
	private static final Map<String, VMwareSnapshotModelManager> instances = new HashMap<String, VMwareSnapshotModelManager>();

	private CAVirtualInfrastructureManager vmwareObj;
	private final String vmName;
	private final String vmUUID;
	private SnapshotsWrapper model = new SnapshotsWrapper();

	private VMwareSnapshotModelManager(String vmName, String vmUUID) {
		this.vmName = vmName;
		this.vmUUID = vmUUID;
	}

	public static synchronized VMwareSnapshotModelManager getManagerInstance(CAVirtualInfrastructureManager vmwareObj,
			String vmName, String vmUUID) {
		String key = vmUUID + "|" + vmName;
		VMwareSnapshotModelManager mgr = instances.get(key);
		if (mgr == null) {
			mgr = new VMwareSnapshotModelManager(vmName, vmUUID);
			instances.put(key, mgr);
		}
		mgr.vmwareObj = vmwareObj; // the connection may have been re-established
		return mgr;
	}

	// loads the model from the content of the model file; no content gives an empty model
	public synchronized void initizlize(InputStream iStream) throws Exception {
		SnapshotsWrapper read = RegUtils.unmarshal(iStream, SnapshotsWrapper.class);
		model = (read == null) ? new SnapshotsWrapper() : read;
	}

	// afguid of the production machine that the model holds snapshots for ("" when it holds none)
	public synchronized String getProductionServerAFGUID() {
		for (VirtualMachineInfo vmi : model.getSnaps().keySet()) {
			return vmi.getAfguid();
		}
		return "";
	}

	public synchronized VirtualMachineInfo getInternalVMInfo(String afguid) {
		for (VirtualMachineInfo vmi : model.getSnaps().keySet()) {
			if (vmi.getAfguid().equals(afguid)) {
				return vmi;
			}
		}
		return null;
	}

	// a copy of the snapshots recorded for afguid (empty when none)
	public synchronized SortedSet<VMSnapshotsInfo> getSnapshots(String afguid) {
		SortedSet<VMSnapshotsInfo> result = new TreeSet<VMSnapshotsInfo>();
		VirtualMachineInfo vmi = getInternalVMInfo(afguid);
		if (vmi != null) {
			result.addAll(model.getSnaps().get(vmi));
		}
		return result;
	}

	// number for the next snapshot: one more than the highest recorded
	public synchronized long getSnapNo() {
		long max = 0;
		for (SortedSet<VMSnapshotsInfo> snaps : model.getSnaps().values()) {
			for (VMSnapshotsInfo snap : snaps) {
				max = Math.max(max, snap.getSnapNo());
			}
		}
		return max + 1;
	}

	public synchronized boolean putSnapShot(VirtualMachineInfo vmi, SortedSet<VMSnapshotsInfo> snapshots) throws Exception {
		model.getSnaps().put(vmi, new TreeSet<VMSnapshotsInfo>(snapshots));
		return save();
	}

	public synchronized boolean replaceSnapshots(VirtualMachineInfo vmi, SortedSet<VMSnapshotsInfo> snapshots) throws Exception {
		model.getSnaps().remove(vmi);
		return putSnapShot(vmi, snapshots);
	}

	// writes the model file into the VM's folder
	private boolean save() throws Exception {
		byte[] xml = RegUtils.marshal(model).getBytes(StandardCharsets.UTF_8);
		log.debug("Saving " + RegUtils.SNAPSHOT_XML_FILE + " of VM " + vmName);
		return vmwareObj.putVMConfig(vmName, vmUUID, RegUtils.SNAPSHOT_XML_FILE, new ByteArrayInputStream(xml));
	}
}
