/*
 * Shows a two-level list of classes or dormitories for manual attendance and acts on the child
 * entry the user picks. onCreate settles the structure type, builds the RecyclerView and requests
 * the structure over TCP. The reply is split into parent beans and per-parent child lists. Parents
 * go into the flat adapter list, and their children are inserted or removed under them as the user
 * taps. A child tap either returns the bean to the caller or opens the attendance editor. The
 * choice depends on whether onCreate read an IntentData object.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructParentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

//选择班级或宿舍
public class ManualSelectStructActivity extends BaseTitleActivity {
    /**
     * Flat adapter model mixing parent and child beans. Children of an expanded parent sit
     * directly after it, and the open/close logic depends on that order.
     */
    private final List<Object> itemDatas=new ArrayList<>();
    /**
     * Filled from the latest reply and cleared before each parse. A tap on a parent reads its
     * children from here rather than from itemDatas.
     */
    private final SparseArray<List<AttendanceManualStructChildBean>> structChildArray=new SparseArray<>();//根据父节点存储子节点数据

    /**
     * Only 2 or 3 survive onCreate; the adapter and the request builder branch on this value.
     */
    private int mStructType = 0;
    public static final String STRUCT_TYPE = "struct_type";

    private StructAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Stays null when the struct_type extra was passed. A null value later makes a child tap
     * return its bean as a result instead of opening the editor.
     */
    private AttendanceManualSelectIntentData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //没有传入struct_type时从IntentData中取类型，2为班级，3为宿舍
        mStructType = getIntent().getIntExtra(STRUCT_TYPE, -1);
        // The explicit extra wins; IntentData is read only as a fallback, so mData is set only on
        // this path.
        if (mStructType == -1) {
            mData = (AttendanceManualSelectIntentData) getIntent().getSerializableExtra("IntentData");
            if (mData == null) {
                showMessage("data null");
                finish();
                return;
            }
            mStructType = mData.mTarget;
        }
        // Any target other than class or dorm closes the screen before the layout is set or a
        // request is sent.
        if (mStructType != 2 && mStructType != 3) {
            showMessage("invalid target");
            finish();
            return;
        }
        // The layout and adapter must exist before the request, because the reply callback writes
        // into mAdapter.
        setContentView(R.layout.activity_attendance_manual_select_recycler);
        initLayout();
        getManualSchoolStruct();
    }

    private void getManualSchoolStruct() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            object.put("school_id", identityBean.school_id);
            object.put("class_id", identityBean.class_id);
            //宿舍传1，班级传0
            object.put("type", mStructType == 3 ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 21, 30, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The spinner is dismissed before the success check, so it also goes away on a
                    // failed reply.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            List<Object> list=new ArrayList<>();
                            structChildArray.clear();
                            // Counts every top-level entry, including ones later skipped for
                            // having no children.
                            int count=0;
                            JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                            if (array != null) {
                                count=array.length();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if(object!=null) {
                                        JSONArray array2=object.optJSONArray("list");
                                        if(array2!=null) {
                                            int length2=array2.length();
                                            // Parents with an empty or missing child list are
                                            // dropped entirely, so they never appear as rows that
                                            // cannot expand.
                                            if(length2>0) {
                                                AttendanceManualStructParentBean bean = new AttendanceManualStructParentBean(object);
                                                list.add(bean);
                                                for (int j = 0; j < length2; j++) {
                                                    AttendanceManualStructChildBean bean2=new AttendanceManualStructChildBean(bean,array2.optJSONObject(j));
                                                    // Children are grouped by the parent's p_id.
                                                    // Duplicate p_id values across entries merge into
                                                    // one list.
                                                    List<AttendanceManualStructChildBean> childBeans = structChildArray.get(bean.p_id, null);
                                                    if(childBeans==null) {
                                                        childBeans=new ArrayList<>();
                                                        structChildArray.put(bean.p_id,childBeans);
                                                    }
                                                    childBeans.add(bean2);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // If every child falls under a single parent keyed 0, the parent level
                            // is skipped and the children are shown as a flat list. Otherwise only
                            // the collapsed parents are shown.
                            if(structChildArray.size()==1&&structChildArray.keyAt(0)==0) {
                                List<AttendanceManualStructChildBean> childBeans=structChildArray.valueAt(0);
                                if(childBeans!=null&&childBeans.size()>0) {
                                    List<Object> childItems=new ArrayList<>();
                                    childItems.addAll(childBeans);
                                    RecyclerUtil.updateRecycler(mAdapter,itemDatas,childItems);
                                } else {
                                    RecyclerUtil.updateRecycler(mAdapter,itemDatas,null);
                                }
                            } else {
                                RecyclerUtil.updateRecycler(mAdapter,itemDatas,list);
                            }
                            //没有数据是提示
                            if(count==0) {
                                noAtt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ManualSelectStructActivity.this.showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the dialog in any way finishes the activity, so an empty result never leaves an
     * empty screen open.
     */
    private void noAtt() {
        String m=mStructType == 2 ? "没有可选择的班级" : "没有可选择的宿舍";
        CommonDialog.Build(this)
                .setMessage(m)
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ManualSelectStructActivity.this.finish();
                    }
                })
                .showclose();
    }

    private void initLayout() {
        RecyclerView mRecyclerView= findViewById(R.id.manual_select_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool pool = mRecyclerView.getRecycledViewPool();
        // The pool sizes match the two view types returned by getItemViewType: 1 for parents and 2
        // for children.
        pool.setMaxRecycledViews(1, 15);
        pool.setMaxRecycledViews(2, 15);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new StructAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Type 3 gets the dorm title; any other value falls back to the class title.
        if (mStructType == 3) {
            setTitleMiddle("选择宿舍");
        } else {
            setTitleMiddle("选择班级");
        }
    }

    /**
     * Returns false for the last row, which cannot have a child after it.
     */
    private boolean isNextChild(int position) {
        if(position<itemDatas.size()-1) {
            return itemDatas.get(position + 1) instanceof AttendanceManualStructChildBean;
        }
        return false;
    }

    private boolean isParent(int position) {
        if(position >= 0&&position<itemDatas.size()) {
            return itemDatas.get(position) instanceof AttendanceManualStructParentBean;
        }
        return false;
    }

    /**
     * Open state is not stored; it is inferred from the flat list. Example: with [P1, C1, C2, P2],
     * position 0 is open and position 3 is not.
     */
    private boolean isOpen(int position) {
        return isParent(position) && isNextChild(position);
    }

    /**
     * Returns true only when stored children were inserted. A key with no children leaves the list
     * unchanged.
     */
    private boolean openParent(int s_id,int position) {
        List<AttendanceManualStructChildBean> mChildList=structChildArray.get(s_id,null);
        if(mChildList!=null&&mChildList.size()>0) {
            // Checked before insertion, since afterwards the item count has grown.
            boolean lastParent = position==mAdapter.getItemCount()-1;
            itemDatas.addAll(position+1,mChildList);
            mAdapter.notifyItemRangeInserted(position + 1, mChildList.size());
            // Rebinding the parent refreshes its arrow and divider, which are derived from isOpen.
            mAdapter.notifyItemChanged(position);
            if(lastParent) {
                // A parent on the last row is moved to the top so its new children come into view
                // below it.
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes as many rows as the stored child list holds, all at index position+1. Example: a
     * parent at 2 with three children removes index 3 three times. The rows must still be
     * contiguous and the same count as when they were inserted.
     */
    private void closeParent(int s_id,int position) {
        List<AttendanceManualStructChildBean> mChildList=structChildArray.get(s_id,null);
        if(mChildList!=null&&mChildList.size()>0) {
            int size = mChildList.size();
            for (int j = 0; j < size; j++) {
                itemDatas.remove(position + 1);
            }
            mAdapter.notifyItemRangeRemoved(position + 1, size);
            mAdapter.notifyItemChanged(position);
        }
    }

    private class StructAdapter extends RecyclerView.Adapter<ManualSelectItem> {

        @NonNull
        @Override
        public ManualSelectItem onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            if (viewType == 1) {
                ManualSelectItem item = new ManualSelectItem(1, LayoutInflater.from(ManualSelectStructActivity.this).inflate(R.layout.view_attendance_manual_select_primary_item, parent, false));
                item.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                    @Override
                    public void onClickItem(ManualSelectItem item, Object data) {
                        // The layout position is read at click time because earlier expansions
                        // shift rows after the holder was bound.
                        int position=item.getLayoutPosition();
                        if(ManualSelectStructActivity.this.isOpen(position)) {
                            closeParent(item.getKeyId(),position);
                        } else {
                            openParent(item.getKeyId(),position);
                        }
                    }
                });
                return item;
            } else {
                ManualSelectItem item2 = new ManualSelectItem(2, LayoutInflater.from(ManualSelectStructActivity.this).inflate(R.layout.view_attendance_manual_select_secondary_line_item, parent, false));
                item2.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                    @Override
                    public void onClickItem(ManualSelectItem item, Object data) {
                        if (data instanceof AttendanceManualStructChildBean) {
                            AttendanceManualStructChildBean bean = (AttendanceManualStructChildBean) data;
                            Intent intent = new Intent(ManualSelectStructActivity.this, AttendanceManualEditActivity.class);
                            // With no IntentData, the chosen bean goes back to the caller with
                            // RESULT_OK. The editor component in the intent is not started on this
                            // path.
                            if (mData == null) {
                                intent.putExtra("IntentData", bean);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                AttendanceManualEditIntentData data1 = new AttendanceManualEditIntentData();
                                // Dorm picks fill the room id and zero the class id; class picks
                                // do the reverse. Both take the child's s_id.
                                if (mStructType == 3) {
                                    data1.mClassId = 0;
                                    data1.mRoomId = bean.s_id;
                                } else {
                                    data1.mClassId = bean.s_id;
                                    data1.mRoomId = 0;
                                }
                                data1.mAttId = mData.mAttendanceId;
                                data1.mAttName = mData.mAttendanceName;
                                data1.is_merge = ManualSelectStructActivity.this.mData.is_merge;
                                data1.pName = bean.parent.name;
                                data1.cName = bean.name;
                                intent.putExtra("IntentData", data1);
                                startActivity(intent);
                                //结束选人中的所有Activity
                                ActivityListUtil.finishActivity(ManualSelectStructActivity.this, ManualSelectAttendanceActivity.class);
                                finish();
                            }
                        }
                    }
                });
                return item2;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ManualSelectItem holder, int position) {
            if (holder.type == 1) {
                holder.setData(ManualSelectStructActivity.this.itemDatas.get(position));
                // An expanded parent shows the open arrow and its divider.
                boolean show = ManualSelectStructActivity.this.isOpen(position);
                holder.updateArrow(show);
                holder.setDivider(show);
            } else if (holder.type == 2) {
                holder.setData(ManualSelectStructActivity.this.itemDatas.get(position));
                // Child rows draw a divider unless they are the last row in the whole list.
                boolean show = position != getItemCount() - 1 && ManualSelectStructActivity.this.itemDatas.get(position) instanceof AttendanceManualStructChildBean;
                holder.setDivider(show);
            }
        }

        @Override
        public int getItemCount() {
            return ManualSelectStructActivity.this.itemDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every non-parent item is treated as a child row.
            if (ManualSelectStructActivity.this.itemDatas.get(position) instanceof AttendanceManualStructParentBean) {
                return 1;
            } else {
                return 2;
            }
        }
    }
}
