// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vapi.security;

import com.vmware.vapi.core.ExecutionContext;

public class SessionSecurityContext implements ExecutionContext.SecurityContext {
	private final char[] sessionId;

	public SessionSecurityContext(char[] sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public Object getProperty(String key) {
		return "sessionId".equals(key) ? sessionId : null;
	}
}
