/*
 * View-scoped bean that takes the user out of the application. handleNavigation ends the current
 * HTTP session and redirects the browser to the given address; if that fails, it shows a localized
 * error message. getUserData fetches the "userData" managed bean through JSFUtils.
 */
package com.jaldeza.indexui.navigation;

import com.jaldeza.system.BaseBean;
import com.jaldeza.system.BaseUserData;
import com.jaldeza.system.exceptions.ObjectNotFoundException;
import com.jaldeza.system.utils.JSFUtils;

import java.io.Serializable;
import java.util.Enumeration;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@ManagedBean(name = "moduleNavigationBean")
@ViewScoped
public class ModuleNavigationBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1793084965779765797L;

    public final void handleNavigation(String url) {
        try {
            // Токен от текущата сесия
            String currentToken = "";
            // getSession(false) never creates a session, so when none exists the redirect still
            // happens, just without invalidation.
            HttpSession session = (HttpSession) JSFUtils.getFacesContext().getExternalContext().getSession(false);
            if (session != null) {
                Enumeration<String> attributes = session.getAttributeNames();
                while (attributes.hasMoreElements()) {
                    String nextElement = attributes.nextElement();
                    if ("token".equals(nextElement)) {
                        currentToken = (String) session.getAttribute(nextElement);
                    }
                }
                // Invalidation drops every session attribute, so anything read from the session
                // must be read before this line.
                session.invalidate();
            }
            // Пренасочваме към подадения адрес
            HttpServletResponse servletResponse = (HttpServletResponse) JSFUtils.getFacesContext().getExternalContext().getResponse();
            servletResponse.sendRedirect(url);
            // The redirect is the whole response: JSF must not go on to render the view.
            JSFUtils.getFacesContext().responseComplete();
            return;
        } catch (Exception e) {
            // No failure propagates, for example sendRedirect on an already committed response.
            // Instead the "navigation.fail" text from the "beanMessages" bundle is shown.
            JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, getMessageResourceString("beanMessages", "navigation.fail"));
        }
    }
    
    /**
     * The bean is looked up by name on each call and cast, so a "userData" bean of another type
     * throws ClassCastException here.
     */
    protected BaseUserData getUserData() throws ObjectNotFoundException {
        return ((BaseUserData) JSFUtils.getManagedBean("userData"));
    }
}
