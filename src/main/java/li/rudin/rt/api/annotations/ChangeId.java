/*
 * Runtime annotation on a class, giving the event type its instances are sent under when no type
 * is passed.
 */
package li.rudin.rt.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ChangeId {

    String value();
}
