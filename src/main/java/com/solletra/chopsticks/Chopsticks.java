/*
 * Polls a list of JSON sources on a background thread started when the singleton is first built.
 * Each round, about every five seconds, it fetches every registered path, merges the top-level
 * keys into one shared map, and passes each registered listener a Peanut over that map plus one
 * random id. Release stops the loop at its next check and clears the singleton, so a later
 * getInstance starts a fresh instance and thread.
 */
package com.solletra.chopsticks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class Chopsticks implements Runnable {	

	public interface ChopsticksListener {
		void onReceived(int messageId, Peanut data);
	}
	
	private static Chopsticks _instance = null;	
	private volatile boolean _release = false;
	// Callers add and remove paths and listeners while run() iterates them on its own thread.
	private List<String> _filePaths = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the merged values from all paths. Keys are never removed, so a key missing from later
	 * responses keeps its last value.
	 */
	private HashMap<String, Object> _hash = new HashMap<String, Object>();
	private Set<ChopsticksListener> _listeners = new CopyOnWriteArraySet<ChopsticksListener>();
	
	private Chopsticks() {
		new Thread(this).start();
	}	
	
	public static Chopsticks getInstance() {
		if (null == Chopsticks._instance) {
			Chopsticks._instance = new Chopsticks();
		}
		
		return Chopsticks._instance;
	}
	
	public void addFilePath(String filePath) {
		_filePaths.add(filePath);
	}
	
	public void removeFilePath(String filePath) {
		_filePaths.remove(filePath);
	}
	
	public void addListener(ChopsticksListener listener) {
		_listeners.add(listener);
	}
	
	public void removeListener(ChopsticksListener listener) {
		_listeners.remove(listener);
	}
	
	public void release(ChopsticksListener listener) {
		removeListener(listener);
		release();
	}
	
	/**
	 * The loop only stops at its next check, after any fetch or sleep already in progress.
	 */
	public void release() {
		_release = true;
		_instance = null;
	}
	
	@Override
	public void run() {
		while (!_release) {
			for (String filePath : _filePaths) {
				JSONObject json = ChopsticksHelper.getJSON(filePath);
				
				if (null != json) {
					Iterator<String> keys = json.keys();
					
					while (keys.hasNext()) {
						String key = keys.next();
						
						try {
							// When several paths return the same key, the value from the path
							// listed last is kept.
							_hash.put(key, json.get(key));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if (_release) {
				break;
			}
			
			// One id per round, shared by every listener notified in that round.
			int currentCode = new Random().nextInt();			
			ArrayList<ChopsticksListener> listeners = new ArrayList<Chopsticks.ChopsticksListener>(_listeners);

			for (ChopsticksListener listener : listeners) {
				if (null != listener && !_release) {
					// Every Peanut wraps the same map, not a copy.
					listener.onReceived(currentCode, new Peanut(_hash));
				}
			}
			
			if (_release) {
				break;
			}
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
