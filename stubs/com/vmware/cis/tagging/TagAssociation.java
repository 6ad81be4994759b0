// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.cis.tagging;

import com.vmware.vapi.std.DynamicID;

import java.util.List;

public interface TagAssociation {

	List<DynamicID> listAttachedObjects(String tagId);
}
