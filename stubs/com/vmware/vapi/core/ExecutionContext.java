// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vapi.core;

public final class ExecutionContext {

	// credentials or session of a call: "userName"/"password", or "sessionId"
	public interface SecurityContext {
		Object getProperty(String key);
	}
}
