/*
 * Mutable bean describing one datastore: its type, name, identifiers, backing disk and adapter
 * details, and server addresses. The constructor sets every String field except iScsiName to the
 * empty string and the address list to a new empty ArrayList. Getters therefore return non-null
 * values until a setter stores null. iScsiName starts null, and lunNumber starts at 0.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;
import java.util.List;

public class DatastoreConfig
{
	/**
	 * Compares dsType to NFS ignoring case, so the default empty type gives false. It throws
	 * NullPointerException if setDsType was given null.
	 */
	public boolean isNFS(){
		return dsType.equalsIgnoreCase("NFS");
	}
	
	public int getLunNumber() {
		return lunNumber;
	}

	public void setLunNumber(int lunNumber) {
		this.lunNumber = lunNumber;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}	

	public boolean isExternalStorage() {
		return isExternalStorage;
	}

	public void setExternalStorage(boolean isExternalStorage) {
		this.isExternalStorage = isExternalStorage;
	}

	public String getWwnID() {
		return wwnID;
	}

	public void setWwnID(String wwnID) {
		this.wwnID = wwnID;
	}

	public String getDataStoreName() {
		return dataStoreName;
	}

	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}

	public String getHbaAdapterID() {
		return hbaAdapterID;
	}

	public void setHbaAdapterID(String hbaAdapterID) {
		this.hbaAdapterID = hbaAdapterID;
	}

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}

	public String getSrvAddress() {
		return srvAddress;
	}

	public void setSrvAddress(String srvAddress) {
		this.srvAddress = srvAddress;
	}

	public String getDsType() {
		return dsType;
	}

	public void setDsType(String dsTYPE) {
		this.dsType = dsTYPE;
	}

	public String getDsGUID() {
		return dsGUID;
	}

	public void setDsGUID(String GUID) {
		this.dsGUID = GUID;
	}

	public List<String> getSrvAddressList() {
		return srvAddressList;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getSrvAddressList.
	 */
	public void setSrvAddressList(List<String> srvAddressList) {
		this.srvAddressList = srvAddressList;
	}

	public String getiScsiName() {
		return iScsiName;
	}
	public void setiScsiName(String iSCSIName) {
		this.iScsiName = iSCSIName;
	}

	public DatastoreConfig(){
		this.vendorName = "";		
		this.isExternalStorage = false;
		this.wwnID = "";
		this.dataStoreName = "";
		this.hbaAdapterID = "";
		this.diskName = "";
		this.srvAddress = "";
		this.dsType = "";
		this.dsGUID = "";
		this.serialNum = "";
		this.srvAddressList = new ArrayList<String>();
	}
	
	public String getSerialNum() {
		return serialNum;
	}
	
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	/**
	 * These fields have package access, so code in the same package can read or write them without
	 * the accessors.
	 */
	int lunNumber = 0;
	String vendorName;
	String wwnID;
	String dataStoreName;
	String hbaAdapterID;
	String diskName;
	String srvAddress;
	List<String> srvAddressList;
	String dsType;
	String dsGUID;
	boolean isExternalStorage;
	String iScsiName;
	String serialNum;
}
