/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics): the marker its
 * build-time instrumentation puts on the click handlers it has woven.
 */
package com.torbedor.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface SensorsDataInstrumented {
}
