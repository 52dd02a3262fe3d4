/*
 * Contract for one client handle: send it typed events with properties, and read its id, count and
 * activity.
 */
package li.rudin.rt.api;

import li.rudin.rt.api.property.RTProperty;

public interface RTClient {

    void send(String type, Object o, RTProperty... properties);

    void send(Object o, RTProperty... properties);

    String getId();

    long getCount();

    boolean isActive();
}
