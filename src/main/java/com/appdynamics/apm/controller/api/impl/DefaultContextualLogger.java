/*
 * Wraps an SLF4J Logger and rewrites only the message text of each logging call through context().
 * The marker, arguments and throwable pass on unchanged, and the level checks go straight to the
 * wrapped logger. The node id, node name and logging type are mutable fields set by the caller. A
 * non-null type turns prefixing on, and null turns it off. The setters can be called in any order,
 * because each message reads whatever values are current when it is logged.
 */
package com.appdynamics.apm.controller.api.impl;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Logs through the given logger. Once a contextual logging session is set on it, each message is
 * prefixed with the logging type and the node it is about.
 */
public class DefaultContextualLogger implements ContextualLogger {

    /**
     * Level checks and getName come from this logger, so filtering follows its configuration. This
     * class adds no levels of its own.
     */
    private final Logger delegate;
    /**
     * The fields are volatile so that a value set on one thread is seen by another thread that
     * logs. The three fields are not updated together, so a message logged between setter calls
     * may mix old and new values.
     */
    private volatile long nodeId;
    private volatile String nodeName;
    /**
     * Null means contextual logging is off, and only this field decides whether a prefix appears.
     * A node id or name set without a type does not change the output.
     */
    private volatile ContextualLoggingType contextualLoggingType;

    public DefaultContextualLogger(Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public long getNodeId() {
        return nodeId;
    }

    @Override
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public void setContextualLoggingType(ContextualLoggingType contextualLoggingType) {
        this.contextualLoggingType = contextualLoggingType;
    }

    @Override
    public boolean isContextualLoggingEnabled() {
        return contextualLoggingType != null;
    }

    private String context(String msg) {
        // Read once into a local, so a concurrent reset to null between the check and name()
        // cannot cause a NullPointerException.
        ContextualLoggingType type = contextualLoggingType;
        if (type == null) {
            return msg;
        }
        // With a name the node reads "web1(42)", and without one it reads "42". The node id stays
        // 0 if it was never set.
        String node = nodeName != null ? nodeName + "(" + nodeId + ")" : String.valueOf(nodeId);
        // For example, type X, name "web1", id 42 and message "started" give "[X node=web1(42)]
        // started". Any {} placeholders stay in the text and are filled by the delegate from the
        // arguments.
        return "[" + type.name() + " node=" + node + "] " + msg;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public boolean isTraceEnabled() {
        return delegate.isTraceEnabled();
    }

    @Override
    public void trace(String msg) {
        // Trace overloads: each one changes only the message and calls the delegate overload of
        // the same shape.
        delegate.trace(context(msg));
    }

    @Override
    public void trace(String msg, Object arg) {
        delegate.trace(context(msg), arg);
    }

    @Override
    public void trace(String msg, Object arg1, Object arg2) {
        delegate.trace(context(msg), arg1, arg2);
    }

    @Override
    public void trace(String msg, Object... arguments) {
        // The varargs array is passed on as one array, so the delegate sees the same arguments the
        // caller gave.
        delegate.trace(context(msg), arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        // The throwable goes to the delegate's Throwable overload, so its stack trace is logged as
        // usual.
        delegate.trace(context(msg), t);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        // Marker-aware checks also go to the delegate, with no prefix involved.
        return delegate.isTraceEnabled(marker);
    }

    @Override
    public void trace(Marker marker, String msg) {
        // The marker stays first and untouched, so marker-based filtering on the delegate is
        // unaffected by the prefix.
        delegate.trace(marker, context(msg));
    }

    @Override
    public void trace(Marker marker, String msg, Object arg) {
        delegate.trace(marker, context(msg), arg);
    }

    @Override
    public void trace(Marker marker, String msg, Object arg1, Object arg2) {
        delegate.trace(marker, context(msg), arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String msg, Object... arguments) {
        delegate.trace(marker, context(msg), arguments);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        delegate.trace(marker, context(msg), t);
    }

    @Override
    public boolean isDebugEnabled() {
        // Debug follows the same pattern as trace: plain checks, then a message rewrite per
        // overload.
        return delegate.isDebugEnabled();
    }

    @Override
    public void debug(String msg) {
        // Even when debug is disabled, context() still builds the prefixed string before the
        // delegate discards it. Callers guard costly calls with isDebugEnabled.
        delegate.debug(context(msg));
    }

    @Override
    public void debug(String msg, Object arg) {
        delegate.debug(context(msg), arg);
    }

    @Override
    public void debug(String msg, Object arg1, Object arg2) {
        delegate.debug(context(msg), arg1, arg2);
    }

    @Override
    public void debug(String msg, Object... arguments) {
        delegate.debug(context(msg), arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        delegate.debug(context(msg), t);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return delegate.isDebugEnabled(marker);
    }

    @Override
    public void debug(Marker marker, String msg) {
        delegate.debug(marker, context(msg));
    }

    @Override
    public void debug(Marker marker, String msg, Object arg) {
        delegate.debug(marker, context(msg), arg);
    }

    @Override
    public void debug(Marker marker, String msg, Object arg1, Object arg2) {
        delegate.debug(marker, context(msg), arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String msg, Object... arguments) {
        delegate.debug(marker, context(msg), arguments);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        delegate.debug(marker, context(msg), t);
    }

    @Override
    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    @Override
    public void info(String msg) {
        // Info overloads mirror the trace and debug groups one for one.
        delegate.info(context(msg));
    }

    @Override
    public void info(String msg, Object arg) {
        delegate.info(context(msg), arg);
    }

    @Override
    public void info(String msg, Object arg1, Object arg2) {
        delegate.info(context(msg), arg1, arg2);
    }

    @Override
    public void info(String msg, Object... arguments) {
        delegate.info(context(msg), arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        delegate.info(context(msg), t);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return delegate.isInfoEnabled(marker);
    }

    @Override
    public void info(Marker marker, String msg) {
        delegate.info(marker, context(msg));
    }

    @Override
    public void info(Marker marker, String msg, Object arg) {
        delegate.info(marker, context(msg), arg);
    }

    @Override
    public void info(Marker marker, String msg, Object arg1, Object arg2) {
        delegate.info(marker, context(msg), arg1, arg2);
    }

    @Override
    public void info(Marker marker, String msg, Object... arguments) {
        delegate.info(marker, context(msg), arguments);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        delegate.info(marker, context(msg), t);
    }

    @Override
    public boolean isWarnEnabled() {
        return delegate.isWarnEnabled();
    }

    @Override
    public void warn(String msg) {
        // Warn overloads follow the same mapping, though they are declared in a different order.
        delegate.warn(context(msg));
    }

    @Override
    public void warn(String msg, Object arg) {
        delegate.warn(context(msg), arg);
    }

    /**
     * Java's overload resolution picks the two-argument form over this varargs one when exactly
     * two Objects are given, so both forms still reach the matching delegate overload.
     */
    @Override
    public void warn(String msg, Object... arguments) {
        delegate.warn(context(msg), arguments);
    }

    @Override
    public void warn(String msg, Object arg1, Object arg2) {
        delegate.warn(context(msg), arg1, arg2);
    }

    @Override
    public void warn(String msg, Throwable t) {
        delegate.warn(context(msg), t);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return delegate.isWarnEnabled(marker);
    }

    @Override
    public void warn(Marker marker, String msg) {
        delegate.warn(marker, context(msg));
    }

    @Override
    public void warn(Marker marker, String msg, Object arg) {
        delegate.warn(marker, context(msg), arg);
    }

    @Override
    public void warn(Marker marker, String msg, Object arg1, Object arg2) {
        delegate.warn(marker, context(msg), arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String msg, Object... arguments) {
        delegate.warn(marker, context(msg), arguments);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        delegate.warn(marker, context(msg), t);
    }

    @Override
    public boolean isErrorEnabled() {
        return delegate.isErrorEnabled();
    }

    @Override
    public void error(String msg) {
        // Error overloads end the set. Every SLF4J level method is covered, so no call reaches the
        // delegate without passing through context().
        delegate.error(context(msg));
    }

    @Override
    public void error(String msg, Object arg) {
        delegate.error(context(msg), arg);
    }

    @Override
    public void error(String msg, Object arg1, Object arg2) {
        delegate.error(context(msg), arg1, arg2);
    }

    @Override
    public void error(String msg, Object... arguments) {
        delegate.error(context(msg), arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        delegate.error(context(msg), t);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return delegate.isErrorEnabled(marker);
    }

    @Override
    public void error(Marker marker, String msg) {
        delegate.error(marker, context(msg));
    }

    @Override
    public void error(Marker marker, String msg, Object arg) {
        delegate.error(marker, context(msg), arg);
    }

    @Override
    public void error(Marker marker, String msg, Object arg1, Object arg2) {
        delegate.error(marker, context(msg), arg1, arg2);
    }

    @Override
    public void error(Marker marker, String msg, Object... arguments) {
        delegate.error(marker, context(msg), arguments);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        // The last overload, like the others, leaves the throwable and marker as given.
        delegate.error(marker, context(msg), t);
    }
}
