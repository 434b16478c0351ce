package com.jaldeza.indexui.customexporter;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.primefaces.component.export.PDFOptions;
import org.primefaces.component.export.PDFOrientationType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Custom exporter - предварителна обработка на документ
public class CustomExpPreProcess {
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomExpPreProcess.class);

    public void postProcessXLS(Object document, String title, Object[] dopInfo, String lblDateReport, String titleAlignment) {

        int ridx = 0;   // row index
        // headerIdx is how far the exported rows move down: 5 plus one per non-null dopInfo entry. For
        // example, 3 entries with one null give 3 + 5 - 1 = 7, so the column header lands on row
        // 7.
        int headerIdx = 5;  // header row index
        if (dopInfo != null) {
            headerIdx = dopInfo.length + 5;
            for (Object dop : dopInfo) {
                if (dop == null) {
                    headerIdx--;
                }
            }
        }

        if (lblDateReport == null) {
            lblDateReport = "Дата на справката: ";
        }

        HSSFWorkbook wb = (HSSFWorkbook) document;
        HSSFSheet sheet = wb.getSheetAt(0);
        // The shift has to come before any createRow call below, or rows 0..headerIdx-1 would
        // overwrite exported data. After it, the former row 0 (the column header) sits at headerIdx.
        sheet.shiftRows(0, sheet.getLastRowNum(), headerIdx, true, true);
        // The header's physical cell count sets how wide every top row is merged. On an empty
        // sheet it is null, and nothing is merged or styled; a single column is not merged.
        HSSFRow header = sheet.getRow(headerIdx);
        boolean mergeRows = null != header && header.getPhysicalNumberOfCells() > 1;
        if (mergeRows) {
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, header.getPhysicalNumberOfCells() - 1));
        }
        // Стил за първи ред (заглавие на справка)
        HSSFFont boldFont = wb.createFont();
        boldFont.setBold(true);
        HSSFCellStyle cellStyleTitle = wb.createCellStyle();
        cellStyleTitle.setFont(boldFont);
        // Подравняване според параметъра (по подразбиране центрирано)
        if (titleAlignment == null || titleAlignment.equalsIgnoreCase("CENTER")) {
            cellStyleTitle.setAlignment(HorizontalAlignment.CENTER);
        } else if (titleAlignment.equalsIgnoreCase("LEFT")) {
            cellStyleTitle.setAlignment(HorizontalAlignment.LEFT);
        } else if (titleAlignment.equalsIgnoreCase("RIGHT")) {
            cellStyleTitle.setAlignment(HorizontalAlignment.RIGHT);
        }

        // Заглавие на справката
        HSSFRow row = sheet.createRow(0);
        HSSFCell cellTitle = row.createCell(0);
        cellTitle.setCellValue(title);
        cellTitle.setCellStyle(cellStyleTitle);

        if (dopInfo != null) {
            // Подравняване според параметъра (по подразбиране центрирано)
            if (titleAlignment == null || titleAlignment.equalsIgnoreCase("CENTER")) {
                cellStyleTitle.setAlignment(HorizontalAlignment.CENTER);
            } else if (titleAlignment.equalsIgnoreCase("LEFT")) {
                cellStyleTitle.setAlignment(HorizontalAlignment.LEFT);
            } else if (titleAlignment.equalsIgnoreCase("RIGHT")) {
                cellStyleTitle.setAlignment(HorizontalAlignment.RIGHT);
            }
            // Row 1 stays blank between the title and the first info line. Null entries take no
            // row, which matches the count in headerIdx.
            ridx = ridx + 1;
            for (Object dop : dopInfo) {
                if (dop == null) {
                    continue;
                }
                ridx = ridx + 1;
                row = sheet.createRow(ridx);
                cellTitle = row.createCell(0);
                cellTitle.setCellValue(dop.toString());
                cellTitle.setCellStyle(cellStyleTitle);
                if (mergeRows) {
                    sheet.addMergedRegion(new CellRangeAddress(ridx, ridx, 0, header.getPhysicalNumberOfCells() - 1));
                }
            }
            // One blank row follows the info lines. With k lines the date falls on row k+3,
            // leaving row k+4 empty above the header at k+5.
            ridx = ridx + 1;
        }

        // Стил за "Дата на справката: "
        HSSFFont subTFont = wb.createFont();
        subTFont.setFontHeightInPoints((short) 9);
        HSSFCellStyle cellStyleSubTitle = wb.createCellStyle();
        cellStyleSubTitle.setFont(subTFont);

        // Дата на справката
        ridx = ridx + 1;
        HSSFRow dateRow = sheet.createRow(ridx);
        HSSFCell cellSubTitle = dateRow.createCell(0);

        // The date is the server's local date at export time, e.g. 05.03.2024.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        cellSubTitle.setCellValue(lblDateReport + sdf.format(new Date()));
        cellSubTitle.setCellStyle(cellStyleSubTitle);
        // Слива клетките на реда от 0 до края на хедъра
        if (mergeRows) {
            sheet.addMergedRegion(new CellRangeAddress(ridx, ridx, 0, header.getPhysicalNumberOfCells() - 1));
        }

        // Подложка на хедъра - многоредова
        HSSFCellStyle cellStyle = wb.createCellStyle();
        // A single style object is shared by all header cells, so the wrap setting inside the loop
        // applies to every one of them.
        cellStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        // Оцветяваме + стил хедъра
        if (null != header) {
            for (int i = 0; i < header.getPhysicalNumberOfCells(); i++) {
                HSSFCell cell = header.getCell(i);
                if (cell != null) {
                    cell.setCellStyle(cellStyle);
                    cellStyle.setWrapText(true);
                    // Коригираме размера на колоните
                    sheet.autoSizeColumn(i);
                }
            }
        }
    }

    /**
     * Defaults are font size "10", "Arial Unicode MS" and landscape. The font size is passed as a
     * string, as PDFOptions takes it.
     */
    public PDFOptions pdfOptions(String fontSize, String fontName, PDFOrientationType orientation) {
        if (fontSize == null) {
            fontSize = "10";
        }

        if (fontName == null) {
            fontName = "Arial Unicode MS";
        }

        if (orientation == null) {
            orientation = PDFOrientationType.LANDSCAPE;
        }

        PDFOptions pdfOpt = new PDFOptions();
        pdfOpt.setCellFontSize(fontSize);
        pdfOpt.setOrientation(orientation);
        pdfOpt.setFontName(fontName);
        return pdfOpt;
    }

    public void preProcessPDF(Object document, String title, Object[] dopInfo, String lblDateReport, String dopInfoAlignment) throws IOException {
        try {
            if (lblDateReport == null) {
                lblDateReport = "Дата на справката: ";
            }

            Document pdf = (Document) document;
            // The document is opened here, so this must run before the exporter adds the table.
            pdf.open();
            // Заглавие
            Paragraph ph = new Paragraph(title);
            ph.add(new Phrase("\n"));
            ph.setAlignment(Element.ALIGN_CENTER);
            pdf.add(ph);

            // Ако имаме допълнителна информация, я добавяме след заглавието
            if (dopInfo != null) {
                ph = new Paragraph("");
                for (Object dop : dopInfo) {

                    // A null entry adds nothing. Every other entry ends with a newline, so each
                    // one sits on its own line.
                    String line = dop == null ? "" : dop.toString() + "\n";
                    ph.add(new Phrase(line));
                }

                if (dopInfoAlignment == null || dopInfoAlignment.equalsIgnoreCase("CENTER")) {
                    ph.setAlignment(Element.ALIGN_CENTER);
                } else if (dopInfoAlignment.equalsIgnoreCase("LEFT")) {
                    ph.setAlignment(Element.ALIGN_LEFT);
                } else if (dopInfoAlignment.equalsIgnoreCase("RIGHT")) {
                    ph.setAlignment(Element.ALIGN_RIGHT);
                }
                pdf.add(ph);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            ph = new Paragraph("");
            ph.add(new Phrase(lblDateReport + sdf.format(new Date())));
            ph.add(new Phrase("\n"));
            // The date line is always right-aligned, whatever dopInfoAlignment says, and the title
            // is always centered.
            ph.setAlignment(Element.ALIGN_RIGHT);
            pdf.add(ph);
            pdf.add(new Paragraph("\n"));
        } catch (Exception e) {
            LOGGER.error("Грешка при експорт в pdf", e);
            // Any failure is rethrown as an IOException that carries only the message. The full
            // cause is logged just above.
            throw new IOException(e.getMessage());
        }
    }
}
