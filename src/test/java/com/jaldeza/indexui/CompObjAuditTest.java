/*
 * Tests the object-history component against journal rows written to the test database. Before
 * each test, setUp fills the journal, installs the mocked context, points the component at object
 * 40 of type 1 and loads its history. Rows are taken by id from that history and passed through
 * onRowSelect. Difference trees are then flattened with FacesMock.tree.
 */
package com.jaldeza.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaldeza.system.BaseSystemData;
import com.jaldeza.system.db.dao.JournalDAO;
import com.jaldeza.system.ObjectsDifference;
import com.jaldeza.system.db.dto.SystemJournal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.component.behavior.AjaxBehavior;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.primefaces.event.SelectEvent;

class CompObjAuditTest {

	/**
	 * Unnamed values for document 41: б is kept, а is dropped, and в and г are added.
	 */
	static final String TAGS_BEFORE = "<object name='Документ'><attribute name='Етикети'><value>а</value><value>б</value></attribute></object>";
	static final String TAGS_AFTER = "<object name='Документ'><attribute name='Етикети'><value>б</value><value>в</value><value>г</value></attribute></object>";

	private final CompObjAudit audit = new CompObjAudit();

	@BeforeEach
	void setUp() throws Exception {
		FacesMock.journalRows(new Object[] { 5, "2020-03-01 10:00:00", 7, 1, 1, 40, "Документ 40", FacesMock.BEFORE },
				new Object[] { 6, "2020-03-02 10:00:00", 7, 4, 1, 40, "Документ 40", null },
				new Object[] { 7, "2020-03-03 10:00:00", 8, 14, 1, 40, "Документ 40", FacesMock.AFTER },
				new Object[] { 8, "2020-03-04 10:00:00", 8, 12, 1, 40, "Документ 40", FacesMock.AFTER },
				new Object[] { 9, "2020-03-01 10:00:00", 7, 1, 2, 40, "Преписка 40", null },
				new Object[] { 10, "2020-03-01 10:00:00", 7, 1, 1, 41, "Документ 41", TAGS_BEFORE },
				new Object[] { 11, "2020-03-02 10:00:00", 7, 2, 1, 41, "Документ 41", TAGS_AFTER });
		FacesMock.install(Collections.singletonMap("systemData", new BaseSystemData()), new HashMap<>());
		audit.getAttributes().put("idObj", 40L);
		audit.getAttributes().put("codeObj", 1L);
		audit.initObjAudit();
	}

	@AfterEach
	void tearDown() {
		FacesMock.uninstall();
	}

	private SystemJournal event(long id) {
		return audit.getDocHistory().stream().filter(e -> e.getId() == id).findFirst().get();
	}

	private void select(long id) {
		audit.onRowSelect(new SelectEvent<>(audit, new AjaxBehavior(), event(id)));
	}

	@Test
	void historyOfTheObjectAscending() {
		// Row 9 has type 2, and rows 10 and 11 belong to object 41, so only rows 5 to 8 appear,
		// oldest first. Nothing is selected yet, so the tree is empty.
		assertEquals(Arrays.asList(5L, 6L, 7L, 8L), audit.getDocHistory().stream().map(SystemJournal::getId).collect(Collectors.toList()));
		assertEquals(0, audit.getRootEvent().getChildCount());
	}

	/**
	 * Row 6 has no snapshot, so row 7 is compared with row 5. Номер is equal in both and is left
	 * out, and the nested address becomes a parent row with null values.
	 */
	@Test
	void rowComparedWithThePreviousEventThatHasASnapshot() {
		select(7);
		assertTrue(audit.isCompareEvent());
		assertEquals(Arrays.asList("Вид: Документ -> Преписка", "Адрес: null -> null", " Град: София -> Пловдив"),
				FacesMock.tree(audit.getRootEvent(), ""));
	}

	/**
	 * Row 8, treated as a deletion, shows its old values against null with no comparison. Row 6
	 * has no snapshot and gives an empty tree.
	 */
	@Test
	void deletedRowShowsItsOldValuesAndOtherActionsNothing() {
		select(8);
		assertFalse(audit.isCompareEvent());
		assertEquals("Номер: 15 -> null", FacesMock.tree(audit.getRootEvent(), "").get(0));

		select(6);
		assertEquals(0, audit.getRootEvent().getChildCount());
	}

	/**
	 * Matching by value puts three children under the Етикети field: the new в and г, then а with
	 * only its old value; the unchanged б is dropped. A snapshot compared with itself yields
	 * nothing.
	 */
	@Test
	void valuesWithoutNamesAreMatchedByValue() {
		List<ObjectsDifference> diffs = audit.loadCurrentDiff(new JournalDAO().FindByID(11L), new JournalDAO().FindByID(10L));
		assertEquals(1, diffs.size());
		assertEquals(Arrays.asList("в", "г", null), diffs.get(0).getCoplexDif().stream().map(ObjectsDifference::getNewVal).collect(Collectors.toList()));
		assertEquals(Arrays.asList(null, null, "а"), diffs.get(0).getCoplexDif().stream().map(ObjectsDifference::getOldVal).collect(Collectors.toList()));
		assertEquals(Collections.emptyList(), audit.loadCurrentDiff(new JournalDAO().FindByID(11L), new JournalDAO().FindByID(11L)));
	}
}
