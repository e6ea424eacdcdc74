/*
 * Registers a mobile application under the application id in the path and returns its new id. The
 * account key is checked through the inherited checkAccountKey first. Then the injected manager
 * receives the internal name, the platform string and the display name from the request.
 */
package com.fenvetra.ee.controller.servlet.rest.appagent;

import appdynamics.pb.MobileAppRegistration.MobileAppRegistrationRequest;
import appdynamics.pb.MobileAppRegistration.MobileAppRegistrationResponse;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.sun.jersey.spi.resource.Singleton;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/v1/eum/{appid}/mobileapp")
@ManagedBean
@Singleton
public class MobileAppRegistrationResource extends Registration {
	
	@EJB
	private IMobileApplicationManagerInternal 	mobileAppMgr;

    @PUT
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
    public MobileAppRegistrationResponse registerEumMetrics(@PathParam("appid") long appId, MobileAppRegistrationRequest message) {
    	String accountName = message.getAccountName();
        String accountKey = message.getAccountKey();
        this.checkAccountKey(accountName, accountKey);
        long mobileAppId ;
        try {
			 // A ServerException from the manager becomes a 500 carrying the cause; on success the
			 // response holds only the mobile app id.
			 mobileAppId = mobileAppMgr.helpRegisterMobileApplication(appId, message.getInternalName(), message.getPlatformAsString(), message.getDisplayName());
			 
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}

		return MobileAppRegistrationResponse.newBuilder().
                setMobileAppId(mobileAppId).
                build();
    }

}
