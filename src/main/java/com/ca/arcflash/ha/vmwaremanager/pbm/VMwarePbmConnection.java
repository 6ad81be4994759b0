/*
 * Opens a SOAP session to the vCenter storage policy (PBM) endpoint by reusing an existing vCenter
 * session cookie. A public connect derives the /pbm URL from the /sdk URL and extracts the cookie
 * value. It then installs a handler that sends that cookie, builds the port and fetches the
 * service content. The getters return null before connect and after disconnect.
 */
package com.ca.arcflash.ha.vmwaremanager.pbm;

import com.vmware.pbm.PbmPortType;
import com.vmware.pbm.PbmService;
import com.vmware.pbm.PbmServiceInstanceContent;
import com.vmware.vim25.ManagedObjectReference;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;

import org.apache.log4j.Logger;

public class VMwarePbmConnection
{
	protected URL spbmurl;
	protected PbmService pbmService = null;
	protected PbmPortType pbmPort = null;
	protected PbmServiceInstanceContent pbmServiceContent = null;
	protected ManagedObjectReference pbmSvcInstRef = null;

	private static Logger logger = Logger
			.getLogger(VMwarePbmConnection.class);

	/**
	 * Only the first Set-Cookie value is read, and the result is the text after the first '=' in
	 * its first ';' segment, so "s=abc; Path=/" gives "abc". A segment without '=' makes the index
	 * lookup throw.
	 */
	protected static String getCookie(Map<String, List<String>> headers)
	{
		String result = null;
		List<String> cookieVal = headers.get("Set-Cookie");
		if (cookieVal != null && !cookieVal.isEmpty())
		{
			String[] tokens = cookieVal.get(0).split(";");
			tokens = tokens[0].split("=");
			result = tokens[1];
		}
		else
		{
			logger.error("No \"Set-Cookie\" in the headers, prob");
		}
		return result;
	}
	
	/**
	 * Applies the same parsing to a raw cookie string, and logs and returns null when it is null
	 * or empty.
	 */
	protected static String getCookie(String cookieVal)
	{
		String result = null;
		if (cookieVal != null && !cookieVal.isEmpty())
		{
			String[] tokens = cookieVal.split(";");
			tokens = tokens[0].split("=");
			result = tokens[1];
		}
		else
		{
			logger.error("No \"Set-Cookie\" in the headers, prob");
		}
		return result;
	}

	/**
	 * Every "/sdk" is replaced, so a URL ending in host/sdk becomes host/pbm. A malformed result
	 * is logged and rethrown as a plain Exception.
	 */
	protected static URL getSpbmURL(String vcUrl) throws Exception
	{
		URL result = null;
		try
		{
			result = new URL(vcUrl.replace("/sdk", "/pbm"));
		}
		catch (MalformedURLException e)
		{
			logger.error(vcUrl, e);
			throw new Exception("malformed URL argument: '" + vcUrl + "'", e);
		}
		return result;
	}

	/**
	 * Builds the fixed PbmServiceInstance/ServiceInstance reference lazily and caches it until
	 * disconnect.
	 */
	protected ManagedObjectReference getPbmServiceInstanceReference()
	{
		if (pbmSvcInstRef == null)
		{
			ManagedObjectReference ref = new ManagedObjectReference();
			ref.setType("PbmServiceInstance");
			ref.setValue("ServiceInstance");
			pbmSvcInstRef = ref;
		}
		return pbmSvcInstRef;
	}

	public void connect(String url, Map<String, List<String>> headers)
			throws Exception
	{
		connect(getSpbmURL(url), getCookie(headers));
	}
	
	public void connect(String url, String cookie)
			throws Exception
	{
		connect(getSpbmURL(url), getCookie(cookie));
	}

	protected void connect(URL url, String cookie) throws Exception
	{
		this.spbmurl = url;
		this.pbmService = new PbmService();
		
		// The handler resolver has to be set before getPbmPort, because the port takes its handler
		// chain from the resolver when it is created.
		HeaderHandlerResolver headerResolver = new HeaderHandlerResolver();
		headerResolver.addHandler(new VcSessionHandler(cookie));
		pbmService.setHandlerResolver(headerResolver);

		this.pbmPort = pbmService.getPbmPort();

		Map<String, Object> pbmCtxt = ((BindingProvider) this.pbmPort)
				.getRequestContext();
		// Session maintenance keeps HTTP cookies across calls. The endpoint override points the
		// port at the derived URL.
		pbmCtxt.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
		pbmCtxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
				this.spbmurl.toString());
		// This is the first remote call. If it throws, the URL, service and port fields keep the
		// values assigned above.
		pbmServiceContent = pbmPort
				.pbmRetrieveServiceContent(getPbmServiceInstanceReference());
	}

	public PbmPortType getPbmPort()
	{
		return pbmPort;
	}

	public PbmServiceInstanceContent getPbmServiceContent()
	{
		return pbmServiceContent;
	}

	/**
	 * Drops only the local references and makes no remote logout call. spbmurl is kept, and the
	 * next connect rebuilds everything.
	 */
	public void disconnect()
	{
		pbmService = null;
		pbmPort = null;
		pbmServiceContent = null;
		pbmSvcInstRef = null;
	}
}
