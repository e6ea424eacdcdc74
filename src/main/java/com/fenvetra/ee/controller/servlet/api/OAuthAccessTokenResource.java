package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AuthenticationRequest;
import com.fenvetra.ee.controller.api.dto.AuthenticationResponse;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.PrincipalType;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IAuthenticationManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST resource to issue OAuth access tokens and regenerate the OAuth secret key.
 */
@Path("/oauth")
public class OAuthAccessTokenResource extends Resource
{

    /**
     * Enumeration of different supported kinds of OAuth grant types.
     */
    public enum GrantType
    {

        /**
         * Constant names must match the OAuth grant_type values once upper-cased, e.g.
         * "client_credentials" becomes CLIENT_CREDENTIALS. Renaming a constant breaks parsing of
         * that grant.
         */
        CLIENT_CREDENTIALS, PASSWORD;

        /**
         * Converts the given string matching one of the known grant type values.
         *
         * @param type String containing the grant type to parse.
         * @return GrantType instance representing the given grant type.
         */
        public static GrantType fromString( String type )
        {
            // Checked first so a missing grant_type gets a clear message instead of a
            // NullPointerException from toUpperCase.
            if ( type == null )
            {
                throw new IllegalArgumentException( "Grant type value not specified." );
            }

            // Unknown names make valueOf throw IllegalArgumentException. Matching ignores case.
            return GrantType.valueOf( type.toUpperCase() );
        }
    }

    /**
     * Static reference to the default SLF4J Logger instance.
     */
    private static final Logger log = LoggerFactory.getLogger( OAuthAccessTokenResource.class );

    /**
     * OAuth parameter for specifying the type of OAuth grant being requested.
     * E.g. Resource Owner Password Credentials, Client Credentials, etc.
     */
    private static final String GRANT_TYPE = "grant_type";

    /**
     * OAuth parameter for specifying client id to be authenticated.
     */
    private static final String CLIENT_ID = "client_id";

    /**
     * OAuth parameter for specifying the client secret to be authenticated.
     */
    private static final String CLIENT_SECRET = "client_secret";

    /**
     * OAuth parameter for specifying user name to be authenticated.
     */
    private static final String USER_NAME = "username";

    /**
     * OAuth parameter for specifying user password to be authenticated.
     */
    private static final String PASSWORD = "password";

    /**
     * Default constructor.
     */
    public OAuthAccessTokenResource()
    {

    }

    /**
     * Inject a permissions manager while testing.
     *
     * @param permissionsManager Permissions manager to inject
     */
    @VisibleForTesting
    OAuthAccessTokenResource( IPermissionsManagerInternal permissionsManager )
    {
        this.permissionsManager = permissionsManager;
    }

    /**
     * Generates an OAuth access token based on what is provided by the caller as form parameters.
     *
     * @param grantType OAuth grant type.
     * @param clientId Oauth client id.
     * @param clientSecret Oauth client secret.
     * @param userName Oauth user name.
     * @param password Oauth password.
     * @param authenticationManager Authentication manager used to generate the
     * token.
     * @return A successful response with the generated token, unauthorized if
     * failed to authenticate, internal server error if fails to generate the
     * token.
     */
    @POST
    @Path( "access_token" )
    @Produces( {
        "application/vnd.appd.cntrl+json;v=1",
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"
    } )
    public Response generateAccessToken( @FormParam( GRANT_TYPE )
            String grantType,
            @FormParam( CLIENT_ID )
            String clientId,
            @FormParam( CLIENT_SECRET )
            String clientSecret,
            @FormParam( USER_NAME )
            String userName,
            @FormParam( PASSWORD )
            String password,
            @Context
            IAuthenticationManager authenticationManager )
    {

        // Every exception lands in the catch below, including a missing or unknown grant_type.
        // Such requests get 500 with the exception message as plain text.
        try
        {
            // Which grant type is being requested?
            GrantType type = GrantType.fromString( grantType );

            // Construct an authentication request based on the parameters given.
            AuthenticationRequest authRequest;

            // Which type of authentication are we supposed to do?
            switch( type )
            {
                case CLIENT_CREDENTIALS:
                    // Only client_id and client_secret are read for this grant. Any username or
                    // password sent is ignored.
                    authRequest = new AuthenticationRequest( clientId, clientSecret,
                            PrincipalType.API_CLIENT, true );
                    break;

                case PASSWORD:
                    // Only username and password are read for this grant. Any client_id or
                    // client_secret sent is ignored.
                    authRequest = new AuthenticationRequest( userName, password, PrincipalType.USER,
                            true );
                    break;

                default:
                    // Only reachable if a constant is added without a case. The throw also lets
                    // the compiler treat authRequest as definitely assigned after the switch.
                    throw new IllegalArgumentException( "Unsupported grant type: " + grantType );
            }

            // Authenticate the given request.
            AuthenticationResponse response = authenticationManager.authenticate( authRequest );

            // Did the authentication process succeed?
            if ( response.isAuthenticated() )
            {
                RestAPI.AccessTokenResponse.Builder accessTokenResponseBuilder = RestAPI.AccessTokenResponse.newBuilder();

                // Token and expiry come unchanged from the authentication response. The expiry
                // units are whatever the authentication manager reports.
                accessTokenResponseBuilder.setAccessToken( response.getAuthToken() );
                accessTokenResponseBuilder.setExpiresIn( response.getExpiresIn() );

                return Response.ok().entity( accessTokenResponseBuilder.build() ).build();
            }
            else
            {
                // A rejected credential gets a bare 401 with no body, unlike the 500 path, which
                // carries a message.
                return Response.status( Response.Status.UNAUTHORIZED ).build();
            }
        }
        catch( Exception e )
        {
            log.error( "Failed to retrieve access token.", e );

            return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).type( MediaType.TEXT_PLAIN_TYPE ).
                    entity( e.getMessage() ).build();
        }
    }

    /**
     * Regenerates a new secret key that can be used to sign OAuth tokens.
     *
     * @param authenticationManager Authentication manager used to regenerate the secret key.
     *
     * @return A successful response is returned, forbidden if the authenticated principal doesn't have the "administer RBAC"
     * permission on the account or if the user could not be authenticated, internal server error if we fail to regenerate the secret
     * key.
     */
    @POST
    @Path( "regenerate_secret_key" )
    @Produces( "text/plain" )
    public Response regenerateSecretKey( @Context
            IAuthenticationManager authenticationManager )
    {
        try
        {
            // Does the user have permission to regenerate secret keys?
            boolean hasPermission = checkPermission( new EntityDefinition( EntityType.ACCOUNT ),
                    PermissionAction.ADMINISTER_RBAC, false );

            // The check is against the whole account with ADMINISTER_RBAC. Permission on narrower
            // entities does not allow regeneration.
            if ( hasPermission )
            {
                // Regenerate the secret key!
                authenticationManager.regenerateSecretKey();

                return Response.ok().build();
            }

            // Missing permission and the permission or authorization exceptions below all give the
            // same bare 403, so callers cannot tell them apart.
            return Response.status( Response.Status.FORBIDDEN ).build();
        }
        catch ( PermissionException | UnauthorizedAccessException e )
        {
            return Response.status( Response.Status.FORBIDDEN ).build();
        }
        catch ( ServerException e )
        {
            // Only server-side failures are logged. The 403 outcomes leave no log entry.
            log.error( "Failed to regenerate OAuth secret key.", e );

            return Response.status( Response.Status.INTERNAL_SERVER_ERROR ).type( MediaType.TEXT_PLAIN_TYPE ).entity( e.getMessage() ).build();
        }
    }
}
