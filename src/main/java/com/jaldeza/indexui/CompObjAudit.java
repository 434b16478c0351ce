package com.jaldeza.indexui;

import com.jaldeza.indexui.report.uni.SprObject;
import com.jaldeza.system.ObjectsDifference;
import com.jaldeza.system.db.dto.SystemJournal;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.component.FacesComponent;
import javax.xml.bind.JAXB;

/**
 * Сравнява снимките на обект (OBJECT_XML) от две събития на журнала. Компонента compObjAudit и
 * бин auditComparator.
 */
@FacesComponent("compObjAudit")
@ManagedBean(name = "auditComparator")
@RequestScoped
public class CompObjAudit extends CompObjAuditSys {

	/**
	 * Само предходно (изтрит обект): полетата със старите им стойности. Само текущо (създаден
	 * обект): полетата с новите им стойности. Двете: полетата, чиито стойности се различават.
	 */
	@Override
	public List<ObjectsDifference> loadCurrentDiff(SystemJournal currentEventTmp, SystemJournal previousEventTmp) {
		return compare(readDifferences(previousEventTmp), readDifferences(currentEventTmp));
	}

	private List<ObjectsDifference> readDifferences(SystemJournal event) {
		if (event == null || event.getObjectXml() == null || event.getObjectXml().isEmpty()) {
			return new ArrayList<>();
		}
		SprObject spr = JAXB.unmarshal(new StringReader(event.getObjectXml()), SprObject.class);
		return convertSprObjectToDifferences(spr, getSystemData(), event.getDateAction());
	}

	/**
	 * Полетата се съпоставят по име, стойностите без име - по стойност. Останалите само в previous
	 * са премахнати и остават със старите си стойности.
	 */
	private List<ObjectsDifference> compare(List<ObjectsDifference> previous, List<ObjectsDifference> current) {
		List<ObjectsDifference> result = new ArrayList<>();
		List<ObjectsDifference> removed = new ArrayList<>(previous);
		for (ObjectsDifference cur : current) {
			ObjectsDifference prev = null;
			for (ObjectsDifference p : removed) {
				if (Objects.equals(p.getFieldName(), cur.getFieldName())
						&& (p.getFieldName() != null || Objects.equals(p.getOldVal(), cur.getOldVal()))) {
					prev = p;
					break;
				}
			}
			removed.remove(prev);
			ObjectsDifference diff = new ObjectsDifference();
			diff.setFieldName(cur.getFieldName());
			diff.setOldVal(prev == null ? null : prev.getOldVal());
			diff.setNewVal(cur.getOldVal());
			diff.setCoplexDif(compare(prev == null ? new ArrayList<>() : prev.getCoplexDif(), cur.getCoplexDif()));
			if (prev == null || !Objects.equals(diff.getOldVal(), diff.getNewVal()) || !diff.getCoplexDif().isEmpty()) {
				result.add(diff);
			}
		}
		result.addAll(removed);
		return result;
	}
}
