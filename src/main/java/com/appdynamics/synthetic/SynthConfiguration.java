/*
 * Empty subclass; all JSON properties live in the inherited SynthDTO map.
 */
package com.appdynamics.synthetic;

public class SynthConfiguration extends SynthDTO {
}
