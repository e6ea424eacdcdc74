/*
 * Maps the UI's API client operations onto the controller's API client manager, fetched from the
 * service locator. Results are converted from Model.ApiClient to the ApiClient DTO through toDto,
 * together with the role ids the manager reports for the client. Reads and updates look the client
 * up by id together with the current account's id, while creates take the given id or a random
 * UUID. Role changes on update go through setRoles, which diffs the wanted ids against the current
 * ones. IllegalAccessException from the manager becomes PermissionException, and a missing client
 * becomes ObjectNotFoundException.
 */
package com.appdynamics.ui.controllerWeb.services.admin;


import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.ui.api.platform.admin.ApiClientAdministrationUiService;
import com.appdynamics.ui.api.platform.admin.UpdateApiClientOperation;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApiClient;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IControllerApiClientManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The API clients of the current account and the account roles given to them, through the
 * controller's API client manager (which keeps them in the metadata services).
 */
public class ApiClientAdministrationUiServiceImpl extends AUiService implements ApiClientAdministrationUiService {

    @Override
    public ApiClient[] getAllApiClients() throws ServerException {
        IControllerApiClientManager manager = getUIServiceLocator().getControllerApiClientManager();
        try {
            // The call takes no account id, so which clients are returned is up to the manager.
            Collection<Model.ApiClient> clients = manager.getAll();
            List<ApiClient> result = new ArrayList<>(clients.size());
            for (Model.ApiClient client : clients) {
                // Each client costs a further getRoleIds call, so n clients make n + 1 manager
                // calls.
                result.add(toDto(client, manager.getRoleIds(client.getObjectReference().getId())));
            }
            // With no clients the result is an empty array rather than null.
            return result.toArray(new ApiClient[0]);
        } catch (IllegalAccessException e) {
            throw new PermissionException(e.getMessage(), e);
        }
    }

    @Override
    public ApiClient getApiClient(String id) throws ServerException {
        IControllerApiClientManager manager = getUIServiceLocator().getControllerApiClientManager();
        try {
            // The client id goes first and the current account's id second, and a null result is
            // turned into ObjectNotFoundException below.
            Model.ApiClient client = manager.getByAccountIdAndApiClientId(id, getCurrentAccount().getId());
            if (client == null) {
                throw new ObjectNotFoundException("API client " + id + " was not found");
            }
            // Roles are read by the client id alone once the client is known to exist.
            return toDto(client, manager.getRoleIds(id));
        } catch (IllegalAccessException e) {
            throw new PermissionException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteApiClient(String id) throws ServerException {
        try {
            // Unlike getApiClient, no account id is passed here, and the manager's
            // EntityNotFoundException is mapped to ObjectNotFoundException.
            getUIServiceLocator().getControllerApiClientManager().delete(id);
        } catch (EntityNotFoundException e) {
            throw new ObjectNotFoundException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new PermissionException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteApiClients(String[] ids) throws ServerException {
        // A null array does nothing, and so does an empty one, since the loop has nothing to run.
        if (ids == null) {
            return;
        }
        // Ids are deleted one by one with no rollback: if one fails, those before it stay deleted
        // and those after it are not tried.
        for (String id : ids) {
            deleteApiClient(id);
        }
    }

    @Override
    public ApiClient updateApiClient(UpdateApiClientOperation operation) throws ServerException {
        // The operation's apiClient must not be null, since its id selects the client to change.
        ApiClient apiClient = operation.apiClient;
        IControllerApiClientManager manager = getUIServiceLocator().getControllerApiClientManager();
        try {
            Model.ApiClient existing = manager.getByAccountIdAndApiClientId(apiClient.getId(), getCurrentAccount().getId());
            if (existing == null) {
                throw new ObjectNotFoundException("API client " + apiClient.getId() + " was not found");
            }
            // The builder starts from the stored client so fields not set here keep their stored
            // values, but the token TTL is always taken from the DTO, unlike name, description and
            // secret.
            Model.ApiClient.Builder builder = Model.ApiClient.newBuilder(existing)
                    .setDefaultTokenTtl(apiClient.getDefaultTokenTtl());
            // A null name or description keeps the stored one, while an empty string does replace
            // it.
            if (apiClient.getName() != null) {
                builder.setName(apiClient.getName());
            }
            if (apiClient.getDescription() != null) {
                builder.setDescription(apiClient.getDescription());
            }
            // A null or empty secret keeps the stored secret, and only a non-empty one replaces
            // it.
            if (StringUtils.isNotEmpty(apiClient.getSecret())) {
                builder.setSecret(apiClient.getSecret());
            }
            Model.ApiClient updated = manager.update(builder.build());
            // Roles change only when updateRoles is set, and only after the client update, so if
            // setRoles fails the client's fields are already saved.
            if (operation.updateRoles) {
                setRoles(manager, apiClient.getId(), apiClient.getAccountRoleIds());
            }
            // Role ids are read again after setRoles so the result shows the roles the client now
            // holds.
            return toDto(updated, manager.getRoleIds(apiClient.getId()));
        } catch (IllegalAccessException e) {
            throw new PermissionException(e.getMessage(), e);
        }
    }

    @Override
    public ApiClient createApiClient(UpdateApiClientOperation operation) throws ServerException {
        ApiClient apiClient = operation.apiClient;
        // A null or empty id gets a random UUID, and any other id is used as given.
        String id = StringUtils.isEmpty(apiClient.getId()) ? generateUuid() : apiClient.getId();
        Model.ApiClient.Builder builder = Model.ApiClient.newBuilder()
                .setObjectReference(CommonModel.ObjectReference.newBuilder().setId(id))
                .setName(apiClient.getName())
                .setDefaultTokenTtl(apiClient.getDefaultTokenTtl());
        // Description and secret are set only when non-null, while name and TTL are set whatever
        // their value.
        if (apiClient.getDescription() != null) {
            builder.setDescription(apiClient.getDescription());
        }
        // Unlike updateApiClient, an empty secret is still set here, because only null is checked.
        if (apiClient.getSecret() != null) {
            builder.setSecret(apiClient.getSecret());
        }
        IControllerApiClientManager manager = getUIServiceLocator().getControllerApiClientManager();
        try {
            // The client is created before any roles are added, so a failure in addToRoles leaves
            // it created without roles.
            Model.ApiClient created = manager.create(builder.build());
            // Roles are added only when updateRoles is set and the id array is non-null and
            // non-empty.
            if (operation.updateRoles && !ArrayUtils.isEmpty(apiClient.getAccountRoleIds())) {
                manager.addToRoles(id, apiClient.getAccountRoleIds());
            }
            // toDto sets no secret, so the request's secret is put back on the result below, and a
            // null request secret gives a null one.
            ApiClient result = toDto(created, manager.getRoleIds(id));
            // The secret is shown once, to the one who created the client.
            result.setSecret(apiClient.getSecret());
            return result;
        } catch (IllegalAccessException e) {
            throw new PermissionException(e.getMessage(), e);
        }
    }

    @Override
    public String generateUuid() {
        // Returns a random version 4 UUID as a 36-character string with hyphens.
        return UUID.randomUUID().toString();
    }

    @Override
    public String generateTemporaryToken(String id, long expiration) throws ServerException {
        try {
            // The expiration is passed through unchanged, with its unit set by the manager, and a
            // KeyStoreException becomes a ServerException naming the client id.
            return getUIServiceLocator().getControllerApiClientManager().generateTemporaryToken(id, expiration);
        } catch (IllegalAccessException e) {
            throw new PermissionException(e.getMessage(), e);
        } catch (KeyStoreException e) {
            throw new ServerException("No token could be signed for API client " + id, e);
        }
    }

    @Override
    public void revokeTemporaryToken(String id) throws ServerException {
        try {
            // Only IllegalAccessException is mapped, so other failures propagate as thrown.
            getUIServiceLocator().getControllerApiClientManager().revokeTemporaryToken(id);
        } catch (IllegalAccessException e) {
            throw new PermissionException(e.getMessage(), e);
        }
    }

    /**
     * Gives the client exactly the roles given: adds the missing ones, removes the others.
     */
    private static void setRoles(IControllerApiClientManager manager, String id, long[] roleIds)
            throws ServerException, IllegalAccessException {
        // The set counts duplicates in roleIds once, and a null array means the client should end
        // with no roles.
        Set<Long> wanted = new HashSet<>();
        if (roleIds != null) {
            for (long roleId : roleIds) {
                wanted.add(roleId);
            }
        }
        List<Long> toRemove = new ArrayList<>();
        // Each current role is struck from wanted, and one not found there is marked for removal,
        // so after the loop wanted holds only roles to add. For example, current {1,2} and wanted
        // {2,3} give remove [1] and add [3].
        for (long roleId : manager.getRoleIds(id)) {
            if (!wanted.remove(roleId)) {
                toRemove.add(roleId);
            }
        }
        // Removal runs before addition, and both calls are made even with empty arrays; they are
        // separate calls, so a failure in the second leaves roles removed but not added.
        manager.removeFromRoles(id, ArrayUtils.toPrimitive(toRemove.toArray(new Long[0])));
        manager.addToRoles(id, ArrayUtils.toPrimitive(wanted.toArray(new Long[0])));
    }

    /**
     * Only id, name, description, TTL and the given role ids reach the DTO, so the secret is never
     * copied.
     */
    private static ApiClient toDto(Model.ApiClient client, long[] roleIds) {
        ApiClient dto = new ApiClient();
        dto.setId(client.getObjectReference().getId());
        dto.setName(client.getName());
        dto.setDescription(client.getDescription());
        dto.setDefaultTokenTtl(client.getDefaultTokenTtl());
        dto.setAccountRoleIds(roleIds);
        return dto;
    }
}
