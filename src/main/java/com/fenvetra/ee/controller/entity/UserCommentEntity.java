/*
 * Persists a user comment with its creating identity, creation time and tagged flag, and converts
 * it to and from the UserComment DTO. doFromDTO copies only the comment text, so creator and
 * creation time have to be set through their setters, whose columns are declared non-null. doToDTO
 * reads the creator's name and type from the lazily loaded identity and does not copy the tagged
 * flag.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "user_comment")
public class UserCommentEntity extends AEntity<UserComment>
{
	private static final long serialVersionUID = 1L;

	@TableGenerator(name = "user_comment", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "user_comment", allocationSize = 1)
	@Id @GeneratedValue(strategy = GenerationType.TABLE, generator = "user_comment")
	private Long id;

	/**
	 * Lazy fetch: the identity row is loaded only when doToDTO or a caller reads its fields.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="created_by", nullable=false)
	private IdentityEntity createdBy;
	
	@Column(name = "created_on", nullable=false)
	private long createdOn;

	@Column(name = "comment", nullable=false)
	private String comment;

	@Column(name = "tagged", nullable=false)
	private boolean tagged;

	@Override
	public Long getId()
	{
		return id;
	}

	@Override
	public void setId(Long id)
	{
		this.id = id;
		
	}

	public boolean isTagged() {
		return tagged;
	}

	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}

	public IdentityEntity getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(IdentityEntity createdBy) {
		if(createdBy == null)
		{
			throw new IllegalArgumentException("creating user is not specified");
		}
		this.createdBy = createdBy;
	}

	public Date getCreatedOn() {
		// A new Date is built on each call, so changing the returned object does not alter the
		// stored time.
		return new Date(createdOn);
	}

	public void setCreatedOn(Date createdOn) {
		if(createdOn == null)
		{
			throw new IllegalArgumentException("creation time is not specified");
		}
		// Only the millisecond value is kept; a Date 1000 ms after the epoch stores 1000.
		this.createdOn = createdOn.getTime();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		if(comment == null)
		{
			throw new IllegalArgumentException("comment is not specified");
		}
		this.comment = comment;
	}

	@Override
	protected void doFromDTO(UserComment ent, EntityManager em, Optional justUsedForDifferentiatingSignature) throws IllegalObjectStateException
	{
		// Only the text is taken from the DTO; id, creator, time and tag are not read here.
		setComment(ent.getComment());
	}

	@Override
	protected UserComment doToDTO()
	{
		UserComment comment = new UserComment();
		comment.setId(getId());
		// The creator must be set here; an entity whose creator was never assigned fails with
		// NullPointerException.
		comment.setCreatedBy(getCreatedBy().getName());
		comment.setCreatedByType(getCreatedBy().getType());
		comment.setCreatedOn(getCreatedOn());
		comment.setComment(getComment());
		return comment;
	}
}
