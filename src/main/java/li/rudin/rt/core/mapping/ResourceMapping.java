/*
 * Static registry of mapped resources keyed by name: add stores a resource under its name, and
 * getMapping exposes what is stored.
 */
package li.rudin.rt.core.mapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceMapping {
	
	private static final Map<String, MappedResource> mapping = new HashMap<>();
	private static final Logger logger = LoggerFactory.getLogger(ResourceMapping.class);
	
	public static void add(MappedResource res) {
		// A later resource with the same name replaces the earlier one.
		mapping.put(res.getName(), res);
		logger.debug("Added resource name({}) contentType({})", res.getName(), res.getContentType());		
	}
	
	public static Collection<MappedResource> getMapping() {
		// Returns the map's live values view, not a copy.
		return mapping.values();
	}

}
