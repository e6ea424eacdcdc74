package com.appdynamics.voltron.utils.overrides;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * Checks a string field that carries a {@link javax.validation.constraints.Pattern} against its
 * regular expression once the overrides are applied. The value itself is never changed; a
 * mismatch throws IllegalArgumentException naming the field's path.
 */
public class RegexFieldValidator implements FieldOverrider {

    @Override
    public Object override(String path, Field field, Object value) {
        javax.validation.constraints.Pattern pattern = field.getAnnotation(javax.validation.constraints.Pattern.class);
        if (pattern == null || !(value instanceof CharSequence)) {
            return value;
        }
        int flags = 0;
        for (javax.validation.constraints.Pattern.Flag flag : pattern.flags()) {
            flags |= flag.getValue();
        }
        if (!Pattern.compile(pattern.regexp(), flags).matcher((CharSequence) value).matches()) {
            throw new IllegalArgumentException("Value '" + value + "' of '" + path + "' does not match '" + pattern.regexp() + "'");
        }
        return value;
    }
}
