/*
 * A CDI bean that observes every fired event of any type; when the event bridge is enabled in the
 * config and the event's class carries @ChangeId, it forwards the event to the injected RTServer
 * under that id.
 */
package li.rudin.rt.core.cdi;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;

@ApplicationScoped
public class EventObserver {

    @Inject
    RTServer rt;

    void observe(@Observes Object data) {
        if(!rt.getConfig().getCdiConfig().isEnableEventBridge()) return;

        ChangeId changeId = data.getClass().getAnnotation(ChangeId.class);

        if (changeId != null) {
            rt.send(changeId.value(), data);
        }
    }
}
