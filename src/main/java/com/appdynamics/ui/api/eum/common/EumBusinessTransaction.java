/*
 * Flattens a business transaction into the name, page type, ids, time and entry point type that
 * EUM views need. It is built either from raw values or from a BusinessTransaction, and in the
 * latter case the default transaction gets a readable name derived from its component. All fields
 * are boxed, so any of them may be null depending on the constructor used.
 */
package com.appdynamics.ui.api.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EumBusinessTransaction {

    private String name;
    private String pageType;
    private Long btId;
    private Long time;
    private Long applicationId;
    private String entryPointType;

    /**
     * The only constructor that sets pageType; it leaves entryPointType null.
     */
    public EumBusinessTransaction(String name, String pageType, Long btId, Long time, Long applicationId) {
        this.name = name;
        this.pageType = pageType;
        this.btId = btId;
        this.time = time;
        this.applicationId = applicationId;
    }

    /**
     * Delegates with a null duration, so time stays null.
     */
    public EumBusinessTransaction(BusinessTransaction businessTransaction) {
        this(businessTransaction, null);
    }

    /**
     * Copies the id, name, entry point type and application id from the transaction and stores
     * duration as time, leaving pageType null.
     */
    public EumBusinessTransaction(BusinessTransaction businessTransaction, Long duration) {
        this.btId = businessTransaction.getId();
        // The default transaction is renamed from its component name; because equals is called on
        // getInternalName, a null internal name throws NullPointerException.
        if (businessTransaction.getInternalName().equals("_APPDYNAMICS_DEFAULT_TX_")) {
            this.name = BusinessTransaction.getDefaultPrettyNameForComponent(businessTransaction.getApplicationComponentName());
        } else {
            this.name = businessTransaction.getName();
        }
        this.entryPointType = businessTransaction.getEntryPointTypeString();
        this.applicationId = businessTransaction.getApplicationId();
        // duration may be null, which is what the single-argument constructor passes.
        this.time = duration;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public Long getBtId() {
        return btId;
    }

    public void setBtId(Long btId) {
        this.btId = btId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }
}
