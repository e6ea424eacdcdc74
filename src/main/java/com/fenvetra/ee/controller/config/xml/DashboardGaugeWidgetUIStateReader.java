/*
 * Writes a gauge widget's UI state into XML child elements of a parent element and reads it back
 * into a DashboardGaugeWidgetUIState. Each direction first delegates to the superclass for the
 * shared data-widget fields. It then handles the gauge fields: title, min and max values, several
 * nullable flags through the inherited addNullableFlag and extractNullableFlag, and a list of
 * background colors. Colors travel as hexadecimal strings and are decoded through long, so values
 * with the high bit set survive the round trip.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGaugeWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class DashboardGaugeWidgetUIStateReader extends ACustomDashboardDataWidgetUIStateReader {

  private static final String TITLE_TAG = "title";
  private static final String BACKGROUND_COLORS_TAG = "background-colors";
  private static final String BACKGROUND_COLOR_TAG = "background-color";
  private static final String SHOW_TIME_RANGE_TAG = "show-time-range";
  private static final String RENDER_IN_3D_TAG = "render-in-3d";
  private static final String SHOW_LABELS_TAG = "show-label";
  private static final String SHOW_PERCENT_VALUES_TAG = "show-percent-values";
  private static final String USE_MIN_MAX_VALUES_TAG = "use-min-max-values";
  private static final String MIN_VALUE_TAG = "min-value";
  private static final String MAX_VALUE_TAG = "max-value";

  public DashboardGaugeWidgetUIStateReader(final ServletContext context, final XMLWriter xmlWriter,
      final Map<Class<? extends APersistentObject>, Map> persistentMaster, final ILoggerWrapper logger)
      throws NamingException {
    super(context, xmlWriter, persistentMaster, logger);
  }


  public void onConfigObjectExport(final Element parent, final DashboardGaugeWidgetUIState widgetUIState) {
    super.onConfigObjectExport(parent, widgetUIState);

    xmlWriter.addTextNode(parent, TITLE_TAG, widgetUIState.getTitle());
    addNullableFlag(parent, USE_MIN_MAX_VALUES_TAG, widgetUIState.getUseMinMaxValues());
    xmlWriter.addTextNode(parent, MIN_VALUE_TAG, widgetUIState.getMinValue());
    xmlWriter.addTextNode(parent, MAX_VALUE_TAG, widgetUIState.getMaxValue());
    addNullableFlag(parent, SHOW_TIME_RANGE_TAG, widgetUIState.getShowTimeRange());

    addNullableFlag(parent, RENDER_IN_3D_TAG, widgetUIState.getRenderIn3D());

    addNullableFlag(parent, SHOW_LABELS_TAG, widgetUIState.getShowLabels());
    addNullableFlag(parent, SHOW_PERCENT_VALUES_TAG, widgetUIState.getShowPercentValues());

    // The background-colors element is written even when there are no colors, so a null array
    // exports as an empty element and imports back as a zero-length array rather than null.
    Element ele = xmlWriter.createElement(BACKGROUND_COLORS_TAG, parent);
    int[] colors = widgetUIState.getBackgroundColors();
    if (colors != null) {
      for (int color : colors) {
        // Integer.toHexString writes the unsigned two's-complement form without leading zeros,
        // e.g. 0x00FF00 becomes "ff00" and -1 becomes "ffffffff".
        xmlWriter.addTextNode(ele, BACKGROUND_COLOR_TAG, Integer.toHexString(color));
      }
    }

  }

  public void onConfigObjectImport(final Element parent, final DashboardGaugeWidgetUIState widgetUIState)
      throws Exception {
    super.onConfigObjectImport(parent, widgetUIState);

    widgetUIState.setUseMinMaxValues(extractNullableFlag(parent, USE_MIN_MAX_VALUES_TAG));

    // Both min-value and max-value must hold integer text; otherwise Integer.parseInt throws and
    // the exception leaves this method, ending the import.
    widgetUIState.setMinValue(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, MIN_VALUE_TAG)));
    widgetUIState.setMaxValue(Integer.parseInt(XMLParseUtility.getTextForTagForElement(parent, MAX_VALUE_TAG)));

    widgetUIState.setTitle(XMLParseUtility.getTextForTagForElement(parent, TITLE_TAG));
    widgetUIState.setShowTimeRange(extractNullableFlag(parent, SHOW_TIME_RANGE_TAG));

    widgetUIState.setRenderIn3D(extractNullableFlag(parent, RENDER_IN_3D_TAG));

    widgetUIState.setShowLabels(extractNullableFlag(parent, SHOW_LABELS_TAG));
    widgetUIState.setShowPercentValues(extractNullableFlag(parent, SHOW_PERCENT_VALUES_TAG));

    final Element backgroundColorsRootElement =
        XMLParseUtility.getFirstDirectChildUnderWithName(parent, BACKGROUND_COLORS_TAG);
    // When the element is absent the widget's existing colors are left unchanged.
    if (backgroundColorsRootElement != null) {
      final List<Element> colorsElements =
          XMLParseUtility.getListOfDirectSiblingsUnderWithName(backgroundColorsRootElement, BACKGROUND_COLOR_TAG);
      int colors[] = new int[colorsElements.size()];
      int i = 0;
      for (final Element colorElement : colorsElements) {
        // Parsed as long because "ffffffff" is out of range for Integer.parseInt; the cast then
        // restores the bits, 4294967295 becoming -1.
        colors[i] = (int) Long.parseLong(XMLParseUtility.getElementValue(colorElement), 16);
        i++;
      }
      widgetUIState.setBackgroundColors(colors);
    }
  }

}
