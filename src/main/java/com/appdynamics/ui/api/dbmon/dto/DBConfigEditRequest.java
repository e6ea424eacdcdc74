/*
 * Asks for a credential edit across several database configurations, named by their ids. Each of
 * four credentials, the username and password and the host username and password, has a boolean
 * flag that travels with a new string value. The class only stores these pairs. It does not check
 * that a value accompanies a true flag, or that the ids are distinct.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)

@UiCodeGen
@TSCodeGen(exclude = true)
public class DBConfigEditRequest {

    /**
     * A primitive long array that is null until set; an empty array or duplicate ids are stored as
     * given.
     */
    private long[] configIds;
    /**
     * Each flag defaults to false and each edited string to null, so a pair reads as flag off with
     * no value until both of its setters run.
     */
    private boolean editUsername;
    private String editedUsername;
    private boolean editPassword;
    private String editedPassword;
    private boolean editHostUsername;
    private String editedHostUsername;
    private boolean editHostPassword;
    private String editedHostPassword;



    public boolean isEditUsername() {
        return editUsername;
    }

    public void setEditUsername(boolean editUsername) {
        this.editUsername = editUsername;
    }

    public String getEditedUsername() {
        return editedUsername;
    }

    public void setEditedUsername(String editedUsername) {
        this.editedUsername = editedUsername;
    }

    public boolean isEditPassword() {
        return editPassword;
    }

    public void setEditPassword(boolean editPassword) {
        this.editPassword = editPassword;
    }

    public String getEditedPassword() {
        return editedPassword;
    }

    public void setEditedPassword(String editedPassword) {
        this.editedPassword = editedPassword;
    }

    public boolean isEditHostUsername() {
        return editHostUsername;
    }

    public void setEditHostUsername(boolean editHostUsername) {
        this.editHostUsername = editHostUsername;
    }

    public String getEditedHostUsername() {
        return editedHostUsername;
    }

    public void setEditedHostUsername(String editedHostUsername) {
        this.editedHostUsername = editedHostUsername;
    }

    public boolean isEditHostPassword() {
        return editHostPassword;
    }

    public void setEditHostPassword(boolean editHostPassword) {
        this.editHostPassword = editHostPassword;
    }

    public String getEditedHostPassword() {
        return editedHostPassword;
    }

    public void setEditedHostPassword(String editedHostPassword) {
        this.editedHostPassword = editedHostPassword;
    }

    public long[] getConfigIds() {
        return configIds;
    }

    public void setConfigIds(long[] configIds) {
        this.configIds = configIds;
    }
}
