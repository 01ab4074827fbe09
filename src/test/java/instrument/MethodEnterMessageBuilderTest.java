/*
 * Checks the ENTER Class#method(name=value, ...) text that MethodEnterMessageBuilder produces with
 * and without a class name. It also checks that the builder refuses a second class name, a second
 * method and a null class name.
 */
package instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Tests the messages of {@link MethodEnterMessageBuilder} and its checks.
 */
public class MethodEnterMessageBuilderTest {

    @Test
    public void buildsMessages() {
	assertEquals("ENTER Shop#buy(item=milk, note=null)", new MethodEnterMessageBuilder().addClassName("Shop")
		.addMethod("buy").addArgument("item", "milk").addArgument("note", null).toString());
	// Without a class name the message has neither the name nor the '#'.
	assertEquals("ENTER buy()", new MethodEnterMessageBuilder().addMethod("buy").toString());
    }

    @Test
    public void checksNames() {
	MethodEnterMessageBuilder builder = new MethodEnterMessageBuilder().addClassName("Shop").addMethod("buy");
	assertThrows(IllegalStateException.class, () -> builder.addClassName("Shop"));
	assertThrows(IllegalStateException.class, () -> builder.addMethod("buy"));
	assertThrows(NullPointerException.class, () -> new MethodEnterMessageBuilder().addClassName(null));
    }
}
