package com.valdador.cuf.web.dto.template;

/**
 * Informacja o wygenerowanym dokumencie: identyfikator jego pliku w archiwum.
 */
public class DocumentInfo {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
