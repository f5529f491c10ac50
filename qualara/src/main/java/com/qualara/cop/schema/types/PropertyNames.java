package com.qualara.cop.schema.types;

/**
 * The names of the managed server properties.
 */
public enum PropertyNames {
	PORTNUMBER, SSL
}
