/*
 * Saves bitmaps as JPEG files in a fixed avatar folder on external storage, and extracts zip
 * archives into a target folder. saveImage creates the folder when it is missing and reports
 * success as a boolean. Unzip streams each entry to disk and asks isInsideTarget whether the
 * entry's resolved path lies inside the target, skipping it if not. A failed entry clears the
 * result flag, and extraction goes on with the next entry.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class New_file_manage {
	/**
	 * Static, so all instances share one value and the most recent constructor call sets it.
	 */
	private static Context context;

	private static String AVATAR_PATH=Environment.getExternalStorageDirectory()+"/Vocab_Author/Avartar/";
	public New_file_manage(Context context) {
		New_file_manage.context=context;
	}
	public boolean  saveImage(Bitmap bm,String filename)  	 
    {  
   	 File dirFile = new File(AVATAR_PATH); 
  		 // mkdirs also creates any missing parent folders.
  		 if(!dirFile.exists()){
  			 dirFile.mkdirs(); 
  		  }
  		 File myCaptureFile = new File(AVATAR_PATH+filename);
  		 try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			 // Quality is 80 on the 0–100 scale. Any exception from opening, compressing or
			 // closing the file lands in the catch and the method returns false.
			 bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			 bos.flush();
			 bos.close();
			return true;
		} catch (Exception e) {
		}
		return false;
    }  
	/**
	 * Returns false when the archive cannot be read or an entry cannot be written; the entries
	 * that can are extracted all the same.
	 */
	public static  boolean Unzip(String zipFile, String targetDir) 
	{ 
	int BUFFER = 4096; //这里缓冲区我们使用4KB， 
	String strEntry; //保存每个zip的条目名称
	boolean extracted = true;

	try { 
	BufferedOutputStream dest = null; //缓冲输出流 
	FileInputStream fis = new FileInputStream(zipFile); 
	ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis)); 
	ZipEntry entry; //每个zip条目的实例 
	
	while ((entry = zis.getNextEntry()) != null) { 
	
	try{ 
	int count; 
	byte data[] = new byte[BUFFER]; 
	strEntry = entry.getName(); 
	
	// The entry name is appended directly, so targetDir needs a trailing separator: "/sdcard/w/"
	// plus "a/b.txt" gives "/sdcard/w/a/b.txt".
	File entryFile = new File(targetDir + strEntry); 
	if (!isInsideTarget(targetDir, entryFile)) { 
	continue; 
	} 
	// a folder entry is made as a folder, so the files in it can be written
	if (entry.isDirectory()) { 
	entryFile.mkdirs(); 
	continue; 
	} 
	File entryDir = new File(entryFile.getParent()); 
	if (!entryDir.exists()) { 
	entryDir.mkdirs(); 
	} 

	FileOutputStream fos = new FileOutputStream(entryFile); 
	dest = new BufferedOutputStream(fos, BUFFER); 
	// read returns -1 at the end of the current entry, not of the whole archive, so each output
	// file receives only its own entry's bytes.
	while ((count = zis.read(data, 0, BUFFER)) != -1) { 
	dest.write(data, 0, count); 
	} 
	dest.flush(); 
	dest.close(); //关闭流 
	}catch(Exception ex){ 
	ex.printStackTrace(); 
	extracted = false; 
	} 
	} 
	zis.close(); 
	} catch(Exception cwj){ 
	cwj.printStackTrace(); 
	extracted = false; 
	} 
	return extracted; 
	} 
	private static boolean isInsideTarget(String targetDir, File entryFile) throws IOException 
	{ 
	// Worked example: with targetDir "/data/out/", the entry "../x" resolves to "/data/x", which
	// does not start with "/data/out/", so it is skipped. The separator is added so that
	// "/data/outer/x" is not accepted as lying under "/data/out/".
	boolean asFolder = targetDir.length() == 0 || targetDir.endsWith("/") || targetDir.endsWith(File.separator); 
	String base = new File(targetDir.length() == 0 ? "." : targetDir).getCanonicalPath(); 
	if (asFolder && !base.endsWith(File.separator)) { 
	base = base + File.separator; 
	} 
	return entryFile.getCanonicalPath().startsWith(base); 
	} 
}
