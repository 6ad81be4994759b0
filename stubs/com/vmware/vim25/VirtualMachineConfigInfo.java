// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineConfigInfo {
	private String name;
	private String uuid;
	private String instanceUuid;
	private String guestId;
	private String guestFullName;
	private String alternateGuestName;
	private String annotation;
	private String version;
	private String changeVersion;
	private Boolean template;
	private Boolean changeTrackingEnabled;
	private String firmware;
	private VirtualMachineFileInfo files;
	private VirtualMachineFlagInfo flags;
	private VirtualHardware hardware;
	private VirtualMachineBootOptions bootOptions;
	private List<OptionValue> extraConfig;
	private ManagedByInfo managedBy;
	private CryptoKeyId keyId;
	private ToolsConfigInfo tools;
	private VirtualMachineConsolePreferences consolePreferences;
	private VirtualMachineDefaultPowerOpInfo defaultPowerOps;
	private ResourceAllocationInfo cpuAllocation;
	private ResourceAllocationInfo memoryAllocation;
	private VirtualMachineAffinityInfo cpuAffinity;
	private VirtualMachineAffinityInfo memoryAffinity;
	private List<HostCpuIdInfo> cpuFeatureMask;
	private FaultToleranceConfigInfo ftInfo;
	private VirtualMachineNetworkShaperInfo networkShaper;
	private List<Long> npivNodeWorldWideName;
	private List<Long> npivPortWorldWideName;
	private String npivWorldWideNameType;
	private String swapPlacement;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String value) {
		this.uuid = value;
	}

	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String value) {
		this.instanceUuid = value;
	}

	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String value) {
		this.guestId = value;
	}

	public String getGuestFullName() {
		return guestFullName;
	}

	public void setGuestFullName(String value) {
		this.guestFullName = value;
	}

	public String getAlternateGuestName() {
		return alternateGuestName;
	}

	public void setAlternateGuestName(String value) {
		this.alternateGuestName = value;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String value) {
		this.annotation = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public String getChangeVersion() {
		return changeVersion;
	}

	public void setChangeVersion(String value) {
		this.changeVersion = value;
	}

	/**
	 * Here template is a nullable Boolean; in the SDK class it is a primitive boolean, so a caller
	 * that unboxes it gets false there but a NullPointerException here when it was never set.
	 */
	public Boolean isTemplate() {
		return template;
	}

	public void setTemplate(Boolean value) {
		this.template = value;
	}

	public Boolean isChangeTrackingEnabled() {
		return changeTrackingEnabled;
	}

	public void setChangeTrackingEnabled(Boolean value) {
		this.changeTrackingEnabled = value;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String value) {
		this.firmware = value;
	}

	public VirtualMachineFileInfo getFiles() {
		return files;
	}

	public void setFiles(VirtualMachineFileInfo value) {
		this.files = value;
	}

	public VirtualMachineFlagInfo getFlags() {
		return flags;
	}

	public void setFlags(VirtualMachineFlagInfo value) {
		this.flags = value;
	}

	public VirtualHardware getHardware() {
		return hardware;
	}

	public void setHardware(VirtualHardware value) {
		this.hardware = value;
	}

	public VirtualMachineBootOptions getBootOptions() {
		return bootOptions;
	}

	public void setBootOptions(VirtualMachineBootOptions value) {
		this.bootOptions = value;
	}

	public List<OptionValue> getExtraConfig() {
		if (extraConfig == null) {
			extraConfig = new ArrayList<OptionValue>();
		}
		return extraConfig;
	}

	public ManagedByInfo getManagedBy() {
		return managedBy;
	}

	public void setManagedBy(ManagedByInfo value) {
		this.managedBy = value;
	}

	public CryptoKeyId getKeyId() {
		return keyId;
	}

	public void setKeyId(CryptoKeyId value) {
		this.keyId = value;
	}

	public ToolsConfigInfo getTools() {
		return tools;
	}

	public void setTools(ToolsConfigInfo value) {
		this.tools = value;
	}

	public VirtualMachineConsolePreferences getConsolePreferences() {
		return consolePreferences;
	}

	public void setConsolePreferences(VirtualMachineConsolePreferences value) {
		this.consolePreferences = value;
	}

	/**
	 * No setter here, so defaultPowerOps stays null on instances built in this code; the SDK class
	 * has setDefaultPowerOps.
	 */
	public VirtualMachineDefaultPowerOpInfo getDefaultPowerOps() {
		return defaultPowerOps;
	}

	public ResourceAllocationInfo getCpuAllocation() {
		return cpuAllocation;
	}

	public void setCpuAllocation(ResourceAllocationInfo value) {
		this.cpuAllocation = value;
	}

	public ResourceAllocationInfo getMemoryAllocation() {
		return memoryAllocation;
	}

	public void setMemoryAllocation(ResourceAllocationInfo value) {
		this.memoryAllocation = value;
	}

	public VirtualMachineAffinityInfo getCpuAffinity() {
		return cpuAffinity;
	}

	public void setCpuAffinity(VirtualMachineAffinityInfo value) {
		this.cpuAffinity = value;
	}

	public VirtualMachineAffinityInfo getMemoryAffinity() {
		return memoryAffinity;
	}

	public void setMemoryAffinity(VirtualMachineAffinityInfo value) {
		this.memoryAffinity = value;
	}

	public List<HostCpuIdInfo> getCpuFeatureMask() {
		if (cpuFeatureMask == null) {
			cpuFeatureMask = new ArrayList<HostCpuIdInfo>();
		}
		return cpuFeatureMask;
	}

	public FaultToleranceConfigInfo getFtInfo() {
		return ftInfo;
	}

	public void setFtInfo(FaultToleranceConfigInfo value) {
		this.ftInfo = value;
	}

	public VirtualMachineNetworkShaperInfo getNetworkShaper() {
		return networkShaper;
	}

	public void setNetworkShaper(VirtualMachineNetworkShaperInfo value) {
		this.networkShaper = value;
	}

	public List<Long> getNpivNodeWorldWideName() {
		if (npivNodeWorldWideName == null) {
			npivNodeWorldWideName = new ArrayList<Long>();
		}
		return npivNodeWorldWideName;
	}

	public List<Long> getNpivPortWorldWideName() {
		if (npivPortWorldWideName == null) {
			npivPortWorldWideName = new ArrayList<Long>();
		}
		return npivPortWorldWideName;
	}

	public String getNpivWorldWideNameType() {
		return npivWorldWideNameType;
	}

	public void setNpivWorldWideNameType(String value) {
		this.npivWorldWideNameType = value;
	}

	public String getSwapPlacement() {
		return swapPlacement;
	}

	public void setSwapPlacement(String value) {
		this.swapPlacement = value;
	}
}
