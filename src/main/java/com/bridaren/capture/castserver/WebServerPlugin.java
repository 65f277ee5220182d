package com.bridaren.capture.castserver;

import java.io.File;

import fi.iki.elonen.NanoHTTPD;
import java.util.Map;

/**
 * Add this functionality to your app by implementing this interface
 * This interface allows you to host your <b>custom</b> app html/css/js etc in any format.
 */
public interface WebServerPlugin {

	boolean canServeUri(String uri, File rootDir);

	/**
	 * Receives the parsed headers and the raw session, together with the file and its MIME type.
	 */
	NanoHTTPD.Response serveFile(String uri, Map<String, String> header, NanoHTTPD.IHTTPSession session, File file, String mimeType);

	void initialize(Map<String, String> pluginParameters);

}
