/*
 * Shows the journal history of one object and, when a row is picked, a tree of the object's field
 * differences against an earlier journal entry. initObjAudit loads the entries for the idObj and
 * codeObj attributes. onRowSelect then picks which two entries to compare, asks loadCurrentDiff
 * for the difference list and turns it into a PrimeFaces tree through loadTree. The history,
 * selection, tree and compare flag live in the component's StateHelper, so they are kept with the
 * view state between requests.
 */
package com.jaldeza.indexui;

import com.jaldeza.indexui.report.uni.SprAttributes;
import com.jaldeza.indexui.report.uni.SprObject;
import com.jaldeza.indexui.report.uni.SprValues;
import com.jaldeza.system.BaseSystemData;
import com.jaldeza.system.BaseUserData;
import com.jaldeza.system.ObjectsDifference;
import com.jaldeza.system.db.JPA;
import com.jaldeza.system.db.dao.JournalDAO;
import com.jaldeza.system.db.dto.SystemJournal;
import com.jaldeza.system.utils.JSFUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.faces.component.UINamingContainer;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Компонента за преглед на обекта към даден журнал.
 * Атрибути:
 * <pre>
 *  * Обковни атрибути:
 * 		idObj - идентификатор на обект
 *      codeObj - код на обект
 * </pre>
 * 
 */
@SuppressWarnings({ "unused" })
public abstract class CompObjAuditSys extends UINamingContainer {

	// Keys under which the history, tree root, selected entry and compare flag are stored in the
	// StateHelper.
	private enum PropertyKeys {
		DOCHISTORY, ROOTEVENT, SELECTEDEVENT,COMPAREEVENT;
	}

	private static final Logger LOGGER = LoggerFactory
			.getLogger(CompObjAuditSys.class);

	private BaseUserData userData = null;
	private BaseSystemData systemData = null;

	private TimeZone timeZone = TimeZone.getDefault();

	/**
	 * Инициализация на компонентата.
	 *         
	 */
	public void initObjAudit() {
		LOGGER.debug(">>>> initObjAudit");

		try {
			// Both attributes are cast straight to Long, so any other type fails the cast and ends
			// in the catch below.
			Long idObj = (Long) getAttributes().get("idObj");
			Long codeObj = (Long) getAttributes().get("codeObj");

			// The order of these rows matters to findPreviousEvent.
			List<SystemJournal> docHistoryTmp = new JournalDAO().getEvents(idObj, codeObj);
            LOGGER.info("Found " + docHistoryTmp.size() + " rows");
			setDocHistory(docHistoryTmp);
			// A fresh empty tree and no selection, so nothing from an earlier object stays shown.
			setRootEvent(new DefaultTreeNode());
			setSelectedEvent(null);
		} catch (Exception e) {
			LOGGER.error("Грешка при извличане на данни от журнала", e);
			return;
		}finally{
			// Runs on success and on failure alike, so the connection is released even after the
			// return in the catch.
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Събитие при избор на ред.
	 * @param event Събитие
	 */
	public void onRowSelect(SelectEvent<SystemJournal> event) {
		LOGGER.debug(">>>> onRowSelect");
		setSelectedEvent(event.getObject());

		SystemJournal currentEventTmp = getSelectedEvent();
		SystemJournal previousEventTmp = null;

		// Cleared before the action check, so an unsupported action leaves an empty tree rather
		// than the last comparison.
		setRootEvent(new DefaultTreeNode());

		// Only action codes 1, 2, 3, 11, 12 and 14 are compared; any other code returns here with
		// the compare flag unchanged.
		if (currentEventTmp.getCodeAction() != 3
				&& currentEventTmp.getCodeAction() != 1
				&& currentEventTmp.getCodeAction() != 2
				&& currentEventTmp.getCodeAction() != 11
				&& currentEventTmp.getCodeAction() != 12
				&& currentEventTmp.getCodeAction() != 14) {
			return;
		}

		setCompareEvent(true);
		// дали е EVENT_ACTIONS.EVENT_ACTION_DELETE / EVENT_ACTIONS.EVENT_ACTION_DRAFT_DELETE
		// / EVENT_ACTIONS.EVENT_ACTION_DELETED 
		if (currentEventTmp.getCodeAction() == 3
				|| currentEventTmp.getCodeAction() == 11
				|| currentEventTmp.getCodeAction() == 12) {
			// The selected entry becomes the old side and the new side is null, and this is the
			// only case that sets the flag to false.
			previousEventTmp = currentEventTmp;
			currentEventTmp = null;
			setCompareEvent(false);
		} else if (currentEventTmp.getCodeAction() != 1) {
			previousEventTmp = findPreviousEvent(currentEventTmp.getId(),
					currentEventTmp.getCodeObject(),
					currentEventTmp.getIdObject());
		}

		// Either argument may be null: current for codes 3, 11 and 12, previous for code 1 or when
		// no earlier entry is found.
		List<ObjectsDifference> diffs = loadCurrentDiff(currentEventTmp, previousEventTmp);
		setRootEvent(new DefaultTreeNode());
		if (diffs
				.size() > 0) {
			// The root holds an empty ObjectsDifference and has no parent; loadTree hangs each
			// difference under it.
			setRootEvent(new DefaultTreeNode(new ObjectsDifference(), null));
			loadTree(diffs
					, getRootEvent());
		}
	}
	/**
	 * Зарежда анализа на текущо състояние на обекта.
	 * @param currentEventTmp текущо събитие
	 * @param previousEventTmp предходно
	 * @return списъка с анализи.
	 */
	public List<ObjectsDifference> loadCurrentDiff(SystemJournal currentEventTmp,SystemJournal previousEventTmp)
	{
		// Returns an empty list in this class, so onRowSelect builds no tree unless a subclass
		// overrides this method.
		return new ArrayList<ObjectsDifference>();
	}
	
	
	/**
	 * Зарежда дърво на разликите.
	 * @param compared сравнение
	 * @param treeNode възел.
	 */
	private void loadTree(List<ObjectsDifference> compared,
			TreeNode treeNode) {

		// Walks the list depth first: each difference becomes a child of treeNode, and one with
		// nested differences is expanded and filled by recursion.
		Iterator<ObjectsDifference> iterator = compared
				.iterator();
		while (iterator.hasNext()) {
			ObjectsDifference objectsDifference = iterator
					.next();
			DefaultTreeNode currentTreeNode = new DefaultTreeNode(objectsDifference, treeNode);

			if (objectsDifference.getCoplexDif() != null
					&& !objectsDifference.getCoplexDif().isEmpty()
					&& objectsDifference.getCoplexDif()
							.size() > 0) {
				currentTreeNode.setExpanded(true);
				loadTree(objectsDifference.getCoplexDif(), currentTreeNode);
			}
		}
	}
	/**
	 * Търси най близкото минало събитие.
	 * @param id Идентификатор на събитие.
	 * @param codeObject код на обект
	 * @param idObject ид на обект.
	 * @return SystemJournal
	 */
	private SystemJournal findPreviousEvent(Long id, Long codeObject, Long idObject) {
		SystemJournal pEvent = null;
		try{
		// Expects the history sorted by ascending id: it keeps the last matching entry below id
		// and stops at the first id equal or higher. Example: ids 5, 8, 12 with 12 selected, where
		// 5 and 8 share its object and carry XML, returns a clone of 8; with no match it returns
		// null.
		for (int i = 0; i < getDocHistory().size(); i++) {
			SystemJournal systemJournal = getDocHistory()
					.get(i);
			if (systemJournal.getId() < id && systemJournal.getCodeObject().equals(codeObject) && systemJournal.getIdObject().equals(idObject)
					&& systemJournal.getObjectXml() != null
					&& !systemJournal.getObjectXml().isEmpty()) {
				pEvent = (SystemJournal) systemJournal.clone();
			} else if (systemJournal.getId() >= id) {
				break;
			}
		}
		}catch (CloneNotSupportedException e){
			LOGGER.error("", e);
			e.printStackTrace();
		}
		return pEvent;
	}

	public List<SystemJournal> getDocHistory() {
		return (List<SystemJournal>) getStateHelper().eval(
				PropertyKeys.DOCHISTORY, null);
	}

	public void setDocHistory(List<SystemJournal> docHistory) {
		getStateHelper().put(PropertyKeys.DOCHISTORY, docHistory);
	}

	public TreeNode getRootEvent() {
		return (TreeNode) getStateHelper().eval(PropertyKeys.ROOTEVENT, null);
	}

	public void setRootEvent(TreeNode rootEvent) {
		getStateHelper().put(PropertyKeys.ROOTEVENT, rootEvent);
	}

	public void setSelectedEvent(SystemJournal selectedEvent) {
		getStateHelper().put(PropertyKeys.SELECTEDEVENT, selectedEvent);
	}

	public SystemJournal getSelectedEvent() {
		return (SystemJournal) getStateHelper().eval(
				PropertyKeys.SELECTEDEVENT, null);
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	protected BaseSystemData getSystemData() {
		// Looked up once by managed bean name, then cached in the field for later calls.
		if (systemData == null) {
			systemData = (BaseSystemData) JSFUtils
					.getManagedBean("systemData");
		}
		return systemData;
	}

	private BaseUserData getUserData() {
		if (userData == null) {
			userData = (BaseUserData) JSFUtils.getManagedBean("userData");
		}
		return userData;
	}
	/**
	 * Езиков идентификатор. Винаги е 1.
	 * @return Езиков идентификатор.
	 */
	public Integer getLang() {
		return 1;
	}
	/**
	 * Дали сравнението е успешно.
	 * @return true / false
	 */
	public boolean isCompareEvent() {
		return (boolean)getStateHelper().eval(PropertyKeys.COMPAREEVENT, false);
	}

	/**
	 * Задава дали сравнението е успешно.
	 * @param compareEvent true / false
	 */
	public void setCompareEvent(boolean compareEvent) {
		getStateHelper().put(PropertyKeys.COMPAREEVENT, compareEvent);
	}
	
	/**
	 * Изкарва детайлите по XML.
	 * 
	 * @param spr Спецификация
	 * @param sd Системни класове
	 * @param dat Дата
	 * @return Разлики
	 */
	protected List<ObjectsDifference> convertSprObjectToDifferences(
			SprObject spr, BaseSystemData sd, Date dat) {
		List<ObjectsDifference> diffs = new ArrayList<>();

		// A nameless attribute becomes a node named after its nested object, with children from
		// recursion, or is skipped when it has no object.
		for (SprAttributes attr : spr.getAttributes()) {
			if (attr.getNameAttr() == null) {
				if (attr.getObject() != null) {
					ObjectsDifference odiff = new ObjectsDifference();
					odiff.setFieldName(attr.getObject().getNameObject());
					odiff.setCoplexDif(convertSprObjectToDifferences(
							attr.getObject(), sd, dat));
					diffs.add(odiff);
				}
				continue;
			}
			ObjectsDifference diff = new ObjectsDifference();
			diff.setFieldName(attr.getNameAttr());
			// One value goes straight into oldVal; otherwise each value becomes a child node, so
			// values a and b give a node with two children. With no values the loop adds nothing.
			if (attr.getValues().size() == 1) {
				diff.setOldVal(attr.getValues().get(0).toString(sd, dat));
			} else {
				for (SprValues val : attr.getValues()) {
					ObjectsDifference diffVal = new ObjectsDifference();
					diffVal.setOldVal(val.toString(sd, dat));
					diff.getCoplexDif().add(diffVal);
				}
			}
			diffs.add(diff);
		}

		return diffs;
	}
}
