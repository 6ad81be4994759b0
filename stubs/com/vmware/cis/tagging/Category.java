// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.cis.tagging;

import java.util.List;

public interface Category {

	List<String> list();

	CategoryModel get(String categoryId);
}
