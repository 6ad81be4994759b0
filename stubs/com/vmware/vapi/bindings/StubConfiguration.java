// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vapi.bindings;

import com.vmware.vapi.core.ExecutionContext;

public class StubConfiguration {
	private ExecutionContext.SecurityContext securityContext;

	public StubConfiguration(ExecutionContext.SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	public ExecutionContext.SecurityContext getSecurityContext() {
		return securityContext;
	}

	public void setSecurityContext(ExecutionContext.SecurityContext securityContext) {
		this.securityContext = securityContext;
	}
}
