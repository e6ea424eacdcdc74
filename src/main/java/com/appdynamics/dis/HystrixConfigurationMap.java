package com.appdynamics.dis;

import java.util.HashMap;

/**
 * Hystrix command settings by command key. Empty means every command runs with Hystrix defaults.
 */
public class HystrixConfigurationMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
