/*
 * Carries a diagnostic session action through export and import, replacing its linked business
 * transactions with name-based identifiers that are resolved again in the target application.
 * Export records each transaction's name, component and entry point type. Import groups those
 * identifiers by component and entry point type, then asks ImportExportEntityService for matching
 * transactions in the target application, once per group. Whatever is found is attached to the
 * action. A group with no match adds a warning but does not stop the import, so the rebuilt action
 * can link fewer transactions than were exported.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.DiagnosticSessionActionEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class DiagnosticSessionActionTemplate extends ActionTemplate<DiagnosticSessionActionEntity> {

    /**
     * Null until set. toEntity iterates this list, so an imported template must carry it, even if
     * it is empty.
     */
    private List<EntityUniqueIdentifierTemplate> businessTransactionTemplates;
    private int numberOfSnapshotsPerMinute;
    private int durationInMinutes;
    private boolean adjudicate;
    private String adjudicatorEmail;

    public List<EntityUniqueIdentifierTemplate> getBusinessTransactionTemplates() {
        return businessTransactionTemplates;
    }

    public void setBusinessTransactionTemplates(List<EntityUniqueIdentifierTemplate> businessTransactionTemplates) {
        this.businessTransactionTemplates = businessTransactionTemplates;
    }

    public int getNumberOfSnapshotsPerMinute() {
        return numberOfSnapshotsPerMinute;
    }

    public void setNumberOfSnapshotsPerMinute(int numberOfSnapshotsPerMinute) {
        this.numberOfSnapshotsPerMinute = numberOfSnapshotsPerMinute;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(int durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public boolean isAdjudicate() {
        return adjudicate;
    }

    public void setAdjudicate(boolean adjudicate) {
        this.adjudicate = adjudicate;
    }

    public String getAdjudicatorEmail() {
        return adjudicatorEmail;
    }

    public void setAdjudicatorEmail(String adjudicatorEmail) {
        this.adjudicatorEmail = adjudicatorEmail;
    }

    @Override
    protected Class getEntityClass() {
        return DiagnosticSessionActionEntity.class;
    }

    /**
     * Builds one identifier per linked business transaction, in the entity's order. Each
     * transaction must have an application and a component.
     */
    @Override
    public void fromEntity(DiagnosticSessionActionEntity entity) throws Exception {
        super.fromEntity(entity);
        List<EntityUniqueIdentifierTemplate> btTemplates = new ArrayList<EntityUniqueIdentifierTemplate>();
        for (BusinessTransactionEntity btEntity : entity.getBusinessTransactions()) {
            btTemplates.add(createBTTemplate(btEntity));
        }
        setBusinessTransactionTemplates(btTemplates);
    }

    @Override
    public DiagnosticSessionActionEntity toEntity(ActionImportContext context) throws Exception {
        DiagnosticSessionActionEntity actionEntity = super.toEntity(context);
        // Groups transaction names under a (component name, entry point type) key so that each
        // group costs one lookup. For example, A/Login and A/Cart of one type plus B/Pay of that
        // type give two keys: A with [Login, Cart] and B with [Pay].
        Map<Pair<String, String>, List<String>> map = new HashMap<Pair<String, String>, List<String>>();
        for (EntityUniqueIdentifierTemplate btTemplate : getBusinessTransactionTemplates()) {
            Pair<String, String> pair = new ImmutablePair<String, String>(btTemplate.getScopingEntityName(), btTemplate.getSubtype());
            List<String> btNames = map.get(pair);
            // A key seen before reuses its existing list. The put that follows either stores the
            // same list again or stores the new one.
            if (null == map.get(pair)) {
                btNames = new ArrayList<String>();
            }
            btNames.add(btTemplate.getEntityName());
            map.put(pair, btNames);
        }
        List<BusinessTransactionEntity> btEntities = new ArrayList<BusinessTransactionEntity>();
        // The service comes from the static Guice injector rather than from the context, so the
        // injector must be set up before the import runs.
        ImportExportEntityService importExportEntityService = GuiceEJBInjectorHolder.getInjector().getInstance(ImportExportEntityService.class);
        for (Map.Entry<Pair<String, String>, List<String>> entry : map.entrySet()) {
            // The pair's right element is the entry point type and its left is the component name,
            // matching the service's parameter order. The search is scoped to the target
            // application's ID.
            List<BusinessTransactionEntity> entities = importExportEntityService.getAllBtsByComponentNameAndBtNames(context.getTargetApplication().getId(), entry.getKey().getRight(), entry.getKey().getLeft(), entry.getValue());
            if (null != entities && !entities.isEmpty()) {
                btEntities.addAll(entities);
            } else {
                // A group with no matches only adds a warning, so the action is still returned,
                // possibly with no transactions at all.
                String msg = "No BTs found for ApplicationComponent:" + entry.getKey().getLeft() + " with names:" + entry.getValue();
                context.getLogger().log(Level.WARNING, msg);
                context.getImportResult().appendWarning(msg);
            }
        }
        actionEntity.setBusinessTransactions(btEntities);
        return actionEntity;
    }

    /**
     * The application name and scoping type are recorded, but toEntity resolves only by component
     * name, entry point type and transaction name within the target application.
     */
    private EntityUniqueIdentifierTemplate createBTTemplate(BusinessTransactionEntity btEntity) {
        EntityUniqueIdentifierTemplate template = new EntityUniqueIdentifierTemplate();
        template.setEntityName(btEntity.getName());
        template.setEntityType(EntityType.BUSINESS_TRANSACTION);
        template.setApplicationName(btEntity.getApplication().getName());
        template.setScopingEntityName(btEntity.getComponent().getName());
        template.setScopingEntityType(EntityType.APPLICATION_COMPONENT);
        template.setSubtype(btEntity.getEntryPointType());
        return template;
    }
}
