// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.cis;

public interface Session {

	char[] create();

	void delete();

	SessionTypes.Info get();
}
