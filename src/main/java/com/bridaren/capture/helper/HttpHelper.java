/*
 * Fetches a URL with a blocking HTTP GET and returns the response body as text. On failure it
 * returns a negative code as a string: "-1" for I/O errors, "-2" for protocol errors, "-3" for an
 * unknown host. It blocks, so it must run off the Android main thread.
 */
package com.bridaren.capture.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpHelper {
	
	/**
	 * Appends "\n" after every line, including the last, so line endings are normalized. Closes
	 * the stream even when reading fails, and then returns "-1", the I/O failure code.
	 */
	private static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * The status line is never inspected, so error pages come back as bodies; a response without
	 * an entity gives an empty string.
	 */
	public static String connect(String url) {
		String downloadJSONStr = "";
		HttpClient httpclient = new DefaultHttpClient();
		
		// Set timeout 
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); // milis
		// The 15 second limit applies both to connecting and to each socket read.
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000); // milis
		
		HttpGet httpget = new HttpGet(url);
				
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				// A read failure comes back from here as "-1", the same text as an I/O failure in
				// this method.
				downloadJSONStr = convertStreamToString(instream);
				instream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "-2";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "-3";
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		} 
		
		return downloadJSONStr;
	}

}
