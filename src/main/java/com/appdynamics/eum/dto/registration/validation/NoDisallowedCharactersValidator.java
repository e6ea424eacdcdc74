/*
 * Checks a String for the CheckCharacters constraint against a fixed set of characters. A null
 * value passes, and any other value fails as soon as it contains one of DISALLOWED_CHARS.
 */
package com.appdynamics.eum.dto.registration.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NoDisallowedCharactersValidator implements ConstraintValidator<CheckCharacters, String> {

    /**
     * Includes the space character and both quote marks, so "my app" and "it's" are both rejected.
     */
    public static final char[]  DISALLOWED_CHARS =
                    new char[] {
                                    '*',
                                    ':',
                                    '/',
                                    '\\',
                                    '<',
                                    '>',
                                    '|',
                                    '[',
                                    ']',
                                    '{',
                                    '}',
                                    '\'',
                                    '"',
                                    ' ',
                    };

    @Override
    public void initialize(CheckCharacters constraintAnnotation) {}

    @Override
    public boolean isValid(String object, ConstraintValidatorContext constraintContext) {
        // Null counts as valid, so this check never rejects a missing value.
        if (object == null) {
            return true;
        }
        // Each disallowed character is searched for in turn, stopping at the first hit: "a:b"
        // returns false at ':', while "" and "abc" run the whole loop and return true.
        for (char disallowedChar : DISALLOWED_CHARS) {
            if (object.indexOf(disallowedChar) != -1) {
                return false;
            }
        }
        return true;
    }
}
