/*
 * Shows image files from Setting.savePath in a grid, newest first, with a full-width date header
 * before each day's images. A worker thread lists, filters and sorts the directory, then posts the
 * built list to myHandler, which hands it to PhotoAdapter and dismisses the loading dialog after a
 * short delay. The first time the fragment becomes visible it loads with the dialog, and later
 * visible changes reload without it. No reload starts from a visibility change while
 * EditListenerUtils.EDIT is set. Share and delete act on the adapter's selection, and delete
 * reloads the list afterwards.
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
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravetra.R;
import com.bravetra.activity.ShowPhotoActivity;
import com.bravetra.adapter.PhotoAdapter;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PhotoFragment extends BaseFragment {

    private static final int LOAD_DATA_COMPLETE = 2017;
    private static final int DISMISS_DIALOG = 2020;
    /**
     * Read once when this class is initialized, so a later change to Setting.spanCountPhoto does
     * not alter the grid; the same holds for the empty icon below.
     */
    public static final int SPAN_COUNT = Setting.spanCountPhoto;// 每行显示的列数
    public static final int EMPTY_VIEW_RES_ID = Setting.emptyResidPhoto;// 空提示界面的图标id
    private PhotoAdapter imageAdapter;
    /**
     * The span lookup indexes this list with adapter positions, so it must be the list last given
     * to the adapter.
     */
    private List<AlbumBean> imageData = new ArrayList<>();

    /**
     * This is separate from BaseFragment's private flag. It is set in onFirstVisible so that the
     * onVisibleChange(true) which follows loads with the dialog.
     */
    private boolean isFirstVisible = false;

    private LoadingDialog loadingDialog;
    /**
     * Kept because initView runs later, from onFirstVisible, and needs the inflated layout.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        return view;
    }

    @Override
    protected void initView() {
        EmptyRecyclerView contentRv = view.findViewById(R.id.content_rv);
        LinearLayout emptyLl = view.findViewById(R.id.empty_view);
        ImageView emptyIv = view.findViewById(R.id.iv_empty_view);
        emptyIv.setImageResource(EMPTY_VIEW_RES_ID);
        contentRv.setEmptyView(emptyLl);
        contentRv.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        imageAdapter = new PhotoAdapter(this);
        contentRv.setAdapter(imageAdapter);
        ((GridLayoutManager) contentRv.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take all SPAN_COUNT columns, while images take one. With 7 columns,
                // a day with 3 images gives a header row and then a row of 3 cells.
                return imageData.get(position).getViewType() == PhotoAdapter.VIEW_TYPE_TITLE ? SPAN_COUNT : 1;
            }
        });
        imageAdapter.setOnItemListener(new PhotoAdapter.OnItemListener() {
            @Override
            public void onItem(ArrayList<AlbumBean> results, AlbumBean current) {
                // Looks up the tapped item by identity in results, and the viewer opens at index 0
                // if it is not found.
                int index = 0;
                for(int i = 0 ; i < results.size() ; i++) {
                    if(results.get(i) == current) {
                        index = i;
                        break;
                    }
                }
                Intent intent = new Intent(getContext(), ShowPhotoActivity.class);
                intent.putExtra("ALBUM_LIST", results);
                intent.putExtra("NOW_INDEX", index);
                // Request code 101 is matched in onActivityResult, where a result of 102 triggers
                // a reload.
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void onFirstVisible() {
        // super calls initView, so the views exist before the flag is set and before BaseFragment
        // calls onVisibleChange(true).
        super.onFirstVisible();
        isFirstVisible = true;
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible && !EditListenerUtils.EDIT) {
            if (isFirstVisible) {
                isFirstVisible = false;
                loadFileDialog();
            } else {
                loadFile();
            }
        }
    }

    private void loadFileDialog() {
        // The handler sets the dialog to null once it is dismissed, so each dialog load creates a
        // new LoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadFile();
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA_COMPLETE:
                    // Replaces the reference rather than copying, which keeps the span lookup and
                    // delete in step with what the adapter shows.
                    imageData = (List<AlbumBean>) msg.obj;
                    imageAdapter.setNewData(imageData);
                    // The dialog stays up for 300 ms after the data is shown.
                    sendEmptyMessageDelayed(DISMISS_DIALOG, 300);
                    break;
                case DISMISS_DIALOG:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
            }
        }
    };

    private void loadFile() {
        // Files are read off the main thread, and only the finished list crosses back through
        // myHandler.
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
                    String lastTitle = "";
                    for (File file : files) {
                        // 不是文件
                        if (file.isDirectory()) {
                            continue;
                        }
                        // Case and surrounding spaces are ignored, so "Pic.JPG" becomes "pic.jpg"
                        // and passes.
                        String filename = file.getName().trim().toLowerCase();
                        if (!(filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".bmp"))) {
                            continue;
                        }
                        // Zero-length images are deleted from disk, not just skipped.
                        if (file.length() <= 0) {
                            // 空文件直接删除
                            file.delete();
                            continue;
                        }
                        // 图片信息，按日期插入标题
                        Date date = new Date(file.lastModified());
                        // The files are sorted newest first, so all images of one date sit next to
                        // each other and one header per date is enough. Files from day A, A, then
                        // B give header A, image, image, header B, image.
                        String dateStr = DateFormat.getDateInstance(DateFormat.FULL).format(date);
                        if (!lastTitle.equals(dateStr)) {
                            AlbumBean title = new AlbumBean();
                            title.setViewType(PhotoAdapter.VIEW_TYPE_TITLE);
                            title.setCreateData(dateStr);
                            list.add(title);
                            lastTitle = dateStr;
                        }
                        list.add(new AlbumBean(file));
                    }
                }
                // An empty list is still posted, so the adapter is cleared and the dialog
                // dismissed when no images are found.
                Message m = new Message();
                m.what = LOAD_DATA_COMPLETE;
                m.obj = list;
                myHandler.sendMessage(m);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the adapter from EditListenerUtils when the view is torn down.
        EditListenerUtils.removeListener(imageAdapter);
    }

    public void onSelectAll(boolean isSelectAll) {
        imageAdapter.setSelectAll(isSelectAll);
    }

    public void onShare() {
        List<AlbumBean> selectData = imageAdapter.getSelectData();
        LogUtils.i(selectData.size());
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
            return;
        }
        List<File> files = new ArrayList<>();
        for (AlbumBean data : selectData) {
            // Header rows in the selection are left out of the share.
            if (data.getViewType() == PhotoAdapter.VIEW_TYPE_CONTENT) {
                files.add(data.getFile());
            }
        }
        ShareUtils.shareMultipleImage(getContext(), files);
    }

    public void onDelete() {
        final List<AlbumBean> selectData = imageAdapter.getSelectData();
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
                    // Each selected entry is dropped from imageData, its file is deleted, and a
                    // media scan is requested for its path so the system media index drops it.
                    for (AlbumBean data : selectData) {
                        imageData.remove(data);
                        data.getFile().delete();
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(data.getFile())));
                        imageAdapter.notifyDataSetChanged();
                    }
                    imageAdapter.clearSelectData();
                    // Leaves photo edit mode, then rebuilds the list from disk with the dialog.
                    EditListenerUtils.setEdit(EditListenerUtils.PHOTO, false);
                    loadFileDialog();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request 101 with result 102, and only when not in edit mode.
        if (requestCode == 101 && resultCode == 102 && !EditListenerUtils.EDIT) {
            loadFileDialog();
        }
    }
}
