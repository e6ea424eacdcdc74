/*
 * Stores and looks up users, keeping an identity record in step with each user. create persists
 * the user, flushes, reads the row back by name, provider type and account name, and registers an
 * IdentityEntity of type USER that points at the new id. delete removes the user and soft-deletes
 * that identity when one exists. The name lookups skip deleted users and share one Hibernate query
 * cache region; another query lists the ids of active users outside the account named system.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

@Singleton
public class UserDao extends JPADao<Long, UserEntity> {
    /**
     * The left join is filtered on e.account.name, so a user without an account never matches;
     * deleted users are excluded as well.
     */
    private static final String FIND_USER_BY_NAME_AND_ACCOUNT =
            "select e from UserEntity e left join e.account where" +
                    " e.name= :userName and e.securityProviderType = :securityProviderType and e.account.name= :accountName and e.deleted = false";
    private static final String FIND_USERID_BY_NAME_AND_ACCOUNT =
        "select e.id from UserEntity e left join e.account where" +
                " e.name= :userName and e.securityProviderType = :securityProviderType and e.account.name= :accountName and e.deleted = false";

    /**
     * A user with no account has a null account name, and the != test is not true for null, so
     * such users are left out too.
     */
    private static final String FIND_ALL_ACTIVE_USER_IDS_EXCEPT_SYSTEM_ACCOUNT =
        "select e.id from UserEntity e left join e.account where e.deleted = false and e.account.name != 'system'";

    /**
     * Holds the identity records that create and delete keep in step with users.
     */
    private final IdentityDao identityDao;

    @Inject
    public UserDao(Provider<EntityManager> emProvider, IdentityDao identityDao) {
        super(emProvider);
        this.identityDao=identityDao;
    }

    @Override
    public void create(UserEntity entity) {
        super.create(entity);
        // Flushing writes the insert now. That assigns the id and lets the lookup below find the
        // row, since the lookup runs in COMMIT flush mode and does no flush of its own.
        emProvider.get().flush();
        // Requires entity.getAccount() to be set; the user read back supplies the id for the
        // identity.
        UserEntity userEntity = getUserByName(entity.getName(), entity.getSecurityProviderType(),
                entity.getAccount().getName());

        IdentityEntity identityEntity = new IdentityEntity();
        identityEntity.setName(userEntity.getName());
        identityEntity.setType(IdentityType.USER);
        // Stores the id as decimal text, for example user 42 becomes the string 42; delete finds
        // the identity through the same text form.
        identityEntity.setMappedEntityId(Long.toString(userEntity.getId()));

        identityDao.create(identityEntity);
    }

    @Override
    public void delete(UserEntity entity) {
        // The identity lookup runs before the user is removed and uses the entity's id, which must
        // not be null.
        Optional<IdentityEntity> identityEntity = identityDao.findByMappedEntityId(entity.getId().toString());

        super.delete(entity);
        // A user with no identity record is still deleted without error.
        if (identityEntity.isPresent()) {
            identityDao.softDelete(identityEntity.get());
        }
    }

    public com.fenvetra.ee.controller.entity.UserEntity getUserByName(String userName,
                                                                         SecurityProviderType userSecurityProviderType,
                                                                         String accountName) {
        Query query = emProvider.get().createQuery(FIND_USER_BY_NAME_AND_ACCOUNT);
        query.setParameter("userName", userName);
        query.setParameter("accountName", accountName);
        query.setParameter("securityProviderType", userSecurityProviderType);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        // Results are cached in the named region custom.AccountEntityQueryCache, which
        // getUserIdByName also uses.
        query.setHint("org.hibernate.cacheRegion", "custom.AccountEntityQueryCache");
        List<com.fenvetra.ee.controller.entity.UserEntity> results = query.getResultList();
        // The query has no ordering, so if several rows match, which one comes back is not fixed;
        // no match returns null.
        if (!results.isEmpty()) {
            return results.get(0);
        }
        return null;
    }

    /**
     * Same filters, flush mode and caching as getUserByName, but it selects only the id, so no
     * entity is loaded.
     */
    public Long getUserIdByName(String userName,
                                                                         SecurityProviderType userSecurityProviderType,
                                                                         String accountName) {
        Query query = emProvider.get().createQuery(FIND_USERID_BY_NAME_AND_ACCOUNT);
        query.setParameter("userName", userName);
        query.setParameter("accountName", accountName);
        query.setParameter("securityProviderType", userSecurityProviderType);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.AccountEntityQueryCache");
        List<Long> results = query.getResultList();
        if (!results.isEmpty()) {
            return results.get(0);
        }
        return null;
    }

    /**
     * Unlike the name lookups, this query runs in the default flush mode and has no cache hint.
     */
    public Collection<Long> getAllActiveUserIdsForNonSystemAccounts() {

        Query query = emProvider.get().createQuery(FIND_ALL_ACTIVE_USER_IDS_EXCEPT_SYSTEM_ACCOUNT);
        return query.getResultList();

    }

}
