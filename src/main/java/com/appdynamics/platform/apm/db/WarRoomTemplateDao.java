/*
 * Looks up war room template entities scoped to one account, either all of them or only those
 * created by a given user name. Both use JPQL with named parameters and return possibly empty
 * lists.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.WarRoomTemplateEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

@Singleton
public class WarRoomTemplateDao extends JPADao<Long, WarRoomTemplateEntity>{

    /**
     * Used both in the query strings and in the setParameter calls, so the parameter name stays
     * the same in both places.
     */
    private static final String ACCOUNT_ID_PARAM = "accountId";
    private static final String FIND_ALL_TEMPLATES_FOR_ACCOUNT =
            "select e from " + WarRoomTemplateEntity.class.getSimpleName() + " e where e.account.id = :" + ACCOUNT_ID_PARAM;
    private static final String FIND_ALL_TEMPLATES_BY_USER =
            "select e from " + WarRoomTemplateEntity.class.getSimpleName() + " e where e.createdBy = :username and e.account.id = :" + ACCOUNT_ID_PARAM;

    @Inject
    public WarRoomTemplateDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<WarRoomTemplateEntity> findAllTemplatesForAccount(long accountId) {
        Query query = emProvider.get().createQuery(FIND_ALL_TEMPLATES_FOR_ACCOUNT);
        query.setParameter(ACCOUNT_ID_PARAM, accountId);
        List<WarRoomTemplateEntity> result = query.getResultList();
        return result;
    }

    /**
     * Matches createdBy exactly against the given user name and also requires the account. The
     * same user name in another account therefore returns nothing here.
     */
    public List<WarRoomTemplateEntity> findByUser(String user, long accountId) {
        Query query = emProvider.get().createQuery(FIND_ALL_TEMPLATES_BY_USER);
        query.setParameter("username", user);
        query.setParameter(ACCOUNT_ID_PARAM, accountId);
        List<WarRoomTemplateEntity> result = query.getResultList();

        return result;
    }
}
