package com.appdynamics.eum.dis.core.add;

public class EUMCloudManagerADDHelper {
}
