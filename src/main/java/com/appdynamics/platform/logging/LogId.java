/*
 * Numbered identifiers for the platform's log messages, each tied to one LogMessage constant. The
 * two enums refer to each other: every LogId names its LogMessage and every LogMessage names its
 * LogId, and the 30 pairs match one-to-one. The non-final message field is written from both
 * constructors, so the link holds whichever enum is initialised first. getLogMessage reads that
 * link.
 */
package com.appdynamics.platform.logging;

public enum LogId {
    ID000001(LogMessage.BEGIN_END_ACTIVATION),

    AIP000001(LogMessage.STARTING_DW_APPLIATION), AIP000002(LogMessage.NO_ARGUMENT), AIP000003(
            LogMessage.SERVICE_CONFIGURED_AND_STARTED), AIP000004(
            LogMessage.INITIALIZED_MAPPER_AND_GUICE), AIP000005(LogMessage.ENTITY_TYPE_NON_EXISTENT), AIP000006(
            LogMessage.ENTITY_ALREADY_EXIST), AIP000007(LogMessage.ENTITY_VERSION_MODIFIED_ALREADY), AIP000008(
            LogMessage.ENTITY_CANNOT_BE_LOCKED), AIP000009(LogMessage.NO_DAO_CREATOR_REGISTERED), AIP000010(
            LogMessage.NO_ROWS_UPDATED), AIP000011(LogMessage.INVALID_USER), AIP000012(
            LogMessage.INVALID_ACCOUNT), AIP000013(LogMessage.LOGIN_ALREADY), AIP000014(
            LogMessage.LOGOFF_ALREADY), AIP000015(LogMessage.TIER_ABSENT), AIP000016(
            LogMessage.APPLICATION_ABSENT), AIP000017(LogMessage.INVALID_ENTITY_ID_IN_UPDATE),

    // RBAC messages
    AIP000121(LogMessage.RBAC_PERMISSION_PROCESSING_ERROR), AIP000122(
            LogMessage.RBAC_PERMISSION_INVALID_SCOPE_ERROR), AIP000123(
            LogMessage.RBAC_CONFIG_NOT_REGISTERED_ERROR), AIP000124(
            LogMessage.RBAC_INVALID_PRINCIPAL_TYPE_ERROR), AIP000125(LogMessage.RBAC_INVALID_ROLE), AIP000126(
            LogMessage.RBAC_INVALID_ENTITY_ACTION), AIP000127(LogMessage.RBAC_INVALID_SCOPE_ENTITY), AIP000128(
            LogMessage.RBAC_PERMISSION_LOADING_ERROR), AIP000129(
            LogMessage.RBAC_CLIENT_UNEXPECTED_ERROR), AIP000130(
            LogMessage.RBAC_PUBSUB_INVALID_TOPIC), AIP000131(LogMessage.RBAC_PUBSUB_INVALID_ENTITY), AIP000132(
            LogMessage.RBAC_INTERNAL_ERROR_ROLE_PERMISSION),

    ;

    /**
     * Whichever of the two enums is used first builds the other while its own constants are
     * still null, so each constructor also links the constant it is given back to itself.
     */
    private LogId(LogMessage message) {
        this.message = message;
        if (message != null) {
            message.logId = this;
        }
    }

    /**
     * Package-private and non-final because LogMessage's constructor assigns it during
     * initialisation.
     */
    LogMessage message;

    public LogMessage getLogMessage() {
        return message;
    }
}
