/*
 * Keeps one RTServer per string id for the whole process, creating each server the first time its
 * id is asked for and returning that same instance afterwards. The static block runs once, when
 * the class is first loaded: it logs the version and registers the script and version resource
 * mappings.
 */
package li.rudin.rt.core;

import java.util.HashMap;
import java.util.Map;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.core.handler.RTServerImpl;
import li.rudin.rt.core.mapping.ResourceMapping;
import li.rudin.rt.core.mapping.impl.ScriptResourceMapping;
import li.rudin.rt.core.mapping.impl.VersionResourceMapping;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTServerStore {

    private static final Logger logger = LoggerFactory.getLogger(RTServerStore.class);

    static {
        logger.info("RT Version {}", RTVersion.getVersion());
        ResourceMapping.add(new ScriptResourceMapping());
        ResourceMapping.add(new VersionResourceMapping());
    }

    private static final Map<String, RTServer> map = new HashMap<>();

    public static RTServer getInstance() {
        return getInstance("default");
    }

    public static RTServer getInstance(String id) {
        return getInstance(id, null);
    }

    /**
     * Synchronized so that two callers asking for the same new id cannot both create a server. A
     * null id falls back to "default". The config only matters when the id is new; for an existing
     * id it is ignored.
     */
    public static synchronized RTServer getInstance(String id, RTConfig config) {
        if (id == null) {
            return getInstance();
        }
        RTServer handler = map.get(id);
        if (handler == null) {
            if (config == null) {
                config = new RTConfig(60_000L);
            }
            handler = new RTServerImpl(id, config);
            map.put(id, handler);
        }
        return handler;
    }
}
