package com.valdador.cuf.io.office.model.reader;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Czytnik, ktory {@link ValueReaderResolver} moze wybrac dla komorki bez zdefiniowanego czytnika.
 */
public interface ResolvableValueReader extends ValueReader {

	boolean canResolveValue(int cellType, Cell cell);

	/** Wyzszy priorytet wygrywa, gdy komorke moze odczytac kilka czytnikow */
	int getPriority();
}
