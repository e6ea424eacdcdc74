/*
 * Runs DeleteEntitiesHelperImpl against mocked JDBC and JPA objects so that the SQL it prepares
 * can be inspected instead of executed. Every prepared statement is the same mock, and it reports
 * one updated row. Every JPA query returns an empty list. After application id 4 is deleted, all
 * prepared SQL strings are captured. One must target the application table, and none may start
 * with a null table name.
 */
package com.appdynamics.entity.impl;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.mockito.ArgumentCaptor;
import org.testng.Assert;
import org.testng.annotations.Test;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class DeleteEntitiesHelperImplTest {

    /**
     * An application (a single-table subclass without @Table) is deleted from the table of its
     * superclass, as the purge timer does it.
     */
    @Test
    public void testPurgedApplicationIsDeletedFromApplicationTable() throws Exception {
        DataSource dataSource = mock(DataSource.class);
        Connection connection = mock(Connection.class);
        PreparedStatement statement = mock(PreparedStatement.class);
        when(dataSource.getConnection()).thenReturn(connection);
        when(connection.prepareStatement(anyString())).thenReturn(statement);
        // Each executeUpdate reports 1 row, so every delete the helper issues appears to succeed.
        when(statement.executeUpdate()).thenReturn(1);
        EntityManager entityManager = mock(EntityManager.class);
        Query query = mock(Query.class);
        when(entityManager.createQuery(anyString())).thenReturn(query);
        // Every query built through the entity manager returns no rows, so any lookup the helper
        // makes that way finds nothing.
        when(query.getResultList()).thenReturn(Collections.emptyList());

        // The real ClassGraphBuilderImpl is kept so the statements are built from the entity's
        // actual class graph. The other collaborators are plain mocks, and the last argument is
        // null.
        DeleteEntitiesHelperImpl helper = new DeleteEntitiesHelperImpl(dataSource, new ClassGraphBuilderImpl(),
                mock(AuditLogService.class), mock(HibernateSessionCacheHelper.class),
                mock(ControllerFlags.DTO.class), null);
        helper.deleteEntities(ApplicationEntity.class, Collections.singleton(4L), entityManager);

        ArgumentCaptor<String> sql = ArgumentCaptor.forClass(String.class);
        // atLeastOnce accepts any number of prepared statements. getAllValues then holds every SQL
        // string in call order.
        verify(connection, atLeastOnce()).prepareStatement(sql.capture());
        List<String> statements = sql.getAllValues();
        Assert.assertTrue(statements.contains("delete from application where id in (4)"), statements.toString());
        // Concatenating a null table name yields text starting with "delete from null". The
        // failure message lists every captured statement.
        Assert.assertFalse(statements.stream().anyMatch(s -> s.startsWith("delete from null")), statements.toString());
    }
}
