// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Holds the service's about info and the managed object references of its root folder and managers
 * (property collector, session, license, event, file, authorization and guest operations), each
 * read and written through a plain getter and setter.
 */
public class ServiceContent {

	private AboutInfo about;

	private ManagedObjectReference rootFolder;

	private ManagedObjectReference propertyCollector;

	private ManagedObjectReference sessionManager;

	private ManagedObjectReference licenseManager;

	private ManagedObjectReference eventManager;

	private ManagedObjectReference fileManager;

	private ManagedObjectReference authorizationManager;

	public ManagedObjectReference getAuthorizationManager() {
		return authorizationManager;
	}

	public void setAuthorizationManager(ManagedObjectReference authorizationManager) {
		this.authorizationManager = authorizationManager;
	}

	public AboutInfo getAbout() {
		return about;
	}

	public void setAbout(AboutInfo about) {
		this.about = about;
	}

	public ManagedObjectReference getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(ManagedObjectReference rootFolder) {
		this.rootFolder = rootFolder;
	}

	public ManagedObjectReference getPropertyCollector() {
		return propertyCollector;
	}

	public void setPropertyCollector(ManagedObjectReference propertyCollector) {
		this.propertyCollector = propertyCollector;
	}

	public ManagedObjectReference getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(ManagedObjectReference sessionManager) {
		this.sessionManager = sessionManager;
	}

	public ManagedObjectReference getLicenseManager() {
		return licenseManager;
	}

	public void setLicenseManager(ManagedObjectReference licenseManager) {
		this.licenseManager = licenseManager;
	}

	public ManagedObjectReference getEventManager() {
		return eventManager;
	}

	public void setEventManager(ManagedObjectReference eventManager) {
		this.eventManager = eventManager;
	}

	public ManagedObjectReference getFileManager() {
		return fileManager;
	}

	public void setFileManager(ManagedObjectReference fileManager) {
		this.fileManager = fileManager;
	}

	private ManagedObjectReference guestOperationsManager;

	public ManagedObjectReference getGuestOperationsManager() {
		return guestOperationsManager;
	}

	public void setGuestOperationsManager(ManagedObjectReference guestOperationsManager) {
		this.guestOperationsManager = guestOperationsManager;
	}
}
