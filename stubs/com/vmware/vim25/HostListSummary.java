// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

/**
 * There is no DynamicData superclass here, unlike the SDK class, so instanceof DynamicData checks
 * fail on this stub.
 */
public class HostListSummary {

	private HostListSummaryConfigInfo config;
	private HostHardwareSummary hardware;
	private HostListSummaryQuickStats quickStats;
	private HostRuntimeInfo runtime;

	public HostListSummaryConfigInfo getConfig() {
		return config;
	}

	public void setConfig(HostListSummaryConfigInfo value) {
		this.config = value;
	}

	public HostHardwareSummary getHardware() {
		return hardware;
	}

	public void setHardware(HostHardwareSummary value) {
		this.hardware = value;
	}

	public HostListSummaryQuickStats getQuickStats() {
		return quickStats;
	}

	public void setQuickStats(HostListSummaryQuickStats value) {
		this.quickStats = value;
	}

	public HostRuntimeInfo getRuntime() {
		return runtime;
	}

	public void setRuntime(HostRuntimeInfo value) {
		this.runtime = value;
	}

	private String managementServerIp;

	public String getManagementServerIp() {
		return managementServerIp;
	}

	public void setManagementServerIp(String value) {
		this.managementServerIp = value;
	}
}
