package instrument.annotations;

/**
 * Requests that the instrumented element dumps its stack trace.
 */
public @interface DumpStackTrace {
}
