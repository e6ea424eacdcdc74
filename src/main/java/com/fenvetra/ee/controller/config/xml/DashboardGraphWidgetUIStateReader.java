/*
 * Serializes a graph widget's UI state to XML under a parent element and restores it into a
 * DashboardGraphWidgetUIState. Both directions first let the superclass handle the fields common
 * to data widgets. They then map labels, title and legend column count to text elements, a set of
 * nullable flags through the inherited helpers, the axis type and legend position as enum names,
 * and the background colors as hex strings. Import reads each value by its tag name.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class DashboardGraphWidgetUIStateReader extends ACustomDashboardDataWidgetUIStateReader {

  private static final String VERTICAL_AXIS_LABEL_TAG = "vertical-axis-label";
  private static final String TITLE_TAG = "title";
  private static final String HIDE_HORIZONTAL_AXIS_TAG = "hide-horizontal-axis";
  private static final String BACKGROUND_COLORS_TAG = "background-colors";
  private static final String BACKGROUND_COLOR_TAG = "background-color";

  private static final String COMPACT_MODE_TAG = "compact-mode";
  private static final String SHOW_LEGEND_TAG = "show-legend";
  private static final String HORIZONTAL_AXIS_LABEL_TAG = "horizontal-axis-label";
  private static final String AXIS_TYPE_TAG = "axis-type";
  private static final String SHOW_TIME_RANGE_TAG = "show-time-range";
  private static final String RENDER_IN_3D_TAG = "render-in-3d";

  private static final String LEGEND_POSITION_TAG = "legend-position";
  private static final String LEGEND_COLUMN_COUNT_TAG = "legend-column-count";
  private static final String SHOW_EVENTS_TAG = "show-events";
  private static final String STACK_MODE_TAG = "stack-mode";

  public
  DashboardGraphWidgetUIStateReader(final ServletContext context, final XMLWriter xmlWriter,
                                    final Map<Class<? extends APersistentObject>, Map> registry,
                                    final ILoggerWrapper loggerWrapper) throws NamingException {
    super(context, xmlWriter, registry, loggerWrapper);
  }

  public void onConfigObjectExport(Element parent, DashboardGraphWidgetUIState widgetUIState) {
    super.onConfigObjectExport(parent, widgetUIState);

    xmlWriter.addTextNode(parent, VERTICAL_AXIS_LABEL_TAG, widgetUIState.getVerticalAxisLabel());
    xmlWriter.addTextNode(parent, TITLE_TAG, widgetUIState.getTitle());
    addNullableFlag(parent, HIDE_HORIZONTAL_AXIS_TAG, widgetUIState.getHideHorizontalAxis());

    addNullableFlag(parent, COMPACT_MODE_TAG, widgetUIState.getCompactMode());
    addNullableFlag(parent, SHOW_LEGEND_TAG, widgetUIState.getShowLegend());
    xmlWriter.addTextNode(parent, HORIZONTAL_AXIS_LABEL_TAG, widgetUIState.getHorizontalAxisLabel());
    addNullableFlag(parent, STACK_MODE_TAG, widgetUIState.getStackMode());

    // Axis type is written only when set, using the enum constant name so GraphAxisType.valueOf
    // can read it back.
    GraphAxisType graphAxisType = widgetUIState.getAxisType();
    if (graphAxisType != null) {
      xmlWriter.addTextNode(parent, AXIS_TYPE_TAG, graphAxisType.name());
    }

    addNullableFlag(parent, SHOW_TIME_RANGE_TAG, widgetUIState.getShowTimeRange());
    addNullableFlag(parent, RENDER_IN_3D_TAG, widgetUIState.getRenderIn3D());
    addNullableFlag(parent, SHOW_EVENTS_TAG, widgetUIState.getShowEvents());


    LegendPosition position = widgetUIState.getLegendPosition();
    if (position != null) {
      xmlWriter.addTextNode(parent, LEGEND_POSITION_TAG, position.name());
    }
    // Legend column count is always written, and import parses it as an int with no presence
    // check.
    xmlWriter.addTextNode(parent, LEGEND_COLUMN_COUNT_TAG, widgetUIState.getLegendColumnCount());
    int[] colors = widgetUIState.getBackgroundColors();
    // Unlike the gauge and pie readers, the background-colors element is omitted for a null array,
    // so import then leaves the widget's colors untouched.
    if (colors != null) {
      Element ele = xmlWriter.createElement(BACKGROUND_COLORS_TAG, parent);
      for (int color : colors) {
        // Hex text without leading zeros; negative colors such as -1 are written as "ffffffff".
        xmlWriter.addTextNode(ele, BACKGROUND_COLOR_TAG, Integer.toHexString(color));
      }
    }
  }

  public void onConfigObjectImport(Element parent, DashboardGraphWidgetUIState widgetUIState) throws Exception {
    super.onConfigObjectImport(parent, widgetUIState);

    widgetUIState.setVerticalAxisLabel(XMLParseUtility.getTextForTagForElement(parent, VERTICAL_AXIS_LABEL_TAG));
    widgetUIState.setTitle(XMLParseUtility.getTextForTagForElement(parent, TITLE_TAG));
    widgetUIState.setHideHorizontalAxis(extractNullableFlag(parent, HIDE_HORIZONTAL_AXIS_TAG));

    widgetUIState.setCompactMode(extractNullableFlag(parent, COMPACT_MODE_TAG));
    widgetUIState.setShowLegend(extractNullableFlag(parent, SHOW_LEGEND_TAG));

    widgetUIState.setHorizontalAxisLabel(XMLParseUtility.getTextForTagForElement(parent, HORIZONTAL_AXIS_LABEL_TAG));

    widgetUIState.setStackMode(extractNullableFlag(parent, STACK_MODE_TAG));

    // Checking for the element first keeps a missing axis-type unset; a present but unknown name
    // makes valueOf throw IllegalArgumentException.
    if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, AXIS_TYPE_TAG) != null) {
      widgetUIState.setAxisType(GraphAxisType.valueOf(XMLParseUtility.getTextForTagForElement(parent, AXIS_TYPE_TAG)));
    }

    widgetUIState.setShowTimeRange(extractNullableFlag(parent, SHOW_TIME_RANGE_TAG));
    widgetUIState.setRenderIn3D(extractNullableFlag(parent, RENDER_IN_3D_TAG));
    widgetUIState.setShowEvents(extractNullableFlag(parent, SHOW_EVENTS_TAG));

    // Same presence check as axis type, so a legend position that was null on export stays unset
    // after import.
    if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, LEGEND_POSITION_TAG) != null) {
      widgetUIState.setLegendPosition(LegendPosition.valueOf(XMLParseUtility.getTextForTagForElement(parent, LEGEND_POSITION_TAG)));
    }
    // Throws NumberFormatException if legend-column-count holds no valid integer, which aborts the
    // import.
    widgetUIState.setLegendColumnCount(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, LEGEND_COLUMN_COUNT_TAG)));
    final Element backgroundColorsRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, BACKGROUND_COLORS_TAG);
    if (backgroundColorsRootElement != null) {
      final List<Element> colorsElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(backgroundColorsRootElement, BACKGROUND_COLOR_TAG);
      int colors[] = new int[colorsElements.size()];
      int i = 0;
      for (final Element colorElement : colorsElements) {
        // Decoded as long and cast to int so eight-digit values like "ffffffff" (4294967295) wrap
        // back to -1 instead of overflowing Integer.parseInt.
        colors[i] = (int) Long.parseLong(XMLParseUtility.getElementValue(colorElement), 16);
        i++;
      }
      // Array length equals the number of background-color children, so an empty background-colors
      // element yields a zero-length array.
      widgetUIState.setBackgroundColors(colors);
    }


  }
}
