/*
 * Lists the video files in Setting.savePath as a grid, grouped by modification day. A background
 * thread scans the folder newest first and adds a full-width title row before each new day. It
 * reads each video's duration and posts the finished list to myHandler, which swaps it into the
 * adapter on the thread that built the fragment. Loading runs whenever the fragment becomes
 * visible outside edit mode, with a loading dialog only on the first showing. Select-all, share
 * and delete act on the adapter's selection, and a delete leaves edit mode through the shared
 * EditListenerUtils flag before reloading.
 */
package com.bravetra.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravetra.R;
import com.bravetra.activity.ShowVideoActivity;
import com.bravetra.adapter.PhotoAdapter;
import com.bravetra.adapter.VideoGridAdapter;
import com.bravetra.dialog.LoadingDialog;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.utils.EditListenerUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.bravetra.utils.ShareUtils;
import com.bravetra.view.EmptyRecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoGridFragment extends BaseFragment {
    private View view;
    /**
     * Number of grid columns; a title row spans all of them.
     */
    public static final int SPAN_COUNT = Setting.spanCountVideo;
    public static final int EMPTY_VIEW_RES_ID = Setting.emptyResidVideo;
    /**
     * The span lookup reads this list by adapter position, so it must be the same list last given
     * to the adapter.
     */
    private List<AlbumBean> videoData = new ArrayList<>();
    /**
     * Message codes for myHandler: list ready, then hide the loading dialog.
     */
    private final static int LOAD_DATA_COMPLETE = 2017;
    private final static int DISMISS_DIALOG = 2020;
    /**
     * Set by onFirstVisible and cleared by the next visible change, so only the first load shows
     * the dialog.
     */
    private boolean isFirstVisible = false;
    private VideoGridAdapter videoGridAdapter;
    private LoadingDialog loadingDialog;
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOAD_DATA_COMPLETE) {
                // The field and the adapter both take the new list, keeping span lookups in step
                // with the rows shown.
                videoData = (List<AlbumBean>) msg.obj;
                videoGridAdapter.setNewData(videoData);
                // The dialog is hidden 300 ms after the data is set, through a second message to
                // this same handler.
                sendEmptyMessageDelayed(DISMISS_DIALOG, 300);
            } else if (msg.what == DISMISS_DIALOG) {
                // A silent reload can finish before any dialog was ever created, so a null dialog
                // is skipped.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up its children from it.
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView() {
        EmptyRecyclerView contentRv = view.findViewById(R.id.content_rv);
        LinearLayout emptyView = view.findViewById(R.id.empty_view);
        ImageView ivEmptyView = view.findViewById(R.id.iv_empty_view);
        ivEmptyView.setImageResource(EMPTY_VIEW_RES_ID);
        contentRv.setEmptyView(emptyView);
        // SPAN_COUNT columns; the span lookup below widens title rows to the full width.
        contentRv.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        videoGridAdapter = new VideoGridAdapter(getContext());
        contentRv.setAdapter(videoGridAdapter);
        ((GridLayoutManager) contentRv.getLayoutManager())
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // A title row takes all SPAN_COUNT cells and a video takes one; with 3
                        // columns, two videos on a day fill 2 of the 3 cells under their title.
                        return videoData.get(position).getViewType() == PhotoAdapter.VIEW_TYPE_TITLE ? SPAN_COUNT : 1;
                    }
                });
        videoGridAdapter.setOnItemListener(new VideoGridAdapter.OnItemListener() {

            @Override
            public void onItem(ArrayList<AlbumBean> dataList, AlbumBean itemData) {
                // The match is by identity (==), so it finds the exact bean that was tapped; if
                // none matches, the viewer opens at index 0.
                int nowIndex = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i) == itemData) {
                        nowIndex = i;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
                // Putting an ArrayList into an Intent requires its AlbumBean elements to be
                // serializable.
                intent.putExtra("ALBUM_LIST", dataList);
                intent.putExtra("NOW_INDEX", nowIndex);
                // Request code 101 is checked in onActivityResult together with result code 102.
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        isFirstVisible = true;
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // While edit mode is on, nothing reloads, so the current selection is not replaced.
        if (isVisible && !EditListenerUtils.EDIT) {
            if (isFirstVisible) {
                isFirstVisible = false;
                loadFileDialog();
            } else {
                loadFile();
            }
        }
    }

    /**
     * The dialog is created once and reused by later loads.
     */
    private void loadFileDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadFile();
    }

    private void loadFile() {
        // Listing the folder and reading metadata happen on this thread; the result reaches the UI
        // only as a LOAD_DATA_COMPLETE message.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<AlbumBean> dataList = new ArrayList<>();
                File savePath = new File(Setting.savePath);
                File[] files = savePath.listFiles();
                // If this check fails, the empty list is still posted below, so the grid is
                // cleared and the dialog still closes.
                if (!ObjectUtils.isEmpty(files)) {
                    // newest first
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            // The comparator returns only the sign of the long difference, so a
                            // large time gap is never cut down to an int; a newer f1 gives -1 and
                            // sorts first.
                            long diff = f1.lastModified() - f2.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            else
                                return 1;
                        }
                    });
                    // Holds the day of the last title row. Files are sorted by time, so each day's
                    // files sit together and get one title; for example, today a, b and yesterday
                    // c give [title, a, b, title, c].
                    String nowDate = "";
                    String createDate;
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            // The name is trimmed and lower-cased, so ".MP4" also matches.
                            String name = file.getName().trim().toLowerCase();
                            if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".h264") || name.endsWith(".mov")) {
                                // Empty files are deleted here instead of being listed.
                                if (file.length() > 0) {
                                    Date modifyDate = new Date(file.lastModified());
                                    // FULL date style in the default locale; titles are compared
                                    // as these formatted strings.
                                    DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
                                    createDate = format.format(modifyDate);
                                    if (!nowDate.equals(createDate)) {
                                        nowDate = createDate;
                                        AlbumBean albumBean = new AlbumBean();
                                        albumBean.setViewType(PhotoAdapter.VIEW_TYPE_TITLE);
                                        albumBean.setCreateData(createDate);
                                        dataList.add(albumBean);
                                    }
                                    MediaMetadataRetriever retriever;
                                    // Starts at "1" ms. A read that throws, or a null result,
                                    // leaves or resets it to "1", which toTime shows as 00:00.
                                    String time = "1";
                                    try {
                                        retriever = new MediaMetadataRetriever();
                                        retriever.setDataSource(file.getAbsolutePath());
                                        time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        retriever.release();
                                    } catch (Exception e) {
                                    }
                                    if (ObjectUtils.isEmpty(time)) {
                                        time = "1";
                                    }
                                    // The content row for the file, carrying its duration as
                                    // mm:ss.
                                    AlbumBean albumBean = new AlbumBean(file);
                                    albumBean.setViewType(VideoGridAdapter.VIEW_TYPE_CONTENT);
                                    albumBean.setVideoDuration(toTime(Long.valueOf(time)));
                                    dataList.add(albumBean);
                                } else {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
                // Posted even when no videos were found, so the handler always clears the old data
                // and closes the dialog.
                Message message = new Message();
                message.what = LOAD_DATA_COMPLETE;
                message.obj = dataList;
                myHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Treats the millisecond duration as an instant after the epoch and prints its minutes and
     * seconds. For example, 125000 ms gives 02:05; hours are not printed, so 3725000 ms also gives
     * 02:05.
     */
    public String toTime(long time) {

        Date date = new Date(time);

        // A new formatter on every call lets the loader thread call this without sharing a
        // SimpleDateFormat between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // the value is a duration, so it must not be shifted by the local offset
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    public void onSelectAll(boolean selectAll) {
        LogUtils.i("--onSelectAll--");
        videoGridAdapter.setSelectAll(selectAll);
    }

    public void onShare() {
        // Only content rows are shared; any title rows in the selection carry no file and are
        // skipped.
        List<AlbumBean> selectData = videoGridAdapter.getSelectData();
        LogUtils.i(selectData.size());
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        } else {
            List<File> files = new ArrayList<>();
            for (AlbumBean item : selectData) {
                if (item.getViewType() == PhotoAdapter.VIEW_TYPE_CONTENT) {
                    files.add(item.getFile());
                }
            }
            ShareUtils.shareMultipleVideo(getContext(), files);
        }
    }

    public void onDelete() {
        final List<AlbumBean> selectData = videoGridAdapter.getSelectData();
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
                    // Each selected bean is taken out of the list, its file is deleted, and a
                    // media-scanner broadcast for the same path lets the media store drop its
                    // entry.
                    dialog.dismiss();
                    for (AlbumBean item : selectData) {
                        videoData.remove(item);
                        File file = item.getFile();
                        file.delete();
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        videoGridAdapter.notifyDataSetChanged();
                    }
                    // After deleting, the selection is cleared and edit mode is turned off for the
                    // video tab. This notifies every registered EditListener, and a reload from
                    // disk then rebuilds the day titles.
                    videoGridAdapter.clearSelectData();
                    EditListenerUtils.setEdit(EditListenerUtils.VIDEO, false);
                    loadFileDialog();
                }
            });
            builder.show();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Takes the adapter out of the static listener list so it is no longer called once its
        // view is gone.
        EditListenerUtils.removeListener(videoGridAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the viewer started with code 101 returns 102 and edit mode is off.
        if (requestCode == 101 && resultCode == 102 && !EditListenerUtils.EDIT) {
            loadFileDialog();
        }
    }

}
