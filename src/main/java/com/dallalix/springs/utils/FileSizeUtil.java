/*
 * Measures files and directory trees in bytes, formats byte counts as unit strings or rounded
 * doubles, and measures or clears two cache areas. getAutoFileOrFilesSize and getFileOrFilesSize
 * send a path either to getFileSizes, which recurses over directories, or to getFileSize for one
 * file. The home-page cache is a "cache_home_page" folder under FileUtils.getExternalFileDir, and
 * the WebView cache is four paths under the app's data directory. The size and clear methods for
 * each area build the same paths, so they must change together.
 */
package com.dallalix.springs.utils;


import android.os.Environment;
import android.util.Log;

import com.dallalix.springs.app.CustomApplication;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {
    /**
     * Unit selectors for getFileOrFilesSize; each step up is a factor of 1024.
     */
    public static final int SIZETYPE_B = 1;//get file size type B

    public static final int SIZETYPE_KB = 2;//get file size type KB

    public static final int SIZETYPE_MB = 3;//get file size type MB

    public static final int SIZETYPE_GB = 4;//get file size type GB

    /**
     * Divides by the power of 1024 for sizeType, then rounds to two decimals by formatting and
     * parsing back: 1536 bytes as KB gives 1.5, then "1.50", then 1.5. An unknown sizeType leaves
     * 0. DecimalFormat rounds half-even by default.
     */
    private static double FormetFileSize(long fileS, int sizeType) {
        // 固定小数点为"."，以便下面转回double
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = fileS;
                break;
            case SIZETYPE_KB:
                fileSizeLong = (double) fileS / 1024;
                break;
            case SIZETYPE_MB:
                fileSizeLong = (double) fileS / 1048576;
                break;
            case SIZETYPE_GB:
                fileSizeLong = (double) fileS / 1073741824;
                break;
            default:
                break;
        }
        return Double.valueOf(df.format(fileSizeLong));
    }

    /**
     * Picks the largest unit the value reaches: 1536 gives "1.50KB" and 512 gives "512.00B". The
     * formatter uses the default locale, so the decimal mark can differ by device. "#.00" prints
     * no leading zero below one.
     */
    public static String FormetFileSize(long fileS) {//auto adjust format file size unit
        String fileSizeString = "";
        String wrongSize = "0.0B";
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS == 0) {
            return wrongSize;
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Returns whatever FileUtils.deleteDirFile reports for the same folder that getHomeCacheSize
     * measures.
     */
    public static boolean clearHomeCache(){
        return FileUtils.deleteDirFile(FileUtils.getExternalFileDir(CustomApplication.getInstance().getContext()).getPath()+"/cache_home_page/");
    }


    public static void clearWebViewCache(){
        String packageName =  CustomApplication.getInstance().getPackageName();
        String cache_path =  Environment.getDataDirectory()+"/data/"+packageName+"/cache";
        File cache_file = new File(cache_path);
        String app_webview_path =  Environment.getDataDirectory()+"/data/"+packageName+"/app_webview";
        File app_webview_file = new File(app_webview_path);
        String webview_db_path =  Environment.getDataDirectory()+"/data/"+packageName+"/databases/webview.db";
        File webview_db_file = new File(webview_db_path);
        String webviewCache_db_path =  Environment.getDataDirectory()+"/data/"+packageName+"/databases/webviewCache.db";
        File webviewCache_db_file = new File(webviewCache_db_path);

        // One try covers all four deletions, so an exception from one skips those after it.
        try {
            if(cache_file.exists() && cache_file.isDirectory()) {
                FileUtils.deleteFile(cache_file);
            }
            if(app_webview_file.exists() && app_webview_file.isDirectory()) {
                FileUtils.deleteFile(app_webview_file);
            }
            if(webview_db_file.exists()) {
                FileUtils.deleteFile(webview_db_file);
            }
            if(webviewCache_db_file.exists()) {
                FileUtils.deleteFile(webviewCache_db_file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A missing path returns 0 without creating anything. An exception while measuring is logged
     * and also returns 0, since blockSize is assigned only on success.
     */
    static public long getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.exists()){
                if (file.isDirectory()) {
                    blockSize = getFileSizes(file);
                } else {
                    blockSize = getFileSize(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return blockSize;
    }


    /**
     * Unlike getAutoFileOrFilesSize there is no exists check. A missing path reaches getFileSize,
     * which creates an empty file there and counts 0. The byte total is then converted to
     * sizeType.
     */
    static public double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize, sizeType);
    }

    /**
     * Reads the length through the file channel, and try-with-resources closes the stream. A
     * missing file is created empty and reported as 0 bytes. An IOException from createNewFile
     * passes to the caller.
     */
    private static long getFileSize(File file)
            throws Exception
    {
        long size = 0;
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                size = fis.getChannel().size();
            }
        }
        else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * Sums regular files and recurses into subdirectories. f must be a readable directory:
     * listFiles returns null otherwise, and the loop then throws NullPointerException, which the
     * public callers catch.
     */
    public static long getFileSizes(File f)
            throws Exception
    {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * Uses the same path as clearHomeCache. getAutoFileOrFilesSize already catches its own errors,
     * so a missing folder reads as 0.
     */
    public static long getHomeCacheSize() {
        String path = FileUtils.getExternalFileDir(CustomApplication.getInstance().getContext()).getPath() + "/cache_home_page/";

        long size = 0;
        try {
            size = FileSizeUtil.getAutoFileOrFilesSize(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Sums the same four WebView locations that clearWebViewCache deletes, counting each only if
     * it is present.
     */
    public static long getWebViewCacheSize() {
        String packageName =  CustomApplication.getInstance().getPackageName();
        String cache_path =  Environment.getDataDirectory()+"/data/"+packageName+"/cache";
        File cache_file = new File(cache_path);
        String app_webview_path =  Environment.getDataDirectory()+"/data/"+packageName+"/app_webview";
        File app_webview_file = new File(app_webview_path);
        String webview_db_path =  Environment.getDataDirectory()+"/data/"+packageName+"/databases/webview.db";
        File webview_db_file = new File(webview_db_path);
        String webviewCache_db_path =  Environment.getDataDirectory()+"/data/"+packageName+"/databases/webviewCache.db";
        File webviewCache_db_file = new File(webviewCache_db_path);

        long size = 0;
        try {
            if(cache_file.exists() && cache_file.isDirectory()) {
                size += FileSizeUtil.getAutoFileOrFilesSize(cache_path);
            }
            if(app_webview_file.exists() && app_webview_file.isDirectory()) {
                size += FileSizeUtil.getAutoFileOrFilesSize(app_webview_path);
            }
            if(webview_db_file.exists()) {
                size += FileSizeUtil.getAutoFileOrFilesSize(webview_db_path);
            }
            if(webviewCache_db_file.exists()) {
                size += FileSizeUtil.getAutoFileOrFilesSize(webviewCache_db_path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
