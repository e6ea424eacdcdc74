/*
 * Looks up the action service URI for an account and action; Guice defaults to ServiceDiscovery.
 */
package com.appdynamics.actionaas.discovery;

import com.appdynamics.actionaas.model.ActionEnum;
import com.google.inject.ImplementedBy;

@ImplementedBy(ServiceDiscovery.class)
public interface IServiceDiscovery {

    String discover(String accountName, ActionEnum action, String aasServiceDiscoveryHostName, String aasServiceExecutionHostName, String aasDiscoveryAclToken);
}
