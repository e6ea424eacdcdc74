/*
 * Metric tree item subclass that adds no state of its own. Its copy method creates an instance of
 * this class and lets the parent fill it in.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ResourceMetricTreeItem extends ContainerMetricTreeItem {

  public ResourceMetricTreeItem() {
  }

  public ResourceMetricTreeItem(String name) {
    super(name);
  }

  @Override
  public ContainerMetricTreeItem shallowCopy() {
    // Creating a ResourceMetricTreeItem rather than a parent instance keeps the copy's runtime
    // type. super.shallowCopy(retval) then fills in the fields the parent holds.
    ResourceMetricTreeItem retval = new ResourceMetricTreeItem();
    super.shallowCopy(retval);
    return retval;
  }
}
