/*
 * Looks up dimension, color, color-state-list and drawable resources by name at run time in the
 * application package, each through Resources.getIdentifier with a package:type/name string. Every
 * lookup has a fallback when the name is empty or not found: a pixel value computed from density,
 * zero, a zero color list, or null.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 用户获得资源文件
 */

public class ResourcesUtil {

    Context mContext;
    /**
     * Returns the instance held by the host interface for this context instead of creating a new
     * one.
     */
    public static ResourcesUtil getInstance(Context context){
        return HostImpl.getHostInterface(context).getResourcesUtil();
    }
    public ResourcesUtil(Context context){
        // Keeps the application context, not the one passed in, so the utility does not hold on to
        // an Activity.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 例如 common_dp_3 传3
     */
    public float get_dimen_dp(int dpi){
        Resources res = this.mContext.getResources();
        // Builds a name like common_dp_3 for dpi 3; getIdentifier returns 0 when no such dimen
        // exists.
        int resId = res.getIdentifier(mContext.getPackageName()+":dimen/common_dp_"+dpi,null,null);
        if(resId==0){//发现没有找到，用默认的
            DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
            // The fallback converts dp to px with the display density, e.g. 3 dp at density 2.0
            // gives 6.0.
            float px = dpi* dm.density;
            return px;
        }else{
            return res.getDimension(resId);
        }
    }

    public int get_dimen_dp_int(int dpi){
        // Adds 0.5 before truncating to round to the nearest pixel, so 6.4 gives 6 and 6.5 gives
        // 7.
        return (int) (get_dimen_dp(dpi)+0.5f);
    }

    /**
     * 很可能得到结果为0f
     */
    public float get_dimen_size(String name){
        if(TextUtils.isEmpty(name))return 0f;
        Resources res = this.mContext.getResources();
        int resId = res.getIdentifier(mContext.getPackageName()+":dimen/"+name,null,null);
        if(resId==0){//发现没有找到，用默认的
            return 0;
        }else{
            return res.getDimension(resId);
        }
    }

    public float getMediumTextSize(){
        return  get_dimen_size("medium_textsize");
    }

    public int getColor(String resid){
        if(TextUtils.isEmpty(resid))return 0;
        Resources res = this.mContext.getResources();
        int colorId = res.getIdentifier(mContext.getPackageName()+":color/"+resid,null,null);
        // A missing color yields 0, which as an ARGB value is fully transparent.
        if(colorId==0){
            return 0;
        }else{
            return res.getColor(colorId);
        }
    }

    public ColorStateList getColorStateList(String resid){
        if(TextUtils.isEmpty(resid))return ColorStateList.valueOf(0);
        Resources res = this.mContext.getResources();
        int colorId = res.getIdentifier(mContext.getPackageName()+":color/"+resid,null,null);
        if(colorId==0){
            return ColorStateList.valueOf(0);
        }else{
            return res.getColorStateList(colorId);
        }
    }

    public Drawable getDrawable(String resid){
        if(TextUtils.isEmpty(resid))return null;
        Resources res = this.mContext.getResources();
        int Id = res.getIdentifier(mContext.getPackageName()+":drawable/"+resid,null,null);
        if(Id==0){
            return null;
        }else{
            return res.getDrawable(Id);
        }
    }

    public Drawable getDefaultHeadDrawable(){
        return getDrawable("growth_default_head");
    }

    public Drawable getDefaultImgDrawable(){
        return getDrawable("defaultimg");
    }
}
