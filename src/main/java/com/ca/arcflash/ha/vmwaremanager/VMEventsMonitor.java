/*
 * Watches vSphere virtual machine events and turns power changes into queue entries.
 * VMEventsMonitorInit must run first to take the service port, property collector and event
 * manager from a VMwarePropertyManager. monitorVMHB then creates an event history collector,
 * registers a property filter on its latestPage property, and loops on waitForUpdates; each update
 * set passes through handleUpdate, handleObjectUpdate and handleChanges. Suspended and powered-off
 * events put the VM's instance UUID on pOffqueue and powered-on events put it on pOnqueue.
 * terminateMonitoring, called from another thread, clears shouldRun and cancels the pending wait
 * so the loop ends.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RequestCanceledFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VmEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public class VMEventsMonitor {

	private VimPortType _service;
	private ManagedObjectReference _propCol;
	private VMwarePropertyManager vmPropManager = null;
	private ManagedObjectReference _eventManager;
	private ManagedObjectReference _eventHistoryCollector;
	/**
	 * Static, so every instance shares it; monitorVMHB stores the filter it creates here and
	 * destroys the filter held here when it finishes.
	 */
	private static ManagedObjectReference propFilter;
	/**
	 * Volatile so that a change made by terminateMonitoring is seen by the thread inside
	 * monitorVMHB. It is a boxed Boolean that is null until monitorVMHB sets it, and handleChanges
	 * unboxes it.
	 */
	private volatile Boolean shouldRun;
	private static Logger log = Logger.getLogger(VMEventsMonitor.class);
	
	/**
	 * Copies references only; it must run before createEventHistoryCollector and
	 * terminateMonitoring use these fields.
	 */
	void VMEventsMonitorInit(VMwarePropertyManager vmPropMgr)
	{
		vmPropManager = vmPropMgr;
		_eventManager = vmPropManager.getEventManager();
		_propCol = vmPropManager.getPropertyCollector();
		_service = vmPropManager._service;
	}
	private void createEventHistoryCollector() throws Exception
	{
		EventFilterSpec eventFilter = new EventFilterSpec();
		
		
		// Makes up to vimServiceCallRetryCount attempts and sleeps vimServiceCallRetryInterval
		// between them. With a count of 3, failures on attempts 0 and 1 are logged and retried,
		// and a failure on attempt 2 is rethrown. With a count of 0 no call is made and the
		// collector stays null.
		for(int i = 0; i < vmwareManagerProperties.vimServiceCallRetryCount(); i++ )
		{
			try
			{
				_eventHistoryCollector = _service.createCollectorForEvents(_eventManager, eventFilter);
			}
			catch(Exception e)
			{
				log.error("createCollectorForEvents threw an exception: ", e);
				if(i == vmwareManagerProperties.vimServiceCallRetryCount()-1)
				{
					throw e;
				}
				Thread.sleep(vmwareManagerProperties.vimServiceCallRetryInterval());
				continue;
			}
			break;
		}
	}
	
	/**
	 * Asks the property collector for one property, latestPage, of this collector only, with no
	 * traversal specs, so updates carry only changes to that page.
	 */
	private PropertyFilterSpec createEventFilterSpec()
	{
		PropertySpec propSpec = new PropertySpec();
		propSpec.setAll(new Boolean(false));
		propSpec.getPathSet().addAll(Arrays.asList(new String[]{"latestPage"}));
		propSpec.setType(_eventHistoryCollector.getType());
		PropertySpec [] propSpecAry = new PropertySpec[] {propSpec};
		
		ObjectSpec objSpec = new ObjectSpec();
		objSpec.setObj(_eventHistoryCollector);
		objSpec.setSkip(new Boolean(false));
		objSpec.getSelectSet().addAll(new ArrayList<SelectionSpec>());
		ObjectSpec [] objSpecAry = new ObjectSpec[] {objSpec};
		
		PropertyFilterSpec spec = new PropertyFilterSpec();
		spec.getPropSet().addAll(Arrays.asList(propSpecAry));
		spec.getObjectSet().addAll(Arrays.asList(objSpecAry));
		return spec;

	}
	
	/**
	 * Collects the object updates whose object type is EventHistoryCollector from every filter in
	 * the set, then handles each one in order; updates for other objects are ignored.
	 */
	void handleUpdate( UpdateSet update )
	{
		ArrayList<ObjectUpdate> vmUpdates = new ArrayList<ObjectUpdate>(); // will hold all vm details

			
			List<PropertyFilterUpdate> pfus = update.getFilterSet();
				for (int pfui = 0; pfui < pfus.size(); pfui++) 
				{
					List<ObjectUpdate> ous = pfus.get(pfui).getObjectSet();
						for (int oui = 0; oui < ous.size(); oui++) 
						{
							if (ous.get(oui).getObj().getType().equals("EventHistoryCollector")) 
							{
								vmUpdates.add(ous.get(oui));
							}
						}
				}
		
		if ( vmUpdates.size() > 0 )
		{
			Iterator<ObjectUpdate> vmi = vmUpdates.iterator();
			while ( vmi.hasNext() )
			{
				handleObjectUpdate(vmi.next());
			}
		}
		
	}
	void handleObjectUpdate( ObjectUpdate oUpdate)
	{
			List<PropertyChange> pc = oUpdate.getChangeSet();
				handleChanges(pc);

	}
	
	void handleChanges( List<PropertyChange> pc)
	{
		// Skips null values and remove operations. Only values that are VmEvent instances are
		// handled, and only while shouldRun is true, so events still arriving after
		// terminateMonitoring are dropped.
		for ( int pci = 0; pci < pc.size(); pci++)
		{
			Object value = pc.get(pci).getVal();
			PropertyChangeOp op = pc.get(pci).getOp();
			if(value != null && !op.value().equalsIgnoreCase("remove") )
			{
				if(value instanceof com.vmware.vim25.VmEvent && shouldRun)
				{
					VmEvent anEvent = (VmEvent) value;
					// The event kind is matched on the exact runtime class name. For example, a
					// VmPoweredOffEvent logs the VM's name and instance UUID and puts that UUID on
					// pOffqueue.
					if (anEvent.getClass().getName().contentEquals("com.vmware.vim25.VmSuspendedEvent")){
						log.error("The target VM " + vmPropManager.getProp(anEvent.getVm().getVm(), "name") 
								+ " has been Suspended. Signal a failover");
						log.error("The target VM " + vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid") 
								+ " has been Suspended. Signal a failover");
						try {
							CAVMwareVirtualInfrastructureManager.pOffqueue.put(vmPropManager.getProp(anEvent.getVm().getVm(), 
									"config.instanceUuid"));
						} catch (InterruptedException e) {
							// On interrupt this event is not queued; the interrupt flag is
							// restored so the thread's owner can still see it.
							log.error("Interrupted while queueing the VM event, it is lost", e);
							Thread.currentThread().interrupt();
						}
					}
					else if (anEvent.getClass().getName().contentEquals("com.vmware.vim25.VmPoweredOffEvent"))
					{
						log.error("The target VM " + vmPropManager.getProp(anEvent.getVm().getVm(), "name") 
								+ " has been powered off. Signal a failover");
						log.error("The target VM " + vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid") 
								+ " has been powered off. Signal a failover");						
						try {
							CAVMwareVirtualInfrastructureManager.pOffqueue.put(vmPropManager.getProp(anEvent.getVm().getVm(),
									"config.instanceUuid"));
						} catch (InterruptedException e) {
							log.error("Interrupted while queueing the VM event, it is lost", e);
							Thread.currentThread().interrupt();
						}
					}
					else if (anEvent.getClass().getName().contentEquals("com.vmware.vim25.VmPoweredOnEvent")){
						log.error("The target VM " + vmPropManager.getProp(anEvent.getVm().getVm(), "name") 
								+ " has been powered On. ");
						log.error("The target VM " + vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid") 
								+ " has been powered on.");
						try {
							CAVMwareVirtualInfrastructureManager.pOnqueue.put(vmPropManager.getProp(anEvent.getVm().getVm(),
									"config.instanceUuid"));
						} catch (InterruptedException e) {
							log.error("Interrupted while queueing the VM event, it is lost", e);
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears shouldRun before cancelling, so when the cancelled wait returns, the loop stops and
	 * no further events are queued. A failed cancel is logged and not rethrown.
	 */
	void terminateMonitoring()
	{
		this.shouldRun = false;

		try
		{
			_service.cancelWaitForUpdates(_propCol);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error ("Exception occured while cancelling updates: " , e);
		}
		
	}

	public void monitorVMHB()
	{
	   try{
		   	createEventHistoryCollector();
			PropertyFilterSpec eventFilterSpec = createEventFilterSpec();
	   		propFilter = _service.createFilter(_propCol, eventFilterSpec, true);
			
	   		shouldRun = true;
			// An empty version asks for the first full update; each later call passes the version
			// of the previous set, so only later changes come back.
			String version = "";
			try
			{
				while (shouldRun)
				{
					try {
						UpdateSet update = _service.waitForUpdates(_propCol, version);
						 // A null update or one with no filter set is skipped, and the loop waits
						 // again with the same version.
						 if ((update == null) || (update.getFilterSet() == null)) 
			                {
						 
			                }
						 else
						 {
								handleUpdate(update);
								version = update.getVersion();
						 }
						
					} catch ( Exception e ) { 
						log.error ("waitForUpdates threw an exception: " , e);
						// only SOAP faults of socket timeouts keep the monitoring going
						if(e instanceof SOAPFaultException){
							SOAPFaultException fault= (SOAPFaultException) e;	
							String faultString = null;
							if(fault.getFault()!= null){
								faultString = fault.getFault().getFaultString();
							}
							// A SOAP fault whose fault string mentions
							// java.net.SocketTimeoutException keeps the loop running; any other
							// exception reaches the outer catch and ends monitoring.
							if(faultString == null || faultString.indexOf("java.net.SocketTimeoutException") == -1){
								throw e;
							}
						}
						else
						{
							throw e;
						}
					}
				}
			}
			catch(Exception e)
			{
				if(e instanceof RequestCanceledFaultMsg)
				{
					log.error("Monitoring cancelled by user");
				}
				else
				{
					log.error("Caught Exception :  Name : " + e.getClass().getName()+" Message : " + e.getMessage() +" Trace : ", e);
				}
			}
			// Runs after the loop ends, whether shouldRun was cleared or an exception was caught.
			// It cancels any remaining wait and removes the property filter; a failure here goes
			// to the outermost catch and is logged.
			_service.cancelWaitForUpdates(_propCol);
			log.debug("Exiting the program performing required cleaning");
			_service.destroyPropertyFilter(propFilter);
	   	}
	   catch(Exception e)
	   {
		   log.error("Caught Exception :  Name : " + e.getClass().getName()+" Message : " + e.getMessage() +" Trace : ", e);		   
	   }
	}

}
