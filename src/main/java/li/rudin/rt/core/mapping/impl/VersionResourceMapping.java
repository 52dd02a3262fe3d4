/*
 * Serves the library version as bare text, or wrapped in a call to the given callback when that
 * callback is a dotted identifier path.
 */
package li.rudin.rt.core.mapping.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import li.rudin.rt.core.RTVersion;
import li.rudin.rt.core.mapping.MappedResource;

public class VersionResourceMapping implements MappedResource {

	@Override
	public InputStream getInputStream(String callback) {
		if(callback != null && isCallbackName(callback)) {
			return new ByteArrayInputStream(("/**/" + callback + "('" + RTVersion.getVersion() + "');").getBytes());
		} else {
			return new ByteArrayInputStream(RTVersion.getVersion().getBytes());
		}		
	}

	private static boolean isCallbackName(String name) {
		if(name.isEmpty()) {
			return false;
		}
		// The -1 limit keeps empty parts, so "a.", ".a" and "a..b" fail the empty-part check.
		for(String part : name.split("\\.", -1)) {
			if(part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for(int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				// Ignorable characters are rejected even though isJavaIdentifierPart accepts them.
				if(!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getName() {
		return "version";
	}

	@Override
	public String getContentType() {
		return "text/javascript";
	}

}
