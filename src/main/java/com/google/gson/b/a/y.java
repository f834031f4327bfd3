/*
 * Static registry of built-in adapters and the factories that wrap them. The helper overloads pair
 * an adapter with one class through au, with a primitive and its boxed class through av, or with a
 * class through the private b and ay. Static fields are initialised in textual order, so each
 * factory is declared after the adapter it wraps.
 */
package com.google.gson.b.a;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

public final class y {

    /**
     * Must stay above b: if it moved below, b would wrap a null adapter.
     */
    public static final com.google.gson.TypeAdapter<Class> a = new z();

    public static final com.google.gson.TypeAdapterFactory b = a(Class.class, a);

    public static final com.google.gson.TypeAdapter<BitSet> c = new ak();

    public static final com.google.gson.TypeAdapterFactory d = a(BitSet.class, c);

    public static final com.google.gson.TypeAdapter<Boolean> e = new aw();

    public static final com.google.gson.TypeAdapter<Boolean> f = new ba();

    /**
     * Wraps e for both boolean and Boolean; f is built separately and is not wrapped by any
     * factory here.
     */
    public static final com.google.gson.TypeAdapterFactory g = a(boolean.class, Boolean.class, e);

    public static final com.google.gson.TypeAdapter<Number> h = new bb();

    /**
     * The three-argument helper registers the primitive and its boxed class with one adapter; k
     * and m do the same for short and int.
     */
    public static final com.google.gson.TypeAdapterFactory i = a(byte.class, Byte.class, h);

    public static final com.google.gson.TypeAdapter<Number> j = new bc();

    public static final com.google.gson.TypeAdapterFactory k = a(short.class, Short.class, j);
    public static final com.google.gson.TypeAdapter<Number> l = new bd();

    public static final com.google.gson.TypeAdapterFactory m = a(int.class, Integer.class, l);
    /**
     * n, o and p are created without a factory of their own in this class, unlike l above.
     */
    public static final com.google.gson.TypeAdapter<Number> n = new be();
    public static final com.google.gson.TypeAdapter<Number> o = new bf();
    public static final com.google.gson.TypeAdapter<Number> p = new aa();
    public static final com.google.gson.TypeAdapter<Number> q = new ab();

    /**
     * Only the class Number itself is matched here, through the single-class helper.
     */
    public static final com.google.gson.TypeAdapterFactory r = a(Number.class, q);
    public static final com.google.gson.TypeAdapter<Character> s = new ac();

    public static final com.google.gson.TypeAdapterFactory t = a(char.class, Character.class, s);
    public static final com.google.gson.TypeAdapter<String> u = new ad();

    public static final com.google.gson.TypeAdapter<BigDecimal> v = new ae();

    public static final com.google.gson.TypeAdapter<BigInteger> w = new af();

    /**
     * String uses u; the BigDecimal and BigInteger adapters v and w have no factory here.
     */
    public static final com.google.gson.TypeAdapterFactory x = a(String.class, u);

    public static final com.google.gson.TypeAdapter<StringBuilder> y = new ag();

    public static final com.google.gson.TypeAdapterFactory z = a(StringBuilder.class, y);

    public static final com.google.gson.TypeAdapter<StringBuffer> A = new ah();

    public static final com.google.gson.TypeAdapterFactory B = a(StringBuffer.class, A);

    public static final com.google.gson.TypeAdapter<URL> C = new ai();

    public static final com.google.gson.TypeAdapterFactory D = a(URL.class, C);

    public static final com.google.gson.TypeAdapter<URI> E = new aj();

    public static final com.google.gson.TypeAdapterFactory F = a(URI.class, E);

    public static final com.google.gson.TypeAdapter<InetAddress> G = new al();

    /**
     * InetAddress and, below, com.google.gson.w go through the private b helper (ay) instead of
     * the single-class helper (au).
     */
    public static final com.google.gson.TypeAdapterFactory H = b(InetAddress.class, G);

    public static final com.google.gson.TypeAdapter<UUID> I = new am();

    public static final com.google.gson.TypeAdapterFactory J = a(UUID.class, I);

    /**
     * Built directly as an, with no adapter passed in.
     */
    public static final com.google.gson.TypeAdapterFactory K = new an();

    public static final com.google.gson.TypeAdapter<Calendar> L = new ap();

    /**
     * One adapter L serves both Calendar and GregorianCalendar through ax.
     */
    public static final com.google.gson.TypeAdapterFactory M = new ax(Calendar.class, GregorianCalendar.class, L);

    public static final com.google.gson.TypeAdapter<Locale> N = new aq();

    public static final com.google.gson.TypeAdapterFactory O = a(Locale.class, N);

    public static final com.google.gson.TypeAdapter<com.google.gson.w> P = new ar();

    public static final com.google.gson.TypeAdapterFactory Q = b(com.google.gson.w.class, P);

    /**
     * Built directly as as, like K.
     */
    public static final com.google.gson.TypeAdapterFactory R = new as();

    /**
     * Overload keyed by a TypeToken rather than a Class, so it can also cover parameterised types.
     */
    public static <TT> com.google.gson.TypeAdapterFactory a(final com.google.gson.reflect.TypeToken<TT> type, final com.google.gson.TypeAdapter<TT> typeAdapter) {
        return new at(type, typeAdapter);
    }

    public static <TT> com.google.gson.TypeAdapterFactory a(final Class<TT> type, final com.google.gson.TypeAdapter<TT> typeAdapter) {
        return new au(type, typeAdapter);
    }

    /**
     * typeAdapter may handle a supertype of TT, as Number's adapters do for byte, short and int.
     */
    public static <TT> com.google.gson.TypeAdapterFactory a(final Class<TT> unboxed, final Class<TT> boxed, final com.google.gson.TypeAdapter<? super TT> typeAdapter) {
        return new av(unboxed, boxed, typeAdapter);
    }

    private static <TT> com.google.gson.TypeAdapterFactory b(final Class<TT> clazz, final com.google.gson.TypeAdapter<TT> typeAdapter) {
        return new ay(clazz, typeAdapter);
    }
}
