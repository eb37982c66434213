/*
 * Serializes a value to JSON with a Gson TypeAdapter and wraps the UTF-8 bytes in a request body
 * labelled application/json. The untyped b method is the entry point the interface requires; it
 * casts and delegates to toRequestBody.
 */
package com.evsaria.frameworks.baselib.network.http.retrofit.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.evsaria.retrofit2.d.d;
import com.evsaria.retrofit2.d.g;
import com.evsaria.retrofit2.e;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class GsonRequestBodyConverter<T> implements e {
  private static final Charset utf8= Charset.forName("UTF-8");

  @Override
  public Object b(Object value) throws IOException {
    return toRequestBody((T)value);
  }

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  public g toRequestBody(T value) throws IOException {
    // 1024 is only the starting capacity; the buffer grows for larger bodies.
    ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
    OutputStreamWriter writer = new OutputStreamWriter(stream, utf8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing the JsonWriter also flushes and closes the OutputStreamWriter, whose buffered bytes
    // would otherwise be missing from toByteArray.
    jsonWriter.close();
    return new d("application/json; charset=UTF-8", stream.toByteArray());
  }
}
