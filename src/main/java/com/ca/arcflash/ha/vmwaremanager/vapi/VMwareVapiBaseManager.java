package com.ca.arcflash.ha.vmwaremanager.vapi;

import org.apache.log4j.Logger;

public abstract class VMwareVapiBaseManager
{
	protected VMwareVapiConnection vapiConnection = null;
	private boolean connnected = false;
	private static Logger logger = Logger.getLogger(VMwareVapiBaseManager.class);

	abstract protected void initialize() throws Exception;

	public VMwareVapiBaseManager(VMwareVapiConnection vapiConnection)
			throws Exception
	{
		this.vapiConnection = vapiConnection;
		initialize();
	}

	public VMwareVapiBaseManager(String server, String username, String password)
			throws Exception
	{
		this(VMwareVapiConnection.connect(server, username, password, false));
		connnected = true;
	}

	public void disconnect()
	{
		if (connnected && vapiConnection != null)
		{
			try
			{
				vapiConnection.disconnect();
			}
			catch (Exception e)
			{
				logger.error(
						"Exception caught when disconnect from vapi", e);
			}
		}
	}
}
