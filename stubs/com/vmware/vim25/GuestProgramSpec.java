// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class GuestProgramSpec {

	private String programPath;
	private String arguments;
	private String workingDirectory;

	public String getProgramPath() {
		return programPath;
	}

	public void setProgramPath(String value) {
		this.programPath = value;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String value) {
		this.arguments = value;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}
}
