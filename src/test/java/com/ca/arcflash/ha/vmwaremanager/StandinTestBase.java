/*
 * Gives each JUnit test a freshly reloaded inventory and a V2P_Export session, and ends that
 * session after the test. The connect helper opens further manager connections with the same
 * credentials and port.
 */
package com.ca.arcflash.ha.vmwaremanager;

import org.junit.After;
import org.junit.Before;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

import standin.Inventory;

/**
 * Each test starts on a fresh stand-in vCenter loaded from src/test/resources/test-vcenter.xml,
 * connected through the facade as the native agent connects.
 */
public abstract class StandinTestBase {

	protected static final String VCENTER = "localhost";
	protected static final String USER = "administrator";
	protected static final String PASSWORD = "secret";
	/**
	 * Taken from the system property standin.test.port, or 18080 if it is not set.
	 */
	protected static final long PORT = Long.getLong("standin.test.port", 18080);

	protected V2P_Export export;

	@Before
	public void startStandin() {
		// The datastore folder defaults to target/test-datastores only when no value was given on
		// the command line.
		if (System.getProperty("standin.datastores") == null)
			System.setProperty("standin.datastores", "target/test-datastores");
		// Reloading the XML before every test undoes the snapshots, files and settings that
		// earlier tests changed.
		Inventory.reset("src/test/resources/test-vcenter.xml");
		export = new V2P_Export(VCENTER, USER, PASSWORD, "http", true, PORT);
	}

	@After
	public void disconnect() throws Exception {
		export.disconnectESX();
	}

	protected static CAVirtualInfrastructureManager connect(String server) throws Exception {
		return CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager(server, USER, PASSWORD, "http",
				true, PORT);
	}
}
