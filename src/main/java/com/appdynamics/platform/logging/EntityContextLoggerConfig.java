/*
 * Decides whether a marked log event is accepted, denied or left to the logger's level.
 */
package com.appdynamics.platform.logging;

import org.slf4j.Logger;
import org.slf4j.Marker;

public interface EntityContextLoggerConfig {

    FilterReply decide(Marker marker, Logger logger, Level level, String format, Object[] params,
            Throwable t);

}
