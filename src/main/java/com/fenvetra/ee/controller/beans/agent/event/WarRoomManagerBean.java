package com.fenvetra.ee.controller.beans.agent.event;

import static javax.ejb.TransactionAttributeType.REQUIRED;
import static javax.ejb.TransactionAttributeType.SUPPORTS;

import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.ContainerBean;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.WarRoomDao;
import com.appdynamics.platform.apm.db.WarRoomTemplateDao;
import com.appdynamics.platform.dashboard.CustomDashboardImportExportService;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.entity.SharedEntityStateEntity;
import com.appdynamics.platform.dashboard.template.CustomDashboardTemplate;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SequencedLogDataForNode;
import com.fenvetra.ee.controller.api.dto.SequencedMetricDataForNode;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeParametersFileNameAndRegex;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoom;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomNote;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomParticipant;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomTemplate;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IWarRoomManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.config.xml.CustomDashboardImportExportResult;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.entity.WarRoomEntity;
import com.fenvetra.ee.controller.entity.WarRoomNoteComponent;
import com.fenvetra.ee.controller.entity.WarRoomParticipantComponent;
import com.fenvetra.ee.controller.entity.WarRoomTemplateEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import lombok.NonNull;

@Stateless
@Local({ IWarRoomManager.class, IWarRoomManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class WarRoomManagerBean extends AConfigObjectPersistorBean<CustomDashboardV2, CustomDashboardEntity>
        implements IWarRoomManagerInternal {
    private static final String CUSTOM_DASHBOARD_EXISTS_MSG = "A War Room or Custom Dashboard already exists with this name: ";
    @EJB
    private IStreamingLogsManagerInternal streamingLogsManager;

    @EJB
    private IStreamingMetricsManagerInternal streamingMetricsManager;

    @EJB
    private IConfigurationManagerInternal configurationManager;

    @Inject
    private CustomDashboardServiceInternal dashboardManager;

    @EJB
    private IMetricQueryManagerInternal metricQueryManager;

    @EJB
    private IUserManagerInternal userManager;

    @Inject
    private IncidentManager incidentMgr;

    @Inject
    private MetricDao metricDao;

    @Inject
    private ApplicationComponentNodeDao nodeDao;

    @Inject
    private ApplicationDao appDao;

    @Inject
    private WarRoomDao warRoomDao;

    @Inject
    private WarRoomTemplateDao warRoomTemplateDao;

    @Inject
    private IIdentityManager identityManager;

    @Inject
    private CustomDashboardImportExportService dashboardImportExportService;

    /* ConcurrentHashMap<war-room-key, ConcurrentHashMap<username, last-ping-time>> */
    private static ConcurrentHashMap<String, Map<String, Long>> lastPingTimeMap = new ConcurrentHashMap<String, Map<String, Long>>();

    private final static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(WarRoomManagerBean.class
            .getName());

    private final static EntityDefinition ENTITY_DEFINITION_ACCOUNT = new EntityDefinition(EntityType.ACCOUNT);

    private final static String AGENT_PERMISSION_EXCEPTION = "Agent does not have access to method ";

    private ILoggerWrapper logWrapper = new ILoggerWrapper() {
        @Override
        public void log(String message) {
            logger.info(message);
        }

        @Override
        public void log(String message, Exception exception) {
            logger.log(Level.FINE, message, exception);
        }
    };

    @VisibleForTesting
    protected WarRoomManagerBean(@NonNull IPermissionsManagerInternal permissionManager) {
        this.permissionManager = permissionManager;
    }

    /**
     * Create a war room for current user and return its details
     * 
     * @param dto
     *            war room dto containing name of war room and name of dashboard
     */
    @TransactionAttribute(REQUIRED)
    @Override
    public WarRoom createWarRoom(WarRoom dto) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);

        String warRoomName = dto.getName();
        long applicationId = dto.getApplicationId();
        WarRoomEntity warRoom = warRoomDao.findWarRoomByNameAndApplicationId(warRoomName, applicationId);

        if (warRoom == null) {
            warRoom = new WarRoomEntity();

            // Get user and annotate war room with that user as presenter
            IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
            UserEntity user = identityManager.getUserEntityFromIdentity(identityEntity);
            String userName = user.getName();
            dto.setPresenterUserName(userName);
            dto.setOwnerUserName(userName);

            EntityManager em = getEntityManager();
            warRoom.doFromDTO(dto, em, Optional.<Map<Class<?>, Long>> absent());

            // Add user as a participant for the war room
            warRoom.addParticipant(user, false);

            // Add custom dashboard
            CustomDashboardV2 customDashboard = dto.getCustomDashboard();
            if (customDashboard != null) {
                try {
                    customDashboard.setName(dto.getWarRoomKey());
                    CustomDashboardEntity dashboardEntity = createConfigEntity(customDashboard);
                    warRoom.setCustomDashboard(dashboardEntity);
                } catch (ObjectAlreadyExistsException ex) {
                    throw new ObjectAlreadyExistsException(CUSTOM_DASHBOARD_EXISTS_MSG + dto.getName(), ex);
                }
            }

            em.persist(warRoom);
            em.flush();
            WarRoom newDTO = warRoom.doToDTO();

            return newDTO;
        } else {
            String errorMessage = "War room with name '" + warRoomName + "' already exists in this application.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
    }

    /**
     * Check whether the current user is the presenter associated with a warroom or not.
     *
     * @param warRoomKey key of warroom.
     * @param currentUserName current user name.
     * @param presenterName presenter name for warroom.
     * @param operation operation name
     * @throws ServerException
     */
    private void ensureCurrentUserIsPresenter(String warRoomKey, String currentUserName, String presenterName,
            String operation) throws ServerException {
        if (!currentUserName.equals(presenterName)) {
            String errorMessage = "Attempt to perform operation: " + operation + " by " + currentUserName + " on war room" +
                                        " " + "with key: " + warRoomKey + " whose presenter is: " + presenterName +
                                        ". Operation " +"denied !";
            logger.log(Level.WARNING, errorMessage);
            throw new PermissionException(errorMessage);
        }
    }

    /**
     * Verify if the new presenter is really valid and has privileges to become a presenter to the war
     * room.
     *
     * 1. Is the new presenter associated with the account this operation is being attempted on ?
     * 2. Does the new presenter have the necessary permissions to become a presenter ?
     *   i. EDIT DASHBOARD permissions.
     *   ii. CREATE WAR ROOM permissions.
     *
     * @param currentAccount current account info.
     * @param newPresenter new user who needs to be made a presenter.
     * @param operation operation that is trying to be performed.
     * @throws ServerException
     */
    private void ensureNewPresenterPrivileges(AccountEntity currentAccount, String newPresenter, String operation,
                                              WarRoomEntity warRoomEntity) throws ServerException {

        /* The new presenter should exists as a user under this account */
        UserEntity newPresentingUser = userManager.getUserByNameAndAccountInternal(newPresenter, currentAccount
                .getSecurityProviderType(), currentAccount.getName());

        if (newPresentingUser == null) {
            String errorMessage = "New presenter '" + newPresenter + "' is not associated with the current account '" +
                                                                      currentAccount.getName() + "'!";
            logger.log(Level.WARNING, errorMessage);
            throw new PermissionException(errorMessage);
        }

        /* Does the new presenter have the privileges to be a presenter ? */
        EntityDefinition entity = new EntityDefinition(EntityType.DASHBOARD, warRoomEntity.getCustomDashboard().getId());

        if (!checkPermission(entity, PermissionAction.EDIT, newPresentingUser.getId(), false)) {
            String errorMessage = "User '" + newPresenter + "' does not have EDIT DASHBOARD permission to be a " +
                    "presenter.";
            throw new PermissionException(errorMessage);
        }

        if (!checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, newPresentingUser.getId(),
                false)) {
            String errorMessage = "User '" + newPresenter + "' does not have CREATE WAR ROOMS permission to be a " +
                    "presenter.";
            throw new PermissionException(errorMessage);
        }
    }

    /**
     * Check whether the current user is a participant in a warroom or not.
     * @param warRoomKey key of warroom.
     * @param currentUserName current user name.
     * @param participants participants name for the warroom.
     * @param operation operation name
     * @throws ServerException
     */
    private void ensureCurrentUserIsParticipant(String warRoomKey, String currentUserName, List<WarRoomParticipantComponent> participants,
            String operation) throws ServerException {
        if (!isUserParticipant(currentUserName, participants)) {
            String errorMessage = "Attempt to perform operation: " + operation + " by current user: " + currentUserName +
                            " on war room with key: " + warRoomKey + " and the user is not a participant. Operation " +
                                                                                                                "denied !";
            logger.log(Level.WARNING, errorMessage);
            throw new PermissionException(errorMessage);
        }
    }

    /**
     * Check whether the current user is anonymous
     */
    private boolean isCurrentUserAnonymous() {
        return ContainerBean.getCallerPrincipalName(context).equalsIgnoreCase("anonymous");
    }

    private boolean isUserParticipant(String userName, List<WarRoomParticipantComponent> participants)
        throws ServerException
    {
        return isUserParticipant(userName, participants, false);
    }
    /**
     * Is the user represented by 'userName' a participant in this warroom.
     * @param userName - userName to be verified.
     * @param participants - participants in the warroom.
     * @param anonymous - is the userName that of an anonymous user.
     * @return true, user is a participant; false otherwise.
     * @throws ServerException
     */
    private boolean isUserParticipant(String userName, List<WarRoomParticipantComponent> participants, boolean anonymous)
            throws ServerException {
        boolean result = false;

        if (userName == null || userName.isEmpty()) {
            return result;
        }

        for (WarRoomParticipantComponent participant : participants) {
            if (userName.equals(participant.getParticipantName())) {
                if(participant.isAnonymous() != anonymous) continue;

                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Get a war room associated with a key and returns it. Validates that the warroom exists.
     * @param warRoomKey war room key identifying the warroom to be fetched.
     * @return the warroom associated with the key.
     * @throws ServerException
     */
    private WarRoomEntity getWarRoomEntityByKey(String warRoomKey) throws ServerException {
        List<WarRoomEntity> resultList = warRoomDao.findWarRoomByKey(warRoomKey);

        if (resultList == null || resultList.size() == 0) {
            String errorMessage = "The war room with key: " + warRoomKey + " does not exist in persistent store.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        } else {
            return resultList.get(0);
        }
    }

    /**
     * End a warroom - remove all database entries related to this warroom and terminate the warroom with all
     * its associated threads.
     * @param warRoomKey key identifying the war room.
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void endWarRoom(String warRoomKey) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);

        // Get current user
        String currentUserName = identityManager.getCurrentIdentityProto().getName();
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        long applicationId = warRoomEntity.getApplication().getId();

        ensureCurrentUserIsPresenter(warRoomKey, currentUserName, warRoomEntity.getPresenterName(), "END_WAR_ROOM");

        getEntityManager().remove(warRoomEntity);
        lastPingTimeMap.remove(warRoomKey);
        getEntityManager().flush();

        incidentMgr.removeWarRoomKey(warRoomKey, applicationId);
    }

    /**
     * Join a warroom - add the current user to the war room as a participant.
     * @param warRoomKey key identifying the war room the current user wants to join.
     * @throws ServerException
     */
    @Override
    public void joinWarRoom(String warRoomKey) throws ServerException {
        if (UserLoginContext.isAgentUser()) {
            throw new PermissionException(AGENT_PERMISSION_EXCEPTION + "joinWarRoom");
        }
        joinWarRoomInternal(warRoomKey);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void joinWarRoomInternal(String warRoomKey) throws ServerException {
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity userEntity = identityManager.getUserEntityFromIdentity(identityEntity);

        WarRoomEntity warRoom = getWarRoomEntityByKey(warRoomKey);

        if(isUserParticipant(userEntity.getName(), warRoom.getParticipants())) {
            return;
        }

        // determine if the user has dashboard EDIT permissions
        EntityDefinition entity = new EntityDefinition(EntityType.DASHBOARD, warRoom.getCustomDashboard().getId());
        boolean readOnly = !checkPermission(entity, PermissionAction.EDIT, userEntity.getId(), false);

        // Add user as a participant for the war room
        warRoom.addParticipant(userEntity, readOnly);
    }

    /**
     * Make a different user from a current presenter a new presenter, only a presenter can make an active
     * war room participant a presenter.
     * @param warRoomKey key identifying the warroom of interest.
     * @param newPresenter name of the user to become the presenter.
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void makePresenter(String warRoomKey, String newPresenter) throws ServerException {
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        AccountEntity currentAccount = currentUser.getAccount();
        String currentUserName = currentUser.getName();

        WarRoomEntity warRoom = getWarRoomEntityByKey(warRoomKey);

        ensureCurrentUserIsPresenter(warRoomKey, currentUserName, warRoom.getPresenterName(), "MAKE_PRESENTER");
        ensureNewPresenterPrivileges(currentAccount, newPresenter, "MAKE_PRESENTER", warRoom);

        warRoom.makePresenter(newPresenter);
        getEntityManager().flush();
    }

    /**
     * Get details about a war room.
     * @param warRoomKey key identifying the war room.
     * @return war room object containing details about the war room.
     * @throws ServerException
     */
    @Override
    public WarRoom getWarRoom(String warRoomKey) throws ServerException {
        if (UserLoginContext.isAgentUser()) {
            throw new PermissionException(AGENT_PERMISSION_EXCEPTION + "getWarRoom");
        }
        return getWarRoomInternal(warRoomKey);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected WarRoom getWarRoomInternal(String warRoomKey) throws ServerException {
        String currentUserName = identityManager.getCurrentIdentityProto().getName();
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);

        // Only participants of the war room may fetch it
        ensureCurrentUserIsParticipant(warRoomKey, currentUserName, warRoomEntity.getParticipants(), "GET_WAR_ROOM");
        WarRoom warRoom = warRoomEntity.toDTO();
        updatePingTimeForWarRoomParticipants(warRoom, currentUserName);
        return warRoom;
    }

    /**
     * Ensure the node belongs to the current account,otherwise the client can snoop across any node in any account.
     * @param nodeId Node to be verified as belonging to the current account or not.
     * @throws ServerException
     */
    private void ensureNodeBelongsToCurrentAccount(Long nodeId) throws ServerException {
        NodeProto.Node node = metadataCache.getNodeById(nodeId);

        if (node == null) {
            String errorMessage = "Application component node with id: " + nodeId  + " does not exist.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
        long currentAccountId = _getCurrentAccountId();
        if (node.getAccount() != currentAccountId) {
            String errorMessage = "Node id: " + nodeId + " does not belong to the current account id: " + currentAccountId +
                    ". Operation " + "denied.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
    }

    /**
     * Ensure the node belongs to the account of the given war room's application.
     * @param nodeId Node to be verified.
     * @param warRoomEntity war room whose application account the node must belong to.
     * @return the account the node belongs to.
     * @throws ServerException
     */
    private AccountEntity ensureNodeBelongsToWarRoomAccount(Long nodeId, WarRoomEntity warRoomEntity)
            throws ServerException {
        NodeProto.Node node = nodeId == null ? null : metadataCache.getNodeById(nodeId);
        AccountEntity account = node == null ? null : getEntityManager().find(AccountEntity.class, node.getAccount());
        if (account == null || !warRoomEntity.getApplication().isAssignedToAccount(account)) {
            String errorMessage = "Node id: " + nodeId + " does not belong to the account of war room: " +
                    warRoomEntity.getWarRoomKey() + ". Operation denied.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
        return account;
    }

    /**
     * Ensure the metric belongs to an application assigned to the given account.
     * @param metricId Metric to be verified.
     * @param account account the metric must belong to.
     * @throws ServerException
     */
    private void ensureMetricBelongsToAccount(Long metricId, AccountEntity account) throws ServerException {
        MetricEntity metricEntity = MetricEntity.getMetricEntityById(getEntityManager(), metricId);
        if (metricEntity == null || !metricEntity.getApplication().isAssignedToAccount(account)) {
            String errorMessage = "Metric with id: " + metricId + " does not belong to the account. Operation denied.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
    }

    /**
     * Ensure the metric data being requested is indeed belonging to the app id associated with the metric.
     * @param metricId Metric to be verified as belonging to the current account or not.
     * @throws ServerException
     */
    private void ensureMetricBelongsToCurrentAccount(Long metricId) throws ServerException {
        MetricEntity metricEntity = MetricEntity.getMetricEntityById(getEntityManager(), metricId);

        if (metricEntity == null) {
            String errorMessage = "Metric with id: " + metricId  + " not found. Operation denied.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
        ApplicationEntity applicationEntity = metricEntity.getApplication();
        if (!applicationEntity.isAssignedToAccount(_getCurrentAccount())) {
            String errorMessage = "Metric id: " + metricId + " belonging to application: " + applicationEntity.getId() +
                    " does not belong to the current account: " + _getCurrentAccountId();
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
    }

    /**
     * Start tailing logs on a node for the given war room.
     * @param warRoomKey key identifying the war room.
     * @param nodeId Node on which log have to be tailed.
     * @param pathsToTail Files to be tailed.
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void startTailingLogs(String warRoomKey, Long nodeId, TailLogsOnNodeParametersFileNameAndRegex[] pathsToTail)
        throws ServerException
    {
        if(isCurrentUserAnonymous()) {
            throw new PermissionException("Anonymous users can not start tailing logs");
        }

        ensureNodeBelongsToCurrentAccount(nodeId);
        getWarRoomEntityByKey(warRoomKey);
        streamingLogsManager.startPollingLogsForNode(nodeId, pathsToTail);
    }

    /**
     * Get logs for a node
     * @param warRoomKey key identifying war room.
     * @param nodeId Node from which logs should be tailed.
     * @param logFile log file being tailed.
     * @param lastReadSequenceId sequence number associated with last read log line.
     * @return the next logs for the node.
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public SequencedLogDataForNode getLogData(String warRoomKey, Long nodeId, String logFile, Long lastReadSequenceId)
            throws ServerException {
        ensureNodeBelongsToCurrentAccount(nodeId);
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        String currentUserName = identityManager.getCurrentUserProto().getName();
        ensureCurrentUserIsParticipant(warRoomKey, currentUserName, warRoomEntity.getParticipants(), "GET_LOG_DATA");

        return streamingLogsManager.getNextLogs(nodeId, logFile, lastReadSequenceId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public SequencedLogDataForNode getLogDataUsingToken(String warRoomKey, String token, Long nodeId, String logFile, Long lastReadSequenceId) throws ServerException {
        ensureSecurityTokenIsValid(token, warRoomKey);
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        ensureNodeBelongsToWarRoomAccount(nodeId, warRoomEntity);
        return streamingLogsManager.getNextLogs(nodeId, logFile, lastReadSequenceId);
    }

    /**
     * Start streaming metrics for a node for the given war room.
     * @param warRoomKey key identifying the war room.
     * @param nodeId Node from which to stream metrics.
     * @param metricIds metricIds to be streamed.
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void startStreamingMetrics(String warRoomKey, Long nodeId, Long[] metricIds) throws ServerException {
        if(isCurrentUserAnonymous()) {
            throw new PermissionException("Anonymous users can not start streaming metrics");
        }
        
        ensureNodeBelongsToCurrentAccount(nodeId);

        /* All the metrics being requested should belong to the current account */
        for (Long metricId : metricIds) {
            ensureMetricBelongsToCurrentAccount(metricId);
        }

        getWarRoomEntityByKey(warRoomKey);
        streamingMetricsManager.startStreamingMetricsForNode(nodeId, metricIds);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public SequencedMetricDataForNode getMetricDataUsingToken(String warRoomKey, String token, Long nodeId, Long metricId, Long lastReadSequenceId) throws ServerException {
        ensureSecurityTokenIsValid(token, warRoomKey);
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        AccountEntity account = ensureNodeBelongsToWarRoomAccount(nodeId, warRoomEntity);
        ensureMetricBelongsToAccount(metricId, account);
        return streamingMetricsManager.getNextMetricData(nodeId, metricId, lastReadSequenceId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void ensureSecurityTokenIsValid(String token, String warRoomKey) throws ServerException {
        if (token != null && warRoomKey != null) {
            WarRoomEntity warRoomEntity = getWarRoomEntityBySecurityToken(token);
            SharedEntityStateEntity sharedEntityState = warRoomEntity.getCustomDashboard().getSharedEntityState();
            if (sharedEntityState != null && !sharedEntityState.isSharingRevoked() && warRoomEntity.getWarRoomKey().equals(warRoomKey)) {
                return;
            }
        }
        throw new IllegalOperationException("Invalid token or token revoked.");
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public WarRoomEntity validateSecurityTokenAndReturnOwningWarRoom(String token) throws ServerException {
        if (token != null) {
            WarRoomEntity warRoomEntity = getWarRoomEntityBySecurityToken(token);
            SharedEntityStateEntity sharedEntityState = warRoomEntity.getCustomDashboard().getSharedEntityState();
            if (sharedEntityState != null && !sharedEntityState.isSharingRevoked()) {
                return warRoomEntity;
            }
        }
        throw new IllegalOperationException("Invalid token or token revoked.");
    }

    /**
     * Get a war room based on customDashboard Id
     * @param customDashboardId - an existing war room id
     * @return WarRoomEntity - instance
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public WarRoomEntity findWarRoomByCustomDashboardId(Long customDashboardId) throws ServerException {
        if (customDashboardId != null) {
            List<WarRoomEntity> warRoomEntities = warRoomDao.findWarRoomByCustomDashboardId(customDashboardId);
            if (warRoomEntities != null && warRoomEntities.size() > 0) {
                return warRoomEntities.get(0);
            }
        }
        throw new IllegalOperationException("Invalid dashboard Id");
    }

    /**
     * Get metric data.
     * @param warRoomKey key identifying the war room.
     * @param nodeId Node from which the metrics should be queried.
     * @param metricId Metric being queried.
     * @param lastReadSequenceId sequence number associated with last read metric data.
     * @return the next metric data for the node.
     * @throws ServerException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public SequencedMetricDataForNode getMetricData(String warRoomKey, Long nodeId, Long metricId, Long lastReadSequenceId) throws ServerException {
        ensureNodeBelongsToCurrentAccount(nodeId);
        ensureMetricBelongsToCurrentAccount(metricId);

        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        String currentUserName = identityManager.getCurrentIdentityProto().getName();
        ensureCurrentUserIsParticipant(warRoomKey, currentUserName, warRoomEntity.getParticipants(), "GET_METRIC_DATA");

        return streamingMetricsManager.getNextMetricData(nodeId, metricId, lastReadSequenceId);
    }

    /**
     * Get all war rooms for the current user.
     * @return war room object containing details about the war room.
     * @throws ServerException
     */
    @Override
    public WarRoom[] getWarRoomsForCurrentUser(long applicationId) throws ServerException {
        if (UserLoginContext.isAgentUser()) {
            throw new PermissionException(AGENT_PERMISSION_EXCEPTION + "getWarRoomsForCurrentUser");
        }
        return getWarRoomsForCurrentUserInternal(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected WarRoom[] getWarRoomsForCurrentUserInternal(long applicationId) throws ServerException {
        String currentUserName = identityManager.getCurrentIdentityProto().getName();
        List<WarRoomEntity> resultList = warRoomDao.findActiveWarRoomsForUser(applicationId, currentUserName);
        return warRoomDosToDtos(resultList);
    }

    /**
     * Get all war room templates for a given Application Id
     * @param applicationId - the application Id
     * @return war room objects containing details about the war room templates
     * @throws ServerException
     */
    @Override
    public WarRoom[] getWarRoomTemplates(long applicationId) throws ServerException {
        if (UserLoginContext.isAgentUser()) {
            throw new PermissionException(AGENT_PERMISSION_EXCEPTION + "getWarRoomTemplates");
        }
        return getWarRoomTemplatesInternal(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected WarRoom[] getWarRoomTemplatesInternal(long applicationId) throws ServerException {
        List<WarRoomEntity> resultList = warRoomDao.findWarRoomTemplates(applicationId);
        return warRoomDosToDtos(resultList);
    }

    private WarRoom[] warRoomDosToDtos(List<WarRoomEntity> warRoomEntityList) {
        WarRoom[] warRooms = new WarRoom[0];

        if (warRoomEntityList != null && warRoomEntityList.size() > 0) {
            int size = warRoomEntityList.size();
            warRooms = new WarRoom[size];
            for (int i = 0; i < size; i++) {
                warRooms[i] = warRoomEntityList.get(i).doToDTO();
            }
        }
        return warRooms;
    }

    /**
     * Add a war room note.
     * @param warRoomKey key identifying the war room.
     * @param message details about the note.
     * @throws ServerException
     */
    @Override
    public void addWarRoomNote(String warRoomKey, String message, NotificationSeverity notificationSeverity)
            throws ServerException {
        if (UserLoginContext.isAgentUser()) {
            throw new PermissionException(AGENT_PERMISSION_EXCEPTION + "addWarRoomNote");
        }
        addWarRoomNoteInternal(warRoomKey, message, notificationSeverity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void addWarRoomNoteInternal(String warRoomKey, String message, NotificationSeverity notificationSeverity)
            throws ServerException {
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser    = identityManager.getUserEntityFromIdentity(identityEntity);
        String     currentUserName = currentUser.getName();
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);

        ensureCurrentUserIsParticipant(warRoomKey, currentUserName, warRoomEntity.getParticipants(), "ADD_WAR_ROOM_NOTE");

        addWarRoomNoteInternal(warRoomEntity, currentUser.getDisplayName(), message, notificationSeverity);
    }

    private void addWarRoomNoteInternal(WarRoomEntity warRoom,
                                        String username,
                                        String message,
                                        NotificationSeverity notificationSeverity)
        throws ServerException
    {
        WarRoomNoteComponent newNote = new WarRoomNoteComponent();
        newNote.setUserDisplayName(username);
        newNote.setTimeStamp(new Date());
        newNote.setNotificationSeverity(notificationSeverity);
        newNote.setNoteMessage(message);
        warRoom.addNote(newNote);

        getEntityManager().flush();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void addWarRoomNoteForAnonymousUser(String warRoomKey, String token, String anonymousUser, String message, NotificationSeverity notificationSeverity) throws ServerException {
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        ensureSecurityTokenIsValid(token, warRoomKey);

        // can't check for participation here since we are not logged in

        addWarRoomNoteInternal(warRoomEntity, anonymousUser, message, notificationSeverity);
    }

    /**
     * Get war room notes within a time range.
     * @param warRoomKey key identifying the war room.
     * @param timeRangeSpecifier details about the timeRange for which the notes should be fetched.
     * @return an array of notes.
     * @throws ServerException
     */
    @Override
    public WarRoomNote[] getWarRoomNotes(String warRoomKey, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException {
        if (UserLoginContext.isAgentUser()) {
            throw new PermissionException(AGENT_PERMISSION_EXCEPTION + "getWarRoomNotes");
        }
        return getWarRoomNotesInternal(warRoomKey, timeRangeSpecifier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected WarRoomNote[] getWarRoomNotesInternal(String warRoomKey, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException {
        String currentUserName = identityManager.getCurrentIdentityProto().getName();

        if (timeRangeSpecifier == null) {
            String errorMessage = "Time range specifier is NULL";
            logger.log(Level.WARNING, "Time range specifier is NULL");
            throw new IllegalOperationException("Time range specifier is NULL");
        }

        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        ensureCurrentUserIsParticipant(warRoomKey, currentUserName, warRoomEntity.getParticipants(), "GET_WAR_ROOM_NOTES");

        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        WarRoom warRoom = warRoomEntity.toDTO();

        return warRoom.getNotes(timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public WarRoomNote[] getWarRoomNotesUsingToken(String warRoomKey, String token, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        if (timeRangeSpecifier == null) {
            String errorMessage = "Time range specifier is NULL";
            logger.log(Level.WARNING, "Time range specifier is NULL");
            throw new IllegalOperationException("Time range specifier is NULL");
        }

        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        ensureSecurityTokenIsValid(token, warRoomKey);

        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        WarRoom warRoom = warRoomEntity.toDTO();

        return warRoom.getNotes(timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime());
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public SharedEntityState shareWarRoom(String warRoomKey) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);
        String currentUserName = identityManager.getCurrentIdentityProto().getName();

        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        ensureCurrentUserIsPresenter(warRoomKey, currentUserName, warRoomEntity.getPresenterName(), "SHARE_WAR_ROOM");

        SharedEntityStateEntity sharedEntityStateEntity = SharedEntityStateEntity.newInstance();
        getEntityManager().persist(sharedEntityStateEntity);
        warRoomEntity.getCustomDashboard().setSharedEntityState(sharedEntityStateEntity);
        return sharedEntityStateEntity.toDTO();
    }

    @TransactionAttribute(REQUIRED)
    @Override
    public SharedEntityState updateWarRoomSharedEntityState(String warRoomKey, SharedEntityState sharedEntityState)
            throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);
        String currentUserName = identityManager.getCurrentIdentityProto().getName();
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        ensureCurrentUserIsPresenter(warRoomKey, currentUserName, warRoomEntity.getPresenterName(), "UPDATE_WAR_ROOM_SHARED_ENTITY_STATE");

        SharedEntityStateEntity existingEntity = warRoomEntity.getCustomDashboard().getSharedEntityState();
        if (existingEntity == null) {
            throw new IllegalOperationException("A shared entity state config does not exist for war room:" + warRoomKey);
        }

        EntityManager entityManager = getEntityManager();
        SharedEntityStateEntity newEntity = new SharedEntityStateEntity();
        newEntity.fromDTO(sharedEntityState, entityManager);

        if (!existingEntity.equals(newEntity)) {
            throw new IllegalObjectStateException("Invalid shared entity state config: " + sharedEntityState.getId());
        }

        newEntity = entityManager.merge(newEntity);
        warRoomEntity.getCustomDashboard().setSharedEntityState(newEntity);

        return newEntity.toDTO();
    }

    @TransactionAttribute(REQUIRED)
    @Override
    public void deleteWarRoomSharedEntityState(String warRoomKey) throws ServerException {
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);
        String currentUserName = identityManager.getCurrentIdentityProto().getName();
        ensureCurrentUserIsPresenter(warRoomKey, currentUserName, warRoomEntity.getPresenterName(), "DELETE_WAR_ROOM_SHARED_ENTITY_STATE");

        SharedEntityStateEntity existingEntity = warRoomEntity.getCustomDashboard().getSharedEntityState();
        if (existingEntity == null) {
            throw new IllegalOperationException("A shared entity state config does not exist for war room:" + warRoomKey);
        }

        warRoomEntity.getCustomDashboard().setSharedEntityState(null);
        getEntityManager().remove(existingEntity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SharedEntityState getWarRoomSharedEntityState(String warRoomKey) throws ServerException {
        WarRoomEntity warRoomEntity = getWarRoomEntityByKey(warRoomKey);
        String currentUserName = identityManager.getCurrentIdentityProto().getName();

        ensureCurrentUserIsPresenter(warRoomKey, currentUserName, warRoomEntity.getPresenterName(), "SHARE_WAR_ROOM");

        SharedEntityStateEntity existingEntity = warRoomEntity.getCustomDashboard().getSharedEntityState();
        return existingEntity != null ? existingEntity.toDTO() : null;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public WarRoom joinWarRoomForAnonymousUser(String token, String anonymousUser) throws ServerException {
        WarRoomEntity warRoomEntity = getWarRoomEntityBySecurityToken(token);
        ensureSecurityTokenIsValid(token, warRoomEntity.getWarRoomKey());

        // if user is not already a participant, add current user to the war room as anonymous participant.
        if(!isUserParticipant(anonymousUser, warRoomEntity.getParticipants(), true)) {
            warRoomEntity.addAnonymousParticipant(anonymousUser);
        }

        return warRoomEntity.toDTO();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public WarRoom getWarRoomForAnonymousUser(String token, String anonymousUser) throws ServerException {
        WarRoomEntity warRoomEntity = getWarRoomEntityBySecurityToken(token);
        if(!isUserParticipant(anonymousUser, warRoomEntity.getParticipants(), true))
        {
            throw new IllegalOperationException("User " + "'" + anonymousUser + "'" + " doesn't exist.");
        }
        WarRoom warRoom = warRoomEntity.toDTO();
        updatePingTimeForWarRoomParticipants(warRoom, anonymousUser);
        return warRoom;
    }

    private void updatePingTimeForWarRoomParticipants(WarRoom warRoom, String participantName) {
        String warRoomKey = warRoom.getWarRoomKey();
        Map<String, Long> participantPingTimeMap = lastPingTimeMap.get(warRoomKey);

        if (participantPingTimeMap == null) {
            participantPingTimeMap = new ConcurrentHashMap<String, Long>();
            Map<String, Long> existingMap = lastPingTimeMap.putIfAbsent(warRoomKey, participantPingTimeMap);
            if (existingMap != null) {
                participantPingTimeMap = existingMap;
            }
        }

        long currentTime = System.currentTimeMillis();
        participantPingTimeMap.put(participantName, currentTime);

        for (WarRoomParticipant warRoomParticipant : warRoom.getParticipants()) {
            Long lastPingTime = participantPingTimeMap.get(warRoomParticipant.getParticipantName());
            if (lastPingTime == null) {
                // set some sufficiently old time value for this user
                lastPingTime = currentTime - 120 * 1000L;
            }
            warRoomParticipant.setLastPingTime(lastPingTime);
        }

    }
    
    /**
     * Gets war room by security token. Useful when provisioning war room for anonymous users
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public WarRoom getWarRoomBySecurityToken(String token) throws ServerException {
        WarRoomEntity warRoomEntity = getWarRoomEntityBySecurityToken(token);
        return warRoomEntity.toDTO();
    }

    private WarRoomEntity getWarRoomEntityBySecurityToken(String token) throws ServerException {
        List<WarRoomEntity> warRoomEntities = warRoomDao.findWarRoomBySecurityToken(token);
        if (warRoomEntities != null && warRoomEntities.size() == 1) {
            WarRoomEntity warRoomEntity = warRoomEntities.get(0);
            SharedEntityStateEntity sharedEntityState = warRoomEntity.getCustomDashboard().getSharedEntityState();

            if(sharedEntityState != null && !sharedEntityState.isSharingRevoked())
            {
                return warRoomEntity;
            }

            // sharing has been revoked
            throw new IllegalOperationException("Invalid token or token revoked.");

        } else {
            String errorMessage = "War room with the given security token can't be found or the token is not unique. The presenter may have ended the war room.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void purgeInactiveWarRooms() {
        Long warRoomInactivityTimeout = configurationManager.getWarRoomInactivityTimeout() * 60 * 1000L;

        List<WarRoomEntity> activeWarRooms = warRoomDao.findAllActiveWarRooms();

        if (activeWarRooms != null && activeWarRooms.size() > 0) {
            for (WarRoomEntity warRoom : activeWarRooms) {
                Date now = new Date();
                Date lastAccessTime = warRoom.getLastAccessDate();
                Long timeSinceLastAccessMs = now.getTime() - lastAccessTime.getTime();
                if (timeSinceLastAccessMs >= warRoomInactivityTimeout) {
                    String warRoomKey = warRoom.getWarRoomKey();
                    long applicationId = warRoom.getApplication().getId();
                    try {
                        incidentMgr.removeWarRoomKey(warRoomKey, applicationId);
                    } catch (ServerException e) {
                        logger.log(Level.WARNING, "ID000325: Unable to remove war room key " + warRoomKey + " in incident");
                    }
                    getEntityManager().remove(warRoom);
                    lastPingTimeMap.remove(warRoomKey);
                }
            }
        }
    }

    @Override
    public WarRoomTemplate[] getAllWarRoomTemplatesForCurrentAccount() throws ServerException {

        AccountEntity accountEntity = _getCurrentAccount();
        long accountId = accountEntity.getId();
        WarRoomTemplate[] result = getWarRoomTemplatesForAccount(accountId);
        return result;
    }

    @Override
    public WarRoomTemplate[] getWarRoomTemplatesForAccount(long accountId) throws ServerException {
        List<WarRoomTemplateEntity> entities = warRoomTemplateDao.findAllTemplatesForAccount(accountId);
        WarRoomTemplate[] result = null;
        if(entities != null) {
            result = new WarRoomTemplate[entities.size()];
            int i = 0;
            for(WarRoomTemplateEntity entity : entities) {
                result[i] = entity.toDTO();
                i++;
            }
        }
        return result;
    }

    @Override
    public WarRoomTemplate createPersistedTemplateFromWarRoom(String warRoomKey, String templateName, String note) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);

        // get the corresponding persisted war room entity
        WarRoomEntity warRoom = getWarRoomEntityByKey(warRoomKey);
        CustomDashboardEntity dashboardEntity = warRoom.getCustomDashboard();

        // export the dashboard as a template
        CustomDashboardTemplate dashboardTemplate = dashboardImportExportService.exportDashboard(dashboardEntity.getId());
        CustomDashboardImportExportResult importResult = new CustomDashboardImportExportResult();

        //import it as a template
        dashboardTemplate.setTemplate(true);
        CustomDashboardEntity newEntity = dashboardImportExportService.importDashboard(
                dashboardTemplate,
                false, //do not enforce current app linkage
                logWrapper,
                importResult,
                false,
                0L);

        long now = ClockUtils.getCurrentTime();
        Date startDate = new Date(now);

        // rename the dashboard to reflect user's choice
        newEntity.setName(templateName);

        WarRoomTemplateEntity wrTemplate = new WarRoomTemplateEntity();
        AccountEntity account = _getCurrentAccount();
        wrTemplate.setAccount(account);
        wrTemplate.setName(templateName);
        wrTemplate.setNote(note);
        wrTemplate.setCustomDashboard(newEntity);
        wrTemplate.setCreatedOn(startDate);
        wrTemplate.setCreatedBy(identityManager.getCurrentIdentityProto().getName());
        wrTemplate.setLastAccessDate(startDate);

        warRoomTemplateDao.create(wrTemplate);

        WarRoomTemplate result = wrTemplate.toDTO();
        return result;
    }

    @Override
    public WarRoom createPersistedWarRoomFromTemplate(long warRoomTemplateId, String warRoomName, long applicationId) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);

        long now = ClockUtils.getCurrentTime();
        Date start = new Date(now);

        WarRoom result = null;

        // first load the template
        WarRoomTemplateEntity templateEntity = warRoomTemplateDao.findById(warRoomTemplateId);
        if(templateEntity != null && templateEntity.getAccount().getId() != _getCurrentAccountId())
        {
            throw new PermissionException("WR template " + warRoomTemplateId + " does not belong to the current account");
        }
        if(templateEntity != null)
        {
            // verify application id
            ApplicationEntity applicationEntity = appDao.findById(applicationId);
            if(applicationEntity != null && !applicationEntity.isAssignedToAccount(_getCurrentAccount()))
            {
                throw new PermissionException("application " + applicationId + " does not belong to the current account");
            }
            if(applicationEntity != null)
            {
                // load ancestor dashboard
                templateEntity.setLastAccessDate(start);
                CustomDashboardEntity unresolvedDashboardEntity = templateEntity.getCustomDashboard();
                CustomDashboardTemplate dashboardTemplate = dashboardImportExportService.exportDashboard(unresolvedDashboardEntity.getId());
                CustomDashboardImportExportResult importResult = new CustomDashboardImportExportResult();

                // now import with resolution
                dashboardTemplate.setTemplate(false);
                CustomDashboardEntity resolvedDashboardEntity = dashboardImportExportService.importDashboard(
                        dashboardTemplate,
                        true, // resolve linkage
                        logWrapper,
                        importResult,
                        false,
                        applicationId);
                resolvedDashboardEntity.setWarRoom(true);

                // create a new war room
                WarRoomEntity warRoom = new WarRoomEntity();

                // Get user and annotate war room with that user as presenter
                IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
                UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
                warRoom.setName(warRoomName);

                // set war room key
                UUID warRoomKey = UUID.randomUUID();
                warRoom.setWarRoomKey(warRoomKey.toString());

                warRoom.setOwnerUserName(currentUser.getName());
                warRoom.setPresenterUserName(currentUser.getName());
                warRoom.setApplication(applicationEntity);
                warRoom.setCreateTime(now);

                warRoom.setCustomDashboard(resolvedDashboardEntity);
                warRoom.setTemplate(false);
                warRoom.setStatus(WarRoomEntity.Status.IN_PROGRESS);
                warRoom.addParticipant(currentUser, false);

                EntityManager em = getEntityManager();
                em.persist(warRoom);
                em.flush();

                result = warRoom.toDTO();
            }
            else
            {
                throw new InternalServerException("application " + applicationId + " not found");
            }
        }
        else
        {
            throw new InternalServerException("WR template " + warRoomTemplateId + " not found");
        }

        return result;
    }

    @Override
    public void deleteWarRoomTemplate(long warRoomTemplateId) throws ServerException {
        checkPermission(ENTITY_DEFINITION_ACCOUNT, PermissionAction.CREATE_WAR_ROOMS, true);

        WarRoomTemplateEntity entity = warRoomTemplateDao.findById(warRoomTemplateId);
        if(entity != null && entity.getAccount().getId() != _getCurrentAccountId())
        {
            throw new PermissionException("WR template " + warRoomTemplateId + " does not belong to the current account");
        }
        if(entity != null)
        {
            warRoomTemplateDao.delete(entity);
        }
    }

    @Override
    @TransactionAttribute(SUPPORTS)
    public void redactDeletedUser(String deletedUsername, long userId, long accountId) {
        List<WarRoomTemplateEntity> templates = warRoomTemplateDao.findByUser(deletedUsername, accountId);
        for(WarRoomTemplateEntity entity : templates) {
            entity.setCreatedBy("_deleted_" + userId);
            warRoomTemplateDao.update(entity);
        }
    }

    @Override
    public void onCreate(APersistentObject object) throws ServerException {

    }

    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {
        if(objectClass.isAssignableFrom(Account.class)) {
            for (Long id : ids) {
                List<WarRoomTemplateEntity> templates = warRoomTemplateDao.findAllTemplatesForAccount(id);
                for(WarRoomTemplateEntity template : templates) {
                    warRoomTemplateDao.delete(template);
                }
            }
        }
    }

    public WarRoomManagerBean() {
    }
}
