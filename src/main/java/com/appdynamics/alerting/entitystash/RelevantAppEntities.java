package com.appdynamics.alerting.entitystash;

import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

import java.util.Map;
import java.util.Set;

public interface RelevantAppEntities {

    long getAccountId();

    long getApplicationId();

    /** Ids of the tiers of the application. */
    Set<Long> getComponentIds();

    /** Node id to its tier id. */
    Map<Long, Long> getNodeComponentIds();

    /** Node id to node name. */
    Map<Long, String> getNodeNames();

    /** Machine instance id to the tier id it runs for. */
    Map<Long, Long> getMachineInstanceComponentIds();

    /** JMX instance name id to instance name, for the given metric path prefix. */
    Map<Long, String> getJmxInstanceNames(String metricPathPrefix);

    Map<Long, BusinessTransaction> getBusinessTransactions();

    Map<Long, ApplicationDiagnosticData> getApplicationDiagnosticData();

    Map<Long, ApplicationDiagnosticData> getErrors();

    Map<Long, UnresolvedBackendCallInfo> getBackends();

    Map<Long, DBServer> getDBServers();

    Map<Long, InfoPointGathererConfig> getInfoPoints();

    Map<Long, MobileApplication> getMobileApplications();
}
