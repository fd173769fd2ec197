/*
 * Unchecked exception for failed structure validation; its fixed message points to the task log.
 */
package com.valdador.cuf.plannedtask.administration.structure.exception;

public class StructureValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StructureValidationException() {
		super("Struktura organizacyjna zawiera błędy. Szczegóły w logu zadania.");
	}
}
