/*
 * Maps one attribute element of an object snapshot under JAXB field access: its name attribute, an
 * optional nested object element and any number of value elements.
 */
package com.jaldeza.indexui.report.uni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Атрибут на обект: име и стойности, или без име и с вложен обект.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SprAttributes {

	@XmlAttribute(name = "name")
	private String nameAttr;

	@XmlElement(name = "object")
	private SprObject object;

	/**
	 * The initializer gives an empty list, which is what reads back when an attribute has no value
	 * elements.
	 */
	@XmlElement(name = "value")
	private List<SprValues> values = new ArrayList<>();

	public String getNameAttr() {
		return nameAttr;
	}

	public SprObject getObject() {
		return object;
	}

	public List<SprValues> getValues() {
		return values;
	}
}
