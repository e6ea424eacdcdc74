/*
 * Archives or deletes event records for an account through the event data handler, and keeps the
 * in-memory event store in step for the id-based calls. Each call wraps the account's global name
 * and access key with a callback. The callback builds the query string only when the handler calls
 * get(), and its toString shows the ids or the entity map for logging. archive and delete do
 * nothing for a null or empty id array, while purge always calls the handler.
 */
package com.appdynamics.eventsvc.writer;

import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.eventsvc.dto.UserComment;
import com.appdynamics.eventsvc.esql.EventESQueryBuilder;
import com.appdynamics.eventsvc.shared.ESQueryStringFunc;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.beans.agent.db.EventMemoryDataStore;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Singleton
public class ESEventDataWriter {

	/**
	 * Passed as isDelete to buildRequestWrapper: true builds a delete query and false builds a
	 * select query.
	 */
	private static final boolean TO_DELETE = true;

	private static final boolean TO_ARCHIVE = !TO_DELETE;

	/**
	 * Sent as the handler's delete flag by delete. purge fills the same argument with
	 * archivedOnly.
	 */
	private static final boolean FROM_ALL_INDEX = false;

	@Inject
	ESEventDataWriter() {
	}

	/**
	 * A null or empty eventIds is a no-op. The handler runs first, so if it throws, the in-memory
	 * store is never marked.
	 */
	public void archive(final AccountProto.Account account, final long[] eventIds, UserComment userComment) {
		if (ArrayUtils.isNotEmpty(eventIds)) {
			EventService.getInstance().getEventDataHandler().archive(buildRequestWrapper(account, TO_ARCHIVE, eventIds), userComment);
			// Also update the in-memory store
			EventMemoryDataStore.getMemoryDataStore().markAsArchived(new HashSet<Long>(Arrays.asList(ArrayUtils.toObject(eventIds))));
		}
	}

	/**
	 * Follows the same rules as archive: the handler delete runs first, then the summaries for
	 * these ids are removed from the in-memory store.
	 */
	public void delete(final AccountProto.Account account, final long[] eventIds) {
		if (ArrayUtils.isNotEmpty(eventIds)) {
			EventService.getInstance().getEventDataHandler().delete(buildRequestWrapper(account, TO_DELETE, eventIds), FROM_ALL_INDEX);
			// Also update the in-memory store
			Long[] ids = ArrayUtils.toObject(eventIds);
			EventMemoryDataStore.getMemoryDataStore().deleteEventSummaries(Arrays.asList(ids));
		}
	}

	/**
	 * Has no emptiness check, so an empty map is still forwarded to the handler.
	 */
	public void purge(final AccountProto.Account account, final Map<EntityType, List<Long>> affected, boolean archivedOnly) {
		EventService.getInstance().getEventDataHandler().delete(buildPurgeWrapper(account, affected), archivedOnly);
	}

	private RequestWrapper<ESQueryStringFunc> buildRequestWrapper(final AccountProto.Account account, final boolean isDelete, final long[] eventIds) {
		return new RequestWrapper<ESQueryStringFunc>(account.getGlobalAccountName(), account.getAccessKey(), new ESQueryStringFunc() {
			@Override
			public String get() throws Exception {
				// archive passes false, so archiving builds a select over the ids rather than a
				// delete.
				if (isDelete) {
					return EventESQueryBuilder.newBuilder(eventIds).buildDelete();
				}
				return EventESQueryBuilder.newBuilder(eventIds).buildSelect();
			}

			@Override
			public String toString() {
				return Arrays.toString(eventIds);
			}
		});
	}

	private RequestWrapper<ESQueryStringFunc> buildPurgeWrapper(final AccountProto.Account account, final Map<EntityType, List<Long>> affected) {
		return new RequestWrapper<ESQueryStringFunc>(account.getGlobalAccountName(), account.getAccessKey(), new ESQueryStringFunc() {
			@Override
			public String get() throws Exception {
				List<EntityDefinition> entities = new ArrayList<EntityDefinition>();
				// Flattens the map into one definition per (type, id). For example,
				// {APPLICATION:[1,2], BUSINESS_TRANSACTION:[7]} gives three definitions.
				for (Map.Entry<EntityType, List<Long>> applicableEntity : affected.entrySet()) {
					for (Long id : applicableEntity.getValue()) {
						entities.add(new EntityDefinition(applicableEntity.getKey(), id));
					}
				}
				EventQueryScope scope = new EventQueryScope();
				TimeRangeSpecifier trs = new TimeRangeSpecifier();
				TimeRange tr = new TimeRange();
				// The range from epoch 0 to Long.MAX_VALUE milliseconds covers every possible
				// timestamp, so matching events are purged regardless of age.
				tr.setStartTime(new Date(0));
				tr.setEndTime(new Date(Long.MAX_VALUE));
				trs.setTimeRange(tr);
				scope.setTimeRange(trs);
				scope.setAffectedEntities(entities.toArray(new EntityDefinition[entities.size()]));
				return EventESQueryBuilder.newBuilder(scope).buildDelete();
			}

			@Override
			public String toString() {
				return affected.toString();
			}
		});
	}
}
