/*
 * Holds one Drupal matching rule keyed on a page callback name matcher, with the enabled, excluded
 * and priority fields. Apart from the matcher it has the same shape as the CLI and WordPress rule
 * classes; values are stored as given and nothing is validated.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.drupal;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class PHPDrupalPageCallbackMatchRule implements IMatchPointRule, Serializable {
    private static final long serialVersionUID = 1L;

    private StringMatch pageCallbackName;
    /**
     * Defaults to true; nothing here stops a rule from being enabled and excluded at the same
     * time.
     */
    private boolean enabled = true;
    private boolean excluded;
    private int priority;

    /**
     * Leaves pageCallbackName null.
     */
    public PHPDrupalPageCallbackMatchRule() {
    }

    public StringMatch getPageCallbackName() {
        return pageCallbackName;
    }

    public void setPageCallbackName(StringMatch pageCallbackName) {
        this.pageCallbackName = pageCallbackName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
