/*
 * Round-trips a text dashboard widget through TextDashboardWidgetUIStateReader. The widget is
 * exported into an XMLWriter document, serialized to a string with the JDK transformer, parsed
 * back with XMLParseUtility, and imported into a fresh widget whose every field must match. The
 * string step sends the label's ampersand and angle brackets through real XML escaping and
 * unescaping. A Guice injector of mocks and a bare mocked Context are installed for the reader and
 * replaced after the test.
 */
package com.fenvetra.ee.controller.config.xml;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;
import com.google.inject.Guice;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

/**
 * A custom dashboard exported to XML and imported again keeps the look of its widgets.
 */
public class TextDashboardWidgetUIStateReaderTest {

    /**
     * Real Context kept for cleanUp to restore.
     */
    private Context context;

    @AfterMethod
    public void cleanUp() {
        GuiceEJBInjectorHolder.resetInjector();
        ContextImpl.setInstance(context);
    }

    @Test
    public void exportedTextWidgetImportsUnchanged() throws Exception {
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> {
            binder.bind(IMachineInstanceManager.class).toInstance(mock(IMachineInstanceManager.class));
            binder.bind(BtService.class).toInstance(mock(BtService.class));
            binder.bind(MetricBaselineService.class).toInstance(mock(MetricBaselineService.class));
            binder.bind(IMetadataCache.class).toInstance(mock(IMetadataCache.class));
            binder.bind(BackendService.class).toInstance(mock(BackendService.class));
        }));
        context = ContextImpl.getInstance();
        // A mock with no stubs, so any Context call returns a default.
        ContextImpl.setInstance(mock(Context.class));
        XMLWriter writer = new XMLWriter();
        TextDashboardWidgetUIStateReader reader = new TextDashboardWidgetUIStateReader(null, writer, new HashMap<>(), null);

        TextDashboardWidgetUIState widget = new TextDashboardWidgetUIState();
        // The ampersand and angle brackets must be escaped when written and restored when read.
        widget.setLabel("Orders & <refunds>");
        widget.setX(10);
        widget.setY(20);
        widget.setWidth(300);
        widget.setHeight(120);
        // As a Java int, 0xFFFF0000 is negative (-65536), so the round trip must keep the sign and
        // all 32 bits.
        widget.setBorderColor(0xFFFF0000);
        widget.setBackgroundColor(0x00FF00);
        // A fractional alpha, so a value that lost its fraction on the way would fail.
        widget.setBackgroundAlpha(0.5);
        widget.setColor(0x0000FF);
        widget.setFontSize(12);
        widget.setShowValues(false);
        widget.setAdditionalStyles(new NameValuePair[] {new NameValuePair("align", "left")});
        widget.setText("Checkout is down");
        Element exported = writer.createElement("widget");
        // The empty widget element becomes the document root, so the serialized text holds exactly
        // what was exported.
        writer.getDocument().appendChild(exported);
        reader.onConfigObjectExport(exported, widget);
        StringWriter xml = new StringWriter();
        // Serializes the whole document; parsing this text gives the import a new DOM that shares
        // no nodes with the export.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(writer.getDocument()), new StreamResult(xml));

        // A fresh widget, so every expected value has to come from the XML.
        TextDashboardWidgetUIState imported = new TextDashboardWidgetUIState();
        reader.onConfigObjectImport(XMLParseUtility.getXmlDocumentFromString(xml.toString()).getDocumentElement(), imported);

        // The lists are compared element by element, with ints and the double alpha boxed on both
        // sides.
        assertEquals(Arrays.asList(imported.getLabel(), imported.getX(), imported.getY(), imported.getWidth(), imported.getHeight(),
                        imported.getBorderColor(), imported.getBackgroundColor(), imported.getBackgroundAlpha(), imported.getColor(),
                        imported.getFontSize(), imported.getShowValues(), imported.getAdditionalStyles()[0].getValue(), imported.getText()),
                Arrays.asList("Orders & <refunds>", 10, 20, 300, 120, 0xFFFF0000, 0x00FF00, 0.5, 0x0000FF, 12, false, "left",
                        "Checkout is down"));
    }
}
