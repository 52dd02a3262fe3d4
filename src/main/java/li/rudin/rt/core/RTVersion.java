/*
 * Reads the library version once, when the class is first used, from the classpath resource
 * rt-version.properties. It then serves the version from a static constant.
 */
package li.rudin.rt.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class RTVersion {

    private static final String VERSION = load();

    public static String getVersion() {
        return VERSION;
    }

    private static String load() {
        Properties properties = new Properties();
        // If the resource is absent, the stream is null and Properties.load throws
        // NullPointerException during class initialization.
        try (InputStream in = RTVersion.class.getResourceAsStream("/rt-version.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Null when the file has no version key.
        return properties.getProperty("version");
    }
}
