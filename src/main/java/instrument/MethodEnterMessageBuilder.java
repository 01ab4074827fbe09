package instrument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a builder class to construct contents of method-enter log messages.
 * These messages have the following format:
 * 
 * <pre>
 * ENTER [<classname>][#<methodname>([<arguments list>])]
 * 
 * arguments list = <name1>=<value1>, <name2>=<value2>, ..., <namen>=<valuen>
 * </pre>
 * 
 * Elements in square brackets are optional. If there is no class name, the
 * method name is separated from "ENTER" by a space instead of '#'.
 */
public class MethodEnterMessageBuilder {

    private String className;
    private String methodName;
    /**
     * Insertion order fixes the printed argument order. Re-adding a name replaces its value but
     * keeps its first position.
     */
    private Map<String, String> arguments = new LinkedHashMap<String, String>();

    /**
     * Specifies the class name.
     */
    public MethodEnterMessageBuilder addClassName(String className) {
	// Each name may be set only once, and a second call throws. A null argument throws only after
	// this check, so the field stays unset.
	checkState(this.className == null, "The class name is already set: " + this.className);
	this.className = checkNotNull(className);
	return this;
    }

    /**
     * Specifies the method name.
     */
    public MethodEnterMessageBuilder addMethod(String methodName) {
	checkState(this.methodName == null, "The method name is already set: " + this.methodName);
	this.methodName = checkNotNull(methodName);
	return this;
    }

    /**
     * Adds a single argument to the arguments list. The given value is converted
     * to a string using the <code>toString</code> method. If value is
     * <code>null</code>, "null" string is inserted.
     */
    public MethodEnterMessageBuilder addArgument(String name, Object value) {
	// A null value is stored as the text "null", so it prints like any other value.
	arguments.put(name, value != null ? value.toString() : "null");
	return this;
    }

    private static <T> T checkNotNull(T reference) {
	if (reference == null) {
	    throw new NullPointerException();
	}
	return reference;
    }

    private static void checkState(boolean condition, String message) {
	if (!condition) {
	    throw new IllegalStateException(message);
	}
    }

    /**
     * Creates a method-enter message string according to the specified format.
     */
    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("ENTER");
	appendClassName(sb);
	appendMethod(sb);
	return sb.toString();
    }

    private void appendClassName(StringBuilder sb) {
	if (className != null) {
	    sb.append(' ');
	    sb.append(className);
	}
    }

    /**
     * Arguments are printed only when a method name is set, e.g. "ENTER Foo#bar(a=1, b=2)", or
     * "ENTER bar(a=1, b=2)" without a class.
     */
    private void appendMethod(StringBuilder sb) {
	if (methodName != null) {
	    appendDelimiter(sb);
	    sb.append(methodName).append('(');
	    appendArgumentsList(sb);
	    sb.append(')');
	}
    }

    private void appendDelimiter(StringBuilder sb) {
	if (className != null) {
	    sb.append('#');
	}
	else {
	    sb.append(' ');
	}
    }

    private void appendArgumentsList(StringBuilder sb) {
	boolean firstArgument = true;
	for (Map.Entry<String, String> e : arguments.entrySet()) {
	    if (!firstArgument) {
		sb.append(", ");
	    }
	    sb.append(e.getKey()).append("=").append(e.getValue());
	    firstArgument = false;
	}
    }

}
