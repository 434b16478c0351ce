/*
 * Tests the journal search bean against four rows in the test database and a mocked context
 * holding system data, user data and the audit comparator. Before each test, setUp fills the
 * journal, installs the context and calls initData. The tests then set filters and search, open
 * event details, or export. The search helper reads the first ten rows and also checks that the
 * model's count equals the rows it read.
 */
package com.jaldeza.indexui.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaldeza.indexui.CompObjAudit;
import com.jaldeza.indexui.FacesMock;
import com.jaldeza.indexui.customexporter.CustomExpPreProcessTest;
import com.jaldeza.system.BaseSystemData;
import com.jaldeza.system.BaseUserData;
import com.jaldeza.system.pagination.LazyDataModelSQL2Array;
import com.jaldeza.system.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.faces.model.SelectItem;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

class JournalTest {

	private Journal journal;

	@BeforeEach
	void setUp() throws Exception {
		// Row 1 is another object without a snapshot. Rows 2 to 4 are one document, created,
		// changed and then deleted; row 3 is logged late in the day and has a lower-case label.
		FacesMock.journalRows(new Object[] { 1, "2020-02-01 09:00:00", 7, 4, 2, 30, "Преписка 30/2020", null },
				new Object[] { 2, "2020-02-01 10:00:00", 7, 1, 1, 15, "Документ 15/2020", FacesMock.BEFORE },
				new Object[] { 3, "2020-02-03 23:30:00", 8, 2, 1, 15, "документ 15/2020", FacesMock.AFTER },
				new Object[] { 4, "2020-02-04 08:00:00", 8, 3, 1, 15, "Документ 15/2020", FacesMock.AFTER });
		Map<String, Object> beans = new HashMap<>();
		beans.put("systemData", new BaseSystemData());
		beans.put("userData", new BaseUserData());
		beans.put("auditComparator", new CompObjAudit());
		FacesMock.install(beans, new HashMap<>());
		journal = new Journal();
		journal.initData();
	}

	@AfterEach
	void tearDown() {
		FacesMock.uninstall();
	}

	/**
	 * Period 13 sets the range from the start of the day six days ago to the end of today. Both
	 * lists are sorted by label.
	 */
	@Test
	void opensWithTheLastWeekAndBothListsSortedByLabel() {
		assertEquals(13L, journal.getPeriodR());
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DAY_OF_MONTH, -6);
		assertEquals(DateUtils.startDate(weekAgo.getTime()), journal.getDateFrom());
		assertEquals(DateUtils.endDate(new Date()), journal.getDateTo());
		assertEquals(Arrays.asList("Документ", "Задача", "Потребител", "Преписка"), labels(journal.getObjList()));
		assertEquals("Входящ или изходящ документ", journal.getObjList().get(0).getDescription());
		assertEquals(7, journal.getActionsList().size());
		assertEquals("Архивиране", journal.getActionsList().get(0).getLabel());
	}

	/**
	 * Period 12 covers all of yesterday. Editing a date clears the period, and a null period then
	 * clears the dates. actionClear drops the filters and results and restores the default period.
	 */
	@Test
	void periodDateAndClearKeepTheFormConsistent() {
		journal.setPeriodR(12L);
		journal.changePeriodR();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(DateUtils.startDate(yesterday.getTime()), journal.getDateFrom());
		assertEquals(DateUtils.endDate(yesterday.getTime()), journal.getDateTo());

		journal.changeDate();
		assertNull(journal.getPeriodR());
		journal.changePeriodR();
		assertNull(journal.getDateFrom());

		journal.setUserId(7L);
		journal.setSelectedActions(new Long[] { 1L });
		journal.actionSearch();
		journal.actionClear();
		assertNull(journal.getUserId());
		assertNull(journal.getSelectedActions());
		assertNull(journal.getResultList());
		assertEquals(13L, journal.getPeriodR());
		assertEquals(DateUtils.endDate(new Date()), journal.getDateTo());
	}

	/**
	 * The end date takes in the whole day, since row 3 at 23:30 is found. The label is trimmed and
	 * matched without regard to case. Object id 30 excludes every row left. A journal id still
	 * returns row 1 even though the other filters would exclude it.
	 */
	@Test
	void searchFiltersReachTheTableNewestFirst() {
		journal.setDateFrom(date("2020-02-01"));
		journal.setDateTo(date("2020-02-03"));
		assertEquals(Arrays.asList(3L, 2L, 1L), search());

		journal.setSelectedObj(new Long[] { 1L, 3L });
		journal.setUserId(7L);
		assertEquals(Arrays.asList(2L), search());

		journal.setUserId(null);
		journal.setSelectedActions(new Long[] { 2L, 3L });
		journal.setIdentObj("  ДОКУМЕНТ 15 ");
		assertEquals(Arrays.asList(3L), search());

		journal.setObjectId(30L);
		assertEquals(Collections.emptyList(), search());

		journal.setJournalId(1L);
		assertEquals(Arrays.asList(1L), search());
	}

	/**
	 * With no dates all four rows are counted, and the second page of two, newest first, holds
	 * rows 2 and 1. Sorting a2 ascending puts user 7 in the third column of the first row.
	 */
	@Test
	void tablePagesAndSortsWithTheFullCount() throws Exception {
		journal.setDateFrom(null);
		journal.setDateTo(null);
		LazyDataModelSQL2Array model = new LazyDataModelSQL2Array(journal.jResult(), "a1 desc");
		assertEquals(4, model.getRowCount());
		assertEquals(Arrays.asList(2L, 1L), ids(model.load(2, 2, Collections.emptyMap(), Collections.emptyMap())));
		Map<String, SortMeta> byUser = Collections.singletonMap("user", SortMeta.builder().field("a2").order(SortOrder.ASCENDING).build());
		assertEquals(7L, ((Number) model.load(0, 1, byUser, Collections.emptyMap()).get(0)[2]).longValue());
	}

	/**
	 * Row 3 is compared with row 2, the earlier snapshot of the same object, so the unchanged
	 * Номер is left out.
	 */
	@Test
	void detailsOfAChangedEventShowOldAndNewValues() {
		journal.actionShowDetails(3L);
		assertEquals(3L, journal.getSelectedEvent().getId());
		assertTrue(journal.isCompareEvent());
		assertEquals(Arrays.asList("Вид: Документ -> Преписка", "Адрес: null -> null", " Град: София -> Пловдив"), FacesMock.tree(journal.getRootEvent(), ""));
	}

	/**
	 * Row 2 has no earlier snapshot, so each field shows null against its new value.
	 */
	@Test
	void detailsOfACreatedEventShowNewValues() {
		journal.actionShowDetails(2L);
		assertTrue(journal.isCompareEvent());
		assertEquals(Arrays.asList("Номер: null -> 15", "Вид: null -> Документ", "Адрес: null -> null", " Град: null -> София"),
				FacesMock.tree(journal.getRootEvent(), ""));
	}

	/**
	 * Row 4 shows only old values, with comparison off; row 1 has no snapshot and gives no rows.
	 */
	@Test
	void detailsOfADeletedEventShowOldValues() {
		journal.actionShowDetails(4L);
		assertFalse(journal.isCompareEvent());
		assertEquals(Arrays.asList("Номер: 15 -> null", "Вид: Преписка -> null", "Адрес: null -> null", " Град: Пловдив -> null"),
				FacesMock.tree(journal.getRootEvent(), ""));

		journal.actionShowDetails(1L);
		assertEquals(0, journal.getRootEvent().getChildCount());
	}

	/**
	 * Both exports carry the period as dd.MM.yyyy; the PDF also holds today's date.
	 */
	@Test
	void exportsGetTheListTitleAndThePeriod() throws Exception {
		journal.setDateFrom(date("2020-02-01"));
		journal.setDateTo(date("2020-02-29"));
		HSSFWorkbook wb = CustomExpPreProcessTest.exportedTable();
		journal.postProcessXLS(wb);
		CustomExpPreProcessTest.assertXlsHeading(wb, "Журнал на действията", "период: 01.02.2020 - 29.02.2020");

		String text = CustomExpPreProcessTest.pdfText(journal::preProcessPDF);
		assertTrue(text.contains("01.02.2020 - 29.02.2020") && text.contains(CustomExpPreProcessTest.TODAY), text);
		assertEquals("Arial Unicode MS", journal.pdfOptions().getFontName());
	}

	private List<Long> search() {
		journal.actionSearch();
		LazyDataModelSQL2Array model = journal.getResultList();
		List<Long> ids = ids(model.load(0, 10, Collections.emptyMap(), Collections.emptyMap()));
		assertEquals(ids.size(), model.getRowCount());
		return ids;
	}

	private static List<Long> ids(List<Object[]> rows) {
		return rows.stream().map(r -> ((Number) r[0]).longValue()).collect(Collectors.toList());
	}

	private static List<String> labels(List<SelectItem> items) {
		return items.stream().map(SelectItem::getLabel).collect(Collectors.toList());
	}

	/**
	 * Returns midnight of the day in the default time zone, and turns a parse failure into an
	 * unchecked exception.
	 */
	static Date date(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
