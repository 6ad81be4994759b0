/*
 * Loads two retry settings once, when the class is first initialized, and serves them through
 * static getters. The install directory comes from a registry lookup, with a fixed default path as
 * fallback, and the properties file is read from its Configuration folder. Every failure is logged
 * and keeps the built-in defaults of one attempt and an interval of 1000.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class vmwareManagerProperties { 

    private static Logger logger = Logger.getLogger(vmwareManagerProperties.class);
	
	private static int vimServiceCallRetryCount = 1;
	
	private static int vimServiceCallRetryInterval = 1000;
	
    static {
    	String D2DInstallPath = "C:\\Program Files\\arcserve\\Unified Data Protection\\Engine\\";
    	
    	try {
	        RegUtils registry = new RegUtils();
	        int handle = registry.openKey("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine\\InstallPath");
	        String installPath = registry.getValue(handle, "Path");
	        registry.closeKey(handle);
	      	 
	      	// A missing or empty registry value keeps the default path. Otherwise a trailing
	      	// backslash is added if absent, so "D:\Engine" becomes "D:\Engine\".
	      	if (installPath != null && installPath.length() != 0)
	      	{	
	      		int len = installPath.length();
	      		if ( installPath.charAt(len-1) != '\\')
	         	    installPath = installPath + "\\";   
	     				
	      		D2DInstallPath = installPath;
	      	}
    	}
    	catch(Exception ex) {
    		logger.error(ex);
    	}
        
        Properties properties = new Properties();
        
        FileInputStream fis = null;
        try {
            fis = new FileInputStream( D2DInstallPath + "\\Configuration\\vmwaremanager.properties");
            
            properties.load(fis);
            
            // A missing key makes parseInt throw, which lands in the generic catch. If only the
            // interval is bad, the count already parsed here is kept. Values below 1, such as 0 or
            // -3, are raised to 1.
            vimServiceCallRetryCount = Integer.parseInt(properties.getProperty("vimServiceCallRetryCount"));
            if (vimServiceCallRetryCount < 1) {
            	vimServiceCallRetryCount = 1;
            }  
            
            vimServiceCallRetryInterval = Integer.parseInt(properties.getProperty("vimServiceCallRetryInterval"));
            if (vimServiceCallRetryInterval < 1) {
            	vimServiceCallRetryInterval = 1;
            } 
        } catch (FileNotFoundException e) {
            logger.error(e);
        } catch (IOException e) {
            logger.error(e);
        } catch (Exception e) {
            logger.error(e);
        } finally {

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Throwable e) {

            }    
            
            // Runs in finally, so the values in effect are logged whether or not loading
            // succeeded.
            logger.info("vmwareManagerProperties vimServiceCallRetryCount:" + vimServiceCallRetryCount);
            logger.info("vmwareManagerProperties vimServiceCallRetryInterval:" + vimServiceCallRetryInterval);
        }
    }

    
    public static int vimServiceCallRetryCount() {
    	return vimServiceCallRetryCount;
    }
    
    public static int vimServiceCallRetryInterval() {
    	return vimServiceCallRetryInterval;
    }
}
