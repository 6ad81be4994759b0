// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, which extends DynamicData, this stub has no superclass beyond Object.
 */
public class HostStorageDeviceInfo {

	private List<ScsiLun> scsiLun;
	private List<HostHostBusAdapter> hostBusAdapter;
	private HostPlugStoreTopology plugStoreTopology;
	private HostScsiTopology scsiTopology;

	public List<ScsiLun> getScsiLun() {
		if (scsiLun == null) {
			scsiLun = new ArrayList<ScsiLun>();
		}
		return scsiLun;
	}

	public List<HostHostBusAdapter> getHostBusAdapter() {
		if (hostBusAdapter == null) {
			hostBusAdapter = new ArrayList<HostHostBusAdapter>();
		}
		return hostBusAdapter;
	}

	public HostPlugStoreTopology getPlugStoreTopology() {
		return plugStoreTopology;
	}

	public void setPlugStoreTopology(HostPlugStoreTopology value) {
		this.plugStoreTopology = value;
	}

	public HostScsiTopology getScsiTopology() {
		return scsiTopology;
	}

	public void setScsiTopology(HostScsiTopology value) {
		this.scsiTopology = value;
	}
}
