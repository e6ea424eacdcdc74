/*
 * Session timeline DTO that adds three lists, events, rows and business transaction data, to the
 * inherited mobile session fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.timeline.TimelineEvent;
import com.appdynamics.ui.controllerWeb.dto.timeline.TimelineRow;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSessionTimelineData extends EUMMobileSessionDetailsBase {

  /**
   * Each list starts empty rather than null, so callers can add to it straight after construction.
   */
  public List<TimelineEvent> events = new ArrayList<>();
  public List<TimelineRow> rows = new ArrayList<>();
  public List<EumBusinessTransaction> btData = new ArrayList<>();
}
