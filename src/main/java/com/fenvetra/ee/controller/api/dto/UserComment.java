/*
 * A persisted comment with its author, the author's identity type, a creation date and a tagged
 * flag. The static factories create the two fixed-text kinds, archive marks and notification-read
 * marks, through createComment, which stamps the current time. isSysNotificationReadComment
 * recognises the second kind by its exact text.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.IdentityType;
import java.util.Date;

public class UserComment extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String comment;
    private String createdBy;
    private IdentityType createdByType;
    private Date createdOn;
    private boolean tagged;

    /**
     * Comment text that marks an event as archived by a user.
     */
    public static final String ARCHIVED_COMMENT = "Archived";
    /**
     * Comment text that records that a user has read a system notification. Such comments are
     * bookkeeping and are filtered out of the comments shown to users.
     */
    public static final String SYS_NOTIFICATION_READ_COMMENT = "System notification read";

    /**
     * Stores the author values as given, with no null check.
     */
    public static UserComment createArchivedUserComment(String createdBy, IdentityType createdByType)
    {
        return createComment(ARCHIVED_COMMENT, createdBy, createdByType);
    }

    public static UserComment createNotificationReadComment(String createdBy, IdentityType createdByType)
    {
        return createComment(SYS_NOTIFICATION_READ_COMMENT, createdBy, createdByType);
    }

    public static boolean isSysNotificationReadComment(UserComment comment)
    {
        // A null comment or null text gives false. The match is case-sensitive and exact, so a
        // user comment that reads exactly like the constant also counts as a read mark.
        return comment != null && SYS_NOTIFICATION_READ_COMMENT.equals(comment.getComment());
    }

    private static UserComment createComment(String text, String createdBy, IdentityType createdByType)
    {
        UserComment comment = new UserComment();
        comment.setComment(text);
        comment.setCreatedBy(createdBy);
        comment.setCreatedByType(createdByType);
        // Stamped with the local clock when created; tagged stays false and no id is set.
        comment.setCreatedOn(new Date());
        return comment;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public IdentityType getCreatedByType()
    {
        return createdByType;
    }

    public void setCreatedByType(IdentityType createdByType)
    {
        this.createdByType = createdByType;
    }

    public Date getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn)
    {
        this.createdOn = createdOn;
    }

    public boolean isTagged()
    {
        return tagged;
    }

    public void setTagged(boolean tagged)
    {
        this.tagged = tagged;
    }
}
