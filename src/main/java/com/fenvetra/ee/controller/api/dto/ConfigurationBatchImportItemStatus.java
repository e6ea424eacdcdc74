/*
 * The five states an item in a configuration batch import can be in; the declaration order fixes
 * each constant's ordinal.
 */
package com.fenvetra.ee.controller.api.dto;

public enum ConfigurationBatchImportItemStatus
{
    FAILED,
    IMPORT_NOT_STARTED,
    IN_PROGRESS,
    SUCCEEDED,
    SUCCEEDED_WITH_WARNINGS;
}
