/*
 * Empty subclass; properties are carried untyped in SynthDTO's map.
 */
package com.appdynamics.synthetic;

public class SynthMeasurementSpec extends SynthDTO {
}
