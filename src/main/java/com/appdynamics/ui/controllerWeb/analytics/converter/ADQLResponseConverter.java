/*
 * Turns a batch of raw ADQL responses into final responses. Each raw response is matched to its
 * request by label. When that request asks for a supported custom converter and the response
 * carries no error, a converter chosen from the request's converter name and response type builds
 * a new response; otherwise the raw response is passed through as is. Any exception in the batch
 * replaces the whole result with an empty array or a single error response. Subclasses implement
 * convertResponse and can copy a raw response's metadata onto their own result with
 * populateMetaInformation.
 */
package com.appdynamics.ui.controllerWeb.analytics.converter;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.controllerWeb.analytics.converter.grid.UiGridConverter;
import com.appdynamics.ui.controllerWeb.analytics.converter.highcharts.AggregationConverter;
import com.appdynamics.ui.controllerWeb.analytics.converter.highcharts.HighChartSeriesConverter;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.request.ADQLRequest;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.ADQLErrorResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class ADQLResponseConverter {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    public abstract ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse);

    /**
     * The result array has the same length and order as adqlRawResponses, not adqlRequests. The
     * emptyOnError flag only matters when something throws.
     */
    public static ADQLResponse[] transformADQLResponse(ADQLRequest[] adqlRequests, ADQLRawResponse[] adqlRawResponses, boolean emptyOnError) {
        try {
            ADQLResponse[] adqlResponses = new ADQLResponse[adqlRawResponses.length];

            for (int i = 0; i < adqlRawResponses.length; i++) {
                // The lookup is by label, so a response with no request of the same label gets
                // null here.
                ADQLRequest adqlRequest = getADQLRequest(adqlRequests, adqlRawResponses[i]);
                ADQLResponseConverter converter;
                // Responses with an error message skip conversion, so the error reaches the caller
                // in its raw form.
                if (isValidCustomResponseRequest(adqlRequest) && !isErrorResponse(adqlRawResponses[i])) {
                    // The converter is not null here, because isValidCustomResponseRequest only
                    // accepts the same four names that getResponseConverter maps.
                    converter = getResponseConverter(adqlRequest.getResponseConverter(), adqlRequest.getResponseType());
                    adqlResponses[i] = converter.convertResponse(adqlRawResponses[i]);
                } else {
                    // A raw response is already an ADQLResponse, so it is stored without copying.
                    adqlResponses[i] = adqlRawResponses[i];
                }
            }
            return adqlResponses;
        } catch (Exception e) {
            // Any exception, from a converter or from a failed request lookup, discards every
            // response already built in this batch.
            return createErrorResponseFromException(e, emptyOnError);
        }
    }

    /**
     * Returns true only when the request is flagged as custom, its converter name matches
     * AGGREGATION, HIGHCHARTS, UIGRID or TABLE ignoring case, and that converter family accepts
     * the response type. TABLE is checked exactly like UIGRID. A null, empty or unknown name gives
     * false.
     */
    private static boolean isValidCustomResponseRequest(ADQLRequest adqlRequest) {
        if (adqlRequest.isCustomResponseRequest()) {
            String responseConvertor = adqlRequest.getResponseConverter();
            if (responseConvertor != null && !responseConvertor.isEmpty()) {
                switch (responseConvertor.toUpperCase()) {
                    case "AGGREGATION":
                        return AggregationConverter.isValidAggregationResponseRequest();
                    case "HIGHCHARTS":
                        return HighChartSeriesConverter.isValidHighchartResponseRequest(adqlRequest.getResponseType());
                    case "UIGRID":
                        return UiGridConverter.isValidUiGridResponseRequest(adqlRequest.getResponseType());
                    case "TABLE":
                        return UiGridConverter.isValidUiGridResponseRequest(adqlRequest.getResponseType());
                }
            }
        }
        return false;
    }

    /**
     * Requires a non-null converterType, since it is upper-cased before the switch. An unknown
     * name returns null. TABLE and UIGRID both yield a grid converter for resultSetType.
     */
    public static ADQLResponseConverter getResponseConverter(String converterType, String resultSetType) {
        switch (converterType.toUpperCase()) {
            case "AGGREGATION":
                return AggregationConverter.getResponseConverter();
            case "HIGHCHARTS":
                return HighChartSeriesConverter.getResponseConverter(resultSetType);
            case "UIGRID":
                return UiGridConverter.getResponseConverter(resultSetType);
            case "TABLE":
                return UiGridConverter.getResponseConverter(resultSetType);
            default:
                return null;
        }
    }

    /**
     * Returns the first request whose label equals the response label ignoring case, so among
     * duplicate labels the earliest request wins. Returns null when none match.
     */
    private static ADQLRequest getADQLRequest(ADQLRequest[] adqlRequests, ADQLResponse adqlResponse) {
        for (ADQLRequest adqlRequest : adqlRequests) {
            if (adqlRequest.getLabel().equalsIgnoreCase(adqlResponse.getLabel())) {
                return adqlRequest;
            }
        }
        return null;
    }

    /**
     * Copies label, error, fields, total, moreData, progress and schema, but not results.
     * Converters call this first and then set their own results, and may overwrite fields.
     */
    public void populateMetaInformation(ADQLResponse target, ADQLResponse source) {
        target.setLabel(source.getLabel());
        target.setError(source.getError());
        target.setFields(source.getFields());
        target.setTotal(source.getTotal());
        target.setMoreData(source.isMoreData());
        target.setProgress(source.getProgress());
        target.setSchema(source.getSchema());
    }

    /**
     * Any non-null, non-empty error string marks the response as failed. An empty string counts as
     * no error.
     */
    private static boolean isErrorResponse(ADQLResponse adqlResponse) {
        String errorMessage = adqlResponse.getError();
        return errorMessage != null && !errorMessage.isEmpty();
    }

    /**
     * With emptyOnError the caller gets a zero-length array. Otherwise it gets one
     * ADQLErrorResponse holding the message of the exception after AnalyticsUtil converts it.
     * Either way, the array length no longer matches the number of requests.
     */
    private static ADQLResponse[] createErrorResponseFromException(Exception e, boolean emptyOnError) {
        ADQLErrorResponse[] response;
        if (emptyOnError) {
            response = new ADQLErrorResponse[0];
        } else {
            Exception uiServiceException = AnalyticsUtil.convertToUiServiceException(e, true);
            response = new ADQLErrorResponse[1];
            response[0] = new ADQLErrorResponse(uiServiceException.getMessage());
        }
        return response;
    }

}
