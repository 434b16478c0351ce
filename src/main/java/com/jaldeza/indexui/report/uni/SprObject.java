package com.jaldeza.indexui.report.uni;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Снимка на обект, пазена в OBJECT_XML на журнала:
 * <pre>
 * &lt;object name="Документ"&gt;
 *   &lt;attribute name="Номер"&gt;&lt;value&gt;15&lt;/value&gt;&lt;/attribute&gt;
 *   &lt;attribute name="Вид"&gt;&lt;value classif="2"&gt;1&lt;/value&gt;&lt;/attribute&gt;
 *   &lt;attribute&gt;&lt;object name="Адрес"&gt;...&lt;/object&gt;&lt;/attribute&gt;
 * &lt;/object&gt;
 * </pre>
 */
@XmlRootElement(name = "object")
@XmlAccessorType(XmlAccessType.FIELD)
public class SprObject {

	@XmlAttribute(name = "name")
	private String nameObject;

	@XmlElement(name = "attribute")
	private List<SprAttributes> attributes = new ArrayList<>();

	public String getNameObject() {
		return nameObject;
	}

	public List<SprAttributes> getAttributes() {
		return attributes;
	}
}
