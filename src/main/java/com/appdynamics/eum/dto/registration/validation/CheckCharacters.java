/*
 * A Bean Validation constraint on fields, methods and parameters. It is kept at run time so a
 * validator can read it. message, groups and payload are the three members that every Bean
 * Validation constraint must declare.
 */
package com.appdynamics.eum.dto.registration.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated string must not contain any of
 * {@link NoDisallowedCharactersValidator#DISALLOWED_CHARS}. Null is valid.
 */
@Documented
@Constraint(validatedBy = NoDisallowedCharactersValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface CheckCharacters {

    // Used when a violation supplies no message of its own.
    String message() default "contains a disallowed character";

    // Empty groups place the constraint in the default validation group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
