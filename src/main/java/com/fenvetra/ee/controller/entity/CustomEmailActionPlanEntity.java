/*
 * JPA entity that stores a custom email action plan: delivery flags, default property values,
 * to/cc/bcc recipients, extra headers, subject and text/HTML bodies, plus a separate group of
 * test-only settings. doFromDTO pulls a CustomEmailActionPlan DTO into the entity through the
 * setters, and each setter reports its old and new value with firePropertyChange. doToSummaryDTO
 * copies the live settings back into a new DTO. doToDTO builds on that summary and adds the test
 * settings. The live collections load eagerly and the test collections lazily, so only the full
 * DTO reads the test tables.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TemplateActionLogLevel;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionPlan;
import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.api.dto.EventTypeCountPair;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Table(name = "custom_email_action_plan")
@MappedEntityType(EntityType.CUSTOM_EMAIL_ACTION_PLAN_CONFIG)
public class CustomEmailActionPlanEntity extends AScopedConfigEntity<CustomEmailActionPlan>
{
	/**
	 * Ids come from a row in the shared "sequence" table whose seq_name is
	 * custom_email_action_plan. With allocationSize 1, every insert takes exactly one value from
	 * that row and no block of ids is reserved ahead.
	 */
	@TableGenerator(name="custom_email_action_plan", table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue="custom_email_action_plan", allocationSize=1)
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE,generator="custom_email_action_plan")
	private Long id;

    /**
     * Stored NOT NULL. Being a primitive, a new entity holds false until a value is set.
     */
    @Column(name="one_email_per_event",nullable=false)
	private boolean oneEmailPerEvent;

    /**
     * No range check is made here or in the setter, so any int from the DTO is stored as given. A
     * new entity holds 0.
     */
    @Column(name="event_clamp_limit",nullable=false)
    private int eventClampLimit;

    /**
     * Stored in its own table keyed by plan_id and loaded with the plan. The utf8_bin collation
     * compares names byte by byte, so "From" and "from" are separate keys. NATURAL sort keeps the
     * TreeMap ordering when Hibernate rebuilds the map. Values may be up to 5000 characters.
     */
    @ElementCollection(fetch=FetchType.EAGER)
	@CollectionTable(name="custom_email_action_plan_property_default",joinColumns=@JoinColumn(name="plan_id",columnDefinition="integer",nullable=false))
	@ForeignKey(name="FK_custom_email_action_plan_property_default")
	@MapKeyColumn(name="name",length=255,nullable=false,columnDefinition="varchar(255) COLLATE utf8_bin")
	@Sort(type=SortType.NATURAL)
	@Column(name="value",length=5000,nullable=false,columnDefinition="varchar(5000)")
	private SortedMap<String, String> customPropertyDefaults = new TreeMap<String, String>();

    @Column(name="allow_custom_recipients",nullable=false)
    private boolean allowCustomRecipients;

    /**
     * The OrderColumn writes each element's list index into plan_ordinal, so recipient order
     * survives a save and reload. cc, bcc and the test recipient lists below use the same scheme
     * in their own tables.
     */
    @ElementCollection(fetch=FetchType.EAGER)
	@CollectionTable(name="custom_email_action_plan_to",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<EmailAddressNamePairComponent> to = new ArrayList<EmailAddressNamePairComponent>();

    @ElementCollection(fetch=FetchType.EAGER)
	@CollectionTable(name="custom_email_action_plan_cc",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<EmailAddressNamePairComponent> cc = new ArrayList<EmailAddressNamePairComponent>();

    @ElementCollection(fetch=FetchType.EAGER)
	@CollectionTable(name="custom_email_action_plan_bcc",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<EmailAddressNamePairComponent> bcc = new ArrayList<EmailAddressNamePairComponent>();

    /**
     * Headers are kept as an ordered list rather than a map, so their order is preserved through
     * plan_ordinal just like the recipients.
     */
    @ElementCollection(fetch=FetchType.EAGER)
	@CollectionTable(name="custom_email_action_header_value",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<HeaderValueComponent> headerValues = new ArrayList<HeaderValueComponent>();

    @Column(name="subject",nullable=false)
    private String subject;

    @Column(name="include_text_body",nullable=false)
    private boolean includeTextBody;

    @Column(name="text_body",nullable=false)
    private String textBody;

    @Column(name="include_html_body",nullable=false)
    private boolean includeHtmlBody;

    @Column(name="html_body",nullable=false)
    private String htmlBody;

    /**
     * Stored as the enum constant's name, so renaming a TemplateActionLogLevel constant would
     * leave existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name="test_log_level",nullable=false)
    private TemplateActionLogLevel testLogLevel;

    /**
     * The test-only collections are LAZY. They are read from the database only when accessed,
     * which doToDTO does and doToSummaryDTO does not.
     */
    @ElementCollection(fetch=FetchType.LAZY)
	@CollectionTable(name="custom_email_action_plan_test_property",joinColumns=@JoinColumn(name="plan_id",columnDefinition="integer",nullable=false))
	@ForeignKey(name="FK_custom_email_action_plan_test_property")
	@MapKeyColumn(name="name",length=255,nullable=false,columnDefinition="varchar(255) COLLATE utf8_bin")
	@Sort(type=SortType.NATURAL)
	@Column(name="value",length=5000,nullable=false,columnDefinition="varchar(5000)")
	private SortedMap<String, String> testProperties = new TreeMap<String, String>();

    @ElementCollection(fetch=FetchType.LAZY)
	@CollectionTable(name="custom_email_action_plan_test_to",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<EmailAddressNamePairComponent> testTo = new ArrayList<EmailAddressNamePairComponent>();

    @ElementCollection(fetch=FetchType.LAZY)
	@CollectionTable(name="custom_email_action_plan_test_cc",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<EmailAddressNamePairComponent> testCc = new ArrayList<EmailAddressNamePairComponent>();

    @ElementCollection(fetch=FetchType.LAZY)
	@CollectionTable(name="custom_email_action_plan_test_bcc",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<EmailAddressNamePairComponent> testBcc = new ArrayList<EmailAddressNamePairComponent>();

    /**
     * Ordered list of event type/count components used as the plan's test events, stored with its
     * own plan_ordinal index.
     */
    @ElementCollection(fetch=FetchType.LAZY)
	@CollectionTable(name="custom_email_action_plan_test_event",joinColumns=@JoinColumn(name="plan_id",nullable=false))
	@OrderColumn(name="plan_ordinal",nullable=false)
	private List<EventTypeCountPairComponent> testEvents = new ArrayList<EventTypeCountPairComponent>();

	@Override
	public Long getId()
	{
		return id;
	}

	@Override
	public void setId(Long id)
	{
		this.id = id;
	}

	public boolean isOneEmailPerEvent()
	{
		return oneEmailPerEvent;
	}

	/**
	 * The event is fired before the field is assigned, so the first argument still holds the old
	 * value. Swapping the two lines would report the new value as both old and new. Every scalar
	 * setter below follows the same order.
	 */
	public void setOneEmailPerEvent(boolean oneEmailPerEvent)
	{
		firePropertyChange("oneEmailPerEvent", this.oneEmailPerEvent, oneEmailPerEvent);

		this.oneEmailPerEvent = oneEmailPerEvent;
	}

	public int getEventClampLimit()
    {
        return eventClampLimit;
    }

    public void setEventClampLimit(int eventClampLimit)
    {
        firePropertyChange("eventClampLimit", this.eventClampLimit, eventClampLimit);

        this.eventClampLimit = eventClampLimit;
    }

    /**
     * Returns the entity's own map, not a copy. Edits made through it change persisted state
     * without firing any property change.
     */
    public SortedMap<String, String> getCustomPropertyDefaults()
    {
        return customPropertyDefaults;
    }

    /**
     * NameValuePairComponentUtil.fromDTOs rewrites customPropertyDefaults in place, so a TreeMap
     * copy is taken first. Without that copy, the old and new arguments to firePropertyChange
     * would be the same object. The change is published under the name
     * "customTemplatingVariables", not the field name, and listeners must match that string.
     */
    private void setCustomPropertyDefaults(NameValuePair[] customPropertyDefaultNVPs)
        throws IllegalObjectStateException
    {
        TreeMap<String, String> oldCustomPropertyDefaults = new TreeMap<String, String>(customPropertyDefaults);

        NameValuePairComponentUtil.fromDTOs(customPropertyDefaults, customPropertyDefaultNVPs);

        firePropertyChange("customTemplatingVariables", oldCustomPropertyDefaults, customPropertyDefaults);
    }

    public boolean isAllowCustomRecipients()
    {
        return allowCustomRecipients;
    }

    public void setAllowCustomRecipients(boolean allowCustomRecipients)
    {
        firePropertyChange("allowCustomRecipients", this.allowCustomRecipients, allowCustomRecipients);

        this.allowCustomRecipients = allowCustomRecipients;
    }

    /**
     * Returns the persistent list itself, so changes made through it skip the change event fired
     * by setTo.
     */
    public List<EmailAddressNamePairComponent> getTo()
	{
		return to;
	}

	/**
	 * Takes an immutable snapshot of the current components, then lets AComponent.fromDTOs rewrite
	 * the same list from the DTO array using the EntityManager. Afterwards it turns the snapshot
	 * back into DTOs so both sides of the event can go through fromEmailNamePairsToEmails. The new
	 * side comes from the input array, not from the rebuilt list. ImmutableList.copyOf rejects
	 * null elements, so the list must not contain nulls.
	 */
	public void setTo(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em)
			throws IllegalObjectStateException
	{
		List<EmailAddressNamePairComponent> oldToList = ImmutableList.copyOf(to);

		AComponent.fromDTOs(to, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);

		EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldToList, EmailAddressNamePair.class);

		firePropertyChange("to", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
	}

	public List<EmailAddressNamePairComponent> getCc()
	{
		return cc;
	}

	/**
	 * Same snapshot, rebuild and notify sequence as setTo, applied to the cc list and published as
	 * "cc".
	 */
	public void setCc(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em)
			throws IllegalObjectStateException
	{
		List<EmailAddressNamePairComponent> oldCcList = ImmutableList.copyOf(cc);

		AComponent.fromDTOs(cc, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);

		EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldCcList, EmailAddressNamePair.class);

		firePropertyChange("cc", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
	}

	public List<EmailAddressNamePairComponent> getBcc()
	{
		return bcc;
	}

	/**
	 * Same sequence as setTo for the bcc list, published as "bcc".
	 */
	public void setBcc(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em)
			throws IllegalObjectStateException
	{
		List<EmailAddressNamePairComponent> oldBccList = ImmutableList.copyOf(bcc);

		AComponent.fromDTOs(bcc, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);

		EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldBccList, EmailAddressNamePair.class);

		firePropertyChange("bcc", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
	}

	public List<HeaderValueComponent> getHeaderValues()
	{
		return headerValues;
	}

	/**
	 * Headers are rebuilt in place by HeaderValueComponent.fromDTOs with the label "Header", and
	 * no EntityManager is used here, unlike the recipient setters.
	 */
	private void setEmailHeaders(NameValuePair[] headerValueNVPs)
		throws IllegalObjectStateException
	{
		List<HeaderValueComponent> oldHeaderValueList = ImmutableList.copyOf(headerValues);

		HeaderValueComponent.fromDTOs("Header", headerValues, headerValueNVPs);

		// Stays null when there were no headers before. In that case the old side of the
		// "customEmailHeaders" event is whatever convertNameValuePairsToMap returns for null, not
		// a map built from an empty array.
		NameValuePair[] oldHeaderValueNVPs = null;

        // The null test can never succeed, since ImmutableList.copyOf never returns null. In
        // practice only the size check decides whether old DTOs are built.
        if (oldHeaderValueList != null && oldHeaderValueList.size() > 0)
        {
            oldHeaderValueNVPs = HeaderValueComponent.toDTOs(oldHeaderValueList, NameValuePair.class);
        }

		firePropertyChange("customEmailHeaders", NameValuePair.convertNameValuePairsToMap(oldHeaderValueNVPs), NameValuePair.convertNameValuePairsToMap(headerValueNVPs));
	}

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        firePropertyChange("subject", this.subject, subject);

        this.subject = subject;
    }

    public boolean isIncludeTextBody()
    {
        return includeTextBody;
    }

    public void setIncludeTextBody(boolean includeTextBody)
    {
        firePropertyChange("includeTextBody", this.includeTextBody, includeTextBody);

        this.includeTextBody = includeTextBody;
    }

    public String getTextBody()
    {
        return textBody;
    }

    public void setTextBody(String textBody)
    {
        firePropertyChange("textBody", this.textBody, textBody);

        this.textBody = textBody;
    }

    public boolean isIncludeHtmlBody()
    {
        return includeHtmlBody;
    }

    public void setIncludeHtmlBody(boolean includeHtmlBody)
    {
        firePropertyChange("includeHtmlBody", this.includeHtmlBody, includeHtmlBody);

        this.includeHtmlBody = includeHtmlBody;
    }

    public String getHtmlBody()
    {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody)
    {
        firePropertyChange("htmlBody", this.htmlBody, htmlBody);

        this.htmlBody = htmlBody;
    }

    public TemplateActionLogLevel getTestLogLevel()
    {
        return testLogLevel;
    }

    public void setTestLogLevel(TemplateActionLogLevel testLogLevel)
    {
        firePropertyChange("testLogLevel", this.testLogLevel, testLogLevel);

        this.testLogLevel = testLogLevel;
    }

    public SortedMap<String, String> getTestProperties()
    {
        return testProperties;
    }

    /**
     * The parameter shadows the field, so every use of this.testProperties refers to the persisted
     * map. The copy made before the in-place update keeps the old contents for the "testVariables"
     * event.
     */
    private void setTestProperties(NameValuePair[] testProperties)
        throws IllegalObjectStateException
    {
        TreeMap<String, String> oldTestProperties = new TreeMap<String, String>(this.testProperties);

        NameValuePairComponentUtil.fromDTOs(this.testProperties, testProperties);

        firePropertyChange("testVariables", oldTestProperties, this.testProperties);
    }

    public List<EmailAddressNamePairComponent> getTestTo()
    {
        return testTo;
    }

    /**
     * Same snapshot, rebuild and notify sequence as setTo, applied to the lazily loaded testTo
     * list. Calling it therefore loads that collection first.
     */
    public void setTestTo(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em)
        throws IllegalObjectStateException
    {
        List<EmailAddressNamePairComponent> oldTestToList = ImmutableList.copyOf(testTo);

        AComponent.fromDTOs(testTo, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);

        EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldTestToList, EmailAddressNamePair.class);

        firePropertyChange("testTo", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
    }

    public List<EmailAddressNamePairComponent> getTestCc()
    {
        return testCc;
    }

    /**
     * Same sequence as setTo for testCc, published as "testCc".
     */
    public void setTestCc(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em)
        throws IllegalObjectStateException
    {
        List<EmailAddressNamePairComponent> oldTestCcList = ImmutableList.copyOf(testCc);

        AComponent.fromDTOs(testCc, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);

        EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldTestCcList, EmailAddressNamePair.class);

        firePropertyChange("testCc", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
    }

    public List<EmailAddressNamePairComponent> getTestBcc()
    {
        return testBcc;
    }

    /**
     * Same sequence as setTo for testBcc, published as "testBcc".
     */
    public void setTestBcc(EmailAddressNamePair[] emailAddressNamePairs, EntityManager em)
        throws IllegalObjectStateException
    {
        List<EmailAddressNamePairComponent> oldTestBccList = ImmutableList.copyOf(testBcc);

        AComponent.fromDTOs(testBcc, emailAddressNamePairs, EmailAddressNamePairComponent.class, em);

        EmailAddressNamePair[] oldEmailAddressNamePairs = EmailAddressNamePairComponent.toDTOs(oldTestBccList, EmailAddressNamePair.class);

        firePropertyChange("testBcc", fromEmailNamePairsToEmails(oldEmailAddressNamePairs), fromEmailNamePairsToEmails(emailAddressNamePairs));
    }

    public List<EventTypeCountPairComponent> getTestEvents()
    {
        return testEvents;
    }

    /**
     * Unlike the recipient setters, both sides of the event are built from component lists: the
     * snapshot and the rebuilt this.testEvents. The input array is not used for the event. It is
     * published under the name "eventTypeTrigger".
     */
    public void setTestEvents(EventTypeCountPair[] testEvents, EntityManager em)
        throws IllegalObjectStateException
    {
        List<EventTypeCountPairComponent> oldTestEvents = ImmutableList.copyOf(this.testEvents);

        AComponent.fromDTOs(this.testEvents, testEvents, EventTypeCountPairComponent.class, em);

        firePropertyChange("eventTypeTrigger", convertEventTypeCountPairListToMap(oldTestEvents), convertEventTypeCountPairListToMap(this.testEvents));
    }

    /**
     * The superclass copies its own fields first. The setters then run in a fixed order, each
     * firing its own change event. If any collection setter throws IllegalObjectStateException,
     * the remaining setters are skipped and the fields assigned before it keep their new values.
     */
    @Override
	protected void doFromDTO(CustomEmailActionPlan dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

		setOneEmailPerEvent(dto.isOneEmailPerEvent());
        setEventClampLimit(dto.getEventClampLimit());
        setCustomPropertyDefaults(dto.getCustomPropertyDefaults());
        setAllowCustomRecipients(dto.isAllowCustomRecipients());
        setTo(dto.getTo(), entityManager);
        setCc(dto.getCc(), entityManager);
        setBcc(dto.getBcc(), entityManager);
        // Headers go through setEmailHeaders, which takes no EntityManager.
        setEmailHeaders(dto.getHeaderValues());
        setSubject(dto.getSubject());
        setIncludeTextBody(dto.isIncludeTextBody());
        setTextBody(dto.getTextBody());
        setIncludeHtmlBody(dto.isIncludeHtmlBody());
        setHtmlBody(dto.getHtmlBody());
        setTestLogLevel(dto.getTestLogLevel());
        // Test settings are applied last. Each test collection setter loads its lazy collection
        // before rewriting it.
        setTestProperties(dto.getTestProperties());
        setTestTo(dto.getTestTo(), entityManager);
        setTestCc(dto.getTestCc(), entityManager);
        setTestBcc(dto.getTestBcc(), entityManager);
        setTestEvents(dto.getTestEvents(), entityManager);
	}

    /**
     * Starts from the summary DTO and adds the test-only fields. Reading them touches every lazy
     * collection, so this needs the entity's persistence context to still be able to load them.
     */
    @Override
    protected CustomEmailActionPlan doToDTO()
    {
        CustomEmailActionPlan dto = doToSummaryDTO();

        dto.setTestLogLevel(getTestLogLevel());
        // Turns the sorted test property map back into a NameValuePair array for the DTO.
        dto.setTestProperties(NameValuePairComponentUtil.toDTOs(getTestProperties()));
        dto.setTestTo(AComponent.toDTOs(getTestTo(), EmailAddressNamePair.class));
        dto.setTestCc(AComponent.toDTOs(getTestCc(), EmailAddressNamePair.class));
        dto.setTestBcc(AComponent.toDTOs(getTestBcc(), EmailAddressNamePair.class));
        dto.setTestEvents(AComponent.toDTOs(getTestEvents(), EventTypeCountPair.class));

        return dto;
    }

	/**
	 * super.populate fills the inherited DTO fields. Only eagerly loaded fields are copied here,
	 * so building a summary never triggers loading of the lazy test collections.
	 */
	@Override
	protected CustomEmailActionPlan doToSummaryDTO()
	{
		CustomEmailActionPlan dto = new CustomEmailActionPlan();

		super.populate(dto);

		dto.setOneEmailPerEvent(isOneEmailPerEvent());
        dto.setEventClampLimit(getEventClampLimit());
        // The defaults map is converted back into a NameValuePair array. Because the map is a
        // sorted TreeMap, the pairs follow its key order.
        dto.setCustomPropertyDefaults(NameValuePairComponentUtil.toDTOs(getCustomPropertyDefaults()));
        dto.setAllowCustomRecipients(isAllowCustomRecipients());
        dto.setTo(AComponent.toDTOs(getTo(), EmailAddressNamePair.class));
        dto.setCc(AComponent.toDTOs(getCc(), EmailAddressNamePair.class));
        dto.setBcc(AComponent.toDTOs(getBcc(), EmailAddressNamePair.class));
        // Headers go out through the generic AComponent.toDTOs as NameValuePair objects, even
        // though setEmailHeaders reads them in through HeaderValueComponent.fromDTOs.
        dto.setHeaderValues(AComponent.toDTOs(getHeaderValues(), NameValuePair.class));
        dto.setSubject(getSubject());
        dto.setIncludeTextBody(isIncludeTextBody());
        dto.setTextBody(getTextBody());
        dto.setIncludeHtmlBody(isIncludeHtmlBody());
        dto.setHtmlBody(getHtmlBody());

		return dto;
	}
}
