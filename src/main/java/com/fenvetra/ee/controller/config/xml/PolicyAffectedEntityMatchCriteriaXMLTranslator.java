/*
 * Converts a policy template's affected-entity match criteria to XML on export and back into a
 * criteria object on import. Export looks at the runtime class of the policy's criteria and writes
 * one child element under affected-entities-match-criteria. That child holds a type text plus
 * whatever data that type needs, such as tier, node, transaction or id lists. Import looks for
 * each known child element, builds criteria from the first one found in a fixed priority order,
 * and stores it on the policy. Each append method and its create counterpart must use the same
 * element names, or a round trip cannot rebuild the same criteria.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.DBServerAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.MobileApplicationEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.SimAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.MobileApplicationEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NameValueMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.ConfigImportException;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Declares no instance fields of its own. The xmlWriter field and the shared append and get
 * helpers it calls are inherited, and each export or import call works only on the element and
 * policy passed in.
 */
public class PolicyAffectedEntityMatchCriteriaXMLTranslator extends AConfigObjectXMLReader
{
    /**
     * Takes the entity label and then the tag name. It is used when a required tag or an id entry
     * has no text.
     */
    private static final String EMPTY_TAG_MESSAGE = "Could not read %s from the config data since the %s value is empty\n";
    /**
     * Fills three placeholders in order. Every use passes the offending text last, so that text
     * appears in the message.
     */
    private static final String INVALID_TAG_MESSAGE = "Could not read %s from the %s config data since the %s value is invalid\n";
    /**
     * Import fails with this message when the container element holds none of the recognised
     * criteria children.
     */
    private static final String NO_ENTITY_MATCH_MESSAGE = "Not able to find affected entity match criteria";
    /**
     * Entity labels placed in the validation messages built while importing database-server and
     * Sim criteria.
     */
    private static final String DB_SERVER_ENTITY = "DBServerEntity";
    private static final String SIM_SERVER_ENTITY = "SimServerEntity";

    /**
     * Passes all collaborators straight to the superclass; nothing is stored here.
     */
    public PolicyAffectedEntityMatchCriteriaXMLTranslator(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger)
    {
        super(context, xmlWriter, registry, logger);
    }


    /**
     * Requires a PolicyTemplate, and the type assertion rejects anything else before any XML is
     * written. The container element is always created first. A policy whose criteria is null, or
     * matches none of the branches, therefore exports an empty affected-entities-match-criteria
     * element. The instanceof chain is tested top to bottom and the first match wins.
     */
    @Override
    public void onConfigObjectExport(Element policyEle, APersistentObject object) throws Exception
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyTemplate.class);
        PolicyTemplate policy = (PolicyTemplate) object;
        Element element = xmlWriter.createElement("affected-entities-match-criteria", policyEle);
        APolicyAffectedEntityMatchCriteria matchCriteria = policy.getAffectedEntityDefinitionRule();
        if(matchCriteria instanceof BTAffectedEntityMatchCriteria)
        {
            appendAffectedBT(policy, element);
        }
        else if(matchCriteria instanceof ErrorsAffectedEntityMatchCriteria)
        {
            appendAffectedErrors(policy, element);
        }
        else if(matchCriteria instanceof JMXAffectedEntityMatchCriteria)
        {
            appendAffectedJMX(policy, element);
        }
        else if(matchCriteria instanceof InfrastructureAffectedEntityMatchCriteria)
        {
            // Reaching this point means the rule is an infrastructure criteria. If it is also an
            // OverallAffectedEntityMatchCriteria, it is written under the overall element, so
            // import rebuilds the overall class rather than a plain infrastructure one.
            if(policy.getAffectedEntityDefinitionRule() instanceof OverallAffectedEntityMatchCriteria)
            {
                appendOverallAffectedEntity(policy, element);
            }
            else{
                appendAffectedInfra(policy, element);    
            }            
        }
        else if(matchCriteria instanceof InfoPointAffectedEntityMatchCriteria) {
        	appendAffectedInfoPointCriteria(policy, element);
        }
        else if (matchCriteria instanceof MobileApplicationEntityMatchCriteria) {
        	appendAffectedMobileApplicationCriteria(policy, element);
        }
        else if (matchCriteria instanceof BackendAffectedEntityMatchCriteria) {
        	appendAffectedBackendCriteria(policy, element);
        }
        else if (matchCriteria instanceof ApplicationDiagnosticDataMatchCriteria) {
        	appendAffectedADDCriteria(policy, element);
        }
        else if (matchCriteria instanceof DBServerAffectedEntityMatchCriteria) {
            appendAffectedDBServerCriteria(policy, element);
        }
        else if (matchCriteria instanceof SimAffectedEntityMatchCriteria) {
            appendAffectedSimCriteria(policy, element);
        }
        else if(matchCriteria instanceof OtherAffectedEntityMatchCriteria)
        {
            // Other criteria carry a single entity definition. It is written by the shared helper
            // and read back on import by getEntityDefinition.
            Element subEle = xmlWriter.createElement("other-affected-entities-match-criteria", element);
            OtherAffectedEntityMatchCriteria other = (OtherAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
            appendEntityDefinition(subEle, other.getAffectedEntity());
        }
    }

    /**
     * Writes Sim criteria, and the type decides which extra data follows.
     * MACHINES_OF_SPECIFIC_TIER adds tier components, SPECIFIC_MACHINES adds a machine id list,
     * and other types add nothing. A null type leaves the sub-element empty.
     */
    private void appendAffectedSimCriteria(PolicyTemplate policy, Element element) throws ServerException {
        Element simSubElement = xmlWriter.createElement("affected-sim-match-criteria", element);
        SimAffectedEntityMatchCriteria simMatchCriteria = (SimAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
        SimAffectedEntityMatchCriteriaType type = simMatchCriteria.getType();
        if(type != null)
        {
            xmlWriter.addTextNode(simSubElement, "type", type);
        }
        // Switching on a null enum throws NullPointerException, so the switch is guarded by the
        // same null check as the type text.
        if (type != null) switch(type) {
            case MACHINES_OF_SPECIFIC_TIER:
                appendAppComponents(simSubElement, simMatchCriteria.getComponentIds());
                break;
            case SPECIFIC_MACHINES:
                // The list element is written even when there are no machine ids. Import then
                // finds it without children and leaves the machine ids unset.
                Element machineIdListElement = xmlWriter.createElement("sim-machine-id-list", simSubElement);
                long[] machineIds = simMatchCriteria.getMachineInstanceIds();
                if (machineIds != null)
                {
                    for (long machineId : machineIds)
                    {
                        xmlWriter.addTextNode(machineIdListElement, "sim-machine-id", machineId);
                    }
                }
                break;
            default:
                // no more information required
                break;
        }
    }

    /**
     * Writes database-server criteria: the type when present, an id list and the optional server
     * type. Unlike the Sim writer, every type gets the id list.
     */
    private void appendAffectedDBServerCriteria(PolicyTemplate policy, Element element) throws ServerException {
        Element dbServerSubElement = xmlWriter.createElement("affected-db-server-match-criteria", element);
        DBServerAffectedEntityMatchCriteria dbServerMatchCriteria = (DBServerAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
        DBServerAffectedEntityMatchCriteriaType type = dbServerMatchCriteria.getType();
        if (type != null)
        {
            xmlWriter.addTextNode(dbServerSubElement, "type", dbServerMatchCriteria.getType());
        }
        // Created unconditionally. With null or empty ids it stays empty, and import treats an
        // empty list the same as an absent one, leaving the ids unset.
        Element dbServerIdListElement = xmlWriter.createElement("db-server-id-list", dbServerSubElement);
        long[] serverIds = dbServerMatchCriteria.getDbServerIds();
        if (serverIds != null)
        {
            for (long serverId : serverIds)
            {
                xmlWriter.addTextNode(dbServerIdListElement, "db-server-id", serverId);
            }
        }
        DBServerType dbServerType = dbServerMatchCriteria.getDbServerType();
        if (dbServerType != null)
        {
            xmlWriter.addTextNode(dbServerSubElement, "db-server-type", dbServerType);
        }
    }

    /**
     * Writes ADD criteria. The type is written and switched on without a null check, so the
     * match-criteria type must be set or the switch throws NullPointerException. Depending on the
     * type, a name match, ADD ids, tier components or mobile application ids follow.
     */
    private void appendAffectedADDCriteria(PolicyTemplate policy, Element element) throws ServerException {
        Element subEle = xmlWriter.createElement("affected-add-match-criteria", element);
        ApplicationDiagnosticDataMatchCriteria addCriteria = (ApplicationDiagnosticDataMatchCriteria) policy
                .getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", addCriteria.getMatchCriteriaType());
        switch(addCriteria.getMatchCriteriaType()) {
            case NAME_MATCH:
                appendStringMatch(addCriteria.getNameMatchCriteria(), subEle);
                break;
            case SPECIFIC_ADDS:
                appendADDs(subEle, addCriteria.getAddIds());
                break;
            case SPECIFIC_TIERS:
                appendAppComponents(subEle, addCriteria.getComponentIds());
                break;
            case SPECIFIC_MOBILE_APPLICATIONS:
            	appendMobileApplications(subEle, addCriteria.getMobileApplicationIds());
            default:
                break;                	
        }
        // The ADD type list is written for every match type and read back the same way by
        // createADDAffectedEntity.
        appendStringArray(subEle, "add-types", addCriteria.getApplicationDiagnosticDataTypes(), "add-type");
	}

	/**
	 * Writes backend criteria. As with the ADD writer, the type must be non-null because it is
	 * switched on directly. Only NAME_MATCH and SPECIFIC_BACKENDS add type-specific data.
	 */
	private void appendAffectedBackendCriteria(PolicyTemplate policy, Element element) throws ServerException {
		Element subEle = xmlWriter.createElement("affected-backend-match-criteria", element);
		BackendAffectedEntityMatchCriteria backend = (BackendAffectedEntityMatchCriteria) policy
				.getAffectedEntityDefinitionRule();
		xmlWriter.addTextNode(subEle, "type", backend.getType());
		switch (backend.getType()) {
			case NAME_MATCH:
				appendStringMatch(backend.getNameMatchCriteria(), subEle);
				break;
			case SPECIFIC_BACKENDS:
				appendBackends(subEle, backend.getBackendIds());
				break;
			default:
					break;                	
		}
		// These three parts are written for every type. Their tag names must match the ones
		// createBackendAffectedEntity passes to the readers.
		appendNameValueMatchCriteria(subEle, backend.getIdentifyingPropertiesMatchCriteria());
		appendStringArray(subEle, "custom-backend-types", backend.getCustomBackendTypes(), "custom-backend-type");
		appendStringArray(subEle, "transaction-exit-point-types", backend.getTransactionExitPointTypes(), "transaction-exit-point-type");
	}

	/**
	 * Writes one name-value-match-criteria entry per array item, each holding a name and its
	 * string match. A null or empty array writes no list element at all, which
	 * getNameValueMatchCriteria reads back as an empty array rather than null.
	 */
	private void appendNameValueMatchCriteria(Element element,
			NameValueMatchCriteria[] matchCriteriaArray) {
		if(matchCriteriaArray != null && matchCriteriaArray.length > 0) {
			Element subEle = xmlWriter.createElement("name-value-match-criteria-list", element);
			for(NameValueMatchCriteria criteria : matchCriteriaArray) {
				Element e = xmlWriter.createElement("name-value-match-criteria", subEle);
				xmlWriter.addTextNode(e, "name", criteria.getName());
				appendStringMatch(criteria.getValueMatchCriteria(), e);
			}
		}
	}

	/**
	 * Writes info-point criteria: the type, then either a name match or the info point ids
	 * depending on that type. Other types write only the type.
	 */
	private void appendAffectedInfoPointCriteria(PolicyTemplate policy, Element element) throws ServerException {
		Element subEle = xmlWriter.createElement("affected-info-point-match-criteria", element);
        InfoPointAffectedEntityMatchCriteria infoPoint = (InfoPointAffectedEntityMatchCriteria) policy
                .getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", infoPoint.getMatchCriteriaType());
        switch(infoPoint.getMatchCriteriaType()) {
            case NAME_MATCH:
                appendStringMatch(infoPoint.getNameMatchCriteria(), subEle);
                break;
            case SPECIFIC_INFO_POINTS:
            	appendInfoPoints(subEle, infoPoint.getInfoPointIds());
            default:
                break;                	
        }		
	}

	/**
	 * Mirrors the info-point writer for mobile applications: the type, then either a name match or
	 * the mobile application ids.
	 */
	private void appendAffectedMobileApplicationCriteria(PolicyTemplate policy, Element element) throws ServerException {
		Element subEle = xmlWriter.createElement("affected-mobile-application-match-criteria", element);
        MobileApplicationEntityMatchCriteria mobileApplication = (MobileApplicationEntityMatchCriteria) policy
                .getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", mobileApplication.getType());
        switch (mobileApplication.getType()) {
        	case NAME_MATCH:
        		appendStringMatch(mobileApplication.getNameMatch(), subEle);
        		break;
        	case SPECIFIC_MOBILE_APPLICATIONS:
        		appendMobileApplications(subEle, mobileApplication.getMobileApplicationIds());
        	default:
        		break;
        }
	}

	/**
	 * Writes JMX criteria, with every part written whatever the type: the type text, the metric
	 * path prefix, then the node criteria and the JMX criteria through shared helpers.
	 */
	private void appendAffectedJMX(PolicyTemplate policy, Element element) throws ServerException
    {
        Element subEle = xmlWriter.createElement("affected-jmx-match-criteria", element);
        JMXAffectedEntityMatchCriteria jmx = (JMXAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", jmx.getType());
        // On import this prefix is read back and passed to getJmxMatchCriteria together with the
        // element, so the JMX criteria are rebuilt against it.
        xmlWriter.addTextNode(subEle, "metric-path-prefix", jmx.getMetricPathPrefix());
        switch(jmx.getNodeMatchCriteria().getType()) {
            case SPECFC_PLACEHOLDER_UNUSED:
                break;
            default:
                break;
        }
        appendNodeMatchCriteria(jmx.getNodeMatchCriteria(), subEle);
        appendJmxMatchCriteria(jmx.getJmxMatchCriteria(), subEle);
    }

    /**
     * Writes infrastructure criteria after checking them. NODES with SPECIFC node matching but no
     * node ids throws IllegalObjectStateException naming the policy, and so does SPECIFIC_TIERS
     * with no tier ids. The exception propagates out of onConfigObjectExport. Other types write
     * only the type.
     */
    private void appendAffectedInfra(PolicyTemplate policy, Element element) throws ServerException
    {
        Element subEle = xmlWriter.createElement("affected-infra-match-criteria", element);
        InfrastructureAffectedEntityMatchCriteria infra = (InfrastructureAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", infra.getType());

        switch(infra.getType()) {
            default:
                break;
            case NODES:
                switch(infra.getNodeMatchCriteria().getType()) {
                    // A non-empty node list falls through to default and then on to writing the
                    // node criteria; only an empty list stops here.
                    case SPECIFC:
                        if(ArrayUtils.isEmpty(infra.getNodeMatchCriteria().getNodeIds()))
                            throw new IllegalObjectStateException("No node is associated with the health rule: " + policy.getName());
                    default:
                        break;

                }
                appendNodeMatchCriteria(infra.getNodeMatchCriteria(), subEle);
                break;
            case SPECIFIC_TIERS:
                if(ArrayUtils.isEmpty(infra.getComponentIds()))
                    throw new IllegalObjectStateException("No tier is associated with the health rule: " + policy.getName());
                appendAppComponents(subEle, infra.getComponentIds());
                break;
        }
    }

    /**
     * Writes error criteria. SPECIFIC writes error ids through the same helper used for ADD ids,
     * ERRORS_OF_SPECIFIC_TIERS writes tier components, and CUSTOM writes a name match. No
     * emptiness check is made here, unlike the transaction and infrastructure writers.
     */
    private void appendAffectedErrors(PolicyTemplate policy, Element element) throws ServerException
    {
        Element subEle = xmlWriter.createElement("affected-errors-match-criteria", element);
        ErrorsAffectedEntityMatchCriteria error = (ErrorsAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", error.getType());

        switch (error.getType()) {
            default:
                break;
            case SPECIFIC:
                appendADDs(subEle, error.getErrorIds());
                break;
            case ERRORS_OF_SPECIFIC_TIERS:
                appendAppComponents(subEle, error.getComponentIds());
                break;
            case CUSTOM:
                appendStringMatch(error.getNameMatchCriteria(), subEle);
                break;
        }
    }

    /**
     * Applies the same checks and output as the infrastructure writer, but under the overall
     * element. On import the type text is parsed with the infrastructure type enum.
     */
    private void appendOverallAffectedEntity(PolicyTemplate policy, Element element) throws ServerException
    {
        Element subEle = xmlWriter.createElement("overall-affected-entities-match-criteria", element);
        OverallAffectedEntityMatchCriteria overall = (OverallAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", overall.getType());
        switch(overall.getType()) {
            default:
                break;
            case NODES:
                switch(overall.getNodeMatchCriteria().getType()) {
                    case SPECIFC:
                        if(ArrayUtils.isEmpty(overall.getNodeMatchCriteria().getNodeIds()))
                            throw new IllegalObjectStateException("No node is associated with the health rule: " + policy.getName());
                    default:
                        break;

                }
                appendNodeMatchCriteria(overall.getNodeMatchCriteria(), subEle);
                break;
            case SPECIFIC_TIERS:
                if(ArrayUtils.isEmpty(overall.getComponentIds()))
                    throw new IllegalObjectStateException("No tier is associated with the health rule: " + policy.getName());
                appendAppComponents(subEle, overall.getComponentIds());
                break;
        }
    }

    /**
     * Writes business-transaction criteria. SPECIFIC needs transaction ids and
     * BTS_OF_SPFICIC_TIERS needs tier ids; if either list is null or empty,
     * IllegalObjectStateException is thrown with the policy name. CUSTOM writes a name match, and
     * other types write only the type.
     */
    private void appendAffectedBT(PolicyTemplate policy, Element element) throws ServerException
    {
        Element subEle = xmlWriter.createElement("affected-bt-match-criteria", element);
        BTAffectedEntityMatchCriteria btCriteria = (BTAffectedEntityMatchCriteria) policy.getAffectedEntityDefinitionRule();
        xmlWriter.addTextNode(subEle, "type", btCriteria.getType());
        switch(btCriteria.getType()) {
            default:
                break;
            case SPECIFIC:
                if(ArrayUtils.isEmpty(btCriteria.getBusinessTransactionIds()))
                    throw new IllegalObjectStateException("NO BT is associated with the health rule: " + policy.getName());
                // Import expects each entry here to carry a transaction name as its text and a
                // tier name in an application-component attribute, and resolves both back to ids.
                appendAffectedBTs(subEle, btCriteria.getBusinessTransactionIds());
                break;
            case BTS_OF_SPFICIC_TIERS:
                if(ArrayUtils.isEmpty(btCriteria.getComponentIds()))
                    throw new IllegalObjectStateException("No tier is associated with the health rule: " + policy.getName());
                appendAppComponents(subEle, btCriteria.getComponentIds());
                break;
            case CUSTOM:
                appendStringMatch(btCriteria.getNameMatch(), subEle);
                break;
        }
    }
    /**
     * Writes an application-components element with one entry per tier id, produced by
     * appendComponentName. Null or empty ids write nothing, not even the container.
     */
    private void appendAppComponents(Element element, long[] compIds) throws ServerException
    {
        if(compIds != null && compIds.length > 0)
        {
            Element componentsEle = xmlWriter.createElement("application-components", element);
            for(long compId : compIds)
            {
                appendComponentName(componentsEle, compId);
            }
        }
    }

    /**
     * Leaves the policy's criteria unchanged when the affected-entities-match-criteria child is
     * missing. Otherwise every known child is looked up in advance, and the first non-null one in
     * the chain below decides the criteria. A container that is empty, or holds only unrecognised
     * children, throws ConfigImportException.
     */
    @Override
    public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder adHocErrorCollector) throws ServerException
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, PolicyTemplate.class);
        PolicyTemplate policy = (PolicyTemplate) object;
        Element element = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "affected-entities-match-criteria");
        if (element != null)
        {
            Element btElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-bt-match-criteria");
            Element jmxElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-jmx-match-criteria");
            Element otherElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "other-affected-entities-match-criteria");
            Element infraElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-infra-match-criteria");
            Element errorsElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-errors-match-criteria");
            Element addElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-add-match-criteria");
            Element infoPointElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-info-point-match-criteria");
            Element mobileApplicationElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-mobile-application-match-criteria"); 
            Element backendElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-backend-match-criteria"); 
            Element dbServerElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-db-server-match-criteria");
            Element simElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "affected-sim-match-criteria");
            Element overallElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, "overall-affected-entities-match-criteria");
            APolicyAffectedEntityMatchCriteria criteria = null;
            // The order only matters when several children are present. For example, a container
            // holding both a JMX element and an errors element yields JMX criteria, and the errors
            // element is ignored.
            if(btElement != null)
            {
               criteria = createAffectedBT(btElement, policy);
            }
            else if(jmxElement != null)
            {
                criteria = createAffectedJMX(jmxElement, policy);
            }
            else if(infraElement != null)
            {
                criteria = createAffectedInfra(infraElement, policy);
            }
            else if(errorsElement != null)
            {
                criteria = createAffectedErrors(errorsElement, policy);
            }
            else if(overallElement != null)
            {
                criteria = createOverallAffectedEntity(overallElement, policy);
            }
            else if(addElement != null) {
                criteria = createADDAffectedEntity(addElement, policy);
            }
            else if (backendElement != null) {
            	criteria = createBackendAffectedEntity(backendElement, policy);
            }
            else if (infoPointElement != null) {
            	criteria = createInfoPointAffectedEntity(infoPointElement, policy);
            }
            else if(mobileApplicationElement != null) {
            	criteria = createMobileApplicationAffectedEntity(mobileApplicationElement, policy);
            }
            else if (dbServerElement != null) {
                criteria = createDBServerAffectedEntity(dbServerElement, policy);
            }
            else if (simElement != null) {
                criteria = createSimAffectedEntity(simElement, policy);
            }
            else if(otherElement != null)
            {
                OtherAffectedEntityMatchCriteria otherCriteria = new OtherAffectedEntityMatchCriteria();
                otherCriteria.setAffectedEntity(getEntityDefinition(otherElement));
                criteria = otherCriteria;
            }
            if(criteria == null)
                throw new ConfigImportException(NO_ENTITY_MATCH_MESSAGE);
            // Assigned only after a criteria was built, so any exception from a reader leaves the
            // policy's previous criteria in place.
            policy.setAffectedEntityDefinitionRule(criteria);
        }
    }

    /**
     * Builds info-point criteria from the type text; missing or unrecognised text makes valueOf
     * throw, and the exception propagates. NAME_MATCH reads a string match, SPECIFIC_INFO_POINTS
     * reads the ids, and other types keep only the type.
     */
    private APolicyAffectedEntityMatchCriteria createInfoPointAffectedEntity(Element infoPointElement, PolicyTemplate policy) throws ServerException {
    	InfoPointAffectedEntityMatchCriteria infoPoint = new InfoPointAffectedEntityMatchCriteria();
		infoPoint.setMatchCriteriaType(InfoPointAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(infoPointElement, "type")));
		switch(infoPoint.getMatchCriteriaType()) {
		case NAME_MATCH:
			infoPoint.setNameMatchCriteria(getStringMatch(infoPointElement));
			break;
        case SPECIFIC_INFO_POINTS:
        	infoPoint.setInfoPointIds(getInfoPointIds(infoPointElement));
			break;
		default:
			break;
		}
		return infoPoint;
	}

	/**
	 * Follows the same pattern as the info-point reader: the type decides whether a name match or
	 * mobile application ids are read.
	 */
	private APolicyAffectedEntityMatchCriteria createMobileApplicationAffectedEntity(Element mobileApplicationElement, PolicyTemplate policy) throws ServerException {
        MobileApplicationEntityMatchCriteria mobileApplication = new MobileApplicationEntityMatchCriteria();
        mobileApplication.setType(MobileApplicationEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(mobileApplicationElement, "type")));
        switch (mobileApplication.getType()) {
        case NAME_MATCH:
        	mobileApplication.setNameMatch(getStringMatch(mobileApplicationElement));
        	break;
        case SPECIFIC_MOBILE_APPLICATIONS:
        	mobileApplication.setMobileApplicationIds(getMobileApplicationIds(mobileApplicationElement));
        	break;
        default:
            break;
        }
        return mobileApplication;
	}

    /**
     * Validates the whole element before filling the result. Each problem adds a line to one
     * message: a missing or unrecognised type, an unrecognised db-server-type, and each blank or
     * non-numeric server id. Any problem throws a single IllegalObjectStateException listing them
     * all. The server type and id list are optional; when absent the server type stays null and
     * the ids are not set.
     */
    private DBServerAffectedEntityMatchCriteria createDBServerAffectedEntity(Element dbServerElement, PolicyTemplate policy) throws ServerException {
        DBServerAffectedEntityMatchCriteria dbServerEntity = new DBServerAffectedEntityMatchCriteria();
        String typeTag = XMLParseUtility.getTextForTagForElement(dbServerElement, "type");
        String dbServerTag = XMLParseUtility.getTextForTagForElement(dbServerElement, "db-server-type");
        Element serverList = XMLParseUtility.getFirstDirectChildUnderWithName(dbServerElement, "db-server-id-list");
        List<Element> serverItems = null;
        if (serverList != null){
            serverItems = XMLParseUtility.getListOfDirectSiblingsUnderWithName(serverList, "db-server-id");
        }
        boolean valid = true;
        DBServerType dbServerType = null;
        DBServerAffectedEntityMatchCriteriaType criteriaType = null;
        long[] serverIds = null;
        StringBuffer errorMessageBuilder = new StringBuffer();
        // isEmpty lets whitespace-only type text through to valueOf, where it fails and is
        // reported as invalid rather than empty.
        if(StringUtils.isEmpty(typeTag))
        {
            errorMessageBuilder.append(String.format(EMPTY_TAG_MESSAGE, DB_SERVER_ENTITY, "type"));
            valid = false;
        } 
        else
        {
            try
            {
                criteriaType = DBServerAffectedEntityMatchCriteriaType.valueOf(typeTag);
            }
            catch(IllegalArgumentException iae)
            {
                errorMessageBuilder.append(String.format(INVALID_TAG_MESSAGE, DB_SERVER_ENTITY, "type", typeTag));
                valid = false;
            }
        }
        // Blank server type text is treated as absent rather than as an error.
        if (StringUtils.isNotBlank(dbServerTag))
        {
            try 
            {
                dbServerType = DBServerType.valueOf(dbServerTag);
            } 
            catch (IllegalArgumentException iae)
            {
                errorMessageBuilder.append(String.format(INVALID_TAG_MESSAGE, "db-server-type", DB_SERVER_ENTITY, dbServerTag));
                valid = false;
            }
        }
        if (CollectionUtils.isNotEmpty(serverItems))
        {
            // Sized to the item count. idx advances only when an id parses, but any failed item
            // marks the element invalid and leads to a throw, so a stored array is always fully
            // filled. For ids 7 and 9 it becomes {7, 9}.
            serverIds = new long[serverItems.size()];
            int idx = 0;
            for (Element element : serverItems)
            {
                String serverId = null;
                try
                {
                    serverId = element.getTextContent();
                    if (StringUtils.isNotBlank(serverId))
                    {
                        // Long.valueOf rejects surrounding whitespace and out-of-range values with
                        // NumberFormatException, which is caught below and reported with the raw
                        // text.
                        serverIds[idx++] = Long.valueOf(serverId);
                    }
                    else
                    {
                        errorMessageBuilder.append(String.format(EMPTY_TAG_MESSAGE, DB_SERVER_ENTITY, "db-server-id"));
                        valid = false;
                    }
                }
                catch (NumberFormatException nex)
                {
                    errorMessageBuilder.append(String.format(INVALID_TAG_MESSAGE, "db-server-id", DB_SERVER_ENTITY, serverId));
                    valid = false;
                }
            }
        }
        if (valid)
        {
            dbServerEntity.setType(criteriaType);
            dbServerEntity.setDbServerType(dbServerType);
            if (serverIds != null)
            {
                dbServerEntity.setDbServerIds(serverIds);
            }
        }
        else
        {
            throw new IllegalObjectStateException(errorMessageBuilder.toString());
        }
        return dbServerEntity;
    }

    /**
     * Validates Sim criteria the same way as the database-server reader: a required type and
     * optional machine ids, with every problem collected into one IllegalObjectStateException
     * message.
     */
    private SimAffectedEntityMatchCriteria createSimAffectedEntity(Element simElement, PolicyTemplate policy) throws ServerException {
        SimAffectedEntityMatchCriteria simEntity = new SimAffectedEntityMatchCriteria();
        String typeTag = XMLParseUtility.getTextForTagForElement(simElement, "type");
        Element machineList = XMLParseUtility.getFirstDirectChildUnderWithName(simElement, "sim-machine-id-list");
        List<Element> machineIds = null;
        if (machineList != null)
        {
            machineIds = XMLParseUtility.getListOfDirectSiblingsUnderWithName(machineList, "sim-machine-id");
        }
        SimAffectedEntityMatchCriteriaType criteriaType = null;
        StringBuffer errorMessageBuilder = new StringBuffer();
        long[] machineInstanceIds = null;
        boolean valid = true;
        if(StringUtils.isEmpty(typeTag))
        {
            errorMessageBuilder.append(String.format(EMPTY_TAG_MESSAGE, SIM_SERVER_ENTITY, "type"));
            valid = false;
        }
        else
        {
            try
            {
                criteriaType = SimAffectedEntityMatchCriteriaType.valueOf(typeTag);
            }
            catch(IllegalArgumentException iae)
            {
                errorMessageBuilder.append(String.format(INVALID_TAG_MESSAGE, SIM_SERVER_ENTITY, "type", typeTag));
                valid = false;
            }
        }
        // Every item is checked, so one message can report several problems. For sim-machine-id
        // values 3, blank and x, the blank entry adds an empty-tag line, x adds an invalid-tag
        // line, and the method throws with both.
        if (CollectionUtils.isNotEmpty(machineIds))
        {
            machineInstanceIds = new long[machineIds.size()];
            int idx = 0;
            for (Element element : machineIds)
            {
                String machineId = null;
                try
                {
                    machineId = element.getTextContent();
                    if (StringUtils.isNotBlank(machineId))
                    {
                        machineInstanceIds[idx++] = Long.valueOf(machineId);
                    }
                    else
                    {
                        errorMessageBuilder.append(String.format(EMPTY_TAG_MESSAGE, SIM_SERVER_ENTITY, "sim-machine-id"));
                        valid = false;
                    }
                }
                catch (NumberFormatException nex)
                {
                    errorMessageBuilder.append(String.format(INVALID_TAG_MESSAGE, "sim-machine-id", SIM_SERVER_ENTITY, machineId));
                    valid = false;
                }
            }
        }
        if (valid)
        {
            simEntity.setType(criteriaType);
            // Tier components are read for every type, while export writes them only for
            // MACHINES_OF_SPECIFIC_TIER.
            simEntity.setComponentIds(getAppComponents(simElement));
            if (machineInstanceIds != null)
            {
                simEntity.setMachineInstanceIds(machineInstanceIds);
            }
        }
        else
        {
            throw new IllegalObjectStateException(errorMessageBuilder.toString());
        }
        return simEntity;
	}

	/**
	 * Builds backend criteria. The type decides between reading a name match and reading backend
	 * ids. Identifying properties, custom backend types and exit point types are then read for
	 * every type, just as the writer writes them.
	 */
	private APolicyAffectedEntityMatchCriteria createBackendAffectedEntity(Element backendElement, PolicyTemplate policy) throws ObjectNotFoundException, IllegalObjectStateException {
		BackendAffectedEntityMatchCriteria backendCriteria = new BackendAffectedEntityMatchCriteria();
		backendCriteria.setType(BackendAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(backendElement, "type")));
		switch (backendCriteria.getType()) {
		case NAME_MATCH:
			backendCriteria.setNameMatchCriteria(getStringMatch(backendElement));
			break;
		case SPECIFIC_BACKENDS:
			backendCriteria.setBackendIds(getBackendIds(backendElement));
		default:
			break;
		}
		backendCriteria.setIdentifyingPropertiesMatchCriteria(getNameValueMatchCriteria(backendElement));
		backendCriteria.setCustomBackendTypes(getStringArray(backendElement,"custom-backend-types", "custom-backend-type"));
		backendCriteria.setTransactionExitPointTypes(getStringArray(backendElement,"transaction-exit-point-types", "transaction-exit-point-type"));
		return backendCriteria;
	}

	/**
	 * Never returns null: a missing list element or a list with no entries gives an empty array.
	 * Otherwise it returns one criteria per entry in document order, each holding that entry's
	 * name text and string match.
	 */
	private NameValueMatchCriteria[] getNameValueMatchCriteria(
			Element backendElement) {
		Element element = XMLParseUtility.getFirstDirectChildUnderWithName(
				backendElement, "name-value-match-criteria-list");
		if (element == null)
			return new NameValueMatchCriteria[0];
		List<Element> nameValueList = XMLParseUtility
				.getListOfDirectSiblingsUnderWithName(element, "name-value-match-criteria");
		if (nameValueList == null || nameValueList.isEmpty())
			return new NameValueMatchCriteria[0];
		NameValueMatchCriteria[] criterias = new NameValueMatchCriteria[nameValueList.size()];
		int i = 0;
		for (Element e : nameValueList) {
			NameValueMatchCriteria criteria = new NameValueMatchCriteria();
			criteria.setName(XMLParseUtility.getTextForTagForElement(e, "name"));
			criteria.setValueMatchCriteria(getStringMatch(e));
			criterias[i] = criteria;
			i++;
		}
		return criterias;
	}

	/**
	 * Builds ADD criteria. The type picks which reference data is read, and the ADD type list is
	 * read for every type, matching the writer.
	 */
	private APolicyAffectedEntityMatchCriteria createADDAffectedEntity(Element addElement, PolicyTemplate policy) throws ServerException {
		ApplicationDiagnosticDataMatchCriteria addCriteria = new ApplicationDiagnosticDataMatchCriteria();
        addCriteria.setMatchCriteriaType(ApplicationDiagnosticDataMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(addElement,
                "type")));
        switch(addCriteria.getMatchCriteriaType()) {
            case NAME_MATCH:
                addCriteria.setNameMatchCriteria(getStringMatch(addElement));
                break;
            case SPECIFIC_ADDS:
                addCriteria.setAddIds(getADDIds(addElement));
                break;
            case SPECIFIC_TIERS:
                addCriteria.setComponentIds(getAppComponents(addElement));
                break;
            case SPECIFIC_MOBILE_APPLICATIONS:
            	addCriteria.setMobileApplicationIds(getMobileApplicationIds(addElement));
            default:
                break;
        }
        addCriteria.setApplicationDiagnosticDataTypes(getStringArray(addElement, "add-types", "add-type"));
		return addCriteria;
	}

	/**
	 * Builds overall criteria using the infrastructure type enum. NODES reads node criteria,
	 * SPECIFIC_TIERS reads tier ids, and other types keep only the type.
	 */
	private OverallAffectedEntityMatchCriteria createOverallAffectedEntity(Element overallElement,
            PolicyTemplate policy) throws ServerException
    {
        OverallAffectedEntityMatchCriteria overallCriteria = new OverallAffectedEntityMatchCriteria();
        overallCriteria.setType(InfrastructureAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(overallElement,
                "type")));
        switch(overallCriteria.getType()) {
            default:
                break;
            case NODES:
                overallCriteria.setNodeMatchCriteria(getNodeMatchCriteria(overallElement));
                break;
            case SPECIFIC_TIERS:
                overallCriteria.setComponentIds(getAppComponents(overallElement));
                break;
        }
        return overallCriteria;
    }

    /**
     * Builds error criteria. Unlike the other readers, it checks for a null type first and throws
     * ConfigImportException with a readable message. Non-null text that is not a constant name
     * still makes valueOf throw IllegalArgumentException.
     */
    private ErrorsAffectedEntityMatchCriteria createAffectedErrors(Element errorsElement, PolicyTemplate policy) throws ServerException
    {
        ErrorsAffectedEntityMatchCriteria errorCriteria = new ErrorsAffectedEntityMatchCriteria();
        String type = XMLParseUtility.getTextForTagForElement(errorsElement, "type");
        if (type == null)
        {
            throw new ConfigImportException("Could not import the config since errors affected match " +
                    "criteria element does not have type in it.");
        }
        errorCriteria.setType(ErrorsAffectedEntityMatchCriteriaType.valueOf(type));
        switch(errorCriteria.getType())
        {
            default:
                break;
            case SPECIFIC:
                errorCriteria.setErrorIds(getADDIds(errorsElement));
                break;
            case ERRORS_OF_SPECIFIC_TIERS:
                errorCriteria.setComponentIds(getAppComponents(errorsElement));
                break;
            case CUSTOM:
                errorCriteria.setNameMatchCriteria(getStringMatch(errorsElement));
        }
        return errorCriteria;
    }

    /**
     * Infrastructure counterpart of the overall reader. It uses the same type enum and the same
     * NODES and SPECIFIC_TIERS handling, but produces an
     * InfrastructureAffectedEntityMatchCriteria.
     */
    private InfrastructureAffectedEntityMatchCriteria createAffectedInfra(Element infraElement, PolicyTemplate policy) throws ServerException
    {
        InfrastructureAffectedEntityMatchCriteria infra = new InfrastructureAffectedEntityMatchCriteria();
        infra.setType(InfrastructureAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(infraElement, "type")));
        switch(infra.getType()) {
            default:
                break;
            case NODES:
                infra.setNodeMatchCriteria(getNodeMatchCriteria(infraElement));
                break;
            case SPECIFIC_TIERS:
                infra.setComponentIds(getAppComponents(infraElement));
                break;
        }
        return infra;
    }

    /**
     * Reads every JMX part whatever the type. The metric path prefix is read first because
     * getJmxMatchCriteria needs it alongside the element.
     */
    private JMXAffectedEntityMatchCriteria createAffectedJMX(Element jmxElement, PolicyTemplate policy) throws ServerException
    {
        JMXAffectedEntityMatchCriteria jmx = new JMXAffectedEntityMatchCriteria();
        jmx.setType(JMXAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(jmxElement, "type")));
        String metricPath = XMLParseUtility.getTextForTagForElement(jmxElement, "metric-path-prefix");
    	jmx.setMetricPathPrefix(metricPath);
    	jmx.setComponentIds(getComponentIds(jmxElement));
    	jmx.setNodeMatchCriteria(getNodeMatchCriteria(jmxElement));
        jmx.setJmxMatchCriteria(getJmxMatchCriteria(metricPath, jmxElement));
        return jmx;
    }

    /**
     * Builds transaction criteria. For SPECIFIC, names are resolved to ids through
     * getRelevantSpecificBTIds, so the result depends on which transactions exist in the target
     * application at import time.
     */
    private BTAffectedEntityMatchCriteria createAffectedBT(Element btElement, PolicyTemplate policy)
            throws ServerException
    {
        BTAffectedEntityMatchCriteria btCriteria = new BTAffectedEntityMatchCriteria();
        btCriteria.setType(BTAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(btElement, "type")));
        switch(btCriteria.getType()) {
            default:
                break;
            case SPECIFIC:
                btCriteria.setBusinessTransactionIds(getRelevantSpecificBTIds(btElement));
                break;
            case BTS_OF_SPFICIC_TIERS:
                btCriteria.setComponentIds(getAppComponents(btElement));
                break;
            case CUSTOM:
                btCriteria.setNameMatch(getStringMatch(btElement));
        }
        return btCriteria;
    }

    /**
     * Resolves each business-transaction entry by its tier name attribute and its transaction name
     * text. Entries whose tier is not found are skipped, and one name may match several
     * transactions, all of which are kept. The result can therefore be shorter or longer than the
     * entry list, or empty. For example, with one entry naming an unknown tier and another
     * matching two transactions, the result holds two ids.
     */
    private long[] getRelevantSpecificBTIds(Element element) throws ServerException{
        Collection<Element> btEles = XMLParseUtility.getListofElements(element, "business-transactions", "business-transaction");
        List<Long> btIds = new ArrayList<Long>();
        for(Element bt: btEles) {
            String btName = bt.getTextContent();
            String btComp = bt.getAttribute("application-component");
            // The tier lookup is scoped to the current application's id, so it returns the -1
            // tested below when the name is unknown there.
            long appCompId = appComponentManager.getApplicationComponentIdByName(getApplicationId(), btComp);
            // skip business transactions whose tier is not known in this application
            if (appCompId == -1) continue;
            Collection<BusinessTransaction> bts = btService
                    .getBusinessTransactionsByNameForComponent(appCompId, btName);
            if(bts != null && !bts.isEmpty())
                for(BusinessTransaction businessTransaction : bts) {
                    btIds.add(businessTransaction.getId());
                }
        }
        // Unboxes the collected ids; an empty list gives an empty array, not null.
        return ArrayUtils.toPrimitive(btIds.toArray(new Long[0]));
    }

    /**
     * Reads tier ids from the same application-components container that appendAppComponents
     * writes.
     */
    private long[] getAppComponents(Element element) throws ServerException
    {
        return getAppComponentIds(element, "application-components");
    }

}
