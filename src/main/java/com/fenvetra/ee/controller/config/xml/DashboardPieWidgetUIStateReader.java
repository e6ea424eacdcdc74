/*
 * Maps a pie widget's UI state to and from XML child elements of a parent element for dashboard
 * import and export. Each direction starts with the superclass's data-widget fields. It then
 * covers axis labels, title, legend options, axis type, label and percent-value flags, and
 * background colors. Shared settings use the same tag names as the graph reader, while the
 * background-colors element is written unconditionally, as in the gauge reader.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;
import com.fenvetra.ee.controller.api.dto.dashboard.GraphAxisType;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class DashboardPieWidgetUIStateReader extends ACustomDashboardDataWidgetUIStateReader {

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
  private static final String SHOW_LABELS_TAG = "show-label";
  private static final String SHOW_PERCENT_VALUES_TAG = "show-percent-values";

  public DashboardPieWidgetUIStateReader(final ServletContext context, final XMLWriter xmlWriter,
                                         final Map<Class<? extends APersistentObject>, Map> registry, final ILoggerWrapper loggerWrapper)
      throws NamingException {
    super(context, xmlWriter, registry, loggerWrapper);
  }

  public void onConfigObjectExport(Element parent, DashboardPieWidgetUIState widgetUIState) {
    super.onConfigObjectExport(parent, widgetUIState);

    xmlWriter.addTextNode(parent, VERTICAL_AXIS_LABEL_TAG, widgetUIState.getVerticalAxisLabel());
    xmlWriter.addTextNode(parent, TITLE_TAG, widgetUIState.getTitle());
    addNullableFlag(parent, HIDE_HORIZONTAL_AXIS_TAG, widgetUIState.getHideHorizontalAxis());

    addNullableFlag(parent, COMPACT_MODE_TAG, widgetUIState.getCompactMode());
    addNullableFlag(parent, SHOW_LEGEND_TAG, widgetUIState.getShowLegend());
    xmlWriter.addTextNode(parent, HORIZONTAL_AXIS_LABEL_TAG, widgetUIState.getHorizontalAxisLabel());

    // Written only when non-null, as the constant name that GraphAxisType.valueOf parses on
    // import.
    GraphAxisType graphAxisType = widgetUIState.getAxisType();
    if (graphAxisType != null) {
      xmlWriter.addTextNode(parent, AXIS_TYPE_TAG, graphAxisType.name());
    }

    addNullableFlag(parent, SHOW_TIME_RANGE_TAG, widgetUIState.getShowTimeRange());
    addNullableFlag(parent, RENDER_IN_3D_TAG, widgetUIState.getRenderIn3D());

    // Same conditional rule for legend position; absent on export means it stays unset on import.
    LegendPosition position = widgetUIState.getLegendPosition();
    if (position != null) {
      xmlWriter.addTextNode(parent, LEGEND_POSITION_TAG, position.name());
    }
    // Always written, and import depends on it because it is parsed with Integer.parseInt without
    // a presence check.
    xmlWriter.addTextNode(parent, LEGEND_COLUMN_COUNT_TAG, widgetUIState.getLegendColumnCount());
    addNullableFlag(parent, SHOW_LABELS_TAG, widgetUIState.getShowLabels());
    addNullableFlag(parent, SHOW_PERCENT_VALUES_TAG, widgetUIState.getShowPercentValues());

    // Created before the null check, so a widget with no colors still gets an empty
    // background-colors element, which import turns into a zero-length array.
    Element ele = xmlWriter.createElement(BACKGROUND_COLORS_TAG, parent);
    int[] colors = widgetUIState.getBackgroundColors();
    if (colors != null) {
      for (int color : colors) {
        // Unsigned hex without leading zeros, e.g. 255 becomes "ff" and -16777216 becomes
        // "ff000000".
        xmlWriter.addTextNode(ele, BACKGROUND_COLOR_TAG, Integer.toHexString(color));
      }
    }
  }

  public void onConfigObjectImport(Element parent, DashboardPieWidgetUIState widgetUIState) throws Exception {
    super.onConfigObjectImport(parent, widgetUIState);

    widgetUIState.setVerticalAxisLabel(XMLParseUtility.getTextForTagForElement(parent, VERTICAL_AXIS_LABEL_TAG));
    widgetUIState.setTitle(XMLParseUtility.getTextForTagForElement(parent, TITLE_TAG));
    widgetUIState.setHideHorizontalAxis(extractNullableFlag(parent, HIDE_HORIZONTAL_AXIS_TAG));

    widgetUIState.setCompactMode(extractNullableFlag(parent, COMPACT_MODE_TAG));
    widgetUIState.setShowLegend(extractNullableFlag(parent, SHOW_LEGEND_TAG));

    widgetUIState.setHorizontalAxisLabel(XMLParseUtility.getTextForTagForElement(parent, HORIZONTAL_AXIS_LABEL_TAG));

    // Guarded lookup: a missing axis-type leaves the field as it was, while an unrecognized name
    // makes valueOf throw IllegalArgumentException.
    if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, AXIS_TYPE_TAG) != null) {
      widgetUIState.setAxisType(GraphAxisType.valueOf(XMLParseUtility.getTextForTagForElement(parent, AXIS_TYPE_TAG)));
    }

    widgetUIState.setShowTimeRange(extractNullableFlag(parent, SHOW_TIME_RANGE_TAG));
    widgetUIState.setRenderIn3D(extractNullableFlag(parent, RENDER_IN_3D_TAG));

    // Same guard for legend position, with the same exception for an unknown name.
    if (XMLParseUtility.getFirstDirectChildUnderWithName(parent, LEGEND_POSITION_TAG) != null) {
      widgetUIState.setLegendPosition(LegendPosition.valueOf(XMLParseUtility.getTextForTagForElement(parent,
          LEGEND_POSITION_TAG)));
    }

    // No presence check here: legend-column-count text that is not a valid integer makes
    // Integer.parseInt throw and fails the import.
    widgetUIState.setLegendColumnCount(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent,
        LEGEND_COLUMN_COUNT_TAG)));
    widgetUIState.setShowLabels(extractNullableFlag(parent, SHOW_LABELS_TAG));
    widgetUIState.setShowPercentValues(extractNullableFlag(parent, SHOW_PERCENT_VALUES_TAG));

    final Element backgroundColorsRootElement =
        XMLParseUtility.getFirstDirectChildUnderWithName(parent, BACKGROUND_COLORS_TAG);
    // Colors are replaced only when the background-colors element exists; otherwise the widget
    // keeps whatever colors it already had.
    if (backgroundColorsRootElement != null) {
      final List<Element> colorsElements =
          XMLParseUtility.getListOfDirectSiblingsUnderWithName(backgroundColorsRootElement, BACKGROUND_COLOR_TAG);
      int colors[] = new int[colorsElements.size()];
      int i = 0;
      for (final Element colorElement : colorsElements) {
        // Long.parseLong accepts eight-digit hex such as "ff000000" (4278190080), and the int cast
        // restores -16777216, matching what toHexString wrote.
        colors[i] = (int) Long.parseLong(XMLParseUtility.getElementValue(colorElement), 16);
        i++;
      }
      widgetUIState.setBackgroundColors(colors);
    }
  }

}
