// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.utils;

import com.jaldeza.system.db.dto.SystemClassif;

import java.util.ArrayList;
import java.util.List;

public final class SysClassifUtils {

	private SysClassifUtils() {
	}

	/**
	 * The item and all its descendants in the list, each one after its own descendants, so the
	 * item comes last.
	 */
	public static List<SystemClassif> getChildren(List<SystemClassif> classifList, Long code, SystemClassif item) {
		List<SystemClassif> result = new ArrayList<>();
		for (SystemClassif child : classifList) {
			if (code.equals(child.getCodeParent())) {
				result.addAll(getChildren(classifList, child.getCode(), child));
			}
		}
		result.add(item);
		return result;
	}
}
