package com.jaldeza.indexui.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIViewRoot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Данни, описващи отделна страница в навигацията
 */
public class NavigationData implements Serializable {
	
	/**
	 * One page on the navigation stack. The view root is kept by reference, while the view map is
	 * copied.
	 */
	private static final long serialVersionUID = 3144053747256812237L;
	
	final static Logger LOGGER = LoggerFactory.getLogger(NavigationData.class);
	
	private String actionMethodName;
	private String actionName;
	private String viewId;
	private UIViewRoot viewRoot;
	private Map<String, Object> viewMap;
	/**
	 * Stack size at the moment this entry was pushed, which equals its position in the stack.
	 */
	private int indexInStack;
	private List<String> params;

	@SuppressWarnings("unused")
	private NavigationData() {
		// Предотвратява създаване на данни за страница по друг начин
	}

	/**
	 * Конструктор за клас, предназначен за инициализиране на обект.
	 * 
	 * @param actionMethodName
	 *            метод, който изпраща заявката за използване на страницата
	 * @param actionName
	 *            действие, което изпраща заявката за използване на страницата
	 * @param viewId
	 *            Страница
	 * @param viewRoot
	 *            View root на страница
	 * @param indexInStack
	 *            Индекс в стека
	 * @param viewMap
	 *            Стойности от viewMap, които се копират
	 */
	public NavigationData(String actionMethodName, String actionName, String viewId, UIViewRoot viewRoot, int indexInStack, Map<String, Object> viewMap) {
		this.actionMethodName = actionMethodName;
		this.actionName = actionName;
		this.viewId = viewId;
		this.viewRoot = viewRoot;
		this.indexInStack = indexInStack;
		this.params = new ArrayList<>();
		// The copy keeps later changes to the live view map out of the stored snapshot. A null
		// viewMap makes putAll throw NullPointerException.
		this.viewMap = new HashMap<>();
		this.viewMap.clear();
		this.viewMap.putAll(viewMap);

	}

	/**
	 * Конструктор за клас, предназначен за инициализиране на обект, с параметри на заявката.
	 */
	public NavigationData(String actionMethodName, String actionName, String viewId, UIViewRoot viewRoot, int indexInStack, List<String> params, Map<String, Object> viewMap) {
		this.actionMethodName = actionMethodName;
		this.actionName = actionName;
		this.viewId = viewId;
		this.viewRoot = viewRoot;
		this.indexInStack = indexInStack;
		// Params are kept by reference. The other constructor starts them empty.
		this.params = params;
		this.viewMap = new HashMap<>();
		this.viewMap.clear();
		this.viewMap.putAll(viewMap);

	}

	/**
	 * Метод, предназначен за връщане на името на метода за въвеждане на страницата
	 */
	public String getActionMethodName() {
		return actionMethodName;
	}

	/**
	 * Метод, предназначен за връщане името на действието за въвеждане на страницата
	 */
	public String getActionName() {
		return actionName;
	}

	public String getViewId() {
		return viewId;
	}

	public UIViewRoot getViewRoot() {
		return viewRoot;
	}

	public int getIndexInStack() {
		return indexInStack;
	}

	public List<String> getParams() {
		if (params == null) {
			LOGGER.debug("getParams and PARAMS is NULL");
		} else {
			LOGGER.debug("getParams and PARAMS NOT NULL");
		}
		return params;
	}

	public void setParams(ArrayList<String> params) {
		if (params == null) {
			LOGGER.debug("setParams and PARAMS is NULL");
		} else {
			LOGGER.debug("setParams and PARAMS NOT NULL");
		}
		this.params = params;
	}

	public Map<String, Object> getViewMap(){
		return viewMap;
	}
	
	public void setViewMap(Map<String, Object> viewMap){
		// Stores the given map itself, unlike the constructors, which copy it.
		this.viewMap = viewMap;
	}
}
