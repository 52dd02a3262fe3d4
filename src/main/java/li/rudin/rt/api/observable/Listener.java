/*
 * Callback for a change of a single value, given the value before and after.
 */
package li.rudin.rt.api.observable;

public interface Listener<T> {

    void onChange(T oldValue, T newValue);
}
