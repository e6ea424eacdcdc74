package com.appdynamics.ui.controllerWeb.services.analytics.bizoutcome;

import static org.testng.Assert.assertEquals;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Filter;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Source;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeSource;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.testng.annotations.Test;

/**
 * Business outcome milestones: the where clause the UI sends for a source is parsed into the
 * filters the analytics server stores.
 */
public class BizOutcomeDefinitionMapperTest {

    private static List<String> text(List<Filter> filters) {
        return filters.stream().map(f -> f.getLhs() + " " + f.getOperator() + " " + f.getRhs()).collect(Collectors.toList());
    }

    /**
     * A milestone source is stored with the conditions of its where clause, quoted strings read as
     * the text they spell (doubled or escaped quotes) and keywords in any case.
     */
    @Test
    public void sourceIsStoredWithItsConditions() {
        BizOutcomeSource ui = new BizOutcomeSource();
        ui.setEventType("orders");
        ui.setFilters("application = 'O''Neil\\'s \"shop\"' and segments.tier = \"web\" AND transactionId = 42");
        Source source = BizOutcomeDefinitionMapper.uiToServerDto(ui, null);

        assertEquals(text(source.getFilters()), Arrays.asList("application EQUALS O'Neil's \"shop\"",
                "segments.tier EQUALS web", "transactionId EQUALS 42"));
    }

    /**
     * Each comparison of the clause keeps its operator and the text of its number.
     */
    @Test
    public void comparisonsKeepTheirOperators() {
        assertEquals(text(BizOutcomeDefinitionMapper.whereClauseToServerDto("responseTime >= 2.5 AND errors < 3 AND calls <= 10 AND cpu > -1")),
                Arrays.asList("responseTime GREATER_THAN_EQUALS 2.5", "errors LESS_THAN 3", "calls LESS_THAN_EQUALS 10",
                        "cpu GREATER_THAN -1"));
    }

    /**
     * Parentheses only group: a grouped clause gives the same flat list of conditions.
     */
    @Test
    public void groupedConditionsAreFlattened() {
        assertEquals(text(BizOutcomeDefinitionMapper.whereClauseToServerDto("(a = 1 AND (b > 2)) AND c < 3")),
                Arrays.asList("a EQUALS 1", "b GREATER_THAN 2", "c LESS_THAN 3"));
    }
}
