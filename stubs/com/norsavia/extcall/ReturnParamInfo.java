// Working replacement, written for this project, of the maker's external-call library (it can't
// be had): the description of one result of an external call.
package com.norsavia.extcall;

import java.io.Serializable;

public class ReturnParamInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final ExtValueType valueType;
	private final String description;

	public ReturnParamInfo(String name, ExtValueType valueType, String description) {
		this.name = name;
		this.valueType = valueType;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public ExtValueType getValueType() {
		return valueType;
	}

	public String getDescription() {
		return description;
	}
}
