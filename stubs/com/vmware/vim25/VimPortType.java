// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Several operations declare fewer faults here than in the SDK, so code that compiles against this
 * interface may have to catch or declare more checked faults against the real one.
 */
public interface VimPortType {

	// ServiceInstance, SessionManager
	ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	XMLGregorianCalendar currentTime(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	/**
	 * The SDK's login also declares InvalidLocaleFaultMsg.
	 */
	UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
			throws InvalidLoginFaultMsg, RuntimeFaultFaultMsg;

	void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	SessionManagerGenericServiceTicket acquireGenericServiceTicket(ManagedObjectReference _this,
			SessionManagerServiceRequestSpec spec) throws RuntimeFaultFaultMsg;

	// PropertyCollector
	List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

	/**
	 * The SDK declares the same two faults for createFilter, and the same three for waitForUpdates
	 * below, so fault handling around the property collector carries over unchanged.
	 */
	ManagedObjectReference createFilter(ManagedObjectReference _this, PropertyFilterSpec spec, boolean partialUpdates)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

	UpdateSet waitForUpdates(ManagedObjectReference _this, String version)
			throws InvalidCollectorVersionFaultMsg, RequestCanceledFaultMsg, RuntimeFaultFaultMsg;

	void cancelWaitForUpdates(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	void destroyPropertyFilter(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	// EventManager, LicenseAssignmentManager
	void logUserEvent(ManagedObjectReference _this, ManagedObjectReference entity, String msg) throws RuntimeFaultFaultMsg;

	ManagedObjectReference createCollectorForEvents(ManagedObjectReference _this, EventFilterSpec filter)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	List<LicenseAssignmentManagerLicenseAssignment> queryAssignedLicenses(ManagedObjectReference _this, String entityId)
			throws RuntimeFaultFaultMsg;

	// Folder, ResourcePool
	ManagedObjectReference createVMTask(ManagedObjectReference _this, VirtualMachineConfigSpec config,
			ManagedObjectReference pool, ManagedObjectReference host) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	/**
	 * As with createVMTask above, the SDK declares more faults here, among them FileFaultFaultMsg
	 * and InsufficientResourcesFaultFaultMsg.
	 */
	ManagedObjectReference createChildVMTask(ManagedObjectReference _this, VirtualMachineConfigSpec config,
			ManagedObjectReference host) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void moveIntoResourcePool(ManagedObjectReference _this, List<ManagedObjectReference> list)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void updateConfig(ManagedObjectReference _this, String name, ResourceConfigSpec config)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	// ManagedEntity
	ManagedObjectReference renameTask(ManagedObjectReference _this, String newName)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	/**
	 * The SDK's renameTask above also declares DuplicateNameFaultMsg and InvalidNameFaultMsg, and
	 * its destroyTask declares VimFaultFaultMsg.
	 */
	ManagedObjectReference destroyTask(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	// VirtualMachine
	ManagedObjectReference reconfigVMTask(ManagedObjectReference _this, VirtualMachineConfigSpec spec)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	/**
	 * The SDK's powerOnVMTask also declares FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg,
	 * TaskInProgressFaultMsg and VmConfigFaultFaultMsg.
	 */
	ManagedObjectReference powerOnVMTask(ManagedObjectReference _this, ManagedObjectReference host)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference powerOffVMTask(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void rebootGuest(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void shutdownGuest(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void unregisterVM(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void mountToolsInstaller(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void answerVM(ManagedObjectReference _this, String questionId, String answerChoice)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void markAsTemplate(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void markAsVirtualMachine(ManagedObjectReference _this, ManagedObjectReference pool, ManagedObjectReference host)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference consolidateVMDisksTask(ManagedObjectReference _this)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	DiskChangeInfo queryChangedDiskAreas(ManagedObjectReference _this, ManagedObjectReference snapshot, int deviceKey,
			long startOffset, String changeId) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	// snapshots
	ManagedObjectReference createSnapshotTask(ManagedObjectReference _this, String name, String description,
			boolean memory, boolean quiesce) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference createSnapshotExTask(ManagedObjectReference _this, String name, String description,
			boolean memory, VirtualMachineWindowsQuiesceSpec quiesceSpec) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference revertToCurrentSnapshotTask(ManagedObjectReference _this, ManagedObjectReference host,
			Boolean suppressPowerOn) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference revertToSnapshotTask(ManagedObjectReference _this, ManagedObjectReference host,
			Boolean suppressPowerOn) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference removeSnapshotTask(ManagedObjectReference _this, boolean removeChildren, Boolean consolidate)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference removeAllSnapshotsTask(ManagedObjectReference _this, Boolean consolidate)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	// EnvironmentBrowser
	VirtualMachineConfigOption queryConfigOption(ManagedObjectReference _this, String key, ManagedObjectReference host)
			throws RuntimeFaultFaultMsg;

	ConfigTarget queryConfigTarget(ManagedObjectReference _this, ManagedObjectReference host) throws RuntimeFaultFaultMsg;

	// datastores, files
	ManagedObjectReference searchDatastoreTask(ManagedObjectReference _this, String datastorePath,
			HostDatastoreBrowserSearchSpec searchSpec) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference deleteDatastoreFileTask(ManagedObjectReference _this, String name,
			ManagedObjectReference datacenter) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference createNasDatastore(ManagedObjectReference _this, HostNasVolumeSpec spec)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void removeDatastore(ManagedObjectReference _this, ManagedObjectReference datastore)
			throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void refreshDatastoreStorageInfo(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	List<HostUnresolvedVmfsVolume> queryUnresolvedVmfsVolumes(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	ManagedObjectReference resignatureUnresolvedVmfsVolumeTask(ManagedObjectReference _this,
			HostUnresolvedVmfsResignatureSpec resolutionSpec) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	// HostStorageSystem
	void rescanAllHba(ManagedObjectReference _this) throws InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void refreshStorageSystem(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	void deleteVmfsVolumeState(ManagedObjectReference _this, String vmfsUuid) throws RuntimeFaultFaultMsg;

	// HostNetworkSystem
	void addPortGroup(ManagedObjectReference _this, HostPortGroupSpec portgrp) throws RuntimeFaultFaultMsg;

	void removePortGroup(ManagedObjectReference _this, String pgName) throws RuntimeFaultFaultMsg;

	// HostVirtualNicManager, distributed switch
	VirtualNicManagerNetConfig queryNetConfig(ManagedObjectReference _this, String nicType) throws RuntimeFaultFaultMsg;

	void selectVnicForNicType(ManagedObjectReference _this, String nicType, String device) throws RuntimeFaultFaultMsg;

	void deselectVnicForNicType(ManagedObjectReference _this, String nicType, String device) throws RuntimeFaultFaultMsg;

	List<DistributedVirtualPort> fetchDVPorts(ManagedObjectReference _this, DistributedVirtualSwitchPortCriteria criteria)
			throws RuntimeFaultFaultMsg;

	// AuthorizationManager
	List<UserPrivilegeResult> fetchUserPrivilegeOnEntities(ManagedObjectReference _this, List<ManagedObjectReference> entities,
			String userName) throws RuntimeFaultFaultMsg;

	// GuestAuthManager, GuestProcessManager, GuestFileManager
	void validateCredentialsInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	/**
	 * The SDK's guest operations also declare TaskInProgressFaultMsg, and startProgramInGuest
	 * declares FileFaultFaultMsg as well.
	 */
	long startProgramInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth,
			GuestProgramSpec spec) throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	List<GuestProcessInfo> listProcessesInGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, List<Long> pids)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	String initiateFileTransferToGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth,
			String guestFilePath, GuestFileAttributes fileAttributes, long fileSize, boolean overwrite)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	FileTransferInformation initiateFileTransferFromGuest(ManagedObjectReference _this, ManagedObjectReference vm,
			GuestAuthentication auth, String guestFilePath)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void deleteFileInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth,
			String filePath) throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void makeDirectoryInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth,
			String directoryPath, boolean createParentDirectories)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	void deleteDirectoryInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth,
			String directoryPath, boolean recursive)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;

	GuestListFileInfo listFilesInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth,
			String filePath, Integer index, Integer maxResults, String matchPattern)
			throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg;
}
