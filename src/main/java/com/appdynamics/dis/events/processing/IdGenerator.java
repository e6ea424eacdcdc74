package com.appdynamics.dis.events.processing;

/**
 * Hands out unique event ids of a backend.
 */
public interface IdGenerator {

    long getNextId(String backendId);
}
