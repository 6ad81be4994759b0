/*
 * Carries the description of one disk as a mutable record of private fields, each read and written
 * only through its own getter and setter with no checks. Values start as null for strings and 0
 * for numbers until set.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class AdrDisk_Info {

    private String diskURL = null;
    /**
     * The unit number is kept as a String, unlike the controller id and position, which are long,
     * so callers holding a number must convert it before storing.
     */
    private String unitNumber = null;
    /**
     * Stays 0 until setDiskSize is called, so a 0 does not show whether the size was ever set.
     */
    private long diskSize = 0;
    private String diskType = null;
    private long diskControllerId = 0l;  // controller id
    private long diskPosition = 0l;
    private String diskSummary = null;
    private String diskMode = null;

    
    public String getdiskURL() {
        return diskURL;
    }
    public void setdiskURL(String url) {
        this.diskURL = url;
    }
    
    public String getDiskUnitNumber(){
    	return unitNumber;
    }
    public void setDiskUnitNumber(String unitNum){
    	this.unitNumber = unitNum;
    }
    public long getDiskSize() {
        return diskSize;
    }
    public void setDiskSize(long size) {
        diskSize = size;
    }
    
    public String getdiskType() {
    	return diskType;
    }
    public void setdiskType(String type) {
    	diskType = type;
    }
    
    public void setDiskControllerId(long id) {
        diskControllerId = id;
    }
    public long getDiskControllerId() {
        return diskControllerId;
    }
    
    public void setDiskPosition(long position) {
        diskPosition = position;
    }
    
    public long getDiskPosition() {
        return diskPosition;
    }
    
    public String getDiskSummary() {
    	return this.diskSummary;
    }
    
    public void setDiskSummary(String diskSummary) {
    	this.diskSummary = diskSummary;
    }
    
    public String getDiskMode() {
    	return this.diskMode;
    }
    
    public void setDiskMode(String diskMode) {
    	this.diskMode = diskMode;
    }
}
