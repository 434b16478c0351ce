/*
 * Searches the system journal and shows what a single logged event changed. initData sets a
 * default period and loads two sorted option lists from classifications. actionSearch turns the
 * selected option arrays into code lists, then jResult builds a parameterized SQL query and a
 * matching count query from the filter fields, and a lazy paged model runs them. actionShowDetails
 * loads one journal row, asks the auditComparator bean for differences against another state, and
 * builds a PrimeFaces tree from them. The export hooks add a title and a period line to XLS and
 * PDF output.
 */
package com.jaldeza.indexui.beans;

import com.jaldeza.indexui.CompObjAuditSys;
import com.jaldeza.indexui.customexporter.CustomExpPreProcess;
import com.jaldeza.system.BaseBean;
import com.jaldeza.system.BaseSystemData;
import com.jaldeza.system.BaseUserData;
import com.jaldeza.system.ObjectsDifference;
import com.jaldeza.system.db.dao.JournalDAO;
import com.jaldeza.system.db.dto.SystemClassif;
import com.jaldeza.system.db.dto.SystemJournal;
import com.jaldeza.system.exceptions.DbErrorException;
import com.jaldeza.system.exceptions.ObjectNotFoundException;
import com.jaldeza.system.exceptions.UnexpectedResultException;
import com.jaldeza.system.pagination.LazyDataModelSQL2Array;
import com.jaldeza.system.pagination.SelectMetadata;
import com.jaldeza.system.utils.DateUtils;
import com.jaldeza.system.utils.JSFUtils;
import com.jaldeza.system.utils.SearchUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.primefaces.component.export.PDFOptions;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("journal")
@ViewScoped
public class Journal extends BaseBean implements Serializable {

	private static final long serialVersionUID = 4120060969929938394L;

	private static final Logger LOGGER = LoggerFactory.getLogger(Journal.class);

	/**
	 * When set, jResult filters on this ID alone and ignores every other filter field.
	 */
	private Long journalId;

	/**
	 * Period code passed to DateUtils.calculatePeriod; null means the user entered the dates by
	 * hand.
	 */
	private Long periodR;

	private Date dateFrom;

	private Date dateTo;

	private Long userId;

	private Long objectId;

	/**
	 * Built by actionSearch from selectedActions; null or empty means no action filter.
	 */
	private List<Long> codeActions;

	private List<Long> codeObjects;

	private LazyDataModelSQL2Array resultList;

	private List<SelectItem> objList;

	/**
	 * Raw selections bound to the object-code picker, copied into codeObjects on search.
	 */
	private Long[] selectedObj;

	private List<SelectItem> actionsList;

	private Long[] selectedActions;
	
	private Long selectedId;
	
	private String identObj;
	
	/**
	 * Root of the difference tree; actionShowDetails replaces it on each call.
	 */
	private TreeNode rootEvent = new DefaultTreeNode();
	
	private SystemJournal selectedEvent;
	
	/**
	 * Set to false when the event is shown alone rather than compared with an earlier state.
	 */
	private boolean compareEvent = true;

	private BaseSystemData systemData;

	private BaseUserData userData;

	@PostConstruct
	void initData() {
		// Default period code, also restored by actionClear; changePeriodR turns it into the two
		// dates.
		periodR = 13L;
		changePeriodR();
		try {
			// Both beans must be loaded before createItemsList, which reads them; if any step
			// throws, the error is logged and the later option lists stay null.
			systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
			userData = (BaseUserData) JSFUtils.getManagedBean("userData");
			// Classification 2 feeds the object-code options and 10044 the action-code options.
			objList = createItemsList(2L, (new Date()));
			Collections.sort(objList, comparator);
			actionsList = createItemsList(10044L, (new Date()));
			Collections.sort(actionsList, comparator);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public void actionShowDetails(Long journalId){
		LOGGER.info("actionShowDetails:" + journalId);
		setSelectedId(journalId);
		JournalDAO journalDAO = new JournalDAO();
		SystemJournal currentEventTmp = journalDAO.FindByID(journalId);
		setSelectedEvent(currentEventTmp);
		SystemJournal previousEventTmp = null;
		setRootEvent(new DefaultTreeNode());
		// Only action codes 1, 2, 3, 11, 12 and 14 build a tree; any other code leaves an empty
		// root.
		if(currentEventTmp.getCodeAction() == 3 || currentEventTmp.getCodeAction() == 1 || currentEventTmp.getCodeAction() == 2 || 
				currentEventTmp.getCodeAction() == 11 || currentEventTmp.getCodeAction() == 12 || currentEventTmp.getCodeAction() == 14){
			setCompareEvent(true);
			// For codes 3, 11, 12 and 14 the event is passed as the previous state with a null
			// current one, and compareEvent becomes false.
			if(currentEventTmp.getCodeAction() == 3 || currentEventTmp.getCodeAction() ==11 || currentEventTmp.getCodeAction() == 12 || currentEventTmp.getCodeAction() == 14){
				previousEventTmp = currentEventTmp;
				currentEventTmp = null;
				setCompareEvent(false);
			} else if(currentEventTmp.getCodeAction() != 1 && currentEventTmp.getCodeAction() != 12 && currentEventTmp.getCodeAction() != 14){
				try {
					// Looks up an earlier event on the same object, using the event ID, object
					// code and object ID; if the lookup fails, the comparison runs against null.
					previousEventTmp = journalDAO.findPreviousEvent(currentEventTmp.getId().intValue(), currentEventTmp.getCodeObject().intValue(), currentEventTmp.getIdObject().intValue());
				} catch (Exception e) {
					previousEventTmp = null;
				}
			}
			CompObjAuditSys compObjBean = (CompObjAuditSys) JSFUtils.getManagedBean("auditComparator");
			List<ObjectsDifference> diffs = compObjBean.loadCurrentDiff(currentEventTmp, previousEventTmp);
			setRootEvent(new DefaultTreeNode());
			// The root holds an empty ObjectsDifference only when there are differences, so an
			// empty list leaves a bare root.
			if(diffs.size() >0){
				setRootEvent(new DefaultTreeNode(new ObjectsDifference(), null));
				loadTree(diffs, rootEvent );
			}
		}
	}
	
	/**
	 * Works depth first: each difference becomes a child of treeNode, and nested differences are
	 * expanded and added under their parent.
	 */
	private void loadTree(List<ObjectsDifference> compared, TreeNode treeNode){
	    Iterator<ObjectsDifference> iterator = compared.iterator();
	    while(iterator.hasNext()) {
	      ObjectsDifference objectsDifference = iterator.next();
	      DefaultTreeNode currentTreeNode = new DefaultTreeNode(objectsDifference, treeNode);
	      if (objectsDifference.getCoplexDif() != null && !objectsDifference.getCoplexDif().isEmpty() && objectsDifference.getCoplexDif().size() > 0) {
	    	  currentTreeNode.setExpanded(true);
	    	  loadTree(objectsDifference.getCoplexDif(), currentTreeNode);
	      }
	    }
	}

	public void changePeriodR() {
		if (periodR != null) {
			// calculatePeriod returns the start in slot 0 and the end in slot 1.
			Date[] di = DateUtils.calculatePeriod(periodR);
			setDateFrom(di[0]);
			setDateTo(di[1]);
		} else {
			setDateFrom(null);
			setDateTo(null);
		}
	}

	/**
	 * A hand-edited date clears the period code, so the period picker no longer shows a preset.
	 */
	public void changeDate() {
		setPeriodR(null);
	}

	/**
	 * Restores the default period and drops resultList, so the table stays empty until the next
	 * search.
	 */
	public void actionClear() {
		journalId = null;
		dateFrom = null;
		dateTo = null;
		userId = null;
		objectId = null;
		codeActions = null;
		codeObjects = null;
		periodR = 13L;
		changePeriodR();
		resultList = null;
		selectedObj = null;
		selectedActions = null;
		identObj = null;
	}

	public SelectMetadata jResult() {
		SelectMetadata smd = new SelectMetadata();

		Map<String, Object> params = new HashMap<String, Object>();

		String select = " SELECT  j.ID a0" + ", j.DATE_ACTION a1" + ",  j.ID_USER a2"
				+ ", j.CODE_ACTION a3" + ", j.CODE_OBJECT a4" + ", j.ID_OBJECT a5" + ", j.IDENT_OBJECT a6 ";

		String from = " FROM SYSTEM_JOURNAL j ";

		// "1=1" lets every later condition be appended with a leading AND.
		StringBuilder where = (new StringBuilder(" where 1=1 "));
		
		// The ID takes priority: for journalId 42 the clause is " where 1=1  AND j.ID = :idArg "
		// and only idArg is bound.
		if(journalId != null) {
			where.append(" AND j.ID = :idArg ");
			params.put("idArg", journalId);
		} else {
			if (dateFrom != null) {
				where.append(" AND j.DATE_ACTION >= :dateFrom ");
				// The bounds pass through DateUtils.startDate and endDate before binding rather
				// than being used as typed.
				params.put("dateFrom", DateUtils.startDate(dateFrom));
			}
			if (dateTo != null) {
				where.append(" and j.DATE_ACTION <= :dateTo ");
				params.put("dateTo", DateUtils.endDate(dateTo));
			}
			if (userId != null) {
				where.append(" and j.ID_USER = :userId ");
				params.put("userId", userId);
			}
			// Empty lists are skipped because "in ()" is not valid SQL.
			if (codeActions != null && !codeActions.isEmpty()) {
				where.append(" and j.CODE_ACTION in (:codeActions) ");
				params.put("codeActions", codeActions);
			}
			if (codeObjects != null && !codeObjects.isEmpty()) {
				where.append(" and j.CODE_OBJECT in (:codeObjects) ");
				params.put("codeObjects", codeObjects);
			}
			if (objectId != null) {
				where.append(" and j.ID_OBJECT = :objectId ");
				params.put("objectId", objectId);
			}
			// The normalized text is wrapped in % on both sides and matched against the
			// upper-cased column, so "abc" becomes "%ABC%" and matches anywhere in the identifier.
			String t = SearchUtils.trimToNULL_Upper(identObj);
			if (t != null && !t.isEmpty()) {
				where.append("and upper(j.IDENT_OBJECT) like :identObject ");
				params.put("identObject", "%" + t + "%");
			}
		}
		smd.setSql(select + from + where);
		// The count query reuses the same FROM and WHERE, so the pager's total matches the rows
		// the query returns.
		smd.setSqlCount(" select count(j.ID) " + from + where);
		// One parameter map serves both queries.
		smd.setSqlParameters(params);
		return smd;
	}

	/**
	 * Orders options by label, ignoring case by upper-casing both labels; it is transient, so it
	 * is not serialized with the view-scoped bean.
	 */
	transient Comparator<SelectItem> comparator = new Comparator<SelectItem>() {

		@Override
		public int compare(SelectItem s1, SelectItem s2) {
			return s1.getLabel().toUpperCase().compareTo(s2.getLabel().toUpperCase());
		}
	};

	public void actionSearch() {
		// Both filters are reset first, so an empty selection leaves them null and jResult adds no
		// condition for them.
		setCodeObjects(null);
		if (selectedObj != null && selectedObj.length > 0) {
			List<Long> tmp = new ArrayList<Long>();
			for (Long i : selectedObj) {
				tmp.add(i);
			}
			setCodeObjects(tmp);
		}
		setCodeActions(null);
		if (selectedActions != null && selectedActions.length > 0) {
			List<Long> tmp = new ArrayList<Long>();
			for (Long i : selectedActions) {
				tmp.add(i);
			}
			setCodeActions(tmp);
		}
		SelectMetadata smdJournal = jResult();
		try {
			// "a1 desc" orders newest actions first, by DATE_ACTION. If the model cannot be built,
			// the old result is dropped and the user is told.
			resultList = new LazyDataModelSQL2Array(smdJournal, "a1 desc");
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			resultList = null;
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, "Грешка при работа с базата данни!");
		}

	}

	public void postProcessXLS(Object document) {
		// The title comes from the "labels" bundle under journal.list.
		String title = JSFUtils.getMessageResourceString("labels", "journal.list");
		new CustomExpPreProcess().postProcessXLS(document, title, dopInfoReport(), null, null);
	}

	/**
	 * doplnitelna informacia za izvezdane na rezultati
	 */
	public Object[] dopInfoReport() {
		// Only the first slot is filled, and only when both dates are set; the second slot is
		// always null.
		Object[] dopInf = new Object[2];
		// obekt od 2 elementa redove oznachavashti dvete sekcii
		if (getDateFrom() != null && getDateTo() != null) {
			dopInf[0] = "период: " + DateUtils.printDate(getDateFrom()) + " - " + DateUtils.printDate(getDateTo());
		}

		return dopInf;
	}

	/**
	 * IO errors from the PDF pre-processing are logged, and the export carries on without the
	 * header.
	 */
	public void preProcessPDF(Object document) {
		try {
			String title = JSFUtils.getMessageResourceString("labels", "journal.list");
			new CustomExpPreProcess().preProcessPDF(document, title, dopInfoReport(), null, null);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public PDFOptions pdfOptions() {
		return new CustomExpPreProcess().pdfOptions(null, null, null);
	}

	public Long getJournalId() {
		return journalId;
	}

	public void setJournalId(Long journalId) {
		this.journalId = journalId;
	}

	public Long getPeriodR() {
		return periodR;
	}

	public void setPeriodR(Long periodR) {
		this.periodR = periodR;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public List<Long> getCodeActions() {
		return codeActions;
	}

	public void setCodeActions(List<Long> codeActions) {
		this.codeActions = codeActions;
	}

	public List<Long> getCodeObjects() {
		return codeObjects;
	}

	public void setCodeObjects(List<Long> codeObjects) {
		this.codeObjects = codeObjects;
	}

	public LazyDataModelSQL2Array getResultList() {
		return resultList;
	}

	public void setResultList(LazyDataModelSQL2Array resultList) {
		this.resultList = resultList;
	}

	public List<SelectItem> getObjList() {
		return objList;
	}

	public void setObjList(List<SelectItem> objList) {
		this.objList = objList;
	}

	public Long[] getSelectedObj() {
		return selectedObj;
	}

	public void setSelectedObj(Long[] selectedObj) {
		this.selectedObj = selectedObj;
	}

	public List<SelectItem> getActionsList() {
		return actionsList;
	}

	public void setActionsList(List<SelectItem> actionsList) {
		this.actionsList = actionsList;
	}

	public Long[] getSelectedActions() {
		return selectedActions;
	}

	public void setSelectedActions(Long[] selectedActions) {
		this.selectedActions = selectedActions;
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public Long getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(Long selectedId) {
		this.selectedId = selectedId;
	}

	public TreeNode getRootEvent() {
		return rootEvent;
	}

	public void setRootEvent(TreeNode rootEvent) {
		this.rootEvent = rootEvent;
	}

	public SystemJournal getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(SystemJournal selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	public String getIdentObj() {
		return identObj;
	}

	public void setIdentObj(String identObj) {
		this.identObj = identObj;
	}

	public boolean isCompareEvent() {
		return compareEvent;
	}

	public void setCompareEvent(boolean compareEvent) {
		this.compareEvent = compareEvent;
	}
	
	/**
	 * Depends on systemData and userData, so it works only after initData has set them; an option
	 * gets a description only when dopInfo is not blank.
	 */
	public List<SelectItem> createItemsList(long codeClassif, Date date) throws DbErrorException, UnexpectedResultException {
		List<SystemClassif> list = systemData.getSysClassification(codeClassif, date, getCurrentLang(), userData.getUserId());
		List<SelectItem> items = new ArrayList<SelectItem>(list.size());
		for (SystemClassif x : list) {
			if (x.getDopInfo() == null || x.getDopInfo().trim().isEmpty()) {
				items.add(new SelectItem(x.getCode(), x.getTekst()));
			} else {
				items.add(new SelectItem(x.getCode(), x.getTekst(), x.getDopInfo()));
			}
		}
		return items;
	}
	
	/**
	 * Returns the bean cached by initData, which is null if that lookup failed.
	 */
	@Override
	protected BaseUserData getUserData() throws ObjectNotFoundException {
		return userData;
	}

}
