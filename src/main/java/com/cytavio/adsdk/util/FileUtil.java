/*
 * Helps with downloaded APK files and small parsing tasks: blank-text checks, taking a file name
 * from a URL, building or deleting the cached APK path for a package name and version code,
 * deciding whether an APK already on disk can be reused, reading package info, splitting a
 * download URL into its base and decoded query parameters, and parsing ints with a zero fallback.
 * canBypassDownload reads the archive through getPackageInfoByPath and deletes the file when any
 * check fails. processUrl passes the query part to getParamsMap and then stores the base under the
 * key apkUrl.
 */
package com.cytavio.adsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cytavio.adsdk.config.PushConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FileUtil {
	
	/**  
	 * 判断字符串是否为null、空或只含空白字符  
	 * @param tempString  
	 * @return 为null、空或只含空白字符时返回true，否则返回false  
	 */ 
	 
	public static boolean isTextNull(CharSequence tempString){
		// isEmpty covers both null and "", so toString runs only on a non-null value; for "  ",
		// trim gives "" and the result is true.
		if(TextUtils.isEmpty(tempString)){
			return true;
		}
		return TextUtils.isEmpty(tempString.toString().trim());
	}
	
	//根据url获取文件名
	public static String getFileNameFromDownloadUrl(String url){
		// lastIndexOf gives -1 when there is no slash, so +1 returns the whole string.
		// "dl/app.apk?x=1" gives "app.apk?x=1", because the query is kept, and a trailing slash
		// gives "".
		String dataDir = url.substring(url.lastIndexOf("/")+1);
		return dataDir.trim(); 
	}
	
	//根据packagename ，versioncode获取本地文件路径
	public static String getApkLocalPath(String packagename,int versioncode){
		// Name and version are joined with no separator: "com.x" with 12 gives "com.x12.apk"
		// appended straight onto the apk path, so that path must end with a separator.
		return new StringBuilder().append(PushConfig.getApkPath()).append(packagename).append(versioncode).append(".apk").toString();
	}
	
	//根据packagename ，versioncode删除本地文件
	public static void removeCachedPackage(String packagename,int versioncode){
		String apkfilename = getApkLocalPath(packagename, versioncode);
		File file = new File(apkfilename);
		if(file.exists()){
			// The result of delete is not checked.
			file.delete();
		}
	}
	
	// 本地已有安装包，是否可以免下载
	public static boolean canBypassDownload(Context context, String packageName,int vercode,File apkfile) {

		boolean bypassApkDownload = false;

		// A missing file returns false and nothing is deleted.
		if (apkfile.exists()) {

			// 读取安装包信息
			PackageInfo currentPackageInfo = getPackageInfoByPath(context,apkfile.getAbsolutePath());

			// 安装包信息读取失败
			if (currentPackageInfo == null) {
				
				// An archive that cannot be read is removed, so the caller downloads it again.
				apkfile.delete();
				
			}

			// 如果应用包名不相等，那么就删除
			else if (!currentPackageInfo.packageName.equals(packageName)) {
				apkfile.delete();

			}

			// 如果应用版本号小于该需要，就删除他
			else if (currentPackageInfo.versionCode < vercode) {
				apkfile.delete();

			}
			 else {
				bypassApkDownload = true;
			}
		}

		return bypassApkDownload;
	}

	// 获取存档的应用信息
	public static PackageInfo getPackageInfoByPath(Context context,String packageFilePath) {

		PackageInfo info = null;
		try {
			// Any exception, or an archive the package manager cannot parse, leaves info null.
			info = context.getPackageManager().getPackageArchiveInfo(packageFilePath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}

		return info;
	}

	// 获取安装包信息
	public static PackageInfo getPackageInfoByPackageName(Context context,String packageName) {

		PackageInfo info = null;
		try {
			// A package that is not installed throws NameNotFoundException, which is caught, so
			// null is returned.
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
		}

		return info;
	}
	
	// 输入URL，处理成Map
	public static Map<String,String> processUrl(String url){
		
		Map<String,String> params = null;
		
		// Only the first '?' splits the URL; a later '?' stays in the query text.
		int start = url.indexOf('?');
		//没有请求参数
		if(start == -1){
			params = new HashMap<String,String>();
			// Without a query the map holds one entry, apkUrl.
			params.put("apkUrl", url);
		}else{
		
			String apkDownloadUrl = url.substring(0,start);
			
			params = getParamsMap(url.substring(start+1,url.length()), "UTF-8");
	
			// This put runs after parsing, so a query parameter named apkUrl is overwritten:
			// "a.apk?apkUrl=x&v=2" gives apkUrl="a.apk" and v="2".
			params.put("apkUrl", apkDownloadUrl);
		}
		
		return params;
	}
	
	
    /**
     * 返回请求参数列表
     *
     * @param queryString 请求字符串
     * @param enc 解码编码
     * @return 请求参数
     */
    private static Map<String, String> getParamsMap (String queryString, String enc)
    {
        Map<String, String> paramsMap = new HashMap<String, String>();

        if (queryString != null && queryString.length() > 0)
        {
            int ampersandIndex, lastAmpersandIndex = 0;
            String subStr, param, value;
            String[] paramPair;

            do
            {
                // The +1 makes 0 mean "no more '&'", and any other value is the index just past
                // the '&'.
                ampersandIndex = queryString.indexOf('&', lastAmpersandIndex) + 1;

                if (ampersandIndex > 0)
                {
                    // The end index ampersandIndex - 1 leaves the '&' out of the segment.
                    subStr = queryString.substring(lastAmpersandIndex, ampersandIndex - 1);
                    lastAmpersandIndex = ampersandIndex;
                }
                else
                {
                    subStr = queryString.substring(lastAmpersandIndex);
                }

                // This is split before decoding, so an encoded "%3D" survives. A raw "a=b=c" keeps
                // "b=c", and "a=" yields one element, which becomes "".
                paramPair = subStr.split("=", 2);
                
                // A continue in a do-while still runs the loop test, so empty segments from "&&"
                // or a trailing "&" are skipped and parsing goes on.
                if(subStr.length() == 0 ) continue;
                
                param = paramPair[0];
                
                // A segment such as "=x" has an empty name and is dropped.
                if(param.length() == 0 ) continue;

                if (paramPair.length == 1)
                {
                    value = "";
                }
                else
                {
                    value = paramPair[1];
                }

                try
                {
                    // Only the value is decoded, and '+' becomes a space; names stay raw. An
                    // unsupported encoding leaves the raw value.
                    value = URLDecoder.decode(value, enc);
                }
                catch (UnsupportedEncodingException ex)
                {
                }

                // A repeated name keeps its last value.
                paramsMap.put(param, value);

            }
            while (ampersandIndex > 0);
        }

        return paramsMap;
    }

    
	public static int parseInt(String value) {

		int returnValue = 0;
		try {
			// Null or non-numeric text returns 0, which cannot be told apart from a stored "0".
			returnValue = Integer.parseInt(value);
		} catch (Exception e) {
		}

		return returnValue;
	}
}
