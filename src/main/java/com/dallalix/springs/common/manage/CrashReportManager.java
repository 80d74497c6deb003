/*
 * Turns an uncaught exception into a saved crash file plus a server report, then ends the process.
 * init installs this object as the default handler for every thread and keeps the handler that was
 * there before; that earlier handler runs only when handleException returns false, which happens
 * for a null throwable. A handled crash fills the shared infoMap with app, OS and Build values,
 * writes a dated text file with the stack trace and a device summary, and posts the map's text to
 * the crash-report URL. init must run with a Context first, since saving and collecting both read
 * mContext.
 */
package com.dallalix.springs.common.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.model.ReportCrashRequestParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.DateUtils;
import com.dallalix.springs.utils.FileUtils;
import com.dallalix.springs.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序崩溃后记录相关信息
 */
public class CrashReportManager implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashReportManager";
    private static final String FILE_DIR = "/Springs/LogInfo/";
    private static final String FILE_NAME_SUFFIX = ".txt";
    private static final String FILE_NAME = "crash";
    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static CrashReportManager mInstance = null;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;		// 系统默认的UncaughtException处理类
    private Map<String, String> infoMap = new HashMap<>();				// 用来存储设备及应用信息
    /**
     * Reassigned on every crash, so it holds the folder of the latest crash file.
     */
    private static String FILE_PATH = "";

    /**
     * 保证只有一个 CrashReportManager 实例
     */
    private CrashReportManager() {}

    /**
     * 获取 CrashReportManager 实例 ,单例模式
     */
    public static CrashReportManager getInstance() {
        // Checked twice: outside the lock to skip locking once the instance exists, and inside it
        // so two first callers cannot both create one.
        if (mInstance == null) {
            synchronized (CrashReportManager.class) {
                if (mInstance == null) {
                    mInstance = new CrashReportManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;
        // Captured before replacing it, so the earlier handler can still be reached from
        // uncaughtException.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当 UncaughtException 发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
        // A handled crash, or an unhandled one with no earlier handler, falls to the else branch;
        // only an unhandled crash with an earlier handler is delegated.
        if (!handleException(ex) && mDefaultCrashHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Waits 3000 ms before killing the process. An interrupt only prints its trace,
                // and the kill still follows.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @return true: 如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Collecting runs first, because saveCrashInfoToFile ends with uploadCrash, which sends
        // infoMap.
        collectCrashInfoToMap(mContext, ex.toString());
        saveCrashInfoToFile(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    private void collectCrashInfoToMap(Context ctx, String error) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is stored as the text "null" so the map never holds a
                // null value here.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                infoMap.put("versionName", versionName);
                infoMap.put("versionCode", versionCode);
                infoMap.put("phone_brand", Build.BRAND);
                infoMap.put("os_version", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
                infoMap.put("error", error);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Every field that Build declares is added under its own name. The fields are static, so
        // the object passed to get is ignored.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infoMap.put(field.getName(), field.get("").toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 保存错误信息到文件中
     */
    private void saveCrashInfoToFile(Throwable ex) {
        //判断外部存储是否已挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Uses the app's external files folder when external storage is mounted, and the
            // internal files folder otherwise.
            FILE_PATH = FileUtils.getExternalFileDir(mContext) + FILE_DIR;
        } else {
            FILE_PATH = mContext.getFilesDir().getAbsolutePath() + File.separator + FILE_DIR;
        }
        File dir = new File(FILE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String date = DateUtils.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        // 文件名不含冒号（FAT等文件系统不允许）
        File file = new File(FILE_PATH + FILE_NAME + date.replace(':', '-') + FILE_NAME_SUFFIX);

        try {
            // The file holds the stack trace first, then the formatted date, then the lines
            // written by collectDeviceInfo. A write failure is only printed, and the upload below
            // still runs.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file))); 	// 创建BufferedWriter用于写文件
            ex.printStackTrace(pw);
            pw.println(date);
            collectDeviceInfo(pw);
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("aa", "===AAA====" + file.getPath());
        uploadCrash();
    }

    private void uploadCrash() {
        ReportCrashRequestParams params = new ReportCrashRequestParams();
        params.userId = CustomApplication.getInstance().getLoginUser().userId;
        // The report carries the map's toString text, not the file's contents.
        params.logContent = infoMap.toString();
        TypeToken<String> typeToken = new TypeToken<String>() {
        };

        Type type = typeToken.getType();

        NetworkUtils.getInstance().postRequest(EnumRequestURL.reportCrash.getUrl(),params,type,new NetworkCallback(){

            @Override
            public void onFailure(int errorCode, Exception e) {
                Log.i(TAG, "crash 日志上传失败!!!");
            }

            @Override
            public void onSuccess(Object response) {
                Log.i(TAG, "crash 日志上传成功!");
            }
        });
    }

    /**
     * Writes five labelled lines, for example "App Version: " followed by the version name, an
     * underscore and the version code.
     */
    private void collectDeviceInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        pw.print("Model: ");
        pw.println(Build.MODEL);

        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

}
