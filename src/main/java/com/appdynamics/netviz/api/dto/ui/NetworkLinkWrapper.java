/*
 * Pairs a NetworkLink, fixed at construction, with flow group ids, a node count and child link ids
 * that are set later through Lombok setters.
 */
package com.appdynamics.netviz.api.dto.ui;

import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class NetworkLinkWrapper {
 private final NetworkLink networkLink;
 /**
  * These arrays stay null until set, and the generated equals compares them by content.
  */
 private long[] flowGroupIds;
 private int flowGroupsNodeCount;
 private long[] childLinkIds;

}
