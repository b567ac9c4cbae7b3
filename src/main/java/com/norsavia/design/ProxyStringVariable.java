package com.norsavia.design;

import com.norsavia.design.variables.IResolvedStringVariable;

import java.io.Serializable;

/**
 * A proxy variable for another variable.
 *
 */
public class ProxyStringVariable extends DesignVariable implements IStringVariable, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	protected String targetVariableName;
	//cached reference to target variable
	transient IResolvedStringVariable resolvedTargetVariable;
	
	//old array referencing properties, concatenated into the target variable name on load
	@Deprecated
	protected String targetArrayName;
	@Deprecated
	protected String targetArrayIndexString;
	
	
	public ProxyStringVariable() {
	}

	public ProxyStringVariable(GAppBean owner, String name, String targetVariableName, String description) {
		super(owner, name, description);
		this.targetVariableName = targetVariableName;
		this.type = STRING_TYPE;
	}
	
	/**
	 * Runs on deserialization. Array fields "a" and index "2" become the name "a[2]". Nothing is
	 * rebuilt when a name is already set or either array field is missing.
	 */
	private Object readResolve() {
		if(targetVariableName==null && targetArrayName!=null && targetArrayIndexString!=null) {
			targetVariableName = targetArrayName+"["+targetArrayIndexString+"]";
		}
		return this;
	}

	/**
	 * Get the target variable name
	 * 
	 * @return a <code>String</code> value
	 */
	public String getTargetVariableName() {
		return targetVariableName;
	}

	/**
	 * Sets the target variable name
	 * 
	 * @param targetVariableName
	 *            a <code>String</code> value
	 */
	public void setTargetVariableName(String targetVariableName){
		this.targetVariableName = targetVariableName;
		resolvedTargetVariable = null;
	}

	/**
	 * Get the String value of the target variable
	 * 
	 * @return a <code>String</code> value
	 * @exception Exception
	 */
	@Override
	public String getStringValue() throws Exception {
		// A proxy with no target name reads as an empty string instead of failing.
		if(targetVariableName==null )
			return "";
		
		try {
			// The resolved target is cached in a transient field, so it is looked up once per
			// target name and again after reloading.
			if(resolvedTargetVariable==null)
				resolvedTargetVariable = ownerBean.getDesign().resolveStringVariable(targetVariableName);
			return resolvedTargetVariable.getStringValue();
		} catch (Exception ex) {
			// Any failure, from lookup or from the target itself, is rethrown with this proxy's
			// unique name and the original as cause.
			throw new Exception("Proxy String Variable " + getUniqueName()
					+ " points to invalid target variable", ex ) ;
	}
	}

	/**
	 * Set the String value of the target variable
	 * 
	 * @param val
	 *            a <code>String</code> value
	 * @exception Exception
	 */
	@Override
	public void setStringValue(String val) throws Exception {
		try {
			if(resolvedTargetVariable==null)
				resolvedTargetVariable = ownerBean.getDesign().resolveStringVariable(targetVariableName);
			resolvedTargetVariable.setStringValue(val);
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName()	+ " points to invalid target variable", ex);
		}
	}
	
	/**
	 * verify that the proxy is properly connected
	 * @return
	 */
	public boolean isValid(){
		// Only checks that a name is set. It does not resolve the name, so a true result does not
		// mean the target exists.
		return targetVariableName != null;
		
	}

	@Override
	public int getStatus() {
		// Until a get or set has resolved the target, status is 2. The same value is returned when
		// the target's getStatus throws.
		if(resolvedTargetVariable==null)
			return 2; //TODO: hookup initial resolution
		try {
			return resolvedTargetVariable.getStatus();
		} catch (Exception e) {
			return 2;
		}
	}

	@Override
	public void setStatus(int status) {
		// The target is resolved on first use, as for values. Without a target name the status is
		// dropped. Exceptions from the lookup or the target are swallowed.
		if(targetVariableName!=null) {
			try {
				if(resolvedTargetVariable==null)
					resolvedTargetVariable = ownerBean.getDesign().resolveStringVariable(targetVariableName);
				resolvedTargetVariable.setStatus(status);
			} catch (Exception ex) {}
		}
	}

}
