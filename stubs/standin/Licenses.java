// Stand-in vCenter (test/example replacement of a real server): the licences that the inventory names; never the vstorage feature.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vmware.vim25.KeyAnyValue;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;

/**
 * The license items of the vcenter and host elements (editionKey, name; feature items key/name, property items
 * key/value). The vstorage feature is never granted, whatever the inventory names: the product's licence check stays
 * in force.
 */
public class Licenses {

	/** the licences of the vCenter or of a host */
	static List<LicenseManagerLicenseInfo> of(Mo m) {
		List<LicenseManagerLicenseInfo> l = new ArrayList<>();
		for (Mo x : m.kids("license")) {
			LicenseManagerLicenseInfo i = new LicenseManagerLicenseInfo();
			i.setEditionKey(x.a.get("editionKey"));
			i.setName(x.name());
			for (Mo p : x.kids) {
				boolean feature = p.tag.equals("feature");
				if (feature && "vstorage".equalsIgnoreCase(p.a.get("key"))) {
					continue;
				}
				KeyAnyValue kv = new KeyAnyValue();
				kv.setKey(feature ? "feature" : p.a.get("key"));
				kv.setValue(p.a.get("value"));
				if (feature) {
					KeyValue f = new KeyValue();
					f.setKey(p.a.get("key"));
					f.setValue(p.name());
					kv.setValue(f);
				}
				i.getProperties().add(kv);
			}
			l.add(i);
		}
		return l;
	}

	/** what a session sees: a standalone host itself, or the vCenter and every host */
	static List<Mo> entities(Mo esx) {
		List<Mo> l = new ArrayList<>();
		if (esx != null) {
			l.add(esx);
		} else {
			l.add(Inventory.vc);
			l.addAll(Inventory.all("HostSystem"));
		}
		return l;
	}

	/** the licence manager's {@code licenses}: every licence the session's entities hold, once */
	static List<LicenseManagerLicenseInfo> licenses(Mo esx) {
		Map<String, LicenseManagerLicenseInfo> r = new LinkedHashMap<>();
		for (Mo m : entities(esx)) {
			for (LicenseManagerLicenseInfo i : of(m)) {
				r.putIfAbsent(i.getName(), i);
			}
		}
		return new ArrayList<>(r.values());
	}

	/** the licences assigned to the entity of that id (a host's MoRef value), or to every entity when null */
	static List<LicenseAssignmentManagerLicenseAssignment> assigned(Mo esx, String entityId) {
		List<LicenseAssignmentManagerLicenseAssignment> l = new ArrayList<>();
		for (Mo m : entities(esx)) {
			if (entityId != null && !entityId.equals(m.id)) {
				continue;
			}
			for (LicenseManagerLicenseInfo i : of(m)) {
				LicenseAssignmentManagerLicenseAssignment a = new LicenseAssignmentManagerLicenseAssignment();
				a.setEntityDisplayName(m.name());
				a.setAssignedLicense(i);
				l.add(a);
			}
		}
		return l;
	}
}
