/*
 * Caches the registration info of EUM enabled applications by application id and rebuilds it from
 * the application service. A full refresh reloads every enabled application of the default
 * controller and drops the rest, while single lookups load one application on a cache miss.
 * Rebuilding an application keeps its long term info, read from the cached entry before that entry
 * is replaced, and reads its ADD counts again. The full refresh and single loads share the
 * instance lock.
 */
package com.appdynamics.eum.dis.core.metadata;

import com.appdynamics.dis.metrics.Application;
import com.appdynamics.eum.dis.core.meter.EumADDsCounting;
import com.appdynamics.eum.dis.core.meter.EumMetricCountHelper;
import com.appdynamics.eum.dis.core.meter.MetricsCountLimits;
import com.appdynamics.eum.dis.metadata.api.AIPADDService;
import com.appdynamics.eum.dis.metadata.api.AIPAppService;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches the registration info of the EUM enabled applications. The long term info of an
 * application survives a refresh; the ADD counts are read again.
 */
@Singleton
public class RegAppInfoManagerImpl implements RegAppInfoManager {

    private static final Logger logger = Logger.getLogger(RegAppInfoManagerImpl.class.getName());
    /**
     * The controller used by the full refresh, whatever controller the single lookups name.
     */
    private static final String DEFAULT_CONTROLLER_ID = "default";

    private final AIPAppService appService;
    private final AIPADDService addService;
    private final EumMetricCountHelper metricCountHelper;
    private final ConcurrentMap<Long, RegisteredApplicationInfo> regAppInfoById =
            new ConcurrentHashMap<Long, RegisteredApplicationInfo>();

    @Inject
    public RegAppInfoManagerImpl(AIPAppService appService, AIPADDService addService,
                                 EumMetricCountHelper metricCountHelper) {
        this.appService = appService;
        this.addService = addService;
        this.metricCountHelper = metricCountHelper;
    }

    @Override
    public List<RegisteredApplicationInfo> findAllRegAppInfos() {
        // An empty cache triggers a refresh on each call, so with no enabled applications every
        // call asks the service again.
        if (regAppInfoById.isEmpty()) {
            refreshAllRegAppInfos();
        }
        // Returns a copy, so later cache changes do not alter the returned list.
        return new ArrayList<RegisteredApplicationInfo>(regAppInfoById.values());
    }

    @Override
    public synchronized void refreshAllRegAppInfos() {
        Optional<List<Application>> apps = appService.findAllEumEnabledApps(DEFAULT_CONTROLLER_ID);
        Set<Long> seen = new HashSet<Long>();
        if (apps.isPresent()) {
            for (Application app : apps.get()) {
                seen.add((long) app.getId());
                regAppInfoById.put((long) app.getId(), build(app, DEFAULT_CONTROLLER_ID));
            }
        }
        // Drops applications that are no longer enabled; when the service returns nothing, seen is
        // empty and the whole cache is cleared.
        regAppInfoById.keySet().retainAll(seen);
    }

    @Override
    public void staleRegAppInfoById(int appId, String controllerId) {
        // Removing first means build finds no earlier entry, so the long term info is made afresh
        // and the metrics counts are read from the database again; if the application is no longer
        // found, it stays removed.
        regAppInfoById.remove((long) appId);
        load(appId, controllerId);
    }

    @Override
    public Optional<RegisteredApplicationInfo> findRegAppInfoById(long appId, String controllerId) {
        RegisteredApplicationInfo info = regAppInfoById.get(appId);
        if (info != null) {
            return Optional.of(info);
        }
        // A miss loads the application, with its id narrowed to int.
        return load((int) appId, controllerId);
    }

    private synchronized Optional<RegisteredApplicationInfo> load(int appId, String controllerId) {
        Optional<Application> app = appService.findEumAppById(controllerId, appId);
        if (!app.isPresent()) {
            return Optional.absent();
        }
        RegisteredApplicationInfo info = build(app.get(), controllerId);
        regAppInfoById.put((long) appId, info);
        return Optional.of(info);
    }

    private RegisteredApplicationInfo build(Application app, String controllerId) {
        long appId = app.getId();
        // Must run before the new info is put, since the old entry is the only source of the long
        // term info.
        RegisteredApplicationInfo old = regAppInfoById.get(appId);
        RegisteredApplicationInfo.LongTermInfo longTermInfo;
        if (old != null) {
            longTermInfo = old.longTermInfo;
        } else {
            longTermInfo = new RegisteredApplicationInfo.LongTermInfo(new MetricsCountLimits(appId));
            // The limits are filled under their own lock; a failure is logged and leaves them as
            // constructed, so the application is still cached.
            synchronized (longTermInfo.metricsCountLimits) {
                try {
                    metricCountHelper.initializeMetricsCountsFromDB(longTermInfo.metricsCountLimits, controllerId);
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "Could not read metrics counts of application " + appId, e);
                }
            }
        }
        return new RegisteredApplicationInfo(appId, app.getAccount().getId(), app.getAccount().getName(),
                app.getName(), app.getEumAppKey(), app.getEumAccountName(), app.getEumLicenseKey(),
                app.getEumTierId(), app.getEumNodeId(), app.getEumWebEnabled(), app.getEumMobileEnabled(),
                longTermInfo, EumADDsCounting.readADDsCountsFromDB(addService, appId, controllerId));
    }
}
