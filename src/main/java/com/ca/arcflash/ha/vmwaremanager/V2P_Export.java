/*
 * Wraps a vSphere infrastructure manager so that callers get plain arrays, strings, booleans and
 * integer status codes instead of exceptions. It covers host networking, VM and snapshot queries,
 * snapshot creation and pruning, disk and change-tracking data, VM creation, appliance disks,
 * datastores and guest operations. Nearly every method has the same shape: call the manager held
 * in vmwareObj and, when a SOAP fault whose code contains ServerFaultCode arrives, call Reconnect
 * to build a fresh manager from the stored credentials and repeat the call exactly once; any other
 * failure is logged. Several snapshot methods translate a snapshot GUID through the
 * VMSnapshotsModel.xml file kept with the VM into a session GUID, and then into the live snapshot
 * reference. readFileStream depends on getFileStream or getDiskBitMap having stored the VM and
 * file first, and the guest-operation methods share static session maps filled by connectToHost
 * and openVM.
 */
package com.ca.arcflash.ha.vmwaremanager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.vmware.vim25.HostIpConfig;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.xml.ws.soap.SOAPFaultException;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import com.vmware.vim25.GuestProcessInfo;
import com.ca.arcflash.ha.vmwaremanager.pbm.VMwareStoragePolicy;


/**
 * Holds one manager connection plus the parameters needed to rebuild it. Callers read isConnected
 * after construction to learn how the first connection attempt ended, because the constructor
 * itself never throws.
 */
public class V2P_Export {

	/**
	 * The manager that every public wrapper calls. Reconnect replaces this field, so each method
	 * reads it again at each call rather than keeping a local copy across a reconnect.
	 */
	private CAVirtualInfrastructureManager vmwareObj=null;
	/**
	 * Set together by getFileStream or getDiskBitMap and read by readFileStream, which reopens the
	 * named file from the VM folder on every call; the setter must run before the reader.
	 */
	private String vmname = null;
	private String vmuuid = null;
	private String filename = null;
	/**
	 * Connection parameters kept from the constructor only so that Reconnect can rebuild the
	 * manager with identical settings; iCert also flows into each VMwarePropertyManager created by
	 * connectToHost.
	 */
	private String esxName = null;
	private String user = null;
	private String pass = null;
	private String Protocol = null;
	private Boolean iCert = false;
	private Long Port;
	/**
	 * Static, so one logger is shared by every instance. It is assigned inside initLog, and the
	 * class the logger is named after depends on whether checkPEEnvironment reported a PE
	 * environment.
	 */
	private static Logger log;
	/**
	 * Status code read through isConnected. The constructor sets 1 before connecting and 0 once
	 * the factory hands back a non-null manager; failures set 1, 2 or 3 by exception type, and
	 * Reconnect never changes it.
	 */
	private int connected=1;
	/**
	 * Filled by checkPEEnvironment as a side effect and read later in initLog to place the log
	 * file under the install directory, so the check must run first.
	 */
	private String  agentInstallPath = null;

	////////////////////////////////////////////////////////////////////////////
    // Function:   V2P_Export
    // Description : Constructor for V2P_Export Object.
    // Parameters: NA
    ////////////////////////////////////////////////////////////////////////////

	public V2P_Export(){


	}

	/**
	 * Makes initLog do its work at most once per instance. The flag is cleared before any setup
	 * starts, so a failure part-way through is not retried on later calls.
	 */
	private  boolean m_bInitLog = true;
	/**
	 * Configures log4j from the bundled properties resource, pointing the appender file either at
	 * a log folder found on the class path when running in PE, or at the BIN folder under the
	 * install path otherwise.
	 */
	private void initLog()
	{
		if(!m_bInitLog)
			return;
		m_bInitLog = false;

		try{
			String log4jFile = "log4j-VMwareManager.properties";
			java.io.InputStream input =getClass().getResourceAsStream(log4jFile);

			Properties props = new Properties();
			// checkPEEnvironment has to run before the non-PE branch because it is the call that
			// fills agentInstallPath, which that branch reads.
			if(checkPEEnvironment())
			{

				// In the PE branch the logger is taken for FileManager rather than this class, so
				// log lines from this class appear under that logger's name.
				log = Logger.getLogger(FileManager.class);

				//The following code handles the PE environment specific
				//log file location.

				props.load(input);
				input.close();
				String logFilePath = null;

				// Resolves a resource called "log" through the class loader. When it is absent,
				// the properties are loaded but never applied, so this method leaves log4j
				// unconfigured in that case.
				URL url = getClass().getClassLoader().getResource("log");
				if(url != null)
				{
					logFilePath = url.getPath();
					System.out.println(logFilePath);
					// The file name is appended with a backslash separator, so the path is built
					// in Windows form regardless of the form returned by getPath.
					logFilePath = logFilePath + "\\VMwareManager.log";

					File logFile = new File(logFilePath);
					// Creating the file before calling configure makes sure the appender has an
					// existing target file to write to.
					if (!logFile.exists())
						logFile.createNewFile();

					props.setProperty("log4j.appender.logout.File", logFilePath);
					PropertyConfigurator.configure(props);
				}


			}
			else
			{

				// When the properties resource cannot be found, the non-PE branch skips
				// configuration entirely and log is not assigned by this call.
				if(input != null)
				{
					LogUtils.updatePid();
					props.load(input);
					input.close();

					// Worked example: an install path of D:\Agent and a property value of
					// VMwareManager.log give D:\Agent\BIN\VMwareManager.log; a path that already
					// ends in a backslash is not given a second one. A null or empty install path
					// leaves the property as it was read.
					String workingDir = agentInstallPath;
					if(workingDir!= null && !workingDir.isEmpty())
				     {
						if(!workingDir.endsWith("\\"))
						 workingDir = workingDir +"\\";
						 workingDir += "BIN\\";
				       String logFileName = props.getProperty("log4j.appender.logout.File") ;
				       props.setProperty("log4j.appender.logout.File", workingDir+logFileName);
				     }
					PropertyConfigurator.configure(props);
					log = Logger.getLogger(V2P_Export.class);
				}
			}
		}catch(Exception e)
		{
			// Setup failures are sorted into the same status codes, with the same order of checks,
			// as the constructor's catch block, and written through setConnected.
			if(e instanceof SOAPFaultException) {
				SOAPFaultException fault = (SOAPFaultException)e;
				// Status 2 is set only when the localized message contains Server.userException;
				// any other SOAP fault leaves the status as it was.
				if (fault.getLocalizedMessage().contains("Server.userException"))
				{
					setConnected(2);
				}
			}
			else if(e instanceof InvalidLoginException) {
				setConnected(3);//The credentials entered are not correct.
			}
			else {
				setConnected(1);//Failed to connect.Please check if the credentials and esx address are correct.
			}
		}
	}


	/**
	 * Stores the connection parameters, marks the status as 1, prepares logging, then asks the
	 * factory for a manager. No exception escapes, so the only way to learn the outcome is
	 * isConnected.
	 */
	public V2P_Export( String esxVC, String userName, String password,String protocol,Boolean ignoreCert,Long viPort){

		try
		{
			esxName = esxVC;
			user = userName;
			pass = password;
			Protocol = protocol;
			iCert = ignoreCert;
			Port = viPort;
			// Starting at 1 means a factory that returns null without throwing leaves the object
			// reporting the same status as a failed connection.
			setConnected(1);

			// Logging is set up before the factory call so that the logger exists for every later
			// method, even when the connection itself fails.
			initLog();

			vmwareObj = CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager(
						esxVC,userName,password,protocol,ignoreCert,viPort );

			// Only a non-null manager moves the status to 0; the field otherwise keeps whatever
			// the catch block or the start value set.
			if(vmwareObj != null)
				setConnected(0);
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException) {
				SOAPFaultException fault = (SOAPFaultException)e;
				if (fault.getLocalizedMessage().contains("Server.userException"))
				{
					setConnected(2);
				}
			}
			else if(e instanceof InvalidLoginException) {
				setConnected(3);//The credentials entered are not correct.
			}
			else {
				setConnected(1);//Failed to connect.Please check if the credentials and esx address are correct.
			}
		}
	}


	////////////////////////////////////////////////////////////////////////////
    // Function:   getHostAllNetworkDetails
    // Description : getHostAllNetworkDetails
    // Parameters: esxHost
    //             dcName
    ////////////////////////////////////////////////////////////////////////////

	public List<String> getHostAllNetworkDetails(String esxHost,String dcName)
	{
		// Returns one "address mask" string per IP configuration the manager reports for the host,
		// in the manager's list order. Null comes back when the manager returns null, and the list
		// stays null when both attempts fail.
		ArrayList<HostIpConfig> ipConfigList = null;
		ESXNode esxNode=new ESXNode();
		List<String> ipList=null;

		try {
			// The node is filled only when both names are present; with either one missing, an
			// empty ESXNode is handed to the manager.
			if((esxHost != null) && (dcName != null)){
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}
			ipConfigList = vmwareObj.getHostAllNetworkDetails(esxNode);
			if(ipConfigList== null)
			{
				log.error("Failed to get VM list for esx/vc "+esxHost);
				return null;
			}
			else
			{
				ipList = new ArrayList<String>();
				for(int i = 0;i<ipConfigList.size();i++){
					// Example: a configuration with address A and mask M becomes the string "A M",
					// the two parts separated by a single space.
					ipList.add(ipConfigList.get(i).getIpAddress()+ " "+ipConfigList.get(i).getSubnetMask());
				}
			}
		} catch (Exception e) {
			// Only SOAP faults whose fault code contains ServerFaultCode lead to Reconnect and a
			// second attempt. Other SOAP faults are not logged, while non-SOAP exceptions are
			// logged with their stack.
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							ipConfigList = vmwareObj.getHostAllNetworkDetails(esxNode);
							if(ipConfigList== null)
							{
								log.error("Failed to get VM list for esx/vc "+esxHost);
								return null;
							}
							else
							{
								ipList = new ArrayList<String>();
								for(int i = 0;i<ipConfigList.size();i++){
									ipList.add(ipConfigList.get(i).getIpAddress()+ " "+ipConfigList.get(i).getSubnetMask());
							}
								// A successful retry returns from inside the catch block; only a
								// failing retry reaches the final return below.
								return ipList;
						}
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
				}
			}
		}
		else
		{
			log.error("Exception occured while getting vm list");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		}
		return ipList;
	}

	////////////////////////////////////////////////////////////////////////////
    // Function:   getHostAllKernelAdapters
    // Description : getHostAllKernelAdapters
    // Parameters: esxHost
    //             dcName
    ////////////////////////////////////////////////////////////////////////////

	public List<String> getHostAllKernelAdapters(String esxHost,String dcName)
	{
		// Builds one line per kernel adapter from two lookups: every adapter keyed by name, and
		// the subset tagged for backup NFC traffic. Membership of a name in the second map decides
		// whether the line ends in Enabled or Disabled.
		Map<String,HostIpConfig> ipConfigList = null;
		Map<String,HostIpConfig> ipConfigEnabledList = null;
		ESXNode esxNode=new ESXNode();
		List<String> ipList=null;

		try {
			// Unlike most methods here, host and datacenter are applied independently, so either
			// one alone still reaches the node.
			if(esxHost != null)
				esxNode.setEsxName(esxHost);
			if(dcName != null)
				esxNode.setDataCenter(dcName);
			// A null adapter map ends the method with null before the tagged lookup is made.
			ipConfigList = vmwareObj.getHostAllKernelAdapters(esxNode);
			if(ipConfigList== null)
			{
				log.error("Failed to get kernel adapter list for esx/vc " + esxHost);
				return null;
			}

			// A null tagged map is not treated as an error: it is logged at info level, and every
			// adapter is then reported as Disabled.
			ipConfigEnabledList = vmwareObj.getHostKernelAdaptersEnabled(esxNode);
			if(ipConfigEnabledList== null)
			{
				log.info("VSphereBackupNFC is not tagged on any kernel adapter on esx/vc " + esxHost);
			}
			ipList = new ArrayList<String>();
			// Output order follows the key set of the manager's map. Example: a key vmk1 present
			// in both maps becomes "vmk1", then the address and mask, then "   :    BackupNFC
			// Enabled".
			for (String keys : ipConfigList.keySet()) {
		        if(ipConfigEnabledList != null && ipConfigEnabledList.containsKey(keys))
					ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress() + " " + ipConfigList.get(keys).getSubnetMask() + "   " + ":"+ "    BackupNFC Enabled");
		        else
		        	ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress() + " " + ipConfigList.get(keys).getSubnetMask() + "   " + ":"+ "    BackupNFC Disabled");
		    }
		} catch (Exception e) {
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							// The retry repeats both lookups on the new manager, not just the one
							// that failed.
							ipConfigList = vmwareObj.getHostAllKernelAdapters(esxNode);
							if(ipConfigList== null)
							{
								log.error("Failed to get kernel adapter for esx/vc "+esxHost);
								return null;
							}
							ipConfigEnabledList = vmwareObj.getHostKernelAdaptersEnabled(esxNode);
							if(ipConfigEnabledList== null)
							{
								log.info("VSphereBackupNFC is not tagged on any kernel adapter on esx/vc " + esxHost);
							}
							ipList = new ArrayList<String>();
							for (String keys : ipConfigList.keySet()) {
						        if(ipConfigEnabledList != null && ipConfigEnabledList.containsKey(keys))
						        	ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress() + " " + ipConfigList.get(keys).getSubnetMask() + "   " + ":"+ "    BackupNFC Enabled");
						        else
						        	ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress() + " " + ipConfigList.get(keys).getSubnetMask() + "   " + ":"+ "    BackupNFC Disabled");
						    }
							return ipList;
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting kernel Adapter list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
				}
			}
		}
		else
		{
			log.error("Exception occured while getting kernel Adapter list");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		}
		return ipList;
	}

	////////////////////////////////////////////////////////////////////////////
    // Function:   getHostKernelAdaptersEnabled
    // Description : getHostKernelAdaptersEnabled
    // Parameters: esxHost
    //             dcName
    ////////////////////////////////////////////////////////////////////////////

	public List<String> getHostKernelAdaptersEnabled(String esxHost,String dcName)
	{
		// Lists only the adapters tagged for backup NFC, each as name, address and mask separated
		// by spaces; null when the manager returns null.
		Map<String,HostIpConfig> ipConfigList = null;
		ESXNode esxNode=new ESXNode();
		List<String> ipList=null;

		try {
			if(esxHost != null)
				esxNode.setEsxName(esxHost);
			if(dcName != null)
				esxNode.setDataCenter(dcName);
			// The node is filled field by field, so a null host or datacenter name is simply left
			// unset.
			ipConfigList = vmwareObj.getHostKernelAdaptersEnabled(esxNode);
			if(ipConfigList== null)
			{
				log.error("Failed to get tagged kernel adapter list for esx/vc "+esxHost);
				return null;
			}

			ipList = new ArrayList<String>();
		    for (String keys : ipConfigList.keySet()) {
		        ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress()+ " " + ipConfigList.get(keys).getSubnetMask());
		    }
		} catch (Exception e) {
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							ipConfigList = vmwareObj.getHostKernelAdaptersEnabled(esxNode);
							if(ipConfigList== null)
							{
								log.error("Failed to get tagged kernel adapter list for esx/vc "+esxHost);
								return null;
							}
							else
							{
								ipList = new ArrayList<String>();
							    for (String keys : ipConfigList.keySet()) {
							        ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress());
							    }
						}
							return ipList;
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
				}
			}
		}
		else
		{
			log.error("Exception occured while getting vm list");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		}
		return ipList;
	}

	////////////////////////////////////////////////////////////////////////////
    // Function:   ModifyHostKernelAdapterTag
    // Description : ModifyHostKernelAdapterTag
    // Parameters: esxHost
    //             dcName
    ////////////////////////////////////////////////////////////////////////////

	public String ModifyHostKernelAdapterTag(String esxHost,String dcName, String vmKernel, Boolean enableFlag)
	{
		// Passes the adapter name and enable flag straight to the manager and returns its message
		// unchanged; a null message is logged and then returned as null.
		String message = null;
		ESXNode esxNode=new ESXNode();
		String ipList=null;

		try {
			if(esxHost != null)
				esxNode.setEsxName(esxHost);
			if(dcName != null)
				esxNode.setDataCenter(dcName);
			// modify the kernel adapter tag (ip)
			message = vmwareObj.ModifyHostKernelAdapterTag(esxNode,vmKernel,enableFlag);
			if(message == null)
				log.error("Failed to tag the kernel adapter "+ vmKernel + "for esx/vc "+esxHost);
		} catch (Exception e) {
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							// The retry reuses the node built before the first attempt, so the
							// same host and datacenter are targeted.
							message = vmwareObj.ModifyHostKernelAdapterTag(esxNode,vmKernel,enableFlag);
							if(message == null)
								log.error("Failed to tag the kernel adapter "+ vmKernel + "for esx/vc "+esxHost);
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
					// A failing retry returns null.
					return ipList;
				}
			}
		}
		else
		{
			log.error("Exception occured while getting vm list");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		}
		return message;
	}

	////////////////////////////////////////////////////////////////////////////
    // Function:   getVMNames
    // Description : getVMNames
    // Parameters: esxHost
    //             dcName
    ////////////////////////////////////////////////////////////////////////////

	public VM_Info[] getVMNames(String esxHost, String dcName){
		// Returns the manager's VM list as an array holding the same VM_Info objects; the second
		// argument given to the manager is fixed at false.
		ArrayList<VM_Info> vmList = null;
		ESXNode esxNode=new ESXNode();
		VM_Info[] vminf = null;

		log.debug("Getting vm list for esx/VC " + esxHost);

		try {

			// Both names must be present for the node to be filled; otherwise the manager receives
			// an empty node.
			if(esxHost != null && dcName != null){
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			vmList = vmwareObj.getVMNames(esxNode, false);
			if(vmList== null)
			{
				log.error("Failed to get VM list for esx/vc "+esxHost);
				return null;
			}
			else
			{
				// The array is sized from the list, so an empty list gives an empty array rather
				// than null.
				vminf = new VM_Info[vmList.size()];
				for(int i = 0;i<vmList.size();i++){
					vminf[i] = vmList.get(i);
				}
			}
		} catch (Exception e) {
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							vmList = vmwareObj.getVMNames(esxNode, false);
							if(vmList== null)
							{
								log.error("Failed to get VM list for esx/vc "+esxHost);
								return null;
							}
							else
							{
								vminf = new VM_Info[vmList.size()];
								for(int i = 0;i<vmList.size();i++){
									vminf[i] = vmList.get(i);
								}
							}
					// A successful retry returns here; a failing retry falls through to the final
					// return with vminf unchanged.
					return vminf;
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
				}
			}
		}
		else
		{
			log.error("Exception occured while getting vm list");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		}
		return vminf;

	}

	/**************************************************************************
    * Function:   checkResourcePool
    * Description :  checks if the resource pool for the esx name and esx dc.
    *
    * Parameters: poolmoref
    *****************************************************************************/

	public boolean checkResourcePool(String esxHost, String dcName, String poolMoref){

		// false is returned both when the manager reports no matching pool and when the call or
		// its retry fails, so the result alone does not separate the two.
		boolean bRet = false;
		ESXNode esxNode=new ESXNode();

		log.debug("Checking for resource pool with reference ID " + poolMoref);

		try {
			if(esxHost != null && dcName != null)
			{
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			// The pool is identified by its managed-object reference string, checked against the
			// node built above.
			bRet = vmwareObj.checkResPool(esxNode,poolMoref);
		} catch (Exception e) {
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							bRet = vmwareObj.checkResPool(esxNode,poolMoref);
				} catch (Exception ex) {
					log.error("RC:Exception occured while checking for resource pool.");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
				}
			}
		}
		else
		{
			log.error("Exception occured while checking for resource pool.");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		}
		return bRet;

	}

	/**************************************************************************
    * Function:   getVMInfo
    *
    * Parameters: vmName
    *****************************************************************************/

	public VM_Info getVMInfo(String vmName, String vmUUId)
	{
		// Looks a VM up by name and UUID; null comes back both when the manager finds nothing and
		// when both attempts fail.
		VM_Info vmInfo=  null;

		log.debug("Getting vm info for VM " + vmName);

		try {
			vmInfo = vmwareObj.getVMInfo(vmName, vmUUId);
			if(vmInfo==null)
			{
				log.error("Failed to get VM info for vm " + vmName);
				return null;
			}
		} catch (Exception e) {

			if(e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							// The retry runs the identical lookup on the manager created by
							// Reconnect.
							vmInfo = vmwareObj.getVMInfo(vmName, vmUUId);
							if(vmInfo==null)
							{
								log.error("Failed to get VM info for vm " + vmName);
								return null;
							}
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while getting vm list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}

		}
		return vmInfo;
	}

	/**************************************************************************
    * Function:   getVMInfoUnderDataCenter
    * Description : Find vm info which under its Datacenter
    *
    * Parameters: dataCenter
    *             vmName
    * Returns:    VM_Info
    *****************************************************************************/
	public VM_Info getVMInfoUnderDataCenter(String dataCenter, String vmName)
	{
		// Same lookup as getVMInfo but scoped to a datacenter; the manager takes the datacenter
		// first and the VM name second.
		VM_Info vmInfo = null;

		log.debug("Getting vm info for VM: " + vmName + ", DataCenter: " + dataCenter );

		try
		{
			vmInfo = vmwareObj.getVMInfoUnderDataCenter(dataCenter, vmName);
			if(vmInfo == null)
			{
				log.error("Failed to get VM info for vm " + vmName);
				return null;
			}

		} catch (Exception e) {

			if(e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							// The retry repeats the scoped lookup with the same arguments.
							vmInfo = vmwareObj.getVMInfoUnderDataCenter(dataCenter, vmName);
							if(vmInfo==null)
							{
								log.error("Failed to get VM info for vm " + vmName);
								return null;
							}
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while getting vm list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}

		}
		return vmInfo;
	}

	/**************************************************************************
    * Function:   checkVMToolsVersion
    *
    * Parameters: vmName
    *****************************************************************************/

	public int checkVMToolsVersion(String vmName, String vmUUId)
	{
		// Returns the manager's integer unchanged; 0 is also what the caller gets when both
		// attempts fail or the fault is not a server fault.
		int retType=  0;

		log.debug("Getting vm info for VM " + vmName);

		try {
			retType = vmwareObj.checkVMToolsVersion(vmName,vmUUId);
		} catch (Exception e) {

			if(e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							retType = vmwareObj.checkVMToolsVersion(vmName,vmUUId);
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while getting vm list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}

		}
		return retType;
	}

	/**
	 * Picks the license check by connection type: a vCenter connection checks the named host
	 * inside its datacenter, while a direct host connection checks itself. Returns 0 without
	 * contacting the server when either name is missing.
	 */
	public int checkServerLicense(String esxServer, String esxDC)
	{
		int retType=  0;
		VMwareServerType serverType=null;

		ESXNode Node= new ESXNode();

		if( esxServer != null && esxDC != null ){
			Node.setEsxName(esxServer);
			Node.setDataCenter(esxDC);
			log.debug("Checking server license." );
		}
		else
		{
			log.debug("Invalid esx name/ dc." );
			return 0;
		}
		try {

				// The server type comes from the live manager, so the branch follows whatever the
				// current connection is.
				serverType = vmwareObj.getVMwareServerType();
				if(serverType == VMwareServerType.virtualCenter)
					retType = vmwareObj.CheckESXLicense(Node);
				else
					retType = vmwareObj.CheckESXLicenseforESX();

		} catch (Exception e) {

			if(e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							// After a reconnect the type is queried again on the new manager
							// rather than reused from the first attempt.
							serverType = vmwareObj.getVMwareServerType();
							if(serverType == VMwareServerType.virtualCenter)
								retType = vmwareObj.CheckESXLicense(Node);
							else
								retType = vmwareObj.CheckESXLicenseforESX();
				} catch (Exception ex) {
					log.error("RC:Exception occured while checking server license");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while checking server license");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}

		}
		return retType;
	}

	/**
	 * Maps the connection type to 1 for a host, 2 for vCenter and 0 for a null type, any other
	 * type, or a failure of both attempts.
	 */
	public int getVMServerType()
	{

		try
		{
			VMwareServerType server =  vmwareObj.getVMwareServerType();
			if(server == null)
				return 0;
			if(server == VMwareServerType.esxServer)
				return 1;
			if(server == VMwareServerType.virtualCenter)
				return 2;
		 }
		catch (Exception e) {

			if(e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							// The retry applies the same mapping to the new manager's answer.
							VMwareServerType server =  vmwareObj.getVMwareServerType();
							if(server == null)
								return 0;
							if(server == VMwareServerType.esxServer)
								return 1;
							if(server == VMwareServerType.virtualCenter)
								return 2;

				} catch (Exception ex) {
					log.error("RC:Exception occured while checking server Type");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while checking server Type");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}

		}
		return 0;
	}	



	
	/**
	 * Runs detectAndTakeSnapshot and, after a server fault, reconnects and runs the full sequence
	 * a second time, including the pruning of old snapshots. Returns the new snapshot reference,
	 * or null.
	 */
	public String checkandTakeSnapshot(String vmName, String vmUUID, String snapshotName)
	{
		String snapURL = null;
		try
		{		
			snapURL = detectAndTakeSnapshot(vmName, vmUUID, snapshotName);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				// Only a server fault triggers the retry; other SOAP faults leave snapURL null
				// without a log entry.
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = detectAndTakeSnapshot(vmName, vmUUID,snapshotName);
					} catch (Exception err) {
						log.error("RC:Exception occured while checking snapshot count.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						// A failing retry returns null at once.
						return null;
					}
				}
			} else {
				log.error("Exception occured while checking snapshot count.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}
	
	
	/**
	 * Same wrapper shape around checkAndTakeApplianceSnapshot, which takes a snapshot by VM name
	 * alone, without a UUID or the model file.
	 */
	public String checkandTakeAppSnapshot(String vmName,String snapshotName)
	{
		String snapURL = null;
		try
		{		
			snapURL = checkAndTakeApplianceSnapshot(vmName,snapshotName);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = checkAndTakeApplianceSnapshot(vmName,snapshotName);
					} catch (Exception err) {
						log.error("RC:Exception occured while checking snapshot count.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						return null;
					}
				}
			} else {
				log.error("Exception occured while checking snapshot count.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}
	

	public Snapshot_Info[] getSnapshotList(String vmName, String vmUUID)
	{
	    // Each map entry describes one snapshot: the key becomes the snapshot URL and the value
	    // its name.
	    Map<String, String> snapList = null;
	    Snapshot_Info snapInfo[] = null;
	    int i = 0;
	    
		log.debug("Getting snapshot list of VM " + vmName + " with UUID " + vmUUID);

		try
		{
		    snapList = vmwareObj.listVMSnapShots(vmName, vmUUID);
			if (snapList == null)
			{
				log.error("Failed to get the VM snap shot list.");
				// A null map returns null, because snapInfo has not been allocated at this point.
				return snapInfo;
			}
			// The array is sized to the map and the counter i fills it in iteration order, so
			// element order follows the manager's map.
			snapInfo = new Snapshot_Info[snapList.size()];
			Set s=snapList.entrySet();
		      //Move next key and value of Map by iterator
		      Iterator it=s.iterator();
		     	      
		      while(it.hasNext())
		      {
		         // key=value separator this by Map.Entry to get key and value
		        Map.Entry m =(Map.Entry)it.next();

		         // getKey is used to get key of Map
		         String URL=(String)m.getKey();

		         // getValue is used to get value of key in Map
		         String NAME=(String)m.getValue();
		         snapInfo[i] = new Snapshot_Info();
		         snapInfo[i].setsnapshotURL(URL);
		         snapInfo[i].setsnapshotName(NAME);
		  		 i++;
		      }
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapList = vmwareObj.listVMSnapShots(vmName, vmUUID);
						if (snapList == null)
						{
							log.error("Failed to get the VM snap shot list.");
							return snapInfo;
						}
						snapInfo = new Snapshot_Info[snapList.size()];
						Set s=snapList.entrySet();
					      //Move next key and value of Map by iterator
					      Iterator it=s.iterator();
					      
					      while(it.hasNext())
					      {
					         // key=value separator this by Map.Entry to get key and value
					        Map.Entry m =(Map.Entry)it.next();

					         // getKey is used to get key of Map
					         String URL=(String)m.getKey();

					         // getValue is used to get value of key in Map
					         String NAME=(String)m.getValue();
					         snapInfo[i] = new Snapshot_Info();
					         snapInfo[i].setsnapshotURL(URL);
					         snapInfo[i].setsnapshotName(NAME);
					         i++;
					      }
					      // A successful retry returns the freshly built array from inside the
					      // catch.
					      return snapInfo;
					} catch (Exception err) {
						log.error("RC:Exception occured while getting snap shot info.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						return snapInfo;
					}
				}
			} else {
				log.error("Exception occured while getting snap shot info.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
	    return snapInfo;
	}
	
	/**
	 * Converts the manager's node list into an array of the same ESXNode objects.
	 */
	public ESXNode[] getESXNodeList()
	{
	    ArrayList<ESXNode> esxList = null;
	    ESXNode[] esxArr = null;
	    
		log.debug("Getting esxNode list of ESX/VC ");
		
		try
		{
		    esxList = vmwareObj.getESXNodeList();
			// A null list returns null, since esxArr is still unallocated.
			if (esxList == null)
			{
				log.error("Failed to get the esx node list for ESX/VC ");
				return esxArr;
			}
			esxArr = new ESXNode[esxList.size()];
		    for (int i=0; i<esxList.size(); i++)
			{
		    	esxArr[i] = esxList.get(i);
			}			
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						esxList = vmwareObj.getESXNodeList();
						if (esxList == null)
						{
							log.error("Failed to get the esx node list for ESX/VC ");
							return esxArr;
						}
						esxArr = new ESXNode[esxList.size()];
					    for (int i=0; i<esxList.size(); i++)
						{
					    	esxArr[i] = esxList.get(i);
						}
					    // A successful retry returns directly; a failing one returns esxArr as it
					    // stands.
					    return esxArr;
					} catch (Exception err) {
						log.error("RC:Exception occured while getting node list");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
						return esxArr;
					}
				}
			} else {
				log.error("Exception occured while getting node list");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return esxArr;
	}
	
	/**
	 * Forwards a message to the server's event log for one VM. Failures are only logged, and the
	 * message carries no stack trace.
	 */
	public void logUserEvent(String vmName, String vmUUID, String evntMessage)
	{
		try
		{
			vmwareObj.logUserEvent(vmName, vmUUID, evntMessage);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						// The retry sends the same message again on the new manager.
						vmwareObj.logUserEvent(vmName, vmUUID, evntMessage);
					} catch (Exception err) {
						log.error("RC:Exception occured while printing user event.");
						return;
					}
				}
			} else {
				log.error("Exception occured while printing user event.");
			}
		}
	}
	
	/**
	 * Reuses the manager's user-event call with a null name and UUID, so the event is logged
	 * without naming a VM.
	 */
	public void logServerEvent(String evntMessage)
	{
		try
		{
			vmwareObj.logUserEvent(null, null, evntMessage);
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.logUserEvent(null, null, evntMessage);
					} catch (Exception err) {
						log.error("RC:Exception occured while printing user event.");
						return;
					}
				}
			} else {
				log.error("Exception occured while printing user event.");
			}
		}		
	}
	
	 /**
	  * Returns 1 for powered on, 0 for powered off, 2 for suspended, and -1 for any other state or
	  * when both attempts fail.
	  */
	 public int getVMPowerState(String vmName, String vmUUID)
	 {
			log.debug("Attempting to get POWER state of vm whose name and uuid are " + vmName + ", " + vmUUID);
			try
			{
				powerState pState = vmwareObj.getVMPowerstate(vmName, vmUUID);
				if (pState == powerState.poweredOn)	return 1;
				if (pState == powerState.poweredOff) return 0;
				if (pState == powerState.suspended) return 2;
			}
			catch(Exception thiserr)
			{
				if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

					javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
							.getFault();
					if (soapFault.getFaultCode().contains("ServerFaultCode")) {
						try {
							Reconnect();
							// The retry maps the new answer the same way; a state outside the
							// three leaves the catch and reaches the final -1.
							powerState pState = vmwareObj.getVMPowerstate(vmName, vmUUID);
							if (pState == powerState.poweredOn)	return 1;
							if (pState == powerState.poweredOff) return 0;
							if (pState == powerState.suspended) return 2;
						} catch (Exception err) {
							log.error("RC:Exception occured while querying power state.");
							log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
							return -1;
						}
					}
				} else {
					log.error("Exception occured while querying power state.");
					log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
				}
			}
			return -1;

	 }
	 
	 /**
	  * Builds the host label embedded in snapshot descriptions: the local host name followed by
	  * the first address of its canonical name that is neither loopback nor link-local, written as
	  * " (address) " with spaces around it.
	  */
	 private String getLocalHostNameWithIP()
	 {
		 String result = "";
		 try {
		     InetAddress localAddr = InetAddress.getLocalHost();
		     result = localAddr.getHostName();
		     // The address lookup is skipped when no host name came back, so the result is then
		     // the bare lookup result.
		     if (result != null && result.isEmpty() == false) {
		    InetAddress[] localAddres = InetAddress.getAllByName(localAddr.getCanonicalHostName());
		    for (InetAddress addr : localAddres) {
		     if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
		         result += " (" + addr.getHostAddress() + ") ";
		         // Only the first suitable address is appended; later ones are ignored.
		         break;
		     }
		    }
		     }
		 } catch(Exception e) {
		     // Any lookup failure keeps whatever result held at that moment, so the label may lack
		     // the address part.
		     log.error(e);
		 }
		 return result;
	 }

	/**
	 * Creates a snapshot with VSS options through createNativeSnapshotEx and returns the manager's
	 * result object. A failure returns a result with error code 1, the exception text and an empty
	 * URL, except that a SOAP fault without ServerFaultCode returns null.
	 */
	public snaperrorInfo takeSnapShotEx2(String vmName, String vmUUID, String snapShotName, boolean quiesce,
			int timeout, String vssBackupContext, int vssBackupType, boolean vssBootableSystemState, boolean vssPartialFileSupport)
	{
		snaperrorInfo snapURL = null;
		log.debug("Taking snap shot of vm whose name and uuid are " + vmName + ", " + vmUUID);
		
		// The description is a localized format filled with the local host label and the current
		// time, so each snapshot records where and when it was requested.
		String sDescription = VMwareMgrMessages.getResource("SnapshotDescription");
		sDescription = String.format(sDescription, getLocalHostNameWithIP(), new Date().toString());
				
		try
		{		
			// The argument order differs from this method's parameters: the VSS backup context is
			// passed last, after the partial-file flag.
			snapURL = vmwareObj.createNativeSnapshotEx(vmName, vmUUID, snapShotName, sDescription, quiesce, timeout, vssBackupType, vssBootableSystemState, vssPartialFileSupport, vssBackupContext);
			
			// A null result is only logged; the caller receives null.
			if (null == snapURL)
			{
				log.error("Failed to create snap shot of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = vmwareObj.createNativeSnapshotEx(vmName, vmUUID, snapShotName, sDescription, quiesce, timeout, vssBackupType, vssBootableSystemState, vssPartialFileSupport, vssBackupContext);
					} catch (Exception err) {
						// Builds the error result with code 1, the exception text and an empty
						// URL, so the caller gets an object describing the failed retry.
						if (null == snapURL)
						{
							snapURL = new snaperrorInfo();
							
						}
						snapURL.setErrorCode(1);
						snapURL.setErrorString(err.toString());
						snapURL.setSnapURL("");
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				// Non-SOAP exceptions produce the same error result shape as a failed retry.
				if (null == snapURL)
				{
					snapURL = new snaperrorInfo();
					
				}
				snapURL.setErrorCode(1);
				snapURL.setErrorString(thiserr.toString());
				snapURL.setSnapURL("");
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}
	

	/**
	 * Same as takeSnapShotEx2 without VSS options, creating the snapshot through
	 * createNativeSnapshot with the generated description and the quiesce flag.
	 */
	public snaperrorInfo takeSnapShotEx(String vmName, String vmUUID, String snapShotName, boolean quiesce)
	{
		snaperrorInfo snapURL = null;
		log.debug("Taking snap shot of vm whose name and uuid are " + vmName + ", " + vmUUID);
		
		String sDescription = VMwareMgrMessages.getResource("SnapshotDescription");
		// Fills the same localized description format with the host label and the current time.
		sDescription = String.format(sDescription, getLocalHostNameWithIP(), new Date().toString());
				
		try
		{		
			snapURL = vmwareObj.createNativeSnapshot(vmName, vmUUID, snapShotName, sDescription, quiesce);
			
			if (null == snapURL)
			{
				log.error("Failed to create snap shot of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						snapURL = vmwareObj.createNativeSnapshot(vmName, vmUUID, snapShotName, sDescription, quiesce);
					} catch (Exception err) {
						if (null == snapURL)
						{
							snapURL = new snaperrorInfo();
							
						}
						// Error code 1 with the exception text and an empty URL marks a failed
						// retry for the caller.
						snapURL.setErrorCode(1);
						snapURL.setErrorString(err.toString());
						snapURL.setSnapURL("");
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				if (null == snapURL)
				{
					snapURL = new snaperrorInfo();
					
				}
				// Same error result shape for non-SOAP exceptions.
				snapURL.setErrorCode(1);
				snapURL.setErrorString(thiserr.toString());
				snapURL.setSnapURL("");
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return snapURL;
	}


    public snaperrorInfo takeSnapShot(String vmName, String vmUUID, String snapShotName)
	{
		// Quiesced snapshot by default
		return takeSnapShotEx(vmName, vmUUID, snapShotName, true);
	}

	
	/**
	 * Removes every snapshot of the VM through one manager call; false comes back when the manager
	 * reports failure or both attempts throw.
	 */
	public boolean removeAllSnapshots(String vmName, String vmUUID)
	{
		boolean bRet = false;
		log.debug("Removing all snapshots of vm whose name and uuid are " + vmName + ", " + vmUUID);
		try
		{			
			bRet = vmwareObj.removeAllSnapshots(vmName, vmUUID);
			if (bRet == false)
			{
				log.error("Failed to remove all snap shots of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						// The retry removes all snapshots again on the new manager and logs a
						// false result the same way.
						bRet = vmwareObj.removeAllSnapshots(vmName, vmUUID);
						if (bRet == false)
						{
							log.error("Failed to remove all snap shots of VM " + vmName);
						}
					} catch (Exception err) {
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return bRet;
	}
	
	
	/**
	 * Removes one snapshot by reference for a VM identified by name only, passing a null UUID to
	 * the manager.
	 */
	public boolean removeSnapshotForAppliance(String vmName, String snapRef)
	{
		boolean bRet = false;
		log.debug("Removing all snapshots of vm whose name is " + vmName);
		try
		{			
			// The reference is used as given, with no lookup in the snapshot model file.
			bRet = vmwareObj.removeSnapshot(vmName, null, snapRef);
			if (bRet == false)
			{
				log.error("Failed to remove snap shots of VM " + vmName);
			}
		}
		catch(Exception thiserr)
		{
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {

				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bRet = vmwareObj.removeSnapshot(vmName, null, snapRef);
						if (bRet == false)
						{
							log.error("Failed to remove snap shots of VM " + vmName);
						}
					} catch (Exception err) {
						log.error("RC:Exception occured while taking snapshot.");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while taking snapshot.");
				log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
			}
		}
		return bRet;
	}
	
	/**
	 * Synchronous form of removeSnapShotInner, which resolves the caller's GUID through the model
	 * file before removing.
	 */
	public boolean removeSnapShot(String vmName, String vmUUID, String snapShotURL)
	{
		return removeSnapShotInner(vmName, vmUUID, snapShotURL, false);
	}
	
	/**
	 * Hands the given reference straight to the manager's asynchronous remove, with no lookup in
	 * the model file, unlike removeSnapShotInner.
	 */
	public boolean removeSnapShotAsync(String vmName, String vmUUID, String snapShotURL)	
	{
		log.debug("Deleting snapshot URL " + snapShotURL + " of vm whose name and uuid are " + vmName + ", " + vmUUID);
		boolean bResult = false;
		try
		{
			bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID, snapShotURL);
		}
		catch(Exception thiserr)
		{
			
			if (thiserr instanceof javax.xml.ws.soap.SOAPFaultException) {
				javax.xml.soap.SOAPFault soapFault = ((javax.xml.ws.soap.SOAPFaultException) thiserr)
						.getFault();
				if (soapFault.getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID, snapShotURL);
					} catch (Exception err) {
						log.error("Exception occured while removeSnapshotAsync");
						log.error(RegUtils.getExceptionStackMessage(err.getStackTrace()));
					}
				}
			}		
			// This log runs for every caught exception, whether or not a retry was made above.
			log.error("Exception occured while removeSnapshotAsync : " + thiserr.toString());
			log.error(RegUtils.getExceptionStackMessage(thiserr.getStackTrace()));
		}
		return bResult;
	}

	/**
	 * Removes the specified snapshot from the specified VM
	 */
	public boolean removeSnapShotInner(String vmName, String vmUUID,
			String snapShotURL, boolean isAsync) {
		// Resolves the snapshot in three steps: find the Snapshot element in VMSnapshotsModel.xml
		// whose snapGuid matches snapShotURL, derive a description from its sessionGuid, then ask
		// the manager for the live snapshot whose description matches. Only that resolved
		// reference is removed.
		String targetURL=null;
		String description=null;
		InputStream iStream	=	null;
		boolean bResult=false;
		
		log.debug("Deleting sanp shot  URL" + snapShotURL + " of vm whose name and uuid are " + vmName + ", " + vmUUID);
		
		try
		{
			// The model file is fetched from the VM's own configuration folder; a null stream is
			// only logged before parsing goes ahead.
			iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

			if(iStream == null)
			{
				log.error("The inputstream returned is null.");
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// These features stop the parser from resolving external entities or fetching an
			// external DTD, so only the file's own contents are read.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(iStream);
			doc.getDocumentElement ().normalize ();
			NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
			for(int s=0; s<listOfSanpshots.getLength() ; s++){
				Node firstSnapshotNode = listOfSanpshots.item(s);
				if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
					Element firstSnapshotElement = (Element)firstSnapshotNode;
					NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
					Element snapGUIDElement = (Element)snapGUIDList.item(0);
					NodeList textGUIDList = snapGUIDElement.getChildNodes();
					// Matching trims the text and ignores case; only the first text child of the
					// first snapGuid element is compared.
					if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
						NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
						Element sessGUIDElement = (Element)sessionGUID.item(0);
						NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
						// Worked example: a sessionGuid of "abc|def" has its last bar at index 3
						// and yields "def"; one with no bar yields the whole trimmed text; "|def",
						// with the bar at index 0, is also kept whole because only an index above
						// 0 triggers the cut.
						int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
						String tempGUID = null;
						if(index > 0){
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
						}
						else{
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
						}
						description = tempGUID;
				
					}
				}
				// The loop stops at the first Snapshot element that produced a description.
				if(description != null){
					break;
				}
			}
			
			if(description != null){
				
			}
			else{
				// No matching snapshot in the model file ends the method with false before any
				// server lookup.
				log.error("No matchng description found in VMSnapshotModel.xml");
				return bResult;
			}
			// The derived text is what getTargetSnapURL matches against, so a model file that no
			// longer agrees with the live snapshots ends in false here.
			targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			

			if(targetURL == null){
				log.error("Failed to find the target snapshot.");
				return false;
			}

			// isAsync picks the manager's asynchronous or synchronous remove; the resolution steps
			// above are identical for both.
			if(isAsync){
				bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID,targetURL);
			}
			else{
				bResult = vmwareObj.removeSnapshot(vmName, vmUUID, targetURL);
			}
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						this.Reconnect();
						// The stream from the first attempt is closed before a new one is opened,
						// so the finally block only has the latest stream to close.
						if(iStream != null)
							iStream.close();
						iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

						if(iStream == null)
						{
							log.error("The inputstream returned is null.");
						}
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(iStream);
						doc.getDocumentElement ().normalize ();
						NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
						for(int s=0; s<listOfSanpshots.getLength() ; s++){
							Node firstSnapshotNode = listOfSanpshots.item(s);
							if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
								Element firstSnapshotElement = (Element)firstSnapshotNode;
								NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
								Element snapGUIDElement = (Element)snapGUIDList.item(0);
								NodeList textGUIDList = snapGUIDElement.getChildNodes();
								if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
									NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
									Element sessGUIDElement = (Element)sessionGUID.item(0);
									NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
									int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
									String tempGUID = null;
									if(index > 0){
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
									}
									else{
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
									}
									description = tempGUID;
									// The retry path breaks out as soon as the match is found.
									break;
								}
							}
						}
						
						if(description != null){
							
						}
						else{
							log.error("No matchng description found in VMSnapshotModel.xml");
							return bResult;
						}
						targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
						if(targetURL == null){
							log.error("Failed to find the target snapshot.");
							return false;
						}					
						if(isAsync){
							bResult = vmwareObj.removeSnapshotAsync(vmName, vmUUID,targetURL);
						}
						else{
							bResult = vmwareObj.removeSnapshot(vmName, vmUUID, targetURL);
						}
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while removing snapshot.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while removing snapshot.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		finally {
			// Runs on every exit, including the early returns, so the stream fetched by either
			// attempt is closed.
			try {
				if(iStream != null){
					iStream.close();
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bResult; 
	}

	/**
	 * Reverts the specified VM to the specified snapshot
	 */
	public boolean revertSnapShot(String vmName, String vmUUID,
			String snapShotURL) {
		// Uses the same model-file lookup as removeSnapShotInner and ends in revertToSnapshot on
		// the resolved live reference.
		String targetURL=null;
		String description=null;
		InputStream iStream	=	null;
		boolean bResult=false;

		log.debug("Reverting the vm whose name and uuid are " + vmName + ", " + vmUUID + " to the snapshot whose URL is " +snapShotURL);
		try
		{
			iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

			if(iStream == null)
			{
				log.error("The inputstream returned is null.");
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// The same entity-blocking parser setup as the remove path reads the model file.
			Document doc = docBuilder.parse(iStream);
			doc.getDocumentElement ().normalize ();
			NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
			for(int s=0; s<listOfSanpshots.getLength() ; s++){
				Node firstSnapshotNode = listOfSanpshots.item(s);
				if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
					Element firstSnapshotElement = (Element)firstSnapshotNode;
					NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
					Element snapGUIDElement = (Element)snapGUIDList.item(0);
					NodeList textGUIDList = snapGUIDElement.getChildNodes();
					if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
						NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
						Element sessGUIDElement = (Element)sessionGUID.item(0);
						NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
						int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
						String tempGUID = null;
						if(index > 0){
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
						}
						else{
							tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
						}
						description = tempGUID;

					}
				}
				if(description != null){
					break;
				}
			}

			if(description != null){

			}
			else{
				// No match in the model file returns false without contacting the server for the
				// revert.
				log.error("No matchng description found in VMSnapshotModel.xml");
				return bResult;
			}

			targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
			if(targetURL == null){
				log.error("Failed to find the target snapshot.");
				return false;
			}
			// The revert uses the resolved reference, not the GUID the caller passed.
			bResult = vmwareObj.revertToSnapshot(vmName, vmUUID, targetURL);
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						this.Reconnect();
						// The retry fetches the model file again from the new connection rather
						// than reusing the first parse.
						iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

						if(iStream == null)
						{
							log.error("The inputstream returned is null.");
						}
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						Document doc = docBuilder.parse(iStream);
						doc.getDocumentElement ().normalize ();
						NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
						for(int s=0; s<listOfSanpshots.getLength() ; s++){
							Node firstSnapshotNode = listOfSanpshots.item(s);
							if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
								Element firstSnapshotElement = (Element)firstSnapshotNode;
								NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
								Element snapGUIDElement = (Element)snapGUIDList.item(0);
								NodeList textGUIDList = snapGUIDElement.getChildNodes();
								if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapShotURL)){
									NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
									Element sessGUIDElement = (Element)sessionGUID.item(0);
									NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
									int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
									String tempGUID = null;
									if(index > 0){
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
									}
									else{
										tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
									}
									description = tempGUID;
									break;
								}
							}
						}

						if(description != null){

						}
						else{
							log.error("No matchng description found in VMSnapshotModel.xml");
							return bResult;
						}
						targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);				
						if(targetURL == null){
							log.error("Failed to find the target snapshot.");
							return false;
						}

						bResult = vmwareObj.revertToSnapshot(vmName, vmUUID, targetURL);
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while reverting to snapshot.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while reverting to snapshot.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		// Closes whichever stream the last attempt left in iStream.
		try {
			if(iStream != null){
				iStream.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Copies the specified file from the VM folder to the local path.
	 */
	public boolean getFile(String vmName, String vmUUID,
			String fileName, String localPath) {
		// Downloads one file from the VM folder to a local path, but only when isvmVCM returns
		// true for the VM; otherwise false comes back without a download.
		boolean bResult=false;
		
		log.debug("Getting file " + fileName +" from vm folder whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			if(vmwareObj.isvmVCM(vmName, vmUUID)){
				
				// A null file name or local path skips the download, and the false result is then
				// logged as a failure.
				if(fileName != null && localPath != null){
					bResult = vmwareObj.getVMConfig(vmName, vmUUID, fileName, localPath);
				}

				if(!bResult){
					log.error("Failed to get the file " + fileName + " from VM " + vmName);
				}
			}
			else{
				return false;
			}
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						this.Reconnect();
						// The retry repeats the isvmVCM check on the new manager before
						// downloading.
						if(vmwareObj.isvmVCM(vmName, vmUUID)){

							if(fileName != null && localPath != null){
								bResult = vmwareObj.getVMConfig(vmName, vmUUID, fileName, localPath);
							}

							if(!bResult){
								log.error("Failed to get the file " + fileName + " from VM " + vmName);
							}
						}
						else{
							return false;
						}
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while getting file.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while getting file.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		return bResult;
	}

	/**
	 * Sets the file name and details of the VM.
	 */
	public void getFileStream(String vmName, String vmUUID, String fileName) {
		// Only records the target; no server call happens until readFileStream, which reads these
		// three fields.
		this.vmname	=	vmName;
		this.vmuuid	=	vmUUID;
		this.filename=	fileName;
	}

	/**
	 * Sets the details of the bitmap file and the VM.
	 */
	public void getDiskBitMap(String vmName, String vmUUID, String diskURL, int deviceKey) {
		// Records the VM and derives the bitmap file name that readFileStream will open.
		this.vmname	=	vmName;
		this.vmuuid	=	vmUUID;
		// Keeps the text after the first slash. Example: "[ds] vm1/vm1.vmdk" with device key 2000
		// gives "vm1.vmdk_2000.bin"; a URL with no slash has index -1, so the whole URL is kept.
		String disk=diskURL.substring(diskURL.indexOf("/") +1, diskURL.length());
		this.filename=disk+"_"+deviceKey+".bin";
		log.debug("The file name is "+this.filename);
	}

	/**
	 * Deletes disk bitmap(*.bin) files related to the specified snapshot
	 */
	public void deleteDiskBitMap(String vmName, String vmUUID,
			String snapshotURL) {
		// Finds the disks of the snapshot, first by asking the manager directly and, if that
		// returns null, by resolving the snapshot through the model file, then deletes one bin
		// file per disk from the VM folder.
		ArrayList<Disk_Info> dskInfo=null;
		String targetURL=null;
		String description=null;
		InputStream iStream	=	null;
		try {
			dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
			if(dskInfo == null){
				
				// The model-file fallback runs only when the direct disk lookup returned null.
				iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");
				
				if(iStream == null)
				{
					log.error("The inputstream returned is null.");
				}
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);
				doc.getDocumentElement ().normalize ();
				NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
				for(int s=0; s<listOfSanpshots.getLength() ; s++){
					Node firstSnapshotNode = listOfSanpshots.item(s);
					if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
						Element firstSnapshotElement = (Element)firstSnapshotNode;
						NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
						Element snapGUIDElement = (Element)snapGUIDList.item(0);
						NodeList textGUIDList = snapGUIDElement.getChildNodes();
						if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL)){
							NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
							Element sessGUIDElement = (Element)sessionGUID.item(0);
							NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
							int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
							String tempGUID = null;
							if(index > 0){
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
							}
							else{
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
							}
							description = tempGUID;
							
						}
					}
					if(description != null){
						break;
					}
				}
				
				if(description != null){
					// The resolved live reference replaces the caller's GUID for the second disk
					// lookup.
					targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
					if(targetURL == null){
						log.error("Failed to find the target snapshot.");
					}
					else{
						dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);
					}
				}
				else{
					log.error("No matchng description found in VMSnapshotModel.xml");
				}
			}

			// With no disk list from either lookup, nothing is deleted and only an error is
			// logged.
			if(dskInfo == null){
				log.error("Failed to get the snap shot diskURL's of snapshot "+snapshotURL+" of vm "+vmName);
			}
			else{
				String remoteFileName=null;
				for(int i=0;i<dskInfo.size();i++){
					Disk_Info diskObj=dskInfo.get(i);
					String disk=dskInfo.get(i).getdiskURL().substring(dskInfo.get(i).getdiskURL().indexOf("/") +1, dskInfo.get(i).getdiskURL().length());
					/*The format of the disk name should be disk+"_"+deviceKey
					 * and is same as the disk name while exporting bitmap
					 */
					remoteFileName=disk+"_"+dskInfo.get(i).getDiskDeviceKey()+".bin";
					// Each deletion is a separate manager call; an exception on one disk leaves
					// the loop and goes to the catch, where a server fault restarts the whole
					// sequence from the first lookup.
					vmwareObj.deleteVMConfig(vmName, vmUUID, remoteFileName);
				}
			}
		}
		catch(Exception e)
		{
			if(e instanceof SOAPFaultException)
			{
				if((((SOAPFaultException)e).getFault().getFaultCode()).contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
						if(dskInfo == null){

							iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

							if(iStream == null)
							{
								log.error("The inputstream returned is null.");
							}
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);
							doc.getDocumentElement ().normalize ();
							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
							for(int s=0; s<listOfSanpshots.getLength() ; s++){
								Node firstSnapshotNode = listOfSanpshots.item(s);
								if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){			
									Element firstSnapshotElement = (Element)firstSnapshotNode;
									NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
									Element snapGUIDElement = (Element)snapGUIDList.item(0);
									NodeList textGUIDList = snapGUIDElement.getChildNodes();
									if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL)){
										NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
										Element sessGUIDElement = (Element)sessionGUID.item(0);
										NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
										int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
										String tempGUID = null;
										if(index > 0){
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
										}
										else{
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
										}
										description = tempGUID;
										break;
									}
								}
							}

							if(description != null){
								targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);			
								if(targetURL == null){
									log.error("Failed to find the target snapshot.");
								}
								else{
									dskInfo=vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);
								}
							}
							else{
								log.error("No matchng description found in VMSnapshotModel.xml");
							}
						}

						if(dskInfo == null){
							log.error("Failed to get the snap shot diskURL's of snapshot "+snapshotURL+" of vm "+vmName);
						}
						else{
							String remoteFileName=null;
							for(int i=0;i<dskInfo.size();i++){
								Disk_Info diskObj=dskInfo.get(i);
								String disk=dskInfo.get(i).getdiskURL().substring(dskInfo.get(i).getdiskURL().indexOf("/") +1, dskInfo.get(i).getdiskURL().length());
								/*The format of the disk name should be disk+"_"+deviceKey
								 * and is same as the disk name while exporting bitmap
								 */
								remoteFileName=disk+"_"+dskInfo.get(i).getDiskDeviceKey()+".bin";
								vmwareObj.deleteVMConfig(vmName, vmUUID, remoteFileName);
							}
						}
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while deleting disk bit map.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while deleting disk bit map.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		// The stream is closed after the catch, covering streams opened by either attempt.
		try {
			if(iStream != null){
				iStream.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Reads up to Length bytes, starting at offset, of the file set by getFileStream or
	 * getDiskBitMap, into pBuff from index 0. The stream is reopened and the offset skipped on
	 * every call, so calls do not depend on each other. Returns the byte count, -2 when bytes were
	 * asked for but none arrived, and -3 when the read fails.
	 */
	public int readFileStream(byte[] pBuff, Long offset, Integer Length) {
		InputStream bInput = null;
		long bytesSkipped = 0L;
		int byteRead = 0;
		int buffOffset = 0;
		int totalBytesRead = 0;

		log.debug("Getting file " + filename + " from vm folder whose name and uuid are " + vmname + ", " + vmuuid);
		try {
			// With no file recorded, nothing is read and the method returns 0.
			if (filename != null) {
				bInput = vmwareObj.getVMConfig(vmname, vmuuid, filename);
				if (bInput == null) {
					log.error("Failed to get the file " + filename + " from VM " + vmname);
				}

				// A short skip is only logged; reading then continues from wherever the stream
				// stopped.
				bytesSkipped = bInput.skip(offset);
				if (bytesSkipped != offset) {
					log.error("Invalid offset.");
				}
				// pBuff must have room for Length bytes, since reads write from index 0 onward.
				// Example: Length 1024 with reads of 600 and then 424 ends with Length 0,
				// buffOffset 1024 and a return of 1024; a stream already at its end returns -1 at
				// once, leaving total 0 and so the -2 result.
				while (Length > 0) {
					byteRead = bInput.read(pBuff, buffOffset, Length);
					if (byteRead == 0 || byteRead == -1)
						break;
					// Length is an Integer parameter, so this re-boxing changes only the local
					// variable, never the caller's value.
					Length -= byteRead;
					buffOffset += byteRead;
					totalBytesRead += byteRead;
				}
				if (totalBytesRead < 0) {
					totalBytesRead = -1;
					log.error("End of File");
				} else {
					bInput.close();
				}
				// -2 marks a request that got no data at all, for example an offset at or past the
				// end of the file.
				if (Length != 0 && totalBytesRead == 0) {
					totalBytesRead = -2;
				}
			}
			if (bInput != null)
				bInput.close();
		} catch (Exception e) {
			// A server fault usually means the session was lost: reconnect and retry once
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						// The retry reopens the stream on the new manager and repeats the skip and
						// read loop, still using the counters as they stood.
						Reconnect();

						if (filename != null) {
							bInput = vmwareObj.getVMConfig(vmname, vmuuid, filename);
							if (bInput == null) {
								log.error("Failed to get the file " + filename + " from VM " + vmname);
							}

							bytesSkipped = bInput.skip(offset);
							if (bytesSkipped != offset) {
								log.error("Invalid offset.");
							}
							while (Length > 0) {
								byteRead = bInput.read(pBuff, buffOffset, Length);
								if (byteRead == 0 || byteRead == -1)
									break;
								Length -= byteRead;
								buffOffset += byteRead;
								totalBytesRead += byteRead;
							}
							if (totalBytesRead < 0) {
								totalBytesRead = -1;
								log.error("End of File");
							} else {
								bInput.close();
							}
							if (Length != 0 && totalBytesRead == 0) {
								totalBytesRead = -2;
							}
						}
					} catch (Exception e1) {
						log.error("RC:Exception while reading file.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
						// -3 is also the result when the retry itself throws.
						totalBytesRead = -3;
					}
				}
			} else {
				log.error("Exception while reading file.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				totalBytesRead = -3;
			}
		}
		// Closing again here covers a stream left open when an exception interrupted the read.
		if (bInput != null)
			try {
				bInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		return totalBytesRead;
	}

	public String getVMMoref(String vmName, String vmUUID) {
		// Returns the managed-object reference ID of the VM, or null; only the first attempt logs
		// a null result.
		String vmMoref = null;

		log.debug("Getting vm moref of VM whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			vmMoref = vmwareObj.getVMMorefID(vmName, vmUUID);
			if (vmMoref == null) {
				log.error("Failed to fing the moref of the vm " + vmName);
			}
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						// The retry result is returned without the null check the first attempt
						// makes.
						vmMoref = vmwareObj.getVMMorefID(vmName, vmUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting VM's Moref");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting VM's Moref");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return vmMoref;
	}

	public String getVMVersion(String vmName, String vmUUID) {
		// Returns the VM's version string from the manager, or null when it is unavailable or both
		// attempts fail.
		String vmVersion = null;

		log.debug("Getting vm version of VM whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			vmVersion = vmwareObj.getVMVersion(vmName, vmUUID);
			if (vmVersion == null) {
				log.error("Failed to fing the version of the vm " + vmName);
			}
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmVersion = vmwareObj.getVMVersion(vmName, vmUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting VM's version");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting VM's version.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return vmVersion;
	}

	/**
	 * Powers the VM off and reports nothing back; a failure shows up only in the log.
	 */
	public void powerOFFVM(String vmName, String vmUUID) {

		log.debug("Attempting to poweroff vm whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			vmwareObj.powerOffVM(vmName, vmUUID);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						// The retry issues the same power-off on the new manager.
						vmwareObj.powerOffVM(vmName, vmUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while powering off the VM.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while powering off the VM.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
	}

	/**
	 * Returns the manager's power-on result directly, or false when both attempts fail or the
	 * fault is not a server fault.
	 */
	public boolean powerONVM(String vmName, String vmUUID) {
		
		log.debug("Attempting to poweron VM whose name and uuid are " + vmName + ", " + vmUUID);
		try {
			return (vmwareObj.powerOnVM(vmName, vmUUID));
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						return (vmwareObj.powerOnVM(vmName, vmUUID));
					} catch (Exception e1) {
						log.error("RC:Exception occured while powering ofn the VM.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while powering ofn the VM.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return false;
	}

	/**
	 * Asks the manager to give the VM newUUID as its instance UUID; false when both attempts fail
	 * or a non-server SOAP fault arrives.
	 */
	public boolean setInstanceUUID(String vmName, String vmUUID, String newUUID){
		
		log.debug("Attempting to set instance UUID " + newUUID +" for VM " + vmName + ", " + vmUUID);
		try {
			return vmwareObj.setInstanceUUID(vmName, vmUUID, newUUID);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						return vmwareObj.setInstanceUUID(vmName, vmUUID, newUUID);
					} catch (Exception e1) {
						log.error("RC:Exception occured while setting instance UUID.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while setting instanceUUID");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return false;
	}

	public String[] getESXHostDataStoreList(String esxHost, String dcName) {
		// Returns the host's datastore names as an array; null when the manager returns null or
		// both attempts fail.
		ArrayList<String> dataStoreList = null;
		String[] esxDataStore = null;
		final ESXNode esxNode = new ESXNode();

		log.debug("Getting datstore list of esxNode " + esxHost);

		try {

			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			dataStoreList = vmwareObj.getESXHostDataStoreList(esxNode);
			if (dataStoreList == null) {
				log.error("Failed to get data store list for ESX node " + esxHost);
			} else {
				// An empty list gives an empty array rather than null.
				esxDataStore = new String[dataStoreList.size()];
				for (int i = 0; i < dataStoreList.size(); i++) {
					esxDataStore[i] = dataStoreList.get(i);
				}
			}

		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						dataStoreList = vmwareObj.getESXHostDataStoreList(esxNode);
						if (dataStoreList == null) {
							log.error("Failed to get data store list for ESX node " + esxHost);
						} else {
							esxDataStore = new String[dataStoreList.size()];
							for (int i = 0; i < dataStoreList.size(); i++) {
								esxDataStore[i] = dataStoreList.get(i);
							}
						}

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx data store list");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx data store list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return esxDataStore;
	}

	public void delCTKFileForVM(String esxHost, String dcName, String vmName, String vmUUID) {

		// Asks the manager to delete the change-tracking files of one VM; note that the manager
		// takes the UUID before the name.
		final ESXNode esxNode = new ESXNode();

		log.debug("Attempting to delete ctk files of VM " + vmName + " with instance UUID " + vmUUID + ", ESX host " + esxHost +
				", DC " + dcName);
		
		try {
			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			// Host and datacenter are set only together, as in the other node-based calls.
			vmwareObj.delCTKFileForVM(esxNode, vmUUID, vmName);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						vmwareObj.delCTKFileForVM(esxNode, vmUUID, vmName);
					} catch (Exception e1) {
						log.error("RC:Exception occured while deleting ctk files.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while deleting ctk files.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
	}

	public String getESXHostVersion(String esxHost, String dcName) {
		// Returns the manager's version string for the host, or null on failure.
		String esxVersion = null;
		final ESXNode esxNode = new ESXNode();

		log.debug("Getting version for esxNode " + esxHost);
		
		try {

			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			esxVersion = vmwareObj.getESXHostVersion(esxNode);


		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						esxVersion = vmwareObj.getESXHostVersion(esxNode);

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx version");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx version");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return esxVersion;
	}
	
	public int getDatstoreBlockSize(String esxHost, String dcName, String dataStore){
		// Returns the datastore's block size as reported by the manager; 0 when both attempts
		// fail.
		final ESXNode esxNode = new ESXNode();
		int blockSize = 0;
		
		log.debug("Attempting to get block size of data store " + dataStore);
		try {
			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			blockSize = vmwareObj.getDataStoreBlockSize(esxNode, dataStore);
		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						blockSize = vmwareObj.getDataStoreBlockSize(esxNode, dataStore);
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx data store blocksize");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx data store block size");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		
		return blockSize;
	}
	
	public ResPool_Info[] getESXresourcePoolList(String esxHost, String dcName){
		// Returns the host's resource pools as an array of the manager's objects; null when the
		// manager returns null or both attempts fail.
		ArrayList<ResPool_Info> resPoolList = null;
		ResPool_Info[] esxResPool = null;
		final ESXNode esxNode = new ESXNode();

		log.debug("Getting datstore list of esxNode " + esxHost);

		try {

			if (esxHost != null && dcName != null) {

				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

			resPoolList = vmwareObj.getresPool(esxNode);
			if (resPoolList == null) {
				log.error("Failed to get data store list for ESX node " + esxHost);
			} else {
				esxResPool = new ResPool_Info[resPoolList.size()];
				for (int i = 0; i < resPoolList.size(); i++) {
					esxResPool[i] = resPoolList.get(i);
				}
			}

		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if (esxHost != null && dcName != null) {

							esxNode.setEsxName(esxHost);
							esxNode.setDataCenter(dcName);
						}

						resPoolList = vmwareObj.getresPool(esxNode);
						if (resPoolList == null) {
							log.error("Failed to get data store list for ESX node " + esxHost);
						} else {
							esxResPool = new ResPool_Info[resPoolList.size()];
							for (int i = 0; i < resPoolList.size(); i++) {
								esxResPool[i] = resPoolList.get(i);
							}
						}

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting esx data store list");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting esx data store list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return esxResPool;

	}
	
	public Disk_Info[] getCurrentDiskURLs(String vmName, String vmUUID){
		// Returns new Disk_Info objects filled field by field from the manager's list, so callers
		// do not share Disk_Info instances with that list.
		ArrayList<Disk_Info> dskInfo = null;
		Disk_Info diskInf[] = null;
		log.debug("Getting diskURL list of VM " + vmName + " with UUID " + vmUUID);
		
		try {

			dskInfo = vmwareObj.getCurrentDiskInfo(vmName, vmUUID);
			if (dskInfo == null) {
				log.error("Failed to get the diskURL's of vm " + vmName);
			} else {
				diskInf = new Disk_Info[dskInfo.size()];
				for (int i = 0; i < dskInfo.size(); i++) {
					diskInf[i] = new Disk_Info();
					diskInf[i].setdiskURL(dskInfo.get(i).getdiskURL());
					diskInf[i].setchangeID(dskInfo.get(i).getchangeID());
					diskInf[i].setDiskDeviceKey(dskInfo.get(i).getDiskDeviceKey());
					diskInf[i].setDiskCompMode(dskInfo.get(i).getDiskCompMode());
					diskInf[i].setDiskMode(dskInfo.get(i).getDiskMode());
					diskInf[i].setSizeinKB(dskInfo.get(i).getSizeinKB());
					diskInf[i].setDiskType(dskInfo.get(i).getDiskType());
					diskInf[i].setIDEDisk(dskInfo.get(i).isIDEDisk());
					diskInf[i].setSATADisk(dskInfo.get(i).isSATADisk());
					
					// Both IDE and SATA flags set marks an NVMe disk
					if (diskInf[i].isIDEDisk()){
						if (diskInf[i].isSATADisk()){
							log.info("Disk " + dskInfo.get(i).getdiskURL() + " is NVMe Disk");
						}
						else{
							log.info("Disk " + dskInfo.get(i).getdiskURL() + " is IDE Disk");
						}
					}
					else{
						if (diskInf[i].isSATADisk()){
							log.info("Disk " + dskInfo.get(i).getdiskURL() + " is SATA Disk");
						}
						else{
							log.info("Disk " + dskInfo.get(i).getdiskURL() + " is SCSI Disk");
						}
					}
				}
			}

		} catch (Exception e) {
			if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
				if (((javax.xml.ws.soap.SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();

						// The retry rebuilds the whole array from the new manager's list.
						dskInfo = vmwareObj.getCurrentDiskInfo(vmName, vmUUID);
						if (dskInfo == null) {
							log.error("Failed to get the diskURL's of vm " + vmName);
						} else {
							diskInf = new Disk_Info[dskInfo.size()];
							for (int i = 0; i < dskInfo.size(); i++) {
								diskInf[i] = new Disk_Info();
								diskInf[i].setdiskURL(dskInfo.get(i).getdiskURL());
								diskInf[i].setchangeID(dskInfo.get(i).getchangeID());
								diskInf[i].setDiskDeviceKey(dskInfo.get(i).getDiskDeviceKey());
								diskInf[i].setDiskCompMode(dskInfo.get(i).getDiskCompMode());
								diskInf[i].setDiskMode(dskInfo.get(i).getDiskMode());
								diskInf[i].setSizeinKB(dskInfo.get(i).getSizeinKB());
								diskInf[i].setDiskType(dskInfo.get(i).getDiskType());
								diskInf[i].setIDEDisk(dskInfo.get(i).isIDEDisk());
								diskInf[i].setSATADisk(dskInfo.get(i).isSATADisk());
								
								if (diskInf[i].isIDEDisk()){
									if (diskInf[i].isSATADisk()){
										log.info("Disk " + dskInfo.get(i).getdiskURL() + " is NVMe Disk");
									}
									else{
										log.info("Disk " + dskInfo.get(i).getdiskURL() + " is IDE Disk");
									}
								}
								else{
									if (diskInf[i].isSATADisk()){
										log.info("Disk " + dskInfo.get(i).getdiskURL() + " is SATA Disk");
									}
									else{
										log.info("Disk " + dskInfo.get(i).getdiskURL() + " is SCSI Disk");
									}
								}
							}
						}

					} catch (Exception e1) {
						log.error("RC:Exception occured while getting disk URL's");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting disk URL's");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}

		return diskInf;

	}
	
	
public String getsnapshotCTF(String vmName, String vmUUID, String snapshotURL)
	{
		// Returns the CTF file name for the snapshot, or null when neither pass finds a matching
		// element or the lookup fails.
		String ctfFile = null;
		InputStream iStream = null;
		
		/*Step 1: Get the snapshots model xml*/
		/*Step 2: extract sessionGUID and sessionName for the particular session*/
		/*Step 3: Append sessionName and sessionGUID with "-block0000000002.ctf", which returns the CTF name.*/	
		
		try {
			iStream = vmwareObj.getVMConfig(vmName,  vmUUID, "VMSnapshotsModel.xml");
			
			if(null == iStream) {
				log.error("The inputstream returned is null.");
				return ctfFile;
			}

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Unlike the remove and revert lookups, this parser rejects any DOCTYPE declaration
			// outright, so a model file containing one fails to parse.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(iStream);
			 
			// normalize text representation
			doc.getDocumentElement ().normalize ();
			NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
			Node firstSnapshotNode = null;
			Element firstSnapshotElement = null;
			
			for(int s=0; s<listOfSanpshots.getLength() ; s++){
				firstSnapshotNode = listOfSanpshots.item(s);
			    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
			    firstSnapshotElement = (Element)firstSnapshotNode;
			    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
			    Element snapGUIDElement = (Element)snapGUIDList.item(0);
			    NodeList textGUIDList = snapGUIDElement.getChildNodes();
			    // First pass: match the caller's GUID against the trimmed snapGuid text, ignoring
			    // case.
			    if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
				{
					    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
					    Element sessionNameElement = (Element)sessionNameList.item(0);
					    NodeList textSessionList= sessionNameElement.getChildNodes();

					    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
					    Element sessGUIDElement = (Element)sessionGUID.item(0);
					    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
					    int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
					    String tempGUID= null;
					    if(index >0)
					    	{
					    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
					    	}
					    else
					    	{
					    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
					    	}
					    // Example: a sessionName of "Daily" and a sessionGuid of "x|G1" give
					    // "Daily-G1-block0000000002.ctf".
					    ctfFile = (textSessionList.item(0).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
					  break;
				 }
			    }
			}	
			
		    // The second pass runs only when no snapGuid matched: the live snapshot's description
		    // is fetched and compared with the full trimmed sessionGuid text, before any cut at
		    // the bar.
		    if(null == ctfFile)
		    {	
				String snapshotDescription  = vmwareObj.getSnpashotDescription(vmName, vmUUID, snapshotURL);
				
				for(int s=0; s<listOfSanpshots.getLength() ; s++){
					firstSnapshotNode = listOfSanpshots.item(s);
				    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
				    firstSnapshotElement = (Element)firstSnapshotNode;
				    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("sessionGuid");
				    Element snapGUIDElement = (Element)snapGUIDList.item(0);
				    NodeList textGUIDList = snapGUIDElement.getChildNodes();
				    
				   if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotDescription))				    		
				   	{
						    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
						    Element sessionNameElement = (Element)sessionNameList.item(0);
						    NodeList textSessionList= sessionNameElement.getChildNodes();

						    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
						    Element sessGUIDElement = (Element)sessionGUID.item(0);
						    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
						    int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
						    String tempGUID= null; 
						    if(index >0)
						    	{
						    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
						    	}
						    else
						    	{
						    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
						    	}
						    ctfFile = (textSessionList.item(0).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
						  break;
				   	}
				    }
				}
		    }
		    // Reached with ctfFile null only when both passes failed, so the message always shows
		    // null.
		    if(null == ctfFile )
			{
				log.error("The CTF file name is " + ctfFile);
			}
		} 
		catch (Exception e) 
		{			
			if(e instanceof SOAPFaultException)
			{
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
							// The retry repeats both passes on a freshly fetched model file.
							Reconnect();
							// Do operation after reconnect. 
							
							iStream = vmwareObj.getVMConfig(vmName,  vmUUID, "VMSnapshotsModel.xml");
							
							if(null == iStream) {
								log.error("The inputstream returned is null.");
								return ctfFile;
							}

							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);
							 
							// normalize text representation
							doc.getDocumentElement ().normalize ();
							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
							Node firstSnapshotNode = null;
							Element firstSnapshotElement = null;
							
							for(int s=0; s<listOfSanpshots.getLength() ; s++){
								firstSnapshotNode = listOfSanpshots.item(s);
							    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
							    firstSnapshotElement = (Element)firstSnapshotNode;
							    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
							    Element snapGUIDElement = (Element)snapGUIDList.item(0);
							    NodeList textGUIDList = snapGUIDElement.getChildNodes();
							    if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
								{
									    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
									    Element sessionNameElement = (Element)sessionNameList.item(0);
									    NodeList textSessionList= sessionNameElement.getChildNodes();

									    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
									    Element sessGUIDElement = (Element)sessionGUID.item(0);
									    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
									    int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
									    String tempGUID= null;
									    if(index >0)
									    	{
									    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
									    	}
									    else
									    	{
									    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
									    	}
									    ctfFile = (textSessionList.item(0).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
									  break;
								 }
							    }
							}	
							
						    if(null == ctfFile)
						    {	
								String snapshotDescription  = vmwareObj.getSnpashotDescription(vmName, vmUUID, snapshotURL);
								
								for(int s=0; s<listOfSanpshots.getLength() ; s++){
									firstSnapshotNode = listOfSanpshots.item(s);
								    if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE){
								    firstSnapshotElement = (Element)firstSnapshotNode;
								    NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("sessionGuid");
								    Element snapGUIDElement = (Element)snapGUIDList.item(0);
								    NodeList textGUIDList = snapGUIDElement.getChildNodes();
								    
								   if(textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotDescription))				    		
								   	{
										    NodeList sessionNameList = firstSnapshotElement.getElementsByTagName("sessionName");
										    Element sessionNameElement = (Element)sessionNameList.item(0);
										    NodeList textSessionList= sessionNameElement.getChildNodes();

										    NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
										    Element sessGUIDElement = (Element)sessionGUID.item(0);
										    NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
										    int index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
										    String tempGUID= null; 
										    if(index >0)
										    	{
										    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
										    	}
										    else
										    	{
										    	tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
										    	}
										    ctfFile = (textSessionList.item(0).getNodeValue().trim() +"-"+tempGUID + "-block0000000002.ctf");
										  break;
								   	}
								    }
								}
						    }
						    if(null == ctfFile )
							{
								log.error("The CTF file name is " + ctfFile);
							}
					} 
					catch(Exception e1)
					{
						log.error("RC:Exception occured while the snap shot CTF file");
							log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while the snap shot CTF file");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}			
		}
		// The stream is closed once, after the catch, whichever attempt opened it.
		try{
			/*cleanup the stream*/
			if(null != iStream)
			iStream.close();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
		return(ctfFile);
	}

public String getparentSnapshot(String vmName, String vmUUID, String snapshotURL)
	{
		// Returns the manager's parent reference for the snapshot, or null when both attempts
		// fail.
		String parentSnashot = null;
		
		try {
			parentSnashot = vmwareObj.getParentSnapshot(vmName,  vmUUID,  snapshotURL);
		}
		catch(Exception e) 
		{
			if(e instanceof SOAPFaultException)
			{
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						// Do operation after reconnect. 
						parentSnashot = vmwareObj.getParentSnapshot(vmName,  vmUUID,  snapshotURL);
					}
					catch(Exception e1)
					{
						log.error("RC:Exception occured while the snap shot CTF file");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			else
			{
				log.error("Exception occured while the snap shot CTF file");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}			
		}
		return parentSnashot;
	}

public Disk_Info[] getsnapShotDiskInfo(String vmName, String vmUUID, String snapshotURL)
	{
		// Same two-stage lookup as deleteDiskBitMap: ask the manager with the caller's GUID, and
		// if that returns null, resolve the GUID through the model file to the live reference and
		// ask again.
		ArrayList<Disk_Info> dskInfo = null;
		Disk_Info[] diskInf = null;
		String targetURL = null;
		String description = null;

		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL
				+ " of VM " + vmName + " with UUID " + vmUUID);
		InputStream iStream = null;

		try {
			dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);

			if (null == dskInfo) {
				iStream = vmwareObj.getVMConfig(vmName, vmUUID,
						"VMSnapshotsModel.xml");

				if (null == iStream) {
					log.error("The inputstream returned is null.");
				}

				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				// This variant rejects DOCTYPE declarations, like getsnapshotCTF.
				docBuilderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);

				// normalize text representation
				doc.getDocumentElement().normalize();
				NodeList listOfSanpshots = doc
						.getElementsByTagName("Snapshot");
				Node firstSnapshotNode = null;
				Element firstSnapshotElement = null;

				for (int s = 0; s < listOfSanpshots.getLength(); s++) {
					firstSnapshotNode = listOfSanpshots.item(s);
					if (firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE) {
						firstSnapshotElement = (Element) firstSnapshotNode;
						NodeList snapGUIDList = firstSnapshotElement
								.getElementsByTagName("snapGuid");
						Element snapGUIDElement = (Element) snapGUIDList
								.item(0);
						NodeList textGUIDList = snapGUIDElement
								.getChildNodes();
						if (textGUIDList.item(0)
								.getNodeValue().trim()
								.equalsIgnoreCase(snapshotURL)) {
							NodeList sessionGUID = firstSnapshotElement
									.getElementsByTagName("sessionGuid");
							Element sessGUIDElement = (Element) sessionGUID
									.item(0);
							NodeList sessionGUIDList = sessGUIDElement
									.getChildNodes();
							int index = sessionGUIDList
									.item(0).getNodeValue().trim()
									.lastIndexOf("|");
							String tempGUID = null;
							if (index > 0) {
								tempGUID = sessionGUIDList
										.item(0).getNodeValue()
										.trim().substring(index + 1);
							} else {
								tempGUID = sessionGUIDList
										.item(0).getNodeValue()
										.trim();
							}
							description = tempGUID;
							break;
						}
					}
				}
			
				if (description != null) {
					targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID,
							description);
	
					if (targetURL == null) {
						log.error("Failed to find the target snapshot.");
						// An unresolvable live snapshot returns null without the second disk
						// lookup.
						return null;
					}
	
					dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);
				} else {
					log.error("No matchng description found in VMSnapshotModel.xml");
				}
			}
			if (null == dskInfo) {
				log.error("Failed to get the snap shot diskURL's of snapshot "
						+ snapshotURL + " of vm " + vmName);
				return diskInf;
			}
			// The array holds the manager's own objects, unlike getCurrentDiskURLs, which builds
			// new ones.
			diskInf = new Disk_Info[dskInfo.size()];
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();

						dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID,
								snapshotURL);

						if (null == dskInfo) {
							iStream = vmwareObj.getVMConfig(vmName, vmUUID,
									"VMSnapshotsModel.xml");

							if (null == iStream) {
								log.error("The inputstream returned is null.");
							}

							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
									.newInstance();
							docBuilderFactory.setFeature(
									"http://apache.org/xml/features/disallow-doctype-decl", true);
							DocumentBuilder docBuilder = docBuilderFactory
									.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);

							// normalize text representation
							doc.getDocumentElement().normalize();
							NodeList listOfSanpshots = doc
									.getElementsByTagName("Snapshot");
							Node firstSnapshotNode = null;
							Element firstSnapshotElement = null;

							for (int s = 0; s < listOfSanpshots.getLength(); s++) {
								firstSnapshotNode = listOfSanpshots.item(s);
								if (firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE) {
									firstSnapshotElement = (Element) firstSnapshotNode;
									NodeList snapGUIDList = firstSnapshotElement
											.getElementsByTagName("snapGuid");
									Element snapGUIDElement = (Element) snapGUIDList
											.item(0);
									NodeList textGUIDList = snapGUIDElement
											.getChildNodes();
									if (textGUIDList.item(0)
											.getNodeValue().trim()
											.equalsIgnoreCase(snapshotURL)) {
										NodeList sessionGUID = firstSnapshotElement
												.getElementsByTagName("sessionGuid");
										Element sessGUIDElement = (Element) sessionGUID
												.item(0);
										NodeList sessionGUIDList = sessGUIDElement
												.getChildNodes();
										int index = sessionGUIDList
												.item(0).getNodeValue().trim()
												.lastIndexOf("|");
										String tempGUID = null;
										if (index > 0) {
											tempGUID = sessionGUIDList
													.item(0).getNodeValue()
													.trim().substring(index + 1);
										} else {
											tempGUID = sessionGUIDList
													.item(0).getNodeValue()
													.trim();
										}
										description = tempGUID;
										break;
									}
								}
							}

							if (description != null) {
								targetURL = vmwareObj.getTargetSnapURL(vmName,
										vmUUID, description);
								if (targetURL == null) {
									log.error("Failed to find the target snapshot.");
									return null;
								}
								dskInfo = vmwareObj.getsnapDiskInfo(vmName,
										vmUUID, targetURL);
							} else {
								log.error("No matchng description found in VMSnapshotModel.xml");
							}
						}
						if (null == dskInfo) {
							log.error("Failed to get the snap shot diskURL's of snapshot "
									+ snapshotURL + " of vm " + vmName);
							return diskInf;
						}
						diskInf = new Disk_Info[dskInfo.size()];
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting snap shot disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while getting snap shot disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		} finally {
			// Runs on every exit, so the model-file stream is closed even after the early returns.
			try {
				/* cleanup the stream */
				if (null != iStream)
					iStream.close();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
		return diskInf;		
	}

	/*
	 * Function - getsnapShotADRDiskInfo()
	 * 
	 * Input:
	 * snapshotURL -this is the snapshot GUID
	 * Returns diskchange ID's and diskURL's
	 * 
	 * Output:
	 * If successful, this function returns an object, containing the diskchange ID's and diskURL's for the selected VM with given snapshot GUID.
	 */
	public AdrDisk_Info[] getsnapShotADRDiskInfo( final String vmName, final String vmUUID, final String snapshotURL)
	{
		// Same two-stage resolution as getsnapShotDiskInfo, but asks getADRDiskInfo for the disk
		// data.
		ArrayList<AdrDisk_Info> dskInfo = null;
		AdrDisk_Info[] diskInf = null;
		String targetURL = null;
		String description = null;
		InputStream iStream = null;
		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL + " of VM " + vmName + " with UUID " + vmUUID);
		try {
			dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, snapshotURL);
			if (dskInfo == null) {
				iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");
			
				if(iStream ==null)
				{
					log.error("The inputstream returned is null.");
				}	
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// This variant also leaves entity references unexpanded, on top of blocking
				// external entities and DTDs.
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);					
				doc.getDocumentElement().normalize();
				
				NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
	        	for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
	        	{
	        		Node firstSnapshotNode = listOfSanpshots.item(s);
	        		if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
	        		{

	        			Element firstSnapshotElement = (Element)firstSnapshotNode;

	        			int index = 0;
	        			String tempGUID = null;
	        			NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
	        			Element snapGUIDElement = (Element)snapGUIDList.item(0);

	        			NodeList textGUIDList = snapGUIDElement.getChildNodes();
	        			if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
	        			{
	        				// The session GUID may carry a prefix separated by '|'; keep only the last part
	        				NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
	        				Element sessGUIDElement = (Element)sessionGUID.item(0);

	        				NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
	        				index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
	        				if ( index > 0 )
	        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
	        				else
	        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
	        				description = tempGUID;
	        				break;
	        			}				
	        		}
	        	}
		        if ( description != null )
		        {
		        	targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
		        	if (targetURL == null) {
						log.error("Failed to find the target snapshot.");
						// A live snapshot that cannot be found returns null.
						return null;
					}
					dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, targetURL);	        
		        }
		        else
		        {
		        	log.error("No matchng description found in VMSnapshotModel.xml");
		        }
			}
			if (dskInfo == null) {
				log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
				return diskInf;
			}
			// The array is filled with the manager's objects in list order.
			diskInf = new AdrDisk_Info[dskInfo.size()];
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);					
			}				
		}catch ( Exception e )
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						Reconnect();							
						dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, snapshotURL);
						if (dskInfo == null) {
							iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");
						
							if(iStream ==null)
							{
								log.error("The inputstream returned is null.");
							}	
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							docBuilderFactory.setExpandEntityReferences(false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);					
							doc.getDocumentElement().normalize();
							
							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
				        	for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
				        	{
				        		Node firstSnapshotNode = listOfSanpshots.item(s);
				        		if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
				        		{

				        			Element firstSnapshotElement = (Element)firstSnapshotNode;

				        			int index = 0;
				        			String tempGUID = null;
				        			NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
				        			Element snapGUIDElement = (Element)snapGUIDList.item(0);

				        			NodeList textGUIDList = snapGUIDElement.getChildNodes();
				        			if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
				        			{
				        				NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
				        				Element sessGUIDElement = (Element)sessionGUID.item(0);

				        				NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
				        				index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
				        				if ( index > 0 )
				        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
				        				else
				        					tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
				        				description = tempGUID;
				        				break;
				        			}				
				        		}
				        	}
					        if ( description != null )
					        {
					        	targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
					        	if (targetURL == null) {
									log.error("Failed to find the target snapshot.");
									return null;
								}
								dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, targetURL);	        
					        }
					        else
					        {
					        	log.error("No matchng description found in VMSnapshotModel.xml");
					        }
						}
						if (dskInfo == null) {
							log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
							return diskInf;
						}
						diskInf = new AdrDisk_Info[dskInfo.size()];
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);					
						}				
					}catch(Exception e1)
					{
						log.error("RC:Exception occured while getting snap shot disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}	
			else
			{
				log.error("Exception occured while getting snap shot disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		try
		{
			if(iStream != null)
				iStream.close();				
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}	
		return diskInf;
	}
	
	/*
	 * Function - getVMADRDiskInfo()
	 * 
	 * Input:
	 * vmName - Names of the virtual machines for which diskURL's need to be found.
	 * This function returns the diskchange ID's and diskURL's for the given VM.
	 * 
	 * Output:
	 * If successful, this function returns an object, containing the diskchange ID's and diskURL's for the selected VM.
	 */
	public AdrDisk_Info[] getVMADRDiskInfo( final String vmName, final String vmUUID)
	{
		// Asks getADRDiskInfo with an empty snapshot argument instead of a snapshot GUID, and has
		// no model-file fallback.
		ArrayList<AdrDisk_Info> dskInfo = null;
		AdrDisk_Info[] diskInf = null;
		log.debug("Getting diskURL's list of VM " + vmName + " with UUID " + vmUUID);
		try{
			dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, "");
			if (dskInfo == null) {
				log.error("Failed to get the diskURL's of vm " + vmName);
				return diskInf;
			}
			// A null list returns null; otherwise the manager's objects are copied into an array
			// in order.
			diskInf = new AdrDisk_Info[dskInfo.size()];
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);					
			}				
		}catch(Exception e)
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						Reconnect();
						dskInfo = vmwareObj.getADRDiskInfo(vmName, vmUUID, "");		
						if (dskInfo == null) {
							log.error("Failed to get the diskURL's of vm " + vmName);
							return diskInf;
						}
						diskInf = new AdrDisk_Info[dskInfo.size()];
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);					
						}				
					}catch(Exception e1)
					{
						log.error("RC:Exception occured while getting disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}	
			else
			{
				log.error("Exception occured while getting disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		
		}
		return diskInf;
	}
	
	/*
	 * Function - generateDiskBitMapforSnapshot()
	 * 
	 * Input:
	 * vmName - Names of the virtual machines for which diskURL's need to be found.
	 * snapshotURL -this is the snapshot GUID
	 * This function returns diskchange ID's and diskURL's for the given snapshot GUID and generates bitmap.
	 * 
	 * Output:
	 * If successful, this function returns an object, containing the diskchange ID's and diskURL's for the selected VM with given snapshot GUID.
	 */
	public Disk_Info[] generateDiskBitMapforSnapshot( final String vmName, final String vmUUID, final String snapshotURL)
	{
		// Resolves the snapshot's disks like getsnapShotDiskInfo, then has the manager compute the
		// used blocks of each disk; the disks are returned only when every disk produced a
		// non-zero length.
		ArrayList<Disk_Info> dskInfo = null;
		Disk_Info[] diskInf = null;
		String targetURL = null;
		String description = null;
		InputStream iStream = null;
		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL + " of VM " + vmName + " with UUID " + vmUUID);
		try {
			dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
			if (dskInfo == null) {
				iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

				if(iStream ==null)
				{
					log.error("The inputstream returned is null.");
				}	
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(iStream);					
				doc.getDocumentElement().normalize();

				NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
				for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
				{
					Node firstSnapshotNode = listOfSanpshots.item(s);
					if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
					{

						Element firstSnapshotElement = (Element)firstSnapshotNode;

						int index = 0;
						String tempGUID = null;
						NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
						Element snapGUIDElement = (Element)snapGUIDList.item(0);

						NodeList textGUIDList = snapGUIDElement.getChildNodes();
						if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
						{
							NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
							Element sessGUIDElement = (Element)sessionGUID.item(0);

							NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
							index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
							if ( index > 0 )
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
							else
								tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
							description = tempGUID;
							break;
						}				
					}
				}
				if ( description != null )
				{
					targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
					if (targetURL == null) {
						log.error("Failed to find the target snapshot.");
						return null;
					}
					// The disk list comes from the resolved live reference when the direct lookup
					// failed.
					dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);	        
				}
				else
				{
					log.error("No matchng description found in VMSnapshotModel.xml");
				}
			}
			if (dskInfo == null) {
				log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
				return diskInf;
			}
			diskInf = new Disk_Info[dskInfo.size()];
			long length = 0;
			// The used-block query is always given the caller's GUID, even when the disk list came
			// from the resolved reference.
			for (int i = 0; i < dskInfo.size(); i++) {
				diskInf[i] = dskInfo.get(i);
				// Generate the disk bit map from the used blocks of each disk
				length = vmwareObj.getUsedBlocksForDiskL(vmName, vmUUID, snapshotURL, dskInfo.get(i).getdiskURL(),dskInfo.get(i).getDiskDeviceKey(),  8192, 512);

				// A zero length stops the loop at that disk, and the check after the loop turns it
				// into null; an empty disk list also leaves length at 0 and so returns null.
				if (length == 0) {
					log.error("Failed to generate disk bit map.");
					break;
				}
			}
			if (length == 0)
			{
				return null;
			}
		}catch ( Exception e )
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						Reconnect();							
						dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
						if (dskInfo == null) {
							iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");

							if(iStream ==null)
							{
								log.error("The inputstream returned is null.");
							}	
							DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							docBuilderFactory.setExpandEntityReferences(false);
							DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(iStream);					
							doc.getDocumentElement().normalize();

							NodeList listOfSanpshots = doc.getElementsByTagName("Snapshot");
							for ( int s = 0; s < listOfSanpshots.getLength() ; s++ )
							{
								Node firstSnapshotNode = listOfSanpshots.item(s);
								if(firstSnapshotNode.getNodeType() == Node.ELEMENT_NODE)
								{

									Element firstSnapshotElement = (Element)firstSnapshotNode;

									int index = 0;
									String tempGUID = null;
									NodeList snapGUIDList = firstSnapshotElement.getElementsByTagName("snapGuid");
									Element snapGUIDElement = (Element)snapGUIDList.item(0);

									NodeList textGUIDList = snapGUIDElement.getChildNodes();
									if ( textGUIDList.item(0).getNodeValue().trim().equalsIgnoreCase(snapshotURL))
									{
										NodeList sessionGUID = firstSnapshotElement.getElementsByTagName("sessionGuid");
										Element sessGUIDElement = (Element)sessionGUID.item(0);

										NodeList sessionGUIDList = sessGUIDElement.getChildNodes();
										index = sessionGUIDList.item(0).getNodeValue().trim().lastIndexOf("|");
										if ( index > 0 )
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim().substring(index+1);
										else
											tempGUID = sessionGUIDList.item(0).getNodeValue().trim();
										description = tempGUID;
										break;
									}				
								}
							}
							if ( description != null )
							{
								targetURL = vmwareObj.getTargetSnapURL(vmName, vmUUID, description);
								if (targetURL == null) {
									log.error("Failed to find the target snapshot.");
									return null;
								}
								dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, targetURL);	        
							}
							else
							{
								log.error("No matchng description found in VMSnapshotModel.xml");
							}
						}
						if (dskInfo == null) {
							log.error("Failed to get the snap shot diskURL's of snapshot " + snapshotURL +" of vm " + vmName);
							return diskInf;
						}
						diskInf = new Disk_Info[dskInfo.size()];
						long length = 0;
						for (int i = 0; i < dskInfo.size(); i++) {
							diskInf[i] = dskInfo.get(i);
							// Generate the disk bit map from the used blocks of each disk
							length = vmwareObj.getUsedBlocksForDiskL(vmName, vmUUID, snapshotURL, dskInfo.get(i).getdiskURL(),dskInfo.get(i).getDiskDeviceKey(),  8192, 512);

							if (length == 0) {
								log.error("Failed to generate disk bit map.");
								break;
							}
						}
						if (length == 0)
						{
							return null;
						}
					}catch(Exception e1)
					{
						log.error("RC:Exception occured while getting snap shot disk info.");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}	
			else
			{
				log.error("Exception occured while getting snap shot disk info.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
		// The stream is closed after the catch, whichever attempt opened it.
		try
		{
			if(iStream != null)
				iStream.close();				
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}	
		return diskInf;
	}

	/*
	 * Function - disconnectESX()
	 * 
	 * Disconnects the current ESX/VC Server connection.
	 * Failures are logged and not rethrown.
	 */
	public void disconnectESX() throws Exception
	{
		// Closes the manager. Though declared to throw, every Exception is caught and logged, so
		// callers do not see one.
		log.debug("Disconnecting from the ESX/VC Server.");
		try
		{
			// No reconnect is attempted when closing fails.
			vmwareObj.close();
		}catch ( Exception e )
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try{
						log.debug("Caught ServerFaultCode fault while disconnecting");
					}catch( Exception e1 )
					{
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}	 					
				}
			}
			log.debug("Caught exception while disconnecting");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			
			log.debug("Exiting gracefully");
		}
	}

	/*
	 * Function - getUsedDiskBlocks()
	 * 
	 * Input: vmname - virtual machine name
	 * optVmUUID - vm UUID, optional, it can be null
	 * SnapshotId - this is the snapshot GUID
	 * DiskChangeId - this is the diskchangeid GUID 
	 * DiskDeviceKey - disk key of the required disk
	 * filePath - file path of the disk
	 * ChunkSize - chunk Size
	 * SectorSize - sector size
	 * This function returns the used blocks or the changed blocks
	 */
    public Disk_Sector_Info getUsedDiskBlocks(String vmname, String optVmUUID, String SnapshotId, String DiskChangeId, Integer DiskDeviceKey, String filePath, Integer ChunkSize, Integer SectorSize)
	{
		// Passes every argument through unchanged; the returned object carries total and used
		// sector counts, which are logged at debug level.
		log.debug("Attempting to get used/changed disk blocks list of snapshot " + SnapshotId + " of VM " + vmname + " with UUID " + optVmUUID);
		log.debug("SnapshotId : " + SnapshotId + " DiskChangeId : " + DiskChangeId + " DiskDeviceKey : " + DiskDeviceKey + " filePath : " + filePath + " ChunkSize : " + ChunkSize + " SectorSize : " + SectorSize);

		Disk_Sector_Info ret = null;

		try
		{
            ret = vmwareObj.getUsedDiskBlocks(vmname, optVmUUID, SnapshotId, DiskChangeId, DiskDeviceKey, filePath, ChunkSize, SectorSize );
		}
		catch (Exception e)
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();	
                       	ret = vmwareObj.getUsedDiskBlocks(vmname, optVmUUID, SnapshotId, DiskChangeId, DiskDeviceKey, filePath, ChunkSize, SectorSize );
					}
					catch(Exception e1)
					{
						log.error("Exception occured while getUsedDiskBlocks");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			// These lines run for every caught exception, even when the retry above produced a
			// result.
			log.error("Exception occured while getUsedDiskBlocks : " +e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}

		if(ret != null)
		{
			log.debug("Returning Disk_Sector_Info from getUsedDiskBlocks");
			log.debug("Disk_Sector_Info DiskTotalNumSectors " + ret.getDiskTotalNumSectors());
			log.debug("Disk_Sector_Info DiskUsedNumSectors " + ret.getDiskUsedNumSectors());
		}
		else
		{
			log.debug("Returning NULL Disk_Sector_Info from getUsedDiskBlocks");
		}

		return ret;
	}

	/*
	 * Function - isVMnameUsed()
	 * 
	 * Input: VmName - virtual machine name
	 * This function returns the result of the check from the infrastructure manager, 0 if the check fails.
	 */
    public int isVMnameUsed(String VmName)
	{
		// Returns the manager's answer unchanged; 0 when both attempts fail.
		log.debug("Attempting to check if VMname " +VmName + " is already used");
		int ret = 0;
		try
		{
            ret = vmwareObj.isVMnameUsed(VmName);			
		}
		catch (Exception e)
		{
			if( e instanceof SOAPFaultException )
			{
				if(( (SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();	
                     	ret = vmwareObj.isVMnameUsed(VmName);	
						// Logged at error level even though the retry succeeded.
						log.error("Exception occured and handled while isVMnameUsed");
					}
					catch(Exception e1)
					{
						log.error("Exception occured while isVMnameUsed");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while isVMnameUsed : " + e.toString() );
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}

		log.debug("Returning " + ret + " from IsVMnameUsed");
		return ret;
	}
	
	/*****************************************************************/
	/*Functions Related to CBT (Change Block Tracking)*/
	/*****************************************************************/

	/*
	 *	Function to enable CBT if not already enabled
	 */
	public int CheckAndEnableCBT(String vmname,String optVmUUID)
	{
		// Returns the manager's code for the enable-if-needed operation; 0 when both attempts
		// fail.
		log.debug("Attempting to enable CBT for VM " + vmname + " with UUID " + optVmUUID);
		int ret = 0;
		try {
			ret = vmwareObj.CheckAndEnableCBT(vmname,optVmUUID);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.CheckAndEnableCBT(vmname,optVmUUID);
						log.error("Exception occured and handled while CheckAndEnableCBT");
					} catch(Exception e1) {
						log.error("Exception occured while CheckAndEnableCBT");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while CheckAndEnableCBT : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from CheckAndEnableCBT");
		return ret;
		
	}
	
	/*	Function to enable Disk UUID for perticular VM
	 */
	public boolean enableDiskUUIDForVM(String vmname, String optVmUUID)
	{
		// Returns true only when the manager reports the disk UUID setting was applied; false by
		// default and on failure.
		log.debug("Attempting to enable disk UUID for VM " + vmname + " with UUID " + optVmUUID);
		boolean ret = false;
		try{
			ret = vmwareObj.enableDiskUUIDForVM(vmname,optVmUUID);
		}catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.enableDiskUUIDForVM(vmname,optVmUUID);
						log.error("Exception occured and handled while enableDiskUUIDForVM");
					} catch(Exception e1) {
						log.error("Exception occured while enableDiskUUIDForVM");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while enableDiskUUIDForVM : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from enableDiskUUIDForVM");
		return ret;
	}
	
	/**
	 *	Enables CBT for the VM
	 */
	public int enableChangeTracking(String vmname,String optVmUUID)
	{
		// Returns the manager's code for enabling change tracking; 0 when both attempts fail.
		log.debug("Attempting to enable CBT for VM " + vmname + " with UUID " + optVmUUID);
		int ret = 0;
		try {
			ret = vmwareObj.enableChangeTracking(vmname,optVmUUID);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.enableChangeTracking(vmname,optVmUUID);
						log.error("Exception occured and handled while enableChangeTracking");
					} catch(Exception e1) {
						log.error("Exception occured while enableChangeTracking");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while enableChangeTracking : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from enableChangeTracking");
		return ret;
		
	}
	
	/**
	 * Disables CBT for the VM
	 * @param vmname
	 * @param optVmUUID
	 * @return
	 */
	public boolean disableChangeTracking(String vmname, String optVmUUID)
	{
		// Returns the manager's result for disabling change tracking; false by default and on
		// failure.
		log.debug("Attempting to disable CBT for VM " + vmname + " with UUID " + optVmUUID);
		boolean ret = false;
		try {
			ret = vmwareObj.disableChangeTracking(vmname,optVmUUID);
		}catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.disableChangeTracking(vmname,optVmUUID);
					}catch(Exception e1) {
						log.error("Exception occured while disableChangeTracking");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while disableChangeTracking : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from disableChangeTracking");
		return ret;
	}
	
	/**
	 * Downloads Snapshot related information from client to given path
	 * @param vmName:
	 * @param vmUUID:
	 * @param snapURL:
	 * @param localPath : local path where Manifest files needs to be downloaded
	 * @return:
	 */
	public boolean getVMManifestFile(String vmName, String vmUUID,String snapURL,String localPath)
	{
		// Downloads the VSS manifest files of the snapshot into localPath; false when the manager
		// reports failure or both attempts throw.
		log.debug("Attempting to get VSS Manifest files for VM " + vmName + " with UUID " + vmUUID);
		log.debug("Snapshot ID : " + snapURL + " LocalPath : " + localPath);
		boolean ret = false;
		
		try {
			ret = vmwareObj.getVMManifestFile(vmName, vmUUID, snapURL, localPath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.getVMManifestFile(vmName, vmUUID, snapURL, localPath);
					} catch(Exception e) {
						log.error("Exception occured while getting VMManifestFile");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while VMManifestFile : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		
		log.debug("Returning " + ret + " from getVMManifestFile");
		return ret;
	}
	
	/**
	 * Downloads Snapshot related information from client to given path
	 * @param vmname:
	 * @param uuid:
	 * @param snapshotId:
	 * @param filePath : local path where VMX files needs to be downloaded 
	 * @return:
	 */
	public boolean getSnapshotConfigInfo(String vmname,String uuid,String snapshotId,String filePath) throws Exception{
		
		// Downloads the snapshot's configuration into filePath. Though declared to throw, every
		// Exception is caught here, and false is the failure result.
		log.debug("Attempting to get config info for VM " + vmname + " with UUID " + uuid);
		boolean ret = false;
		try {
			ret = vmwareObj.getSnapshotConfigInfo(vmname, uuid, snapshotId, filePath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.getSnapshotConfigInfo(vmname, uuid, snapshotId, filePath);
					} catch(Exception e) {
						log.error("Exception occured while getting VMManifestFile");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while getSnapshotConfigInfo : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		log.debug("Returning " + ret + " from getSnapshotConfigInfo");
		return ret;
	}
	
	public boolean setVMNVRamFile(String vmName, String vmUUID,String localPath){
		
		// Uploads a local NVRAM file to the VM; false by default and on failure.
		log.debug("Attempting to set nvram file for VM " + vmName + " with UUID " + vmUUID);
		boolean ret = false; 
		try {
			ret = vmwareObj.setVMNVRAMFile(vmName, vmUUID, localPath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.setVMNVRAMFile(vmName, vmUUID, localPath);
					} catch(Exception e) {
						log.error("Exception occured while setting nvram File");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while setting nvram File : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		log.debug("Returning " + ret + " from setnvramfile");
		return ret;
	}

	public String getVMNVRAMFile(String vmName,String vmUUID,String localPath) throws InterruptedException
	{
		// Fetches the VM's NVRAM file into localPath and returns the manager's string, or null on
		// failure.
		log.debug("Attempting to get NVRAM file for VM " + vmName + " with UUID " + vmUUID);
		String ret = null;
		try {
			ret = vmwareObj.getVMNVRAMFile(vmName, vmUUID, localPath);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.getVMNVRAMFile(vmName, vmUUID, localPath);
					} catch(Exception e) {
						log.error("Exception occured while getting NVRAM file");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while getting NVRAM file : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return ret;
	}
	
	public static void main(String args[]) throws Exception
	{
			VixTest();
	}
	/**
	 * Function to creates a new VM with virtual hard disks
	 * 
	 * @param String:serializedFilePath (file path from which this VM should be created)
	 * @param String:vCenter (vCenter IP or Hostname)
	 * @param String:esxHost (esx where VM needs to be created)
	 * @param String:esxDC Datacenter name
	 * @param String:vmresPool VM Resource Pool
	 * @param String:dataStore Data store
	 * @param String[]:diskList list of disks
	 * @param String[]:datastoreList list of DataStore locations
	 * 
	 * @param Boolean: keepIdentity (retain identity information like VMMoref,VMHostName,VMPowerstate
	 * @param String:vmNewName (new name and if this not matching with older one, 
	 * 							then extra work will be done to rename the VM)
	 * @param Boolean:useVmNewName  true if given VM name should be used as new VM name, no matter whatever other name is chosen
	 * @param Boolean:recoverToOriginal  true if VM should be recovered to original location, else to new location
	 * @param Boolean:useDatastoreList
	 * 
	 * @return VM_Info
	 */	
	public VM_Info createVMwareVM(String serializedFilePath,String vCenter,
					String esxHost,String esxDC,
					String vmresPool,String dataStore,
					String[] diskList,String[] datastoreList,
					Boolean keepIdentity,String vmNewName,
					Boolean useVmNewName,Boolean recoverToOriginal,
					Boolean useDatastoreList) throws Exception
	{
		// Creates a VM from a serialized file by passing every argument through to the manager,
		// and returns its VM_Info. On failure, an initialized VM_Info carrying the exception text
		// is returned, except that a SOAP fault without ServerFaultCode returns null.
		log.debug("Attempting to create VM with serializedFilePath " + serializedFilePath);
		log.debug("vCenter : "+vCenter+" esxHost : "+esxHost+" keepIdentity : "+keepIdentity+
				" useVmNewName : "+useVmNewName+" recoverToOriginal : "+recoverToOriginal+
				" useDatastoreList : "+useDatastoreList);
		VM_Info ret = null;
		try{
			ret =  vmwareObj.createVMwareVM(serializedFilePath, vCenter, esxHost, esxDC, vmresPool, dataStore,
					diskList,datastoreList,keepIdentity,vmNewName,useVmNewName,
					recoverToOriginal,useDatastoreList);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.createVMwareVM(serializedFilePath, vCenter, esxHost, esxDC, vmresPool, dataStore,
								diskList,datastoreList,keepIdentity,vmNewName,useVmNewName,
								recoverToOriginal,useDatastoreList);
					}catch(Exception e) {
						// ret is still null here because the first attempt threw, so a fresh
						// initialized object carries the error text.
						if (ret == null) {
							ret = new VM_Info();
							ret.initialize();
						}
						ret.setErrorString(e.toString());
						log.error("Exception occured while getting createVMwareVM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}else {
				if (ret == null) {
					ret = new VM_Info();
					ret.initialize();
				}
				ret.setErrorString(e1.toString());
				log.error("Exception occured while createVMwareVM : " + e1.toString());
				log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
			}
		}
		// The logged fields let the log show which VM was created, or the message code of a failed
		// result.
		if(ret!=null){
			log.debug("Returning VM_Info from createVMwareVM");
			log.debug("UUID : "+ret.getVMUUID());
			log.debug("VMName : "+ret.getVMName());
			log.debug("VMHostName : "+ret.getVMHostName());
			log.debug("VMVMX : "+ret.getVMVMX());
			log.debug("VMPowerstate : "+ret.getVMPowerstate());
			log.debug("VM Message Code : "+ret.getMessageCode());
		}else{
			log.debug("Returning NULL VM_Info from createVMwareVM");
		}
		return ret;
	}

	
	public boolean deleteVM(String vmName, String vmUUID){
		// Deletes the VM through the manager; false when the manager reports failure or both
		// attempts throw.
		log.debug("Attempting to delete vm whose name and uuid are "+vmName +", "+vmUUID);
		boolean ret = false;
		try {
			ret = vmwareObj.deleteVM(vmName, vmUUID);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.deleteVM(vmName, vmUUID);
					}catch (Exception e) {
						log.error("Exception occured while deleting the VM.");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while deleting the VM : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		log.debug("Returning " + ret + " from deleteVM");
		return ret;
	}
	
	
	public boolean renameVM(String vmname,String optVmUUID, String vmNewname)
	{
		// Renames the VM; false by default and when both attempts fail.
		log.debug("Attempting to rename VM " + vmname + " with UUID " + optVmUUID);
		log.debug("vmNewname : " + vmNewname);
		boolean ret = false;
		try {
			ret = vmwareObj.renameVM(vmname,optVmUUID,vmNewname);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						ret = vmwareObj.renameVM(vmname,optVmUUID,vmNewname);
						log.error("Exception occured and handled while renameVM");
					} catch(Exception e1) {
						log.error("Exception occured while renameVM");
						log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while renameVM : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("Returning " + ret + " from renameVM");
		return ret;
		
	}
	
/**
 * Replaces vmwareObj with a new manager built by the factory from the constructor's stored
 * parameters. It throws whatever the factory throws and does not change the connected status.
 */
private void Reconnect() throws Exception{
		
		log.debug("Reconnecting to " + esxName);
		//To reconnect if connection is lost
				vmwareObj  = CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager(esxName, user, pass,Protocol,iCert,Port);
			
	}
	
	/**
	 * Gets the disk information of a snapshot of the vm
	 * @param vmName
	 * @param vmUUID
	 * @param snapshotURL
	 * @return
	 */
	public Disk_Info[] getSnapShotDiskInfoByID(String vmName, String vmUUID,String snapshotURL)
	{
		// Asks the manager directly with the given reference and no model-file fallback; the array
		// is built after the try, so a null result from either attempt gives null.
		ArrayList<Disk_Info> dskInfo = null;
		Disk_Info[] diskInf = null;
		
		
		log.debug("Getting snapshot diskURL's list of snapshot " + snapshotURL + " of VM " + vmName + " with UUID " + vmUUID);
		try{
			dskInfo =  vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						dskInfo = vmwareObj.getsnapDiskInfo(vmName, vmUUID, snapshotURL);
					}catch(Exception e) {
						log.error("Exception occured while getsnapShotDiskInfo");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while getsnapShotDiskInfo : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		if(dskInfo == null)
		{
			log.error("Failed to get the snap shot diskURL's of snapshot "+snapshotURL+" of vm "+vmName);
			return diskInf;
		}
		diskInf = new Disk_Info[dskInfo.size()];
		for(int i = 0;i < dskInfo.size();i++)
			diskInf[i] = dskInfo.get(i);
		return diskInf;
		
	}
	
	/**
	 * Removes a snapshot with the given URL
	 * @param vmName
	 * @param vmUUID
	 * @param snapShotURL
	 * @return
	 */
	public boolean removeSnapShotByID(String vmName, String vmUUID,String snapShotURL)
	{
		// Removes by reference directly, without the model-file resolution that removeSnapShot
		// performs.
		log.debug("Deleting snap shot URL"+snapShotURL+" of vm whose name and uuid are "+vmName +", "+vmUUID);
		boolean bResult = false;
		try{
			bResult =  vmwareObj.removeSnapshot(vmName, vmUUID, snapShotURL);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bResult = vmwareObj.removeSnapshot(vmName, vmUUID, snapShotURL);
					}catch (Exception e) {
						log.error("Exception occured while removeSnapShot");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while removeSnapShot : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return bResult;
	}
	
	public boolean  removeSnapShotByName(String vmName, String vmUUID, String snapShotName)
	{
		// Removes the snapshot with the given name; false by default and on failure.
		log.debug("Deleting snap shot name"+snapShotName +" of vm whose name and uuid are "+vmName +", "+vmUUID);
		boolean bResult = false;		
		try{
			bResult =  vmwareObj.removeSnapshotByName(vmName, vmUUID, snapShotName);
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						bResult = vmwareObj.removeSnapshotByName(vmName, vmUUID, snapShotName);
					}catch (Exception e) {
						log.error("Exception occured while removeSnapShot");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while removeSnapShot : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return bResult;
	}
	
	/**
	 * Reverts a vm to a snapshot with the given URL
	 * If the URL is given as null, VM reverts to its current snapshot
	 * @param vmName
	 * @param vmUUID
	 * @param snapShotURL
	 * @return
	 */
	public boolean revertSnapShotByID(String vmName, String vmUUID,String snapShotURL)
	{
		log.debug("Reverting the vm whose name and uuid are "+vmName +", "+vmUUID +" to the snapshot whose URL is "+snapShotURL);
		boolean bResult = false;
		
		try{
			// The choice between a named and the current snapshot is made again on the retry with
			// the same rule.
			if(snapShotURL != null)
				bResult =  vmwareObj.revertToSnapshot(vmName, vmUUID, snapShotURL);
			else
				bResult =  vmwareObj.revertToCurrentSnapshot(vmName, vmUUID);
			
		} catch (Exception e1) {
			if (e1 instanceof SOAPFaultException) {
				if (((SOAPFaultException)e1).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						if(snapShotURL != null)
							bResult =  vmwareObj.revertToSnapshot(vmName, vmUUID, snapShotURL);
						else 
							bResult =  vmwareObj.revertToCurrentSnapshot(vmName, vmUUID);
					}catch (Exception e) {
						log.error("Exception occured while revertSnapShot");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while revertSnapShot : " + e1.toString());
			log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
		}
		return bResult;
	}
	
		
	/**
	 * @param i_Esx_Info ->  provides the esx details with which we need to fetch the vendor information
	 * @param vendorsInfo -> It is a hashmap in which we will be storing the 
	 * 							vendornames and corresponding versions
	 */
	public void getVendorInfoTest(ESXNode i_Esx_Info,HashMap<String, String> vendorsInfo)
	{
		try
		{
			HashMap<String, String> vInfo = new HashMap<String, String>();				
			if(vInfo == null)
				return;
			vendorsInfo.putAll(vInfo);	
			vInfo.clear();
			return;
		}
		catch(Exception e)
		{
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		return;
	}
	public String getVMMORefIDFromName(String VMName)
	{
		// Looks the ID up by name alone, with a null UUID and no retry; the found ID is logged at
		// error level, and a failed lookup keeps the initial value.
		String VMMORefID = "";
		try {
			VMMORefID = vmwareObj.getVMMorefID(VMName, null);
			log.error("VM MORef ID obtained from VM name is : " + VMMORefID);
		} catch(Exception e) {
			log.error("Exception occured while getApplianceVMMORefID");
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));	
		}
		return VMMORefID;
	}
	
	
	
	
	/**
	 * returns the snapshot details of existing snapshots from VMware.
	 * @param vmName 
	 * @param VMUUID
	 * @param afguid
	 * @return
	 */
	private SortedSet<VMSnapshotsInfo> getSnapshotWithRealSnapshot(String vmName, String VMUUID, String afguid) {
		// Returns the model file's snapshots for one production server GUID, minus any whose
		// session GUID is no longer a key in the live snapshot map, so callers only see entries
		// backed by a real snapshot.
		SortedSet<VMSnapshotsInfo> repositorySnapshots = null;
		try {
			// The keys of this map are compared with session GUIDs, not with snapshot GUIDs.
			Map<String, String> vmSnapshots = vmwareObj.listVMSnapShotswithGUID(vmName, VMUUID);
			Set<String> keys = vmSnapshots.keySet();
			repositorySnapshots = VMwareSnapshotModelManager.getManagerInstance(vmwareObj, vmName, VMUUID).getSnapshots(afguid);
			// Missing entries are gathered first and removed after the loop, since removing while
			// iterating the sorted set would break the iteration.
			ArrayList<VMSnapshotsInfo> missingSnapshots = new ArrayList<VMSnapshotsInfo>();
			for(VMSnapshotsInfo snapshot : repositorySnapshots) {
				if(!keys.contains(snapshot.getSessionGuid())) {
					missingSnapshots.add(snapshot);
				}
			}
			if(missingSnapshots.size() > 0) {
				try{
					repositorySnapshots.removeAll(missingSnapshots);
				} catch (Exception e){
					log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				}
			}
			
		} catch (Exception e) {
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		// Any failure before assignment yields an empty set, so callers can add to the result
		// directly.
		if(repositorySnapshots == null)
			repositorySnapshots = new TreeSet<VMSnapshotsInfo>();
		
		return repositorySnapshots;
	}

	/**
	 * Records the new snapshot in the snapshot model file kept with the VM.
	 */
	private void saveSnapshotUrl(String vmName, String vmUUID, String afguid, String snapshotUrl, String snapshotName,
			String snapshotDescription) {
		// Appends the newly taken snapshot to the model entries that still exist and writes the
		// set back. The write creates the VM's entry when the model has none for this GUID, and
		// replaces its list otherwise.
		try {
			SortedSet<VMSnapshotsInfo> snapshotSet = getSnapshotWithRealSnapshot(vmName, vmUUID, afguid);

			// The creation time is the local clock in milliseconds.
			VMSnapshotsInfo vsinfo = new VMSnapshotsInfo(snapshotName, snapshotDescription, snapshotUrl,
					System.currentTimeMillis());
			// The snap number comes from the model manager and is what detectAndTakeSnapshot sorts
			// on when choosing the oldest entries.
			vsinfo.setSnapNo(VMwareSnapshotModelManager.getManagerInstance(vmwareObj, vmName, vmUUID).getSnapNo());
			vsinfo.setBootableSnapGuid("");
			vsinfo.setLocalTime("");
			vsinfo.setPowerOffBackup(true);
			snapshotSet.add(vsinfo);

			VirtualMachineInfo vmi = VMwareSnapshotModelManager.getManagerInstance(vmwareObj, vmName, vmUUID)
					.getInternalVMInfo(afguid);
			boolean result;
			if (vmi == null) {
				vmi = new VirtualMachineInfo(1, vmUUID, afguid);
				result = VMwareSnapshotModelManager.getManagerInstance(vmwareObj, vmName, vmUUID).putSnapShot(vmi,
						snapshotSet);
			} else {
				result = VMwareSnapshotModelManager.getManagerInstance(vmwareObj, vmName, vmUUID)
						.replaceSnapshots(vmi, snapshotSet);
			}

			// A failed upload is only logged; the snapshot itself has already been taken.
			if (!result) {
				log.error("Failed to upload VMSnapshotsModel.xml to VMWare storage!!!");
			}
		} catch (Exception e) {
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			log.error("Exception occured while uploading VMSnapshotsModel.xml to VMWare storage!!!");
		}
	}

	private String detectAndTakeSnapshot(String vmName, String vmUUID, String snapshotName) {
		// Takes a new snapshot described as "DRSnapshot_" plus the current time in milliseconds,
		// after trimming old snapshots so the count recorded in the model file stays under
		// RegUtils.MAX_VMWARE_SNAPSHOT. Instant-VM machines skip the model file and the trimming
		// entirely.
		String currentSnapshot = null;

		log.debug("vmname: " + vmName);
		log.debug("vmuuid: " + vmUUID);

		boolean isIVM = false;
		try {
			// If the check throws, isIVM stays false and the model-file path is taken.
			isIVM = vmwareObj.isvmIVM(vmName, vmUUID);
		} catch (Exception e) {
			log.error("Failed to check if VM " + vmName + " is generated by Instant VM.", e);
		}

		if (isIVM) {
			log.info("VM " + vmName + " is generated by Instant VM.");
			String snapshotDescription = "DRSnapshot_" + System.currentTimeMillis();
			try {
				currentSnapshot =
						vmwareObj.createSnapshot(vmName, vmUUID, snapshotName, snapshotDescription);
			} catch (Exception e) {
				log.error("Failed to create snapshot for VM " + vmName, e);
			}
		} else { // VSPHERE VM Handling
			
			InputStream iStream = null;
			try {
				iStream = vmwareObj.getVMConfig(vmName, vmUUID, "VMSnapshotsModel.xml");
				VMwareSnapshotModelManager VMSSMMgr = VMwareSnapshotModelManager.getManagerInstance(vmwareObj,
						vmName, vmUUID);
				// The manager instance is loaded from the model stream before any query; the
				// production server GUID it reports selects which entries are read and written.
				VMSSMMgr.initizlize(iStream);
				String afguid = VMSSMMgr.getProductionServerAFGUID();
				SortedSet<VMSnapshotsInfo> snapshotsInConf = VMSSMMgr.getSnapshots(afguid);
		
				// keep the stored snapshots that still exist in VSphere
				List<VMSnapshotsInfo> realSnapshots = new ArrayList<VMSnapshotsInfo>();
				// Only stored entries whose session GUID equals a live snapshot key count toward
				// the limit.
				Map<String, String> allSnapshots = vmwareObj.listVMSnapShotswithGUID(vmName, vmUUID);
				for (VMSnapshotsInfo vmSnapshotsInfo : snapshotsInConf) {
					for (String snapshotGuid : allSnapshots.keySet()) {
						if (snapshotGuid.compareTo(vmSnapshotsInfo.getSessionGuid()) == 0) {
							realSnapshots.add(vmSnapshotsInfo);
							break;
						}
					}
				}
		
				// order the found snapshots by snapshot number
				LinkedList<VMSnapshotsInfo> linkedList = new LinkedList<VMSnapshotsInfo>(realSnapshots);
				// The sort is ascending by snap number, so the oldest entries come first for
				// removeFirst below.
				Collections.sort(linkedList, new Comparator<VMSnapshotsInfo>() {
					@Override
					public int compare(VMSnapshotsInfo s1, VMSnapshotsInfo s2) {
						return (int) (s1.getSnapNo() - s2.getSnapNo());
					}
				});
		
				// process snapshot
				if (allSnapshots != null && allSnapshots.size() > 0) {
					int maxSnapshots = RegUtils.MAX_VMWARE_SNAPSHOT;
					int realSnapshotDeep = realSnapshots.size();
		
					// Worked example with a limit of 3: four real entries, none of them DR, give
					// leftSnapshotDeep 4 and diff 4 - 3 + 1 = 2, so the two oldest are removed and
					// the new snapshot brings the count back to 3. Had the DR pass deleted two,
					// leftSnapshotDeep would be 2 and nothing more is removed.
					if (realSnapshotDeep >= maxSnapshots) {
						boolean bResult = false;
						// begin merge.
						log.info("Begin to delete the snapshot");
						
						ArrayList<VMSnapshotsInfo> deletedSnapshots	= new ArrayList<VMSnapshotsInfo>();
						for (VMSnapshotsInfo vmSnapshotsInfo : linkedList) {
							// Every DR snapshot is dropped first, whatever its age.
							if (vmSnapshotsInfo.isDRSnapshot()) {
								// delete DRsnapshot
								try {
									bResult = vmwareObj.removeSnapshot(vmName, vmUUID, vmSnapshotsInfo.getSnapGuid());
									if (bResult) {
										deletedSnapshots.add(vmSnapshotsInfo);
										String msg = 
												"Successfully delete the DR snapshot:" + vmSnapshotsInfo.getSessionName() +
												" snap GUID:" + vmSnapshotsInfo.getSnapGuid();
										log.info(msg);
									} else {
										String msg = 
												"Failed to delete the DR snapshot:" + vmSnapshotsInfo.getSessionName() +
												" snap GUID:" + vmSnapshotsInfo.getSnapGuid();
										log.info(msg);
									}
								} catch (Exception e) {
									String msg = 
											"Failed to delete DR snapshot:" + vmSnapshotsInfo.getSessionName() +
											" snap GUID:" + vmSnapshotsInfo.getSnapGuid();
									log.warn(msg + e.getMessage(), e);
								}
							}
						}
						// remove deleted
						if (deletedSnapshots.size() > 0) {
							// Deleted DR entries leave the list so they are not counted or removed
							// again below.
							linkedList.removeAll(deletedSnapshots);
						}
		        
						int leftSnapshotDeep = realSnapshotDeep - deletedSnapshots.size();
						if(leftSnapshotDeep < maxSnapshots) {
							log.info("Successfully merge the VM DR snapshots");
						} else {
							// leave room for the snapshot taken below
							int diff = leftSnapshotDeep - maxSnapshots + 1; 
							for(int i = 0 ; i < diff ; i ++) {
								VMSnapshotsInfo snapInfo = linkedList.removeFirst();
								// For a non-DR entry the bootable snapshot is removed before the
								// regular one.
								if (snapInfo.isDRSnapshot() == false) {
									try {
										bResult = vmwareObj.removeSnapshot(vmName, vmUUID,snapInfo.getBootableSnapGuid());
										if (bResult) {
											String msg = 
													"Successfully delete the bootable snapshot:" + snapInfo.getSessionName() +
													" bootable GUID:" + snapInfo.getBootableSnapGuid();
											log.info(msg);
										} 
									} catch (Exception e) {
										String msg = 
												"Failed to delete bootalbe snapshot:" + snapInfo.getSessionName() +
												" bootable GUID:" + snapInfo.getBootableSnapGuid();
										log.warn(msg + e.getMessage(), e);
									}
								}
		
								// Removal failures are only logged; the entry has already been
								// taken off linkedList, so the rewritten model drops it
								// regardless.
								try {
									bResult = vmwareObj.removeSnapshot(vmName,vmUUID, snapInfo.getSnapGuid());
									if (bResult) {
										log.info("Successfully delete the snapshot:" + 
												snapInfo.getSessionName() + " snapshot GUID:" +
												snapInfo.getSnapGuid());
									}
								} catch (Exception e) {
									String msg = 
											"Failed to delete snapshot:" + snapInfo.getSessionName() +
											" snapshot GUID:" + snapInfo.getSnapGuid();
									log.error(msg + e.getMessage(), e);
								}
		        
							}
						}
						// The model is rewritten with the surviving entries before the new
						// snapshot is taken, so saveSnapshotUrl then reads the trimmed list.
						log.info("Successfully merge the VM snapshots");
						//update Snapshot model file.
						VMSSMMgr.replaceSnapshots(VMSSMMgr.getInternalVMInfo(afguid), new TreeSet<VMSnapshotsInfo>(linkedList));
					}
				} // end of snapshot processing.

				// take the new snapshot and record it in the model file.
				String snapshotDescription = "DRSnapshot_" + System.currentTimeMillis();
				currentSnapshot =
						vmwareObj.createSnapshot(vmName, vmUUID, snapshotName, snapshotDescription);
				// The model file is updated only when a snapshot reference came back.
				if (currentSnapshot != null) {
					saveSnapshotUrl(vmName, vmUUID, afguid, currentSnapshot, snapshotName, snapshotDescription);
					log.debug("Snapshot URL: " + currentSnapshot);
				}
			} catch (Exception e) {
				log.error("Exception occured while updating VMSnapshotModel.xml.");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				// a lost session goes to checkandTakeSnapshot, which reconnects and tries again
				if (e instanceof javax.xml.ws.soap.SOAPFaultException) {
					throw (javax.xml.ws.soap.SOAPFaultException) e;
				}
			} finally {
				try {
					if(iStream != null) {
						iStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return currentSnapshot;
	}

	private String checkAndTakeApplianceSnapshot(String vmName, String snapshotName) {
		// Takes a snapshot with a null UUID and an empty description and touches no model file;
		// every exception is caught, so failure gives null.
		String currentSnapshot = null;
		log.debug("vmname: " + vmName);
		try {
			currentSnapshot = vmwareObj.createSnapshot(vmName, null, snapshotName, "");
		} catch (Exception e) {
			log.error("Failed to create snapshot for VM " + vmName, e);
		}
		return currentSnapshot;
	}
	
	/*
	 * checks if snapshot exists on a VM
	 * returns true, if vapis fails
	 */
	public boolean VMHasSnapshot(String vmname, String optVmUUID) {
		log.debug("Attempting to check if VM " + vmname + " with UUID " + optVmUUID + " has snapshot.");
		// The manager's answer replaces the default only when a call completes.
		boolean ret = true;
		try {
			ret = vmwareObj.VMHasSnapshot(vmname, optVmUUID);
		} catch (Exception e) {
			// reconnection case
			if (e instanceof SOAPFaultException
					&& ((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
				try {
					Reconnect();
					ret = vmwareObj.VMHasSnapshot(vmname, optVmUUID);
					log.error("Exception occured and handled while VMHasSnapshot");
				} catch (Exception e1) {
					log.error("Exception occured while VMHasSnapshot");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while VMHasSnapshot : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("Returning " + ret + " from VMHasSnapshot");
		return ret;
	}
	
	/*
	 * Fetch all Distributed switches for an ESX Server
	 */
	public int enumeratevDSSwitchInfo(String esxServerName,
			ArrayList<vDSSwitchInfo> arrayListvDSSwitchInfo) {
		// Fills the caller's list in place through the manager and returns its code; 0 when both
		// attempts fail.
		int nResult = 0;
		log.debug("enumeratevDSSwitchInfo esxServerName = " + esxServerName);
		
		try
		{		
			nResult = vmwareObj.enumeratevDSSwitchInfo(esxServerName, arrayListvDSSwitchInfo);
		} catch(Exception e){
			if (e instanceof SOAPFaultException
					&& ((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
				try {
					Reconnect();
					nResult = vmwareObj.enumeratevDSSwitchInfo(esxServerName, arrayListvDSSwitchInfo);
					log.error("Exception occured and handled while EnumeratevDSSwitchInfo");
				} catch (Exception e1) {
					log.error("Exception occured while enumeratevDSSwitchInfo");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while enumeratevDSSwitchInfo : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("enumeratevDSSwitchInfo nResult = " + nResult);
		return nResult;
	}

	/*
	 * Fetch the Distributed switch port groups for a Distributed Switch
	 */
	public int enumeratevDSPortGroupInfo(String vDSSwitch,
			ArrayList<vDSPortGroupInfo> arrayListvDSPortGroupInfo) {
		// Fills the caller's list with port groups of the given switch and returns the manager's
		// code; 0 on failure.
		int nResult = 0;
		log.debug("enumeratevDSSwitchInfo vDSSwitch = " + vDSSwitch);
		try {
			nResult = vmwareObj.enumeratevDSPortGroupInfo(vDSSwitch, arrayListvDSPortGroupInfo);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException
					&& ((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
				try {
					Reconnect();
					nResult = vmwareObj.enumeratevDSPortGroupInfo(vDSSwitch, arrayListvDSPortGroupInfo);
					log.error("Exception occured and handled while EnumeratevDSSwitchInfo");
				} catch (Exception e1) {
					log.error("Exception occured while enumeratevDSPortGroupInfo");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while enumeratevDSPortGroupInfo : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("enumeratevDSPortGroupInfo nResult = " + nResult);
		return nResult;
	}
	
	/*
	 * Check if the ESX server is in maintainence Mode
	 * returns false, if vapis fails or the name/datacenter is missing
	 */
	public boolean isServerinMaintaineneceMode(String esxServer, String esxDC) {

		// Both names are required before the manager is asked; the check runs against that node.
		boolean retType = false;
		ESXNode Node = new ESXNode();
		if (esxServer != null && esxDC != null) {
			Node.setEsxName(esxServer);
			Node.setDataCenter(esxDC);
			log.debug("Checking if ESX is in Maintainence mode or not.");
			try {
				retType = vmwareObj.isESXinMaintainenceMode(Node);
			} catch (Exception e) {
				// reconnection
				if (e instanceof SOAPFaultException) {
					if (((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
						try {
							Reconnect();
							retType = vmwareObj.isESXinMaintainenceMode(Node);
						} catch (Exception e1) {
							log.error("RC:Exception occured while checking server maintainence mode.");
							log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
						}
					}
				} else {
					log.error("Exception occured while checking server maintainence mode.");
					log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				}
			}
		} else {
			log.debug("Invalid esx name/ dc.");
		}
		return retType;
	}

	/**
	 * This API will check if we are running in PE environment or normal
	 * environment.
	 * 
	 * @return boolean
	 */
	private boolean checkPEEnvironment() {
		// PE is detected by the absence of an install path: a null or empty Path value under the
		// engine's install-path registry key means PE. The value read is stored in
		// agentInstallPath for initLog, and a registry exception returns false.
		RegUtils registry = new RegUtils();
		boolean winPE = false;
		int handle = 0;
		String installPath = "";
		try {
			handle = registry.openKey("SOFTWARE\\Arcserve\\Unified Data Protection\\Engine\\InstallPath");
			installPath = registry.getValue(handle, "Path");
			registry.closeKey(handle);
			if ((installPath == null) || (installPath.length() == 0)) {
				winPE = true;
			}
			// Stored even when empty, so initLog's own emptiness check decides whether to rewrite
			// the log path.
			agentInstallPath = installPath;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return winPE;
	}

	/**
	 * Written by the constructor and initLog; Reconnect does not call it.
	 */
	public void setConnected(int iconnected) {
		connected = iconnected;
	}

	/**
	 * Returns the status code, not a boolean: 0 after a successful constructor connection.
	 */
	public int isConnected() {
		return connected;
	}
	
	public int getVMNetworkConfigInfo(String vmSnapshotConfigInfoFilePath,
			ArrayList<VMNetworkConfigInfo> arrayVMNetworkConfigInfo) {
		// Reads network settings from a snapshot configuration file path into the caller's list
		// and returns the manager's code; 0 on failure.
		int nResult = 0;
		log.debug("getVMNetworkConfigInfo vmSnapshotConfigInfoFilePath = " + vmSnapshotConfigInfoFilePath);
		
		try {
			nResult = vmwareObj.getVMNetworkConfigInfo(vmSnapshotConfigInfoFilePath, arrayVMNetworkConfigInfo);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException
					&& ((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
				try {
					Reconnect();
					nResult = vmwareObj.getVMNetworkConfigInfo(vmSnapshotConfigInfoFilePath,
							arrayVMNetworkConfigInfo);
					log.error("Exception occured and handled while getVMNetworkConfigInfo");
				} catch (Exception e1) {
					log.error("Exception occured while getVMNetworkConfigInfo");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while getVMNetworkConfigInfo : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("getVMNetworkConfigInfo nResult = " + nResult);
		return nResult;
	}

	public int setVMNetworkConfigInfo(ArrayList<VMNetworkConfigInfo> arrayVMNetworkConfigInfo) {
		// The list must not be null, because its size is logged before the manager is called.
		int nResult = 0;
		log.debug("setVMNetworkConfigInfo size of arrayVMNetworkConfigInfo = "
				+ arrayVMNetworkConfigInfo.size());
		
		try {
			nResult = vmwareObj.setVMNetworkConfigInfo(arrayVMNetworkConfigInfo);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException
					&& ((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
				try {
					Reconnect();
					nResult = vmwareObj.setVMNetworkConfigInfo(arrayVMNetworkConfigInfo);
					log.error("Exception occured and handled while getVMNetworkConfigInfo");
				} catch (Exception e1) {
					log.error("Exception occured while setVMNetworkConfigInfo");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while setVMNetworkConfigInfo : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("setVMNetworkConfigInfo nResult = " + nResult);
		return nResult;
	}

	public boolean hasSufficientPermission() {
		// A failed check returns the initial true.
		boolean ret = true;
		try {
			ret = vmwareObj.hasSufficientPermission();
		} catch (Exception e) {
			// reconnection case
			if (e instanceof SOAPFaultException
					&& ((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
				try {
					Reconnect();
					ret = vmwareObj.hasSufficientPermission();
					log.error("Exception occured and handled while VMHasSnapshot");
				} catch (Exception e1) {
					log.error("Exception occured while checking privileges");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while checking privileges : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		return ret;
	}

	/*
	* get the socket of the esx server.
	*/
	public int getESXPhysicalCPUSockets(String esxHost) {
		// No reconnect is tried here; any failure returns 0.
		try {
			return vmwareObj.getESXCPUSockets(esxHost);
		} catch (Exception e) {
			log.error("fail to get CPU socket", e);
		}
		return 0;
	}

	/*
	* not supported, always returns 0.
	*/
	public int getESXLogicalCPUSockets(String esxHost) {
		return 0;
	}
	
	/*
	* get VFlash read cache size from a vmx file
	*/
	public long getVMVFlashReadCache(String vmSnapshotConfigInfoFilePath) {
		// Reads the read-cache size from a snapshot configuration file path; 0 when both attempts
		// fail.
		long nResult = 0;
		log.debug("vmSnapshotConfigInfoFilePath = " + vmSnapshotConfigInfoFilePath);
		try {
			nResult = vmwareObj.getVMVFlashReadCache(vmSnapshotConfigInfoFilePath);
		} catch (Exception e) {	
			if(e instanceof SOAPFaultException && ((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
			{
				try
				{
					Reconnect();
					nResult = vmwareObj.getVMVFlashReadCache(vmSnapshotConfigInfoFilePath);
					log.error("Exception occured and handled while getVMVFlashReadCache");
				}catch(Exception e1){
					log.error("Exception occured while getVMVFlashReadCache");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while getVMVFlashReadCache : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("getVMVFlashReadCache nResult = " + nResult);
		return nResult;
	}

	/*
	* get VFlash space of an ESX server
	*/					 			
	public long getESXVFlashResource(String esxHost, String esxDC) {
		// Returns the host's flash resource size from the manager; 0 on failure.
		long nResult = 0;			
		log.debug("esxHost = " + esxHost);
		try {
			nResult = vmwareObj.getESXVFlashResource(esxHost, esxDC);
		} catch (Exception e) {
			if(e instanceof SOAPFaultException && ((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode")){
				try {
					Reconnect();
					nResult = vmwareObj.getESXVFlashResource(esxHost, esxDC);
					log.error("Exception occured and handled while getESXVFlashResource");
				} catch (Exception e1) {
					log.error("Exception occured while getESXVFlashResource");
					log.error(RegUtils.getExceptionStackMessage(e1.getStackTrace()));
				}
			}
			log.error("Exception occured while getESXVFlashResource : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("getESXVFlashResource nResult = " + nResult);
		return nResult;
	}
	
	public int cleanupHotAddedDisksAndConsolidateSnapshot(
			String esxHost,
			List<String> proxyVMIPList,
			List<String> proxyHotAddedDiskURLs,
			String protectedVMInstanceUUID) {
		// Turns the manager's boolean into 0 for success and -1 otherwise, including when both
		// attempts fail.
		boolean result = false;
		try {
			result = vmwareObj
					.cleanupHotAddedDisksAndConsolidateSnapshot(esxHost,
							proxyVMIPList, proxyHotAddedDiskURLs,
							protectedVMInstanceUUID);

		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj
								.cleanupHotAddedDisksAndConsolidateSnapshot(
										esxHost, proxyVMIPList,
										proxyHotAddedDiskURLs,
										protectedVMInstanceUUID);
						log.error("Exception occured and handled while cleanupHotAddedDisksAndConsolidateSnapshot");
					} catch (Exception e1) {
						log.error("Exception occured while cleanupHotAddedDisksAndConsolidateSnapshot",
								e1);
					}
				}
			}
			log.error("Exception occured while cleanupHotAddedDisksAndConsolidateSnapshot : "
					+ e.toString(), e);
		}
		log.debug("result = " + result);
		return result ? 0 : (-1);
	}

	public VM_Info getVMInfoByMoId(String vmMoId) {
		// Returns the VM found by managed-object ID, or null.
		VM_Info result = null;
		log.debug("vmMoId =" + vmMoId);
		try {
			result = vmwareObj.getVMInfoByMoId(vmMoId);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj.getVMInfoByMoId(vmMoId);
						log.error("Exception occured and handled");
					} catch (Exception e1) {
						log.error("Exception occured", e1);
					}
				}
			}
			log.error("Exception occured : " + e.toString(), e);
		}
		return result;
	}

	
	// Host and VM sessions for guest operations
	protected static Map<Integer, VMwarePropertyManager> _mapVixSess = new HashMap<Integer, VMwarePropertyManager>();
	/**
	 * Next host session ID. It starts at 1 and only increases, so 0 stays free for connectToHost
	 * to report failure.
	 */
	protected static int _iVixSessNext = 1;
	/**
	 * Maps each VM session ID to the host session that opened it; filled by openVM and cleared by
	 * logoutVM.
	 */
	protected static Map<Integer, Integer> _mapEsxVM = new HashMap<Integer, Integer>();


    public String getLastError(int iSess) {
    	// Chooses per-VM or host-wide error text depending on which kind of session ID was passed.
    	String strLastError = "";
    	int iEsxSess = iSess;
    	// session ids above 0x70000000 are VM sessions, mapped to their host session
    	if(iSess > 0x70000000){
    		iEsxSess = _mapEsxVM.get(iSess);
    	}
    	VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
    	if(iSess > 0x70000000){
    		strLastError = vmpm.getVMLastError(iSess);
    	} else {
    		strLastError = vmpm.getLastError();
    	}
    	return strLastError;
    }


    public int connectToHost(String hostName, int port, String hostUser, String hostPassword) {
    	// initLog is called here so the logger is ready even on an instance built without the
    	// connecting constructor.
    	int iEsxSess = 0;
    	initLog();

    	VMwarePropertyManager vmpm = new VMwarePropertyManager();
    	vmpm._ignoreCert = iCert;
    	// The certificate setting comes from this instance's iCert, not from the arguments.
    	boolean rc = vmpm.connectToESX(hostName, port, hostUser, hostPassword);
    	if(rc){
	    	// The session is stored only when the connection succeeds; the caller gets 0
	    	// otherwise.
	    	iEsxSess = _iVixSessNext++;
			_mapVixSess.put(iEsxSess, vmpm);
    	}
    	return iEsxSess;
    }

    public int disconnectFromHost(int iEsxSess) {
		// Returns -11 for an unknown host session. Only the host entry is removed; VM sessions
		// mapped to it stay in _mapEsxVM until logoutVM and then find no manager.
		int rc = 0;
		VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null == vmpm){
			rc = -11;
		} else {
			_mapVixSess.remove(iEsxSess);
		}
		return rc;
	}

	public int getVMEsxVersion(int iEsxSess, String vmxPath) {
		// Returns 0 when the host session is unknown.
		int nVersion = 0;
		VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			nVersion = vmpm.getESXVersionByVmxPath(vmxPath);
		}
		return nVersion;
	}

    public int openVM(int iEsxSess, String vmName) {
    	// Pairs with the removeAppender call in logoutVM.
    	LogUtils.addAppender();
    	int iVMSess = 0;
    	VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			iVMSess = vmpm.openVM(vmName);
			// Only positive VM session IDs are recorded, so a zero or negative result never enters
			// the map.
			if(iVMSess > 0) {
				_mapEsxVM.put(iVMSess, iEsxSess);
			}
		}
    	return iVMSess;
    }

    public int loginVM(int iVMSess, String vmName, String vmUser, String vmPassword, boolean onInteractiveSession) {
    	// An unknown VM session gives a null host key; HashMap returns null for it, and the method
    	// returns -11.
    	int rc = -11;
    	Integer iEsxSess = _mapEsxVM.get(iVMSess);
    	VMwarePropertyManager vmpm = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.loginVM(vmName, null, iVMSess, vmUser, vmPassword, onInteractiveSession);
		}
    	return rc;
    }

    /**
     * Forgets the VM-to-host mapping and always returns 0; no logout request reaches the manager.
     */
    public int logoutVM(int iVMSess){
    	_mapEsxVM.remove(iVMSess);
    	LogUtils.removeAppender();
    	return 0;
    }

	public int runProcessInGuest(int iVMSess, String exeName, String exeParam, boolean onInteractiveSession){
		// Returns 0 on success, -11 without a session, and -21 when the manager reports a negative
		// result; the manager's own code is not passed on.
		int rc = 0;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.runProcessInGuest(iVMSess, exeName, exeParam, onInteractiveSession);
			if(nrc < 0) {
				rc = -21;
			}
		}
		return rc;
	}

	public int waitForProcessToExit(int iVMSess){
		// Same result codes as runProcessInGuest: -11 without a session, -21 for a negative
		// manager result.
		int rc = 0;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.waitForProcessToExit(iVMSess);
			if(nrc < 0) {
				rc = -21;
			}
		}
		return rc;
	}

	public boolean isProcessExit(int iVMSess){
		// true without a session, so a caller polling for exit stops instead of waiting.
		boolean rc = false;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = true;
		} else {
			rc = vmpm.isProcessExit(iVMSess);
		}
		return rc;
	}

	public GuestProcessInfo[] listProcessInGuest(int iVMSess){
		// null without a session; otherwise the manager's process array.
		GuestProcessInfo[] arrayProcess = null;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			arrayProcess = vmpm.listProcessInGuest(iVMSess);
		}
		return arrayProcess;
	}

	public int uploadFileToGuest(int iVMSess, String localFilePath, String filePathInVM, boolean overwrite){
		// -11 without a session, -21 when the manager's upload result is negative, 0 otherwise.
		int rc = 0;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.uploadFileToGuest(iVMSess, localFilePath, filePathInVM, overwrite);
			if(nrc < 0) {
				rc = -21;
			}
		}
		return rc;
	}

	public int downloadFileFromGuest(int iVMSess, String filePathInVM, String localFilePath){
    	// Same codes as uploadFileToGuest, for copying a guest file to a local path.
    	int rc = 0;
    	Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.downloadFileFromGuest(iVMSess, filePathInVM, localFilePath);
			if(nrc < 0) {
				rc = -21;
			}
		}
    	return rc;
    }

    public int deleteFileInGuest(int iVMSess, String filePathInVM){
		// Same codes as uploadFileToGuest, for deleting a file inside the guest.
		int rc = 0;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null == vmpm) {
			rc = -11;
		} else {
			int nrc = vmpm.deleteFileInGuest(iVMSess, filePathInVM);
			if(nrc < 0) {
				rc = -21;
			}
		}
    	return rc;
    }

    public boolean fileExistInGuest(int iVMSess, String filePathInVM){
    	// false both without a session and when the file is absent.
    	boolean rc = false;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.fileExistInGuest(iVMSess, filePathInVM);
		}
    	return rc;
    }

    public int createDirectoryInGuest(int iVMSess, String pathInVM){
    	// Unlike the upload and delete methods, the manager's code is returned unchanged; -11 only
    	// when no session exists.
    	int rc = -11;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.createDirectoryInGuest(iVMSess, pathInVM);
		}
    	return rc;
    }

    public int deleteDirectoryInGuest(int iVMSess, String pathInVM){
		// Returns the manager's code unchanged, or -11 without a session.
		int rc = -11;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.deleteDirectoryInGuest(iVMSess, pathInVM);
		}
    	return rc;
    }

    public boolean directoryExistInGuest(int iVMSess, String pathInVM){
		// false both without a session and when the directory is absent.
		boolean rc = false;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			rc = vmpm.directoryExistInGuest(iVMSess, pathInVM);
		}
    	return rc;
    }

    public File_Info[] listFileInGuest(int iVMSess, String filePath, String pattern) {
		// null without a session; otherwise the manager's listing filtered by pattern.
		File_Info[] arrayFile = null;
		Integer iEsxSess = _mapEsxVM.get(iVMSess);
		VMwarePropertyManager vmpm  = _mapVixSess.get(iEsxSess);
		if(null != vmpm) {
			arrayFile = vmpm.listFileInGuest(iVMSess, filePath, pattern);
		}
		return arrayFile;
    }

	  public static void VixTest(){
	  }

	public int setVMDiskInfo(List<Disk_Info> diskInfoList) {
		// 0 only when a manager call completes without throwing; -1 otherwise.
		int nResult = -1;
		log.debug("diskInfoList = " + diskInfoList.size());
		try {
			vmwareObj.setVMDiskInfo(diskInfoList);
			nResult = 0;
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.setVMDiskInfo(diskInfoList);
						nResult = 0;
						log.error("Exception occured and handled while setVMDiskInfo");
					} catch (Exception e1) {
						log.error("Exception occured while setVMDiskInfo");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
					}
				}
			}
			log.error("Exception occured while setVMNetworkConfigInfo : "
					+ e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		log.debug("setVMNetworkConfigInfo nResult = " + nResult);
		return nResult;
	}

	List<String> getESXHostsByDatastoreMoRef(String datastoreMoRef) {
		// Package-private; returns the host names using the datastore, or null.
		List<String> result = null;
		log.debug("datastoreMoRef =" + datastoreMoRef);
		try {
			result = vmwareObj.getESXHostsByDatastoreMoRef(datastoreMoRef);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj
								.getESXHostsByDatastoreMoRef(datastoreMoRef);
						log.error("Exception occured and handled");
					} catch (Exception e1) {
						log.error("Exception occured", e1);
					}
				}
			}
			log.error("Exception occured : " + e.toString(), e);
		}
		return result;
	}

	public int setVMCpuMemory(int numCPU, int numCoresPerSocket, long memoryMB) {
		log.debug(String.format(
				"numCPU = %d, numCoresPerSocket = %d, memoryMB = %d", numCPU,
				numCoresPerSocket, memoryMB));
		// No reconnect is tried; any failure returns -1 and 0 means the call completed.
		int result = 0;
		try {
			vmwareObj.setVMCpuMemory(numCPU, numCoresPerSocket, memoryMB);
		} catch (Exception e) {
			log.error(
					String.format(
							"Failed to set numCPU = %d, numCoresPerSocket = %d, memoryMB = %d",
							numCPU, numCoresPerSocket, memoryMB), e);
			result = -1;
		}
		log.debug("nResult = " + result);
		return result;
	}

	/**
	 * Returns data store details
	 * 
	 * @return datastore Config
	 */

	public DatastoreConfig getDataStoreDetails(String esxHost, String dcName,
			String dataSotreName) {
		// Returns the datastore's configuration, or null when the manager finds none or both
		// attempts fail.
		ESXNode esxNode = new ESXNode();
		DatastoreConfig dsConfig = null;

		log.debug("Getting DS Info info for " + dataSotreName);
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}
			dsConfig = vmwareObj.getDataStoreDetails(esxNode, dataSotreName);
			if (dsConfig != null) {
				return dsConfig;
			} else {
				log.error("Failed to get ds info for " + dataSotreName);
				return null;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						dsConfig = vmwareObj.getDataStoreDetails(esxNode,
								dataSotreName);
						if (dsConfig != null) {
							return dsConfig;
						} else {
							log.error("Failed to get ds info for "
									+ dataSotreName);
							return null;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting ds info");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return dsConfig;
					}
				}
			} else {
				log.error("Exception occured while getting ds info");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return dsConfig;
			}
		}
		return dsConfig;
	}

	/**
	 * rescans all adapters
	 */
	public void rescanAllHBA(String esxHost, String dcName, Boolean isAllNodes) {
		// The rescan runs only when both names are present; otherwise only an error is logged.
		log.debug("Rescanning HBA ...");
		ESXNode esxNode = new ESXNode();
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				vmwareObj.rescanAllHBA(esxNode, isAllNodes);
			} else {
				log.error("Ivalid ESX Host to perform this operation.");
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						vmwareObj.rescanAllHBA(esxNode, isAllNodes);
					} catch (Exception e1) {
						log.error("RC:Exception occured while rescanning HBA");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
					}
				}
			} else {
				log.error("Exception occured while rescanning HBA");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
			}
		}
	}

	/**
	 * Mounts a clone of the datastore with the given GUID
	 * 
	 * @return String - mounted clone datastore name
	 */
	public String addCloneDataStore(String esxHost, String dcName,
			String dataStoreGUID) {
		// Returns the name of the mounted clone datastore, or null on failure.
		ESXNode esxNode = new ESXNode();
		String cloneDSName = null;

		log.debug("Mounting clone of DS whose GUID is  " + dataStoreGUID);
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}
			cloneDSName = vmwareObj.addCloneDatastore(esxNode, dataStoreGUID);
			if (cloneDSName != null) {
				return cloneDSName;
			} else {
				log.error("Failed to get ds info for " + dataStoreGUID);
				return null;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						cloneDSName = vmwareObj.addCloneDatastore(esxNode,
								dataStoreGUID);
						if (cloneDSName != null) {
							return cloneDSName;
						} else {
							log.error("Failed to get ds info for "
									+ dataStoreGUID);
							return null;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while getting ds list");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return cloneDSName;
					}
				}
			} else {
				log.error("Exception occured while getting ds list");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return cloneDSName;
			}
		}
		return cloneDSName;
	}

	/**
	 * Unmounts data store
	 * 
	 * @return boolean
	 */

	public boolean UnmountDatastore(String esxHost, String dcName,
			String dataStoreName) {
		// Returns true only when the manager reports the datastore was unmounted.
		ESXNode esxNode = new ESXNode();
		boolean unMountResult = false;

		log.debug("Unmounting clone of DS whose GUID is  " + dataStoreName);
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}
			unMountResult = vmwareObj.UnmountDatastore(esxNode, dataStoreName);
			if (unMountResult) {
				return unMountResult;
			} else {
				log.error("Failed to unmount clone of DS whose GUID is "
						+ dataStoreName);
				return false;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						unMountResult = vmwareObj.UnmountDatastore(esxNode,
								dataStoreName);
						if (unMountResult) {
							return unMountResult;
						} else {
							log.error("Failed to unmount clone of DS whose GUID is "
									+ dataStoreName);
							return false;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while unmounting data store");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return unMountResult;
					}
				}
			} else {
				log.error("Exception occured while unmounting data store");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return unMountResult;
			}
		}
		return unMountResult;
	}

	public String createApplianceVM(String esxHost, String dcName, String vmName) {
		// Both names are required; missing names return null without contacting the server.
		String applianceVMName = null;

		log.debug("Creating appliance VM on  " + esxHost);

		ESXNode esxNode = new ESXNode();
		try {
			if (esxHost != null && dcName != null) {
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				applianceVMName = vmwareObj.createApplianceVM(esxNode, vmName);
				if (applianceVMName != null) {
					return applianceVMName;
				} else {
					log.error("Failed to create appliance VM on "
							+ esxNode.getEsxName());
					return null;
				}
			} else {
				log.error("Invalid ESX Host to perform this operation.");
				return null;
			}
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode()
						.contains("ServerFaultCode")) {
					try {
						Reconnect();
						applianceVMName = vmwareObj.createApplianceVM(esxNode,
								vmName);
						if (applianceVMName != null) {
							return applianceVMName;
						} else {
							log.error("Failed to create appliance VM on "
									+ esxNode.getEsxName());
							return null;
						}
					} catch (Exception e1) {
						log.error("RC:Exception occured while creating appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e1
								.getStackTrace()));
						return applianceVMName;
					}
				}
			} else {
				log.error("Exception occured while creating appliance VM");
				log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
				return applianceVMName;
			}
		}
		return applianceVMName;
	}
	
	public String  createApplianceStandAloneVM(String esxHost, String dcName)
	{
		// Returns the new appliance VM's reference, or null when either name is missing or
		// creation fails.
		String appVMMoref = null;
		
		log.debug("Creating appliance VM on  "+esxHost);
				
		ESXNode esxNode = new ESXNode();
		
		try 
		{
			if(esxHost != null && dcName != null)
			{
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				
				appVMMoref = vmwareObj.createApplianceStandAloneVM(esxNode);
				if(appVMMoref == null)
				{
					log.error("Failed to create appliance VM on "+esxNode.getEsxName());
				}
				else
				{
					return appVMMoref;
				}
			}
			else
			{
				log.error("Invalid ESX Host to perform this operation.");
			}
		} 
		catch (Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();						
						 
						 appVMMoref = vmwareObj.createApplianceStandAloneVM(esxNode);
							
						 if(appVMMoref != null)
						 {
							return appVMMoref;
						 }
						 else
						 {
							log.error("Failed to create appliance VM on "+esxNode.getEsxName());							
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while creating appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while creating appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return appVMMoref;
	}
	
	public boolean  deleteApplianceVM(String esxHost, String dcName, String vmName)
	{
		// false when either name is missing, the manager reports failure, or both attempts throw.
		boolean deleted = false;
		
		log.debug("deleting appliance VM on  "+esxHost);
				
		ESXNode esxNode = new ESXNode();
		
		try 
		{
			if(esxHost != null && dcName != null)
			{
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
				
				deleted = vmwareObj.deleteApplianceVM(esxNode, vmName);
				if(!deleted)
				{
					log.error("Failed to delete appliance VM on "+esxNode.getEsxName());
					return false;
				}
				else
				{
					return deleted;
				}
			}
			else
			{
				log.error("Invalid ESX Host to perform this operation.");
				return false;
			}
		} 
		catch (Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();						
						 
						 deleted = vmwareObj.deleteApplianceVM(esxNode, vmName);
							
						 if(deleted)
						 {
							return deleted;
						 }
						 else
						 {
							log.error("Failed to delete appliance VM on "+esxNode.getEsxName());
							return false;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while deleting appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while deleting appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return deleted;
	}
	
	public String attachVirtualDisk(String vmname, String diskURL, String esxHost, String diskType)
	{
		// Attaches the disk to the named appliance VM with a null UUID; returns the manager's
		// string or null.
		String result = null;
		
		try
		{
			result = vmwareObj.attachVirtualDiskToAppliance(vmname, null, diskURL, esxHost, diskType);
			 
			 if(result != null)
			 {
				return result;
			 }
			 else
			 {
				log.error("Failed to attach disk "+diskURL+" to appliance VM "+vmname);
				return null;
			 }
		}
		catch(Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();
						 result = vmwareObj.attachVirtualDiskToAppliance(vmname, null, diskURL, esxHost, diskType);
						 
						 if(result != null)
						 {
							return result;
						 }
						 else
						 {
							log.error("Failed to attach disk "+diskURL+" to appliance VM "+vmname);
							return null;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while attaching virtual disk to appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while attaching virtual disk to appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return result;

	}
	
	public String removeVirtualDisk(String vmname, String vmuuid, String diskURL)
	{
		// Removes the disk from the VM and returns the manager's string, or null on failure.
		String result = null;
		
		try
		{
			result = vmwareObj.removeVirtualDisk(vmname, vmuuid, diskURL);
			 
			 if(result != null)
			 {
				return result;
			 }
			 else
			 {
				log.error("Failed to remove disk "+diskURL+" from VM "+vmname);
				return null;
			 }
		}
		catch(Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();
						 result = vmwareObj.removeVirtualDisk(vmname, vmuuid, diskURL);
						 
						 if(result != null)
						 {
							return result;
						 }
						 else
						 {
							log.error("Failed to remove disk "+diskURL+" from VM "+vmname);
							return null;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while removing virtual disk from VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while removing virtual disk from VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return result;

	}
	
	public String detachVirtualDisk(String vmname, String diskURL)
	{
		// Detaches the disk from the named appliance VM, with a null UUID; null on failure.
		String result = null;
		
		try
		{
			result = vmwareObj.detachVirtualDiskFromAppliance(vmname, null, diskURL);
			 
			 if(result != null)
			 {
				return result;
			 }
			 else
			 {
				log.error("Failed to detach disk "+diskURL+" from appliance VM "+vmname);
				return null;
			 }
		}
		catch(Exception ex)
		{
			if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();
						 result = vmwareObj.detachVirtualDiskFromAppliance(vmname, null, diskURL);
						 
						 if(result != null)
						 {
							return result;
						 }
						 else
						 {
							log.error("Failed to detach disk "+diskURL+" from appliance VM "+vmname);
							return null;
						 }
					 }
					 catch(Exception e)
					 {
						 log.error("RC:Exception occured while detaching virtual disk from appliance VM");
						log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while detaching virtual disk from appliance VM");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}
		
		return result;

	}
	
	 public boolean isESXinCluster(String esxHost, String dcName) 
	 {
		 // false when either name is missing or both attempts fail.
		 boolean isCluster = false;
		 
	     log.debug("Checking if ESX "+esxHost+" is in cluster.");
	     
	     ESXNode esxNode = new ESXNode();
	     
	     try 
	     {
	    	 if (esxHost != null && dcName != null )
		 		{
		 			esxNode.setEsxName(esxHost);	 			
		 			esxNode.setDataCenter(dcName);
		 			
		 			isCluster = vmwareObj.checkIfESXHostIsinCluster(esxNode);
		 		}
		 		else
		 		{
		 			log.error("Ivalid ESX Host to perform this operation.");
		 		}
		} 
	    catch (Exception ex)
	     {
	    	 if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();	
						 
						 isCluster = vmwareObj.checkIfESXHostIsinCluster(esxNode);
					 }
					 catch(Exception rc)
					 {
						 log.error("RC:Exception occured while rescanning HBA");
						 log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while rescanning HBAt");
			     log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}	 		

	     return isCluster;
	}
	 
	 public boolean isESXPartofVC(String esxHost, String dcName)
	 {
		 // Asks whether the host belongs to a vCenter; false when either name is missing or both
		 // attempts fail.
		 boolean isPartOfVC = false;
		 
	     log.debug("Checking if ESX "+esxHost+" is in cluster.");
	     
	     ESXNode esxNode = new ESXNode();
	     
	     try 
	     {
	    	 if (esxHost != null && dcName != null )
		 		{
		 			esxNode.setEsxName(esxHost);	 			
		 			esxNode.setDataCenter(dcName);
		 			
		 			isPartOfVC = vmwareObj.checkIfESXHostinVC(esxNode);
		 		}
		 		else
		 		{
		 			log.error("Ivalid ESX Host to perform this operation.");
		 		}
		} 
	    catch (Exception ex)
	     {
	    	 if(ex instanceof SOAPFaultException)
			 {
				 if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
				 {
					 try
					 {
						 Reconnect();	
						 
						 isPartOfVC = vmwareObj.checkIfESXHostinVC(esxNode);
					 }
					 catch(Exception rc)
					 {
						 log.error("RC:Exception occured while rescanning HBA");
						 log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					 }
				 }
			 }
			 else
			 {
				 log.error("Exception occured while rescanning HBAt");
			     log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
			 }
		}	 		

	     return isPartOfVC;
	 }
	public String getThumbprint()
	{
		// Returns the connection's certificate thumbprint from the manager, or null.
		String result = null;
		
		log.debug("begin to get thumbprint");
		
		try
		{
			result = vmwareObj.getThumbprint();
		}
        catch (Exception ex)
		{
        	if(ex instanceof SOAPFaultException)	
    		{
    			if(((SOAPFaultException)ex).getFault().getFaultCode().contains("ServerFaultCode"))
    			{
    				try
    				{
    					Reconnect();
    					result  = vmwareObj.getThumbprint();						
    					log.error("Exception occured and handled");
    				}
    				catch(Exception rc)
    				{
    					log.error("Exception occured and not handled");
    					log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
    				}
    			}					
    		}
    		else
    		{
    			log.error("Exception occured : " + ex.toString());
    			log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
    		}
		}
        log.debug("end of get thumbprint");
        
        return result;
	}
	
	public int consolidateVMDisks(String vmInstanceUuid)
	{
		// 0 only when the manager returns true; -1 otherwise.
		int nResult = -1;
		
		log.debug("vmInstanceUUID = "+vmInstanceUuid);
		
		try
		{
			if(vmwareObj.consolidateVMDisks(vmInstanceUuid) == true){
				nResult = 0;
			}
		}
		catch(java.lang.Exception e)
		{
			if (e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						
						if(vmwareObj.consolidateVMDisks(vmInstanceUuid) == true){
							nResult = 0;
							
						}
						log.error("Exception occured and handled while consolidateVMDisks");
					}
					catch(Exception rc)
					{
						log.error("Exception occured while consolidateVMDisks");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while consolidateVMDisks : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("consolidateVMDisks nResult = "+nResult);
		
		return nResult;
	}
	
	public boolean markAsTemplate(String vmInstanceUuid)
	{
		// Converts the VM to a template; false by default and on failure.
		boolean result = false;
		
		log.debug("vmInstanceUUID = "+vmInstanceUuid);
		
		try
		{
			result= vmwareObj.markAsTemplate(vmInstanceUuid);
		}
		catch(java.lang.Exception e)
		{
			if (e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						result = vmwareObj.markAsTemplate(vmInstanceUuid);
						log.error("Exception occured and handled while markAsTemplate");
					}
					catch(Exception rc)
					{
						log.error("Exception occured while markAsTemplate");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while markAsTemplate : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("markAsTemplate result = "+result);
		
		return result;
	}
	
	/*
	 * Converts the template back to a normal virtual machine in the inventory
	 */
	public boolean markAsVirtualMachine(String vmInstanceUuid, String resourcePoolMoid, String dataCenterMoid, String esxHostName)
	{
		// Passes the resource pool, datacenter and host straight to the manager; false on failure.
		boolean result = false;
		
		log.debug(String.format("vmInstanceUUID = %s, resourcePoolMOID = %s, dataCenterName = %s, esxHostName = %s", 
				vmInstanceUuid, resourcePoolMoid, dataCenterMoid, esxHostName));
		
		try
		{
			result = vmwareObj.markAsVirtualMachine(vmInstanceUuid, resourcePoolMoid, dataCenterMoid, esxHostName);
		}
		catch(java.lang.Exception e)
		{
			if (e instanceof SOAPFaultException){
				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
					try
					{
						Reconnect();
						result = vmwareObj.markAsVirtualMachine(vmInstanceUuid, resourcePoolMoid, dataCenterMoid, esxHostName);
						log.error("Exception occured and handled while markAsVirtualMachine");
					}
					catch(Exception rc)
					{
						log.error("Exception occured while markAsVirtualMachine");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while markAsVirtualMachine : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("markAsVirtualMachine result = "+result);
		
		return result;
	}
	
	public boolean changeVirtualDiskMode(String vmname, String uuid, String diskURL, String diskMode)
	{
		// Changes one disk's mode through the manager; false by default and on failure.
		boolean result = false;
		
		log.debug(String.format("changeVirtualDiskMode: vmname = %s, uuid = %s, diskURL = %s, diskMode = %s",
				vmname, uuid, diskURL, diskMode));
		
		try {
			result = vmwareObj.changeVirtualDiskMode(vmname, uuid, diskURL, diskMode);
		} catch (Exception e) {
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						result = vmwareObj.changeVirtualDiskMode(vmname, uuid, diskURL, diskMode);
						log.error("Exception occured and handled while changeVirtualDiskMode");
					} catch (Exception rc) {
						log.error("Exception occured while changeVirtualDiskMode");
						log.error(RegUtils.getExceptionStackMessage(rc.getStackTrace()));
					}
				}
			}

			log.error("Exception occured while changeVirtualDiskMode : " + e.toString());
			log.error(RegUtils.getExceptionStackMessage(e.getStackTrace()));
		}
		
		log.debug("changeVirtualDiskMode result = "+result);
		
		return result;
	}
	
	public int setVMStoragePolicySettings(VMwareStoragePolicy vmStoragePolicy, 
			ArrayList<VMwareStoragePolicy> diskStoragePolicyList)
	{
		// The exception is logged before any retry; -1 marks a retry that also threw.
		int nResult = 0;
					
		log.debug("size of diskStoragePolicyList = "+(diskStoragePolicyList == null? null : diskStoragePolicyList.size()));
		
		try
		{
			nResult = vmwareObj.setVMStoragePolicySettings(vmStoragePolicy, diskStoragePolicyList);
		}
		catch(Exception e)
		{
			log.error(e);
			if (e instanceof SOAPFaultException) {
				if (((SOAPFaultException) e).getFault().getFaultCode().contains("ServerFaultCode")) {
					try {
						Reconnect();
						nResult = vmwareObj.setVMStoragePolicySettings(vmStoragePolicy, diskStoragePolicyList);
					} catch (Exception rc) {
						log.error(rc);
						nResult = -1;
					}
				}
			}
		}
		
		log.debug("nResult = "+nResult);
		
		return nResult;
		
	}

}
