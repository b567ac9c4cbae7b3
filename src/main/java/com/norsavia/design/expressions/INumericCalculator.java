/*
 * Maps an array of argument values to one computed double.
 */
package com.norsavia.design.expressions;

public interface INumericCalculator {
	
	double calculate(double[] arguments);

}
