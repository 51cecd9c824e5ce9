/*
 * Copies a bundled asset into the app's folder under external storage's Android/data, creating
 * that folder first if needed. copyAssetFile gets the folder from getAppPackagePath, then streams
 * the asset there in blocks.
 */
package com.cylatra.tipapp.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetBundle {
		
	   public static String getAppPackagePath(Context context)
	    {   		
		   	String currentPackaged = context.getPackageName();
	    	// The path is <external storage root>/Android/data/<package name>; mkdirs also creates
	    	// any missing parent folders, and its result is not checked.
	    	String absolutePackaged = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/" + currentPackaged;
			
	        File file = new File(absolutePackaged);
	        if(file.exists() == false) 
	        {       
	            file.mkdirs();
	        }
	        
	        return absolutePackaged;
	    }
	    
	    public static void copyAssetFile(String fileName, boolean isOverwrite, Context context)
	    {
	        String packagePath = getAppPackagePath(context);
	        
	        String filePath = packagePath + "/" + fileName;
	     
	        File destinationFolder = new File(packagePath);
			if (destinationFolder.exists()== false) 
			{
				destinationFolder.mkdirs();
			}
			
	        File destinationFile = new File(filePath);
	        // An existing copy is kept unless isOverwrite is true, so repeated calls with false do
	        // no work after the first successful copy.
	        if ((destinationFile.exists() == false) || isOverwrite) 
	        {
		        // Any exception, such as a missing asset, is caught and dropped, so the caller
		        // gets no sign that the copy failed.
		        try 
		        {
		              InputStream in = context.getAssets().open(fileName);
		              OutputStream out = new FileOutputStream(filePath);
		
		              int nextByte;
		              byte[] buffer = new byte[1024];
		              // read returns how many bytes it filled (up to 1024) and -1 at the end;
		              // writing only that count keeps stale bytes of the last partial block out of
		              // the file.
		              while((nextByte = in.read(buffer)) > 0)
		              {
		                 out.write(buffer, 0 , nextByte);
		              }
		        
		              in.close();
		              out.close();
		                   
		        } 
		        catch (Exception e) 
		        {
	        	
		        }
	        }
	        
	       
	    }

}
