// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class CryptoKeyId implements java.io.Serializable {
	private String keyId;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String value) {
		this.keyId = value;
	}
}
