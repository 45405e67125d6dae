/*
 * Supplies module icons by numeric module id for three icon sets: common, Shanxi and student. Each
 * set has its own sparse-array cache, and each set maps ids to drawable resources through its own
 * switch. The instance is kept in the application cache, so callers share one object and its
 * cached drawables. Drawables are loaded lazily on first request and the same instance is returned
 * on every later call for that id and set.
 */
package garneRio.EduYunClient.ui.module;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

/**
 * 公共类模块图标管理
 */
public class ModuleIconUtils {
    private Resources mResources;

    /**
     * Each array is keyed by module id and holds the drawable already resolved for that set.
     */
    private final SparseArray<Drawable> commonArray = new SparseArray<>();
    private final SparseArray<Drawable> shanxiArray = new SparseArray<>();
    private final SparseArray<Drawable> studentArray = new SparseArray<>();

    private ModuleIconUtils(Context context) {
        mResources = context.getResources();
    }

    /**
     * Looks up the application-wide cache first. Only when no ModuleIconUtils is stored there is a
     * new one created and registered.
     */
    public static ModuleIconUtils getInstance(Context context) {
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object obj = app.getAppCache(ModuleIconUtils.class);
        if (obj instanceof ModuleIconUtils) {
            return (ModuleIconUtils) obj;
        }
        ModuleIconUtils utils = new ModuleIconUtils(context);
        app.setAppCache(utils);
        return utils;
    }

    public Drawable getModuleDrawable(int module_id) {
        return getModuleDrawableFromArray(module_id, commonArray);
    }

    public Drawable getShanxiModuleDrawable(int module_id) {
        return getModuleDrawableFromArray(module_id, shanxiArray);
    }

    public Drawable getStudentModuleDrawable(int module_id) {
        return getModuleDrawableFromArray(module_id, studentArray);
    }

    /**
     * The target set is chosen by comparing array identity with ==, so only the three field arrays
     * are valid arguments. For example, getModuleDrawable(14) resolves home_icon_kechengbiao on
     * the first call and stores it. A second call returns the same object.
     */
    private Drawable getModuleDrawableFromArray(int module_id, SparseArray<Drawable> array) {
        Drawable drawable = array.get(module_id, null);
        if (drawable != null) {
            return drawable;
        }
        int resId;
        if (array == studentArray) {
            resId = getStudentModuleResId(module_id);
        } else if (array == shanxiArray) {
            resId = getShanxiModuleResId(module_id);
        } else {
            resId = getModuleResId(module_id);
            // The common set has no default resource, so an unmapped id such as 99 gets a
            // pressed/normal state list built from the class-evaluation icons instead.
            if (resId == 0) {
                drawable = newStateListDrawable(R.drawable.home_icon_banjikaoping, R.drawable.home_icon_banjikaoping_down);
            }
        }
        // The Shanxi and student mappings always fall back to a real resource, so resId is
        // non-zero whenever this branch is reached.
        if (drawable == null) {
            drawable = mResources.getDrawable(resId);
        }
        array.put(module_id, drawable);
        return drawable;
    }

    /**
     * The pressed state is added first because a StateListDrawable uses the first entry that
     * matches. The empty state set matches everything, so it must come last.
     */
    private Drawable newStateListDrawable(int id_normal, int id_pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, mResources.getDrawable(id_pressed));
        drawable.addState(new int[]{}, mResources.getDrawable(id_normal));
        return drawable;
    }

    /**
     * Ids 22 and 28 share the same icon. Any other unlisted id returns 0, which the caller treats
     * as a signal to use the fallback state list.
     */
    private int getModuleResId(int module_id) {
        switch (module_id) {
            case 2:
                return R.drawable.home_icon_xiaowutongzhi;
            case 14:
                return R.drawable.home_icon_kechengbiao;
            case 15:
                return R.drawable.home_icon_jiaoyuzixun;
            case 16:
                return R.drawable.home_icon_shangcheng;
            case 17:
                return R.drawable.home_icon_xiangce;
            case 18:
                return R.drawable.home_icon_kaoshichengji;
            case 19:
                return R.drawable.home_icon_xiaoyuanhuodong;
            case 22:
            case 28:
                return R.drawable.home_icon_zidian;
            case 6:
                return R.drawable.home_icon_chengzhangzuji;
            case 30:
                return R.drawable.home_icon_xiaoyuanzhibo;
            case 29:
                return R.drawable.home_icon_cidian;
            case 31:
                return R.drawable.home_icon_yuejuan;
            case 7:
                return R.drawable.home_icon_location;
            case 33:
                return R.drawable.home_icon_suzhipingjia;
            case 26:
                return R.drawable.home_icon_yizhileyuan;
            case 40:
                return R.drawable.home_icon_xiaoyuanbangong;
            case 36:
                return R.drawable.home_icon_tiaokeshengqing;
            case 45:
                return R.drawable.home_icon_shangbanqingdao;
            case 56:
                return R.drawable.home_icon_zuoyezhongxin;
            case 55:
                return R.drawable.home_icon_kaoqingzhongxin;
            case 53:
                return R.drawable.home_icon_dangjian;
            case 46:
                return R.drawable.home_icon_zaixianxuanke;
            case 48:
                return R.drawable.home_icon_kebiaochaxun;
            case 51:
                return R.drawable.home_icon_jiaoshiqingjia;
        }
        return 0;
    }

    /**
     * Unlisted ids fall back to the same icon as id 26.
     */
    private int getShanxiModuleResId(int module_id) {
        switch (module_id) {
            case 1:
                return R.drawable.home_icon_homeschoolcommunication;
            case 26:
                return R.drawable.home_icon_puzzleparadise;
            case 34:
                return R.drawable.home_icon_filmandtveducation;
            case 35:
                return R.drawable.home_icon_safetyeducation;
        }
        return R.drawable.home_icon_puzzleparadise;
    }

    /**
     * Unlisted ids fall back to the same icon as id 11.
     */
    private int getStudentModuleResId(int module_id) {
        switch (module_id) {
            case 2:
                return R.drawable.stu_notice;
            case 3:
                return R.drawable.stu_attendence;
            case 11:
                return R.drawable.stu_homework;
            case 9:
                return R.drawable.stu_practise;
            case 8:
                return R.drawable.stu_syn_class;
            case 22:
                return R.drawable.stu_dictionary;
            case 21:
                return R.drawable.stu_idiom;
            case 20:
                return R.drawable.stu_writing;
            case 19:
                return R.drawable.stu_activity;
            case 18:
                return R.drawable.stu_examscore;
        }
        return R.drawable.stu_homework;
    }
}
