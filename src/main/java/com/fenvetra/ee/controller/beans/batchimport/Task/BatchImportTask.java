/*
 * Packages one application batch import as a Callable so it can be submitted to an executor. The
 * constructor captures all arguments. call() passes them to
 * ApplicationReader.batchImportAppFromStream and returns its result as a plain Object, because
 * Callable is used raw.
 */
package com.fenvetra.ee.controller.beans.batchimport.Task;

import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.config.xml.ApplicationReader;

import java.util.concurrent.Callable;

public class BatchImportTask implements Callable {

    private ApplicationReader appReader;
    private String fileToken;
    private boolean existingApp;
    private ConfigurationBatchImportType[] typesToImport;
    private Long appId;
    private String applicationName;

    /**
     * The array and reader are stored by reference, so later changes to them are seen when call()
     * runs.
     */
    public BatchImportTask(ApplicationReader appReader, String fileToken,
            String applicationName, Long appId, boolean existingApp,
            ConfigurationBatchImportType[] typesToImport) {
        super();
        this.appReader = appReader;
        this.fileToken = fileToken;
        this.applicationName = applicationName;
        this.appId = appId;
        this.existingApp = existingApp;
        this.typesToImport = typesToImport;
    }

    /**
     * Any exception from the reader propagates out of call(); with an executor it surfaces from
     * Future.get().
     */
    @Override
    public Object call() throws Exception {
        return appReader.batchImportAppFromStream(applicationName, fileToken, existingApp, typesToImport, appId);
    }
}
