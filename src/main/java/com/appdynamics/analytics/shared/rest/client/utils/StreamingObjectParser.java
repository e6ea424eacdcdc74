package com.appdynamics.analytics.shared.rest.client.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands out the objects of a response one at a time, as they arrive.
 */
public abstract class StreamingObjectParser<T> implements Closeable {

    /**
     * @param resp the stream the caller writes the objects to; a parser may flush or watch it while
     *             waiting for the next object
     * @return true while another object can be read
     */
    public abstract boolean hasNext(OutputStream resp) throws IOException;

    /**
     * @return the next object, or null when there is none
     */
    public abstract T nextObject() throws IOException;
}
