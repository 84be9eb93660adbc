/*
 * Stores objects as JSON text in a single file and reads them back, by default in the app's cache
 * directory. Each static helper builds a throwaway instance for one file name and forwards to the
 * matching instance method, so the calls share nothing except the file on disk. Writes serialize
 * with fastjson, encode the text with the platform default charset, delete any existing file and
 * write the bytes through a FileChannel. Reads load the whole file into one buffer and decode it
 * with the same default charset. Errors are printed and swallowed, not thrown.
 */
package com.obbero.helpbuild.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Json的数据操作
 */
public class JSONCacheFile {

	/** 缓存文件 */
	private File cacheFile;

	public static final void writeCacheObject(Context context, String filename, Object o) {		
		JSONCacheFile cacheFile =new JSONCacheFile(context, filename);
		cacheFile.writeCacheObject(o);
	}; 
	
	public static final String readCache(Context context, String filename) {	
		JSONCacheFile cacheFile =new JSONCacheFile(context, filename);
		return cacheFile.readCache();
	}; 
	
	/**
	 * 以泛型方式写入json缓存
	 * @param fileName
	 * @param o
	 */
	public static final <T> void writeCache(Context context, String fileName, T o) {		
		JSONCacheFile cacheFile =new JSONCacheFile(context, fileName);
		cacheFile.writeCache(o);
	}; 
	
	public static final <T> Object readCache(Context context, String filename, Class<T> o) {	
		JSONCacheFile cacheFile =new JSONCacheFile(context, filename);
		return cacheFile.readCache(o);
	}; 
	
	/**
	 * Resolves filename against Context.getCacheDir(), so the same name passed with any Context of
	 * the app reaches the same file.
	 */
	public JSONCacheFile(Context context, String filename) {
		this.cacheFile = new File(context.getCacheDir(), filename);
	}

	public JSONCacheFile(File path, String filename){
		this.cacheFile  = new File(path, filename);
	}
	
	/**
	 * Follows the same path as writeCacheObject; the type parameter only lets callers pass a typed
	 * value and does not change the bytes written.
	 */
	public final <T> void writeCache(T json) {
		String jsonString = JSON.toJSONString(json);
		byte[] b = jsonString.getBytes();
		writeFile(b);
	}
	
	public final void writeCacheObject(Object json) {
		String jsonString = JSON.toJSONString(json);
		byte[] b = jsonString.getBytes();
		writeFile(b);
	}

	/**
	 * 读取字符串
	 * @return
	 */
	public final String readCache() {
		return readFileString();
	}

	/**
	 * 写入Json数据读取方法
	 * @param tClass
	 * @return
	 */
	public final <T> Object readCache(Class<T> tClass) {
		Object object = null;
		try {
			// A default instance is built first, so when the file is missing (readFileString
			// returns null) the caller gets a new empty T rather than null. If T cannot be
			// instantiated, for example when it has no accessible no-argument constructor, the
			// parse step is skipped and null is returned even when the file holds valid JSON.
			object = tClass.newInstance();
			String jsonString = readFileString();
			if (jsonString != null) {
				object =  JSON.parseObject(jsonString, tClass);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// The result is typed as Object, so callers cast it to T themselves.
		return object;
	}

	private String readFileString() {
		String str = null;
		try {		
			// A missing file lands in the FileNotFoundException branch and the method returns
			// null.
			FileChannel inChannel  = new FileInputStream(cacheFile).getChannel();
			// The buffer is sized from the file length cast to int and filled by a single read
			// call.
			ByteBuffer b = ByteBuffer.allocate((int)inChannel.size());
			inChannel.read(b);
			byte[] byteData = b.array();
			if (byteData != null) {
				str = new String(byteData);
			}
			if (inChannel != null) {
				inChannel.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	private void writeFile(byte[] result) {
		try{
			// The old file is deleted before the new stream opens, so if opening or writing then
			// fails, the previous cache content is already gone.
			clear();
			FileChannel outChannel =new FileOutputStream(cacheFile).getChannel();
			ByteBuffer b = ByteBuffer.wrap(result,0,result.length);
			outChannel.write(b);
		    b.clear();
		    if (outChannel != null) {
		    	outChannel.close();
			}  
		}catch (FileNotFoundException e) {
		    e.printStackTrace();  
		}catch (Exception e) {
		    e.printStackTrace();  
		}  	
	}

	/**
	 * Only writeFile calls this, and the boolean result of delete is ignored.
	 */
	private final void clear() {
		if (this.cacheFile.exists()) {
			this.cacheFile.delete();
		}
	}
}
