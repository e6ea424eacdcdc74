/*
 * Turns a criteria type plus either a list of entity names or a string pattern into controller
 * policy match-criteria objects for business transactions, tiers and nodes, errors, information
 * points, backends, diagnostic data and JMX instances. Each method creates a criteria object, sets
 * its type, then switches on that type: the "all" cases return at once, the pattern cases wrap the
 * match type and pattern in a StringMatch, and the "specific" cases look up each name through a
 * manager and store the resulting numeric ids. The manager fields are created with the object and
 * reused by every call, while a business transaction manager is created per call. getComponentIds
 * is the shared tier-name lookup used by the transaction, tier, error and node paths, and
 * filterTiersAndNodes hands node work to getNodeMatchCriteria. Enum values no branch handles end
 * in IllegalArgumentException.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationComponentManager;
import com.appdynamics.controllercommander.implementation.ApplicationDiagnosticDataManager;
import com.appdynamics.controllercommander.implementation.BusinessTransactionManager;
import com.appdynamics.controllercommander.implementation.JMXEntityManager;
import com.appdynamics.controllercommander.implementation.JavaBackendDetectionConfigManager;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Subclasses call the protected methods. The only state is the four manager fields, and no method
 * changes them, so the methods can be called in any order.
 */
public abstract class AAffectedEntityFilter {

    /**
     * Serves tier-name and node-name lookups and the unresolved backend list used by
     * filterBackends.
     */
    private ApplicationComponentManager compManager = new ApplicationComponentManager();
    /**
     * Only filterInfoPoints uses this, to fetch an information point config by name.
     */
    private JavaBackendDetectionConfigManager backendManager = new JavaBackendDetectionConfigManager();
    /**
     * Shared by filterErrors, which looks up errors by name, and filterADDs, which lists
     * diagnostic data by type.
     */
    private ApplicationDiagnosticDataManager aDDManager = new ApplicationDiagnosticDataManager();
    /**
     * Used only by getJMXMatchCriteria to list JMX instance names under a metric path.
     */
    private JMXEntityManager jmxEntityManager = new JMXEntityManager();


    /**
     * ALL sets only the type. BTS_OF_SPFICIC_TIERS stores tier ids. SPECIFIC stores the id of
     * every transaction matching each name. CUSTOM stores the match type and pattern. Arguments
     * the chosen type does not read are ignored.
     */
    protected BTAffectedEntityMatchCriteria filterBTs(String applicationName, BTAffectedEntityMatchCriteriaType btCriteriaType, List<String> entityNameList, StringMatchType stringMatchType, String matchPattern) throws ServerException{

        BTAffectedEntityMatchCriteria btCriteria = new BTAffectedEntityMatchCriteria();
        btCriteria.setType(btCriteriaType);
        // In the SPECIFIC branch this counts the ids written so far and is also the next free
        // index.
        int count = 0;

        switch (btCriteriaType){

            // Returning here skips the final return, so the criteria holds nothing but its type.
            case ALL: return btCriteria;

            case BTS_OF_SPFICIC_TIERS:
                btCriteria.setComponentIds(getComponentIds(applicationName, entityNameList));
                break;

            case SPECIFIC:
                // The array starts with one slot per requested name and grows when one name
                // resolves to several transactions.
                long[] entityIds = new long[entityNameList.size()];
                BusinessTransactionManager btManager = new BusinessTransactionManager();
                // Starts as null. The first addAll call yields a copy of the first lookup's array,
                // and later calls append to it, so a transaction returned for two names appears
                // twice.
                ABusinessTransactionObject[] businessTransactionObjects = null;

                for (String entityName:entityNameList){
                    ABusinessTransactionObject[] transactionObjects = btManager.getBusinessTransactionsByName(applicationName, entityName);
                    businessTransactionObjects = (ABusinessTransactionObject[]) ArrayUtils.addAll(businessTransactionObjects, transactionObjects);
                }

                for (ABusinessTransactionObject bt:businessTransactionObjects){
                    // Example: for names A and B, where A matches two transactions and B matches
                    // one, the array starts at length 2 and grows to 3 for the third id. If fewer
                    // transactions match than names were given, the unused trailing slots stay 0.
                    if (count == entityIds.length) entityIds = ArrayUtils.add(entityIds, 0L);
                    entityIds[count] = bt.getId();
                    count++;
                }

                btCriteria.setBusinessTransactionIds(entityIds);

                break;
            case CUSTOM:
                // Both values are passed through as given, with no checks here.
                StringMatch stringMatch = new StringMatch(stringMatchType, matchPattern);
                btCriteria.setNameMatch(stringMatch);
                break;
            // Reached by any enum value not handled above.
            default: throw new IllegalArgumentException("Please enter valid type.");
        }

        return btCriteria;

    }

    /**
     * ALL_TIERS sets only the type, and SPECIFIC_TIERS resolves tier names to component ids. NODES
     * stores a node criteria, either the caller's or one built by getNodeMatchCriteria.
     */
    protected InfrastructureAffectedEntityMatchCriteria filterTiersAndNodes(String appName,
                                                                            InfrastructureAffectedEntityMatchCriteriaType type,
                                                                            NodeMatchCriteriaType nodeType,
                                                                            List<String> entityNameList,
                                                                            StringMatchType stringMatchType,
                                                                            String matchPattern,
                                                                            NodeMatchCriteria customNodeMatchCriteria) throws ServerException {

        InfrastructureAffectedEntityMatchCriteria criteria = new InfrastructureAffectedEntityMatchCriteria();
        criteria.setType(type);

        switch (type){

            case ALL_TIERS: return criteria;

            case SPECIFIC_TIERS:
                criteria.setComponentIds(getComponentIds(appName, entityNameList));
                break;

            case NODES:

                // A non-null customNodeMatchCriteria takes priority. In that case nodeType,
                // entityNameList, stringMatchType and matchPattern are not read.
                if (customNodeMatchCriteria == null){
                    criteria.setNodeMatchCriteria(getNodeMatchCriteria(appName, nodeType, entityNameList,
                            stringMatchType, matchPattern));
                }
                else {
                    criteria.setNodeMatchCriteria(customNodeMatchCriteria);
                }

                break;

            default: throw new IllegalArgumentException("Invalid option : " + type);
        }

        return criteria;

    }

    /**
     * ALL sets only the type. CUSTOM stores a name pattern. SPECIFIC collects the ids of all
     * errors found for each name. ERRORS_OF_SPECIFIC_TIERS stores tier ids.
     */
    protected ErrorsAffectedEntityMatchCriteria filterErrors(String appName,
                                                             ErrorsAffectedEntityMatchCriteriaType errorCriteriaType,
                                                             List<String> entityNameList,
                                                             StringMatchType stringMatchType,
                                                             String matchPattern) throws ServerException{

        ErrorsAffectedEntityMatchCriteria errorCriteria = new ErrorsAffectedEntityMatchCriteria();
        errorCriteria.setType(errorCriteriaType);

        int count = 0;

        switch (errorCriteriaType){
            case ALL: return errorCriteria;

            case CUSTOM:
                StringMatch stringMatch = new StringMatch(stringMatchType, matchPattern);
                errorCriteria.setNameMatchCriteria(stringMatch);
                break;

            case SPECIFIC:

                // Sized to the number of names and grown one slot at a time as in filterBTs. A
                // name with no errors adds nothing, which leaves trailing 0 slots.
                long[] entityIds = new long[entityNameList.size()];
                for(String entityName:entityNameList){

                    // One name can return several errors, and their ids are appended in name order
                    // and then list order.
                    List<ApplicationDiagnosticData> applicationDiagnosticDataList = aDDManager.getErrorsByName(appName, entityName);
                    for(ApplicationDiagnosticData data:applicationDiagnosticDataList){
                        if (count == entityIds.length) entityIds = ArrayUtils.add(entityIds, 0L);
                        entityIds[count] = data.getId();
                        count++;
                    }

                }

                errorCriteria.setErrorIds(entityIds);
                break;

            case ERRORS_OF_SPECIFIC_TIERS:
                // Tier names that do not resolve are dropped by getComponentIds.
                errorCriteria.setComponentIds(getComponentIds(appName, entityNameList));
                break;

            default: throw new IllegalArgumentException("Please enter valid type.");
        }

        return errorCriteria;
    }

    /**
     * NAME_MATCH stores a pattern. SPECIFIC_INFO_POINTS fetches one config per name, so the ids
     * follow the name list position for position.
     */
    protected InfoPointAffectedEntityMatchCriteria filterInfoPoints(String applicationName,
                                                                    InfoPointAffectedEntityMatchCriteriaType type,
                                                                    List<String> entityNameList,
                                                                    StringMatchType stringMatchType,
                                                                    String matchPattern) throws ServerException{

        InfoPointAffectedEntityMatchCriteria criteria = new InfoPointAffectedEntityMatchCriteria();
        criteria.setMatchCriteriaType(type);
        int count = 0;

        switch (type){

            case ALL_INFO_POINTS: return criteria;

            case NAME_MATCH:
                StringMatch stringMatch = new StringMatch(stringMatchType, matchPattern);
                criteria.setNameMatchCriteria(stringMatch);
                break;

            case SPECIFIC_INFO_POINTS:
                long[] entityIds = new long[entityNameList.size()];

                for (String entity:entityNameList){
                    // Only the config's id is kept; each result fills the slot matching the name's
                    // position in the list.
                    AgentSpecificInfoPointGathererConfig infoPointConfig = backendManager.getInformationPointConfig(applicationName, entity);
                    entityIds[count] = infoPointConfig.getId();
                    count++;
                }

                criteria.setInfoPointIds(entityIds);
                break;
            default: throw new IllegalArgumentException("Please enter valid type.");
        }

        return criteria;
    }

    /**
     * SPECIFIC_BACKENDS fetches every unresolved backend call of the application once and keeps
     * the ids of those whose display name equals one of the given names.
     */
    protected BackendAffectedEntityMatchCriteria filterBackends(String applicationName,
                                                                BackendAffectedEntityMatchCriteriaType type,
                                                                List<String> entityNameList,
                                                                StringMatchType stringMatchType,
                                                                String matchPattern) throws ServerException {

        BackendAffectedEntityMatchCriteria criteria = new BackendAffectedEntityMatchCriteria();
        int count = 0;
        criteria.setType(type);

        switch (type){

            case ALL_BACKENDS: return criteria;

            case NAME_MATCH:
                StringMatch stringMatch = new StringMatch(stringMatchType, matchPattern);
                criteria.setNameMatchCriteria(stringMatch);
                break;

            case SPECIFIC_BACKENDS:
                long[] entityIds = new long[entityNameList.size()];
                // Fetched once before the loop and then compared against every name.
                UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = compManager.getAllUnresolvedBackendCallInfos(applicationName);

                for (String entity:entityNameList){
                    for (UnresolvedBackendCallInfo info:unresolvedBackendCallInfos){
                        // This is an exact, case-sensitive comparison, and one name can match
                        // several backends. Example: for names [X] and two backends displayed as
                        // X, the array grows from length 1 to 2.
                        if (entity.equals(info.getDisplayName())){
                            if (count == entityIds.length) entityIds = ArrayUtils.add(entityIds, 0L);
                            entityIds[count] = info.getId();
                            count++;
                        }
                    }
                }

                criteria.setBackendIds(entityIds);
                break;
            default: throw new IllegalArgumentException("Please enter valid type.");
        }

        return criteria;
    }

    /**
     * The single diagnostic data type is recorded for every branch. NAME_MATCH adds a pattern, and
     * SPECIFIC_ADDS stores the ids of that type's entries whose names equal the given names.
     */
    protected ApplicationDiagnosticDataMatchCriteria filterADDs(String applicationName,
                                                                ApplicationDiagnosticDataMatchCriteriaType type,
                                                                List<String> entityNameList,
                                                                StringMatchType stringMatchType,
                                                                String matchPattern,
                                                                ApplicationDiagnosticDataType aDDType) throws ServerException {

        ApplicationDiagnosticDataMatchCriteria criteria = new ApplicationDiagnosticDataMatchCriteria();
        int count = 0;
        // The enum's name goes into a one-element array. It is set before the switch, so even
        // ALL_ADDS criteria carry it.
        String[] aDDTypes = {aDDType.name()};
        criteria.setMatchCriteriaType(type);
        criteria.setApplicationDiagnosticDataTypes(aDDTypes);

        switch (type){

            case ALL_ADDS: return criteria;

            case NAME_MATCH:
                StringMatch stringMatch = new StringMatch(stringMatchType, matchPattern);
                criteria.setNameMatchCriteria(stringMatch);
                break;

            case SPECIFIC_ADDS:
                long[] entityIds = new long[entityNameList.size()];

                for (String entityName:entityNameList){

                    // The full list for the type is fetched inside the name loop, once per name,
                    // and filtered by name below.
                    List<ApplicationDiagnosticData> aDDList = aDDManager.getADDsByType(applicationName, aDDType);

                    for (ApplicationDiagnosticData data:aDDList){
                        // Exact name match. Each hit takes the next slot, ordered by name first
                        // and list order second.
                        if (entityName.equals(data.getName())){
                            entityIds[count] = data.getId();
                            count++;
                        }
                    }
                }

                criteria.setAddIds(entityIds);
                break;

            default: throw new IllegalArgumentException("Please enter valid type.");
        }

        return criteria;
    }

    /**
     * Resolves each tier name to its component id in list order. A name that yields null is
     * skipped without error, so later ids move up and the trailing slots stay 0. Example: for
     * tiers [T1, unknown, T3] the result is [id of T1, id of T3, 0].
     */
    protected long[] getComponentIds(String appName, List<String> tierNameList) throws ServerException{

        long[] entityIds = new long[tierNameList.size()];
        int count = 0;
        for (String entityName:tierNameList){
            ApplicationComponent applicationComponent = compManager.getApplicationComponentByTierName(appName, entityName);

            if (applicationComponent!=null){
                entityIds[count] = applicationComponent.getId();
                count++;
            }
        }

        return entityIds;
    }

    /**
     * ANY clears the node types. CUSTOM stores a node-name pattern. NODES_OF_SPECIFC_TIERS stores
     * tier ids. SPECFIC stores the ids of every node found for each name.
     */
    protected NodeMatchCriteria getNodeMatchCriteria(String appName,
                                                     NodeMatchCriteriaType nodeType,
                                                     List<String> entityNameList,
                                                     StringMatchType matchType,
                                                     String matchPattern) throws ServerException {

        NodeMatchCriteria nodeMatchCriteria = new NodeMatchCriteria();
        nodeMatchCriteria.setType(nodeType);

        switch (nodeType) {

            case ANY:
                // Unlike the "all" cases elsewhere, this breaks rather than returning, and ends at
                // the common return.
                nodeMatchCriteria.setNodeTypes(null);
                break;

            case CUSTOM:
                StringMatch stringMatch = new StringMatch(matchType, matchPattern);
                nodeMatchCriteria.setNodeNameMatchCriteria(stringMatch);
                break;

            case NODES_OF_SPECIFC_TIERS:
                nodeMatchCriteria.setComponentIds(getComponentIds(appName, entityNameList));
                break;

            case SPECIFC:
                // Starts with one slot per name and grows when a name yields several nodes. Names
                // with no nodes leave trailing 0 slots.
                long[] nodeIds = new long[entityNameList.size()];
                int count = 0;

                for (String entityName : entityNameList){

                    List<ApplicationComponentNode> nodes = compManager.getApplicationComponentsByNodeName(appName, entityName);

                    for (ApplicationComponentNode node:nodes){
                        if (count == nodeIds.length) nodeIds = ArrayUtils.add(nodeIds, 0L);
                        nodeIds[count] = node.getId();
                        count++;
                    }
                }

                nodeMatchCriteria.setNodeIds(nodeIds);
                break;
            default:
                throw new IllegalArgumentException("The option is invalid : " + nodeType);
        }

        return nodeMatchCriteria;
    }

    /**
     * ANY sets only the type. SPECIFIC lists the JMX instance names under jmxMetricPath and keeps
     * the ids of those whose name equals one of the given names.
     */
    protected JMXMatchCriteria getJMXMatchCriteria(String appName,
                                                   JMXMatchCriteriaType type,
                                                   List<String> entityNameList,
                                                   String jmxMetricPath) throws ServerException{

        JMXMatchCriteria criteria = new JMXMatchCriteria();
        criteria.setType(type);

        switch (type){

            case ANY:
                break;

            case SPECIFIC:
                long[] jmxIds = new long[entityNameList.size()];
                JMXInstanceName[] jmxInstanceNames = jmxEntityManager.getJmxInstanceNameByMetricPath(appName, jmxMetricPath);
                int count = 0;

                // The outer loop runs over instances and the inner one over names, so ids follow
                // instance order, not name order. Example: instances [b, a] with names [a, b] give
                // [id of b, id of a].
                for (JMXInstanceName jmxInstanceName:jmxInstanceNames){
                    for (String entityName:entityNameList){

                        if (jmxInstanceName.getName().equals(entityName)){
                            jmxIds[count] = jmxInstanceName.getId();
                            count++;
                        }
                    }
                }

                criteria.setJmxInstanceNameIds(jmxIds);
                break;

            default:
                throw new IllegalArgumentException("The option is invalid : " + type);
        }

        return criteria;
    }

}
