/*
 * Checks the static audit helper: it writes one row through the audit manager's data source when a
 * session is given, and none when the session is null. The JDBC chain is mocked so that the
 * prepared statement's bound parameters can be checked.
 */
package com.appdynamics.controller.audit;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.sql.DataSource;

import org.testng.annotations.Test;

public class AuditLogHelperTest {

    /**
     * The audit log lists a change with its user; a change without a session (an entity type not
     * audited, or no request served, as at the start) writes nothing.
     */
    @Test
    public void changeIsWrittenWithItsUserAndNothingWithoutASession() throws Exception {
        DataSource dataSource = mock(DataSource.class);
        Connection connection = mock(Connection.class);
        PreparedStatement statement = mock(PreparedStatement.class);
        // Every connection prepares the same mocked statement, so calls from both audit
        // invocations land on one mock.
        when(dataSource.getConnection()).thenReturn(connection);
        when(connection.prepareStatement(anyString())).thenReturn(statement);
        AuditSessionInfo session = new AuditSessionInfo();
        session.setCurrentAccountId(2);
        session.setCurrentAccountName("customer1");
        session.setCurrentUserId(6L);
        session.setCurrentUserName("user2");

        // With a session, the change is written together with user2 as its user.
        AuditLogHelper.audit(EntityType.GROUP, 1L, "g1", null, "OBJECT_CREATED", session, null, "created",
                new AuditManager(dataSource));
        // The same change without a session must not reach executeUpdate.
        AuditLogHelper.audit(EntityType.GROUP, 1L, "g1", null, "OBJECT_CREATED", null, null, "created",
                new AuditManager(dataSource));

        // times(1) across both calls shows that the sessionless call wrote nothing.
        verify(statement, times(1)).executeUpdate();
        // The helper binds the user name at parameter 6 and the entity type name at parameter 9.
        verify(statement).setObject(6, "user2");
        verify(statement).setObject(9, "GROUP");
    }
}
