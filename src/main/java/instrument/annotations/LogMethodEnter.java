package instrument.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When applied to a method, a log message will be emitted at the beginning of
 * this method's execution.
 */
@Retention(RetentionPolicy.CLASS)
@Target( { ElementType.METHOD })
public @interface LogMethodEnter {

	/**
	 * Include method arguments in the log message.
	 */
	boolean includeArguments() default false;

	/**
	 * Class name format in the log message.
	 */
	ClassNameFormat classNameFormat() default ClassNameFormat.SIMPLE_NAME;
}
