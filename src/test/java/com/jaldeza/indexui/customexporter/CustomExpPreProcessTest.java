/*
 * Tests for CustomExpPreProcess, which frames exported tables with a report heading.
 * postProcessXLS runs on a three-column HSSF sheet. It must push the table down, put a bold title,
 * the non-null info lines and a dated line above it, and shade the table's header row.
 * preProcessPDF must write the same heading into an OpenPDF document before the table, and
 * pdfOptions must fill in default export options. exportedTable builds the input sheet,
 * assertXlsHeading checks the resulting layout, and pdfText renders a heading plus one line and
 * reads the text back.
 */
package com.jaldeza.indexui.customexporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.primefaces.component.export.PDFOptions;
import org.primefaces.component.export.PDFOrientationType;
import org.junit.jupiter.api.Test;

public class CustomExpPreProcessTest {

	/**
	 * Worked out once when the class loads, in the dd.MM.yyyy form that the expected date lines
	 * use.
	 */
	public static final String TODAY = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

	/**
	 * An exported table as the XLS exporter leaves it: a header row and two data rows.
	 */
	public static HSSFWorkbook exportedTable() {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		String[][] cells = { { "Ид", "Дата", "Действие" }, { "1", "01.02.2020", "Създаване" }, { "2", "02.02.2020", "Редакция" } };
		for (int r = 0; r < cells.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				row.createCell(c).setCellValue(cells[r][c]);
			}
		}
		return wb;
	}

	/**
	 * Checks the rows postProcessXLS puts above a moved table, with the info lines given.
	 */
	public static void assertXlsHeading(HSSFWorkbook wb, String title, String... info) {
		HSSFSheet sheet = wb.getSheetAt(0);
		// Expected layout with n info lines: title at row 0, info at rows 2 to n+1, date line at
		// n+3 and the table's header at n+5. With two lines the date sits at row 5, the header at
		// 7 and the last data row at 9.
		int header = info.length + 5;
		assertEquals(title, sheet.getRow(0).getCell(0).getStringCellValue());
		assertTrue(wb.getFontAt(sheet.getRow(0).getCell(0).getCellStyle().getFontIndexAsInt()).getBold());
		assertEquals(HorizontalAlignment.CENTER, sheet.getRow(0).getCell(0).getCellStyle().getAlignment());
		for (int i = 0; i < info.length; i++) {
			assertEquals(info[i], sheet.getRow(2 + i).getCell(0).getStringCellValue());
		}
		assertEquals("Дата на справката: " + TODAY, sheet.getRow(header - 2).getCell(0).getStringCellValue());
		assertEquals("Ид", sheet.getRow(header).getCell(0).getStringCellValue());
		assertEquals("2", sheet.getRow(header + 2).getCell(0).getStringCellValue());
		// One merged region per info line plus two. Only the first, the title, is checked: it must
		// start at row 0 and span the table's three columns, 0 to 2.
		assertEquals(info.length + 2, sheet.getNumMergedRegions());
		CellRangeAddress titleRegion = sheet.getMergedRegion(0);
		assertEquals(0, titleRegion.getFirstRow());
		assertEquals(2, titleRegion.getLastColumn());
		// Each header cell of the table gets a solid grey fill and wrapped text.
		for (int c = 0; c < 3; c++) {
			assertEquals(FillPatternType.SOLID_FOREGROUND, sheet.getRow(header).getCell(c).getCellStyle().getFillPattern());
			assertEquals(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex(),
					sheet.getRow(header).getCell(c).getCellStyle().getFillForegroundColor());
			assertTrue(sheet.getRow(header).getCell(c).getCellStyle().getWrapText());
		}
	}

	/**
	 * The text of a PDF whose heading preProcessPDF wrote and that then got one more line.
	 */
	public static String pdfText(PdfWriterTarget target) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document pdf = new Document();
		PdfWriter.getInstance(pdf, out);
		// The document is not opened here, so target.write has to open it, since Document.add
		// takes content only on an open document. The paragraph added after it shows whether the
		// heading came first.
		target.write(pdf);
		pdf.add(new com.lowagie.text.Paragraph("table"));
		pdf.close();
		// Only page one is read, so the heading and the paragraph must fit on it.
		return new PdfTextExtractor(new PdfReader(out.toByteArray())).getTextFromPage(1);
	}

	public interface PdfWriterTarget {
		void write(Document pdf) throws Exception;
	}

	@Test
	void xlsGetsTitleInfoAndDateAboveTheStyledHeader() {
		HSSFWorkbook wb = exportedTable();
		// The null info entry takes no row, so the heading checks only the two non-null lines. A
		// null prefix and alignment give the default date text and a centred title.
		new CustomExpPreProcess().postProcessXLS(wb, "Title", new Object[] { "period: 1", null, "user: 2" }, null, null);
		assertXlsHeading(wb, "Title", "period: 1", "user: 2");
	}

	@Test
	void xlsWithoutInfoPutsTheDateUnderTheTitleAndAlignsAsAsked() {
		HSSFWorkbook wb = exportedTable();
		// Without info, the date line goes directly under the title at row 1. The table still
		// starts at row 5 and row 4 stays empty; "right" gives a right-aligned title.
		new CustomExpPreProcess().postProcessXLS(wb, "Title", null, "Date: ", "right");
		HSSFSheet sheet = wb.getSheetAt(0);
		assertEquals(HorizontalAlignment.RIGHT, sheet.getRow(0).getCell(0).getCellStyle().getAlignment());
		assertEquals("Date: " + TODAY, sheet.getRow(1).getCell(0).getStringCellValue());
		assertNull(sheet.getRow(4));
		assertEquals("Ид", sheet.getRow(5).getCell(0).getStringCellValue());
	}

	@Test
	void xlsOfOneColumnMergesNothing() {
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet().createRow(0).createCell(0).setCellValue("Ид");
		// With one column there is nothing to merge, and one info line moves the table to row 6,
		// that is 1 + 5.
		new CustomExpPreProcess().postProcessXLS(wb, "Title", new Object[] { "period: 1" }, null, null);
		HSSFSheet sheet = wb.getSheetAt(0);
		assertEquals("Title", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Ид", sheet.getRow(6).getCell(0).getStringCellValue());
		assertEquals(0, sheet.getNumMergedRegions());
	}

	@Test
	void pdfGetsTitleInfoAndDateBeforeTheTable() throws Exception {
		String text = pdfText(pdf -> new CustomExpPreProcess().preProcessPDF(pdf, "Title", new Object[] { "period: 1", null }, "Date: ", "LEFT"));
		// (?s) and \s+ let the extracted text break lines anywhere between the parts; the null
		// info entry must leave no text.
		assertTrue(text.matches("(?s)\\s*Title\\s+period: 1\\s+Date: " + TODAY + "\\s+table\\s*"), text);
	}

	@Test
	void pdfOfSomethingElseFailsWithIOException() {
		// A first argument that is not a Document must fail with IOException.
		assertThrows(IOException.class, () -> new CustomExpPreProcess().preProcessPDF("no document", "Title", null, null, null));
	}

	@Test
	void pdfOptionsDefaultToLandscapeArialTen() {
		// All-null arguments fall back to landscape, Arial Unicode MS and a cell font size of 10,
		// while an explicit orientation is kept.
		PDFOptions options = new CustomExpPreProcess().pdfOptions(null, null, null);
		assertEquals(PDFOrientationType.LANDSCAPE, options.getOrientation());
		assertEquals("Arial Unicode MS", options.getFontName());
		assertEquals("10", options.getCellFontSize());
		assertEquals(PDFOrientationType.PORTRAIT, new CustomExpPreProcess().pdfOptions("8", "Times", PDFOrientationType.PORTRAIT).getOrientation());
	}
}
