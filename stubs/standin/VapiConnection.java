// Stand-in vCenter (test/example replacement of a real server): the vAPI endpoint (https://<vcenter>/api) that the stub factory's services call.
package standin;

import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.URI;

import com.vmware.cis.Session;
import com.vmware.cis.tagging.Category;
import com.vmware.cis.tagging.Tag;
import com.vmware.cis.tagging.TagAssociation;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.protocol.ProtocolConnection;

/** A connection to the vAPI endpoint of the URL; it is also the API provider that its stubs call. */
public class VapiConnection implements ProtocolConnection, ApiProvider {
	private final String url;

	public VapiConnection(String url) {
		this.url = url;
	}

	@Override
	public ApiProvider getApiProvider() {
		return this;
	}

	@Override
	public void disconnect() {
		// a connection holds no resources: its sessions end with Session.delete
	}

	/** the stand-in's service of the type, called with the configuration's security context at each call */
	public <T> T createStub(Class<T> type, StubConfiguration config) {
		Object stub = type == Session.class ? new VapiServices.SessionService(this, config)
				: type == Category.class ? new VapiServices.CategoryService(this, config)
				: type == Tag.class ? new VapiServices.TagService(this, config)
				: type == TagAssociation.class ? new VapiServices.TagAssociationService(this, config) : null;
		if (stub == null) {
			throw new IllegalArgumentException("no vAPI service " + type.getName());
		}
		return type.cast(stub);
	}

	/** a call reaches the endpoint only when the URL names the vCenter of the inventory */
	void reach() {
		Inventory.ensure();
		String host = URI.create(url).getHost();
		if (!host.equalsIgnoreCase(Inventory.vc.name()) && !host.equals(Inventory.vc.a.get("ip"))) {
			throw new UncheckedIOException(new ConnectException("Connection refused (Connection refused): " + host));
		}
	}
}
