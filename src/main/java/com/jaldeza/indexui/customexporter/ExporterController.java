/*
 * Holds one Boolean flag as an application-scoped JSF managed bean, so a single instance's value
 * is shared by every user and view.
 */
package com.jaldeza.indexui.customexporter;

import java.io.Serializable;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

@ManagedBean
@ApplicationScoped
public class ExporterController implements Serializable {
    
	private static final long serialVersionUID = 20120316L;
	
	/**
	 * Starts false; being a boxed Boolean, the setter can also store null, which the getter
	 * returns unchanged.
	 */
	private Boolean customExporter = false;
	
	public ExporterController() {
		
	}

	public Boolean getCustomExporter() {
		return customExporter;
	}

	public void setCustomExporter(Boolean customExporter) {
		this.customExporter = customExporter;
	}
	
	
	
	
}
