/*
 * Immutable key and value pair attached to a send; with CACHE_ID, the tests show the value
 * arriving as the delivered event's cache id.
 */
package li.rudin.rt.api.property;

public class RTProperty {

    private final PropertyKey key;
    private final String value;

    public RTProperty(PropertyKey key, String value) {
        this.key = key;
        this.value = value;
    }

    public PropertyKey getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
