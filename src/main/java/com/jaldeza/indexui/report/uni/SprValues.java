package com.jaldeza.indexui.report.uni;

import com.jaldeza.system.BaseSystemData;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Стойност на атрибут. Когато е посочена класификация (classif), стойността е код от нея.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SprValues {

	@XmlAttribute(name = "classif")
	private Long codeClassif;

	@XmlValue
	private String value;

	/**
	 * Текстът на стойността; код от класификация се декодира към датата.
	 */
	public String toString(BaseSystemData sd, Date date) {
		if (codeClassif == null) {
			return value;
		}
		return sd.decodeItem(codeClassif, Long.valueOf(value.trim()), 1L, date, -1L);
	}
}
