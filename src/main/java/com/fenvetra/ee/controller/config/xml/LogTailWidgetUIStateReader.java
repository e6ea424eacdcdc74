/*
 * Extends the shared data widget reader for log tail widgets, writing title, path, regex, node id
 * and node name as child text elements and reading them back in import.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.LogTailWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class LogTailWidgetUIStateReader extends ACustomDashboardDataWidgetUIStateReader {

	/**
	 * Export and import use these same tag constants, so renaming one keeps both sides matched.
	 */
	private static final String TITLE_TAG = "title";
	private static final String PATH_TAG = "path";
	private static final String REGEX_TAG = "regex";
	private static final String NODE_ID_TAG = "nodeId";
	private static final String NODE_NAME_TAG = "nodeName";
	
    public LogTailWidgetUIStateReader(ServletContext context,
            XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> registry,
            ILoggerWrapper logger)
            throws NamingException {
        super(context, xmlWriter, registry, logger);
    }

    public void onConfigObjectExport(Element parent, LogTailWidgetUIState widgetUIState) {
    	super.onConfigObjectExport(parent, widgetUIState);

    	xmlWriter.addTextNode(parent, TITLE_TAG, widgetUIState.getTitle());
    	xmlWriter.addTextNode(parent, PATH_TAG, widgetUIState.getPath());
    	xmlWriter.addTextNode(parent, REGEX_TAG, widgetUIState.getRegex());
    	xmlWriter.addTextNode(parent, NODE_ID_TAG, widgetUIState.getNodeId());
    	xmlWriter.addTextNode(parent, NODE_NAME_TAG, widgetUIState.getNodeName());
	}

	public void onConfigObjectImport(Element parent,
			LogTailWidgetUIState widgetUIState) throws Exception {
		// The common widget fields are read first by the superclass, as they were written first on
		// export.
		super.onConfigObjectImport(parent, widgetUIState);

		widgetUIState.setTitle(XMLParseUtility
				.getTextForTagForElement(parent, TITLE_TAG));
		widgetUIState.setPath(XMLParseUtility
				.getTextForTagForElement(parent, PATH_TAG));
		widgetUIState.setRegex(XMLParseUtility
				.getTextForTagForElement(parent, REGEX_TAG));
		// Integer.parseInt throws NumberFormatException if the nodeId text is missing or not a
		// whole number, which aborts the import of this widget.
		widgetUIState.setNodeId(Integer.parseInt(XMLParseUtility
				.getTextForTagForElement(parent, NODE_ID_TAG)));
		widgetUIState.setNodeName(XMLParseUtility
				.getTextForTagForElement(parent, NODE_NAME_TAG));
	}
}
