/*
 * Drives the single and multiple classification pickers inside a mocked Faces context. Each test
 * builds a picker and binds its value expressions to a plain map with FacesMock.bind. It then
 * fires node-select, autocomplete or confirm calls and asserts the tree state, the bound values
 * and the scripts queued on the PrimeFaces request context. The context is installed before each
 * test and removed after it, so no bindings or scripts carry over.
 */
package com.jaldeza.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaldeza.system.BaseSystemData;
import com.jaldeza.system.db.dto.SystemClassif;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.faces.component.UIComponent;
import javax.faces.component.behavior.AjaxBehavior;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.primefaces.context.PrimeRequestContext;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.event.SelectEvent;
import org.primefaces.event.UnselectEvent;
import org.primefaces.model.TreeNode;

/**
 * The classification pickers on the seed classification 500: regions 1, 2; municipalities 11
 * (under 1), 21, 22 (under 2); settlements 111, 112 (under 11), 211 (under 21), 221, 222 (under 22).
 */
class ClassifPickersTest {

	/**
	 * Each test gets a fresh BaseSystemData under the EL name systemData and no request
	 * parameters.
	 */
	@BeforeEach
	void setUp() {
		FacesMock.install(Collections.singletonMap("systemData", new BaseSystemData()), new HashMap<>());
	}

	@AfterEach
	void tearDown() {
		FacesMock.uninstall();
	}

	/**
	 * Depth-first search below the given node that returns the first node whose item code matches,
	 * or null; the starting node itself is never tested.
	 */
	static TreeNode find(TreeNode node, long code) {
		for (TreeNode child : node.getChildren()) {
			if (((SystemClassif) child.getData()).getCode() == code) {
				return child;
			}
			TreeNode found = find(child, code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Only the direct children's texts are returned, in tree order, so nested levels need find
	 * first.
	 */
	static List<String> texts(TreeNode node) {
		return node.getChildren().stream().map(n -> ((SystemClassif) n.getData()).getTekst()).collect(Collectors.toList());
	}

	/**
	 * Scripts queued for the client on the current PrimeFaces request context, in the order they
	 * were added.
	 */
	static List<String> scripts() {
		return PrimeRequestContext.getCurrentInstance().getScriptsToExecute();
	}

	/**
	 * A single picker on classification 500 that does not save tree state; isSelectNode decides
	 * whether folders can be picked, and onComplete is the script the tests expect after a pick.
	 */
	private SelectOneModalA one(boolean isSelectNode) {
		SelectOneModalA one = new SelectOneModalA();
		one.setId("one");
		one.setCodeClassif(500L);
		one.getAttributes().put("compType", 1);
		one.getAttributes().put("saveStateTree", false);
		one.getAttributes().put("isSelectNode", isSelectNode);
		one.getAttributes().put("onComplete", "picked()");
		return one;
	}

	/**
	 * Same settings for the multi picker, with radio buttons shown and the root loaded here,
	 * unlike one(), whose callers load or search themselves.
	 */
	private SelectManyModalA many(boolean isSelectNode) throws Exception {
		SelectManyModalA many = new SelectManyModalA();
		many.setId("many");
		many.getAttributes().put("codeClassif", 500L);
		many.getAttributes().put("compType", 1);
		many.getAttributes().put("saveStateTree", false);
		many.getAttributes().put("showRadioBtn", true);
		many.getAttributes().put("isSelectNode", isSelectNode);
		many.getAttributes().put("onComplete", "picked()");
		many.loadRoot();
		return many;
	}

	/**
	 * A node-select event as the tree would raise it, with a throwaway ajax behaviour.
	 */
	private static NodeSelectEvent click(UIComponent component, TreeNode node) {
		return new NodeSelectEvent(component, new AjaxBehavior(), node);
	}

	private static List<Long> codes(List<SystemClassif> items) {
		return items.stream().map(SystemClassif::getCode).collect(Collectors.toList());
	}

	/**
	 * With folder picking off, clicking region 2 only expands it and binds nothing. Clicking
	 * settlement 211 binds its code, text and item, and queues the dialog hide before the
	 * onComplete script.
	 */
	@Test
	void onePicksALeafAndOnlyTogglesAFolder() throws Exception {
		SelectOneModalA one = one(false);
		Map<String, Object> bound = FacesMock.bind(one, "selectedCode", "selectedText", "selectedClassif");
		one.loadRoot();
		assertEquals(Arrays.asList("Област София-град", "Област Пловдив"), texts(one.getRoot()));

		TreeNode region = find(one.getRoot(), 2);
		one.onNodeSelect(click(one, region));
		assertTrue(region.isExpanded());
		assertFalse(region.isSelected());
		assertTrue(bound.isEmpty());

		one.onNodeSelect(click(one, find(one.getRoot(), 211)));
		assertEquals(211L, bound.get("selectedCode"));
		assertEquals("Пловдив", bound.get("selectedText"));
		assertEquals(500L, ((SystemClassif) bound.get("selectedClassif")).getCodeClassif());
		assertEquals(211L, one.getAutoSelectItem().getCode());
		assertEquals(Arrays.asList("PF('oneone').hide();", "picked()"), scripts());
	}

	/**
	 * The word is trimmed and matched without regard to case. Only region 1 survives, the matched
	 * part of Банкя is wrapped in bold and the ancestor is expanded. The bound text is the plain
	 * name without markup. clear() empties the word and brings both regions back.
	 */
	@Test
	void oneSearchMarksTheMatchWithItsAncestorsAndThePickDropsTheMark() throws Exception {
		SelectOneModalA one = one(true);
		Map<String, Object> bound = FacesMock.bind(one, "selectedText");
		one.setSearchWord("  бАн ");
		one.search();
		assertEquals(Arrays.asList("Област София-град"), texts(one.getRoot()));
		assertEquals(Arrays.asList("<b>Бан</b>кя"), texts(find(one.getRoot(), 11)));
		assertTrue(find(one.getRoot(), 1).isExpanded());

		one.onNodeSelect(click(one, find(one.getRoot(), 112)));
		assertEquals("Банкя", bound.get("selectedText"));

		one.clear();
		assertEquals("", one.getSearchWord());
		assertEquals(2, one.getRoot().getChildCount());
	}

	/**
	 * sortByName swaps the two regions from their seed order and sorts the children of 22.
	 * expanded opens nodes, and a code in readOnlyCodes becomes unselectable while its sibling 21
	 * stays selectable.
	 */
	@Test
	void treeOrdersByNameWhenAskedAndLocksReadOnlyCodes() throws Exception {
		SelectOneModalA one = one(true);
		one.getAttributes().put("sortByName", true);
		one.getAttributes().put("expanded", true);
		one.getAttributes().put("readOnlyCodes", Arrays.asList(22L));
		one.loadRoot();
		assertEquals(Arrays.asList("Област Пловдив", "Област София-град"), texts(one.getRoot()));
		assertEquals(Arrays.asList("Асеновград", "Бачково"), texts(find(one.getRoot(), 22)));
		assertFalse(find(one.getRoot(), 22).isSelectable());
		assertTrue(find(one.getRoot(), 21).isSelectable());
		assertTrue(find(one.getRoot(), 21).isExpanded());
	}

	/**
	 * At the epoch no seed item is valid, so the tree comes back empty.
	 */
	@Test
	void oneLoadsTheClassificationValidAtItsDate() throws Exception {
		SelectOneModalA one = one(true);
		one.getAttributes().put("dateClassif", new Date(0L));
		one.loadRoot();
		assertEquals(0, one.getRoot().getChildCount());
	}

	/**
	 * The text асен finds 22 and then 221, blank text finds nothing, and compType 4 with null text
	 * returns ten items. Setting the bound code decodes the shown item. An autocomplete pick
	 * writes the code and text and queues only onComplete, with no dialog hide. clearInput nulls
	 * all three bindings.
	 */
	@Test
	void oneAutocompleteFindsByTextAndDecodesTheBoundCode() {
		SelectOneModalA one = one(true);
		Map<String, Object> bound = FacesMock.bind(one, "selectedCode", "selectedText", "selectedClassif");
		assertEquals(Arrays.asList(22L, 221L), codes(one.actionComplete("асен")));
		assertEquals(Collections.emptyList(), one.actionComplete(" "));
		one.getAttributes().put("compType", 4);
		assertEquals(10, one.actionComplete(null).size());

		bound.put("selectedCode", 221L);
		assertEquals("Асеновград", one.getAutoSelectItem().getTekst());

		one.onItemSelectAutoComplete(new SelectEvent<>(one, new AjaxBehavior(), new SystemClassif(500L, 112L, 0L, 0L, "Банкя", 0, null, null)));
		assertEquals(112L, bound.get("selectedCode"));
		assertEquals("Банкя", bound.get("selectedText"));
		assertEquals(Arrays.asList("picked()"), scripts());

		one.clearInput();
		assertNull(bound.get("selectedCode"));
		assertNull(bound.get("selectedText"));
		assertNull(bound.get("selectedClassif"));
	}

	/**
	 * A leaf clicked twice is added once. Type 1 on a folder only expands it while folders are not
	 * pickable. Type 2 on region 2 appends its leaves in tree order and skips 221, which is
	 * already present. With folders pickable, type 1 adds each descendant and then the node, so
	 * children come before their parent.
	 */
	@Test
	void manyAddsTheItemItsDescendantsOrTheirLeaves() throws Exception {
		SelectManyModalA many = many(false);
		many.onNodeSelect(click(many, find(many.getRoot(), 221)));
		many.onNodeSelect(click(many, find(many.getRoot(), 221)));
		assertEquals(Arrays.asList(221L), many.getTempCodes());

		many.setSelectedType("1");
		TreeNode municipality = find(many.getRoot(), 22);
		many.onNodeSelect(click(many, municipality));
		assertTrue(municipality.isExpanded());
		assertEquals(Arrays.asList(221L), many.getTempCodes());

		many.setSelectedType("2");
		many.onNodeSelect(click(many, find(many.getRoot(), 2)));
		assertEquals(Arrays.asList(221L, 211L, 222L), many.getTempCodes());
		assertEquals(many.getTempCodes(), codes(many.getTempClassifs()));

		SelectManyModalA folders = many(true);
		folders.setSelectedType("1");
		folders.onNodeSelect(click(folders, find(folders.getRoot(), 2)));
		assertEquals(Arrays.asList(211L, 21L, 221L, 222L, 22L, 2L), folders.getTempCodes());
	}

	/**
	 * removeFromCodes drops the code from both pending lists and keeps their order. actionConfirm
	 * copies codes and items to the bindings, joins texts with a comma and a space plus two
	 * trailing spaces, and queues onComplete. After clearInput the codes binding is an empty list
	 * but the text is null.
	 */
	@Test
	void manyRemovesAndConfirmsThePicks() throws Exception {
		SelectManyModalA many = many(true);
		Map<String, Object> bound = FacesMock.bind(many, "selectedCodes", "selectedClassifs", "selectedText");
		many.onNodeSelect(click(many, find(many.getRoot(), 221)));
		many.onNodeSelect(click(many, find(many.getRoot(), 111)));
		many.onNodeSelect(click(many, find(many.getRoot(), 112)));
		many.removeFromCodes(111L);
		assertEquals(Arrays.asList(221L, 112L), many.getTempCodes());
		assertEquals(Arrays.asList(221L, 112L), codes(many.getTempClassifs()));

		many.actionConfirm();
		assertEquals(Arrays.asList(221L, 112L), bound.get("selectedCodes"));
		@SuppressWarnings("unchecked")
		List<SystemClassif> classifs = (List<SystemClassif>) bound.get("selectedClassifs");
		assertEquals(Arrays.asList(221L, 112L), codes(classifs));
		assertEquals("Асеновград, Банкя  ", bound.get("selectedText"));
		assertEquals(Arrays.asList("picked()"), scripts());

		many.clearCodesTable();
		assertEquals(Collections.emptyList(), many.getTempCodes());
		many.clearInput();
		assertEquals(Collections.emptyList(), bound.get("selectedCodes"));
		assertNull(bound.get("selectedText"));
	}

	/**
	 * The bound list is changed before each event, as the autocomplete itself would do. Selecting
	 * a code that is already chosen leaves the codes unchanged and removes the duplicate entry, so
	 * two items remain.
	 */
	@Test
	void manyAutocompleteAddsOnceAndRemoves() throws Exception {
		SelectManyModalA many = many(true);
		Map<String, Object> bound = FacesMock.bind(many, "selectedCodes", "selectedClassifs", "selectedText");
		SystemClassif sofia = new SystemClassif(500L, 111L, 0L, 0L, "София", 0, null, null);
		SystemClassif bankya = new SystemClassif(500L, 112L, 0L, 0L, "Банкя", 0, null, null);
		List<SystemClassif> chosen = new ArrayList<>(Arrays.asList(sofia));
		bound.put("selectedClassifs", chosen);
		many.onItemSelectAutoComplete(new SelectEvent<>(many, new AjaxBehavior(), sofia));
		chosen.add(bankya);
		many.onItemSelectAutoComplete(new SelectEvent<>(many, new AjaxBehavior(), bankya));
		assertEquals(Arrays.asList(111L, 112L), bound.get("selectedCodes"));
		assertEquals("София, Банкя  ", bound.get("selectedText"));

		chosen.add(new SystemClassif(500L, 111L, 0L, 0L, "София", 0, null, null));
		many.onItemSelectAutoComplete(new SelectEvent<>(many, new AjaxBehavior(), sofia));
		assertEquals(Arrays.asList(111L, 112L), bound.get("selectedCodes"));
		assertEquals(2, chosen.size());

		chosen.remove(sofia);
		many.onItemUnselectAutoComplete(new UnselectEvent<>(many, new AjaxBehavior(), sofia));
		assertEquals(Arrays.asList(112L), bound.get("selectedCodes"));
		assertEquals("Банкя  ", bound.get("selectedText"));
	}

	/**
	 * With the pending codes set to null, the bound codes still list every chosen item: 111
	 * survives a select of 112, and the unselect leaves only 112.
	 */
	@Test
	void manyAutocompleteKeepsTheEarlierPicksWhenNoCodesArePending() throws Exception {
		SelectManyModalA many = many(true);
		many.setTempCodes(null);
		Map<String, Object> bound = FacesMock.bind(many, "selectedCodes", "selectedClassifs");
		SystemClassif sofia = new SystemClassif(500L, 111L, 0L, 0L, "София", 0, null, null);
		SystemClassif bankya = new SystemClassif(500L, 112L, 0L, 0L, "Банкя", 0, null, null);
		List<SystemClassif> chosen = new ArrayList<>(Arrays.asList(sofia, bankya));
		bound.put("selectedClassifs", chosen);
		many.onItemSelectAutoComplete(new SelectEvent<>(many, new AjaxBehavior(), bankya));
		assertEquals(Arrays.asList(111L, 112L), bound.get("selectedCodes"));

		many.setTempCodes(null);
		chosen.remove(sofia);
		many.onItemUnselectAutoComplete(new UnselectEvent<>(many, new AjaxBehavior(), sofia));
		assertEquals(Arrays.asList(112L), bound.get("selectedCodes"));
	}
}
