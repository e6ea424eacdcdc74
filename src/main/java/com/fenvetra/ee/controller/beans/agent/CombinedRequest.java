/*
 * Bundles a metric data REST request with the requesting user, password and logger so they travel
 * together as one object. Identity comes from the wrapped request alone: hashCode and equals both
 * delegate to it. As a result, two wrappers holding equal requests from different users compare
 * equal.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.fenvetra.ee.rest.controller.request.spi.controller.IMetricControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;

/**
 * Wraps a REST request together with its user, password and logger.
 * 
 */
public class CombinedRequest {

	private final IMetricControllerDataRequest restRequest;
	private final UserProto.User user;
	private final String passwd;
	private final ILogger iLogger;
	public CombinedRequest(IMetricControllerDataRequest restRequest,
			UserProto.User user, String passwd, ILogger iLogger) {
		this.restRequest = restRequest;
		this.user = user;
		this.passwd = passwd;
		this.iLogger = iLogger;
	}

	public IMetricControllerDataRequest getRestRequest() {
		return restRequest;
	}

	public String getAcctName() {
		return user.getAccountName();
	}

	// Not part of hashCode or equals!
	private long insertTimeMS;
	/**
	 * Because insert time is outside equals and hashCode, it can be changed after the object is
	 * placed in a hash-based collection without losing it there.
	 */
	public long getInsertTimeMS() {
		return insertTimeMS;
	}

	public void setInsertTimeMS(long insertTimeMS) {
		this.insertTimeMS = insertTimeMS;
	}


	@Override
	public int hashCode() {
          // restRequest must be non-null, otherwise both hashCode and equals throw
          // NullPointerException.
          return restRequest.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)    return true; 
		if (obj == null)    return false;
		if (getClass() != obj.getClass())   return false;
		final CombinedRequest other = (CombinedRequest) obj;
		
		return other.getRestRequest().equals(this.getRestRequest());
	}

	public String getUser() {
		return user.getName();
	}

	public String getPasswd() {
		return passwd;
	}

	public ILogger getLogger() {
		return iLogger;
	}
}
