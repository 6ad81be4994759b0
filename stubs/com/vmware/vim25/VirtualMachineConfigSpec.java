// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for virtual machine settings whose list getters create an empty list on first call,
 * as the SDK's do. Unlike the SDK class, it does not extend DynamicData and has no
 * numCoresPerSocket, memoryHotAddEnabled, cpuHotAddEnabled or nestedHVEnabled properties, so code
 * that needs them cannot compile against it.
 */
public class VirtualMachineConfigSpec {
	private String name;
	private String uuid;
	private String instanceUuid;
	private String guestId;
	private String alternateGuestName;
	private String annotation;
	private String version;
	private String changeVersion;
	private Integer numCPUs;
	private Long memoryMB;
	private Boolean changeTrackingEnabled;
	private String firmware;
	private VirtualMachineFileInfo files;
	private VirtualMachineFlagInfo flags;
	private VirtualMachineBootOptions bootOptions;
	private List<VirtualDeviceConfigSpec> deviceChange;
	private List<OptionValue> extraConfig;
	private List<VirtualMachineProfileSpec> vmProfile;
	private CryptoSpecEncrypt crypto;
	private ToolsConfigInfo tools;
	private VirtualMachineConsolePreferences consolePreferences;
	private VirtualMachineDefaultPowerOpInfo powerOpInfo;
	private ResourceAllocationInfo cpuAllocation;
	private ResourceAllocationInfo memoryAllocation;
	private VirtualMachineAffinityInfo cpuAffinity;
	private VirtualMachineAffinityInfo memoryAffinity;
	private List<VirtualMachineCpuIdInfoSpec> cpuFeatureMask;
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

	public Integer getNumCPUs() {
		return numCPUs;
	}

	public void setNumCPUs(Integer value) {
		this.numCPUs = value;
	}

	public Long getMemoryMB() {
		return memoryMB;
	}

	public void setMemoryMB(Long value) {
		this.memoryMB = value;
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

	public VirtualMachineBootOptions getBootOptions() {
		return bootOptions;
	}

	public void setBootOptions(VirtualMachineBootOptions value) {
		this.bootOptions = value;
	}

	public List<VirtualDeviceConfigSpec> getDeviceChange() {
		if (deviceChange == null) {
			deviceChange = new ArrayList<VirtualDeviceConfigSpec>();
		}
		return deviceChange;
	}

	public List<OptionValue> getExtraConfig() {
		if (extraConfig == null) {
			extraConfig = new ArrayList<OptionValue>();
		}
		return extraConfig;
	}

	public List<VirtualMachineProfileSpec> getVmProfile() {
		if (vmProfile == null) {
			vmProfile = new ArrayList<VirtualMachineProfileSpec>();
		}
		return vmProfile;
	}

	public CryptoSpecEncrypt getCrypto() {
		return crypto;
	}

	public void setCrypto(CryptoSpecEncrypt value) {
		this.crypto = value;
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

	public VirtualMachineDefaultPowerOpInfo getPowerOpInfo() {
		return powerOpInfo;
	}

	public void setPowerOpInfo(VirtualMachineDefaultPowerOpInfo value) {
		this.powerOpInfo = value;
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

	public List<VirtualMachineCpuIdInfoSpec> getCpuFeatureMask() {
		if (cpuFeatureMask == null) {
			cpuFeatureMask = new ArrayList<VirtualMachineCpuIdInfoSpec>();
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
