/*
 * Implements LoggerFactory without holding any state. Contextual loggers are new
 * DefaultContextualLogger wrappers around a given logger; a repetitive-message logger is accepted
 * as that logger because the constructor takes it. Repetitive loggers are fetched from
 * RepetitiveMessageLogManager by name and marker.
 */
package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Builds contextual loggers around given loggers, and repetitive-message loggers by name.
 */
public class LoggerFactoryImpl implements LoggerFactory {

    @Override
    public ContextualLogger createContextualLogger(Logger logger) {
        // Each call builds a new wrapper, so node context set on one logger never shows in
        // another.
        return new DefaultContextualLogger(logger);
    }

    @Override
    public ContextualLogger createRepetitiveContextualLogger(RepetitiveMessageLogger repetitiveLogger) {
        return new DefaultContextualLogger(repetitiveLogger);
    }

    @Override
    public Logger createRepetitiveLogger(String name, Marker marker) {
        // The name and marker are passed on unchanged to the manager.
        return RepetitiveMessageLogManager.getLogger(name, marker);
    }
}
