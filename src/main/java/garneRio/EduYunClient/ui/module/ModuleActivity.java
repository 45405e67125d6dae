/*
 * Reads the module list from a serializable extra and passes it, together with the screen width,
 * to a grid adapter. The title bar gets the default back button and a fixed title.
 */
package garneRio.EduYunClient.ui.module;

import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.module.adapter.ModuleGridAdapter;

/**
 * 旧首页“更多”：以网格列出 extra "module_list" 中的全部模块，点击打开模块
 */
public class ModuleActivity extends BaseTitleActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);
        // This is an unchecked cast, so the sender must put a serializable List of ModuleEntity
        // under "module_list".
        List<ModuleEntity> modules = (List<ModuleEntity>) getIntent().getSerializableExtra("module_list");
        if (modules == null) {
            // A missing extra gives an empty grid, so the adapter never receives null.
            modules = new ArrayList<>();
        }
        GridView gridView = (GridView) findViewById(R.id.module_grid);
        gridView.setAdapter(new ModuleGridAdapter(this, modules, ScreenlUtil.getScreenWidth(this)));
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("更多");
    }
}
