package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.AzureAction;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * DB representation of the AzureAction. The action has no fields of its own: the azure_action row
 * only shares its id with the parent action row (joined inheritance).
 */
@Entity
@DiscriminatorValue(value = "azure_action")
@Table(name = "azure_action")
@PrimaryKeyJoinColumn(name = "id")
public class AzureActionEntity extends ActionEntity<AzureAction> {
    private static final long serialVersionUID = 1L;

    @Override
    protected AzureAction doToDTO() {
        AzureAction dto = new AzureAction();
        super.doToDTO(dto);
        return dto;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.AZURE_ACTION;
    }
}
