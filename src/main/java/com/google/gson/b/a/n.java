package com.google.gson.b.a;

/**
 * Supplies {@link m} for the raw type Object.
 */
final class n implements com.google.gson.TypeAdapterFactory {

  @Override
  public <T> com.google.gson.TypeAdapter<T> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T> type) {
    // For any other raw type it returns null, so Gson asks the next factory.
    return type.getRawType() == Object.class ? (com.google.gson.TypeAdapter<T>) new m(gson, (byte) 0) : null;
  }
}
