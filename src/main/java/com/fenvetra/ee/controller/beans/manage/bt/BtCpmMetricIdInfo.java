/*
 * Immutable value tying a business transaction id to a metric id and creation time, with
 * Lombok-generated builder and accessors.
 */
package com.fenvetra.ee.controller.beans.manage.bt;

import lombok.Builder;
import lombok.Data;
import lombok.Getter;

@Data
@Builder(builderClassName = "BtCpmMetricIdInfoBuilder")
public class BtCpmMetricIdInfo {
    @Getter
    private final long btId;

    @Getter
    private final long cpmMetricId;

    @Getter
    private final long btCreateTime;

}
