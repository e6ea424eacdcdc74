package com.appdynamics.actionaas.discovery;

import com.appdynamics.actionaas.model.ActionEnum;

public interface IServiceDiscovery {

    String discover(String accountName, ActionEnum action, String aasServiceDiscoveryHostName, String string, String string4);
}
