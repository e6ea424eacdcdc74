/*
 * Mutable, serializable holder of the criteria for a snapshot query, passed to
 * ControllerAutomationService.getSnapshots. Each criterion has a plain getter and setter with no
 * validation. Every field therefore starts unset: null for references, 0 for the ids and false for
 * needCallGraph.
 */
package com.appdynamics.controllercommander.api;

import java.io.Serializable;
import java.util.Date;

public class AutomationSnapshotFilter implements Serializable{
  /**
   * btNames and btIds are set separately, and nothing here keeps them the same length or in step.
   */
  private String[]          btNames;
  private long[]            btIds;
  private Date              startTime;
  private Date              endTime;
  private String            nodeName;
  /**
   * A primitive id cannot be null, so an id that was never set reads as 0, the same as an explicit
   * 0; tierId and appId behave the same way.
   */
  private long              nodeId;
  private String            tierName;
  private long              tierId;
  private String            appName;
  private long              appId;
  private String            requestGuid;
  private boolean           needCallGraph;
 
  public boolean isNeedCallGraph() {
    return needCallGraph;
  }
  public void setNeedCallGraph(boolean needCallGraph) {
    this.needCallGraph = needCallGraph;
  }
  public String[] getBtNames() {
    return btNames;
  }
  public long[] getBtIds () {
    return btIds ;
  }
  public Date getStartTime() {
    return startTime;
  }
  public Date getEndTime() {
    return endTime;
  }
  public String getNodeName() {
    return nodeName;
  }
  public long getNodeId() {
    return nodeId;
  }
  public String getTierName() {
    return tierName;
  }
  public long getTierId() {
    return tierId;
  }
  public String getAppName() {
    return appName;
  }
  public long getAppId() {
    return appId;
  }
  public String getRequestGuid() {
    return requestGuid;
  }
 
  /**
   * The setter keeps the caller's array itself, so later changes to that array show through this
   * filter, and the getter hands back the same reference.
   */
  public void setBtNames (String[] btNames) {
    this.btNames = btNames ;
   
  }
  public void setBtIds (long[] btIds) {
    this.btIds = btIds;
  }          
  /**
   * Date is mutable and is kept by reference, as the arrays are.
   */
  public void setStartTime (Date startTime) {
    this.startTime = startTime;
  }
  public void setEndTime (Date endTime) {
    this.endTime = endTime;
  }
  public void setNodeName (String nodeName) {
    this.nodeName = nodeName;
  }
  public void setNodeId (long nodeId) {
    this.nodeId = nodeId;
  }
  public void setTierName (String tierName) {
    this.tierName = tierName;
  }
  public void setTierId (long tierId) {
    this.tierId = tierId;
  }
  public void setAppName (String appName) {
    this.appName = appName;
  }
  public void setAppId (long appId) {
    this.appId = appId;
  }
  public void setRequestGuid (String requestGuid) {
    this.requestGuid = requestGuid;
  }
}
