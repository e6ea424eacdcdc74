/*
 * Converts a user comment in both directions between the controller API form and the event-service
 * form. A null input gives null in both directions, and the comment text, author and tagged flag
 * are copied as they are. The identity type travels as its enum constant name, and the creation
 * time travels as epoch milliseconds.
 */
package com.appdynamics.eventsvc.translator;

import com.appdynamics.eventsvc.dto.UserComment;
import com.fenvetra.ee.controller.api.constants.IdentityType;

import java.util.Date;

public class UserCommentTranslator {
    public static UserComment toEventService(
            com.fenvetra.ee.controller.api.dto.UserComment uiComment) {
        if (uiComment == null) {
            return null;
        }
        UserComment zeroUserComment = new UserComment();
        zeroUserComment.setCreatedBy(uiComment.getCreatedBy());
        // The type is stored by its enum constant name, so a missing type stays unset instead of
        // causing a NullPointerException.
        if (uiComment.getCreatedByType() != null) {
            zeroUserComment.setCreatedByType(uiComment.getCreatedByType().name());
        }
        zeroUserComment.setTagged(uiComment.isTagged());
        zeroUserComment.setComment(uiComment.getComment());
        // The Date becomes epoch milliseconds; a null date leaves the field at its default.
        if (uiComment.getCreatedOn() != null) {
            zeroUserComment.setCreatedOn(uiComment.getCreatedOn().getTime());
        }
        return zeroUserComment;
    }

    public static com.fenvetra.ee.controller.api.dto.UserComment toControllerDTO(
            UserComment userComment) {
        if (userComment == null) {
            return null;
        }
        com.fenvetra.ee.controller.api.dto.UserComment uiComment =
                new com.fenvetra.ee.controller.api.dto.UserComment();
        uiComment.setComment(userComment.getComment());
        uiComment.setCreatedBy(userComment.getCreatedBy());
        // IdentityType.valueOf throws for a null or unrecognized name, and the catch leaves the
        // type unset in those cases.
        try {
            uiComment.setCreatedByType(IdentityType.valueOf(userComment.getCreatedByType()));
        } catch (Exception e) {
            //ignore. identity type is optional.
        }
        // Zero is read as "no creation time", so createdOn stays null. For example, 1500 becomes
        // new Date(1500), while 0 is skipped.
        if (userComment.getCreatedOn() != 0L) {
            uiComment.setCreatedOn(new Date(userComment.getCreatedOn()));
        }
        uiComment.setTagged(userComment.isTagged());
        return uiComment;
    }
}
