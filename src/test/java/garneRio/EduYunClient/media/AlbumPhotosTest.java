/*
 * Exercises the teacher's photo album screens: batch deleting and reprinting photos, liking a
 * photo in its preview, and opening album messages from the unread banner. openAlbum opens album
 * 501 from the teacher's album list and waits for its two photos. batch then opens the album menu,
 * picks an operation and selects both photos. Every backend answer is queued before the tap or
 * screen that asks for it, and the recorded request is read back to check the ids sent.
 */
package garneRio.EduYunClient.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_album.AlbumMessageActivity;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoBrowse;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoPreview;
import garneRio.EduYunClient.plugin.plugin_album.BatchOperationActivity;
import garneRio.EduYunClient.plugin.plugin_album.ui.common.CommonBottomPhotoOperateDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Deleting or reprinting several photos from the album's menu, a photo's preview (like it), and
 * album messages from the unread banner (one opens the photo's detail).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotosTest {
    /**
     * Album 501 answer with two photos, 9001 and 9002, of which only 9001 has like and comment
     * counts.
     */
    static final String PHOTOS = "{\"album_id\":501,\"album_name\":\"春游\",\"amaze_count\":0,\"gift_count\":0,"
            + "\"album_remark\":\"\",\"cover_photo_url\":\"\",\"cover_status\":1,\"visible_type\":2,\"album_status\":1,"
            + "\"audit_remark\":\"\",\"allow_all_upload\":1,\"allow_all_republish\":1,\"view_range\":2,\"photos\":["
            + "{\"album_photo_id\":9001,\"create_uid\":20001,\"create_time\":\"2026-12-01 10:00:00\",\"photo_url\":\"a.jpg\","
            + "\"photo_thumbnail_url\":\"\",\"amazing_count\":2,\"comment_count\":1,\"photo_status\":1,\"remark_status\":1},"
            + "{\"album_photo_id\":9002,\"create_uid\":20001,\"create_time\":\"2026-12-01 10:01:00\",\"photo_url\":\"b.jpg\","
            + "\"photo_thumbnail_url\":\"\",\"photo_status\":1,\"remark_status\":1}]}";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The teacher's album 501 opened from the album list, with two photos. */
    private Album_activity_photoBrowse openAlbum() throws Exception {
        Album_activity_albumBrowse browse = AlbumTest.openMyAlbums(backend);
        // Queued before tapping the album, so the photo screen's 23/8 request finds it.
        backend.put(23, 8, new JSONObject(PHOTOS));
        GridView grid = (GridView) browse.findViewById(R.id.gv_photoalbum);
        // Grid position 1 opens the album, and the wait below ends once the photo list holds both
        // photos.
        MediaHost.tapRow(MediaHost.row(grid, 1));
        Album_activity_photoBrowse photos = StandIn.follow(browse);
        final RecyclerView list = (RecyclerView) photos.findViewById(R.id.photo_show_recyclerView);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        return photos;
    }

    /** Opens the album's menu and taps the item of that type, which opens the batch screen. */
    private BatchOperationActivity batch(Album_activity_photoBrowse photos, CommonBottomPhotoOperateDialog.OperateItemType type) throws Exception {
        StandIn.tap(photos.findViewById(R.id.ibtn_more));
        CommonBottomPhotoOperateDialog menu = (CommonBottomPhotoOperateDialog) ShadowDialog.getLatestDialog();
        // Walks the menu items by index until getView returns null and taps the first item whose
        // tag is the requested type. If none matches, nothing is tapped and no batch screen is
        // started.
        for (int i = 0; menu.getView(i) != null; i++) {
            // Tags are compared by identity, which holds because the type is an enum constant.
            if (menu.getView(i).getTag() == type) {
                StandIn.tap(menu.getView(i));
                break;
            }
        }
        BatchOperationActivity batch = StandIn.follow(photos);
        // Select all marks both photos, so every batch request carries both ids.
        StandIn.tap(batch.findViewById(R.id.button_select_all));
        // Both photos are seen.
        RecyclerView cells = (RecyclerView) batch.findViewById(R.id.picture_recyclerView);
        StandIn.seen(StandIn.row(cells, 0));
        StandIn.seen(StandIn.row(cells, 1));
        return batch;
    }

    @Test
    public void batchDelete_sendsTheSelectedIds() throws Exception {
        BatchOperationActivity batch = batch(openAlbum(), CommonBottomPhotoOperateDialog.OperateItemType.DELETE);
        backend.put(23, 7, new JSONObject("{\"result\":1}"));
        StandIn.tapRight(batch);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        MediaHost.waitToast("删除成功");
        JSONObject sent = backend.requests(23, 7).get(0).context();
        // Selected ids are joined with commas in list order, giving 9001,9002.
        assertEquals("9001,9002", sent.getString("ids"));
        assertEquals(0, sent.getInt("album_type"));
    }

    /** The backend refusing the deletion (result 0) is shown, and the selection is kept. */
    @Test
    public void batchDelete_refusedByBackend_isShown() throws Exception {
        BatchOperationActivity batch = batch(openAlbum(), CommonBottomPhotoOperateDialog.OperateItemType.DELETE);
        backend.put(23, 7, new JSONObject("{\"result\":0}"));
        StandIn.tapRight(batch);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // With result 0 the failure toast shows and the batch screen stays open, keeping the
        // selection.
        MediaHost.waitToast("删除失败");
        assertTrue(!batch.isFinishing());
    }

    @Test
    public void batchReprint_picksAnAlbum_andCopiesThere() throws Exception {
        // Inserts album 502 at the front of the AlbumTest.ALBUMS list, so the target picker offers
        // one more album.
        String two = AlbumTest.ALBUMS.replace("[{", "[{\"album_id\":502,\"album_name\":\"秋游\",\"type\":0,\"create_uid\":20001},{");
        // Album list answer tied to is_all 0, the value the picker is later checked to send.
        backend.put(23, 4, new JSONObject("{\"is_all\":0}"), new JSONObject(two));
        BatchOperationActivity batch = batch(openAlbum(), CommonBottomPhotoOperateDialog.OperateItemType.REPRODUCE);
        StandIn.tapRight(batch);
        Album_activity_albumBrowse target = StandIn.follow(batch);
        final GridView grid = (GridView) target.findViewById(R.id.gv_photoalbum);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two 23/4 requests are expected, one from opening the album list and one from the
                // picker. The wait also needs the picker grid to show two albums.
                return backend.requests(23, 4).size() == 2 && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }

            @Override
            public String toString() {
                // Describes the request count and the grid size, or -1 while there is no adapter,
                // as the wait's state.
                return "albums " + backend.requests(23, 4).size() + " " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getCount());
            }
        });
        assertEquals(0, backend.requests(23, 4).get(1).context().getInt("is_all"));
        // The reprint answer is a bare 1.
        backend.put(23, 10, "1");
        MediaHost.tapRow(MediaHost.row(grid, 1));
        MediaHost.waitToast("转载成功");
        JSONObject sent = backend.requests(23, 10).get(0).context();
        // Tapping position 1 copies into album 502 and sends both selected ids as album_photo_ids.
        assertEquals(502, sent.getInt("to_album_id"));
        assertEquals("9001,9002", sent.getString("album_photo_ids"));
    }

    @Test
    public void photoPreview_likeAddsOne() throws Exception {
        Album_activity_photoBrowse photos = openAlbum();
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.photo_show_recyclerView);
        // Advances before reading the holder, since findViewHolderForAdapterPosition returns null
        // until the list is laid out. The assert message then reports the list's size.
        StandIn.advance(0);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertTrue("no photo laid out (" + list.getWidth() + "x" + list.getHeight() + ")", first != null);
        StandIn.tap(first.itemView.findViewById(R.id.main_gridView_item_photo));
        // The preview's 23/9 answer gives photo 9001 two likes and is_amazed 0, so the like tap
        // can add one.
        backend.put(23, 9, new JSONObject("{\"album_photo_id\":9001,\"amazing_count\":2,\"photo_status\":1,\"remark_status\":1,\"is_amazed\":0}"));
        Album_activity_photoPreview preview = StandIn.follow(photos);
        final TextView likes = (TextView) MediaHost.own(preview, R.id.id_photo_zan_count);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(likes.getText().toString().trim());
            }
        });

        backend.put(23, 14, "1");
        // With 23/14 answered 1, the count goes from 2 to 3, and the request names photo 9001.
        StandIn.tap(MediaHost.own(preview, R.id.id_my_photo_dianzan_layout));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(likes.getText().toString().trim());
            }
        });
        assertEquals(9001, backend.requests(23, 14).get(0).context().getInt("album_photo_id"));
    }

    @Test
    public void unreadBanner_listsMessages_andOneOpensThePhoto() throws Exception {
        // The unread answer must be queued before the album list opens, and no_read_count 1 makes
        // the banner visible.
        backend.put(23, 18, new JSONObject("{\"no_read_count\":1,\"img\":\"\"}"));
        Album_activity_albumBrowse browse = AlbumTest.openMyAlbums(backend);
        View banner = browse.findViewById(R.id.btn_unread);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // One message from user 20002 about photo 9001, requested by the message list with
        // album_type 0.
        backend.put(23, 17, "[{\"uid\":20002,\"from_name\":\"小明妈妈\",\"context\":\"真好看\",\"photo_url\":\"\",\"album_photo_id\":9001,\"gift_id\":0}]");
        StandIn.tap(banner);
        AlbumMessageActivity messages = StandIn.follow(browse);
        final ListView list = (ListView) messages.findViewById(R.id.message_listview);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(0, backend.requests(23, 17).get(0).context().getInt("album_type"));
        View row = MediaHost.row(list, 0);
        assertEquals("小明妈妈", ((TextView) row.findViewById(R.id.item_name)).getText().toString());

        // Photo detail answer with amazing_count 4, the value the detail's like count is waited
        // on.
        backend.put(23, 9, new JSONObject("{\"album_photo_id\":9001,\"album_id\":501,\"create_uid\":20001,\"create_time\":\"2026-12-01 10:00:00\",\"amazing_count\":4,"
                + "\"comment_count\":1,\"photo_status\":1,\"remark_status\":1,\"AlbumAmazingList\":[],\"AlbumCommentsList\":[]}"));
        // Tapping the message opens that photo's detail, which requests 23/9 with the message's
        // album_photo_id 9001.
        MediaHost.tapRow(row);
        Album_activity_photoDetail detail = StandIn.follow(messages);
        final TextView likes = (TextView) detail.findViewById(R.id.album_photo_detail_likes_count);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likes.getText().toString().contains("4");
            }
        });
        assertEquals(9001, backend.requests(23, 9).get(0).context().getInt("album_photo_id"));
    }
}
