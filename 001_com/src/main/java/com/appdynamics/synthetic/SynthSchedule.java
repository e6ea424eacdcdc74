package com.appdynamics.synthetic;

public class SynthSchedule {
}
