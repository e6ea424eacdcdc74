/*
 * Contract through which the metric browser reaches controller services. It covers account and
 * application access checks and lookups of tiers, nodes, backends, business transaction groups,
 * diagnostic data and mobile applications. It also covers metric queries by tree root type, info
 * point and exit point configuration, and running a block within a transaction attribute. Only
 * four methods declare checked exceptions: the two access methods,
 * getMetricsUploadedByAgentLastTime, and runWithinTransactionAttributeBlock, which rethrows the
 * block's own exception type E.
 */
package com.appdynamics.metricbrowser.api;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.BackendCallIdentifier;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface MetricBrowserControllerFacade {

    AccountProto.Account getCurrentAccount() throws UnauthorizedAccessException;

    /**
     * Returns nothing. Access is granted when the call returns normally, and rejection shows up
     * only as one of the two declared exceptions.
     */
    void checkApplicationAccess(long appId) throws UnauthorizedAccessException, ObjectNotFoundException;

    boolean isApplicationOfType(ApplicationProto.Application application, ApplicationType type);

    boolean validateMetricExprMetricDefinitionType(AbstractMetricDefinitionType expectedType, AMetricExpression metricExpression);

    /**
     * Takes the same identifier string and two flags as getIdentifierForMetricPathComponent. This
     * form returns an untyped APersistentObject, while the other returns an Optional whose empty
     * case callers must handle.
     */
    APersistentObject getDtoForMetricPathComponent(String identifierStr, boolean returnComponentIdentifierIfBackendIsResolved, boolean isApp);

    Optional<BackendCallIdentifier> getIdentifierForMetricPathComponent(String identifierStr, boolean returnComponentIdentifierIfBackendIsResolved, boolean isApp);

    /**
     * Accepts an APersistentObject, the type getDtoForMetricPathComponent returns.
     */
    TransactionFlowItemIdentifier getFlowItemIdentifier(APersistentObject dto);

    TransactionExitPointCall getTransactionExitPointCall(String name);

    /**
     * Returns the ApplicationComponent DTO, while getTiersOfApplication returns TierProto records,
     * so the two tier lookups give distinct types.
     */
    ApplicationComponent getTierById(long componentId);

    /** The tiers of the application by their ids. */
    Map<Long, TierProto.Tier> getTiersOfApplication(long appId);

    /** The nodes of the tier. */
    List<NodeProto.Node> getNodesOfTier(long tierId);

    UnresolvedBackendCallInfo getBackendById(long backendId);

    /**
     * Batch counterpart of getBackendById. It accepts any Collection of ids and returns a List.
     */
    List<UnresolvedBackendCallInfo> getUnresolvedBackedCallInfos(Collection<Long> backendIds);

    List<BusinessTransactionGroup> getBTGsForApplication(long appId);

    BusinessTransactionGroup getBtgForId(long btgId);

    /**
     * Takes and returns Lists, as getADDsById does, unlike the Set and Map batch lookups of the
     * other bridge interfaces.
     */
    List<BusinessTransactionGroup> getBtgsForIds(List<Long> btgIds);

    List<ApplicationDiagnosticData> getADDsById(List<Long> addIds);

    ApplicationDiagnosticData getADDById(long addId);

    EntityType getEntityTypeOfADDType(ApplicationDiagnosticDataType diagnosticType);

    MobileApplication getMobileApplicationByAddId(long addId);

    MobileApplication getMobileAppByPlatformAndInternalName(long applicationId, String platform, String internalName);

    /**
     * Boolean check per application and root type, answered for the same pair that
     * getMetricsByConfigEntities and getMetricNode take.
     */
    boolean hasMetricsConfiguredForRootType(long appId, MetricTreeRootType rootType);

    Collection<MetricProto.Metric> getMetricsByConfigEntities(long appId, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> metricConfigMapEntities);

    /**
     * Returns a MetricNode. Its getMetricNodeOfPath walks '|'-separated segments from that node
     * and gives null as soon as a segment is missing.
     */
    MetricNode getMetricNode(long appId, String metricNamePrefix, MetricTreeRootType rootType, MemoryEfficientEntityDefinition configMapEntity);

    AgentSpecificInfoPointGathererConfig getInfoPointGathererConfig(long infoPointConfigId);

    List<MetricProto.Metric> getDefaultMetricsForInfoPoint(long infoPointConfigId);

    CustomExitPointDefinition getCustomExitPointDefinitionById(long customExitPointDefinitionId);

    /**
     * The only lookup here that declares InternalServerException, so callers must catch or
     * propagate it.
     */
    Set<Long> getMetricsUploadedByAgentLastTime(long nodeId, AgentType agentType) throws InternalServerException;

    /**
     * Hands out the IDBMonService itself instead of wrapping its calls, so callers reach that
     * service directly.
     */
    IDBMonService getDBMonService();

    <V, E extends Exception> V runWithinTransactionAttributeBlock(IPersistenceCallable<V, E> block) throws E;
}
