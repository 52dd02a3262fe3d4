/*
 * Supplier of the current value of type T, read when the value is needed.
 */
package li.rudin.rt.api.observable.base;

public interface Getter<T> {

    T get();
}
