/*
 * Contract under the user path for authenticating and managing users, with create, list, fetch by
 * account and user id, reference, or name with security provider, update, and existence checks.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Collection;
import java.util.List;

import javax.ws.rs.Path;

@Path("user")
public interface UserResource {

    Model.User authenticate(final String username, final String password);

    Model.User createUser(Model.User user);

    List<Model.User> listUsers();

    Model.User getUserById(final UuidEntityId accountId, final UuidEntityId id);

    Model.User getUser(final CommonModel.ObjectReference ref);

    List<Model.User> getAllUsers(String accountName);

    Model.User getUserByName(Model.NameAndSecurityProviderReference user);

    /**
     * Both delete and purge are addressed by an account id plus a user id.
     */
    void deleteUser(final UuidEntityId accountId, final UuidEntityId user);

    void purgeUser(final UuidEntityId accountId, final UuidEntityId user);

    Model.User updateUser(Model.User user);

    void validateEntitiesExistence(Collection<EntityReference<UuidEntityId>> entityRefs);
}
