/*
 * Small UI and network helpers: making part of a TextView clickable, random integers,
 * case-insensitive matching, a connectivity check with a warning dialog, normalising web links,
 * and downloading a terms PDF to a fixed file before opening it in a viewer.
 */
package com.ralletec.in2win.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.in2win.ui.LinkSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Utils {
	
	/**
	 * Rebuilds the text from its plain string, so spans added earlier are lost and only this one
	 * remains. LinkMovementMethod lets the span receive taps, and INCLUSIVE_INCLUSIVE lets text
	 * inserted at either edge join it.
	 */
	public static void addClickablePart(TextView textView, int startIndex, int endIndex, ClickableSpan clickableSpan   ) {
        textView.setMovementMethod( LinkMovementMethod.getInstance() );
        String fullString = textView.getText().toString();
        
        SpannableString spannableString = new SpannableString(fullString);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        textView.setText( spannableString, TextView.BufferType.SPANNABLE );
	}

	public static void addClickable(TextView textView, String clickablePart, 
			final Context crntContext, ClickableSpan clickableSpan) {
        String fullString = textView.getText().toString();
        // Only the first occurrence is marked. The text must contain clickablePart, since
        // otherwise the start becomes -1 and setSpan rejects it.
        int startIndex = fullString.indexOf(clickablePart);
        int endIndex = startIndex + clickablePart.length();

        textView.setMovementMethod( LinkMovementMethod.getInstance() );
        
        SpannableString spannableString = new SpannableString(fullString);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        textView.setText( spannableString, TextView.BufferType.SPANNABLE );
		
	}
	
	public static void addLink(TextView textView, String linkString,
			final Intent linkIntent, final Context crntContext) {
        String fullString = textView.getText().toString();
        int startIndex = fullString.indexOf(linkString);
        int endIndex = startIndex + linkString.length();

        textView.setMovementMethod( LinkMovementMethod.getInstance() );
        
        SpannableString spannableString = new SpannableString(fullString);
        // Same as addClickable, except the span is a LinkSpan built from the intent and context.
        LinkSpan clickableSpan = new LinkSpan(linkIntent, crntContext);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        textView.setText( spannableString, TextView.BufferType.SPANNABLE );
	}
	
	/**
	 * Both ends are inclusive: for 1 and 6, nextInt(6) gives 0 to 5, which is shifted to 1 to 6.
	 * Requires max >= min, since nextInt rejects a bound below 1.
	 */
	public static int randInt(int min, int max) {
	    Random rand = new Random();
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	    return randomNum;
	}
	
	/**
	 * Wraps every character in a bracket class holding both of its cases, so ab becomes
	 * [A|a][B|b].
	 */
	public static String createCaseInsensitiveRegex(String s){
		String data = "";
		int i = 0;
		while (i<s.length()){
			String curC = "" + s.charAt(i);
			data += "["+curC.toUpperCase()+"|"+curC.toLowerCase()+"]";
			++i;
		}
		return data;
	}
	
	/**
	 * The index is counted in the lowercased source and is -1 when dest is absent.
	 */
	public static int caseInsensitiveIndexOf(String src, String dest){
		return src.toLowerCase().indexOf(dest.toLowerCase());
	}

	/**
	 * Besides returning false, shows a No internet dialog, so ctx must be able to show dialogs.
	 */
	public static boolean checkForInternetAccess(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {	
			return true;
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle("No internet"); 
			dialog.setMessage("Please check your internet settings");
			dialog.setPositiveButton("OK", null);
			dialog.show();
			return false;
		}   
	}

	public static String checkWebLink(String linkString){
		if (linkString != null && linkString.startsWith("www")) {
			linkString = "http://" + linkString;
		}
		return linkString;
	}

	public static void downloadTnCPDF(final String urlString, final Context context){
		final ProgressDialog barProgressDialog = new ProgressDialog(context);
		barProgressDialog.setMessage("Downloading the Terms & Conditions...");
		barProgressDialog.setCancelable(false);

		// Every download reuses the same file named pdf in the app's external files folder, and
		// opening it for writing empties it before the connection starts.
		final File pdfFile = new File(context.getExternalFilesDir(null), "pdf");

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the download. The dialog cannot be cancelled, so it
				// stays until onPostExecute dismisses it.
				barProgressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {		 
		        int count;	 
		        HttpURLConnection connection = null;
		        try (FileOutputStream file = new FileOutputStream(pdfFile)) {
		            URL url = new URL(urlString);
		            connection = (HttpURLConnection) url .openConnection();
		            connection.connect();	 
		            InputStream input = connection.getInputStream();
		            byte data[] = new byte[1024];	 
		            	// Copies in 1024-byte chunks until read reports the end of the stream.
		            	while ((count = input.read(data)) > 0) {
		            		file.write(data, 0, count);
		            	}	
		            input.close();
		            return true;
		        } 
		        catch (Exception e) {
		            // Any failure, such as a malformed URL or an HTTP error status, reports false;
		            // the connection is released in finally either way.
		            e.printStackTrace();
		            return false;
		        } finally {
		            if (connection != null) {
		                connection.disconnect();
		            }
		        }
			}

			@Override
			protected void onPostExecute(Boolean downloaded) {
				// The viewer is opened only on a completed download.
				barProgressDialog.dismiss();
				if (!downloaded) {
					Toast.makeText(context, "Could not download the Terms & Conditions. Please try again.", Toast.LENGTH_SHORT).show();
					return;
				}
				
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
			    try{	        	
			        context.startActivity(intent);  
		        }catch(ActivityNotFoundException e){
		        	// Shown when no installed app can open a PDF.
		        	Toast.makeText(context, "Please install a PDF Reader and try again.", Toast.LENGTH_SHORT).show();
		        }

			}

		}.execute();
	}

}
