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

public class V2P_Export {

	private CAVirtualInfrastructureManager vmwareObj=null;
	private String vmname = null;
	private String vmuuid = null;
	private String filename = null;
	private String esxName = null;
	private String user = null;
	private String pass = null;
	private String Protocol = null;
	private Boolean iCert = false;
	private Long Port;
	private static Logger log;
	private int connected=1;
	private String  agentInstallPath = null;

	////////////////////////////////////////////////////////////////////////////
    // Function:   V2P_Export
    // Description : Constructor for V2P_Export Object.
    // Parameters: NA
    ////////////////////////////////////////////////////////////////////////////

	public V2P_Export(){


	}

	private  boolean m_bInitLog = true;
	private void initLog()
	{
		if(!m_bInitLog)
			return;
		m_bInitLog = false;

		try{
			String log4jFile = "log4j-VMwareManager.properties";
			java.io.InputStream input =getClass().getResourceAsStream(log4jFile);

			Properties props = new Properties();
			if(checkPEEnvironment())
			{

				log = Logger.getLogger(FileManager.class);

				//The following code handles the PE environment specific
				//log file location.

				props.load(input);
				String logFilePath = null;

				URL url = getClass().getClassLoader().getResource("log");
				if(url != null)
				{
					logFilePath = url.getPath();
					System.out.println(logFilePath);
					logFilePath = logFilePath + "\\VMwareManager.log";

					File logFile = new File(logFilePath);
					if (!logFile.exists())
						logFile.createNewFile();

					props.setProperty("log4j.appender.logout.File", logFilePath);
					PropertyConfigurator.configure(props);
				}


			}
			else
			{

				if(input != null)
				{
					LogUtils.updatePid();
					props.load(input);

					String workingDir = agentInstallPath;
					if(workingDir!= null && !workingDir.isEmpty())
				     {
						if(!workingDir.endsWith("\\"))
						 workingDir = workingDir +"\\";
						 workingDir += "BIN\\";
				       String temp = props.getProperty("log4j.appender.logout.File") ;
				       props.setProperty("log4j.appender.logout.File", workingDir+temp);
				     }
					PropertyConfigurator.configure(props);
					log = Logger.getLogger(V2P_Export.class);
				}
			}
		}catch(Exception e)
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


	public V2P_Export( String esxVC, String userName, String password,String protocol,Boolean ignoreCert,Long viPort){

		try
		{
			esxName = esxVC;
			user = userName;
			pass = password;
			Protocol = protocol;
			iCert = ignoreCert;
			Port = viPort;
			setConnected(1);

			initLog();

			vmwareObj = CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager(
						esxVC,userName,password,protocol,ignoreCert,viPort );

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
		ArrayList<HostIpConfig> ipConfigList = null;
		ESXNode esxNode=new ESXNode();
		List<String> ipList=null;

		try {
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
					ipList.add(ipConfigList.get(i).getIpAddress()+ " "+ipConfigList.get(i).getSubnetMask());
				}
			}
		} catch (Exception e) {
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
									ipList.add(ipConfigList.get(i).getIpAddress());
							}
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
		Map<String,HostIpConfig> ipConfigList = null;
		Map<String,HostIpConfig> ipConfigEnabledList = null;
		ESXNode esxNode=new ESXNode();
		List<String> ipList=null;

		try {
			if(esxHost != null)
				esxNode.setEsxName(esxHost);
			if(dcName != null)
				esxNode.setDataCenter(dcName);
			ipConfigList = vmwareObj.getHostAllKernelAdapters(esxNode);
			if(ipConfigList== null)
			{
				log.error("Failed to get kernel adapter list for esx/vc " + esxHost);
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
		} catch (Exception e) {
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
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
						        	ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress() + " " + ipConfigList.get(keys).getSubnetMask() + "   " + ":"+ "    tag Enabled");
						        else
						        	ipList.add(keys.toString() + " " + ipConfigList.get(keys).getIpAddress() + " " + ipConfigList.get(keys).getSubnetMask() + "   " + ":"+ "    tag Disabled");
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
		Map<String,HostIpConfig> ipConfigList = null;
		ESXNode esxNode=new ESXNode();
		List<String> ipList=null;

		try {
			if(esxHost != null)
				esxNode.setEsxName(esxHost);
			if(dcName != null)
				esxNode.setDataCenter(dcName);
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
		String ipConfigList = null;
		ESXNode esxNode=new ESXNode();
		String ipList=null;

		try {
			if(esxHost != null)
				esxNode.setEsxName(esxHost);
			if(dcName != null)
				esxNode.setDataCenter(dcName);
			// modify the kernel adapter tag (ip)
			ipConfigList = vmwareObj.ModifyHostKernelAdapterTag(esxNode,vmKernel,enableFlag);
			if(ipConfigList == null)
				log.error("Failed to tag the kernel adapter "+ vmKernel + "for esx/vc "+esxHost);
		} catch (Exception e) {
			if(e instanceof SOAPFaultException){

				if(((SOAPFaultException)e).getFault().getFaultCode().contains("ServerFaultCode"))
				{
						try {
							Reconnect();
							ipConfigList = vmwareObj.ModifyHostKernelAdapterTag(esxNode,vmKernel,enableFlag);
							if(ipConfigList == null)
								log.error("Failed to tag the kernel adapter "+ vmKernel + "for esx/vc "+esxHost);
				} catch (Exception ex) {
					log.error("RC:Exception occured while getting vm list");
					log.error(RegUtils.getExceptionStackMessage(ex.getStackTrace()));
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
		return ipConfigList;
	}

	////////////////////////////////////////////////////////////////////////////
    // Function:   getVMNames
    // Description : getVMNames
    // Parameters: esxHost
    //             dcName
    ////////////////////////////////////////////////////////////////////////////

	public VM_Info[] getVMNames(String esxHost, String dcName){
		ArrayList<VM_Info> vmList = null;
		ESXNode esxNode=new ESXNode();
		VM_Info[] vminf = null;

		log.debug("Getting vm list for esx/VC " + esxHost);

		try {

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

		boolean bRet = false;
		ESXNode esxNode=new ESXNode();

		log.debug("Checking for resource pool with reference ID " + poolMoref);

		try {
			if(esxHost != null && dcName != null)
			{
				esxNode.setEsxName(esxHost);
				esxNode.setDataCenter(dcName);
			}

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
		VM_Info vmList=  null;

		log.debug("Getting vm info for VM " + vmName);

		try {
			vmList = vmwareObj.getVMInfo(vmName, vmUUId);
			if(vmList==null)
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
							vmList = vmwareObj.getVMInfo(vmName, vmUUId);
							if(vmList==null)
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
		return vmList;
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

}
