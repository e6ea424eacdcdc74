/*
 * Creates loggers: contextual wrappers around a plain or repetitive logger, and repetitive loggers
 * looked up by name and marker.
 */
package com.appdynamics.apm.controller.api.logging;

import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import org.slf4j.Logger;
import org.slf4j.Marker;

public interface LoggerFactory {

    ContextualLogger createContextualLogger(Logger logger);

    ContextualLogger createRepetitiveContextualLogger(RepetitiveMessageLogger repetitiveLogger);

    Logger createRepetitiveLogger(String name, Marker marker);
}
