/*
 * Read-only application view that combines the metadata cache with the EUM cloud registration
 * manager, which it reaches through EUMCloudManagerBean's static accessor. Plain lookups by id,
 * and the named monitoring applications per account, use only the cache. EUM lookups need both a
 * cache entry and a registration record, and convertRegAppInfo merges the two. Misses return
 * absent or are skipped, backendId is never read, and findAnomalyDetectionAppConfigs always
 * throws.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.AccountId;
import com.appdynamics.dis.metrics.Application;
import com.appdynamics.dis.metrics.metadata.ApplicationsView;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.eumcloud.EUMCloudManagerBean;
import com.fenvetra.ee.controller.beans.eumcloud.RegisteredApplicationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
class ApplicationsViewImpl implements ApplicationsView {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationsView.class);
    /**
     * These fixed names are matched against cached applications per account by
     * findSimAppByAccountId and findDbMonAppIdByAccountId.
     */
    private static final String SIM_APP_NAME = "Server & Infrastructure Monitoring";
    private static final String DBMON_APP_NAME = "Database Monitoring";
	private final IMetadataCache cache;

	@Inject
	ApplicationsViewImpl(final IMetadataCache cache) {
		this.cache = cache;
	}

	@Override
    public Optional<Application> findById(String backendId, int id) {
        final ApplicationProto.Application cachedApplication = cache.getApplicationById(id);
        if (cachedApplication == null) {
            return Optional.absent();
        }
		// Only the id, the account id and the name are set, with both ids narrowed from long to
		// int.
		final Application application = Application.newBuilder()
                .setId((int) cachedApplication.getId())
                .setAccount(AccountId.newBuilder().setId((int) cachedApplication.getAccount()).build())
                .setName(cachedApplication.getName())
                .build();
        return Optional.of(application);
    }

    @Override
    public Optional<Application> findEumAppById(String backendId, int id) {
        // The cache is checked first, so the registration manager is only consulted for
        // applications that are in the cache.
        final ApplicationProto.Application cachedApp = cache.getApplicationById(id);
        if (cachedApp == null) {
            logger.info("Cannot find application by app id {}", id);
            return Optional.absent();
        }

        try {
            final RegisteredApplicationInfo regAppInfo = EUMCloudManagerBean.getEumCloudRegistrationManager().lookupRegisteredApplicationById(id);
            if (regAppInfo == null) {
                logger.info("Cannot find regAppInfo by app id {}", id);
                return Optional.absent();
            }
            // The EUM tier and node ids come from the cached application's fake component and node
            // ids, while everything else comes from the registration record.
            return Optional.of(convertRegAppInfo(regAppInfo, cachedApp.getEumFakeComponentId(), cachedApp.getEumFakeNodeId()));
        } catch (Exception e) {
            logger.info("Cannot find AppInfo by account id {}", id);
            return Optional.absent();
        }
    }

    @Override
    public List<Application> findAllEumEnabledApps(String backendId) {
        final List<Application> allEumEnabledApps = new ArrayList<>();
        // Unlike findEumAppById, exceptions from the registration manager propagate here.
        final Collection<RegisteredApplicationInfo> allRegAppInfos = EUMCloudManagerBean.getEumCloudRegistrationManager().getAllRegisteredApplications();
        for (RegisteredApplicationInfo regAppInfo : allRegAppInfos) {
            final long appId = regAppInfo.getAppId();
            final ApplicationProto.Application cachedApp = cache.getApplicationById(appId);
            // A registered app that is missing from the cache is logged and skipped, so with 3
            // registrations and 1 cache miss the list holds 2 entries.
            if (cachedApp != null) {
                allEumEnabledApps.add(convertRegAppInfo(regAppInfo, cachedApp.getEumFakeComponentId(), cachedApp.getEumFakeNodeId()));
            } else {
                logger.info("Cannot find application by app id {}", appId);
            }
        }
        return allEumEnabledApps;
    }

    @Override
    public Optional<Application> findSimAppByAccountId(final String backendId, final int accountId) {
        // Matched on the exact application name and the account id.
        final ApplicationProto.Application cachedApplication = cache.getApplicationByNameAndAccountId(SIM_APP_NAME, accountId);
        if (cachedApplication == null) {
            return Optional.absent();
        }
        final Application application = Application.newBuilder()
                .setId((int) cachedApplication.getId())
                .setAccount(AccountId.newBuilder().setId((int) cachedApplication.getAccount()).build())
                .setName(cachedApplication.getName())
                .build();
        return Optional.of(application);
    }

    @Override
    public Optional<Integer> findDbMonAppIdByAccountId(String backendId, int accountId) {
        final ApplicationProto.Application cachedApplication = cache.getApplicationByNameAndAccountId(DBMON_APP_NAME, accountId);
        // Only the id is returned, narrowed to int; a cache miss gives absent.
        return (cachedApplication == null) ? Optional.absent() : Optional.of((int) cachedApplication.getId());
    }

    @Override
    public Set<Long> findAnomalyDetectionAppConfigs(String backendId) {
        // Always throws, whatever the argument.
        throw new UnsupportedOperationException("We don't expect this method to be called.");
    }

    /**
     * Account id and name come from the registration record rather than the cache, and every id is
     * narrowed from long to int.
     */
    private Application convertRegAppInfo(RegisteredApplicationInfo regAppInfo, long eumTierId, long eumNodeId) {
        return Application.newBuilder()
                .setAccount(AccountId.newBuilder()
                        .setId((int) regAppInfo.getAccountID())
                        .setName(regAppInfo.getAccountName())
                        .build())
                .setId((int) regAppInfo.getAppId())
                .setName(regAppInfo.getApplicationName())
                .setEumAppKey(regAppInfo.getApplicationKey())
                .setEumTierId((int) eumTierId)
                .setEumNodeId((int) eumNodeId)
                .setEumWebEnabled(regAppInfo.isWebEnabled())
                .setEumMobileEnabled(regAppInfo.isMobileEnabled())
                .setEumLicenseKey(regAppInfo.getEumLicenseKey())
                .setEumAccountName(regAppInfo.getEumAccountName())
                .build();
    }
}
