// Stand-in vCenter (test/example replacement of a real server): the SPBM port (profile manager, placement solver) over the inventory's storage policies.
package standin;

import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import com.vmware.pbm.PbmCapabilityInstance;
import com.vmware.pbm.PbmCapabilityMetadata;
import com.vmware.pbm.PbmCapabilityMetadataPerCategory;
import com.vmware.pbm.PbmCapabilityMetadataUniqueId;
import com.vmware.pbm.PbmCapabilityProfile;
import com.vmware.pbm.PbmCapabilityPropertyMetadata;
import com.vmware.pbm.PbmCapabilitySubProfile;
import com.vmware.pbm.PbmCapabilitySubProfileConstraints;
import com.vmware.pbm.PbmExtendedElementDescription;
import com.vmware.pbm.PbmPlacementCapabilityProfileRequirement;
import com.vmware.pbm.PbmPlacementCompatibilityResult;
import com.vmware.pbm.PbmPlacementHub;
import com.vmware.pbm.PbmPlacementRequirement;
import com.vmware.pbm.PbmPortType;
import com.vmware.pbm.PbmProfile;
import com.vmware.pbm.PbmProfileId;
import com.vmware.pbm.PbmProfileResourceType;
import com.vmware.pbm.PbmServerObjectRef;
import com.vmware.pbm.PbmServiceInstanceContent;
import com.vmware.vim25.ManagedObjectReference;

/**
 * Each call first runs the service's handler chain on an outgoing SOAP message, as a JAX-WS port does, and is refused
 * unless that message (header vcSessionCookie) or the request context's Cookie header carries the cookie of a logged-in
 * vCenter session. The capability schema has one capability, "encryption"; a policy with encryption="true" requires it.
 */
public class PbmPortImpl extends Port implements PbmPortType {
	/**
	 * Serves SPBM calls in the caller's process without any transport: every call first runs
	 * authenticate, then reads policies and their links through PbmServer and datastores through
	 * Inventory.
	 */
	private static final String ENCRYPTION = "encryption";
	private final HandlerResolver handlerResolver;

	public PbmPortImpl(HandlerResolver handlerResolver) {
		this.handlerResolver = handlerResolver;
	}

	@Override
	public PbmServiceInstanceContent pbmRetrieveServiceContent(ManagedObjectReference _this) {
		authenticate();
		PbmServiceInstanceContent c = new PbmServiceInstanceContent();
		c.setProfileManager(Inventory.ref("PbmProfileProfileManager", "ProfileManager"));
		c.setPlacementSolver(Inventory.ref("PbmPlacementSolver", "PlacementSolver"));
		return c;
	}

	@Override
	public List<PbmProfileId> pbmQueryProfile(ManagedObjectReference _this, PbmProfileResourceType resourceType, String profileCategory) {
		authenticate();
		List<PbmProfileId> r = new ArrayList<>();
		if ("STORAGE".equals(resourceType.getResourceType())) {
			for (Mo p : PbmServer.policies()) {
				if (profileCategory == null || profileCategory.equals(category(p))) {
					r.add(id(p));
				}
			}
		}
		return r;
	}

	@Override
	public List<PbmProfile> pbmRetrieveContent(ManagedObjectReference _this, List<PbmProfileId> profileIds) {
		authenticate();
		List<PbmProfile> r = new ArrayList<>();
		for (PbmProfileId id : profileIds) {
			Mo p = PbmServer.policy(id.getUniqueId());
			if (p == null) {
				continue;
			}
			PbmCapabilityProfile profile = new PbmCapabilityProfile();
			profile.setProfileId(id(p));
			profile.setName(p.name());
			profile.setProfileCategory(category(p));
			PbmCapabilitySubProfileConstraints constraints = new PbmCapabilitySubProfileConstraints();
			if (p.is("encryption")) {
				PbmCapabilitySubProfile rules = new PbmCapabilitySubProfile();
				PbmCapabilityInstance capability = new PbmCapabilityInstance();
				capability.setId(capabilityId(ENCRYPTION));
				rules.getCapability().add(capability);
				constraints.getSubProfiles().add(rules);
			}
			profile.setConstraints(constraints);
			r.add(profile);
		}
		return r;
	}

	@Override
	public List<PbmCapabilityMetadataPerCategory> pbmFetchCapabilityMetadata(ManagedObjectReference _this,
			PbmProfileResourceType resourceType, String vendorUuid) {
		authenticate();
		PbmCapabilityMetadata m = new PbmCapabilityMetadata();
		// One capability whatever resourceType and vendorUuid say, and neither argument is read,
		// whereas SPBM filters the schema by them.
		m.setId(capabilityId(ENCRYPTION));
		PbmCapabilityPropertyMetadata property = new PbmCapabilityPropertyMetadata();
		PbmExtendedElementDescription summary = new PbmExtendedElementDescription();
		summary.setKey("vmwarevmcrypt." + ENCRYPTION + ".summary");
		property.setSummary(summary);
		m.getPropertyMetadata().add(property);
		PbmCapabilityMetadataPerCategory c = new PbmCapabilityMetadataPerCategory();
		c.getCapabilityMetadata().add(m);
		List<PbmCapabilityMetadataPerCategory> r = new ArrayList<>();
		r.add(c);
		return r;
	}

	@Override
	public List<PbmProfileId> pbmQueryAssociatedProfile(ManagedObjectReference _this, PbmServerObjectRef entity) {
		authenticate();
		List<PbmProfileId> r = new ArrayList<>();
		Mo p = PbmServer.associated(entity.getObjectType(), entity.getKey());
		if (p != null) {
			r.add(id(p));
		}
		return r;
	}

	@Override
	public List<PbmServerObjectRef> pbmQueryAssociatedEntity(ManagedObjectReference _this, PbmProfileId profile, String entityType) {
		authenticate();
		List<PbmServerObjectRef> r = new ArrayList<>();
		Mo p = PbmServer.policy(profile.getUniqueId());
		if (p != null) {
			for (String[] e : PbmServer.entities(p)) {
				if (entityType == null || entityType.equals(e[0])) {
					PbmServerObjectRef ref = new PbmServerObjectRef();
					ref.setObjectType(e[0]);
					ref.setKey(e[1]);
					r.add(ref);
				}
			}
		}
		return r;
	}

	@Override
	public List<PbmPlacementHub> pbmQueryMatchingHub(ManagedObjectReference _this, List<PbmPlacementHub> hubsToSearch, PbmProfileId profile) {
		authenticate();
		return matching(hubsToSearch, PbmServer.policy(profile.getUniqueId()));
	}

	/** one result for each hub that satisfies every capability profile requirement */
	@Override
	public List<PbmPlacementCompatibilityResult> pbmCheckRequirements(ManagedObjectReference _this, List<PbmPlacementHub> hubsToSearch,
			PbmServerObjectRef placementSubjectRef, List<PbmPlacementRequirement> placementSubjectRequirement) {
		authenticate();
		List<PbmPlacementHub> hubs = matching(hubsToSearch, null);
		for (PbmPlacementRequirement q : placementSubjectRequirement) {
			if (q instanceof PbmPlacementCapabilityProfileRequirement) {
				List<PbmPlacementHub> ok = matching(hubs, PbmServer.policy(((PbmPlacementCapabilityProfileRequirement) q).getProfileId().getUniqueId()));
				hubs.removeIf(h -> ok.stream().noneMatch(o -> o.getHubId().equals(h.getHubId())));
			}
		}
		// Hubs that fail a requirement are dropped and placementSubjectRef is never read; SPBM
		// instead gives a result for every hub searched, with errors on the incompatible ones.
		List<PbmPlacementCompatibilityResult> r = new ArrayList<>();
		for (PbmPlacementHub h : hubs) {
			PbmPlacementCompatibilityResult c = new PbmPlacementCompatibilityResult();
			c.setHub(h);
			r.add(c);
		}
		return r;
	}

	/** the datastores among hubsToSearch (all when null) that satisfy the policy (any datastore when policy is null) */
	private static List<PbmPlacementHub> matching(List<PbmPlacementHub> hubsToSearch, Mo policy) {
		List<PbmPlacementHub> r = new ArrayList<>();
		for (Mo ds : policy == null ? Inventory.all("Datastore") : PbmServer.datastores(policy)) {
			if (hubsToSearch == null || hubsToSearch.stream().anyMatch(h -> ds.id.equals(h.getHubId()))) {
				PbmPlacementHub h = new PbmPlacementHub();
				h.setHubType(ds.type);
				h.setHubId(ds.id);
				r.add(h);
			}
		}
		return r;
	}

	private static PbmProfileId id(Mo p) {
		PbmProfileId id = new PbmProfileId();
		id.setUniqueId(p.a.get("id"));
		return id;
	}

	private static String category(Mo p) {
		return p.get("category", "REQUIREMENT");
	}

	private static PbmCapabilityMetadataUniqueId capabilityId(String name) {
		PbmCapabilityMetadataUniqueId id = new PbmCapabilityMetadataUniqueId();
		id.setId(name);
		return id;
	}

	// ---- the session check

	private void authenticate() {
		Inventory.ensure();
		String host = URI.create((String) request.get(ENDPOINT_ADDRESS_PROPERTY)).getHost();
		// A host other than the vCenter's name or ip fails as a refused connection would, though
		// nothing connects and the endpoint's port is never checked.
		if (!host.equalsIgnoreCase(Inventory.vc.name()) && !host.equals(Inventory.vc.a.get("ip"))) {
			throw new WebServiceException("HTTP transport error: java.net.ConnectException: Connection refused",
					new ConnectException("Connection refused (Connection refused): " + host));
		}
		String cookie = null;
		try {
			Context ctx = new Context(MessageFactory.newInstance().createMessage());
			ctx.putAll(request);
			ctx.put(MessageContext.MESSAGE_OUTBOUND_PROPERTY, Boolean.TRUE);
			if (handlerResolver != null) {
				// The handlers get null for the PortInfo and an empty message that is never sent,
				// and a false from handleMessage does not stop the chain as it would in JAX-WS.
				for (Handler h : handlerResolver.getHandlerChain(null)) {
					h.handleMessage(ctx);
				}
			}
			SOAPHeader header = ctx.getMessage().getSOAPHeader();
			for (Iterator<?> it = header == null ? null : header.getChildElements(); it != null && it.hasNext();) {
				Object e = it.next();
				if (e instanceof SOAPElement && ((SOAPElement) e).getLocalName().equals("vcSessionCookie")) {
					cookie = ((SOAPElement) e).getValue();
				}
			}
		} catch (SOAPException e) {
			throw fault(e.toString());
		}
		@SuppressWarnings("unchecked")
		Map<String, List<String>> http = (Map<String, List<String>>) request.get(MessageContext.HTTP_REQUEST_HEADERS);
		if (cookie == null && http != null && http.get("Cookie") != null) {
			String c = http.get("Cookie").get(0);
			cookie = c.substring(c.indexOf('=') + 1).split(";")[0];
		}
		if (cookie == null || !VimPortImpl.isSessionCookie(cookie)) {
			throw fault("The session is not authenticated.");
		}
	}

	private static SOAPFaultException fault(String text) {
		try {
			SOAPFault f = SOAPFactory.newInstance().createFault(text, new QName("http://schemas.xmlsoap.org/soap/envelope/", "ServerFaultCode"));
			return new SOAPFaultException(f);
		} catch (SOAPException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the message context that the handlers see */
	private static class Context extends HashMap<String, Object> implements SOAPMessageContext {
		private SOAPMessage message;

		Context(SOAPMessage message) {
			this.message = message;
		}

		@Override
		public SOAPMessage getMessage() {
			return message;
		}

		@Override
		public void setMessage(SOAPMessage message) {
			this.message = message;
		}

		@Override
		public Object[] getHeaders(QName header, JAXBContext context, boolean allRoles) {
			// Always empty, where JAX-WS returns the message's header blocks of that name.
			return new Object[0];
		}

		@Override
		public Set<String> getRoles() {
			return java.util.Collections.emptySet();
		}

		@Override
		public void setScope(String name, Scope scope) {
			// every property of this in-process call is visible to the handlers
		}

		/**
		 * Every name, even one never set, reports APPLICATION, and setScope above keeps nothing;
		 * JAX-WS throws IllegalArgumentException for a property that does not exist.
		 */
		@Override
		public Scope getScope(String name) {
			return Scope.APPLICATION;
		}
	}
}
