/*
 * Reflective adapter factory. For any non-primitive raw type it walks the class and each
 * superclass up to Object. It binds each field that takes part in writing or reading to a q under
 * its JSON name. The map, together with the result of a.a(type), is passed to r.
 */
package com.google.gson.b.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds adapters from the declared fields of a class and its superclasses.
 */
public final class p implements com.google.gson.TypeAdapterFactory {

  private final com.google.gson.b.f a;

  private final com.google.gson.j b_3;

  private final com.google.gson.b.s c;

  public p(final com.google.gson.b.f constructorConstructor, final com.google.gson.j fieldNamingPolicy,
      final com.google.gson.b.s excluder) {
    this.a = constructorConstructor;
    this.b_3 = fieldNamingPolicy;
    this.c = excluder;
  }

  /** Returns true if the field is excluded neither by its type nor by itself. */
  private boolean a(final Field field, final boolean serialize) {
    // c is asked about both the field's type and the field itself; a true from either drops the
    // field for that direction.
    return !this.c.a(field.getType(), serialize) && !this.c.a(field, serialize);
  }

  @Override
  public <T> com.google.gson.TypeAdapter<T> create(final com.google.gson.Gson gson, final com.google.gson.reflect.TypeToken<T> type) {
    final Class<? super T> raw = type.getRawType();

    // isAssignableFrom is false only for primitive raw types such as int, so those get null here
    // and must come from another factory.
    return !Object.class.isAssignableFrom(raw) ? null : // it's a primitive!
        new r<T>(this.a.a(type), this.a(gson, type, raw), (byte) 0);
  }

  private Map<String, s> a(final com.google.gson.Gson context, com.google.gson.reflect.TypeToken<?> type, Class<?> raw) {
    final Map<String, s> result = new LinkedHashMap<String, s>();
    // Interfaces have no instance fields to bind, so the map stays empty.
    if (raw.isInterface()) {
      return result;
    }

    final Type declaredType = type.getType();
    // Fields of Object itself are never visited. The LinkedHashMap keeps subclass fields before
    // superclass ones, each in getDeclaredFields order.
    while (raw != Object.class) {
      final Field[] fields = raw.getDeclaredFields();
      for (Field field : fields) {
        final boolean serialize = this.a(field, true);
        final boolean deserialize = this.a(field, false);
        // A field excluded in only one direction is still bound, and its two flags go to q.
        if (!serialize && !deserialize) {
          continue;
        }
        // Lets q get and set private fields through reflection.
        field.setAccessible(true);
        final Type fieldType = com.google.gson.b.b.a(type.getType(), raw, field.getGenericType());
        final com.google.gson.a.b annotation = field.getAnnotation(com.google.gson.a.b.class);
        // A b annotation's a() overrides the name that b_3 derives.
        final String name = annotation == null ? this.b_3.a(field) : annotation.a();
        final com.google.gson.reflect.TypeToken<?> fieldTypeToken = com.google.gson.reflect.TypeToken.get(fieldType);
        final boolean isPrimitive = com.google.gson.b.af.a((Type) fieldTypeToken.getRawType());
        final s boundField = new q(this, name, serialize, deserialize, context, fieldTypeToken, field, isPrimitive);
        // Keys must be unique across the whole hierarchy: a subclass field and a superclass field
        // with the same key throw rather than one hiding the other.
        final s previous = result.put(boundField.g, boundField);
        if (previous != null) {
          throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.g);
        }
      }
      // Moves type and raw up to the generic superclass, passed through b.b.a with the current
      // type, for the next round.
      type = com.google.gson.reflect.TypeToken.get(com.google.gson.b.b.a(type.getType(), raw, raw.getGenericSuperclass()));
      raw = type.getRawType();
    }
    return result;
  }
}
