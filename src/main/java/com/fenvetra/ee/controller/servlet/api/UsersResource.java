/*
 * Serves the users of one account, fixed at construction, as JSON: a listing with per-user
 * attributes links, reads of a single user's attributes and details, an email update and a
 * support-user auth token. Every public endpoint first rejects agent logins with 403, then
 * delegates to a matching *Internal method that skips that check so tests can call it directly.
 * Per-user operations call isUserOfAccount before touching a user, so an id belonging to another
 * account answers 404 exactly like a missing one. Error handling differs: the attributes and email
 * paths let ServerException propagate, while the details and token paths turn unexpected
 * exceptions into a 500 carrying a logged reference code.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IOAuthAccessTokenManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;

/**
 * A REST API for user operations.
 */
public class UsersResource extends Resource {
	private static Logger logger = Logger.getLogger(UsersResource.class.getName());
	/**
	 * Substituted by StringUtils.defaultIfEmpty whenever a user's email is null or empty, so the
	 * email field of a response is never blank.
	 */
	private static final String NO_EMAIL_DEFAULT = "no-email";

	/**
	 * Scopes every lookup: users are listed by its name, and the support token is generated for
	 * its id.
	 */
	private final Account account;

	public UsersResource(Account account) {
		this.account = account;
	}

	@GET
	@Produces({"application/vnd.appd.cntrl+json;v=1"})
	public Response getUsers(@Context UriInfo uri,
							 @Context IAccountManager accountManager,
							 @Context IUserManagerInternal userManager,
							 @Context SecurityContext ctx)
			throws ServerException {
		// The check is a static call on UserLoginContext, not on the SecurityContext parameter,
		// which none of these handlers read.
		if(UserLoginContext.isAgentUser()) {
			throw new WebApplicationException(403);
		}
		return getUsersInternal(uri, userManager);
	}

	@VisibleForTesting
	public Response getUsersInternal(UriInfo uri, IUserManagerInternal userManager) throws ServerException {
		RestAPI.Users.Builder usersBuilder = RestAPI.Users.newBuilder();
		// all users of this account
		User[] users = userManager.getAllUsersOfAccount(this.account.getName());
		for(User user : users) {
			RestAPI.User.Builder userBuilder = RestAPI.User.newBuilder();
			userBuilder.setId(String.valueOf(user.getId()));
			userBuilder.setName(user.getName());
			userBuilder.setDisplayName(user.getDisplayName());
			userBuilder.setEmail(StringUtils.defaultIfEmpty(user.getEmail(), NO_EMAIL_DEFAULT));
			// Links each user to the attributes route; with an absolute path ending in /users and
			// user id 42 the href ends in /users/42/attributes, and segment encodes each part as a
			// single segment.
			userBuilder.addLinks(RestAPI.Link.newBuilder().setName(URLContextPath.ATTRIBUTES)
					.setHref(UriBuilder.fromPath(uri.getAbsolutePath().toString())
							.segment(String.valueOf(user.getId()), URLContextPath.ATTRIBUTES)
							.build()
							.toString()));
			usersBuilder.addUsers(userBuilder.build());
		}
		return Response.ok(usersBuilder.build()).build();
	}

	@GET
	@Produces({"application/vnd.appd.cntrl+json;v=1"})
	@Path("{userId}/attributes")
	public Response getAttributes(@PathParam("userId") long userId,
								  @Context IUserManagerInternal userManager,
								  @Context SecurityContext ctx)
			throws ServerException {
		if(UserLoginContext.isAgentUser()) {
			throw new WebApplicationException(403);
		}
		return getAttributesInternal(userId, userManager);
	}

	@VisibleForTesting
	public Response getAttributesInternal(long userId, IUserManagerInternal userManager) throws ServerException {
		// Checking membership before the fetch keeps users of other accounts unreadable through
		// this account's path.
		if(!isUserOfAccount(userId, userManager)) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		User user = userManager.getUserDtoById(userId);
		RestAPI.User.Builder userBuilder;
		if(null != user) {
			userBuilder = RestAPI.User.newBuilder();
			userBuilder.setId(String.valueOf(user.getId()));
			userBuilder.setName(user.getName());
			userBuilder.setDisplayName(user.getDisplayName());
			userBuilder.setEmail(StringUtils.defaultIfEmpty(user.getEmail(), NO_EMAIL_DEFAULT));
		} else {
			// Reached when the account listing contains the id but the direct lookup returns null.
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return Response.ok(userBuilder.build()).build();
	}

	@PUT
	@Consumes("application/vnd.appd.cntrl+json;v=1")
	@Path("{userId}/email")
	public Response updateEmail(@PathParam("userId") long userId,
								RestAPI.User restUser,
								@Context IUserManagerInternal userManager,
								@Context SecurityContext ctx)
			throws ServerException {
		if(UserLoginContext.isAgentUser()) {
			throw new WebApplicationException(403);
		}
		return updateEmailInternal(userId, restUser, userManager);
	}

	@VisibleForTesting
	public Response updateEmailInternal(long userId, RestAPI.User restUser, IUserManagerInternal userManager)
			throws ServerException {
		// Protobuf string getters return an empty string for an unset field, so a body without an
		// email gets 400 here, before the membership check, even for an unknown user id.
		if(StringUtils.isEmpty(restUser.getEmail())) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		if(!isUserOfAccount(userId, userManager)) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		userManager.updateUserEmail(restUser.getEmail(), userId);
		return Response.ok().build();
	}

	private boolean isUserOfAccount(long userId, IUserManagerInternal userManager) throws ServerException {
		User[] users = userManager.getAllUsersOfAccount(this.account.getName());
		if(users != null) {
			for(User user : users) {
				// Compares decimal text on both sides, so the match holds whatever numeric type
				// getId returns; for user id 42 and path id 42 both sides are "42". Null entries
				// are skipped, and a null array yields false.
				if(user != null && String.valueOf(user.getId()).equals(String.valueOf(userId))) {
					return true;
				}
			}
		}
		return false;
	}

	@GET
	@Produces({"application/vnd.appd.cntrl+json;v=1"})
	@Path("{userId}/")
	public Response getUserDetails(@PathParam("userId") long userId,
								   @Context IUserManagerInternal userManager,
								   @Context SecurityContext ctx) {
		if(UserLoginContext.isAgentUser()) {
			throw new WebApplicationException(403);
		}
		return getUserDetailsInternal(userId, userManager);
	}

	@VisibleForTesting
	public Response getUserDetailsInternal(long userId, IUserManagerInternal userManager) {
		try {
			if(!isUserOfAccount(userId, userManager)) {
				throw new WebApplicationException(Response.Status.NOT_FOUND);
			}
			User user = userManager.getUserDtoById(userId);
			if(user == null) {
				throw new WebApplicationException(Response.Status.NOT_FOUND);
			}
			RestAPI.User.Builder userBuilder = RestAPI.User.newBuilder();
			userBuilder.setId(String.valueOf(user.getId()));
			userBuilder.setName(user.getName());
			userBuilder.setDisplayName(user.getDisplayName());
			userBuilder.setEmail(StringUtils.defaultIfEmpty(user.getEmail(), NO_EMAIL_DEFAULT));
			return Response.ok(userBuilder.build()).build();
		} catch(WebApplicationException e) {
			throw e;
		} catch(Exception e) {
			// The reference code appears in both the SEVERE log entry and the error body, so a
			// client report can be traced to the logged exception.
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			return Response.serverError().
					entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
		}
	}

	@GET
	@Path(URLContextPath.SUPPORTAUTHTOKEN)
	@Produces({"application/vnd.appd.cntrl+json;v=1"})
	public Response getAuthTokenForSupportUser(@Context IOAuthAccessTokenManager accessTokenManager,
											   @Context SecurityContext ctx) {
		if(UserLoginContext.isAgentUser()) {
			throw new WebApplicationException(403);
		}
		return getAuthTokenForSupportUserInternal(accessTokenManager);
	}

	@VisibleForTesting
	public Response getAuthTokenForSupportUserInternal(IOAuthAccessTokenManager accessTokenManager) {
		UserAuthToken userAuthToken;
		try {
			// May return null, which becomes 404 below; a PermissionException becomes 403.
			userAuthToken = accessTokenManager.generateUserAuthTokenForSupportUser(account.getId());
			RestAPI.UserToken.Builder userTokenBuilder = RestAPI.UserToken.newBuilder();
			if(userAuthToken == null) {
				throw new WebApplicationException(Response.Status.NOT_FOUND);
			} else {
				userTokenBuilder.setUserId(String.valueOf(userAuthToken.getUserId()));
				userTokenBuilder.setUserAndAccountName(String.valueOf(userAuthToken.getUserAndAccountName()));
				// Protobuf setters reject null, so a null token throws NullPointerException and
				// ends as a 500 through the generic catch.
				userTokenBuilder.setToken(userAuthToken.getToken());
			}
			return Response.ok(userTokenBuilder.build()).build();
		} catch(PermissionException e) {
			logger.log(Level.SEVERE, "Failed to generate auth token for support user.", e);
			// Logged with a fixed message and no reference code, unlike the generic path, and
			// answered as 403 with the exception attached as cause.
			throw new WebApplicationException(e, 403);
		} catch(WebApplicationException e) {
			throw e;
		} catch(Exception e) {
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			return Response.serverError().
					entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
		}
	}
}
