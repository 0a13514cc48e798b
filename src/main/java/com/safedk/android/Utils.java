/*
 * Reads a field by name through reflection, searching from the object's runtime class up through
 * its superclasses.
 */
package com.safedk.android;

import java.lang.reflect.Field;

public class Utils {

	/**
	 * Returns the value of the named field, declared on the object's class or a superclass, even
	 * when it is not public.
	 */
	public static Object getReflectionFieldValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		// The first class that declares the name wins, so a subclass field hides a same-named
		// superclass field; after Object the superclass is null and the search ends.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
