// Working replacement, written for this project, of the maker's external-call library (it can't
// be had): the description of one parameter of an external call.
package com.norsavia.extcall;

import java.io.Serializable;

public class CallParamInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;
	private final ExtValueType valueType;
	private final boolean optional;
	private final boolean useGriffinVariable;
	private final String defaultValue;
	private final String[] enumValues;
	private final String fileExt;
	private final String fileExtDesc;
	private final double minValue;
	private final double maxValue;
	private final double stepValue;

	/** No enum values, no file extension, and no min, max or step (NaN). */
	public CallParamInfo(String name, String description, ExtValueType valueType, boolean optional,
			boolean useGriffinVariable, String defaultValue) {
		this(name, description, valueType, optional, useGriffinVariable, defaultValue, null, null, null,
				Double.NaN, Double.NaN, Double.NaN);
	}

	public CallParamInfo(String name, String description, ExtValueType valueType, boolean optional,
			boolean useGriffinVariable, String defaultValue, String[] enumValues, String fileExt,
			String fileExtDesc, double minValue, double maxValue, double stepValue) {
		this.name = name;
		this.description = description;
		this.valueType = valueType;
		this.optional = optional;
		this.useGriffinVariable = useGriffinVariable;
		this.defaultValue = defaultValue;
		this.enumValues = enumValues;
		this.fileExt = fileExt;
		this.fileExtDesc = fileExtDesc;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.stepValue = stepValue;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ExtValueType getValueType() {
		return valueType;
	}

	public boolean isOptional() {
		return optional;
	}

	/** True when the value is taken from a design variable rather than typed in. */
	public boolean isUseGriffinVariable() {
		return useGriffinVariable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String[] getEnumValues() {
		return enumValues;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getFileExtDesc() {
		return fileExtDesc;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getStepValue() {
		return stepValue;
	}
}
