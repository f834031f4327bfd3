/*
 * Binds one reflected field. Writing reads the field's value from the object and writes it through
 * an x that wraps the field type's adapter. Reading parses a value with that adapter and stores it
 * into the object. p makes the field accessible before building a q.
 */
package com.google.gson.b.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

final class q extends s {

    final Field d;

    final com.google.gson.Gson b;

    final com.google.gson.reflect.TypeToken c;

    final boolean e;

    final com.google.gson.TypeAdapter<?> a;

    final p f;

    q(final p factory, final String name, final boolean serialized, final boolean deserialized, final com.google.gson.Gson context,
          final com.google.gson.reflect.TypeToken fieldType, final Field field, final boolean primitive) {
        super(name, serialized, deserialized);
        this.f = factory;
        // Looked up once when the field is bound, not on every read or write.
        this.a = context.getAdapter(fieldType);
        this.b = context;
        this.c = fieldType;
        this.d = field;
        this.e = primitive;
    }

    @Override
    final void a(final JsonWriter writer, final Object value) throws IOException, IllegalAccessException {
        final Object fieldValue = this.d.get(value);
        // A fresh x on each write lets the value's runtime class choose the adapter where the
        // declared type allows it.
        final x t = new x(this.b, this.a, this.c.getType());
        t.write(writer, fieldValue);
    }

    @Override
    final void a(final JsonReader reader, final Object value) throws IOException, IllegalAccessException {
        final Object fieldValue = this.a.read(reader);
        // A null read is stored only when e is false. With e set (p passes the result of af.a on
        // the raw field type), the field keeps its current value.
        if (fieldValue != null || !this.e) {
            this.d.set(value, fieldValue);
        }
    }
}
