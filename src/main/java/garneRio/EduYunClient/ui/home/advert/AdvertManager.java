/*
 * Keeps advert lists per school id in one instance held in the app cache, and mirrors that
 * instance to a serialized file. If nothing is in memory, getData loads the file on a background
 * thread, installs it on the main thread and reports that school's cached list. It then calls
 * updateData, which sends a TCP request, keeps only entries that have a picture, stores them on
 * the main thread, notifies the listener and writes a copy to disk on another thread. mLock stops
 * file reads and writes from overlapping.
 */
package garneRio.EduYunClient.ui.home.advert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

/**
 * 广告及活动管理
 */
public class AdvertManager implements Serializable {
	/**
	 * Static lock shared by the reader and writer threads so advert.bat is never read while it is
	 * being written.
	 */
	private static final Object mLock = new Object();
	private static final String ADVERT_INFO = "advert.bat";
	private AdvertManager() {

	}

	/**
	 * Gives the writer thread its own map, so later puts on the main thread do not change the map
	 * being serialized; the lists inside are shared.
	 */
	private AdvertManager(AdvertManager advertManager) {
		schoolAdvertPagr.putAll(advertManager.schoolAdvertPagr);
	}

	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, ArrayList<AdverBean>> schoolAdvertPagr = new HashMap<>();

	/**
	 * Returns null when the app cache holds no AdvertManager.
	 */
	private static AdvertManager getInstance(Context context) {
		EduYunClientApp app = EduYunClientApp.getInstance(context);
		Object obj = app.getAppCache(AdvertManager.class);
		if (obj instanceof AdvertManager) {
			return (AdvertManager) obj;
		}
		return null;
	}

	public static void getData(Context context, IdentityBean identityBeanData, onNetRequestListListener<AdverBean> listener) {
		AdvertManager advertManager = getInstance(context);
		if (advertManager == null) {
			Context appContext = context.getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					AdvertManager advertManager = null;
					synchronized (mLock) {
						advertManager = getFromFile(appContext);
					}
					if (advertManager != null) {
						final AdvertManager finalAdvertManager = advertManager;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Checked again because a server response may have installed an
								// instance first; in that case the disk copy is dropped so it
								// cannot replace newer data.
								if (getInstance(appContext) == null) {
									EduYunClientApp.getInstance(appContext).setAppCache(finalAdvertManager);
									if (listener != null) {
										// If that school has no cached list, the listener is not
										// called from here.
										ArrayList<AdverBean> dataList = finalAdvertManager.schoolAdvertPagr.get(identityBeanData.school_id);
										if (dataList != null) {
											listener.onNetRequestList(dataList, 0, null);
										}
									}
								}
							}
						});
					}
				}
			}).start();
		}
		// Runs whether or not a cached copy exists, so the listener can be called twice: first
		// with disk data, then with server data.
		updateData(context, identityBeanData, listener);
	}

	public static void updateData(Context context, IdentityBean identityBeanData, onNetRequestListListener<AdverBean> listener) {
		// With a null listener no request is sent, so the cache is neither refreshed nor saved.
		if (listener == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", identityBeanData.uid);
			jsonObject.put("school_id", identityBeanData.school_id);
			jsonObject.put("support_not_info", true);
			TcpClient tcpClient = new TcpClient(context.getApplicationContext(), 3, 43, jsonObject.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult tcpResult) {
					// Failed results are dropped without telling the listener.
					if (tcpResult.isSuccessed()) {
						try {
							JSONArray jsonArray = new JSONArray(tcpResult.getContent());
							ArrayList<AdverBean> advertPages = new ArrayList<>();
							for (int i = 0, size = jsonArray.length(); i < size; i++) {
								JSONObject jsonObject1 = jsonArray.getJSONObject(i);
								AdverBean adverBean = new AdverBean(jsonObject1);
								// Entries without a picture are discarded, so the stored list can
								// be empty.
								if (!TextUtils.isEmpty(adverBean.pic)) {
									advertPages.add(adverBean);
								}
							}
							// The cache and the listener are only touched on the main thread,
							// whatever thread onResult runs on.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									AdvertManager advertManager = getInstance(context);
									if (advertManager == null) {
										advertManager = new AdvertManager();
										EduYunClientApp.getInstance(context).setAppCache(advertManager);
									}
									// Replaces the whole list for this school.
									advertManager.schoolAdvertPagr.put(identityBeanData.school_id, advertPages);
									listener.onNetRequestList(advertPages, 0, null);

									final AdvertManager cache = new AdvertManager(advertManager);
									new Thread(new Runnable() {
										@Override
										public void run() {
											synchronized (mLock) {
												cache.saveToFile(context);
											}
										}
									}).start();
								}
							});
						} catch (Exception e) {
							// One malformed entry abandons the whole response, and nothing is
							// stored.
							e.printStackTrace();
						}
					}
				}
			});
			tcpClient.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static AdvertManager getFromFile(Context context) {
		File file = new File(LocalCacheUtil.getAdvertPath(context) + File.separator + ADVERT_INFO);
		// No file means no cached copy; read or cast failures below also return null.
		if (!file.exists())
			return null;

		ObjectInputStream objectInputStream=null;
		try {
			objectInputStream=new ObjectInputStream(new FileInputStream(file));
			return (AdvertManager) objectInputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(objectInputStream!=null){
				try {
					objectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void saveToFile(Context context) {
		ObjectOutputStream objectOutputStream = null;
		try {
			File file = new File(LocalCacheUtil.getAdvertPath(context) + File.separator + ADVERT_INFO);
			FilePathUtil.makeFile(file);
			objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
			// Serializes this whole instance, including the copied map.
			objectOutputStream.writeObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(objectOutputStream!=null){
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
