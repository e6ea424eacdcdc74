/*
 * Wraps the "httpaction" service for HTTP request actions. It lists, fetches, creates, updates,
 * tests and deletes action plans, creates and deletes media types, and creates or updates single
 * actions. Each method delegates to the inherited readGetUrl or readPostUrl with a path under that
 * segment and casts the returned object to the type of the instance passed in. Reads put an id in
 * the path, while deletes send the id as a boxed Long request body.
 */
package com.appdynamics.restuiserviceclient.alertRespond;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.HttpRequestAction;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionTranscript;

public class HttpActionUiServiceClient extends AControllerRestServiceClient {

	public HttpActionUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "httpaction";
	}
	
	public HttpRequestActionPlan[] getHttpRequestActionPlanList() {
		HttpRequestActionPlan[] planList = (HttpRequestActionPlan[])
				readGetUrl("getHttpRequestActionPlanList/", new HttpRequestActionPlan[]{});
		return planList;
	}
	
	/**
	 * The plan id is appended to the path. Like the media-type listing, this uses the readGetUrl
	 * overload with the extra true argument.
	 */
	public HttpRequestActionPlan getHttpRequestActionPlan(long planId) {
		HttpRequestActionPlan httpRequestActionPlan = (HttpRequestActionPlan)
				readGetUrl("getHttpRequestActionPlan/" + planId, true, new HttpRequestActionPlan());
		return httpRequestActionPlan;
	}
	
	public HttpRequestActionMediaType[] getHttpRequestActionMediaTypes() {
		HttpRequestActionMediaType[] httpRequestActionMediaTypes = (HttpRequestActionMediaType[])
				readGetUrl("getHttpRequestActionMediaTypes/", true, new HttpRequestActionMediaType[]{});
		return httpRequestActionMediaTypes;
	}
	
	public HttpRequestActionPlan createHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) {
		HttpRequestActionPlan createdHttpRequestActionPlan = 
				(HttpRequestActionPlan)readPostUrl("createHttpRequestActionPlan/", httpRequestActionPlan, new HttpRequestActionPlan());
		return createdHttpRequestActionPlan;
	}
	
	public HttpRequestActionPlan updateHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) {
		HttpRequestActionPlan updatedHttpRequestActionPlan = 
				(HttpRequestActionPlan) readPostUrl("updateHttpRequestActionPlan/", httpRequestActionPlan, new HttpRequestActionPlan());
		return updatedHttpRequestActionPlan;
	}
	
	/**
	 * Posts a plan and returns an array of transcripts, so the result type differs from the input
	 * type.
	 */
	public HttpRequestActionTranscript[] testHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) {
		HttpRequestActionTranscript[] httpRequestActionTranscripts = (HttpRequestActionTranscript[])
				readPostUrl("testHttpRequestActionPlan/", httpRequestActionPlan, new HttpRequestActionTranscript[]{});
		return httpRequestActionTranscripts;
	}
	
	public void deleteHttpRequestActionPlan(long planId) {
		// The id is boxed to Long and sent as the body, and the path carries no id. A null result
		// instance and a void return mean nothing is handed back.
		readPostUrl("deleteHttpRequestActionPlan/", Long.valueOf(planId), null);
	}
	
	public HttpRequestActionMediaType createHttpRequestActionMediaType(HttpRequestActionMediaType httpRequestActionMediaType) {
		HttpRequestActionMediaType createdHttpRequestActionMediaType = 
				(HttpRequestActionMediaType) readPostUrl("createHttpRequestActionMediaType/", httpRequestActionMediaType, new HttpRequestActionMediaType());
		return createdHttpRequestActionMediaType;
	}
	
	public void deleteHttpRequestActionMediaType(long mediaTypeId) {
		// Follows the same body-carried-id pattern as plan deletion.
		readPostUrl("deleteHttpRequestActionMediaType/", Long.valueOf(mediaTypeId), null);
	}
	
	/**
	 * Works on a single HttpRequestAction rather than a plan, with its own create and update
	 * paths.
	 */
	public HttpRequestAction createHttpRequestAction(HttpRequestAction action) {
		HttpRequestAction createdAction = (HttpRequestAction) readPostUrl("createHttpRequestAction/", action, new HttpRequestAction());
		return createdAction;
	}
	
	public HttpRequestAction updateHttpRequestAction(HttpRequestAction action) {
		HttpRequestAction updatedAction = (HttpRequestAction) readPostUrl("updateHttpRequestAction/", action, new HttpRequestAction());
		return updatedAction;
	}
}
