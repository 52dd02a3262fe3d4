/*
 * An immutable holder that pairs an ObjectContainer with a type and a cache identifier; it has no
 * logic of its own.
 */
package li.rudin.rt.core.container;

public class CachedObject {

    private final ObjectContainer object;
    private final String type;
    private final String cacheIdentifier;

    public CachedObject(ObjectContainer object, String type, String cacheIdentifier) {
        this.object = object;
        this.type = type;
        this.cacheIdentifier = cacheIdentifier;
    }

    public ObjectContainer getObject() {
        return object;
    }

    public String getCacheIdentifier() {
        return cacheIdentifier;
    }

    public String getType() {
        return type;
    }
}
