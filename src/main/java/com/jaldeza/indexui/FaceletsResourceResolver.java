/*
 * Wraps another Facelets resource resolver so the parent always gets the first chance, and only
 * when it returns null looks the path up on the classpath under /META-INF/components.
 */
package com.jaldeza.indexui;

import java.net.URL;

import javax.faces.view.facelets.ResourceResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaceletsResourceResolver extends ResourceResolver {

    static final Logger LOG = LoggerFactory.getLogger(FaceletsResourceResolver.class);

    private ResourceResolver parent;
    private String basePath;

    public FaceletsResourceResolver(ResourceResolver parent){
        LOG.info("aaaaaaaaaaaaaaaaa");
        System.out.println("ddddddddddd");
        this.parent = parent;
        basePath = "/META-INF/components";
    }

    @Override
    public URL resolveUrl(String path){
        // Example: /x.xhtml missed by the parent is tried as /META-INF/components/x.xhtml; the
        // result is null if both miss.
        URL url = parent.resolveUrl(path);
        LOG.info("1 " + url);
        if (url == null){
            // fall back to the components bundled in this jar
            url = getClass().getResource(basePath + path);
            LOG.info("2 " + url);
        }
        return url;
    }

}
