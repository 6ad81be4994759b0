// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class ToolsConfigInfo {
	private Integer toolsVersion;

	public Integer getToolsVersion() {
		return toolsVersion;
	}

	public void setToolsVersion(Integer value) {
		this.toolsVersion = value;
	}
}
