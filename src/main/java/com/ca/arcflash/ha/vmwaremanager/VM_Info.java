/*
 * Carries the properties of one virtual machine as a mutable serializable bean: identity strings,
 * host and cluster placement, guest and hardware details, role flags and status enums. setVMName
 * and setVMresPool pass their input through decodeName, which reverses the escaping that
 * encodeName applies to slash, backslash and percent, so the stored values hold plain characters.
 * initialize puts most fields back to empty strings, false or zero so that one instance can be
 * refilled.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;

import java.io.Serializable;
import java.util.List;

public class VM_Info implements Serializable {

	private static final long serialVersionUID = 1L;
	private String vmName = null;
	private String vmUUID = null;
	private String vmHostName = null;
	private String vmVMX = null;
	private String vmInstanceUUID = null;
	private String vmEsxHost = null;
	private String vmCluster = null;
	private String vmGuestOS = null;
	private boolean powerState = false;
	private String vmIP = null;
	private String vmresPool = null;
	private String vmVersion = null;
	private String errorString = null;
	private long messageCode = 0;
	private boolean isUEFI = false;
    private int connectionState;
    private boolean isVCM = false;

    private boolean isIVM = false;
    private boolean isARVM = false;
    private boolean isIVMLinux = false;
    private boolean isARVMLinux = false;
    private boolean isVSBVM = false;
    private boolean isARIVMLinux = false;
    // VCM appliance VM
    private boolean isApplianceVM=false;
    /**
     * The setter keeps the caller's list object itself, so later changes to that list show through
     * getIpAddresses; the same holds for networkAdapters.
     */
    private List<String> ipAddresses;
    private int cpuSocketCount=0;
    private boolean isEssentialLicense=false;
    private int memoryMB=0;
    private List<CAVirtualNICCard> networkAdapters;
    private String vmMoRef = null;
    private boolean isManagedByVCloud = false;
    
    /**
     * A null input gives "" rather than null. Slash and backslash escapes are matched in both
     * upper and lower case, and "%25" is replaced last. That order keeps a doubly escaped "%252F"
     * as the literal text "%2F" instead of turning it into "/".
     */
    public static String decodeName(String vmName) {
    	final String slash = "/";
    	final String backslash = "\\";
    	final String percent = "%";
    	
    	if (null == vmName) {
    		return "";
    	}
    	
    	String decodeStr = vmName.replace("%2F", slash);
    	decodeStr = decodeStr.replace("%2f",slash);
    	decodeStr = decodeStr.replace("%5C",backslash);
    	decodeStr = decodeStr.replace("%5c",backslash);    
    	decodeStr = decodeStr.replace("%25",percent);    
    	
    	return decodeStr; 
    }
    
    /**
     * "%" is escaped first so that the "%" signs added for slash and backslash are not escaped
     * again. Trace: "a/b%" becomes "a/b%25" and then "a%2fb%25", and decodeName turns that back
     * into "a/b%".
     */
    public static String encodeName(String vmName) {
    	final String slash = "%2f";
    	final String backslash ="%5c";
    	final String percent ="%25";
    	    	
    	if (null == vmName) {
    		return "";
    	}
    	
    	String encodeStr = vmName.replace("%", percent);
    	
    	encodeStr = encodeStr.replace("/", slash);
    	encodeStr = encodeStr.replace("\\", backslash);
  
    	return encodeStr; 
    }
    
	public String getVMName() {
		return vmName;
	}
	/**
	 * Stores the decoded form, so getVMName never returns the escaped text, and a null argument
	 * ends up as "".
	 */
	public void setVMName(String vmName) {
		this.vmName = decodeName(vmName);
	}
	
	
	public long getMessageCode() {
		return messageCode;
	}
	public void setMessageCode(long messageCode) {
		this.messageCode = messageCode;
	}
	public String getVMUUID() {
		return vmUUID;
	}
	public void setVMUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}
	public String getVMHostName() {
		return vmHostName;
	}
	public void setVMHostName(String vmHostName) {
		this.vmHostName = vmHostName;
	}
	public String getVMVMX() {
		return vmVMX;
	}
	public void setVMVMX(String vmVMX) {
		this.vmVMX = vmVMX;
	}
	public String getVMvmInstanceUUID() {
		return vmInstanceUUID;
	}
	public void setvmInstanceUUID(String instUUDI) {
		this.vmInstanceUUID = instUUDI;
	}
	public String getvmEsxHost() {
		return vmEsxHost;
	}
	public void setvmEsxHost(String esxHost) {
		this.vmEsxHost = esxHost;
	}
	public String getvmGuestOS() {
		return vmGuestOS;
	}
	public void setvmGuestOS(String guestOS) {
		this.vmGuestOS = guestOS;
	}
	/**
	 * This boolean is separate from the pwrState field behind getVmPowerState; setting one does
	 * not update the other.
	 */
	public boolean getVMPowerstate() {
		return powerState;
	}
	public void setPowerState(boolean state) {
		this.powerState = state;
	}
	public String getVMIP() {
		return vmIP;
	}
	public void setVMIP(String vmIP) {
		this.vmIP = vmIP;
	}
	public String getVMresPool() {
		return vmresPool;
	}
	public void setVMresPool(String vmresPool) {
		// Decoded in the same way as the VM name, so a null pool name is stored as "".
		this.vmresPool = decodeName(vmresPool);
	}
	
	public void setVmVersion(String vmVersion) {
		this.vmVersion = vmVersion;
	}

	public String getVmVersion() {
		return this.vmVersion;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getErrorString() {
		return this.errorString;
	}

	public boolean isUEFI() {
		return isUEFI;
	}

	public void setUEFI(boolean isUEFI) {
		this.isUEFI = isUEFI;
	}
	
	public boolean isVCM() {
		return isVCM;
	}

	public void setVCM(boolean isVCM) {
		this.isVCM = isVCM;
	}

	public boolean isIVM() {
		return isIVM;
	}

	public void setIVM(boolean isIVM) {
		this.isIVM = isIVM;
	}
	
	public boolean isARVM() {
		return isARVM;
	}

	// returns whether this is an IVM for Linux
	public boolean isIVMLinux() {
		return isIVMLinux;
	}
	
	// returns whether this is an ARVM for Linux
	public boolean isARVMLinux() {
		return isARVMLinux;
	}

	public boolean isVSBVM() {
		return isVSBVM;
	}
	public void setARVM(boolean isARVM) {
		this.isARVM = isARVM;
	}
	
	public void setIVMLinux(boolean isIVMLinux) {
		this.isIVMLinux = isIVMLinux;
	}
	
	public void setARVMLinux(boolean isARVMLinux) {
		this.isARVMLinux = isARVMLinux;
	}
	
	public void setVSBVM(boolean isVSBVM) {
		this.isVSBVM = isVSBVM;
	}
	
	/**
	 * Both setVMName and setVMresPool decode "" to "". connectionState, ipAddresses,
	 * networkAdapters, pwrState, toolsStatus, vmHeartbeatState, isTemplate and isARIVMLinux are
	 * not reset here and keep their earlier values. vmMoRef becomes "" rather than null.
	 */
	public void initialize()
	{
		setVMName("");
		setVMIP("");
		setVMUUID("");
		setVMHostName("");
		setVmCluster("");
		setVMVMX("");
		setvmInstanceUUID("");
		setvmEsxHost("");
		setvmGuestOS("");
		setPowerState(false);
		setVMIP("");
		setVMresPool("");
		setVmVersion("");
		setErrorString("");
		setMessageCode(0);
		setUEFI(false);
		setVCM(false);
		setIVM(false);
		setIVMLinux(false);
		setARVM(false);
		setARVMLinux(false);
		setApplianceVM(false);
        setVSBVM(false);
        setCpuSocketCount(0);
        setEssentialLicense(false);
        setMemoryMB(0);
        setVmMoRef("");
        setManagedByVCloud(false);
	}

    /**
     * @param connectionState the connectionState to set
     */
    public void setConnectionState( int connectionState )
    {
        this.connectionState = connectionState;
    }

    /**
     * @return the connectionState
     */
    public int getConnectionState()
    {
        return connectionState;
    }

    /**
     * @return the ipAddresses
     */
    public List<String> getIpAddresses()
    {
        return ipAddresses;
    }

    /**
     * @param ipAddresses the ipAddresses to set
     */
    public void setIpAddresses( List<String> ipAddresses )
    {
        this.ipAddresses = ipAddresses;
    }

    public int getCpuSocketCount()
    {
        return cpuSocketCount;
    }

    public void setCpuSocketCount( int cpuSocketCount )
    {
        this.cpuSocketCount = cpuSocketCount;
    }

    public boolean isEssentialLicense()
    {
        return isEssentialLicense;
    }

    public void setEssentialLicense( boolean isEssentialLicense )
    {
        this.isEssentialLicense = isEssentialLicense;
    }

    public int getMemoryMB()
    {
        return memoryMB;
    }

    public void setMemoryMB( int memoryMB )
    {
        this.memoryMB = memoryMB;
    }

    public List<CAVirtualNICCard> getNetworkAdapters()
    {
        return networkAdapters;
    }

    public void setNetworkAdapters( List<CAVirtualNICCard> networkAdapters )
    {
        this.networkAdapters = networkAdapters;
    }

    public String getVmMoRef()
    {
        return vmMoRef;
    }

    public void setVmMoRef(String vmMoRef) {
        this.vmMoRef = vmMoRef;
    }
    
	/**
	 * @return the isManagedByVCloud
	 */
	public boolean isManagedByVCloud()
	{
		return isManagedByVCloud;
	}

	/**
	 * @param isManagedByVCloud the isManagedByVCloud to set
	 */
	public void setManagedByVCloud( boolean isManagedByVCloud )
	{
		this.isManagedByVCloud = isManagedByVCloud;
	}

	/**
	 * Unknown, Success and Failure are the three heartbeat results stored in vmHeartbeatState.
	 * That field stays null until its setter is called.
	 */
	public enum Hearbeat {
        Unknown,
        Success,
        Failure
    }
    /**
     * Gives the tools state held in toolsStatus; Unknown is one of the constants, but the field
     * itself starts as null.
     */
    public enum vmToolsStatus {
        Unknown,
        NotInstalledOrNotRunning,
        OutOfDate,
        Normal
    }

    /**
     * @return the vmCluster
     */
    public String getVmCluster()
    {
        return vmCluster;
    }

    /**
     * @param vmCluster the vmCluster to set
     */
    public void setVmCluster( String vmCluster )
    {
        this.vmCluster = vmCluster;
    }

    /**
     * @return the vmHeartbeatState
     */
    public Hearbeat getVmHeartbeatState()
    {
        return vmHeartbeatState;
    }

    /**
     * @param vmHeartbeatState the vmHeartbeatState to set
     */
    public void setVmHeartbeatState( Hearbeat vmHeartbeatState )
    {
        this.vmHeartbeatState = vmHeartbeatState;
    }

    /**
     * @return the pwrState
     */
    public powerState getVmPowerState()
    {
        return pwrState;
    }

    /**
     * @param pwrState the pwrState to set
     */
    public void setVmPowerState( powerState pwrState )
    {
        this.pwrState = pwrState;
    }

    /**
     * @return the toolsStatus
     */
    public vmToolsStatus getVmToolsStatus()
    {
        return toolsStatus;
    }

    /**
     * @param toolsStatus the toolsStatus to set
     */
    public void setVmToolsStatus( vmToolsStatus toolsStatus )
    {
        this.toolsStatus = toolsStatus;
    }
    /**
     * These three enum fields have no initializer, so their getters return null until a setter is
     * called, and initialize does not change them.
     */
    private powerState pwrState;
    private vmToolsStatus toolsStatus;
    private Hearbeat vmHeartbeatState;
    private boolean isTemplate=false;

    public boolean isTemplate() {
		return isTemplate;
	}
    
    public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}
    
	public boolean isARIVMLinux() {
		return isARIVMLinux;
	}

	public void setARIVMLinux(boolean isARIVMLinux) {
		this.isARIVMLinux = isARIVMLinux;
	}

	public boolean isApplianceVM()
    {
        return isApplianceVM;
    }

    public void setApplianceVM( boolean isApplianceVM )
    {
        this.isApplianceVM = isApplianceVM;
    }
    
 }
