/*
 * Maps a parent id string to a child id through a single method.
 */
package com.appdynamics.dis.failover;

public interface BackendIdResolver {

    String parentToChildId(String parent);
}
