/*
 * Runtime-visible class annotation carrying a name, description and version; name and desc default
 * to "<NULL>", version to an empty string.
 */
package com.calmezo.dynamicaction.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DAActivity
{
    String name() default "<NULL>";

    String desc() default "<NULL>";

    String version() default "";
}
