/*
 * Exposes Hibernate's standard string type as the result column type STRING.
 */
package com.valdador.cuf.sql.query.type;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Typy kolumn wynikow zapytan.
 */
public class SqlTypes {

	public static final Type STRING = StandardBasicTypes.STRING;
}
