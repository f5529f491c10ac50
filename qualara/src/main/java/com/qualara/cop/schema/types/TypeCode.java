package com.qualara.cop.schema.types;

/**
 * The types of the property values.
 */
public enum TypeCode {
	LONG, BOOLEAN
}
