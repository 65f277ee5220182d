/*
 * Maps MIME types to index file names and the plugins serving them.
 */
package com.bridaren.capture.castserver;

public interface WebServerPluginInfo {

	String[] getMimeTypes();

	String[] getIndexFilesForMimeType(String mime);

	WebServerPlugin getWebServerPlugin(String mimeType);

}
