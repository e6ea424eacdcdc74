/*
 * Writes and reads the text and title child elements of a text dashboard widget, each time after
 * the superclass has handled the shared widget state on the same parent element.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class TextDashboardWidgetUIStateReader extends ACustomDashboardWidgetUIStateReader {
	private static final String TEXT_TAG = "text";

	public TextDashboardWidgetUIStateReader(ServletContext context, XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger) throws NamingException {
		super(context, xmlWriter, registry, logger);
	}
	
	public void onConfigObjectExport(Element parent, TextDashboardWidgetUIState widgetUIState) {
		super.onConfigObjectExport(parent, widgetUIState);
		// Text and title are appended after the superclass's elements, as children of the parent
		// passed in.
		xmlWriter.addTextNode(parent, TEXT_TAG, widgetUIState.getText());
		xmlWriter.addTextNode(parent, "title", widgetUIState.getTitle());
	}

	public void onConfigObjectImport(Element parent, TextDashboardWidgetUIState widgetUIState) throws Exception {
		super.onConfigObjectImport(parent, widgetUIState);
		// Both values are read back from the same parent element under the same tag names the
		// export writes.
		widgetUIState.setText(XMLParseUtility.getTextForTagForElement(parent, TEXT_TAG));
		widgetUIState.setTitle(XMLParseUtility.getTextForTagForElement(parent, "title"));
	}
	
}
