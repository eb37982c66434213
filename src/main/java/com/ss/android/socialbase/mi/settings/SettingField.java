/*
 * Marker annotation for fields, retained at runtime so it can be read by reflection; it has no
 * members.
 */
package com.ss.android.socialbase.mi.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SettingField {
}
