// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostDnsConfig {

	private String hostName;
	private String domainName;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String value) {
		this.hostName = value;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String value) {
		this.domainName = value;
	}
}
