package com.appdynamics.synthetic;

public class SynthSchedulerAccountLimit {
}
