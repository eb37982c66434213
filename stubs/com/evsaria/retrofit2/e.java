/*
 * Stand-in for the ttnet Retrofit fork's Converter: b(value) converts one value. A Factory (e.a)
 * gives a converter for a response body (f) or a request body (g) of a type, or null when it
 * does not handle that type.
 */
package com.evsaria.retrofit2;

import com.evsaria.retrofit2.d.f;
import com.evsaria.retrofit2.d.g;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface e<F, T> {

    T b(F value) throws IOException;

    abstract class a {

        public e<f, ?> a(Type type, Annotation[] annotations, n retrofit) {
            return null;
        }

        public e<?, g> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                n retrofit) {
            return null;
        }
    }
}
