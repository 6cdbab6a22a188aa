/*
 * Declares an annotation that carries an integer version code on types, methods and fields. It is
 * recorded in class files but not kept for reflection at runtime.
 */
package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE,ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface VersionCode {

    int value() default 90000256;

}
