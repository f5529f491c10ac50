/*
 * Bean pairing a property name and a type code, from the PropertyNames and TypeCode enums, with a
 * Value holding the text; ConfigWritersTest reads one back as PORTNUMBER, LONG and 8090.
 */
package com.qualara.cop.schema;

import com.qualara.cop.schema.types.PropertyNames;
import com.qualara.cop.schema.types.TypeCode;

/**
 * A named, typed property of a managed server.
 */
public class PropertyValue {

	private PropertyNames name;
	private TypeCode typeCode;
	private Value value;

	public PropertyNames getName() {
		return name;
	}

	public void setName(PropertyNames name) {
		this.name = name;
	}

	public TypeCode getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(TypeCode typeCode) {
		this.typeCode = typeCode;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}
}
