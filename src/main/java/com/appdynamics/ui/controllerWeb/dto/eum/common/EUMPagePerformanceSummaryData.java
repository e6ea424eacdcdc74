/*
 * Summarises one page: its name, its type, and average response time and total requests, each
 * wrapped in a PerformanceValue. The constructor takes raw floats and wraps them. The static
 * sortPagesByRequestDesc orders a list of these summaries by total requests, highest first.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMPagePerformanceSummaryData {
	private String page;
	private String pageType;
	private PerformanceValue responseTime;
	private PerformanceValue totalRequests;
	
	/**
	 * Parameter order differs from field order: total requests come before average response, and
	 * page type comes last. Both wrapped values get -1 as their first argument.
	 */
	public EUMPagePerformanceSummaryData(String pageName, float totalRequest, float avgResp, String pageType) {
		this.setPage(pageName);
		this.setPageType(pageType);
		this.setResponseTime(new PerformanceValue((long)-1,avgResp));
		this.setTotalRequests(new PerformanceValue((long)-1,totalRequest));
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public PerformanceValue getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(PerformanceValue responseTime) {
		this.responseTime = responseTime;
	}
	public PerformanceValue getTotalRequests() {
		return totalRequests;
	}
	public void setTotalRequests(PerformanceValue totalRequests) {
		this.totalRequests = totalRequests;
	}
	public String getPageType() {
		return pageType;
	}
	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
	
	/**
	 * Sorts the given list in place. Float.compare(id2, id1) reverses natural order, so pages with
	 * 5 and 12 requests come out as 12, then 5. The sort is stable, so equal counts keep their
	 * prior order. A summary whose totalRequests was set to null throws NullPointerException.
	 */
	public static void sortPagesByRequestDesc(LinkedList<EUMPagePerformanceSummaryData> data){
		Comparator<EUMPagePerformanceSummaryData> comparator = new Comparator<EUMPagePerformanceSummaryData>() {
			@Override
			public int compare(EUMPagePerformanceSummaryData o1, EUMPagePerformanceSummaryData o2){
				float id1 = o1.getTotalRequests().getValue();
				float id2 = o2.getTotalRequests().getValue();
				return Float.compare(id2, id1);
			}
		};
		
		Collections.sort(data, comparator);
	}
}
