/*
 * Reflection lookups that walk a class and, on request, its superclass chain: telling collection
 * or array types apart, collecting annotated fields, finding a field by name and reading a field's
 * value. getFieldByName builds on getDeclaredFields, and every field getDeclaredFields returns has
 * already been made accessible.
 */
package com.fenvetra.ee.controller.beans.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtility {

	/**
	 * True for any Collection subtype and for any array class; a Map class yields false because
	 * Map does not extend Collection.
	 */
	public static boolean isCollection(Class objectClass) {
		if (!Collection.class.isAssignableFrom(objectClass)
				&& !objectClass.isArray()) {
			return false;
		}
		return true;
	}

	public static List<Field> getFieldsWithGivenAnnotation(Class entityClass,
			Class annotationClass, boolean searchSuperClass) {
		List<Field> fields = new ArrayList<Field>();
		// Ends once getSuperclass returns null, i.e. after Object or an interface, or after the
		// first class when searchSuperClass is false.
		while (entityClass != null) {
			for (Field field : entityClass.getDeclaredFields()) {
				if (field.isAnnotationPresent(annotationClass)) {
					fields.add(field);
				}
			}
			if (searchSuperClass) {
				entityClass = entityClass.getSuperclass();
			} else {
				break;
			}
		}
		return fields;
	}

	public static Object getFieldValue(Field field, Object entity)
			throws Exception {
		if (field == null) {
			return null;
		}
		field.setAccessible(true);
		return field.get(entity);
	}

	public static Field getFieldByName(Class cls, String fieldName)
			throws Exception {
		// Static and inherited fields are searched too; the subclass's fields come first, so a
		// subclass field hides a same-named superclass field. Returns null when no field matches.
		for (Field field : getDeclaredFields(cls, true, true)) {
			if (field.getName().equals(fieldName)) {
				return field;
			}
		}
		return null;
	}

	public static List<Field> getDeclaredFields(Class cls,
			boolean scanSuperClass, boolean includeStatic) {
		List<Field> fields = new ArrayList<Field>();
		Map<Class, Field[]> classToFieldMapping = new HashMap<Class, Field[]>();
		while (cls != null) {
			Field[] fieldArr = classToFieldMapping.get(cls);
			if (fieldArr == null) {
				fieldArr = cls.getDeclaredFields();
				classToFieldMapping.put(cls, fieldArr);
			}
			for (Field field : fieldArr) {
				/* ignore this pointer of inner class */
				if (field.getName().startsWith("this$")) {
					continue;
				}
				if (!includeStatic && Modifier.isStatic(field.getModifiers()))
					continue;
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				fields.add(field);
			}
			if (scanSuperClass) {
				cls = cls.getSuperclass();
			} else {
				break;
			}
		}
		return fields;
	}

}
