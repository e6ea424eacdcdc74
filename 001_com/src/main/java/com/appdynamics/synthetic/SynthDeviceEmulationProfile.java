package com.appdynamics.synthetic;

public class SynthDeviceEmulationProfile {
}
