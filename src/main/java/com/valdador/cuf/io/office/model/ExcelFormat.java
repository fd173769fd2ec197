/*
 * Workbook file formats that ExcelWriter can produce, XLS or XLSX.
 */
package com.valdador.cuf.io.office.model;

public enum ExcelFormat {
	XLS, XLSX
}
