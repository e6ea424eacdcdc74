/*
 * Maps one application row (discriminator "APM") whose workflows, environment properties and
 * component visualization travel to and from an Application DTO. doFromDTO resolves the deploy and
 * undeploy workflow ids through the entity manager and checks that each belongs to this
 * application, then stores the visualization as XML text and the properties as one serialized
 * string; populate reverses this and parses both text columns again on every call. The static
 * helpers run JPQL and native SQL counts and EUM-related id lookups scoped by account. toProto
 * copies identity, EUM flags and creator into a protobuf message.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentRelationship;
import com.fenvetra.ee.controller.api.dto.ApplicationVisualization;
import com.fenvetra.ee.controller.api.dto.EUMEnabledInfo;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.FlushModeType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Query;
import javax.persistence.Transient;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

/**
 * <p>Stores data about what type of application is this, what deploy/undeploy workflow are needed, what tiers are there, nodes etc.</p>
 */
@Entity
@EntityListeners(MetadataChangeListenerProxy.class)
@DiscriminatorValue("APM")
@MappedEntityType(value = EntityType.APPLICATION)
public class ApplicationEntity extends BaseApplicationEntity<Application> {

    private static final long serialVersionUID = 1L;

    /**
     * JPQL run by getComponents; its results go into a named Hibernate query cache region so
     * repeated lookups for the same application id can be served from that cache.
     */
    private static final String FIND_ALL_APP_COMPONENTS =
        "select e from ApplicationComponentEntity e where e.application.id = :applicationId";

    private static final String COUNT_APPLICATIONS_FOR_ACCOUNT =
            "select count(*) from ApplicationEntity e where e.account.id = :accountId";

    private static final String COUNT_APP_COMPONENTS_FOR_APP =
	        "select count(*) from ApplicationComponentEntity ac where ac.application.id = :applicationId";
    
    public final static String DB_APP_NAME = "Database Monitoring";

    /**
     * Marker searched for as a plain substring of the raw environment properties text in
     * getEUMEnabledInfoForAllApplicationsInAccount, so an application counts as IoT even when its
     * EUM IoT flag is off.
     */
    public final static String IOT_APP_PROPERTY = "IotApplication";

    public final static String CLOUD_MONITORING_APP_NAME = "Cloud Monitoring";

	/**
	 * Lazy and nullable; setDeployWorkflow assigns it only after checking that the workflow's
	 * application id equals this entity's id.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "deploy_workflow_id" , nullable = true)
	private WorkflowEntity deployWorkflow;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "undeploy_workflow_id" , nullable = true)
	private WorkflowEntity undeployWorkflow;

	/**
	 * Not persisted: getEnvironmentProperties parses the environmentProperties column into this
	 * map on first use and then returns the map on later calls.
	 */
	@Transient
    private Map<String, String> envProperties;

    /**
     * Persisted serialized form of the properties, written by setEnvironmentProperties through
     * NameValuePairConverter.DEFAULT_CONVERTER.
     */
    @Column(name = "environment_properties")
    private String environmentProperties;

	/**
	 * Holds XML shaped as a visualization root with one component-relationship element per pair,
	 * written by setVisualization and parsed back by getVisualization.
	 */
	private String visualization;

    /**
     * Primitive column, so it reads as 0 until a value is stored.
     */
    @Column(name = "eum_fake_component_id")
	private long eumFakeComponentId;

    @Column(name = "eum_fake_node_id")
	private long eumFakeNodeId;

    public ApplicationEntity() {
    }

	public Collection<ApplicationComponentEntity> getComponents() {
        // Takes its entity manager from ThreadLocalEntityManager instead of a parameter, unlike
        // the static helpers below, and runs a fresh query on every call.
        Query query = ThreadLocalEntityManager.getEntityManager().createQuery(FIND_ALL_APP_COMPONENTS);
        query.setParameter("applicationId", getId());
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "custom.FindAllAppComponentsRegion");

        return query.getResultList();
    }

    /**
     * The column text is parsed at most once per entity instance; every later call returns the
     * same map object.
     */
    public Map<String, String> getEnvironmentProperties() {
        if (this.envProperties != null) {
            return this.envProperties;
        }

        this.envProperties = NameValuePairConverter.DEFAULT_CONVERTER.parseNameValuePairsAsMap(this.environmentProperties);
        return this.envProperties;
    }

    public void setEnvironmentProperties(NameValuePair[] environmentProperties) {
        this.environmentProperties = NameValuePairConverter.DEFAULT_CONVERTER
                    .convertToStringFormat(environmentProperties);
    }


	/**
	 * @return the deployWorkflow
	 */
	public WorkflowEntity getDeployWorkflow() {
		return deployWorkflow;
	}

	/**
	 * A zero id or an unsaved entity (null id) leaves the current link unchanged. An id that find
	 * cannot resolve overwrites the link with null. A workflow owned by another application is
	 * assigned first and then rejected with IllegalArgumentException.
	 */
	private void setDeployWorkflow(long deployWorkflowId, EntityManager entityManager) {
		if (deployWorkflowId == 0L || getId() == null) {
			return;
		}
		
		deployWorkflow = entityManager.find(WorkflowEntity.class, deployWorkflowId);
		if (deployWorkflow == null) {
			return;
		}

		if (!deployWorkflow.getApplication().getId().equals(getId())) {
			throw new IllegalArgumentException("Deploy workflow of id:" + deployWorkflowId + " is not present in the application");
		}
	}

	/**
	 * @return the unDeployWorkflow
	 */
	public WorkflowEntity getUndeployWorkflow() {
		return undeployWorkflow;
	}

	/**
	 * @param unDeployWorkflowId
	 *            the id of the unDeployWorkflow to set
	 */
	private void setUnDeployWorkflow(long unDeployWorkflowId,
			EntityManager entityManager) {
		// Applies the same rules as setDeployWorkflow to the undeploy link: zero id or null entity
		// id changes nothing, an unknown id clears the link, and a foreign workflow throws after
		// being assigned.
		if (unDeployWorkflowId == 0L || getId() == null) {
			return;
		}
		
		undeployWorkflow = entityManager.find(WorkflowEntity.class, unDeployWorkflowId);
		if (undeployWorkflow == null) {
			return;
		}

		if (!undeployWorkflow.getApplication().getId().equals(getId())) {
			throw new IllegalArgumentException("Undeploy workflow of id:" + unDeployWorkflowId + " is not present in the application");
		}
	}

	/**
	 * Builds a new object from the stored XML on each call. A null column returns null, and a root
	 * with no relationship elements returns a visualization whose relationships were never set.
	 * Any parse failure is logged at SEVERE with the whole XML and rethrown as a RuntimeException.
	 */
	public ApplicationVisualization getVisualization() {
        if (visualization == null) {
            return null;
        }

        try {
            ApplicationVisualization visualizationObj = new ApplicationVisualization();
            Document doc = XMLParseUtility.getXmlDocumentFromString(visualization);
            // Collects the component-relationship elements under the root element through
            // getListOfDirectSiblingsUnderWithName.
            List<Element> relationshipNodes = XMLParseUtility.getListOfDirectSiblingsUnderWithName(doc.getDocumentElement(), "component-relationship");

            if (relationshipNodes == null || relationshipNodes.size() == 0) {
                return visualizationObj;
            } else {
                ApplicationComponentRelationship []relationships = new ApplicationComponentRelationship[relationshipNodes.size()];

                for (int i = 0; i < relationshipNodes.size(); i++) {
                    Map<String, String> attrs = XMLParseUtility.getAttributeMapForElement(relationshipNodes.get(i));
                    relationships[i] = new ApplicationComponentRelationship();
                    // Attributes component1Id="4" component2Id="9" yield a relationship (4, 9). A
                    // missing or non-numeric attribute makes Long.parseLong throw, which the catch
                    // below turns into a RuntimeException.
                    relationships[i].setComponent1Id(Long.parseLong(attrs.get("component1Id")));
                    relationships[i].setComponent2Id(Long.parseLong(attrs.get("component2Id")));

                }

                visualizationObj.setApplicationComponentRelationships(relationships);
            }

            return visualizationObj;
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error parsing visualization XML:\n" + visualization, t);
            throw new RuntimeException("Error parsing visualization XML: " + visualization);
        }
    }

    /**
     * Null input keeps the existing XML. A visualization with no relationships is stored as an
     * empty visualization element, which getVisualization reads back as an empty object. The
     * attribute values are numeric ids, so no escaping is applied.
     */
    public void setVisualization(ApplicationVisualization visualizationObj) {
        // if null, do nothing
        if (visualizationObj != null) {
            StringBuilder xml = new StringBuilder("<visualization>");

            ApplicationComponentRelationship[] relationships = visualizationObj.getApplicationComponentRelationships();
            if (relationships != null) {
                for (ApplicationComponentRelationship relationship : relationships) {
                    xml.append("\t<component-relationship component1Id=\"" + relationship.getComponent1Id() + "\" component2Id=\"" +
                            relationship.getComponent2Id() + "\"/>");
                }
            }

            xml.append("</visualization>");
            visualization = xml.toString();
        }
    }

    @Override
    public long getConfigChangeTimestamp() {
        // Requires a non-null application configuration; the timestamp comes from that
        // configuration.
        return getApplicationConfiguration().getConfigChangeTimestamp();
    }

	@Override
    protected void doFromDTO(Application dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Base-class fields are copied first; the fields specific to this class follow.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

        // A zero workflow id in the DTO leaves the existing link in place rather than clearing it.
        setDeployWorkflow(dto.getDeployWorkflowId(), entityManager);
        setUnDeployWorkflow(dto.getUndeployWorkflowId(), entityManager);
        setVisualization(dto.getVisualization());
        // Overwrites the persisted properties string.
        setEnvironmentProperties(dto.getEnvironmentProperties());
		setEumAppName(dto.getEumAppName());
    }

    @Override
    protected Application doToDTO() {
		// Starts from an empty DTO so that populate supplies every field.
		Application application = new Application();
		populate(application);
		return application;
    }
	
	@Override
	public void populate(Application application) {
		super.populate(application);
		// A workflow id is written only when the link exists; otherwise the DTO keeps its default
		// value.
		if (deployWorkflow != null) {
			application.setDeployWorkflowId(deployWorkflow.getId());
		}
		if (undeployWorkflow != null) {
			application.setUndeployWorkflowId(undeployWorkflow.getId());
		}
        // Parses the XML again, so malformed stored XML makes DTO conversion throw.
        application.setVisualization(getVisualization());
        // Parses the raw column instead of the cached envProperties map.
        application.setEnvironmentProperties(NameValuePairFieldUtil.parseAndInternNameValuePairs(this.environmentProperties));
		application.setEumAppName(getEumAppName());
	}

    /**
     * With COMMIT flush mode the query does not require pending changes to be flushed first, so
     * applications not yet flushed in this persistence context may be left out of the count.
     */
    public static long countApplicationsForAccount(long accountId, EntityManager entityManager) {
        Query query = entityManager.createQuery(COUNT_APPLICATIONS_FOR_ACCOUNT);
        query.setParameter("accountId", accountId);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        return ((Number) query.getSingleResult()).longValue();
    }

    /**
     * Same pattern as countApplicationsForAccount, with the count narrowed to int through
     * intValue.
     */
    public static int countApplicationComponentsForApplication(long applicationId, EntityManager entityManager) {
        Query query = entityManager.createQuery(COUNT_APP_COMPONENTS_FOR_APP);
        query.setParameter("applicationId", applicationId);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        return ((Number) query.getSingleResult()).intValue();
    }

    /**
     * Returns the account's applications whose EUM configuration has header injection enabled or
     * automatic set to true.
     */
    public static Collection<ApplicationEntity> getEUMCorrelationEnabledApplicationsForAccount(
            AccountEntity account, EntityManager em) {
        return em.createQuery("select a from ApplicationEntity a "
                + "where a.account = :account "
                + "and (a.applicationConfiguration.eumConfiguration.headerInjectionEnabled = true "
                + " or a.applicationConfiguration.eumConfiguration.automatic = true)").setParameter("account", account)
                .getResultList();
    }

    /**
     * Ids of EUM-enabled applications with no cloud application key, in accounts that have a cloud
     * license key and are neither deleted nor marked for purge. addScalar types the id column as
     * Long, so the list holds Long values whatever numeric type the driver returns.
     */
    public static Collection<Long> getUnregisteredEUMApplicationIds(EntityManager em) {
        final Query query = em.createNativeQuery("SELECT a.id "
                + "FROM application a join application_configuration ac "
                + " on a.application_configuration_id = ac.id join eum_configuration ec on ac.eum_configuration_id = ec.id "
                + "join account on a.account_id = account.id "
                + "where ec.enabled = 1 and ec.eum_cloud_application_key is null "
                + "and account.eum_cloud_license_key is not null "
                + "and account.deleted = 0 and account.marked_for_purge = 0;");

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", new LongType());

        final List<Long> resultList = query.getResultList();
        return resultList;
    }

    /**
     * Same joins and filters as getUnregisteredEUMApplicationIds except the null application key
     * check, so its result includes every id that method returns.
     */
    public static Collection<Long> getAllEUMEnabledApplicationsIds(EntityManager em) {
        final Query query = em.createNativeQuery("SELECT a.id "
                + "FROM application a join application_configuration ac "
                + " on a.application_configuration_id = ac.id join eum_configuration ec on ac.eum_configuration_id = ec.id "
                + "join account on a.account_id = account.id "
                + "where ec.enabled = 1 "
                + "and account.eum_cloud_license_key is not null "
                + "and account.deleted = 0 and account.marked_for_purge = 0;");

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", new LongType());

        final List<Long> resultList = query.getResultList();
        return resultList;
    }

    /**
     * Template applications are excluded. A null web, mobile or iot flag is treated as FALSE
     * before use.
     */
    public static Collection<EUMEnabledInfo> getEUMEnabledInfoForAllApplicationsInAccount(long accountId,
            EntityManager em) {

        // Get applications in this account
        final Query query =
                em.createQuery("select a.id, a.applicationConfiguration.eumConfiguration.enabled, "
                        + "a.applicationConfiguration.eumConfiguration.webEnabled, "
                        + "a.applicationConfiguration.eumConfiguration.mobileEnabled, "
                        + "a.applicationConfiguration.eumConfiguration.iotEnabled, "
                        + "a.environmentProperties "
                        + "from  ApplicationEntity a "
                        + "where a.template = false and a.account.id = :accountId ");
        query.setParameter("accountId", accountId);
        query.setHint("org.hibernate.cacheable", true);

        @SuppressWarnings("unchecked")
        List<Object[]> resultList = query.getResultList();
        List<EUMEnabledInfo> ret = new ArrayList<EUMEnabledInfo>(resultList.size());
        // Each row follows the select order: id, EUM enabled, web, mobile, IoT, raw environment
        // properties.
        for (Object[] objects : resultList) {
            Long id = (Long)objects[0];
            // Cast without a null check, so a null column reaches EUMEnabledInfo as null, unlike
            // the three flags below.
            Boolean eumEnabled = (Boolean)objects[1];
            Boolean webEnabled = Boolean.TRUE.equals(objects[2]);
            Boolean mobileEnabled = Boolean.TRUE.equals(objects[3]);
            Boolean iotEnabled = Boolean.TRUE.equals(objects[4]);
            String environmentProperties = (String) objects[5];

            // Example: an IoT flag that is null (so false) together with properties text
            // containing IotApplication gives true. Null text with a false flag gives false.
            boolean appHasIot = iotEnabled || (environmentProperties != null
                                && environmentProperties.contains(IOT_APP_PROPERTY));

            ret.add(new EUMEnabledInfo(id, eumEnabled, webEnabled, mobileEnabled, appHasIot));
        }

        return ret;
    }

    /**
     * Distinct ids of applications in the account that have at least one component; applications
     * with no components are absent.
     */
    public static Collection<Long> getApplicationsWithTiersInAccount(long accountId, EntityManager em) {

        // Get applications with tiers in this account
        final Query query = em.createQuery("select distinct ac.application.id from ApplicationComponentEntity ac  " +
                "where ac.application.account.id = :accountId ");

        query.setParameter("accountId", accountId);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);
        List<Long> resultList = query.getResultList();
        return resultList;
    }

    /**
     * Returns 0 if the id was never assigned.
     */
    public long getEumFakeComponentId() {
		return eumFakeComponentId;
	}

	public void setEumFakeComponentId(long eumFakeComponentId) {
		this.eumFakeComponentId = eumFakeComponentId;
	}

	public long getEumFakeNodeId() {
		return eumFakeNodeId;
	}

	public void setEumFakeNodeId(long eumFakeNodeId) {
		this.eumFakeNodeId = eumFakeNodeId;
	}

    /**
     * Requires a non-null id, name and account, because these are unboxed or passed straight to
     * the builder. Optional values are guarded, since protobuf builder setters reject null. EUM
     * flags are set only when both the configuration and its EUM configuration exist; rule
     * processing is set whenever the configuration exists.
     */
    public ApplicationProto.Application toProto() {
        ApplicationProto.Application.Builder builder = ApplicationProto.Application.newBuilder()
               .setId(getId())
               .setName(getName())
               .setAccount(getAccount().getId())
               .setEumFakeComponentId(getEumFakeComponentId())
               .setEumFakeNodeId(getEumFakeNodeId());
        // Leaves the field unset in the message when the value is null.
        if (getEumLastSynthEventId() != null) {
            builder.setEumLastSynthEventId(getEumLastSynthEventId());
        }
        if (getEumAppName() != null) {
            builder.setEumAppName(getEumAppName());
        }

        ApplicationConfigurationEntity configEntity = getApplicationConfiguration();
        if (configEntity != null) {
            EUMConfigurationEntity eumConfigEntity = configEntity.getEumConfiguration();
            if (eumConfigEntity != null) {
                builder.setEumEnabled(eumConfigEntity.isEnabled());
                builder.setEumMobileEnabled(eumConfigEntity.isMobileEnabled());
                builder.setEumWebEnabled(eumConfigEntity.isWebEnabled());
                builder.setEumIotEnabled(eumConfigEntity.isIotEnabled());
            }
            // Rules engine configuration
            builder.setRuleProcessingEnabled(configEntity.isRuleProcessingEnabled());
        }

        // Record who created the application, if known
        IdentityEntity createdByIdentityEntity = getCreatedBy();
        // The creator's name is copied only when a creator identity is recorded.
        if (createdByIdentityEntity != null) {
            builder.setCreatedBy(createdByIdentityEntity.getName());
        }

        ApplicationProto.Application proto = builder.build();
        return proto;
    }
}
