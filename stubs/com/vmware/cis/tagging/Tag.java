// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.cis.tagging;

import java.util.List;

public interface Tag {

	List<String> listTagsForCategory(String categoryId);

	TagModel get(String tagId);
}
