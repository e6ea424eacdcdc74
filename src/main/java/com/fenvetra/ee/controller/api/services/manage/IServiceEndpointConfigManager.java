package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionContainer;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointsConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local EJB interface for service endpoint definitions and match configs. Lookups by id handle
 * absent ids differently. getServiceEndpointDefinitionById returns null, and
 * getServiceEndpointDefinitionByIds returns an empty array.
 * getServiceEndpointDefinitionByIdsErrorsOK skips missing ids without throwing unless
 * failIfIdsNotFound is true. When children are not retrieved, a container holds an empty targetIds
 * array and default field values, and the application-wide summary lookup never loads targetIds.
 * updateServiceEndpointDefinitionContainer upserts, so it serves for both create and update. The
 * per-tier configuration read loads only the enabled flag of that one tier.
 */
@Local
public interface IServiceEndpointConfigManager
{
    /**
     * Loads the config container for the specified context.
     * 
     * @param context config context
     * @param includeDetails if true full details are loaded
     * @return <code>ServiceEndpointContainer</code> if not children are retrieved empty array is sent for targetIds
     *         and all the fields are set to default values
     */
    public ServiceEndpointDefinitionContainer getServiceEndpointDefinitionContainer(HierarchicalConfigKey context, boolean includeDetails) throws ServerException;
    
    /**
     * Upserts the configContainer
     * @param configContainer
     * @return
     */
    public ServiceEndpointDefinitionContainer updateServiceEndpointDefinitionContainer(ServiceEndpointDefinitionContainer configContainer) throws ServerException;
    
    /**
     * Does not retrieve the targetIds.
     * 
     * @param applicationId application whose config container summaries are returned
     */
    public ServiceEndpointDefinitionContainer[] getAllSummaryServiceEndpointDefinitionContainerUnderApplication(long applicationId) throws ServerException;
    
    /**
     * Returns the list of match configs 
     * @param configContext config context
     * @param includeDetails if true full details are returned
     * @return array of <code>ServiceEndpointMatchConfig</code> objects
     */
   public ServiceEndpointMatchConfig[] getServiceEndpointMatchConfigs(HierarchicalConfigKey configContext, boolean includeDetails) throws ServerException;
   
   /**
    * 
    * @param configId
    * @return unique match-config objects for
    * @throws ServerException
    * @throws ObjectNotFoundException
    */
   public ServiceEndpointMatchConfig getServiceEndpointMatchConfigById(long configId) throws ServerException, ObjectNotFoundException;
   
   /**
    * 
    * @param matchConfig
    * @return object
    */
   public ServiceEndpointMatchConfig updateServiceEndpointMatchConfig(ServiceEndpointMatchConfig matchConfig) throws ServerException;
   
   /**
    * Gets the endpoints under this config container
    * @param containerId
    * @return if includeTargetDetails is passed in none of method parameters are loaded.  
    * @throws ServerException
    */
   public ServiceEndpointDefinition[] getServiceEndpointDefinitions(HierarchicalConfigKey containerId, boolean includeDetails) throws ServerException;
   
   /**
    * 
    * @param targetId
    * @return the only target for this id or null if not present
    * @throws ServerException
    */
   public ServiceEndpointDefinition getServiceEndpointDefinitionById(long targetId) throws ServerException;
   
   /**
    * Gets the endpoints under unique ids. If id is not found an empty array is returned
    * @param ids array of ids to fetch
    * @return array of endpoint's fetched
    * @throws ServerException
    */
   public ServiceEndpointDefinition[] getServiceEndpointDefinitionByIds(long... ids) throws ServerException;
   
   /**
    * Retrieves service endpoint definitions by id, optionally ignoring any requested IDs not found and not throwing an Exception.
    * @param ids
    * @param failIfIdsNotFound
    * @return found service endpoint definitions
    * @throws ServerException
    */
   public ServiceEndpointDefinition[] getServiceEndpointDefinitionByIdsErrorsOK(long[] ids, boolean failIfIdsNotFound) throws ServerException;
   
   /**
    * Copies the targets in the source config 
    * @param sourceContextId target configcontainer
    * @param destContextId destination config 
    * @throws ServerException
    */
   public void copyServiceEndpointMatchConfig(HierarchicalConfigKey sourceContextId, HierarchicalConfigKey destContextId) throws ServerException;
   
   /**
    * Sets all the configs under the given context 
    * @param configContext
    */
   public void overrideServiceEndpointMatchConfigs(HierarchicalConfigKey configContext) throws ServerException;
   
   /**
    * Deletes application targets whose ids are specified
    * @param ids
    * @throws ServerException
    */
   public void deleteServiceEndpointDefinitions(long... ids) throws ServerException;
   
   /**
    * Creates an endpoint target object
    * @param targetToCreate
    * @return
    * @throws ServerException
    */
   public ServiceEndpointDefinition createServiceEndpointDefinition(ServiceEndpointDefinition targetToCreate) throws ServerException;

   /**
    * Updates an endpoint.
    */
   public ServiceEndpointDefinition updateServiceEndpointDefinition(ServiceEndpointDefinition target) throws ServerException;
   
   
   /**
    * Loads data from disk for the application specified
    * @param applicationId
    * @return
    * @throws ServerException
    */
   public ServiceEndpointsConfiguration[] getServiceEndpointsConfigurationForApplication(long applicationId) throws ServerException;
   
   /**
    * Loads the enabled disabled flag from disk for a single tier.
    * @param applicationId
    * @param tierId
    * @return
    * @throws ServerException
    */
   public ServiceEndpointsConfiguration[] getServiceEndpointsConfigurationForTier(long applicationId, long tierId) throws ServerException;
   
   /**
    * Stores the ServiceEndpointsConfigurations
    * @param configurations
    * @throws ServerException
    */
   public void upsertServiceEndpointConfigs(ServiceEndpointsConfiguration[] configurations) throws ServerException;
}
