package com.appdynamics.platform.dashboard;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import org.apache.commons.lang3.StringUtils;

public class WidgetDataServiceUtil {

    /**
     * Reads a final value from the MetricDataTimeSlice using the FunctionType and returns a string representation.
     * For MathExpressions (user created and template based) this involves reading the double value prior to
     * converting to a String representation to prevent errors.
     * <p/>
     * This method applies the {@link FunctionType} provided as part of the function and converts the data to a String.
     *
     * @param timeslice the time slice
     * @param functionType    The functionType to apply part of evaluating the result.
     * @param seriesUsesMathExpression true calculates string value using double values while false calculates using longs
     * @return string reperesentaion of the result
     */

    public static String getMetricValueString(MetricDataTimeslice timeslice, FunctionType functionType, boolean seriesUsesMathExpression) {
        MetricValue metricValue = timeslice.getMetricValue();
        // A missing value or a count of zero means nothing was recorded for the slice, so the
        // placeholder "--" is returned instead of a number.
        if (metricValue != null && metricValue.getCount() > 0) {
            long value = timeslice.getMetricValue().getTypedValue(functionType);
            if (seriesUsesMathExpression) {
                // For MathExpressions any double value read from MetricValue will be stored in long. Hence read & cast in a decrete step.
                final Double actualValue = Double.longBitsToDouble(value);
                // The long holds the raw bits of a double: bits of 2.5 print as "2.5" here, while
                // Long.toString of the same bits would print one huge integer.
                return Double.toString(actualValue);
            } else {
                return Long.toString(value);
            }
        } else {
            return "--";
        }
    }


    /**
     * Extracts the entity id that follows the given prefix in the metric name.
     *
     * @param prefix
     * @param metricName
     * @return
     * @throws InternalServerException
     */
    public static Long extractEntityIdFromMetricName(String prefix, String metricName) throws InternalServerException {
        String idSubstr;
        String endSubString="|";
        if (UnresolvedBackendCallInfoEntity.UNRESOLVED_BACKEND_PREFIX.equals(prefix))
        {
            // Unresolved backend ids are terminated by "]}" instead of "|"
            endSubString="]}";
        }

        // The id is the text between the first occurrence of the prefix and the next terminator,
        // e.g. name "a|P42|b" with prefix "P" gives "42".
        idSubstr = StringUtils.substringBetween(metricName, prefix, endSubString);

        // Only the part after the first colon is kept, so "type:42" parses as 42.
        if (idSubstr.contains(":")) {
            idSubstr = StringUtils.substringAfter(idSubstr,":");
        }

        try {
            return Long.parseLong(idSubstr);
        } catch (NumberFormatException e) {
            // Non-numeric text is reported as a server error that names the substring that failed.
            throw new InternalServerException("Invalid id found. Unable to parse the " + idSubstr, e);
        }
    }

    /**
     * Returns the FunctionType specified by a {@link WidgetMetricMatchCriteriaV2} object.
     * @param wmmc the metric match criteria
     * @return the function type
     */

    public static FunctionType extractFunctionType(WidgetMetricMatchCriteriaV2 wmmc)
    {
        // Only a leaf expression carries its own function type; missing criteria and any other
        // expression fall back to VALUE.
        if ((wmmc.getMetricMatchCriteria() != null) && (wmmc.getMetricMatchCriteria().getMetricExpression() instanceof LeafMetricExpression)) {
            LeafMetricExpression expr = (LeafMetricExpression) wmmc.getMetricMatchCriteria().getMetricExpression();
            return expr.getFunctionType();
        } else {
            return FunctionType.VALUE;
        }
    }


}
