/*
 * Describes one rule for detecting async transactions, chosen by configType. LAST_THREAD_ON_TIER
 * uses applicationComponentId, and CLASS_METHOD_DEMARCATION uses a POJO method definition. Fields
 * marked FieldPosition take part in proto generation for TransactionMonitor.proto, and fields
 * marked IgnoreProtoGen are left out. deepCopy copies the inherited id, name and application id,
 * then only the field that the rule's type uses.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

/**
 * Configuration information associated AsyncTransactions that need to be detected dynamically
 */
@AS3CodeGen(exclude = true)
@GenProto(protoFile = "TransactionMonitor.proto")
@UiCodeGen
@TSCodeGen(exclude = true)
public class AsyncTransactionConfig extends AAppConfigObject implements SingularitySerializable {

	@IgnoreProtoGen
	private static final long serialVersionUID = 1L;

	/**
	 * FieldPosition gives this field position 2 and methodDefinition position 3 in the generated
	 * proto.
	 */
	@FieldPosition(2)
	private AsyncTransactionConfigType configType;

	@FieldPosition(3)
	private POJOMethodDefinition methodDefinition;

	/**
	 * Kept out of proto generation; deepCopy carries it over only for LAST_THREAD_ON_TIER.
	 */
	@IgnoreProtoGen
	private long applicationComponentId;

    public AsyncTransactionConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(AsyncTransactionConfigType configType) {
        this.configType = configType;
    }

    public POJOMethodDefinition getMethodDefinition() {
        return methodDefinition;
    }

	public void setMethodDefinition(POJOMethodDefinition methodDefinition) {
		this.methodDefinition = methodDefinition;
	}

	public long getApplicationComponentId() {
		return applicationComponentId;
	}

	public void setApplicationComponentId(long applicationComponentId) {
		this.applicationComponentId = applicationComponentId;
	}

	/**
	 * Builds a new config from the inherited id, name and applicationId plus the configType. The
	 * switch then copies only what that type needs, so a CLASS_METHOD_DEMARCATION copy keeps
	 * applicationComponentId at 0.
	 */
	public AsyncTransactionConfig deepCopy() {
		AsyncTransactionConfig asyncTransactionConfig = new AsyncTransactionConfig();
		asyncTransactionConfig.setId(getId());
		asyncTransactionConfig.setName(getName());
		asyncTransactionConfig.setApplicationId(getApplicationId());

		AsyncTransactionConfigType asyncTransactionConfigType = getConfigType();
		// The enum constant is shared directly, since each enum value is a single instance.
		asyncTransactionConfig.setConfigType(asyncTransactionConfigType);
		// Switching on a null configType throws NullPointerException, so the type must be set
		// before copying. Any constant other than the two cases copies nothing extra.
		switch (asyncTransactionConfigType) {
		case LAST_THREAD_ON_TIER:
			asyncTransactionConfig.setApplicationComponentId(getApplicationComponentId());
			break;
		case CLASS_METHOD_DEMARCATION:
			POJOMethodDefinition pojoMethodDefinition = getMethodDefinition();
			if (pojoMethodDefinition != null) {
				// Uses POJOMethodDefinition.copy() rather than sharing the reference; a null
				// definition stays null in the copy.
				asyncTransactionConfig.setMethodDefinition(pojoMethodDefinition.copy());
			}
		}
		return asyncTransactionConfig;
	}

}
