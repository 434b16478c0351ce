// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.db.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * A file's content, its content type and when it was registered.
 */
public class Files implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] content;
	private String contentType;
	private Date dateReg;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Date getDateReg() {
		return dateReg;
	}

	public void setDateReg(Date dateReg) {
		this.dateReg = dateReg;
	}
}
