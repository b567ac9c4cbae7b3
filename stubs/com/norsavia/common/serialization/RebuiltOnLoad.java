// Working replacement, written for this project, of the maker's annotation (their library can't
// be had): marks a field that is not stored in design files because it is rebuilt on load.
package com.norsavia.common.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RebuiltOnLoad {
}
