/*
 * Embeddable pair of an email address and an optional display name, converted to and from
 * EmailAddressNamePair DTOs. The address is checked with Hibernate Validator's EmailValidator when
 * it is set, and equalsDTO compares the pair field by field.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;

import org.hibernate.validator.internal.constraintvalidators.hv.EmailValidator;

@Embeddable
public class EmailAddressNamePairComponent extends
		AComponent<EmailAddressNamePair> {

	/**
	 * A single static validator instance is shared by every component of this type.
	 */
	private static final EmailValidator emailValidator = new EmailValidator();

	@Column(name = "email_address", nullable = false)
	private String emailAddress;

	@Column(name = "name", nullable = true)
	private String name;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
			throws IllegalObjectStateException {
		// Called with a null constraint context, so the validator's result alone decides; a
		// rejected address raises the checked IllegalObjectStateException, which doFromDTO passes
		// on.
		final boolean isValid = emailValidator.isValid(emailAddress, null);
		if (!isValid) {
			throw new IllegalObjectStateException("Invalid email address format: " + emailAddress);
		}
		this.emailAddress = emailAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	protected EmailAddressNamePair doToDTO() {
		final EmailAddressNamePair dto = new EmailAddressNamePair();
		dto.setEmailAddress(emailAddress);
		dto.setName(name);
		return dto;
	}

	@Override
	protected void doFromDTO(EmailAddressNamePair dto,
			EntityManager entityManager) throws IllegalObjectStateException {
		setEmailAddress(dto.getEmailAddress());
		setName(dto.getName());
	}

	@Override
	protected boolean equalsDTO(EmailAddressNamePair dto) {
		if (dto == null) {
			return false;
		}
		// When the stored address is null, only the DTO's address is compared and names are
		// ignored. When it is set, both address and name must match, with two null names counting
		// as equal. For example, equal addresses with names null and "Bob" give false.
		if (this.emailAddress == null) {
			if (dto.getEmailAddress() != null) {
				return false;
			}
		} else if (!this.emailAddress.equals(dto.getEmailAddress())
				|| (this.name == null ? dto.getName() != null : !this.name.equals(dto.getName()))) {
			return false;
		}
		return true;
	}
}
