package com.syvitia.android.chatgroup;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.ui.adapter.GroupChatSessionAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the group chat sessions held in the local database and refreshes them from the server. It
 * also binds to WebSocketService through a Messenger to receive pushed unread counts and new
 * groups.
 */
public class GroupsChatSessionActivity extends BaseActivity implements
		ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener ,ServiceConnection{

	private View view;
	private TextView titleName;
	private RefreshListView lv_content;
	public GroupDbUtils mDbUtils;
	public ImageLoader mImageLoader;
	private GroupsChatDbUtils mGroupsChatDbUtils;
	private GroupChatSessionAdapter mAdapter;
	private AppTipsManager mAppTipsManager;
	private View default_page;
	private ImageView iback;
	private NotificationUtils mNotificationUtils;
	
	boolean mIsBound = false;
	/**
	 * Set as replyTo on every message sent to the service, so service replies are handled by
	 * IncomingMessageHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
	private Messenger mServiceMessenger = null;
	/**
	 * The same connection object is passed to both bindService and unbindService, as unbinding
	 * requires.
	 */
	private ServiceConnection mConnection = this;
	
	private int mCurrentSelectedGroupId = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupschatsession_layout;
	}

	@SuppressLint("HandlerLeak")
	private class IncomingMessageHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Carries a map from group id to pushed chats. A missing or empty map leaves the
			// unread counts unchanged.
			case WebSocketService.MSG_SET_GROUPSCHAT_DATA:
				Map<Integer, ArrayList<GroupsChat>> allPushDatas = (Map<Integer, ArrayList<GroupsChat>>)msg.getData()
				.getSerializable("groupschat_push_datas");
				if(allPushDatas != null && allPushDatas.size() > 0){
					mAdapter.refreshGroupUnreadCount(allPushDatas);
				}
				break;
			// arg1 is a group id. The group is read from the local database and added with its
			// unread count set to zero.
			case WebSocketService.MSG_SET_HAS_NEW_SESSION:
				int groupId = msg.arg1;
				Groups newGroup = mDbUtils.queryGroupByGroupId(groupId);
				if(newGroup != null){
					newGroup.setLocal_unread(0);
					mAdapter.addGroup(newGroup);
				}
			default:
				super.handleMessage(msg);
				break;
			}
			// The list is redrawn after every message, whatever its code.
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume sends a fresh chat_groups request, whether or not rows are already shown.
		if (mAdapter.getCount() > 0) {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		getChartGroupDatas();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	@Override
	protected void findViewById() {
		view = findViewById(R.id.title_bar);
		titleName = (TextView) view.findViewById(R.id.title_name);
		lv_content = (RefreshListView) findViewById(R.id.lv_content);
		default_page = findViewById(R.id.default_page);
		iback = (ImageView) view.findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_chart_groups);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		mDbUtils = new GroupDbUtils();
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		mAdapter = new GroupChatSessionAdapter(mCurrentActivity, mImageLoader);
		mAdapter.setDbUtils(mGroupsChatDbUtils, mDbUtils);
		mDbUtils.queryAllDatas();
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		// Only a null result shows the loading tip. An empty list goes straight to the adapter.
		List<Groups> allDatas = mDbUtils.queryAllDatas();
		if (allDatas != null) {
			mAdapter.addDatas(allDatas, -1);
		} else {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING,
					R.string.tips_in_loading, false);
		}
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);
		// Bound here and unbound in onDestroy, both through the application context.
		doBindService();
		mNotificationUtils = new NotificationUtils(mCurrentActivity);
		
	}

	/**
	 * Returns the id of the stored chat for the group found by queryMaxGroupsChat, or -1 when the
	 * group has none.
	 */
	private int getLastGroupsChatCid(Long groupId) {
		GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(groupId.intValue());
		if(mChat != null){
			return mChat.getG_chat_id().intValue();
		}else{
			return -1;
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intent) {
		intent.addAction("chat_groups");
		intent.addAction("cache_clear");
		intent.addAction("groupchat_refresh");
		intent.addAction("remove_group");
		intent.addAction("chatsession_clear_unreader");
		intent.addAction("update_groups_session");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int returnCode, Bundle bundle) {
		super.onReceive(action, returnCode, bundle);
		if (action.equals("chat_groups")) {
			// 1048581 marks a completed chat_groups request. Any other code shows the
			// network-error tip, with the last argument true only when rows are already listed.
			if (returnCode == 1048581) {
				GroupChatSessionHandler handler = (GroupChatSessionHandler) bundle
						.get("chat_groups_key");
				handleResult(handler);
			}else{
				if (mAdapter.getCount() == 0) {
					mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR,
							R.string.tips_network_error, false);
				} else {
					mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR,
							R.string.tips_network_error, true);
				}
			}
		} else if (action.equals("cache_clear")) {
			clearCache();
		} else if(action.equalsIgnoreCase("groupchat_refresh")){
			if (mAdapter.getCount() > 0) {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
			}
			getChartGroupDatas();
		}else if(action.equalsIgnoreCase("remove_group")){
			long groupsId = bundle.getLong("chat_groups_id");
			mAdapter.removeGroups(groupsId, mDbUtils);
		} else if(action.equalsIgnoreCase("chatsession_clear_unreader")){
			// The extra must be present as an Integer. Unboxing a missing value throws.
			int groupsId = (Integer) bundle.get("groups_id");
			mAdapter.refreshGroupUnreadByGroupsId(groupsId);
			mAdapter.notifyDataSetChanged();
			
		} else if(action.equalsIgnoreCase("update_groups_session")){
			new UpdateSessionTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View view, int position,
			long arg3) {
		mCurrentSelectedGroupId = (int) mAdapter.getItemId(position);
		Groups group = mAdapter.getItem(position);
		// Cancels the notification keyed by the group's cgroup id. It then stores zero unread so
		// the count stays cleared after the list is reloaded from the database.
		if(group.getLocal_unread().intValue() != 0){
			AppContext.getInstance().mNotificationUtils.cancelNotification(group.getG_cgroup_id().intValue());
			group.setLocal_unread(0);
			mDbUtils.updateGroup(group);
		}
		Intent data = new Intent(this, GroupsChatActivity.class);
		data.putExtra("group_id", mCurrentSelectedGroupId);
		data.putExtra("group_name", mAdapter.getItem(position).getTitle());
		mNotificationUtils.cancelNotification(mCurrentSelectedGroupId);
		startActivity(data);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	private void getChartGroupDatas() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups", params);
	}

	/**
	 * Only code "e0000" is acted on. Any other code leaves the list and tips as they are. A null
	 * handler always shows the server-error tip.
	 */
	private void handleResult(GroupChatSessionHandler handler) {
		if (null != handler) {
			String code = handler.code;
			if ("e0000".equals(code)) {
				if (handler.data != null) {
					new UpdateDbAsyncTask().execute(handler.data.getData());
				} else {
					if (mAdapter.getCount() > 0) {
						mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS,
								-1, false);
					} else {
						mAppTipsManager
								.showTips(Config.AppTipsState.STATE_NO_DATA,
										R.string.tips_data_null, false);
					}
				}
			}
		} else {
			if (mAdapter.getCount() == 0) {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
						R.string.tips_server_error, false);
			} else {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
						R.string.tips_server_error, false);
			}
		}
	}

	private class UpdateSessionTask extends AsyncTask<Void, Void, Void>{

		private List<Groups> mSessionDatas;

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the full local table. The adapter is rebuilt and redrawn later in
			// onPostExecute.
			mSessionDatas = mDbUtils.queryAllDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mAdapter.clearDatas();
			mAdapter.addDatas(mSessionDatas, -1);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	private class UpdateDbAsyncTask extends
			AsyncTask<List<Groups>, Void, List<Groups>> {

		@Override
		protected List<Groups> doInBackground(List<Groups>... params) {
			// Server rows are inserted first, then the whole table is reread. The list shows the
			// merged database contents, not just the server reply.
			mDbUtils.branchInsert(params[0]);
			return mDbUtils.queryAllDatas();
		}

		@Override
		protected void onPostExecute(List<Groups> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);
				mAdapter.clearDatas();
				mAdapter.addDatas(result, -1);
				mAdapter.notifyDataSetChanged();
			} else {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA,
						R.string.tips_data_null, false);
			}
		}

	}

	@Override
	public void clearCache() {
		super.clearCache();
		mAdapter.groups.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
	/**
	 * Sends code 8 only while bound with a live service Messenger. A failed send is ignored.
	 */
	private void sendMessageToService(){
		if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                	WebSocketServiceHelper helper = new WebSocketServiceHelper();
                	helper.activity = GroupsChatSessionActivity.class.getSimpleName();
                	helper.activityStatus = true;
                	helper.groupId = -1;
                    Message msg = Message.obtain(null, WebSocketService.MSG_SET_WEBSOCKET_HELPER);
                    msg.replyTo = mMessenger;
                    Bundle data = new Bundle();
                    data.putSerializable("websocketservice_helper", helper);
                    msg.setData(data);
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                	
                }
            }
        }
	}
	

	/**
	 * Registers this screen with the service using code 1, activityStatus true and groupId -1.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mServiceMessenger = new Messenger(service);
		try {
        	WebSocketServiceHelper helper = new WebSocketServiceHelper();
        	helper.activity = GroupsChatSessionActivity.class.getSimpleName();
        	helper.activityStatus = true;
        	helper.groupId = -1;
            Message msg = Message.obtain(null, WebSocketService.MSG_REGISTER_GROUPSCHAT_CLIENT);
            Bundle data = new Bundle();
            data.putSerializable("websocketservice_helper", helper);
            msg.setData(data);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        }

		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
        mServiceMessenger = null;
	}
	private void doBindService() {
        getApplicationContext().bindService(new Intent(this, WebSocketService.class), mConnection , Context.BIND_AUTO_CREATE);
        // Set as soon as binding is requested, before onServiceConnected. Unbinding therefore
        // still happens if the connection never completes.
        mIsBound = true;
    }

    /**
     * Tells the service this screen is gone (code 2, activityStatus false) when the Messenger is
     * still set, then unbinds.
     */
    private void doUnbindService() {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, WebSocketService.MSG_UNREGISTER_GROUPSCHAT_CLIENT);
                    msg.replyTo = mMessenger;
                    WebSocketServiceHelper helper = new WebSocketServiceHelper();
                    helper.activity = GroupsChatSessionActivity.class.getSimpleName();
                    helper.activityStatus = false;
                    helper.groupId = -1;
                    Bundle data = msg.getData();
                    data.putSerializable("websocketservice_helper", helper);
                    msg.setData(data);
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
            getApplicationContext().unbindService(mConnection);
            mIsBound = false;
        }
    }

}
