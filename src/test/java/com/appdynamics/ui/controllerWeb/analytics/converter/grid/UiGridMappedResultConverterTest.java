/*
 * Converts a raw ADQL response that has a nested array field through the grid converter registered
 * as "mapped", then checks how each row becomes a JSON object. The second row has no element for
 * the nested array, and the converter must give it an empty array instead of dropping the key or
 * failing.
 */
package com.appdynamics.ui.controllerWeb.analytics.converter.grid;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.grid.ADQLUiGridResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.testng.Assert;
import org.testng.annotations.Test;

public class UiGridMappedResultConverterTest {

    @Test
    public void testRowWithoutNestedArrayGivesEmptyArray() throws Exception {
        ADQLResponseField segmentName = new ADQLResponseField("string", null, "name", "name", null);
        ADQLRawResponse rawResponse = new ADQLRawResponse();
        rawResponse.setFields(new ADQLResponseField[]{
                new ADQLResponseField("string", null, "host", "host", null),
                new ADQLResponseField("array", null, "segments", "segments", new ADQLResponseField[]{segmentName})});
        // Row one has a host and one segment row. Row two has only a host, so its segments column
        // is absent from the raw data.
        rawResponse.setResults(new ObjectMapper().readTree("[[\"h1\", [[\"s1\"]]], [\"h2\"]]"));

        ADQLUiGridResponse response = (ADQLUiGridResponse) UiGridConverter.getResponseConverter("mapped").convertResponse(rawResponse);
        JsonNode results = response.getResults();
        // As the assertions show, the converter prefixes field names with 0_ at both levels, while
        // the array field keeps its plain name, segments.
        Assert.assertEquals(results.get(0).get("segments").get(0).get("0_name").asText(), "s1");
        Assert.assertEquals(results.get(1).get("0_host").asText(), "h2");
        Assert.assertEquals(results.get(1).get("segments").size(), 0);
    }
}
