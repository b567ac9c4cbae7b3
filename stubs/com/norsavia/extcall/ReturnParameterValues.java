// Working replacement, written for this project, of the maker's external-call library (it can't
// be had): the values an external call returned, by result name. A missing name gives null.
package com.norsavia.extcall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ReturnParameterValues {
	private final Map<String, Object> values;

	public ReturnParameterValues(Map<String, Object> values) {
		this.values = new HashMap<>(values);
	}

	public Boolean getBooleanValue(String name) {
		return (Boolean) values.get(name);
	}

	public Double getDoubleValue(String name) {
		return (Double) values.get(name);
	}

	public Long getLongValue(String name) {
		return (Long) values.get(name);
	}

	public String getStringValue(String name) {
		return (String) values.get(name);
	}

	public Boolean[] getBooleanArrayValue(String name) {
		return (Boolean[]) values.get(name);
	}

	public Double[] getDoubleArrayValue(String name) {
		return (Double[]) values.get(name);
	}

	public Long[] getLongArrayValue(String name) {
		return (Long[]) values.get(name);
	}

	public String[] getStringArrayValue(String name) {
		return (String[]) values.get(name);
	}

	public Double[][] getDoubleMatrixValue(String name) {
		return (Double[][]) values.get(name);
	}

	public JSONArray getJSONAray(String name) {
		return (JSONArray) values.get(name);
	}
}
