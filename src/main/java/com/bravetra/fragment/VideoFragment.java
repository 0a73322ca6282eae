/*
 * Lists video files from Setting.savePath, newest first, one row per file with its name, readable
 * size and modification date. Pull-to-refresh starts loadFile, whose worker thread builds the list
 * and posts it to myHandler. The handler stops the refresh indicator and passes the list to
 * VideoAdapter. The fragment and its adapter are registered with EditListenerUtils while the view
 * exists, and edit mode for the video type turns pull-to-refresh off. Share and delete act on the
 * adapter's current selection.
 */
package com.bravetra.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravetra.R;
import com.bravetra.adapter.PhotoAdapter;
import com.bravetra.adapter.VideoAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.listener.EditListener;
import com.bravetra.listener.OnRefreshListener;
import com.bravetra.utils.EditListenerUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.bravetra.utils.ShareUtils;
import com.bravetra.view.RefreshLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoFragment extends XsBaseFragment implements EditListener {

    private static final int LOAD_DATA_COMPLETE = 2017;
    private List<AlbumBean> videoData = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private VideoAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        // Shows the refresh indicator until a load posts LOAD_DATA_COMPLETE.
        refreshLayout.setRefreshing(true);
        // Registered here and removed in onDestroyView, so onEdit only arrives while the views it
        // touches exist.
        EditListenerUtils.addListener(this);
    }

    private void initView(View view) {
        RecyclerView contentRv = view.findViewById(R.id.content_rv);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        contentRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoAdapter(getContext());
        contentRv.setAdapter(adapter);
    }

    public void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh starts a new worker thread that rescans the directory.
                loadFile();
            }
        });
    }

    private void loadFile() {
        new Thread() {
            public void run() {
                super.run();
                List<AlbumBean> list = new ArrayList<>();
                File dir = new File(Setting.savePath);
                File[] files = dir.listFiles();
                if (!ObjectUtils.isEmpty(files)) {
                    // 按修改时间倒序
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            long diff = lhs.lastModified() - rhs.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else return 1;
                        }
                    });
                    for (File file : files) {
                        // 不是文件
                        if (file.isDirectory()) {
                            continue;
                        }
                        String filename = file.getName().trim().toLowerCase();
                        // The extension check runs on the trimmed, lower-cased name, so "Clip.MP4"
                        // passes while ".mkv" files are skipped.
                        if (!(filename.endsWith(".mp4")||filename.endsWith(".avi")||filename.endsWith(".h264")||filename.endsWith(".mov"))) {
                            continue;
                        }
                        // Zero-length videos are deleted from disk and left out of the list.
                        if (file.length() <= 0) {
                            // 空文件直接删除
                            file.delete();
                            continue;
                        }
                        // 视频信息
                        AlbumBean albumBean = new AlbumBean();
                        albumBean.setName(file.getName());
                        // The size text comes from getFileSize, so 1536 bytes gives "1.50KB".
                        albumBean.setSizeStr(getFileSize(file.length()));
                        Date date = new Date(file.lastModified());
                        // The date text uses Date.toLocaleString, which formats with the device's
                        // default locale and time zone.
                        albumBean.setCreateData(date.toLocaleString());
                        albumBean.setFile(file);
                        list.add(albumBean);
                    }
                }
                // An empty list is still posted, so the indicator stops and the adapter clears
                // when nothing is found.
                Message m = new Message();
                m.what = LOAD_DATA_COMPLETE;
                m.obj = list;
                myHandler.sendMessage(m);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA_COMPLETE:
                    // Runs on myHandler's Looper, the thread that constructed the fragment, so
                    // views are touched there and not on the worker thread.
                    refreshLayout.setRefreshing(false);
                    videoData = (List<AlbumBean>) msg.obj;
                    adapter.setNewData(videoData);
                    break;
            }
        }
    };

    /**
     * 转换文件大小
     */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled separately because the format below would print it as ".00B".
        if (size == 0){
            return "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public void onSelectAll(boolean isSelectAll) {
        adapter.setSelectAll(isSelectAll);
    }

    public void onShare() {
        List<AlbumBean> selectData = adapter.getSelectData();
        LogUtils.i(selectData.size());
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
            return;
        }
        List<File> files = new ArrayList<>();
        for (AlbumBean data : selectData) {
            // Keeps only entries whose view type is PhotoAdapter.VIEW_TYPE_CONTENT before sharing.
            if (data.getViewType() == PhotoAdapter.VIEW_TYPE_CONTENT) {
                files.add(data.getFile());
            }
        }
        ShareUtils.shareMultipleVideo(getContext(), files);
    }

    public void onDelete() {
        final List<AlbumBean> selectData = adapter.getSelectData();
        LogUtils.i(selectData.size());
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.albumlibrary_delete_all_alert));
            builder.setNegativeButton(getString(R.string.albumlibrary_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.albumlibrary_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Removes each entry from videoData, deletes its file and requests a media
                    // scan of the path. Unlike the photo screen, the list is not rebuilt from disk
                    // afterwards.
                    for (AlbumBean data : selectData) {
                        videoData.remove(data);
                        data.getFile().delete();
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(data.getFile())));
                        adapter.notifyDataSetChanged();
                    }
                    adapter.clearSelectData();
                    // Leaves video edit mode once the deletion is done.
                    EditListenerUtils.setEdit(EditListenerUtils.VIDEO, false);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onEdit(int type, boolean isEdit) {
        // Only video edit changes matter here. The adapter check skips calls that arrive before
        // initView has set both adapter and refreshLayout.
        if (type == EditListenerUtils.VIDEO && adapter != null) {
            // Pull-to-refresh is off while editing and back on when editing ends.
            refreshLayout.setEnabled(!isEdit);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both registrations end together with the view.
        EditListenerUtils.removeListener(this);
        EditListenerUtils.removeListener(adapter);
    }
}
