/*
 * Holds an activity's parameters as a persisted entity and maps it to and from one of four
 * parameter DTO classes, chosen by the activity type a subclass reports. doFromDTO first checks
 * that the DTO class matches that type, then hands the cast DTO to an abstract per-type setter.
 * Those setters rely on the protected final helpers here, which load referenced rows through the
 * EntityManager and check them against the workflow's application or account. The helpers have an
 * order: setComputeCenter must precede setImage, and both must precede setMachineDescriptor.
 * isParametersSet and isParametersSetStrickly report, per type, whether the required fields are
 * present and whether any unused field is set.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ActivityType;
import com.fenvetra.ee.controller.api.dto.ActivityParameters;
import com.fenvetra.ee.controller.api.dto.ConfigureComponentMachinesActivityParameters;
import com.fenvetra.ee.controller.api.dto.ConfigureMachineActivityParameters;
import com.fenvetra.ee.controller.api.dto.CreateComponentMachinesActivityParameters;
import com.fenvetra.ee.controller.api.dto.MachineDescriptor;
import com.fenvetra.ee.controller.api.dto.TerminateComponentMachinesActivityParameters;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.TableGenerator;

@MappedSuperclass
public abstract class AActivityParametersEntity extends AEntity<ActivityParameters> {


	private static final long serialVersionUID = 1L;

	/**
	 * 60*60*1000 = 3,600,000 ms, the inclusive upper bound enforced by validateTimeout.
	 */
	private static final long ONE_HOUR_IN_MILLISEC = 60*60*1000L;
	
	/**
	 * Ids come from the "activity_parameters" row of the "sequence" table; with allocationSize 1
	 * each new id reads and updates that row.
	 */
	@TableGenerator(name = "activity_parameters",
			table = "sequence",
			pkColumnName = "seq_name",
			valueColumnName = "seq_value",
			pkColumnValue = "activity_parameters",
			allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "activity_parameters")
	private Long id;	

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/* child entity: component */
	
	@ManyToMany
	@JoinTable(
			name="activity_parameters_application_component_mapping",
			joinColumns=@JoinColumn(name="activity_parameters_id"),
			inverseJoinColumns=@JoinColumn(name="application_component_id")
	)
	private List<ApplicationComponentEntity> applicationComponents = new ArrayList<ApplicationComponentEntity>();
	/**
	 * Returns the live list; setApplicationComponents may swap in a new list object, after which a
	 * list obtained earlier no longer reflects this entity.
	 */
	public List<ApplicationComponentEntity> getApplicationComponents()
	{
		return this.applicationComponents;
	}
	
	/**
	 * Copies ids in list order; with no components it returns an empty array rather than null,
	 * e.g. components with ids 4 and 9 give {4, 9}.
	 */
	public long[] getApplicationComponentIds() {
		if (this.applicationComponents != null && !this.applicationComponents.isEmpty()) {
			long[] acIds = new long[this.applicationComponents.size()];
			int idx = 0;
			for (ApplicationComponentEntity ace : this.applicationComponents)
			{
				acIds[idx++] = ace.getId();
			}
			return acIds;
		}
		else {
			return new long[0];
		}
	}
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "compute_center_id", nullable = true)
	private ComputeCenterEntity computeCenter;	
	public ComputeCenterEntity getComputeCenter()
	{
		return this.computeCenter;
	}
	
	/* child entity: image */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "image_id", nullable = true)
	private ImageEntity image;	
	public ImageEntity getImage()
	{
		return this.image;
	}	
	
	/* entity data*/
	@Column(name = "number_of_machines", nullable = true)
	private Integer numberOfMachines;
	public Integer getNumberOfMachines() {
		return numberOfMachines;
	}
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "machine_instance_id", nullable = true)	
	private MachineInstanceEntity machine;
	public MachineInstanceEntity getMachine() {
		return machine;
	}

	/**
	 * Nullable on purpose: null means unspecified and is treated differently from false by
	 * isParametersSetStrickly for terminate activities.
	 */
	@Column(name = "is_all_machines", nullable = true)
	private Boolean all;
	public Boolean isAllMachines() {
		return all;
	}
	
	/**
	 * One-to-one with cascade ALL, so the descriptor row is persisted and removed together with
	 * these parameters; setMachineDescriptor always replaces it with a new entity.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name = "machine_descriptor_id", nullable = true)
	private MachineDescriptorEntity machineDescriptor;
	public MachineDescriptorEntity getMachineDescriptor() {
		return machineDescriptor;
	}

	
	/**
	 * In milliseconds, within (0, ONE_HOUR_IN_MILLISEC] when set through setTimeout.
	 */
	@Column(name = "timeout", nullable = true)
	private Long timeout;
	public Long getTimeoutMillis() {
		return this.timeout;
	}
	
	/**
	 * The type drives dispatch and validation in this class; the workflow is the reference for
	 * application and account ownership checks.
	 */
	protected abstract ActivityType getActivityType();
	protected abstract AWorkflowEntity getWorkflow();

	protected abstract void setConfigureComponentMachinesParameters(ConfigureComponentMachinesActivityParameters dto, EntityManager em)  throws IllegalObjectStateException ;
	protected abstract void setConfigureMachineParameters(ConfigureMachineActivityParameters dto, EntityManager em) throws IllegalObjectStateException ;
	protected abstract void setTerminateMachinesParameters(TerminateComponentMachinesActivityParameters dto, EntityManager em) throws IllegalObjectStateException ;
	protected abstract void setCreateMachinesParameters(CreateComponentMachinesActivityParameters dto, EntityManager em) throws IllegalObjectStateException ;
	
	@Override
	protected void doFromDTO(ActivityParameters dto, EntityManager em, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		
		// Validation comes first so the casts below cannot fail; a null dto fails the instanceof
		// check and is reported as IllegalObjectStateException. A type outside the four handled,
		// such as MANUAL, is also rejected there before the switch is reached.
		ActivityType type = this.getActivityType();
		validateActivityParametersType(dto, type);
		
        switch(type) {        
			case CREATE_COMPONENT_MACHINES:
                setCreateMachinesParameters((CreateComponentMachinesActivityParameters)dto, em);
                break;
            case TERMINATE_COMPONENT_MACHINES:
                setTerminateMachinesParameters((TerminateComponentMachinesActivityParameters)dto, em);
                break;
            case CONFIGURE_COMPONENT_MACHINES:                
            	setConfigureComponentMachinesParameters((ConfigureComponentMachinesActivityParameters)dto, em);
                break;
            case CONFIGURE_MACHINE:
            	setConfigureMachineParameters((ConfigureMachineActivityParameters)dto, em);
                break;
            default:
                throw new IllegalObjectStateException("activity type " + type + " not recognized"); 
        }
    }

	@Override
	protected ActivityParameters doToDTO() {				
		
        // Each getter dereferences the fields its type requires (compute center, image, descriptor
        // or machine), so those must be present, as isParametersSet checks.
        ActivityType type = this.getActivityType();
        switch(type) {        
            case CREATE_COMPONENT_MACHINES:
                return this.getCreateComponentMachinesParameters();
            case TERMINATE_COMPONENT_MACHINES:
                return this.getTerminateComponentMachinesParameters();
            case CONFIGURE_COMPONENT_MACHINES:
                return this.getConfigureComponentMachinesParameters();                
            case CONFIGURE_MACHINE:
                return this.getConfigureMachineParameters();
            default:
                throw new IllegalStateException("activity type " + type + " not recognized");
        }
	}

	/**
	 * Maps each of the four supported types to its one accepted DTO class. Example:
	 * CONFIGURE_MACHINE given a CreateComponentMachinesActivityParameters throws, and the message
	 * names ConfigureMachineActivityParameters as expected. Any other type throws at once.
	 */
	protected final void validateActivityParametersType(ActivityParameters parameters,
			ActivityType activityType) throws IllegalObjectStateException {
		boolean invalidParameterType = false;
		Class expectedParameterType = null;
		switch (activityType) {
			case CREATE_COMPONENT_MACHINES:
				if (!(parameters instanceof CreateComponentMachinesActivityParameters)) {
					invalidParameterType = true;
					expectedParameterType = CreateComponentMachinesActivityParameters.class; 
				}
				break;
			case TERMINATE_COMPONENT_MACHINES:
				if (!(parameters instanceof TerminateComponentMachinesActivityParameters)) {                
					invalidParameterType = true;
					expectedParameterType = TerminateComponentMachinesActivityParameters.class;
				}				
				break;
			case CONFIGURE_COMPONENT_MACHINES:            
				if (!(parameters instanceof ConfigureComponentMachinesActivityParameters)) {                
					invalidParameterType = true;
					expectedParameterType = ConfigureComponentMachinesActivityParameters.class; 
				}				
				break;
			case CONFIGURE_MACHINE:
				if (!(parameters instanceof ConfigureMachineActivityParameters)) {                
					invalidParameterType = true;
					expectedParameterType = ConfigureMachineActivityParameters.class; 
				}				
				break;
			default:
				throw new IllegalObjectStateException("Unexpected activity type " + activityType);
		}
		
		if (invalidParameterType){
			throw new IllegalObjectStateException("Activity parameters not valid for " + activityType + " activity type; expected activity parameters of type: " + expectedParameterType.getName());
		}        
	}

	/**
	 * Null or empty input clears the list in place. Otherwise every id is loaded and validated
	 * into a fresh list, which replaces the old one only after all ids pass, so one bad id leaves
	 * the previous components unchanged. Duplicate ids add the same entity twice.
	 */
	protected final void setApplicationComponents(long[] applicationComponentIds, EntityManager em) {
		
		if (applicationComponentIds == null || applicationComponentIds.length == 0) {
			this.applicationComponents.clear();
		}
		else {
			List<ApplicationComponentEntity> newAppComponents = new ArrayList<ApplicationComponentEntity>();			
			for (long applicationComponentId : applicationComponentIds) {
				ApplicationComponentEntity applicationComponent = em.find(ApplicationComponentEntity.class, applicationComponentId);
                validateApplicationComponent(applicationComponent, applicationComponentId);
				newAppComponents.add(applicationComponent);
			}
			
			this.applicationComponents = newAppComponents;
		}
	}
    
    /**
     * An unknown id fails first; ownership is then checked by comparing the workflow's application
     * with the component's using equals from the workflow side.
     */
    private void validateApplicationComponent(ApplicationComponentEntity applicationComponent, Long applicationComponentId)  {
        
        if (applicationComponent == null) {
            throw new IllegalArgumentException("application component with id=" + applicationComponentId + " not known");
        }
        
        AWorkflowEntity workflow = this.getWorkflow();
        if (!workflow.getApplication().equals(applicationComponent.getApplication())) {
            throw new IllegalArgumentException("Workflow [" + workflow.getName() + "] and application component [" + applicationComponent.getName() +"] do not belong to the same application");
        }
    }

	/**
	 * Null or anything below 1 is rejected, so this setter can never clear the field back to null;
	 * e.g. 0 throws, 1 is stored.
	 */
	protected final void setNumberOfMachines(Integer numberOfMachines) {
		validateNumberOfMachines(numberOfMachines);
		this.numberOfMachines = numberOfMachines;
	}
	
	private void validateNumberOfMachines(Integer numberOfMachines) {
		if (numberOfMachines == null || numberOfMachines.intValue() < 1){
			throw new IllegalArgumentException("number of machines must be greater than zero: " + numberOfMachines);
		}
	}
	
	/**
	 * The id is looked up without a null check of its own; a missing row becomes
	 * IllegalArgumentException naming the id.
	 */
	protected final void setMachine(Long machineId, EntityManager em) {
		
		MachineInstanceEntity machine = em.find(MachineInstanceEntity.class, machineId);
			
		validateMachine(machine, machineId);
		
		this.machine = machine; 
	}

	private void validateMachine(MachineInstanceEntity machine, Long machineId) {
		if (machine == null) {
			throw new IllegalArgumentException("machine instance with id=" + machineId + " not known");
		}
	}
	
	/**
	 * The boxed field is set from a primitive, so after any call it is never null again through
	 * this setter.
	 */
	protected final void setAll(boolean all) {		
		this.all = all;
	}

	/**
	 * The type is passed in rather than read from getActivityType. The compute center must belong
	 * to an account the workflow is assigned to, and create or terminate types also check the
	 * matching disabled flag on the compute center type; configure types get only the account
	 * check.
	 */
	protected final void setComputeCenter(Long computeCenterId, ActivityType type, EntityManager em) {
		
		ComputeCenterEntity computeCenter = em.find(ComputeCenterEntity.class, computeCenterId);			
		
		validateComputeCenter(computeCenter, computeCenterId, type);
		
		this.computeCenter = computeCenter; 
	}
	
	private void validateComputeCenter(ComputeCenterEntity computeCenter, Long computeCenterId, ActivityType activityType) {
		
		if (computeCenter == null) {
			throw new IllegalArgumentException("compute center with id=" + computeCenterId + " not known");
		}
		
		AWorkflowEntity workflow = this.getWorkflow();
		if (!workflow.isAssignedToAccount(computeCenter.getAccount())) {
			throw new IllegalArgumentException("Compute center [" + computeCenter.getName() + "] is not valid");
		}
		
		switch (activityType) {
		case CREATE_COMPONENT_MACHINES:			
			if (computeCenter.getType().isMachineCreateDisabled()) {
				throw new IllegalArgumentException("Compute center [" + computeCenter.getName() + "] machine create is disabled");
			}
			break;
		case TERMINATE_COMPONENT_MACHINES:
			if (computeCenter.getType().isMachineTerminateDisabled()) {
				throw new IllegalArgumentException("Compute center [" + computeCenter.getName() + "] machine terminate is disabled");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validated against the computeCenter field as it stands, so setComputeCenter must run first
	 * or this throws "compute center is not specified".
	 */
	protected final void setImage(Long imageId, EntityManager em) {
		
		ImageEntity image = em.find(ImageEntity.class, imageId);			
		
		validateImage(image, imageId, this.computeCenter);
		
		this.image = image; 
	}

	private void validateImage(ImageEntity image, Long imageId, ComputeCenterEntity computeCenter) {
		
		if (image == null) {
			throw new IllegalArgumentException("image with id=" + imageId + " is not known");
		}
		
		if (computeCenter == null) {
			throw new IllegalArgumentException("compute center is not specified");
		}
		
		AWorkflowEntity workflow = this.getWorkflow();
		// Built-in images skip the account check but must still support the compute center's type
		// below.
		if (!image.isBuiltIn() && !workflow.isAssignedToAccount(image.getAccount())) {
			throw new IllegalArgumentException("Image [" + image.getName() + "] is not valid");
		}
		
		if (!image.getType().isSupportedComputeCenterType(computeCenter.getType())) {
			throw new IllegalArgumentException("Compute Center [" + computeCenter.getName() + "] does not support Image [" + image.getName() + "]");
		}
	}
	
	/**
	 * Needs both the compute center and the image already set, because the new entity is built
	 * from the compute center type's descriptor definitions and the image's OS type. The work is
	 * done on the object returned by copy(), with its id forced to 0, its property types verified
	 * and its properties reset with the flag false, before a fresh MachineDescriptorEntity
	 * replaces the previous one.
	 */
	protected final void setMachineDescriptor(MachineDescriptor machineDescriptor) throws IllegalObjectStateException {

		ComputeCenterEntity computeCenter = this.getComputeCenter();

		validateMachineDescriptor(machineDescriptor, computeCenter); 

		MachineDescriptor dto = machineDescriptor.copy();
		dto.setId(0L);
		
		PropertyCopyUtil.verifyAllowedPropertyTypes(dto);
		PropertyCopyUtil.resetProperties(dto.getProperties(), false);

		this.machineDescriptor = new MachineDescriptorEntity();
		this.machineDescriptor.fromDTO(dto, computeCenter.getType().getMachineDescriptorDefinitions(), this.getImage().getOSType());		
	}

	
	private void validateMachineDescriptor(MachineDescriptor machineDescriptor, ComputeCenterEntity computeCenter) {
		
		if (computeCenter == null) {
			throw new IllegalArgumentException("machine descriptor requires a specified compute center");
		}
		
		if (machineDescriptor == null) {
			throw new IllegalArgumentException("machine descriptor is not specified");
		}
	}

	protected final void setTimeout(Long timeout) {
		validateTimeout(timeout);
		this.timeout = timeout;
	}
	
	/**
	 * Accepts 1 to 3,600,000 inclusive: 3,600,000 passes, while 0, negatives, null and 3,600,001
	 * throw.
	 */
	private void validateTimeout(Long timeout) {		
		
		if (timeout == null || timeout <= 0 || timeout > ONE_HOUR_IN_MILLISEC) {
			throw new IllegalArgumentException("timeout must be greater than zero and less than or equal to 1 hour: " + timeout);
		}
	}
	
	// check if all required parameters for the activity type are set
	boolean isParametersSet() {
		// Application components are not required for any type; only the listed fields are checked
		// for presence.
		ActivityType type = this.getActivityType();
		switch(type) {
		        
			case CREATE_COMPONENT_MACHINES:
				// compute center, image, descriptor, number of machines and timeout must be set
				return (this.computeCenter != null) && 
					   (this.image != null) &&
					   (this.machineDescriptor != null) &&
				       (this.numberOfMachines != null) &&
				       (this.timeout != null);

			// Either all or numberOfMachines satisfies this check, so all=false with no count
			// still passes here; the strict check catches that case.
			case TERMINATE_COMPONENT_MACHINES:
				// compute center, image, timeout and either all or number of machines must be set
				return (this.computeCenter != null) && 
					   (this.image != null) &&
					   (this.all != null || this.numberOfMachines != null) && 
					   this.timeout != null;
			case CONFIGURE_COMPONENT_MACHINES:
				// compute center and image must be set
				return (this.computeCenter != null) && 
					   (this.image != null);
							
			case CONFIGURE_MACHINE:
				// machine must be set
				return this.machine != null;

			default:
                throw new IllegalStateException("activity type " + type + " not recognized");
		}				
		
	}
	
	// check if no other than required parameters for the activity type are set
	boolean isParametersSetStrickly() {
		// Strictness builds on completeness, so missing required fields fail before any forbidden
		// field is looked at.
		if (!this.isParametersSet()) {
			return false;
		}
		
		ActivityType type = this.getActivityType();
		switch(type) {
		        
			case CREATE_COMPONENT_MACHINES:
				// application components, machine and all must not be set
				return (this.applicationComponents == null || this.applicationComponents.isEmpty()) &&
					   this.machine == null &&
					   this.all == null;

			case TERMINATE_COMPONENT_MACHINES:
				// number of machines is set only when all is false; descriptor and machine must not be set
				boolean numMachinesOK = false;
				// all=TRUE requires no count, all=FALSE requires a count, and all=null leaves
				// numMachinesOK false. Example: all=null with numberOfMachines=3 passes
				// isParametersSet but fails here.
				if (Boolean.TRUE.equals(all)) {
					numMachinesOK = this.numberOfMachines == null;
				}
				else if (all != null && Boolean.FALSE.equals(all)) {
					numMachinesOK = this.numberOfMachines != null;
				}
				
				return numMachinesOK &&
					   this.machineDescriptor == null && this.machine == null;
			
			// Application components may still be set for this type; only the listed fields must
			// be empty.
			case CONFIGURE_COMPONENT_MACHINES:
				// descriptor, machine, all, number of machines and timeout must not be set
				return (this.machineDescriptor == null) && 
					   this.machine == null &&
					   this.all == null &&
					   this.numberOfMachines == null &&
					   this.timeout == null;
							
			case CONFIGURE_MACHINE:
				// only the machine may be set
				return (this.applicationComponents == null || this.applicationComponents.isEmpty()) &&
					   this.computeCenter == null &&
					   this.image == null &&
					   this.machineDescriptor == null &&
					   this.all == null &&
					   this.numberOfMachines == null &&					   
					   this.timeout == null;

			default:
                throw new IllegalStateException("activity type " + type + " not recognized");
		}				
				
	}

	/**
	 * Includes application component ids, which are an empty array when none are set; the create
	 * getter below omits them entirely.
	 */
	protected ActivityParameters getConfigureComponentMachinesParameters() {
		ConfigureComponentMachinesActivityParameters parameters = new ConfigureComponentMachinesActivityParameters();
		parameters.setId(this.getId());
		parameters.setApplicationComponentIds(this.getApplicationComponentIds());
		parameters.setComputeCenterId(this.getComputeCenter().getId());
		parameters.setImageId(this.getImage().getId());
		return parameters;
	}

	protected ActivityParameters getTerminateComponentMachinesParameters() {
		TerminateComponentMachinesActivityParameters parameters = new TerminateComponentMachinesActivityParameters();
		parameters.setId(this.getId());
		parameters.setApplicationComponentIds(this.getApplicationComponentIds());
		parameters.setComputeCenterId(this.getComputeCenter().getId());
		parameters.setImageId(this.getImage().getId());
		// Only an explicit TRUE sends all; otherwise numberOfMachines is copied, even when it is
		// null.
		if (Boolean.TRUE.equals(this.isAllMachines())) {
			parameters.setAll(true);
		}
		else {
			parameters.setNumberOfMachines(this.getNumberOfMachines());
		}
		parameters.setTimeOutMillis(this.getTimeoutMillis());
		return parameters;
	}

	protected ActivityParameters getConfigureMachineParameters() {
		ConfigureMachineActivityParameters parameters = new ConfigureMachineActivityParameters();
		parameters.setId(this.getId());
		parameters.setMachineId(this.getMachine().getId());
		return parameters;
	}

	protected ActivityParameters getCreateComponentMachinesParameters() {
		CreateComponentMachinesActivityParameters parameters = new CreateComponentMachinesActivityParameters();
		parameters.setId(this.getId());
		parameters.setComputeCenterId(this.getComputeCenter().getId());
		parameters.setImageId(this.getImage().getId());
		// Converts the stored descriptor entity back to a DTO, so it must have been set through
		// setMachineDescriptor.
		parameters.setMachineDescriptor(this.getMachineDescriptor().toDTO());
		parameters.setNumberOfMachines(this.getNumberOfMachines());
		parameters.setTimeOutMillis(this.getTimeoutMillis());
		return parameters;
	}
}
