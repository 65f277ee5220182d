/*
 * Performs a blocking HTTP GET with 15-second connect and read timeouts and returns the body as
 * text. On failure it returns a negative code string instead: "-2" for a protocol error, "-3" for
 * an unresolved host and "-1" for any other I/O error.
 */
package com.solletra.chopsticks;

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

class HttpHelper {
	
	/**
	 * Reads the stream line by line and appends "\n" after each line. As a result, every line
	 * ending becomes "\n" and the text always ends with one. The stream is closed in the finally
	 * block even when reading fails.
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
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}	
	
	public static String connect(String url) {		
		HttpClient httpclient = new DefaultHttpClient();	
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);
		HttpGet httpget = new HttpGet(url);
	
		// Stays empty when the response carries no entity.
		String response = "";
		
	    try {
	    	HttpResponse resp = httpclient.execute(httpget);
	    	HttpEntity entity = resp.getEntity();
	    	
	    	if (entity != null) {
	    		InputStream instream = entity.getContent();
	    		response = convertStreamToString(instream);
	    		instream.close();
	    	}	    	
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    	response = "-2";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response = "-3";
        } catch (IOException e) {
        	e.printStackTrace();
        	response = "-1";
        }
	    
	    return response;
	}
	
}
