// Stand-in vCenter (test/example replacement of a real server): one node of the model, a managed object or a plain item.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;

/**
 * A node of the inventory: the XML element it came from (tag, attributes, child items) and, for a managed object,
 * its type and id. Links to other nodes (a VM's host and pool, a port group's switch) are kept in {@link #ln}.
 */
public class Mo {
	public final String tag;
	public String type, id;
	public Mo parent;
	public final Map<String, String> a = new LinkedHashMap<>();
	public final List<Mo> kids = new ArrayList<>();
	public final Map<String, Mo> ln = new HashMap<>();
	/** virtual machines and snapshots: the devices and extra config */
	public List<VirtualDevice> devices = new ArrayList<>();
	public Map<String, String> extra = new LinkedHashMap<>();
	/** tasks, collectors: the state bean */
	public Object data;

	public Mo(String tag) {
		this.tag = tag;
	}

	public ManagedObjectReference ref() {
		return Inventory.ref(type, id);
	}

	public String name() {
		return a.get("name");
	}

	public String get(String k, String def) {
		String v = a.get(k);
		return v == null ? def : v;
	}

	public long num(String k, long def) {
		String v = a.get(k);
		return v == null ? def : Long.parseLong(v.trim());
	}

	public boolean is(String k) {
		return Boolean.parseBoolean(a.get(k));
	}

	/** child items with this tag (all managed children when tag is null) */
	public List<Mo> kids(String tag) {
		List<Mo> r = new ArrayList<>();
		for (Mo k : kids) {
			if (tag == null ? k.type != null : tag.equals(k.tag)) {
				r.add(k);
			}
		}
		return r;
	}

	public Mo kid(String tag) {
		List<Mo> l = kids(tag);
		return l.isEmpty() ? null : l.get(0);
	}

	/** nearest ancestor (or this) of the given managed object type */
	public Mo up(String type) {
		Mo m = this;
		while (m != null && !type.equals(m.type)) {
			m = m.parent;
		}
		return m;
	}

	public void add(Mo k) {
		k.parent = this;
		kids.add(k);
	}
}
