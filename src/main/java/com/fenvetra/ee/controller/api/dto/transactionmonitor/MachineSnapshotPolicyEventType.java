package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Kind of policy event a policy triggered machine snapshot was taken for. Constant names must match the agent's names.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum MachineSnapshotPolicyEventType {
    POLICY_OPEN_WARNING,
    POLICY_OPEN_CRITICAL,
    POLICY_CONTINUES_WARNING,
    POLICY_CONTINUES_CRITICAL,
    POLICY_UPGRADED,
    POLICY_DOWNGRADED
}
