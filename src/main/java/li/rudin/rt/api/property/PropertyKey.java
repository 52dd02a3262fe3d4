/*
 * Keys for event properties; CACHE_ID marks an event to be kept for clients that connect later.
 */
package li.rudin.rt.api.property;

public enum PropertyKey {
    CACHE_ID
}
