/* Stand-in for an annotation of the ttnet Retrofit fork: @FieldMap parameter; a() tells whether the values are already encoded. */
package com.evsaria.retrofit2.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface f {
    boolean a() default false;
}
