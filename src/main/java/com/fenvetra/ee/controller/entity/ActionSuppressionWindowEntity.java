/*
 * Persists an action suppression window for one application: a start and end time, optional match
 * criteria, the machines and health rules it covers, an agent-reporting flag, and the identities
 * that created and last changed it. doFromDTO runs the parent copy first, then looks up the
 * application and the identities through the EntityManager, rebuilds the match criteria as a new
 * child entity, and sets the other fields through setters. populate copies the fields back into a
 * DTO, and doToDTO just creates a DTO and calls populate. Each setter that doFromDTO uses here
 * calls firePropertyChange with the old and new value before it assigns.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "action_suppression_window")
@MappedEntityType( EntityType.ACTION_SUPPRESSION_WINDOW )
public class ActionSuppressionWindowEntity
  extends AAlertSuppressionWindowEntity<ActionSuppressionWindow>
{

  @TableGenerator(name = "action_suppression_window",
                  table = "sequence",
                  pkColumnName = "seq_name",
                  valueColumnName = "seq_value",
                  pkColumnValue = "action_suppression_window",
                  allocationSize = 1)
  @Id
  @GeneratedValue(strategy = GenerationType.TABLE,
                  generator = "action_suppression_window")
  private Long id;

  /**
   * The match criteria are owned one-to-one and loaded eagerly with the window. Replacing them
   * through setMatchCriteria lets orphanRemoval delete the old criteria row.
   */
  @OneToOne(cascade = {CascadeType.ALL}, orphanRemoval = true, fetch = FetchType.EAGER)
  @JoinColumn(name = "match_criteria_id")
  private APolicyAffectedMatchCriteriaEntity matchCriteria;

  /**
   * The machine ids and health rule ids are stored as plain values in their own tables, keyed by
   * the window id.
   */
  @ElementCollection
  @CollectionTable(name = "action_suppression_window_machine",
                   joinColumns = @JoinColumn(name = "action_suppression_window_id"))
  @Column(name = "machine_id")
  private List<Long> machineIds; // list of machines to be put in a maintenance window

  @ElementCollection
  @CollectionTable(name = "action_suppression_window_policy",
                   joinColumns = @JoinColumn(name = "action_suppression_window_id"))
  @Column(name = "policy_id")
  private List<Long> healthRuleIds; // list of health rules covered by this window

  @Column(name = "start_time")
  private long startTime;

  @Column(name = "end_time")
  private long endTime;

  @Column(name = "stop_agent_from_reporting")
  private boolean stopAgentFromReporting;

  /**
   * Only references to the identities are stored. Their setters load the identity entities by id.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "created_by_id")
  private IdentityEntity createdBy; // the user who created this object

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "modified_by_id")
  private IdentityEntity modifiedBy; // the last user who last modified this object

  public ActionSuppressionWindowEntity() {}

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public APolicyAffectedMatchCriteriaEntity getMatchCriteria() {
    return matchCriteria;
  }

  public void setMatchCriteria(APolicyAffectedMatchCriteriaEntity matchCriteria) {
    // The old and new criteria are reported through their own property change sets, with null when
    // there are none.
    firePropertyChange("matchCriteria", this.matchCriteria == null ? null : this.matchCriteria.getPropertyChanges(),
      matchCriteria == null ? null : matchCriteria.getPropertyChanges());
    this.matchCriteria = matchCriteria;
  }

  public List<Long> getMachineIds() {
    return machineIds;
  }

  public void setMachineIds(List<Long> machineIds) {
    firePropertyChange("machineIds", AuditLogHelper.convertCollectionToArray(this.machineIds),
      AuditLogHelper.convertCollectionToArray(machineIds));
    this.machineIds = machineIds;
  }

  public List<Long> getHealthRuleIds() {
    return healthRuleIds;
  }

  public void setHealthRuleIds(List<Long> healthRuleIds) {
    firePropertyChange("helathRuleIds", AuditLogHelper.convertCollectionToArray(this.healthRuleIds),
      AuditLogHelper.convertCollectionToArray(healthRuleIds));
    this.healthRuleIds = healthRuleIds;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    firePropertyChange("startTime", this.startTime, startTime);
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    firePropertyChange("endTime", this.endTime, endTime);
    this.endTime = endTime;
  }

  public boolean isStopAgentFromReporting() {
    return stopAgentFromReporting;
  }

  public void setStopAgentFromReporting(boolean stopAgentFromReporting) {
    firePropertyChange("stopAgentFromReporting", this.stopAgentFromReporting, stopAgentFromReporting);
    this.stopAgentFromReporting = stopAgentFromReporting;
  }

  public IdentityEntity getCreatedBy() {
    return createdBy;
  }

  /**
   * A null identity leaves the current creator unchanged and reports nothing. Otherwise the change
   * is reported by name, and then the identity is loaded by id. If no row matches, find returns
   * null and the field becomes null.
   */
  public void setCreatedBy(Identity createdBy, EntityManager entityManager) {
    if (createdBy == null) {
      return;
    }
    firePropertyChange("createdBy", this.createdBy == null ? null : this.createdBy.getName(),
      createdBy.getName());
    this.createdBy = entityManager.find(IdentityEntity.class, createdBy.getId());
  }

  public IdentityEntity getModifiedBy() {
    return modifiedBy;
  }

  /**
   * Follows the same rules as setCreatedBy.
   */
  public void setModifiedBy(Identity modifiedBy, EntityManager entityManager) {
    if (modifiedBy == null) {
      return;
    }
    firePropertyChange("modifiedBy", this.modifiedBy == null ? null : this.modifiedBy.getName(),
      modifiedBy.getName());
    this.modifiedBy = entityManager.find(IdentityEntity.class, modifiedBy.getId());
  }

  @Override
  protected ActionSuppressionWindow doToDTO() {
    ActionSuppressionWindow object = new ActionSuppressionWindow();
    populate(object);
    return object;
  }

  @Override
  protected void doFromDTO(ActionSuppressionWindow dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
    // The parent's copy runs before this class sets its own fields.
    super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

    id = dto.getId();
    // preserve null if id is an invalid default value 0
    if (id == 0) {
      id = null;
    }
    // The application is looked up by the DTO's id. If no row matches, the application becomes
    // null.
    long applicationId = dto.getApplicationId();
    ApplicationEntity appEntity = entityManager.find(ApplicationEntity.class, applicationId);
    setApplication(appEntity);

    // A null criteria in the DTO keeps any existing criteria rather than clearing them.
    // createEmptyObject picks the criteria entity for this DTO, and the new criteria take this
    // window's application, which is resolved just above.
    APolicyAffectedEntityMatchCriteria mc = dto.getMatchCriteria();
    if (mc != null) {
      APolicyAffectedMatchCriteriaEntity matchCriteria = APolicyAffectedMatchCriteriaEntity.createEmptyObject(mc);
      matchCriteria.setApplication(getApplication());
      matchCriteria.fromDTO(mc, entityManager);
      setMatchCriteria(matchCriteria);
    }
    // The id arrays are turned into lists, and each setter from here on fires its own property
    // change.
    setMachineIds(ArrayUtils.primitiveArrayToList(dto.getMachineIds()));
    setHealthRuleIds(ArrayUtils.primitiveArrayToList(dto.getHealthRuleIds()));
    setStartTime(dto.getStartTime());
    setEndTime(dto.getEndTime());
    setStopAgentFromReporting(dto.isStopAgentFromReporting());
    // A null creator or modifier in the DTO keeps the stored identity.
    setCreatedBy(dto.getCreatedBy(), entityManager);
    setModifiedBy(dto.getModifiedBy(), entityManager);
  }

  @Override
  protected void populate(ActionSuppressionWindow object) {
    super.populate(object);
    // A null id, as on a window not yet saved, goes out as 0. This matches doFromDTO, which maps 0
    // back to null.
    if (id == null) {
      object.setId(0L);
    }
    else {
      object.setId(id);
    }

    // When there is no application, criteria, machine list or health rule list, the DTO's own
    // values for those fields are left as they are.
    if (getApplication() != null) {
      object.setApplicationId(getApplication().getId());
    }

    if (matchCriteria != null) {
      APolicyAffectedEntityMatchCriteria mc = (APolicyAffectedEntityMatchCriteria) matchCriteria.toDTO();
      object.setMatchCriteria(mc);
    }

    if (machineIds != null) {
      object.setMachineIds(ArrayUtils.listToPrimitiveArray(machineIds));
    }

    if (healthRuleIds != null) {
      object.setHealthRuleIds(ArrayUtils.listToPrimitiveArray(healthRuleIds));
    }

    object.setStartTime(startTime);
    object.setEndTime(endTime);
    object.setStopAgentFromReporting(stopAgentFromReporting);
    if (createdBy != null) {
      object.setCreatedBy(createdBy.doToDTO());
    }
    if (modifiedBy != null) {
      object.setModifiedBy(modifiedBy.doToDTO());
    }
  }
}
