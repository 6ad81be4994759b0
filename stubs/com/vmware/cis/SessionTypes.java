// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.cis;

public interface SessionTypes {

	// the session's details: the project only tells a live session (an Info) from a lost one
	class Info {
	}
}
