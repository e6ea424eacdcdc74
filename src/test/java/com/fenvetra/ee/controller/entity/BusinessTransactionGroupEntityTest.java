/*
 * Creates a BusinessTransactionGroupEntity from a DTO that has no member ids, adds one transaction
 * by id, and checks that it becomes the group's only member.
 */
package com.fenvetra.ee.controller.entity;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;

import java.util.Collections;

import javax.persistence.EntityManager;

import org.testng.annotations.Test;

/**
 * A group created without member ids takes members added later.
 */
public class BusinessTransactionGroupEntityTest {

    @Test
    public void aMemberIsAddedToAGroupCreatedWithoutMembers() throws Exception {
        ApplicationEntity application = new ApplicationEntity();
        application.setId(3L);
        // The transaction belongs to application 3, the same application the group's DTO names.
        BusinessTransactionEntity transaction = new BusinessTransactionEntity();
        transaction.setApplication(application);
        // The mock finds only application 3 and transaction 7; any other find returns null.
        EntityManager entityManager = mock(EntityManager.class);
        when(entityManager.find(ApplicationEntity.class, 3L)).thenReturn(application);
        when(entityManager.find(BusinessTransactionEntity.class, 7L)).thenReturn(transaction);
        BusinessTransactionGroup dto = new BusinessTransactionGroup();
        dto.setName("group");
        dto.setApplicationId(3L);

        BusinessTransactionGroupEntity group = new BusinessTransactionGroupEntity();
        group.fromDTO(dto, entityManager);
        group.addMember(7L, entityManager);

        // Compared with a one-element set, so the transaction must be the only member.
        assertEquals(group.getMembers(), Collections.singleton(transaction));
    }
}
