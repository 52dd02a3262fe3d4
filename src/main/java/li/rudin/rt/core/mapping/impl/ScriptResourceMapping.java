/*
 * Serves a bundled script from the classpath under the name "script", always ignoring the callback
 * argument.
 */
package li.rudin.rt.core.mapping.impl;

import java.io.InputStream;

import li.rudin.rt.core.mapping.MappedResource;

public class ScriptResourceMapping implements MappedResource {
    
    public static final String SCRIPT_URL = "/js/rt.js";

    @Override
    public InputStream getInputStream(String callback) {
        // The leading slash resolves the path from the classpath root; a missing resource yields
        // null.
        return ScriptResourceMapping.class.getResourceAsStream(SCRIPT_URL);
    }

    @Override
    public String getName() {
        return "script";
    }
    
    @Override
    public String getContentType() {
        return "text/javascript";
    }
}
