// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class SessionManagerGenericServiceTicket {

	private String id;

	private String hostName;

	private String sslThumbprint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getSslThumbprint() {
		return sslThumbprint;
	}

	public void setSslThumbprint(String sslThumbprint) {
		this.sslThumbprint = sslThumbprint;
	}
}
