/*
 * Adds an identifier and a type string to the inherited container tree item, and keeps both
 * through shallow copies. The public shallowCopy builds a new instance and hands it to the
 * protected overload, which runs the superclass copy first and then copies this class's fields.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

public class ApplicationComponentMetricTreeItem extends ContainerMetricTreeItem
{
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier identifier;
    private String type;

    protected void shallowCopy(ApplicationComponentMetricTreeItem copy)
    {
        // Superclass fields first, then this class's own. A subclass can call this overload from
        // its own shallowCopy to reuse both steps.
        super.shallowCopy(copy);
        copyFieldsTo(copy);
    }

    @Override
    public ApplicationComponentMetricTreeItem shallowCopy()
    {
        ApplicationComponentMetricTreeItem copy = new ApplicationComponentMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    private void copyFieldsTo(ApplicationComponentMetricTreeItem target)
    {
        // Copies the reference only, so the original and the copy share one identifier object, and
        // a change made through either shows in both.
        target.setIdentifier(this.identifier);
        target.setType(this.type);
    }

    public TransactionFlowItemIdentifier getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier)
    {
        this.identifier = identifier;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
