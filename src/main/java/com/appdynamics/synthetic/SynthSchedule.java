/*
 * Empty subclass; schedule properties stay in the inherited SynthDTO map.
 */
package com.appdynamics.synthetic;

public class SynthSchedule extends SynthDTO {
}
