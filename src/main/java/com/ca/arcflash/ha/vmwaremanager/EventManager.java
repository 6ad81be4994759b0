/*
 * Posts user events against a VM through the vSphere event manager and retries each failed call.
 * EventManagerInit must run first: it takes the event manager reference and the service port from
 * a VMwarePropertyManager. Every Log method locks on that same manager, so a call made before init
 * fails with a NullPointerException. The four fixed-status methods build a message from prodName,
 * a status word and the VM name, while LogUserEvent sends the caller's text unchanged. Each method
 * tries up to vimServiceCallRetryCount times, sleeps vimServiceCallRetryInterval between tries,
 * and rethrows the last failure.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VimPortType;

import org.apache.log4j.Logger;

public class EventManager {
	private VMwarePropertyManager vmPropManager = null;
	private ManagedObjectReference _eventManager;
	private VimPortType _service;
	/**
	 * Resolved once per instance, when it is constructed, from the message resources, and used as
	 * the prefix of every status message.
	 */
	String prodName = VMwareMgrMessages.getResource("ConverionAgent");
	
	private static Logger log = Logger
			.getLogger(EventManager.class);
	
	public void EventManagerInit(VMwarePropertyManager vmPropMgr)throws Exception{
		vmPropManager = vmPropMgr;
		_eventManager =	 vmPropManager.getEventManager();
		this._service = vmPropManager._service;
	}
		
	public  void LogVCMStarted(ManagedObjectReference vmMoref, String vmName) throws Exception
	{
		String Message = prodName + " Operation Started for VM " + vmName;
		// The lock stays held through the sleeps too, so other callers locking the same property
		// manager wait out the whole retry sequence.
		synchronized (vmPropManager) {
			// With a retry count of 3, tries run at i = 0, 1 and 2 with two sleeps between them,
			// and the third failure is rethrown; a count of 0 or less skips the loop and logs
			// nothing, without any error.
			int i = 0;
			while (i < vmwareManagerProperties
					.vimServiceCallRetryCount()) {
				try {
					_service.logUserEvent(_eventManager,
							vmMoref, Message);
				} catch (Exception e) {
					log.error(
							"logUserEvent(LogVCMStarted) threw an exception: ",
							e);
					if (i == vmwareManagerProperties
							.vimServiceCallRetryCount() - 1)
						throw e;

					Thread.sleep(vmwareManagerProperties
							.vimServiceCallRetryInterval());
					i++;
					continue;
				}
				// Reached only after logUserEvent returns without throwing.
				break;
			}

		}
	}
	
	
	public  void LogVCMCompleted(ManagedObjectReference vmMoref, String vmName) throws Exception
	{
		String Message = prodName + " Operation Completed for VM " + vmName;
		synchronized (vmPropManager) {
			int i = 0;
			while (i < vmwareManagerProperties
					.vimServiceCallRetryCount()) {
				try {
					_service.logUserEvent(_eventManager,
							vmMoref, Message);
				} catch (Exception e) {
					log.error(
							"logUserEvent(LogVCMCompleted) threw an exception: ",
							e);
					if (i == vmwareManagerProperties
							.vimServiceCallRetryCount() - 1)
						throw e;

					Thread.sleep(vmwareManagerProperties
							.vimServiceCallRetryInterval());
					i++;
					continue;
				}
				break;
			}
		}
	}
	
	
	public  void LogVCMCancelled(ManagedObjectReference vmMoref, String vmName ) throws Exception
	{
		String Message = prodName + " Operation Cancelled for VM " + vmName;
		synchronized (vmPropManager) {
			int i = 0;
			while (i < vmwareManagerProperties
					.vimServiceCallRetryCount()) {
				try {
					_service.logUserEvent(_eventManager,
							vmMoref, Message);
				} catch (Exception e) {
					log.error(
							"logUserEvent(LogVCMCancelled) threw an exception: ",
							e);
					if (i == vmwareManagerProperties
							.vimServiceCallRetryCount() - 1)
						throw e;

					Thread.sleep(vmwareManagerProperties
							.vimServiceCallRetryInterval());
					i++;
					continue;
				}
				break;
			}
		}
	}
	

	public  void LogVCMFailed(ManagedObjectReference vmMoref, String vmName ) throws Exception
	{
		String Message = prodName + " Operation Failed for VM " + vmName;
		synchronized (vmPropManager) {
			int i = 0;
			while (i < vmwareManagerProperties
					.vimServiceCallRetryCount()) {
				try {
					_service.logUserEvent(_eventManager,
							vmMoref, Message);
				} catch (Exception e) {
					log.error(
							"logUserEvent(LogVCMFailed) threw an exception: ",
							e);
					if (i == vmwareManagerProperties
							.vimServiceCallRetryCount() - 1)
						throw e;

					Thread.sleep(vmwareManagerProperties
							.vimServiceCallRetryInterval());
					i++;
					continue;
				}
				break;
			}
		}
	}
	
	// This generic method can be used to log any kind of event with a user defined message
	public  void LogUserEvent(ManagedObjectReference vmMor, String evntMessage) throws Exception
	{
		// Follows the same lock and retry rules as LogVCMStarted.
		synchronized (vmPropManager) {
			int i = 0;
			while (i < vmwareManagerProperties
					.vimServiceCallRetryCount()) {
				try {
					_service.logUserEvent(_eventManager, vmMor,
							evntMessage);
				} catch (Exception e) {
					log.error("logUserEvent threw an exception: ", e);
					if (i == vmwareManagerProperties
							.vimServiceCallRetryCount() - 1)
						throw e;

					Thread.sleep(vmwareManagerProperties
							.vimServiceCallRetryInterval());
					i++;
					continue;
				}
				break;
			}
		}
	}
}
