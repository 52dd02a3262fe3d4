/*
 * Predicate deciding by type and data whether an event is delivered to clients.
 */
package li.rudin.rt.api.filter;

public interface RTFilter {

    boolean accept(String type, Object data);
}
