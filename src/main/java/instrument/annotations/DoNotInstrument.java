package instrument.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When applied to a class, constructor or method, that element won't be
 * instrumented (i.e. exists after instrumentation exactly in the same form as
 * before it).
 */
@Retention(RetentionPolicy.CLASS)
@Target( { ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD })
public @interface DoNotInstrument {
}
