/*
 * Stores a custom email action: a subtype of ActionEntity that is joined to custom_email_action by
 * id and identified by the discriminator "custom_email_action". It holds a required plan, a sorted
 * map of custom properties and ordered to, cc and bcc address lists. doFromDTO resolves the DTO's
 * plan id to a plan entity in the same account as the action's application, then updates the
 * properties and lists, firing a change event for each. doToDTO reads these back and needs the
 * plan to be set.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.CustomEmailAction;
import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OrderColumn;
import javax.persistence.PrimaryKeyJoinColumn;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@DiscriminatorValue("custom_email_action")
@javax.persistence.Table(name = "custom_email_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.EMAIL_ACTION)
public class CustomEmailActionEntity extends ActionEntity<CustomEmailAction>
{

    private static final long serialVersionUID = 1L;

    /**
     * Required, lazily loaded plan. Many actions may point at the same plan.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "plan_id", nullable = false)
    private CustomEmailActionPlanEntity plan;

    /**
     * Properties are stored as name/value rows, one per map entry. The binary collation on the
     * name column makes name comparisons exact in the database. The TreeMap together with natural
     * sorting keeps entries in String key order both in memory and after loading.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "custom_email_action_property", joinColumns = @JoinColumn(name = "action_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_custom_email_action_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> customProperties = new TreeMap<String, String>();

    /**
     * The action_ordinal column keeps the list order, so recipients load back in the order they
     * were given. cc and bcc use the same layout in their own tables.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "custom_email_action_to", joinColumns = @JoinColumn(name = "action_id", nullable = false))
    @OrderColumn(name = "action_ordinal", nullable = false)
    private List<EmailAddressNamePairComponent> to = new ArrayList<EmailAddressNamePairComponent>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "custom_email_action_cc", joinColumns = @JoinColumn(name = "action_id", nullable = false))
    @OrderColumn(name = "action_ordinal", nullable = false)
    private List<EmailAddressNamePairComponent> cc = new ArrayList<EmailAddressNamePairComponent>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "custom_email_action_bcc", joinColumns = @JoinColumn(name = "action_id", nullable = false))
    @OrderColumn(name = "action_ordinal", nullable = false)
    private List<EmailAddressNamePairComponent> bcc = new ArrayList<EmailAddressNamePairComponent>();

    // setter and getter

    public CustomEmailActionPlanEntity getPlan()
    {
        return plan;
    }

    public void setPlan(CustomEmailActionPlanEntity plan)
    {
        // The old value is the previous plan's id, or null when there was none. The argument must
        // not be null because its id is read before assignment.
        firePropertyChange("plan", this.plan == null ? null : this.plan.getId(), plan.getId());
        this.plan = plan;
    }

    /**
     * Requires getApplication() to already return the owning application and its account. A plan
     * id with no row, or a plan whose account differs from the application's account (for example
     * 10 against 12), throws IllegalObjectStateException before anything is assigned.
     */
    private void setPlan(long planId, EntityManager em) throws IllegalObjectStateException
    {
        long accountId = getApplication().getAccount().getId();
        CustomEmailActionPlanEntity planEntity = em.find(CustomEmailActionPlanEntity.class, planId);
        if (planEntity == null)
        {
            throw new IllegalObjectStateException(CustomEmailActionPlanEntity.class.getSimpleName() + " with id " + planId + " does not exist.");
        }
        if(accountId != planEntity.getAccount().getId())
        {
            throw new IllegalObjectStateException(CustomEmailActionPlanEntity.class.getSimpleName() + " with id " + planId + " is not in account: " + accountId);
        }

        this.setPlan(planEntity);
    }

    public SortedMap<String, String> getCustomProperties()
    {
        return customProperties;
    }

    public void setCustomProperties(SortedMap<String, String> customProperties)
    {
        firePropertyChange("customProperties", this.customProperties, customProperties);
        this.customProperties = customProperties;
    }

    private void setCustomProperties(NameValuePair[] customPropertyNVPs) throws IllegalObjectStateException
    {
        // The snapshot is needed because fromDTOs writes into the same map instance. Without the
        // copy, the event's old and new values would be the same object.
        TreeMap<String, String> oldCustomProperties = new TreeMap<String, String>(this.customProperties);
        NameValuePairComponentUtil.fromDTOs(customProperties, customPropertyNVPs);
        firePropertyChange("customProperties", oldCustomProperties, customProperties);
    }

    public List<EmailAddressNamePairComponent> getTo()
    {
        return to;
    }

    public void setTo(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em) throws IllegalObjectStateException
    {
        // fromDTOs refills the live list, so the previous entries are copied first. Both sides of
        // the event are reduced through fromEmailNamePairsToEmails, and the new side comes from
        // the incoming array rather than from the rebuilt list.
        List<EmailAddressNamePairComponent> oldToList = ImmutableList.copyOf(this.to);
        AComponent.fromDTOs(to, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);
        EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldToList, EmailAddressNamePair.class);
        firePropertyChange("to", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
    }

    public List<EmailAddressNamePairComponent> getCc()
    {
        return cc;
    }

    /**
     * Works the same way as setTo, for the cc list.
     */
    public void setCc(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em) throws IllegalObjectStateException
    {
        List<EmailAddressNamePairComponent> oldCcList = ImmutableList.copyOf(this.cc);
        AComponent.fromDTOs(cc, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);
        EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldCcList, EmailAddressNamePair.class);
        firePropertyChange("cc", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
    }

    public List<EmailAddressNamePairComponent> getBcc()
    {
        return bcc;
    }

    /**
     * Works the same way as setTo, for the bcc list.
     */
    public void setBcc(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em) throws IllegalObjectStateException
    {
        List<EmailAddressNamePairComponent> oldBccList = ImmutableList.copyOf(this.bcc);
        AComponent.fromDTOs(bcc, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);
        EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldBccList, EmailAddressNamePair.class);
        firePropertyChange("bcc", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
    }

    @Override
    protected void doFromDTO(CustomEmailAction dto, EntityManager em, @SuppressWarnings("rawtypes") Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, em, AppOrComponentEntityForBatchInsert);

        // The plan lookup reads the application's account, so it comes after the superclass has
        // filled the inherited state.
        setPlan(dto.getPlanId(), em);
        setCustomProperties(dto.getCustomProperties());
        setTo(dto.getTo(), em);
        setCc(dto.getCc(), em);
        setBcc(dto.getBcc(), em);
    }

    @Override
    protected CustomEmailAction doToDTO()
    {
        CustomEmailAction dto = new CustomEmailAction();
        super.doToDTO(dto);

        // This dereferences the plan, which doFromDTO always sets and the mapping marks
        // non-nullable.
        dto.setPlanId(getPlan().getId());
        dto.setCustomProperties(NameValuePairComponentUtil.toDTOs(getCustomProperties()));
        dto.setTo(AComponent.toDTOs(getTo(), EmailAddressNamePair.class));
        dto.setCc(AComponent.toDTOs(getCc(), EmailAddressNamePair.class));
        dto.setBcc(AComponent.toDTOs(getBcc(), EmailAddressNamePair.class));

        return dto;
    }

    @Override
    public ActionType getActionType()
    {
        // This action type is fixed for every instance of this entity.
        return ActionType.CUSTOM_EMAIL_ACTION;
    }
}
