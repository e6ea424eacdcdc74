/*
 * Message templates for the platform's log output, each prefixed with its LogId name when
 * formatted. The templates use SLF4J '{}' placeholders, which getFormattedMessage fills through
 * MessageFormatter after prepending the id. Example of the linking: if LogMessage loads first,
 * creating BEGIN_END_ACTIVATION reads LogId.ID000001, which starts LogId's initialisation. LogId's
 * constructors then see every LogMessage constant still null and link nothing, so each LogMessage
 * constructor writes itself into logId.message afterwards. If LogId loads first the roles swap.
 */
package com.appdynamics.platform.logging;

import org.slf4j.helpers.MessageFormatter;

public enum LogMessage {
    BEGIN_END_ACTIVATION(LogId.ID000001, "Begin Activation / End Activation"),

    // RBAC log messages
    RBAC_PERMISSION_PROCESSING_ERROR(LogId.AIP000121, "RBAC: Permission scope processing error"),
    RBAC_PERMISSION_INVALID_SCOPE_ERROR(LogId.AIP000122, "RBAC: Invalid permission scope"), RBAC_CONFIG_NOT_REGISTERED_ERROR(
            LogId.AIP000123, "RBAC: Configuration for {} is not registered"), RBAC_INVALID_PRINCIPAL_TYPE_ERROR(
            LogId.AIP000124, "RBAC: Invalid principal type {}"), RBAC_INVALID_ROLE(LogId.AIP000125,
            "RBAC: Invalid role: {}"), RBAC_INVALID_ENTITY_ACTION(
            LogId.AIP000126,
            "RBAC: Invalid entity type: {} or action: {}"), RBAC_INVALID_SCOPE_ENTITY(
            LogId.AIP000127,
            "RBAC: Invalid scope entity type: {} or id: {}"), RBAC_PERMISSION_LOADING_ERROR(
            LogId.AIP000128,
            "RBAC: Error in loading permission cache: {}"), RBAC_CLIENT_UNEXPECTED_ERROR(
            LogId.AIP000129,
            "RBAC: Error in client: {}"), RBAC_PUBSUB_INVALID_TOPIC(LogId.AIP000130,
            "RBAC: pubsub handler, invalid topic: {}"), RBAC_PUBSUB_INVALID_ENTITY(LogId.AIP000131,
            "RBAC: pubsub handler, invalid entity: {}"), RBAC_INTERNAL_ERROR_ROLE_PERMISSION(
            LogId.AIP000132, "Error in getting permissions for role {}"),

    STARTING_DW_APPLIATION(LogId.AIP000001, "Starting the DropWizard application with arguments '{}'."),

    NO_ARGUMENT(LogId.AIP000002,
            "No argument is present. The first argument should be the class name of an application."),

    SERVICE_CONFIGURED_AND_STARTED(LogId.AIP000003,
            "Service '{}' has been configured and started on database '{}'."),

    INITIALIZED_MAPPER_AND_GUICE(LogId.AIP000004,
            "Initialized JSON object mapper and loaded all Guice modules."),

    ENTITY_TYPE_NON_EXISTENT(LogId.AIP000005, "Entity of type '{}' doesn't exist or can't be loaded."),

    ENTITY_ALREADY_EXIST(LogId.AIP000006,
            "Entity '{}' already exists in the entity store with a different id '{}'."),

    ENTITY_VERSION_MODIFIED_ALREADY(LogId.AIP000007,
            "Entity '{}' of version {} has been modified already."),

    ENTITY_CANNOT_BE_LOCKED(LogId.AIP000008, "Entity '{}' can't be locked for exclusive access."),

    NO_DAO_CREATOR_REGISTERED(LogId.AIP000009,
            "No DAO creator has been registered for entity of type '{}'."),

    NO_ROWS_UPDATED(LogId.AIP000010, "No rows updated."),

    INVALID_USER(LogId.AIP000011, "Invalid login user {}"),

    INVALID_ACCOUNT(LogId.AIP000012, "Invalid login account {}"),

    LOGIN_ALREADY(LogId.AIP000013, "Already logged in as {}"),

    LOGOFF_ALREADY(LogId.AIP000014, "Already logged off."),

    TIER_ABSENT(
            LogId.AIP000015,
            "Tier entity with id {} referred by node {} can't be resolved while creating/updating node in MDS."),

    APPLICATION_ABSENT(
            LogId.AIP000016,
            "Application entity with id {} referred by tier {} can't be resolved while creating/updating tier in MDS."),

    INVALID_ENTITY_ID_IN_UPDATE(LogId.AIP000017,
            "Invalid Id during update EntityId in Update: {} Entity Id of retrieved entity {}"), ;

    /**
     * When LogId is initialised first, these constructors run inside that initialisation and
     * receive null for every LogId. The null check then skips the back-link, and LogId's
     * constructor fills in logId afterwards.
     */
    private LogMessage(LogId logId, String message) {
        this.logId = logId;
        this.message = message;
        if (logId != null) {
            logId.message = this;
        }
    }

    /**
     * Package-private and non-final so LogId's constructor can set it.
     */
    LogId logId;
    private String message;

    public LogId getLogId() {
        return logId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Example: ENTITY_TYPE_NON_EXISTENT yields "AIP000005 Entity of type '{}' doesn't exist or
     * can't be loaded."
     */
    public String getLogIdAndMessage() {
        return logId.name() + " " + message;
    }

    /**
     * Fills placeholders left to right: "Node" on ENTITY_TYPE_NON_EXISTENT gives "AIP000005 Entity
     * of type 'Node' doesn't exist or can't be loaded." A template without a placeholder, such as
     * NO_ROWS_UPDATED, ignores the argument, and a placeholder left without an argument stays as a
     * literal '{}'.
     */
    public String getFormattedMessage(Object arg) {
        return MessageFormatter.format(getLogIdAndMessage(), arg).getMessage();
    }

    /**
     * Example: ENTITY_VERSION_MODIFIED_ALREADY with ("order", 3) gives "AIP000007 Entity 'order'
     * of version 3 has been modified already."
     */
    public String getFormattedMessage(Object arg1, Object arg2) {
        return MessageFormatter.format(getLogIdAndMessage(), arg1, arg2).getMessage();
    }

}
