/*
 * Contract for one call that returns a controller id as a String.
 */
package com.appdynamics.controller.mds.base;

public interface ControllerIdLoader {

    String getControllerId();
}
