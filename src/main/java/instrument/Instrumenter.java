/*
 * Rewrites compiled class files in place so that annotated methods and constructors log their
 * entry, dump the stack or throw before their own body runs. main feeds each .class file under its
 * argument directories to instrument. instrument splices the source built by logCode and throwCode
 * into each eligible behavior. A class is written back only when something was inserted, and such
 * classes are tagged AlreadyInstrumented so later runs skip them.
 */
package instrument;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import instrument.annotations.*;
import javassist.*;
import javassist.bytecode.*;
import javassist.bytecode.annotation.*;

/**
 * The program that applies the annotations to the class files under the directories given as its arguments.
 */
public class Instrumenter {

    public static void main(String[] args) throws Exception {
	// Every directory joins the pool before any class is made, so inserted code can name a class
	// from any of them and still compile.
	ClassPool pool = new ClassPool(true);
	for (String directory : args) {
	    pool.appendClassPath(directory);
	}
	for (String directory : args) {
	    try (Stream<Path> files = Files.walk(Paths.get(directory))) {
		for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
		    CtClass cc = pool.makeClass(new ByteArrayInputStream(Files.readAllBytes(file)));
		    if (instrument(cc)) {
			Files.write(file, cc.toBytecode());
		    }
		}
	    }
	}
    }

    /** Instruments the methods and constructors of a class, and tells whether anything changed. */
    private static boolean instrument(CtClass cc) throws Exception {
	if (cc.hasAnnotation(AlreadyInstrumented.class) || cc.hasAnnotation(DoNotInstrument.class)) {
	    return false;
	}
	boolean changed = false;
	for (CtBehavior behavior : cc.getDeclaredBehaviors()) {
	    // A bridge method carries the annotations of the method that it calls.
	    if (!behavior.hasAnnotation(DoNotInstrument.class) && (behavior.getMethodInfo().getAccessFlags() & AccessFlag.BRIDGE) == 0) {
		// The log call and stack dump come before the throw, so both still happen on a method that
		// is made to fail.
		String code = logCode(cc, behavior) + (behavior.hasAnnotation(DumpStackTrace.class) ? "Thread.dumpStack();" : "")
			+ throwCode(behavior);
		if (!code.isEmpty()) {
		    behavior.insertBefore("{" + code + "}");
		    changed = true;
		}
	    }
	}
	if (changed) {
	    ClassFile file = cc.getClassFile();
	    AnnotationsAttribute attribute = (AnnotationsAttribute) file.getAttribute(AnnotationsAttribute.invisibleTag);
	    // Adding the marker to the class's existing invisible annotations attribute keeps the
	    // annotations already stored in it.
	    attribute = attribute != null ? attribute : new AnnotationsAttribute(file.getConstPool(), AnnotationsAttribute.invisibleTag);
	    attribute.addAnnotation(new Annotation(AlreadyInstrumented.class.getName(), file.getConstPool()));
	    file.addAttribute(attribute);
	}
	return changed;
    }

    private static String logCode(CtClass cc, CtBehavior behavior) throws Exception {
	LogMethodEnter log = (LogMethodEnter) behavior.getAnnotation(LogMethodEnter.class);
	if (log == null) {
	    return "";
	}
	// sample.Sample$Failure becomes sample.Sample.Failure, which is also the logger name; the
	// simple format keeps only what follows the last dot, Failure.
	String name = cc.getName().replace('$', '.');
	String code = "java.util.logging.Logger.getLogger(\"" + name + "\").info(new instrument.MethodEnterMessageBuilder().addClassName(\""
		+ (log.classNameFormat() == ClassNameFormat.CANONICAL_NAME ? name : name.substring(name.lastIndexOf('.') + 1))
		+ "\").addMethod(\"" + behavior.getName() + "\")";
	if (log.includeArguments()) {
	    LocalVariableAttribute names = (LocalVariableAttribute) behavior.getMethodInfo().getCodeAttribute()
		    .getAttribute(LocalVariableAttribute.tag);
	    // Slot 0 holds this in an instance method, and a long or double takes two slots, so in
	    // add(long n, String text) n is slot 1 and text is slot 3.
	    int slot = Modifier.isStatic(behavior.getModifiers()) ? 0 : 1;
	    CtClass[] types = behavior.getParameterTypes();
	    for (int i = 0; i < types.length; i++) {
		// Without a local variable table the names fall back to arg0, arg1 and so on; ($w) boxes
		// primitive arguments.
		code += ".addArgument(\"" + (names != null ? names.variableNameByIndex(slot) : "arg" + i) + "\", ($w) $" + (i + 1) + ")";
		slot += types[i] == CtClass.longType || types[i] == CtClass.doubleType ? 2 : 1;
	    }
	}
	return code + ".toString());";
    }

    private static String throwCode(CtBehavior behavior) throws Exception {
	ThrowExceptionIfUsed exception = (ThrowExceptionIfUsed) behavior.getAnnotation(ThrowExceptionIfUsed.class);
	if (exception == null) {
	    return "";
	}
	// Read from the class file, as it may be a class being instrumented.
	ClassMemberValue exceptionClass = (ClassMemberValue) ((AnnotationsAttribute) behavior.getMethodInfo()
		.getAttribute(AnnotationsAttribute.invisibleTag)).getAnnotation(ThrowExceptionIfUsed.class.getName())
		.getMemberValue("exceptionClass");
	// An annotation left at its default has no exceptionClass value in the class file, so the
	// default class is read through the annotation instead. Backslashes are escaped before quotes
	// so the added escapes aren't doubled: a "b" \c becomes the literal "a \"b\" \\c".
	return "throw new " + (exceptionClass != null ? exceptionClass.getValue() : exception.exceptionClass().getName()) + "(\""
		+ exception.message().replace("\\", "\\\\").replace("\"", "\\\"") + "\");";
    }
}
