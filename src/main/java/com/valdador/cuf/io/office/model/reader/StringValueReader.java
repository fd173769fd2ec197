/*
 * Reads a spreadsheet cell as a string with leading and trailing whitespace trimmed, whatever the
 * cell's type. It accepts every cell type and reports priority 0.
 */
package com.valdador.cuf.io.office.model.reader;

import com.google.common.base.CharMatcher;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;

@Slf4j
public class StringValueReader implements ResolvableValueReader {

    public boolean isValid(int cellType, Cell cellValue) {
        return true;
    }

    public Object readCellValue(int cellType, Cell cell, CellValue cellValue, ValueReader valueReader) {
        if (cellType != Cell.CELL_TYPE_STRING) {
            log.debug("Cell type is not String. Forced conversion to String.");
            // setCellType changes the cell in the workbook itself, so the value is read back as
            // text whatever its original type was.
            cell.setCellType(Cell.CELL_TYPE_STRING);
        }
        return CharMatcher.WHITESPACE.trimFrom(cell.getStringCellValue());
    }

    public boolean canResolveValue(int cellType, Cell cell) {
        return isValid(cellType, cell);
    }

    public int getPriority() {
        return 0;
    }
}
