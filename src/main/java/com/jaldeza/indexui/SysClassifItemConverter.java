/*
 * Turns a SystemClassif into "codeClassif@@code@@text" and back, so that an item can travel as a
 * component value. Parsing reads the first two parts as longs, passes them in order to the
 * constructor with fixed zeros and nulls, and uses the third part as the text. Strings are passed
 * through unchanged, and any other type gives null.
 */
package com.jaldeza.indexui;

import com.jaldeza.system.db.dto.SystemClassif;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("sysClassifItemConverter")
public class SysClassifItemConverter implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {

        if (value != null && !value.isEmpty()) {

            // Fewer than three parts throw ArrayIndexOutOfBoundsException, and non-numeric leading
            // parts throw NumberFormatException. Text that itself contains "@@" is cut short:
            // "1@@2@@a@@b" gives the text "a".
            String[] scItem = value.split("@@");

            SystemClassif sc = new SystemClassif(
                    Long.valueOf(scItem[0]), 
                    Long.valueOf(scItem[1]), 
                    0L, 
                    0L, 
                    scItem[2], 0, 
                    null, null
            );

            return sc;
        }

        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object object) {

        if( object!=null ) {
            
            if( object instanceof SystemClassif ) {
                SystemClassif scItem = (SystemClassif) object;
                return scItem.getCodeClassif()+"@@"+scItem.getCode()+"@@"+scItem.getTekst();
            } else if( object instanceof String ) {
                return object.toString();
            }
            
        }

        return null;
    }
}
