// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * Unlike the SDK class, it does not extend DynamicData and has no bootTime or maxCpuUsage
 * properties.
 */
public class VirtualMachineRuntimeInfo {
	private ManagedObjectReference host;
	private VirtualMachinePowerState powerState;
	private VirtualMachineConnectionState connectionState;
	private VirtualMachineQuestionInfo question;

	public ManagedObjectReference getHost() {
		return host;
	}

	public void setHost(ManagedObjectReference value) {
		this.host = value;
	}

	public VirtualMachinePowerState getPowerState() {
		return powerState;
	}

	public void setPowerState(VirtualMachinePowerState value) {
		this.powerState = value;
	}

	public VirtualMachineConnectionState getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(VirtualMachineConnectionState value) {
		this.connectionState = value;
	}

	public VirtualMachineQuestionInfo getQuestion() {
		return question;
	}

	public void setQuestion(VirtualMachineQuestionInfo value) {
		this.question = value;
	}
}
