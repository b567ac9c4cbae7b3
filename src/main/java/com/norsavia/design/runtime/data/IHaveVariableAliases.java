/*
 * Lets a component bean map a component-relative name to another; null is treated as unresolved.
 */
package com.norsavia.design.runtime.data;

public interface IHaveVariableAliases {
    public String resolveVariableAlias(IAppLiveData liveData, String varName);
}
