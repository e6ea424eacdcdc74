/*
 * Walks an object graph depth first from the root, giving each instance field (not static,
 * transient or synthetic) a dotted path from the root. It passes the field's value through the
 * field overriders in list order, each one getting the previous one's result, and writes back a
 * changed result. It then walks into that result unless it is a value type. One identity-keyed
 * visited map per walk stops cycles and shared objects from being visited twice.
 */
package com.appdynamics.voltron.utils.overrides;

import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the fields of a configuration object, and of the objects its fields hold, and passes each
 * one through every field overrider in turn. A field is written back only when an overrider gave
 * it a different value.
 */
public class DefaultOverrider implements Overrider {

    private final List<FieldOverrider> fieldOverriders;

    @Inject
    public DefaultOverrider(Collection<FieldOverrider> fieldOverriders) {
        // Copied, so overriders run in the collection's iteration order at construction time, and
        // later changes to the passed collection have no effect.
        this.fieldOverriders = new ArrayList<>(fieldOverriders);
    }

    @Override
    public void override(Object object) {
        if (object != null) {
            override(object, "", new IdentityHashMap<Object, Boolean>());
        }
    }

    private void override(Object object, String prefix, Map<Object, Boolean> visited) {
        // Keys compare by reference, so two equal but distinct objects are both walked.
        if (visited.put(object, Boolean.TRUE) != null) {
            return;
        }
        // Superclass fields are included, so a field shadowed in a subclass yields the same path
        // twice.
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                overrideField(object, field, prefix + field.getName(), visited);
            }
        }
    }

    private void overrideField(Object object, Field field, String path, Map<Object, Boolean> visited) {
        try {
            field.setAccessible(true);
            Object original = field.get(object);
            Object value = original;
            for (FieldOverrider fieldOverrider : fieldOverriders) {
                value = fieldOverrider.override(path, field, value);
            }
            // This is a reference comparison, so a converted value equal to the old one is still
            // written when it is a different object. A null result is not written into a primitive
            // field, where Field.set would reject it.
            if (value != original && !(field.getType().isPrimitive() && value == null)) {
                field.set(object, value);
            }
            if (value != null && !OverrideValues.isValueType(value.getClass())) {
                override(value, path + ".", visited);
            }
        } catch (IllegalAccessException | RuntimeException e) {
            // An IllegalArgumentException from an overrider or from Field.set passes through
            // unwrapped. Anything else is wrapped with this field's path, including an
            // IllegalStateException from a nested field, so a deep failure nests one wrapper per
            // level of the walk.
            if (e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e;
            }
            throw new IllegalStateException("Cannot override field '" + path + "'", e);
        }
    }
}
