package com.google.gson.b.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes with the adapter of the value's runtime type where the declared type is Object, a type variable or a class.
 */
final class x<T> extends com.google.gson.TypeAdapter<T> {

  private final com.google.gson.Gson a;

  private final com.google.gson.TypeAdapter<T> b;

  private final Type c;

  x(final com.google.gson.Gson gson, final com.google.gson.TypeAdapter<T> delegate, final Type declaredType) {
    this.a = gson;
    this.b = delegate;
    this.c = declaredType;
  }

  @Override
  public T read(final JsonReader in) throws IOException {
    // Reading always uses the declared type's adapter, since the runtime type is unknown before
    // parsing.
    return this.b.read(in);
  }

  @Override
  public void write(final JsonWriter out, final T value) throws IOException {
    com.google.gson.TypeAdapter chosen = this.b;

    Type runtimeType = this.c;
    // For a declared class, the value's own class is used, e.g. a field declared Number holding an
    // Integer is looked up as Integer.
    if (value != null && (runtimeType == Object.class || runtimeType instanceof TypeVariable || runtimeType instanceof Class)) {
      runtimeType = value.getClass();
    }
    // A second adapter is fetched only when the type actually changed; a null value keeps the
    // declared one.
    if (runtimeType != this.c) {
      final com.google.gson.TypeAdapter runtimeTypeAdapter = this.a.getAdapter(com.google.gson.reflect.TypeToken.get(runtimeType));
      if (runtimeTypeAdapter instanceof r && !(this.b instanceof r)) {
        ; // a reflective adapter for the runtime type does not replace a non-reflective one for the declared type
      } else {
        chosen = runtimeTypeAdapter;
      }
    }
    chosen.write(out, value);
  }
}
