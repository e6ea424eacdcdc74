package com.fenvetra.ee.controller.config.xml;
import com.appdynamics.org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.CustomEventFilter;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Helpers that turn dashboard settings into XML and back, in add/extract pairs, where each extract
 * method reads the layout its add method writes. Applications and policies are exported by name
 * rather than by id and looked up by name again on import. This lets a file move between
 * controllers whose ids differ. Names that cannot be resolved are dropped, and in some places a
 * warning is added to the result.
 */
public class CustomDashboardReader extends AConfigObjectXMLReader
{

    /**
     * Both fields are resolved when the reader is constructed. The global bean context and the
     * Guice injector must be set up before any instance is created.
     */
    private final IApplicationManager applicationManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManager.class);
    private final IPolicyManagerInternal policyMgr = GuiceEJBInjectorHolder.getInjector().getInstance(IPolicyManagerInternal.class);

    /**
     * Gets the boolean variable. If the variable is not present, the default value is returned.
     *
     * @param parent       the parent
     * @param tag           the tag
     * @param defaultValue the default value
     *
     * @return the boolean variable
     */
    private boolean getBooleanVariable(final Element parent, final String tag, boolean defaultValue) {
        String textAvailable = XMLParseUtility.getTextForTagForElement(parent, tag);
        if (textAvailable != null && !textAvailable.isEmpty()) {
            try {
                // parseBoolean never fails. Any text other than "true" (ignoring case) gives
                // false, not defaultValue. defaultValue is returned only when the tag is absent or
                // empty.
                Boolean retVal = Boolean.parseBoolean(textAvailable);
                return retVal;
            } catch (Exception ex) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Add a null-able date string. If the date is null, it is not added to the xml. If present, it is
     * added as {@link DateFormat "MM/dd/yyyy HH:mm:ss"}.
     *
     * @param parent the parent
     * @param tag    the tag
     * @param date   the date
     */
    private void addNullableDateString(final Element parent, final String tag, final Date date) {
        if (date != null) {
            // A new SimpleDateFormat is created on each call because that class is not
            // thread-safe. The JVM default time zone is used, so a file read in another zone
            // shifts the times. The pattern puts the month first (MM/dd).
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            xmlWriter.addTextNode(parent, tag, df.format(date));
        }
    }

    /**
     * Adds the time range specifier with the following xml
     * <p/>
     * <pre>
     * {@code
     *      <time-range-specifier type="TYPE">
     *          <duration-in-minutes>?</duration-in-minutes>
     *          <adjusted>?</adjusted>
     *          <start-time>?</start-time>
     *          <end-time>?</end-time>
     *
     *          <time-range>
     *              <start-time>?</start-time>
     *              <end-time>?</end-time>
     *          </time-range>
     *      </time-range-specifier>
     * }
     * </pre>
     *
     *
     * @see TimeRangeSpecifier
     * @param parent                the parent
     * @param timeRangeSpecifier    the time range specifier
     */
    private void addTimeRangeSpecifier(final Element parent, final TimeRangeSpecifier timeRangeSpecifier) {
        Element trSpecifierRootElement = xmlWriter.createElement("time-range-specifier", parent);
        // The constant name is written here and read back with valueOf. Renaming a
        // TimeRangeSpecifierType constant makes files written earlier fail to load.
        trSpecifierRootElement.setAttribute("type", timeRangeSpecifier.getType().name());
        xmlWriter.addTextNode(trSpecifierRootElement, "duration-in-minutes", timeRangeSpecifier.getDurationInMinutes());
        xmlWriter.addTextNode(trSpecifierRootElement, "adjusted", timeRangeSpecifier.isTimeRangeAdjusted());
        // Null dates are omitted from the output. On import an omitted or empty tag is read back
        // as null.
        addNullableDateString(trSpecifierRootElement, "start-time", timeRangeSpecifier.getStartTime());
        addNullableDateString(trSpecifierRootElement, "end-time", timeRangeSpecifier.getEndTime());

        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        // The nested time-range element is optional. When it is absent, extractTimeRangeSpecifier
        // sets the time range to null.
        if (timeRange != null) {
            Element timeRangeRootElement = xmlWriter.createElement("time-range", trSpecifierRootElement);
            addNullableDateString(timeRangeRootElement, "start-time", timeRange.getStartTime());
            addNullableDateString(timeRangeRootElement, "end-time", timeRange.getEndTime());
        }
    }

    /**
     * Extract null-able date from a {@link DateFormat "MM/dd/yyyy HH:mm:ss"} time. If the date does not exist or cannot be parsed,
     * null is returned.
     *
     * @param parent    the parent
     * @param tag       the tag
     *
     * @return  the null-able date
     */
    private Date extractNullableDate(final Element parent, final String tag) {
        String text = XMLParseUtility.getTextForTagForElement(parent, tag);
        if (text != null && !text.isEmpty()) {
            // The format is lenient by default, so out-of-range fields roll over instead of
            // failing; for example, month 13 becomes January of the next year. Any text that still
            // cannot be parsed gives null, and no warning is added.
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            try {
                return df.parse(text);
            } catch (ParseException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Extracts a time range specifier. If the element is not found, a null value is returned
     *
     *
     * @see TimeRangeSpecifier
     * @param parent    the parent
     *
     * @return  the time range specifier
     */
    private TimeRangeSpecifier extractTimeRangeSpecifier(final Element parent) {
        // Only the first direct child with this name is used. Deeper or repeated elements are
        // ignored, and a missing element means no specifier (null).
        Element trSpecifierRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "time-range-specifier");
        if (trSpecifierRootElement == null) {
            return null;
        }

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        // An absent or unknown type makes valueOf throw, and the whole time range specifier fails
        // to import. The text must match an enum constant name exactly, as written by name() in
        // addTimeRangeSpecifier.
        timeRangeSpecifier.setType(TimeRangeSpecifierType.valueOf(trSpecifierRootElement.getAttribute("type")));
        // This field has no default: a missing or non-numeric duration throws
        // NumberFormatException. Absent dates, by contrast, fall back to null.
        timeRangeSpecifier.setDurationInMinutes(Integer.parseInt(XMLParseUtility.getTextForTagForElement(trSpecifierRootElement, "duration-in-minutes")));
        // A missing "adjusted" tag gives false.
        timeRangeSpecifier.setTimeRangeAdjusted(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(trSpecifierRootElement, "adjusted")));
        timeRangeSpecifier.setStartTime(extractNullableDate(trSpecifierRootElement, "start-time"));
        timeRangeSpecifier.setEndTime(extractNullableDate(trSpecifierRootElement, "end-time"));

        TimeRange timeRange = null;
        Element timeRangeRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(trSpecifierRootElement, "time-range");
        if (timeRangeRootElement != null) {
            timeRange = new TimeRange();
            timeRange.setStartTime(extractNullableDate(timeRangeRootElement, "start-time"));
            timeRange.setEndTime(extractNullableDate(timeRangeRootElement, "end-time"));
        }

        timeRangeSpecifier.setTimeRange(timeRange);
        return timeRangeSpecifier;
    }

    /**
     * Add an application list with the following xml
     * <pre>
     * {@code
     *      <application-list>
     *          <application>?</application>
     *          <application>?</application>
     *      </application-list>
     * }
     * </pre>
     *
     *
     * @param parent    the parent
     * @param appIds    the application ids
     */
    private void addApplicationList(final Element parent, long[] appIds) {
        // Null and empty arrays both write nothing. On import both come back as null, because
        // extractAppIds returns null when the list element is missing.
        if (appIds == null || appIds.length == 0) {
            return;
        }

        Element appListElement = xmlWriter.createElement("application-list", parent);
        for (long appId : appIds) {
            try {
                Application application = applicationManager.getApplicationById(appId);
                // Ids that do not resolve, or whose lookup throws, are skipped silently, so the
                // exported list can be shorter than appIds.
                if (application != null) {
                    xmlWriter.addTextNode(appListElement, "application", application.getName());
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Extract application Ids for the application list added by {@link #addApplicationList(Element, long[])}. The
     * element is identified as
     *
     * <pre>
     * {@code
     *      <application-list>
     *          <application>?</application>
     *          <application>?</application>
     *      </application-list>
     * }
     * </pre>
     *
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the application Ids
     */
    private long[] extractAppIds(final Element parent, final CustomDashboardImportExportResult result) {
        Element appListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "application-list");
        if (appListElement == null) {
            return null;
        }

        List<Long> appIds = new LinkedList<Long>();
        List<Element> appElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(appListElement, "application");
        for (Element appElement : appElements) {
            try {
                String applicationName = XMLParseUtility.getElementValue(appElement);
                Application application = applicationManager.getApplicationByName(applicationName);
                // An unknown application name adds a warning and is skipped. It does not fail the
                // import, and ids for the names that were found keep their document order.
                if (application == null) {
                    result.appendWarning("Application with name: " + applicationName + " was not found.");
                } else {
                    appIds.add(application.getId());
                }
            } catch (Exception ex) {
                // The element value is read again here so the warning can name the application.
                result.appendWarning("Exception: " + ex.getMessage() + " while getting application with name " + XMLParseUtility.getElementValue(appElement));
            }
        }

        return getLongArrFRomList(appIds);
    }

    /**
     * Adds a custom event filter list. If the custom event filter list does not exist or has no items, the filter list is not added.
     * The following custom filter is added in the document
     *
     * <code>
     *      <pre>
     *          {@code
     *              <custom-event-filter-list>
     *                  <custom-event-filter>
     *                      <custom-event-filter-type></custom-event-filter-type>
     *                      <custom-event-filter-bool-op-type></custom-event-filter-bool-op-type>
     *                      <custom-event-filter-properties-list></custom-event-filter-properties-list>
     *                  </custom-event-filter>
     *                  <custom-event-filter></custom-event-filter>
     *              </custom-event-filter-list>
     *          }
     *      </pre>
     * </code>
     * @see  CustomEventFilter
     * @param parent                the parent
     * @param customEventFilters    the custom event filters
     */
    private void addCustomEventFilterList(final Element parent, CustomEventFilter[] customEventFilters) {
        if (customEventFilters == null || customEventFilters.length == 0) {
            return;
        }

        Element customEventFilterListElement = xmlWriter.createElement("custom-event-filter-list", parent);
        for (CustomEventFilter customEventFilter : customEventFilters) {
            Element customEventFilterRootElement = xmlWriter.createElement("custom-event-filter", customEventFilterListElement);
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-type", customEventFilter.getCustomEventType());
            // This tag is "custom-event-filter-bool-op-type", while filters inside an
            // eventTypeWrapper use "custom-event-filter-boolean-operator-type". Each extract
            // method reads only its own name, so the two must not be swapped.
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-bool-op-type", customEventFilter.getPropertyBooleanOperator().name());
            // Unlike addEventNotificationTypeWrapper, the properties are passed on even when they
            // are null or empty.
            appendNameValuePairsAsTag(customEventFilter.getPropertyOperators(), "custom-event-filter-properties-list", customEventFilterRootElement);
        }
    }

    /**
     * Extract event filters. If the event filter list does not exist, a null value is returned
     * @see {@link #addCustomEventFilterList(Element, CustomEventFilter[])}
     * @see CustomEventFilter
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the custom event filters
     */
    private CustomEventFilter[] extractCustomEventFilters(final Element parent, final CustomDashboardImportExportResult result) {
        Element customEventFilterListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "custom-event-filter-list");
        if (customEventFilterListElement == null) {
            return null;
        }

        List<CustomEventFilter> customEventFilters = new LinkedList<CustomEventFilter>();
        List<Element> customEventFilterElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(customEventFilterListElement, "custom-event-filter");
        for (Element customEventFilterRootElement : customEventFilterElements) {
            CustomEventFilter customEventFilter = new CustomEventFilter();
            customEventFilter.setCustomEventType(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-type"));
            // A missing or unknown operator name makes valueOf throw, so one bad filter aborts the
            // whole filter list.
            customEventFilter.setPropertyBooleanOperator(BooleanOperator.valueOf(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-bool-op-type")));
            customEventFilter.setPropertyOperators(getNameValueOperators(customEventFilterRootElement, "custom-event-filter-properties-list"));
            customEventFilters.add(customEventFilter);
        }
        return customEventFilters.toArray(new CustomEventFilter[customEventFilters.size()]);
    }

    /**
     * Adds a user experience list. If the user experience list is null or empty, then the list is not added. The following xml is added:
     * <p/>
     * <pre>
     * {@code
     *      <request-user-experiences-list>
     *          <request-user-experience>?</request-user-experience>
     *          <request-user-experience>?</request-user-experience>
     *      </request-user-experiences-list>
     * }
     * </pre>
     *
     * @param parent                    the parent
     * @param requestUserExperiences    the request user experiences
     */
    private void addRequestUserExperienceList(final Element parent, final RequestUserExperience[] requestUserExperiences) {
        if (requestUserExperiences == null || requestUserExperiences.length == 0) {
            return;
        }

        Element requestUserExperienceListElement = xmlWriter.createElement("request-user-experiences-list", parent);
        for (RequestUserExperience requestUserExperience : requestUserExperiences) {
            xmlWriter.addTextNode(requestUserExperienceListElement, "request-user-experience", requestUserExperience.name());
        }
    }

    /**
     * Extract the user experiences. If the user experience list is not present, a null value is returned.
     *
     * @see {@link #addRequestUserExperienceList(Element, RequestUserExperience[])}
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the user experiences
     */
    private RequestUserExperience[] extractRequestUserExperienceList(final Element parent, final CustomDashboardImportExportResult result) {
        Element requestUserExperienceListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "request-user-experiences-list");
        if (requestUserExperienceListElement == null) {
            return null;
        }

        List<RequestUserExperience> requestUserExperienceList = new LinkedList<RequestUserExperience>();
        List<Element> requestUserExperinceElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(requestUserExperienceListElement, "request-user-experience");
        for (Element requestUserExperienceElement : requestUserExperinceElements) {
            // Entries are written with name(), so the text must match a RequestUserExperience
            // constant exactly. One unknown value makes valueOf throw, and the whole list fails.
            requestUserExperienceList.add(RequestUserExperience.valueOf(XMLParseUtility.getElementValue(requestUserExperienceElement)));
        }
        return requestUserExperienceList.toArray(new RequestUserExperience[requestUserExperienceList.size()]);
    }

    /**
     * Add policies. If the policies are null or empty then they are not added. The following xml is added to the document:
     * <p/>
     * <pre>
     * {@code
     *      <policies application="">
     *          <policy>?</policy>
     *          <policy>?</policy>
     *      </policies>
     * }
     * </pre>
     * , where the '<policies application="">' identifies the application to which this policy is associated with.
     *
     * @param parent            the parent
     * @param policyIds         the policy Ids
     * @param applicationName   the application name
     */
    private void addPolicies(final Element parent, long[] policyIds, final String applicationName) {
        if (policyIds == null || policyIds.length == 0) {
            return;
        }

        Element policyListElement = xmlWriter.createElement("policies", parent);
        // Policy names are resolved within this application on import (see extractPolicyIds). All
        // policies in one list therefore belong to the single application named here.
        policyListElement.setAttribute("application", applicationName);
        for (long policyId : policyIds) {
            try {
                PolicyTemplate pt = policyMgr.getPolicyById(policyId);
                // A policy that cannot be loaded is left out without any warning.
                xmlWriter.addTextNode(policyListElement, "policy", pt.getName());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Extract policies. If the policies or their application are not available, a null value is returned.
     *
     * @see {@link #addPolicies(Element, long[], String)}
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the policy Ids
     */
    private long[] extractPolicyIds(final Element parent, final CustomDashboardImportExportResult result) {
        Element policyListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "policies");
        if (policyListElement == null) {
            return null;
        }

        // Without the application attribute the names cannot be resolved, so all policies in the
        // list are dropped.
        if (!policyListElement.hasAttribute("application")) {
            return null;
        }

        String appName = policyListElement.getAttribute("application");
        try {
            Application application = applicationManager.getApplicationByName(appName);
            // An unknown application drops every policy. Unlike extractAppIds, no warning is added
            // to result.
            if (application == null) {
                return null;
            }

            Long appId = application.getId();

            List<Long> policyIds = new LinkedList<Long>();
            List<Element> policyElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(policyListElement, "policy");
            for (Element policyElement : policyElements) {
                try {
                    // A policy name not found for this application is skipped silently; the others
                    // are kept.
                    PolicyTemplate pt = policyMgr.getPolicyByNameForApplication(appId, XMLParseUtility.getElementValue(policyElement));
                    policyIds.add(pt.getId());
                } catch (Exception ex) {
                }
            }
            return getLongArrFRomList(policyIds);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Add a list of {@link EventNotificationTypeWrapper}. If the list is empty, it is not added. The following xml is added to the document:
     * <p/>
     * <pre>
     * {@code
     *  <eventTypeWrappersList>
     *              ${eventTypeWrapper}
     *          </eventTypeWrappersList>
     * }
     * </pre>
     *
     * @see {@link #addEventNotificationTypeWrapper(Element, EventNotificationTypeWrapper)}
     * @param parent                    the parent
     * @param eventTypeWrappers         the notification wrapper
     */
    private void addEventNotificationTypeWrapperList(final Element parent, final EventNotificationTypeWrapper[] eventTypeWrappers) {
        if (eventTypeWrappers == null || eventTypeWrappers.length == 0) {
            return;
        }

        Element eventTypeWrappersListRootElement = xmlWriter.createElement("eventTypeWrappersList", parent);
        for (EventNotificationTypeWrapper eventNotificationTypeWrapper : eventTypeWrappers) {
            Element eventTypeWrapperRootElement = xmlWriter.createElement("eventTypeWrapper", eventTypeWrappersListRootElement);
            addEventNotificationTypeWrapper(eventTypeWrapperRootElement, eventNotificationTypeWrapper);
        }
    }

    /**
     * Extract a list of event notification type wrapper list. If the list is not available, a null value is returned.
     *
     * @see {@link #addEventNotificationTypeWrapperList(Element, EventNotificationTypeWrapper[])}
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the event notification type wrapper list
     */
    private EventNotificationTypeWrapper[] extractEventNotificationTypeWrapperList(final Element parent, final CustomDashboardImportExportResult result) {
        Element eventTypeWrappersListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "eventTypeWrappersList");
        if (eventTypeWrappersListRootElement == null) {
            return null;
        }

        List<EventNotificationTypeWrapper> eventNotificationTypeWrapperList = new LinkedList<EventNotificationTypeWrapper>();
        List<Element> eventNotificationTypeWrapperElementsList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(eventTypeWrappersListRootElement, "eventTypeWrapper");
        for (Element eventNotificationTypeWrapperElement : eventNotificationTypeWrapperElementsList) {
            eventNotificationTypeWrapperList.add(extractEventNotificationTypeWrapper(eventNotificationTypeWrapperElement, result));
        }
        // Each element produces exactly one wrapper, so the element count equals the list size.
        return eventNotificationTypeWrapperList.toArray(new EventNotificationTypeWrapper[eventNotificationTypeWrapperElementsList.size()]);
    }

    /**
     * Add the content of one {@link EventNotificationTypeWrapper} to the given element. The following xml is added to the document:
     * <p/>
     * <pre>
     * {@code
     *          <eventTypeWrapper>
     *              <event-type>?</event-type>
     *              <event-sub-type-list>
     *                  <event-sub-type>?</event-sub-type>
     *              </event-sub-type-list>
     *              <custom-event-filter-list>
     *                  <custom-event-filter>
     *                      <custom-event-filter-type>?</custom-event-filter-type>
     *                      <custom-event-filter-boolean-operator-type>?</custom-event-filter-boolean-operator-type>
     *                      <custom-event-filter-properties-list>?</custom-event-filter-properties-list>
     *                  </custom-event-filter>
     *              </custom-event-filter-list>
     *          </eventTypeWrapper>
     * }
     * </pre>
     *
     * The properties list is only added when the filter has properties.
     *
     * @param parent                        the parent
     * @param eventNotificationTypeWrapper  the event notification type wrapper
     */
    private void addEventNotificationTypeWrapper(final Element parent, final EventNotificationTypeWrapper eventNotificationTypeWrapper) {
        xmlWriter.addTextNode(parent, "event-type", eventNotificationTypeWrapper.getEventType());

        // The sub-type list and the filter list are always written, even when empty. getSubType()
        // and getCustomFilters() must not return null, because the for-each loops would throw.
        Element eventWrapperSubTypeListElement = xmlWriter.createElement("event-sub-type-list", parent);
        for (String subType : eventNotificationTypeWrapper.getSubType()) {
            xmlWriter.addTextNode(eventWrapperSubTypeListElement, "event-sub-type", subType);
        }

        Element customEventFilterListElement = xmlWriter.createElement("custom-event-filter-list", parent);
        for (CustomEventFilter customEventFilter : eventNotificationTypeWrapper.getCustomFilters()) {
            Element customEventFilterRootElement = xmlWriter.createElement("custom-event-filter", customEventFilterListElement);
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-type", customEventFilter.getCustomEventType());
            // This is the long tag name; extractEventNotificationTypeWrapper reads exactly this
            // name, not the "bool-op-type" one used by addCustomEventFilterList.
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-boolean-operator-type", customEventFilter.getPropertyBooleanOperator().name());

            NameValuePair[] properties = customEventFilter.getPropertyOperators();
            // The properties list is written only when there is at least one property. On import
            // it is read with getNameValueOperators whether or not it is present.
            if (properties != null && properties.length != 0) {
                appendNameValuePairsAsTag(properties, "custom-event-filter-properties-list", customEventFilterRootElement);
            }
        }
    }

    /**
     * Extract the event notification type wrapper.
     *
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the event notification type wrapper
     */
    private EventNotificationTypeWrapper extractEventNotificationTypeWrapper(final Element parent, final CustomDashboardImportExportResult result) {
        EventNotificationTypeWrapper eventNotificationTypeWrapper = new EventNotificationTypeWrapper();
        eventNotificationTypeWrapper.setEventType(XMLParseUtility.getTextForTagForElement(parent, "event-type"));

        List<String> subTypes = new LinkedList<String>();
        Element eventWrapperSubTypeListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "event-sub-type-list");
        // A missing sub-type or filter list is read as an empty array, not null. The top-level
        // extract methods do the opposite and return null for a missing list.
        if (eventWrapperSubTypeListElement != null) {
            List<Element> eventWrapperSubTypeElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(eventWrapperSubTypeListElement, "event-sub-type");
            for (Element eventWrapperSubTypeElement : eventWrapperSubTypeElementList) {
                subTypes.add(XMLParseUtility.getElementValue(eventWrapperSubTypeElement));
            }
        }

        List<CustomEventFilter> customEventFilterList = new LinkedList<CustomEventFilter>();
        Element customEventFilterListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "custom-event-filter-list");
        if (customEventFilterListElement != null) {
            List<Element> customEventFilterRootElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(customEventFilterListElement, "custom-event-filter");
            for (Element customEventFilterRootElement : customEventFilterRootElementList) {
                CustomEventFilter customEventFilter = new CustomEventFilter();
                customEventFilter.setCustomEventType(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-type"));
                // A missing or unknown operator name makes valueOf throw, which aborts this
                // wrapper and the list that contains it.
                customEventFilter.setPropertyBooleanOperator(BooleanOperator.valueOf(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-boolean-operator-type")));

                customEventFilter.setPropertyOperators(getNameValueOperators(customEventFilterRootElement, "custom-event-filter-properties-list"));
                customEventFilterList.add(customEventFilter);
            }
        }
        eventNotificationTypeWrapper.setSubType(subTypes.toArray(new String[subTypes.size()]));
        eventNotificationTypeWrapper.setCustomFilters(customEventFilterList.toArray(new CustomEventFilter[customEventFilterList.size()]));
        return eventNotificationTypeWrapper;
    }

}
