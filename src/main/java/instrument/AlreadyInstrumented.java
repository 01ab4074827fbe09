package instrument;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * A special annotation that marks classes which have already been changed by
 * instrumentation.
 */
@Target( { ElementType.TYPE })
public @interface AlreadyInstrumented {
}
