/*
 * Declares an agent's top summary statistics upload, which adds only the item collection to the
 * common request contract.
 */
package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

import java.util.Collection;

/**
 * Top summary statistics uploaded by an agent.
 */
public interface ITopSummaryStatsControllerRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    Collection<TopSummaryStatsItem> getTopSummaryStatsItems();
}
