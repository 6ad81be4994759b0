// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.pbm;

import javax.xml.ws.handler.HandlerResolver;

import standin.PbmPortImpl;

public class PbmService {
	private HandlerResolver handlerResolver;

	public void setHandlerResolver(HandlerResolver handlerResolver) {
		this.handlerResolver = handlerResolver;
	}

	// the port runs the resolver's handlers on each call, as a JAX-WS port does
	public PbmPortType getPbmPort() {
		return new PbmPortImpl(handlerResolver);
	}
}
