/*
 * A typed read view over a string-keyed map. Each getter returns the value only when the key is
 * present and the value is exactly the requested type; otherwise it returns null.
 */
package com.solletra.chopsticks;

import java.util.HashMap;

public class Peanut {

	/**
	 * Refers to the caller's map itself, so it shows later changes to that map.
	 */
	private HashMap<String, Object> _objects;
	
	Peanut(HashMap<String, Object> objects) {
		_objects = objects;
	}
	
	public Integer getInt(String key) {
		// Values are not converted: a Long or Double stored under the key gives null here.
		return (_objects.containsKey(key) && _objects.get(key) instanceof Integer)?(Integer)_objects.get(key):null;
	}
	
	public Double getDouble(String key) {
		return (_objects.containsKey(key) && _objects.get(key) instanceof Double)?(Double)_objects.get(key):null;
	}
	
	public String getString(String key) {
		return (_objects.containsKey(key) && _objects.get(key) instanceof String)?(String)_objects.get(key):null;
	}
}
