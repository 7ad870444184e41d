/*
 * Runs a junk scan screen. Two background scan tasks report through a main-looper Handler into a
 * map of four junk groups keyed 0 to 3, which an expandable list shows with tick boxes. System
 * cache results fill group 0. The overall scan's found groups are sorted by file extension into
 * group 1 (.apk), group 2 (.tmp/.temp) or group 3 (.log), and any other extension falls into group
 * 0. Once both scan-finished flags are set, the screen either offers a clean button or, if the
 * last clean was 20 minutes ago or less, forwards straight to JunkCleanActivity; a timed 35-second
 * ring animation and an optional banner ad run alongside.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.phoneoptimizer.rs.classes.IScanCallback;
import com.dm.apps.phoneoptimizer.rs.classes.JunkGroup;
import com.dm.apps.phoneoptimizer.rs.classes.JunkInfo;
import com.dm.apps.phoneoptimizer.rs.customviews.ActionView;
import com.dm.apps.phoneoptimizer.rs.customviews.CircleProgressBar;
import com.dm.apps.phoneoptimizer.rs.tasks.OverallScanTask;
import com.dm.apps.phoneoptimizer.rs.tasks.SysCacheScanTask;
import com.dm.apps.phoneoptimizer.rs.utils.CleanUtil;
import com.dm.apps.phoneoptimizer.rs.utils.DefaultSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JunkAnalysisActivity extends AppCompatActivity {

    /**
     * Holds the state passed to onCreate so SetView can tell a fresh launch (null) from a
     * recreation and read FromNotification from the matching source.
     */
    Bundle activity_bundle = null;
    Context mContext;
    TextView txt_total_size, txt_progress_msg,
            txt_system_cache, txt_apps_cache, txt_reschedule_cache,
            txt_scanning_value;
    RelativeLayout rel_junk_scanning, rel_junk_scanned, rel_clean_junks;
    CircleProgressBar circle_progress;
    ImageView img_outer_ring;
    ExpandableListView junk_expandable_list;
    /**
     * Built in SetView after resetState; its getters read mJunkGroups live, so any change to the
     * map or to a group's children reaches the list only after a notify call.
     */
    public BaseExpandableListAdapter mAdapter;
    Animation StartAnimation1, StartAnimation2, StartAnimation3, kill_anim;
    /**
     * Guards startScan so a scan starts only when none is marked running; it is set just before
     * startScan and cleared by resetState and by checkScanFinish.
     */
    private boolean mIsScanning;
    /**
     * The two scan flags are set by the handler's scan-finish cases and gate checkScanFinish; the
     * four clean flags are set by the clean-finish cases and gate checkCleanFinish.
     */
    public boolean mIsSysCacheScanFinish, mIsOverallScanFinish, mIsCacheCleanFinish,
            mIsApkCleanFinish, mIsTempCleanFinish, mIsLogCleanFinish;
    /**
     * Each code matches one case of the handler's switch; the two BEGIN codes reach cases that do
     * nothing.
     */
    public static final int MSG_OVERALL_BEGIN = 0x1021;
    public static final int MSG_OVERALL_POS = 0x1022;
    public static final int MSG_OVERALL_FINISH = 0x1023;
    public static final int MSG_SYS_CACHE_BEGIN = 0x1001;
    public static final int MSG_SYS_CACHE_POS = 0x1002;
    public static final int MSG_SYS_CACHE_FINISH = 0x1003;
    public static final int MSG_CACHE_CLEAN_FINISH = 0x1101;
    public static final int MSG_APK_CLEAN_FINISH = 0x1102;
    public static final int MSG_TEMP_CLEAN_FINISH = 0x1103;
    public static final int MSG_LOG_CLEAN_FINISH = 0x1104;
    /**
     * Keys 0 to 3 are created by resetState, and the adapter uses the key directly as the group
     * position, so keys must stay contiguous from 0.
     */
    public HashMap<Integer, JunkGroup> mJunkGroups = null;
    /**
     * Created in SetView on the main looper; scan callbacks and the cleanup thread post through
     * it, so every view update in handleMessage runs on the main thread.
     */
    public Handler handler;
    /**
     * selectedProcess is the running sum of individually ticked child entries; selectedSize is the
     * figure shown and later passed as the Done text, recomputed from these fields plus
     * getTotalSize on each tick change.
     */
    long selectedSize, selectedProcess, selectedApk, selectedTemp, selectedLog;
    /**
     * Read from the launching intent or the saved state, written back in onSaveInstanceState, and
     * forwarded under the same key to JunkCleanActivity.
     */
    String FromNotification = "No";
    /**
     * Request code sent with the usage access settings intent in showDialog.
     */
    public int RESULT_ACTION_USAGE_ACCESS_SETTINGS = 1;

    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    //-----------------------------------------------------------------------------------------------//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(JunkAnalysisActivity.this);
        // SetView is the only reader of this saved state.
        activity_bundle = savedInstanceState;
        SetView();

    }


    //-----------------------------------------------------------------------------------------------//

    @SuppressLint("SimpleDateFormat")
    private void SetView() {

        // The layout must be set first because setUpActionBar and initViews look up views inside
        // it.
        setContentView(R.layout.activity_junk_analysis);

        setUpActionBar();
        initViews();

        // On a fresh launch the value comes from the intent extras; after recreation it is the
        // value onSaveInstanceState stored under the same key.
        if (activity_bundle == null) {
            Bundle extras = getIntent().getExtras();

            FromNotification = extras.getString("From Notification");

        } else {

            FromNotification = (String) activity_bundle.getSerializable("From Notification");

        }
        // Starting state: the clean button stays hidden until checkScanFinish reveals it, and the
        // scanning panel shows while the scanned panel waits for the end of the ring animation.
        rel_clean_junks.setVisibility(View.GONE);

        rel_junk_scanned.setVisibility(View.GONE);
        rel_junk_scanning.setVisibility(View.VISIBLE);
        img_outer_ring.startAnimation(StartAnimation3);


        StartScanAnim();

        // With a zero divider and null indicators, the arrow image that getGroupView sets on each
        // group row is the only expand marker.
        junk_expandable_list.setDividerHeight(0);
        junk_expandable_list.setChildIndicator(null);
        junk_expandable_list.setGroupIndicator(null);

        rel_clean_junks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleanup runs on its own thread and this handler does not wait for it; the clean
                // time stored next is what checkScanFinish later compares against for its
                // 20-minute rule.
                clearAll();
                DefaultSettings.setCleanTime(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
                rel_junk_scanning.animate().setDuration(500).translationY(rel_junk_scanning.getHeight());
                Intent clean = new Intent(JunkAnalysisActivity.this, JunkCleanActivity.class);
                clean.putExtra("From Notification", FromNotification);
                // selectedSize holds the value last computed by checkScanFinish or by a tick
                // listener.
                clean.putExtra("Done", CleanUtil.formatShortFileSize(getApplicationContext(), selectedSize) + " Cleaned");
                clean.putExtra("Value", "system cache junks cleaned");
                startActivity(clean);
                finish();
            }


        });

        // The permission dialog only overlays the screen; setup and the scan continue underneath
        // it.
        showDialog();
        selectedSize = 0;

        // Because the handler is bound to the main looper, messages from the scan tasks and the
        // clean thread are handled on the main thread in the order they were posted.
        handler = new Handler(Looper.getMainLooper()) {
            @SuppressLint("SetTextI18n")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SYS_CACHE_BEGIN:

                        break;
                    case MSG_SYS_CACHE_POS:

                        // POS messages carry a JunkInfo in obj; the system cache label uses its
                        // package name, and the running total is summed again from the ticked
                        // groups on every message.
                        String scanningPos = "Scanning: " + ((JunkInfo) msg.obj).mPackageName;
                        txt_progress_msg.setText(scanningPos);
                        txt_scanning_value.setText(scanningPos);
                        txt_total_size.setText(CleanUtil.formatShortFileSize(JunkAnalysisActivity.this, getTotalSize()));


                        break;
                    case MSG_SYS_CACHE_FINISH:

                        mIsSysCacheScanFinish = true;
                        // Group 0's mSize was accumulated in startScan's onFinish before this
                        // message was posted, so the label shows the complete figure.
                        txt_system_cache.setText(CleanUtil.formatShortFileSize(JunkAnalysisActivity.this, mJunkGroups.get(0).mSize));
                        // checkScanFinish runs on both finish messages, but only the second one,
                        // from whichever task ends last, passes its guard.
                        checkScanFinish();

                        break;
                    case MSG_OVERALL_BEGIN:

                        break;
                    case MSG_OVERALL_POS:
                        // Overall-scan progress shows the file path instead of a package name.
                        String scanningPosition = "Scanning: " + ((JunkInfo) msg.obj).mPath;
                        txt_progress_msg.setText(scanningPosition);
                        txt_scanning_value.setText("Scanning" + ((JunkInfo) msg.obj).mPath);
                        txt_total_size.setText(CleanUtil.formatShortFileSize(JunkAnalysisActivity.this, getTotalSize()));


                        break;
                    case MSG_OVERALL_FINISH:

                        // Sums the .apk, .tmp and .log groups (keys 1, 2 and 3), which the overall
                        // scan's onFinish filled before posting this message.
                        txt_reschedule_cache.setText(CleanUtil.formatShortFileSize(JunkAnalysisActivity.this,
                                mJunkGroups.get(1).mSize + mJunkGroups.get(3).mSize + mJunkGroups.get(2).mSize));

                        mIsOverallScanFinish = true;
                        checkScanFinish();

                        break;
                    case MSG_CACHE_CLEAN_FINISH:

                        // Each clean message sets its own flag and then checks; checkCleanFinish
                        // acts only once all four are set, in whatever order they arrive.
                        mIsCacheCleanFinish = true;
                        checkCleanFinish();
                        break;
                    case MSG_APK_CLEAN_FINISH:

                        mIsApkCleanFinish = true;
                        checkCleanFinish();
                        break;
                    case MSG_TEMP_CLEAN_FINISH:

                        mIsTempCleanFinish = true;
                        checkCleanFinish();
                        break;
                    case MSG_LOG_CLEAN_FINISH:

                        mIsLogCleanFinish = true;
                        checkCleanFinish();
                        break;
                }
            }

        };


        // resetState must run before the adapter is built and before startScan, because both read
        // mJunkGroups; it also needs mContext, which initViews sets.
        resetState();

        junk_expandable_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                JunkInfo child = ((JunkInfo) mAdapter.getChild(groupPosition, childPosition));

                // For a top-level entry (mIsChild false) outside group 1, a tap folds or unfolds
                // the sub-entries listed right after it; otherwise an entry with a path shows that
                // path in a toast.
                if (groupPosition != 1 && !child.mIsChild && (groupPosition != 4 || child.mIsChild || child.mPath == null)) {
                    // Toggle the visibility of the sub-items that follow this entry
                    int childCnt = mAdapter.getChildrenCount(groupPosition);
                    // Walks forward until the next top-level entry. For example, tapping position
                    // 2 when positions 3 and 4 are marked mIsChild and 5 is not flips 3 and 4 and
                    // stops at 5.
                    for (int k = childPosition + 1; k < childCnt; k++) {
                        child = ((JunkInfo) mAdapter.getChild(groupPosition, k));
                        if (child.mIsChild == false) {
                            break;
                        }
                        child.mIsVisible = !child.mIsVisible;
                         junk_expandable_list.setChildIndicator(null);
                    }
                    // getChildView reads mIsVisible and inflates a blank row for hidden entries,
                    // so this refresh is what actually collapses or reopens them.
                    mAdapter.notifyDataSetChanged();


                } else if ((child.mPath != null)) {
                    final String mPath = child.mPath;

                    EUGeneralClass.ShowInfoToast(JunkAnalysisActivity.this, mPath);


                }
                // Returning false leaves the click unconsumed, so the list's own click handling
                // still runs.
                return false;
            }
        });

        // Positions map straight to mJunkGroups keys. Every id is 0 and ids are declared unstable,
        // so the list cannot follow rows across data changes by id.
        mAdapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return mJunkGroups.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                ArrayList<JunkInfo> children = mJunkGroups.get(groupPosition).mChildren;
                // Null children count as zero rows; checkCleanFinish sets every group's children
                // to null after cleanup, and this keeps the list from failing afterwards.
                return children != null ? mJunkGroups.get(groupPosition).mChildren.size() : 0;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return mJunkGroups.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {

                return mJunkGroups.get(groupPosition).mChildren.get(childPosition);

            }

            @Override
            public long getGroupId(int groupPosition) {
                return 0;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, final boolean isExpanded,
                                     View convertView, ViewGroup parent) {
                // Group rows reuse convertView with the holder kept in its tag, so every holder
                // field must be rewritten on each call.
                GroupViewHolder groupHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(JunkAnalysisActivity.this).
                            inflate(R.layout.row_junk_item_group, null);
                    groupHolder = new GroupViewHolder();
                    groupHolder.img_group_icon = convertView
                            .findViewById(R.id.row_junk_group_img_icon);
                    groupHolder.txt_app_name = convertView
                            .findViewById(R.id.row_junk_group_txt_app_name);
                    groupHolder.txt_size = convertView
                            .findViewById(R.id.row_junk_group_txt_size);
                    groupHolder.img_arrow = convertView
                            .findViewById(R.id.row_junk_group_img_arrow);
                    groupHolder.chk_select = convertView
                            .findViewById(R.id.row_junk_group_chk_select);
                    convertView.setTag(groupHolder);
                } else
                    groupHolder = (GroupViewHolder) convertView.getTag();

                final JunkGroup junkGroup = mJunkGroups.get(groupPosition);
                Drawable img = junkGroup.img;
                String appName = junkGroup.mName.trim();
                String size = CleanUtil.formatShortFileSize(JunkAnalysisActivity.this,
                        junkGroup.mSize).trim();
                boolean isSelected = junkGroup.mChecked;

                groupHolder.img_group_icon.setImageDrawable(img);
                groupHolder.txt_app_name.setText(appName);
                groupHolder.txt_size.setText(size);
                // The old listener is removed before setChecked, so restoring the box state on a
                // reused row does not fire the listener of the group that row showed before.
                groupHolder.chk_select.setOnCheckedChangeListener(null);
                groupHolder.chk_select.setChecked(isSelected);

                if (isExpanded) {
                    groupHolder.img_arrow
                            .setImageResource(R.drawable.ic_group_up_arrow);
                } else {
                    groupHolder.img_arrow
                            .setImageResource(R.drawable.ic_group_down_arrow);
                }

                // The icon chosen by position replaces the group's own img set a few lines above;
                // positions past 3 share the files icon.
                if (groupPosition == 0) {
                    groupHolder.img_group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_junk_trash));
                } else if (groupPosition == 1) {
                    groupHolder.img_group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_junk_apk));
                } else if (groupPosition == 2) {
                    groupHolder.img_group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_junk_ads));
                } else if (groupPosition == 3) {
                    groupHolder.img_group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_junk_files));
                } else {
                    groupHolder.img_group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_junk_files));

                }


                groupHolder.chk_select
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The box ticks its own group and children; cache_memory
                                // follows the System Cache group (0) only.
                                if (groupPosition == 0) {
                                    cache_memory = isChecked;
                                }
                                for (JunkInfo child : junkGroup.mChildren) {
                                    child.mChecked = isChecked;
                                }
                                junkGroup.mChecked = isChecked;
                                // Refreshes the rows so the child boxes pick up the mChecked
                                // values just written.
                                mAdapter.notifyDataSetInvalidated();
                                // The total is recomputed from current state instead of adjusted
                                // by a delta. For example, unticking a 500-byte group while
                                // another group of 300 bytes stays ticked and selectedProcess is 0
                                // gives 300.
                                long totalSize = getTotalSize();
                                if (isChecked) {

                                    selectedSize = selectedProcess + totalSize + selectedApk + selectedTemp + selectedLog;
                                    txt_progress_msg.setText(CleanUtil.formatShortFileSize(getApplicationContext(), selectedSize));
                                } else {

                                    selectedSize = selectedProcess + totalSize + selectedApk + selectedTemp + selectedLog;
                                    txt_progress_msg.setText(CleanUtil.formatShortFileSize(getApplicationContext(), selectedSize));
                                }

                            }
                        });
                return convertView;
            }

            @Override
            public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
                // Child rows are inflated fresh on every call and convertView is ignored, so this
                // holder is never stored as a tag.
                ChildViewHolder childHolder = null;

                JunkGroup group = mJunkGroups.get(groupPosition);

                final JunkInfo junkInfo = group.mChildren.get(childPosition);
                // Folded entries get a blank layout instead of being removed, so child positions
                // stay the same and the tap handler's indices still match.
                if (!junkInfo.mIsVisible) {
                    convertView = LayoutInflater.from(JunkAnalysisActivity.this).
                            inflate(R.layout.row_junk_item_blank, null);
                    return convertView;
                }


                convertView = LayoutInflater.from(JunkAnalysisActivity.this).
                        inflate(R.layout.row_junk_item_child, null);
                childHolder = new ChildViewHolder();
                childHolder.img_child_icon = convertView
                        .findViewById(R.id.row_junk_child_img_icon);
                childHolder.txt_junk_type = convertView
                        .findViewById(R.id.row_junk_child_txt_type);
                childHolder.txt_junk_size = convertView
                        .findViewById(R.id.row_junk_child_txt_size);
                childHolder.chk_child_select = convertView
                        .findViewById(R.id.row_junk_child_chk_select);
                Drawable img = junkInfo.img;
                String junkName = junkInfo.name.trim();
                String junkSize = CleanUtil.formatShortFileSize(
                        JunkAnalysisActivity.this, junkInfo.mSize).trim();
                boolean isChecked = junkInfo.mChecked;
                childHolder.img_child_icon.setImageDrawable(img);
                childHolder.txt_junk_type.setText(junkName);
                childHolder.txt_junk_size.setText(junkSize);
                // setChecked runs before the listener below is attached, so filling the row does
                // not change selectedProcess.
                childHolder.chk_child_select.setChecked(isChecked);


                // First tries the icon of the installed app named by mPackageName; if no such
                // package is installed, the stack trace is printed and the icon stays as
                // junkInfo.img.
                try {
                    childHolder.img_child_icon.setImageDrawable(getApplicationContext().getPackageManager().getApplicationIcon(junkInfo.mPackageName));


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Entries in group 1 are .apk files that may not be installed, so their icon is
                // read from the archive file itself.
                if (groupPosition == 1) {
                    String filePath = junkInfo.mPath;

                    if (filePath.endsWith(".apk")) {
                        if (filePath.endsWith(".apk")) {
                            PackageInfo info = getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                            if (info != null) {
                                ApplicationInfo appInfo = info.applicationInfo;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    // Pointing both source dirs at the file lets loadIcon read
                                    // icon resources from the archive instead of from an installed
                                    // copy.
                                    appInfo.sourceDir = filePath;
                                    appInfo.publicSourceDir = filePath;
                                }
                                Drawable icon = appInfo.loadIcon(getPackageManager());
                                // From API 23 the unbadged icon is used; the older path expects
                                // the loaded icon to be a BitmapDrawable and takes its bitmap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    Drawable icon23 = appInfo.loadUnbadgedIcon(getPackageManager());
                                    childHolder.img_child_icon.setImageDrawable(icon23);
                                } else {
                                    childHolder.img_child_icon.setImageBitmap(((BitmapDrawable) icon).getBitmap());
                                }

                            }
                        }
                    }
                }
                // When groupPosition is 1, childPosition always lies within group 1's list, so
                // every .apk entry loses its own box and follows only the group box.
                for (int i = 0; i < mJunkGroups.get(1).mChildren.size(); i++) {
                    if (groupPosition == 1 && childPosition == i) {
                        childHolder.chk_child_select.setVisibility(View.GONE);
                    }
                }
                childHolder.chk_child_select
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                junkInfo.mChecked = isChecked;

                                // For example, ticking a 4096-byte entry while selectedProcess is
                                // 1000 gives 5096, and unticking it brings it back to 1000.
                                if (junkInfo.mChecked) {


                                    selectedProcess = selectedProcess + junkInfo.mSize;

                                } else {

                                    selectedProcess = selectedProcess - junkInfo.mSize;

                                }
                                mAdapter.notifyDataSetInvalidated();
                                long totalSize = getTotalSize();
                                if (isChecked) {

                                    selectedSize = selectedProcess + totalSize + selectedApk + selectedTemp + selectedLog;
                                    txt_progress_msg.setText(CleanUtil.formatShortFileSize(getApplicationContext(), selectedSize));

                                } else {

                                    selectedSize = selectedProcess + totalSize + selectedApk + selectedTemp + selectedLog;
                                    txt_progress_msg.setText(CleanUtil.formatShortFileSize(getApplicationContext(), selectedSize));

                                }
                            }
                        });


                return convertView;
            }


        };

        junk_expandable_list.setAdapter(mAdapter);
        // Group 0, the system cache group, opens expanded.
        junk_expandable_list.expandGroup(0);

        if (!mIsScanning) {
            mIsScanning = true;
            startScan();
        }

        DefaultSettings.GetDefaultSettings(mContext);

    }

    //-----------------------------------------------------------------------------------------------//

    public void initViews() {
        // mContext is set here, and resetState and startScan use it, so initViews must run before
        // them.
        mContext = this;
        rel_junk_scanning = findViewById(R.id.junk_analysis_rel_scanning);
        rel_junk_scanned = findViewById(R.id.junk_analysis_rel_scanned);

        txt_total_size = findViewById(R.id.junk_analysis_txt_total_size);
        txt_progress_msg = findViewById(R.id.junk_analysis_txt_progress_message);
        junk_expandable_list = findViewById(R.id.junk_analysis_list_junks);
        circle_progress = findViewById(R.id.junk_analysis_circle_progress);
        img_outer_ring = findViewById(R.id.junk_analysis_img_ring);
        txt_system_cache = findViewById(R.id.junk_analysis_txt_system_cache);
        txt_apps_cache = findViewById(R.id.junk_analysis_txt_app_cache);
        txt_reschedule_cache = findViewById(R.id.junk_analysis_txt_reschedule_cache);
        txt_scanning_value = findViewById(R.id.junk_analysis_txt_scanning_value);
        rel_clean_junks = findViewById(R.id.junk_analysis_rel_clean_junks);


        // StartAnimation3 spins the outer ring in SetView, and kill_anim plays when
        // checkScanFinish reveals the clean button.
        StartAnimation1 = AnimationUtils.loadAnimation(this, R.anim.rotate1);
        StartAnimation2 = AnimationUtils.loadAnimation(this, R.anim.rotate2);
        StartAnimation3 = AnimationUtils.loadAnimation(this, R.anim.rotate3);
        kill_anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.floatbuttonanim);


    }

    //-----------------------------------------------------------------------------------------------//

    private void showDialog() {
        // The usage stats check and the dialog run only on API 26 and above; lower versions go on
        // without prompting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // No recent usage stats means usage access has not been granted
            UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            // Queries only the 10000 ms (10 seconds) just before now.
            long beginTime = endTime - 10000;
            List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
            if (stats == null || stats.isEmpty()) {

                final Dialog permission_dialog = new Dialog(JunkAnalysisActivity.this);
                permission_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                permission_dialog.setContentView(R.layout.dialog_permission);
                Button btn_ok = permission_dialog.findViewById(R.id.dialog_permission_btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Opens the system usage access screen under request code 1 and closes the
                        // dialog.
                        startActivityForResult(intent, RESULT_ACTION_USAGE_ACCESS_SETTINGS);
                        permission_dialog.dismiss();
                    }
                });
                //Close Button
                ActionView action_close = permission_dialog.findViewById(R.id.dialog_permission_action_close);
                action_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permission_dialog.dismiss();
                    }
                });

                permission_dialog.show();
            }
        }
    }


    /**
     * A timed progress display: the ring counts from 0 to 100 over 35 seconds regardless of scan
     * messages, so after 17.5 seconds it shows about 50.
     */
    private void StartScanAnim() {
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                int progress = (Integer) arg0.getAnimatedValue();
                Log.e("Circle Progress", "Progress Percentage :- " + progress);

                circle_progress.setProgress(progress);

            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator arg0) {

                // When the animation ends, the scanning panel is swapped for the scanned panel
                // whatever the scan state is by then.
                rel_junk_scanning.setVisibility(View.GONE);
                rel_junk_scanning.animate().setDuration(500).translationY(rel_junk_scanning.getHeight());
                rel_junk_scanned.setVisibility(View.VISIBLE);


            }
        });

        // A repeat count of 0 runs the animation once.
        anim.setRepeatCount(0);
        anim.setDuration(35000L);
        anim.start();
    }


    //-----------------------------------------------------------------------------------------------//

    boolean temp_memory = true, apk_memory = true, cache_memory = true, log_memory = true;

    /**
     * Runs on a new thread so the deletions do not block the main thread. Each category runs only
     * when its flag is true; temp_memory, apk_memory and log_memory are not changed in this class.
     * A skipped category posts no finish message, so checkCleanFinish then never reaches its
     * reset.
     */
    public void clearAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (cache_memory) {
                    // The handler is passed into CleanUtil; this step's own finish message is
                    // posted only after the call returns.
                    CleanUtil.freeAllAppsCache(mContext, handler);

                    handler.obtainMessage(MSG_CACHE_CLEAN_FINISH).sendToTarget();
                }

                // The file groups are cleaned in the order 1 (.apk), 3 (.log), 2 (.tmp), and each
                // posts its finish message after its loop.
                JunkGroup group = mJunkGroups.get(1);

                if (apk_memory) {
                    for (JunkInfo info : group.mChildren) {
                        CleanUtil.CleanJunkInfos(info);
                    }

                    handler.obtainMessage(MSG_APK_CLEAN_FINISH).sendToTarget();
                }

                group = mJunkGroups.get(3);

                if (log_memory) {
                    for (JunkInfo info : group.mChildren) {
                        CleanUtil.CleanJunkInfos(info);
                    }

                    handler.obtainMessage(MSG_LOG_CLEAN_FINISH).sendToTarget();
                }

                group = mJunkGroups.get(2);

                if (temp_memory) {
                    for (JunkInfo info : group.mChildren) {
                        CleanUtil.CleanJunkInfos(info);
                    }

                    handler.obtainMessage(MSG_TEMP_CLEAN_FINISH).sendToTarget();
                }

            }
        }).start();
    }
//-----------------------------------------------------------------------------------------------//

    private void resetState() {
        // Clears the scan and clean flags and rebuilds the four empty groups; the clean button
        // stays disabled until checkScanFinish enables it.
        mIsScanning = false;
        mIsSysCacheScanFinish = false;
        mIsCacheCleanFinish = false;
        mIsApkCleanFinish = false;
        mIsTempCleanFinish = false;
        mIsLogCleanFinish = false;


        // A new map is made on each reset; because the adapter reads groups by position, the keys
        // 0 to 3 set here also fix the order of the list.
        mJunkGroups = new HashMap<Integer, JunkGroup>();
        rel_clean_junks.setEnabled(false);


        JunkGroup group = new JunkGroup();
        group.mName = mContext.getString(R.string.system_cache);
        group.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(0, group);

        group = new JunkGroup();
        group.mName = mContext.getString(R.string.lbl_obsolete_apk);
        group.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(1, group);

        group = new JunkGroup();
        group.mName = mContext.getString(R.string.tmp_clean);
        group.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(2, group);

        group = new JunkGroup();
        group.mName = mContext.getString(R.string.lbl_log_clean);
        group.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(3, group);


    }

    public void checkScanFinish() {
        // Refreshes the list on each scan-finish message, even while the other scan is still
        // running.
        mAdapter.notifyDataSetChanged();
        if (mIsSysCacheScanFinish && mIsOverallScanFinish) {
            JunkGroup group = mJunkGroups.get(0);
            // Flattens group 0 so each entry is followed by its own sub-entries. For example, [A
            // with a1 and a2, B] becomes [A, a1, a2, B], the layout the tap handler's folding walk
            // expects.
            ArrayList<JunkInfo> children = group.mChildren;
            group.mChildren = new ArrayList<JunkInfo>();
            for (JunkInfo info : children) {
                group.mChildren.add(info);
                if (info.mChildren != null) {
                    group.mChildren.addAll(info.mChildren);
                }
            }
            // The total of the ticked groups becomes the starting selectedSize; selectedProcess
            // keeps whatever child ticks have already added.
            long totalSize = getTotalSize();
            String strSize = CleanUtil.formatShortFileSize(this, totalSize);
            txt_total_size.setText(strSize);
            txt_progress_msg.setText(strSize);
            selectedSize = totalSize;
            mIsScanning = false;


            String currentDateandTime = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            String CleanTime = DefaultSettings.getCleanTime();
            // Minutes since the clean time the clean button last stored. For example, 25 shows the
            // clean button, while 15 forwards to the result screen.
            long timeDifference = AppConstants.MinutesBetween(CleanTime, currentDateandTime);
            if (timeDifference > 20) {
                rel_junk_scanning.animate().setDuration(500).translationY(rel_junk_scanning.getHeight());
                rel_clean_junks.setVisibility(View.VISIBLE);
                rel_clean_junks.setEnabled(true);
                rel_clean_junks.startAnimation(kill_anim);
                rel_junk_scanned.setVisibility(View.VISIBLE);


            } else {
                rel_junk_scanning.animate().setDuration(500).translationY(rel_junk_scanning.getHeight());
                // Forwards to the result screen with "Already Cleaned" and the minute count, and
                // finishes this screen so Back does not return to it.
                Intent mintent = new Intent(this, JunkCleanActivity.class);
                mintent.putExtra("From Notification", FromNotification);
                mintent.putExtra("Done", "Already Cleaned");
                mintent.putExtra("Value", "Recently Junks Cleaned " + timeDifference + " minutes ago");
                startActivity(mintent);
                finish();
            }
        }

    }

    public void checkCleanFinish() {
        // Waits for all four clean flags; their finish messages can arrive in any order.
        if (mIsCacheCleanFinish && mIsApkCleanFinish &&
                mIsTempCleanFinish && mIsLogCleanFinish) {
            txt_progress_msg.setText("Process Cleanup completed");
            txt_scanning_value.setText("Scan Completed");
            txt_total_size.setText(CleanUtil.formatShortFileSize(this, 0));


            // Zeroes every group and drops its children; getChildrenCount returns 0 for null, so
            // the list then shows empty groups.
            for (JunkGroup group : mJunkGroups.values()) {
                group.mSize = 0;

                group.mChildren = null;
            }
            mAdapter.notifyDataSetChanged();


        }
    }

    //-----------------------------------------------------------------------------------------------//

    private void startScan() {
        // Both scans start back to back. Each onFinish fills its groups before posting the finish
        // message, so the handler always reads complete data.
        SysCacheScanTask task = new SysCacheScanTask(mContext, new IScanCallback() {

            public void onBegin() {
                handler.obtainMessage(MSG_SYS_CACHE_BEGIN).sendToTarget();
            }

            public void onFinish(ArrayList<JunkInfo> infos) {
                JunkGroup group = mJunkGroups.get(0);
                // Sizes are added per entry; for example, entries of 100, 200 and 300 bytes add
                // 600 to group 0.
                group.mChildren.addAll(infos);
                for (JunkInfo info : infos) {
                    group.mSize += info.mSize;
                }
                handler.obtainMessage(MSG_SYS_CACHE_FINISH).sendToTarget();
            }

            public void onProgress(JunkInfo info) {
                Message msg = handler.obtainMessage(MSG_SYS_CACHE_POS);
                msg.obj = info;
                msg.sendToTarget();
            }
        });
        task.execute();

        OverallScanTask task2 = new OverallScanTask(new IScanCallback() {

            public void onBegin() {
                handler.obtainMessage(MSG_OVERALL_BEGIN).sendToTarget();
            }

            public void onFinish(ArrayList<JunkInfo> infos) {
                // Sort each found group by the extension of its first file
                for (JunkInfo groupInfo : infos) {
                    // Each found group is classified by its first file's path, and all its
                    // children move together. For example, a first file ending in .log sends the
                    // group to key 3, while a suffix matching none of the checks, such as .bak,
                    // sends it to key 0.
                    JunkInfo info = groupInfo.mChildren.get(0);
                    String path = info.mPath;
                    int groupId = 0;
                    if (path.endsWith(".apk")) {
                        groupId = 1;
                    } else if (path.endsWith(".log")) {
                        groupId = 3;
                    } else if (path.endsWith(".tmp") || path.endsWith(".temp")) {
                        groupId = 2;
                    }
                    JunkGroup group = mJunkGroups.get(groupId);
                    group.mChildren.addAll(groupInfo.mChildren);
                    // The size is assigned, not added, so a group ends up with the size of the
                    // last found group mapped to it.
                    group.mSize = groupInfo.mSize;
                }
                handler.obtainMessage(MSG_OVERALL_FINISH).sendToTarget();
            }

            public void onProgress(JunkInfo info) {
                Message msg = handler.obtainMessage(MSG_OVERALL_POS);
                msg.obj = info;
                msg.sendToTarget();
            }
        });
        task2.execute();
    }

    //-----------------------------------------------------------------------------------------------//

    public long getTotalSize() {
        // Sums only groups whose box is ticked; for example, group 0 ticked at 300 and group 1
        // ticked at 200, with the others unticked, gives 500. Child-level ticks are tracked
        // separately in selectedProcess.
        long totalSize = 0;
        for (JunkGroup group : mJunkGroups.values()) {
            if (group.mChecked) {
                totalSize += group.mSize;
            }
        }
        return totalSize;
    }

    //-----------------------------------------------------------------------------------------------//
    private void setUpActionBar() {

        // Fills the toolbar's two title views, hides the built-in title and shows the up arrow,
        // which onOptionsItemSelected handles.
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView lbl_toolbar_title_1 = findViewById(R.id.toolbar_title_1);
        TextView lbl_toolbar_title_2 = findViewById(R.id.toolbar_title_2);

        lbl_toolbar_title_1.setText(getResources().getString(R.string.lbl_header_junk));
        lbl_toolbar_title_2.setText(getResources().getString(R.string.lbl_header_analysis));

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed so it takes the same exit steps as the Back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    //-----------------------------------------------------------------------------------------------//

    public static class GroupViewHolder {
        /**
         * Cached lookups for one group row, stored as the row's tag so reused rows skip
         * findViewById.
         */
        public ImageView img_group_icon;
        public TextView txt_app_name;
        public TextView txt_size;
        public ImageView img_arrow;
        public CheckBox chk_select;
    }

    public static class ChildViewHolder {
        /**
         * Lookups for one child row, filled fresh on each getChildView call because child rows are
         * never reused.
         */
        public ImageView img_child_icon;
        public TextView txt_junk_type;
        public TextView txt_junk_size;
        public CheckBox chk_child_select;
    }


    //-----------------------------------------------------------------------------------------------//

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that SetView reads back with getSerializable after recreation.
        outState.putSerializable("From Notification", FromNotification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad decision runs again on every resume, not only on first creation.
        AdMobConsent();
    }


    /**
     * Checks run in order: the remove-ads flag or being offline hides the ad area. EEA users with
     * stored consent, and all non-EEA users, go to AdsProcess; EEA users without stored consent go
     * to the consent process.
     */
    private void AdMobConsent() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            HideViews();
            return;
        }

        if (!EUGeneralClass.isOnline(JunkAnalysisActivity.this)) {
            HideViews();
            return;
        }

        if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

            if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                AdsProcess();
            } else {
                EUGeneralClass.DoConsentProcess(JunkAnalysisActivity.this, JunkAnalysisActivity.this);
            }
        } else {
            AdsProcess();
        }
    }

    private void AdsProcess() {

        // The banner loads only when this flag is true; otherwise the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob network extra that asks for non-personalized ads; it is
        // attached only when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");


        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);


        // This runs on every resume, so the banner of the earlier call is removed first.
        AdView banner_adView = new AdView(this);
        AdSize ad_size = getAdSize();
        banner_adView.setAdSize(ad_size);
        banner_adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        banner_adView.loadAd(banner_adRequest);
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(banner_adView);
    }


    /**
     * Requests an anchored adaptive banner size for the current orientation, based on the screen
     * width in dp.
     */
    private AdSize getAdSize() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, screenWidthDp);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; BackScreen then sets the shared open-ad flag and applies
        // the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(JunkAnalysisActivity.this);
    }
}
