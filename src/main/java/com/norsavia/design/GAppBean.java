package com.norsavia.design;

import com.norsavia.common.Data;
import com.norsavia.design.variables.IResolvedMultidimensionalDataVariable;
import com.norsavia.design.variables.IResolvedNumberArrayVariable;
import com.norsavia.design.variables.IResolvedNumberMatrixVariable;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.design.variables.IResolvedStringArrayVariable;
import com.norsavia.design.variables.IResolvedStringMatrixVariable;
import com.norsavia.design.variables.IResolvedStringVariable;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.UUID;

/**
 * GAppBean defines an interface used to control design elements that facilitate execution of the application logic and/or integration to external systems.
 * 
 * GApp Beans provide the user interface to tune the application parameters, store the results of running the application and serves as the integration point to other systems.
 * GApp Beans operate in four view environments:
 * 1. The Design view used to define the application (i.e. tag EasyBus inputs and outputs, database configuration, etc.)
 * 2. The Configuration view used to support the deployment configuration of the design, such as values that only change when connecting to a field instance or different database resources.
 * 3. The Live View used for tuning parameters, read and stored runtime values and interacting with operator.
 * 4. The Documentation view used to document the beans functionality.
 *  
 *
 */
@SuppressWarnings("serial")
public interface GAppBean extends Serializable{	
	
	/**
	 * This method is called when the application is starting to allow the GApp Bean to perform initialization.  The order the applicationStarting method is called for GApp Beans is determined by the application startup wizard.
	 * For GApp Beans added to a design that are not part of the original design, it is called to the list in the order it was added.  This method is called when the application is first started.
	 * @throws Exception This exception will be caught and the bean will be moved to a DISABLED state.
	 */
	public void applicationStarting() throws Exception;

	/**
	 * Called immediately prior to calling applicationRefreshed in response to an application refresh without restart (i.e. resume operation after pause processing).
	 * Order of beans is same as applicationStarting.
	 * 
	 * For internal implementation of other Griffin product beans, it may be unsafe to interact with applications/other beans - should consider initialization as happening at this point.
	 * @throws Exception This exception will be caught and the bean will be moved to a DISABLED state.
	 */
	public void applicationPreRefresh() throws Exception;

	/**
	 * This method is called by the runtime engine when the user has issued a "Refresh Application" function. The refresh is intended to notify the GApp Beans that the application has finished initializing (including the control sequences).
	 * Modules with dependencies on items external to the application (e.g. realtime communcations interfaces) can refresh those values at this point<br>
	 * This includes tag values resulting from a Refresh in the Tag Selector/Executor dialog or from control sequences that get the current value of a tag (i.e. the ReadTagNode, etc.)
	 * Order of beans is same as applicationStarting.
	 * 
	 * For internal implementation of other Griffin product beans, it may be unsafe to interact with applications/other beans - should consider initialization as happening at this point.
	 * @throws Exception Any exception thrown in this method will be caught by the runtime engine.  The bean will be moved to the DISABLED state in response to an exception being thrown in this method.
	 */
	public void applicationRefreshed() throws Exception;
	
	/**
	 * Declared to throw Exception like the other lifecycle callbacks, so a failure while the
	 * application ends can be passed up instead of handled here.
	 */
	public void applicationEnding() throws Exception;
	
	/**
	 * Implemented by bean to notify the framework when a set of design variables the bean contains has changed. 
	 * @throws Exception An exception thrown by the updateVariables method will be caught and handled by the design. This event would most likely be thrown when a problem is encountered when the bean is communicating with a remote external service.
	 */
	public default void updateDesignVariables() throws Exception {
		//Default implementation does nothing
	}
	
	/**
	 * Trigger points this bean offers to the design; the design builds each thread's
	 * TriggerStarter list from its beans and threads.
	 */
	public TriggerInput[] getTriggerInputs();
	
	public TriggerOutput[] getTriggerOutputs();
	
	/**
	 * Returns true if this GAppBean instance has already been configured for use.
	 * For "AppName" GApp Bean, this method indicates whether the "AppName" property is set.
	 * Configuration properties are changed in Configuration mode.
	 * 
	 * @return
	 */
	public boolean isConfigured();
	
	public String[] getReferencedVariables();
	
	/**
	 * Copy the transient properties from a previous copy of the same GApp bean - expected to be a different version
	 * @param oldVersion
	 * @throws Exception
	 */
	public void copyTransientProperties(GAppBean oldVersion) throws Exception;

	/**
	 * Use to verify that cloned Locals are pointers back to original Griffin beans and
	 * not just clones (deep copies)
	 */
	public UUID getUniqueID();
	/**
	 * Giving a copy the ID of its source makes the getUniqueID check treat the copy as the same
	 * bean.
	 */
	public void setUniqueID(UUID id);
	
	public String getName();
	/**
	 * May refuse a name by throwing InvalidDesignArgument. The bean name is part of its variables'
	 * unique names, so renaming changes how other components refer to them.
	 */
	public void setName(String name) throws InvalidDesignArgument;

	public String getCaption();
	public void setCaption(String caption);

	public String getSummary(); //Should include fairly comprehensive summary (including search keywords presumably)
    
	/**
	 * Returns the time the application design containing this bean was last modified	
	 * @return
	 */
	public default long getLastModifiedTime( ) {
		// Returns 0 when the implementation does not track a modification time, so callers must
		// read 0 as "unknown" and not as a real time.
		return 0;
	}
	
	/**
	 * The default does nothing, so getLastModifiedTime keeps returning 0 unless this and
	 * getLastModifiedTime are overridden together.
	 */
	public default void modified( ) {
		//Do nothing be default
	}

	/*
	 * These methods are normally called by the design and are not normal part of GAppBean's interface to external environment.
	 * Most GAppBean implementations simply store the first method parameter in a property and return it from the second.
	 */
	public Design getDesign();
	/**
	 * Beans that build variables from their design, such as GlobalVariablesBean, read getDesign
	 * while doing so. The design must therefore be set before updateDesignVariables runs.
	 */
	public void setDesign(Design design);

	/**
	 * Compares configuration with another bean; getConfigurationReport gives the line-by-line form
	 * of the same comparison.
	 */
	public boolean hasSameConfiguration(GAppBean availableGAppBean);

	/**
	 * Empty by default. Override together with postPropertiesUpdate to bracket a batch of property
	 * changes.
	 */
	public default void prePropertiesUpdate() {
		//Default implementation empty		
	}

	public default void postPropertiesUpdate() {
		//No default implementation
	}
		
	/**
	 * A listener added here is only removed by removePropertyChangeListener with the same String
	 * key and the same listener instance.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
	
	public void designChanged(DesignChangeEvent evt);
	
	/**
	 * Beans that store other components' names must swap oldName for newName here, or those
	 * references no longer resolve.
	 */
	public void designComponentNameChanged(String oldName, String newName);
		
	/**
	 * Use to enable any trace/debug messaging in GApp Bean implementation that helps diagnose operation in design time
	 * @return
	 */
	public boolean isDebug();
	public void setDebug(boolean debug);

	public String[] getSearchKeywords();
	
	/**
	 * Get application information specific to this GAppBean
	 * @return
	 */
	public default String getDocumentation() {
		// The default returns null, not an empty string, so callers must handle a bean that has no
		// documentation.
		return null;
	}
	
	/**
	 * The default discards the value, so a bean that overrides only one of the two documentation
	 * methods never reads back what was set.
	 */
	public default void setDocumentation(String documentation) {
		//Default implementation does nothing - derived classes requiring documentation will implement
	}

	/**
	 * Does this bean provide any numerical variables to the application runtime (or restore from offline application file)
	 * @return Returns true if the names of any design variables are available via the getXXXDesignVariableNames calls
	 */
	public boolean hasNumberDesignVariables();

	/**
	 * Does this bean provide any string variables to the application runtime (or restore from offline application file)?
	 * @return Returns true if the names of any design variables are available via the getXXXDesignVariableNames calls
	 */
	public boolean hasStringDesignVariables();
	
	/**
	 * Counterpart of hasNumberDesignVariables for JSON-based multidimensional data.
	 */
	public boolean hasMultidimensionalDataVariables();
	
	/**
	 * A variable's unique name joins its branch and name, e.g. branch Fuel with variable abc gives
	 * Fuel.abc.
	 */
	public String[] getNumberVariableBranchNames(String path);

	public String[] getNumberVariableNames(String path);
		
	public String[] getNumberArrayVariableNames(String path);
	
	public String[] getNumberMatrixVariableNames(String path);
	
	public String[] getStringVariableBranchNames(String path);
	
	public String[] getStringVariableNames(String path);
	
	public String[] getStringArrayVariableNames(String path);

	public String[] getStringMatrixVariableNames(String path);

	public String[] getMultidimensionalDataVariableBranchNames(String path);

	public String[] getMultidimensionalDataVariableNames(String path);

	/**
	 * Retrieve ordered list of names associated with each element in the array value.
	 * If no names defined or the elementName value is not found, return null
	 * @param elementName
	 * @return
	 */
	public String[] getNumberArrayElementNames(String elementName);

	/**
	 * Retrieve ordered list of names associated with each element in the array value.
	 * If no names defined or the elementName value is not found, return null
	 * @param elementName
	 * @return
	 */
	public String[] getStringArrayElementNames(String elementName);
	
	/**
	 * NULL-safe method that returns true if variable name is a valid NumberVariable provided by the GApp Bean
	 * @return Returns true if name references a variable owned by this bean, else false
	 */
	public boolean isValidNumberVariable(String variableName);

	/**
	 * NULL-safe method that returns true if variable name is a valid StringVariable provided by the GApp Bean
	 * @return Returns true if name references a variable owned by this bean, else false
	 */
	public boolean isValidStringVariable(String variableName);
	
	public boolean isValidNumberArrayVariable(String variableName);

	public boolean isValidNumberMatrixVariable(String variableName);

	public boolean isValidStringArrayVariable(String variableName);
	
	public boolean isValidStringMatrixVariable(String variableName);
	
	public boolean isValidMultidimensionalDataVariable(String variableName);
	
	/**
	 * Returns true if the given variable should be offered up for user modification.  Implementation should be consistent between application runtime and offline mode.
	 * @param variableName
	 * @return
	 */
	public boolean isVariableValueConfigurable(String variableName);

	/**
	 * Set the value of a number variable to value where the value changes are being triggered outside the runtime application (i.e. local change by user).
	 * By default does the same thing as setDesignVariableValue, but implementation of specific GApp beans can elect to perform different processing.
	 * @param variableName
	 * @param value
	 */
	public void setVariableConfigurableValue(String variableName, double value) throws Exception;

	/**
	 * Set the value of a number variable to value where the value changes are being triggered outside the runtime application (i.e. local change by user).
	 * By default does the same thing as setDesignVariableValue, but implementation of specific GApp beans can elect to perform different processing.
	 * @param variableName
	 * @param value
	 */
	public void setStringVariableConfigurableValue(String variableName, String value) throws Exception;
	
	/**
	 * Returns an object that may keep a reference to this bean and look up values or status only
	 * when they are read, as the IResolved variable interfaces allow.
	 */
	public IResolvedNumberVariable resolveNumberVariable(String variableName) throws Exception;

	public IResolvedNumberArrayVariable resolveNumberArrayVariable(String variableName) throws Exception;

	public IResolvedNumberMatrixVariable resolveNumberMatrixVariable(String variableName) throws Exception;
	
	public IResolvedStringVariable resolveStringVariable(String variableName) throws Exception;
	
	public IResolvedStringArrayVariable resolveStringArrayVariable(String variableName) throws Exception;

	public IResolvedStringMatrixVariable resolveStringMatrixVariable(String variableName) throws Exception;
	
	public IResolvedMultidimensionalDataVariable resolveMultidimensionalDataVariable(String variableName) throws Exception;
	
	/**
	 * The returned Data carries both the value and its status.
	 */
	public Data getNumberVariableValue(String variableName) throws Exception;

	/**
	 * Get the current array size.  If variableName not configured, then return 0;
	 * Throws exception if variableName is not a valid property of the GApp Bean instance
	 * @param variableName
	 * @return
	 */
	public int getNumberArrayVariableSize(String variableName) throws Exception;
	
	/**
	 * Get the current values stored in the d1Name double array
	 * @param varName
	 * @return
	 */
	public Data[] getNumberArrayVariableValue(String varName) throws Exception;
	
	/**
	 * Set the elements of the numberArrayName variable to data where the index into data is the index into the number array.
	 * @param numberArrayName
	 * @param data
	 */
	public void setNumberArrayVariableValue(String numberArrayName, Data[] data) throws Exception;

	/**
	 * Set the value of the element index to the d1Name double array to data
	 * @param index
	 * @param varName
	 * @param data
	 */
	public void setNumberArrayVariableValue(String varName, int index, Data data) throws Exception;
	
	/**
	 * Set the value of the numberVariable to the specified data
	 * @param varName
	 * @param data
	 */
	public void setNumberVariableValue(String varName, Data data) throws Exception;
	
	/**
	 * Status codes are the int codes defined by the Status class, the same ones the variable
	 * interfaces use.
	 */
	public int getNumberVariableStatus(String varName) throws Exception;
	
	public void setNumberVariableStatus(String varName, int status) throws Exception;
	
	/**
	 * Return the set of string values saved on the GAppBean instance
	 * @param varName
	 * @return
	 */
	public String[] getStringArrayVariableValue(String varName) throws Exception;
	
	/**
	 * Getter and setter for a string variable's value, by variable name, in the same way as the
	 * number variable methods.
	 */
	public String getStringVariableValue(String varName) throws Exception;

	public void setStringVariableValue(String varName, String data) throws Exception;

	/**
	 * Set the elements of the stringArrayVariableName property to data where the index into data is the index into the string array element.
	 * @param stringArrayVariableName
	 * @param data
	 */
	public void setStringArrayVariableValue(String stringArrayVariableName,	String[] data) throws Exception;

	/**
	 * Set the valueIndex element of the string array stringArrayPropertyName property to data
	 * @param stringArrayVariableName
	 * @param valueIndex
	 * @param data
	 */
	public void setStringArrayVariableValue(String stringArrayVariableName, int valueIndex, String data) throws Exception;
	
	/**
	 * Returns the size of the array specified by the name variableName.  If variableName is not configured, returns 0.
	 * Throws exception if variableName is not a valid variable (configured or unconfigured)
	 * @param variableName
	 * @return
	 */
	public int getStringArrayVariableSize(String variableName) throws Exception;
	
	public boolean hasPersistedData();
	
	/**
	 * Returns a string array report useful for comparing differences in configuration of one GApp bean to another
	 * of the same type.
	 * @return
	 */
	public String[] getConfigurationReport();
}
