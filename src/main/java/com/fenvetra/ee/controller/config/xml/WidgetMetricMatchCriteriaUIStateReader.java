/*
 * Writes and reads three UI settings of a widget's metric selection on a given element: the series
 * type as an attribute, the raw-metric-name flag as a child text node, and an optional color
 * palette stored as hexadecimal text, so that export output can be read back by import.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.constants.CustomDashboardGraphSeriesType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.ColorPalette;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 *
 * Exports and imports the UI state (series type, raw metric name flag and color palette)
 * of a custom dashboard widget's metric selection.
 *
 */
public class WidgetMetricMatchCriteriaUIStateReader extends AConfigObjectXMLReader {


    private static final String GRAPH_SERIES_TYPE_ATTR = "type";
    private static final String COLOR_PALLETTE_TAG = "color-pallete";
    private static final String COLOR_TAG = "color";
    private static final String SHOW_RAW_METRIC_NAME_TAG = "show-raw-metric-name";


    public WidgetMetricMatchCriteriaUIStateReader(ServletContext servletContext, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger) throws NamingException{
        super(servletContext,xmlWriter,registry,logger);
    }

    public void onConfigObjectExport(Element parent, WidgetMetricMatchCriteriaUIState widgetSeriesUIState) {
        parent.setAttribute(GRAPH_SERIES_TYPE_ATTR,widgetSeriesUIState.getSeriesType().name());
        xmlWriter.addTextNode(parent,SHOW_RAW_METRIC_NAME_TAG,widgetSeriesUIState.getShowRawMetricName().booleanValue());
        int[] colors = widgetSeriesUIState.getColorPalette().getColors();
        // A null or empty color array writes no palette element at all, and import then leaves the
        // target's current palette as it is.
        if (colors == null || colors.length == 0) {
            return;
        }
        Element colorPalleteRootElement = xmlWriter.createElement(COLOR_PALLETTE_TAG, parent);
        for (int color : colors) {
            // Colors are written as unsigned hex without padding: 0xFF0000 gives "ff0000", and
            // -16777216 (0xFF000000) gives "ff000000".
            xmlWriter.addTextNode(colorPalleteRootElement, COLOR_TAG, Integer.toHexString(color));
        }
    }

    public void onConfigObjectImport(Element parent, WidgetMetricMatchCriteriaUIState widgetSeriesUIState) throws Exception {
        // A missing attribute reads as an empty string, which valueOf rejects with
        // IllegalArgumentException. The flag is false unless the text is "true" in any letter
        // case.
        widgetSeriesUIState.setSeriesType(CustomDashboardGraphSeriesType.valueOf(parent.getAttribute(GRAPH_SERIES_TYPE_ATTR)));
        widgetSeriesUIState.setShowRawMetricName(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, SHOW_RAW_METRIC_NAME_TAG)));
        Element colorPalleteRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, COLOR_PALLETTE_TAG);
        if(colorPalleteRootElement != null) {
            List<Element> colorElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(colorPalleteRootElement, COLOR_TAG);
            int[] colors = new int[colorElements.size()];
            int i = 0;
            for (Element colorElement : colorElements) {
                // The value is parsed as a long and then narrowed, because eight-digit values
                // above 7fffffff overflow Integer.parseInt. For example, "ff000000" is 4278190080,
                // which casts to -16777216, the value that was exported.
                colors[i] = (int) Long.parseLong(XMLParseUtility.getElementValue(colorElement),16);
                i++;
            }
            ColorPalette colorPalette = new ColorPalette();
            colorPalette.setColors(colors);
            widgetSeriesUIState.setColorPalette(colorPalette);

        }
    }

}
