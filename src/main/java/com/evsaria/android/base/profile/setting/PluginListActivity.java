/*
 * Shows a screen listing the package name and version code of each plugin reported by
 * PluginManager. initViews, run from onCreate, binds the list to an adapter that holds the
 * package-name list read at that moment. Both the back button and the system back key go through
 * onBackPressed. When this screen is the last one in its task, onBackPressed relaunches the app's
 * launch activity.
 */
package com.evsaria.android.base.profile.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.LaunchUtils;
import com.evsaria.android.base.R;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.frameworks.plugin.pm.PluginManager;

import java.util.List;

/**
 * 插件列表显示页
 */
public class PluginListActivity extends BaseActivity implements View.OnClickListener {
    private ListView pluginList;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_setting_plugin;
    }

    @Override
    public void onBackPressed() {
        // Stops back from being handled a second time while the activity is already finishing.
        if (!isFinishing()) {
            Intent intent = null;
            // When this is the task's only activity, finishing would leave nothing of the app on
            // screen. The launch intent is therefore built here and started right after finish.
            if (isTaskRoot()) {
                intent = LaunchUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    public void initViews() {
        pluginList = (ListView) findViewById(R.id.profile_setting_lv_plugin);
        backButton = (ImageView) findViewById(R.id.profile_iv_back_plugin);

        backButton.setOnClickListener(this);

        // The plugin list is read once here. The adapter keeps that list and never reloads it, so
        // plugins that change later appear only when the screen is recreated.
        PluginListAdapter adapter = new PluginListAdapter(this, PluginManager.getPluginPackageNames());
        pluginList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_iv_back_plugin) {
            onBackPressed();
        }
    }

    /**
     * A static nested class, so its only link to the activity is the Context passed in.
     */
    private static class PluginListAdapter extends BaseAdapter {
        private Context context;
        private List<String> plugins;

        public PluginListAdapter(Context context, List<String> plugins) {
            this.context = context;
            this.plugins = plugins;
        }

        @Override
        public int getCount() {
            // A null plugin list shows as an empty list rather than throwing.
            return plugins != null ? plugins.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return plugins != null ? plugins.get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A row is inflated only when there is no recycled view to reuse. With a null
                // parent, the layout params declared on the row's root in XML are not applied.
                v = LayoutInflater.from(context).inflate(R.layout.profile_setting_plugin_item, null);
            }
            TextView packageName = (TextView) v.findViewById(R.id.profile_setting_tv_plugin_package_name);
            TextView versionCode = (TextView) v.findViewById(R.id.profile_setting_tv_plugin_version_code);
            if (packageName != null) {
                packageName.setText(plugins.get(pos));
            }
            if (versionCode != null) {
                int vc = PluginManager.getPluginVersionCode(plugins.get(pos));
                // Only positive version codes are shown. Zero or a negative value leaves the text
                // blank, which also clears any value left over in a recycled row.
                if (vc > 0) {
                    versionCode.setText(String.valueOf(vc));
                } else {
                    versionCode.setText("");
                }
            }
            return v;
        }
    }
}
