/*
 * Row of mobile user interaction data whose constructor takes all eight values at once, in the
 * order id, view, interaction, interaction type, call, interaction time, total interactions and
 * interactions per minute; each value also has a getter and setter.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class EUMMobileUserInteractionData {

  private long id;
  private String view;
  private String interaction;
  private String interactionType;
  private String call;
  /**
   * Primitive longs cannot be null, so a caller with no value must pass some number, and a zero
   * here cannot be told apart from a missing one.
   */
  private long interactionTime;
  private long totalInteractions;
  private long interactionsPerMinute;

  /**
   * No no-argument constructor exists, so every instance must be built with all eight values; the
   * Strings interaction, interactionType and call sit next to each other, so swapping them
   * compiles without error.
   */
  public EUMMobileUserInteractionData(long id, String view, String interaction, String interactionType, String call, long interactionTime, long totalInteractions, long interactionsPerMinute) {
    this.id = id;
    this.view = view;
    this.interaction = interaction;
    this.interactionType = interactionType;
    this.call = call;
    this.interactionTime = interactionTime;
    this.totalInteractions = totalInteractions;
    this.interactionsPerMinute = interactionsPerMinute;
  }

  public String getInteractionType() {
    return interactionType;
  }

  public void setInteractionType(String interactionType) {
    this.interactionType = interactionType;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getView() {
    return view;
  }

  public void setView(String view) {
    this.view = view;
  }

  public String getInteraction() {
    return interaction;
  }

  public void setInteraction(String interaction) {
    this.interaction = interaction;
  }

  public String getCall() {
    return call;
  }

  public void setCall(String call) {
    this.call = call;
  }

  public long getInteractionTime() {
    return interactionTime;
  }

  public void setInteractionTime(long interactionTime) {
    this.interactionTime = interactionTime;
  }

  public long getTotalInteractions() {
    return totalInteractions;
  }

  public void setTotalInteractions(long totalInteractions) {
    this.totalInteractions = totalInteractions;
  }

  public long getInteractionsPerMinute() {
    return interactionsPerMinute;
  }

  public void setInteractionsPerMinute(long interactionsPerMinute) {
    this.interactionsPerMinute = interactionsPerMinute;
  }
}
