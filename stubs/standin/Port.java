// Stand-in vCenter (test/example replacement of a real server): what its in-process ports share as JAX-WS binding providers.
package standin;

import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

/** The request and response contexts of one client connection; there is no protocol binding in the same process. */
public abstract class Port implements BindingProvider {
	protected final Map<String, Object> request = new HashMap<>(), response = new HashMap<>();

	@Override
	public Map<String, Object> getRequestContext() {
		return request;
	}

	@Override
	public Map<String, Object> getResponseContext() {
		return response;
	}

	@Override
	public Binding getBinding() {
		throw new UnsupportedOperationException("the stand-in's in-process port has no protocol binding");
	}

	@Override
	public EndpointReference getEndpointReference() {
		throw new UnsupportedOperationException("the stand-in's in-process port has no endpoint reference");
	}

	@Override
	public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
		throw new UnsupportedOperationException("the stand-in's in-process port has no endpoint reference");
	}
}
