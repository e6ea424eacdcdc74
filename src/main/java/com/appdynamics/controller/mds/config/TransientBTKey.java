/*
 * Pairs a business-transaction name with an entry point type as a key whose equality and hash
 * cover both fields, either of which may be null.
 */
package com.appdynamics.controller.mds.config;

public class TransientBTKey {
    private String btName ;
    private String entryPointType;

    public TransientBTKey(String btName, String entryPointType) {
        this.btName = btName;
        this.entryPointType = entryPointType;
    }

    public String getBtName() {
        return btName;
    }

    /**
     * The setters change fields that hashCode uses, so a key changed while it sits in a HashMap or
     * HashSet can no longer be found there.
     */
    public void setBtName(String btName) {
        this.btName = btName;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(String entryPointType) {
        this.entryPointType = entryPointType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransientBTKey that = (TransientBTKey) o;

        if (btName != null ? !btName.equals(that.btName) : that.btName != null) return false;
        if (entryPointType != null ? !entryPointType.equals(that.entryPointType) : that.entryPointType != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0; for example, two null fields give 31 * 0 + 0 = 0.
        int result = btName != null ? btName.hashCode() : 0;
        result = 31 * result + (entryPointType != null ? entryPointType.hashCode() : 0);
        return result;
    }
}
