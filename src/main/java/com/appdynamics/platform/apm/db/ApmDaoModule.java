/*
 * Guice module that wires the APM data-access layer: it exposes the DataSource passed to its
 * constructor under the ControllerDataSource annotation and maps several DAO interfaces to their
 * implementations.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.metric.query.MetricConfigMapDao;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.apm.db.federation.FederationBackendInfoDao;
import com.appdynamics.platform.apm.db.federation.FederationResolvedExternalMetadataDao;
import com.appdynamics.platform.apm.db.federation.FederationSegmentReferenceItemDao;
import com.appdynamics.platform.apm.db.federation.FederationSegmentReferenceItemDaoImpl;
import com.appdynamics.platform.apm.db.federation.IFederationBackendInfoDao;
import com.appdynamics.platform.apm.db.federation.IFederationResolvedExternalMetadataDao;
import com.google.inject.AbstractModule;

import javax.sql.DataSource;

public class ApmDaoModule extends AbstractModule
{

    /**
     * Supplied by the caller at construction and bound unchanged as an instance in configure.
     */
    private DataSource dataSource;

    public ApmDaoModule(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    protected void configure()
    {
        // Injection points must carry @ControllerDataSource to receive this instance; a plain
        // DataSource injection is not satisfied by this binding.
        bind(DataSource.class).annotatedWith(ControllerDataSource.class).toInstance(dataSource);
        // These linked bindings set no scope here, so each implementation's own scope annotation
        // decides whether one instance is shared.
        bind(IApplicationDiagnosticDataDao.class).to(ApplicationDiagnosticDataDao.class);
        bind(IAppAgentOperationDao.class).to(AppAgentOperationDao.class);
        bind(IMetricConfigMapDao.class).to(MetricConfigMapDao.class);
        bind(IFederationResolvedExternalMetadataDao.class).to(FederationResolvedExternalMetadataDao.class);
        bind(IFederationBackendInfoDao.class).to(FederationBackendInfoDao.class);
        // Here the bound key is the FederationSegmentReferenceItemDao type itself, pointed at its
        // Impl class.
        bind(FederationSegmentReferenceItemDao.class).to(FederationSegmentReferenceItemDaoImpl.class);
    }
}
