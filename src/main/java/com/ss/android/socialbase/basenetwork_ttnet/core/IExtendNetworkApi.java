/*
 * Declares the call shapes the HTTP client builds requests from: doGet, two downloadFile
 * overloads, doPost, postBody and postMultiPart. Each method begins with the same async flag,
 * retry count and full URL, followed by a headers map. Each returns a b_2 wrapping either a String
 * or a d.f value. The annotations on each method and parameter decide how the client uses these
 * arguments, so a parameter's meaning cannot be changed without changing its annotation too.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import com.evsaria.retrofit2.b.aa;
import com.evsaria.retrofit2.b.ab;
import com.evsaria.retrofit2.b.l;
import com.evsaria.retrofit2.b.n;
import com.evsaria.retrofit2.b.p;
import com.evsaria.retrofit2.b.s;
import com.evsaria.retrofit2.b.v;
import com.evsaria.retrofit2.b.z;
import com.evsaria.retrofit2.b_2;

import java.util.List;
import java.util.Map;

public interface IExtendNetworkApi {

    @com.evsaria.retrofit2.b.h
    b_2<String> doGet(@com.evsaria.retrofit2.b.a boolean async,
                      @n int retry,
                      @ab String url,
                      @z(a = true) Map<String, String> headers,
                      @l List<com.evsaria.retrofit2.a.b> interceptors,
                      @com.evsaria.retrofit2.b.d Object tag);

    @com.evsaria.retrofit2.b.h
    @aa
    b_2<com.evsaria.retrofit2.d.f> downloadFile(@com.evsaria.retrofit2.b.a boolean async,
                        @n int retry,
                        @ab String url,
                        @z(a = true) Map<String, String> headers,
                        @l List<com.evsaria.retrofit2.a.b> interceptors,
                        @com.evsaria.retrofit2.b.d Object tag);

    /**
     * A shorter overload that has no interceptor list or tag.
     */
    @com.evsaria.retrofit2.b.h
    @aa
    b_2<com.evsaria.retrofit2.d.f> downloadFile(@com.evsaria.retrofit2.b.a boolean async,
                        @n int retry,
                        @ab String url,
                        @z(a = true) Map<String, String> headers);

    @s
    @com.evsaria.retrofit2.b.g
    b_2<String> doPost(@com.evsaria.retrofit2.b.a boolean async,
                       @n int retry,
                       @ab String url,
                       @z Map<String, String> headers,
                       @com.evsaria.retrofit2.b.f(a = true) Map<String, String> queries,
                       @l List<com.evsaria.retrofit2.a.b> interceptors,
                       @com.evsaria.retrofit2.b.d Object tag);

    /**
     * The body is a d.g, the same type that NetworkInterceptor hashes when it appends its "d"
     * parameter. Unlike doGet and doPost, this method takes no tag.
     */
    @s
    b_2<String> postBody(@com.evsaria.retrofit2.b.a boolean async,
                         @n int retry,
                         @ab String url,
                         @z(a = true) Map<String, String> headers,
                         @com.evsaria.retrofit2.b.b com.evsaria.retrofit2.d.g body,
                         @l List<com.evsaria.retrofit2.a.b> interceptors);

    /**
     * Each map entry pairs a part name with a d.g value.
     */
    @s
    @p
    b_2<String> postMultiPart(@com.evsaria.retrofit2.b.a boolean async,
                              @n int retry,
                              @ab String url,
                              @z(a = true) Map<String, String> headers,
                              @v Map<String, com.evsaria.retrofit2.d.g> params,
                              @l List<com.evsaria.retrofit2.a.b> interceptors);

}
