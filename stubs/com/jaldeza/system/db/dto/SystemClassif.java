// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.db.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One item of a system classification (a row of SYSTEM_CLASSIF). Top items have codeParent 0.
 */
public class SystemClassif implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long codeClassif;
	private Long code;
	private Long codeParent;
	private Long codePrev;
	private String tekst;
	private int level;
	private String dopInfo;
	private Date dateOt;

	public SystemClassif(Long codeClassif, Long code, Long codeParent, Long codePrev, String tekst, int level, String dopInfo, Date dateOt) {
		this.codeClassif = codeClassif;
		this.code = code;
		this.codeParent = codeParent;
		this.codePrev = codePrev;
		this.tekst = tekst;
		this.level = level;
		this.dopInfo = dopInfo;
		this.dateOt = dateOt;
	}

	public Long getCodeClassif() {
		return codeClassif;
	}

	public Long getCode() {
		return code;
	}

	public Long getCodeParent() {
		return codeParent;
	}

	public String getTekst() {
		return tekst;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public String getDopInfo() {
		return dopInfo;
	}
}
