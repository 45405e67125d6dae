package garneRio.EduYunClient.account;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 用户身份列表的本地缓存（每个用户一个数据库），以及从服务器获取身份列表（7/76）
 */
public class IdentityBeanDB extends baseDAOImpl<IdentityBean> {
    /**
     * 身份数据的读写都在这个线程上顺序执行
     */
    public static final ExecutorService IDENTITY_SEXEC = Executors.newSingleThreadExecutor();

    public IdentityBeanDB(Context context, long uid) {
        super(new IdentityDBHelper(context, uid));
    }

    /**
     * 从服务器获取用户的身份列表，成功后保存到本地；listener 收到身份列表（失败时为空）和失败原因
     */
    public static void getUserIdentity(final Context context, final long uid, final IdentityBean.onIdentityBeansListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            new TcpClient(context, 7, 76, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    List<IdentityBean> beans = new ArrayList<>();
                    String error = null;
                    if (result.isSuccessed() && !TextUtils.isEmpty(result.getContent())) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            for (int i = 0; i < array.length(); i++) {
                                beans.add(new IdentityBean(array.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                            error = "数据异常";
                        }
                    } else {
                        error = result.getContent();
                    }
                    if (!beans.isEmpty()) {
                        final List<IdentityBean> save = new ArrayList<>(beans);
                        IDENTITY_SEXEC.execute(new Runnable() {
                            @Override
                            public void run() {
                                new IdentityBeanDB(c, uid).truncateAndInsert(save);
                            }
                        });
                    }
                    if (listener != null) {
                        listener.onIdentityBeans(beans, error);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新本地缓存中该身份（学校、班级、身份类型相同）的指定列
     */
    public static void updateIdentityDB(final Context context, final IdentityBean bean, final String[] columns) {
        if (bean == null || columns == null || columns.length == 0) return;
        final long uid = bean.uid != 0 ? bean.uid : BaseData.getInstance(context).uid;
        IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sql = new StringBuilder("update IdentityBean set ");
                    List<Object> args = new ArrayList<>();
                    for (String column : columns) {
                        Field field = getColumnField(column);
                        if (field == null) continue;
                        if (!args.isEmpty()) sql.append(", ");
                        sql.append(column).append(" = ?");
                        args.add(field.get(bean));
                    }
                    if (args.isEmpty()) return;
                    sql.append(" where school_id = ? and class_id = ? and user_type = ?");
                    args.add(bean.school_id);
                    args.add(bean.class_id);
                    args.add(bean.user_type);
                    new IdentityBeanDB(context, uid).execSql(sql.toString(), args.toArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Field getColumnField(String column) {
        for (Field field : IdentityBean.class.getDeclaredFields()) {
            db_column c = field.getAnnotation(db_column.class);
            if (c != null && c.name().equals(column)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static class IdentityDBHelper extends DBHelper {
        private static final String DB_NAME = "eduyunclient_identity_";
        private static final int DB_VERSION = 1;
        private static final Class<?>[] clazz = {IdentityBean.class};

        IdentityDBHelper(Context context, long uid) {
            super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
        }

        @Override
        public Class<?>[] getModelClasses() {
            return clazz;
        }
    }
}
