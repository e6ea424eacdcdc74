package com.fenvetra.ee.controller.api.dto.pages.bts;

import static org.testng.Assert.assertEquals;

import org.testng.annotations.Test;

/**
 * The error percentage of a business transaction in the list of all transactions.
 */
public class AllBusinessTransactionItemTest {

    @Test
    public void errorPercentageKeepsItsFirstDecimal() {
        AllBusinessTransactionItem item = new AllBusinessTransactionItem();
        item.setNumberOfCalls(1000);
        item.setNumberOfErrors(428);

        assertEquals(item.getErrorPercentage(), 42.8f, 0.001f);
    }
}
