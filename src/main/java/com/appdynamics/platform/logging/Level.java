/*
 * SLF4J-style severities that EntityContextLogger passes to the config's decide call.
 */
package com.appdynamics.platform.logging;

public enum Level {

    ALL, TRACE, DEBUG, INFO, WARN, ERROR, OFF;

}
