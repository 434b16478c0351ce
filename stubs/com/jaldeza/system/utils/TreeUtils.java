// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.utils;

import com.jaldeza.system.db.dto.SystemClassif;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

/**
 * Builds PrimeFaces trees of classification items; each node holds its SystemClassif.
 */
public class TreeUtils {

	/**
	 * The classification as a tree under a root that holds rootData. Siblings are ordered by text
	 * when sortByName is true, else by code; nodes are expanded when expanded is true; the
	 * readOnlyCodes cannot be selected. The specifics are not applied by this replacement.
	 */
	public TreeNode loadTreeData3(List<SystemClassif> classifList, String rootData, Boolean sortByName, Boolean expanded,
			List<Long> readOnlyCodes, Map<Long, Object> specifics) {
		List<SystemClassif> items = new ArrayList<>(classifList);
		items.sort(Boolean.TRUE.equals(sortByName) ? Comparator.comparing(SystemClassif::getTekst) : Comparator.comparing(SystemClassif::getCode));
		TreeNode root = new DefaultTreeNode(rootData, null);
		Map<Long, TreeNode> nodes = new HashMap<>();
		for (SystemClassif item : items) {
			TreeNode node = new DefaultTreeNode(item);
			node.setExpanded(Boolean.TRUE.equals(expanded));
			node.setSelectable(readOnlyCodes == null || !readOnlyCodes.contains(item.getCode()));
			nodes.put(item.getCode(), node);
		}
		for (SystemClassif item : items) {
			nodes.getOrDefault(item.getCodeParent(), root).getChildren().add(nodes.get(item.getCode()));
		}
		return root;
	}

	/**
	 * The tree of the items whose text holds searchWord, whatever its case, with their ancestors.
	 * In the matching items' texts each match is put in &lt;b&gt;.
	 */
	public TreeNode fTree(List<SystemClassif> classifList, String searchWord, Boolean sortByName, Boolean expanded,
			List<Long> readOnlyCodes, Map<Long, Object> specifics) {
		Pattern pattern = Pattern.compile(Pattern.quote(searchWord), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Map<Long, SystemClassif> byCode = new HashMap<>();
		List<SystemClassif> matches = new ArrayList<>();
		for (SystemClassif item : classifList) {
			byCode.put(item.getCode(), item);
			if (pattern.matcher(item.getTekst()).find()) {
				matches.add(item);
			}
		}
		Map<Long, SystemClassif> kept = new LinkedHashMap<>();
		for (SystemClassif item : matches) {
			for (SystemClassif i = item; i != null && !kept.containsKey(i.getCode()); i = byCode.get(i.getCodeParent())) {
				kept.put(i.getCode(), i);
			}
			if (!searchWord.isEmpty()) {
				item.setTekst(pattern.matcher(item.getTekst()).replaceAll("<b>$0</b>"));
			}
		}
		return loadTreeData3(new ArrayList<>(kept.values()), "", sortByName, expanded, readOnlyCodes, specifics);
	}
}
