/*
 * Lists the three time units that the agent scheduling interfaces accept.
 */
package com.fenvetra.ee.util.spi;

public enum AgentTimeUnit {
    SECONDS, MILLISECONDS, MICROSECONDS
}
