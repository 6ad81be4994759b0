/*
 * Checks V2P_Export's connection status codes, that closing a manager ends its session, the
 * server-type codes, and the host list with datacenter and cluster names.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.ws.soap.SOAPFaultException;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

public class ConnectTest extends StandinTestBase {

	@Test
	public void connectStates() {
		// isConnected gives 0 for a working session, 3 for a rejected password and 1 for an
		// unknown host.
		assertEquals(0, export.isConnected());
		assertEquals(3, new V2P_Export(VCENTER, USER, "wrong", "http", true, PORT).isConnected());
		assertEquals(1, new V2P_Export("unknown.local", USER, PASSWORD, "http", true, PORT).isConnected());
	}

	@Test
	public void closeLogsOut() throws Exception {
		CAVirtualInfrastructureManager manager = connect(VCENTER);
		manager.close();
		try {
			// Any call after close must raise a SOAP fault.
			manager.getESXNodeList();
			fail("a closed session still answers");
		} catch (SOAPFaultException expected) {
		}
	}

	@Test
	public void serverType() {
		// The server type is 2 when connected to the vCenter and 1 when connected straight to an
		// ESX host.
		assertEquals(2, export.getVMServerType());
		assertEquals(1, new V2P_Export("esx03.local", USER, PASSWORD, "http", true, PORT).getVMServerType());
	}

	@Test
	public void esxNodeList() {
		Set<String> nodes = new TreeSet<String>();
		for (ESXNode node : export.getESXNodeList())
			nodes.add(node.getEsxName() + "/" + node.getDcDisplayName() + "/" + node.getClusterName());
		// esx03 belongs to no cluster, so its entry ends in an empty cluster name.
		assertEquals(new TreeSet<String>(Arrays.asList("esx01.local/DC-East/Cluster-A", "esx02.local/DC-East/Cluster-A",
				"esx03.local/DC-West/")), nodes);
	}
}
