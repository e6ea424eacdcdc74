/*
 * Empty subclass keeping every JSON property in SynthDTO's inherited map.
 */
package com.appdynamics.synthetic;

public class SynthDeviceEmulationProfile extends SynthDTO {
}
