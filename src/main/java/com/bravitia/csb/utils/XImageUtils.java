/*
 * Loads images into ImageViews through the xUtils image module, and measures and clears the app's
 * cache folders. Each load method builds a separate ImageOptions with its own placeholder and
 * shape, then binds the URL to the view. The cache methods walk the internal cache folder, plus
 * the external one when storage is mounted, summing file sizes or deleting recursively.
 * getFormatSize turns the byte total into a two-decimal string with a K, M, GB or TB suffix.
 */
package com.bravitia.csb.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.bravitia.csb.R;

import java.io.File;
import java.math.BigDecimal;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片框架封装类
 */

public class XImageUtils {

    /**
     * Circular crop, with the account image shown while loading and on failure. It uses the memory
     * cache and fades in.
     */
    public static void loadCircleAvatar(String url, ImageView imageView){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.account_pic)
                .setFailureDrawableId(R.mipmap.account_pic)
                .setUseMemCache(true)
                .setCircular(true).setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        x.image().bind(imageView, url, imageOptions);
    }

    /**
     * Same circular options as the avatar, but with the generic default/error image as
     * placeholder.
     */
    public static void loadCircleImage(String url, ImageView imageView){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.default_or_error)
                .setFailureDrawableId(R.mipmap.default_or_error)
                .setUseMemCache(true)
                .setCircular(true).setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        x.image().bind(imageView, url, imageOptions);
    }

    /**
     * dp is passed unchanged to setRadius, which rounds the corners. A gray rectangle is shown
     * while loading or on failure.
     */
    public static void loadRectImage(String url,ImageView imageView,int dp){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.rect_solid_gray_corner_0)
                .setFailureDrawableId(R.drawable.rect_solid_gray_corner_0)
                .setUseMemCache(true)
                .setRadius(dp)
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        x.image().bind(imageView, url, imageOptions);
    }

    /**
     * Same as the other loaders, but with the ignore-GIF option turned on and no crop.
     */
    public static void loadGifImage(String url,ImageView imageView){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.default_or_error)
                .setFailureDrawableId(R.mipmap.default_or_error)
                .setUseMemCache(true)
                .setIgnoreGif(true)
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        x.image().bind(imageView, url, imageOptions);
    }

    /**
     * Adds the internal cache size to the external one when media is mounted. If an error occurs,
     * the total keeps whatever was summed before it, and the result is formatted by getFormatSize.
     */
    public static String getTotalCacheSize(Context context){
        long cacheSize = 0L ;
        try{
            cacheSize = getFolderSize(context.getCacheDir());
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                cacheSize+= getFolderSize(context.getExternalCacheDir());
            }

        }catch (Exception e){
           e.printStackTrace();
        }
        return getFormatSize(cacheSize);

    }

    /**
     * 清理所有缓存
     * @param context
     */
    public static void clearAllCache(Context context){
        // Removes the cache folder itself as well as its contents, because deleteDir deletes the
        // directory after emptying it.
        deleteDir(context.getCacheDir());
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 清理文件
     * @param dir
     * @return
     */
    private static boolean  deleteDir(File dir){
        // A null folder, such as a missing external cache dir, counts as a failed delete.
        if(dir == null){
            return false;
        }
        if(dir.isDirectory()){
            String[] children = dir.list();
            // Depth-first. It stops at the first child that cannot be deleted, leaving the
            // remaining children in place.
            for(int i=0;i<children.length;i++){
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success){
                    return false;
                }
            }
        }
        // Children are removed first because File.delete fails on a non-empty directory.
        return dir.delete();
    }

    public static long getFolderSize(File folder) throws Exception{
        long size = 0 ;
        try{
            // listFiles returns null for a non-directory, and a null folder has no files to list.
            // Either way the exception is caught, and the size summed so far (often 0) is
            // returned.
            File[] files = folder.listFiles();
            for(int i=0;i<files.length;i++){
                if(files[i].isDirectory()){
                    size += getFolderSize(files[i]);
                }else{
                    size += files[i].length();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return size ;
    }

    /**
     * 格式化单位
     * @param size
     * @return
     */
    public static String getFormatSize(double size){
        // Picks the largest unit whose value is at least 1. For example, 1536 bytes gives 1.5 KB
        // and mb < 1, so the result is "1.50K". A size of 3×1024×1024 bytes gives "3.00M".
        double kb = size/1024 ;
        double mb = kb/1024 ;
        if(mb < 1){
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kb));
            // Double.toString feeds BigDecimal the short decimal form, and HALF_UP rounds to two
            // places.
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +"K";
        }

        double gb = mb/1024 ;
        if(gb < 1){
            BigDecimal bigDecimal = new BigDecimal(Double.toString(mb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +"M";
        }

        double tb = gb/1024 ;
        if(tb < 1){
            BigDecimal bigDecimal = new BigDecimal(Double.toString(gb));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +"GB";
        }

        // Reached only when the value is at least 1 TB. This branch builds the BigDecimal straight
        // from the double.
        BigDecimal bigDecimal = new BigDecimal(tb);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +"TB";

    }
}
