/*
 * Stores mixed-type values under string keys and reads them back through the stored value's
 * toString text, so a value can be read as another type, such as the String "42" through getInt.
 */
package com.jalvarix.viewcore.math;

import java.util.HashMap;

public class PropertyMap {
	private HashMap<String, Object> values;
	
	public PropertyMap() {
		values = new HashMap<String, Object>();
	}
	
	public void put(String id, String value) {
		values.put(id, value);
	}
	
	public void put(String id, int value) {
		values.put(id, value);
	}
	
	public void put(String id, Long value) {
		values.put(id, value);
	}
	
	public void put(String id, Boolean value) {
		values.put(id, value);
	}
	
	public void put(String id, Object value) {
		values.put(id, value);
	}
	
	public void put(String id, HashMap<String, Object> value) {
		values.put(id, value);
	}
	
	public String getString(String id) {
		return getString(id, "");
	}
	
	public String getString(String id, String dfl) {
		// A missing key and a key stored with null both give the default.
		return (values.get(id) != null) ? values.get(id).toString() : dfl;
	}
	
	public int getInt(String id) {
		return getInt(id, 0);
	}
	
	public int getInt(String id, int dfl) {
		// Text that is not an integer, such as "4.5", makes parseInt throw NumberFormatException
		// instead of returning the default.
		return (values.get(id) != null) ? Integer.parseInt(values.get(id).toString()) : dfl;
	}
	
	public Long getLong(String id) {
		return getLong(id, 0L);
	}
	
	public Long getLong(String id, Long dfl) {
		return (values.get(id) != null) ? Long.parseLong(values.get(id).toString()) : dfl;
	}
	
	public boolean getBoolean(String id) {
		return getBoolean(id, false);
	}
	
	public boolean getBoolean(String id, boolean dfl) {
		// Only the text true, in any letter case, gives true; any other stored value gives false,
		// not the default.
		return (values.get(id) != null) ? Boolean.parseBoolean(values.get(id).toString()) : dfl;
	}
	
	public Object getObject(String id) {
		return values.get(id);
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getMap(String id) {
		// A stored value that is not a HashMap throws ClassCastException; a missing key returns
		// null.
		return (HashMap<String, Object>) values.get(id);
	}
}
