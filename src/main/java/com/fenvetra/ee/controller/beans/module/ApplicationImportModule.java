package com.fenvetra.ee.controller.beans.module;

import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.beans.batchimport.ApplicationBatchImportCache;
import com.fenvetra.ee.controller.beans.model.ApplicationBatchImportManagerBean;
import com.fenvetra.ee.controller.config.xml.ApplicationReaderFactory;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.ImportExportEntityServiceImpl;

import java.util.concurrent.ExecutorService;

/**
 * Bindings of the application import: the reader factory, the one progress cache, the executor
 * that runs the imports and the entity lookups that the import and export readers use.
 */
public class ApplicationImportModule extends AbstractModule {

    /**
     * Imports run one at a time.
     */
    private static final int BATCH_IMPORT_THREADS = 1;

    @Override
    protected void configure() {
        install(new FactoryModuleBuilder().build(ApplicationReaderFactory.class));
        bind(ApplicationBatchImportCache.class).in(Singleton.class);
        bind(ImportExportEntityService.class).to(ImportExportEntityServiceImpl.class).in(Singleton.class);
    }

    @Provides
    @Named(ApplicationBatchImportManagerBean.BATCH_IMPORT)
    @Singleton
    public ExecutorService provideBatchImportExecutor(ExecutorRegistry executorRegistry) {
        return executorRegistry.registerExecutorIfAbsent(ApplicationBatchImportManagerBean.BATCH_IMPORT,
                ExecutorConfig.builder().threadLimits(BATCH_IMPORT_THREADS).build()).get();
    }
}
