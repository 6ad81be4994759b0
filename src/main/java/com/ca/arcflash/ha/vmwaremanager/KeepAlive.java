/*
 * Runnable that keeps a VMware host session busy by asking the service instance for its current
 * time, then sleeping for the given interval, until a synchronized running flag is cleared. A
 * runtime fault is only logged and the loop goes on, while any other failure clears the flag.
 * stopNow also interrupts the thread that runs the loop.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.RuntimeFaultFaultMsg;

import org.apache.log4j.Logger;

public class KeepAlive implements Runnable {
	private static Logger logger = Logger.getLogger(KeepAlive.class);

	/**
	 * Milliseconds, since run passes it to Thread.sleep: 300000 ms is five minutes.
	 */
	public final static Long DEFAULT_INTERVAL = 300000L;// 5 min

	private Boolean running;

	private final Long interval;

	private VMwareHostConnection connection;
	private String connectionDescription = null;
	private String parentThreadName = null;
	private Thread thisThread = null;

	public KeepAlive(VMwareHostConnection connection, Long interval) {
		this.connection = connection;
		this.connectionDescription = KeepAliveHelper
				.getConnectionDescription(connection);
		this.parentThreadName = Thread.currentThread().getName();
		this.interval = interval;
		this.running = true;
	}

	/**
	 * A runtime fault is logged and the loop goes on. Any other exception clears the running flag,
	 * so run leaves its loop after the current sleep.
	 */
	private void keepAlive() {
		try {			
				this.connection.getServiceInstance().currentTime(this.connection._svcRef);
		} catch (RuntimeFaultFaultMsg runtimeFaultFaultMsg) {
			logger.error(this.connectionDescription, runtimeFaultFaultMsg);
		} catch (Exception e) {
			logger.error(this.connectionDescription, e);
			stop();
		}
	}

	public boolean isRunning() {
		Boolean val = false;
		synchronized (this) {
			val = this.running;
		}
		return val;
	}

	private void stop() {
		synchronized (this) {
			logger.debug("keep alive stopped");
			this.running = false;
		}	
	}

	@Override
	public void run() {
		synchronized (this) {
			this.running = true;
		}
		try {
			this.thisThread = Thread.currentThread();
			while (this.isRunning()) {
				logger.debug("keep alive. " + this.connectionDescription);
				keepAlive();
				Thread.sleep(this.interval);
			}
		} catch (InterruptedException ie){
			logger.debug("Interrupted. " + this.connectionDescription);
		}
		catch (Throwable t) {
			logger.error(this.connectionDescription, t);
			stop();
		}
	}

	public VMwareHostConnection getConnection() {
		return this.connection;
	}

	public String getConnectionDescription() {
		return this.connectionDescription;
	}

	public String getParentThreadName() {
		return this.parentThreadName;
	}
	
	/**
	 * Clearing the flag alone would wait out the sleep. The interrupt wakes the thread, and run
	 * catches InterruptedException and returns at once. thisThread stays null until run has
	 * started.
	 */
	public void stopNow() {
		if(isRunning()){
			stop();
		}
		if(this.thisThread != null){
			this.thisThread.interrupt();
		}
	}
}
