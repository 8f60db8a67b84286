/*
 * Type-level marker kept at runtime; it carries no values, only its presence.
 */
package com.briveno.qiekenao.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NoTitle {
	
}
