/*
 * Turns an arithmetic expression over design variables into a compiled Java class. The constructor
 * runs a recursive descent parser (sum, product, unary, primary) that advances the shared pos
 * field and returns Java source text. Along the way it collects dotted variable references into
 * arguments and undeclared names into unknownKeywords. compile() wraps that text in a class,
 * compiles it in memory with the system compiler, defines it through a child class loader and
 * keeps the instance that calculate delegates to. Callers construct, then compile, then calculate,
 * passing values in the order of getArguments.
 */
package com.norsavia.design.expressions;

import com.norsavia.design.SourcePrintStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * Numeric calculator for an expression over design variables. The constructor parses the text;
 * compile() generates a class (no package) implementing INumericCalculator, compiles it in memory
 * and loads it. Each distinct variable reference becomes arguments[i], in order of first use.
 */
public class CompiledNumericCalculator implements INumericCalculator {

	/**
	 * Consulted only through isJavaKeyword; the parser itself does not check names against this
	 * set.
	 */
	private static final Set<String> JAVA_KEYWORDS = new HashSet<>(Arrays.asList(
			"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
			"const", "continue", "default", "do", "double", "else", "enum", "extends", "final",
			"finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
			"interface", "long", "native", "new", "package", "private", "protected", "public",
			"return", "short", "static", "strictfp", "super", "switch", "synchronized", "this",
			"throw", "throws", "transient", "try", "void", "volatile", "while", "_",
			"true", "false", "null"));

	private static final Set<String> MATH_FUNCTIONS = new HashSet<>();
	static {
		// Takes every public static method name of java.lang.Math, with overloads collapsed into
		// one entry, so abs, max and pow each count as known.
		for (Method method : Math.class.getMethods()) {
			if (Modifier.isStatic(method.getModifiers()))
				MATH_FUNCTIONS.add(method.getName());
		}
	}

	private final String className;
	private final String expression;
	private final List<String> arguments = new ArrayList<>();
	private final List<String> unknownKeywords = new ArrayList<>();
	private final String javaExpression;
	/**
	 * Set only by compile(), and null until then.
	 */
	private INumericCalculator calculator = null;

	// parser position in the expression text
	private int pos = 0;

	/**
	 * Parses the expression; throws an Exception for malformed text. A null class name is allowed
	 * when the calculator is only used to check the expression.
	 */
	public CompiledNumericCalculator(String className, String expression) throws Exception {
		this.className = className;
		this.expression = expression;
		// Parsing starts at pos 0 and the whole text must form one sum.
		javaExpression = parseSum();
		// Trailing text after a complete sum is an error: "1 2" parses 1 and then fails at the 2.
		skipSpaces();
		if (pos < expression.length())
			throw error("Unexpected '" + expression.charAt(pos) + "'");
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Distinct variable references (subscripts included) in order of first use.
	 */
	public String[] getArguments() {
		return arguments.toArray(new String[0]);
	}

	/**
	 * Bare identifiers that are neither a Math function call nor a Math constant.
	 */
	public String[] getUnknownKeywords() {
		return unknownKeywords.toArray(new String[0]);
	}

	public static boolean isJavaKeyword(String word) {
		return JAVA_KEYWORDS.contains(word);
	}

	public static boolean isMathFunction(String name) {
		return MATH_FUNCTIONS.contains(name);
	}

	/**
	 * Generates, compiles and loads the calculator class.
	 */
	public void compile() throws Exception {
		ByteArrayOutputStream sourceBytes = new ByteArrayOutputStream();
		SourcePrintStream out = new SourcePrintStream(sourceBytes);
		// className must be a plain Java identifier, because the generated class is declared
		// top-level in the default package.
		out.println("public class " + className + " implements " + INumericCalculator.class.getName() + " {");
		out.indent();
		out.println("@Override");
		out.println("public double calculate(double[] arguments) {");
		out.indent();
		// For "Counter.Count * 2 + 1" this prints return arguments[0] * 2d + 1d;.
		out.println("return " + javaExpression + ";");
		out.unindent();
		out.println("}");
		out.unindent();
		out.println("}");
		out.close();
		String source = sourceBytes.toString();

		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// ToolProvider returns null when the runtime has no Java compiler, and then no expression
		// can be compiled.
		if (compiler == null)
			throw new Exception("No Java compiler available to compile expression: " + expression);

		// the library classes may not be on java.class.path (manifest-only jar, other class loader)
		String classpath = System.getProperty("java.class.path");
		CodeSource codeSource = INumericCalculator.class.getProtectionDomain().getCodeSource();
		if (codeSource != null && codeSource.getLocation() != null)
			classpath += File.pathSeparator + Paths.get(codeSource.getLocation().toURI()).toString();

		// The string: URI only names the source for diagnostics. getCharContent hands the
		// generated text straight to the compiler, so no source file is written.
		JavaFileObject sourceFile = new SimpleJavaFileObject(URI.create("string:///" + className + ".java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}
		};

		Map<String, ByteArrayOutputStream> classBytes = new HashMap<>();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		JavaFileManager fileManager = new ForwardingJavaFileManager<JavaFileManager>(compiler.getStandardFileManager(diagnostics, null, null)) {
			@Override
			public JavaFileObject getJavaFileForOutput(Location location, String name, JavaFileObject.Kind kind, FileObject sibling) {
				// Each class the compiler emits goes into classBytes under its binary name instead
				// of a file. Here that name is just className, because the source has no package
				// and no nested classes.
				return new SimpleJavaFileObject(URI.create("mem:///" + name.replace('.', '/') + kind.extension), kind) {
					@Override
					public OutputStream openOutputStream() {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						classBytes.put(name, bytes);
						return bytes;
					}
				};
			}
		};

		boolean compiled;
		try {
			// -proc:none turns off annotation processing. call() returns false when the source has
			// errors, and every collected diagnostic is then added to the exception below.
			compiled = compiler.getTask(null, fileManager, diagnostics, Arrays.asList("-classpath", classpath, "-proc:none"),
					null, Arrays.asList(sourceFile)).call();
		} finally {
			// Closing in finally releases the standard file manager even when the compiler throws.
			fileManager.close();
		}
		if (!compiled) {
			StringBuilder message = new StringBuilder("Cannot compile expression: " + expression);
			for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics())
				message.append('\n').append(diagnostic.toString());
			throw new Exception(message.toString());
		}

		// The parent is this class's loader, so INumericCalculator resolves to the same type in
		// the generated class as here; the cast below needs that.
		ClassLoader loader = new ClassLoader(CompiledNumericCalculator.class.getClassLoader()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				// Only names the compiler produced are found here; loadClass asks the parent
				// first, so library and JDK classes never reach this method.
				ByteArrayOutputStream bytes = classBytes.get(name);
				if (bytes == null)
					throw new ClassNotFoundException(name);
				byte[] data = bytes.toByteArray();
				return defineClass(name, data, 0, data.length);
			}
		};
		// Relies on the implicit public no-argument constructor of the generated class. Each
		// compile() makes a new loader, so every compiled class is separate.
		calculator = (INumericCalculator) loader.loadClass(className).getDeclaredConstructor().newInstance();
	}

	/**
	 * Returns the value of the compiled expression; compile() must have been called.
	 */
	@Override
	public double calculate(double[] args) {
		// args must follow getArguments order, since arguments[i] in the generated code reads
		// args[i].
		return calculator.calculate(args);
	}

	// Recursive descent parser; each method returns the Java code of what it parsed.

	private String parseSum() throws Exception {
		String code = parseProduct();
		while (true) {
			skipSpaces();
			if (pos >= expression.length())
				return code;
			char c = expression.charAt(pos);
			if (c != '+' && c != '-')
				return code;
			pos++;
			// Left-associative: each new operand is appended after the code so far, so "a - b - c"
			// keeps Java's left-to-right meaning.
			code = code + " " + c + " " + parseProduct();
		}
	}

	private String parseProduct() throws Exception {
		String code = parseUnary();
		while (true) {
			skipSpaces();
			if (pos >= expression.length())
				return code;
			char c = expression.charAt(pos);
			if (c != '*' && c != '/' && c != '%')
				return code;
			pos++;
			// * / and % bind tighter than + and -, because parseSum calls this method for each of
			// its operands.
			code = code + " " + c + " " + parseUnary();
		}
	}

	private String parseUnary() throws Exception {
		skipSpaces();
		if (pos < expression.length() && expression.charAt(pos) == '-') {
			pos++;
			// The parentheses keep "- -x" from becoming the Java decrement --x; it becomes (-(-x))
			// instead.
			return "(-" + parseUnary() + ")";
		}
		if (pos < expression.length() && expression.charAt(pos) == '+') {
			pos++;
			// Unary plus adds nothing to the code and is dropped.
			return parseUnary();
		}
		return parsePrimary();
	}

	private String parsePrimary() throws Exception {
		skipSpaces();
		if (pos >= expression.length())
			throw error("Unexpected end of expression");
		char c = expression.charAt(pos);
		if (c == '(') {
			pos++;
			String code = parseSum();
			expect(')');
			// The parentheses are copied through, so grouping in the generated code matches the
			// input.
			return "(" + code + ")";
		}
		// A leading dot counts as a number only when a digit follows, so ".5" is a number while a
		// lone "." falls through to the error below.
		if (isDigit(c) || (c == '.' && pos + 1 < expression.length() && isDigit(expression.charAt(pos + 1))))
			return parseNumber();
		if (Character.isJavaIdentifierStart(c))
			return parseName();
		// Any other character, such as '#' or ')', ends parsing here.
		throw error("Unexpected '" + c + "'");
	}

	private String parseNumber() throws Exception {
		int start = pos;
		skipDigits();
		if (pos < expression.length() && expression.charAt(pos) == '.') {
			pos++;
			skipDigits();
		}
		if (pos < expression.length() && (expression.charAt(pos) == 'e' || expression.charAt(pos) == 'E')) {
			pos++;
			if (pos < expression.length() && (expression.charAt(pos) == '+' || expression.charAt(pos) == '-'))
				pos++;
			// An exponent needs at least one digit: "1e" and "1e+" fail, while "1e3" and "2.5E-1"
			// pass.
			if (pos >= expression.length() || !isDigit(expression.charAt(pos)))
				throw error("Malformed number");
			skipDigits();
		}
		// the d suffix keeps all arithmetic in double
		return expression.substring(start, pos) + "d";
	}

	private String parseName() throws Exception {
		int start = pos;
		skipIdentifier();
		boolean dotted = false;
		// A name with at least one dot is a variable reference. A single identifier is a function
		// call, a constant or an unknown name.
		while (pos < expression.length() && expression.charAt(pos) == '.') {
			pos++;
			// Each dot must be followed by another identifier, so "A." and "A.1" both fail.
			if (pos >= expression.length() || !Character.isJavaIdentifierStart(expression.charAt(pos)))
				throw error("Malformed variable name");
			skipIdentifier();
			dotted = true;
		}

		if (dotted) {
			// subscripts are kept as text; the design resolves their contents
			while (pos < expression.length() && expression.charAt(pos) == '[') {
				// Brackets are matched by depth, so nested subscripts stay in one reference:
				// "A.B[C.D[1]]" is consumed through its last ']'. Several subscripts in a row, as
				// in A.B[1][2], are all taken.
				int depth = 0;
				do {
					char c = expression.charAt(pos++);
					if (c == '[')
						depth++;
					else if (c == ']')
						depth--;
				} while (depth > 0 && pos < expression.length());
				// The text ended inside a subscript, as in "A.B[1".
				if (depth > 0)
					throw error("Unbalanced brackets");
			}
			String argument = expression.substring(start, pos);
			// Matching is by exact text, so repeats share one slot: "A.B + A.B * C.D" gives
			// arguments [A.B, C.D] and code arguments[0] + arguments[0] * arguments[1]. "A.B[1]"
			// and "A.B[ 1 ]" get separate slots.
			int index = arguments.indexOf(argument);
			if (index < 0) {
				index = arguments.size();
				arguments.add(argument);
			}
			return "arguments[" + index + "]";
		}

		String name = expression.substring(start, pos);
		skipSpaces();
		// A following '(' makes the name a call. Spaces may come before it, as in "max (a, b)".
		if (pos < expression.length() && expression.charAt(pos) == '(') {
			pos++;
			List<String> parameters = new ArrayList<>();
			skipSpaces();
			// Empty parentheses give a call with no parameters, as in random().
			if (pos < expression.length() && expression.charAt(pos) == ')') {
				pos++;
			} else {
				while (true) {
					parameters.add(parseSum());
					skipSpaces();
					if (pos < expression.length() && expression.charAt(pos) == ',') {
						pos++;
						continue;
					}
					expect(')');
					break;
				}
			}
			// Every call is emitted as Math.name. A name that is not a static method of Math is
			// recorded as unknown, and compile() will then fail on it.
			if (!isMathFunction(name))
				addUnknownKeyword(name);
			return "Math." + name + "(" + String.join(", ", parameters) + ")";
		}
		// Only PI and E are taken as Math constants.
		if (name.equals("PI") || name.equals("E"))
			return "Math." + name;
		// Any other bare name is emitted unchanged and recorded as unknown; the generated class
		// declares nothing by that name.
		addUnknownKeyword(name);
		return name;
	}

	private void addUnknownKeyword(String name) {
		if (!unknownKeywords.contains(name))
			unknownKeywords.add(name);
	}

	private void expect(char c) throws Exception {
		skipSpaces();
		if (pos >= expression.length() || expression.charAt(pos) != c)
			throw error("Expected '" + c + "'");
		pos++;
	}

	private void skipSpaces() {
		while (pos < expression.length() && Character.isWhitespace(expression.charAt(pos)))
			pos++;
	}

	private void skipDigits() {
		while (pos < expression.length() && isDigit(expression.charAt(pos)))
			pos++;
	}

	private void skipIdentifier() {
		// Steps over the first character without testing it, because callers have already checked
		// that it can start an identifier.
		pos++;
		while (pos < expression.length() && Character.isJavaIdentifierPart(expression.charAt(pos)))
			pos++;
	}

	/**
	 * Only ASCII digits count; Character.isDigit would also accept digits from other scripts,
	 * which Java number literals do not allow.
	 */
	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private Exception error(String message) {
		// pos is where the parser stopped, counted from 0, so the message points at the character
		// that failed.
		return new Exception(message + " at position " + pos + " in expression: " + expression);
	}
}
