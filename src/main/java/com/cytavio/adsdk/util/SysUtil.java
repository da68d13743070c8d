package com.cytavio.adsdk.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SysUtil {

    public static String getSDCardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Makes the folder and its missing parents. Folders made on internal storage are opened to
     * other apps, so the system installer can read an apk kept there.
     */
    public static void sureDirExists(String dir, boolean isSdcard) {
        List<File> missing = new ArrayList<File>();
        for (File folder = new File(dir); folder != null && !folder.exists(); folder = folder.getParentFile()) {
            missing.add(folder);
        }
        new File(dir).mkdirs();
        if (!isSdcard) {
            for (File folder : missing) {
                folder.setReadable(true, false);
                folder.setExecutable(true, false);
            }
        }
    }
}
