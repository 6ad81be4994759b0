// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineBootOptions {
	private List<Object> bootOrder;

	public List<Object> getBootOrder() {
		if (bootOrder == null) {
			bootOrder = new ArrayList<Object>();
		}
		return bootOrder;
	}
}
