/*
 * Returns adapter v only when the requested raw type is exactly java.sql.Time; subclasses and all
 * other types get null.
 */
package com.google.gson.b.a;

import java.sql.Time;

final class w implements com.google.gson.TypeAdapterFactory {

  @Override
  public <T> com.google.gson.TypeAdapter<T> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T> typeToken) {
    return typeToken.getRawType() == Time.class ? (com.google.gson.TypeAdapter<T>) new v() : null;
  }
}
