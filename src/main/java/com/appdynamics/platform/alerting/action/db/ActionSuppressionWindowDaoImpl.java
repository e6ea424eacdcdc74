/*
 * Implements suppression-window persistence on the generic JPA base. Create and update both build
 * a new entity from the DTO. Create insists that the DTO is new, while update goes through the
 * base update and carries the recorded property changes over to the result. Reads use JPA Criteria
 * queries with named parameters: one filters by application, the other by an end time behind the
 * current clock.
 */
package com.appdynamics.platform.alerting.action.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.ActionSuppressionWindowEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Root;

public class ActionSuppressionWindowDaoImpl extends
        JPADao<Long, ActionSuppressionWindowEntity> implements
        ActionSuppressionWindowDao {

    @Inject
    public ActionSuppressionWindowDaoImpl(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    @Override
    public ActionSuppressionWindowEntity createActionSuppressionWindow(ActionSuppressionWindow action) throws IllegalObjectStateException {
        // Only DTOs with id 0 are accepted, so an already-persisted window cannot be inserted a
        // second time; any other id raises IllegalObjectStateException.
        if (action.getId() != 0l) {
            throw new IllegalObjectStateException("Invalid dto to create entity");
        }
        ActionSuppressionWindowEntity entity = new ActionSuppressionWindowEntity();
        entity.fromDTO(action, getEntityManager());
        // The id is cleared after fromDTO so the persistence layer assigns a fresh one on create.
        entity.setId(null);
        create(entity);
        return entity;
    }

    @Override
    public ActionSuppressionWindowEntity updateActionSuppressionWindow(ActionSuppressionWindow action) throws IllegalObjectStateException {
        ActionSuppressionWindowEntity entity = new ActionSuppressionWindowEntity();
        entity.fromDTO(action, getEntityManager());
        // The change events recorded by fromDTO are copied before update. The copy is then set on
        // the entity that update returns, so callers find the changes on the result.
        Collection<PropertyChangeEvent> propertyChanges = new ArrayList<>(entity.getPropertyChanges());
        ActionSuppressionWindowEntity returnEntity = this.update(entity);
        returnEntity.setPropertyChanges(propertyChanges);
        return returnEntity;
    }

    @Override
    public ActionSuppressionWindowEntity getReference(long id) {
        // JPA getReference may return an uninitialized proxy without reading the row; a missing id
        // then surfaces as EntityNotFoundException when the proxy is first accessed.
        return getEntityManager().getReference(ActionSuppressionWindowEntity.class, id);
    }

    @Override
    public List<ActionSuppressionWindowEntity> getActionSuppressionWindowEntitiesByAppId(long appId) {
        CriteriaBuilder builder = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<ActionSuppressionWindowEntity> criteriaQuery = builder.createQuery(ActionSuppressionWindowEntity.class);

        Root<ActionSuppressionWindowEntity> root = criteriaQuery.from(ActionSuppressionWindowEntity.class);

        criteriaQuery.
                where(builder.
                        equal(root.
                                        get("application").
                                        get("id"),
                                builder.parameter(Long.class,"appId")));

        TypedQuery<ActionSuppressionWindowEntity> query = getEntityManager().createQuery(criteriaQuery);
        // The hint enables the Hibernate query cache. COMMIT flush mode keeps pending changes from
        // being flushed before the query runs, so unflushed edits in this persistence context may
        // not appear in the result.
        query.
                setParameter("appId", appId).
                setHint("org.hibernate.cacheable", true).
                setFlushMode(FlushModeType.COMMIT);
        return query.getResultList();
    }

    @Override
    public List<ActionSuppressionWindowEntity> getStaleActionSuppressionWindows() {
        long currentTime = ClockUtils.getCurrentTime();
        // The cutoff is ten clock units behind now and the comparison is strict: with a current
        // time of 1000 the cutoff is 990, so a window ending at 989 is stale and one ending at 990
        // is not.
        currentTime = currentTime - 10;
        EntityManager entityManager = getEntityManager();
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<ActionSuppressionWindowEntity> criteriaQuery = builder.createQuery(ActionSuppressionWindowEntity.class);

        Root<ActionSuppressionWindowEntity> root = criteriaQuery.from(ActionSuppressionWindowEntity.class);

        Expression<Long> endTimeExpression = root.get("endTime");
        criteriaQuery.where(builder.lessThan(endTimeExpression, builder.parameter(Long.class, "currentTime")));

        TypedQuery<ActionSuppressionWindowEntity> query = entityManager.createQuery(criteriaQuery);

        query.setParameter("currentTime", currentTime);
        List<ActionSuppressionWindowEntity> results = query.getResultList();

        return results;
    }

}
