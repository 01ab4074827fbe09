package instrument.annotations;

/**
 * The formatting style of a class name.
 */
public enum ClassNameFormat {
	/**
	 * The simple name of a class (without a package name).
	 */
	SIMPLE_NAME,
	/**
	 * The fully-qualified name of a class, which includes a package name, e.g.
	 * <code>java.lang.String</code>.
	 */
	CANONICAL_NAME
}
