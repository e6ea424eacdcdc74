package com.fenvetra.ee.controller.beans.events;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base handler: builds a context for the event, calls the method for the event's type and tears
 * the context down again. The context lives in a thread local, since one handler instance serves
 * all processing threads.
 *
 * @param <T> the event class handled
 * @param <C> the context class
 */
public abstract class AEventHandler<T extends IEvent, C extends EventContext<T>> implements IEventHandler<T> {

    protected final Logger logger = Logger.getLogger(getClass().getName());

    private final ThreadLocal<C> eventContext = new ThreadLocal<C>();

    protected abstract C createEventContext(T event);

    protected abstract void onEventContextTearDown(C context);

    protected C getEventContext() {
        return eventContext.get();
    }

    @Override
    public void onBeforeHandleEvent(T event) {
    }

    @Override
    public void handleEvent(T event) throws Exception {
        C context = createEventContext(event);
        eventContext.set(context);
        try {
            ApplicationMetricTreeEventType type = event.getType();
            if (type == null) {
                logger.warning("Event without a type ignored by " + getClass().getSimpleName() + ": " + event);
                return;
            }
            switch (type) {
                case ADD:
                    onEntityAddedEvent();
                    break;
                case UPDATE:
                    onEntityUpdatedEvent();
                    break;
                case DELETE:
                    onEntityDeletedEvent();
                    break;
                case RENAME:
                    onEntityRenamedEvent();
                    break;
                default:
                    break;
            }
        } finally {
            try {
                onEventContextTearDown(context);
            } finally {
                eventContext.remove();
            }
        }
    }

    protected void onEntityAddedEvent() throws Exception {
    }

    protected void onEntityUpdatedEvent() throws Exception {
    }

    protected void onEntityDeletedEvent() throws Exception {
    }

    protected void onEntityRenamedEvent() throws Exception {
    }

    protected void logEntityNotFound(String entityName, long id, String phase) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(entityName + " with id [" + id + "] not found for [" + phase + "] event in "
                    + getClass().getSimpleName());
        }
    }
}
