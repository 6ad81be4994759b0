package com.ca.arcflash.ha.vmwaremanager.vapi;

import com.vmware.cis.Session;
import com.vmware.cis.SessionTypes;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.cis.authn.ProtocolFactory;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.protocol.ProtocolConnection;
import com.vmware.vapi.security.SessionSecurityContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.config.Registry;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.log4j.Logger;

public class VMwareVapiConnection
{
	ProtocolConnection connection;
	private Session sessionSvc;
	private StubFactory stubFactory;
	private StubConfiguration stubConfiguration;

	private static final String VAPI_PATH = "/api";
	private String server;
	private String username;
	private String password;
	private boolean ignoreCert;
	private ConnectionMonitor connMonitor;

	private static HashMap<String, VMwareVapiConnection> vmwareApiConnections = new HashMap<String, VMwareVapiConnection>();
	private volatile int refCount = 0;
	
	private static Logger logger = Logger
			.getLogger(VMwareVapiConnection.class);

	protected VMwareVapiConnection(String server, String username,
			String password, boolean ignoreCert)
	{
		this.server = server;
		this.username = username;
		this.password = password;
		this.ignoreCert = ignoreCert;
	}

	public static VMwareVapiConnection connect(String server, String username,
			String password, boolean ignoreCert) throws Exception
	{
		VMwareVapiConnection result = null;
		logger.debug(String.format("server = %s, username = %s, password = %s", server, username, password.isEmpty()?"":"********"));
		String key = getConnectionKey(server, username, password, ignoreCert);

		synchronized (vmwareApiConnections)
		{
			result = vmwareApiConnections.get(key);
			if (result == null)
			{
				VMwareVapiConnection conn = new VMwareVapiConnection(server,
						username, password, ignoreCert);
				conn.login();
				vmwareApiConnections.put(key, conn);
				result = conn;
			}

			if( result != null)
			{
				result.refCount++;
			}
		}
		return result;
	}

	public void disconnect() throws Exception
	{
		logger.debug(String.format("server = %s, username = %s, password = %s", server, username, password.isEmpty()?"":"********"));
		String key = getConnectionKey(server, username, password, ignoreCert);
		synchronized (vmwareApiConnections)
		{
			
			VMwareVapiConnection conn = vmwareApiConnections.get(key);
			if( conn != null)
			{
				conn.refCount--;
				if( conn.refCount <= 0)
				{
					vmwareApiConnections.remove(key);
					
					// do the real logout here
					logout();
				}
			}
		}
	}

	protected static String getConnectionKey(String server, String username,
			String password, boolean ignoreCert)
	{
		return String.format("%s://%s:%s&%s&%s", "https", server, username,
				StringUtils.md5(password), ignoreCert);
	}

	protected static String getVapiUrl(String server)
	{
		return String.format("%s://%s%s", "https", server, VAPI_PATH);
	}

	protected synchronized void login() throws Exception
	{
		try
		{
			String vapiUrl = getVapiUrl(server);
			logger.debug("begin login ..." + vapiUrl);
			// Login using username and password credentials; the server's certificate is checked against the
			// default trust store unless the caller asked to ignore certificates
			KeyStore trustStore = null;
			if (ignoreCert)
			{
				trustStore = SslUtil.createTrustStoreForServer("https://" + server);
			}
			stubFactory = createApiStubFactory(server, trustStore);
			ExecutionContext.SecurityContext securityContext = SecurityContextFactory
					.createUserPassSecurityContext(username,
							password.toCharArray());
			StubConfiguration stubConfig = new StubConfiguration(
					securityContext);
			Session session = stubFactory.createStub(Session.class, stubConfig);

			char[] sessionId = session.create();
			SessionSecurityContext sessionSecurityContext = new SessionSecurityContext(
					sessionId);
			stubConfig.setSecurityContext(sessionSecurityContext);
			this.sessionSvc = stubFactory.createStub(Session.class,
					stubConfig);
			logger.debug("done login ..." + vapiUrl);
			
			stubConfiguration = stubConfig;
		}
		catch(Exception e)
		{
			logger.error("Failed to login. ", e);
			connection = null;
			sessionSvc = null;
			stubFactory = null;
			stubConfiguration = null;
			throw e;
		}

		if( connMonitor == null)
		{
			connMonitor = new ConnectionMonitor(this, ConnectionMonitor.MIN_SESSION_TIMEOUT);
			connMonitor.start();			
		}
	}

	protected synchronized void logout()
	{
		try
		{
			if(connMonitor != null)
			{
				connMonitor.stop();
			}
			if (this.sessionSvc != null)
			{
				String vapiUrl = getVapiUrl(server);
				logger.debug("begin logout ..." + vapiUrl);
				// Invalidate the session so that the session id cannot be reused
				this.sessionSvc.delete();
				logger.debug("done logout ..." + vapiUrl);
			}
			if (this.connection != null)
			{
				this.connection.disconnect();
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to logout\n", e);
			throw e;
		}
		finally
		{
			connection = null;
			connMonitor = null;
			sessionSvc = null;
			stubFactory = null;
			stubConfiguration = null;
		}
	}

	protected StubFactory createApiStubFactory(String server,
			KeyStore trustStore) throws Exception
	{
		ProtocolFactory pf = new ProtocolFactory();
		String apiUrl = getVapiUrl(server);
		this.connection = pf.getConnection("http", apiUrl, trustStore);
		// Obtain the ApiProvider
		ApiProvider provider = this.connection.getApiProvider();

		// Create a stub factory with the api provider without any security
		// context so that username/password can be passed in as part of the APIs
		StubFactory stubFactory = new StubFactory(provider);
		
		if (ignoreCert)
		{
			skipHostNameVerifier(stubFactory);
		}
		return stubFactory;
	}
	
	private void skipHostNameVerifier(StubFactory stubFactory)
	{
		
		try
		{
			Object apiProvider = getObjectField(stubFactory, "apiProvider");
			Object client = getObjectField(apiProvider, "client");
			Object httpClient = getObjectField(client, "httpClient");
			Object connManager = getObjectField(httpClient, "connManager");
			Object connectionOperator = getObjectField(connManager, "connectionOperator");
			Registry<ConnectionSocketFactory> socketFactoryRegistry = (Registry<ConnectionSocketFactory>) getObjectField(connectionOperator, "socketFactoryRegistry");
			SSLConnectionSocketFactory sslConnectionSocketFactory = (SSLConnectionSocketFactory) socketFactoryRegistry.lookup("https");
			Object hostnameVerifier = getObjectField(sslConnectionSocketFactory, "hostnameVerifier");
			setObjectField(hostnameVerifier, "delegate", SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		}
		catch(Exception e)
		{
			logger.debug("Failed to skip hostname verifier", e);
		}
		
	}
	
	private void setObjectField(Object obj, String fieldName, Object value) throws Exception
	{
		if(obj != null && fieldName != null && !fieldName.isEmpty())
		{
			try
			{
				Field field = obj.getClass().getDeclaredField(fieldName);
				Field modifiersField = Field.class.getDeclaredField( "modifiers" );
				modifiersField.setAccessible( true );
				modifiersField.setInt( field, field.getModifiers() & ~Modifier.FINAL );
				field.setAccessible(true);
				field.set(obj, value);
			}
			catch(Exception e)
			{
				logger.debug(String.format("Failed to set field: Class: %s, Object: %s, field name: %s\n", obj.getClass().getCanonicalName(), obj, fieldName), e);
				throw e;
			}
		}
		else
		{
			logger.debug("Invalid parameter");
		}
	}
	private Object getObjectField(Object obj, String fieldName) throws Exception
	{
		Object result = null;
		if(obj != null && fieldName != null && !fieldName.isEmpty())
		{
			try
			{
				Field field = obj.getClass().getDeclaredField(fieldName);
				field.setAccessible(true);
				result = field.get(obj);
			}
			catch(Exception e)
			{
				logger.debug(String.format("Failed to get field: Class: %s, Object: %s, field name: %s\n", obj.getClass().getCanonicalName(), obj, fieldName), e);
				throw e;
			}
		}
		else
		{
			logger.debug("Invalid parameter");
		}
		return result;
	}

	public StubFactory getStubFactory()
	{
		return stubFactory;
	}

	public StubConfiguration getStubConfiguration()
	{
		return stubConfiguration;
	}
	public class ConnectionMonitor
	{
		public static final long MIN_SESSION_TIMEOUT = 1000 * 30; // 30 seconds is the min session time
		public static final long DEFAULT_SESSION_TIMEOUT = 1000 * 60 * 29; // 29 minutes is default session time
		
		private Thread monitorThread = null;
		private VMwareVapiConnection vmwareVapiConnection;
		private long time = 0;
		
		public ConnectionMonitor(VMwareVapiConnection conn, long time)
		{
			vmwareVapiConnection = conn;
			this.time = time<MIN_SESSION_TIMEOUT?MIN_SESSION_TIMEOUT:time;
		}
		
		public void start()
		{
			if( monitorThread == null)
			{
				monitorThread = new Thread(new Runnable(){
	
					@Override
					public void run()
					{
						// any interruption or error ends the monitor thread
						try
						{
							while (true)
							{
								Thread.sleep(time);

								if(vmwareVapiConnection != null)
								{
									vmwareVapiConnection.keepAlive();
								}
							}
						}
						catch (InterruptedException e)
						{
						}
						catch(Throwable t)
						{
						}
					}});
				monitorThread.setName(getClass().getCanonicalName()+"-"+(new Random()).nextInt(99));
				monitorThread.setDaemon(true);
				monitorThread.start();	
			}
		}
		
		public void stop()
		{
			if(monitorThread != null)
			{
				monitorThread.interrupt();
				monitorThread = null;
			}
		}
	}

	protected synchronized void keepAlive() throws Exception
	{
		if(this.sessionSvc != null)
		{
			try
			{
				SessionTypes.Info info = this.sessionSvc.get();
				if(info == null)
				{
					logger.debug("Session timeout detected, login again...");
					login();
				}
			}
			catch(Exception e)
			{
				logger.debug("Session timeout detected, login again...", e);
				try
				{
					login();
				}
				catch(Exception ex)
				{
					logger.debug(
							"Failed to keepAlive\n", ex);
							
				}
			}
		}
	}
}
