package com.ca.arcflash.ha.vmwaremanager.pbm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.handler.PortInfo;

// Hands the same handlers (e.g. VcSessionHandler) to every port of the service it is set on.
public class HeaderHandlerResolver implements HandlerResolver
{
	private List<Handler> handlerChain = new ArrayList<Handler>();

	public void addHandler(Handler handler)
	{
		handlerChain.add(handler);
	}

	@Override
	public List<Handler> getHandlerChain(PortInfo portInfo)
	{
		return new ArrayList<Handler>(handlerChain);
	}
}
