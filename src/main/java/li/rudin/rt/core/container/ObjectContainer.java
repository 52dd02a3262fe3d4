/*
 * One event as queued for a client and serialized to it: the type and data are fixed at creation,
 * and a cache id may be set later.
 */
package li.rudin.rt.core.container;

public class ObjectContainer {

    private final String type;
    private final Object data;
    /**
     * Null unless set; the cache test shows it carries the CACHE_ID value the event was sent with.
     */
    private String cacheId;

    public ObjectContainer(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
}
