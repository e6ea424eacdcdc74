/*
 * Extends WidgetTemplate with an iframe source URL and a primitive sandbox flag that defaults to
 * false.
 */
package com.appdynamics.platform.dashboard.template;

public class IFrameWidgetTemplate extends WidgetTemplate{
	private String sourceURL;
	private boolean sandbox;
    
	public String getSourceURL() {
		return sourceURL;
	}

	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

	public boolean getSandbox() {
		return sandbox;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

}
