/*
 * Extends the shared data-widget XML handling for metric label widgets. It runs the base export or
 * import first, then writes or reads the widget's text and title as child elements of the same
 * parent.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class MetricLabelDashboardWidgetUIStateReader extends ACustomDashboardDataWidgetUIStateReader {
	
	private static final String TEXT_TAG = "text";

	public MetricLabelDashboardWidgetUIStateReader(
			ServletContext context,
			XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry,
			ILoggerWrapper logger)
					throws NamingException {
		super(context, xmlWriter, registry, logger);
	}
	/**
	 * The label fields are added to the same parent element the base class just filled, not to a
	 * new child element.
	 */
	public void onConfigObjectExport(Element parent, MetricLabelDashboardWidgetUIState widgetUIState) {
		super.onConfigObjectExport(parent, widgetUIState);
		
		xmlWriter.addTextNode(parent, TEXT_TAG, widgetUIState.getText());
		
		xmlWriter.addTextNode(parent, "title", widgetUIState.getTitle());
	}
	/**
	 * This reads the same two tags that export writes. The base import runs first, so shared
	 * widget state is set before text and title.
	 */
	public void onConfigObjectImport(Element parent, MetricLabelDashboardWidgetUIState widgetUIState) throws Exception {
		super.onConfigObjectImport(parent, widgetUIState);
		
		widgetUIState.setText(XMLParseUtility.getTextForTagForElement(parent, TEXT_TAG));
		widgetUIState.setTitle(XMLParseUtility.getTextForTagForElement(parent, "title"));
	}
}
