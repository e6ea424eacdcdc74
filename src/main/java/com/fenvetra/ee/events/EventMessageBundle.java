/*
 * Maps the listed EventMessage constants to English texts, held in one instance created eagerly
 * and returned by getBundle. The constructor fills an EnumMap once, and nothing changes it
 * afterward. getMessage falls back to the constant's name for any message the constructor did not
 * list.
 */
package com.fenvetra.ee.events;

import java.util.EnumMap;
import java.util.Map;

/**
 * Texts of the EventMessages.
 */
public final class EventMessageBundle
{
    /**
     * Created when the class is initialized, before the first getBundle call can return.
     */
    private static final EventMessageBundle BUNDLE = new EventMessageBundle();

    /**
     * Keyed by enum constant and written only in the constructor.
     */
    private final Map<EventMessage, String> messages = new EnumMap<>(EventMessage.class);

    private EventMessageBundle()
    {
        messages.put(EventMessage.CONTROLLER_RSD_UPLOAD_LIMIT_REACHED,
                "The controller reached the limit of request snapshots it accepts; further snapshots are dropped.");
        messages.put(EventMessage.CONTROLLER_PSD_UPLOAD_LIMIT_REACHED,
                "The controller reached the limit of process snapshots it accepts; further snapshots are dropped.");
        messages.put(EventMessage.CONTROLLER_EVENT_UPLOAD_LIMIT_REACHED,
                "The controller reached the limit of events it accepts; further events are dropped.");
        messages.put(EventMessage.CONTROLLER_METRIC_DATA_BUFFER_OVERFLOW,
                "The controller metric data buffer overflowed; some metric data was dropped.");
        messages.put(EventMessage.CONTROLLER_METRIC_REGISTRATION_LIMIT_REACHED,
                "The controller reached the limit of metrics it registers; further metrics are not registered.");
        messages.put(EventMessage.MACHINE_AGENT_RESET_SUCCEEDED, "Machine agent reset succeeded.");
        messages.put(EventMessage.SERVER_VM_STARTUP_OPTIONS_CHANGED, "The startup options of the server JVM changed.");
        messages.put(EventMessage.SERVER_VM_SYSTEM_PROPERTIES_CHANGED, "The system properties of the server JVM changed.");
        messages.put(EventMessage.SERVER_ENV_VARS_CHANGED, "The environment variables of the server changed.");
    }

    public static EventMessageBundle getBundle()
    {
        return BUNDLE;
    }

    /**
     * @return the text of the message, or its name when it has no text
     */
    public String getMessage(EventMessage message)
    {
        String text = messages.get(message);
        // A message with no entry returns its constant name. A null message finds no text here and
        // then fails with NullPointerException on name().
        return text != null ? text : message.name();
    }
}
