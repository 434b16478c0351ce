/*
 * JSF composite component that hands an uploaded, base64-encoded document to whatever the page
 * binds to its "file" attribute; init empties that binding, and uploadFileListener later fills it
 * with a new Files record built from the "image" request parameter.
 */
package com.jaldeza.indexui.scanner;

import com.jaldeza.system.db.dto.Files;

import java.util.Date;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value = "scanner", createTag = true)
public class Scanner extends UINamingContainer {

    final static Logger LOGGER = LoggerFactory.getLogger(Scanner.class);


    public void init(){
        ValueExpression expr = getValueExpression("file");
        ELContext ctx = getFacesContext().getELContext();
        // The page may leave "file" unbound, so getValueExpression returns null and nothing is
        // cleared.
        if(expr != null)
            expr.setValue(ctx, null);
    }

    public void uploadFileListener()  {
        String base64Image = (String) FacesContext
                .getCurrentInstance()
                .getExternalContext()
                .getRequestParameterMap()
                .get("image");
        System.out.println("Image uploaded");

        ValueExpression file = getValueExpression("file");
        ELContext ctx = getFacesContext().getELContext();
        Files files = new Files();
        // DatatypeConverter turns the base64 text back into the raw bytes stored as content.
        files.setContent(DatatypeConverter.parseBase64Binary(base64Image));
        // The type is always recorded as PDF, whatever the decoded bytes actually hold.
        files.setContentType("application/pdf");
        files.setDateReg(new Date());
        file.setValue(ctx, files);
    }
}
