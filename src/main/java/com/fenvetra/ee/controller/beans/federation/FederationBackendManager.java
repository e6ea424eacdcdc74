/*
 * Runs federated self backend resolution between controllers. A downstream controller queues
 * reports of upstream unresolved backends that call into it, then drains the queue and sends one
 * batch per account pair to the friend controller. The receiving side checks backend-detection
 * permission per item and maps each unresolved backend id to the downstream application's external
 * metadata. That mapping is stored as a FederationBackendInfoEntity, and the backend service is
 * told the call info is federated. The remaining methods read, reset or unlink these stored
 * mappings and the controller connection details copied onto them.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.controller.api.PermissionsResource;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederatedSelfBackendResolutionRequest;
import com.appdynamics.apm.federation.api.FederatedSelfBackendResolutionRequestData;
import com.appdynamics.apm.federation.api.FederatedSelfBackendResolutionResponseData;
import com.appdynamics.apm.federation.api.FederationBackendInfo;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationCrossControllerResource;
import com.appdynamics.apm.federation.api.FederationFriendAccountKeysPair;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.federation.impl.AFederationTask;
import com.appdynamics.platform.apm.db.federation.FederationBackendInfoDao;
import com.appdynamics.platform.apm.db.federation.IFederatedFriendConfigDao;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.federation.FederatedSelfBackendResolutionWorkItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedBackendResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.exitcall.FederatedUnresolvedBackendKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedControllerCredentials;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.federation.FederatedFriendConfigEntity;
import com.fenvetra.ee.controller.entity.federation.FederationBackendInfoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from injected collaborators; the shared mutable state lives in the resolution
 * cache, the pending work-item container and the backend-info table.
 */
public class FederationBackendManager implements IFederationBackendManagerInternal
{
	private static final Logger log = LoggerFactory.getLogger(FederationBackendManager.class);
	/**
	 * Returned by fetchDownstreamControllerCredentials when no stored mapping references the given
	 * application metadata id; one shared instance is handed to every such caller.
	 */
	private static final FederatedControllerCredentials EMPTY_CONTROLLER_CREDENTIAL = new FederatedControllerCredentials("", "");
	
	/**
	 * Carries the federation backend manager marker and is used for warnings and errors that can
	 * recur for the same backend or account pair.
	 */
	private final Logger repetitiveLogger;
	private final TransactionSyncRegistry transactionSyncRegistry;
	private final PermissionsResource permissionsManager;
	private final Provider<EntityManager> entityManagerProvider;
	private final FederationConfigurationService configurationService;
	private final AccountResource accountManager;
	private final FederationScheduledExecutor federationScheduledExecutor;
	/**
	 * Filled by receiveDownStreamSelfBackEndResolutions and emptied by
	 * drainSelfBackEndResolutionsQueue; getAllPendingWorkItems returns the items keyed by
	 * account-key pair.
	 */
	private final FederationSelfBackendResolutionContainer selfBackendResolutionsContainer;
	private final IApplicationComponentManagerInternal appComponentManager;
	private final IFederationConfigManagerInternal federationConfigManager;
	private final IFederationEntityMetadataManagerInternal federatedMetadataManager;
	/**
	 * Holds, per unresolved backend id, the time of its last committed resolution. While an entry
	 * exists, resolveFederatedBackend refuses that id when throttling is enabled. Unlinking
	 * invalidates the entry after commit.
	 */
	private final FederationBackendResolutionCache federationBackendResolutionCache;
	private final FederationBackendInfoDao federationBackendInfoDao;
	private final IFederatedFriendConfigDao federatedFriendConfigDao;
	private final IFederationClientFactory federationClientFactory;
	private final BackendService backendService;
	
	@Inject
	public FederationBackendManager(
			@ApmRepetitiveLogger(ApmMarker.FEDERATION_BACKEND_MANAGER) Logger repetitiveLogger,
			TransactionSyncRegistry transactionSyncRegistry,
			PermissionsResource permissionsManager,
			 AccountResource accountManager,
			Provider<EntityManager> entityManagerProvider,
			FederationConfigurationService configurationService, 
			IApplicationComponentManagerInternal appComponentManager,
			BackendService backendService,
			IFederationConfigManagerInternal federationConfigManager,
			IFederationEntityMetadataManagerInternal federatedMetadataManager,
			FederationBackendResolutionCache federationBackendResolutionCache,
			FederationBackendInfoDao federationBackendInfoDao,
			IFederatedFriendConfigDao federatedFriendConfigDao,
			IFederationClientFactory federationClientFactory,
			FederationSelfBackendResolutionContainer selfBackendResolutionsContainer,
			FederationScheduledExecutor federationScheduledExecutor) {
		this.repetitiveLogger = repetitiveLogger;
		this.transactionSyncRegistry = transactionSyncRegistry;
		this.permissionsManager = permissionsManager;
		this.accountManager = accountManager;
		this.entityManagerProvider = entityManagerProvider;
		this.configurationService = configurationService;
		this.appComponentManager = appComponentManager;
		this.federationConfigManager = federationConfigManager;
		this.federatedMetadataManager = federatedMetadataManager;
		this.federationBackendResolutionCache=federationBackendResolutionCache;
		this.federationBackendInfoDao=federationBackendInfoDao;
		this.federatedFriendConfigDao = federatedFriendConfigDao; 
		this.federationClientFactory = federationClientFactory;
		this.selfBackendResolutionsContainer = selfBackendResolutionsContainer;
		this.federationScheduledExecutor = federationScheduledExecutor;
		this.backendService = backendService;
	}

	/**
	 * Returns one response per request item, collected in a HashSet. A denied permission or a
	 * thrown exception becomes an unsuccessful entry, so one bad item does not stop the rest. Runs
	 * with TransactionAttributeType.NEVER, so it must not be entered inside an active transaction.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	@PermitAll	
	public Set<FederatedSelfBackendResolutionResponseData> resolveFederatedBackEnd(final FederatedSelfBackendResolutionRequest federatedSelfBackendResolutionRequest) throws ServerException {
		
		
		FederatedSelfBackendResolutionRequestData[] federatedBackendItems=federatedSelfBackendResolutionRequest.getFederatedSelfBackendResolutionDataItems();
		Set<FederatedSelfBackendResolutionResponseData> resultSet=new HashSet<FederatedSelfBackendResolutionResponseData>( );
		for (FederatedSelfBackendResolutionRequestData federatedBackendItem : federatedBackendItems) 
		{		
			// Long.parseLong runs outside the try block, so a non-numeric or null upstream app id
			// throws NumberFormatException out of the whole call. In that case the remaining items
			// are not processed.
			if (!permissionsManager.checkPermissionNoException(new EntityDefinition(EntityType.APPLICATION, Long.parseLong(federatedBackendItem.getUpstreamAppId())), PermissionAction.CONFIG_BACKEND_DETECTION)) 
			{				
				String failedBackendResolutionCause="Backend detection permission denied for upstream appId: " + federatedBackendItem.getUpstreamAppId();
				repetitiveLogger.error(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), failedBackendResolutionCause);
				resultSet.add(new FederatedSelfBackendResolutionResponseData(federatedBackendItem, false, failedBackendResolutionCause));
			}
			else
			{
				try
				{
					FederatedSelfBackendResolutionResponseData backendResolutionResultData=this.resolveFederatedBackend(federatedBackendItem);
					resultSet.add(backendResolutionResultData);	
				}
				catch(Exception x)
				{
					// The exception message becomes the failure reason; the loop then continues
					// with the next item instead of rethrowing.
					resultSet.add(new FederatedSelfBackendResolutionResponseData(federatedBackendItem, false, x.getMessage()));
				}
				
			}
		}
		return resultSet;
		
	
	}

	/**
	 * The checks run in this order: throttle, overflow, friend config, account metadata, then
	 * application metadata. After that it creates or re-points the mapping and marks the backend
	 * call info as federated. Each rejection returns an unsuccessful response with a reason rather
	 * than throwing; ServerException can still come from callees.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@PermitAll	
	public FederatedSelfBackendResolutionResponseData resolveFederatedBackend(final FederatedSelfBackendResolutionRequestData federatedBackend) throws ServerException
	{

		final Long federatedBackendId=federatedBackend.getUnresolvedBackEndId();
		boolean isFederationBackendResolutionEnabled= this.federationBackendResolutionCache.isEnabled();
		// The cache is read even when throttling is off, but the value is only consulted inside
		// the enabled branch.
		Long backendCachedTimeInMillies=this.federationBackendResolutionCache.getIfPresent(federatedBackendId); 
		if (isFederationBackendResolutionEnabled)
		{
			
			// A present entry means a resolution of this id committed recently. For example, if id
			// 42 was resolved at time T and the cache still holds T, a second request for 42
			// returns unresolved with the thrashing message.
			if (backendCachedTimeInMillies!=null)
			{
			    
				if (log.isDebugEnabled())
				{
					log.debug("Federated Backend was last resolved at: " + backendCachedTimeInMillies + " for backend ID : " + federatedBackendId);
				}
				String failedBackendResolutionCause="Too many backend resolutions  - ignored to avoid thrashing re-resolutions.";
				return new FederatedSelfBackendResolutionResponseData(federatedBackend, false, failedBackendResolutionCause);
			}
			// The timestamp is put only after the surrounding transaction commits, so a
			// rolled-back attempt does not block a retry. The listener is registered before the
			// overflow, config and metadata checks. An id rejected by those checks therefore still
			// gets a timestamp once the transaction commits.
			this.transactionSyncRegistry.registerTransactionListener
			(
					new SuccessfulTransactionListener()	
					{	
						protected void doSuccessfulAfterCompletion()
						{	
							long currentTimeInMillies=System.currentTimeMillis();
							federationBackendResolutionCache.put(federatedBackendId, currentTimeInMillies);
							if (log.isDebugEnabled())
							{
								log.debug("Federated Backend is resolved at: " + currentTimeInMillies + " for backend ID : " + federatedBackendId);
							}
							return ;
						}
					}
			);
		}
		// Overflow backends are refused before any friend config or metadata lookup.
		if (appComponentManager.isOverFlowBackend(federatedBackendId))
		{
			String failedBackendResolutionCause="Failed to override/re-resolve overflow backend.";
			return new FederatedSelfBackendResolutionResponseData(federatedBackend, false, failedBackendResolutionCause);
		}

		
		/*** Federated Friend Account Info**/
		final String friendAccountKey=federatedBackend.getDownstreamAccountKey();
		// The friend config is looked up by the downstream account key alone. Without it there is
		// no host, port or protocol to store, so resolution stops here.
		final FederatedFriendConfig federatedFriendConfig= federationConfigManager.getFederatedFriendConfigForFriendAccount(friendAccountKey);
		Long friendAppId=Long.parseLong(federatedBackend.getDownstreamAppId());
		if (federatedFriendConfig==null){
			String accountKey=accountManager.getCurrentAccountKey();
			String failedBackendResolutionCause="Ignoring federated backend self resolution for BackendId: " +federatedBackendId + " - Missing federation config between account pair: (Friend Account Key: " + friendAccountKey + ", Local Account: " + accountKey ;
			repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), failedBackendResolutionCause);
			return new FederatedSelfBackendResolutionResponseData(federatedBackend, false, failedBackendResolutionCause);
		}
		// Account metadata is resolved under the friend config's key. Only its existence is
		// required here; the stored row keeps just the application metadata id, and
		// fetchResolvedFederatedBackend later derives the account from that id.
		FederationResolvedExternalMetadata federatedMetaDataAccount=this.federatedMetadataManager.resolveExternalEntityMetadataIfNotResolved(friendAccountKey, EntityType.FEDERATED_ACCOUNT, federatedFriendConfig.getConfigKey());	    
		if (federatedMetaDataAccount==null)
		{
			String failedBackendResolutionCause="Federated backend resolution - Failed to establish Federated Account meta-data mapping -  BackendId: " + federatedBackendId + " Federated Account Key: " + friendAccountKey;
			repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), failedBackendResolutionCause);
			return new FederatedSelfBackendResolutionResponseData(federatedBackend, false, failedBackendResolutionCause);
		}
		// Application metadata uses the numeric downstream app id turned back into a string, so a
		// non-numeric id has already failed at the parseLong above.
		FederationResolvedExternalMetadata federatedMetaDataApplication=this.federatedMetadataManager.resolveExternalEntityMetadataIfNotResolved(friendAppId.toString(), EntityType.FEDERATED_APPLICATION, federatedFriendConfig.getConfigKey());
		if (federatedMetaDataApplication==null)
		{
			String failedBackendResolutionCause="Federated backend resolution - Failed to establish Federated Application meta-data mapping -  BackendId: " + federatedBackendId
					+ " Federated App Id: " + friendAppId.toString();
			repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), failedBackendResolutionCause);
			return new FederatedSelfBackendResolutionResponseData(federatedBackend, false, failedBackendResolutionCause);
		}	
		// Connection details are copied onto the mapping so fetchDownstreamControllerCredentials
		// can answer without reading the friend config.
		String downStreamHost=federatedFriendConfig.getFriendControllerHost();
		String downStreamProtocol=federatedFriendConfig.getFriendControllerProtocol();
		int downStreamPort=federatedFriendConfig.getFriendControllerPort();
	    
	    /*** Backend Info**/
		FederationBackendInfoEntity federationBackendInfoEntity=this.federationBackendInfoDao.findResolvedBackendByBackendId(federatedBackendId);
	    // The entity setter and fromDTO receive the metadata id together with this EntityManager
	    // rather than a loaded metadata entity.
	    EntityManager em=entityManagerProvider.get();
	    if (federationBackendInfoEntity!=null)
	    {
	    	//Re-resolution
	    	FederationResolvedExternalMetadata federationResolvedExternalMetadata=federationBackendInfoEntity.getFederationResolvedExternalMetadata();
	    	// A row is rewritten only when it points at different application metadata. In that
	    	// case host, protocol and port are refreshed too; an identical mapping is left as is
	    	// and only logged.
	    	if (federationResolvedExternalMetadata.getId()!=federatedMetaDataApplication.getId())
	    	{
	    		federationBackendInfoEntity.setFederationResolvedExternalMetadata(federatedMetaDataApplication.getId(), em);
	    		federationBackendInfoEntity.setControllerHost(downStreamHost);
	    		federationBackendInfoEntity.setControllerProtocol(downStreamProtocol);
	    		federationBackendInfoEntity.setControllerPort(Long.valueOf(downStreamPort));
	    		this.federationBackendInfoDao.update(federationBackendInfoEntity);
	    	    if (log.isDebugEnabled())
	    		{
	    			log.debug("Performing re-resolution for federated backend:  unresolved BackendId: " + federatedBackendId + " oldResolution: " + federationResolvedExternalMetadata.getId() + " newResolution: " + federatedMetaDataApplication.getId());
	    		}
	    	}
	    	else if (log.isDebugEnabled())
		    {
				log.debug("Found pre-existing federated backend resolution:  unresolved BackendId: " + federatedBackendId + " resolvedTo: " + federationResolvedExternalMetadata.getId());
		    }
	    }
	    else
	    {
	    	// First resolution for this id: the row is built from a FederationBackendInfo DTO and
	    	// persisted with create.
	    	FederationBackendInfo dto=new FederationBackendInfo();
		    dto.setFederationResolvedExternalMetadataId(federatedMetaDataApplication.getId());
	    	dto.setUnresolvedBackendCallInfoId(federatedBackendId);
	    	dto.setControllerHost(downStreamHost);
	    	dto.setControllerProtocol(downStreamProtocol);
	    	dto.setControllerPort(Long.valueOf(downStreamPort));
	    	federationBackendInfoEntity=new FederationBackendInfoEntity();
	 	    federationBackendInfoEntity.fromDTO(dto, em);
	 	    this.federationBackendInfoDao.create(federationBackendInfoEntity);
	 	    if (log.isDebugEnabled())
    		{
    			log.debug("Created new federated backend resolution:  unresolved BackendId: " + federatedBackendId + " resolvedTo: " + federatedMetaDataApplication.getId());
    		}
	    }
	    // Reached for new, changed and unchanged mappings alike, so every request that passes the
	    // checks marks the call info as federated again.
	    backendService.resolveBackendCallInfoToFederatedBackend(federatedBackendId);
	    return new FederatedSelfBackendResolutionResponseData(federatedBackend, true, null);

	}

	/**
	 * Returns null when no mapping exists for the id, or when account metadata cannot be derived
	 * from the mapped application metadata id. Otherwise it fills the account GUID from the
	 * account metadata and the app id from the application metadata's federated entity id. It also
	 * sets the local application metadata row id.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@PermitAll	
	public FederatedBackendResolution fetchResolvedFederatedBackend(final Long unresolvedBackendId) 
	{
		
		// Get the backend-info for unresolved backend ID
		FederationBackendInfoEntity federationBackendInfoEntity=federationBackendInfoDao.findResolvedBackendByBackendId(unresolvedBackendId);
	    if (federationBackendInfoEntity==null)
	    {
	    	this.repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(),  "Failed to fetch federated backend details based on unresolved backend id: {}", unresolvedBackendId);
	    	return null;
	    }
	    // List down the FederatedAccount(AccountGuid) info from metadata table based on BackendInfo & ExternalMetadata
	    FederationResolvedExternalMetadata federatedAccountMetadata= federatedMetadataManager.extractFederatedAccountInfo(federationBackendInfoEntity.getFederationResolvedExternalMetadataId());
	    if (federatedAccountMetadata==null)
	    {
	    	this.repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(),  "Failed to fetch federated backend details based on unresolved backend id: {} -  cannot locate friend account metadata from external entity id: {}", unresolvedBackendId,  federationBackendInfoEntity.getFederationResolvedExternalMetadataId());
	    	return null;
	    }
	    
	    
	    // Create a new target Backend Dto referencing fetched resolvedBackend info
	    final FederatedBackendResolution backendResolution=new FederatedBackendResolution();
	    backendResolution.setUnresolvedBackEndID(unresolvedBackendId);
	    backendResolution.setAcctGuid(federatedAccountMetadata.getFederatedEntityId());
	    backendResolution.setAppId(federationBackendInfoEntity.getFederationResolvedExternalMetadata().getFederatedEntityId());
	    backendResolution.setFederatedApplicationEntityId(federationBackendInfoEntity.getFederationResolvedExternalMetadata().getId());
	    return backendResolution;	
	}
	
	/**
	 * A missing mapping is a no-op. Unlike unlinking, this deletes only the row and touches
	 * neither the backend service nor the resolution cache.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@PermitAll	
	public void resetUnresolvedBackEnd(final Long unresolvedBackendId) throws ServerException {

		// Get the backend-info for unresolved backend ID
		FederationBackendInfoEntity federationBackendInfoEntity = federationBackendInfoDao
				.findResolvedBackendByBackendId(unresolvedBackendId);
		if (federationBackendInfoEntity == null) {
			return;
		}
		federationBackendInfoDao.delete(federationBackendInfoEntity);
	}
	
	/**
	 * Any one row mapped to this application metadata supplies the host, the port as a string and
	 * the protocol; the DAO decides which row is used.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@PermitAll	
	public FederatedControllerCredentials fetchDownstreamControllerCredentials(final Long registeredFedAppMetadataId) {
		
		FederationBackendInfoEntity resolvedFederatedBackend=this.federationBackendInfoDao.findAnyResolvedBackendByApplicationMetadataId(registeredFedAppMetadataId);
		if (resolvedFederatedBackend!=null)
		{
			return new FederatedControllerCredentials(resolvedFederatedBackend.getControllerHost(), resolvedFederatedBackend.getControllerPort().toString(), resolvedFederatedBackend.getControllerProtocol());
		}
		else
		{
			return EMPTY_CONTROLLER_CREDENTIAL;
		}	
	}
	
	/**
	 * A null array is ignored. For each key, the friend config is found by the local account key
	 * and the upstream account GUID, and keys without a config are skipped without logging.
	 * Nothing is sent here; the queued items wait for drainSelfBackEndResolutionsQueue.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@PermitAll	
	public void receiveDownStreamSelfBackEndResolutions(final FederatedUnresolvedBackendKey[] downStreamSelfBackEndResolutions, final long appId) throws ServerException {
		
		if (downStreamSelfBackEndResolutions == null) {
			return;
		}
		if (log.isDebugEnabled())
		{
			log.debug("Received federated self backend resolutions: " +Arrays.toString(downStreamSelfBackEndResolutions));
		}
		String accountKey=this.accountManager.getCurrentAccountKey();
		for (FederatedUnresolvedBackendKey selfBackEndResolution : downStreamSelfBackEndResolutions)
		{
			FederatedFriendConfigEntity entity	= this.federatedFriendConfigDao.findFederatedConfigByAccountKeys(accountKey, selfBackEndResolution.getUpstreamAcctGuid());
            FederatedFriendConfig federatedFriendConfig = entity == null ? null : entity.toDTO();
            if (federatedFriendConfig!=null)
            {
            
		      	String upstreamAccountKey=selfBackEndResolution.getUpstreamAcctGuid();
				String upstreamAppId=selfBackEndResolution.getUpstreamAppId();  
				long upstreamUnresolvedBackendID=selfBackEndResolution.getUnresolvedBackEndID();
		        // The work item pairs the upstream ids with the friend controller's host, port,
		        // protocol and API key. The local account key and the appId parameter serve as the
		        // downstream ids, which later become the request data's downstream fields.
		        final FederatedSelfBackendResolutionWorkItem workitem=
					new FederatedSelfBackendResolutionWorkItem(upstreamUnresolvedBackendID, upstreamAccountKey, 
							 upstreamAppId, federatedFriendConfig.getFriendControllerHost(), federatedFriendConfig.getFriendControllerPort(),
							 federatedFriendConfig.getFriendControllerProtocol(), federatedFriendConfig.getFriendApiKey(), accountKey, String.valueOf(appId));
		        selfBackendResolutionsContainer.addWorkItem(workitem);
		        if (log.isDebugEnabled())
		    	{
		    		log.debug("Scheduling cross controller federated self backend resolution: " + workitem);
		    	}
            }

		}		
	}

		
	/**
	 * Sends all pending work items, one batch per account pair, either sequentially or as parallel
	 * tasks, and tallies successes and failures for the debug log. Returns early when federated
	 * app correlation is disabled. Each pair is removed from the returned map before its config is
	 * checked, so a pair that fails lookup or sending is not put back by this method.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@PermitAll	
	public void drainSelfBackEndResolutionsQueue() throws ServerException
	{
		Map<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> pendingSelfBackendResolutions=this.selfBackendResolutionsContainer.getAllPendingWorkItems();
		if (!ControllerFlags.getInstance().isFederatedAppCorrelationEnabled())
		{
			return;
		}
		if (log.isDebugEnabled())
	    {
			log.debug("Establishing cross controller federated self backend resolution  to {} federated friendPairs.", pendingSelfBackendResolutions.size());
		}
		int noOfSelfBackendResolutionsSuccess=0;
		int  noOfSelfBackendResolutionsFailure=0;
		// This configuration switch chooses between executor tasks and sequential sends on the
		// calling thread.
		boolean runTaskInParallel=configurationService.isFetchFederatedEntityStatusInParallelEnabled();
		List<CrossControllerSelfBackendResolutionTask> tasks=new ArrayList<CrossControllerSelfBackendResolutionTask>();
		// The keys are copied first because the loop removes entries from the same map; removing
		// while iterating its keySet would fail for standard map implementations.
		Set<FederationFriendAccountKeysPair> federatedAccountPairsSet=new HashSet<FederationFriendAccountKeysPair>(pendingSelfBackendResolutions.keySet());
		for (FederationFriendAccountKeysPair federatedAccountPair : federatedAccountPairsSet) 
		{
			Set<FederatedSelfBackendResolutionWorkItem> selfBackendResolutionWorkItems=pendingSelfBackendResolutions.remove(federatedAccountPair);
			if (selfBackendResolutionWorkItems.isEmpty())
			{
				continue;
			}
			// The lookup uses both keys of the pair. Without a config the pair's items are dropped
			// after an error log.
			FederatedFriendConfig friendConfig= this.federationConfigManager.getFederatedFriendConfigForFriendAccount(federatedAccountPair.getAccountKey(), federatedAccountPair.getFriendAccoutKey());			
			if (friendConfig==null)
			{
				repetitiveLogger.error(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), "Failed to find Federation friend config for federated friends account pair: {} -  Loosing {} self backend resolution requests.", federatedAccountPair,
						selfBackendResolutionWorkItems.size());
				continue;
			}  
			if (runTaskInParallel)
			{
				tasks.add(new CrossControllerSelfBackendResolutionTask(friendConfig, selfBackendResolutionWorkItems));
			}
			else
			{
				try
				{
					// The left value is successes and the right is failures. For example, 5 items
					// answered with 3 resolved and 2 refused add 3 and 2 to the totals.
					Pair<Integer, Integer> responseStats=this.sendSelfBackEndResolutionsToController(friendConfig, selfBackendResolutionWorkItems);
					noOfSelfBackendResolutionsSuccess+=responseStats.getLeft().intValue();
					noOfSelfBackendResolutionsFailure+=responseStats.getRight( ).intValue();
				}
				catch(Exception ex)
				{
					repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), "Failed to send self backend resolutions for federatedAccountPair {}\nException: {}", federatedAccountPair, ex.getMessage());
					// When the send throws, the whole batch counts as failed.
					noOfSelfBackendResolutionsFailure+=selfBackendResolutionWorkItems.size( );
				}
				
			}	
		
		}
		if (!tasks.isEmpty())
		{
			try {
		        		// If interrupted, the method logs every task's friend config and error
		        		// detail, then returns without tallying any task results.
		        		this.federationScheduledExecutor.executeTasks(tasks);
		        } catch (InterruptedException e) {
		        		StringBuilder sb = new StringBuilder (5000);
				    	sb.append("Interrupted execution of Parallel tasks to perform federated self backend resolution ");
				    	sb.append("- ErrorDetails: ").append(e.getMessage());
		        		for (CrossControllerSelfBackendResolutionTask federationTask: tasks)
						{
		        			sb.append("\nFederated friend config: ").append(federationTask.getFriendConfig()).append(" - ErrorDetail: ").append(federationTask.getErrorMessageDetails());
						}
		        		repetitiveLogger.error(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), sb.toString());
						return;
			}
			for (CrossControllerSelfBackendResolutionTask task: tasks) {
				// A null result marks a task that did not produce counts, and all of its items are
				// added to failures.
				if (task.getResult()!=null)
				{
					Pair<Integer, Integer> resultStats=task.getResult();
					noOfSelfBackendResolutionsSuccess+=resultStats.getLeft( ).intValue();
					noOfSelfBackendResolutionsFailure+=resultStats.getRight().intValue();
				}
				else
				{
					noOfSelfBackendResolutionsFailure+=task.selfBackendResolutionWorkItems.size();
					if (log.isDebugEnabled())
			    	{
			    		log.debug("Failed to fetch federated Entity Status for Friend Config: {} - Error Details: {}", task.friendConfig, task.getErrorMessageDetails());
			    	}
				}
				
			}
		}
		if (log.isDebugEnabled())
		{
			log.debug("Finished cross controller selfBackEnd resolutions - No of backends resolved with Success:Failure={}:{} - No of self backend resolutions: {}", noOfSelfBackendResolutionsSuccess, noOfSelfBackendResolutionsFailure);
		}
	}


	/**
	 * Returns (successes, failures) for one friend controller. An empty set gives (0,0) without
	 * any remote call. All items go out in a single request through a client built from the friend
	 * config. On a transport or unexpected failure, the failure count is the full set size, while
	 * the success count keeps whatever was tallied before the failure.
	 */
	private Pair<Integer, Integer> sendSelfBackEndResolutionsToController(final FederatedFriendConfig friendConfig, final Set<FederatedSelfBackendResolutionWorkItem> selfBackendResolutionWorkItems)
	{

        	if (selfBackendResolutionWorkItems.isEmpty())
		{
			return new ImmutablePair<Integer, Integer>(0,0);
		}
		int successCount=0;
		int failureCount=0;
		try {
		// Each work item becomes one request data item carrying the unresolved backend id plus the
		// upstream and downstream account and app ids.
		FederatedSelfBackendResolutionRequestData[] selfBackendResolutionRequestDataItems = selfBackendResolutionWorkItems.stream()
			            .map(workItem -> new FederatedSelfBackendResolutionRequestData(workItem.getUnresolvedBackEndID(),
			                    workItem.getUpstreamAcctGuid(), workItem.getUpstreamAppId(),
			                    workItem.getDownstreamAcctGuid(), workItem.getDownstreamAppId())).toArray(FederatedSelfBackendResolutionRequestData[]::new);
		if (log.isDebugEnabled())
		{
			log.debug("Preparing to report Federated backend resolution for: {}", Arrays.toString(selfBackendResolutionRequestDataItems));
		}
	  
		FederationCrossControllerResource federationClient = this.federationClientFactory.getFederationCrossControllerClient(friendConfig);
		
		@SuppressWarnings( "restriction" )
		FederatedSelfBackendResolutionRequest federatedSelfBackendResolutionRequest = new FederatedSelfBackendResolutionRequest(
					selfBackendResolutionRequestDataItems);
		Set<FederatedSelfBackendResolutionResponseData> selfBackendResolutionResponseSet;
		try 
		{
			// Any exception from the remote call counts every item as failed; with successCount
			// still 0 this returns (0, size).
			selfBackendResolutionResponseSet = federationClient.performFederatedSelfBackendResolution(federatedSelfBackendResolutionRequest);
			
		}			
		catch (Exception ex) 
		{
			log.error(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), "Failed federated self backends resolutions for FriendConfig: "+ friendConfig  + " - Error details: " + ex.getMessage());
			return new ImmutablePair<Integer, Integer>(successCount,selfBackendResolutionWorkItems.size());
		} 
					
		// Counts come from the returned response entries, not from the items sent. For example, 4
		// responses with 3 resolved and 1 refused give (3,1).
		for (FederatedSelfBackendResolutionResponseData selfBackendResolutionResponseData: selfBackendResolutionResponseSet)
		{
			if (selfBackendResolutionResponseData.isBackendResolved())
			{
				successCount++;	
			}
			else 
			{
				failureCount++;
				if (log.isDebugEnabled())
				{
					log.debug("Self Backend resolution failed for original request-data: {} - Error Details: {}", selfBackendResolutionResponseData.getOriginalRequestData(), selfBackendResolutionResponseData.getFailureReason());
				}
			}
		}
		} catch(Exception ex)
		{
			repetitiveLogger.error(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), "Unexpected failure in case of federated self backends resolutions for FriendConfig: "+ friendConfig  + " - Error details: " + ex.getMessage()); 
			return new ImmutablePair<Integer, Integer>(successCount,selfBackendResolutionWorkItems.size());
		}
		if (log.isDebugEnabled())
		{
			log.debug("No of federated backend resolutions, \n succeeded: {} \n failed: {}", successCount, failureCount);
		}
			return new ImmutablePair<Integer, Integer>(successCount,failureCount);
	}
	
	/**
	 * For each backend mapped to the given application metadata, it unresolves the backend in the
	 * backend service and deletes the row. It then registers a post-commit cache invalidation so
	 * the id can be resolved again without waiting out the throttle. Every exception, including a
	 * missing metadata row, is logged as a warning and swallowed, so callers always see a normal
	 * return.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@PermitAll	
	public void unlinkBackendsResolvedToExternalRegisteredAppId(final long registeredMetadDataAppId) throws ServerException
	{
		
		try
		{
		// Check the registered application metadata exists
		FederationResolvedExternalMetadata federatedMetaDataApplication=this.federatedMetadataManager.findExternalEntityMetadataById(registeredMetadDataAppId);
	    if (federatedMetaDataApplication==null)
	    {
	    	this.repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), "Federated backend unlinking - Unable to find Application meta-data mapping -  Registered federated application meta data Id: " + registeredMetadDataAppId);
	    	return;
	    }  
		//Find resolved
	    List<FederationBackendInfoEntity> backEndsResolvedToExternalApp=this.federationBackendInfoDao.findAllResolvedBackendByApplicationMetadataId(registeredMetadDataAppId);
	    if (backEndsResolvedToExternalApp.isEmpty())
	    {
	    	//No resolved backend mapping exists
	    	if (log.isDebugEnabled())
	    	{
	    		log.debug("Federated backend unlinking - Nothing to unlick no application meta-data mapping exist -  Registered federated meta data Id: " + registeredMetadDataAppId);
	    	}
	    	return;
	    }
		for (FederationBackendInfoEntity federationBackendInfoEntity : backEndsResolvedToExternalApp) 
		{
			// This is a fresh local per iteration, which lets each anonymous listener capture and
			// invalidate its own id.
			long unresolvedBackEndId=federationBackendInfoEntity.getUnresolvedBackendCallInfoId();
		    this.backendService.unresolveBackEnd(unresolvedBackEndId);
			this.federationBackendInfoDao.delete(federationBackendInfoEntity);
			// The flush writes each delete to the database before the next backend is processed.
			this.federationBackendInfoDao.flush();
			this.transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
				protected void doSuccessfulAfterCompletion() {
					federationBackendResolutionCache.invalidate(unresolvedBackEndId);
				}
			});
		}
		}
		catch(Exception x)
		{
			//return gracefully.
			this.repetitiveLogger.warn(ApmMarker.FEDERATION_BACKEND_MANAGER.getMarker(), "Federated backend unlinking - Unable to find unlink -  Registered federated application meta data Id: " + registeredMetadDataAppId);
		}
		return;
	}


	/**
	 * Wraps one account pair's batch for the federation executor. After executeTasks returns,
	 * drainSelfBackEndResolutionsQueue reads the counts through getResult and a failure
	 * description through getErrorMessageDetails.
	 */
	private class CrossControllerSelfBackendResolutionTask  extends AFederationTask<Pair<Integer, Integer>>	
	{
    		private final FederatedFriendConfig friendConfig;
    		private final Set<FederatedSelfBackendResolutionWorkItem>selfBackendResolutionWorkItems;

    		CrossControllerSelfBackendResolutionTask(FederatedFriendConfig friendConfig,Set<FederatedSelfBackendResolutionWorkItem> selfBackendResolutionWorkItems) {
    			this.friendConfig=friendConfig;
    			this.selfBackendResolutionWorkItems=selfBackendResolutionWorkItems;
    		}

    		@Override
		public Pair<Integer, Integer> call() throws Exception {
    			// Delegates to the outer instance, whose send method catches exceptions from
    			// building the request, the remote call and counting, and turns them into failure
    			// counts.
    			return FederationBackendManager.this.sendSelfBackEndResolutionsToController( this.friendConfig,this.selfBackendResolutionWorkItems);
    		}

    		public FederatedFriendConfig getFriendConfig() {
    			return friendConfig;
    		}

    		public Set<FederatedSelfBackendResolutionWorkItem> getSelfBackendResolutionWorkItems() {
    			return selfBackendResolutionWorkItems;
        }
	}
}
