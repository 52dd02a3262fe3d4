/*
 * CDI producer that makes the store's no-argument RTServer instance injectable into beans.
 */
package li.rudin.rt.core.cdi;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.core.RTServerStore;

@ApplicationScoped
public class RTServerProducer {

    @Produces
    public RTServer getServer() {
        return RTServerStore.getInstance();
    }
}
