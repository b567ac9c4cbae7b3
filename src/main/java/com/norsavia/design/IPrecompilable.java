package com.norsavia.design;

import java.util.Map;

/**
 * A resource whose source code can be precompiled.
 * The resource implementation provides the original source code, the
 * syntax of which is determined by the resource specific type.
 *
 */
public interface IPrecompilable {

	/**
	 * Returns a map of the currently defined source code that GApp bean runtime requires to register the class(es)
	 * Typically a JavaScript bean has script source code and the java.util.Map contains a single name=script object pair.
	 * @return
	 */
	public Map<String, String> getSourceToCompile();	
}
