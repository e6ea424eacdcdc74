/*
 * Archives or deletes request segment data for an account through the request segment data
 * handler. Records can be chosen by numeric ids, by GUIDs, or by application, application
 * component, node and business transaction ids. Every path ends in a RequestSegmentDataFilter,
 * which is wrapped with the account's global name, access key and a callback that builds the query
 * string when the handler asks for it. Array-based calls do nothing for a null or empty array.
 * purge does nothing unless the map has one of the four handled entity types.
 */
package com.appdynamics.eventsvc.writer;

import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.eventsvc.dto.UserComment;
import com.appdynamics.eventsvc.esql.RsdESQueryBuilder;
import com.appdynamics.eventsvc.shared.ESQueryStringFunc;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Singleton
public class ESRequestSegmentDataWriter {

	private static final boolean TO_DELETE = true;

	private static final boolean TO_ARCHIVE = !TO_DELETE;

	/**
	 * The handler delete flag used by the id and GUID deletes. purge passes archivedOnly in its
	 * place.
	 */
	private static final boolean FROM_ALL_INDEX = false;

	@Inject
	ESRequestSegmentDataWriter() {
	}

	/**
	 * Archiving passes isDelete false, so it builds a select query from the GUID filter rather
	 * than a delete.
	 */
	public void archive(final AccountProto.Account account, final String[] requestGuids, UserComment userComment) {
		if (ArrayUtils.isNotEmpty(requestGuids)) {
			EventService.getInstance().getRequestSegmentDataHandler().archive(buildRequestWrapper(account, TO_ARCHIVE, requestGuids), userComment);
		}
	}

	public void deleteByRsdIds(final AccountProto.Account account, final long[] rsdIds) {
		if (ArrayUtils.isNotEmpty(rsdIds)) {
			EventService.getInstance().getRequestSegmentDataHandler().delete(buildRequestWrapper(account, TO_DELETE, rsdIds), FROM_ALL_INDEX);
		}
	}

	public void deleteByGuids(final AccountProto.Account account, final String[] guids) {
		if (ArrayUtils.isNotEmpty(guids)) {
			EventService.getInstance().getRequestSegmentDataHandler().delete(buildRequestWrapper(account, TO_DELETE, guids), FROM_ALL_INDEX);
		}
	}

	public void purge(final AccountProto.Account account, final Map<EntityType, List<Long>> affected, boolean archivedOnly) {
		// Build filter
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		// Set only when a key matches one of the four handled types. Any other entity type in the
		// map is skipped silently.
		boolean hasAffected = false;
		for (Map.Entry<EntityType, List<Long>> applicableEntity : affected.entrySet()) {
			switch (applicableEntity.getKey()) {
			case APPLICATION:
				// The list is unboxed into a primitive array, and a null element would make
				// toPrimitive throw. An empty list still sets the filter and hasAffected.
				filter.setApplicationIds(ArrayUtils.toPrimitive(applicableEntity.getValue().toArray(new Long[0])));
				hasAffected = true;
				break;
			case APPLICATION_COMPONENT:
				filter.setApplicationComponentIds(ArrayUtils.toPrimitive(applicableEntity.getValue().toArray(new Long[0])));
				hasAffected = true;
				break;
			case APPLICATION_COMPONENT_NODE:
				filter.setApplicationComponentNodeIds(ArrayUtils.toPrimitive(applicableEntity.getValue().toArray(new Long[0])));
				hasAffected = true;
				break;
			case BUSINESS_TRANSACTION:
				filter.setBusinessTransactionIds(ArrayUtils.toPrimitive(applicableEntity.getValue().toArray(new Long[0])));
				hasAffected = true;
				break;
			}
		}

		// A map holding only other types leaves hasAffected false, so nothing is sent.
		// {APPLICATION:[3], BUSINESS_TRANSACTION:[8,9]} sends one delete, with both id sets in a
		// single filter.
		if (hasAffected) {
			EventService.getInstance().getRequestSegmentDataHandler().delete(buildRequestWrapper(account, TO_DELETE, filter), archivedOnly);
		}
	}

	private RequestWrapper<ESQueryStringFunc> buildRequestWrapper(final AccountProto.Account account, final boolean isDelete, final long[] rsdIds) {
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		// The row limit equals the id count; for example, five ids allow five rows.
		filter.setMaxRows(rsdIds.length);
		filter.setReqIds(rsdIds);
		return buildRequestWrapper(account, isDelete, filter);
	}

	private RequestWrapper<ESQueryStringFunc> buildRequestWrapper(final AccountProto.Account account, final boolean isDelete, final String[] snapshotGuids) {
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		// GUID lookups carry no real row cap, because Integer.MAX_VALUE lifts the limit.
		filter.setMaxRows(Integer.MAX_VALUE);
		filter.setGuids(snapshotGuids);
		return buildRequestWrapper(account, isDelete, filter);
	}

	private RequestWrapper<ESQueryStringFunc> buildRequestWrapper(final AccountProto.Account account, final boolean isDelete, final RequestSegmentDataFilter filter) {
		return new RequestWrapper<ESQueryStringFunc>(account.getGlobalAccountName(), account.getAccessKey(), new ESQueryStringFunc() {
			@Override
			public String get() throws Exception {
				// isDelete chooses between a delete and a select built from the same filter.
				if (isDelete) {
					return RsdESQueryBuilder.newBuilder(filter).buildDelete();
				}
				return RsdESQueryBuilder.newBuilder(filter).buildSelect();
			}

			@Override
			public String toString() {
				return filter.toString();
			}
		});
	}
}
