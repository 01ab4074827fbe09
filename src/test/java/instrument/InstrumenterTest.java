/*
 * Instruments copies of the compiled sample classes in a temporary folder and loads the rewritten
 * Sample fresh before each test. The tests check the messages it logs, the exceptions it throws,
 * its stack dump and the copied files' timestamps.
 */
package instrument;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.net.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Tests {@link Instrumenter} on the class files of {@code sample.Sample}, copied to a temporary folder.
 */
public class InstrumenterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Logger logger = Logger.getLogger("sample.Sample");
    private final List<String> messages = new ArrayList<>();
    private File classes;
    private Object sample;

    @Before
    public void instrument() throws Exception {
	classes = folder.newFolder("sample");
	// The copies go under a folder named sample to match the package, and each gets timestamp 0 so
	// a rewrite shows up.
	for (File file : new File("target/test-classes/sample").listFiles()) {
	    Files.copy(file.toPath(), new File(classes, file.getName()).toPath()).toFile().setLastModified(0);
	}
	Instrumenter.main(new String[] { folder.getRoot().getPath() });
	URL[] path = { folder.getRoot().toURI().toURL(), new File("target/classes").toURI().toURL() };
	// With a null parent, Sample comes from the instrumented copies and not from the test class
	// path; target/classes supplies the builder and the annotations.
	sample = new URLClassLoader(path, null).loadClass("sample.Sample").getConstructor().newInstance();
	// java.util.logging shares loggers by name across the JVM, so this handler receives what the
	// instrumented Sample logs under sample.Sample.
	logger.addHandler(new Handler() {
	    public void publish(LogRecord record) {
		messages.add(record.getMessage());
	    }

	    public void flush() {
	    }

	    public void close() {
	    }
	});
    }

    private Object call(String method) throws Exception {
	return sample.getClass().getMethod(method).invoke(sample);
    }

    @Test
    public void logsMethodEnter() throws Exception {
	((Comparable<Object>) sample).compareTo(sample);
	sample.getClass().getMethod("add", long.class, String.class).invoke(sample, 1L, null);
	call("skipped");
	assertEquals(List.of("ENTER Sample#compareTo()", "ENTER sample.Sample#add(n=1, text=null)"), messages);
    }

    @Test
    public void throwsException() throws Exception {
	assertEquals("sample.Sample$Failure: a \"b\" \\c",
		assertThrows(InvocationTargetException.class, () -> call("fail")).getCause().toString());
	// The default exception gets an empty message, hence the trailing colon and space.
	assertEquals("java.lang.IllegalStateException: ",
		assertThrows(InvocationTargetException.class, () -> call("failDefault")).getCause().toString());
    }

    @Test
    public void dumpsStackTrace() throws Exception {
	PrintStream err = System.err;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	System.setErr(new PrintStream(out));
	assertEquals(1, call("dump"));
	System.setErr(err);
	assertTrue(out.toString().contains("at sample.Sample.dump("));
    }

    @Test
    public void leavesFilesAsTheyWere() throws Exception {
	// Failure is marked DoNotInstrument, so the first run never rewrote it; Sample.class was
	// rewritten, so it is reset to show that the second run skips the marked class.
	assertEquals(0, new File(classes, "Sample$Failure.class").lastModified());
	new File(classes, "Sample.class").setLastModified(0);
	Instrumenter.main(new String[] { folder.getRoot().getPath() });
	for (File file : classes.listFiles()) {
	    assertEquals(0, file.lastModified());
	}
    }
}
