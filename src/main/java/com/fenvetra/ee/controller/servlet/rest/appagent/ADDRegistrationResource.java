/*
 * Registers diagnostic-data entries (ADDs) for an application in one PUT request and returns the
 * id assigned to each. The public endpoint checks the caller's role, and registerADDsInternal then
 * checks the account key through the inherited checkAccountKey. It converts the protobuf entries
 * into DTOs and hands them to the injected manager in a single call. The manager's per-type map of
 * keys to ids is then rebuilt into protobuf response entries.
 */
package com.fenvetra.ee.controller.servlet.rest.appagent;

import appdynamics.pb.ADDRegistration.ADDRegistrationRequest;
import appdynamics.pb.ADDRegistration.ADDRegistrationResponse;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.BTRegistrationProtocolBufferRequest;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.sun.jersey.spi.resource.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Map;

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

@Path("/v1/eum/{appId}/adds")
@ManagedBean
@Singleton
public class ADDRegistrationResource extends Registration {
	
	/**
	 * Injected manager that does the registration; because the resource is a singleton, all
	 * requests share this one reference.
	 */
	@EJB
	private IApplicationDiagnosticDataManagerInternal 	aDDMgr;
	
	@PUT
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "application/x-protobuf"})
	public ADDRegistrationResponse registerADDs(@PathParam("appId") long appId, ADDRegistrationRequest message)
	{
		// Only agent users or system-role callers get past this check; anyone else gets 403 before
		// the body or account key is examined.
		if (!UserLoginContext.isAgentUser() && !UserLoginContext.isSystemRole()) {
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
		// The role check lives only in this method, so code that calls the protected
		// registerADDsInternal directly skips it.
		return registerADDsInternal(appId, message);
	}
	
	protected ADDRegistrationResponse
	registerADDsInternal(long appId, ADDRegistrationRequest message) {
		String accountName = message.getAccountName();
        String accountKey = message.getAccountKey();
        // checkAccountKey throws a WebApplicationException (403 on mismatch), so nothing is
        // registered under a wrong key.
        this.checkAccountKey(accountName, accountKey);
		
		List<DTOProtocolBuffers.ApplicationDiagnosticData> aDDPBList = message.getApplicationdiagnosticdataList();
		Collection<ApplicationDiagnosticData> aDDs = BTRegistrationProtocolBufferRequest.getUnregisteredApplicationDiagnosticData(aDDPBList, null, false);
		
		Map<ApplicationDiagnosticDataType, Map<String, Long>> result = null;
		
		try {
			// The manager returns, for each diagnostic type, a map from entry key to assigned id;
			// a ServerException becomes a 500 that carries the cause.
			result = aDDMgr.registerDiagnosticDataDupsOkInternal(0l, 0l, appId, aDDs);
		} catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
		ADDRegistrationResponse.Builder response = ADDRegistrationResponse.newBuilder();
		Map<String, Long> entryMap = null;
		ADDRegistrationResponse.MapADDEntry.Builder entryMapBuilder = null;
		// Each type becomes one MapADDEntry named by its enum constant; for example {T: {"a"=5,
		// "b"=7}} yields entry "T" with values a→5 and b→7, in the maps' iteration order.
		for (ApplicationDiagnosticDataType type : result.keySet()) {
			 entryMap = result.get(type);
			 entryMapBuilder = ADDRegistrationResponse.MapADDEntry.newBuilder();
			 entryMapBuilder.setADDType(type.name());
			 for (String key : entryMap.keySet()) {
				 entryMapBuilder.addValue(ADDRegistrationResponse.RegisterADD.newBuilder().setKey(key).setId(entryMap.get(key)).build());
			 }
			 response.addRegisterADDs(entryMapBuilder.build());
		}
		
		return response.build();
	}

}
