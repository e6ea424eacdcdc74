package com.appdynamics.synthetic;

public class SynthConfiguration {
}
