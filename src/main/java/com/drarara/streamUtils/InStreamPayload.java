/*
 * Turns payload objects into Java serialized byte arrays and back. encode writes the whole object
 * graph; decode reads it through a stream subclass that checks every class name with
 * isPayloadClass before resolving it and refuses dynamic proxies. Neither direction throws:
 * failures are logged, decode then returns null and encode an empty array.
 */
package com.drarara.streamUtils;

import com.drarara.logging.LogFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Base class for payloads that are embedded into a stream in Java
 * serialized form.
 */
public abstract class InStreamPayload implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private static final java.util.logging.Logger logger = Logger.getLogger(InStreamPayload.class.getName());

	/**
	 * Number and Enum are listed because serialized boxed values and enums also name these
	 * supertypes.
	 */
	private static final Set<String> PAYLOAD_LANG_CLASSES = new HashSet<String>(Arrays.asList(
			"java.lang.String", "java.lang.Number", "java.lang.Long", "java.lang.Integer",
			"java.lang.Short", "java.lang.Byte", "java.lang.Double", "java.lang.Float",
			"java.lang.Boolean", "java.lang.Character", "java.lang.Enum"));

	/**
	 * For example "[[J" loses its brackets to "J", a primitive, and is accepted;
	 * "[Ljava.lang.Long;" becomes "java.lang.Long". For "java.util.ArrayList" no dot follows index
	 * 10, so it passes, while "java.util.concurrent.X" fails.
	 */
	private static boolean isPayloadClass(String name) {
		String n = name;
		if (n.startsWith("[")) {
			while (n.startsWith("[")) n = n.substring(1);
			if (n.length() == 1) return true;
			if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("com.drarara.")
				|| PAYLOAD_LANG_CLASSES.contains(n)
				|| (n.startsWith("java.util.") && n.indexOf('.', 10) < 0);
	}

	public static InStreamPayload decode(byte[] data) {
		// Null or empty input yields null without any log entry.
		if (data == null || data.length==0) return null;
		InStreamPayload payload = null;
		try {
			ObjectInputStream oos = new ObjectInputStream(new ByteArrayInputStream(data)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isPayloadClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in payload");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy classes are not part of a payload");
				}
			};
			// A stream holding some other type fails this cast, and the catch below turns that
			// into null.
			payload = (InStreamPayload) oos.readObject();
		} catch (Exception e) {
			LogFormatter.logSevere(logger, e, 
					"error while decoding InStreamPayload");
		}
		return payload;
	}

	public byte[] encode() {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// Every reachable field must be serializable, or this throws an IOException and encode
			// returns an empty array.
			oos.writeObject(this);
			// Closing flushes buffered block data, so toByteArray sees the complete stream.
			oos.close();
		} catch (IOException e) {
			LogFormatter.logSevere(logger, e, "");
			return new byte[0];
		} 
		return baos.toByteArray();
	}
}
