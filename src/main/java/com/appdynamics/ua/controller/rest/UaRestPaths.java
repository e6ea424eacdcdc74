/*
 * Path fragments for the universal agent REST API, meant to be concatenated; for example, ROOT +
 * AGENT + AGENTS yields "/v1/agent/agents".
 */
package com.appdynamics.ua.controller.rest;

public final class UaRestPaths {

  public static final String CONTEXT_PATH = "/universalagent";

  // Common Paths
  public static final String ROOT = "/v1";
  public static final String AGENT = "/agent";
  public static final String USER = "/user";

  // Agent Paths
  public static final String AGENTS = "/agents";
  public static final String EVENTS = "/events";
  public static final String RULEBOOKS = "/rulebooks";
  public static final String GROUPS = "/groups";
  public static final String CONFIGURATIONS = "/configurations";

  protected UaRestPaths() {
    // prevent instantiation
  }

}
