// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vapi.core;

// the server side that stubs send their calls to (the stand-in's connection)
public interface ApiProvider {
}
