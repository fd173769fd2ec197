/*
 * Chooses, for a cell, the accepting reader with the highest priority, from a fixed list of one
 * reader reached through a shared instance.
 */
package com.valdador.cuf.io.office.model.reader;

import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Wybiera czytnik wartosci dla komorki sposrod zarejestrowanych czytnikow.
 */
public class ValueReaderResolver {

	private static final ValueReaderResolver instance = new ValueReaderResolver();

	private final List<ResolvableValueReader> readers = Arrays.<ResolvableValueReader>asList(new StringValueReader());

	public static ValueReaderResolver getInstance() {
		return instance;
	}

	public ValueReader resolve(int cellType, Cell cell) {
		ResolvableValueReader resolved = null;
		// A reader replaces the current pick only with a strictly higher priority, so ties keep
		// the earlier one; null means no reader accepts the cell.
		for (ResolvableValueReader reader : readers) {
			if (reader.canResolveValue(cellType, cell)
					&& (resolved == null || reader.getPriority() > resolved.getPriority())) {
				resolved = reader;
			}
		}
		return resolved;
	}
}
