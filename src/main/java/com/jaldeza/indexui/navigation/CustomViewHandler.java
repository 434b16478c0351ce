/*
 * Wraps the default JSF view handler so that each rendered view is logged and recorded in the
 * navigation history before it renders. The URL methods pass straight through to the wrapped
 * handler, two of them with a debug line. renderView is the only method with its own behaviour: it
 * logs the request parameters, records the view with NavigationDataHolder and then lets the
 * wrapped handler render.
 */
package com.jaldeza.indexui.navigation;

import com.jaldeza.system.utils.JSFUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomViewHandler extends ViewHandlerWrapper {

    static final Logger LOGGER = LoggerFactory.getLogger(CustomViewHandler.class);

    private ViewHandler defaultViewHandler = null;

    public CustomViewHandler() {
        LOGGER.debug("CustomViewHandler default construct");
    }

    public CustomViewHandler(ViewHandler defaultViewHandler) {
        LOGGER.debug("CustomViewHandler constuctor 2");
        this.defaultViewHandler = defaultViewHandler;
    }

    @Override
    public ViewHandler getWrapped() {
        // ViewHandlerWrapper sends every super call in this class to the handler returned here.
        return defaultViewHandler;
    }

    @Override
    public String getActionURL(FacesContext context, String viewId) {

        return super.getActionURL(context, viewId);
    }

    @Override
    public String getBookmarkableURL(FacesContext context, String viewId, Map<String, List<String>> parameters, boolean includeViewParams) {

        return super.getBookmarkableURL(context, viewId, parameters, includeViewParams);
    }

    @Override
    public String getRedirectURL(FacesContext context, String viewId, Map<String, List<String>> parameters, boolean includeViewParams) {
        LOGGER.debug("getRedirectURL");
        return super.getRedirectURL(context, viewId, parameters, includeViewParams);
    }

    @Override
    public String getResourceURL(FacesContext context, String path) {
        LOGGER.debug("getResourceURL(facescontext,viewId=" + path + ")");
        return super.getResourceURL(context, path);
    }

    @Override
    public void renderView(FacesContext context, UIViewRoot viewToRender
    ) throws IOException, FacesException {

        LOGGER.debug("===============================================");
        LOGGER.debug("renderView:" + viewToRender.getViewId());

        Map<String, String> requestParameterMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        for (Map.Entry<String, String> param : requestParameterMap.entrySet()) {
            String pk = param.getKey();
            // Only the text after the last ':' is kept, so a key such as "form:name" logs as
            // "name". A key with no ':' stays whole, because lastIndexOf gives -1.
            String paramname = pk.substring(pk.lastIndexOf(':') + 1);
            String paramvalue = param.getValue();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Parameter:" + paramname + "=" + paramvalue);
            }
        }
        LOGGER.debug("===============================================");

        NavigationDataHolder navigationalDataHolder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
        // The view is recorded with no action method or name, so views reached without a
        // navigation action enter the history too. It is recorded before super.renderView, so the
        // entry exists even if rendering throws.
        navigationalDataHolder.recordNavigation(null, null, viewToRender.getViewId(), viewToRender);
        super.renderView(context, viewToRender);
    }

}
