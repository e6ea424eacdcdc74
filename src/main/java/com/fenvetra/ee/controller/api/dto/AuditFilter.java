/*
 * An AuditFilter is a name/value pair that also carries an AuditFilterType, so two filters with
 * the same name and value but different types stay distinct. Its equality and hashing extend the
 * inherited ones with that type.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.scheduledreports.AuditFilterType;

@AS3CodeGen(exclude = true)
@TSCodeGen (exclude = true)
@UiCodeGen
public class AuditFilter extends NameValuePair {

    private AuditFilterType filterType;

    public AuditFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(AuditFilterType filterType) {
        this.filterType = filterType;
    }

    // The no-argument constructor leaves filterType null. Set filterType before comparing or
    // hashing, because equals and hashCode both call methods on it.
    public AuditFilter() {
    }

    public AuditFilter(String name, String value, AuditFilterType filterType) {
        super(name, value);
        this.filterType = filterType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuditFilter)) return false;
        if (!super.equals(o)) return false;

        AuditFilter that = (AuditFilter) o;

        return getFilterType().equals(that.getFilterType());
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the inherited hash with the type's hash using the usual 31 multiplier, so
        // hashing covers the same fields that equals compares.
        result = 31 * result + getFilterType().hashCode();
        return result;
    }
}
