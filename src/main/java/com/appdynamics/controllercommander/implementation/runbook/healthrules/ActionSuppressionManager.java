/*
 * Creates action suppression windows on the controller for one application, across application,
 * business transaction and tier/node scopes. createAllScopeActionSuppression calls
 * selectActionSuppressionScope once per scope. Each scope starts a fresh window in a shared field,
 * and each affect level then overwrites that window's name and match criteria, resolves tier, node
 * or transaction names to ids through the helper managers, and sends it through
 * createActionSuppression. One full run sends eleven windows: one application, four BT and six
 * tier/node, and stores the last window of each scope in a protected list. The public per-scope
 * methods write into whatever window the field currently holds, so calls on one instance share
 * that object.
 */
package com.appdynamics.controllercommander.implementation.runbook.healthrules;

import com.appdynamics.controllercommander.entities.runbookcommon.AffectLevelType;
import com.appdynamics.controllercommander.entities.runbookcommon.ScopeType;
import com.appdynamics.controllercommander.implementation.ApplicationComponentManager;
import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.appdynamics.controllercommander.implementation.BusinessTransactionManager;
import com.appdynamics.controllercommander.implementation.EventReactorManager;
import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class ActionSuppressionManager extends ControllerManager {
    /**
     * One window object per instance, replaced for each scope in createAllScopeActionSuppression.
     * Each path overwrites the name and match criteria, and createActionSuppression
     * overwrites the remaining fields, just before the window is sent.
     */
    private ActionSuppressionWindow actionSuppressionWindow = new ActionSuppressionWindow();
    /**
     * Filled only by createAllScopeActionSuppression. Each entry is a separate window holding the
     * state of the last window sent for its scope.
     */
    protected final List<ActionSuppressionWindow> actionSuppressionWindowArrayList = new ArrayList<ActionSuppressionWindow>();
    /**
     * Each helper manager wraps the same controllerClient; appManager resolves the application id
     * by name on every send, and compManager resolves tier and node names to ids.
     */
    private final ApplicationManager appManager = new ApplicationManager(controllerClient);
    private final ApplicationComponentManager compManager = new ApplicationComponentManager(controllerClient);
    /**
     * Every finished window leaves this class through this manager's createSnoozeAction, called
     * only from createActionSuppression.
     */
    private final EventReactorManager billyManager = new EventReactorManager(controllerClient);

    /**
     * Uses ControllerClient.DEFAULT_CONTROLLER_CLIENT for every controller call, including those
     * made by the helper managers.
     */
    public ActionSuppressionManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }
    /**
     * Field initializers run after this super call returns, so the helper managers are built from
     * the inherited controllerClient as the superclass constructor left it.
     */
    public ActionSuppressionManager(ControllerClient controllerClient) {
        super(controllerClient);
    }
    /*
     * Create ActionSuppression for Application-Scope, BT-Scope, Tier and Node scope
     */
    public void createAllScopeActionSuppression(String applicationName, long startTime, long endTime, List<String> tierNames, List<String> btNames, List<String> nodeNames,
                                                StringMatchType matchType, String pattern, long[] healthRuleID, long[] machineID)
            throws ServerException {
        // Application-Scope ActionSuppression
        populateMapAction(selectActionSuppressionScope(applicationName, startTime, endTime, tierNames, btNames, nodeNames, matchType, pattern,
                ScopeType.APPLICATION_SCOPE, healthRuleID, machineID));

        // BT-Scope ActionSuppression
        populateMapAction(selectActionSuppressionScope(applicationName, startTime, endTime, tierNames, btNames, nodeNames, matchType, pattern,
                ScopeType.BT_SCOPE, healthRuleID, machineID));

        // Tier-Scope ActionSuppression
        populateMapAction(selectActionSuppressionScope(applicationName, startTime, endTime, tierNames, btNames, nodeNames, matchType, pattern,
                ScopeType.TIERSNODES_SCOPE, healthRuleID, machineID));
    }
    /*
     * Create Action Suppression Windows for Application Scope, BT and Tier scope
     */

    private ActionSuppressionWindow selectActionSuppressionScope(String applicationName, long startTime, long endTime, List<String> tierNames, List<String> btNames, List<String> nodeNames, StringMatchType matchType,
                                                                 String pattern, ScopeType scopeType, long[] healthRuleID, long[] machineID) throws ServerException {

        // A new object per scope keeps the three list entries distinct; within the scope every
        // level below reuses and overwrites this one object.
        actionSuppressionWindow = new ActionSuppressionWindow();
        switch (scopeType) {
            case APPLICATION_SCOPE:
                createApplicationScopeActionSuppression(applicationName, AffectLevelType.APPLICATION, startTime, endTime, healthRuleID, machineID);
                break;
            case BT_SCOPE:
                // The four levels run in this order and each sends its own window, so the object
                // returned carries the last, MATCH_CRITERIA. getMatchSet drops matchType and
                // pattern for the first three, so the caller's pattern is not used in this scope.
                // tierNames and btNames must be non-null, because UNDER_TIERS and SPECIFIC_BTS
                // iterate them.
                setBTScopeAttributes(applicationName, AffectLevelType.ALL_BTS, startTime, endTime, null, matchType, pattern, healthRuleID, machineID);
                setBTScopeAttributes(applicationName, AffectLevelType.UNDER_TIERS, startTime, endTime, tierNames, matchType, pattern, healthRuleID, machineID);
                setBTScopeAttributes(applicationName, AffectLevelType.SPECIFIC_BTS, startTime, endTime, btNames, matchType, pattern, healthRuleID, machineID);
                // BT with a fixed match criteria
                setBTScopeAttributes(applicationName, AffectLevelType.MATCH_CRITERIA, startTime, endTime, null, StringMatchType.CONTAINS, "slow", healthRuleID, machineID);

                break;
            // Six windows are sent here, and the returned object holds the last one, node
            // MATCH_CRITERIA with CONTAINS "no". tierNames and nodeNames must be non-null, because
            // SPECIFIC_TIERS, SPECIFIC_NODES and UNDER_TIERS iterate them.
            case TIERSNODES_SCOPE:

                // All tiers
                setTierAndNodesAttributes(applicationName, AffectLevelType.ALL_TIERS, startTime, endTime, null, matchType, pattern, healthRuleID, machineID);

                // Named tiers

                setTierAndNodesAttributes(applicationName, AffectLevelType.SPECIFIC_TIERS, startTime, endTime, tierNames, matchType, pattern, healthRuleID, machineID);

                // All nodes with any name

                setTierAndNodesAttributes(applicationName, AffectLevelType.ALL_NODES, startTime, endTime, null, matchType, pattern, healthRuleID, machineID);

                // Named nodes

                setTierAndNodesAttributes(applicationName, AffectLevelType.SPECIFIC_NODES, startTime, endTime, nodeNames, matchType, pattern, healthRuleID, machineID);

                // All nodes of the named tiers
                setTierAndNodesAttributes(applicationName, AffectLevelType.UNDER_TIERS, startTime, endTime, tierNames, matchType, pattern, healthRuleID, machineID);
                // Nodes with a fixed match criteria
                setTierAndNodesAttributes(applicationName, AffectLevelType.MATCH_CRITERIA, startTime, endTime, null, StringMatchType.CONTAINS, "no", healthRuleID, machineID);
                break;
            // Any other ScopeType fails here, after the fresh window is assigned but before
            // anything is sent or listed.
            default:
                throw new IllegalArgumentException("Invalid Scope Type : " + scopeType);

        }
        // This is the window of this instance for this scope, not a copy.
        return actionSuppressionWindow;
    }

    /*
     * Create ActionSuppression Windows for Application Scope
     */
    public void createApplicationScopeActionSuppression(String applicationName,
                                                        AffectLevelType affectLevelType,
                                                        long startTime,
                                                        long endTime, long[] healthRuleID, long[] machineID) throws ServerException {
        // The application-scope criteria carry only the APPLICATION type and no tier, node or
        // transaction ids.
        OverallAffectedEntityMatchCriteria localOverallAffectedEntityMatchCriteria = new OverallAffectedEntityMatchCriteria();
        localOverallAffectedEntityMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.APPLICATION);
        actionSuppressionWindow.setMatchCriteria(localOverallAffectedEntityMatchCriteria);
        // affectLevelType feeds only the name here; the criteria type is APPLICATION whatever
        // level is passed.
        String actionSuppressionName = getActionSuppressionName(affectLevelType, ScopeType.APPLICATION_SCOPE);
        actionSuppressionWindow.setName(actionSuppressionName);
        createActionSuppression(actionSuppressionWindow, startTime, endTime, applicationName, healthRuleID, machineID);

    }

    /*
     * Create ActionSuppression for BT Scope Can be used for API
     */
    public void createBTScopeActionSuppression(String applicationName, AffectLevelType affectLevelType, long startTime, long endTime, List<String> entityNames,
                                               StringMatchType matchType, String pattern, long[] healthRuleID, long[] machineID) throws ServerException {

        // Writes into the window the field currently holds rather than a new one, so that object's
        // name and criteria are overwritten before it is sent.
        setBTScopeAttributes(applicationName, affectLevelType, startTime, endTime, entityNames, matchType, pattern, healthRuleID, machineID);

    }

    /**
     * The name is set before selectAffectLevelForBT sends; because the window is shared, skipping
     * this would send it under the previous level's name.
     */
    private ActionSuppressionWindow setBTScopeAttributes(String applicationName, AffectLevelType affectLevelType, long startTime, long endTime, List<String> entityNames, StringMatchType matchType,
                                                         String pattern, long[] healthRuleID, long[] machineID) throws ServerException {
        String actionSuppressionName = getActionSuppressionName(affectLevelType, ScopeType.BT_SCOPE);
        actionSuppressionWindow.setName(actionSuppressionName);
        // getMatchSet returns null unless the level is MATCH_CRITERIA, so the pattern reaches the
        // criteria only for that level.
        selectAffectLevelForBT(applicationName, affectLevelType, startTime, endTime, entityNames, getMatchSet(affectLevelType, matchType, pattern), healthRuleID, machineID);
        return actionSuppressionWindow;
    }

    private ActionSuppressionWindow selectAffectLevelForBT(String applicationName, AffectLevelType affectLevelType, long startTime, long endTime,
                                                           List<String> entities, StringMatch matchSet, long[] healthRuleID, long[] machineID) throws ServerException {
        // A new criteria object per call means ids or name matches from an earlier level do not
        // carry into this one, even though the window itself is reused.
        BTAffectedEntityMatchCriteria localBTAffectedEntityMatchCriteria = new BTAffectedEntityMatchCriteria();

        // Levels outside these four, such as ALL_TIERS or SPECIFIC_NODES, reach default and throw
        // after the name was set but before sending.
        switch (affectLevelType) {
            case ALL_BTS:
                localBTAffectedEntityMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.ALL);
                break;
            case UNDER_TIERS:
                localBTAffectedEntityMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.BTS_OF_SPFICIC_TIERS);
                // Tier names become component ids; tiers that are not found leave zero slots at
                // the end of the array, as traced in getComponentIds.
                localBTAffectedEntityMatchCriteria.setComponentIds(getComponentIds(applicationName, entities));
                break;
            case MATCH_CRITERIA:
                localBTAffectedEntityMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.CUSTOM);
                // matchSet is non-null on this branch, because getMatchSet builds it for
                // MATCH_CRITERIA.
                localBTAffectedEntityMatchCriteria.setNameMatch(matchSet);
                break;
            case SPECIFIC_BTS:
                // count is the next free index in entityIds while ids are copied out below.
                int count = 0;
                localBTAffectedEntityMatchCriteria.setType(BTAffectedEntityMatchCriteriaType.SPECIFIC);
                BusinessTransactionManager btManager = new BusinessTransactionManager(controllerClient);
                // Starting from an empty array of the element type matters: commons-lang addAll
                // builds its result with the first array's component type, so the cast below
                // succeeds.
                ABusinessTransactionObject[] bto = new ABusinessTransactionObject[0];
                // entities must be non-null here; an empty list leaves bto empty and sends an
                // empty id array.
                for (String btName : entities) {
                    ABusinessTransactionObject[] bto1 = btManager.getBusinessTransactionsByName(applicationName, btName);
                    // If a lookup returns null, addAll returns a copy of the other array, so that
                    // name adds nothing.
                    bto = (ABusinessTransactionObject[]) ArrayUtils.addAll(bto, bto1);
                }
                // one name may match several business transactions
                long[] entityIds = new long[bto.length];
                // Example: names A and B returning two and one transactions give bto of length 3,
                // filled at indexes 0 to 2 in lookup order; duplicates are kept.
                for (ABusinessTransactionObject bt : bto) {
                    entityIds[count] = bt.getId();
                    count++;
                }
                localBTAffectedEntityMatchCriteria.setBusinessTransactionIds(entityIds);
                break;
            default:
                throw new IllegalArgumentException("Invalid AffectLevelType : " + affectLevelType);

        }
        // Replaces whatever criteria the previous level left on the shared window before the send
        // below.
        actionSuppressionWindow.setMatchCriteria(localBTAffectedEntityMatchCriteria);
        // Each level sends at once, so one window per level is created on the controller, each
        // with its own name.
        createActionSuppression(actionSuppressionWindow, startTime, endTime, applicationName, healthRuleID, machineID);
        return actionSuppressionWindow;
    }

    /*
     * Create ActionSuppression for Tier Scope & Nodes Scope. Can be used for API
     */
    public void createTiersAndNodesScopeActionSuppression(String applicationName, AffectLevelType affectLevelType, long startTime, long endTime, List<String> entityNames,
                                                          StringMatchType matchType, String pattern, long[] healthRuleID, long[] machineID) throws ServerException {

        // Like the BT entry point, this reuses the current window field and does not reset it
        // first.
        setTierAndNodesAttributes(applicationName, affectLevelType, startTime, endTime, entityNames, matchType, pattern, healthRuleID, machineID);

    }

    /**
     * Same order as setBTScopeAttributes, and for the same reason: name first, then criteria and
     * send.
     */
    private ActionSuppressionWindow setTierAndNodesAttributes(String applicationName, AffectLevelType affectLevelType, long startTime, long endTime, List<String> entityNames,
                                                              StringMatchType matchType, String pattern, long[] healthRuleID, long[] machineID) throws ServerException {
        String actionSuppressionName = getActionSuppressionName(affectLevelType, ScopeType.TIERSNODES_SCOPE);
        actionSuppressionWindow.setName(actionSuppressionName);
        selectAffectLevelForTierAndNode(applicationName, affectLevelType, startTime, endTime, entityNames, getMatchSet(affectLevelType, matchType, pattern), healthRuleID, machineID);
        return actionSuppressionWindow;
    }

    private ActionSuppressionWindow selectAffectLevelForTierAndNode(String applicationName, AffectLevelType affectLevelType, long startTime, long endTime,
                                                                    List<String> entities, StringMatch stringMatch, long[] healthRuleID, long[] machineID) throws ServerException {

        // Both objects are new per call; localNodeMatchCriteria is filled only by MATCH_CRITERIA
        // and ALL_NODES, while the other node branches get theirs from getNodeMatchCriteria.
        InfrastructureAffectedEntityMatchCriteria localInfrastructureAffectedEntityMatchCriteria = new InfrastructureAffectedEntityMatchCriteria();
        NodeMatchCriteria localNodeMatchCriteria = new NodeMatchCriteria();

        // APPLICATION, ALL_BTS and SPECIFIC_BTS reach default and throw after the name was set but
        // before sending.
        switch (affectLevelType) {
            case UNDER_TIERS:

                localInfrastructureAffectedEntityMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES);
                // Selects the nodes of the named tiers by component id; the null match type and
                // empty pattern passed are not read by the NODES_OF_SPECIFC_TIERS branch.
                localInfrastructureAffectedEntityMatchCriteria.setNodeMatchCriteria(getNodeMatchCriteria(applicationName, NodeMatchCriteriaType.NODES_OF_SPECIFC_TIERS, entities, null, ""));
                break;
            case MATCH_CRITERIA:

                localInfrastructureAffectedEntityMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES);
                // Matches node names with the StringMatch that getMatchSet built from the caller's
                // matchType and pattern.
                localNodeMatchCriteria.setType(NodeMatchCriteriaType.CUSTOM);
                localNodeMatchCriteria.setNodeNameMatchCriteria(stringMatch);
                localInfrastructureAffectedEntityMatchCriteria.setNodeMatchCriteria(localNodeMatchCriteria);
                break;
            case ALL_NODES:

                localInfrastructureAffectedEntityMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES);
                // The same settings getNodeMatchCriteria gives for ANY: the type alone, with node
                // types set to null.
                localNodeMatchCriteria.setType(NodeMatchCriteriaType.ANY);
                localNodeMatchCriteria.setNodeTypes(null);
                localInfrastructureAffectedEntityMatchCriteria.setNodeMatchCriteria(localNodeMatchCriteria);
                break;

            case ALL_TIERS:
                // ALL_TIERS sets only the type; entities and the match are not read.
                localInfrastructureAffectedEntityMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.ALL_TIERS);
                break;
            case SPECIFIC_TIERS:
                localInfrastructureAffectedEntityMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS);
                // Tier names are resolved to component ids, with unknown tiers leaving trailing
                // zeros, as in getComponentIds.
                localInfrastructureAffectedEntityMatchCriteria.setComponentIds(getComponentIds(applicationName, entities));
                break;
            case SPECIFIC_NODES:
                localInfrastructureAffectedEntityMatchCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.NODES);
                // Each node name is looked up separately and every matching node id is collected,
                // so one name can add several ids.
                localInfrastructureAffectedEntityMatchCriteria.setNodeMatchCriteria(getNodeMatchCriteria(applicationName, NodeMatchCriteriaType.SPECIFC, entities, null, ""));
                break;

            default:
                throw new IllegalArgumentException("Invalid AffectLevelType : " + affectLevelType);

        }
        actionSuppressionWindow.setMatchCriteria(localInfrastructureAffectedEntityMatchCriteria);
        createActionSuppression(actionSuppressionWindow, startTime, endTime, applicationName, healthRuleID, machineID);
        return actionSuppressionWindow;
    }

    /*
     * Update Application Ids, Health Rules Ids, End Time, Start Time etc for all Action Suppression Windows Create action suppression window.
     */
    private void createActionSuppression(ActionSuppressionWindow actionSuppWindow, long startTime, long endTime, String name, long[] healthRuleID, long[] machineID) throws ServerException {
        // The application is looked up by name on every send, so the tier/node scope makes six
        // lookups. The name parameter here is the application name, not the window name.
        actionSuppWindow.setApplicationId(appManager.getApplicationId(name));
        actionSuppWindow.setHealthRuleIds(healthRuleID);
        actionSuppWindow.setMachineIds(machineID);
        actionSuppWindow.setStartTime(startTime);
        actionSuppWindow.setEndTime(endTime);
        // Setting these on every send gives each window the same application, rules, machines and
        // times whatever level built it, with stopAgentFromReporting false.
        actionSuppWindow.setStopAgentFromReporting(false);
        // The only place a window is sent. A ServerException propagates and stops the remaining
        // levels and scopes; windows sent before it stay created and are not listed.
        billyManager.createSnoozeAction(actionSuppWindow);
    }

    /*
     * Add action suppression window to list
     */
    private final void populateMapAction(final ActionSuppressionWindow acm) {
        // Called once per scope after all its levels were sent, so each full run adds three
        // entries with no duplicate check, and a second run on the same instance adds three more.
        actionSuppressionWindowArrayList.add(acm);
    }

    private final String getActionSuppressionName(AffectLevelType affectLevelType, ScopeType scopeType) {
        // Because the left operand is a String, '_' is appended as a character rather than added
        // as a number; the result is the scope's text, an underscore, then the level's text.
        String actionSuppressionName = scopeType.toString() + '_' + affectLevelType;
        return actionSuppressionName;
    }

    /*
     * Return compIds when tier names are passed
     */
    private long[] getComponentIds(String applicationName, final List<String> tierNameList) throws ServerException {
        // The array is sized for every name up front, but count advances only on a hit, so missing
        // tiers leave zeros at the end. Example: tiers web, missing and db give the component ids
        // of web and db, then 0. A null list throws NullPointerException here.
        long[] entityIds = new long[tierNameList.size()];
        int count = 0;
        for (String tier : tierNameList) {
            ApplicationComponent tier1 = compManager.getApplicationComponentByTierName(applicationName, tier);
            if (tier1 != null) {
                entityIds[count] = tier1.getId();
                count++;
            }
        }
        return entityIds;
    }

    private NodeMatchCriteria getNodeMatchCriteria(String applicationName, NodeMatchCriteriaType nodeType, final List<String> entityNameList, StringMatchType matchType, String matchPattern)
            throws ServerException {
        NodeMatchCriteria nodeMatchCriteria = new NodeMatchCriteria();
        // The type is set before the switch, so every branch returns criteria of the requested
        // type.
        nodeMatchCriteria.setType(nodeType);
        switch (nodeType) {
            case ANY: // Nodes matching any node

                nodeMatchCriteria.setNodeTypes(null);
                break;
            case SPECIFC: // Nodes looked up by name; one name may match several nodes

                // ArrayUtils.add returns a new array one element longer on each call, so ids
                // gather in lookup order; a name with no nodes adds nothing, and a node found
                // under two names appears twice.
                long[] nodeIds = new long[0];
                for (String nodename : entityNameList) {
                    List<ApplicationComponentNode> appComp = compManager.getApplicationComponentsByNodeName(applicationName, nodename);

                    for (ApplicationComponentNode app : appComp) {
                        nodeIds = ArrayUtils.add(nodeIds, app.getId());
                    }
                }
                nodeMatchCriteria.setNodeIds(nodeIds);
                break;

            case NODES_OF_SPECIFC_TIERS:
                // Tier names become component ids here, with the same trailing-zero behaviour as
                // getComponentIds.
                nodeMatchCriteria.setComponentIds(getComponentIds(applicationName, entityNameList));
                break;
            case CUSTOM: // Nodes matching given criteria
                // Builds the name match from matchType and matchPattern exactly as passed in.
                final StringMatch stringMatch = new StringMatch(matchType, matchPattern);
                nodeMatchCriteria.setNodeNameMatchCriteria(stringMatch);
                break;
            default:
                throw new IllegalArgumentException("The option is invalid : " + nodeType);

        }
        return nodeMatchCriteria;
    }

    private StringMatch getMatchSet(AffectLevelType affectLevelType, StringMatchType matchType, String pattern) {
        // Only MATCH_CRITERIA gets a StringMatch; every other level gets null, so the caller's
        // matchType and pattern are read for that level alone.
        if (affectLevelType == AffectLevelType.MATCH_CRITERIA)
            return new StringMatch(matchType, pattern);
        return null;
    }
}
