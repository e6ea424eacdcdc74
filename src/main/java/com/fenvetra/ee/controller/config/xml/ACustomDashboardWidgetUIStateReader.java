/*
 * Writes the display properties shared by every widget as child elements of one parent element,
 * and reads them back in the same shape. Export writes numbers as decimal text and colors through
 * Integer.toHexString, and writes flags and the style map only when they are non-null. Import
 * reverses each step: numbers and colors are parsed and required, while absent flags and styles
 * leave the state object untouched. Subclasses call these two methods before adding their own
 * tags, and they share the protected flag helpers and parseHexColor.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 * Writes and reads the display properties every custom dashboard widget has: label, position,
 * size, border, colors, font and drill-down settings. The widget type and GUID are handled by
 * CustomDashboardReader. Colors are written as hex without a prefix, as elsewhere in the
 * dashboard XML.
 */
public abstract class ACustomDashboardWidgetUIStateReader extends AConfigObjectXMLReader {

	private static final String LABEL_TAG = "label";
	private static final String DESCRIPTION_TAG = "description";
	private static final String DRILL_DOWN_URL_TAG = "drill-down-url";
	private static final String X_TAG = "x";
	private static final String Y_TAG = "y";
	private static final String WIDTH_TAG = "width";
	private static final String HEIGHT_TAG = "height";
	private static final String BORDER_ENABLED_TAG = "border-enabled";
	private static final String BORDER_THICKNESS_TAG = "border-thickness";
	private static final String BORDER_COLOR_TAG = "border-color";
	private static final String BACKGROUND_COLOR_TAG = "background-color";
	private static final String BACKGROUND_ALPHA_TAG = "background-alpha";
	private static final String COLOR_TAG = "color";
	private static final String FONT_SIZE_TAG = "font-size";
	private static final String USE_AUTOMATIC_FONT_SIZE_TAG = "use-automatic-font-size";
	private static final String USE_METRIC_BROWSER_AS_DRILL_DOWN_TAG = "use-metric-browser-as-drill-down";
	private static final String SHOW_VALUES_TAG = "show-values";
	private static final String ADDITIONAL_STYLES_TAG = "additional-styles";

	public ACustomDashboardWidgetUIStateReader(ServletContext context, XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger) throws NamingException {
		super(context, xmlWriter, registry, logger);
	}

	public void onConfigObjectExport(Element parent, ACustomDashboardWidgetUIState widgetUIState) {
		// The three strings are written as they are and read back without parsing.
		xmlWriter.addTextNode(parent, LABEL_TAG, widgetUIState.getLabel());
		xmlWriter.addTextNode(parent, DESCRIPTION_TAG, widgetUIState.getDescription());
		xmlWriter.addTextNode(parent, DRILL_DOWN_URL_TAG, widgetUIState.getDrillDownUrl());
		xmlWriter.addTextNode(parent, X_TAG, Integer.toString(widgetUIState.getX()));
		xmlWriter.addTextNode(parent, Y_TAG, Integer.toString(widgetUIState.getY()));
		xmlWriter.addTextNode(parent, WIDTH_TAG, Integer.toString(widgetUIState.getWidth()));
		xmlWriter.addTextNode(parent, HEIGHT_TAG, Integer.toString(widgetUIState.getHeight()));
		// addNullableFlag omits the element for a null flag, which lets import tell "unset" apart
		// from false.
		addNullableFlag(parent, BORDER_ENABLED_TAG, widgetUIState.getBorderEnabled());
		xmlWriter.addTextNode(parent, BORDER_THICKNESS_TAG, Integer.toString(widgetUIState.getBorderThickness()));
		// toHexString writes the two's-complement bits, so 0x00FF00 becomes "ff00" and -1 becomes
		// "ffffffff". parseHexColor turns both back into the same int.
		xmlWriter.addTextNode(parent, BORDER_COLOR_TAG, Integer.toHexString(widgetUIState.getBorderColor()));
		xmlWriter.addTextNode(parent, BACKGROUND_COLOR_TAG, Integer.toHexString(widgetUIState.getBackgroundColor()));
		// Double.toString gives text such as "0.5", which Double.parseDouble reads back exactly.
		xmlWriter.addTextNode(parent, BACKGROUND_ALPHA_TAG, Double.toString(widgetUIState.getBackgroundAlpha()));
		xmlWriter.addTextNode(parent, COLOR_TAG, Integer.toHexString(widgetUIState.getColor()));
		xmlWriter.addTextNode(parent, FONT_SIZE_TAG, Integer.toString(widgetUIState.getFontSize()));
		addNullableFlag(parent, USE_AUTOMATIC_FONT_SIZE_TAG, widgetUIState.getUseAutomaticFontSize());
		addNullableFlag(parent, USE_METRIC_BROWSER_AS_DRILL_DOWN_TAG, widgetUIState.getUseMetricBrowserAsDrillDown());
		addNullableFlag(parent, SHOW_VALUES_TAG, widgetUIState.getShowValues());
		// The style pairs are appended only when the map exists. Import checks for the element
		// before reading, so an absent map keeps the default.
		if (widgetUIState.getAdditionalStyles() != null) {
			appendNameValuePairsAsTag(widgetUIState.getAdditionalStyles(), ADDITIONAL_STYLES_TAG, parent);
		}
	}

	/**
	 * Reads what onConfigObjectExport writes. Numbers must be present and well formed, or the
	 * import of the widget fails; flags and styles that are absent stay at their defaults.
	 */
	public void onConfigObjectImport(Element parent, ACustomDashboardWidgetUIState widgetUIState) throws Exception {
		widgetUIState.setLabel(XMLParseUtility.getTextForTagForElement(parent, LABEL_TAG));
		widgetUIState.setDescription(XMLParseUtility.getTextForTagForElement(parent, DESCRIPTION_TAG));
		widgetUIState.setDrillDownUrl(XMLParseUtility.getTextForTagForElement(parent, DRILL_DOWN_URL_TAG));
		// The setters run in document order. If one parse throws, the fields set before it stay
		// changed on widgetUIState.
		widgetUIState.setX(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, X_TAG)));
		widgetUIState.setY(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, Y_TAG)));
		widgetUIState.setWidth(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, WIDTH_TAG)));
		widgetUIState.setHeight(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, HEIGHT_TAG)));
		// The flag is passed to the setter only when it is present, so an absent element keeps the
		// state object's default instead of receiving null.
		Boolean borderEnabled = extractNullableFlag(parent, BORDER_ENABLED_TAG);
		if (borderEnabled != null) {
			widgetUIState.setBorderEnabled(borderEnabled);
		}
		widgetUIState.setBorderThickness(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, BORDER_THICKNESS_TAG)));
		// A color is parsed as hex with no prefix. Surrounding whitespace is trimmed, but "#ff00"
		// throws NumberFormatException.
		widgetUIState.setBorderColor(parseHexColor(XMLParseUtility.getTextForTagForElement(parent, BORDER_COLOR_TAG)));
		widgetUIState.setBackgroundColor(parseHexColor(XMLParseUtility.getTextForTagForElement(parent, BACKGROUND_COLOR_TAG)));
		widgetUIState.setBackgroundAlpha(Double.parseDouble(XMLParseUtility.getTextForTagForElement(parent, BACKGROUND_ALPHA_TAG)));
		widgetUIState.setColor(parseHexColor(XMLParseUtility.getTextForTagForElement(parent, COLOR_TAG)));
		widgetUIState.setFontSize(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, FONT_SIZE_TAG)));
		Boolean useAutomaticFontSize = extractNullableFlag(parent, USE_AUTOMATIC_FONT_SIZE_TAG);
		if (useAutomaticFontSize != null) {
			widgetUIState.setUseAutomaticFontSize(useAutomaticFontSize);
		}
		Boolean useMetricBrowser = extractNullableFlag(parent, USE_METRIC_BROWSER_AS_DRILL_DOWN_TAG);
		if (useMetricBrowser != null) {
			widgetUIState.setUseMetricBrowserAsDrillDown(useMetricBrowser);
		}
		Boolean showValues = extractNullableFlag(parent, SHOW_VALUES_TAG);
		if (showValues != null) {
			widgetUIState.setShowValues(showValues);
		}
		if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, ADDITIONAL_STYLES_TAG) != null) {
			widgetUIState.setAdditionalStyles(getNameValuePairs(parent, ADDITIONAL_STYLES_TAG));
		}
	}

	/**
	 * Writes the flag as "true" or "false"; a null flag writes no element.
	 */
	protected void addNullableFlag(Element parent, String tag, Boolean value) {
		// A null value writes no element, since there is nothing to store and extractNullableFlag
		// reads absence back as null.
		if (value != null) {
			xmlWriter.addTextNode(parent, tag, value.toString());
		}
	}

	/**
	 * Null when the element is absent, otherwise true only for the text "true" (any case).
	 */
	protected Boolean extractNullableFlag(Element parent, String tag) {
		// Presence is tested first because Boolean.valueOf never returns null. Without this check
		// an absent flag would read as false.
		if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, tag) == null) {
			return null;
		}
		// Boolean.valueOf gives true only for "true" in any case, so text such as "yes" or "1"
		// reads as false.
		return Boolean.valueOf(XMLParseUtility.getTextForTagForElement(parent, tag));
	}

	/**
	 * Parses a color written by Integer.toHexString. The value is read as a long, so the eight
	 * digits written for a negative color give the same int back.
	 */
	protected static int parseHexColor(String hex) {
		// Worked values: "ff00" gives 65280, and "ffffffff" gives 4294967295 as a long, which the
		// cast turns into -1. Integer.parseInt would reject "ffffffff". A null argument fails at
		// trim, and digits beyond the low 32 bits are dropped by the cast.
		return (int) Long.parseLong(hex.trim(), 16);
	}
}
