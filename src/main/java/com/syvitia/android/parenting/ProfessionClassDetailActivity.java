package com.syvitia.android.parenting;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.home.R;
import com.syvitia.android.main.BaseFragmentActivity;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

/**
 * Detail screen for a media album passed in as the serializable extra "media_album". It shows the
 * cover, title, author, class count and total duration, and it hosts a
 * ProfessionalClassDetailFragment that gets the same album as an argument. The audio-panel button
 * flips mIsAudioPanelDisplayed and broadcasts "display_audiopanel_fragment" with the new state.
 * The activity also listens for that action, so the flag follows every sender, its own broadcasts
 * included. The button is hidden for video albums.
 */
public class ProfessionClassDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Compared with the album's media type, ignoring case.
     */
    private static final String MEDIA_TYPE_VIDEO = "video";

    private static final String MEDIA_TYPE_AUDIO = "audio";

    private ImageLoader mImageLoader;

    private MediaAlbum mMediaAlbum;

    private ImageView mImageCover;

    private TextView mTitleView;

    private TextView mAuthorView;

    private TextView mTotalClassView;

    /**
     * The flag is flipped on click and overwritten by every received "display_audiopanel_fragment"
     * broadcast, so it tracks the last state announced.
     */
    private boolean mIsAudioPanelDisplayed = false;

    private TextView mTitleBarTitleName;
    private TextView mTotalDuration;
    private ImageButton mShowAudioPanel;

    @Override
    protected int getLayoutId() {
        return R.layout.jz_activity_professionclass_detail_layout;
    }

    @Override
    protected void findViewById() {
        mImageCover = (ImageView) findViewById(R.id.special_cover);
        mTitleView = (TextView) findViewById(R.id.special_title);
        mAuthorView = (TextView) findViewById(R.id.special_author);
        mShowAudioPanel = (ImageButton) findViewById(R.id.showAudioPanel);
        mShowAudioPanel.setVisibility(View.VISIBLE);
        mShowAudioPanel.setOnClickListener(this);
        mTotalClassView = (TextView) findViewById(R.id.special_totalclass);
        mTitleBarTitleName = (TextView) findViewById(R.id.title_name);
        mTitleBarTitleName.setVisibility(View.VISIBLE);
        mTotalDuration = (TextView) findViewById(R.id.total_duration);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        mTitleView.setText(mMediaAlbum.getTitle());
        mTitleBarTitleName.setText(R.string.jz_profession_detailtitle);
    }

    @Override
    public void onReceive(String action, int resultState, Bundle context) {
        super.onReceive(action, resultState, context);
        if (action.equalsIgnoreCase("display_audiopanel_fragment")) {
            // Reads the state that onClick puts in the same key, so a click is echoed back here
            // with the same value.
            boolean isDisPlay = context.getBoolean("is_display_audiopanel");
            mIsAudioPanelDisplayed = isDisPlay;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.jz_cover_default);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        mMediaAlbum = (MediaAlbum) getIntent().getSerializableExtra("media_album");
        // A media type of "video", in any letter case, hides the audio-panel button.
        if (mMediaAlbum != null && MEDIA_TYPE_VIDEO.equalsIgnoreCase(mMediaAlbum.getMedia_type())) {
            mShowAudioPanel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mMediaAlbum.getTitle())) {
            mTitleView.setText(mMediaAlbum.getTitle());
        }

        if (!TextUtils.isEmpty(mMediaAlbum.getAuthor())) {
            mAuthorView.setText(mMediaAlbum.getAuthor());
        }

        ProfessionalClassDetailFragment fragment = new ProfessionalClassDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("media_album", mMediaAlbum);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so after recreation the restored
        // fragment stays and the new instance is dropped. commitAllowingStateLoss lets the commit
        // go through even after the state has been saved.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
        // The class count is the size of the album's data list, or 0 when it is null; 12 items
        // give 12.
        mTotalClassView.setText(getString(R.string.jz_profession_totalclasses, mMediaAlbum.data != null ? mMediaAlbum.data.size() : 0));
        mImageLoader.get(mMediaAlbum.getCover_image(), mImageCover);
        if(mMediaAlbum != null) {
            UIUtils.setTime(mTotalDuration,mMediaAlbum.getTotalDuration(), mCurrentActivity);
        }
    }


    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("display_audiopanel_fragment");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.showAudioPanel) {
            // Clicks do nothing until MediaPlayManager holds an album, so the flag changes only
            // when there is something to show.
            if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
                mIsAudioPanelDisplayed = !mIsAudioPanelDisplayed;
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_display_audiopanel", mIsAudioPanelDisplayed);
                // Other receivers learn the new state under "is_display_audiopanel", and this
                // activity receives it too through its own filter.
                AppContext.getInstance().getBroadcast().sendBroadcast("display_audiopanel_fragment", 1048581, bundle);
            }
        } else if (viewId == R.id.back) {
            onBackPressed();
        }
    }
}
