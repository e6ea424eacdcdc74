/*
 * Finds a user by name within an account given by numeric id. The cache looks up users by account
 * name, not by id, so the account record is read first to get its name. Either cache miss gives an
 * absent result with a trace log. A found record is copied into the User model with its ids
 * narrowed to int.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.User;
import com.appdynamics.dis.metrics.metadata.UsersView;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsersViewImpl implements UsersView {

    private final IMetadataCache cache;
    private final Logger logger = LoggerFactory.getLogger(UsersViewImpl.class);

    @Inject
    UsersViewImpl(IMetadataCache cache) {
        this.cache = cache;
    }

    @Override
    public Optional<User> findByName(String backendId, int accountId, String name) {
        AccountProto.Account account = cache.getAccountById(accountId);
        if (account == null) {
            logger.trace("Account missing from cache: {}", accountId);
            return Optional.absent();
        }
        // The account name from the first lookup scopes the user search, so the same user name in
        // another account is not matched.
        UserProto.User cachedUser = this.cache.getUserByName(name, null, account.getName());
        if (cachedUser == null) {
            logger.trace("User missing from cache: {}", name);
            return Optional.absent();
        }
        return Optional.of(toUser(cachedUser));
    }

    private User toUser(UserProto.User cachedUser) {
        // The id and account id come from the cached user record, not from the accountId argument,
        // and are narrowed to int.
        User.Builder builder = User.newBuilder().setId((int) cachedUser.getId())
                .setName(cachedUser.getName())
                .setAccountId((int) cachedUser.getAccountId());
        return builder.build();
    }
}
