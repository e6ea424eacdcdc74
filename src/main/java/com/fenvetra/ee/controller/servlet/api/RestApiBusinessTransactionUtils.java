/*
 * Builds RestAPI messages for business transactions: application lists with links and an update
 * action, threshold configurations, and lists of stale transactions. A ServerException from the
 * BtService is logged under a random reference code and rethrown as a WebApplicationException
 * carrying a 500 response and an "svr-1" error entity. Threshold configurations flow through
 * createThresholdBuilderForSingleBT, which combines createThresholdBuilder for two request
 * thresholds with createStallConfigBuilder.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

public class RestApiBusinessTransactionUtils {

	private static Logger logger = Logger.getLogger(RestApiBusinessTransactionUtils.class
			.getName());

	/**
	 * An absent app id returns an empty builder without links or actions; otherwise each
	 * transaction is converted first, and then three links and one action are appended.
	 */
	public RestAPI.BusinessTransactions.Builder createBusinessTransactionBuilder(
			BtService btService, Optional<Long> appId, UriBuilder uriBuilder) {
		RestAPI.BusinessTransactions.Builder btBuilder = RestAPI.BusinessTransactions
				.newBuilder();
		if (!appId.isPresent()) {
			return btBuilder;
		}
		try {
			for (ABusinessTransactionObject aBusinessTransactionObject : btService
					.getBusinessTransactionObjects(appId.get())) {
				btBuilder
						.addBts(createBusinessTransactionBuilder(aBusinessTransactionObject));
			}
			// need to add the link
			String btsLinkTemplate = uriBuilder.build()
					+ "/{"
					+ "businesstransactions" + ".id}";
			// With the path building to /base, the href is /base/{businesstransactions.id}; the
			// braces are left unexpanded as a template for the client to fill in.
			RestAPI.Link.Builder linkBuilder = RestAPI.Link
					.newBuilder()
					.setName("businesstransactions").setHref(btsLinkTemplate);
			btBuilder.addLinks(linkBuilder);

			// Gives /base/btthresholds, which also serves as the prefix of the update action's
			// href below.
			String thresholdLinkTemplateForAllBts = uriBuilder.build() + "/"
					+ "btthresholds";

			btBuilder.addLinks(RestAPI.Link.newBuilder()
					.setHref(thresholdLinkTemplateForAllBts).setName("btthresholds"));

			String btsLinkStaleBts = uriBuilder.build() 
			+ "/" + "stalebts";
			linkBuilder = RestAPI.Link
					.newBuilder()
					.setName("stalebts").setHref(btsLinkStaleBts);
			btBuilder.addLinks(linkBuilder);

			// Extends the threshold link, e.g. /base/btthresholds/update.
			String href = thresholdLinkTemplateForAllBts + "/"
					+ "update";
			
			// The action advertises PUT under the name BTTHRESHOLD_UPDATE; see
			// createBTThresholdUpdateOperation.
			btBuilder.addActions(createBTThresholdUpdateOperation(href));
			return btBuilder;
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(Response.serverError()
					.entity(RestApiUtils.createErrorBuilder(
							"svr-1", e.getMessage(),
							refCode)).build());

		}
	}

	/**
	 * Casts to BusinessTransaction, so any other ABusinessTransactionObject subtype throws
	 * ClassCastException; numeric ids are converted to decimal strings.
	 */
	public RestAPI.BusinessTransaction.Builder createBusinessTransactionBuilder(
			ABusinessTransactionObject aBusinessTransactionObject) {
		BusinessTransaction businessTransaction = (BusinessTransaction) aBusinessTransactionObject;
		return RestAPI.BusinessTransaction.newBuilder()
				.setApplicationId(
						Long.toString(businessTransaction.getApplicationId()))
				.setId(Long.toString(businessTransaction.getId()))
				.setEntryPointType(businessTransaction.getEntryPointTypeString())
				.setApplicationComponentName(
						businessTransaction.getApplicationComponentName())
				.setInternalName(businessTransaction.getInternalName());
	}

	/**
	 * The application id is set even when the service returns null or an empty array, in which
	 * case the threshold list stays empty.
	 */
	public RestAPI.BusinessTransactionThresholdConfig.Builder createBusinessTransactionsThresholdBuilder(
			BtService btService, long appId, UriBuilder uriBuilder) {
		RestAPI.BusinessTransactionThresholdConfig.Builder builder = RestAPI.BusinessTransactionThresholdConfig
				.newBuilder();
		builder.setApplicationId(Long.toString(appId));
		try {
			BusinessTransaction[] transactions = btService
					.getBusinessTransactionsWithConfigForApp(appId);
			if (null != transactions && 0 != transactions.length) {
				for (BusinessTransaction transaction : transactions) {
					builder.addBusinessTransactionThresholdsConfig(createThresholdBuilderForSingleBT(transaction));
				}
			}
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(Response.serverError()
					.entity(RestApiUtils.createErrorBuilder(
							"svr-1", e.getMessage(),
							refCode)).build());
		}

		return builder;
	}

	/**
	 * A null transaction yields a builder with neither an application id nor any threshold
	 * entries.
	 */
	public RestAPI.BusinessTransactionThresholdConfig.Builder createSingleBusinessTransactionsThresholdBuilder(
			BusinessTransaction transaction, long applicationId) {
		RestAPI.BusinessTransactionThresholdConfig.Builder builder = RestAPI.BusinessTransactionThresholdConfig
				.newBuilder();
		if (null == transaction) {
			return builder;
		}
		builder.setApplicationId(Long.toString(applicationId));
		builder.addBusinessTransactionThresholdsConfig(createThresholdBuilderForSingleBT(transaction));
		return builder;
	}

	/**
	 * Requires a non-null configuration and request thresholds on the transaction, since both are
	 * dereferenced without checks.
	 */
	private RestAPI.BusinessTransactionThresholds.Builder createThresholdBuilderForSingleBT(
			BusinessTransaction transaction) {
		RestAPI.BusinessTransactionThresholds.Builder builder = RestAPI.BusinessTransactionThresholds
				.newBuilder();
		BTRequestThresholds btRequestThresholds = transaction.getConfiguration()
				.getRequestThresholds();
		String name = transaction.getName();

		// the default configuration entry has no business transaction id
		if(!"DEFAULT_BT_CONFIG".equals(name)) {
			// The constant-first equals tolerates a null name, which is treated as an ordinary
			// transaction and still gets its id.
			builder.setBusinessTransactionId(Long.toString(transaction.getId()));
		}
		builder.setBusinessTransactionName(name);

		builder.setStartingNodeSlowThreshold(createThresholdBuilder(
						btRequestThresholds.getStartingNodeSlowThreshold(), "starting-node-slow-threshold"));

		builder.setStartingNodeExtremelySlowThreshold(createThresholdBuilder(
						btRequestThresholds.getStartingNodeExtremelySlowThreshold(), "starting-node-slow-threshold"));

		// Stall settings go through a separate builder because they carry absolute-time and
		// multiplier fields rather than an evaluation type.
		builder.setStallConfiguration(createStallConfigBuilder(
						btRequestThresholds.getStallConfig(), "stall-configuration"));

		return builder;
	}

	/**
	 * Sets the evaluation type name, then copies only the fields that type uses; e.g. STATIC with
	 * 2000 sets staticThresholdInMillis to 2000 and leaves the percentage and deviation fields
	 * unset. A null evaluation type throws NullPointerException at name(), and any other constant
	 * sets only the name.
	 */
	public RestAPI.BusinessTransactionRequestThreshold.Builder createThresholdBuilder(
			RequestThreshold requestThreshold, String thresholdType) {
		RestAPI.BusinessTransactionRequestThreshold.Builder builder = RestAPI.BusinessTransactionRequestThreshold
				.newBuilder();

		ThresholdEvaluationType evaluationType = requestThreshold
				.getEvaluationType();
		builder.setEvaluationType(evaluationType.name());

		switch (evaluationType) {
		case PERCENTAGE_DEVIATION:
			builder.setPercentageThreshold(requestThreshold
					.getPercentageThreshold());
			builder.setPercentageThresholdEvaluationMinutes(requestThreshold
					.getPercentageThresholdEvaluationMinutes());
			break;
		// Reuses the percentage evaluation-minutes field and sends the deviation as text via
		// Float.toString, e.g. 3.0f becomes "3.0".
		case STANDARD_DEVIATION:
			builder.setPercentageThresholdEvaluationMinutes(requestThreshold
					.getPercentageThresholdEvaluationMinutes());
			builder.setStandardDeviationThreshold(Float
					.toString(requestThreshold.getStandardDeviationThreshold()));
			break;
		case STATIC:
			builder.setStaticThresholdInMillis(requestThreshold
					.getStaticThresholdInMillis());
			break;
		}

		return builder;
	}

	/**
	 * Copies the absolute flag, absolute time in seconds and SLA violation multiplier unchanged
	 * from the stall configuration.
	 */
	public RestAPI.StallConfiguration.Builder createStallConfigBuilder(
			StallConfiguration stallConfiguration, String thresholdType) {
		RestAPI.StallConfiguration.Builder builder = RestAPI.StallConfiguration
				.newBuilder()
				.setAbsolute(stallConfiguration.isAbsolute())
				.setAbsoluteTimeInSecs(
						stallConfiguration.getAbsoluteTimeInSecs())
				.setBtSLAViolationMultiplier(
						stallConfiguration.getBtSLAViolationMultiplier());
		return builder;
	}
	
	/**
	 * Describes the threshold update operation as a named action with its target href and a single
	 * allowed method, PUT.
	 */
	public RestAPI.Action.Builder createBTThresholdUpdateOperation(final String href){
		final RestAPI.Action.Builder actionBuilder = RestAPI.Action
				.newBuilder().setName("BTTHRESHOLD_UPDATE").setHref(href).addMethod("PUT");
		return actionBuilder;
	}

	/**
	 * Unlike createBusinessTransactionBuilder, an absent app id falls back to the account's stale
	 * transactions, no links are added, and a null array leaves the list empty.
	 */
	public RestAPI.BusinessTransactions.Builder createStaleBusinessTransactionBuilder(BtService btService, Optional<Long> appId) {
		RestAPI.BusinessTransactions.Builder btBuilder = RestAPI.BusinessTransactions
				.newBuilder();
		try {
				BusinessTransaction[] staleBts = null;
                if (appId.isPresent()) {
                    staleBts = btService.getStaleBtsForApplication(appId.get());
                } else {
                    staleBts = btService.getStaleBtsForAccount();
                }
				if(staleBts != null) {
					// Each stale transaction goes through the ABusinessTransactionObject overload,
					// whose cast to BusinessTransaction always succeeds here.
					for (BusinessTransaction businessTransaction : staleBts) {
						btBuilder
								.addBts(createBusinessTransactionBuilder(businessTransaction));
					}
				}

			return btBuilder;
		} catch (ServerException e) {
			// Error handling matches the other service calls: a fresh reference code is logged
			// with the exception and returned inside the 500 error entity.
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(Response.serverError()
					.entity(RestApiUtils.createErrorBuilder(
							"svr-1", e.getMessage(),
							refCode)).build());

		}
	}

}
