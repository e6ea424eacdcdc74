/*
 * Extends the shared data widget reader for list widgets by writing and reading a title and a
 * nullable use-time-line flag after the common widget fields.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class  ListWidgetUIStateReader extends ACustomDashboardDataWidgetUIStateReader {

    private static final String USE_TIME_LINE_TAG = "use-time-line";
	private static final String TITLE_TAG = "title";

    public ListWidgetUIStateReader(ServletContext context,
            XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> registry,
            ILoggerWrapper logger)
            throws NamingException {
        super(context, xmlWriter, registry, logger);
    }

    public void onConfigObjectExport(Element parent, ListWidgetUIState widgetUIState) {
    	// The superclass writes the common widget fields first, so this widget's own tags follow
    	// them under the same parent.
    	super.onConfigObjectExport(parent, widgetUIState);

    	xmlWriter.addTextNode(parent, TITLE_TAG, widgetUIState.getTitle());
    	// The flag is written with addNullableFlag and read back with the matching
    	// extractNullableFlag, so both directions use the same tag and encoding.
    	addNullableFlag(parent, USE_TIME_LINE_TAG, widgetUIState.getUseTimeline());
	}

	public void onConfigObjectImport(Element parent,
			ListWidgetUIState widgetUIState) throws Exception {
		super.onConfigObjectImport(parent, widgetUIState);

		widgetUIState.setTitle(XMLParseUtility
				.getTextForTagForElement(parent, TITLE_TAG));
		widgetUIState.setUseTimeline(extractNullableFlag(parent, USE_TIME_LINE_TAG));
	}

}
