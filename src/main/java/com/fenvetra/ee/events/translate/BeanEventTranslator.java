/*
 * Maps between name/value event details and a details bean by reflection, for one details class.
 * Decoding creates the bean, stores the raw pairs on it, then turns each pair's name into a
 * property and passes the converted value to a public one-argument setter of a simple type.
 * Encoding reads the public no-argument getters returning simple types and writes each non-null
 * value as a string under its property name. Methods are looked up again on every call.
 */
package com.fenvetra.ee.events.translate;

import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoder and encoder for an event details class with bean properties of simple types (String,
 * primitives and their wrappers). A detail named "some-name" (or "some_name", "someName") maps
 * to the property someName. The raw details are also kept as the event details of the result.
 */
class BeanEventTranslator<T extends EventDetails> implements IEventDecoder<T>, IEventEncoder<T>
{
    private final Class<T> detailsClass;

    BeanEventTranslator(Class<T> detailsClass)
    {
        this.detailsClass = detailsClass;
    }

    @Override
    public T decodeEventData(NameValuePair[] eventDetails)
    {
        // An empty array still creates a bean, with only its raw details set.
        if (eventDetails == null)
        {
            return null;
        }
        T details;
        try
        {
            // Needs an accessible no-argument constructor; a missing one, or one that throws, ends
            // in IllegalStateException.
            details = detailsClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create " + detailsClass.getName(), e);
        }
        details.setEventDetails(eventDetails);
        for (NameValuePair pair : eventDetails)
        {
            if (pair == null || pair.getName() == null)
            {
                continue;
            }
            // A pair whose name maps to no simple setter is skipped; for example "bt-name" looks
            // for setBtName. A later pair mapping to the same property overwrites the earlier
            // value.
            Method setter = findSetter(toPropertyName(pair.getName()));
            if (setter != null)
            {
                Object value = convert(pair.getValue(), setter.getParameterTypes()[0]);
                // A value that converts to null is passed to an object-typed setter but never to a
                // primitive one, since invoke rejects null there. So "abc" for an int property
                // leaves its default, while for an Integer property it sets null.
                if (value != null || !setter.getParameterTypes()[0].isPrimitive())
                {
                    invoke(setter, details, value);
                }
            }
        }
        return details;
    }

    @Override
    public Map<String, String> encodeEventData(T eventDetails)
    {
        Map<String, String> result = new LinkedHashMap<>();
        if (eventDetails == null)
        {
            return result;
        }
        // Key order follows getMethods, whose order the JDK leaves unspecified.
        for (Method method : detailsClass.getMethods())
        {
            // Excludes getClass and the getters EventDetails declares, so the raw details are not
            // encoded back into themselves.
            if (method.getDeclaringClass() == Object.class || method.getDeclaringClass() == EventDetails.class
                    || method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || !isSimple(method.getReturnType()))
            {
                continue;
            }
            String name = method.getName();
            String property = null;
            if (name.startsWith("get") && name.length() > 3)
            {
                property = name.substring(3);
            }
            else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class)
            {
                property = name.substring(2);
            }
            if (property == null)
            {
                continue;
            }
            Object value = invoke(method, eventDetails);
            if (value != null)
            {
                // Lower-cases only the first letter, so getBtId gives "btId" and getURL gives
                // "uRL".
                result.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), String.valueOf(value));
            }
        }
        return result;
    }

    private Method findSetter(String property)
    {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : detailsClass.getMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == 1 && isSimple(method.getParameterTypes()[0]))
            {
                return method;
            }
        }
        return null;
    }

    private static String toPropertyName(String name)
    {
        // Separators are dropped and the next letter is upper-cased, unless nothing has been kept
        // yet. The first kept letter is lower-cased, and the others keep their case. For example,
        // "Some-Name" gives "someName", "_id" gives "id" and "a.b c" gives "aBC".
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray())
        {
            if (c == '-' || c == '_' || c == '.' || c == ' ')
            {
                upper = sb.length() > 0;
            }
            else
            {
                sb.append(upper ? Character.toUpperCase(c) : (sb.length() == 0 ? Character.toLowerCase(c) : c));
                upper = false;
            }
        }
        return sb.length() == 0 ? name : sb.toString();
    }

    private static boolean isSimple(Class<?> type)
    {
        // Any Number subtype counts, but convert parses only long, int, double, float, boolean and
        // short; other types, char included, get null from it.
        return type == String.class || type.isPrimitive() && type != void.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class;
    }

    private static Object convert(String value, Class<?> type)
    {
        if (type == String.class)
        {
            return value;
        }
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }
        String v = value.trim();
        try
        {
            if (type == long.class || type == Long.class)
            {
                return Long.valueOf(v);
            }
            if (type == int.class || type == Integer.class)
            {
                return Integer.valueOf(v);
            }
            if (type == double.class || type == Double.class)
            {
                return Double.valueOf(v);
            }
            if (type == float.class || type == Float.class)
            {
                return Float.valueOf(v);
            }
            if (type == boolean.class || type == Boolean.class)
            {
                // Boolean.valueOf never throws and treats anything but "true" in any case as
                // false, so "yes" decodes as false.
                return Boolean.valueOf(v);
            }
            if (type == short.class || type == Short.class)
            {
                return Short.valueOf(v);
            }
        }
        catch (NumberFormatException e)
        {
            // Unparseable text, such as "12x" for a long or "3000000000" for an int, gives null
            // instead of throwing.
            return null;
        }
        return null;
    }

    private static Object invoke(Method method, Object target, Object... args)
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (IllegalAccessException | InvocationTargetException e)
        {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }
}
