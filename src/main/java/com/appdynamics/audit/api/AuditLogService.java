package com.appdynamics.audit.api;

import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.entity.AAppComponentConfigEntity;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

/**
 * Interface used to save audit entries into the audit log. Entries/operations of various types can be added into the audit log.
 *
 * NOTE: If you are implementing a new Auditable entity please go to {@link com.appdynamics.controller.audit.AuditedEntities} and add a new
 * Entry here
 *
 */
public interface AuditLogService {

    /**
     * Group 1 is the name without its deleted suffix, for example "shop_deleted_17" gives "shop".
     * Because (.*) is greedy, only the last "_deleted_" counts: "a_deleted_1_deleted_2" gives
     * "a_deleted_1". The digits may be absent, so "shop_deleted_" gives "shop".
     */
    String DELETED_APP_REGEX = "(.*)(_deleted_[0-9]*)";
    Pattern DELETED_APP_REGEX_PATTERN = Pattern.compile(DELETED_APP_REGEX);

    boolean isAuditEnabled();
    boolean isAuditEnabled(EntityType entityType);

    AuditSessionInfo createAuditSession(final EntityType entityType);

    /**
     * Helper method that creates a new session and sets it on the AEntity
     * in one step.
     * @param entity The entity to attach session info.
     */
    void attachAuditSession(AEntity entity);

    /**
     * Same as {@link #attachAuditSession(AEntity)} but use the supplied appId.
     */
    void attachAuditSession(AEntity entity, Long applicationId);

    /**
     * Audits information about the operation performed on the entity. If an execution time is supplied, it gets recorded in the audit entry.
     *
     * @param entityType         the entity type
     * @param entityId           the entity id
     * @param entityName         the entity name
     * @param auditAction        the audit action
     * @param executionTimeMs    (Optional) the number of milliseconds to execute the call. This is optional, and can be null
     * @param message            The message associated with the changes, if it is available.  If no message is available then simply
     *                           auditAction can be used here.
     */
    void audit(EntityType entityType, Long entityId, String entityName, String auditAction, Long executionTimeMs, String message);

    /**
     * Audits the specified entity type, adding a list of property changes along with the action taken on this property.
     *
     * @param entityType            the entity type
     * @param entityId              the entity id
     * @param entityName            the entity name
     * @param propertyChangeEvents  the property changes in the entity
     * @param auditAction           the audit action
     * @param executionTimeMs       (Optional) the number of milliseconds to execute the call. This is optional, and can be null
     * @param message               The message associated with the changes, if it is available.  If no message is available then simply
     * auditAction can be used here.
     */
    void audit(EntityType entityType, Long entityId, String entityName, Collection<PropertyChangeEvent> propertyChangeEvents, String auditAction,
               Long executionTimeMs, String message);

    /**
     * Audits the specified entity type, adding a list of property changes along with the action taken on this property.
     *
     * @param entityType            the entity type
     * @param entityId              the entity id
     * @param entityName            the entity name
     * @param propertyChangeEvents  the property changes in the entity
     * @param auditAction           the audit action
     * @param auditSessionInfo      the audit Session Information
     * @param executionTimeMs       (Optional) the number of milliseconds to execute the call. This is optional, and can be null
     * @param message               The message associated with the changes, if it is available.  If no message is available then simply
     * auditAction can be used here.
     */
    void audit(EntityType entityType, Long entityId, String entityName, Collection<PropertyChangeEvent> propertyChangeEvents, String auditAction,
               AuditSessionInfo auditSessionInfo, Long executionTimeMs, String message);

    AuditManager getAuditManager();

    /**
     * Finds the application that owns the entity and copies its id and name into the session info.
     * The instanceof checks run in order and only the first matching branch is used. The
     * entityManager is used only in the hierarchical branch.
     */
    static void setApplication(AEntity entity, EntityManager entityManager, AuditSessionInfo auditSessionInfo) {
        ApplicationEntity applicationEntity = null;
        if (entity instanceof AAppConfigEntity) {
            AAppConfigEntity appConfigEntity = (AAppConfigEntity) entity;
            applicationEntity = appConfigEntity.getApplication();
        } else if (entity instanceof AAppComponentConfigEntity) {
            AAppComponentConfigEntity aAppComponentConfigEntity = (AAppComponentConfigEntity) entity;
            ApplicationComponentEntity applicationComponentEntity = aAppComponentConfigEntity.getApplicationComponent();
            // A component config that has no component leaves the application unresolved.
            if (applicationComponentEntity != null) {
                applicationEntity = applicationComponentEntity.getApplication();
            }
        } else if (entity instanceof AHierarchicalConfigEntity) {
            AHierarchicalConfigEntity aHierarchicalConfigEntity = (AHierarchicalConfigEntity) entity;
            applicationEntity = aHierarchicalConfigEntity.getApplication(entityManager);
        } else if (entity instanceof ApplicationComponentNodeEntity) {
            ApplicationComponentNodeEntity applicationComponentNodeEntity = (ApplicationComponentNodeEntity) entity;
            ApplicationComponentEntity applicationComponentEntity = applicationComponentNodeEntity.getComponent();
            // A node that has no component leaves the application unresolved.
            if (applicationComponentEntity != null) {
                applicationEntity = applicationComponentEntity.getApplication();
            }
        } else if (entity instanceof ApplicationComponentEntity) {
            ApplicationComponentEntity applicationComponentEntity = (ApplicationComponentEntity) entity;
            applicationEntity = applicationComponentEntity.getApplication();
        } else if (entity instanceof ApplicationEntity) {
            applicationEntity = (ApplicationEntity) entity;
            // remove the suffix for deleted applications
            String appName = applicationEntity.getName();
            // A null or empty name is left as it is.
            if (!StringUtils.isEmpty(appName)) {
                Matcher matcher = DELETED_APP_REGEX_PATTERN.matcher(appName);

                if (matcher.matches()) {
                    // This renames the ApplicationEntity itself, not only the audit record, so the
                    // caller's entity loses its suffix too.
                    applicationEntity.setName(matcher.group(1));
                }
            }
        }

        // When no application is found, any id and name already on the session are kept. When one
        // is found, auditSessionInfo must not be null.
        if (applicationEntity != null) {
            auditSessionInfo.setCurrentApplicationId(applicationEntity.getId());
            auditSessionInfo.setCurrentApplicationName(applicationEntity.getName());
        }
    }
}
