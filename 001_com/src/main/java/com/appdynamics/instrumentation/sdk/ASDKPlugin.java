package com.appdynamics.instrumentation.sdk;

public class ASDKPlugin {
}
