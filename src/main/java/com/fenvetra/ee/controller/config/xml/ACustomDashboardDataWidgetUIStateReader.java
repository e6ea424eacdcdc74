/*
 * Adds a data widget's time window, global flag and metric-type map to the shared widget display
 * properties. Both directions first run the parent's handling on the same element and then write
 * or read the extra child elements, so these tags always follow the common ones in the XML.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardDataWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 * Adds the time range and metric settings of widgets that show data to the common widget display
 * properties. Times are epoch milliseconds.
 */
public abstract class ACustomDashboardDataWidgetUIStateReader extends ACustomDashboardWidgetUIStateReader {

	private static final String START_TIME_TAG = "start-time";
	private static final String END_TIME_TAG = "end-time";
	private static final String MINUTES_BEFORE_ANCHOR_TIME_TAG = "minutes-before-anchor-time";
	private static final String IS_GLOBAL_TAG = "is-global";
	private static final String METRIC_TYPES_TAG = "metric-match-criteria-metric-types";

	public ACustomDashboardDataWidgetUIStateReader(ServletContext context, XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger) throws NamingException {
		super(context, xmlWriter, registry, logger);
	}

	public void onConfigObjectExport(Element parent, ACustomDashboardDataWidgetUIState widgetUIState) {
		// The common tags are written first, so this subclass's tags come after them under the
		// same parent element.
		super.onConfigObjectExport(parent, widgetUIState);
		xmlWriter.addTextNode(parent, START_TIME_TAG, Long.toString(widgetUIState.getStartTime()));
		xmlWriter.addTextNode(parent, END_TIME_TAG, Long.toString(widgetUIState.getEndTime()));
		xmlWriter.addTextNode(parent, MINUTES_BEFORE_ANCHOR_TIME_TAG,
				Integer.toString(widgetUIState.getMinutesBeforeAnchorTime()));
		// A null is-global writes no element, and on import an absent element reads back as null.
		addNullableFlag(parent, IS_GLOBAL_TAG, widgetUIState.getIsGlobal());
		// The map is written only when it is non-null. On import, an absent tag leaves the field
		// at its existing value.
		if (widgetUIState.getMetricMatchCriteriaNameToMetricType() != null) {
			appendNameValuePairsAsTag(widgetUIState.getMetricMatchCriteriaNameToMetricType(), METRIC_TYPES_TAG, parent);
		}
	}

	/**
	 * Reads what onConfigObjectExport writes; time values that are absent leave the defaults.
	 */
	public void onConfigObjectImport(Element parent, ACustomDashboardDataWidgetUIState widgetUIState) throws Exception {
		super.onConfigObjectImport(parent, widgetUIState);
		if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, START_TIME_TAG) != null) {
			// Only presence is checked here. Present but empty or non-numeric text makes
			// Long.parseLong throw NumberFormatException, which leaves this method.
			widgetUIState.setStartTime(Long.parseLong(XMLParseUtility.getTextForTagForElement(parent, START_TIME_TAG)));
		}
		if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, END_TIME_TAG) != null) {
			widgetUIState.setEndTime(Long.parseLong(XMLParseUtility.getTextForTagForElement(parent, END_TIME_TAG)));
		}
		if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, MINUTES_BEFORE_ANCHOR_TIME_TAG) != null) {
			widgetUIState.setMinutesBeforeAnchorTime(Integer.parseInt(
					XMLParseUtility.getTextForTagForElement(parent, MINUTES_BEFORE_ANCHOR_TIME_TAG)));
		}
		// Unlike the time fields, is-global is set even when its element is absent, so any earlier
		// value is replaced with null.
		widgetUIState.setIsGlobal(extractNullableFlag(parent, IS_GLOBAL_TAG));
		if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, METRIC_TYPES_TAG) != null) {
			widgetUIState.setMetricMatchCriteriaNameToMetricType(getNameValuePairs(parent, METRIC_TYPES_TAG));
		}
	}
}
