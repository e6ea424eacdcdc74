/*
 * A bean holding one response match rule: a status code, a content-required flag and a media type
 * stored by name. HttpRequestActionPlanTemplate keeps arrays of it for its "any" and "none"
 * criteria.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

public class HttpRequestActionResponseMatchCriteriaTemplate {

	private int statusCode;
    private boolean requireContent;
    /**
     * The media type is stored as a plain name rather than as a media type object, matching how
     * the payload template keeps its type.
     */
    private String httpRequestActionMediaType;

    /**
     * The no-argument constructor, together with the setters, lets property-based code fill
     * instances field by field.
     */
    public HttpRequestActionResponseMatchCriteriaTemplate() { }
    public HttpRequestActionResponseMatchCriteriaTemplate(int statusCode,
			boolean requireContent, String httpRequestActionMediaType) {
		super();
		this.statusCode = statusCode;
		this.requireContent = requireContent;
		this.httpRequestActionMediaType = httpRequestActionMediaType;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public boolean isRequireContent() {
		return requireContent;
	}
	public void setRequireContent(boolean requireContent) {
		this.requireContent = requireContent;
	}
	public String getHttpRequestActionMediaType() {
		return httpRequestActionMediaType;
	}
	public void setHttpRequestActionMediaType(String httpRequestActionMediaType) {
		this.httpRequestActionMediaType = httpRequestActionMediaType;
	}
}
