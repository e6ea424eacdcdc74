/*
 * Lists three kinds of call-chain link (sync, async or mixed), used to tag graph edges.
 */
package com.appdynamics.netviz.api.dto.flowmap;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum CallChainLinkType {
  SYNC,
  ASYNC,
  MIXED
}
