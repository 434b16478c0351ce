/*
 * Builds the breadcrumb path and moves back through it, using the page stack held by the session
 * bean "navigationSessionDataHolder". getNavPath copies that stack into NavPath entries, labelled
 * from the "navTexts" bundle, and makes the current view the last, non-link entry. goTo pops the
 * shared stack down to the chosen index, restores that page's saved view root and view map, and
 * then redirects to its URL with the stored parameters. removePath trims the same stack without
 * redirecting.
 */
package com.jaldeza.indexui.navigation;

import com.jaldeza.system.BaseBean;
import com.jaldeza.system.BaseUserData;
import com.jaldeza.system.exceptions.ObjectNotFoundException;
import com.jaldeza.system.utils.JSFUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Използва се за достъп до данните от сесията за позиция в страниците
 * </p>
 * 
 */
@ManagedBean(name = "navigation")
@RequestScoped
public class Navigation extends BaseBean {
	
	private static final long serialVersionUID = 5557781746942823551L;
	final static Logger LOGGER = LoggerFactory.getLogger(Navigation.class);
	
	/**
	 * Resolved once, when the bean is created, so a FacesContext must exist at that point.
	 */
	ResourceBundle bundle = JSFUtils.getFacesContext().getApplication().getResourceBundle(JSFUtils.getFacesContext(),"navTexts");
	

	/**
	 * Клас, използван за елементите на пътя
	 * 
	 */
	public static class NavPath {
		private String text;
		private int indexP;
		private boolean link = true;
		private String viewId;

		public NavPath(String text, int index, boolean link, String viewId) {
			this.text = text;
			this.indexP = index;
			this.link = link;
			this.viewId = viewId;
		}

		public String getViewId() {
			return viewId;
		}

		public void setLink(boolean link) {
			this.link = link;
		}

		public boolean isLink() {
			return link;
		}

		public String getText() {
			return text;
		}

		public int getIndexP() {
			return indexP;
		}		
	}
	
	/**
	 * Falls back to the key itself whenever the lookup throws a runtime exception, such as a
	 * missing key, so a view id with no label shows as the raw id.
	 */
	public String getPageText(String key){
		String text = key;
		try {
			text = bundle.getString(key);
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("TEXT is:" + text);
			}
		} catch (RuntimeException e) {
		}
		return text;
	}

	/**
	 * Връща пътя в приложението, подреден от началото до края
	 */
	public List<NavPath> getNavPath() {
		LOGGER.debug("");
		List<NavPath> path = new ArrayList<NavPath>();
		NavigationDataHolder dataHolder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
		if (dataHolder != null) {
			Stack<NavigationData> pages = dataHolder.getPageList();

			// Locks the stack while it is copied, so the path is built from one consistent
			// snapshot.
			synchronized (pages) {
				for (NavigationData pageData : pages) {
					path.add(new NavPath(getPageText(pageData.getViewId()), pageData.getIndexInStack(), true, pageData.getViewId()));
				}
			}
		} else {
			LOGGER.debug("Стека със страници е NULL!!!");
		}
		// If the top stack entry is the current view, it just loses its link. Otherwise the
		// current view is appended as a non-link with index 0. With stack [a,b] and current view b
		// the result is a, b(no link); with current view c it is a, b, c(no link).
		if (!path.isEmpty() && JSFUtils.getFacesContext().getViewRoot().getViewId().compareTo(path.get(path.size() - 1).getViewId()) == 0) {
			LOGGER.debug("11111111111");
			path.get(path.size() - 1).setLink(false);
		} else {
			path.add(new NavPath(getPageText(JSFUtils.getFacesContext().getViewRoot().getViewId()), 0, false,JSFUtils.getFacesContext().getViewRoot().getViewId()));
			LOGGER.debug("2222222222");
		}
		return path;

	}

	/**
	 * Връщане един елемент назад
	 */
	public void goBack() {
		// The size counts the current page, so size-2 points at the previous entry. For stack
		// [a,b] and current view c, size is 3 and goTo("1") returns to b. A size of 1 does
		// nothing.
		int size = getNavPath().size();
		if (size - 1 > 0) {
			goTo(String.valueOf(size - 2));
		}
	}

	/**
	 * Отиване до страница от параметър
	 */
	public String goTo() {
		String toViewIdIndex = JSFUtils.getRequestParameter("toViewIdIndex");
		if (toViewIdIndex != null && toViewIdIndex.trim().length() != 0) {
			return goTo(toViewIdIndex);
		}
		return null;
	}

	/**
	 * Отиване до страница с подадена като параметър позиция в стека
	 */
	public String goTo(String toViewIdIndex) {
		
		if (toViewIdIndex == null || toViewIdIndex.trim().length() == 0) {
			return null;
		}
		
		if (toViewIdIndex != null && toViewIdIndex.trim().length() != 0) {
			NavigationDataHolder dataHolder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
			if (dataHolder == null) {
				LOGGER.debug("dataHolder is NULL");
			}

			if (dataHolder != null) {
				Stack<NavigationData> stackPath = dataHolder.getPageList();
				// A non-numeric index throws NumberFormatException here. An index outside the
				// stack skips navigation and returns null.
				if (Integer.parseInt(toViewIdIndex) >= 0 && stackPath.size() > Integer.parseInt(toViewIdIndex)) {
					// Pops until the target is on top. With index 1 and size 4, two entries are
					// popped and size 2 remains.
					while (stackPath.size() > Integer.parseInt(toViewIdIndex) + 1) {
						stackPath.pop();
					}

					NavigationData nd = stackPath.get(Integer.parseInt(toViewIdIndex));
					StringBuilder sbUrl = new StringBuilder();
					sbUrl.append(JSFUtils.getFacesContext().getApplication().getViewHandler().getActionURL(JSFUtils.getFacesContext(), nd.getViewId()));
					if(LOGGER.isDebugEnabled()) {
						LOGGER.debug("URL"+sbUrl.toString());
						LOGGER.debug("parms size"+nd.getParams().size());
					}
					
					if (!nd.getParams().isEmpty()) {
						List<String> params = nd.getParams();
						if(LOGGER.isDebugEnabled()) {
							LOGGER.debug("Teest parms "+nd.getParams());
						}
						// The first parameter gets "?" and the rest get "&": ["a=1","b=2"] gives
						// url?a=1&b=2.
						for (int i = 0; i < params.size(); i++) {
							sbUrl.append(i == 0 ? "?" : "&").append(params.get(i));
						}
					}
					
					String url = sbUrl.toString();
					try {
						//Възстановява запазения view root на страницата
						FacesContext.getCurrentInstance().setViewRoot(nd.getViewRoot());
						//Възстановява запазените стойности във viewMap
						FacesContext.getCurrentInstance().getViewRoot().getViewMap().clear();
						FacesContext.getCurrentInstance().getViewRoot().getViewMap().putAll(nd.getViewMap());
						// An IOException from the redirect is only logged. The stack has already
						// been trimmed at that point.
						JSFUtils.getFacesContext().getExternalContext().redirect(url);
					
					} catch (IOException e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
			return null;			
		}
		return null;		
	}

	protected BaseUserData getUserData() throws ObjectNotFoundException {
		return null;
	}

	/**
	 * Метод, използван за премахване на страниците от стека над подадения индекс
	 * 
	 * @param index брой страници, които остават в стека
	 */
	public void removePath(int index) {
		NavigationDataHolder dataHolder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");

		if (dataHolder != null) {
			Stack<NavigationData> stackPath = dataHolder.getPageList();
			// The index is the number of entries kept, so 0 empties the stack.
			while (stackPath.size() > index) {
				stackPath.pop();
			}

		}

	}

}
