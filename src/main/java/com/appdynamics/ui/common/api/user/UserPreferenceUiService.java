/*
 * Declares the JAX-RS resource under the userPreferenceManager path for reading and writing user
 * preferences. It covers single values by name as text or boolean, batches of names posted as an
 * array, whole general and dashboard preference records, and quest completion state. No method
 * takes a user identifier. getGeneralUserPreference and createGeneralUserPreference carry no HTTP
 * method annotation, so they are not exposed as endpoints.
 */
package com.appdynamics.ui.common.api.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.preferences.GeneralUserPreferences;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@TSCodeGen(exclude=true)
@Path("userPreferenceManager")
public interface UserPreferenceUiService {   
	/**
	 * This method is not an HTTP endpoint. The flag asks for the record to be created when it does
	 * not yet exist.
	 */
	public UserPreference getGeneralUserPreference(boolean createIfNotExists) throws ServerException;
	
	@GET
	@Path("getGeneralUserPreferences")
	@Produces(MediaType.APPLICATION_JSON)
    GeneralUserPreferences getGeneralUserPreferences(@QueryParam("createIfNotExists") boolean createIfNotExists) throws ServerException;
	
    @GET
    @Path("getGeneralUserPreferenceValue")
    @Produces(MediaType.TEXT_PLAIN)
    String getGeneralUserPreferenceValue(@QueryParam("name") String name) throws ServerException;
    
    /**
     * Uses POST rather than GET because the names travel in the request body as a JSON array. The
     * reply is an array of name-value pairs.
     */
    @POST
    @Path("getGeneralUserPreferenceValues")
    @Produces(MediaType.APPLICATION_JSON)
    NameValuePair[] getGeneralUserPreferenceValues(String[] names) throws ServerException;
    
    @GET
    @Path("getGeneralUserPreferenceBooleanValue")
    @Produces(MediaType.APPLICATION_JSON)
    boolean getGeneralUserPreferenceBooleanValue(@QueryParam("name") String name) throws ServerException;
    
    /**
     * prefName comes from the URL path. prefValue has no annotation, so JAX-RS reads it from the
     * request body.
     */
    @POST
    @Path("setGeneralUserPreference/{prefName}")
    @Produces(MediaType.TEXT_PLAIN)
    String setGeneralUserPreference(@PathParam("prefName") String prefName, String prefValue) throws ServerException;

    /**
     * Both arguments are query parameters. A request that omits value binds it as false, because
     * it is a primitive boolean.
     */
    @POST
    @Path("setGeneralUserPreferenceBoolean")
    @Produces(MediaType.APPLICATION_JSON)
    boolean setGeneralUserPreferenceBoolean(@QueryParam("name") String name, @QueryParam("value") boolean value) throws ServerException;
    
    @POST
    @Path("enableAllHelpBubbles")
    @Produces(MediaType.APPLICATION_JSON)
    GeneralUserPreferences enableAllHelpBubbles() throws ServerException;

    /**
     * Unlike setGeneralUserPreference, this takes both name and value from the query string.
     */
    @POST
    @Path("setOldUserPreference")
    @Produces(MediaType.TEXT_PLAIN)
    String setOldUserPreference(@QueryParam("name") String name, @QueryParam("value") String value) throws ServerException;

    @TSCodeGen(exclude=true)
    UserPreference createGeneralUserPreference() throws ServerException;

    @GET
    @Path("getDashboardPreference")
    @Produces(MediaType.APPLICATION_JSON)
    UserPreference getDashboardPreference(@QueryParam("dashboardPreferenceKey") String dashboardPreferenceKey) throws ServerException; 
    
    /**
     * Takes a JSON UserDashboardPreference in the body and returns a boxed Boolean.
     */
    @POST
    @Path("setDashboardPreference")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    Boolean setDashboardPreference(UserDashboardPreference dashboardPreference ) throws ServerException;

    @GET
    @Path("getQuestState")
    @Produces({ MediaType.APPLICATION_JSON })
    UserPreference getQuestState() throws ServerException;

    /**
     * Marks a quest as completed.
     * 
     * @param questId
     * @return 
     * @throws ServerException
     */
    @POST
    @Path("markQuestCompleted")
    @Produces({ MediaType.APPLICATION_JSON })
    boolean markQuestCompleted(@QueryParam("questId") int questId) throws ServerException;

    /**
     * A DELETE whose preference name arrives as the unannotated request body rather than as a
     * query parameter.
     */
    @DELETE
    @Path("deleteGeneralUserPreference")
    void deleteGeneralUserPreference(String name) throws ServerException;

}
