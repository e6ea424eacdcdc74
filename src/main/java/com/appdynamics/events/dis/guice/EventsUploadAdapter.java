/*
 * Turns one agent event upload into a NodeEvents packet and hands it to the injected output
 * connector. process builds a request context from the user and account, and infers the machine,
 * node and agent type from the machine string and node ID. It marks the request for diagnostics
 * when its machine ID matches the configured one.
 */
package com.appdynamics.events.dis.guice;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.User;
import com.appdynamics.dis.events.packets.NodeEvents;
import com.appdynamics.dis.events.utils.NodeEventsFactory;
import com.appdynamics.disc.connectors.OutputConnector;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.google.common.primitives.Ints;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.rest.controller.request.spi.controller.IEventControllerDataRequest;

import java.util.List;

/**
 * The class that becomes the entry point for DIS to get the event data.
 */
public class EventsUploadAdapter {

  private final OutputConnector<NodeEvents> outputConnector;
  private final IConfigurationManagerInternal globalConfiguration;

  @Inject
  EventsUploadAdapter(OutputConnector<NodeEvents> outputConnector, IConfigurationManagerInternal globalConfiguration) {
    this.outputConnector = outputConnector;
    this.globalConfiguration = globalConfiguration;
  }

  public void process(UserProto.User user, AccountProto.Account account, String machine,
                      IEventControllerDataRequest request) {
    List<AgentEventData> events = request.getEvents();
    // An empty upload returns here, so no packet is built and the connector is never called.
    if (events.isEmpty()) {
      return;
    }

    int machineId = NodeEventsFactory.inferMachineId(machine);
    // User and account IDs are narrowed with plain (int) casts, so only their low 32 bits reach
    // the context.
    RequestContext requestContext = RequestContext.newBuilder()
                                                  .setUser(User.newBuilder()
                                                               .setAccountId((int) account.getId())
                                                               .setId((int) user.getId())
                                                               .setName(user.getName())
                                                               .build())
                                                  .setAccount(Account.newBuilder().setId((int) account.getId())
                                                                     .setName(account.getName())
                                                                     .setGlobalAccountName(account.getGlobalAccountName())
                                                                     .setAccountKey(account.getKey())
                                                                     .build())
                                                  .setAccessKey(request.getAccessKey())
                                                  .setDiagnosticsEnabled(isDiagnosticLoggingEnabledforMachineID(machineId))
                                                  .build();

    // Ints.checkedCast throws IllegalArgumentException when the component node ID does not fit in
    // an int, so such an upload is never published.
    int nodeId = Ints.checkedCast(request.getComponentNodeId());
    NodeEvents nodeEvents = NodeEventsFactory.buildFor(machineId, NodeEventsFactory.inferNodeId(machine, nodeId),
        NodeEventsFactory.inferAgentType(machine, nodeId),
        request.getAccountKey(),
        events,
        requestContext);

    outputConnector.publish(nodeEvents);
  }

  /**
   * The int machine ID is widened to long for the comparison; diagnostics are on only for the
   * single machine ID the configuration names.
   */
  private boolean isDiagnosticLoggingEnabledforMachineID(long machineID) {
    return globalConfiguration.getDisDiagnosticLoggingMachineId() == machineID;
  }
}
