// Stand-in vCenter (test/example replacement of a real server): the vAPI session and tagging services over the inventory's users, tag categories, tags and attachments.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.vmware.cis.Session;
import com.vmware.cis.SessionTypes;
import com.vmware.cis.tagging.Category;
import com.vmware.cis.tagging.CategoryModel;
import com.vmware.cis.tagging.Tag;
import com.vmware.cis.tagging.TagAssociation;
import com.vmware.cis.tagging.TagModel;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.std.DynamicID;

/**
 * Categories are the {@code category} items of the vcenter element, tags their {@code tag} items, attachments the tags'
 * {@code attach} items (type and name of a managed object). Ids are urns made from the names, as vCenter's inventory
 * service ids look: urn:vmomi:InventoryServiceCategory:&lt;uuid&gt;:GLOBAL, urn:vmomi:InventoryServiceTag:&lt;uuid&gt;:GLOBAL.
 */
public class VapiServices {
	/** session id -> user */
	private static final Map<String, String> sessions = new HashMap<>();

	/** a service stub: checks at each call that the endpoint is reached and the configuration holds a live session */
	static class Service {
		final VapiConnection connection;
		final StubConfiguration config;

		Service(VapiConnection connection, StubConfiguration config) {
			this.connection = connection;
			this.config = config;
		}

		String sessionId() {
			connection.reach();
			Object id = config.getSecurityContext() == null ? null : config.getSecurityContext().getProperty("sessionId");
			synchronized (sessions) {
				if (!(id instanceof char[]) || !sessions.containsKey(new String((char[]) id))) {
					throw new SecurityException("Unauthenticated: no valid vAPI session");
				}
			}
			return new String((char[]) id);
		}
	}

	static class SessionService extends Service implements Session {
		SessionService(VapiConnection connection, StubConfiguration config) {
			super(connection, config);
		}

		/** a new session for the user name and password of the configuration, when they are the inventory's */
		@Override
		public char[] create() {
			connection.reach();
			Object user = config.getSecurityContext().getProperty("userName");
			Object password = config.getSecurityContext().getProperty("password");
			if (user == null || !user.equals(Inventory.user()) || !(password instanceof char[])
					|| !Arrays.equals((char[]) password, Inventory.password().toCharArray())) {
				throw new SecurityException("Unauthenticated: wrong user name or password");
			}
			String id = UUID.randomUUID().toString();
			synchronized (sessions) {
				sessions.put(id, (String) user);
			}
			return id.toCharArray();
		}

		@Override
		public void delete() {
			String id = sessionId();
			synchronized (sessions) {
				sessions.remove(id);
			}
		}

		@Override
		public SessionTypes.Info get() {
			sessionId();
			return new SessionTypes.Info();
		}
	}

	static class CategoryService extends Service implements Category {
		CategoryService(VapiConnection connection, StubConfiguration config) {
			super(connection, config);
		}

		@Override
		public List<String> list() {
			sessionId();
			List<String> r = new ArrayList<>();
			for (Mo c : Inventory.vc.kids("category")) {
				r.add(categoryId(c));
			}
			return r;
		}

		@Override
		public CategoryModel get(String categoryId) {
			sessionId();
			Mo c = category(categoryId);
			CategoryModel m = new CategoryModel();
			m.setId(categoryId);
			m.setName(c.name());
			return m;
		}
	}

	static class TagService extends Service implements Tag {
		TagService(VapiConnection connection, StubConfiguration config) {
			super(connection, config);
		}

		@Override
		public List<String> listTagsForCategory(String categoryId) {
			sessionId();
			List<String> r = new ArrayList<>();
			for (Mo t : category(categoryId).kids("tag")) {
				r.add(tagId(t));
			}
			return r;
		}

		@Override
		public TagModel get(String tagId) {
			sessionId();
			Mo t = tag(tagId);
			TagModel m = new TagModel();
			m.setId(tagId);
			m.setName(t.name());
			return m;
		}
	}

	static class TagAssociationService extends Service implements TagAssociation {
		TagAssociationService(VapiConnection connection, StubConfiguration config) {
			super(connection, config);
		}

		@Override
		public List<DynamicID> listAttachedObjects(String tagId) {
			sessionId();
			List<DynamicID> r = new ArrayList<>();
			for (Mo at : tag(tagId).kids("attach")) {
				Mo m = Inventory.find(null, at.a.get("type"), at.name());
				if (m != null) {
					r.add(new DynamicID(m.type, m.id));
				}
			}
			return r;
		}
	}

	static String categoryId(Mo c) {
		return "urn:vmomi:InventoryServiceCategory:" + UUID.nameUUIDFromBytes(("category/" + c.name()).getBytes()) + ":GLOBAL";
	}

	static String tagId(Mo t) {
		return "urn:vmomi:InventoryServiceTag:" + UUID.nameUUIDFromBytes(("tag/" + t.parent.name() + "/" + t.name()).getBytes()) + ":GLOBAL";
	}

	static Mo category(String id) {
		for (Mo c : Inventory.vc.kids("category")) {
			if (categoryId(c).equals(id)) {
				return c;
			}
		}
		throw new IllegalArgumentException("NotFound: no category " + id);
	}

	static Mo tag(String id) {
		for (Mo c : Inventory.vc.kids("category")) {
			for (Mo t : c.kids("tag")) {
				if (tagId(t).equals(id)) {
					return t;
				}
			}
		}
		throw new IllegalArgumentException("NotFound: no tag " + id);
	}
}
