// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class CryptoSpecEncrypt {
	private CryptoKeyId cryptoKeyId;

	public CryptoKeyId getCryptoKeyId() {
		return cryptoKeyId;
	}

	public void setCryptoKeyId(CryptoKeyId value) {
		this.cryptoKeyId = value;
	}
}
