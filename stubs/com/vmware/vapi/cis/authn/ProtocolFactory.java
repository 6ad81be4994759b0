// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vapi.cis.authn;

import com.vmware.vapi.protocol.ProtocolConnection;

import java.security.KeyStore;

import standin.VapiConnection;

public class ProtocolFactory {

	// the connection reaches the stand-in vCenter of this process
	public ProtocolConnection getConnection(String type, String url, KeyStore trustStore) {
		return new VapiConnection(url);
	}
}
