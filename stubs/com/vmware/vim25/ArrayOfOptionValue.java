// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfOptionValue {
	private List<OptionValue> optionValue;

	public List<OptionValue> getOptionValue() {
		if (optionValue == null) {
			optionValue = new ArrayList<OptionValue>();
		}
		return optionValue;
	}
}
