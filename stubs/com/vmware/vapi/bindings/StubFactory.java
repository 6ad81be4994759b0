// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vapi.bindings;

import com.vmware.vapi.core.ApiProvider;

import standin.VapiConnection;

public class StubFactory {
	private final ApiProvider apiProvider;

	public StubFactory(ApiProvider apiProvider) {
		this.apiProvider = apiProvider;
	}

	public <T> T createStub(Class<T> type, StubConfiguration config) {
		return ((VapiConnection) apiProvider).createStub(type, config);
	}
}
