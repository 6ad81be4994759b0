// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class VirtualMachineWindowsQuiesceSpec extends VirtualMachineGuestQuiesceSpec {
	private Integer vssBackupType;
	private Boolean vssBootableSystemState;
	private Boolean vssPartialFileSupport;
	private String vssBackupContext;

	public Integer getVssBackupType() {
		return vssBackupType;
	}

	public void setVssBackupType(Integer value) {
		this.vssBackupType = value;
	}

	public Boolean isVssBootableSystemState() {
		return vssBootableSystemState;
	}

	public void setVssBootableSystemState(Boolean value) {
		this.vssBootableSystemState = value;
	}

	public Boolean isVssPartialFileSupport() {
		return vssPartialFileSupport;
	}

	public void setVssPartialFileSupport(Boolean value) {
		this.vssPartialFileSupport = value;
	}

	public String getVssBackupContext() {
		return vssBackupContext;
	}

	public void setVssBackupContext(String value) {
		this.vssBackupContext = value;
	}
}
