/*
 * Holds a bean's name, caption, documentation, trigger ports and DesignVariable array, and answers
 * every name-based variable query against that array. Lookups go through seven lazily built maps
 * keyed by lowercased name, one per variable kind. The maps are built under the write side of a
 * read-write lock, read under its read side, and dropped whenever the variable array is replaced.
 * parseVariableName turns text with optional bracketed subscripts into a VariableParseInfo, which
 * reads or writes the value and evaluates subscripts through the owning Design. The resolve
 * methods wrap the same parse in resolved-variable objects, and the isValid methods test whether
 * text parses and whether its subscripts are valid design numbers.
 */
package com.norsavia.design;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.norsavia.common.Data;
import com.norsavia.design.utils.DesignUtils;
import com.norsavia.design.variables.IResolvedMultidimensionalDataVariable;
import com.norsavia.design.variables.IResolvedNumberArrayVariable;
import com.norsavia.design.variables.IResolvedNumberMatrixVariable;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.design.variables.IResolvedStringArrayVariable;
import com.norsavia.design.variables.IResolvedStringMatrixVariable;
import com.norsavia.design.variables.IResolvedStringVariable;
import com.norsavia.design.variables.ResolvedMultidimensionalDataVariable;
import com.norsavia.design.variables.ResolvedMultidimensionalNumberArrayVariable;
import com.norsavia.design.variables.ResolvedMultidimensionalNumberVariable;
import com.norsavia.design.variables.ResolvedMultidimensionalStringArrayVariable;
import com.norsavia.design.variables.ResolvedMultidimensionalStringVariable;
import com.norsavia.design.variables.ResolvedNumberArrayVariable;
import com.norsavia.design.variables.ResolvedNumberArrayVariableWithConstantIndex;
import com.norsavia.design.variables.ResolvedNumberArrayVariableWithIndex;
import com.norsavia.design.variables.ResolvedNumberMatrixCellVariable;
import com.norsavia.design.variables.ResolvedNumberMatrixVariable;
import com.norsavia.design.variables.ResolvedNumberMatrixVariableWithIndex;
import com.norsavia.design.variables.ResolvedNumberVariable;
import com.norsavia.design.variables.ResolvedProxyNumberVariable;
import com.norsavia.design.variables.ResolvedProxyStringVariable;
import com.norsavia.design.variables.ResolvedStringArrayVariable;
import com.norsavia.design.variables.ResolvedStringArrayVariableWithConstantIndex;
import com.norsavia.design.variables.ResolvedStringArrayVariableWithIndex;
import com.norsavia.design.variables.ResolvedStringMatrixCellVariable;
import com.norsavia.design.variables.ResolvedStringMatrixVariable;
import com.norsavia.design.variables.ResolvedStringMatrixVariableWithIndex;
import com.norsavia.design.variables.ResolvedStringVariable;
import com.norsavia.utils.InvalidArgumentException;
import com.norsavia.utils.PropertyChangeNotifier;
import com.norsavia.utils.text.TextUtils;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base class for design beans.
 */
public abstract class AbstractGAppBean implements GAppBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as the empty string rather than null, so the equality test at the top of setName
     * works on a freshly constructed bean.
     */
    protected String name = "";
    /**
     * Jackson leaves the caption out of the JSON when it is null or empty.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    protected String caption;
    /**
     * Declared variables in array order. The lookup maps below are derived from this array, and
     * both setDesignVariables overloads clear those maps so they are rebuilt from the new
     * contents.
     */
    private DesignVariable[] designVariables = new DesignVariable[0];
    /**
     * Both port arrays start empty, and their getters put back an empty array if the field has
     * become null, so callers can iterate without a null check.
     */
    private TriggerInput[] triggerInputs = new TriggerInput[0];
    private TriggerOutput[] triggerOutputs = new TriggerOutput[0];

    /**
     * Every constructed bean draws its own random ID. setUniqueID replaces it and reports old and
     * new values to listeners.
     */
    protected UUID uniqueID = UUID.randomUUID();
    /**
     * One map per variable kind, keyed by the variable's name in lower case so lookups ignore
     * case. They are transient and start null, so after construction or deserialization the first
     * lookup builds all seven together. A null numberNameVariableMap is taken to mean that none of
     * them exist yet.
     */
    private transient HashMap<String, DesignVariable> numberNameVariableMap;
    private transient HashMap<String, DesignVariable> numberArrayNameVariableMap;
    private transient HashMap<String, DesignVariable> numberMatrixNameVariableMap;
    private transient HashMap<String, DesignVariable> stringNameVariableMap;
    private transient HashMap<String, DesignVariable> stringArrayNameVariableMap;
    private transient HashMap<String, DesignVariable> stringMatrixNameVariableMap;
    /**
     * Holds the multidimensional entries typed as IMultiDimensionalDataVariable, so lookups return
     * that interface without a cast at each call.
     */
    private transient HashMap<String, IMultiDimensionalDataVariable> multiDataNameVariableMap;
    /**
     * Created by the first addPropertyChangeListener call, and every setter skips notification
     * while it is null. It is transient, so registered listeners do not survive serialization.
     */
    protected transient PropertyChangeNotifier propertyChangeSupport;
    /**
     * The owning design, used by setName for uniqueness and by subscript evaluation and validity
     * checks. It is transient and is null after deserialization until setDesign is called again.
     */
    private transient Design design;

    /**
     * Left out of the JSON when null or empty.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    protected String documentation;

    /**
     * Left out of the JSON while it holds 0, the value it has until modified() is first called.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    protected long lastModifiedTime;

    /**
     * Left out of the JSON while false.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    protected boolean debug;

    /**
     * Does no setup of its own: every field takes its initializer, including the empty arrays and
     * a fresh random ID.
     */
    public AbstractGAppBean() {

    }

    @Override
    public UUID getUniqueID() {
        return uniqueID;
    }

    @Override
    public void setUniqueID(UUID val) {
        // The old ID is captured before the overwrite so the change event can carry both values.
        UUID oldId = uniqueID;
        uniqueID = val;
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("uniqueID", oldId, uniqueID);
        }
    }

    /**
     * Empty default lifecycle hooks: the base bean does nothing when the application starts,
     * refreshes or ends, and never throws from them.
     */
    @Override
    public void applicationStarting() throws Exception {

    }

    @Override
    public void applicationPreRefresh() throws Exception {

    }

    @Override
    public void applicationRefreshed() throws Exception {

    }

    @Override
    public void applicationEnding() throws Exception {

    }

    /**
     * Repairs a null array in place. The returned array is the field itself, so writing into it
     * changes the bean without firing an event.
     */
    @Override
    public final TriggerInput[] getTriggerInputs() {
        if (triggerInputs == null) {
            triggerInputs = new TriggerInput[0];
        }
        return triggerInputs;
    }

    /**
     * Reads the field directly, without the null repair of the getter above. An out-of-range index
     * throws ArrayIndexOutOfBoundsException.
     */
    public final TriggerInput getTriggerInputs(int index) {
        return triggerInputs[index];
    }

    /**
     * Stores the given array by reference, then fires "triggerInputs" with the old and new arrays.
     */
    public void setTriggerInputs(TriggerInput[] inputs) {
        TriggerInput[] oldInputs = this.triggerInputs;
        this.triggerInputs = inputs;
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("triggerInputs", oldInputs, inputs);
        }
    }

    /**
     * Writes one slot in place and fires an indexed change with the slot number, so a listener can
     * update just that entry.
     */
    public void setTriggerInputs(int index, TriggerInput input) {
        TriggerInput oldInput = this.triggerInputs[index];
        this.triggerInputs[index] = input;
        if (propertyChangeSupport != null) {
            propertyChangeSupport.fireIndexedPropertyChange("triggerInputs", index, oldInput, input);
        }
    }

    /**
     * Applies the same null repair as getTriggerInputs, here to the output ports.
     */
    @Override
    public final TriggerOutput[] getTriggerOutputs() {
        if (triggerOutputs == null) {
            triggerOutputs = new TriggerOutput[0];
        }
        return triggerOutputs;
    }

    /**
     * Uses no null repair, and the index is checked only by Java's own array bounds.
     */
    public final TriggerOutput getTriggerOutputs(int index) {
        return triggerOutputs[index];
    }

    /**
     * Stores the array by reference and fires "triggerOutputs" with the old and new arrays.
     */
    public void setTriggerOutputs(TriggerOutput[] outputs) {
        TriggerOutput[] oldOutputs = this.triggerOutputs;
        this.triggerOutputs = outputs;
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("triggerOutputs", oldOutputs, outputs);
        }
    }

    /**
     * Replaces one output slot and fires an indexed change for that slot.
     */
    public void setTriggerOutputs(int index, TriggerOutput output) {
        TriggerOutput oldOutput = this.triggerOutputs[index];
        this.triggerOutputs[index] = output;
        if (propertyChangeSupport != null) {
            propertyChangeSupport.fireIndexedPropertyChange("triggerOutputs", index, oldOutput, output);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) throws InvalidDesignArgument {

        // Setting the name the bean already has returns before the uniqueness check, so a bean
        // never fails against its own name, and no event fires.
        if (this.name.equals(name)) {
            return;
        }

        // Uniqueness is enforced only while the bean belongs to a design; a detached bean accepts
        // any name. A rejected name leaves the old one in place and fires nothing.
        if (design != null) {
            if (!design.isBeanNameUnique(name)) {
                throw new InvalidDesignArgument("Component name is not unique. Try a different name.");
            }
        }

        String oldValue = this.name;
        this.name = name;

        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("name", oldValue, this.name);
        }

    }

    @Override
    public void setDesign(Design design) {
        // While design is null, setName skips its uniqueness check. Subscript evaluation that goes
        // through the design also cannot run, and the validity checks that need it report false.
        Design oldValue = this.design;
        this.design = design;

        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("design", oldValue, this.design);
        }
    }

    @Override
    public Design getDesign() {
        return design;
    }

    @Override
    public String getSummary() {
        // The summary defaults to the bare name.
        return name;
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // The notifier is created on demand, so a bean that never gets a listener never allocates
        // one.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeNotifier(this);
        }
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // Does nothing if no listener was ever added, because the notifier does not exist yet.
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * @return the variables
     */
    public DesignVariable[] getDesignVariables() {
        // Repairs a null field to an empty array. generateNameVariableMap reads the variables
        // through this getter, so the repair also protects map building.
        if (designVariables == null) {
            designVariables = new DesignVariable[0];
        }
        return designVariables;
    }

    /**
     * Has no null repair and no bounds check beyond Java's own array check.
     */
    public DesignVariable getDesignVariables(int index) {
        return designVariables[index];
    }

    public void setDesignVariables(DesignVariable[] designVariables) {
        DesignVariable[] oldVariables = this.designVariables;
        this.designVariables = designVariables;
        // Clearing the maps forces the next lookup to rebuild from the new array. Without it, name
        // lookups would keep returning variables from the old array.
        clearNameVariableMap();
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("designVariables", oldVariables, designVariables);
        }
    }

    public void setDesignVariables(int index, DesignVariable variable) {
        DesignVariable oldVariable = this.designVariables[index];
        this.designVariables[index] = variable;
        // The replaced slot may hold a different name or kind, so all maps are cleared here even
        // though only one entry changed.
        clearNameVariableMap();
        if (propertyChangeSupport != null) {
            propertyChangeSupport.fireIndexedPropertyChange("designVariables", index, oldVariable, variable);
        }
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public void setCaption(String caption) {
        String oldValue = this.caption;
        this.caption = caption;

        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("caption", oldValue, this.caption);
        }
    }

    @Override
    public String getDocumentation() {
        return documentation;
    }

    @Override
    public void setDocumentation(String documentation) {
        String oldValue = this.documentation;
        this.documentation = documentation;

        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("documentation", oldValue, this.documentation);
        }
    }

    @Override
    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    @Override
    public void modified() {
        // Stores the current wall-clock time in milliseconds. Nothing in this class calls it, so
        // the stamp moves only when a caller reports a change.
        lastModifiedTime = System.currentTimeMillis();
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public void setDebug(boolean debug) {
        // Changes the flag without firing a change event.
        this.debug = debug;
    }

    /**
     * Left out of the JSON while false. It is read and written through the
     * isCompactLiveDisplayVariables and setCompactLiveDisplayVariables pair below.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    protected boolean disableLiveDisplayVariables = false;

    public boolean isCompactLiveDisplayVariables() {
        return disableLiveDisplayVariables;
    }

    public void setCompactLiveDisplayVariables(boolean value) {
        this.disableLiveDisplayVariables = value;
    }

    public String[] getLiveDisplayVariableDisplayNames() {
        // Display names fall back to the raw names, and by default both lists are empty.
        return getLiveDisplayVariableNames();
    }

    public String[] getLiveDisplayVariableNames() {
        // Returns an empty list, so the base bean offers no live display variables.
        return new String[0];
    }

    @Override
    public String toString() {
        // A null or empty caption gives just the name. Otherwise name pump1 with caption Main
        // gives "pump1 (Main)".
        if (caption == null || caption.equals("")) {
            return getName();
        } else {
            return getName() + " (" + caption + ")";
        }
    }

    /**
     * Copies current values from the given bean into this one for each variable both declare,
     * matching names without regard to case. The name lists for both beans come from DesignUtils.
     * Kinds are copied in turn: numbers, number arrays, strings, string arrays, then
     * multidimensional data. The first read or write that throws stops the copy, and the kinds
     * after it are left as they were.
     */
    @Override
    public void copyTransientProperties(GAppBean bean) throws Exception {
        //copy number variables
        String[] thisNumVarNames = DesignUtils.GetAllNumberVariables(this, null);
        String[] fromNumVarNames = DesignUtils.GetAllNumberVariables(bean, null);
        // Every pair of names is compared, so the work grows with the product of the two list
        // lengths. The value is read from the source using this bean's spelling of the name.
        for (String varName : thisNumVarNames) {
            for (String fromVarName : fromNumVarNames) {
                if (varName.equalsIgnoreCase(fromVarName)) {
                    setNumberVariableValue(varName, bean.getNumberVariableValue(varName));
                }
            }
        }

        //copy number array variables
        String[] thisNumArrVarNames = DesignUtils.GetAllNumberArrayVariables(this, null);
        String[] fromNumArrVarNames = DesignUtils.GetAllNumberArrayVariables(bean, null);
        for (String varName : thisNumArrVarNames) {
            for (String fromVarName : fromNumArrVarNames) {
                if (varName.equalsIgnoreCase(fromVarName)) {
                    Data[] fromData = bean.getNumberArrayVariableValue(varName);
                    int toArraySize = getNumberArrayVariableSize(varName);
                    // Only the overlapping prefix is copied. A 5-element target fed from a
                    // 3-element source gets indices 0 to 2 written and keeps 3 and 4. A 3-element
                    // target fed from 5 takes only the first 3.
                    for (int i = 0; i < toArraySize && i < fromData.length; i++) {
                        setNumberArrayVariableValue(varName, i, fromData[i]);
                    }
                }
            }
        }

        //copy string variables
        String[] thisStrVarNames = DesignUtils.GetAllStringVariables(this, null);
        String[] fromStrVarNames = DesignUtils.GetAllStringVariables(bean, null);
        for (String varName : thisStrVarNames) {
            for (String fromVarName : fromStrVarNames) {
                if (varName.equalsIgnoreCase(fromVarName)) {
                    setStringVariableValue(varName, bean.getStringVariableValue(varName));
                }
            }
        }

        //copy string array variables
        String[] thisStrArrVarNames = DesignUtils.GetAllStringArrayVariables(this, null);
        String[] fromStrArrVarNames = DesignUtils.GetAllStringArrayVariables(bean, null);
        for (String varName : thisStrArrVarNames) {
            for (String fromVarName : fromStrArrVarNames) {
                if (varName.equalsIgnoreCase(fromVarName)) {
                    String[] fromData = bean.getStringArrayVariableValue(varName);
                    int toArraySize = getStringArrayVariableSize(varName);
                    // Uses the same overlapping-prefix copy as number arrays, one element at a
                    // time through the indexed setter.
                    for (int i = 0; i < toArraySize && i < fromData.length; i++) {
                        setStringArrayVariableValue(varName, i, fromData[i]);
                    }
                }
            }
        }

        //copy multidimensional data variables
        if (bean instanceof AbstractGAppBean gSource) {
            for (DesignVariable var : designVariables) {
                if (var.getType() == DesignVariable.MULTI_DIMENSIONAL_DATA_TYPE) {
                    for (DesignVariable fromVar: gSource.getDesignVariables()) {
                        if (fromVar.getType() == var.getType() && fromVar.getName().equals(var.getName())) {
                            IMultiDimensionalDataVariable mdVar = (IMultiDimensionalDataVariable) var;
                            IMultiDimensionalDataVariable fromMdVar = (IMultiDimensionalDataVariable) fromVar;
                            mdVar.setMultiDimensionalJsonData(fromMdVar.getMultiDimensionalJsonData());
                        }
                    }
                }
            }
        }
    }

    /**
     * No-op default handlers for design changes and component renames.
     */
    @Override
    public void designChanged(DesignChangeEvent evt) {

    }

    @Override
    public void designComponentNameChanged(String oldName, String newName) {

    }

    @Override
    public boolean hasPersistedData() {
        // Reports no persisted data by default.
        return false;
    }

    @Override
    public String[] getSearchKeywords() {
        // The name is always the first keyword. The caption is added as a second one whenever it
        // is non-null, even if it is empty.
        if (caption != null) {
            String[] words = new String[2];
            words[0] = name;
            words[1] = caption;
            return words;
        } else {
            String[] words = new String[1];
            words[0] = name;
            return words;
        }
    }

    /**
     * Guards all seven maps. It is transient, so after deserialization it is null and
     * getVariableMapLock creates a new one. It is volatile so a lock created by one thread is seen
     * fully built by others.
     */
    private transient volatile ReentrantReadWriteLock variableMapLock;

    private ReentrantReadWriteLock getVariableMapLock() {
        // Double-checked lazy creation. The unsynchronized read covers the common case. The second
        // null test inside the monitor makes racing threads end up sharing one lock instead of
        // each guarding the maps with its own.
        ReentrantReadWriteLock retval = variableMapLock;
        if (retval == null) {
            synchronized (this) {
                if (variableMapLock == null) {
                    variableMapLock = new ReentrantReadWriteLock();
                }
                retval = variableMapLock;
            }
        }

        return retval;
    }

    private void clearNameVariableMap() {
        // Empties and nulls every map under the write lock, so no thread holding the read lock
        // sees some maps gone and others present. The null numberNameVariableMap left behind tells
        // the next lookup to rebuild.
        ReentrantReadWriteLock.WriteLock writeLock = getVariableMapLock().writeLock();
        writeLock.lock();
        try {
            if (numberNameVariableMap != null) {
                numberNameVariableMap.clear();
            }
            numberNameVariableMap = null;

            if (numberArrayNameVariableMap != null) {
                numberArrayNameVariableMap.clear();
            }
            numberArrayNameVariableMap = null;

            if (numberMatrixNameVariableMap != null) {
                numberMatrixNameVariableMap.clear();
            }
            numberMatrixNameVariableMap = null;

            if (stringNameVariableMap != null) {
                stringNameVariableMap.clear();
            }
            stringNameVariableMap = null;

            if (stringArrayNameVariableMap != null) {
                stringArrayNameVariableMap.clear();
            }
            stringArrayNameVariableMap = null;

            if (stringMatrixNameVariableMap != null) {
                stringMatrixNameVariableMap.clear();
            }
            stringMatrixNameVariableMap = null;

            if (multiDataNameVariableMap != null) {
                multiDataNameVariableMap.clear();
            }
            multiDataNameVariableMap = null;

        } finally {
            writeLock.unlock();
        }
    }

    private void generateNameVariableMap() {
        // Builds all seven maps in one pass over getDesignVariables while holding the write lock.
        // Null slots are skipped and keys are lowercased names. Two variables of one kind whose
        // names differ only in case share a key, and the later one in the array wins. A type value
        // matching none of the cases is left out of every map.
        ReentrantReadWriteLock.WriteLock writeLock = getVariableMapLock().writeLock();
        writeLock.lock();
        try {
            // Testing only this map is enough because all seven are created together and cleared
            // together under this same lock.
            if (numberNameVariableMap != null) {
                //must have been generated in the interim, return
                return;
            }

            numberNameVariableMap = new HashMap<>();
            numberArrayNameVariableMap = new HashMap<>();
            numberMatrixNameVariableMap = new HashMap<>();
            stringNameVariableMap = new HashMap<>();
            stringArrayNameVariableMap = new HashMap<>();
            stringMatrixNameVariableMap = new HashMap<>();
            multiDataNameVariableMap = new HashMap<>();

            for (DesignVariable var : getDesignVariables()) {
                if (var != null) {
                    switch (var.getType()) {
                        case DesignVariable.NUMBER_TYPE:
                            numberNameVariableMap.put(var.getName().toLowerCase(), var);
                            break;
                        case DesignVariable.STRING_TYPE:
                            stringNameVariableMap.put(var.getName().toLowerCase(), var);
                            break;
                        case DesignVariable.NUMBER_ARRAY_TYPE:
                            numberArrayNameVariableMap.put(var.getName().toLowerCase(), var);
                            break;
                        case DesignVariable.STRING_ARRAY_TYPE:
                            stringArrayNameVariableMap.put(var.getName().toLowerCase(), var);
                            break;
                        case DesignVariable.NUMBER_MATRIX_TYPE:
                            numberMatrixNameVariableMap.put(var.getName().toLowerCase(), var);
                            break;
                        case DesignVariable.STRING_MATRIX_TYPE:
                            stringMatrixNameVariableMap.put(var.getName().toLowerCase(), var);
                            break;
                        case DesignVariable.MULTI_DIMENSIONAL_DATA_TYPE:
                            // The cast assumes every variable tagged as multidimensional
                            // implements IMultiDimensionalDataVariable. If one does not,
                            // ClassCastException propagates after the finally block releases the
                            // write lock.
                            multiDataNameVariableMap.put(var.getName().toLowerCase(), (IMultiDimensionalDataVariable) var);
                                break;
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }

    }

    @Override
    public boolean hasNumberDesignVariables() {
        // Callers test for null without the lock, and generateNameVariableMap tests again under
        // the write lock, so two threads arriving together build the maps only once.
        if (numberNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            // True if any scalar, array or matrix number variable is declared. Named array
            // elements count only through their array.
            return !numberNameVariableMap.isEmpty()
                    || !numberArrayNameVariableMap.isEmpty()
                    || !numberMatrixNameVariableMap.isEmpty();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean hasStringDesignVariables() {
        if (stringNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            // Checks the three string kinds, the counterpart of the number check above.
            return !stringNameVariableMap.isEmpty()
                    || !stringArrayNameVariableMap.isEmpty()
                    || !stringMatrixNameVariableMap.isEmpty();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean hasMultidimensionalDataVariables() {
        if (multiDataNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            // True only if at least one variable has the multidimensional type.
            return !multiDataNameVariableMap.isEmpty();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public String[] getNumberVariableBranchNames(String path) {
        // Base beans have a flat variable namespace, so every path yields no branches. The name
        // listers below ignore the path argument as well.
        return new String[0];
    }

    /**
     * Lists the declared number variables, then the named elements of each number array, skipping
     * an element whose trimmed, lowercased name matches a declared number variable. For example,
     * number variable outlet and array temps with elements inlet and outlet give outlet once and
     * inlet. Order follows HashMap iteration, not declaration order.
     */
    @Override
    public String[] getNumberVariableNames(String path) {
        if (numberNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            ArrayList<String> retval = new ArrayList<>();

            numberNameVariableMap.values().forEach((DesignVariable var) -> {
                retval.add(var.getName());
            });
            for (DesignVariable numArr : numberArrayNameVariableMap.values()) {
                // getNumberArrayElementNames returns null in this class, so here only plain number
                // variables are listed, and only beans that name their array elements add more.
                String[] arrElementNames = getNumberArrayElementNames(numArr.getName());
                if (arrElementNames != null && arrElementNames.length > 0) {
                    for (String elementName : arrElementNames) {
                        if (!numberNameVariableMap.containsKey(elementName.trim().toLowerCase())) {
                            retval.add(elementName);
                        }
                    }
                }
            }

            return retval.toArray(new String[retval.size()]);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns names in their declared spelling, not the lowercased keys, in HashMap iteration
     * order. The array is sized from the map while the read lock is held, so it is filled exactly.
     */
    @Override
    public String[] getNumberArrayVariableNames(String path) {
        if (numberArrayNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            String[] retval = new String[numberArrayNameVariableMap.size()];
            int i = 0;
            for (DesignVariable var : numberArrayNameVariableMap.values()) {
                retval[i++] = var.getName();
            }
            return retval;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same pattern for number matrices: declared names in map order.
     */
    @Override
    public String[] getNumberMatrixVariableNames(String path) {
        if (numberMatrixNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            String[] retval = new String[numberMatrixNameVariableMap.size()];
            int i = 0;
            for (DesignVariable var : numberMatrixNameVariableMap.values()) {
                retval[i++] = var.getName();
            }
            return retval;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public String[] getStringVariableBranchNames(String path) {
        // The flat namespace also has no string branches.
        return new String[0];
    }

    /**
     * Lists only scalar string variables. Unlike the number lister, it adds no named elements of
     * string arrays.
     */
    @Override
    public String[] getStringVariableNames(String path) {
        if (stringNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            String[] retval = new String[stringNameVariableMap.size()];
            int i = 0;
            for (DesignVariable var : stringNameVariableMap.values()) {
                retval[i++] = var.getName();
            }
            return retval;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Lists declared string array names in map order.
     */
    @Override
    public String[] getStringArrayVariableNames(String path) {
        if (stringArrayNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            String[] retval = new String[stringArrayNameVariableMap.size()];
            int i = 0;
            for (DesignVariable var : stringArrayNameVariableMap.values()) {
                retval[i++] = var.getName();
            }
            return retval;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Lists declared string matrix names in map order.
     */
    @Override
    public String[] getStringMatrixVariableNames(String path) {
        if (stringMatrixNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            String[] retval = new String[stringMatrixNameVariableMap.size()];
            int i = 0;
            for (DesignVariable var : stringMatrixNameVariableMap.values()) {
                retval[i++] = var.getName();
            }
            return retval;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public String[] getMultidimensionalDataVariableBranchNames(String path) {
        // No multidimensional branches by default.
        return new String[0];
    }

    /**
     * Lists declared multidimensional variable names in map order.
     */
    @Override
    public String[] getMultidimensionalDataVariableNames(String path) {
        if (multiDataNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            String[] retval = new String[multiDataNameVariableMap.size()];
            int i = 0;
            for (IMultiDimensionalDataVariable var : multiDataNameVariableMap.values()) {
                retval[i++] = var.getName();
            }
            return retval;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Trims and lowercases the query to match the map keys, so " Flow " finds a variable declared
     * as flow. An unknown name returns null. Subscripted text never matches, because the brackets
     * stay in the key.
     */
    public DesignVariable getNumberVariable(String varName) {
        if (numberNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return numberNameVariableMap.get(varName.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Uses the same trimmed, case-insensitive lookup, restricted to number arrays.
     */
    public DesignVariable getNumberArrayVariable(String varName) {
        if (numberArrayNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return numberArrayNameVariableMap.get(varName.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Uses the same lookup, restricted to number matrices.
     */
    public DesignVariable getNumberMatrixVariable(String varName) {
        if (numberMatrixNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return numberMatrixNameVariableMap.get(varName.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Uses the same lookup, restricted to scalar strings.
     */
    public DesignVariable getStringVariable(String varName) {
        if (stringNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return stringNameVariableMap.get(varName.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Uses the same lookup, restricted to string arrays.
     */
    public DesignVariable getStringArrayVariable(String varName) {
        if (stringArrayNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return stringArrayNameVariableMap.get(varName.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Uses the same lookup, restricted to string matrices.
     */
    public DesignVariable getStringMatrixVariable(String varName) {
        if (stringMatrixNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return stringMatrixNameVariableMap.get(varName.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Uses the same lookup on the multidimensional map. getDesignVariable does not search this
     * map, which is why the resolve methods call this one directly.
     */
    public IMultiDimensionalDataVariable getMultiDimensionalDataVariable(String varName) {
        if (multiDataNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return multiDataNameVariableMap.get(varName.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isValidNumberVariable(String variable) {

        try {
            // Counting brackets rejects unbalanced text such as "flow[2" before any parsing. Only
            // the totals are compared, not the nesting.
            int open = 0;
            int close = 0;
            for (int i = 0; i < variable.length(); i++) {
                if (variable.charAt(i) == '[') {
                    open++;
                } else if (variable.charAt(i) == ']') {
                    close++;
                }
            }
            if (open != close) {
                return false;
            }

            // An unknown name makes parseVariableName throw, and the outer catch turns that into
            // false.
            VariableParseInfo varInfo = parseVariableName(variable);
            switch (varInfo.getVariableType()) {
                // A plain number variable is valid as soon as its name parses, and any subscripts
                // attached to it are not examined.
                case Number -> {
                    return true;
                }
                // An array element is valid when its subscript is judged a valid number expression
                // by the design, for example flow[i] needs i. The index is not compared with the
                // array size here, and a null design ends in the catch and false.
                case NumberArray -> {
                    return design.isValidNumberVariable(varInfo.arrayIndices[0]);
                }
                case NumberMatrix -> {
                    // A matrix cell needs both subscripts valid: the first is the column and the
                    // second the row.
                    return design.isValidNumberVariable(varInfo.arrayIndices[0]) && design.isValidNumberVariable(varInfo.arrayIndices[1]);
                }
                // Every subscript must be valid in the design. If the variable reports status 0,
                // the element is actually read. A failed read falls out of the switch to false.
                // Any other status is accepted without reading.
                case MultiDimensionalData -> {
                    String[] indices = varInfo.getArrayIndices();
                    for (String idx: indices) {
                        if (!design.isValidNumberVariable(idx)) {
                            return false;
                        }
                    }
                    IMultiDimensionalDataVariable mdVar = getMultiDimensionalDataVariable(varInfo.variableName);
                    if (mdVar.getStatus() == 0) {
                        try {
                            resolveNumberVariable(variable).getNumberValue();
                            return true;
                        } catch (Exception ex) {
                            //do nothing
                        }
                    } else {
                        return true;
                    }
                }
            }
            // Reached for string kinds, and for status-0 multidimensional reads that threw.
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean isValidStringVariable(String variable) {
        // Mirrors isValidNumberVariable for string kinds, without the bracket-balance pre-check.
        // Number kinds parse but fall through to false.
        try {
            VariableParseInfo varInfo = parseVariableName(variable);
            switch (varInfo.getVariableType()) {
                case String -> {
                    return true;
                }
                case StringArray -> {
                    return design.isValidNumberVariable(varInfo.arrayIndices[0]);
                }
                case StringMatrix -> {
                    return design.isValidNumberVariable(varInfo.arrayIndices[0]) && design.isValidNumberVariable(varInfo.arrayIndices[1]);
                }
                case MultiDimensionalData -> {
                    String[] indices = varInfo.getArrayIndices();
                    for (String idx: indices) {
                        if (!design.isValidNumberVariable(idx)) {
                            return false;
                        }
                    }
                    IMultiDimensionalDataVariable mdVar = getMultiDimensionalDataVariable(varInfo.variableName);
                    if (mdVar.getStatus() == 0) {
                        try {
                            resolveStringVariable(variable).getStringValue();
                            return true;
                        } catch (Exception ex) {
                            //do nothing
                        }
                    } else {
                        return true;
                    }
                }

            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean isValidNumberArrayVariable(String variable) {
        // A bare number array name is valid at once. Subscripted text is checked further below.
        if (numberArrayNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            if (numberArrayNameVariableMap.containsKey(variable.trim().toLowerCase())) {
                return true;
            }
        } finally {
            readLock.unlock();
        }

        try {
            VariableParseInfo varInfo = this.parseVariableName(variable);
            // A number matrix with a valid first subscript counts as a number array: one column or
            // row picked by that subscript, the same reading resolveNumberArrayVariable uses.
            if (varInfo.getVariableType() == VariableType.NumberMatrix) {
                if (design.isValidNumberVariable(varInfo.arrayIndices[0])) {
                    return true;
                }
            }
            // Multidimensional data follows the same rule as in isValidNumberVariable, except that
            // the whole array is read and a failed read returns false at once.
            if (varInfo.getVariableType() == VariableType.MultiDimensionalData) {
                String[] indices = varInfo.getArrayIndices();
                for (String idx: indices) {
                    if (!design.isValidNumberVariable(idx)) {
                        return false;
                    }
                }
                IMultiDimensionalDataVariable mdVar = getMultiDimensionalDataVariable(varInfo.variableName);
                if (mdVar.getStatus() == 0) {
                    try {
                        resolveNumberArrayVariable(variable).getNumberArray();
                        return true;
                    } catch (Exception ex) {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            //do nothing
        }

        return false;
    }

    @Override
    public boolean isValidNumberMatrixVariable(String variable) {
        // Only a bare matrix name counts, because the whole trimmed text is used as the key.
        if (numberMatrixNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return numberMatrixNameVariableMap.containsKey(variable.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isValidStringArrayVariable(String variable) {

        // The string counterpart of isValidNumberArrayVariable. A bare name passes, a string
        // matrix passes on a valid first subscript, and multidimensional data is tested by reading
        // when its status is 0.
        if (stringArrayNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            if (stringArrayNameVariableMap.containsKey(variable.trim().toLowerCase())) {
                return true;
            }
        } finally {
            readLock.unlock();
        }

        try {
            VariableParseInfo varInfo = this.parseVariableName(variable);
            if (varInfo.getVariableType() == VariableType.StringMatrix) {
                if (design.isValidNumberVariable(varInfo.arrayIndices[0])) {
                    return true;
                }
            }
            if (varInfo.getVariableType() == VariableType.MultiDimensionalData) {
                String[] indices = varInfo.getArrayIndices();
                for (String idx: indices) {
                    if (!design.isValidNumberVariable(idx)) {
                        return false;
                    }
                }
                IMultiDimensionalDataVariable mdVar = getMultiDimensionalDataVariable(varInfo.variableName);
                if (mdVar.getStatus() == 0) {
                    try {
                        resolveStringArrayVariable(variable).getStringArray();
                        return true;
                    } catch (Exception ex) {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            //do nothing
        }

        return false;
    }

    @Override
    public boolean isValidStringMatrixVariable(String variable) {
        // Only a bare string matrix name counts.
        if (stringMatrixNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return stringMatrixNameVariableMap.containsKey(variable.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isValidMultidimensionalDataVariable(String variable) {
        // Only a bare multidimensional variable name counts.
        if (multiDataNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            return multiDataNameVariableMap.containsKey(variable.trim().toLowerCase());
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isVariableValueConfigurable(String variable) {
        // Configurable values are not supported by default: nothing reports as configurable, and
        // both setters below ignore their input.
        return false;
    }

    @Override
    public void setVariableConfigurableValue(String variable, double value) throws Exception {
    }

    @Override
    public void setStringVariableConfigurableValue(String variable, String value) throws Exception {
    }

    @Override
    public Data getNumberVariableValue(String variable) throws Exception {
        // Goes through parseVariableName, so it accepts scalars, subscripted array or matrix
        // elements, and named array elements. An unknown name throws InvalidArgumentException, and
        // a kind mismatch throws from VariableParseInfo.
        return parseVariableName(variable).getNumberValue();
    }

    @Override
    public int getNumberArrayVariableSize(String variable) throws Exception {
        // Array accessors take only a bare array name. Anything else fails the lookup and throws a
        // plain Exception naming bean and variable, e.g. "Invalid number array variable
        // pump1.flow".
        DesignVariable var = getNumberArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid number array variable " + getName() + "." + variable);
        }
        return ((INumberArrayVariable) var).getArraySize();
    }

    @Override
    public Data[] getNumberArrayVariableValue(String variable) throws Exception {
        // Returns whatever the array variable reports for its whole data.
        DesignVariable var = getNumberArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid number array variable " + getName() + "." + variable);
        }
        return ((INumberArrayVariable) var).getData();
    }

    @Override
    public void setNumberArrayVariableValue(String variable, Data[] value) throws Exception {
        // Replaces the whole array's data through the variable itself.
        DesignVariable var = getNumberArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid number array variable " + getName() + "." + variable);
        }
        ((INumberArrayVariable) var).setData(value);
    }

    @Override
    public void setNumberArrayVariableValue(String variable, int index, Data value) throws Exception {
        // The value and the status are written by two separate calls. The index is passed on
        // without a check here.
        DesignVariable var = getNumberArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid number array variable " + getName() + "." + variable);
        }
        ((INumberArrayVariable) var).setDoubleValue(value.getDoubleValue(), index);
        ((INumberArrayVariable) var).setStatus(value.getStatus(), index);
    }

    @Override
    public int getNumberVariableStatus(String variable) throws Exception {
        // Reads the full Data through the parse path and keeps only its status.
        return parseVariableName(variable).getNumberValue().getStatus();
    }

    @Override
    public String getStringVariableValue(String variable) throws Exception {
        // Number kinds come back formatted as text. A bare array name yields the whole array
        // joined by commas.
        return parseVariableName(variable).getStringValue();
    }

    @Override
    public String[] getStringArrayVariableValue(String variable) throws Exception {
        // Takes a bare string array name and returns the variable's whole string content.
        DesignVariable var = getStringArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid string array variable " + getName() + "." + variable);
        }
        return ((IStringArrayVariable) var).getStringValue();
    }

    @Override
    public int getStringArrayVariableSize(String variable) throws Exception {
        // Returns the declared size, which copyTransientProperties uses to limit its copy.
        DesignVariable var = getStringArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid string array variable " + getName() + "." + variable);
        }
        return ((IStringArrayVariable) var).getArraySize();
    }

    @Override
    public void setStringArrayVariableValue(String variable, String[] value) throws Exception {
        // Replaces the whole string array through the variable.
        DesignVariable var = getStringArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid string array variable " + getName() + "." + variable);
        }
        ((IStringArrayVariable) var).setStringValue(value);
    }

    @Override
    public void setStringArrayVariableValue(String variable, int index, String value) throws Exception {
        // Writes one element. The index is passed on without a check here.
        DesignVariable var = getStringArrayVariable(variable);
        if (var == null) {
            throw new Exception("Invalid string array variable " + getName() + "." + variable);
        }
        ((IStringArrayVariable) var).setStringValue(value, index);
    }

    @Override
    public void setNumberVariableValue(String variable, Data value) throws Exception {
        // Only number kinds accept a number; see setNumberValue for the kind checks.
        parseVariableName(variable).setNumberValue(value);
    }

    @Override
    public void setNumberVariableStatus(String variable, int status) throws Exception {
        // Reads the current Data, changes its status and writes it back. The stored number is
        // written again unchanged alongside the new status.
        Data badValue = getNumberVariableValue(variable);
        badValue.setStatus(status);

        parseVariableName(variable).setNumberValue(badValue);
    }

    @Override
    public void setStringVariableValue(String variable, String value) throws Exception {
        // Text can be written only to string kinds; see setStringValue.
        parseVariableName(variable).setStringValue(value);
    }

    @Override
    public String[] getNumberArrayElementNames(String numberArrayName) {
        // Base beans name no array elements. Callers here test for null rather than for an empty
        // array.
        return null;
    }

    @Override
    public String[] getStringArrayElementNames(String stringArrayName) {
        return null;
    }

    /**
     * Turns text into a resolved object that keeps any subscript as either a fixed index or a
     * resolved index variable. Every result except the proxy one is labelled with the bean name, a
     * dot and the text as given, e.g. pump1.flow[i].
     */
    @Override
    public IResolvedNumberVariable resolveNumberVariable(String variable) throws Exception {
        VariableParseInfo info = parseVariableName(variable);
        // Named array elements arrive here as NumberArray with their position as a literal
        // subscript, so they take the constant-index path.
        if (info.getVariableType() == VariableType.NumberArray) {
            String arrIdx = info.getArrayIndices()[0];
            // A numeric literal subscript is fixed now, with any fraction truncated: "2.9" gives
            // index 2. Any other text is resolved as a number variable through the design and
            // handed to the wrapper.
            if (Design.isANumber(arrIdx)) {
                Double arrIndex = Double.parseDouble(arrIdx);
                return new ResolvedNumberArrayVariableWithConstantIndex(name + "." + variable, (INumberArrayVariable) info.getDesignVariable(), arrIndex.intValue());
            } else {
                IResolvedNumberVariable arrVar = getDesign().resolveNumberVariable(arrIdx);
                return new ResolvedNumberArrayVariableWithIndex(name + "." + variable, (INumberArrayVariable) info.getDesignVariable(), arrVar);
            }

        } else if (info.getVariableType() == VariableType.NumberMatrix) {
            // Matrix subscripts are always resolved through the design, literal or not. The first
            // is the column and the second the row.
            IResolvedNumberVariable colIdx = getDesign().resolveNumberVariable(info.getArrayIndices()[0]);
            IResolvedNumberVariable rowIdx = getDesign().resolveNumberVariable(info.getArrayIndices()[1]);
            return new ResolvedNumberMatrixCellVariable(name + "." + variable, (INumberMatrixVariable) info.getDesignVariable(), colIdx, rowIdx);
        } else if (info.getVariableType() == VariableType.MultiDimensionalData) {
            // Multidimensional data takes any number of subscripts, each resolved through the
            // design. The variable comes from its own map, because the general design-variable
            // search skips multidimensional entries.
            String[] arrayIndices = info.getArrayIndices();
            IResolvedNumberVariable[] indices = new IResolvedNumberVariable[arrayIndices.length];
            for (int i = 0; i < arrayIndices.length; i++) {
                indices[i] = getDesign().resolveNumberVariable(arrayIndices[i]);
            }
            IMultiDimensionalDataVariable var = getMultiDimensionalDataVariable(info.getVariableName());
            return new ResolvedMultidimensionalNumberVariable(var, name + "." + variable, indices);
        } else {
            // Scalars: a proxy variable gets a proxy wrapper built from the proxy alone, and every
            // other number variable is wrapped with the composed name.
            DesignVariable dsgVar = info.getDesignVariable();
            if (dsgVar instanceof ProxyNumberVariable) {
                return new ResolvedProxyNumberVariable((ProxyNumberVariable) dsgVar);
            } else {
                return new ResolvedNumberVariable(name + "." + variable, (INumberVariable) info.getDesignVariable());
            }
        }

    }

    @Override
    public IResolvedStringVariable resolveStringVariable(String variable) throws Exception {
        // Has the same structure as resolveNumberVariable, applied to string arrays, string
        // matrices, multidimensional data and string scalars.
        VariableParseInfo info = parseVariableName(variable);
        if (info.getVariableType() == VariableType.StringArray) {
            String arrIdx = info.getArrayIndices()[0];
            // A literal subscript is truncated to a fixed index, the same as for number arrays.
            if (Design.isANumber(arrIdx)) {
                Double arrIndex = Double.parseDouble(arrIdx);
                return new ResolvedStringArrayVariableWithConstantIndex(name + "." + variable, (IStringArrayVariable) info.getDesignVariable(), arrIndex.intValue());
            } else {
                IResolvedNumberVariable arrVar = getDesign().resolveNumberVariable(arrIdx);
                return new ResolvedStringArrayVariableWithIndex(name + "." + variable, (IStringArrayVariable) info.getDesignVariable(), arrVar);
            }

        } else if (info.getVariableType() == VariableType.StringMatrix) {
            // Both matrix subscripts are resolved through the design: column first, then row.
            IResolvedNumberVariable colIdx = getDesign().resolveNumberVariable(info.getArrayIndices()[0]);
            IResolvedNumberVariable rowIdx = getDesign().resolveNumberVariable(info.getArrayIndices()[1]);
            return new ResolvedStringMatrixCellVariable(name + "." + variable, (IStringMatrixVariable) info.getDesignVariable(), colIdx, rowIdx);
        } else if (info.getVariableType() == VariableType.MultiDimensionalData) {
            String[] arrayIndices = info.getArrayIndices();
            IResolvedNumberVariable[] indices = new IResolvedNumberVariable[arrayIndices.length];
            for (int i = 0; i < arrayIndices.length; i++) {
                indices[i] = getDesign().resolveNumberVariable(arrayIndices[i]);
            }
            IMultiDimensionalDataVariable var = getMultiDimensionalDataVariable(info.getVariableName());
            return new ResolvedMultidimensionalStringVariable(var, name + "." + variable, indices);
        } else {
            // Proxy string variables get their own wrapper, and other strings are wrapped with the
            // composed name.
            DesignVariable dsgVar = info.getDesignVariable();
            if (dsgVar instanceof ProxyStringVariable) {
                return new ResolvedProxyStringVariable((ProxyStringVariable) dsgVar);
            } else {
                return new ResolvedStringVariable(name + "." + variable, (IStringVariable) info.getDesignVariable());
            }
        }
    }

    @Override
    public IResolvedStringArrayVariable resolveStringArrayVariable(String variable) throws Exception {
        // The parse must succeed first, so an unknown name throws before any wrapper is built.
        VariableParseInfo info = parseVariableName(variable);
        // A string matrix with a subscript resolves to the string array picked by its first
        // subscript. Multidimensional data resolves every subscript through the design.
        if (info.getVariableType() == VariableType.StringMatrix) {
            String arrIdx = info.getArrayIndices()[0];
            IResolvedNumberVariable arrVar = getDesign().resolveNumberVariable(arrIdx);
            return new ResolvedStringMatrixVariableWithIndex(name + "." + variable, (IStringMatrixVariable) info.getDesignVariable(), arrVar);
        } else if (info.getVariableType() == VariableType.MultiDimensionalData) {
            String[] arrayIndices = info.getArrayIndices();
            IResolvedNumberVariable[] indices = new IResolvedNumberVariable[arrayIndices.length];
            for (int i = 0; i < arrayIndices.length; i++) {
                indices[i] = getDesign().resolveNumberVariable(arrayIndices[i]);
            }
            IMultiDimensionalDataVariable var = getMultiDimensionalDataVariable(info.getVariableName());
            return new ResolvedMultidimensionalStringArrayVariable(var, name + "." + variable, indices);
        }

        // Any other text is looked up as a bare string array name.
        return new ResolvedStringArrayVariable(name + "." + variable, (IStringArrayVariable) getStringArrayVariable(variable));
    }

    @Override
    public IResolvedNumberArrayVariable resolveNumberArrayVariable(String variable) throws Exception {
        // The number counterpart: a once-subscripted matrix gives an array picked by its first
        // subscript, multidimensional data gives an array over resolved subscripts, and anything
        // else is a bare array name.
        VariableParseInfo info = parseVariableName(variable);
        if (info.getVariableType() == VariableType.NumberMatrix) {
            String arrIdx = info.getArrayIndices()[0];
            IResolvedNumberVariable arrVar = getDesign().resolveNumberVariable(arrIdx);
            return new ResolvedNumberMatrixVariableWithIndex(name + "." + variable, (INumberMatrixVariable) info.getDesignVariable(), arrVar);
        } else if (info.getVariableType() == VariableType.MultiDimensionalData) {
            String[] arrayIndices = info.getArrayIndices();
            IResolvedNumberVariable[] indices = new IResolvedNumberVariable[arrayIndices.length];
            for (int i = 0; i < arrayIndices.length; i++) {
                indices[i] = getDesign().resolveNumberVariable(arrayIndices[i]);
            }
            IMultiDimensionalDataVariable var = getMultiDimensionalDataVariable(info.getVariableName());
            return new ResolvedMultidimensionalNumberArrayVariable(var, name + "." + variable, indices);
        }

        return new ResolvedNumberArrayVariable(name + "." + variable, (INumberArrayVariable) getNumberArrayVariable(variable));
    }

    @Override
    public IResolvedNumberMatrixVariable resolveNumberMatrixVariable(String variable) throws Exception {
        // Matrices are resolved only by bare name, with no parse step.
        return new ResolvedNumberMatrixVariable(name + "." + variable, (INumberMatrixVariable) getNumberMatrixVariable(variable));
    }

    @Override
    public IResolvedStringMatrixVariable resolveStringMatrixVariable(String variable) throws Exception {
        // String matrices are resolved only by bare name.
        return new ResolvedStringMatrixVariable(name + "." + variable, (IStringMatrixVariable) getStringMatrixVariable(variable));
    }

    @Override
    public IResolvedMultidimensionalDataVariable resolveMultidimensionalDataVariable(String variable) throws Exception {
        // Multidimensional data is resolved only by bare name, through its own map.
        return new ResolvedMultidimensionalDataVariable(name + "." + variable, getMultiDimensionalDataVariable(variable));
    }

    protected DesignVariable getDesignVariable(String name) {
        // Shares the lazy-build-then-read-lock pattern of the typed lookups.
        if (numberNameVariableMap == null) {
            generateNameVariableMap();
        }

        ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
        readLock.lock();
        try {
            DesignVariable retval;
            // Kinds are searched in a fixed order: number, number array, number matrix, string,
            // string matrix, string array. The first hit wins when one name is declared under
            // several kinds, and multidimensional variables are never returned.
            String key = name.trim().toLowerCase();
            retval = numberNameVariableMap.get(key);
            if (retval != null) {
                return retval;
            }
            retval = numberArrayNameVariableMap.get(key);
            if (retval != null) {
                return retval;
            }

            retval = numberMatrixNameVariableMap.get(key);
            if (retval != null) {
                return retval;
            }

            retval = stringNameVariableMap.get(key);
            if (retval != null) {
                return retval;
            }

            retval = stringMatrixNameVariableMap.get(key);
            if (retval != null) {
                return retval;
            }

            retval = stringArrayNameVariableMap.get(key);
            return retval;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Kind of reference found by parseVariableName. The array, matrix and multidimensional kinds
     * may carry subscripts to evaluate.
     */
    protected enum VariableType {
        Number,
        String,
        NumberArray,
        StringArray,
        NumberMatrix,
        StringMatrix,
        MultiDimensionalData
    }

    /**
     * Result of parsing one reference: the declared name, its kind and its raw subscript strings.
     * As an inner class it reaches the bean's maps and design, and it fetches the variable again
     * on every read or write. A stored parse therefore always sees current values and fails if the
     * variable has since been removed.
     */
    protected class VariableParseInfo
    {
        private final String variableName;
        private final VariableType variableType;
        /**
         * Raw subscript text, evaluated only when a value is read or written. It may be empty.
         */
        private final String[] arrayIndices;

        public VariableParseInfo(String varName, VariableType varType, String[] arrayIndices) {
            variableName = varName;
            variableType = varType;
            this.arrayIndices = arrayIndices;
        }

        public String getVariableName() {
            return variableName;
        }

        public VariableType getVariableType() {
            return variableType;
        }

        public String[] getArrayIndices() {
            return arrayIndices;
        }

        /**
         * Dispatches on the parsed kind and checks that the stored variable's actual type agrees,
         * throwing if it does not. An array subscript past the end throws with the last valid
         * index in the message: index 5 on a 5-element array reports "greater than 4".
         */
        public Data getNumberValue() throws Exception {
            DesignVariable dsgVar = getDesignVariable();

            switch (variableType) {
                case NumberArray: {
                    if (dsgVar.getType() != DesignVariable.NUMBER_ARRAY_TYPE) {
                        throw new Exception("Variable " + getName() + "." + variableName + " is not a number array.");
                    }
                    int index = resolveArrayIndex(0);
                    INumberArrayVariable numArr = (INumberArrayVariable) dsgVar;
                    if (index >= numArr.getArraySize()) {
                        throw new Exception("Array index " + index + " greater than " + (numArr.getArraySize() - 1) + " for variable " + getName() + "." + variableName);
                    }

                    return numArr.getData(index);
                }
                case NumberMatrix: {
                    if (dsgVar.getType() != DesignVariable.NUMBER_MATRIX_TYPE) {
                        throw new Exception("Variable " + getName() + "." + variableName + " is not a number matrix.");
                    }
                    // The first subscript is the column and the second the row, matching getData's
                    // argument order.
                    int colIndex = resolveArrayIndex(0);
                    int rowIndex = resolveArrayIndex(1);
                    INumberMatrixVariable numMatrix = (INumberMatrixVariable) dsgVar;
                    return numMatrix.getData(colIndex, rowIndex);
                }
                // Covers Number and every kind not listed above. For string kinds the type check
                // throws, so a string cannot be read as a number.
                default: {
                    if (dsgVar.getType() != DesignVariable.NUMBER_TYPE) {
                        throw new Exception("Variable " + getName() + "." + variableName + " is not a number variable.");
                    }
                    INumberVariable numVar = (INumberVariable) dsgVar;
                    return numVar.getData();
                }
            }
        }

        /**
         * Reading as text is looser than reading as a number: number scalars and number arrays are
         * accepted and formatted with TextUtils.FormatDouble.
         */
        public String getStringValue() throws Exception {
            DesignVariable dsgVar = getDesignVariable();
            if (variableType == VariableType.StringArray || variableType == VariableType.NumberArray) {
                int index = resolveArrayIndex(0);
                // A missing subscript makes resolveArrayIndex return -1, so a bare array name
                // reads as the whole array joined by ", ". A three-element array gives "a, b, c"
                // with each value formatted. A negative literal subscript also ends up here.
                if (index < 0) {
                    //return the entire array
                    StringBuilder builder = new StringBuilder();
                    if (dsgVar.getType() == DesignVariable.NUMBER_ARRAY_TYPE) {
                        INumberArrayVariable numArr = (INumberArrayVariable) dsgVar;
                        for (int i = 0; i < numArr.getArraySize(); i++) {
                            builder.append(TextUtils.FormatDouble(Double.valueOf(numArr.getDoubleValue(i))));
                            if (i < numArr.getArraySize() - 1) {
                                builder.append(", ");
                            }
                        }
                        return builder.toString();
                    } else {
                        IStringArrayVariable strArr = (IStringArrayVariable) dsgVar;
                        for (int i = 0; i < strArr.getArraySize(); i++) {
                            builder.append(strArr.getStringValue(i));
                            if (i < strArr.getArraySize() - 1) {
                                builder.append(", ");
                            }
                        }
                        return builder.toString();
                    }
                }

                // The stored type, not the parsed kind, decides between number and string
                // formatting.
                if (dsgVar.getType() == DesignVariable.NUMBER_ARRAY_TYPE) {
                    INumberArrayVariable numArr = (INumberArrayVariable) dsgVar;
                    if (index >= numArr.getArraySize()) {
                        throw new Exception("Array index " + index + " greater than " + (numArr.getArraySize() - 1) + " for variable " + getName() + "." + variableName);
                    }

                    return TextUtils.FormatDouble(numArr.getDoubleValue(index));
                }

                IStringArrayVariable strArr = (IStringArrayVariable) dsgVar;
                if (index >= strArr.getArraySize()) {
                    throw new Exception("Array index " + index + " greater than " + (strArr.getArraySize() - 1) + " for variable " + getName() + "." + variableName);
                }

                return strArr.getStringValue(index);

            } else if (dsgVar.getType() == DesignVariable.STRING_MATRIX_TYPE) {
                // This branch is chosen by the stored type and uses the same column-then-row order
                // as the number matrix read.
                int colIndex = resolveArrayIndex(0);
                int rowIndex = resolveArrayIndex(1);
                IStringMatrixVariable strMatrix = (IStringMatrixVariable) dsgVar;
                return strMatrix.getStringValue(colIndex, rowIndex);
            } else if (dsgVar.getType() == DesignVariable.STRING_TYPE) {
                IStringVariable strVar = (IStringVariable) dsgVar;
                return strVar.getStringValue();
            } else {
                // Any remaining type is treated as a scalar number and formatted.
                INumberVariable numVar = (INumberVariable) dsgVar;
                return TextUtils.FormatDouble(numVar.getDoubleValue());

            }
        }

        /**
         * Writes need an exact kind match: the parsed kind picks the branch and the stored type
         * must agree. The value and the status are copied from the given Data in two calls.
         */
        public void setNumberValue(Data value) throws Exception {
            DesignVariable dsgVar = getDesignVariable();

            switch (variableType) {
                case NumberArray: {
                    if (dsgVar.getType() != DesignVariable.NUMBER_ARRAY_TYPE) {
                        throw new Exception("Variable " + getName() + "." + variableName + " is not a number array.");
                    }
                    int index = resolveArrayIndex(0);
                    INumberArrayVariable numArr = (INumberArrayVariable) dsgVar;
                    if (index >= numArr.getArraySize()) {
                        throw new Exception("Array index " + index + " greater than " + (numArr.getArraySize() - 1) + " for variable " + getName() + "." + variableName);
                    }
                    numArr.setDoubleValue(value.getDoubleValue(), index);
                    numArr.setStatus(value.getStatus(), index);
                    break;
                }
                case NumberMatrix: {
                    if (dsgVar.getType() != DesignVariable.NUMBER_MATRIX_TYPE) {
                        throw new Exception("Variable " + getName() + "." + variableName + " is not a number matrix.");
                    }
                    int colIndex = resolveArrayIndex(0);
                    int rowIndex = resolveArrayIndex(1);
                    INumberMatrixVariable numMatrix = (INumberMatrixVariable) dsgVar;
                    numMatrix.setDoubleValue(value.getDoubleValue(), colIndex, rowIndex);
                    numMatrix.setStatus(value.getStatus(), colIndex, rowIndex);
                    break;
                }
                default: {
                    if (dsgVar.getType() != DesignVariable.NUMBER_TYPE) {
                        throw new Exception("Variable " + getName() + "." + variableName + " is not a number variable.");
                    }
                    INumberVariable numVar = (INumberVariable) dsgVar;
                    numVar.setDoubleValue(value.getDoubleValue());
                    numVar.setStatus(value.getStatus());
                    break;
                }
            }
        }

        /**
         * Writes require an exact kind match. A number array can be read as text, but text cannot
         * be written to it.
         */
        public void setStringValue(String value) throws Exception {
            DesignVariable dsgVar = getDesignVariable();

            if (variableType == VariableType.StringArray) {
                if (dsgVar.getType() != DesignVariable.STRING_ARRAY_TYPE) {
                    throw new Exception("Variable " + getName() + "." + variableName + " is not a string array.");
                }

                // A missing subscript gives -1 here, which passes the upper-bound test and goes to
                // the variable unchanged.
                int index = resolveArrayIndex(0);
                IStringArrayVariable strArr = (IStringArrayVariable) dsgVar;
                if (index >= strArr.getArraySize()) {
                    throw new Exception("Array index " + index + " greater than " + (strArr.getArraySize() - 1) + " for variable " + getName() + "." + variableName);
                }
                strArr.setStringValue(value, index);

            } else if (variableType == VariableType.StringMatrix) {
                if (dsgVar.getType() != DesignVariable.STRING_MATRIX_TYPE) {
                    throw new Exception("Variable " + getName() + "." + variableName + " is not a string matrix.");
                }

                // Column then row, the same order as the reads.
                int colIndex = resolveArrayIndex(0);
                int rowIndex = resolveArrayIndex(1);
                IStringMatrixVariable strMatrix = (IStringMatrixVariable) dsgVar;
                strMatrix.setStringValue(value, colIndex, rowIndex);
            } else {
                // Parsed number kinds end in this branch, and their stored type fails the
                // STRING_TYPE test and throws.
                if (dsgVar.getType() != DesignVariable.STRING_TYPE) {
                    throw new Exception("Variable " + getName() + "." + variableName + " is not a string variable.");
                }

                IStringVariable strVar = (IStringVariable) dsgVar;
                strVar.setStringValue(value);
            }

        }

        /**
         * Returns -1 when there is no subscript at pos. A numeric literal is truncated toward
         * zero: "2.9" gives 2 and "-1.5" gives -1. Any other text is evaluated as a number
         * variable through the design and its int value is taken, and any failure there
         * propagates.
         */
        private int resolveArrayIndex(int pos) throws Exception {
            if (arrayIndices != null && pos < arrayIndices.length) {

                if (Design.isANumber(arrayIndices[pos])) {
                    Double value = Double.parseDouble(arrayIndices[pos]);
                    return value.intValue();
                } else {
                    return design.getNumberVariableValue(arrayIndices[pos]).getIntValue();
                }
            }

            return -1;
        }

        /**
         * Looks the declared variable up again on each call through the bean's six-kind search. A
         * name no longer declared, or a multidimensional one, throws an exception naming bean and
         * variable.
         */
        private DesignVariable getDesignVariable() throws Exception {

            DesignVariable retval;
            String key = variableName.toLowerCase();
            retval = AbstractGAppBean.this.getDesignVariable(key);

            if (retval == null) {
                throw new Exception("Invalid variable " + getName() + "." + variableName + " ");
            }

            return retval;
        }
    }

    /**
     * Parses a variable name of this bean, resolving its type and any array
     * subscripts.
     *
     * @param variableName the variable name, optionally with subscripts
     * @return the parse result
     * @throws InvalidArgumentException if no such variable exists
     */
    protected VariableParseInfo parseVariableName(String variableName) throws InvalidArgumentException {
        // Used as the lookup name when no subscripts are found.
        String resolvedVarName = variableName.trim();

        VariableType varType = VariableType.Number; //assume a number if the flow gets to the end and something isnt known
        // Subscripts come from the untrimmed text, and the base name is everything before the
        // first "[", trimmed. A matrix reference is expected to carry two subscripts, the first
        // read as the column.
        String[] arrayIndices = TextUtils.GetArraySubscripts(variableName);
        if (arrayIndices.length > 0) {
            resolvedVarName = variableName.substring(0, variableName.indexOf("[")).trim();
        }

        boolean foundVariable = false;

        //check number
        if (getNumberVariable(resolvedVarName) != null) {
            // Kinds are tried in a fixed order, number first, so a name declared under several
            // kinds parses as the earliest. This order differs from getDesignVariable's, which
            // VariableParseInfo uses later to fetch the variable.
            foundVariable = true;
        }//check string
        else if (getStringVariable(resolvedVarName) != null) {
            foundVariable = true;
            varType = VariableType.String;

        } //check number array
        else if (getNumberArrayVariable(resolvedVarName) != null) {
            foundVariable = true;
            varType = VariableType.NumberArray;

        } //check string array
        else if (getStringArrayVariable(resolvedVarName) != null) {
            foundVariable = true;
            varType = VariableType.StringArray;

        } //check number matrix
        else if (getNumberMatrixVariable(resolvedVarName) != null) {
            foundVariable = true;
            varType = VariableType.NumberMatrix;

        } //check string matrix
        else if (getStringMatrixVariable(resolvedVarName) != null) {
            foundVariable = true;
            varType = VariableType.StringMatrix;
        } else if (getMultiDimensionalDataVariable(resolvedVarName) != null) {
            foundVariable =  true;
            varType = VariableType.MultiDimensionalData;
        } else {
            //this case may  be a named element in an array (e.g., device.variable)
            if (numberArrayNameVariableMap == null) {
                // The typed lookups above build the maps when needed, so this only rebuilds them
                // if they were cleared in the meantime.
                generateNameVariableMap();
            }

            ReentrantReadWriteLock.ReadLock readLock = getVariableMapLock().readLock();
            readLock.lock();
            try {
                // Last resort: the text may name one element of a number array, then of a string
                // array. A match returns at once with the array's name, its kind and the element's
                // position as a literal subscript, so element outlet at position 1 of temps parses
                // as temps with subscript "1". Any subscripts on the original text are dropped in
                // this case.
                for (DesignVariable arrVar : numberArrayNameVariableMap.values()) {
                    //get the elements
                    String[] arrElements = getNumberArrayElementNames(arrVar.getName());
                    if (arrElements != null && arrElements.length > 0) {
                        for (int i = 0; i < arrElements.length; i++) {
                            if (arrElements[i].equalsIgnoreCase(resolvedVarName)) {
                                //populate array indices
                                String[] indices = new String[1];
                                indices[0] = i + "";
                                return new VariableParseInfo(arrVar.getName(), VariableType.NumberArray, indices);
                            }
                        }
                    }
                }

                for (DesignVariable arrVar : stringArrayNameVariableMap.values()) {
                    //get the elements
                    String[] arrElements = getStringArrayElementNames(arrVar.getName());
                    if (arrElements != null && arrElements.length > 0) {
                        for (int i = 0; i < arrElements.length; i++) {
                            if (arrElements[i].equalsIgnoreCase(resolvedVarName)) {
                                //populate array indices
                                String[] indices = new String[1];
                                indices[0] = i + "";
                                return new VariableParseInfo(arrVar.getName(), VariableType.StringArray, indices);
                            }
                        }
                    }
                }
            } finally {
                readLock.unlock();
            }
        }

        // Also reached when no element name matched, so the exception covers both cases.
        if (!foundVariable) {
            throw new InvalidArgumentException("Invalid variable name " + getName() + "." + variableName);
        }

        // The name kept is the trimmed base name as the caller spelled it, not necessarily the
        // declared case. Later lookups lowercase it again.
        return new VariableParseInfo(resolvedVarName, varType, arrayIndices);

    }

    @Override
    public boolean hasSameConfiguration(GAppBean other) {

        // Two beans match only if both are of exactly the same class. After that, every public
        // field that is not transient and not named name, caption or uniqueID must be deep-equal.
        if (!(other instanceof AbstractGAppBean)) {
            return false;
        }

        if (other.getClass() != this.getClass()) {
            return false;
        }

        //compare all public fields, skipping transient ones and excluded names
        for (Field field : this.getClass().getFields()) {
            // Class.getFields returns public fields only, including inherited and static ones. The
            // protected and private fields declared here are never compared; only public fields of
            // subclasses are.
            if ((field.getModifiers() & Modifier.TRANSIENT) != Modifier.TRANSIENT) {
                if (!field.getName().equals("name")
                        && !field.getName().equals("caption")
                        && !field.getName().equals("uniqueID")) {

                    boolean getsuccess = false;
                    try {
                        Object thisval = field.get(this);
                        getsuccess = true;
                        Object othval = field.get(other);
                        if (!Objects.deepEquals(thisval, othval)) {
                            return false;
                        }
                    } catch (IllegalArgumentException | IllegalAccessException ex) {
                        // A field that cannot be read on this bean is skipped. A field readable
                        // here but not on the other bean makes the two differ.
                        if (getsuccess) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public String[] getConfigurationReport() {
        // No configuration problems are reported by default.
        return new String[0];
    }

    @Override
    public boolean isConfigured() {
        // A base bean always counts as configured.
        return true;
    }

    @Override
    public String[] getReferencedVariables() {
        // Returns null rather than an empty array by default, so callers must test for null.
        return null;
    }
}
