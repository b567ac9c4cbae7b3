/*
 * ProxyNumberVariable stores only the unique name of another number variable and forwards every
 * value and status call to it. On first use each accessor looks the name up through the owner
 * bean's design and keeps the result in a transient field, so later calls skip the lookup until
 * the name changes. Getters on an unbound proxy return fixed placeholders, value -99999 and status
 * 2, instead of resolving. Any failure during lookup or access is rethrown with this variable's
 * unique name. After deserialization, readResolve rebuilds the target name from the deprecated
 * fields.
 */
package com.norsavia.design;

import com.norsavia.common.Data;
import com.norsavia.design.variables.IResolvedNumberVariable;

import java.io.Serializable;
import java.util.Date;

/**
 * ProxyNumberVariable contains a reference name of a target NumberVariableRuntime 
 *
 */
public class ProxyNumberVariable  extends DesignVariable implements INumberVariable, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Empty constructor needed for reflective instantiation for serialized objects
	 */
	public ProxyNumberVariable() {
	}
	
	/**
	 * Constructs a ProxyNumberVariable with the specified owner, name, description, and target variable's unique name.
	 * @param owner
	 * @param name
	 * @param targetVariableName
	 * @param description
	 */
	public ProxyNumberVariable(GAppBean owner, String name, String targetVariableName, String description) {
		super(owner, name, description); 
		// Only the name is stored here; the target is looked up later, on the first value or
		// status access, through ownerBean.getDesign().
		this.targetVariableName = targetVariableName;
		type = NUMBER_TYPE;
	}
	
	/**
	 * Resolves the deserialized target
	 */
	private Object readResolve() {
	   // The name is rebuilt only when the stream carried none. The array form wins, so
	   // targetArrayName "Temps" with targetArrayIndexString "3" gives "Temps[3]"; otherwise the
	   // deprecated variable reference supplies its unique name.
	   if(targetVariableName == null) {
         if(targetArrayName != null && targetArrayIndexString != null) {
            targetVariableName = targetArrayName + "[" + targetArrayIndexString + "]";
         } else if(variable != null) {
            targetVariableName = variable.getUniqueName();
         }
	   }
		return this;
	}
	
	/**
	 * @deprecated Replaced by targetVariableName
	 */
    @Deprecated
    protected INumberVariable variable = null;
    
    /**
     * Unique name of target variable in this GAppBean
     */
    protected String targetVariableName;
    
    /**
     * @deprecated Replaced by targetVariableName
     */
    @Deprecated
    protected String targetArrayName;
    
    /**
     * @deprecated Replaced by targetVariableName
     */
    @Deprecated
    protected String targetArrayIndexString;
    
    /**
     * Runtime only reference to a target number variable runtime
     */
    transient IResolvedNumberVariable resolvedTargetVariable;

	public String getTargetVariableName() {
	   return targetVariableName;
    }

    public void setTargetVariableName(String targetVariableName) {
        this.targetVariableName = targetVariableName;
        // Clearing the cached target makes the next access resolve the new name; without this,
        // calls would keep reaching the old target.
        resolvedTargetVariable = null;
    }

	/**
	 * A variable is bound if it specifies the name of a target variable.
	 */
	private boolean isBound() {
		return targetVariableName != null;
	}
	
	public int getIntValue() throws Exception {
		// An unbound proxy returns a placeholder rather than trying to resolve a null name.
		if (!isBound())
			return -99999;    // invalid
		try {
			if (resolvedTargetVariable == null) {
				  // The resolved target is cached; being transient, it is null again after
				  // deserialization and is looked up once more on first use.
				  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
			return resolvedTargetVariable.getNumberValue().getIntValue();
		} catch (Exception ex) {
			// Lookup and access failures share one wrapper that names this proxy and keeps the
			// original exception as its cause.
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
	}

	public void setIntValue(int val) throws Exception {
		try {
			if(resolvedTargetVariable == null ) {
                  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
            // The write always carries status 0 and the current time, so it also resets any status
            // the target held.
            resolvedTargetVariable.setNumberValue(new Data(new Date().getTime(), val, 0));
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
	}

	public double getDoubleValue() throws Exception {
		if (!isBound())
			return -99999.0;   // invalid
		try {
			if (resolvedTargetVariable == null) {
				  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
			return resolvedTargetVariable.getNumberValue().getDoubleValue();
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
	}
	
	public void setDoubleValue(double val) throws Exception {
		try {
			if(resolvedTargetVariable == null ) {
                  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
            resolvedTargetVariable.setNumberValue(new Data(new Date().getTime(), val, 0));
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
	}

	public int getStatus() throws Exception {
		if (!isBound())
			return 2;   // invalid
		try {
			if (resolvedTargetVariable == null) {
				  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
			return resolvedTargetVariable.getNumberValue().getStatus();
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
	}

	public void setStatus(int status) throws Exception {
		try {
			if(resolvedTargetVariable == null ) {
                  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
            // Only the status is changed here, through the target's own setStatus, leaving its
            // value alone.
            resolvedTargetVariable.setStatus(status);
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
	}
	
	public Data getData() throws Exception {
		// Unbound proxies report the -99999.0 placeholder with status 2 inside a fresh Data
		// object.
		if (!isBound())
			return new Data(new Date().getTime(), -99999.0, 2);
		try {
			if (resolvedTargetVariable == null) {
				  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
			// The Data from getNumberValue is passed back as received, not rebuilt with a new
			// timestamp.
			return resolvedTargetVariable.getNumberValue();
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
    }

	public void setData(Data value) throws Exception {
		try {
			if(resolvedTargetVariable == null ) {
                  resolvedTargetVariable = ownerBean.getDesign().resolveNumberVariable(targetVariableName);
			}
            resolvedTargetVariable.setNumberValue(value);
		} catch (Exception ex) {
			throw new Exception("Variable " + getUniqueName() + " points to invalid target variable", ex);
		}
    }
	
	public boolean isValid() {
		// This uses the same test as isBound: only that a name is set, not that the name resolves
		// to an existing variable.
		return targetVariableName != null;
	}
}
