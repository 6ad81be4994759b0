// Stand-in vCenter (test/example replacement of a real server): the SPBM state: the inventory's storage policies and their association with VMs and disks.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Policies are the {@code policy} items of the vcenter element (id, name, category, encryption, datastores). The
 * policy of a VM is its link {@code ln["policy"]}, the policy of one of its disks the link {@code ln["policy:<key>"]};
 * the stand-in changes them under the lock of {@link Inventory} (load, reconfigVM_Task, createVM_Task).
 */
public class PbmServer {
	static final String VM = "virtualMachine", DISK = "virtualDiskId";

	/** sets the policy of a VM (diskKey null) or of one of its disks, when a policy has this id */
	public static void associate(Mo vm, Integer diskKey, String profileId) {
		Mo p = policy(profileId);
		if (p != null) {
			vm.ln.put(diskKey == null ? "policy" : "policy:" + diskKey, p);
		}
	}

	static List<Mo> policies() {
		return Inventory.vc.kids("policy");
	}

	static Mo policy(String id) {
		for (Mo p : policies()) {
			if (p.a.get("id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** the policy of a VM ("vm-12", virtualMachine) or of a disk ("vm-12:2000", virtualDiskId); null when none */
	static Mo associated(String objectType, String key) {
		String[] k = key.split(":");
		synchronized (Inventory.class) {
			Mo vm = Inventory.byId.get(k[0]);
			if (vm == null || !"VirtualMachine".equals(vm.type)) {
				return null;
			}
			return vm.ln.get(DISK.equals(objectType) && k.length > 1 ? "policy:" + k[1] : "policy");
		}
	}

	/** the objects a policy is associated with: {objectType, key} pairs */
	static List<String[]> entities(Mo policy) {
		List<String[]> r = new ArrayList<>();
		synchronized (Inventory.class) {
			for (Mo vm : Inventory.all("VirtualMachine")) {
				for (Map.Entry<String, Mo> e : vm.ln.entrySet()) {
					if (e.getValue() == policy && e.getKey().startsWith("policy")) {
						r.add(e.getKey().equals("policy") ? new String[] { VM, vm.id } : new String[] { DISK, vm.id + e.getKey().substring(6) });
					}
				}
			}
		}
		return r;
	}

	/** the datastores that satisfy a policy: those its attribute datastores names */
	static List<Mo> datastores(Mo policy) {
		List<Mo> r = new ArrayList<>();
		for (String name : policy.get("datastores", "").split(",")) {
			Mo ds = Inventory.find(null, "Datastore", name.trim());
			if (ds != null) {
				r.add(ds);
			}
		}
		return r;
	}
}
