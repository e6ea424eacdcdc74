/*
 * Maps a custom email action plan to and from its template form. Export turns the entity into a
 * CustomEmailActionPlan DTO and converts each of its array fields into NameValuePair or
 * EventTypeCountPairTemplate arrays through TransformationUtils inverse transformers. Import runs
 * the other way. PropertyUtils copies the matching bean properties onto a new DTO, the arrays are
 * converted back with the forward transformers, and a new entity is built from the DTO with the
 * context's entity manager. The arrays need explicit handling because their names or element types
 * differ from the DTO's.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

import com.fenvetra.ee.controller.api.constants.TemplateActionLogLevel;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionPlan;
import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.api.dto.EventTypeCountPair;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.entity.CustomEmailActionPlanEntity;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.ConfigImportContext;
import com.fenvetra.ee.controller.importexport.model.util.TransformationUtils;

import org.apache.commons.beanutils.PropertyUtils;

public class CustomEmailActionPlanTemplate extends ActionPlanTemplate<CustomEmailActionPlanEntity, ConfigImportContext> {

    private boolean oneEmailPerEvent;
    private int eventClampLimit;
    /**
     * Every array field starts as an empty array, so toEntity can size its target arrays from
     * length when an import leaves a field unset; a setter given null would make that length read
     * fail.
     */
    private NameValuePair[] defaultCustomProperties = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private boolean allowCustomRecipients;
    /**
     * Recipients are NameValuePair here but EmailAddressNamePair on the DTO, so these and the test
     * recipient lists pass through a transformer in both directions.
     */
    private NameValuePair[] toRecipients = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private NameValuePair[] ccRecipients = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private NameValuePair[] bccRecipients = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private NameValuePair[] headers = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    /**
     * Scalar fields such as this one are never set explicitly in toEntity; they reach the DTO only
     * through PropertyUtils.copyProperties, which needs a DTO property of the same name.
     */
    private String subject;
    private boolean includeTextBody;
    private String textBody;
    private boolean includeHtmlBody;
    private String htmlBody;

    //test Action Plan
    private TemplateActionLogLevel testLogLevel;
    private NameValuePair[] testPropertiesPairs = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private NameValuePair[] testToRecipients = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private NameValuePair[] testCcRecipients = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private NameValuePair[] testBccRecipients = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    /**
     * Holds the DTO's test events (getTestEvents and setTestEvents), so it belongs with the test
     * fields above despite its name.
     */
    private EventTypeCountPairTemplate[] eventTypeCountPairs = new EventTypeCountPairTemplate[0];

    /**
     * Leaves every array empty and the remaining fields at their Java defaults.
     */
    public CustomEmailActionPlanTemplate()
    {}

    public boolean isOneEmailPerEvent() {
        return oneEmailPerEvent;
    }

    public void setOneEmailPerEvent(boolean oneEmailPerEvent) {
        this.oneEmailPerEvent = oneEmailPerEvent;
    }

    public int getEventClampLimit() {
        return eventClampLimit;
    }

    public void setEventClampLimit(int eventClampLimit) {
        this.eventClampLimit = eventClampLimit;
    }

    public NameValuePair[] getDefaultCustomProperties() {
        return defaultCustomProperties;
    }

    public void setDefaultCustomProperties(NameValuePair[] defaultCustomProperties) {
        this.defaultCustomProperties = defaultCustomProperties;
    }

    public boolean isAllowCustomRecipients() {
        return allowCustomRecipients;
    }

    public void setAllowCustomRecipients(boolean allowCustomRecipients) {
        this.allowCustomRecipients = allowCustomRecipients;
    }

    public NameValuePair[] getToRecipients() {
        return toRecipients;
    }

    public void setToRecipients(NameValuePair[] toRecipients) {
        this.toRecipients = toRecipients;
    }

    public NameValuePair[] getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(NameValuePair[] ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public NameValuePair[] getBccRecipients() {
        return bccRecipients;
    }

    public void setBccRecipients(NameValuePair[] bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public NameValuePair[] getHeaders() {
        return headers;
    }

    public void setHeaders(NameValuePair[] headers) {
        this.headers = headers;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isIncludeTextBody() {
        return includeTextBody;
    }

    public void setIncludeTextBody(boolean includeTextBody) {
        this.includeTextBody = includeTextBody;
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public boolean isIncludeHtmlBody() {
        return includeHtmlBody;
    }

    public void setIncludeHtmlBody(boolean includeHtmlBody) {
        this.includeHtmlBody = includeHtmlBody;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public TemplateActionLogLevel getTestLogLevel() {
        return testLogLevel;
    }

    public void setTestLogLevel(TemplateActionLogLevel testLogLevel) {
        this.testLogLevel = testLogLevel;
    }

    public NameValuePair[] getTestPropertiesPairs() {
        return testPropertiesPairs;
    }

    public void setTestPropertiesPairs(NameValuePair[] testPropertiesPairs) {
        this.testPropertiesPairs = testPropertiesPairs;
    }

    public NameValuePair[] getTestToRecipients() {
        return testToRecipients;
    }

    public void setTestToRecipients(NameValuePair[] testToRecipients) {
        this.testToRecipients = testToRecipients;
    }

    public NameValuePair[] getTestCcRecipients() {
        return testCcRecipients;
    }

    public void setTestCcRecipients(NameValuePair[] testCcRecipients) {
        this.testCcRecipients = testCcRecipients;
    }

    public NameValuePair[] getTestBccRecipients() {
        return testBccRecipients;
    }

    public void setTestBccRecipients(NameValuePair[] testBccRecipients) {
        this.testBccRecipients = testBccRecipients;
    }

    public EventTypeCountPairTemplate[] getEventTypeCountPairs() {
        return eventTypeCountPairs;
    }

    public void setEventTypeCountPairs(EventTypeCountPairTemplate[] eventTypeCountPairs) {
        this.eventTypeCountPairs = eventTypeCountPairs;
    }

    @Override
    protected Class<CustomEmailActionPlanEntity> getEntityClass() {
        return CustomEmailActionPlanEntity.class;
    }

    @Override
    public void fromEntity(CustomEmailActionPlanEntity entity) throws Exception {
        super.fromEntity(entity);

        // The DTO is the single source for all the array conversions below; the entity itself is
        // not read again.
        CustomEmailActionPlan actionPlan = entity.toDTO();
        // Each call passes the DTO array, the field's current value and an inverse transformer,
        // and stores the returned array back in the field. Custom properties, headers and test
        // properties are NameValuePair on both sides yet still go through the NameValuePair
        // transformer.
        defaultCustomProperties = TransformationUtils.transform(actionPlan.getCustomPropertyDefaults(), defaultCustomProperties, new TransformationUtils.NameValuePairTransformerInverse());
        // The EmailAddressNamePair inverse transformer turns each DTO recipient into a
        // NameValuePair entry; cc, bcc and the three test lists use the same transformer.
        toRecipients = TransformationUtils.transform(actionPlan.getTo(), toRecipients, new TransformationUtils.EmailAddressNamePairTransformerInverse());
        ccRecipients = TransformationUtils.transform(actionPlan.getCc(), ccRecipients, new TransformationUtils.EmailAddressNamePairTransformerInverse());
        bccRecipients = TransformationUtils.transform(actionPlan.getBcc(), bccRecipients, new TransformationUtils.EmailAddressNamePairTransformerInverse());
        headers = TransformationUtils.transform(actionPlan.getHeaderValues(), headers, new TransformationUtils.NameValuePairTransformerInverse());
        testPropertiesPairs = TransformationUtils.transform(actionPlan.getTestProperties(), testPropertiesPairs, new TransformationUtils.NameValuePairTransformerInverse());
        testToRecipients = TransformationUtils.transform(actionPlan.getTestTo(), testToRecipients, new TransformationUtils.EmailAddressNamePairTransformerInverse());
        testCcRecipients = TransformationUtils.transform(actionPlan.getTestCc(), testCcRecipients, new TransformationUtils.EmailAddressNamePairTransformerInverse());
        testBccRecipients = TransformationUtils.transform(actionPlan.getTestBcc(), testBccRecipients, new TransformationUtils.EmailAddressNamePairTransformerInverse());
        // Test events become EventTypeCountPairTemplate entries.
        eventTypeCountPairs = TransformationUtils.transform(actionPlan.getTestEvents(), eventTypeCountPairs, new TransformationUtils.EventTypeCountTransformerInverse());


    }

    @Override
    public CustomEmailActionPlanEntity toEntity(ConfigImportContext importContext) throws Exception {

        // A fresh DTO per call, so no state from an earlier import carries over.
        CustomEmailActionPlan actionPlan = new CustomEmailActionPlan();
        // PropertyUtils.copyProperties(dest, orig) copies readable template properties to DTO
        // properties of the same name and skips names the DTO cannot write, such as toRecipients
        // or headers. The explicit setters below run afterwards, so they override anything copied
        // here.
        PropertyUtils.copyProperties(actionPlan, this);
        // Each target array is allocated at the source's length: three entries in
        // defaultCustomProperties give a NameValuePair[3] handed to the forward transformer, and
        // an empty source gives an empty target.
        actionPlan.setCustomPropertyDefaults(TransformationUtils.transform(this.defaultCustomProperties, new NameValuePair[defaultCustomProperties.length], new TransformationUtils.NameValuePairTransformer()));
        // The DTO's to, cc and bcc lists and their test counterparts take EmailAddressNamePair
        // arrays, so they use the forward EmailAddressNamePair transformer.
        actionPlan.setTo(TransformationUtils.transform(this.toRecipients, new EmailAddressNamePair[this.toRecipients.length], new TransformationUtils.EmailAddressNamePairTransformer()));
        actionPlan.setCc(TransformationUtils.transform(this.ccRecipients, new EmailAddressNamePair[this.ccRecipients.length], new TransformationUtils.EmailAddressNamePairTransformer()));
        actionPlan.setBcc(TransformationUtils.transform(this.bccRecipients, new EmailAddressNamePair[this.bccRecipients.length], new TransformationUtils.EmailAddressNamePairTransformer()));
        actionPlan.setHeaderValues(TransformationUtils.transform(this.headers, new NameValuePair[this.headers.length], new TransformationUtils.NameValuePairTransformer()));
        actionPlan.setTestProperties(TransformationUtils.transform(this.testPropertiesPairs, new NameValuePair[this.testPropertiesPairs.length], new TransformationUtils.NameValuePairTransformer()));
        actionPlan.setTestTo(TransformationUtils.transform(this.testToRecipients, new EmailAddressNamePair[this.testToRecipients.length], new TransformationUtils.EmailAddressNamePairTransformer()));
        actionPlan.setTestCc(TransformationUtils.transform(this.testCcRecipients, new EmailAddressNamePair[this.testCcRecipients.length], new TransformationUtils.EmailAddressNamePairTransformer()));
        actionPlan.setTestBcc(TransformationUtils.transform(this.testBccRecipients, new EmailAddressNamePair[this.testBccRecipients.length], new TransformationUtils.EmailAddressNamePairTransformer()));
        // Test events are rebuilt as EventTypeCountPair entries from the template pairs.
        actionPlan.setTestEvents(TransformationUtils.transform(this.eventTypeCountPairs, new EventTypeCountPair[this.eventTypeCountPairs.length], new TransformationUtils.EventTypeCountTransformer()));

        // A new entity is returned on every call, filled from the DTO with the import context's
        // entity manager.
        CustomEmailActionPlanEntity entity = new CustomEmailActionPlanEntity();
        entity.fromDTO(actionPlan, importContext.getEntityManager());
        return entity;
    }
}
