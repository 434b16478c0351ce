// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.db.dto;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One row of SYSTEM_JOURNAL: an action of a user on an object, with the object's XML snapshot.
 */
@Entity
@Table(name = "SYSTEM_JOURNAL")
public class SystemJournal implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATE_ACTION")
	private Date dateAction;

	@Column(name = "ID_USER")
	private Long idUser;

	@Column(name = "CODE_ACTION")
	private Long codeAction;

	@Column(name = "CODE_OBJECT")
	private Long codeObject;

	@Column(name = "ID_OBJECT")
	private Long idObject;

	@Column(name = "IDENT_OBJECT")
	private String identObject;

	@Lob
	@Column(name = "OBJECT_XML")
	private String objectXml;

	public Long getId() {
		return id;
	}

	public Date getDateAction() {
		return dateAction;
	}

	public Long getIdUser() {
		return idUser;
	}

	public Long getCodeAction() {
		return codeAction;
	}

	public Long getCodeObject() {
		return codeObject;
	}

	public Long getIdObject() {
		return idObject;
	}

	public String getIdentObject() {
		return identObject;
	}

	public String getObjectXml() {
		return objectXml;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
