/*
 * Serializable holder for one guest disk's properties as seen from VMware: file name, location and
 * URL, change ID, device and controller keys, bus flags, modes, sizes, unit and bus numbers, and
 * label. It only stores the values set through its accessors. Identity in equals and hashCode
 * comes from the UUID alone, so two instances with the same UUID count as one disk in sets and
 * maps whatever their other fields hold.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

// Corresponding to the disks in the VMWare guest system
public class Disk_Info implements Serializable {

	/**
	 * Fixed serialization version id; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String diskURL = null;
	private String diskFileName = null;
	private String diskFileLocation = null;
	private String changeID = null;
	/**
	 * Read and written through getDiskDeviceKey and setDiskDeviceKey.
	 */
	private int deviceKey = 0;
	private String diskMode = null;
	private String compMode = null;
	/**
	 * Sole identity for equals and hashCode. It stays null until set by the two-argument
	 * constructor or by setUUID.
	 */
	private String UUID = null;
	private long sizeinKB = 0; // size of the disk
	private long sizeInDatastoreKB = 0; // size taken in the datastore
	private int diskUnitNumber = 0;
	private String datastoreType = null;
	/**
	 * diskType and diskProvisioning are plain codes; this class gives them no meaning and checks
	 * no range.
	 */
	private int diskType = 0;
	private int diskProvisioning = 0;
	/**
	 * The four bus flags are set independently, and nothing here stops more than one from being
	 * true.
	 */
	private boolean isIDEDisk = false;
	private boolean isSATADisk = false;
	private boolean isSCSIDisk = false;
	private boolean isNVMEDisk = false;
	private int controllerKey = 0;
	private int controllerBusNumber = 0;
	private String label = null;

	public long getSizeinKB() {
		return sizeinKB;
	}

	public void setSizeinKB(long sizeinKB) {
		this.sizeinKB = sizeinKB;
	}

	public long getSizeInDatastoreKB() {
		return sizeInDatastoreKB;
	}

	public void setSizeInDatastoreKB(long sizeInDatastoreKB) {
		this.sizeInDatastoreKB = sizeInDatastoreKB;
	}

	/**
	 * Leaves UUID null, so setUUID must be called before equals or hashCode is used.
	 */
	public Disk_Info () {

	}

	public Disk_Info (String UUID, String diskURL) {
		this.UUID = UUID;
		this.diskURL = diskURL;
	}

	public String getdiskURL () {
		return diskURL;
	}

	public void setdiskURL (String diskURL) {
		this.diskURL = diskURL;
	}

	public String getdiskFileName () {
		return diskFileName;
	}

	public void setdiskFileName(String diskFileName) {
		this.diskFileName = diskFileName;
	}

	public String getdiskFileLocation() {
		return diskFileLocation;
	}

	public void setdiskFileLocation (String diskFileLocation) {
		this.diskFileLocation = diskFileLocation;
	}

	public String getchangeID() {
		return changeID;
	}

	public void setchangeID (String changeID) {
		this.changeID = changeID;
	}

	public int getDiskDeviceKey() {
		return deviceKey;
	}

	public void setDiskDeviceKey (int deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getDiskMode () {
		return this.diskMode;
	}

	public void setDiskMode (String Mode) {
		this.diskMode = Mode;
	}

	public String getDatastoreType () {
		return this.datastoreType;
	}

	public void setDatastoreType (String datastoreType) {
		this.datastoreType = datastoreType;
	}

	public String getDiskCompMode () {
		return this.compMode;
	}

	public void setDiskCompMode (String Mode) {
		this.compMode = Mode;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	/**
	 * Returns false for null, for non-Disk_Info objects and for any object whose runtime class
	 * name differs, so a subclass instance never equals a plain Disk_Info. Otherwise the result
	 * depends only on the UUIDs: this.UUID may be null, but the other object's must not be.
	 */
	public boolean equals(Object obj) {
		// Check for null.
			if (obj == null || (!(obj instanceof Disk_Info))) {
				return false;
			}

			if (!obj.getClass().getName()
					.equals(this.getClass().getName())) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			Disk_Info diskInfo = (Disk_Info) obj;

			return (diskInfo.UUID.equals(this.UUID));
	}

	/**
	 * Consistent with equals, since both use only UUID. Throws NullPointerException when UUID is
	 * null.
	 */
	public int hashCode() {
		return this.UUID.hashCode() * 3;
	}

	public void setDiskUnitNumber(int diskUnitNumber) {
		this.diskUnitNumber = diskUnitNumber;
	}

	public int getDiskUnitNumber() {
		return diskUnitNumber;
	}

	public int getDiskType() {
		return diskType;
	}

	public void setDiskType(int diskType) {
		this.diskType = diskType;
	}

	public int getDiskProvisioning() {
		return diskProvisioning;
	}

	public void setDiskProvisioning(int diskProvisioning) {
		this.diskProvisioning = diskProvisioning;
	}

	public boolean isIDEDisk() {
		return isIDEDisk;
	}

	public void setIDEDisk(boolean isIDEDisk) {
		this.isIDEDisk = isIDEDisk;
	}

	public boolean isSATADisk() {
		return isSATADisk;
	}

	public void setSATADisk(boolean isSATADisk) {
		this.isSATADisk = isSATADisk;
	}

	public boolean isSCSIDisk() {
		return isSCSIDisk;
	}

	public void setSCSIDisk(boolean isSCSIDisk) {
		this.isSCSIDisk = isSCSIDisk;
	}

	public boolean isNVMEDisk() {
	    return isNVMEDisk;
	}

	public void setNVMEDisk(boolean isNVMEDisk) {
	    this.isNVMEDisk = isNVMEDisk;
	}

	public int getControllerKey() {
		return controllerKey;
	}

	public void setControllerKey(int controllerKey) {
		this.controllerKey = controllerKey;
	}

	public int getControllerBusNumber() {
		return controllerBusNumber;
	}

	public void setControllerBusNumber(int controllerBusNumber) {
		this.controllerBusNumber = controllerBusNumber;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
