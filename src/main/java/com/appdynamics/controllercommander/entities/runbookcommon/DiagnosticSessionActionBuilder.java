/*
 * Builds a DiagnosticSessionAction by chaining setters onto one instance that build returns. The
 * defaults give a timestamped name and a two-minute session at three snapshots per minute, with
 * adjudication off. Application and business transaction names are resolved to ids through the
 * application and transaction managers as the add methods run, so those calls can throw
 * ServerException. addBTs takes its own application name instead of reusing the one given to
 * addApplication.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.appdynamics.controllercommander.implementation.BusinessTransactionManager;
import com.fenvetra.ee.controller.api.dto.DiagnosticSessionAction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

public class DiagnosticSessionActionBuilder {

    private DiagnosticSessionAction diagnosticSessionAction = new DiagnosticSessionAction();

    private ApplicationManager appManager = new ApplicationManager();
    private BusinessTransactionManager btManager = new BusinessTransactionManager();

    public DiagnosticSessionActionBuilder() {
        diagnosticSessionAction.setName("DiagnosticSession Action - " + System.currentTimeMillis());
        diagnosticSessionAction.setDurationInMinutes(2);
        diagnosticSessionAction.setNumberOfSnapshotsPerMinute(3);
        diagnosticSessionAction.setAdjudicate(false);
    }

    /**
     * Add the appropriate application name.
     *
     * @param applicationName Name of the application
     * @return DiagnosticSessionActionBuilder
     * @throws ServerException
     */
    public DiagnosticSessionActionBuilder addApplication(String applicationName) throws ServerException {
        diagnosticSessionAction.setApplicationId(appManager.getApplicationId(applicationName));
        return this;
    }

    public DiagnosticSessionActionBuilder addName(String actionName) {
        diagnosticSessionAction.setName(actionName);
        return this;
    }

    public DiagnosticSessionActionBuilder addDurationInMinutes(int durationInMinutes) {
        diagnosticSessionAction.setDurationInMinutes(durationInMinutes);
        return this;
    }

    public DiagnosticSessionActionBuilder addNumberOfSnapshotsPerMinute(int snapshotsPerMinute) {
        diagnosticSessionAction.setNumberOfSnapshotsPerMinute(snapshotsPerMinute);
        return this;
    }

    /**
     * Sets the business transactions, looked up by name within the application.
     *
     * @param btNameList      names of the business transactions
     * @param applicationName name of the application
     * @return DiagnosticSessionActionBuilder
     * @throws ServerException
     */
    public DiagnosticSessionActionBuilder addBTs(List<String> btNameList, String applicationName) throws ServerException {
        // The id array has one slot per name, filled in list order. For example, the names
        // checkout and login give their two ids in that order, and an empty list stores an empty
        // array.
        long[] bts = new long[btNameList.size()];
        int btCount = 0;
        for (String btName : btNameList) {
            // Each name is looked up separately. The first failed lookup throws ServerException,
            // and because setBusinessTransactionIds has not yet run, the ids set earlier stay
            // unchanged.
            BusinessTransaction bt = btManager.getBusinessTransactionByName(applicationName, btName);
            bts[btCount] = bt.getId();
            btCount++;
        }
        diagnosticSessionAction.setBusinessTransactionIds(bts);
        return this;
    }

    /**
     * Adjudication and the adjudicator email are set independently; nothing in this builder ties
     * one to the other.
     */
    public DiagnosticSessionActionBuilder addAdjudication(boolean adjudicate) {
        diagnosticSessionAction.setAdjudicate(adjudicate);
        return this;
    }

    public DiagnosticSessionActionBuilder addAdjudicatorEmail(String adjudicatorEmail) {
        diagnosticSessionAction.setAdjudicatorEmail(adjudicatorEmail);
        return this;
    }


    public DiagnosticSessionAction build() {
        return diagnosticSessionAction;
    }
}
