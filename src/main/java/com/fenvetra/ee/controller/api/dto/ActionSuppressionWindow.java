/*
 * Suppression window data object that adds several things to its superclass: a start and end time,
 * machine and health rule id arrays, match criteria, an agent-reporting flag, and the creating and
 * modifying identities. It holds no logic: every accessor reads or writes one field, while
 * equality and hashing are left to the superclass.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;

/**
 * This is a Temporal AAlertSuppressionWindow. It tracks a start and end time.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ActionSuppressionWindow extends AAlertSuppressionWindow implements SingularitySerializable { // NOSONAR
   
   private static final long serialVersionUID = 1L;
   private APolicyAffectedEntityMatchCriteria matchCriteria;
   /**
    * The array setters keep the caller's array rather than a copy, so changes the caller makes to
    * it afterwards show through the getters.
    */
   private long[] machineIds;
   private long[] healthRuleIds;
   private long startTime;
   private long endTime;
   private boolean stopAgentFromReporting;
   /**
    * transient keeps this flag out of Java serialization, so a deserialized window always starts
    * with it false.
    */
   private transient boolean currentlyActive;
   private Identity createdBy;
   private Identity modifiedBy;

   public APolicyAffectedEntityMatchCriteria getMatchCriteria() {
      return matchCriteria;
   }

   public void setMatchCriteria(final APolicyAffectedEntityMatchCriteria matchCriteria) {
      this.matchCriteria = matchCriteria;
   }

   public long getEndTime() {
      return endTime;
   }

   public void setEndTime(final long endTime) {
      this.endTime = endTime;
   }

   public long[] getMachineIds() {
      return machineIds;
   }

   public void setMachineIds(final long[] machineIds) {
      this.machineIds = machineIds;
   }

   public long[] getHealthRuleIds() {
      return healthRuleIds;
   }

   public void setHealthRuleIds(final long[] healthRuleIds) {
      this.healthRuleIds = healthRuleIds;
   }

   public long getStartTime() {
      return startTime;
   }

   public void setStartTime(final long startTime) {
      this.startTime = startTime;
   }

   public boolean isStopAgentFromReporting() {
      return stopAgentFromReporting;
   }

   public void setStopAgentFromReporting(final boolean stopAgentFromReporting) {
      this.stopAgentFromReporting = stopAgentFromReporting;
   }

   public Identity getCreatedBy() {
      return createdBy;
   }

   public void setCreatedBy(final Identity createdBy) {
      this.createdBy = createdBy;
   }

   public Identity getModifiedBy() {
      return modifiedBy;
   }

   public void setModifiedBy(final Identity modifiedBy) {
      this.modifiedBy = modifiedBy;
   }

   public boolean isCurrentlyActive() {
      return currentlyActive;
   }

   public void setCurrentlyActive(final boolean currentlyActive) {
      this.currentlyActive = currentlyActive;
   }   
   
   /**
    * Both equals and hashCode delegate to the superclass, which keeps the two consistent with each
    * other.
    */
   @Override
   public boolean equals(final Object obj) {
      return super.equals(obj);
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }

   /**
    * Prints only the id and name, so id 7 and name night give
    * ActionSuppressionWindow{id=7name=night}.
    */
   @Override
   public String toString() {
      return "ActionSuppressionWindow{" +
              "id=" + getId() +
              "name=" + getName() + '}';
   }

}
