/*
 * Marker annotation with no members, kept at run time and allowed only on fields, so reflection
 * can find the fields it tags.
 */
package com.evnevo.parent.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( { java.lang.annotation.ElementType.FIELD })// 作用域
public @interface StateVariable {
}
