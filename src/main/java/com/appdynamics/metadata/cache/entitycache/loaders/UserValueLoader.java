/*
 * Loads user protos by id and resolves composite user keys to ids, running each lookup in its own
 * SUPPORTS persistence block. load maps every requested id to a proto or to null, and treats users
 * flagged as deleted the same as absent ones. buildUserKey and parseUserKey define the
 * name|securityType|account string that loadIdsForKeys splits back into DAO arguments.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class UserValueLoader implements ValueLoader<Long, UserProto.User> {

    private final UserDao dao;
    final protected IPersistenceManager pm;

    public UserValueLoader(final UserDao dao, final IPersistenceManager pm) {
        this.dao = dao;
        this.pm = pm;
    }

    @Override
    public Map<Long, UserProto.User> load(Set<Long> ids) {
        final Map<Long, UserProto.User> ret = new HashMap<Long, UserProto.User>(ids.size());
        for (Long id : ids) {
            ret.put(id, getUserFromDB(id));
        }
        return ret;
    }

    /**
     * Builds a lookup key for the users
     *
     * @param name
     * @param securityType
     * @param account
     * @return String of the form <name>|<securityType>|<account>
     */
    public static String buildUserKey(String name, final SecurityProviderType securityType, final String account) {
        // account must not be null, because it is lowercased; name and securityType are kept as
        // given. For example, name "bob" and account "Acme" give "bob|<securityType>|acme".
        return name + "|" + securityType + "|" + account.toLowerCase();
    }


    /**
     * Returns an entry for every key: a key that cannot be parsed maps to null, and any other key
     * maps to whatever the DAO returns for it.
     */
    public Map<String, Long> loadIdsForKeys(final Set<String> keys) {
        final Map<String, Long> ret = new HashMap<>(keys.size());
        for (final String key : keys) {
            try {
                final String[] parsedKey = parseUserKey(key);
                final IPersistenceCallable<Long, RuntimeException> callable = () ->
                {
                    return dao.getUserIdByName(parsedKey[0],
                            SecurityProviderType.valueOf(parsedKey[1]),
                            parsedKey[2]);
                };
                // One persistence block per key; SUPPORTS joins an existing transaction but does
                // not start one.
                final Long id = pm.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);
                ret.put(key, id);
            } catch (IllegalArgumentException iae) {
                ret.put(key, null);
            }
        }
        return ret;
    }

    /**
     * Parses the Key into [name, securityType, account]
     *
     * @param key A string of the form <name>|<securityType>|<account>, as returned by @buildUserKey
     */
    private static String[] parseUserKey(String key) {
        // String.split drops trailing empty parts, so "bob|X|" yields two parts and is rejected
        // below.
        String[] ret = key.split("\\|");
        if (ret.length != 3) {
            throw new IllegalArgumentException("Invalid key :" + key);
        }
        return ret;
    }

    private UserProto.User getUserFromDB(final Long userId) {
        final IPersistenceCallable<UserProto.User, RuntimeException> callable = () ->
        {
            final UserEntity userEntity = dao.findById(userId);
            // Soft-deleted users load as null, the same as missing ones.
            if (userEntity == null || userEntity.isMarkedAsDeleted()) {
                return null;
            }
            return userEntity.toProto();
        };

        return pm.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);
    }
}
