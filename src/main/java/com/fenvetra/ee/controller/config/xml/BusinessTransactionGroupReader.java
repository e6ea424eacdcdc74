/*
 * Moves an application's business transaction groups between the configuration xml and the
 * BtService. Export reads all of the application's business transaction objects, keeps only the
 * groups, and writes each one under a business-transaction-groups element with its name, SLA and
 * members. Both import paths find the group elements through getBusinessTransactionGroupElements
 * and pass each one to createBusinessTransactionGroup, which builds the group and stores it with
 * btService.createBtGroup. Plain import stops at the first group-limit error and logs it. Batch
 * import skips names that already exist and writes skips and failures to the batch import log
 * under the file token.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.apm.bt.api.BtService;
import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 * Exports and imports the business transaction group definitions of an
 * application in the configuration xml.
 */
public class BusinessTransactionGroupReader extends AConfigObjectXMLReader implements IApplicationBatchReader {

	/**
	 * Resolved once from the Guice injector in the constructor and shared by
	 * createBusinessTransactionGroup and the batch lookup of existing groups.
	 */
	private final BtService btService;
    private final BatchImportUtil batchImportUtil;

	public BusinessTransactionGroupReader(ServletContext servletContext,
            XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> updateMap,
            ILoggerWrapper logger,
            BatchImportUtil batchImportUtil) throws NamingException {
      super(servletContext, xmlWriter, updateMap, logger);
      this.btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
      ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManager.class);
      this.batchImportUtil = batchImportUtil;

  }

	@Override
	public void onConfigObjectExport(Element parent, APersistentObject toExport)
			throws Exception {
		// The assertion requires an Application, so the id read below is an application id.
		ConfigObjectListenerHelper.assertAConfigObjectType(toExport, Application.class);
		BtService btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
		long applicationId = toExport.getId();
		
		Element configEle = xmlWriter.createElement("business-transaction-groups", parent);

		// The service returns every business transaction object of the application as an array;
		// only BusinessTransactionGroup instances are written, and all other kinds are passed
		// over.
		List<ABusinessTransactionObject> dataList = Arrays.asList(btService.getBusinessTransactionObjects(applicationId));
		for(ABusinessTransactionObject ao : dataList){
			if(ao instanceof BusinessTransactionGroup){
				BusinessTransactionGroup btg = (BusinessTransactionGroup) ao;
				Element inodeEle = xmlWriter.createElement("business-transaction-group", configEle);
				xmlWriter.addTextNode(inodeEle, "name", btg.getName());
				appendSLA(btg.getSla(), inodeEle);
				// Members go under a members element, which createBusinessTransactionGroup reads
				// back through its business-transaction children.
				Element btEle = xmlWriter.createElement("members", inodeEle);
				appendBTs(btEle, btg.getMembers());
			}
		}
	}

	@Override
	public void onConfigObjectImport(Element parent,
			APersistentObject newlyCreated, StringBuilder stringBuilder)
			throws Exception {
		ConfigObjectListenerHelper.assertAConfigObjectType(newlyCreated, Application.class);
		
		// This is null when the application element has no business-transaction-groups child, and
		// then nothing is imported.
		List<Element> configListElems = getBusinessTransactionGroupElements(parent);

		if (configListElems == null) {
			return;
		}
		
		// The try wraps the whole loop, so a limit error ends the import of every later group, not
		// just the current one.
		try {
            for (Element configEle : configListElems) {
                createBusinessTransactionGroup(configEle, newlyCreated.getId());
            }
        } catch (ServerException se) {
            // Only a message starting with ID000251, the group-limit case, is tolerated; any other
            // ServerException is rethrown to the caller.
            if (!se.getMessage().startsWith("ID000251")) {
                throw se;
            }
            logger.log("Limit for Business Transaction Group has reached."
                    + "Not able to create more Business Transaction Groups");
        }
	}


	@Override
	public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(
            Element applicationElement, MySQLBatchImportData batchDataWrapperObject)
            throws Exception {
        Long applicationId = batchDataWrapperObject.getApplicationId();
        List<Element> configListElems = getBusinessTransactionGroupElements(applicationElement);
        if (configListElems == null) return null;
   
        // Loads the groups already stored for this single application, so their names can be
        // compared with those in the file.
        List<BusinessTransactionGroup> businessTransactionGroups = btService.getBtGroupsForApplications(new HashSet<Long>(Arrays.asList(new Long[] { applicationId })));
        // Names are added as groups are created, so a repeated name is skipped whether it is
        // already stored or appears earlier in the same file. For example, if two elements are
        // both named Checkout, the first is created and the second is logged as already existing.
        Set<String> existingBTGNames = new HashSet<String>();
        for(BusinessTransactionGroup btGroup : businessTransactionGroups){
          existingBTGNames.add(btGroup.getName());
        }
        for (Element configEle : configListElems) {
            String btGName = null;
            btGName = XMLParseUtility.getTextForTagForElement(configEle, "name");
            try {
                if (existingBTGNames.contains(btGName)) {
                    StringBuffer log = new StringBuffer();
                    log.append("\nBusiness Transaction Group: <").append(btGName).append(">, already exists for application")
                            .append("Skipping it");
                    batchImportUtil.addToBatchImportLog(batchDataWrapperObject.getFileToken(), log.toString());
                } else {
                    createBusinessTransactionGroup(configEle, applicationId);
                    // The name is recorded only after createBtGroup returns; a failed creation
                    // leaves the name free for a later element.
                    existingBTGNames.add(btGName);
                }
            } catch (ServerException se) {
            	// Unlike plain import, a limit error here only skips the current element, and the
            	// loop goes on with the next one.
            	if (se.getMessage().startsWith("ID000251")) {
            		StringBuffer log = new StringBuffer();
            		log.append("\nCan not create Business Transaction Group: <")
            		.append(btGName)
            		.append(">, as limit reached for BTG. " )
            		.append("Skipping it");
            		batchImportUtil.addToBatchImportLog(batchDataWrapperObject.getFileToken(), log.toString());
            	} else {
            		// This rethrow leaves the method directly: the catch (Exception) below belongs
            		// to the same try and does not catch it, so no log entry is written.
            		throw se;
            	}
            } catch (Exception e) {
            	// Any other failure is logged under the file token and then wrapped and rethrown,
            	// which aborts the remaining elements.
            	StringBuffer log = new StringBuffer();
            	log.append("\nBusiness Transaction Group: <")
                .append(btGName)
                .append(">, failed to import");
            	batchImportUtil.addToBatchImportLog(batchDataWrapperObject.getFileToken(), log.toString());
                throw new Exception("Faild while creating Business Transaction Group: <" + btGName + "> " + e);
            }
        }
        // Returns null in every case, because the groups are created through the service rather
        // than returned as batch wrappers.
        return null;
    }

    /**
     * Creates new Business Transaction Group from the given element and application id.
     * @param configEle
     * @param applicationId
     */
    private void createBusinessTransactionGroup(Element configEle, Long applicationId) throws ServerException {
        // Name and SLA come from the element; members are set only when a members list is found,
        // otherwise the DTO keeps its default.
        BusinessTransactionGroup businessTransactionGroup = new BusinessTransactionGroup();
        businessTransactionGroup.setApplicationId(applicationId);
        businessTransactionGroup.setName(XMLParseUtility.getTextForTagForElement(configEle,
                "name"));
        businessTransactionGroup.setSla(getSLA(configEle));

        Collection<Element> members = XMLParseUtility.getListofElements(configEle, "members", "business-transaction");
        if (members != null) {
            businessTransactionGroup.setMembers(getBTIds(members));
        }

        btService.createBtGroup(businessTransactionGroup);
    }

    /**
     * Returns null rather than an empty list when the wrapper tag is missing, and both import
     * methods check for that null.
     */
    private List<Element> getBusinessTransactionGroupElements(Element applicationElement) {
        Element firstChild = XMLParseUtility.getFirstDirectChildUnderWithName(applicationElement,
                "business-transaction-groups");
        if (firstChild == null) return null;
        return XMLParseUtility.getListOfDirectSiblingsUnderWithName(firstChild, "business-transaction-group");
    }

    /**
     * Checks if the business-transaction-groups tag is present in the configuration xml.
     */
    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
        Element parentTagName = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "business-transaction-groups");
        // A missing wrapper tag and a wrapper with no group children both give absent, so the
        // batch type is reported only when at least one group is present.
        if (parentTagName == null) return Optional.absent();
        List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentTagName,
                "business-transaction-group");
        if (configEles != null && configEles.size() != 0) {
            return Optional.of(ConfigurationBatchImportType.BUSINESS_TRANSACTION_GROUPS);
        }
        return Optional.absent();
    }

    /**
     * postCreate is empty, since all of this reader's batch work is done in
     * onConfigObjectBatchImport.
     */
    @Override
    public <T extends AEntity> void postCreate(MySQLBatchImportData batchDataWrapperObject)
            throws Exception {
    }
    
}
