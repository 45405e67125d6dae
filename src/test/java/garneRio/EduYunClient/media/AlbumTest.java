/*
 * Robolectric tests of the album screens. Each test logs in, opens the album grid through
 * openMyAlbums, and registers canned backend answers keyed 23/N before the tap that asks for them.
 * The tests check the grid cells, the request bodies sent for listing, deleting, creating and
 * editing albums, and the flagged-cover backdrop a parent sees in a class's albums. Answers to
 * 23/4 can be keyed by request fields, and an unkeyed one answers every other 23/4.
 */
package garneRio.EduYunClient.media;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_new;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoBrowse;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_selectClass;
import garneRio.EduYunClient.plugin.plugin_album.ui.common.CommonBottomPhotoOperateDialog;
import garneRio.EduYunClient.util.SkipActivityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album list from the home tile, deleting an album, creating one, a class's albums (with flagged covers). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * One own album, 501, with photo_count 3. The teacher's grid shows two cells, a new-album
     * placeholder at index 0 and this album at index 1.
     */
    static final String ALBUMS = "{\"class_name\":\"\",\"alnums\":[{\"album_id\":501,\"album_name\":\"春游\",\"type\":0,"
            + "\"photo_count\":3,\"amaze_count\":2,\"gift_count\":1,\"visible_type\":2,\"album_status\":1,\"cover_status\":1,"
            + "\"create_uid\":20001,\"allow_all_upload\":1,\"allow_all_republish\":1}]}";
    /**
     * A class 1001 with user_identity 1. Tests derive a second class with replace("1001", "1002"),
     * which only touches class_id because no other field contains 1001.
     */
    static final String CLASS = "{\"class_id\":1001,\"name\":\"一年级1班\",\"creator\":20001,\"creator_name\":\"王老师\","
            + "\"creator_tel\":\"13800000001\",\"create_date\":\"2026-09-01\",\"qr_code\":\"\",\"news\":\"\",\"chatroom_user_count\":30,"
            + "\"user_identity\":1,\"vali_status\":1,\"service_type\":\"\",\"school_id\":101,\"school_name\":\"实验小学\",\"imgs\":\"\","
            + "\"mode_type\":0,\"class_addr\":\"\",\"version\":\"\",\"class_remark\":\"\",\"is_solid_school\":1,\"last_upload_message\":\"\"}";
    /**
     * Reset before every test, so request lists such as requests(23, 1) start empty in each case.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
    }

    /** The teacher's own albums, from the home module tile ALUBM. */
    static Album_activity_albumBrowse openMyAlbums(BackendStandIn backend) throws Exception {
        // The login uid is 20001, the value the album requests carry as ref_id and as uid.
        Activity home = MediaHost.login("13800000001");
        // An unkeyed 23/4 answer, which serves any 23/4 request no keyed answer matches.
        backend.put(23, 4, new JSONObject(ALBUMS));
        backend.put(23, 18, new JSONObject("{\"no_read_count\":0,\"img\":\"\"}"));
        SkipActivityUtil.startModule(home, 0, SkipActivityUtil.ALUBM);
        final Album_activity_albumBrowse browse = StandIn.follow(home);
        final GridView grid = (GridView) browse.findViewById(R.id.gv_photoalbum);
        // The grid fills after the request returns, so this waits until it holds two cells, the
        // placeholder plus album 501.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        return browse;
    }

    @Test
    public void myAlbums_showCards_andDeleteOne() throws Exception {
        Album_activity_albumBrowse browse = openMyAlbums(backend);
        // The first listing asks for the teacher's own albums with type 0 and ref_id 20001.
        JSONObject sent = backend.requests(23, 4).get(0).context();
        assertEquals(0, sent.getInt("type"));
        assertEquals(20001, sent.getInt("ref_id"));
        GridView grid = (GridView) browse.findViewById(R.id.gv_photoalbum);
        // Cell 1 is album 501, since cell 0 is the placeholder.
        View card = MediaHost.row(grid, 1);
        assertEquals("春游", ((TextView) card.findViewById(R.id.tv_albumname)).getText().toString());
        // photo_count 3 is shown in parentheses.
        assertEquals("(3)", ((TextView) card.findViewById(R.id.tv_albumsum)).getText().toString());

        // The delete answer "1" is put before confirming, so the confirm gets a success and the
        // success toast appears.
        backend.put(23, 2, "1");
        View delete = card.findViewById(R.id.tv_delete);
        // The delete picture reads its word beside it.
        assertTrue(StandIn.withText((View) delete.getParent(), "删除").isShown());
        StandIn.tap(delete);
        // The latest dialog is the delete confirmation opened by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.tap(dialog.findViewById(R.id.confirm));
        MediaHost.waitToast("删除成功!");
        assertEquals(501, backend.requests(23, 2).get(0).context().getInt("album_id"));
    }

    @Test
    public void newAlbum_fromPlaceholder_sendsChosenRights_andOpensIt() throws Exception {
        Album_activity_albumBrowse browse = openMyAlbums(backend);
        GridView grid = (GridView) browse.findViewById(R.id.gv_photoalbum);
        // The placeholder cell's rlayout_new opens the album editor.
        MediaHost.tapRow(MediaHost.row(grid, 0).findViewById(R.id.rlayout_new));
        Album_activity_new editor = StandIn.follow(browse);
        // A personal album offers who may see it and reprinting, but no upload choice.
        assertFalse(editor.findViewById(R.id.layout_Upload).isShown());
        assertFalse(editor.findViewById(R.id.notallow_Upload).isShown());
        assertTrue(editor.findViewById(R.id.oneself_visible).isShown());
        assertTrue(editor.findViewById(R.id.notallow_Reprint).isShown());
        StandIn.type((EditText) editor.findViewById(R.id.et_album_name), "运动会");
        StandIn.type((EditText) editor.findViewById(R.id.album_content), "秋季");
        // The remark's counter is seen as the user types.
        TextView counter = (TextView) editor.findViewById(R.id.tv_limitnum);
        StandIn.seen(counter);
        // "秋季" is two characters, so the counter against its 50 limit reads "2/50".
        assertEquals("2/50", counter.getText().toString());
        // Tapping oneself_visible and notallow_Reprint is what makes the body carry view_range 0
        // and allow_all_republish 0.
        StandIn.tap(editor.findViewById(R.id.oneself_visible));
        StandIn.tap(editor.findViewById(R.id.notallow_Reprint));
        backend.put(23, 1, new JSONObject("{\"result\":1,\"album_id\":777}"));
        StandIn.tapRight(editor);
        MediaHost.waitToast("相册创建成功!");
        JSONObject sent = backend.requests(23, 1).get(0).context();
        assertEquals("运动会", sent.getString("name"));
        assertEquals("秋季", sent.getString("remark"));
        assertEquals(0, sent.getInt("album_type"));
        assertEquals(0, sent.getInt("view_range"));
        assertEquals(0, sent.getInt("allow_all_republish"));
        // After a successful create the editor starts the new album's photo browse and finishes
        // itself.
        assertEquals(Album_activity_photoBrowse.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void newAlbum_emptyName_caughtBeforeRequest_andDuplicateNameShown() throws Exception {
        Album_activity_albumBrowse browse = openMyAlbums(backend);
        StandIn.tap(browse.findViewById(R.id.add_album));
        Album_activity_new editor = StandIn.follow(browse);
        // A name of two spaces counts as empty. The toast shows and no 23/1 request is sent.
        StandIn.type((EditText) editor.findViewById(R.id.et_album_name), "  ");
        StandIn.tapRight(editor);
        assertEquals("相册名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests(23, 1).isEmpty());

        // result -1 is answered with the duplicate-name toast, and the same editor stays open to
        // try again.
        backend.put(23, 1, new JSONObject("{\"result\":-1}"));
        StandIn.type((EditText) editor.findViewById(R.id.et_album_name), "春游");
        StandIn.tapRight(editor);
        MediaHost.waitToast("创建失败，当前目录下已存在对应相册名称");
    }

    /** 班级相册 on the own albums asks for the classes (23/5); picking one of two opens that class's albums, where a new one is filed under it and stays there when edited. */
    @Test
    public void classAlbums_pickTheClass_andCreateOneThere() throws Exception {
        final Album_activity_albumBrowse mine = openMyAlbums(backend);
        // The classes are synced before 23/5 is answered.
        MediaHost.syncClasses(backend, mine);
        // Two classes are listed, 1002 first and then the original 1001.
        backend.put(23, 5, "[" + CLASS.replace("1001", "1002").replace("一年级1班", "一年级2班") + "," + CLASS + "]");
        StandIn.tapRight(mine);
        // Opening the class picker waits on the 23/5 reply, so the test waits until an activity
        // has been started.
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(mine).peekNextStartedActivity() != null;
            }
        });
        assertEquals(20001, backend.requests(23, 5).get(0).context().getInt("uid"));
        Album_activity_selectClass select = StandIn.follow(mine);
        ListView classes = (ListView) select.findViewById(R.id.selectclass_lv);
        // Item 1 is class 1001's row; the ref_id 1001 checked below confirms that tapping it picks
        // 1001.
        assertEquals("一年级1班", ((TextView) StandIn.item(classes, 1).findViewById(R.id.class_name)).getText().toString());
        // A class row holds its own views only, not the screen's no-class choices.
        assertNull(StandIn.withText(StandIn.item(classes, 1), "创建班级"));
        assertNull(StandIn.withText(StandIn.item(classes, 1), "加入班级"));
        assertEquals(0, classes.getTop()); // no blank lines above the class list
        // Class 1001 has no albums yet.
        backend.put(23, 4, new JSONObject("{\"class_name\":\"一年级1班\",\"alnums\":[]}"));
        StandIn.tapItem(classes, 1);
        Album_activity_albumBrowse classAlbums = StandIn.follow(select);
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The class's listing is the second 23/4 of the test, after the own-album listing.
                return backend.requests(23, 4).size() == 2;
            }
        });
        JSONObject asked = backend.requests(23, 4).get(1).context();
        // A class listing uses type 1 with the class id as ref_id.
        assertEquals(1, asked.getInt("type"));
        assertEquals(1001, asked.getInt("ref_id"));

        StandIn.tap(classAlbums.findViewById(R.id.add_album));
        Album_activity_new editor = StandIn.follow(classAlbums);
        // Unlike a personal album, a class album offers the upload choice.
        assertTrue(editor.findViewById(R.id.layout_Upload).isShown());
        StandIn.type((EditText) editor.findViewById(R.id.et_album_name), "班级活动");
        // Tapping notallow_Upload is what makes the body carry allow_all_upload 0.
        StandIn.tap(editor.findViewById(R.id.notallow_Upload));
        backend.put(23, 1, new JSONObject("{\"result\":1,\"album_id\":778}"));
        StandIn.tapRight(editor);
        MediaHost.waitToast("相册创建成功!");
        // get(0) holds because this is the first 23/1 of the test.
        JSONObject sent = backend.requests(23, 1).get(0).context();
        assertEquals(1, sent.getInt("album_type"));
        assertEquals(1001, sent.getInt("class_id"));
        assertEquals(0, sent.getInt("allow_all_upload"));

        // The new album opens; editing it from its menu files it under the same class.
        backend.put(23, 8, new JSONObject("{\"album_id\":778,\"album_name\":\"班级活动\",\"album_remark\":\"\",\"visible_type\":2,"
                + "\"album_status\":1,\"cover_status\":1,\"allow_all_upload\":0,\"allow_all_republish\":1,\"photos\":[]}"));
        Album_activity_photoBrowse photos = StandIn.follow(editor);
        StandIn.waitFor(() -> !backend.requests(23, 8).isEmpty());
        MediaHost.tapRow(photos.findViewById(R.id.ibtn_more));
        // View 0 of the bottom operate dialog opens the album editor for editing.
        StandIn.tap(((CommonBottomPhotoOperateDialog) ShadowDialog.getLatestDialog()).getView(0));
        Album_activity_new edit = StandIn.follow(photos);
        backend.put(23, 3, new JSONObject("{\"result\":1}"));
        StandIn.tapRight(edit);
        StandIn.waitFor(() -> !backend.requests(23, 3).isEmpty());
        JSONObject edited = backend.requests(23, 3).get(0).context();
        assertEquals(778, edited.getInt("album_id"));
        // The edit request still carries class 1001, the class the album was created under.
        assertEquals(1001, edited.getInt("class_id"));
    }

    /** A parent in a class: a flagged cover shows black unless the parent uploaded it, also in a cell the grid hands back. */
    @Test
    public void classAlbums_flaggedCoverBlackOnlyForOthersUploads() throws Exception {
        // put before openMyAlbums puts its answer to every 23/4: album 601's cover is someone else's, 602's the parent's own
        backend.put(23, 4, new JSONObject("{\"type\":1}"), new JSONObject("{\"class_name\":\"一年级1班\",\"alnums\":["
                + "{\"album_id\":601,\"album_name\":\"春游\",\"type\":1,\"album_status\":0,\"cover_status\":0,\"cover_photo_create_uid\":20009},"
                + "{\"album_id\":602,\"album_name\":\"秋游\",\"type\":1,\"album_status\":0,\"cover_status\":0,\"cover_photo_create_uid\":20001}]}"));
        final Album_activity_albumBrowse mine = openMyAlbums(backend);
        MediaHost.syncClasses(backend, mine);
        // user_identity 3 is put in place of 1, so the user is a parent in both classes.
        String parent = CLASS.replace("\"user_identity\":1", "\"user_identity\":3");
        backend.put(23, 5, "[" + parent.replace("1001", "1002") + "," + parent + "]");
        StandIn.tapRight(mine);
        StandIn.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        Album_activity_selectClass select = StandIn.follow(mine);
        // Item 1 picks class 1001, whose listing returns albums 601 and 602.
        StandIn.tapItem((ListView) select.findViewById(R.id.selectclass_lv), 1);
        Album_activity_albumBrowse classAlbums = StandIn.follow(select);
        final GridView grid = (GridView) classAlbums.findViewById(R.id.gv_photoalbum);
        // Two cells for two albums means a parent's class grid has no new-album placeholder.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        View cell = MediaHost.row(grid, 0);
        // Album 601's cover was uploaded by uid 20009, not by the logged-in 20001, so its flagged
        // cover shows black.
        assertEquals(Color.BLACK, backdrop(cell));
        // getView is handed cell 0 as its convertView. Album 602's cover is the parent's own, so
        // the adapter must clear the black it set on that reused cell.
        assertEquals(Color.TRANSPARENT, backdrop(grid.getAdapter().getView(1, cell, grid)));
    }

    private static int backdrop(View cell) {
        // If the background is set but is not a ColorDrawable, the cast fails with a
        // ClassCastException.
        Drawable background = cell.findViewById(R.id.layout_Violations).getBackground();
        // No background at all is read as TRANSPARENT.
        return background == null ? Color.TRANSPARENT : ((ColorDrawable) background).getColor();
    }
}
