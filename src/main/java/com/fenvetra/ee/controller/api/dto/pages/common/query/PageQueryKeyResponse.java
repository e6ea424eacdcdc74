package com.fenvetra.ee.controller.api.dto.pages.common.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.common.PageField;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageQueryFilter;

import java.util.List;

/**
 * <p>
 * A general response that contains only the keys and characteristics that were used to generate the response.  This can
 * be used along side a subsequent details request.  Having a general enough construct for this query response allows a
 * paged grid to load only the minimal amount of data needed and then incrementally load what's necessary.
 * </p>
 *
 * <p>
 * The members of this query response carry the information needed for a subsequent {@link PageQueryDataRequest}:
 * the {@link #getTimeRangeSpecifier()}, the {@link #getOriginalTimeRange()}, the filter, the sort settings and the
 * processed keys.
 * </p>
 */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class PageQueryKeyResponse extends PageQueryResponse implements SingularitySerializable {
    
    private static final long serialVersionUID = -8697581126161985278L;

    /**
     * The time range used to produce these keys; a follow-up PageQueryDataRequest carries it in
     * its own timeRangeSpecifier.
     */
    private TimeRangeSpecifier timeRangeSpecifier;
    
    /**
     * Kept separate from timeRangeSpecifier because the two ranges may differ; setting one never
     * changes the other.
     */
    private TimeRangeSpecifier originalTimeRange;

    /**
     * Echoed back so a following request can reapply the same filter; the setter stores the
     * reference, not a copy.
     */
    private PageQueryFilter filter;

    /**
     * Together with sortDirection, records the sort that produced processedKeys, so paging through
     * the keys stays consistent.
     */
    private PageField sortedField;

    private PageQueryDirection sortDirection;

    /**
     * The keys a subsequent PageQueryDataRequest can ask details for, letting the grid load rows
     * incrementally.
     */
    private List<Long> processedKeys;

    /**
     * Every member starts null until set, including the filter and key list.
     */
    public PageQueryKeyResponse() {
        super();
    }

    public TimeRangeSpecifier getOriginalTimeRange() {
        return originalTimeRange;
    }

    public void setOriginalTimeRange(TimeRangeSpecifier originalTimeRange) {
        this.originalTimeRange = originalTimeRange;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }
    
    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public PageField getSortedField() {
        return sortedField;
    }

    public void setSortedField(PageField sortedField) {
        this.sortedField = sortedField;
    }

    public PageQueryFilter getFilter() {
        return filter;
    }

    public void setFilter(PageQueryFilter filter) {
        this.filter = filter;
    }

    public PageQueryDirection getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(PageQueryDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    public List<Long> getProcessedKeys() {
        return processedKeys;
    }

    public void setProcessedKeys(List<Long> processedKeys) {
        this.processedKeys = processedKeys;
    }
}
