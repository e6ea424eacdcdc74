package com.appdynamics.analytics.client.common;

/**
 * Receives the objects of a streamed response as they are read, then the end of the stream or
 * its failure.
 */
public interface AsyncObjectResponseHandler<T> {

    /**
     * Called for each object read from the response.
     */
    void completeObject(T object);

    /**
     * Called once after the last object.
     *
     * @param allObjects whether the whole response was read
     */
    void complete(boolean allObjects);

    void failed(Exception ex);

    void failed(int statusCode);

    /**
     * @return true when the handler takes no more objects, for example because its output closed
     */
    boolean isDead();
}
