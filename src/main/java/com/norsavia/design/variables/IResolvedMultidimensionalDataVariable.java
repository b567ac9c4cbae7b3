package com.norsavia.design.variables;

import org.json.JSONArray;

/**
 *
 * An resolved variable representing multi-dimensional data (eg. JSON array)
 */
public interface IResolvedMultidimensionalDataVariable {

    public String getName();

    /**
     * Reads and writes the whole JSON array at once, not a single element.
     */
    public JSONArray getJSONData() throws Exception;

    public void setJSONData(JSONArray value) throws Exception;

    public boolean isValid();
}
