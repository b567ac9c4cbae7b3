/*
 * Extends VariablesBean with an alias resolver that turns a name with two subscripts, an array and
 * an element name, into that array indexed by the element's position.
 */
package com.norsavia.design.beans;

import com.norsavia.design.runtime.data.IAppLiveData;
import com.norsavia.design.runtime.data.IHaveVariableAliases;
import com.norsavia.utils.text.TextUtils;

import java.util.Arrays;

/**
 * Test bean with VariablesBean's variables and one alias form: Named[Array][ElementName] stands for
 * Array[index of ElementName], e.g. Named[NArr][Third] for NArr[2].
 */
public class LiveDataAliasBean extends VariablesBean implements IHaveVariableAliases {
    private static final long serialVersionUID = 1L;

    @Override
    public String resolveVariableAlias(IAppLiveData liveData, String varName) {
        // For Named[NArr][Third] the subscripts are NArr and Third.
        String[] subs = TextUtils.GetArraySubscripts(varName);
        String[] names = getNumberArrayElementNames(subs[0]);
        // indexOf is case-sensitive, so the element name must match exactly even though the array
        // name does not; Third gives 2.
        int index = names == null ? -1 : Arrays.asList(names).indexOf(subs[1]);
        // null when the array has no element names or the name is not one of them; otherwise e.g.
        // NArr[2].
        return index < 0 ? null : subs[0] + "[" + index + "]";
    }
}
