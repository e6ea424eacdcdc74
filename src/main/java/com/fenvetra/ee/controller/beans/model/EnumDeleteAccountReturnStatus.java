package com.fenvetra.ee.controller.beans.model;

/**
 * What a request to delete an account did.
 */
public enum EnumDeleteAccountReturnStatus {
    MARKED_FOR_DELETE_STATUS,
    MARKED_FOR_PURGE_STATUS,
    MARKED_FOR_DELETE_AND_PURGE_STATUS,
    ALREADY_SOFT_DELETED_STATUS,
    ALREADY_DELETED_PURGED_STATUS
}
