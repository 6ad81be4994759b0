// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Unlike the SDK class, this stub does not extend DynamicData, so it lacks that type's dynamic
 * members.
 */
public class GuestProcessInfo {

	private String name;
	private long pid;
	private String owner;
	private String cmdLine;
	private XMLGregorianCalendar startTime;
	private XMLGregorianCalendar endTime;
	private Integer exitCode;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long value) {
		this.pid = value;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String value) {
		this.owner = value;
	}

	public String getCmdLine() {
		return cmdLine;
	}

	public void setCmdLine(String value) {
		this.cmdLine = value;
	}

	public XMLGregorianCalendar getStartTime() {
		return startTime;
	}

	public void setStartTime(XMLGregorianCalendar value) {
		this.startTime = value;
	}

	public XMLGregorianCalendar getEndTime() {
		return endTime;
	}

	public void setEndTime(XMLGregorianCalendar value) {
		this.endTime = value;
	}

	public Integer getExitCode() {
		return exitCode;
	}

	public void setExitCode(Integer value) {
		this.exitCode = value;
	}
}
