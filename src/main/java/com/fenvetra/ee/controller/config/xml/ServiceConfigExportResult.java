package com.fenvetra.ee.controller.config.xml;

/**
 * Result data class for a service export operation.
 */
public class ServiceConfigExportResult extends BaseImportExportResult {

}
