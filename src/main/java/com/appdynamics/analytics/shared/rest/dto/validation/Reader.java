package com.appdynamics.analytics.shared.rest.dto.validation;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * The object mappers the analytics DTOs are read and written with, and their validation.
 */
public final class Reader {

    /**
     * JSON mapper that knows Guava and Joda types and ignores unknown properties.
     */
    public static final ObjectMapper DEFAULT_JSON_MAPPER = configure(new ObjectMapper());

    /**
     * The same settings for YAML.
     */
    public static final ObjectMapper DEFAULT_YAML_MAPPER = configure(new ObjectMapper(new YAMLFactory()));

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    private Reader() {
    }

    private static ObjectMapper configure(ObjectMapper mapper) {
        return mapper.registerModule(new GuavaModule())
                .registerModule(new JodaModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Checks the bean validation constraints of the object.
     *
     * @throws ConstraintViolationException listing every violated constraint
     */
    public static <T> T validate(T object) {
        Set<ConstraintViolation<T>> violations = VALIDATOR.validate(object);
        if (!violations.isEmpty()) {
            String message = violations.stream()
                    .map(v -> v.getPropertyPath() + " " + v.getMessage())
                    .sorted()
                    .collect(Collectors.joining(", "));
            throw new ConstraintViolationException(message, violations);
        }
        return object;
    }
}
