/*
 * Static helpers that resolve app storage folders and delete, copy, rename, list or read files.
 * The folder getters prefer external storage when it is mounted, fall back to internal storage and
 * then to a path built from the package name, and try to create the requested subfolder. The clean
 * methods hand a root folder to deleteFilesByDirectory, which recurses through deleteFile. Most
 * I/O failures are logged or printed as stack traces rather than thrown, so callers learn of them
 * only through boolean, null or empty results.
 */
package com.dallalix.springs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dallalix.springs.app.CustomApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Chunk size in bytes for each read in copyFile.
     */
    private static final int BUFFER = 8192;

    private static boolean isExistSDCard() {
        // Only the MEDIA_MOUNTED state counts as present, so storage mounted read-only is treated
        // as absent.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * 获取外部储存的绝对路径，SD卡路径
     * @return
     */
    public static String getExternalAbsolutePath(){
        // Returns null when storage is not mounted, so callers must check before building paths on
        // it.
        if(isExistSDCard())
            return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            return null;
    }

    /**
     * 获取内部文件存储绝对路径
     * @return
     */
    public static File getInternalFilesDir(Context context) {
        return context.getApplicationContext().getFilesDir();
    }

    /**
     * 获取内部cache存储绝对路径
     * @return
     */
    public static File getInternalCacheDir(Context context) {
        return context.getApplicationContext().getCacheDir();
    }

    /**
     * 获取外部cache存储绝对路径
     * @return
     */
    public static File getExternalCacheDir(Context context) {
        if(isExistSDCard()) {
            // The platform call can itself return null, which is why getCacheDir still checks the
            // result for null.
            return context.getExternalCacheDir();
        } else {
            return null;
        }
    }

    /**
     * 获取外部files存储绝对路径，外部存储未挂载时为内部files目录
     * @return
     */
    public static File getExternalFileDir(Context context) {
        if(isExistSDCard()) {
            return context.getExternalFilesDir(null);
        } else {
            // When storage is not mounted, this returns the internal files folder, so the name
            // does not guarantee an external location.
            return context.getFilesDir();
        }
    }

    /**
     *
     * @param context
     * @param subCacheDir 文件夹名称
     * @return
     */
    public static File getCacheDir(Context context, String subCacheDir)
    {
        File sCacheDir = null;
        if (isExistSDCard()) {
            sCacheDir = getExternalCacheDir(context);
        }

        if (sCacheDir == null) {
            sCacheDir = getInternalCacheDir(context);
        }

        if (sCacheDir == null) {
            // Last resort when both platform getters gave null; the path is built by hand from the
            // package name.
            sCacheDir = new File("/data/data/" + context.getPackageName() + "/cache/");
        }

        File dir = new File(sCacheDir, subCacheDir);
        // mkdir creates only one level, so a nested name such as "a/b" whose parent is missing
        // fails. The base cache folder is then returned instead of the subfolder. Example: "img"
        // yields <cache>/img when it exists or can be created.
        if (dir.exists() || dir.mkdir()) {
            return dir;
        } else {
            return sCacheDir;
        }
    }

    /**
     * 获取存储卡下面的文件夹
     *
     * @param subCacheDir 文件夹名称
     * @return
     */
    public static File getCacheDir(String subCacheDir)
    {
        // Uses the application-wide context from CustomApplication, so it can be called without a
        // Context.
        File cacheDir = getCacheDir(CustomApplication.getInstance().getContext(),subCacheDir);
        if (cacheDir != null)
            return cacheDir;
        return CustomApplication.getInstance().getContext().getDir(subCacheDir, Context.MODE_PRIVATE);
    }

    /**
     * 获取一个文件夹
     *
     * @param subFileDir 文件夹名称
     * @return
     */
    public static File getFileDir(Context context, String subFileDir)
    {
        File sCacheDir = null;
        if (isExistSDCard()) {
            // Already falls back to the internal files folder when storage is unmounted, so the
            // null check below only catches a null from the platform.
            sCacheDir = getExternalFileDir(context);
            //getExternalFilesDir()方法可以传入一个type参数，可以获得相应的路径，如果传入null，则返回的是最外层的路径
        }

        if (sCacheDir == null) {
            sCacheDir = getInternalFilesDir(context);
        }

        if (sCacheDir == null) {
            // Hand-built fallback path; the subfolder is then placed under it exactly as in
            // getCacheDir.
            sCacheDir = new File("/data/data/" + context.getPackageName() + "/file/");
        }

        File dir = new File(sCacheDir, subFileDir);
        // As in getCacheDir, a failed mkdir returns the base folder rather than the requested
        // subfolder.
        if (dir.exists() || dir.mkdir()) {
            return dir;
        } else {
            return sCacheDir;
        }
    }

    public static File getFileDir(String subFileDir)
    {
        // Same global-context shortcut as getCacheDir(String).
        File cacheDir = getFileDir(CustomApplication.getInstance().getContext(),subFileDir);
        if (cacheDir != null)
            return cacheDir;
        return CustomApplication.getInstance().getContext().getDir(subFileDir, Context.MODE_PRIVATE);
    }

    public static boolean isFileExists(String path) {
        // Paths that StringUtil.isEmpty rejects give false without touching the file system.
        if (StringUtil.isEmpty(path)) return false;
        File file = new File(path);
        if (file.exists())  return true;
        else    return false;
    }

    /**
     * 获取缓存图片的文件
     *
     * @param path
     * @param url
     * @return
     */
    public static File getCacheFileByUrl(String path, String url) {
        //除去http://ip端口等信息之外的资源路径
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(path + fileName);
        Log.e("tag", "缓存文件 = " + file.toString());
        return file;
    }

    private static String getFileName(String paramString)
    {
        // Hashes the whole input and appends its extension. Input without a dot gives a name
        // ending in a bare ".".
        String str = MD5Utils.hashKey(paramString) + "." + getFileType(paramString);
        Log.e("tag", "fileName=" + str);
        return str;
    }

    public static String getFileType(String paramString)
    {
        String str = "";
        if (TextUtils.isEmpty(paramString))
        {
            str = "paramString---->null";
            Log.e("tag", str);
            // Empty or null input yields an empty extension after logging.
            return "";
        }
        Log.e("tag", "paramString:" + paramString);
        // The last dot anywhere in the string counts, including one in a folder name. "a.tar.gz"
        // gives "gz", while "v1.0/file" gives "0/file".
        int i = paramString.lastIndexOf('.');
        if (i > -1)
        {
            str = paramString.substring(i + 1);
            Log.e("tag", "paramString.substring(i + 1)------>" + str);
            return str;
        }
        str = "";
        Log.e("tag", "i <= -1");
        return str;
    }

    /**
     * 清空内部缓存  cacheDir
     */
    public static void cleanInternalCache(Context context) {
        Log.i("aa","======cleanInternalCache=="+context.getCacheDir().getPath() );
        // Only the contents are deleted; the cache folder itself remains.
        deleteFilesByDirectory(context.getCacheDir());
    }

    /**
     * 清空内部缓存  filesDir
     */
    public static void cleanInternalFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * 清空外部缓存
     */
    public static void cleanExternalCacheDir(Context context) {
        if(isExistSDCard()) {
            // Skipped silently when external storage is not mounted.
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * 清空外部文件目录  filesDir
     */
    public static void cleanExternalFileDir(Context context) {
        if(isExistSDCard()) {
            deleteFilesByDirectory(context.getExternalFilesDir(null));
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath
     * @return
     */
    private static boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // Returns false for a missing path and for a directory, so it is only used on regular
        // files.
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param filePath
     * @return
     */
    public static boolean deleteDirFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            // Anything that is not an existing directory, including a plain file, returns false
            // and nothing is deleted.
            return deleteDirectory(filePath);
        } else {
            return false;
        }
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param filePath
     * @return
     */
    private static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            // The trailing separator is harmless because File normalises it away.
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (File file : files) {
            if (file.isFile()) {
                //删除子文件
                flag = deleteSingleFile(file.getAbsolutePath());
                // Stops at the first failure. Entries deleted before it stay deleted, and the
                // folder itself is kept.
                if (!flag) break;
            } else if (file.isDirectory()) {
                //删除子目录
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前空目录
        if (dirFile.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 把file1文件复制到file2，即复制文件，并重命名
     *
     * @param file1
     * @param file2
     */
    public static void copyFile(File file1, File file2) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Opening file2 creates it or truncates an existing file. Any IOException is only
            // printed, so the caller cannot tell a failed or partial copy from success.
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file1));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file2));
            byte buffer[] = new byte[BUFFER];
            int size = 0;
            // read returns -1 at end of stream. Writing only size bytes keeps leftover bytes from
            // a previous, longer chunk out of the final write.
            while ((size = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, size);
            }
            bufferedOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Each stream is closed only if it was opened, since either constructor may have
                // thrown first.
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            // A file is deleted directly, while a directory is emptied depth-first because a
            // non-empty directory cannot be deleted.
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // 把每个文件用这个方法进行迭代
                    deleteFile(files[i]);
                }
            }
            // Deletes the now-empty directory. For a plain file this repeats the delete, and the
            // result is ignored.
            file.delete();
        }
    }

    public static void deleteFilesByDirectory(File directory) {
        // Null, missing or non-directory input is ignored, and the directory itself is kept.
        if(directory != null && directory.exists() && directory.isDirectory()) {
            for(File item : directory.listFiles()) {
                deleteFile(item);
            }
        }
    }

    public static void renameFile(String  oldName,String  newName){
        // Clears newName first only when it is a directory; an existing file there is left to
        // renameTo. The outcome is only logged.
        deleteDirFile(newName);
        File oldfile=new File(oldName);
        boolean isRenameComplete = oldfile.renameTo(new File(newName));
        Log.i("aa","====isRenameComplete="+isRenameComplete );
    }

    public static String readFileContent(String filename) {
        StringBuilder sb = new StringBuilder();
        File file = new File(filename);
        // A directory returns null. A missing file prints FileNotFoundException and returns an
        // empty string.
        if(file.isDirectory()){
            Log.d("TestFile", "The File doesn't not exist.");
            return null;
        }else{
            try (InputStream instream = new FileInputStream(file)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Lines are joined without separators, so "a\nb" reads back as "ab". Decoding
                    // uses the platform default charset.
                    sb.append(line);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String content= sb.toString();
        Log.i("aa","===content=="+content);
        return content;
    }

    /**
     * 读取assets中文件内容
     * @param context
     * @param name
     * @return
     */
    public  String readAssetsFileContent(Context context, String name) {
        StringBuilder sb = new StringBuilder();
        // Same joining as readFileContent: line breaks are dropped, and a missing asset prints the
        // exception and yields "".
        try (InputStream is = context.getAssets().open(name)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String str = "";
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static List<String> getFilesByPath(String path) {
        List<String> files = new ArrayList<>();
        File file = new File(path);
        File[] tempList = file.listFiles();
        // listFiles gives null when the path is not a readable directory, so that case returns
        // null while an empty directory gives an empty list.
        if(tempList == null){
            Log.e("error","空目录");
            return null;
        }
        for (int i = 0; i < tempList.length; i++) {
            // Full paths are collected in whatever order listFiles returns them.
            String fileName = tempList[i].getAbsolutePath();
            files.add(fileName);
        }
        return files;
    }
}
