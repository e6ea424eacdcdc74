package com.appdynamics.metadata.lifecycle;

public class EntityLifeCycleModule {

}
