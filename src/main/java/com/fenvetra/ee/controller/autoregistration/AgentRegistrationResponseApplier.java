/*
 * Copies the registration module's response back into the REST response for the agent, wrapping
 * every value with Assignable.of. Most fields are copied on each call. The machines config and its
 * binary flag are copied only when the source carries a config. The machine, tier, node,
 * application and account identifiers are copied only when initAppAgent is true. The destination
 * is mutated in place and nothing is returned.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.controller.arc.rest.Assignable;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.fenvetra.ee.agent.AgentVersions;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;
import com.fenvetra.ee.util.version.AgentVersion;

public class AgentRegistrationResponseApplier {
    public static void apply(
            AgentControllerRegistrationResponse source,
            AgentRegistrationAndConfigurationResponse destination,
            boolean initAppAgent) {

        // unconditionally applied values
        destination.setAgentVersion(Assignable.of(source.getAgentVersion()));
        destination.setExitCallInfo(Assignable.of(source.getExitCallInfo()));

        MachinesIPPortConfig machinesConfig = source.getMachinesConfig();
        if (machinesConfig != null) {
            destination.setMachinesConfig(Assignable.of(machinesConfig));
            // The binary flag is derived from the agent version copied above. It is set only
            // alongside a non-null machines config, so when the config is absent neither field is
            // touched.
            destination.setMachinesConfigShouldBeBinary(Assignable.of(machinesConfigShouldBeBinary(source.getAgentVersion())));
        }

        // filtered values
        if (initAppAgent) {
            // Marks the response for app-agent initialisation and supplies the ids that go with
            // it. When initAppAgent is false, these destination fields are left as they were.
            destination.setInitializeAppAgent(Assignable.of(true));
            destination.setMachineId(Assignable.of(source.getMachineId()));
            destination.setTierId(Assignable.of(source.getTierId()));
            destination.setNodeId(Assignable.of(source.getNodeId()));
            destination.setApplicationId(Assignable.of(source.getApplicationId()));
            destination.setAccountKey(Assignable.of(source.getAccountKey()));
        }

        // From here on, values are copied regardless of initAppAgent.
        destination.setAgentType(Assignable.of(source.getAgentType()));
        destination.setAgentDisabled(Assignable.of(source.isAgentDisabled()));
        destination.setCrossAppResolutionEnabled(Assignable.of(source.isCrossAppResolutionEnabled()));

        destination.setControllerGuid(Assignable.of(source.getControllerGuid()));
        destination.setAccountGuid(Assignable.of(source.getAccountGuid()));
        destination.setServerId(Assignable.of(source.getServerId()));
        destination.setVendorId(Assignable.of(source.getVendorId()));

        destination.setControllerVersion(Assignable.of(source.getControllerVersion()));
        // The controller profile is filled from the source's performance profile.
        destination.setControllerProfile(Assignable.of(source.getPerformanceProfile()));
    }

    private static boolean machinesConfigShouldBeBinary(String agentVersion) {
        // agents at version 3.2.0.0 or later get the machines config in binary format
        return new AgentVersion(agentVersion).greaterOrEqualsTo(AgentVersions.VERSION_3_2_0_0);
    }
}
