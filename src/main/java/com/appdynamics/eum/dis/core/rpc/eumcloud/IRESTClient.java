package com.appdynamics.eum.dis.core.rpc.eumcloud;

/**
 * Sends JSON requests to the EUM cloud.
 */
public interface IRESTClient {

    /**
     * Posts the request as JSON to the path and reads the JSON response.
     *
     * @return the response read as responseType, or null for an empty response
     * @throws RESTClientException if the request fails
     */
    <T> Object jsonRestRequest(String path, Object request, Class<T> responseType) throws RESTClientException;
}
