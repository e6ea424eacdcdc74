/*
 * The three states of a whole configuration batch import; the declaration order fixes the
 * ordinals.
 */
package com.fenvetra.ee.controller.api.dto;

public enum ConfigurationBatchImportStatus
{
    FINISHED,
    FINISHED_WITH_ERRORS,
    STARTED;
}
