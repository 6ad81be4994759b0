package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestFileInfo;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * store base information of file
 */
public class File_Info {  
    /**
     * file path name
     */
    private String m_strPathName;

    /**
     * file type: file, directory, symlink or other
     */
    private String m_strType;

    /**
     * symbolic link target
     */
    private String m_strLinkTarget;

    /**
     * file size
     */
    private long m_nSize;

    /**
     * last modification time
     */
    private String m_strModifyTime;

    /**
     * last access time
     */
    private String m_strLastAccessTime;

    /**
     * constructor
     */
    public File_Info() {
        m_strPathName = "";
        m_strType = "";
        m_strLinkTarget = "";
        m_nSize = 0;
        m_strModifyTime = "";
        m_strLastAccessTime = "";
    }

    /**
     * set all data in the file information
     * @param gfi a guest file information
     */
    public void setFileInfo(GuestFileInfo gfi) {
        m_strPathName = gfi.getPath();

        m_strType = gfi.getType();

        m_nSize = gfi.getSize();
    
        GuestFileAttributes gfa = gfi.getAttributes();
        
        XMLGregorianCalendar  modifyTime = gfa.getModificationTime();
       
        m_strModifyTime = modifyTime.toString();
            
        XMLGregorianCalendar  accessTime = gfa.getAccessTime();
            
        m_strLastAccessTime = accessTime.toString();

        m_strLinkTarget = gfa.getSymlinkTarget();
    }

    /**
     * set the file path name
     * @param strName a string holding a specified file path name
     */
    public void setPathName(String strName) {
        m_strPathName = strName;
    }

    /**
     * get the file path name
     */
    public String getPathName() {
        return m_strPathName;
    }
     
    /**
     * set the file type
     * @param strType a string holding a file type
     */
    public void setType(String strType) {
        m_strType = strType;
    }

    /**
     * get the file type
     */
    public String getType() {
        return m_strType;
    }

    /**
     * set the file size
     * @param nSize a long value holding a file size
     */
    public void setSize(long nSize) {
        m_nSize = nSize;
    }

    /**
     * get the file size
     */
    public long getSize() {
        return m_nSize;
    }

    /**
     * set the modification time
     * @param tTime a string holding file modification time
     */
    public void setModifyTime(String tTime) {
        m_strModifyTime = tTime;
    }

    /**
     * get the modification time
     */
    public String getModifyTime() {
        return m_strModifyTime;
    }

    /**
     * set the last access time
     * @param tTime a string holding file last access time
     */
    public void setLastAccessTime(String tTime) {
        m_strLastAccessTime = tTime;
    }

    /**
     * get the last access time
     */
    public String getLastAccessTime() {
        return m_strLastAccessTime;
    }

    /**
     * set the link target
     * @param strTarget a string holding the link target if file is link, else
     * it must be empty
     */
    public void setLinkTarget(String strTarget) {
        m_strLinkTarget = strTarget;
    }

    /**
     * get the link target
     */
    public String getLinkTarget() {
        return m_strLinkTarget;
    }
    
    /**
     * get the file type and judge if it is a file
     */
    public boolean isFile(){
    
    	boolean bIsFile = false;
    	
    	if(null != m_strType && m_strType.equalsIgnoreCase("file"))
    	{
    		bIsFile = true;
    	}
    	
    	return bIsFile;
    }
}
