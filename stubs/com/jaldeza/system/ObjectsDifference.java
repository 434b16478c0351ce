// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One field of an audited object: its old and new value, or the differences of its parts.
 */
public class ObjectsDifference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String oldVal;
	private String newVal;
	private List<ObjectsDifference> coplexDif = new ArrayList<>();

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOldVal() {
		return oldVal;
	}

	public void setOldVal(String oldVal) {
		this.oldVal = oldVal;
	}

	public String getNewVal() {
		return newVal;
	}

	public void setNewVal(String newVal) {
		this.newVal = newVal;
	}

	public List<ObjectsDifference> getCoplexDif() {
		return coplexDif;
	}

	public void setCoplexDif(List<ObjectsDifference> coplexDif) {
		this.coplexDif = coplexDif;
	}
}
