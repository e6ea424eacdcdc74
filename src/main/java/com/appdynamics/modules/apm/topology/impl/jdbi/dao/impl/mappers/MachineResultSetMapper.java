/*
 * Builds a MachineEntity from one row's id, name, account_id and active columns.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * machine ResultSet Mapper
 */
public class MachineResultSetMapper implements ResultSetMapper<MachineEntity> {
    @Override
    public MachineEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        String guid = r.getString("id");
        String name = r.getString("name");
        String accountGuid = r.getString("account_id");
        // getBoolean returns false for SQL NULL, so a missing active value gives an inactive
        // machine.
        boolean active = r.getBoolean("active");

        // Both text ids are converted by createEntityId with UuidEntityId as the target class.
        UuidEntityId id = UuidEntityId.createEntityId(guid, UuidEntityId.class);
        UuidEntityId accountId = UuidEntityId.createEntityId(accountGuid, UuidEntityId.class);

        return new MachineEntity(id, active, name, accountId);
    }
}
