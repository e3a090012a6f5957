/*
 * Field annotation kept at runtime, naming a class through its type element.
 */
package com.lanrovio.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JSONCollection {
	
	// No default value, so every annotated field must state a class.
	Class<?> type();

}
