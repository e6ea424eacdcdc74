/*
 * Builds a delete statement that removes stored events touching given entities within a time
 * range, together with their affected, property, detail, correlation-key and user comment rows.
 * The constructor passes the data source and the string EVENTDATA to DataEraser. buildEraseSql
 * returns the SQL text and fills args with one named parameter per entity type and per id; :start
 * and :end are referenced but not put into args here.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class EventDataEraser extends DataEraser {

	public EventDataEraser(DataSource ds) {
		super(ds, "EVENTDATA");
	}

	@Override
	String buildEraseSql(Map<EntityType, List<Long>> affected, Map<String, Object> args) {
		StringBuilder deletion = new StringBuilder();
		// multi-table delete of the events matching the affected entities, with all their dependent rows
		deletion.append("DELETE E, A, P, D, C, EUC, UC FROM ");
		deletion.append("EVENTDATA_min E ");
		deletion.append("JOIN EVENTDATA_affected A1 ON A1.event_id = E.id AND A1.ts_min = E.ts_min ");
		// A1 only decides which events match; the separate A join makes the delete remove every
		// affected row of a matched event, not just the row that matched.
		deletion.append("LEFT JOIN EVENTDATA_affected A ON A.event_id = E.id AND A.ts_min = E.ts_min ");
		deletion.append("LEFT JOIN EVENTDATA_property P ON P.event_id = E.id AND P.ts_min = E.ts_min ");
		deletion.append("LEFT JOIN EVENTDATA_detail D ON D.event_id = E.id AND D.ts_min = E.ts_min ");
		deletion.append("LEFT JOIN EVENTDATA_correlation_key C ON C.event_id = E.id AND C.ts_min = E.ts_min ");
		// Comment mappings are joined on event id alone, and each mapped user_comment row is
		// deleted along with its mapping.
		deletion.append("LEFT JOIN eventdata_user_comment_mapping EUC on EUC.event_id = E.id ");
		deletion.append("LEFT JOIN user_comment UC ON UC.id = EUC.user_comment_id ");
		deletion.append("WHERE E.ts_min >= :start AND E.ts_min <= :end AND (");
		
		StringBuilder entities = new StringBuilder();
		for (Map.Entry<EntityType, List<Long>> entry : affected.entrySet()) {
			if (entities.length() > 0) {
				entities.append(" OR ");
			}
			
			// Parameter names come from the type name and id. Type HOST with ids 5 and 7 adds
			// t_HOST=HOST, t_HOST_id_5=5 and t_HOST_id_7=7, and yields (A1.entity_type = :t_HOST
			// AND A1.entity_id IN (:t_HOST_id_5,:t_HOST_id_7)); the clauses for different types
			// are joined with OR.
			String type = "t_" + entry.getKey().name();
			args.put(type, entry.getKey().name());
			StringBuilder ids = new StringBuilder();
			for (Long id : entry.getValue()) {
				String varId = type + "_id_" + id;
				args.put(varId, id);
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(":" + varId);
			}
			entities.append(String.format("(A1.entity_type = :%s AND A1.entity_id IN (%s))", type, ids.toString()));
		}		
		deletion.append(entities);
		deletion.append(")");
		
		return deletion.toString();
	}
}
