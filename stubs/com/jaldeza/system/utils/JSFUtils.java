// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.utils;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Short ways to the current FacesContext.
 */
public final class JSFUtils {

	private JSFUtils() {
	}

	public static FacesContext getFacesContext() {
		return FacesContext.getCurrentInstance();
	}

	/**
	 * The bean of that name, as an EL expression #{name} finds it.
	 */
	public static Object getManagedBean(String name) {
		FacesContext context = getFacesContext();
		return context.getApplication().evaluateExpressionGet(context, "#{" + name + "}", Object.class);
	}

	public static void addGlobalMessage(FacesMessage.Severity severity, String summary) {
		getFacesContext().addMessage(null, new FacesMessage(severity, summary, null));
	}

	/**
	 * The text of key in the resource bundle registered under bundleName.
	 */
	public static String getMessageResourceString(String bundleName, String key) {
		FacesContext context = getFacesContext();
		return context.getApplication().getResourceBundle(context, bundleName).getString(key);
	}

	public static boolean isPostback() {
		return getFacesContext().isPostback();
	}

	public static String getRequestParameter(String name) {
		return getFacesContext().getExternalContext().getRequestParameterMap().get(name);
	}
}
