/*
 * Intercepts JSF navigation to keep a page history and to step back through it. handleNavigation
 * looks for marker substrings in the outcome: "@backToPrev@" and "@backToPrevUnique@" restore
 * saved views from the NavigationDataHolder bean without calling the base handler. Other outcomes
 * may be recorded, then go to the wrapped handler with "@clear@" or "@NO@" removed.
 * navigateToPreviousPageUnique repeats navigateToPreviousPage until a target view id comes back.
 * The navigation-case lookups forward to the base handler when it is configurable.
 */
package com.jaldeza.indexui.navigation;

import com.jaldeza.system.utils.JSFUtils;

import java.util.Map;
import java.util.Set;

import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.NavigationCase;
import javax.faces.application.NavigationHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomNavigationHandler extends ConfigurableNavigationHandler {

    static final Logger LOGGER = LoggerFactory.getLogger(CustomNavigationHandler.class);

    /**
     * Handles every outcome the back markers do not consume, and supplies the navigation cases.
     */
    protected NavigationHandler baseHandler;

    public CustomNavigationHandler(NavigationHandler baseHandler) {
        this.baseHandler = baseHandler;
    }

    // Функция за намиране на managedbean
    private Object getManagedBean(String managedBeanName, Class className) {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context, "#{" + "beanName" + "}", className);
    }

    @Override
    public void handleNavigation(FacesContext facesContext, String actionMethod, String actionName) {
        if (LOGGER.isDebugEnabled()) {
            if (facesContext == null) {
                LOGGER.debug("FacesContext is NULL");
            } else {
                LOGGER.debug("FacesContext is NOT NULL");
            }
            LOGGER.debug("actionMethod =" + actionMethod);
            LOGGER.debug("actionName   =" + actionName);

            LOGGER.debug("isPostback:" + JSFUtils.isPostback());
        }
        try {
            // The root comes from FacesContext.getCurrentInstance(), not the parameter. With no
            // view root nothing happens at all: the history is untouched and the base handler is
            // not called.
            UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
            if (viewRoot != null) {
                String viewId = viewRoot.getViewId();
                NavigationDataHolder navigationalDataHolder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
                // The two back markers are tested separately, so an outcome holding both steps
                // back once and then runs the unique walk. Back navigation swaps the view root
                // directly and never reaches baseHandler.
                if (actionName != null && (actionName.indexOf("@backToPrev@") > -1 || actionName.indexOf("@backToPrevUnique@") > -1)) {
                    if (actionName.indexOf("@backToPrev@") > -1) {
                        navigateToPreviousPage(facesContext, viewRoot, navigationalDataHolder);
                    }

                    if (actionName.indexOf("@backToPrevUnique@") > -1) {
                        navigateToPreviousPageUnique(facesContext, viewRoot, navigationalDataHolder);
                    }
                } else {
                    // Only one branch applies, and "@clear@" is checked before "@NO@". Outcomes
                    // with either marker, and "#{navigation.goTo}" actions, are not recorded;
                    // every other action is recorded with the current view id first. For example,
                    // "list@clear@" empties the history and navigates on "list".
                    if (actionName != null && actionName.indexOf("@clear@") > -1) {
                        actionName = actionName.replace("@clear@", "");
                        navigationalDataHolder.getPageList().clear();
                    } else if (actionName != null && actionName.indexOf("@NO@") > -1) {
                        actionName = actionName.replace("@NO@", "");
                    } else if (actionMethod != null && "#{navigation.goTo}".equals(actionMethod)) {
                        LOGGER.debug("da ne prawi nisho");
                    } else {
                        LOGGER.debug("Go to record page");
                        navigationalDataHolder.recordNavigation(actionMethod, actionName, viewId, viewRoot);
                    }
                    LOGGER.debug("1111");
                    baseHandler.handleNavigation(facesContext, actionMethod, actionName);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, for example a missing holder bean dereferenced above,
            // and navigation then silently does not happen.
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void navigateToPreviousPage(FacesContext facesContext, UIViewRoot viewRoot, NavigationDataHolder navigationalDataHolder
    ) {
        // The saved root becomes the current one and the old root takes the saved view id. The new
        // root's view map is then replaced wholesale by the saved map.
        NavigationData navigationData = navigationalDataHolder.getLastRecordedNavigationData();
        facesContext.setViewRoot(navigationData.getViewRoot());
        viewRoot.setViewId(navigationData.getViewId());
        facesContext.getViewRoot().getViewMap().clear();
        facesContext.getViewRoot().getViewMap().putAll(navigationData.getViewMap());
    }

    private void navigateToPreviousPageUnique(FacesContext facesContext, UIViewRoot viewRoot, NavigationDataHolder navigationalDataHolder
    ) {

        String currentId = "@#$%";
        // The loop stops once the restored id is "/FormInquiry.xhtml" or the history is used up.
        // The sentinel only forces the first step.
        while ((currentId.equals("@#$%") || !currentId.equals("/FormInquiry.xhtml")) && !navigationalDataHolder.getPageList().isEmpty()) {
            // viewRoot is the original root, whose id navigateToPreviousPage has just overwritten,
            // so reading it gives the id that was restored.
            navigateToPreviousPage(facesContext, viewRoot, navigationalDataHolder);
            currentId = viewRoot.getViewId();
        }

    }

    @Override
    public NavigationCase getNavigationCase(FacesContext context,
            String fromAction,
            String outcome) {

        LOGGER.debug("getNavigationCase(fromAction=" + fromAction + ",outcome=" + outcome + ")");
        // With a base handler that is not configurable, null is returned rather than an empty
        // result. getNavigationCases below does the same.
        if (baseHandler instanceof ConfigurableNavigationHandler) {
            return ((ConfigurableNavigationHandler) baseHandler).getNavigationCase(context, fromAction, outcome);
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Set<NavigationCase>> getNavigationCases() {
        LOGGER.debug("getNavigationCases");
        if (baseHandler instanceof ConfigurableNavigationHandler) {
            return ((ConfigurableNavigationHandler) baseHandler).getNavigationCases();
        } else {
            return null;
        }
    }

}
