/*
 * Presents a numeric expression over design variables as a read-only number variable. The
 * constructor only validates: it parses the text with an unnamed calculator and rejects unknown
 * keywords and any argument the design does not accept as a number variable. Each read calls
 * compute, which compiles the expression on first use, resolves and caches its argument variables,
 * reads their current values and evaluates. A bad argument value yields the bad marker instead of
 * a result. The setters throw, since an expression holds no stored value.
 */
package com.norsavia.design.expressions;

import com.norsavia.common.Data;
import com.norsavia.design.Design;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.utils.DoubleMath;

import java.util.concurrent.atomic.AtomicLong;

public class ResolvedNumericExpression implements IResolvedNumberVariable {

	Design design;
	String expression;
	transient CompiledNumericCalculator compiledCalc = null;
	transient IResolvedNumberVariable[] resolvedArguments = null;
	
	// provide unique class names for generated calculator classes
	private final static AtomicLong COUNTER = new AtomicLong();

	/**
	 * Names differ on every call because the shared counter advances atomically; the hex form of a
	 * random double's bits is appended as well.
	 */
	public static String uniqueClassName(String baseclassname) {
		// base name plus a counter and a random suffix
		return baseclassname + "$Gen$" + COUNTER.getAndIncrement() +
	           "$" + Long.toHexString(Double.doubleToLongBits(Math.random()));
	}

	private String name;	

	public ResolvedNumericExpression(Design design, String expression) throws Exception {
		this.design = design;
		this.expression = expression;
		
		CompiledNumericCalculator verifyCalc = new CompiledNumericCalculator(null, expression);
		if (verifyCalc.getUnknownKeywords().length > 0)
			throw new Exception("Invalid Expression: " + expression);
		
		// now verify arguments exists
		String[] args = verifyCalc.getArguments();
		for (String arg : args) {
			if (!design.isValidNumberVariable(arg, false))
				throw new Exception("Invalid Expression: " + expression);
		}
	}
	
	private double compute() throws Exception {
		// Recompiles when nothing is compiled yet or when the trimmed expression text no longer
		// matches the compiled one; each compile takes a fresh generated class name, which getName
		// then reports.
		if (compiledCalc == null || !compiledCalc.getExpression().trim().equals(expression.trim())) {
			name = uniqueClassName("Expression");
			compiledCalc = new CompiledNumericCalculator(name, expression);
			compiledCalc.compile();
		}
		
		// Arguments are resolved once and then cached; a variable that resolves to this expression
		// itself is rejected as recursion.
		if (resolvedArguments == null) {
			String[] args = compiledCalc.getArguments();
			resolvedArguments = new IResolvedNumberVariable[args.length];
			for (int i=0; i < args.length; i++) {
				resolvedArguments[i] = design.resolveNumberVariable(args[i]);
				if (resolvedArguments[i] == this)
					throw new Exception("Recursive reference detected in expression");
			}
		}
		
		double[] argValues = new double[resolvedArguments.length];
		for (int i=0; i < resolvedArguments.length; i++) {
			if (resolvedArguments[i] == this)
				throw new Exception("Recursive reference detected in expression");
			
			argValues[i] = resolvedArguments[i].getDoubleValueOrBad();
			// A single bad argument ends evaluation early with the bad marker, so the calculator
			// never receives it.
			if (DoubleMath.IsBad(argValues[i])) {
				return -99999.0;
			}
		}
		
		return compiledCalc.calculate(argValues);
	}
	
	@Override
	public Data getNumberValue() throws Exception {
		
		double value = compute();
		
		// In case of bad value use bad data to generate error by outer expression
		if (DoubleMath.IsBad(value))
			return new Data(); /// Default bad value
		else
			return new Data(value);
	}

	@Override
	public double getDoubleValueOrBad() throws Exception {
		
		double value = compute();
		
		// In case of bad value return the bad marker value
		if (DoubleMath.IsBad(value))
			return -99999.0;
		else
			return value;
	}
	
	@Override
	public void setNumberValue(Data data) throws Exception {
		throw new Exception("Invalid operation: Cannot set value of an expression");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getStatus() throws Exception {
		return getNumberValue().getStatus();
	}

	@Override
	public void setStatus(int status) throws Exception {
		throw new Exception("Invalid operation: Cannot set status of an expression");
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
