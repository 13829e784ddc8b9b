/*
 * Loads bitmaps into ImageView widgets from an HTTP address or a local file path, keeping a folder
 * of recompressed JPEG downloads on external storage as a disk cache. Callers get the shared
 * instance from with, set the address through loadUrl, loadNetUrl or loadLocalUrl, can set a
 * fallback through error, and finish with into. These calls share instance fields, so into reads
 * whatever address and mode the most recent load call left behind. Network loads check the disk
 * cache first; on a miss they download on an AsyncTask, write the result to the cache and show it
 * only if the view still wants that address. Static helpers report and clear the cache folder's
 * size.
 */
package com.bravitia.csb.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class SimonImageLoader {
    private String TAG = "ImageLoader";
    @SuppressLint("SdCardPath")
    private static String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +"/SimonImageCaches/";
    private Bitmap mDefaultBitmap;
    /**
     * Static and overwritten by every with call, so error and into use the context from the most
     * recent call.
     */
    private static Context mContext;
    private static SimonImageLoader mImageLoader;
    private String mImageUrl;
    /**
     * Chooses between download and file reading in into; loadUrl leaves it unchanged when given an
     * empty address, so the previous mode carries over.
     */
    private boolean IS_NET_URL;
    /**
     * Set by the load methods on an empty address and cleared only by into after it shows the
     * fallback bitmap.
     */
    private boolean IMAGE_URL_EMPTY = false;

    //获取单例
    public static SimonImageLoader with(Context context) {
        // The context is replaced on every call, but the permission request and folder creation
        // run only when the instance is first built; that first call needs an Activity, or the
        // cast below throws.
        mContext = context;
        if (mImageLoader == null) {
            synchronized (SimonImageLoader.class) {
                if (mImageLoader == null) {
                    mImageLoader = new SimonImageLoader();
                    //请求访问外部储存空间的权限
                    ActivityCompat.requestPermissions((Activity) mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
                    //创建磁盘缓存文件夹
                    createCacheFolder();
                }
            }
        }
        return mImageLoader;
    }

    /**
     * 创建图片缓存文件夹
     */
    private static void createCacheFolder() {
            File file = new File(CACHE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
    }

    /**
     * 加载网络或者是本地图片的url地址
     */
    public SimonImageLoader loadUrl(String imageUrl){
        this.mImageUrl = imageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            if(imageUrl.contains("http")){
                IS_NET_URL = true;
            }else{
                IS_NET_URL = false;
            }
        }else{
            IMAGE_URL_EMPTY = true;
        }
        return mImageLoader;
    }

    /**
     * 加载网络图片
     */
    public SimonImageLoader loadNetUrl(String imageUrl){
        this.mImageUrl = imageUrl;
        IS_NET_URL = true;
        if (TextUtils.isEmpty(imageUrl)) {
            IMAGE_URL_EMPTY = true;
        }
        return mImageLoader;
    }
    /**
     * 加载本地图片
     */
    public SimonImageLoader loadLocalUrl(String imageUrl){
        this.mImageUrl = imageUrl;
        IS_NET_URL = false;
        if (TextUtils.isEmpty(imageUrl)) {
            IMAGE_URL_EMPTY = true;
        }
        return mImageLoader;
    }

    /**
     * 加载错误图片
     * 如果未在代码里指定默认的图片，则大小为0，为了避免错误不显示图片，所以加一张错误图片
     */
    public SimonImageLoader error(int resId){
        // Decoded once, here; it is shown for an empty address, a missing local file or a failed
        // download, and nothing replaces it if error was never called.
        mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),resId);
        return mImageLoader;
    }



    /**
     * 加载图片
     */
    public void into(ImageView imageView) {
        if (!IMAGE_URL_EMPTY) {
            // The tag records which address the view currently expects; NewsAsyncTask compares
            // against it so a view reused for another address ignores a late result.
            imageView.setTag(mImageUrl);
            //判断URL是否属于网络URL
            if (IS_NET_URL) {
                // The cache lookup decodes from disk on the calling thread; only a miss starts a
                // download.
                Bitmap mBitmap = getBitmapFromCache(mImageUrl);
                //判断是否有缓存图片
                if(mBitmap == null){
                    new NewsAsyncTask(imageView,mImageUrl).execute(mImageUrl);
                }else{
                    imageView.setImageBitmap(mBitmap);
                }
            } else {
                loadLocalImg(imageView);
            }
        }
        else {
                // Shows null, clearing the view, if error was never called; the flag is reset so
                // the next load is not treated as empty.
                imageView.setImageBitmap(mDefaultBitmap);
                IMAGE_URL_EMPTY = false;
        }
    }


    /**
     * 加载本地SD卡图片
     */
    private void loadLocalImg(ImageView imageView){
            // The address is used as a plain file system path.
            File file = new File(mImageUrl);
            if (file.exists()) { // 若该文件存在
                FileInputStream fis = null;
                try {
                    Bitmap bitmap = null;
                    try {
                        fis = new FileInputStream(file);
                        bitmap = BitmapFactory.decodeStream(fis);
                        // A file that cannot be decoded leaves the view's current image unchanged.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            fis.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if(mDefaultBitmap!=null){
                    imageView.setImageBitmap(mDefaultBitmap);
                    Log.i(TAG,"图片下载错误！错误图片地址："+mImageUrl);
                }
            }
    }
    /**
     * 异步下载图片
     */
    private class NewsAsyncTask extends AsyncTask<String , Void ,Bitmap>{
        ImageView mImageView;
        String mTagUrl;
        public NewsAsyncTask(ImageView imageView,String url){
            mImageView = imageView;
            mTagUrl = url;
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is used; into passes the same address as mTagUrl.
            String imageUrl = strings[0];
            Bitmap bitmap = getBitmapFromNetUrl(imageUrl);
            // Runs on the background thread; only successful decodes are written to the cache.
            if (bitmap != null)
                addBitmapToCache(imageUrl,bitmap);
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Example: a view tagged "A" and then reused for "B" has tag "B" when A's download
            // finishes, so A's bitmap is dropped.
            if (mImageView.getTag().equals(mTagUrl)) {
                if(bitmap!=null){
                    mImageView.setImageBitmap(bitmap);
                }else{
                    if(mDefaultBitmap!=null){
                        mImageView.setImageBitmap(mDefaultBitmap); 
                    }
                }
            }
        }
    }
    
    /**
     * 通过网络url获取图片
     */
    private Bitmap getBitmapFromNetUrl(String imageUrl){
        Bitmap bitmap = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(conn.getInputStream());
            bitmap = BitmapFactory.decodeStream(is);
            conn.disconnect();
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on a malformed address or any I/O error; an undecodable response already returns
        // null from the line above.
        return null;
    }

    /**
     * 对下载的图片进行缓存，以编码后的整个url作为图片名称
     */
    private void addBitmapToCache(String imageUrl, Bitmap bitmap){
        // The whole URL, encoded so it holds no slash, names the file, so "a/b/pic.jpg" and
        // "c/pic.jpg" keep one cache entry each.
        String fileName = URLEncoder.encode(imageUrl);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Quality starts at 80 and drops by 10 while the output exceeds 100 KB; e.g. 250 KB at
            // 80, 180 KB at 70, 95 KB at 60 stops at 60. Integer division lets up to 103423 bytes
            // pass. If quality would fall below 0, compress rejects it, the exception is caught
            // below and no file is written.
            int op = 80;
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            while ((baos.toByteArray().length / 1024) > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                op -= 10;// 每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, op, baos);// 这里压缩op%，把压缩后的数据存放到baos中
            }
            // The name must match the one getBitmapFromCache derives, or cached files are never
            // found.
            File file = new File(CACHE_PATH + fileName);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            Log.i(TAG, "addBitmapToCache = success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 从缓存中读取图片
     */
    private Bitmap getBitmapFromCache(String imageUrl){
        String fileName = URLEncoder.encode(imageUrl);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions; for a missing file the final decode returns
        // null, which sends into to download.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(CACHE_PATH + fileName,opts);
        opts.inJustDecodeBounds = false;
        // 将图片按照比例进行缩放输出，减少系统资源的使用
        int imageClipWidth = 480;
        int imageClipHeight = 800;
        //计算比例
        int i = 0;
        // Example: 1920x1080 gives 1920/480 = 4, so the decode yields about 480x270; 1080x2400
        // gives 2400/800 = 3, which the decoder may round down to a power of two. Square images
        // match neither branch and keep full size.
        if(opts.outWidth > opts.outHeight && opts.outWidth > imageClipWidth){
            i = opts.outWidth / imageClipWidth;
        }else if(opts.outWidth < opts.outHeight && opts.outHeight > imageClipHeight){
            i = opts.outHeight / imageClipHeight;
        }
        // Images already within the limits give 0 here, and a sample size below 1 is raised to 1,
        // meaning no scaling.
        if (i <= 0){
            i = 1;
        }
        opts.inSampleSize = i;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return BitmapFactory.decodeFile(CACHE_PATH + fileName,opts);
    }

    /**
     * 获取缓存大小
     */
    public static String getDiskCacheSize() {
        long blockSize = getFolderSize(new File(CACHE_PATH));
        DecimalFormat format = new DecimalFormat(".00");
        // The division is integer before widening, so kb is whole: 500 bytes give "500B", 1500
        // give "1KB", 3000000 give kb 2929 and "2.86MB".
        double kb = blockSize / 1024;
        if (kb < 1) {
            return blockSize + "B";
        }else{
            double mb = kb / 1024;
            if(mb < 1){
                return (int)kb +"KB";
            }else{
                return format.format(mb)+"MB";
            }
        }
    }
    /**
     * 获取指定文件夹内所有文件大小的和
     * @param file file
     * @return size
     */
    private static long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles gives null for a missing folder; the resulting exception is caught and 0
            // is returned.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 清空缓存文件夹
     */
    public static void cleanDiskCacheSize() {
        try {
            // Files are deleted at every depth, but subfolders and the cache folder itself are
            // kept.
            delAllFile(CACHE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除指定目录下文件及目录
     */
    private static boolean delAllFile(String path) {
        // Returns true only if at least one subfolder was found; false for a missing path, a
        // non-folder or a folder holding only files.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Joins path and name with exactly one separator; CACHE_PATH already ends with "/".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Recursion empties the subfolder's contents; the subfolder itself is not deleted.
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                flag = true;
            }
        }
        return flag;
    }


}
