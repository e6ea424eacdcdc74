package com.appdynamics.eum.dis.core.meter;

public class EumADDsCounting {
}
