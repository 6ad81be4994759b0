package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;

import standin.Inventory;

public class TagTest extends StandinTestBase {

	@Test
	public void vmsAndTags() throws Exception {
		Set<String> tree = new TreeSet<String>();
		// Three levels, category, tag and VM, flattened into sorted paths.
		for (VMwareInfrastructureEntityInfo category : connect(VCENTER).browseVMsAndTags(null, true).getChildren())
			for (VMwareInfrastructureEntityInfo tag : category.getChildren())
				for (VMwareInfrastructureEntityInfo vm : tag.getChildren())
					tree.add(category.getName() + "/" + tag.getName() + "/" + vm.getName());
		// Weekly is attached to rhel8-db and to its host esx03.local (with the VMs on it); win10-desk has no tag
		assertTrue(tree.toString(), tree.containsAll(Arrays.asList("Backup/Daily/centos7-web", "Backup/Daily/win2019-app",
				"Backup/Weekly/rhel8-db")));
		// Checks the whole string, so win10-desk may appear at no level at all.
		assertFalse(tree.toString(), tree.toString().contains("win10-desk"));
	}

	@Test
	public void wrongPassword() throws Exception {
		// by IP: a vAPI connection of its own; the password changes on the server after the vim login
		CAVirtualInfrastructureManager manager = connect("127.0.0.1");
		Inventory.vc.a.put("password", "changed");
		try {
			manager.browseVMsAndTags(null, true);
			// Reached only if browsing did not throw.
			fail("the vAPI session was created with a wrong password");
		} catch (Exception expected) {
			// The message must say Unauthenticated, so the failure has to come from the login and
			// not from some other error.
			assertTrue(expected.getMessage(), expected.getMessage().contains("Unauthenticated"));
		}
	}
}
