/*
 * Lists the log files that LogRecordUtils.getFiles returns. The screen is built 1.5 seconds after
 * onCreate, when a delayed Handler message runs, and the fields stay null until then. Tapping a
 * row shares that file through a chooser. A long press opens it in LookTextActivity, asking first
 * for a date-based password when ConfigureInfo.LOG_SHOW_PASSWORD is set. The delete button appears
 * only when LOG_SHOW_DELETE_ALL is set; after confirmation it deletes every listed file and closes
 * the screen.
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
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.widgets.PasswordDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogListActivity extends BaseActivity {
    private RecyclerView contentRv;
    private Button deleteBtn;
    /**
     * The same array backs the adapter and the delete-all action, so both see the same files.
     */
    private File[] logFiles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.setFullscreen();
        super.onCreate(savedInstanceState);
        // The layout is set only when this message runs 1500 ms later; until then the views and
        // the file array are unset.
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
            // Read once per message; the list is not refreshed while the screen stays open.
            logFiles = LogRecordUtils.getFiles();
            contentRv.setAdapter(new MyAdapter(logFiles));
            if (!ConfigureInfo.LOG_SHOW_DELETE_ALL) {
                // The button is still given its click listener below, but while hidden it cannot
                // be tapped.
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
                                    // Deletes every file in the array shown, and then finish
                                    // closes the screen instead of refreshing the list.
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
     * Maps the extension of a path or URL to a MIME type through MimeTypeMap; gives null for an
     * unknown extension.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Shows one row per file, in the array's order.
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
            // String.replace removes every occurrence of the suffix in the name, not only a
            // trailing one.
            String name = file.getName().replace(LogRecordUtils.SUFFIX, "");
            holder.nameTv.setText(name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Lets the receiving app read the content URI passed as the stream.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Every log is announced as a zip archive, whatever its name.
                    intent.setType("application/zip");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // FileProvider.getUriForFile needs a provider registered under this
                        // authority whose paths cover the file; otherwise it throws.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LogListActivity.this, AppUtils.getApplicationId() + ".fileProvider", file));//传输图片或者文件 采用流的方式
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  //传输图片或者文件 采用流的方式
                    }
                    startActivity(Intent.createChooser(intent, "share"));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With the password option on, the viewer opens only if the input equals
                    // today's date as four digits, month then day, from the device clock. Any
                    // other input does nothing.
                    if (ConfigureInfo.LOG_SHOW_PASSWORD) {
                        new PasswordDialog(getContext())
                                .setOnInputListener(new PasswordDialog.OnInputListener() {
                                    @Override
                                    public void onInput(String pwd) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd", Locale.ENGLISH);
                                        String passwordDate = simpleDateFormat.format(new Date());
                                        if (passwordDate.equals(pwd)) {
                                            startActivity(LookTextActivity.intent(getContext(), file.getPath()));
                                        }
                                    }
                                })
                                .show();
                    } else {
                        startActivity(LookTextActivity.intent(getContext(), file.getPath()));
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // fire as well.
                    return true;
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
             * Hides the inherited itemView field; both point to the same row view.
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
