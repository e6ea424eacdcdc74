package com.appdynamics.controller.mds.base;

public interface MdsBridgeService {
}
