package com.jaldeza.indexui.navigation;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Map;
import java.util.Stack;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Клас, описващ данните от сесията за позиция в страниците
 * </p>
 * 
 */
@ManagedBean(name = "navigationSessionDataHolder")
@SessionScoped
public class NavigationDataHolder  implements Serializable{
	 
	private static final long serialVersionUID = 8439471667204583194L;
	final static Logger LOGGER = LoggerFactory.getLogger(NavigationDataHolder.class);

	/**
	 * Session-wide history of visited pages, oldest at the bottom.
	 */
	private Stack<NavigationData> returnPageList = new Stack<NavigationData>();

	/**
	 * Метод, използван за краткото съхранение данни за новата страница
	 * @param actionMethodName Action Method Name
	 * @param actionName  Action Name
	 * @param viewId  Страница
	 */
	public synchronized void recordNavigation( String actionMethodName, String actionName, String viewId, UIViewRoot viewRoot) {
	
        if(LOGGER.isDebugEnabled()) {
        	LOGGER.debug("RecordNavigation:");
        	LOGGER.debug("actionMethodName=" + actionMethodName);
        	LOGGER.debug("actionName      =" + actionName);
        	LOGGER.debug("viewId          =" + viewId);
        }
    	
		// The "@ADD@" marker in either name forces a new entry. The marker is then removed from
		// the stored names.
		if ((actionMethodName != null && actionMethodName.contains("@ADD@"))||(actionName != null && actionName.contains("@ADD@"))) {
			/* Изрично поискано добавяне на нов елемент в стека */
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Found @ADD@. Add element!!!");
			}
			actionMethodName = actionMethodName != null ? actionMethodName.replace("@ADD@", "") : null ;
			actionName       = actionName != null ?actionName.replace("@ADD@", "")               : null ;
			
		} else {
			// Without the marker, a page equal to the top is replaced rather than stacked, so
			// repeated requests for one view do not grow the history.
			if(returnPageList != null && !returnPageList.isEmpty() && returnPageList.lastElement().getViewId().compareTo(viewId) == 0){
				//Премахваме последния елемент, за да бъде заменен от новия
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("not found @ADD@. No add element!!!");
					LOGGER.debug("POP LastElement" + returnPageList.lastElement().getViewId());
					LOGGER.debug("Before POP Size="+returnPageList.size());
				}
				
				returnPageList.pop();
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("After POP Size="+returnPageList.size());
				}
			}			
		}
		
		// These params let Navigation.goTo rebuild the page URL.
		Map<String, String> paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		ArrayList<String> params = new ArrayList<String>();
		try {
			for (Map.Entry<String, String> param : paramMap.entrySet()) {

				String pk = param.getKey();

				// Only the text after the last ':' is kept. A key without it stays whole, because
				// lastIndexOf returns -1.
				String paramname  = pk.substring(pk.lastIndexOf(':') + 1);
				String paramvalue  = param.getValue();

				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Parameter:"+paramname+"="+paramvalue);
				}
				
				if (paramname.equals("javax.faces.ViewState")) {
					params.add(paramname + "=" + URLEncoder.encode(paramvalue, "UTF-8"));
				}

				// With no action method, every request parameter is stored. Otherwise only the
				// view state is stored. The view state is stored once either way.
				if (actionMethodName == null && !paramname.equals("javax.faces.ViewState")) {
					params.add(paramname + "=" + URLEncoder.encode(paramvalue, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(),e);	
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);	
		}
		if(returnPageList != null){
			LOGGER.debug("PUSH element in stack: actionMethodName="+actionMethodName+", actionName="+actionName+", viewId="+viewId+", parms.size="+params);
			// The index is the size before the push, which is the new entry's position.
			// getViewMap(true) creates the map if it is absent.
			returnPageList.push(new NavigationData(actionMethodName, actionName, viewId, viewRoot, returnPageList.size(), params, viewRoot.getViewMap(true)));
		}else{
			LOGGER.debug("returnPageList is null. NO Push element.");
		}
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("pages in stack:"+returnPageList.size());
		}		
		return;
	}

	/**
	 * Метод, използван за извличане на последните данни от навигацията.
	 * 
	 * @return последният запис, премахнат от стека, или null при празен стек
	 */
	public NavigationData getLastRecordedNavigationData() {
			
		NavigationData lastNavigationData = null;	
		try {
			// This removes the entry as well as returning it. An empty stack is logged, and null
			// is returned.
			lastNavigationData = returnPageList.pop();
		} catch (EmptyStackException emptyStackException) {
			LOGGER.error(emptyStackException.getMessage(),emptyStackException);
		}		
		return lastNavigationData;
	}

	/**
	 * This is the live stack; Navigation pops from it directly.
	 */
	public Stack<NavigationData> getPageList() {
		return returnPageList;
	}

}
