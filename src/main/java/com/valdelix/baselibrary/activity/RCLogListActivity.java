/*
 * Lists the remote-control log files that RCLogUtils.getFiles returns. The screen is built 1.5
 * seconds after onCreate, when a delayed Handler message runs, and the fields stay null until
 * then. Tapping a row shares that file as a zip through a chooser. The delete button appears only
 * when ConfigureInfo.LOG_SHOW_DELETE_ALL is set; after confirmation it deletes every listed file
 * and closes the screen.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.RCLogUtils;

import java.io.File;

public class RCLogListActivity extends BaseActivity {
    private RecyclerView contentRv;
    private Button deleteBtn;
    /**
     * The same array backs the adapter and the delete-all action.
     */
    private File[] logFiles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.setFullscreen();
        super.onCreate(savedInstanceState);
        // The content view is set only when this message runs 1500 ms later, so the views and the
        // array stay unset until then.
        myHandler.sendEmptyMessageDelayed(0, 1500);
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setContentView(R.layout.activity_log_list);
            deleteBtn = findViewById(R.id.delete_btn);
            contentRv = findViewById(R.id.content_pv);
            contentRv.setLayoutManager(new LinearLayoutManager(getContext()));
            // Read once; the list does not change while the screen is open.
            logFiles = RCLogUtils.getFiles();
            contentRv.setAdapter(new MyAdapter(logFiles));
            if (!ConfigureInfo.LOG_SHOW_DELETE_ALL) {
                deleteBtn.setVisibility(View.GONE);
            }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.log_activity_delete_hint)
                            .setNegativeButton(R.string.log_activity_delete_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.log_activity_delete_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes each file in the array shown, then finish closes the
                                    // screen instead of refreshing the list.
                                    for (File file : logFiles) {
                                        file.delete();
                                    }
                                    finish();
                                }
                            })
                            .show();
                }
            });
        }
    };

    /**
     * Looks up a MIME type from the extension of a path or URL; gives null when MimeTypeMap does
     * not know the extension.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * One row per file, in the array's order; rows here have a tap action only.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private File[] files;

        public MyAdapter(File[] files) {
            this.files = files;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_record_log, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            File file = files[position];
            // Every occurrence of the suffix is removed from the displayed name.
            String name = file.getName().replace(RCLogUtils.SUFFIX, "");
            holder.nameTv.setText(name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Lets the receiving app read the URI passed as the stream.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("application/zip");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // getUriForFile throws unless a provider with this authority is registered
                        // and its paths include the file.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(RCLogListActivity.this, AppUtils.getApplicationId() + ".fileProvider", file));//传输图片或者文件 采用流的方式
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  //传输图片或者文件 采用流的方式
                    }
                    // The chooser lets the user pick the receiving app each time.
                    startActivity(Intent.createChooser(intent, "share"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.length;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView nameTv;
            /**
             * Hides the inherited itemView field; both hold the same row view.
             */
            View itemView;

            public MyViewHolder(View itemView) {
                super(itemView);
                nameTv = itemView.findViewById(R.id.name_tv);
                this.itemView = itemView;
            }
        }
    }
}
