// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class GuestAuthentication {

	private boolean interactiveSession;

	public boolean isInteractiveSession() {
		return interactiveSession;
	}

	public void setInteractiveSession(boolean value) {
		this.interactiveSession = value;
	}
}
