// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostListSummaryQuickStats {

	private Integer overallCpuUsage;
	private Integer overallMemoryUsage;

	public Integer getOverallCpuUsage() {
		return overallCpuUsage;
	}

	public void setOverallCpuUsage(Integer value) {
		this.overallCpuUsage = value;
	}

	public Integer getOverallMemoryUsage() {
		return overallMemoryUsage;
	}

	public void setOverallMemoryUsage(Integer value) {
		this.overallMemoryUsage = value;
	}
}
