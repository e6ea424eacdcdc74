/*
 * Persists one machine in a compute center: its names, IP address, status, agent, OS type or
 * image, descriptor and owning account. A status change spreads to the application component nodes
 * queried for this machine: they are marked historical on stop, and their resolution timestamp is
 * refreshed on start, registration or initialization. The effective OS type comes from the image
 * when one is set, else from the explicit OS type. Setters depend on order: the compute center
 * must be set before a non-null image, and the image before the explicit OS type. The entity
 * converts to summary and full DTOs, a protobuf message, and a connector view that lets only the
 * IP address and some states be changed.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IComputeCenter;
import com.fenvetra.ee.connectors.entity.api.IImage;
import com.fenvetra.ee.connectors.entity.api.IMachine;
import com.fenvetra.ee.connectors.entity.api.IMachineDescriptor;
import com.fenvetra.ee.connectors.entity.api.MachineState;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.FlushModeType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

/**
 * Entity class to describe a single Machine Instance from a Machine Descriptor.
 */
@Entity
@EntityListeners(MetadataChangeListenerProxy.class)
@Table(name = "machine_instance")
@MappedEntityType(EntityType.MACHINE_INSTANCE)
public class MachineInstanceEntity extends AEntity<MachineInstance> implements IConnectorDTOTransformable<IMachine>, INamedEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Plain node lookup; lazy associations are loaded later, when first touched.
	 */
	private static final String FIND_ALL_APP_COMPONENT_NODES = "select e from ApplicationComponentNodeEntity e where e.machine.id = :machineInstanceId";

	/**
	 * Same filter, but join-fetches the node type, component and agent in one query, for callers
	 * that read node.getComponent() in a loop.
	 */
	private static final String FIND_ALL_APP_COMPONENT_NODES_PREFETCH_LAZY_ASSOCIATIONS = "select e from ApplicationComponentNodeEntity e left join fetch e.nodeType left join fetch e.applicationComponent left join fetch e.appAgent where e.machine.id = :machineInstanceId";

	/**
	 * Ids come from the row "machine_instance" of the table "sequence". With allocationSize 100
	 * the provider reserves 100 ids per read of that row.
	 */
	@TableGenerator(name = "machine_instance", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "machine_instance", allocationSize = 100)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "machine_instance")
	private Long id;

	@Column(name = "name", nullable = false)
	private String name;

	@Column(name = "internal_name", nullable = false)
	private String internalName;

	/**
	 * Kept in step with internalName by setInternalName; no other shown code writes it.
	 */
	@Column(name = "internal_name_sha1", nullable = false)
	private String sha1OfInternalName;

	@Column(name = "ip_address")
	private String ipAddress;

	@Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    private MachineInstanceStatus status;
	   
	/**
	 * cascade ALL saves and removes the agent with the machine. orphanRemoval deletes the old
	 * agent row when the field is replaced or set to null.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch=FetchType.LAZY, orphanRemoval = true)
	@JoinTable(name = "machine_instance_agent_mapping", joinColumns = { @JoinColumn(name = "machine_instance_id") }, inverseJoinColumns = { @JoinColumn(name = "agent_id") })
	private AgentEntity machineAgent;

	/**
	 * Only consulted when no image is set; see getOSType.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "explicit_os_type_id", nullable = true)
   private OSTypeEntity explicitOSType;

	/**
	 * Written only on insert; later changes to this field are never written to the database.
	 */
	@Column(updatable=false, nullable=false)
	private boolean imported;
	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="compute_center_id", nullable=false)
	private ComputeCenterEntity computeCenter;

	@OneToOne(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name = "machine_descriptor_id", nullable = true)
	private MachineDescriptorEntity machineDescriptor;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "image_id", nullable = true)
	private ImageEntity image;

    /**
     * Stored as a plain id column, not as an association to the account entity.
     */
    @Column(name="account_id", nullable=false)
    private long accountId;
    
    @Column(nullable = false)
    private boolean historical;
    
    @Column(name = "mark_for_delete", nullable = false)
    private boolean markForDelete;

	/**
	 * Default constructor.
	 */
	public MachineInstanceEntity()
	{
		// No-op.
	}

	@Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
	 * @return the name
	 */
	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		// isBlank is true for null, the empty string and whitespace-only text, so all three are
		// rejected.
		if (StringUtils.isBlank(name))
		{
			throw new IllegalArgumentException("name is not specified");
		}
		this.name = name;
	}

	public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        if (StringUtils.isBlank(internalName))
        {
            throw new IllegalArgumentException("internal name is not specified");
        }
        this.internalName = internalName;
        // The hash is recomputed on each set through the inherited helper, so the hash column
        // always matches the current internal name.
        this.sha1OfInternalName = computeSha1ForStringLowerCase(internalName);
    }

    /**
	 * @return the ipAddress
	 */
	public String getIpAddress()
	{
		return ipAddress;
	}

	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIpAddress(String ipAddress)
	{
		if (StringUtils.isBlank(ipAddress))
		{
			throw new IllegalArgumentException("ip address is not specified");
		}
		this.ipAddress = ipAddress;
	}

	/**
	 * @return whether a machine agent is present
	 */
	public boolean isMachineAgentPresent()
	{
		return this.machineAgent != null;
	}

	public AgentEntity getMachineAgent() {
        return this.machineAgent;
    }

    public void setMachineAgent(AgentEntity machineAgent) {
        this.machineAgent = machineAgent;
    }

	/**
	 * @return the state
	 */
	public MachineInstanceStatus getStatus()
	{
		return status;
	}
	
	/**
	 * @param status the status to set
	 */
	public void setStatus(MachineInstanceStatus status)
	{
		// The new status is stored first; the node queries below run on the thread-local entity
		// manager using this machine's id.
		this.status = status;
		
		switch (status)
		{
		// STOPPED flags every node of this machine as historical, whether registered or not.
		case STOPPED:
			// label all associated app component nodes as historical when the machine is stopped
			for (ApplicationComponentNodeEntity node : getApplicationComponentNodes(false))
			{
				node.setHistorical(true);
			}
			break;
		case STARTED:
		case REGISTERED:
		case INITIALIZED:
		    
			// update resolution infos change timestamp for all app component nodes belonging to this
			// machine since the underlying node environment has changed
			for (ApplicationComponentNodeEntity node : getApplicationComponentNodes(false))
			{
				node.updateResolutionInfosChangeTimestamp();
			}
			break;
		// Other statuses, such as STARTING, STOPPING or NOT_RESPONDING, are only stored.
		default:
		    // do nothing
		}
	}

	/**
	 * @return the osType
	 */
	public OSTypeEntity getOSType()
	{
		// The image's OS type wins. Example: an image with OS X and an explicit OS Y returns X;
		// with no image it returns Y.
		ImageEntity myImage = getImage();
		
		if (myImage != null) {
			return myImage.getOSType();
		}

		return this.getExplicitOSType();
	}

	/**
	 * @return the explicitOSType
	 */
	private OSTypeEntity getExplicitOSType()
	{
		return explicitOSType;
	}

	/**
	 * @param osType the osType to set
	 */
	public void setExplicitOSType(OSTypeEntity osType)
	{
		ImageEntity myImage = getImage();
		
		// With an image present the argument is ignored, even a null one, and any stored explicit
		// type is cleared. So call this after setImage.
		if (myImage != null) {
			this.explicitOSType = null;
		} 
		else {
			if (osType == null)
			{
				throw new IllegalArgumentException("Since image is not specified the OS type must be specified");
			}
			this.explicitOSType = osType;
		}
	}
	

	/**
	 * @return the computeCenter
	 */
	public ComputeCenterEntity getComputeCenter() {
		return computeCenter;
	}

	/**
	 * @param computeCenter the computeCenter to set
	 */
	public void setComputeCenter(ComputeCenterEntity computeCenter) {
		if (computeCenter == null)
		{
			throw new IllegalArgumentException("compute center is not specified");
		}
		this.computeCenter = computeCenter;
	}

	/**
	 * @return the image
	 */
	private ImageEntity getImage() {
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(ImageEntity image) {
		if (image == null)
		{
			throw new IllegalArgumentException("image is not specified");
		}
		this.setImageNullAllowed(image);
	}
	/**
	 * A null image is stored without checks. A non-null image needs the compute center already
	 * set, because its type is read here, and the image type must support that compute center
	 * type.
	 */
	public void setImageNullAllowed(ImageEntity image) {

		if (image != null && !image.getType().isSupportedComputeCenterType(this.getComputeCenter().getType()))
		{
			throw new IllegalArgumentException("Compute Center [" + this.getComputeCenter().getName() + "] does not support Image [" + image.getName() + "]");
		}
		
		this.image = image;
	}

	/**
	 * @return the machineDescriptor
	 */
	public MachineDescriptorEntity getMachineDescriptor() {
		return machineDescriptor;
	}

	/**
	 * @param machineDescriptor the machineDescriptor to set
	 */
	public void setMachineDescriptor(MachineDescriptorEntity machineDescriptor) {
		this.machineDescriptor = machineDescriptor;
	}

	/**
	 * @see com.fenvetra.ee.controller.entity.AEntity#doToSummaryDTO()
	 */
	@Override
	protected MachineInstance doToSummaryDTO()
	{
		// Copies only scalar columns, so building a summary never loads a lazy association.
		MachineInstance dto = new MachineInstance();
		dto.setId(this.id);
		dto.setAccountId(this.accountId);
		dto.setName(this.name);
        dto.setInternalName(this.internalName);
        dto.setSha1OfInternalName(this.sha1OfInternalName);
		dto.setIpAddress(this.ipAddress);
		return dto;
	}

	/**
	 * @see com.fenvetra.ee.controller.entity.AEntity#doToDTO()
	 */
	@Override
	protected MachineInstance doToDTO()
	{
		// Builds on the summary, then adds the associations, which may trigger lazy loads.
		MachineInstance dto = this.doToSummaryDTO();

		AgentEntity agentEntity = this.getMachineAgent();
		if (agentEntity != null) {
			// only the summary of the agent is included
			dto.setMachineAgentPresent(true);
			dto.setMachineAgent(agentEntity.toSummaryDTO());
		}

		// Chooses the OS type by the same rule as getOSType: the image's type if an image is set,
		// else the explicit type.
		if (this.image != null) {
			dto.setImageId(this.image.getId());
			dto.setOsType(this.image.getOSType().toDTO());
		}
		else {
			dto.setOsType(this.getExplicitOSType().toDTO());
		}
		if (this.machineDescriptor != null) {
			dto.setMachineDescriptor(this.machineDescriptor.toDTO());
		}
		dto.setComputeCenterId(this.computeCenter.getId());
		dto.setStatus(this.status);
        dto.setHistorical(historical);
		return dto;
	}

	@Override
	public IMachine toConnectorDTO(EntityManager entityManager, AccountEntity account)
	{
		// The wrapper holds this live entity, so its accepted setters change the entity directly.
		return new ConnectorWrapper(this, entityManager, account);
	}

	/**
	 * @see com.fenvetra.ee.controller.entity.AEntity#doFromDTO
	 */
	@Override
	protected void doFromDTO(MachineInstance dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert)
	{
		throw new UnsupportedOperationException("cannot create from dto");
	}

	public boolean isAssignedToAccount(long accountId)
	{
		// Both sides are boxed to Long, so this compares numeric values.
		return Objects.equals(this.getAccountId(), accountId);
	}
	
    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Note: Cached by default
     */
    public Collection<ApplicationComponentNodeEntity> getApplicationComponentNodes(boolean prefetchLazyAssociations) {
        // Needs an entity manager bound to the current thread. Uses the default flush mode, so
        // pending changes are flushed before the query runs.
        EntityManager entityManager = ThreadLocalEntityManager.getEntityManager();
        return getApplicationComponentNodes(entityManager, this.getId(), prefetchLazyAssociations, false);
    }
    
	public static Collection<ApplicationComponentNodeEntity> getApplicationComponentNodes(EntityManager entityManager, Long id, boolean prefetchLazyAssociations, boolean isFlushModeCommit) {
		String queryString = prefetchLazyAssociations ? FIND_ALL_APP_COMPONENT_NODES_PREFETCH_LAZY_ASSOCIATIONS : FIND_ALL_APP_COMPONENT_NODES;
		Query query = entityManager.createQuery(queryString);
		query.setParameter("machineInstanceId", id);
		// Hibernate hint that allows the results to be served from its query cache.
		query.setHint("org.hibernate.cacheable", true);
		
		if (isFlushModeCommit) {
		    // With COMMIT flush mode, pending changes are not flushed before this query runs, so
		    // the results may not show unflushed edits.
		    query.setFlushMode(FlushModeType.COMMIT);
		}
		
		return query.getResultList();
	}
	
	public Set<ApplicationComponentEntity> getApplicationComponents()
	{
		Set<ApplicationComponentEntity> appComponents = new HashSet<ApplicationComponentEntity>();
		// Only registered nodes count. The set merges a component that has several nodes on this
		// machine into one entry.
		for (ApplicationComponentNodeEntity appComponentNode : this.getApplicationComponentNodes(true))
		{
		    if (appComponentNode.isRegistered())
		    {
		        appComponents.add(appComponentNode.getComponent());
		    }
		}
		return appComponents;
	}

	public boolean isStandaloneMachine()
	{
		// Any node counts, including historical and unregistered ones.
		return this.getApplicationComponentNodes(false).isEmpty();
	}
	
	public Set<ApplicationEntity> getApplications()
	{
		Set<ApplicationEntity> applications = new HashSet<ApplicationEntity>();
		// Unlike getApplicationComponents, every node counts here, registered or not.
		for (ApplicationComponentNodeEntity appComponentNode : this.getApplicationComponentNodes(true))
		{
			applications.add(appComponentNode.getComponent().getApplication());
		}
		return applications;
	}
    
	public boolean hasComponentNodeOfComponent(TierProto.Tier appComponent)
	{
		for (ApplicationComponentNodeEntity node : this.getApplicationComponentNodes(true))
		{
			// Matches on component id; returns at the first match.
			if (node.getComponent().getId().equals(appComponent.getId()))
			{
				return true;
			}
		}
		return false;
	}

    public boolean isHistorical() {
        return historical;
    }

    public void setHistorical(boolean historical) {
        this.historical = historical;
    }
    
    public boolean isAllNodesHistorical() {
        EntityManager entityManager = ThreadLocalEntityManager.getEntityManager();
        boolean allHistorical = true;
        // Runs with COMMIT flush mode, so no flush happens before the query. With no nodes the
        // loop never runs and the result is true; nodes [historical, live] stop at the second and
        // give false.
        for (ApplicationComponentNodeEntity nodeEntity : getApplicationComponentNodes(entityManager, this.getId(), false, true)) {
            if (!nodeEntity.isHistorical()) {
                allHistorical = false;
                break;
            }
        }
        return allHistorical;
    }
    
    public void markForDelete() {
        // One-way flag; no shown method resets it.
        this.markForDelete = true;
    }
    
    public boolean isMarkedForDelete() {
        return markForDelete;
    }

	@Override
	public String toString()
	{
		// Reads fields directly, so it loads no associations other than the agent check.
		return "[Id:" + this.id + " Name:" + this.name + " Ip:" + this.ipAddress + " Machine Agent Present:" + this.isMachineAgentPresent() + "]";
	}

	public MachineInstanceProto.MachineInstance toProto() {
		MachineInstanceProto.MachineInstance.Builder pb = MachineInstanceProto.MachineInstance.newBuilder();
		// Protobuf setters throw NullPointerException on null, so the IP address is defaulted to
		// an empty string; the status is sent as its enum name.
		pb
		.setId(getId())
		.setAccount(getAccountId())
        .setHistorical(isHistorical())
		.setName(getName())
		.setIp(StringUtils.defaultString(getIpAddress()))
		.setStats(getStatus().name())
		.setInternalName(getInternalName());
		
		// Agent fields are set only when an agent exists; a missing version string is sent as an
		// empty string.
		if (this.isMachineAgentPresent())
		{
			pb.setAgent(getMachineAgent().getType().name());
			pb.setAgentId(getMachineAgent().getId());
			String agentVersionStr = getMachineAgent().getAgentVersionString();
			if (agentVersionStr == null) {
				agentVersionStr = "";
			}			
			pb.setAgentVersion(agentVersionStr);
		}
		
		return pb.build();
	}
	

	/**
	 * Connector view of one machine instance. Reads go to the entity and related entities convert
	 * with the stored entity manager and account. Only setIpAddress and setState write through;
	 * the other setters throw.
	 */
	private static class ConnectorWrapper implements IMachine
	{
		private final MachineInstanceEntity entity;
		private final EntityManager entityManager;
		private final AccountEntity account;
		
		public ConnectorWrapper(MachineInstanceEntity entity, EntityManager entityManager, AccountEntity account)
		{
			this.entity = entity;
			this.entityManager = entityManager;
			this.account = account;
		}

		@Override
		public long getId() 
		{
			return this.entity.getId();
		}

		@Override
		public void setId(long id) 
		{
			throw new UnsupportedOperationException("machine id is read-only");
		}


		@Override
		public IComputeCenter getComputeCenter()
		{
			return this.entity.getComputeCenter().toConnectorDTO(this.entityManager, this.account);
		}

		@Override
		public IImage getImage()
		{
			return this.entity.getImage().toConnectorDTO(this.entityManager, this.account);
		}

		@Override
		public String getIpAddress()
		{
			return this.entity.getIpAddress();
		}

		@Override
		public IMachineDescriptor getMachineDescriptor()
		{
			return this.entity.getMachineDescriptor().toConnectorDTO(this.entityManager, this.account);
		}

		@Override
		public String getName()
		{
			return this.entity.getName();
		}

		@Override
		public MachineState getState() 
		{
			// Any status not listed here, such as REGISTERED, falls to the default and throws
			// IllegalStateException.
			MachineInstanceStatus status = this.entity.getStatus();
			switch (status)
			{
			case STOPPED:		return MachineState.STOPPED;
			case STARTED:		return MachineState.STARTED;
			case INITIALIZED:	return MachineState.INITIALIZED;
			case STARTING:		return MachineState.STARTING;
			case INITIALIZING:	return MachineState.INITIALIZING;
			case STOPPING:		return MachineState.STOPPING;
			case NOT_RESPONDING: return MachineState.NOT_RESPONDING;
			default:			throw new IllegalStateException("machine state " + status + " not implemented");
			}
		}

		@Override
		public void setComputeCenter(IComputeCenter computeCenter) 
		{
			throw new UnsupportedOperationException("compute center is read-only");
		}

		@Override
		public void setImage(IImage image)
		{
			throw new UnsupportedOperationException("image is read-only");
		}

		@Override
		public void setIpAddress(String ipAddress)
		{
			this.entity.setIpAddress(ipAddress);
		}

		@Override
		public void setMachineDescriptor(IMachineDescriptor machineDescriptor) 
		{
			throw new UnsupportedOperationException("machine descriptor is read-only");
		}

		@Override
		public void setName(String name)
		{
			throw new UnsupportedOperationException("name is read-only");
		}

		@Override
		public void setState(MachineState state) 
		{
			// A connector may set only STARTING, STARTED, STOPPING or STOPPED. These pass through
			// entity.setStatus, so STOPPED marks nodes historical and STARTED refreshes their
			// timestamps.
			switch (state)
			{
			case STARTING:		this.entity.setStatus(MachineInstanceStatus.STARTING);		return;
			case STARTED:		this.entity.setStatus(MachineInstanceStatus.STARTED);		return;
			case STOPPING:		this.entity.setStatus(MachineInstanceStatus.STOPPING);		return;
			case STOPPED:		this.entity.setStatus(MachineInstanceStatus.STOPPED);		return;
			case INITIALIZED:
			case INITIALIZING:
			case NOT_RESPONDING:
							throw new UnsupportedOperationException("connector not permitted to set machine state to " + state);
			default:	throw new IllegalStateException("machine state " + state + " not implemented");
			}
		}

		@Override
		public Object getWrappedEntity() {
			// Gives callers the underlying MachineInstanceEntity.
			return this.entity;
		}
		
	}//class wrapper

}
