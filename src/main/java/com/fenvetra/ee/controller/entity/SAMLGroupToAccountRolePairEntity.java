/*
 * Maps one row of the SAML group to account role mapping table, which is a triple of SAML
 * authentication config id, SAML group name and account role id. The triple lives in the embedded
 * key class, and only the key writes those columns. The two many-to-one links reuse the config and
 * role id columns read-only and load lazily. Equality and hashing on the entity defer to the key,
 * so two instances naming the same triple are equal whatever their links hold.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "saml_group_and_account_role_mapping")
public class SAMLGroupToAccountRolePairEntity {
        
    /**
     * Composite primary key, embedded as a single key object.
     */
    @EmbeddedId     
    private SAMLGroupToAccountRoleKey samlGroupToAccountRolePair;
    
    /**
     * Reads the config through the key's saml_authentication_config_id column. Because insertable
     * and updatable are false, setting this field never changes the stored id; only the key does.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "saml_authentication_config_id", nullable = false, insertable = false, updatable = false)
    private SAMLAuthenticationConfigEntity samlAuthenticationConfigEntity;
    
    /**
     * Same column sharing as above: the stored role id comes only from the key's account_role_id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_role_id", nullable = false, insertable = false, updatable = false)
    private AccountRoleEntity accountRoleEntity;
    
       
    /**
     * no-arg constructor required.     
     */     
    public SAMLGroupToAccountRolePairEntity() {        
    }

    /**
     * Builds only the key; the config and role links stay null until the persistence provider
     * loads them.
     */
    public SAMLGroupToAccountRolePairEntity(long samlAuthenticationConfigId, String samlGroup, long accountRoleId) {
        this.samlGroupToAccountRolePair = new SAMLGroupToAccountRoleKey(samlAuthenticationConfigId, samlGroup, accountRoleId);
    }

    /**
     * These three getters read through the key, so they need it set. The no-arg constructor leaves
     * that to the persistence provider.
     */
    public long getSamlAuthenticationConfigId() {
        return samlGroupToAccountRolePair.getSamlAuthenticationConfigId();
    }

    public String getSamlGroup() {
        return samlGroupToAccountRolePair.getSamlGroup();
    }
    
    public long getAccountRoleId() {
        return samlGroupToAccountRolePair.getAccountRoleId();
    }
    
   
    /**
     * The object is equal to another if they have the same content.
     */
    @Override
    public boolean equals (Object obj) {
        if (obj == null) {
            return false;
        }
        
        if (!(obj instanceof SAMLGroupToAccountRolePairEntity)) {
            return false;
        }
        
        SAMLGroupToAccountRolePairEntity other =(SAMLGroupToAccountRolePairEntity) obj;
        // Only the keys are compared and the lazy links are never touched, so equality does not
        // load them.
        return Objects.equals(samlGroupToAccountRolePair, other.samlGroupToAccountRolePair);        
    }
    
    
    @Override
    public int hashCode() {
        int result = 17;
        // A null key hashes to 37 * 17 = 629, which agrees with equals, where two null keys count
        // as equal.
        result = 37* result + ((samlGroupToAccountRolePair == null) ? 0 : samlGroupToAccountRolePair.hashCode());
        
        return result;
    }
    
    
    @Override
    public String toString() {
        // The config appears only as its id, while the role is printed through its own toString; a
        // null key or link prints NULL.
        String result =  "SAMLGroupToAccountRolePair [ SAMLGroupToAccountRoleKey = "  + ((this.samlGroupToAccountRolePair == null) ? "NULL" : this.samlGroupToAccountRolePair)
                        + "\n\t\t SAMLAuthenticationConfig = " + ((this.samlAuthenticationConfigEntity == null) ? "NULL" : ("<ID:" + this.samlAuthenticationConfigEntity.getId() +   ">")) 
                        + "\n\t\t AccountRole = " + ((this.accountRoleEntity == null) ? "NULL" : this.accountRoleEntity)
                        + " ] ";
        
        return result;
    }

         
    /**
     * Serializable composite key; the entity's identity, equality and hash rest on these three
     * column values.
     */
    @Embeddable
    public static class SAMLGroupToAccountRoleKey implements Serializable {
        
        @Column(name = "saml_authentication_config_id", nullable = false)      
        private long samlAuthenticationConfigId;
        
        @Column(name = "saml_group", nullable = false)
        private String samlGroup;
        
        @Column(name = "account_role_id", nullable = false)
        private long accountRoleId;
        
        
        /**
         * no-arg constructor required
         */        
        public SAMLGroupToAccountRoleKey() {            
        }
        
        
        public SAMLGroupToAccountRoleKey(long samlAuthenticationConfigId, String samlGroup, long accountRoleId) {
            super();
            this.samlAuthenticationConfigId = samlAuthenticationConfigId;
            this.accountRoleId = accountRoleId;
            this.samlGroup = samlGroup;
        }

           
        public long getSamlAuthenticationConfigId() {
            return samlAuthenticationConfigId;
        }

        public void setSamlAuthenticationConfigId(long samlAuthenticationConfigId) {
            this.samlAuthenticationConfigId = samlAuthenticationConfigId;
        }
        
        public String getSamlGroup() {
            return samlGroup;
        }

        public void setSamlGroup(String samlGroup) {
            this.samlGroup = samlGroup;
        }

        public long getAccountRoleId() {
            return accountRoleId;
        }

        public void setAccountRoleId(long accountRoleId) {
            this.accountRoleId = accountRoleId;
        }

        /**
         * The object is equal to another if they have the same content.
         * Conversely, the object is not equal to another if they have different content.
         */
        @Override
        public boolean equals (Object obj) {
            if (obj == null) {
               return false;
            }

            if (!(obj instanceof SAMLGroupToAccountRoleKey)) {
               return false;
            }

            SAMLGroupToAccountRoleKey other = (SAMLGroupToAccountRoleKey) obj;

            // Both ids must match by value and the group by equals, with two null groups counting
            // as equal.
            return (this.samlAuthenticationConfigId == other.samlAuthenticationConfigId) && (this.accountRoleId == other.accountRoleId) && Objects.equals(this.samlGroup, other.samlGroup);
        }
        
        
        @Override
        public int hashCode() {
            int result = 17;

            // The casts keep only the low 32 bits of each id. For example, config 1, role 2 and a
            // null group give 17*37+1=630, then 630*37+2=23312, then 23312*37+0=862544.
            result = 37* result + (int)(this.samlAuthenticationConfigId);
            result = 37* result + (int)(this.accountRoleId);
            result = 37* result + ((this.samlGroup == null) ? 0 : this.samlGroup.hashCode());

            return result;
        }
        
        
        @Override
        public String toString(){
            return "SAMLGroupToAccountRoleKey [samlAuthenticationConfigId=" + samlAuthenticationConfigId +", samlGroup=" + samlGroup + ", accountRoleId=" + accountRoleId +"]";     
        }
    }
    
}
