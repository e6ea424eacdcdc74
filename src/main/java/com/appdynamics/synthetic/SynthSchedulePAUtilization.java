/*
 * Empty subclass; every property is kept in SynthDTO's inherited map.
 */
package com.appdynamics.synthetic;

public class SynthSchedulePAUtilization extends SynthDTO {
}
