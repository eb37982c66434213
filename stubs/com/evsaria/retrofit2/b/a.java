/* Stand-in for an annotation of the ttnet Retrofit fork: @AddCommonParam parameter. */
package com.evsaria.retrofit2.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface a {}
