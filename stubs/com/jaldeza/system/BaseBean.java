// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system;

import com.jaldeza.system.exceptions.ObjectNotFoundException;
import com.jaldeza.system.utils.JSFUtils;

import java.io.Serializable;

/**
 * Base of the module's beans: the language of the texts and the message bundles.
 */
public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The classifications are kept in one language, Bulgarian, code 1.
	 */
	public Long getCurrentLang() {
		return 1L;
	}

	public String getMessageResourceString(String bundleName, String key) {
		return JSFUtils.getMessageResourceString(bundleName, key);
	}

	protected abstract BaseUserData getUserData() throws ObjectNotFoundException;
}
