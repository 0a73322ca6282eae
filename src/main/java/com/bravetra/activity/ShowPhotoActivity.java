/*
 * Full-screen viewer that pages through the album files passed in the Intent, starting at the
 * given index. Its title shows the position, the count and the file name. Each page is inflated
 * for its position and filled by Glide. Subclasses switch to video behaviour through isVideo,
 * which adds a play button and shares as video. A delete removes the current entry from the list,
 * deletes the file, asks the media scanner to rescan its path and rebuilds every page. When the
 * list runs out, the viewer closes.
 */
package com.bravetra.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetra.R;
import com.bravetra.adapter.VideoAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.utils.ShareUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Swipes through ALBUM_LIST from NOW_INDEX, with share and delete. A delete sets result 102 so the
 * grid that started this reloads. ShowVideoActivity is the same screen for videos.
 */
public class ShowPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read once from the Intent; delete removes entries from it, and the adapter and the title
     * both read it.
     */
    private ArrayList<AlbumBean> albumList;
    private ViewPager viewPager;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media);
        albumList = (ArrayList<AlbumBean>) getIntent().getSerializableExtra("ALBUM_LIST");
        viewPager = findViewById(R.id.view_pager);
        titleTv = findViewById(R.id.title_tv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.share_iv).setOnClickListener(this);
        findViewById(R.id.delete_iv).setOnClickListener(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return albumList.size();
            }

            // instantiateItem returns the page view itself as its key, so a page matches its key
            // by identity.
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final File file = albumList.get(position).getFile();
                View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_show_media, container, false);
                Glide.with(ShowPhotoActivity.this)
                        .load(file)
                        .error(R.drawable.ic_media_error)
                        .into((ImageView) page.findViewById(R.id.image_iv));
                // Photos leave play_iv as it was inflated.
                if (isVideo()) {
                    View playIv = page.findViewById(R.id.play_iv);
                    playIv.setVisibility(View.VISIBLE);
                    playIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoAdapter.openVideoFile(ShowPhotoActivity.this, file);
                        }
                    });
                }
                // The adapter adds its own page to the container, and destroyItem removes that
                // same object.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // recreate them all, so no page keeps showing a removed file.
            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt after a delete.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        // With no NOW_INDEX extra the viewer opens on the first file.
        viewPager.setCurrentItem(getIntent().getIntExtra("NOW_INDEX", 0));
        // Called directly because selecting the page already shown fires no onPageSelected, as
        // with NOW_INDEX 0.
        showTitle();
    }

    /**
     * ShowVideoActivity overrides this to return true; it is checked for each page and on share.
     */
    protected boolean isVideo() {
        return false;
    }

    private void showTitle() {
        int index = viewPager.getCurrentItem();
        // Example: index 0 of a five-file list whose first file is a.jpg gives "1/5  a.jpg".
        titleTv.setText((index + 1) + "/" + albumList.size() + "  " + albumList.get(index).getFile().getName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.share_iv) {
            // A single file goes through the same multi-file share path as the album, as a
            // one-element list.
            File file = albumList.get(viewPager.getCurrentItem()).getFile();
            if (isVideo()) {
                ShareUtils.shareMultipleVideo(this, Collections.singletonList(file));
            } else {
                ShareUtils.shareMultipleImage(this, Collections.singletonList(file));
            }
        } else if (id == R.id.delete_iv) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.albumlibrary_delete_alert)
                    .setNegativeButton(R.string.albumlibrary_no, null)
                    .setPositiveButton(R.string.albumlibrary_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The current index is read when Yes is pressed, so the entry removed
                            // is the one shown at that moment.
                            File file = albumList.remove(viewPager.getCurrentItem()).getFile();
                            file.delete();
                            // Asks the media scanner to rescan the path, so the system media index
                            // drops the deleted file.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            // Result code 102 is set on each delete, even when several follow.
                            setResult(102);
                            // After the removal the same index holds the next file; with no
                            // entries left there is no page to show, so the viewer closes.
                            if (albumList.isEmpty()) {
                                finish();
                            } else {
                                viewPager.getAdapter().notifyDataSetChanged();
                                showTitle();
                            }
                        }
                    })
                    .show();
        }
    }
}
