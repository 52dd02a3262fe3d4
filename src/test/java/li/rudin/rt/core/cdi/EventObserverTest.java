/*
 * Checks the CDI event bridge end to end. A Weld SE container is started, and an instance of a
 * @ChangeId class is fired as a CDI event. The default server's client must then receive it with
 * that type and the very same object as data. Once the bridge is switched off in the server's
 * CdiConfig, a further fired event must not arrive.
 */
package li.rudin.rt.core.cdi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.core.RTServerStore;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.handler.RTServerImpl;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.Test;

public class EventObserverTest {

    @ChangeId("x")
    static class Message {
    }

    @Test
    public void firedEventReachesClientWhileBridgeIsOn() {
        RTServerImpl server = (RTServerImpl) RTServerStore.getInstance();
        RTClientImpl client = RTClientImpl.getOrCreate(server, 1);
        try (WeldContainer weld = new Weld().initialize()) {
            Message message = new Message();
            weld.event().fire(message);
            ObjectContainer event = client.copyAndClear().get(0);
            assertEquals("x", event.getType());
            assertEquals(message, event.getData());

            // Takes effect for the next fire, since the flag is volatile.
            server.getConfig().getCdiConfig().setEnableEventBridge(false);
            weld.event().fire(new Message());
            assertTrue(client.copyAndClear().isEmpty());
        }
    }
}
