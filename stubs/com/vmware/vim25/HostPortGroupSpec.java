// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class HostPortGroupSpec {

	private String name;
	private String vswitchName;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getVswitchName() {
		return vswitchName;
	}

	public void setVswitchName(String value) {
		this.vswitchName = value;
	}

	private int vlanId;
	private HostNetworkPolicy policy;

	public int getVlanId() {
		return vlanId;
	}

	public void setVlanId(int value) {
		this.vlanId = value;
	}

	public HostNetworkPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(HostNetworkPolicy value) {
		this.policy = value;
	}
}
