package com.qualara.cop.schema;

/**
 * The value of a property, as text.
 */
public class Value {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
