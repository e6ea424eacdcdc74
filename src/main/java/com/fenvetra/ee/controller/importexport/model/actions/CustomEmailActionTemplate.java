/*
 * Moves a custom email action between its entity form and an exportable template that names its
 * plan rather than embedding it. On export, only the plan's name is stored. On import, the to, cc
 * and bcc recipients are rebuilt through the entity manager, and the plan is then looked up by
 * name among the plans the alert action plan manager currently returns. When no plan matches, the
 * action is logged and recorded as an error, and null is returned instead of an entity.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.api.dto.CustomEmailActionPlan;
import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.entity.AComponent;
import com.fenvetra.ee.controller.entity.CustomEmailActionEntity;
import com.fenvetra.ee.controller.entity.CustomEmailActionPlanEntity;
import com.fenvetra.ee.controller.entity.EmailAddressNamePairComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.persistence.EntityManager;

public class CustomEmailActionTemplate extends ActionTemplate<CustomEmailActionEntity> {

    private String customEmailActionPlanName;

    /**
     * A TreeMap keeps the custom properties in key order.
     */
    private SortedMap<String, String> customProperties = new TreeMap<String, String>();

    /**
     * Recipient lists start empty rather than null, so toEntity can stream them even when a
     * template sets none. The setters must not be given null, since toEntity streams all three
     * lists.
     */
    private List<EmailAddressNamePairComponent> to = new ArrayList<EmailAddressNamePairComponent>();

    private List<EmailAddressNamePairComponent> cc  = new ArrayList<EmailAddressNamePairComponent>();

    private List<EmailAddressNamePairComponent> bcc = new ArrayList<EmailAddressNamePairComponent>();

    public CustomEmailActionTemplate() {
    }

    public String getCustomEmailActionPlanName() {
        return customEmailActionPlanName;
    }

    public void setCustomEmailActionPlanName(String customEmailActionPlanName) {
        this.customEmailActionPlanName = customEmailActionPlanName;
    }

    public SortedMap<String, String> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(SortedMap<String, String> customProperties) {
        this.customProperties = customProperties;
    }

    public List<EmailAddressNamePairComponent> getTo() {
        return to;
    }

    public void setTo(List<EmailAddressNamePairComponent> to) {
        this.to = to;
    }

    public List<EmailAddressNamePairComponent> getCc() {
        return cc;
    }

    public void setCc(List<EmailAddressNamePairComponent> cc) {
        this.cc = cc;
    }

    public List<EmailAddressNamePairComponent> getBcc() {
        return bcc;
    }

    public void setBcc(List<EmailAddressNamePairComponent> bcc) {
        this.bcc = bcc;
    }

    @Override
    protected Class<CustomEmailActionEntity> getEntityClass() {
        return CustomEmailActionEntity.class;
    }

    /**
     * Only the plan's name is exported, so entity.getPlan() must not be null here.
     */
    @Override
    public void fromEntity(CustomEmailActionEntity entity) throws Exception {
        super.fromEntity(entity);
        setCustomEmailActionPlanName(entity.getPlan().getName());
    }

    @Override
    public CustomEmailActionEntity toEntity(ActionImportContext context) throws Exception {
        CustomEmailActionEntity actionEntity = super.toEntity(context);
        EntityManager em = context.getEntityManager();

        // Each stored recipient is turned back into its DTO, and the resulting array is handed to
        // the entity together with the entity manager.
        actionEntity.setTo(to.stream().map(AComponent::toDTO).toArray(EmailAddressNamePair[]::new),em);
        actionEntity.setCc(cc.stream().map(AComponent::toDTO).toArray(EmailAddressNamePair[]::new),em);
        actionEntity.setBcc(bcc.stream().map(AComponent::toDTO).toArray(EmailAddressNamePair[]::new),em);

        // Plans are matched by exact, case-sensitive name, and the first match wins. For example,
        // a template naming "Ops" skips a plan named "ops" and uses the first plan named "Ops".
        // The template's plan name must be non-null, since equals is called on it.
        CustomEmailActionPlan[] actionPlans = context.getAlertActionPlanManager().getCustomEmailActionPlans();
        for (CustomEmailActionPlan actionPlan : actionPlans) {
            if (getCustomEmailActionPlanName().equals(actionPlan.getName())) {
                // A fresh plan entity is filled from the matched DTO through the entity manager.
                CustomEmailActionPlanEntity planEntity = new CustomEmailActionPlanEntity();
                planEntity.fromDTO(actionPlan, em);
                actionEntity.setPlan(planEntity);
                return actionEntity;
            }
        }
        // Reached only when no plan matched. The recipients set above are dropped along with the
        // entity, the failure is logged and recorded as an error, and null is returned in place of
        // an entity.
        String msg = "Failed to Import the action with the name: " + actionEntity.getName() + ". Since no Custom Email Action Plan found with name:" + getCustomEmailActionPlanName();
        context.getLogger().log(Level.WARNING, msg);
        context.getImportResult().appendError(msg);
        return null;
    }
}
