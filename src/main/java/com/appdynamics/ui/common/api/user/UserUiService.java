/*
 * Declares the JAX-RS resource under the user path for account-level calls. These include a
 * password reset request followed by completion with a token, the current username, user object
 * and account, support checks, the preferences map, bulk init data, and create, update, list and
 * delete of custom time ranges. Most methods declare ServerException, but resetPassword does not.
 */
package com.appdynamics.ui.common.api.user;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.account.AccountUI;
import com.appdynamics.ui.common.api.user.auth.CompletePasswordResetToken;
import com.appdynamics.ui.common.api.user.auth.PasswordResetRequest;
import com.fenvetra.ee.controller.api.dto.CustomTimeRange;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("user")
public interface UserUiService {

    /**
     * The Java method is resetPassword, but its path is resetPasswordRequest, while
     * completeResetPassword owns the resetPassword path. Match on the path, not the method name,
     * when calling over HTTP.
     */
    @POST
    @Path("resetPasswordRequest")
    void resetPassword(PasswordResetRequest request);
    
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("resetPassword")
    void completeResetPassword(CompletePasswordResetToken t) throws ServerException;

    @GET
    @Path("current")
    @Produces(MediaType.TEXT_PLAIN)
    String getCurrentUsername() throws ServerException;

    /**
     * The GET and the POST share the preferences path. The verb alone selects reading the whole
     * map or writing one.
     */
    @GET
    @Path("preferences")
    @Produces(MediaType.APPLICATION_JSON)
    Map<String, String> getCurrentUserPreferences() throws ServerException;

    @POST
    @Path("preferences")
    @Consumes(MediaType.APPLICATION_JSON)
    void setCurrentUserPreferences(Map<String, String> prefMap) throws ServerException;

    /**
     * orderString is taken as a JSON request body, not as a query parameter.
     */
    @POST
    @Path("preferences/customtimerangeordering")
    @Consumes(MediaType.APPLICATION_JSON)
    void setCustomTimeRangeOrdering(String orderString) throws ServerException;

    @GET
    @Path("getUser")
    @Produces(MediaType.APPLICATION_JSON)
    User getCurrentUserObject() throws ServerException;

    @GET
    @Path("account")
    @Produces(MediaType.APPLICATION_JSON)
    AccountUI getCurrentAccountUI() throws ServerException;

    @GET
    @Path("isSyntheticSupported")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isSyntheticSupported() throws ServerException;
   
    @GET
    @Path("isSessionsSupported")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isSessionsSupported() throws ServerException;
   
    @GET
    @Path("initData")
    @Produces(MediaType.APPLICATION_JSON)
    InitData getInitData() throws ServerException;
    
    @POST
    @Path("createCustomRange")
    @Consumes(MediaType.APPLICATION_JSON)
    CustomTimeRange createCustomTimeRange(CustomTimeRange postData) throws ServerException;
    
    @POST
    @Path("updateCustomRange")
    @Consumes(MediaType.APPLICATION_JSON)
    CustomTimeRange updateCustomTimeRange(CustomTimeRange postData) throws ServerException;
    
    /**
     * Deletion uses POST, and the id is sent as the JSON request body.
     */
    @POST
    @Path("deleteCustomRange")
    @Consumes(MediaType.APPLICATION_JSON)
    void deleteCustomTimeRange(Long id) throws ServerException;
    
    @GET
    @Path("getAllCustomTimeRanges")
    @Produces(MediaType.APPLICATION_JSON)
    CustomTimeRange[] getAllCustomTimeRanges() throws ServerException;

    /**
     * Takes no body or parameters; it removes every custom time range the service returns for this
     * caller in one call.
     */
    @POST
    @Path("deleteAllCustomTimeRanges")
    void deleteAllCustomTimeRanges() throws ServerException;
}
