/*
 * Empty subclass relying on SynthDTO's map for all its properties.
 */
package com.appdynamics.synthetic;

public class SynthNetworkProfile extends SynthDTO {
}
