/*
 * Shows recorded videos from the local video directory in a grid, keeping only entries of type
 * "cv" sorted by the number in their names. The edit button moves the screen between browse, edit
 * and selection states, tracked by isEditMode and hasSelect. In edit mode the adapter reports
 * items through OnItemChange, which queues them in mDeletList. The files and their ".ct"
 * thumbnails are deleted only when editing ends, while the cancel button drops the queue and
 * reloads. The list is rebuilt from disk on each resume.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.NoScrollGridView;

public class MediaListActivity extends BaseActivity implements View.OnClickListener, OnVideoItemChangeListener {
    private NoScrollGridView mediaGridView;
    private TextView medialistEdit;
    /**
     * True while the adapter is in edit mode; flipped by the edit button.
     */
    private boolean isEditMode = false;
    private TextView medialistCancel;
    /**
     * Entries queued for deletion, created on the first OnItemChange; the same entry can be added
     * more than once.
     */
    private List<Map<String, Object>> mDeletList;
    private ImageView medialistBack;
    private List<Map<String, Object>> mList;
    private RelativeLayout listPanel;
    /**
     * Set by OnItemSelected; makes the next edit tap reset the adapter's views without toggling
     * isEditMode.
     */
    private boolean hasSelect = false;
    private MediaListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        //设置状态栏透明+视频界面的全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // With a translucent status bar the title is padded down by the bar height and, once
            // laid out, given an equal negative top margin, so its background reaches under the
            // bar while its content stays below it.
            final View title = findViewById(R.id.media_list_title_layout);
            title.setPadding(0, ScreenlUtil.getStatusBarHeight(this), 0, 0);
            title.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                    linearParams.topMargin = -ScreenlUtil.getStatusBarHeight(MediaListActivity.this);
                    title.setLayoutParams(linearParams);
                }
            });
        }
        initView();
    }

    public static void go(Activity activity) {
        Intent intent = new Intent(activity, MediaListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from disk each time the screen comes to the front, so files added or removed
        // elsewhere appear.
        if (null != adapter) {
            initVideo();
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mediaGridView = findViewById(R.id.media_list);
        medialistEdit = findViewById(R.id.media_list_edit);
        medialistCancel = findViewById(R.id.media_list_cancel);
        medialistBack = findViewById(R.id.media_list_back);
        listPanel = findViewById(R.id.media_list_list_panel);
        listPanel.setOnClickListener(this);
        medialistEdit.setOnClickListener(this);
        medialistBack.setOnClickListener(this);
        medialistCancel.setOnClickListener(this);

        adapter = new MediaListAdapter(this);
        adapter.setOnVideoItemChangeListener(this);
        initVideo();
    }

    private void initVideo() {
        // Each map describes one file and carries fFileType, fName and fPath; a null result skips
        // filtering and sorting and is handed to the adapter as is.
        mList = GetFilesUtils.getInstance().getSonNode(LocalCacheUtil.getVideoPath(this));

        if (mList != null && mList.size() > 0) {
            //筛选需要的文件
            Iterator<Map<String, Object>> iterator = mList.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> next = iterator.next();
                // Entries whose fFileType is not "cv" are removed through the iterator so the walk
                // over the list can continue.
                if (!next.get("fFileType").equals("cv")) {
                    iterator.remove();
                }
            }
        }
        if (mList != null && mList.size() > 0) {
            Collections.sort(mList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    String o1Name = o1.get("fName").toString();
                    String o2Name = o2.get("fName").toString();
                    int o1_end = o1Name.lastIndexOf(".");
                    int o2_end = o2Name.lastIndexOf(".");
                    String substring1 = o1Name.substring(0, o1_end);
                    String substring2 = o2Name.substring(0, o2_end);
                    // The part of each name before the last dot must parse as a long; "1700.cv"
                    // against "1800.cv" gives -100, so -1, placing lower numbers first.
                    long temp = (Long.parseLong(substring1) - Long.parseLong(substring2));
                    return (temp > 0) ? 1 : -1;
                }
            });
        }
        // The adapter is set again each time so the grid rebinds to the newly built list.
        adapter.setList(mList);
        mediaGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_list_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.media_list_cancel:
                // Nothing is deleted until editing ends, so dropping the queue and reloading from
                // disk brings back the files that were queued.
                if (null != mDeletList && mDeletList.size() != 0) {
                    mDeletList.clear();
                }
                medialistCancel.setVisibility(View.GONE);
                initVideo();
                break;
            case R.id.media_list_edit:
                // A pending selection is cleared first; otherwise the tap either leaves edit mode
                // and deletes the queue, or enters edit mode.
                if (hasSelect) {
                    hasSelect = false;
                    medialistEdit.setText("编辑");
                    medialistBack.setVisibility(View.VISIBLE);
                    adapter.resetView();
                    // Breaking here skips the isEditMode toggle below.
                    break;
                } else if (isEditMode) {
                    adapter.setEditMode(false);
                    medialistEdit.setText("编辑");
                    medialistBack.setVisibility(View.VISIBLE);
                    medialistCancel.setVisibility(View.GONE);
                    // Queued files are deleted only here, when edit mode ends.
                    changeVideoFile();
                } else {
                    adapter.setEditMode(true);
                    medialistEdit.setText("完成");
                    medialistBack.setVisibility(View.GONE);
                }
                isEditMode = !isEditMode;
                break;
            case R.id.media_list_list_panel:
                // Tapping the panel restores the browse header only outside edit mode, but always
                // resets the adapter's item views.
                if (!isEditMode) {
                    medialistBack.setVisibility(View.VISIBLE);
                    medialistEdit.setText("编辑");
                }
                adapter.resetView();
                break;
        }
    }

    private void changeVideoFile() {
        if (null == mDeletList || mDeletList.size() == 0) {
            return;
        }
        int size = mDeletList.size();
        for (int i = 0; i < size; i++) {
            File file = new File(mDeletList.get(i).get("fPath").toString());
            //相应的，把相应的缩略图也删除了
            String fPath = mDeletList.get(i).get("fPath").toString();
            // A video's thumbnail shares its base name with a ".ct" extension, e.g. "v/1700.cv"
            // pairs with "v/1700.ct".
            int endIndex = fPath.lastIndexOf(".");
            String substring = fPath.substring(0, endIndex);
            String s = substring + ".ct";
            File topFile = new File(s);
            if (topFile.exists()) {
                topFile.delete();
            }
            if (file.exists()) {
                file.delete();
            }
            // The entry is also taken out of mList, matched by Map equality.
            mList.remove(mDeletList.get(i));
        }
        // Emptied so the same entries are not handled again when editing next ends.
        mDeletList.clear();
    }

    @Override
    public void OnItemChange(Map<String, Object> fileMap) {
        // Created on first use; the cancel button is shown once anything is queued.
        if (null == mDeletList) {
            mDeletList = new ArrayList<>();
        }
        mDeletList.add(fileMap);
        if (medialistCancel.getVisibility() != View.VISIBLE) {
            medialistCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnItemSelected() {
        if (medialistBack.getVisibility() != View.GONE) {
            medialistBack.setVisibility(View.GONE);
        }
        // The edit button now reads 取消 and, through hasSelect, clears the selection on its next
        // tap.
        hasSelect = true;
        medialistEdit.setText("取消");
    }

}
