package com.appdynamics.eum.dis.core.log;

public class FastThrottler {
}
