/*
 * Bundles one page list, held as an array of row objects, with its percentile information and a
 * count, all through plain accessors. The array reference is stored and returned as is, and an
 * unset count reads as 0.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMPageListData {
    private EUMPageListRowData[] pageList;

    private EUMPercentileInformation percentileInfo;

    /**
     * Independent of the pageList length, since nothing here ties the two together.
     */
    private long                 numOfAdds;

    public EUMPageListRowData[] getPageList() {
        return pageList;
    }

    public void setPageList(EUMPageListRowData[] pageList) {
        this.pageList = pageList;
    }

    public EUMPercentileInformation getPercentileInfo() {
        return percentileInfo;
    }

    public void setPercentileInfo(EUMPercentileInformation percentileInfo) {
        this.percentileInfo = percentileInfo;
    }

    public long getNumOfAdds() {
        return numOfAdds;
    }

    public void setNumOfAdds(long numOfAdds) {
        this.numOfAdds = numOfAdds;
    }

}
