/* Stand-in for an annotation of the ttnet Retrofit fork: @Url parameter (the path, relative to the base URL). */
package com.evsaria.retrofit2.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ab {}
