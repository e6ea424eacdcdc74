/*
 * Tests getLogSourceConfigIds against a mocked JDBC DataSource, so no database is needed. Deep
 * stubs let the connection, statement and query chain end in a ResultSet mock with two rows. An
 * anonymous subclass supplies the current account, and reflection sets the bean's private
 * dataSource field.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.lang.reflect.Field;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.testng.annotations.Test;

public class AnalyticsLogSourceConfigManagerBeanTest {

    /**
     * The enabled column of a log source is a BIT(1): the ids of the account's log sources read it
     * as it is stored.
     */
    @Test
    public void logSourceIdsReadTheirEnabledColumn() throws Exception {
        // RETURNS_DEEP_STUBS makes each call in the chain return a further mock, so one stub on
        // the whole chain reaches executeQuery for any SQL string.
        DataSource dataSource = mock(DataSource.class, RETURNS_DEEP_STUBS);
        ResultSet results = mock(ResultSet.class);
        when(dataSource.getConnection().prepareStatement(anyString()).executeQuery()).thenReturn(results);
        // next() answers true twice, then false, giving exactly two rows.
        when(results.next()).thenReturn(true, true, false);
        // Column 3 is the enabled flag: true for the first row, false for the second.
        when(results.getBoolean(3)).thenReturn(true, false);
        AnalyticsLogSourceConfigManagerBean bean = new AnalyticsLogSourceConfigManagerBean() {
            @Override
            public AccountEntity _getCurrentAccount() {
                return mock(AccountEntity.class);
            }
        };
        // getDeclaredField looks only at this class, and it throws if the field is renamed.
        Field field = AnalyticsLogSourceConfigManagerBean.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        field.set(bean, dataSource);

        AnalyticsLogSourceInfoDTO[] ids = bean.getLogSourceConfigIds();
        // Array positions follow row order.
        assertEquals(ids[0].getEnabled(), true);
        assertEquals(ids[1].getEnabled(), false);
    }
}
