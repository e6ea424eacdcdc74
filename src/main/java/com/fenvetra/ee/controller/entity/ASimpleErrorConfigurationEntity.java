/*
 * Shared mapping for error-detection settings: a list of ignored exception names kept in one
 * encoded string column, two integer stack-trace limits, and abstract access to five child
 * collections that subclasses supply. Setters that are audited fire a property change with the old
 * and new value before they assign. setAllPropertyChanges then merges this entity's own recorded
 * changes with one summary event per child entity and stores the merged list as the entity's
 * change set. It should therefore run after all setters and child edits of an update.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.util.StringUtil;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ASimpleErrorConfigurationEntity<C extends ErrorConfiguration> extends APropertyChangeAuditingEntity<C> {

    /**
     * This column is nullable because an empty list of exceptions is stored as null, not as an
     * encoded empty array.
     */
    @Column(name = "ignore_exceptions", nullable = true)
    protected String ignoreExceptions;

    @Column(name = "max_frames_in_root_cause", nullable = false)
    protected int maxFramesInRootCause;

    @Column(name = "stack_trace_line_limit", nullable = false)
    protected int stackTraceLineLimit;

    public abstract ApplicationConfigurationEntity getApplicationConfiguration();

    /**
     * The five child collections supplied here are each walked in full by setAllPropertyChanges.
     */
    protected abstract Collection<CustomLoggerDefinitionEntity> getCustomLoggerDefinitionEntities();

    protected abstract Collection<StringMatchEntity> getIgnoreExceptionMsgPatternsEntities();

    protected abstract Collection<HTTPErrorReturnCodeEntity> getHttpErrorReturnCodeEntities();

    protected abstract Collection<StringMatchEntity> getIgnoreLoggerMsgPatternsEntities();

    protected abstract Collection<ErrorRedirectPageEntity> getErrorRedirectPageEntities();

    abstract void setApplicationConfiguration(ApplicationConfigurationEntity applicationConfiguration);


    public int getMaxFramesInRootCause() {
        return maxFramesInRootCause;
    }

    protected void setMaxFramesInRootCause(int maxFramesInRootCause) {
        this.maxFramesInRootCause = maxFramesInRootCause;
    }

    public int getStackTraceLineLimit() {
        return stackTraceLineLimit;
    }

    protected void setStackTraceLineLimit(int stackTraceLineLimit) {
        // The event is fired before the assignment, so its old value is still the current field
        // value.
        firePropertyChange("stackTraceLineLimit", this.stackTraceLineLimit, stackTraceLineLimit);
        this.stackTraceLineLimit = stackTraceLineLimit;
    }

    public String[] getIgnoreExceptions() {
        // The stored string is decoded again on every call.
        return ArrayEncoder.safeStringToStringArray(ignoreExceptions);
    }

    protected void setIgnoreExceptions(String[] ignoreExceptions) {
        String ignoreExceptionString = getIgnoreExceptionString(ignoreExceptions);
        // Old and new values are compared in encoded form, so the audit records encoded strings,
        // not arrays.
        firePropertyChange("ignoreExceptions", this.ignoreExceptions, ignoreExceptionString);
        this.ignoreExceptions = ignoreExceptionString;
    }

    /**
     * Converts the array to its column form. A blank element is rejected, an empty array becomes
     * null, and anything else, null included, goes to ArrayEncoder. For example,
     * {"java.io.IOException", " "} throws IllegalArgumentException, while {} yields null.
     */
    protected static String getIgnoreExceptionString(String[] ignoreExceptions) {
        // The null guard lets a null array skip the blank check and fall through to the encoder.
        if (ignoreExceptions != null && StringUtil.isAnyElementBlank(ignoreExceptions)) {
            throw new IllegalArgumentException("One of the exceptions is blank");
        }

        String ignoreExceptionString;
        if (ignoreExceptions != null && ignoreExceptions.length == 0) {
            ignoreExceptionString = null;
        } else {
            ignoreExceptionString = ArrayEncoder.stringArrayToString(ignoreExceptions);
        }

        return ignoreExceptionString;
    }

    /**
     * The merged list holds the entity's own changes first, then ignored logger message patterns,
     * ignored exception message patterns, HTTP error codes, custom loggers and redirect pages, in
     * that order.
     */
    protected void setAllPropertyChanges() {
        Collection<PropertyChangeEvent> errorConfigChanges = new ArrayList<>();
        // This is read before setPropertyChanges replaces the list, which keeps the entity's own
        // events at the head of the merged result.
        errorConfigChanges.addAll(getCurrentEntityChanges());
        errorConfigChanges.addAll(getIgnoreLoggerMsgPatternsEntityChanges());
        errorConfigChanges.addAll(getIgnoreExceptionMsgPatternChanges());
        errorConfigChanges.addAll(getHttpErrorReturnCodeChanges());
        errorConfigChanges.addAll(getCustomLoggerDefinitionEntityChanges());
        errorConfigChanges.addAll(getErrorRedirectPageChanges());
        // From here on, getPropertyChanges returns the merged list, summary events included.
        setPropertyChanges(errorConfigChanges);
    }

    private Collection<PropertyChangeEvent> getCurrentEntityChanges() {
        return getPropertyChanges();
    }

    /**
     * Adds one event per redirect page, named errorRedirectPageEntity, with a null old value and
     * the page's change list as the new value. A page with no changes still adds an event with an
     * empty list, so two pages always add two events.
     */
    private Collection<PropertyChangeEvent> getErrorRedirectPageChanges() {
        Collection<PropertyChangeEvent> changesToAudit = new ArrayList<>();
        for (ErrorRedirectPageEntity errorRedirectPageEntity : getErrorRedirectPageEntities()) {
            Collection<PropertyChangeEvent> redirectChanges = new ArrayList<>();
            // The events are copied into a new list, so the summary event holds its own collection
            // and not the child's.
            for (PropertyChangeEvent pce : errorRedirectPageEntity.getPropertyChanges()) {
                redirectChanges.add(pce);
            }
            changesToAudit.add(new PropertyChangeEvent(this, "errorRedirectPageEntity", null, redirectChanges));
        }
        return changesToAudit;

    }

    /**
     * Wraps ignored exception message patterns in the same way, one event each, under the name
     * ignoreExceptionMsgPatterns.
     */
    private Collection<PropertyChangeEvent> getIgnoreExceptionMsgPatternChanges() {
        Collection<PropertyChangeEvent> changesToAudit = new ArrayList<>();
        for (StringMatchEntity exceptionMsgEntitiy : getIgnoreExceptionMsgPatternsEntities()) {
            Collection<PropertyChangeEvent> exceptionMsgs = new ArrayList<>();
            for (PropertyChangeEvent pce : exceptionMsgEntitiy.getPropertyChanges()) {
                exceptionMsgs.add(pce);
            }
            changesToAudit.add(new PropertyChangeEvent(this, "ignoreExceptionMsgPatterns", null, exceptionMsgs));
        }
        return changesToAudit;
    }

    /**
     * Wraps ignored logger message patterns in the same way, under the event name
     * exceptionLoggerMsgEntitiy.
     */
    private Collection<PropertyChangeEvent> getIgnoreLoggerMsgPatternsEntityChanges() {
        Collection<PropertyChangeEvent> changesToAudit = new ArrayList<>();
        for (StringMatchEntity exceptionLoggerMsgEntitiy : getIgnoreLoggerMsgPatternsEntities()) {
            Collection<PropertyChangeEvent> exceptionMsgs = new ArrayList<>();
            for (PropertyChangeEvent pce : exceptionLoggerMsgEntitiy.getPropertyChanges()) {
                exceptionMsgs.add(pce);
            }
            changesToAudit.add(new PropertyChangeEvent(this, "exceptionLoggerMsgEntitiy", null, exceptionMsgs));
        }
        return changesToAudit;
    }

    /**
     * Wraps HTTP error return codes in the same way, under httpErrorReturnCode.
     */
    private Collection<PropertyChangeEvent> getHttpErrorReturnCodeChanges() {
        Collection<PropertyChangeEvent> changesToAudit = new ArrayList<>();
        for (HTTPErrorReturnCodeEntity httpErrorCode : getHttpErrorReturnCodeEntities()) {
            Collection<PropertyChangeEvent> exceptionMsgs = new ArrayList<>();
            for (PropertyChangeEvent pce : httpErrorCode.getPropertyChanges()) {
                exceptionMsgs.add(pce);
            }
            changesToAudit.add(new PropertyChangeEvent(this, "httpErrorReturnCode", null, exceptionMsgs));
        }
        return changesToAudit;

    }

    /**
     * Wraps custom logger definitions in the same way, under customLoggerDefinitionEntity.
     */
    private Collection<PropertyChangeEvent> getCustomLoggerDefinitionEntityChanges() {
        Collection<PropertyChangeEvent> changesToAudit = new ArrayList<>();
        for (CustomLoggerDefinitionEntity customLoggerDefinitionEntity : getCustomLoggerDefinitionEntities()) {
            Collection<PropertyChangeEvent> exceptionMsgs = new ArrayList<>();
            for (PropertyChangeEvent pce : customLoggerDefinitionEntity.getPropertyChanges()) {
                exceptionMsgs.add(pce);
            }
            changesToAudit.add(new PropertyChangeEvent(this, "customLoggerDefinitionEntity", null, exceptionMsgs));
        }
        return changesToAudit;

    }
}
