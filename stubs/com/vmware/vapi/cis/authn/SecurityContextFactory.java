// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vapi.cis.authn;

import com.vmware.vapi.core.ExecutionContext;

import java.util.HashMap;
import java.util.Map;

public final class SecurityContextFactory {

	public static ExecutionContext.SecurityContext createUserPassSecurityContext(String userName, char[] password) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("userName", userName);
		properties.put("password", password);
		return properties::get;
	}
}
