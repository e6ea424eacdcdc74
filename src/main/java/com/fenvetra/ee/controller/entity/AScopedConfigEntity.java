/*
 * Base mapping for configuration records that belong to one account and record who created and
 * last modified them, and when. Timestamps are stored as epoch milliseconds and handed out as new
 * Date objects. populate copies these audit fields onto the DTO after the parent's fields,
 * together with a built-in flag taken from the owning account. The ownership checks accept an
 * account entity, a protobuf account or a raw id, and each one ends in a comparison against the
 * stored account. Value equality adds the account, both identities and both timestamps to the
 * parent's comparison.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AScopedConfigEntity<T extends AScopedConfigObject> extends AConfigEntity<T> {
    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_id", nullable = false)
    private AccountEntity account;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by", nullable = false)
    private IdentityEntity createdBy;

    @Column(name = "created_on", nullable = false)
    private long createdOn;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "modified_by", nullable = false)
    private IdentityEntity modifiedBy;

    @Column(name = "modified_on", nullable = false)
    private long modifiedOn;

    public AScopedConfigEntity() {
        super();
    }

    @Override
    public void populate(T dto) {
        super.populate(dto);

        // Both identities are dereferenced directly, so created-by and modified-by must be set
        // before a DTO is populated, or this throws NullPointerException.
        dto.setCreatedBy(getCreatedBy().getName());
        dto.setCreatedOn(getCreatedOn());
        dto.setModifiedBy(getModifiedBy().getName());
        dto.setModifiedOn(getModifiedOn());
        dto.setBuiltIn(isBuiltIn());
        dto.setVersion(getVersion());
    }

    /**
     * Built-in means owned by the system account, so this reads the lazily fetched account
     * association.
     */
    public boolean isBuiltIn() {
        return this.account.isSystemAccount();
    }

    public boolean isAssignedToAccount(AccountEntity account) {
        return getAccount().equalsAssumeSameEntityClass(account);
    }

    /**
     * A null protobuf account counts as not assigned; otherwise only its id takes part in the
     * comparison.
     */
    public boolean isAssignedToAccount(AccountProto.Account account) {
        if (account == null) {
            return false;
        }
        return isAssignedToAccount(account.getId());
    }

    /**
     * A null id answers false instead of reaching the account comparison.
     */
    public boolean isAssignedToAccount(Long accountId) {
        if (accountId == null) {
            return false;
        }

        return getAccount().equalsAssumeSameEntityClass(accountId);
    }

    public static boolean isEntityAssignedToAccount(AScopedConfigEntity<?> entity, AccountEntity account) {
        return entity != null && entity.isAssignedToAccount(account);
    }

    /**
     * The primitive id is boxed and routed to the Long overload, so the null branch there is never
     * taken from this path.
     */
    public static boolean isEntityAssignedToAccount(AScopedConfigEntity<?> entity, long accountId) {
        return entity != null && entity.isAssignedToAccount(accountId);
    }

    public AccountEntity getAccount() {
        return this.account;
    }

    public void setAccount(AccountEntity account) {
        this.account = account;
    }

    public IdentityEntity getCreatedBy() {
        return this.createdBy;
    }

    public void setCreatedBy(IdentityEntity createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Each call builds a new Date from the stored milliseconds, so changing the returned object
     * does not change the entity.
     */
    public Date getCreatedOn() {
        return new Date(this.createdOn);
    }

    /**
     * A null argument throws NullPointerException; only the millisecond value is kept.
     */
    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn.getTime();
    }


    public IdentityEntity getModifiedBy() {
        return this.modifiedBy;
    }

    public void setModifiedBy(IdentityEntity modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getModifiedOn() {
        return new Date(this.modifiedOn);
    }

    public void setCreatedOn(long time) {
        this.createdOn = time;
    }

    public void setModifiedOn(long time) {
        this.modifiedOn = time;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn.getTime();
    }

    /**
     * Returns the lowercase hex form of the MD5 digest of the string's UTF-8 bytes, 32 characters
     * because the digest is 16 bytes. Any exception, including NullPointerException for a null
     * input, is rethrown wrapped in a RuntimeException.
     */
    String getUniqueHash(String inputString) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] inputByteBuf = inputString.getBytes("UTF-8");
            md.update(inputByteBuf, 0, inputByteBuf.length);
            byte[] md5 = md.digest();
            return convertedToHex(md5);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes two lowercase hex digits per byte, high half first, with no separator.
     */
    private static String convertedToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended when promoted to int, and the mask keeps only the high
            // nibble: for byte 0xAF (-81) the shift gives 0x0FFFFFFA and the mask gives 10,
            // written as 'a'.
            int halfOfByte = (aData >>> 4) & 0x0F;
            int twoHalfBytes = 0;
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9))
                    buf.append((char) ('0' + halfOfByte));
                else
                    buf.append((char) ('a' + (halfOfByte - 10)));
                // The second pass uses the low nibble, 15 for 0xAF, written as 'f'. The loop test
                // is true after the first pass (0 < 1) and false after the second (1 < 1), so each
                // byte yields exactly two digits.
                halfOfByte = aData & 0x0F;
            } while (twoHalfBytes++ < 1);
        }
        return buf.toString();
    }

    @Override
    public boolean equalsByValue(Object obj) {
        // This also rejects null, because instanceof is false for null.
        if (!(obj instanceof AScopedConfigEntity)) {
            return false;
        }

        AScopedConfigEntity other = (AScopedConfigEntity) obj;
        return super.equalsByValue(other)
                && Objects.equals(this.account, other.account)
                && Objects.equals(this.createdBy, other.createdBy)
                && this.createdOn == other.createdOn
                && Objects.equals(this.modifiedBy, other.modifiedBy)
                && this.modifiedOn == other.modifiedOn;
    }
}
