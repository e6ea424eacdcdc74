package com.appdynamics.common.util.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * Reads configuration documents.
 */
public final class Reader {

    /**
     * The JSON mapper of configuration documents: properties it does not know are ignored, so a
     * document written by a newer version can still be read.
     */
    public static final ObjectMapper DEFAULT_JSON_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The YAML mapper of configuration documents, as lenient about unknown properties as the JSON
     * one.
     */
    public static final ObjectMapper DEFAULT_YAML_MAPPER = new ObjectMapper(new YAMLFactory())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Reader() {
    }

    /**
     * Checks the bean validation constraints of a read configuration; throws a
     * ConstraintViolationException naming every violated one.
     */
    public static <T> void validate(T configuration) {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        Set<ConstraintViolation<T>> violations = validator.validate(configuration);
        if (!violations.isEmpty()) {
            throw new ConstraintViolationException(violations);
        }
    }
}
