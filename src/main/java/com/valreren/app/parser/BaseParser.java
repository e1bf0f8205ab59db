/*
 * Base for response parsers: parser decodes the JSON reply into untyped Gson maps, reads the
 * status and data codes, and only for status 200 passes content, metadata and data to the subclass
 * hooks. The static helpers read typed values either from those maps, where numbers arrive as
 * Double and objects as LinkedTreeMap, or from Android database cursors. Callers construct a
 * subclass with the raw JSON, call parser, then read status and the fields the subclass filled.
 */
package com.valreren.app.parser;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.Map;

public abstract class BaseParser {

	
	protected static Gson gson = new Gson(); 
		
	public Status status = new Status();
	public Data statusData = new Data();

	protected Map map;
	protected String json;
	
	protected BaseParser(String json){
		this.json = json;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void parser() {
		map = gson.fromJson(json, Map.class);

		Object statusObject = map.get("status");

		// Gson reads untyped numbers as Double, so 200.0 is rounded back to 200; a missing status
		// object or code key throws here.
		status.code = (int) Math.round((Double) getValue(statusObject, "code"));
		status.message = (String) getValue(statusObject, "message");

		Object statusDataObject = map.get("data");
		if(statusDataObject!=null)
			try{
				statusData.code = (int)Math.round(((Double) getValue(statusDataObject, "code")));
			}catch (NullPointerException e) {
				statusData.code = null; 
			}

		if (status.code == 200) {

			Object contentObject = map.get("content");
			parseContent(contentObject);

			Object metadataObject = map.get("metadata");
			parseMetadata(metadataObject);
			
			Object dataObject = map.get("data");
			parseData(dataObject);
		}
	}
	
	public class Status
	{
		public Integer code;
		public String message;
	}
	
	public class Data
	{
		public Integer code;
	}

	protected abstract void parseContent(Object contentObject);

	/**
	 * Optional hook, empty by default; subclasses override it to read the metadata object, which
	 * may be null.
	 */
	protected void parseMetadata(Object metadataObject) {

	}

	protected void parseData(Object dataObject) {

	}
	
	public static String getValueJson(Map item, String key){
		return gson.toJson(getValue(item, key));
	}
	
	public static String getValueJson(Cursor cursor, String key){
		return getString(cursor, key);
	}
	
	public static String getString(Cursor cursor, String key){
		return cursor.getString(cursor.getColumnIndex(key));
	}

	public static Boolean getBoolean(Cursor cursor, String key){
		// The database keeps a Boolean as 1 or 0; "1" or "true", ignoring case, gives true. A null
		// value gives false.
		String value = getString(cursor,key);
		return "1".equals(value) || Boolean.parseBoolean(value);
	}
	
	public static Boolean getBoolean(LinkedTreeMap<String, Object> item, String key){
		Boolean aux = (Boolean) getValue(item, key);
		return aux != null ? aux.booleanValue() : false; 
	}
	
	@SuppressWarnings("unchecked")
	public static Object getValue(Object object, String key){
		return ((LinkedTreeMap<String, Object>) object).get(key);
	}
	
	public static Integer getIntValue(Cursor cursor, String key){
		String aux = getString(cursor, key);
		return aux == null ? null : new Integer(aux);
	}
	
    public static Integer getIntValue(Object object, String key){
		
		Object aux = getValue(object, key);
		// A String "12" is parsed directly; a Double 12.0 is rounded to 12; any other type fails
		// the cast.
		return aux == null ? null : (aux instanceof String ? new Integer((String) aux) : (int) Math.round((Double) aux ));
	}

	@SuppressWarnings("unused")
	public static Date getDateValue(LinkedTreeMap<String, Object> item, String key){
		Object aux = getValue(item, key);
		
		Date date = null;
		
		if (aux==null) 
			date = null;
		
		else
		{
			// values arrive in seconds
			Long dateMiliseconds = Math.round((Double) aux * 1000);
			date = new Date(dateMiliseconds);
		}
		return date;
	}
	
	public static Date getDateValue(Cursor cursor, String key){
		// The cursor column holds epoch milliseconds, unlike the JSON; a null column gives null.
		int column = cursor.getColumnIndex(key);
		return cursor.isNull(column) ? null : new Date(cursor.getLong(column));
		 
	}	
	
	/**
	 * Maps a missing JSON boolean to false so flags never stay null.
	 */
	public static Boolean normalizeData(Boolean data){
		return data==null ? false : data;
	}
	
}
