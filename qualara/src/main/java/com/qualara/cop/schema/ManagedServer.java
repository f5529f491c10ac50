/*
 * Bean for a managed server: name, service type and an ordered list of property values. The array
 * getter returns a new array, and the setter copies the given array into a new list.
 */
package com.qualara.cop.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A server that the service manages, with its typed properties.
 */
public class ManagedServer {

	private String name;
	private String serviceType;
	private List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * Inserts at the index and shifts later values along; an index outside 0 to size throws
	 * IndexOutOfBoundsException.
	 */
	public void addPropertyValue(int index, PropertyValue propertyValue) {
		propertyValues.add(index, propertyValue);
	}

	public PropertyValue[] getPropertyValue() {
		return propertyValues.toArray(new PropertyValue[propertyValues.size()]);
	}

	public void setPropertyValue(PropertyValue[] propertyValue) {
		propertyValues = new ArrayList<PropertyValue>(Arrays.asList(propertyValue));
	}
}
