package com.appdynamics.eventsvc.shared;

/**
 * A data point of the event service could not be translated to or from a controller DTO.
 */
public class EventServiceDTOTranslationException extends EventServiceException {

    private static final long serialVersionUID = 1L;

    public EventServiceDTOTranslationException(String message) {
        super(message);
    }

    public EventServiceDTOTranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
