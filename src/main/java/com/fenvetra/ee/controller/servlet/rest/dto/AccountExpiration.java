/*
 * Builds the REST form of an account that carries only its name and its expiration time in epoch
 * milliseconds. The XmlRootElement and XmlType annotations fix the element name and the child
 * order, name first, for JAXB output.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.Account;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "accountExpiration")
@XmlType(name = "accountExpiration", propOrder = {"name", "expirationDateMillis"})
public class AccountExpiration extends ARESTObject<Account>{

	private String name;
	// Boxed Long so that an account with no expiration date leaves this null rather than 0.
	private Long expirationDateMillis;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@XmlElement(nillable = false)
	public Long getExpirationDateMillis() {
		return expirationDateMillis;
	}
	public void setExpirationDateMillis(Long date) {
		expirationDateMillis = date;
	}
	// An account whose expiration date is null keeps expirationDateMillis unchanged, which is null
	// on a fresh object.
	@Override
	public void fromDTO(Account account) {
		name = account.getName();
		Date expirationDate = account.getExpirationDate();
		if (expirationDate != null) {
			expirationDateMillis = expirationDate.getTime();
		}
	}
	
}
