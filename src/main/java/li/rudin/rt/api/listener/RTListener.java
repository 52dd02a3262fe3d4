/*
 * Callback told when a client connects to a server and when it is closed.
 */
package li.rudin.rt.api.listener;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;

public interface RTListener {

    void onConnect(RTClient client, RTServer handler);

    void onClose(RTClient client, RTServer handler);
}
