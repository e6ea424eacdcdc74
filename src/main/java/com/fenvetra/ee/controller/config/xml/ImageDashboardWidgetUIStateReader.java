/*
 * Adds two fields of an image dashboard widget, its image URL under "image-url" and its title
 * under "title", on top of the common widget-state handling in
 * ACustomDashboardWidgetUIStateReader. Export and import each call the superclass first and then
 * write or read these two tags on the same parent element. The tag names must match in both
 * methods for an exported widget to import back.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.ImageDashboardWidgetUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class ImageDashboardWidgetUIStateReader extends
        ACustomDashboardWidgetUIStateReader {
    /**
     * Used by both export and import, so the two directions cannot drift apart on this tag.
     */
    private static final String IMAGE_URL_TAG = "image-url";

    public ImageDashboardWidgetUIStateReader(ServletContext context, XMLWriter xmlWriter,
                                             Map<Class<? extends APersistentObject>, Map> registry,
                                             ILoggerWrapper logger) throws NamingException {
        super(context, xmlWriter, registry, logger);
    }

    public void onConfigObjectExport(Element parent,
                                     ImageDashboardWidgetUIState widgetUIState) {
        super.onConfigObjectExport(parent, widgetUIState);
        // The image URL and title are written as sibling tags of the common fields written by the
        // superclass.
        xmlWriter.addTextNode(parent, IMAGE_URL_TAG, widgetUIState.getImageURL());
        xmlWriter.addTextNode(parent, "title", widgetUIState.getTitle());
    }

    public void onConfigObjectImport(Element parent, ImageDashboardWidgetUIState widgetUIState) throws Exception {
        super.onConfigObjectImport(parent, widgetUIState);
        widgetUIState.setImageURL(XMLParseUtility.getTextForTagForElement(parent, IMAGE_URL_TAG));
        widgetUIState.setTitle(XMLParseUtility.getTextForTagForElement(parent, "title"));
    }
}
