/*
 * Hosts the album's two pages in a ViewPager and sends the title-bar and edit-bar buttons to
 * whichever page fragment is shown. The save folder from the Intent goes into Setting before the
 * pager is built, so the fragments the adapter makes can read it. The adapter stores each fragment
 * it returns in fragments[] by position, and onClick uses that array to find the shown page. Edit
 * mode lives in the static state of EditListenerUtils: this activity registers as a listener to
 * swap the bars, and turns edit mode off on page change, cancel, back and destroy.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravetra.R;
import com.bravetra.entity.Setting;
import com.bravetra.fragment.PhotoFragment;
import com.bravetra.fragment.VideoFragment;
import com.bravetra.fragment.VideoGridFragment;
import com.bravetra.listener.EditListener;
import com.bravetra.utils.EditListenerUtils;

/**
 * The album: a photo page and a video page (EditListenerUtils.PHOTO / VIDEO are also the page
 * positions) and an edit bar that is shown while edit mode is on.
 */
public class MediaActivity extends AppCompatActivity implements EditListener, View.OnClickListener {
    private Class backClass;
    private ViewPager viewPager;
    private TextView photoTv;
    private TextView videoTv;
    private View titleBar;
    private View editBar;
    private Button selectAllBtn;
    /**
     * Flipped by the select-all button and reset to false whenever edit mode changes, so each edit
     * session starts with the button offering "select all".
     */
    private boolean isSelectAll;
    /**
     * Indexed by page position and filled only in instantiateItem, so a slot stays null until the
     * pager has created that page; its length is also the page count.
     */
    private Fragment[] fragments = new Fragment[2];

    /**
     * @param backClass the activity started again on back, since the caller finishes itself
     */
    public static Intent intent(Context context, Class backClass, String savePath) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("BACK_CLASS", backClass);
        intent.putExtra("SAVE_PATH", savePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // A Class is Serializable, so it travels as a Serializable extra.
        backClass = (Class) getIntent().getSerializableExtra("BACK_CLASS");
        // The fragments read the folder from Setting when they load.
        Setting.getInstance().savePath(getIntent().getStringExtra("SAVE_PATH"));
        viewPager = findViewById(R.id.view_pager);
        photoTv = findViewById(R.id.photo_tv);
        videoTv = findViewById(R.id.video_tv);
        titleBar = findViewById(R.id.title_bar);
        editBar = findViewById(R.id.edit_bar);
        selectAllBtn = findViewById(R.id.select_all_btn);
        int[] ids = {R.id.back_iv, R.id.photo_tv, R.id.video_tv, R.id.select_all_btn, R.id.share_btn, R.id.delete_btn, R.id.cancel_btn};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager and calls
        // getItem only when none exists yet for a position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == EditListenerUtils.PHOTO) {
                    return new PhotoFragment();
                }
                // The video page type follows Setting.gridVideo at the moment the page is first
                // made: a grid when it is true, a list otherwise.
                return Setting.gridVideo ? new VideoGridFragment() : new VideoFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Also returns the fragment the manager kept after a recreation; keep that one.
                fragments[position] = (Fragment) super.instantiateItem(container, position);
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Edit mode belongs to one page: leave it when the other page is shown.
                if (EditListenerUtils.EDIT) {
                    // With positions 0 and 1, 1 - position is the page just left: selecting the
                    // video page at 1 ends edit mode on the page at 0.
                    EditListenerUtils.setEdit(1 - position, false);
                }
                showTab(position);
            }
        });
        // The first page shown fires no page-change event, so the photo tab is marked here
        // directly.
        showTab(EditListenerUtils.PHOTO);
        // Registered only after the bars are found, so onEdit never touches null views; removed in
        // onDestroy.
        EditListenerUtils.addListener(this);
    }

    private void showTab(int position) {
        photoTv.setSelected(position == EditListenerUtils.PHOTO);
        videoTv.setSelected(position == EditListenerUtils.VIDEO);
    }

    /**
     * Runs for an edit change on either page: swaps the title bar for the edit bar, and puts
     * select-all back to its starting label.
     */
    @Override
    public void onEdit(int type, boolean isEdit) {
        titleBar.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        editBar.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        isSelectAll = false;
        selectAllBtn.setText(R.string.albumlibrary_select_all);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read before the dispatch; select-all, share and delete go to this fragment by its
        // runtime type: PhotoFragment, VideoGridFragment, otherwise VideoFragment.
        Fragment shown = fragments[viewPager.getCurrentItem()];
        if (id == R.id.back_iv) {
            onBackPressed();
        } else if (id == R.id.photo_tv) {
            viewPager.setCurrentItem(EditListenerUtils.PHOTO);
        } else if (id == R.id.video_tv) {
            viewPager.setCurrentItem(EditListenerUtils.VIDEO);
        } else if (id == R.id.cancel_btn) {
            EditListenerUtils.setEdit(viewPager.getCurrentItem(), false);
        } else if (id == R.id.select_all_btn) {
            // Flip first, then label the button with the next action: after the first press
            // isSelectAll is true and the button reads "cancel select all".
            isSelectAll = !isSelectAll;
            selectAllBtn.setText(isSelectAll ? R.string.albumlibrary_cancel_select_all : R.string.albumlibrary_select_all);
            if (shown instanceof PhotoFragment) {
                ((PhotoFragment) shown).onSelectAll(isSelectAll);
            } else if (shown instanceof VideoGridFragment) {
                ((VideoGridFragment) shown).onSelectAll(isSelectAll);
            } else {
                ((VideoFragment) shown).onSelectAll(isSelectAll);
            }
        } else if (id == R.id.share_btn) {
            if (shown instanceof PhotoFragment) {
                ((PhotoFragment) shown).onShare();
            } else if (shown instanceof VideoGridFragment) {
                ((VideoGridFragment) shown).onShare();
            } else {
                ((VideoFragment) shown).onShare();
            }
        } else if (id == R.id.delete_btn) {
            if (shown instanceof PhotoFragment) {
                ((PhotoFragment) shown).onDelete();
            } else if (shown instanceof VideoGridFragment) {
                ((VideoGridFragment) shown).onDelete();
            } else {
                ((VideoFragment) shown).onDelete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first, then returns to the caller's screen.
        if (EditListenerUtils.EDIT) {
            EditListenerUtils.setEdit(viewPager.getCurrentItem(), false);
            return;
        }
        // Restarts the caller's screen and then closes this one.
        startActivity(new Intent(this, backClass));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removed before edit mode is ended below, so this activity is no longer a listener when
        // that setEdit runs.
        EditListenerUtils.removeListener(this);
        // EDIT is static: a new album must not start in edit mode.
        if (EditListenerUtils.EDIT) {
            EditListenerUtils.setEdit(viewPager.getCurrentItem(), false);
        }
        super.onDestroy();
    }
}
