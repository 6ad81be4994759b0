/*
 * Checks whether a host holds a license with the vStorage feature, using the service handles of a
 * VMwarePropertyManager. LicenseManagerInit must be called first to copy those handles. initialize
 * finds the datacenter and queries assigned licenses through the license assignment manager, with
 * retries. initialize_esx reads the license manager's licenses property directly. Both return 1
 * when a feature property with key vstorage is found and 0 otherwise; initialize also returns -1
 * for a null host, a null host name or a null query result.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.KeyAnyValue;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LicenseManager {
	
	private ManagedObjectReference _svcRef;
	private VimPortType _service;
	private ServiceContent _sic;
	private VMwarePropertyManager vmPropManager = null;
	
	private static Logger log = Logger
			.getLogger(LicenseManager.class);

	public void LicenseManagerInit(VMwarePropertyManager vmPropMgr)throws Exception{
		this.vmPropManager = vmPropMgr;
		this._service = this.vmPropManager._service;
		_sic = this.vmPropManager._serviceContent;
		_svcRef = this.vmPropManager._svcRef;
	}
	
	// Checks the assigned licenses through the LicenseAssignmentManager
	public  int initialize(ESXNode host) throws Exception {
		synchronized (this.vmPropManager) {
			if (host == null) {
				log.error("esxNode is null");
				return -1;
			}
			String esxName = host.getEsxName();
			if (esxName == null) {
				log.error("esxhost is null");
				return -1;
			}
			String dcName = host.getDataCenter();
			ManagedObjectReference dcmor = null;
			ArrayList<ManagedObjectReference> dcMors = this.vmPropManager.getDecendentMoRefs(null, "Datacenter");
			if (dcMors == null) {
				log.error("No datacenters found.");
				CustomException.throwCantFindDc();
			}
			for(int i = 0; i < dcMors.size(); i++){
				if(dcMors.get(i).getValue().contentEquals(dcName)){
					dcmor = dcMors.get(i);
					break;
				}
			}

			if (dcmor == null) {
				log.error("createVMwareVM Failed : Datacenter "
						+ dcName + " not found.");
				CustomException.throwCantFindDc();
			}
			ManagedObjectReference hfmor = this.vmPropManager.getHostFolder(dcmor);


			ManagedObjectReference hostmor = this.vmPropManager.getHost(hfmor, esxName);
			if (hostmor == null) {
				hostmor = this.vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
			}
			
			ManagedObjectReference licMgr = _sic.getLicenseManager();
			ManagedObjectReference LicenseAssignmentManager = this.vmPropManager.getMoRefProp(licMgr,
					"licenseAssignmentManager");
			
			List<LicenseAssignmentManagerLicenseAssignment> license = null;
			// Makes up to vimServiceCallRetryCount attempts, sleeping the retry interval after
			// each failure and rethrowing the last one. With a count of 3, attempts 0 and 1 sleep
			// and retry, and attempt 2 rethrows. With a count of 0 the loop never runs, license
			// stays null and -1 is returned.
			int i = 0;while (i < vmwareManagerProperties
					.vimServiceCallRetryCount()) {
				try {
					license = 	this._service.queryAssignedLicenses(LicenseAssignmentManager,
													null);
				} catch (Exception e) {
					log.error(
							"_service.queryAssignedLicenses threw an exception",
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
			if (license != null) {
				boolean isValid = evaluateServer(license);
				if (isValid) {
					return 1;
				} else {
					return 0;
				}
			}
			return -1;
		}
	}

	/**
	 * Unlike initialize, this takes no lock and does not retry, and it reads the licenses of the
	 * connected host from the license manager itself.
	 */
	public  int initialize_esx() throws Exception {

			ManagedObjectReference licMgr = _sic.getLicenseManager();
			List<LicenseManagerLicenseInfo> livd = (List<LicenseManagerLicenseInfo>) this.vmPropManager.getDynamicProperty(
											licMgr, "licenses");
			
			LicenseManagerLicenseInfo[] license = livd.toArray(new LicenseManagerLicenseInfo[livd.size()]);
			if (license != null) {
				boolean isValid = evaluateesxServer(license);
				if (isValid) {
					return 1;
				} else {
					return 0;
				}
			}
			return -1;
	}
	
	/**
	 * Scans each assignment's license properties for a feature entry whose value is a KeyValue
	 * with key vstorage. The break ends only the inner loop, so later assignments are still
	 * scanned, but none can reset isValid.
	 */
	private  boolean evaluateServer(List<LicenseAssignmentManagerLicenseAssignment> licAssignment) {
		boolean isValid = false;
		if (licAssignment != null) {
			for (int i = 0; i < licAssignment.size(); i++) {
				List<KeyAnyValue> total = licAssignment.get(i)
						.getAssignedLicense().getProperties();
				if (total != null) {
					for (KeyAnyValue keyAnyValue : total) {

						if (keyAnyValue.getKey().contentEquals("feature")) {
							if (keyAnyValue.getValue() != null) {
								KeyValue keyValue = (KeyValue) keyAnyValue
										.getValue();
								if (keyValue.getKey().contentEquals("vstorage")) {
									isValid = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		if (isValid) {
			log
					.debug("Found the license for vStorage feature.");
		} else {
			log.debug("License check for vStorage feature failed.");
		}
		return isValid;
	}
	
	/**
	 * Only the first license in the array is examined, with the same feature and vstorage test as
	 * evaluateServer.
	 */
	private  boolean evaluateesxServer(LicenseManagerLicenseInfo[] licAssignment) {
		boolean isValid = false;
		if (licAssignment != null) {
			
				List<KeyAnyValue> total = licAssignment[0]
						.getProperties();
				if (total != null) {
					for (KeyAnyValue keyAnyValue : total) {

						if (keyAnyValue.getKey().contentEquals("feature")) {
							if (keyAnyValue.getValue() != null) {
								KeyValue keyValue = (KeyValue) keyAnyValue
										.getValue();
								if (keyValue.getKey().contentEquals("vstorage")) {
									isValid = true;
									break;
								}
							}
						}
					}
			}
		}
		if (isValid) {
			log
					.debug("Found the license for vStorage feature.");
		} else {
			log.debug("License check for vStorage feature failed.");
		}
		return isValid;
	}
}
