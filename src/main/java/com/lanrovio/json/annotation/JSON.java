/*
 * Field annotation kept at runtime so reflection can read it.
 */
package com.lanrovio.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON转换字段名称指定
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JSON {
	
	// No default value, so each use must give a name.
	String name();

}
