package com.appdynamics.analytics.shared.rest.client.utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The objects of a streamed response, read in order. Closing releases the response.
 */
public class ResponseObjectIterable<T> implements Iterable<T>, Closeable {

    private final Iterator<T> iterator;
    private final Closeable closeable;

    public ResponseObjectIterable(Iterator<T> iterator, Closeable closeable) {
        this.iterator = iterator;
        this.closeable = closeable;
    }

    @Override
    public Iterator<T> iterator() {
        return iterator;
    }

    /**
     * @return the first object of the response
     * @throws NoSuchElementException when the response holds no object
     */
    public T getOnlyElementAndClose() throws IOException {
        try {
            if (!iterator.hasNext()) {
                throw new NoSuchElementException("The response holds no object");
            }
            return iterator.next();
        } finally {
            close();
        }
    }

    @Override
    public void close() throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }
}
