/*
 * Fills a Config.OperationResult builder with an overall result type, general messages, and
 * per-object success or failure wrappers.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class OperationResultHelper {

  static void setSuccess(Config.OperationResult.Builder operationResult) {
    // If a more specific setting has already been set like PARTIAL
    // We will not set the success overriding it
    if (!operationResult.hasResultType()) {
      operationResult.setResultType(Config.OperationResult.ResultType.SUCCESS);
    }
  }

  /**
   * Overwrites the result type, then appends messages in order: prefix if present, then message,
   * or the literal "No Message" when message is null. Each call therefore adds one or two
   * messages.
   */
  static void setStatus(Config.OperationResult.ResultType resultType, Config.OperationResult.Builder operationResult,
      String prefix, String message) {
    operationResult.setResultType(resultType);
    if (prefix != null) {
      operationResult.addMessages(prefix);
    }
    if (message != null) {
      operationResult.addMessages(message);
    } else {
      operationResult.addMessages("No Message");
    }
  }

  static void addMessageWrapperToOpResult(
      Config.OperationResult.Builder builder, String id, String accountId, String entityType, Config.OperationResult.ResultType resultType, String message) {
    // Nothing is recorded when the builder is null, when id, account id or entity type is blank,
    // or when the result type is PARTIAL.
    if (builder == null || StringUtils.isBlank(id) || StringUtils.isBlank(accountId) || StringUtils.isBlank(entityType) || resultType.equals(Config.OperationResult.ResultType.PARTIAL)) {
      return;
    }
    Config.MsgWrapper.Builder builderMsgWrapper = Config.MsgWrapper.newBuilder();
    builderMsgWrapper.setSummary(CommonModel.ObjectSummary.newBuilder().setId(id).setAccountId(accountId).setType(entityType));
    // With a blank message, the wrapper carries only its summary.
    if (StringUtils.isNotBlank(message)) {
      builderMsgWrapper.addAllMessages(Arrays.asList(message));
    }

    // Only SUCCESS and FAILURE have a target list; for any other result type the wrapper is built
    // and then dropped.
    switch (resultType) {
      case SUCCESS:
        builder.addAllSuccesses(Arrays.asList(builderMsgWrapper.build()));
        break;
      case FAILURE:
        builder.addAllFailures(Arrays.asList(builderMsgWrapper.build()));
        break;
    }
  }

  /**
   * Unlike setSuccess, this always overwrites the result type, so an earlier SUCCESS or PARTIAL
   * becomes FAILURE.
   */
  protected static void setFailure(Config.OperationResult.Builder operationResult, String message) {
    operationResult.setResultType(Config.OperationResult.ResultType.FAILURE);
    operationResult.addMessages(message);
  }
}
