/*
 * Transaction flow item identifier extended with the account key and account name of a federated
 * account, on top of the destination entity passed to the parent class. The copy constructor and
 * copy() duplicate both layers. equals and hashCode combine the parent's result with the two
 * account fields, so two identifiers match only when both layers match.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

@AS3CodeGen(exclude = true) @UiCodeGen @TSCodeGen(exclude = true)
public class FederatedTransactionFlowItemIdentifier extends TransactionFlowItemIdentifier {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(1)
    private String accountKey;

    @FieldPosition(2)
    private String accountName;

    public FederatedTransactionFlowItemIdentifier(EntityDefinition destinationEntity, String accountKey, String accountName) {
        super(destinationEntity);

        this.accountKey = accountKey;
        this.accountName = accountName;
    }

    /**
     * The account strings are copied by reference, which is enough because Java strings are
     * immutable; the parent part is handled by the parent's constructor that takes the same
     * object.
     */
    public FederatedTransactionFlowItemIdentifier(FederatedTransactionFlowItemIdentifier that) {
        super(that);

        this.accountKey = that.accountKey;
        this.accountName = that.accountName;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public FederatedTransactionFlowItemIdentifier copy() {
        return new FederatedTransactionFlowItemIdentifier(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so subclasses are accepted, then defers to the parent's equals before
        // the account fields are compared.
        if (!(o instanceof FederatedTransactionFlowItemIdentifier)) return false;
        if (!super.equals(o)) return false;

        FederatedTransactionFlowItemIdentifier that = (FederatedTransactionFlowItemIdentifier) o;

        if (!accountKey.equals(that.accountKey)) return false;
        return accountName.equals(that.accountName);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + accountKey.hashCode();
        result = 31 * result + accountName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Only the two account fields appear here; nothing from the parent class is included.
        return "FederatedTransactionFlowItemIdentifier{" +
                "accountKey='" + accountKey + '\'' +
                ", accountName='" + accountName + '\'' +
                '}';
    }
}
