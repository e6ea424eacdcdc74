/*
 * Empty subclass; its JSON properties pass through SynthDTO's property map.
 */
package com.appdynamics.synthetic;

public class SynthCoordinateEvents extends SynthDTO {
}
