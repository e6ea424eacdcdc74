/*
 * Builds an unsaved internal-provider user in the given account, recording the given identity as
 * both creator and modifier.
 */
package com.appdynamics.platform.apm.model;

import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.UUID;

public class UserFactory {

    public static UserEntity createRandom(AccountEntity account, IdentityEntity currentUser) {
        UserEntity user = new UserEntity();
        // One UUID string serves as the name, the display name and the provider unique name. All
        // three therefore match within a user, yet differ between calls.
        String randomString = UUID.randomUUID().toString();
        user.setName(randomString);
        user.setAccount(account);
        user.setCreatedBy(currentUser);
        user.setModifiedBy(currentUser);
        user.setDisplayName(randomString);
        user.setProviderUniqueName(randomString);
        user.setSecurityProviderType(SecurityProviderType.INTERNAL);
        return user;
    }
}
