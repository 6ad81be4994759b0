/*
 * Holds the details of one snapshot, keyed by a session GUID and a snapshot GUID, as a mutable
 * bean. It can be built empty or from session name, session GUID, snapshot GUID and timestamp. It
 * is serializable both by Java serialization and by JAXB, and its natural order groups entries by
 * session GUID.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * With FIELD access, JAXB binds the package-private fields directly, so renaming a field changes
 * the XML element name even though the getters stay the same.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VMSnapshotsInfo implements Comparable<VMSnapshotsInfo>, Serializable {

	private static final long serialVersionUID = 8606135517068107886L;

	String snapGuid;
	String sessionName;
	String sessionGuid;
	long timestamp;
	String localTime;
	/**
	 * Starts at 0 until setSnapNo is called; neither constructor assigns it.
	 */
	long snapNo = 0;
	String bootableSnapGuid;
	boolean isPowerOffBackup;
	String desc;

	public long getSnapNo()
	{
		return snapNo;
	}
	public void setSnapNo( long snapNo )
	{
		this.snapNo = snapNo;
	}
	public String getBootableSnapGuid()
	{
		return bootableSnapGuid;
	}
	public void setBootableSnapGuid( String bootableSnapGuid )
	{
		this.bootableSnapGuid = bootableSnapGuid;
	}
	/**
	 * Returns true when no bootable snapshot GUID is recorded. For example, null or "" gives true,
	 * and any non-empty string gives false.
	 */
	public boolean isDRSnapshot()
	{
		if ( bootableSnapGuid == null || bootableSnapGuid.length() == 0 )
		{
			return true;
		}
		return false;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getSessionGuid() {
		return sessionGuid;
	}
	public String getSnapGuid() {
		return snapGuid;
	}
	public String getSessionName() {
		return sessionName;
	}
	public VMSnapshotsInfo( String sessionName, String sessionGuid, String snapGuid, long timestamp )
	{
		this.snapGuid = snapGuid;
		this.sessionName = sessionName;
		this.sessionGuid = sessionGuid;
		this.timestamp = timestamp;
	}
	public void setSnapGuid(String snapGuid) {
		this.snapGuid = snapGuid;
	}
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}
	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}
	public VMSnapshotsInfo()
	{
	}
	/**
	 * Both objects need a non-null sessionGuid, because String.compareTo dereferences both sides.
	 * Two snapshots from the same session compare as 0 whatever their timestamps or numbers.
	 */
	@Override
	public int compareTo( VMSnapshotsInfo o )
	{
		return sessionGuid.compareTo( o.getSessionGuid() ); // sort according to sessionGuid
	}
	public String getLocalTime() {
		return localTime;
	}
	public void setLocalTime(String localTime) {
		this.localTime = localTime;
	}
	public boolean isPowerOffBackup() {
		return isPowerOffBackup;
	}
	public void setPowerOffBackup(boolean isPowerOffBackup) {
		this.isPowerOffBackup = isPowerOffBackup;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * Only five fields appear; localTime, bootableSnapGuid, isPowerOffBackup and desc are left out
	 * of the text.
	 */
	@Override
	public String toString() {
		return "VMSnapshotsInfo [sessionGuid=" + sessionGuid + ", sessionName=" + sessionName + ", snapGuid=" + snapGuid + ", snapNo=" + snapNo + ", timestamp=" + timestamp + "]";
	}
}
