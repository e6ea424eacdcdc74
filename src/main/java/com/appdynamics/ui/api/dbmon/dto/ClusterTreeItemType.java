/*
 * Two constants, NODE and SHARD, tag items in a cluster tree; their ordinals follow declaration
 * order.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

@IgnoreProtoGen()
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum ClusterTreeItemType {
    NODE, SHARD
}
