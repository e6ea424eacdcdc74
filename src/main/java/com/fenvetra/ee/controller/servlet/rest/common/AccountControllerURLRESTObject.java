/*
 * Carries a single controller URL for an account as a REST object. It is filled either from an
 * Account DTO through fromDTO or from a JSON request body by the nested builder, which maps the
 * body onto this class with Jackson.
 */
package com.fenvetra.ee.controller.servlet.rest.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.servlet.rest.RestServletUtils;
import com.fenvetra.ee.controller.servlet.rest.dto.ARESTObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Account controller URL REST object.
 */
public class AccountControllerURLRESTObject extends ARESTObject<Account> {

    /**
     * Controller URL for the account
     */
    private String controllerURL;

	
    /**
	 * @return the controller URL
	 */
	public String getControllerURL() {
		return controllerURL;
	}

	/**
	 * @param controllerURL the controller URL to set
	 */
	public void setControllerURL(String controllerURL) {
		this.controllerURL = controllerURL;
	}


	@Override
	public void fromDTO(Account dto) {
		// Only the controller URL is copied from the Account; no other account field is carried
		// into this object.
		controllerURL = dto.getControllerURL();
	}

	/**
	 * Wraps one request and turns its body into an AccountControllerURLRESTObject when build is
	 * called.
	 */
	public static class AccountControllerURLRESTObjectHttpRequestBasedBuilder {

	    private final HttpServletRequest request;

	    public AccountControllerURLRESTObjectHttpRequestBasedBuilder(HttpServletRequest request) {
	        this.request = request;
	    }

	    public AccountControllerURLRESTObject build() throws IOException, ServerException {
	        AccountControllerURLRESTObject result;
			String contentType = request.getContentType();

	        // The test is case-insensitive and by substring, so a type such as
	        // "application/json;charset=UTF-8" also takes the JSON path.
	        if (contentType.toLowerCase().contains(ARESTServlet.CONTENT_TYPE_JSON)) {
			    String jsonParameters = RestServletUtils.getJSONParameters(request);
			    ObjectMapper mapper = new ObjectMapper();
				// Jackson maps the JSON body onto this class through its setter, and fails with an
				// IOException if the body cannot be parsed.
				result = mapper.readValue(jsonParameters, AccountControllerURLRESTObject.class);
			} else {
		        // Any non-JSON request, such as form parameters, is rejected instead of being
		        // parsed.
		        throw new InternalServerException("unexpected content type " + contentType);
		    } 

	        return result;
	    }
	}
}
