package instrument.annotations;

/**
 * When applied to a method, the throw statement that throws an exception (<em>exception class</em>
 * with the specified <em>message</em>) will be put at the beginning of this method.
 */
public @interface ThrowExceptionIfUsed {

	/**
	 * If neither value is given, an IllegalStateException with an empty message is used.
	 */
	Class<? extends Exception> exceptionClass() default IllegalStateException.class;

	String message() default "";
}
