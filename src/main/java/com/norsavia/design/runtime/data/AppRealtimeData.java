/*
 * Wraps the live variable data of a running app, reached through the remote interface that
 * RuntimeApp returns for the app's file, and resolves variable names before reading that data.
 * Names come in three shapes. Plain names are read directly. Names with one subscript are read as
 * an array element whose index is a number or another variable. Names with more subscripts than
 * the requested kind allows (two or more for single values, one for whole arrays) are
 * component-qualified: the component's bean rewrites them through IHaveVariableAliases, and the
 * lookup is repeated. The engine connection opens when a property listener is added and closes
 * when the last one is removed. Each realtime update becomes one property change event on the
 * Swing event thread.
 */
package com.norsavia.design.runtime.data;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.GAppBean;
import com.norsavia.design.runtime.IAppRealtimeDataListener;
import com.norsavia.design.runtime.IAppRemoteInterface;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.InvalidArgumentException;
import com.norsavia.utils.text.TextUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class AppRealtimeData implements IAppRealtimeDataListener, IAppRuntimeData {
    
    /**
     * Key passed to RuntimeApp.getRemoteInterface to find the running engine; set once in the
     * constructor.
     */
    File appPath;
    /**
     * Null while no property listener is registered; every has* method then answers false and the
     * value and array getters answer null.
     */
    IAppRemoteInterface engineInterface = null;
    /**
     * Used only to find components when resolving aliases; stays null if loading failed.
     */
    Design appDesign;
    
    public AppRealtimeData(File app) {
        appPath = app;
        // A failed load is printed and not rethrown, so the object is still built and plain or
        // subscripted names still work; component-qualified names then answer false or null.
        try {
            appDesign = Design.loadDesign(app);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    
    /**
     * Connects lazily: only the first call after construction or close() fetches the remote
     * interface and subscribes, and later calls do nothing while connected.
     */
    private void start() {
        if (engineInterface == null) {
            engineInterface = RuntimeApp.getRemoteInterface(appPath);
            engineInterface.addAppRealtimeDataListener(this);
        }
    }
    /**
     * Unsubscribes and drops the interface so the next start() reconnects; when not connected it
     * only leaves the field null.
     */
    private void close() {
        if (engineInterface != null) {
            engineInterface.removeAppRealtimeDataListener(this);
        }
        engineInterface = null;
    }   
    
    /**
     * Both parameters are ignored, so listeners learn only that something changed and read fresh
     * values back through this object's getters; invokeLater runs the notification afterwards on
     * the Swing event thread instead of inside this callback.
     */
    @Override
    public void realtimeDataReceived(File applicationPath, IAppRemoteInterface engineInterface) {
        SwingUtilities.invokeLater(this::notifyPropertyListeners);
    }

    @Override
    public void realtimeDataConnectionClosed() {
    }

    @Override
    public String[] getCompletedThreadNames() {
        return engineInterface.getAppLiveData().getCompletedThreadNames();
    }

    /**
     * Follows the same three branches as getDoubleValue, checking existence and bounds instead of
     * returning the element.
     */
    @Override
    public boolean hasDoubleValue(String varName) {
        if (engineInterface == null) return false;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        // Two or more subscripts: the text before the first dot is a component name and the rest
        // goes to that component's bean as an alias, e.g. "pump.x[1][2]" gives component "pump"
        // and alias "x[1][2]", and if the bean resolves that to "flow" the check repeats for
        // "pump.flow".
        if (arraySubscripts.length >= 2) {
            if (appDesign == null) return false;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return false;
            GAppBean bean = comp.getGAppBean();
            // A bean without aliases, or an alias that resolves to null, gives false.
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return hasDoubleValue(compName + "." + resolvedVarName);                
                }
            }
            return false;
        } else if (arraySubscripts.length == 1) {
            // One subscript: the array name is everything before the first '['.
            String arrName = varName.substring(0, varName.indexOf("["));
            if (!engineInterface.getAppLiveData().hasDoubleArrayValue(arrName)) {
                return false;
            }
            int index = -1;
            // A numeric subscript is truncated toward zero, so "2.9" indexes element 2; any other
            // subscript is read as a variable, so "arr[i]" with i = 3 indexes element 3. A null or
            // bad index value leaves index at -1, which fails the bounds check below.
            if (TextUtils.isDouble(arraySubscripts[0])) {
                index = (int)Double.parseDouble(arraySubscripts[0]);
            } else {                                   
                Double val = getDoubleValue(arraySubscripts[0]);
                if (val != null && !DoubleMath.IsBad(val)) index = val.intValue();
            }
            double[] arrValue = engineInterface.getAppLiveData().getDoubleArrayValue(arrName);
            return (index >= 0 && arrValue.length > index);
        } else {
            boolean hasValue = engineInterface.getAppLiveData().hasDoubleValue(varName);
            // A name that is itself a number, such as "5", counts as having a value, matching
            // getDoubleValue, which parses it.
            if (!hasValue && TextUtils.isDouble(varName)) return true;
            return hasValue;
        }
    }

    /**
     * Same branches as hasDoubleValue over string data, except that a numeric literal name does
     * not count; subscripts are still resolved through getDoubleValue because indices are numeric.
     */
    @Override
    public boolean hasStringValue(String varName) {
        if (engineInterface == null) return false;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        if (arraySubscripts.length >= 2) {
            if (appDesign == null) return false;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return false;
            GAppBean bean = comp.getGAppBean();
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return hasStringValue(compName + "." + resolvedVarName);
                }
            }
            return false;
        } else if (arraySubscripts.length == 1) {
            String arrName = varName.substring(0, varName.indexOf("["));
            if (!engineInterface.getAppLiveData().hasStringArrayValue(arrName)) {
                return false;
            }
            int index = -1;
            if (TextUtils.isDouble(arraySubscripts[0])) {
                index = (int)Double.parseDouble(arraySubscripts[0]);
            } else {                                   
                Double val = getDoubleValue(arraySubscripts[0]);
                if (val != null && !DoubleMath.IsBad(val)) index = val.intValue();
            }
            // The live data's string array read is declared to throw, so any failure there is
            // reported as no value.
            try {
                String[] arrValue = engineInterface.getAppLiveData().getStringArrayValue(arrName);
                return (index >= 0 && arrValue.length > index);
            } catch (Exception x) {
                return false;
            }
        } else {
            return engineInterface.getAppLiveData().hasStringValue(varName);
        }
    }

    /**
     * A whole array is asked for here, so a single subscript already marks a component-qualified
     * alias name; any other name goes straight to the live data.
     */
    @Override
    public boolean hasDoubleArrayValue(String varName) {
        if (engineInterface == null) return false;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        if (arraySubscripts.length == 1) {
            if (appDesign == null) return false;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return false;
            GAppBean bean = comp.getGAppBean();
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return hasDoubleArrayValue(compName + "." + resolvedVarName);
                }
            }
            return false;
        } else {
            return engineInterface.getAppLiveData().hasDoubleArrayValue(varName);
        }
    }

    /**
     * Same alias rule as hasDoubleArrayValue, applied to string arrays.
     */
    @Override
    public boolean hasStringArrayValue(String varName) {
        if (engineInterface == null) return false;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        if (arraySubscripts.length == 1) {
            if (appDesign == null) return false;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return false;
            GAppBean bean = comp.getGAppBean();
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return hasStringArrayValue(compName + "." + resolvedVarName);
                }
            }
            return false;
        } else {
            return engineInterface.getAppLiveData().hasStringArrayValue(varName);
        }
    }

    /**
     * Returns null for an unresolved alias, a null or bad index variable, a missing array or an
     * out-of-range index.
     */
    @Override
    public Double getDoubleValue(String varName) {
    if (engineInterface == null) return null;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        if (arraySubscripts.length >= 2) {
            if (appDesign == null) return null;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return null;
            GAppBean bean = comp.getGAppBean();
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return getDoubleValue(compName + "." + resolvedVarName);                
                } else {
                    return null;
                }
            }
            return null;
        } else if (arraySubscripts.length == 1) {
            String arrName = varName.substring(0, varName.indexOf("["));
            int index;
            if (TextUtils.isDouble(arraySubscripts[0])) {
                index = (int)Double.parseDouble(arraySubscripts[0]);
            } else {                                   
                Double idxData = getDoubleValue(arraySubscripts[0]);
                // Unlike hasDoubleValue, which falls through to the bounds check, a null or bad
                // index variable returns null at once.
                if (idxData == null || DoubleMath.IsBad(idxData)) return null;
                index = idxData.intValue();
            }
            double[] arrValue = engineInterface.getAppLiveData().getDoubleArrayValue(arrName);
            if (arrValue == null) return null;
            // For an array of length 3, indices 0 to 2 return elements, while 3 or -1 return null.
            if (index >= 0 && arrValue.length > index) {
                return arrValue[index];
            } else {
                return null;
            }
        } else {
            Double val = engineInterface.getAppLiveData().getDoubleValue(varName);
            // When the live data has no such variable, a numeric name is parsed as a constant, so
            // "2.5" returns 2.5; this is what lets literal numbers stand as subscripts and index
            // expressions.
            if (val == null) {
                if (TextUtils.isDouble(varName)) {
                    return Double.parseDouble(varName);
                } else {
                    return null;
                }
            } else {
               return val;
            }
        }
    }

    /**
     * Same branching as getDoubleValue over string data, with array indices still taken from
     * getDoubleValue; exceptions from the live data's string reads become null.
     */
    @Override
    public String getStringValue(String varName) {
    if (engineInterface == null) return null;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        if (arraySubscripts.length >= 2) {
            if (appDesign == null) return null;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return null;
            GAppBean bean = comp.getGAppBean();
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return getStringValue(compName + "." + resolvedVarName);
                } else {
                    return null;
                }
            }
            return null;
        } else if (arraySubscripts.length == 1) {
            String arrName = varName.substring(0, varName.indexOf("["));
            int index;
            if (TextUtils.isDouble(arraySubscripts[0])) {
                index = (int)Double.parseDouble(arraySubscripts[0]);
            } else {                                   
                Double idxData = getDoubleValue(arraySubscripts[0]);
                if (idxData == null || DoubleMath.IsBad(idxData)) return null;
                index = idxData.intValue();
            }
            // Catches what the declared-throwing array read raises, answering null as for a
            // missing array.
            try {
                String[] arrValue = engineInterface.getAppLiveData().getStringArrayValue(arrName);
                if (arrValue == null) return null;
                if (index >= 0 && arrValue.length > index) {
                    return arrValue[index];
                } else {
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
        } else {
            try {
                return engineInterface.getAppLiveData().getStringValue(varName);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * A single subscript means a component alias, as in hasDoubleArrayValue; other names pass to
     * the live data unchanged.
     */
    @Override
    public double[] getDoubleArrayValue(String varName) {
        if (engineInterface == null) return null;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        if (arraySubscripts.length == 1) {
            if (appDesign == null) return null;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return null;
            GAppBean bean = comp.getGAppBean();
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return getDoubleArrayValue(compName + "." + resolvedVarName);
                } else {
                    return null;
                }
            }
            return null;
        } else {
            return engineInterface.getAppLiveData().getDoubleArrayValue(varName);
        }
    }

    /**
     * Same alias rule as getDoubleArrayValue; an exception from the live data's string array read
     * becomes null.
     */
    @Override
    public String[] getStringArrayValue(String varName) {
        if (engineInterface == null) return null;
        var arraySubscripts = TextUtils.GetArraySubscripts(varName);
        if (arraySubscripts.length == 1) {
            if (appDesign == null) return null;
            String compName = varName.substring(0, varName.indexOf("."));
            DesignComponent comp = appDesign.getComponentFromName(compName);
            if (comp == null) return null;
            GAppBean bean = comp.getGAppBean();
            if (bean instanceof IHaveVariableAliases) {
                String compVar = varName.substring(varName.indexOf(".")+1);
                String resolvedVarName = ((IHaveVariableAliases)bean).resolveVariableAlias(this, compVar);
                if (resolvedVarName != null) {
                    return getStringArrayValue(compName + "." + resolvedVarName);
                } else {
                    return null;
                }
            }
            return null;
        } else {
            try {
                return engineInterface.getAppLiveData().getStringArrayValue(varName);
            } catch (Exception ex) {
                return null;
            }
        }

    }

    @Override
    public String getStringVariableValue(Design design, String varName) throws Exception {
        // Passed straight to the live data, with no subscript or alias resolution.
        return engineInterface.getAppLiveData().getStringVariableValue(design, varName);
    }
    
    
    /**
     * Also the lock for registration and notification; whether it is empty decides if the engine
     * connection stays open.
     */
    private final ArrayList<PropertyChangeListener> listeners = new ArrayList<>();
    
    /**
     * Any registration connects to the engine if not already connected; adding the same listener
     * twice stores it twice, so it is notified twice.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
        start();
    }

    /**
     * ArrayList.remove drops one occurrence; once none remain, the subscription is closed and the
     * getters answer null or false until a listener is added again.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                close();
            }
        }
    }

    /**
     * Builds one "RealtimeData" event with null old and new values and shares it among all
     * listeners. A listener's exception is printed and the remaining listeners still run. Because
     * the lock is held during delivery, add or remove calls from other threads wait until it
     * finishes.
     */
    private void notifyPropertyListeners() {
        synchronized(listeners) {
            PropertyChangeEvent evt = new PropertyChangeEvent(this, "RealtimeData", null, null);
            listeners.forEach((l) -> {
                try {
                    l.propertyChange(evt);
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                }
            });
        }
    }
    
    
    // Implemented IAppLiveData methods
    @Override
    public String[] getVariableNames() {
        // This and the following three methods pass through to the live data unchanged, without
        // subscript or alias resolution.
        return engineInterface.getAppLiveData().getVariableNames();
    }

    @Override
    public String[] getVariableNames(int variableType) throws InvalidArgumentException {
        return engineInterface.getAppLiveData().getVariableNames(variableType);
    }

    @Override
    public String getVariableDisplayValue(Design design, String variableName) {
        return engineInterface.getAppLiveData().getVariableDisplayValue(design, variableName);
    }

    @Override
    public Object getVariableValue(String variableName) {
        return engineInterface.getAppLiveData().getVariableValue(variableName);
    }
}
