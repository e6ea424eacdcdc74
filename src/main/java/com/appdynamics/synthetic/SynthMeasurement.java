/*
 * Holds one string id, exposed read-only through its getter.
 */
package com.appdynamics.synthetic;

public class SynthMeasurement {

    private String id;

    public String getId() {
        return id;
    }
}
