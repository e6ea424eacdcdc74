/*
 * Maps a password_reset row as a plain bean with no conversion logic. Account and user are held as
 * raw ids rather than entity links, and each field has only a plain getter and setter.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * One password reset request: the user and account it was made for, the address the token was
 * mailed to, the SHA-1 of the token, when it was made and whether it was used.
 */
@Entity
@Table(name = "password_reset")
public class PasswordResetEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the password_reset row of the shared sequence table, one value per insert
     * because allocationSize is 1.
     */
    @TableGenerator(name = "password_reset", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "password_reset", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "password_reset")
    private Long id;

    /**
     * Plain ids rather than relations, so nothing here checks that the account or the user exists.
     */
    @Column(name = "account_id", nullable = false)
    private long accountId;

    @Column(name = "user_id", nullable = false)
    private long userId;

    /**
     * The only nullable column, so a request can be stored without an address.
     */
    @Column(name = "email")
    private String email;

    @Column(name = "token", nullable = false)
    private String token;

    /**
     * Like completed, a primitive, so a new entity starts at 0 and not completed until the setters
     * are called.
     */
    @Column(name = "timestamp", nullable = false)
    private long timestamp;

    @Column(name = "completed", nullable = false)
    private boolean completed;

    public PasswordResetEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
