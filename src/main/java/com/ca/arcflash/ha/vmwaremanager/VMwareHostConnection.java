/*
 * Opens and closes one vim25 session. connect builds a port to the SDK endpoint, fetches the
 * service content, logs in and saves the login response headers; disconnect stops any keep-alive
 * and then logs out. The public fields are set only by connect, so callers must connect before
 * they use _service or _serviceContent.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.log4j.Logger;

import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

/**
 * A session with a vCenter or ESX server through the vim25 web service.
 */
public class VMwareHostConnection {
	private static Logger log = Logger.getLogger(VMwareHostConnection.class);

	public static final String SVC_INST_NAME = "ServiceInstance";

	public VimPortType _service;
	public ServiceContent _serviceContent;
	public ManagedObjectReference _svcRef;
	public String _urlString;
	public String _userName;
	public String _password;
	public boolean _ignoreCert;
	protected boolean _isConnected = false;
	// response headers of the login call, holding the session cookie
	protected Map<String, List<String>> _headers;
	protected KeepAlive _keepAlive;

	public static String getURL(String protocol, String server, long port) {
		return protocol + "://" + server + ":" + port + "/sdk";
	}

	@SuppressWarnings("unchecked")
	public void connect(String urlString, String userName, String password, boolean ignoreCert) throws Exception {
		_urlString = urlString;
		_userName = userName;
		_password = password;
		_ignoreCert = ignoreCert;

		_svcRef = new ManagedObjectReference();
		_svcRef.setType(SVC_INST_NAME);
		_svcRef.setValue(SVC_INST_NAME);

		_service = new VimService().getVimPort();
		Map<String, Object> ctxt = ((BindingProvider) _service).getRequestContext();
		ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, urlString);
		// Keeps the session cookie from login on later calls through this port, so those calls run
		// in the logged-in session.
		ctxt.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

		// This call must come before login, because the service content supplies the session
		// manager that login is sent to.
		_serviceContent = _service.retrieveServiceContent(_svcRef);
		try {
			_service.login(_serviceContent.getSessionManager(), userName, password, null);
		} catch (InvalidLoginFaultMsg e) {
			log.error("login to " + urlString + " as " + userName + " failed: " + e.getMessage());
			// Only a rejected login becomes InvalidLoginException; any other fault from login or
			// retrieveServiceContent passes up unchanged and leaves _isConnected false.
			throw new InvalidLoginException(e.getMessage(), e);
		}
		_headers = (Map<String, List<String>>) ((BindingProvider) _service).getResponseContext()
				.get(MessageContext.HTTP_RESPONSE_HEADERS);
		_isConnected = true;
		log.debug("connected to " + urlString + " as " + userName);
	}

	public void disconnect() throws Exception {
		if (_keepAlive != null) {
			_keepAlive.stopNow();
			_keepAlive = null;
		}
		if (_isConnected) {
			// Cleared before logout, so a failing logout still leaves the object disconnected and
			// a second call does not log out again.
			_isConnected = false;
			_service.logout(_serviceContent.getSessionManager());
			log.debug("disconnected from " + _urlString);
		}
	}

	public VimPortType getServiceInstance() {
		return _service;
	}

	public KeepAlive getKeepAlive() {
		return _keepAlive;
	}
}
