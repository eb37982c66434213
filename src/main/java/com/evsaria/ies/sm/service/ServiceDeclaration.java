package com.evsaria.ies.sm.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is needed because ServiceLocator reads it by reflection; an empty moduleType
 * or moduleClass makes create return null.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceDeclaration {
    String moduleClass() default "";
    String moduleType() default "";
    String token() default "";
    int version() default 0;
    boolean requireToken() default false;

    // The names the interfaces declare their module under: key or className is the module
    // class, module or packageName its type.
    String key() default "";
    String module() default "";
    String className() default "";
    String packageName() default "";
}
