package sample;

import instrument.annotations.*;

/**
 * An annotated class that the test of {@code instrument.Instrumenter} instruments.
 */
public class Sample implements Comparable<Sample> {

    /**
     * Comparable gives this method a bridge, so the test can check that only one message is
     * logged.
     */
    @LogMethodEnter
    public int compareTo(Sample other) {
	return 0;
    }

    /**
     * The long argument tests the two-slot parameter counting.
     */
    @LogMethodEnter(includeArguments = true, classNameFormat = ClassNameFormat.CANONICAL_NAME)
    public void add(long n, String text) {
    }

    /**
     * DoNotInstrument takes precedence over LogMethodEnter.
     */
    @LogMethodEnter
    @DoNotInstrument
    public void skipped() {
    }

    /**
     * The quote and backslash test escaping; Failure lives in a class being instrumented.
     */
    @ThrowExceptionIfUsed(exceptionClass = Failure.class, message = "a \"b\" \\c")
    public void fail() {
	// Never reached once the inserted throw runs first.
	throw new UnsupportedOperationException();
    }

    @ThrowExceptionIfUsed
    public void failDefault() {
    }

    @DumpStackTrace
    public int dump() {
	return 1;
    }

    /** The sample's own exception class, and a class left as it is. */
    @DoNotInstrument
    public static class Failure extends RuntimeException {

	/**
	 * The class is DoNotInstrument, so this stays uninstrumented.
	 */
	@DumpStackTrace
	public Failure(String message) {
	    super(message);
	}
    }
}
