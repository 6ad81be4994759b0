// Stand-in vCenter (test/example replacement of a real server): the property collector (retrieval, filters, updates).
package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.ObjectUpdateKind;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;

/**
 * Follows ObjectSpecs and TraversalSpecs (named SelectionSpecs resolved by name, each object and spec visited once)
 * to the objects of a filter, and reads the PropertySpecs' paths of each. A filter remembers what it reported last, and
 * {@link #updates} reports what differs since.
 */
public class Collector {
	/**
	 * Only these supertypes are known, so isA finds no match for other vSphere subtypes, such as
	 * VirtualApp under ResourcePool or StoragePod under Folder. A spec typed ResourcePool or
	 * Folder then passes over such objects, unlike vSphere's property collector.
	 */
	static final Map<String, String> SUPER = new HashMap<>();
	static {
		for (String t : new String[] { "Folder", "Datacenter", "ComputeResource", "HostSystem", "ResourcePool", "VirtualMachine",
				"Datastore", "Network", "DistributedVirtualSwitch" }) {
			SUPER.put(t, "ManagedEntity");
		}
		SUPER.put("ClusterComputeResource", "ComputeResource");
		SUPER.put("DistributedVirtualPortgroup", "Network");
		SUPER.put("VmwareDistributedVirtualSwitch", "DistributedVirtualSwitch");
	}

	static boolean isA(String type, String want) {
		for (String t = type; t != null; t = SUPER.get(t)) {
			if (t.equals(want)) {
				return true;
			}
		}
		return false;
	}

	/** the objects a filter spec reaches, each with true when its properties are collected */
	static Map<Mo, Boolean> select(PropertyFilterSpec spec, Mo esx) {
		Map<String, TraversalSpec> named = new HashMap<>();
		for (ObjectSpec os : spec.getObjectSet()) {
			names(os.getSelectSet(), named, new HashSet<>());
		}
		Map<Mo, Boolean> out = new LinkedHashMap<>();
		Set<String> seen = new HashSet<>();
		for (ObjectSpec os : spec.getObjectSet()) {
			Mo m = Inventory.get(os.getObj());
			if (m != null) {
				out.merge(m, !Boolean.TRUE.equals(os.isSkip()), Boolean::logicalOr);
				walk(m, os.getSelectSet(), named, out, seen, esx);
			}
		}
		return out;
	}

	private static void names(List<SelectionSpec> l, Map<String, TraversalSpec> named, Set<SelectionSpec> done) {
		for (SelectionSpec s : l) {
			if (s instanceof TraversalSpec && done.add(s)) {
				if (s.getName() != null) {
					named.put(s.getName(), (TraversalSpec) s);
				}
				names(((TraversalSpec) s).getSelectSet(), named, done);
			}
		}
	}

	private static void walk(Mo m, List<SelectionSpec> sel, Map<String, TraversalSpec> named, Map<Mo, Boolean> out, Set<String> seen, Mo esx) {
		for (SelectionSpec s : sel) {
			TraversalSpec t = s instanceof TraversalSpec ? (TraversalSpec) s : named.get(s.getName());
			if (t == null || !isA(m.type, t.getType()) || !seen.add(m.id + "/" + System.identityHashCode(t))) {
				continue;
			}
			Object v = Props.path(m, t.getPath(), esx);
			List<ManagedObjectReference> refs = v instanceof ManagedObjectReference ? List.of((ManagedObjectReference) v)
					: v == Props.NONE ? List.of() : Props.refList(v);
			for (ManagedObjectReference r : refs) {
				Mo k = Inventory.get(r);
				if (k != null) {
					out.merge(k, !Boolean.TRUE.equals(t.isSkip()), Boolean::logicalOr);
					walk(k, t.getSelectSet(), named, out, seen, esx);
				}
			}
		}
	}

	/** path -> value of the properties the specs ask of an object (unset ones left out) */
	static Map<String, Object> props(Mo m, List<PropertySpec> specs, Mo esx) throws InvalidPropertyFaultMsg {
		Map<String, Object> r = new LinkedHashMap<>();
		for (PropertySpec ps : specs) {
			if (!isA(m.type, ps.getType())) {
				continue;
			}
			boolean all = Boolean.TRUE.equals(ps.isAll());
			for (String p : all ? Props.ALL : ps.getPathSet()) {
				Object v = Props.path(m, p, esx);
				if (v == Props.NONE && !all) {
					throw new InvalidPropertyFaultMsg(p + " is not a property of " + m.type, new InvalidProperty());
				}
				if (v != null && v != Props.NONE) {
					r.put(p, v);
				}
			}
		}
		return r;
	}

	public static List<ObjectContent> retrieve(List<PropertyFilterSpec> specs, Mo esx) throws InvalidPropertyFaultMsg {
		List<ObjectContent> l = new ArrayList<>();
		for (PropertyFilterSpec spec : specs) {
			for (Map.Entry<Mo, Boolean> e : select(spec, esx).entrySet()) {
				if (!e.getValue() || spec.getPropSet().stream().noneMatch(ps -> isA(e.getKey().type, ps.getType()))) {
					continue;
				}
				ObjectContent oc = new ObjectContent();
				oc.setObj(e.getKey().ref());
				for (Map.Entry<String, Object> p : props(e.getKey(), spec.getPropSet(), esx).entrySet()) {
					oc.getPropSet().add(dp(p.getKey(), p.getValue()));
				}
				l.add(oc);
			}
		}
		return l;
	}

	static DynamicProperty dp(String name, Object val) {
		DynamicProperty d = new DynamicProperty();
		d.setName(name);
		d.setVal(val);
		return d;
	}

	/** a property filter: its spec and what it reported last (object id -> path -> dump of the value) */
	public static class Filter {
		final PropertyFilterSpec spec;
		final Mo esx;
		Map<String, Map<String, Object>> last = new HashMap<>();

		Filter(PropertyFilterSpec spec, Mo esx) {
			this.spec = spec;
			this.esx = esx;
		}
	}

	/** the changes of a filter since its last report (every object enters on the first), or null when none */
	static PropertyFilterUpdate updates(ManagedObjectReference ref, Filter f) throws InvalidPropertyFaultMsg {
		PropertyFilterUpdate u = new PropertyFilterUpdate();
		u.setFilter(ref);
		Map<String, Map<String, Object>> now = new HashMap<>();
		for (Map.Entry<Mo, Boolean> e : select(f.spec, f.esx).entrySet()) {
			Mo m = e.getKey();
			if (!e.getValue() || f.spec.getPropSet().stream().noneMatch(ps -> isA(m.type, ps.getType()))) {
				continue;
			}
			Map<String, Object> vals = props(m, f.spec.getPropSet(), f.esx), dumps = new TreeMap<>();
			vals.forEach((k, v) -> dumps.put(k, v instanceof List || listOf(v) != null ? elements(v) : dump(v)));
			now.put(m.id, dumps);
			Map<String, Object> old = f.last.get(m.id);
			ObjectUpdate ou = new ObjectUpdate();
			ou.setObj(m.ref());
			ou.setKind(Props.en(ObjectUpdateKind.class, old == null ? "enter" : "modify"));
			Set<String> names = new HashSet<>(dumps.keySet());
			if (old != null) {
				names.addAll(old.keySet());
			}
			for (String p : names) {
				Object d = dumps.get(p), o = old == null ? null : old.get(p);
				if (d != null && d.equals(o) || d == null && o == null) {
					continue;
				}
				if (d instanceof List && o instanceof List) {
					List<?> items = listOf(vals.get(p));
					for (int i = 0; i < items.size(); i++) {
						if (!((List<?>) o).contains(((List<?>) d).get(i))) {
							ou.getChangeSet().add(change(p, "add", items.get(i)));
						}
					}
					for (Object x : (List<?>) o) {
						if (!((List<?>) d).contains(x)) {
							ou.getChangeSet().add(change(p, "remove", null));
						}
					}
				} else {
					ou.getChangeSet().add(change(p, "assign", vals.get(p)));
				}
			}
			if (!ou.getChangeSet().isEmpty() || old == null) {
				u.getObjectSet().add(ou);
			}
		}
		// A leave update is sent only while the object is still in Inventory.byId. An object
		// removed from the inventory simply drops out of the filter with no update, whereas
		// vSphere reports leave for a destroyed object.
		for (String id : f.last.keySet()) {
			if (!now.containsKey(id) && Inventory.byId.containsKey(id)) {
				ObjectUpdate ou = new ObjectUpdate();
				ou.setObj(Inventory.byId.get(id).ref());
				ou.setKind(Props.en(ObjectUpdateKind.class, "leave"));
				u.getObjectSet().add(ou);
			}
		}
		f.last = now;
		return u.getObjectSet().isEmpty() ? null : u;
	}

	static PropertyChange change(String name, String op, Object val) {
		PropertyChange c = new PropertyChange();
		c.setName(name);
		c.setOp(Props.en(PropertyChangeOp.class, op));
		c.setVal(val);
		return c;
	}

	/** the items of a list value (a List or an ArrayOf wrapper), else null */
	static List<?> listOf(Object v) {
		if (v instanceof List) {
			return (List<?>) v;
		}
		if (v != null && v.getClass().getSimpleName().startsWith("ArrayOf")) {
			return (List<?>) Props.invoke(Props.getter(v.getClass(), v.getClass().getSimpleName().substring(7)), v);
		}
		return null;
	}

	static List<String> elements(Object v) {
		List<String> l = new ArrayList<>();
		for (Object o : listOf(v)) {
			l.add(dump(o));
		}
		return l;
	}

	/** a text form of a value, for comparing (beans through their getters) */
	static String dump(Object o) {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Enum
				|| o.getClass().getName().startsWith("java")) {
			return String.valueOf(o);
		}
		if (o instanceof List) {
			StringBuilder s = new StringBuilder("[");
			for (Object e : (List<?>) o) {
				s.append(dump(e)).append(',');
			}
			return s.append(']').toString();
		}
		StringBuilder s = new StringBuilder(o.getClass().getSimpleName()).append('{');
		Method[] ms = o.getClass().getMethods();
		Arrays.sort(ms, (a, b) -> a.getName().compareTo(b.getName()));
		for (Method g : ms) {
			if (g.getParameterCount() == 0 && g.getDeclaringClass() != Object.class
					&& (g.getName().startsWith("get") || g.getName().startsWith("is"))) {
				s.append(g.getName()).append('=').append(dump(Props.invoke(g, o))).append(';');
			}
		}
		return s.append('}').toString();
	}
}
