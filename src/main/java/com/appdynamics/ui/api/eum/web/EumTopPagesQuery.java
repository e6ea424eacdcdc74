/*
 * A query with public fields naming an application, a metric, page types and a time range.
 */
package com.appdynamics.ui.api.eum.web;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class EumTopPagesQuery {
	public long applicationId;
	public String metricName;
	public boolean includePagesWithoutLoad;
	public String pageTypes[];
	public long timeRangeStart;
	public long timeRangeEnd;
}
