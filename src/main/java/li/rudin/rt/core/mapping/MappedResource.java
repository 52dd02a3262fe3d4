/*
 * Contract for a named resource supplying its content stream and content type.
 */
package li.rudin.rt.core.mapping;

import java.io.InputStream;

public interface MappedResource {
    
    InputStream getInputStream(String callback);
    
    String getName();
    
    String getContentType();

}
