/*
 * Checks datastore and storage reads in two ways: through the export facade, which names hosts and
 * datacenters by string, and through the manager, which takes ESXNode objects from its host list.
 * Other tests mount, refresh and remove an NFS datastore, add and unmount a resignatured copy of a
 * snapshot LUN, add and remove a host network, and pass in unknown hosts and datastores. Sizes are
 * bytes, divided by GB to compare whole gigabytes.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.ESXDatastore;
import com.ca.arcflash.ha.vmwaremanagerIntf.NasDatastore;

public class DatastoresTest extends StandinTestBase {

	private static final long GB = 1L << 30;

	/**
	 * Returns the first node with that ESX name, or null when the list has none, and callers here
	 * use the result directly.
	 */
	private static ESXNode node(CAVirtualInfrastructureManager manager, String esxName) throws Exception {
		for (ESXNode node : manager.getESXNodeList())
			if (node.getEsxName().equals(esxName))
				return node;
		return null;
	}

	private String dc(String esxName) throws Exception {
		// The datacenter id that the export calls take, read from the host list of a fresh
		// connection.
		return node(connect(VCENTER), esxName).getDataCenter();
	}

	private static List<String> names(VMwareInfrastructureEntityInfo entity) {
		List<String> names = new ArrayList<String>();
		for (VMwareInfrastructureEntityInfo child : entity.getChildren())
			names.add(child.getName());
		return names;
	}

	@Test
	public void facadeReads() throws Exception {
		String dc = dc("esx01.local");
		assertEquals(Arrays.asList("ds-east-01", "ds-east-02", "nfs-backup"), Arrays.asList(export.getESXHostDataStoreList("esx01.local", dc)));
		// ds-east-01 reports a block size of 1.
		assertEquals(1, export.getDatstoreBlockSize("esx01.local", dc, "ds-east-01"));

		DatastoreConfig iscsi = export.getDataStoreDetails("esx01.local", dc, "ds-east-01");
		// For iSCSI the record gives the LUN's device name, vendor, serial number and LUN number.
		// It also gives the target address, with the WWN field holding the initiator name and the
		// iSCSI name field holding the target name.
		assertEquals("naa.60060160a0b1c2000000000000000101/DGC/APM00123456789/1", iscsi.getDiskName() + "/" + iscsi.getVendorName() + "/"
				+ iscsi.getSerialNum() + "/" + iscsi.getLunNumber());
		assertEquals("10.0.30.5/iqn.1998-01.com.vmware:esx01-5a1b/iqn.1992-04.com.emc:cx.apm00123456789.a0", iscsi.getSrvAddress() + "/"
				+ iscsi.getWwnID() + "/" + iscsi.getiScsiName());
		assertTrue(iscsi.isExternalStorage());
		DatastoreConfig fc = export.getDataStoreDetails("esx01.local", dc, "ds-east-02");
		// For Fibre Channel the WWN field holds a port WWN.
		assertEquals("20:00:00:25:b5:aa:00:01", fc.getWwnID());
		assertTrue(fc.isExternalStorage());
		DatastoreConfig nfs = export.getDataStoreDetails("esx01.local", dc, "nfs-backup");
		// For NFS the server address holds the host and the WWN field holds the export path.
		assertEquals("nas.local:/export/backup", nfs.getSrvAddress() + ":" + nfs.getWwnID());

		ESXDatastore ds01 = connect(VCENTER).getESXHostDataStoreListWithDetail(node(connect(VCENTER), "esx01.local")).get(0);
		// The datastore's device field holds its managed-object reference, which resolves to every
		// host that mounts it, here both east hosts.
		assertEquals(Arrays.asList("esx01.local", "esx02.local"), export.getESXHostsByDatastoreMoRef(ds01.getDevice()));
	}

	@Test
	public void hostStorageReads() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		ESXNode esx01 = node(manager, "esx01.local");
		// Index 2 is nfs-backup, because the detailed list follows the same order as the name list
		// read above.
		ESXDatastore nfs = manager.getESXHostDataStoreListWithDetail(esx01).get(2);
		// Capacity and free size are bytes, giving 1000 GB and 900 GB.
		assertEquals("nfs-backup/NFS/1000/900", nfs.getName() + "/" + nfs.getType() + "/" + nfs.getCapacity() / GB + "/" + nfs.getFreeSize() / GB);
		assertEquals(6, manager.getDataStoreVMFSVersion(esx01, "ds-east-01"));
		// nfs-backup has the most free space of esx01's datastores.
		assertEquals("nfs-backup", manager.getESXMaxFreeDataStore(esx01));

		VMMRHostFileSystemMountInfo mount = manager.getHostFileSystemMountInfo(esx01, "ds-east-01").get(0);
		assertTrue(mount.isvStorageSupported() && mount.getMountInfo().isMounted());
		assertEquals("VMFS", mount.getVolume().getType());

		Map<String, List<VMwareStorage>> storageMap = manager.getHostStorageMap();
		// The keys are copied into a TreeMap so the host names compare in sorted order.
		assertEquals(Arrays.asList("esx01.local", "esx02.local", "esx03.local"), new ArrayList<String>(new TreeMap<>(storageMap).keySet()));
		assertEquals("ds-west-01", storageMap.get("esx03.local").get(0).getName());

		List<ExternalDiskStorageVendors> vendors = manager.GetExternalDiskDriveVendors(new ArrayList<ESXNode>(Arrays.asList(esx01,
				node(manager, "esx02.local"))));
		assertEquals(2, vendors.size());
		// There is one entry per external disk across the two hosts, and the second is the LUN
		// ending in 0102.
		assertEquals("naa.60060160a0b1c2000000000000000102/DGC", vendors.get(1).getDiskName() + "/" + vendors.get(1).getDiskVendorName());
	}

	@Test
	public void storageSizes() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		ESXNode esx02 = node(manager, "esx02.local");
		// null selects every datastore. esx02 sees three datastores in all, but only two in the
		// ESX listing.
		assertEquals(3, manager.getVMwareStorages(esx02, null).length);
		assertEquals(2, manager.getVMwareEsxStorages(esx02, null).length);
		VMwareStorage[] ds01 = manager.getVMwareStorages(esx02, new String[] { "ds-east-01" });
		// An array of names narrows the result to those datastores, and ds-east-01's other size is
		// 180 GB.
		assertEquals(180 * GB, ds01[0].getOtherSize());

		VMwareStorage[] perVM = manager.getVMwareStoragesPerVM(node(manager, "esx01.local"), "win2019-app", null);
		assertEquals("ds-east-01/ds-east-02", perVM[0].getName() + "/" + perVM[1].getName());
		// The cold-standby size is bytes, so shifting by 20 gives MB: 10240 MB is 10 GB.
		assertEquals(10 * 1024, perVM[1].getColdStandySize() >> 20);
	}

	@Test
	public void browseDatastores() throws Exception {
		VMwareInfrastructureEntityInfo root = connect(VCENTER).browseDatastores(null, true, true);
		// The root's first child is the east datacenter, whose children are datastores, and the
		// second of them, ds-east-02, holds a win2019-app entry.
		VMwareInfrastructureEntityInfo east = root.getChildren().get(0);
		assertEquals(Arrays.asList("ds-east-01", "ds-east-02", "nfs-backup"), names(east));
		assertEquals(Arrays.asList("win2019-app"), names(east.getChildren().get(1)));
	}

	@Test
	public void nasDatastoreMountRefreshRemove() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		ESXNode esx02 = node(manager, "esx02.local");
		NasDatastore nas = new NasDatastore();
		nas.setDataStoreName("nfs-archive");
		nas.setRemoteHost("nas.local");
		nas.setRemotePath("/export/archive");
		nas.setAccessMode(1);
		// createNasDatastore returns the new datastore's managed-object reference. The datastore
		// is mounted only on esx02, and its folder appears under the directory named by the
		// standin.datastores system property.
		String moRef = manager.createNasDatastore(esx02, nas);
		assertEquals(Arrays.asList("esx02.local"), manager.getESXHostsByDatastoreMoRef(moRef));
		assertTrue(manager.getESXHostDataStoreList(esx02).contains("nfs-archive"));
		assertTrue(new File(System.getProperty("standin.datastores"), "nfs-archive").isDirectory());
		manager.refreshDatastore(esx02, "nfs-archive");
		assertTrue(manager.removeDatastore(esx02, "nfs-archive"));
		assertFalse(manager.getESXHostDataStoreList(esx02).contains("nfs-archive"));
	}

	@Test
	public void cloneDatastoreFromSnapshotLun() throws Exception {
		String dc = dc("esx01.local");
		String guid = export.getDataStoreDetails("esx01.local", dc, "ds-east-01").getDsGUID();
		assertNull(export.addCloneDataStore("esx01.local", dc, guid)); // the snapshot LUN shows after a rescan
		export.rescanAllHBA("esx01.local", dc, false);
		String clone = export.addCloneDataStore("esx01.local", dc, guid);
		// The copy is named "snap-", then eight hex digits, then the source datastore's name.
		assertTrue(clone, clone.matches("snap-[0-9a-f]{8}-ds-east-01"));
		assertEquals(1, export.getDatstoreBlockSize("esx01.local", dc, clone));
		// Unmounting returns true and drops the copy from the host's datastore list.
		assertTrue(export.UnmountDatastore("esx01.local", dc, clone));
		assertFalse(Arrays.asList(export.getESXHostDataStoreList("esx01.local", dc)).contains(clone));
	}

	@Test
	public void maxFreeSkipsResignaturedCopy() throws Exception {
		String dc = dc("esx03.local");
		String guid = export.getDataStoreDetails("esx03.local", dc, "ds-west-01").getDsGUID();
		assertTrue(export.addCloneDataStore("esx03.local", dc, guid).startsWith("snap-")); // 280 GB free, ds-west-01 250 GB
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		// The copy has more free space, yet the max-free choice still returns ds-west-01.
		assertEquals("ds-west-01", manager.getESXMaxFreeDataStore(node(manager, "esx03.local")));
	}

	@Test
	public void hostNetwork() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		assertEquals("Isolated", manager.createHostNetwork("esx02.local", "Isolated").getDeviceName());
		assertTrue(manager.removeHostNetwork("esx02.local", "Isolated"));
		// Removing a network that is already gone returns false.
		assertFalse(manager.removeHostNetwork("esx02.local", "Isolated"));
	}

	@Test
	public void unknownHostOrDatastore() throws Exception {
		String dc = dc("esx01.local");
		// An unknown host or moRef gives null, and an unknown datastore makes unmount return
		// false.
		assertNull(export.getESXHostDataStoreList("esx09.local", dc));
		assertFalse(export.UnmountDatastore("esx01.local", dc, "no-such-ds"));
		assertNull(export.getESXHostsByDatastoreMoRef("datastore-999"));
	}
}
