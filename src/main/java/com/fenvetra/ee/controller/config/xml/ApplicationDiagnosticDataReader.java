/*
 * Reads and writes an application's diagnostic data entries as XML child elements of that
 * application's config element. On import, each matching child element becomes an
 * ApplicationDiagnosticData bound to the application's id and is registered through the diagnostic
 * data manager. On export, the manager is queried by application id and a fixed set of five types,
 * and each result is written back as a child element. Both directions use the same tag constants,
 * so renaming a tag changes both the written and the read format.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class ApplicationDiagnosticDataReader extends AConfigObjectXMLReader {
    public static final String NAME = "name";
    public static final String SUMMARY = "summary";
    public static final String DIAGNOSTIC_TYPE = "diagnostic-type";
    public static final String KEY = "key";

    public static final String APPLICATION_DIAGNOSTIC_DATA = "application-diagnostic-data";
    /**
     * Looked up once per reader instance, when the object is built, and shared by import and
     * export.
     */
    private final IApplicationDiagnosticDataManagerInternal addMgr = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationDiagnosticDataManagerInternal.class);

    public ApplicationDiagnosticDataReader(
            ServletContext context,
            XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> registry,
            ILoggerWrapper logger) throws NamingException {
        super(context, xmlWriter, registry, logger);
    }

    @Override
    protected void onConfigObjectImport(Element parentEle, APersistentObject object, StringBuilder stringBuilder) throws Exception {
        // Runs before the cast on the next line, which needs object to be an Application.
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        Application application = (Application) object;
        long applicationId = application.getId();

        // Each matched element becomes one record, so an empty list imports nothing.
        List<Element> addElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle, APPLICATION_DIAGNOSTIC_DATA);
        for (Element addElement : addElementList) {
            ApplicationDiagnosticData add = new ApplicationDiagnosticData();
            add.setEntityDefinition(new EntityDefinition(EntityType.APPLICATION, applicationId));
            add.setName(XMLParseUtility.getTextForTagForElement(addElement, NAME));
            add.setSummary(XMLParseUtility.getTextForTagForElement(addElement, SUMMARY));
            // Enum.valueOf needs the exact, case-sensitive constant name. Unknown text throws
            // IllegalArgumentException and a null string throws NullPointerException, which ends
            // the loop.
            add.setDiagnosticType(ApplicationDiagnosticDataType.valueOf(XMLParseUtility.getTextForTagForElement(addElement, DIAGNOSTIC_TYPE)));
            add.setKey(XMLParseUtility.getTextForTagForElement(addElement, KEY));

            // Entries are registered one at a time, so entries before a failing element stay
            // registered.
            addMgr.registerDiagnosticDataDupsNotOk(add);
        }
    }

    @Override
    protected void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        Application application = (Application) object;

        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(application.getId());

        // Only records of these five types are exported, and records of any other type are left
        // out of the XML.
        filter.setTypes(new String[]{
                ApplicationDiagnosticDataType.IFRAME.toString(),
                ApplicationDiagnosticDataType.BASE_PAGE.toString(),
                ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString(),
                ApplicationDiagnosticDataType.AJAX_REQUEST.toString(),
                ApplicationDiagnosticDataType.SYNTH_JOB_REF.toString()});

        ApplicationDiagnosticData[] adds = addMgr.getApplicationDiagnosticDatas(filter);
        for (ApplicationDiagnosticData add : adds) {
            Element element = xmlWriter.createElement(APPLICATION_DIAGNOSTIC_DATA, parentEle);
            xmlWriter.addTextNode(element, NAME, add.getName());
            xmlWriter.addTextNode(element, SUMMARY, add.getSummary());
            // This text is parsed back with ApplicationDiagnosticDataType.valueOf on import, so a
            // round trip needs it to equal a constant name.
            xmlWriter.addTextNode(element, DIAGNOSTIC_TYPE, add.getDiagnosticType());
            xmlWriter.addTextNode(element, KEY, add.getKey());
        }
    }
}
