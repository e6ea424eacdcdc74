/*
 * Backs the UI's synthetic credential vault: each public method checks its input (and, for writes
 * and deletes, the caller's account admin permission), maps between the UI credential DTOs and
 * SynthCredential records, and hands storage to the EUM cloud manager, fetched anew on every call.
 * Writes stamp the current user and a UTC timestamp and run the validator from the injector before
 * anything reaches the store. Reads blank the value for non-admins and turn a stored app key back
 * into an app id. Every public method turns a UserFriendlyServerException into a
 * UiServiceException with the same message, and logs any other failure before replacing it with a
 * generic message.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.eum.rest.dto.Pageable;
import com.appdynamics.eum.synthetic.store.credential.InvalidCredentialException;
import com.appdynamics.eum.synthetic.store.credential.SyntheticCredentialValidator;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.synthetic.SynthCredential;
import com.appdynamics.synthetic.SynthCredentialSortField;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredential;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsAddEditRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsDataResponse;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsDeleteRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsListResponse;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthSecureCredentialVaultGridRequest;
import com.appdynamics.ui.api.eum.synthetic.services.EumSyntheticCredentialsUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.eumcloud.RegisteredApplicationInfo;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.PermissionsManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The package-private helpers near the end are the only sources of permission, store, clock and
 * validator, so a test subclass can override them to run each public method without the injector
 * or a live store.
 */
public class EumSyntheticCredentialsUiServiceImpl extends AUiService implements EumSyntheticCredentialsUiService {
    /**
     * Shared by every public method's generic catch branch, which logs at SEVERE with the full
     * exception before the caller receives only the generic text.
     */
    private static Logger logger = Logger.getLogger(EumSyntheticCredentialsUiServiceImpl.class.getName());
    /**
     * Same text for the four write and delete paths, which all require ACCOUNT ADMINISTER_RBAC
     * through isAdmin().
     */
    private static final String NOT_ADMIN_MESSAGE = "Current user does not have account admin permission";

    /**
     * Creates one credential from the first entry of the request; any further entries are ignored
     * (createCredentials handles batches).
     */
    @Override
    public void createCredential(EumSynthCredentialsAddEditRequest request) throws ServerException {
        try {
            // The empty check comes before the permission check, so an empty request reports "No
            // credential specified" even for a non-admin.
            if (request.credentials == null || request.credentials.isEmpty()) {
                throw new UserFriendlyServerException("No credential specified");
            }

            if (!isAdmin()) {
                throw new UserFriendlyServerException(NOT_ADMIN_MESSAGE);
            }

            User user = getCurrentUser();
            EumSynthCredential credential = request.credentials.get(0);

            // A new credential always starts at version 1, whatever version the request carries;
            // updateCredential instead passes the client's version through.
            SynthCredential synthCredential = new SynthCredential()
                .withKey(credential.credentialName)
                .withValue(credential.credentialValue)
                .withVersion(1L)
                .withLastEditUserId(Long.toString(user.getId()))
                .withLastEditUser(user.getName())
                .withLastEditTimestamp(getCurrentTimeInMillis());

            IEUMCloudManagerInternal eumCloudManager = getEUMCloudManager();

            // A null appId leaves appKeys unset, so the credential is saved without any
            // application; a non-null id must still resolve or the create is rejected before
            // validation.
            if (credential.appId != null) {
                RegisteredApplicationInfo app = eumCloudManager.lookupRegisteredApplicationById(credential.appId);
                if (app == null) {
                    throw new UserFriendlyServerException("Specified application no longer exists");
                }
                synthCredential.withAppKeys(Collections.singletonList(app.getApplicationKey()));
            }

            // Validation runs after the app key is attached, so the validator sees the same first
            // app key that will be stored.
            validateCredential(synthCredential);

            eumCloudManager.saveCredential(synthCredential);

        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to create a synthetic encrypted credential", e);
            throw new UiServiceException("Unable to create a synthetic encrypted credential. Please contact support.", null);
        }
    }

    /**
     * Creates many credentials in one store call; unlike createCredential it never sets appKeys,
     * so none of these credentials is tied to an application.
     */
    @Override
    public void createCredentials(EumSynthCredentialsAddEditRequest request) throws ServerException {
        try {
            if (request.credentials == null || request.credentials.isEmpty()) {
                throw new UserFriendlyServerException("No credentials specified");
            }

            if (!isAdmin()) {
                throw new UserFriendlyServerException(NOT_ADMIN_MESSAGE);
            }

            // One timestamp and one user are read before the loop, so every credential in the
            // batch gets identical last-edit metadata.
            long now = getCurrentTimeInMillis();
            User user = getCurrentUser();
            String userId = Long.toString(user.getId());
            String userName = user.getName();

            // Insertion order follows the request; the set is only handed to the store after the
            // loop, so one failed validation means nothing in the batch is saved.
            Set<SynthCredential> synthCredentials = new LinkedHashSet<>();

            // Declared outside the try so the catch below can name the credential that failed; it
            // holds the last one built, which is the one whose validation threw.
            SynthCredential synthCredential = null;
            try {
                for (EumSynthCredential credential : request.credentials) {
                    synthCredential = new SynthCredential()
                        .withKey(credential.credentialName)
                        .withValue(credential.credentialValue)
                        .withVersion(1L)
                        .withLastEditUser(userName)
                        .withLastEditUserId(userId)
                        .withLastEditTimestamp(now);

                    synthCredentials.add(synthCredential);

                    validateCredential(synthCredential);
                }

            } catch (UserFriendlyServerException e) {
                // Rewraps with the credential name in front, e.g. key "dbPass" and validator text
                // "X" give "Credential 'dbPass' failed validation. X"; the new exception carries
                // only this message, not the original key or bundle.
                throw new UserFriendlyServerException(String.format("Credential '%s' failed validation. %s", synthCredential.key, e.getMessage()));
            }

            IEUMCloudManagerInternal eumCloudManager = getEUMCloudManager();

            eumCloudManager.saveCredentials(synthCredentials);

        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to upload synthetic encrypted credentials", e);
            throw new UiServiceException("Unable to upload synthetic encrypted credentials. Please contact support.", null);
        }
    }

    /**
     * Reads one credential by key; the key is validated first, so a malformed key fails as a
     * user-facing message before the store is called.
     */
    @Override
    public EumSynthCredential fetchCredential(String key) throws ServerException {
        try {
            validateCredentialKey(key);

            IEUMCloudManagerInternal eumCloudManager = getEUMCloudManager();

            SynthCredential credential = eumCloudManager.fetchCredential(key);
            EumSynthCredential response = new EumSynthCredential();

            response.credentialName = credential.key;
            // Only admins receive the secret value; everyone else gets an empty string while name,
            // version and audit fields are still returned.
            response.credentialValue = isAdmin() ? credential.value : "";
            response.version = credential.version;
            response.lastModifiedUser = credential.lastEditUser;
            response.lastModifiedTimestamp = credential.lastEditTimestamp;

            // Only the first app key is used; if it no longer resolves the id is -1, e.g. a stored
            // key of a deleted app yields appId -1, while no keys at all leave appId unset.
            if (credential.appKeys != null && !credential.appKeys.isEmpty()) {
                RegisteredApplicationInfo app = eumCloudManager.lookupRegisteredApplicationByKey(credential.appKeys.get(0));

                response.appId = app == null ? -1L : app.getAppId();
            }

            return response;

        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to fetch a synthetic encrypted credential", e);
            throw new UiServiceException("Unable to fetch a synthetic encrypted credential. Please contact support.", null);
        }
    }

    /**
     * Splits every credential name into those bound to the given app and all others, for a picker
     * that shows both groups.
     */
    @Override
    public EumSynthCredentialsListResponse fetchCredentialList(long appId) throws ServerException {
        try {
            IEUMCloudManagerInternal eumCloudManager = getEUMCloudManager();

            RegisteredApplicationInfo app = eumCloudManager.lookupRegisteredApplicationById(appId);

            if (app == null) {
                throw new UserFriendlyServerException("Current application no longer exists");
            }

            String applicationKey = app.getApplicationKey();


            // Maps each credential name to its app key; output order follows this map's iteration
            // order.
            Map<String, String> credentialList = eumCloudManager.fetchCredentialList();

            EumSynthCredentialsListResponse response = new EumSynthCredentialsListResponse();

            response.credentialNamesNotInApp = new LinkedList<>();
            response.credentialNamesInApp = new LinkedList<>();

            for (Map.Entry<String, String> credentialNameAndAppKey : credentialList.entrySet()) {
                // equals on the app's key means a null mapped value goes to the not-in-app list;
                // e.g. app key "k1" with {a→k1, b→k2, c→null} gives in [a] and not in [b, c].
                if (applicationKey.equals(credentialNameAndAppKey.getValue())) {
                    response.credentialNamesInApp.add(credentialNameAndAppKey.getKey());

                } else {
                    response.credentialNamesNotInApp.add(credentialNameAndAppKey.getKey());
                }
            }

            return response;

        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to fetch the list of synthetic encrypted credentials", e);
            throw new UiServiceException("Unable to fetch the list of synthetic encrypted credentials. Please contact support.", null);
        }
    }

    /**
     * Returns one page of credentials for the vault grid, sorted and optionally filtered, plus the
     * key needed to request the next page.
     */
    @Override
    public EumSynthCredentialsDataResponse fetchCredentials(EumSynthSecureCredentialVaultGridRequest request) throws ServerException {
        try {
            IEUMCloudManagerInternal eumCloudManager = getEUMCloudManager();

            boolean isAdmin = isAdmin();

            // The sort column is matched by its enum constant name; a name the credential sort
            // enum maps to INVALID is rejected as a user-facing error rather than reaching the
            // store.
            SynthCredentialSortField sortField = SynthCredentialSortField.forValue(request.sortColumnName.name());
            if (sortField == SynthCredentialSortField.INVALID) {
                throw new UserFriendlyServerException("Invalid sort column");
            }

            // Only ASC sorts ascending; DESC, or any other value including null, sorts descending.
            boolean ascending = request.sortDirection == SortDirection.ASC;

            // Null and empty strings both become Optional.empty, so "" means no search filter and
            // no page offset (the first page), never a filter on the empty text.
            Optional<String> searchString = (request.searchString != null && !request.searchString.isEmpty())
                ? Optional.of(request.searchString)
                : Optional.empty();

            Optional<String> pageId = (request.pageOffsetKey != null && !request.pageOffsetKey.isEmpty())
                ? Optional.of(request.pageOffsetKey)
                : Optional.empty();

            // The negated admin flag goes to the store as its first argument, in addition to the
            // per-row value blanking below.
            Pageable<SynthCredential> synthCredentialPageable = eumCloudManager.fetchCredentials(!isAdmin, sortField, ascending, searchString, pageId);

            Collection<SynthCredential> synthCredentials = synthCredentialPageable.getItems();

            EumSynthCredentialsDataResponse response = new EumSynthCredentialsDataResponse();
            response.credentials = new LinkedList<>();
            // The store's next-page key is returned to the client, which sends it back as
            // pageOffsetKey for the following page.
            response.pageOffsetKey = synthCredentialPageable.getNext();

            for (SynthCredential synthCredential : synthCredentials) {
                EumSynthCredential credential = new EumSynthCredential();
                credential.credentialName = synthCredential.key;
                credential.credentialValue = isAdmin ? synthCredential.value : "";
                credential.version = synthCredential.version;
                credential.lastModifiedUser = synthCredential.lastEditUser;
                credential.lastModifiedTimestamp = synthCredential.lastEditTimestamp;

                if (synthCredential.appKeys != null && !synthCredential.appKeys.isEmpty()) {
                    // One application lookup per row that has an app key, so a page of n bound
                    // credentials costs n lookups; an unresolved key maps to -1 as in
                    // fetchCredential.
                    RegisteredApplicationInfo app = eumCloudManager.lookupRegisteredApplicationByKey(synthCredential.appKeys.get(0));

                    credential.appId = app == null ? -1L : app.getAppId();
                }

                response.credentials.add(credential);
            }

            return response;

        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to fetch synthetic encrypted credentials", e);
            throw new UiServiceException("Unable to fetch synthetic encrypted credentials. Please contact support.", null);
        }
    }

    /**
     * Rewrites one credential from the first request entry, building it exactly as
     * createCredential does except for the version, which comes from the request.
     */
    @Override
    public void updateCredential(EumSynthCredentialsAddEditRequest request) throws ServerException {
        try {
            if (request.credentials == null || request.credentials.isEmpty()) {
                throw new UserFriendlyServerException("No credential specified");
            }

            if (!isAdmin()) {
                throw new UserFriendlyServerException(NOT_ADMIN_MESSAGE);
            }

            User user = getCurrentUser();
            EumSynthCredential credential = request.credentials.get(0);

            SynthCredential synthCredential = new SynthCredential()
                .withKey(credential.credentialName)
                .withValue(credential.credentialValue)
                .withVersion(credential.version)
                .withLastEditUserId(Long.toString(user.getId()))
                .withLastEditUser(user.getName())
                .withLastEditTimestamp(getCurrentTimeInMillis());

            IEUMCloudManagerInternal eumCloudManager = getEUMCloudManager();

            // With a null appId no appKeys are set on the record sent to the store, and an id that
            // no longer resolves rejects the update.
            if (credential.appId != null) {
                RegisteredApplicationInfo app = eumCloudManager.lookupRegisteredApplicationById(credential.appId);
                if (app == null) {
                    throw new UserFriendlyServerException("Specified application no longer exists");
                }
                synthCredential.withAppKeys(Collections.singletonList(app.getApplicationKey()));
            }

            validateCredential(synthCredential);

            eumCloudManager.updateCredential(synthCredential);

        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to update a synthetic encrypted credential", e);
            throw new UiServiceException("Unable to update a synthetic encrypted credential. Please contact support.", null);
        }
    }

    /**
     * Deletes credentials by name after every name has passed key validation; one bad name means
     * none are deleted.
     */
    @Override
    public void deleteCredentials(EumSynthCredentialsDeleteRequest request) throws ServerException {
        try {
            if (request.credentialNames == null || request.credentialNames.isEmpty()) {
                throw new UserFriendlyServerException("No credential keys specified");
            }

            if (!isAdmin()) {
                throw new UserFriendlyServerException(NOT_ADMIN_MESSAGE);
            }

            IEUMCloudManagerInternal eumCloudManager = getEUMCloudManager();

            // Copying into a HashSet drops duplicate names, so each key is validated and deleted
            // once, in no set order.
            Set<String> keys = new HashSet<>(request.credentialNames);

            // Tracks the key under validation so the catch below can report which one failed, e.g.
            // "Credential 'x' failed validation. …".
            String currentKey = null;

            try {
                for (String key : keys) {
                    currentKey = key;
                    validateCredentialKey(key);
                }

            } catch (UserFriendlyServerException e) {
                throw new UserFriendlyServerException(String.format("Credential '%s' failed validation. %s", currentKey, e.getMessage()));
            }

            eumCloudManager.deleteCredentials(keys);

        } catch (UserFriendlyServerException e) {
            throw new UiServiceException(e.getMessage(), e.getMessageKey(), e.getLocalizationBundle(), e.getCause(), false);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to delete synthetic encrypted credentials", e);
            throw new UiServiceException("Unable to delete synthetic encrypted credentials. Please contact support.", null);
        }
    }

    /**
     * Account-level permission to administer RBAC is what this service treats as admin; the
     * permissions manager is looked up from the injector on each call.
     */
    @VisibleForTesting
    boolean isAdmin() throws ServerException {
        PermissionsManager permissionsManager = GuiceEJBInjectorHolder.getInjector().getInstance(PermissionsManager.class);

        return permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, false);
    }

    @VisibleForTesting
    IEUMCloudManagerInternal getEUMCloudManager() {
        return getUIServiceLocator().getEUMCloudManager();
    }

    /**
     * Epoch milliseconds do not depend on the zone, so UTC only fixes how the DateTime is built;
     * the value feeds lastEditTimestamp on every write.
     */
    @VisibleForTesting
    long getCurrentTimeInMillis() {
        return DateTime.now(DateTimeZone.UTC).getMillis();
    }

    @VisibleForTesting
    SyntheticCredentialValidator getCredentialValidator() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(SyntheticCredentialValidator.class);
    }

    /**
     * Converts the validator's InvalidCredentialException into a UserFriendlyServerException with
     * the same message, so callers' outer catch shows it to the user instead of the generic text.
     */
    private void validateCredentialKey(String key) throws UserFriendlyServerException {
        SyntheticCredentialValidator validator = getCredentialValidator();

        try {
            validator.validateCredentialKey(key);

        } catch (InvalidCredentialException e) {
            throw new UserFriendlyServerException(e.getMessage());
        }
    }

    /**
     * Passes the credential's fields one by one, with only the first app key or null when there
     * are none, and converts a validation failure into a user-facing exception.
     */
    private void validateCredential(SynthCredential credential) throws UserFriendlyServerException {
        SyntheticCredentialValidator validator = getCredentialValidator();

        try {
            validator.validateCredential(
                credential.key,
                credential.value,
                credential.lastEditUserId,
                credential.lastEditUser,
                credential.appKeys != null && !credential.appKeys.isEmpty() ? credential.appKeys.get(0) : null
            );

        } catch (InvalidCredentialException e) {
            throw new UserFriendlyServerException(e.getMessage());
        }
    }
}
