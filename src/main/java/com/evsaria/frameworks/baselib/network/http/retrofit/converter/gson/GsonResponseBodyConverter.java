/*
 * Parses a response body into T with a Gson TypeAdapter. The charset starts as UTF-8 and is
 * replaced by b.a(value.a(), "UTF-8") when value.a() is non-null. The stream from h_() is decoded
 * with that charset, and the reader is always closed afterwards.
 */
package com.evsaria.frameworks.baselib.network.http.retrofit.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.evsaria.retrofit2.d.b;
import com.evsaria.retrofit2.d.f;
import com.evsaria.retrofit2.e;

import java.io.IOException;
import java.io.InputStreamReader;

public final class GsonResponseBodyConverter<T> implements e {
  @Override
  public Object b(Object value) throws IOException {
    return fromResponseBody((f)value);
  }

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  public T fromResponseBody(f value) throws IOException {
    String charset = "UTF-8";
    if (value.a() != null) {
      charset = b.a(value.a(), "UTF-8");
    }
    InputStreamReader inputStreamReader = null;
    try {
      // A charset name the platform does not support makes this constructor throw
      // UnsupportedEncodingException before any JSON is read.
      inputStreamReader=new InputStreamReader(value.h_(),charset);
      JsonReader jsonReader = gson.newJsonReader(inputStreamReader);
      return adapter.read(jsonReader);
    } finally {
      // Errors from close are swallowed, so they neither replace the parsed result nor hide an
      // exception thrown by the read.
      try {
        if(inputStreamReader!=null){
          inputStreamReader.close();
        }
      }catch (IOException e){
      }
    }
  }
}
