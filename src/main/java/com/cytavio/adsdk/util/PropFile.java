/*
 * Stores string and int key-value pairs in one properties file, whose path init builds from
 * PushConfig.getContextPath() plus msg.properties. init must run before any other method, because
 * each one builds a File from mPropFilePath, which stays null until then. Every read loads the
 * whole file again through loadProperties, and every write loads, changes and rewrites the whole
 * file, so nothing is cached between calls. Failures are absorbed: reads fall back to defaults or
 * null, and writes end without changing anything.
 */
package com.cytavio.adsdk.util;

import com.cytavio.adsdk.config.PushConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PropFile {
	
    private static final String PROP_FILENAME = "msg.properties";
    /**
     * A static field, so one path is shared by all callers.
     */
    private static String mPropFilePath = null;

    public static boolean init() {
    	
    	// The two parts are joined directly, so the context path must end with a separator.
    	mPropFilePath = new StringBuilder().append(PushConfig.getContextPath()).append(PROP_FILENAME).toString();
        // Returns true on every call.
        return true;
    }

    /**
     * 根据key值从对应的文件中取出相应的字符串
     * 
     * @param String key
     * 
     * @param String defaultValue
     * 
     * @return String
     */
    public static String get(String key, String defaultValue) {
        // A missing file, a missing key or an IOException yields defaultValue.
        String ret = defaultValue;
        try {
            File f = new File(mPropFilePath);
            if (!f.exists()) {
                return defaultValue;
            }
            Properties prop = loadProperties(f);
            // getProperty returns defaultValue for an absent key, so the result is null only when
            // defaultValue is null.
            ret = prop.getProperty(key, defaultValue);
        } catch (IOException e) {
            ret = defaultValue;
        }
        return ret;
    }
    
    /**
     * 根据key列表从对应的配置文件中取出相应的常规字符串
     * 
     * @param List<String> keys
     * 
     * @return Map<String, String>
     */
    public static Map<String, String> get(List<String> keys) {
        Map<String, String> kvMap = null;
        try {
            File f = new File(mPropFilePath);
            if (!f.exists()) {
                // A missing file returns null rather than an empty map, so callers must check for
                // null.
                return null;
            }
            Properties prop = loadProperties(f);
            kvMap = new HashMap<String, String>();
            
            for( String key : keys){
                // Absent keys are left out of the map, unlike getInt(Map), which fills in
                // defaults.
                String value = prop.getProperty(key, null);
            	if (value!= null) {
            		kvMap.put(key, value);
            	}
            }
        } catch (IOException e) {
        	kvMap = null;
        }
        return kvMap;
    }

    /**
     * 根据key值从对应的配置文件中取出相应的整数
     * 
     * @param String key
     * 
     * @param int defaultValue
     * 
     * @return int
     */
    public static int getInt(String key, int defaultValue) {
        // get() may return "", which falls back to defaultValue here, as does a non-numeric
        // value.
        String strDefaultValue = String.valueOf(defaultValue);
        String strVal = get(key, strDefaultValue);
        int result = defaultValue;
        if( strVal.equals("") ){
        	result = defaultValue;
        }else{
        	try{
        		// With no file, get returns "7" for a default of 7, which parses back to 7; a
        		// stored "12" gives 12.
        		result = Integer.parseInt(strVal);
        	}catch(Exception ex){
        		result = defaultValue;
        	}
        }

        return result;
    }
    
    /**
     * 根据key值从对应的配置文件中取出相应的整数
     * 
     * @param Map<String ,Integer> kdefvMap
     * 
     * @return Map<String ,Integer> kvMap
     */
    public static Map<String ,Integer> getInt(Map<String ,Integer> kdefvMap) {
        Map<String ,Integer> kvMap = null;
        try {
            File f = new File(mPropFilePath);
            if (!f.exists()) {
                return null;
            }
            Properties prop = loadProperties(f);
            kvMap = new HashMap<String ,Integer>();
            Iterator<Map.Entry<String, Integer>> kdefvIte = kdefvMap.entrySet().iterator();
            while(kdefvIte.hasNext()){
            	Map.Entry<String, Integer> kdefvEntry = kdefvIte.next();
            	String key = kdefvEntry.getKey();
            	Integer defValue = kdefvEntry.getValue();
            	String strVal = prop.getProperty(key, null);
            	if (strVal != null) {
            		// A non-numeric stored value makes parseInt throw. The catch below then
            		// returns null for the whole call, not just that key.
            		kvMap.put(key, Integer.parseInt(strVal));
            	} else {
            		// A null default is stored as null.
            		kvMap.put(key, defValue);
            	}
            }
        } catch (Exception e) {
        	kvMap = null;
        }
        return kvMap;
    }

    /**
     * 将key值和相应的字符串值存入对应的文件中
     * 
     * @param String key
     * 
     * @param String value
     */
    public static void set(String key, String value) {

        try {
            File f = new File(mPropFilePath);
            Properties prop;
            if (!f.exists()) {
                // createNewFile throws IOException when the parent directory is missing, and the
                // catch below absorbs it, so nothing is written.
                f.createNewFile();
                prop = new Properties();
            } else {
                prop = loadProperties(f);
            }
            // The file is loaded before this stream opens because opening it truncates the file;
            // in the other order, existing keys would be lost.
            FileOutputStream fos = new FileOutputStream(f);
            // value must not be null: Properties rejects null with NullPointerException, which the
            // IOException catch does not handle.
            prop.setProperty(key, value);
            // store writes a timestamp comment line and then every pair, escaping them, and
            // replaces the whole file.
            prop.store(fos, null);
            fos.close();
        } catch (IOException e) {

        }
    }
    
    /**
     * 将key值和相应的字符串值存入对应的配置文件中
     * 
     * @param Map<String, String> kvMap
     */
    public static void set(Map<String, String> kvMap) {

        try {
            File f = new File(mPropFilePath);
            Properties prop;
            if (!f.exists()) {
                f.createNewFile();
                prop = new Properties();
            } else {
                prop = loadProperties(f);
            }
            // As in the single-key set, the file is loaded before the stream opens; all pairs are
            // then saved in one store call.
            FileOutputStream fos = new FileOutputStream(f);
            Iterator<Map.Entry<String, String>> kvIte = kvMap.entrySet().iterator();
            while(kvIte.hasNext()){
            	Map.Entry<String, String> kvEntry = kvIte.next();
            	prop.setProperty(kvEntry.getKey(), kvEntry.getValue());
            }
            prop.store(fos, null);
            fos.close();
        } catch (IOException e) {

        }
    }

    /**
     * 将key值和相应的整数值存入对应的配置文件中
     * 
     * @param Map<String, Integer> kvMap
     */
    public static void setInt(Map<String, Integer> kvMap) {

        try {
            File f = new File(mPropFilePath);
            Properties prop;
            if (!f.exists()) {
                f.createNewFile();
                prop = new Properties();
            } else {
                prop = loadProperties(f);
            }
            FileOutputStream fos = new FileOutputStream(f);
            Iterator<Map.Entry<String, Integer>> kvIte = kvMap.entrySet().iterator();
            while(kvIte.hasNext()){
            	Map.Entry<String, Integer> kvEntry = kvIte.next();
            	// Each Integer is stored as its decimal text, which getInt reads back.
            	prop.setProperty(kvEntry.getKey(), kvEntry.getValue().toString());
            }
            prop.store(fos, null);
            fos.close();
        } catch (IOException e) {

        }
    }

    /**
     * 将key值和相应的整数值存入对应的文件中
     * 
     * @param String key
     * 
     * @param int value
     */
    public static void setInt(String key, int value) {
        // Delegates to set, so the number is saved as text and read back by getInt.
        String strVal = String.valueOf(value);
        set(key, strVal);
    }

    /**
     * 将key值从对应的文件中去除
     * 
     * @param String key
     */
    public static void remove(String key) {
        try {
            File f = new File(mPropFilePath);
            // With no file there is nothing to remove, and no file is created.
            if (f.exists()) {
                Properties prop = loadProperties(f);
                // Opened only after loading, for the same truncation reason as in set.
                FileOutputStream fos = new FileOutputStream(f);
                prop.remove(key);
                prop.store(fos, null);
                fos.close();
            }
        } catch (IOException e) {

        }
    }

    private static Properties loadProperties(File f) throws IOException {
        // Reads the whole file on each call. An IOException goes to the caller, where it becomes a
        // default, a null or a skipped write.
        Properties prop = new Properties();
        FileInputStream fis = new FileInputStream(f);
        prop.load(fis);
        fis.close();
        return prop;
    }
}
