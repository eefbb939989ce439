/*
 * Sets a field by name through reflection, looking in the object's class and then up through its
 * superclasses.
 */
package com.mivinex.plugin.statistics.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldAccessor {
	/**
	 * Returns the nearest declaration, so a subclass field hides one of the same name above it;
	 * returns null once the walk reaches Object.
	 */
	protected static Field findField(Class clazz,String fieldName){
		Field f = null;
		while (clazz != Object.class) {
			try {
				f = clazz.getDeclaredField(fieldName);
				break;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				clazz = clazz.getSuperclass();
			}
		}
		return f;
	}
	protected static Field findField(Object target, String fieldName) {
		return findField(target.getClass(), fieldName);
	}
	public static void setFieldValue(Object target,String fieldName,Object value){
		Field f = findField(target, fieldName);
		if (f == null){
			throw new IllegalArgumentException("Could not find field [" + fieldName + "] on target ["
					+ target + "]");
		}
		makeAccessible(f);
		try {
			f.set(target, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	protected static void makeAccessible(Field field) {
		// setAccessible is called only when the field or its declaring class is not public.
		if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}
}
