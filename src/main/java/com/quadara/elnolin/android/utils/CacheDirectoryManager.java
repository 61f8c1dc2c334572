/*
 * Works out and creates the folders the SDK stores files in, keeping every path in static fields
 * behind one lazily created instance. A getter whose path is still null runs initAppStoragePath
 * with the SDK app type. That call first picks three roots: internal files, app-specific external
 * files and a writable shared storage folder. It then builds the image, webview, download, error
 * and log subfolders under those roots. User image, video and audio folders are set only by
 * initUserFileDirectory, so their getters stay null until it has run, even after the lazy init.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.quadara.elnolin.android.ElnolinSdk2;

import java.io.File;

public class CacheDirectoryManager {

    private static final String TAG = CacheDirectoryManager.class.getSimpleName();

    /**
     * Each getter follows this pattern: a null path triggers a full initAppStoragePath for
     * AppType.SDK, which recomputes every root and common path and resets appPath to gamesdk.
     */
    public String getCacheFileRootPath() {
        if (cacheFileRootPath == null){
            initAppStoragePath(mContext, AppType.SDK);
        }
        return cacheFileRootPath;
    }

    public String getExternCacheFileRootPath() {
        if (externCacheFileRootPath == null){
            initAppStoragePath(mContext, AppType.SDK);
        }
        return externCacheFileRootPath;
    }

    public String getWebviewCachePath() {

        if (webviewCachePath == null){
            initAppStoragePath(mContext, AppType.SDK);
        }
        return webviewCachePath;
    }
    public String getCustomExternFileRootPath() {

        if (customExternFileRootPath == null){
            initAppStoragePath(mContext, AppType.SDK);
        }
        return customExternFileRootPath;
    }


    public String getCrashLogPath() {

        if (crashLogPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return crashLogPath;
    }


    public String getResourceDownloadPath() {
        if (resourceDownloadPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return resourceDownloadPath;
    }

    /**
     * initAppStoragePath does not fill this path; it stays null until initUserFileDirectory has
     * been called.
     */
    public String getUserStorageAudioPath() {
        if (userStorageAudioPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return userStorageAudioPath;
    }

    public String getUserStorageImagePath() {
        if (userStorageImagePath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return userStorageImagePath;
    }

    public String getUserStorageVideoPath() {
        if (userStorageVideoPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return userStorageVideoPath;
    }

    public String getExternCacheImagePath() {
        if (externCacheImagePath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return externCacheImagePath;// extern_image
    }

    public String getNormalLogPath() {

        if (normalLogPath == null) {
            initAppStoragePath(mContext, AppType.SDK);
        }
        return normalLogPath;
    }

    /**
     * Builds a new instance when mContext is null as well as when none exists; the new instance
     * takes the application context from ElnolinSdk2.
     */
    public static CacheDirectoryManager getInstance() {
        synchronized (CacheDirectoryManager.class) {
            if (mContext == null || cacheDirectoryManager == null) {
                cacheDirectoryManager = new CacheDirectoryManager(ElnolinSdk2.getInstance().getApplicationContext());
            }
            return cacheDirectoryManager;
        }
    }

    /**
     * Overwrites the log path; a later initAppStoragePath run replaces it again.
     */
    public static void setNormalLogPath(String normalLogPath) {
        CacheDirectoryManager.normalLogPath = normalLogPath;
    }

    /**
     * Stores the context in a static field, so the lazy init always uses the last context given
     * here.
     */
    private CacheDirectoryManager(Context context) {
        mContext = context;
    }

    private static CacheDirectoryManager cacheDirectoryManager = null;

    /**
     * 项目缓存根目录
     */
    private static String cacheFileRootPath;
    /**
     * 项目存储根目录
     */
    private static String externCacheFileRootPath;

    private static String appPath; //按应用类型区分的子目录名
    /**
     * initAppPath maps each value to a subfolder name; the getters in this class pass only SDK.
     */
    public static enum AppType{ELNOLIN,YOBBY,YOCO,HAWA,SDK,};
    /**
     * webview缓存目录
     */
    private static String webviewCachePath;
    /**
     * 自定义外部文件存储根目录
     */
    private static String customExternFileRootPath;

    /**
     * 项目资源下载目录<br/>
     * 此文件夹内每个子目录均封装到逻辑区域内
     */
    private static String resourceDownloadPath;
    /**
     * 错误Log存储路径
     */
    private static String crashLogPath;
    /**
     * 普通Log存储路径
     */
    private static String normalLogPath;
    /**
     * 用户本地图片存储目录
     */
    private static String userStorageImagePath;

    /**
     * 用户本地视频存储目录
     */
    private static String userStorageVideoPath;

    /**
     * 用户本地语音存储目录
     */
    private static String userStorageAudioPath;

    private static Context mContext;
    /**
     * 项目图片存储目录
     */
    private static String externCacheImagePath;


    /**
     * The order matters: initRootPath must fill the root paths before initCommonCache joins them
     * into subfolders. The roots come from the static mContext, not from the context argument.
     */
    public synchronized void initAppStoragePath(Context context, AppType appType) {
        initRootPath(appType);
        initCommonCache(context);

    }

    private void initRootPath(AppType appType) {
        initAppPath(appType);

        // With a null mContext the roots keep their old values, which may be null. makedirs then
        // finds the text null in the joined path and throws NullPointerException.
        if (mContext != null) {
            cacheFileRootPath = mContext.getFilesDir().toString();
            // Calls the static overload, which prefers the app-specific external files folder.
            externCacheFileRootPath = getExternCacheFileRootPath(mContext);

            // Must follow initAppPath, because getStorageDirs appends the appPath subfolder.
            customExternFileRootPath = getStorageDirs(mContext);

        }
    }

    /**
     * For example, SDK sets appPath to gamesdk, so the shared storage paths end in
     * elnolin/gamesdk.
     */
    private void initAppPath(AppType appType) {
        switch (appType){
            case ELNOLIN:
                appPath = "elnolin";
                break;
            case YOBBY:
                appPath = "yoby";
                break;
            case YOCO:
                appPath = "yoco";
                break;
            case HAWA:
                appPath = "hawa";
                break;
            case SDK:
                appPath = "gamesdk";
                break;
            default:
                appPath = "default";
                break;
        }
    }

    /**
     * Returns the folder from getExternalFilesDir(null). When that is null, as when shared storage
     * is unavailable, it falls back to getStorageDirs.
     */
    public static String getExternCacheFileRootPath(Context context){


        File f = context.getExternalFilesDir(null);
        if (f == null) {
            return getStorageDirs(context);//之前的目录就不做删除处理 这样可以移植数据
        }
        String storageDirectory = f.getAbsolutePath();
        Log.i(TAG,"项目存储路径采用系统给的路径地址  storageDirectory:"+storageDirectory);
        return storageDirectory;
    }


    /**
     * Order of choice: a writable primary storage, then the writable sibling volume with the most
     * free space, then the internal files directory. For SDK the first gives
     * <primary>/elnolin/gamesdk.
     */
    public static String getStorageDirs(Context context) {
        /* 取得Primary External Storage的挂载点,例如/storage/emulated/0，
        可能是内置SDCard的路径，也可能是外置SDCard */
        String storageDirectory = Environment.getExternalStorageDirectory().toString();
        File fDir = new File(storageDirectory);
        boolean rv =  false;
        if (!fDir.canWrite()) {//内置卡没有写的权限
            storageDirectory = getSDCardDir();
            if (storageDirectory !=null) {
                //找到可用空间最大的外置卡
                String subappdir = storageDirectory + File.separator + "elnolin" ;
                makedirs(subappdir);

                // For example, a writable sibling /storage/sdcard1 gives
                // /storage/sdcard1/elnolin/gamesdk for SDK.
                storageDirectory =subappdir+File.separator+appPath;
                makedirs(storageDirectory);
                Log.i(TAG,"项目存储路径采用自动找寻可用存储空间的方式   storageDirectory:"+storageDirectory);
                return  storageDirectory;
            }

            Log.e(TAG,"没有找到可用的存储路径  采用FilesDir");
            // This fallback returns the files folder itself, without the elnolin and appPath
            // subfolders.
            return  context.getFilesDir().toString();
        }else{//内置卡有权限
            String subappdir = storageDirectory + File.separator + "elnolin";
            makedirs(subappdir);
            storageDirectory =subappdir+File.separator+appPath;
            makedirs(storageDirectory);
            Log.i(TAG,"项目存储路径采用sdcard的地址   storageDirectory:"+storageDirectory);
            return storageDirectory ;//内置卡有权限
        }



    }

    /**
     * The image, webview and normal-Log folders go under the app-specific external root, while the
     * download and error folders go under the shared storage root. Each path ends with a
     * separator.
     */
    private void initCommonCache(Context context) {

		externCacheImagePath = externCacheFileRootPath+ File.separator+"image"+ File.separator;
        makedirs(externCacheImagePath);

        webviewCachePath = externCacheFileRootPath + File.separator + "webview"
                + File.separator;

        makedirs(webviewCachePath);


        resourceDownloadPath = customExternFileRootPath + File.separator + "download" + File.separator;
        makedirs(resourceDownloadPath);

        crashLogPath = customExternFileRootPath + File.separator + "error" + File.separator;
        makedirs(crashLogPath);


        normalLogPath = externCacheFileRootPath + File.separator + "normal-Log" + File.separator;
        makedirs(normalLogPath);

    }

    /**
     * Rejects a null, empty or space-containing name with NullPointerException, then creates
     * folders under <shared root>/<userName>/; for user42 the image path ends in user42/image/.
     * initAppStoragePath must have run first, or the root is null and makedirs throws.
     */
    public void initUserFileDirectory(String userName) {
        if (userName == null || userName.equals("") || userName.contains(" "))
            throw new NullPointerException();

        userStorageImagePath = customExternFileRootPath + File.separator + userName + File.separator + "image" + File.separator;
        makedirs(userStorageImagePath);

        userStorageVideoPath = customExternFileRootPath + File.separator + userName + File.separator + "video" + File.separator;
        makedirs(userStorageVideoPath);

        userStorageAudioPath = customExternFileRootPath + File.separator + userName + File.separator + "audio" + File.separator;
        makedirs(userStorageAudioPath);
    }


    /**
     * 创建文件夹,可同时创建多层文件夹
     * 例 ：/data/example/image/compress/
     */
    private static void makedirs(String path) {
    	boolean rv =  false;

        // Catches a path built from a null field, since string concatenation turns null into the
        // text null.
        if (path.contains("null"))
            throw new NullPointerException();

        File file = new File(path);

        // mkdirs also creates missing parent folders; an existing path is left as it is.
        if (!file.exists()) {
            rv = file.mkdirs();
        }
    }
	
	
	/*****************************************************************
	 ******************************************************************
	 ************************获取本机SD卡路径**************************
	 ******************************************************************
	 ******************************************************************
	 */
	
		/**
	     * 选择最合适的SD卡目录
	     * 
	     * @return
	     */
	    private static String getSDCardDir() {
	        // Scans the siblings of the primary storage mount and keeps the writable one with the
	        // most free bytes. It returns null when none is writable or every size is 0 or less.
	        String pathDir = null;
	        // 取得Primary External Storage的挂载点,例如/mnt/sdcard,可能是内置SDCard的路径，也可能是外置SDCard
	        File sdfile = Environment.getExternalStorageDirectory();
	        // 取得Primary External Storage的挂载点的父level目录
	        File parentFile = sdfile.getParentFile();
	        // 取得父level的各个同级目录
	        File[] listFiles = parentFile.listFiles();
	        // listFiles gives null when the parent folder cannot be read.
	        if (listFiles == null || listFiles.length == 0)
	            return null;
	        long freeSizeMax = 0;
	        for (int i = 0; i < listFiles.length; i++) {
	        	if (!listFiles[i].canWrite())        //一定要判断是否能写，否则有的内置卡，动不动给你报权限问题
                    continue;
	        	String tempPathDir = listFiles[i].getAbsolutePath();
                long tempSize = getSDFreeSize(tempPathDir);
                // The strict comparison keeps the first of equal sizes; sizes 0, 5 GB and 5 GB
                // select the second entry.
                if (tempSize > freeSizeMax) {
                    freeSizeMax = tempSize;
                    pathDir = tempPathDir;
                }
	        }
	        return pathDir;
	    }

    /**
     * 读取SDCard可用空间
     *
     * @return
     */
    public static long getSDFreeSize(String filePath) {
        // Creates the folder if it is missing and returns 0 when that fails. Otherwise it
        // multiplies the available blocks by the block size from StatFs; any exception gives -1.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                boolean createSuccess = file.mkdirs();
                if (!createSuccess) {
                    return 0;
                }
            }
            StatFs statfs = new StatFs(filePath);
            // get the size of block
            long nBlocSize = statfs.getBlockSize();// 1024 ---> 换算成MB
            long nAvailaBlock = statfs.getAvailableBlocks();
            // SDCard剩余容量是上面换算的大小
            long nSDFreeSize = nAvailaBlock * nBlocSize;
            return nSDFreeSize;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, "httpFrame threadName:" + Thread.currentThread().getName() + " getSDFreeSize  无法计算文件夹大小 folderPath:" + filePath);
        }
        return -1;
    }


}
