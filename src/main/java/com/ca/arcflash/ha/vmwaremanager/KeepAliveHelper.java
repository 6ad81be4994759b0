/*
 * Keeps one VMwarePropertyManager per host URL and user name in a static map, but only when a
 * registry value, read once, turns keep-alive on. keepAlive stores a manager for a connection, or
 * replaces the stored one when its password differs. A daemon timer drops managers whose KeepAlive
 * runner is missing or stopped every three minutes, and releaseAllconnections drops all of them.
 * getKeepAlive starts KeepAlive runners on a shared daemon pool that names each thread after its
 * connection. Every read or write of the map is synchronized on the map.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class KeepAliveHelper {
	private static Logger logger = Logger.getLogger(KeepAliveHelper.class);

	/**
	 * -1 means not yet read, 0 disabled, 1 enabled; it is only changed inside isKeepAliveEnabled,
	 * under the class lock.
	 */
	private static int enableVMwareConnectionKeepAlive = -1;
	private static HashMap<String, VMwarePropertyManager> connectionMap = new HashMap<String, VMwarePropertyManager>();
	private static ThreadPoolExecutor threadPool = createThreadPool();

	static {
		// Static initializers run in textual order, so the map and the pool exist before the timer
		// is created. The Timer is not kept, but its daemon thread keeps running the task without
		// holding the JVM open.
		createTimer();
	}

	private static Timer createTimer() {
		if (!isKeepAliveEnabled()) {
			return null;
		}

		Timer timer = new Timer("KeepAlive-VMware-Timer", true);

		// First run after 180000 ms (three minutes), then every three minutes. The task catches
		// exceptions because an exception that escapes a TimerTask ends the Timer's thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					releaseDeadConnections();
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}, 180000, 180000);

		return timer;
	}

	private static ThreadPoolExecutor createThreadPool() {
		ThreadFactory daemonThreadFactory = new ThreadFactory() {
			ThreadFactory threadFactory = Executors.defaultThreadFactory();

			@Override
			public Thread newThread(Runnable r) {
				Thread result = threadFactory.newThread(r);
				result.setDaemon(true);
				return result;
			}
		};

		// No core threads, no thread limit and a SynchronousQueue: each execute gives the task to
		// an idle thread or starts a new one, and idle threads end after 60 seconds. A KeepAlive
		// loop runs until stopped, so each live one holds its own thread.
		ThreadPoolExecutor result = new ThreadPoolExecutor(0,
				Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), daemonThreadFactory) {

			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				super.beforeExecute(t, r);
				if (r instanceof KeepAlive) {
					KeepAlive keepAlive = (KeepAlive) r;
					t.setName(KeepAliveHelper.getKeepAliveThreadName(keepAlive));
				}
			}
		};

		return result;
	}

	static public String getConnectionDescription(VMwareHostConnection connection)
	{
		return String.format("keepAlive-%s-%s", connection._urlString,
				connection._userName);
	}
	
	static private String getKeepAliveThreadName(
			KeepAlive keepAlive) {
		return String.format("%s->[%s]",
				keepAlive.getConnectionDescription(),
				keepAlive.getParentThreadName());
	}

	public static KeepAlive getKeepAlive(VMwareHostConnection connection,
			Long interval) {
		KeepAlive result = null;
		result = new KeepAlive(connection, interval);
		KeepAliveHelper.threadPool.execute(result);
		logger.debug(String.format("execute KeepAlive. %s", KeepAliveHelper
				.getConnectionDescription(connection)));
		return result;
	}

	/**
	 * With the same password the stored manager is reused. With a different one it is
	 * disconnected, and a new manager is created and put in its place. If creation fails or
	 * returns null, the error is logged and nothing is stored, so the next call tries again.
	 */
	public static void keepAlive(VMwareHostConnection connection) {
		if(!isKeepAliveEnabled())
		{
			return;
		}
		if (connection == null) {
			logger.error("connection is null ");
		} else {
		
			String key=getConnectionDescription(connection);
			String description = getConnectionDescription(connection);
			
			synchronized (KeepAliveHelper.connectionMap) {

				VMwarePropertyManager current = KeepAliveHelper.connectionMap
						.get(key);
				if (current != null) {
					if (!connection._password.equals(current._password)) {
						logger.debug("stop existing keep alive "
								+ description);
						try {
							current.disconnect();
						} catch (Exception e) {
							logger.error(e);
						}
						current = null;
					}
				}

				 if(current==null) {
					VMwarePropertyManager newPropertyManager = null;
					try {
						newPropertyManager = VMwarePropertyManager
								.GetVMwarePropertyManager(connection._urlString,
										connection._userName,
										connection._password,
										connection._ignoreCert);
					} catch (Exception e) {
						logger.error(e);
					}
					if (newPropertyManager == null) {
						logger.error("Failed to create new connection. "
								+ description);
					} else {
						KeepAliveHelper.connectionMap.put(key,
								newPropertyManager);
						logger.debug(String.format(
								"created new keep alive connection. %s",
								description));
					}
				}
			}
		}
	}

	public static void releaseAllconnections() {
		if(!isKeepAliveEnabled())
		{
			return;
		}
		synchronized (KeepAliveHelper.connectionMap) {
			logger.debug(String.format("Total connections = %d",
					KeepAliveHelper.connectionMap.size()));
			// iterate over a copy, releaseConnection removes from the map
			for (String key : new ArrayList<String>(KeepAliveHelper.connectionMap.keySet())) {
				releaseConnection(key);
 			}
		}
	}

	/**
	 * The flag is set to 0 before the registry read, so a missing key, a missing value or a parse
	 * failure leaves keep-alive off. Any positive integer turns it on, so "2" gives 1. Later calls
	 * only test the cached flag.
	 */
	synchronized private static boolean isKeepAliveEnabled() {
		boolean result = false;

		if (enableVMwareConnectionKeepAlive == -1) {
			enableVMwareConnectionKeepAlive = 0;
			RegUtils registry = new RegUtils();
			int handle = 0;
			try {
				handle = registry
						.openKeyToRead("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine");
				if (handle != 0) {
					String value = registry.getValue(handle,
							"enableVMwareConnectionKeepAlive");

					if (value != null) {
						int ret = Integer.parseInt(value);
						enableVMwareConnectionKeepAlive = (ret > 0) ? 1 : 0;
					}
				}
			} catch (Exception e) {
				logger.error(e);
			} finally {
				if (handle != 0) {
					try {
						registry.closeKey(handle);
					} catch (Exception e) {

					}
				}
				logger.debug("enableKeepAlive = "
						+ enableVMwareConnectionKeepAlive);
			}
		}

		result = (enableVMwareConnectionKeepAlive > 0);
		return result;
	}

	/**
	 * A manager counts as alive only while it has a KeepAlive runner whose running flag is still
	 * set.
	 */
	private static boolean isConnectionAlive(VMwarePropertyManager connection) {
		boolean result = true;

		if (connection == null || connection.getKeepAlive() == null
				|| !connection.getKeepAlive().isRunning()) {
			result = false;
		}

		return result;
	}

	/**
	 * The key is removed even when disconnect throws, so a connection that fails to close does not
	 * stay in the map to be tried again on each timer run.
	 */
	private static void releaseConnection(String key) {
		if (key == null || key.isEmpty()) {
			return;
		}
		synchronized (KeepAliveHelper.connectionMap) {
			VMwarePropertyManager connection = KeepAliveHelper.connectionMap
					.get(key);
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					logger.error(e);
				}
			}
			KeepAliveHelper.connectionMap.remove(key);
		}
		logger.debug(String.format("Connection is released. %s", key));
	}

	public static void releaseDeadConnections() {
		if (!isKeepAliveEnabled()) {
			return;
		}
		synchronized (KeepAliveHelper.connectionMap) {
			logger.debug(String.format("Total connections = %d",
					KeepAliveHelper.connectionMap.size()));
			// iterate over a copy, releaseConnection removes from the map
			for (Entry<String, VMwarePropertyManager> entry : new ArrayList<Map.Entry<String, VMwarePropertyManager>>(
					KeepAliveHelper.connectionMap.entrySet())) {
				VMwarePropertyManager connection = entry.getValue();
				if (isConnectionAlive(connection)) {
					logger.debug(String.format("Connection is alive. %s",
							entry.getKey()));
				} else {
					logger.debug(String.format("Connection is dead. %s",
							entry.getKey()));
					// The caller already holds the map lock. Java monitors are reentrant, so the
					// lock that releaseConnection takes does not block here.
					releaseConnection(entry.getKey());
				}
			}
		}
	}
}
