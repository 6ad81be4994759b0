/*
 * Serializable pair of a DNS host name and domain name for an ESX host; both stay null until set,
 * and the class neither joins nor checks them.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

// DNS host and domain name of an ESX host
public class ESXDNSConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String hostName = null;
	private String domainName = null;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
}
