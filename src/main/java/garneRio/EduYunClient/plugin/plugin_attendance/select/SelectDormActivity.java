/*
 * Shows a screen where the user picks dorm rooms: it requests the school's dorms from the server,
 * lays them out in a four-column grid under a select-all row, and returns the chosen rooms as the
 * result. Adapter position 0 is the select-all row, and every later position p shows itemDatas[p -
 * 1], so most position helpers subtract one. A dorm row expands by splicing its rooms into
 * itemDatas right after it, padded with blank rooms to fill the last grid row, and collapses by
 * removing them. Each click updates roomSet and dormSet, then repaints the affected rows with a
 * Boolean payload.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.dormBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectDormIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class SelectDormActivity extends BaseTitleActivity {
    private GridLayoutManager mLayoutManager;
    private DormAdapter mAdapter;
    /**
     * Flat list behind the adapter, one behind adapter positions: dormBeans in server order, each
     * expanded dorm followed directly by its roomBeans and any blank padding rooms.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    /**
     * Every dorm from the last response, kept while their rooms are collapsed; selectAll walks it.
     */
    private final List<dormBean> dorms = new ArrayList<>();

    /**
     * Rooms of each dorm keyed by dorm_id; only dorms that came with a room_list get an entry.
     * Unlike itemDatas it never holds padding rooms, so the result built from it contains only
     * real rooms.
     */
    private final SparseArray<List<roomBean>> roomArray = new SparseArray<>();

    /**
     * Dorm ids whose rooms are all in roomSet; drives the dorm check marks and is kept in step by
     * the load step, selectDorm, clearDorm and clickRoom.
     */
    private final Set<Integer> dormSet = new HashSet<>();
    /**
     * Ids of the selected rooms; the only selection state onClickRight reads.
     */
    private final Set<Integer> roomSet = new HashSet<>();
    /**
     * Total rooms parsed from the last response, compared with roomSet's size to decide whether
     * everything is selected.
     */
    private int roomSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        List<Integer> selectIds = getIntent().getIntegerArrayListExtra("IntentData");
        if (selectIds != null && !selectIds.isEmpty()) {
            // Pre-selected room ids from the caller are kept until the server responds. They are
            // then checked against the room ids the server returns.
            roomSet.addAll(selectIds);
        }
        // The adapter must exist before the request, since the response callback notifies
        // mAdapter.
        initLayout();
        requestDorms();
    }

    /**
     * Sends the school id to the server and rebuilds the dorm list and derived selection state
     * from the reply in the listener. A failed result only shows the reply content as a message.
     */
    private void requestDorms() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            jsonObject.put("attendance_type", 2);
            showLoad();
            mHostInterface.startTcp(this, 21, 17, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading indicator is dismissed first so it goes away on success, failure
                    // and parse errors alike.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // A reload starts from empty lists, but roomSet is not cleared, so the
                            // earlier selection survives and is only pruned by deleteInvalid
                            // below.
                            itemDatas.clear();
                            dorms.clear();
                            roomArray.clear();
                            dormSet.clear();
                            roomSize = 0;
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray dromList = object.optJSONArray("drom_list");
                            // Collected here and used after the parse to drop ids from roomSet
                            // that are no longer returned.
                            Set<Integer> roomIds = new HashSet<>();
                            if (dromList != null) {
                                int length = dromList.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject json = dromList.optJSONObject(i);
                                    // Entries that are not objects are skipped. A dorm without
                                    // room_list is still listed but gets no roomArray entry, so it
                                    // can be neither opened nor selected.
                                    if (json != null) {
                                        dormBean dorm = new dormBean(json);
                                        dorms.add(dorm);
                                        JSONArray roomList = json.optJSONArray("room_list");
                                        if (roomList != null) {
                                            List<roomBean> rooms = new ArrayList<>();
                                            int roomLength = roomList.length();
                                            for (int room = 0; room < roomLength; room++) {
                                                // Unlike the dorm loop, a room entry that is not an
                                                // object throws here, and the catch below is reached
                                                // before itemDatas is filled or the adapter
                                                // notified.
                                                roomBean roomBean = new roomBean(roomList.getJSONObject(room));
                                                // Each room records its dorm so a clicked room cell
                                                // can report its parent through
                                                // SelectItem.getParentId.
                                                roomBean.dorm_id = dorm.dorm_id;
                                                rooms.add(roomBean);
                                                roomIds.add(roomBean.room_id);
                                                roomSize++;
                                            }
                                            roomArray.put(dorm.dorm_id, rooms);
                                        }
                                    }
                                }
                            }
                            // Pruning has to come before the dorm check below and before isAll,
                            // both of which compare roomSet against the loaded rooms.
                            deleteInvalid(roomIds);
                            itemDatas.addAll(dorms);
                            // Dorms whose rooms all arrived pre-selected start checked.
                            for (dormBean bean : dorms) {
                                if (isDormAll(bean.dorm_id)) {
                                    dormSet.add(bean.dorm_id);
                                }
                            }
                            // Only dorms are in itemDatas at this point, so every dorm starts
                            // collapsed.
                            if (itemDatas.size() > 0) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                noDorm();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        showMessage(result.getContent());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows that there are no dorms to choose from; dismissing the dialog closes the screen.
     */
    private void noDorm() {
        CommonDialog.Build(SelectDormActivity.this)
                .setMessage("没有可选择的宿舍")
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .showclose();
    }

    /**
     * 删除不在有效集合中的已选项
     */
    private void deleteInvalid(Set<Integer> validSet) {
        // An empty valid set means the server returned no rooms, so every earlier selection is
        // dropped at once.
        if (validSet.size() == 0) {
            roomSet.clear();
            return;
        }
        boolean isChanged = false;
        // Removes one stale id per pass and then breaks, because removing from roomSet would break
        // its for-each iterator on the next step; the recursive call starts a fresh pass. E.g.
        // roomSet {1, 5, 9} with valid {5}: the first pass drops 1 or 9, the second drops the
        // other, and the third finds nothing and stops.
        for (int class_id : roomSet) {
            if (!validSet.contains(class_id)) {
                roomSet.remove(class_id);
                isChanged = true;
                break;
            }
        }
        if (isChanged) {
            deleteInvalid(validSet);
        }
    }

    private void initLayout() {
        RecyclerView recyclerView = findViewById(R.id.select_recycle);
        // Four columns: each room cell takes one, while the select-all and dorm rows take the full
        // width through the span lookup below.
        mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        recycledViewPool.setMaxRecycledViews(SelectItem.TYPE_ALL, 1);
        recycledViewPool.setMaxRecycledViews(SelectItem.TYPE_PRIMARY, 15);
        recycledViewPool.setMaxRecycledViews(SelectItem.TYPE_SECONDARY, 50);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new DormAdapter();
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.getItemViewType(position) == SelectItem.TYPE_SECONDARY) {
                    return 1;
                } else {
                    return mLayoutManager.getSpanCount();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择宿舍");
        setTitleRight("完成");
    }

    /**
     * Returns the selected rooms under "IntentData" and closes the screen; with nothing selected
     * it only shows a hint and stays open.
     */
    @Override
    public void onClickRight() {
        if (roomSet.size() == 0) {
            showMessage("请至少选择一个");
            return;
        }
        Intent intent = new Intent();
        AttendanceSelectDormIntentData intentData = new AttendanceSelectDormIntentData();
        intentData.roomBeens = new ArrayList<>();
        // Walks roomArray rather than roomSet so the result holds full roomBeans. SparseArray
        // iterates keys in ascending order, so the rooms come out grouped by ascending dorm_id.
        for (int i = 0; i < roomArray.size(); i++) {
            List<roomBean> roomBeanList = roomArray.valueAt(i);
            if (roomBeanList != null) {
                for (roomBean roomBean : roomBeanList) {
                    if (roomSet.contains(roomBean.room_id)) {
                        intentData.roomBeens.add(roomBean);
                    }
                }
            }
        }
        intent.putExtra("IntentData", intentData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 是不是一行中的第一个Item
     */
    private boolean isFirstSpan(int position) {
        // Counts the room cells between this cell and its dorm by walking back through itemDatas;
        // a count divisible by 4, the grid's span count, means the cell starts a new grid row.
        // E.g. with a dorm at position 5, cell 6 has 0 cells before it and cell 10 has 4 (6 to 9),
        // so both return true, while cell 7 has 1 and returns false. Positions 0 and 1 are the
        // select-all row and the first dorm.
        if (position <= 1) {
            return false;
        }
        int hasPadding = 0;
        for (int i = position - 1; i > 0; i--) {
            Object object = itemDatas.get(i - 1);
            if (!(object instanceof dormBean)) {
                hasPadding++;
            } else {
                break;
            }
        }
        if (hasPadding % 4 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是不是在寝室下面
     */
    private boolean isNextRoom(int position) {
        // For a dorm at adapter position p, itemDatas[p] is the row just after it, so a roomBean
        // there means the dorm is expanded. The bound check covers a dorm in the last row.
        if (position < itemDatas.size()) {
            return itemDatas.get(position) instanceof roomBean;
        }
        return false;
    }

    /**
     * 点击的是不是寝室
     */
    private boolean isDorm(int position) {
        // Valid positions run from 1 to itemDatas.size(); 0 is the select-all row.
        if (position > 0 && position <= itemDatas.size()) {
            Object object = itemDatas.get(position - 1);
            return object instanceof dormBean;
        }
        return false;
    }

    /**
     * True only for a dorm row whose rooms are currently shown beneath it.
     */
    private boolean isOpen(int position) {
        return isDorm(position) && isNextRoom(position);
    }

    /**
     * Returns false and changes nothing when the dorm has no rooms. Blank roomBeans with room_id 0
     * pad the last grid row: 6 rooms in 4 columns leave 6 % 4 = 2, so 4 - 2 = 2 blanks are added,
     * giving 8 cells.
     */
    private boolean openDorm(int dormId, int position) {
        List<roomBean> openRoomList = roomArray.get(dormId, null);
        if (openRoomList != null && openRoomList.size() > 0) {
            boolean isLast = position == mAdapter.getItemCount() - 1;
            List<Object> openRooms = new ArrayList<>(openRoomList);
            int spanCount = mLayoutManager.getSpanCount();
            int surplus = openRooms.size() % spanCount;
            if (surplus > 0) {
                surplus = spanCount - surplus;
                for (int i = surplus; i > 0; i--) {
                    openRooms.add(new roomBean());
                }
            }
            // Inserting at itemDatas index position puts the rooms right after the dorm, at
            // adapter positions position + 1 onward.
            itemDatas.addAll(position, openRooms);
            mAdapter.notifyItemRangeInserted(position + 1, openRooms.size());
            // The dorm row is fully rebound, without a payload, so its arrow and divider show the
            // open state.
            mAdapter.notifyItemChanged(position);
            // When the dorm was the last row, it is scrolled to the top of the list, leaving space
            // for the new cells beneath it.
            if (isLast) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every roomBean directly after the dorm, padding included, and counts them for the
     * removal notice; it stops at the next dorm or at the end of the list.
     */
    private void closeDorm(int dormId, int position) {
        List<roomBean> dormBean = roomArray.get(dormId, null);
        if (dormBean != null && dormBean.size() > 0) {
            int index = 0;
            while (position < itemDatas.size() && itemDatas.get(position) instanceof roomBean) {
                index++;
                itemDatas.remove(position);
            }
            mAdapter.notifyItemRangeRemoved(position + 1, index);
            mAdapter.notifyItemChanged(position);
        }
    }

    private boolean isAll() {
        // False while no rooms are loaded. Comparing sizes relies on roomSet holding only loaded
        // ids, which deleteInvalid ensures after each load.
        return (roomSize > 0 && roomSet.size() == roomSize);
    }

    private void checkAll() {
        // Repaints only the select-all row, whose check mark and label follow the Boolean payload.
        mAdapter.notifyItemChanged(0, isAll());
    }

    /**
     * Marks every dorm and room selected and repaints every row with the same payload; padding
     * cells get it too, but their check image is hidden.
     */
    private void selectAll() {
        for (dormBean bean : dorms) {
            dormSet.add(bean.dorm_id);
        }
        for (int i = 0; i < roomArray.size(); i++) {
            List<roomBean> roomBeans = roomArray.valueAt(i);
            if (roomBeans != null && roomBeans.size() > 0) {
                for (roomBean roomBean : roomBeans) {
                    roomSet.add(roomBean.room_id);
                }
            }
        }
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    private void clearAll() {
        dormSet.clear();
        roomSet.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * 寝室内容是不是全选了
     */
    private boolean isDormAll(int dormId) {
        // Recomputes from roomSet rather than reading dormSet, so callers can use it to bring
        // dormSet back in line. Ids of 0 or below never count as complete.
        if (dormId <= 0) {
            return false;
        }
        List<roomBean> rooms = roomArray.get(dormId, null);
        if (rooms == null || rooms.size() == 0) {
            // 没有寝室列表，所以肯定不是全选
            return false;
        }
        boolean isAll = true;
        for (roomBean roomBean : rooms) {
            if (!roomSet.contains(roomBean.room_id)) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    /**
     * 全选寝室
     */
    private void selectDorm(int dormId, int position) {
        // Adds all of the dorm's rooms and the dorm itself to the selection. When expanded, the
        // payload range covers the dorm row and the rooms.size() real room cells after it, leaving
        // the padding cells alone.
        if (dormId == 0) {
            return;
        }
        List<roomBean> rooms = roomArray.get(dormId, null);
        if (rooms != null && rooms.size() > 0) {
            for (roomBean roomBean : rooms) {
                roomSet.add(roomBean.room_id);
            }
            dormSet.add(dormId);
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, rooms.size() + 1, true);
            } else {
                mAdapter.notifyItemChanged(position, true);
            }
            checkAll();
        }
    }

    private void clearDorm(int dormId, int position) {
        // Mirrors selectDorm: removes the dorm's rooms and the dorm from the selection and
        // repaints the same range unchecked.
        if (dormId == 0) {
            return;
        }
        List<roomBean> rooms = roomArray.get(dormId, null);
        if (rooms != null && rooms.size() > 0) {
            for (roomBean roomBean : rooms) {
                roomSet.remove(roomBean.room_id);
            }
            dormSet.remove(dormId);
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, rooms.size() + 1, false);
            } else {
                mAdapter.notifyItemChanged(position, false);
            }
            checkAll();
        }
    }

    /**
     * 选择寝室
     */
    private void clickRoom(int roomId, int parentId, int position) {
        // Toggles one room, then re-derives whether its dorm is now fully selected. The dorm row
        // is repainted only when its dormSet membership flips: selecting the last unselected room
        // of a dorm adds and checks it, and deselecting any room of a full dorm removes and
        // unchecks it.
        if (roomId == 0) {
            return;
        }
        boolean isSelect = roomSet.contains(roomId);
        if (isSelect) {
            // 如果已选择，则取消选择
            roomSet.remove(roomId);
        } else {
            roomSet.add(roomId);
        }
        // From here isSelect is the room's new state, used as the payload for its own cell.
        isSelect = !isSelect;
        boolean isAllDorm = isDormAll(parentId);
        boolean groupChaged;
        if (isAllDorm) {
            if (!dormSet.contains(parentId)) {
                groupChaged = true;
                dormSet.add(parentId);
            } else {
                groupChaged = false;
            }
        } else {
            if (dormSet.contains(parentId)) {
                groupChaged = true;
                dormSet.remove(parentId);
            } else {
                groupChaged = false;
            }
        }
        mAdapter.notifyItemChanged(position, isSelect);
        checkAll();
        if (groupChaged) {
            int groupPosition = getDormPosition(position);
            // Skips the repaint when no dorm precedes the cell (-1) or when it would land on the
            // select-all row.
            if (groupPosition > 0 && groupPosition < position) {
                mAdapter.notifyItemChanged(groupPosition, isAllDorm);
            }
        }
    }

    private int getDormPosition(int position) {
        // Walks back to the nearest dorm row and returns its adapter position, or -1 if none
        // precedes.
        for (int i = position - 1; i > 0; i--) {
            Object object = itemDatas.get(i - 1);
            if (object instanceof dormBean) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds rows from itemDatas behind a leading select-all row and wires each holder's clicks to
     * the selection and expand methods above.
     */
    private class DormAdapter extends RecyclerView.Adapter<SelectItem> {

        @Override
        public SelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case SelectItem.TYPE_PRIMARY:
                    SelectItem primaryHolder = new SelectItem(viewType, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item, parent, false));
                    primaryHolder.setOnClickItemListener(new SelectItem.onClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem selectItem, Object object) {
                            // For a dorm without rooms isDormAll is false, and selectDorm then
                            // returns without changing anything.
                            int dormId = getDormId(object);
                            if (isDormAll(dormId)) {
                                clearDorm(dormId, selectItem.getLayoutPosition());
                            } else {
                                selectDorm(dormId, selectItem.getLayoutPosition());
                            }
                        }

                        @Override
                        public void onClickOpen(SelectItem selectItem, Object object) {
                            int position = selectItem.getLayoutPosition();
                            if (isOpen(position)) {
                                closeDorm(((dormBean) object).dorm_id, position);
                            } else {
                                if (!openDorm(((dormBean) object).dorm_id, position)) {
                                    showMessage("没有寝室");
                                }
                            }
                        }
                    });
                    return primaryHolder;
                // Default falls through to the room cell, so an unknown view type gets a
                // TYPE_SECONDARY holder.
                default:
                case SelectItem.TYPE_SECONDARY:
                    SelectItem selectHolder = new SelectItem(SelectItem.TYPE_SECONDARY, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_dorm_secondary_item, parent, false));
                    selectHolder.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem selectItem, Object object) {
                            int roomId = getRoomId(object);
                            // Padding cells carry room_id 0, so clicks on them are ignored.
                            if (roomId == 0) {
                                return;
                            }
                            // The parent id is the dorm_id copied onto each room while parsing.
                            clickRoom(roomId, selectItem.getParentId(), selectItem.getLayoutPosition());
                        }
                    });
                    return selectHolder;
                case SelectItem.TYPE_ALL:
                    SelectItem allHolder = new SelectItem(viewType, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_all, parent, false));
                    allHolder.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem selectItem, Object object) {
                            if (isAll()) {
                                clearAll();
                            } else {
                                selectAll();
                            }
                        }
                    });
                    return allHolder;
            }
        }


        @Override
        public void onBindViewHolder(SelectItem holder, int position, List<Object> payloads) {
            // Every payload posted in this class is a Boolean selected state, so only the check
            // mark is redrawn; without payloads the row is fully rebound.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
            else {
                boolean isSelect = (boolean) payloads.get(0);
                holder.updateSelected(isSelect);
            }
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position) {
            switch (holder.type) {
                case SelectItem.TYPE_ALL:
                    holder.updateSelected(isAll());
                    break;
                case SelectItem.TYPE_PRIMARY:
                    // itemDatas is read one position back because of the select-all row.
                    Object group = itemDatas.get(position - 1);
                    holder.setData(group);
                    holder.updateSelected(dormSet.contains(getDormId(group)));
                    boolean isOpen = isOpen(position);
                    holder.updateArrow(isOpen);
                    holder.setDivider(isOpen);
                    // The first dorm, at position 1, hides its padding view; later dorms show it.
                    holder.setPaddingDivider(position != 1);
                    break;
                case SelectItem.TYPE_SECONDARY:
                    Object room = itemDatas.get(position - 1);
                    holder.setData(room);
                    holder.updateSelected(roomSet.contains(getRoomId(room)));
                    // The divider is shown only on the first cell of each grid row.
                    holder.setDivider(isFirstSpan(position));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the select-all row at position 0.
            return itemDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return SelectItem.TYPE_ALL;
            }
            Object object = itemDatas.get(position - 1);
            if (object instanceof dormBean) {
                return SelectItem.TYPE_PRIMARY;
            } else {
                return SelectItem.TYPE_SECONDARY;
            }
        }
    }

    private static int getDormId(Object object) {
        // Returns 0 for null or anything that is not a dormBean; the selection methods treat 0 as
        // no dorm.
        if (object != null && object instanceof dormBean) {
            return ((dormBean) object).dorm_id;
        }
        return 0;
    }

    private static int getRoomId(Object object) {
        // Returns 0 for null, for non-room objects and for padding rooms.
        if (object != null && object instanceof roomBean) {
            return ((roomBean) object).room_id;
        }
        return 0;
    }
}
