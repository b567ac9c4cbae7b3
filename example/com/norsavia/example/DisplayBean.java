/*
 * A receiver bean. A trigger arriving on its input In leads to show, which reads the number
 * variable named by source from the design. It writes the square, a text form and a rolling
 * three-value history into the bean's own variables.
 */
package com.norsavia.example;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.NumberArrayVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.StringVariable;
import com.norsavia.design.TriggerContext;
import com.norsavia.design.TriggerInput;

/**
 * The example's receiver: its input "In" calls show, which reads the number variable named by
 * source through the design and updates Square, Text and History (the last three values, newest
 * last).
 */
public class DisplayBean extends AbstractGAppBean {
	private static final long serialVersionUID = 1L;

	private String source = "";

	public DisplayBean() {
		setTriggerInputs(new TriggerInput[] {new TriggerInput("In", this, "show")});
		updateDesignVariables();
	}

	/** Builds the variables when the bean has none: when made, and when a .gappj is loaded. */
	@Override
	public void updateDesignVariables() {
		if (getDesignVariables().length == 0) {
			setDesignVariables(new DesignVariable[] {
				new NumberVariable(this, "Square", "the value squared", 0.0),
				new StringVariable(this, "Text", "the value as text", ""),
				new NumberArrayVariable(this, "History", "the last three values", new double[3])
			});
		}
	}

	/**
	 * The input In names this method as "show", so the two must stay in step. The text keeps only
	 * the integer part after the int cast, so 2.7 gives "seen 2".
	 */
	public void show(TriggerContext triggerContext) throws Exception {
		// source must name an existing number variable such as Counter.Count. It is set after
		// construction and stays empty until then.
		double value = getDesign().getNumberVariableValue(source).getDoubleValue();
		((NumberVariable) getNumberVariable("Square")).setDoubleValue(value * value, 0);
		((StringVariable) getStringVariable("Text")).setStringValue("seen " + (int) value, 0);
		NumberArrayVariable history = (NumberArrayVariable) getNumberArrayVariable("History");
		// Shifts the window left by one: with History [1, 2, 3] and value 4 it becomes [2, 3, 4],
		// so the oldest value drops out. A fresh History of three zeros fills from the right.
		history.setDoubleValue(new double[] {history.getDoubleValue(1), history.getDoubleValue(2), value});
	}

	public String getSource() {
		return source;
	}

	/** The number variable to show, as Component.Variable. */
	public void setSource(String source) {
		this.source = source;
	}
}
