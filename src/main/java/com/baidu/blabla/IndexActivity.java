/*
 * Splash screen that prepares first-run storage and statistics off the main thread, then hands off
 * to the guide or main screen. For launches from a push notification it also opens the screen the
 * push names. onCreate starts InitApplicationTask, whose background step sets the statistics
 * channel and records the start. While the first_boot preference is still true, that step also
 * wipes and recreates storage, and it reads the index disk cache. onPostExecute waits 100 ms on
 * the main thread, starts the next screens and finishes this one.
 */
package com.baidu.blabla;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.FolderSettings;
import com.baidu.blabla.base.cache.CacheUtil;
import com.baidu.blabla.base.web.InnerBrowserActivity;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.comment.CommentDetailActivity;
import com.baidu.blabla.index.GuideActivity;
import com.baidu.blabla.index.MainActivity;
import com.baidu.blabla.message.ChatRoomActivity;
import com.baidu.blabla.push.PushConstants;
import com.baidu.blabla.user.UserCenterActivity;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.FileUtil;
import com.baidu.common.util.MarketChannelHelper;
import com.baidu.common.util.PreferenceHelper;
import com.baidu.mobstat.StatService;

import java.io.File;

public class IndexActivity extends BlablaActivity {

	/**
	 * Main-looper handler for the delayed hand-off; it hides the inherited handler of the same
	 * name.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

        new InitApplicationTask().execute();
	}

	@Override
	protected void initView() {

	}

	@Override
    public void finish() {
        // Set before finishing so that leaving the splash uses the index fade-out animation.
        overridePendingTransition(R.anim.none, R.anim.index_fade_out);
        super.finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or home finishes the splash, but the event is still passed on to the default
		// handling, so a pending hand-off sees isFinishing() and does nothing.
		if(KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	public class InitApplicationTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
            StatService.setAppChannel(MarketChannelHelper.getInstance().getChannelID());
            // The preference defaults to true, so a missing value counts as a first boot; this
            // class only reads the flag and never clears it.
            if(PreferenceHelper.getInstance().getBoolean("first_boot", true)) {
                // Empties the whole root folder, then recreates the cache folder that the image
                // loader uses.
                FileUtil.emptyDirectory(new File(FolderSettings.ROOT_DIR), false);
                FileUtil.mkDir(FolderSettings.CACHE_DIR);
            }
            BdStatisticsService.getInstance().addAct("appview", "actname", "app_start");

			// 读取缓存
			return (String) CacheUtil.getDiskCache(IndexActivity.this, "index_cache");
		}

		@Override
		protected void onPostExecute(String result) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips navigation if the user already left during the delay or the background
                    // work.
                    if (!isFinishing()) {
                        // First boot opens the guide; every later start opens the main screen.
                        if (PreferenceHelper.getInstance().getBoolean("first_boot", true)) {
                            Intent intent = new Intent(IndexActivity.this, GuideActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(IndexActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                        // Started after the guide or main screen, so a push target opens above it
                        // in the task.
                        handlePushIntent();
                        finish();
                    }
                }
            },100);
		}
	}

    /**
     * Maps the push type extra to a screen and copies the push ids into that screen's extras; for
     * example a detail push with a lemma id starts DetailActivity with lemmaId set and from marked
     * detail_chat_from_home.
     */
    private void handlePushIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            String target = intent.getStringExtra(PushConstants.PUSH_TYPE_EXTRA);
            // A missing or empty type means an ordinary launch: no extra screen and no click
            // statistic.
            if (!TextUtils.isEmpty(target)) {
                if(target.equals(PushConstants.PUSH_TARGET_CHAT)){
                    Intent i=new Intent(IndexActivity.this,ChatRoomActivity.class);
                    String lemmaid = intent.getStringExtra(PushConstants.PUSH_EXTRA_LEMMAID);
                    i.putExtra("lemmaId", lemmaid);
                    i.putExtra("lemma_title", intent.getStringExtra(PushConstants.PUSH_EXTRA_LEMMA_TITLE));
                    i.putExtra("from", "discuss_chat_from_detail");
                    startActivity(i);
                } else if(target.equals(PushConstants.PUSH_TARGET_DETAIL)){
                    Intent i=new Intent(IndexActivity.this,DetailActivity.class);
                    String lemmaid = intent.getStringExtra(PushConstants.PUSH_EXTRA_LEMMAID);
                    i.putExtra("lemmaId", lemmaid);
                    i.putExtra("from", "detail_chat_from_home");
                    startActivity(i);
                } else if (target.equals(PushConstants.PUSH_TARGET_PROFILE)) {
                    Intent i=new Intent(IndexActivity.this,UserCenterActivity.class);
                    startActivity(i);
                } else if (target.equals(PushConstants.PUSH_TARGET_URL)) {
                    Intent i=new Intent(IndexActivity.this,InnerBrowserActivity.class);
                    String url = intent.getStringExtra(PushConstants.PUSH_EXTRA_URL);
                    String title = intent.getStringExtra(PushConstants.PUSH_EXTRA_TITLE);
                    i.putExtra("extra_url", url);
                    i.putExtra("extra_title", title);
                    startActivity(i);
                } else if (target.equals(PushConstants.PUSH_TARGET_COMMENT_DETAIL)) {
                    String commentId = intent.getStringExtra(PushConstants.PUSH_EXTRA_COMMENT_ID);
                    Intent i=new Intent(IndexActivity.this,CommentDetailActivity.class);
                    i.putExtra("comment_id",commentId);
                    startActivity(i);
                } else if (target.equals(PushConstants.PUSH_TARGET_MAIN)){

                }
                // Recorded for every non-empty push type, matched or not.
                BdStatisticsService.getInstance().addAct("clk", "actname", "click_push");
            }
        }
    }
}
