/*
 * Streaming graph widget template that adds nothing beyond the graph widget template.
 */
package com.appdynamics.platform.dashboard.template;

public class StreamingGraphWidgetTemplate extends GraphWidgetTemplate {

}
