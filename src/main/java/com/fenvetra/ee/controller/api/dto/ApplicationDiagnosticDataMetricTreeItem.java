/*
 * Adds a diagnostic data type to the inherited container tree item and carries it through shallow
 * copies. The public shallowCopy creates a fresh instance and passes it to the protected overload,
 * which copies the superclass fields first and then this type.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;

public class ApplicationDiagnosticDataMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    private ApplicationDiagnosticDataType type;

    protected void shallowCopy(ApplicationDiagnosticDataMetricTreeItem copy)
    {
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public ApplicationDiagnosticDataMetricTreeItem shallowCopy()
    {
        // Creates this exact class, so the covariant return type holds. A subclass that does not
        // override shallowCopy again would get copies of this class instead of its own.
        ApplicationDiagnosticDataMetricTreeItem copy = new ApplicationDiagnosticDataMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(ApplicationDiagnosticDataMetricTreeItem target)
    {
        target.setType(this.type);
    }

    public ApplicationDiagnosticDataType getType()
    {
        return type;
    }

    public void setType(ApplicationDiagnosticDataType type)
    {
        this.type = type;
    }
}
