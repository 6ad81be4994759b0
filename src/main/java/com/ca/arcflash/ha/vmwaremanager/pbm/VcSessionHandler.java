/*
 * JAX-WS SOAP handler that creates a header when the envelope has none, then adds the stored
 * cookie to it; inbound messages and faults pass through untouched. The cookie is fixed at
 * construction, so a new session needs a new handler. It is attached to services through
 * HeaderHandlerResolver.
 */
package com.ca.arcflash.ha.vmwaremanager.pbm;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;

// Puts the vCenter session cookie into the SOAP header (vcSessionCookie) of each outgoing SPBM request:
// the SPBM service accepts a call only within a logged-in vCenter session.
public class VcSessionHandler implements SOAPHandler<SOAPMessageContext>
{
	/**
	 * The namespace is the literal "#" and there is no prefix.
	 */
	private static final QName VC_SESSION_COOKIE = new QName("#", "vcSessionCookie");

	private static Logger logger = Logger.getLogger(VcSessionHandler.class);

	private final String vcSessionCookie;

	public VcSessionHandler(String vcSessionCookie)
	{
		this.vcSessionCookie = vcSessionCookie;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext smc)
	{
		if (Boolean.TRUE.equals(smc.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)))
		{
			try
			{
				SOAPEnvelope envelope = smc.getMessage().getSOAPPart().getEnvelope();
				SOAPHeader header = envelope.getHeader();
				if (header == null)
				{
					header = envelope.addHeader();
				}
				SOAPElement cookieElement = header.addChildElement(VC_SESSION_COOKIE);
				cookieElement.addTextNode(vcSessionCookie);
			}
			catch (Exception e)
			{
				// A failure to add the header is only logged, and the message is still sent
				// without the cookie.
				logger.error("Failed to add the vCenter session cookie to the SPBM request", e);
			}
		}
		// Returning true lets the handler chain and the call go on in every case.
		return true;
	}

	@Override
	public boolean handleFault(SOAPMessageContext smc)
	{
		return true;
	}

	@Override
	public void close(MessageContext mc)
	{
		// nothing is held between messages
	}

	@Override
	public Set<QName> getHeaders()
	{
		// Null: the handler declares no header that it processes.
		return null;
	}
}
