/*
 * Keeps one ordered in-memory list, mChats, that every source feeds: stored rows at start, poll
 * and older-page broadcasts, pushes from the bound service, and send results. Each arrival passes
 * through addChats, which drops other groups' messages, and then mergeChats, which removes
 * duplicates and re-sorts before the list redraws. A sent message shows at once with a sending
 * status and is later replaced by the server copy with the same local_id. initData binds the
 * service and onDestroy unbinds it. onResume and onPause tell the service whether this chat is in
 * front.
 */
package com.syvitia.android.chatgroup;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.db.common.Image;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.manager.MessageQueueManager;
import com.syvitia.android.net.handler.MessageHandler;
import com.syvitia.android.service.PollService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.ui.MyLocalPhotosActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.TimeUtils;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一个聊天组的消息：先显示本地保存的，再取服务器上更新的(PollService)，往上翻到顶取更早的
 * (chat_groups/chats 的 old)；推送来的本组消息经 WebSocketService 的 Messenger 加进来。
 * 发送的文字和图片放进 MessageQueueManager，由 SendChatMessageService 发出，它广播
 * "send_message_success"(1048581 成功，Bundle 里 "groups_chat" 是服务器存下的消息；1048580 失败，
 * 是发送的那条)。
 * extras: group_id, group_name, 可选 group_class_id, group_p2p
 */
public class GroupsChatActivity extends BaseActivity implements View.OnClickListener, ServiceConnection {

	/**
	 * 本地发出的消息在发送中/发送失败时的 status；服务器的消息是 0
	 */
	public static final int STATUS_SENDING = 1;
	public static final int STATUS_FAIL = 2;
	/**
	 * onActivityResult acts only on results carrying this request code.
	 */
	private static final int REQUEST_CODE_PHOTO = 100;
	/**
	 * chat_groups/chats 取更早消息的 sub action
	 */
	private static final int ACTION_GET_OLD_MESSAGE = 1048584;

	private TextView mTitleName;
	private ImageView mBackBtn;
	private ListView mListView;
	private EditText mInputView;
	private TextView mSendBtn;
	private ImageView mPhotoBtn;

	private int mGroupId;
	private String mGroupName;
	private int mGroupClassId;
	private int mGroupP2p;

	private GroupsChatDbUtils mGroupsChatDbUtils;
	private ImageLoader mImageLoader;
	private ChatAdapter mAdapter;
	/**
	 * Backs ChatAdapter, and every change to it is followed by notifyDataSetChanged.
	 */
	private List<GroupsChat> mChats = new ArrayList<GroupsChat>();
	/**
	 * True while an older-page request is out, and getOldMessages returns early while it is set.
	 */
	private boolean mLoadingOld = false;

	/**
	 * Set as soon as bindService is called, before the connection arrives. sendHelperToService
	 * therefore also checks mServiceMessenger, and calls made before connecting are skipped.
	 */
	boolean mIsBound = false;
	/**
	 * Handed to the service as replyTo so pushed messages come back to IncomingMessageHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
	private Messenger mServiceMessenger = null;
	/**
	 * The activity is its own ServiceConnection, and the same object has to be passed to both bind
	 * and unbind.
	 */
	private ServiceConnection mConnection = this;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupschat;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		mBackBtn = (ImageView) findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_groupschat);
		mInputView = (EditText) findViewById(R.id.et_groupschat_input);
		mSendBtn = (TextView) findViewById(R.id.tv_groupschat_send);
		mSendBtn.setOnClickListener(this);
		mPhotoBtn = (ImageView) findViewById(R.id.iv_groupschat_photo);
		mPhotoBtn.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mGroupId = intent.getIntExtra("group_id", 0);
		mGroupName = intent.getStringExtra("group_name");
		// Without group_class_id, outgoing messages carry the current account's class.
		mGroupClassId = intent.getIntExtra("group_class_id",
				AppContext.getInstance().mAccountManager.getCurrentClassesId());
		// MagicBoxManager 和 NotificationUtils 以 Integer 放入 group_p2p，没有时当群聊
		Object p2p = intent.getExtras() != null ? intent.getExtras().get("group_p2p") : null;
		// Reading the raw extra and testing its type avoids a ClassCastException. Any value that
		// is not an Integer gives 0.
		mGroupP2p = p2p instanceof Integer ? (Integer) p2p : 0;

		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.image_in_loading);
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		mAdapter = new ChatAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 翻到最上面时取更早的消息
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
					// While a request is pending, repeated calls return early, so settling at the
					// top again sends nothing new.
					getOldMessages();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Stored rows also go through mergeChats, so they are sorted exactly like later arrivals.
		List<GroupsChat> stored = mGroupsChatDbUtils.queryGroupsChats(mGroupId);
		if (stored != null) {
			mergeChats(stored);
		}
		mAdapter.notifyDataSetChanged();
		scrollToBottom();

		// Unread is cleared on open and again in onPause, which also covers messages that arrived
		// while the chat was showing.
		clearUnread();
		// 取比本地最新的还新的消息，结果广播 pollmessage_refresh
		Intent poll = new Intent(this, PollService.class);
		poll.putExtra("group_id", mGroupId);
		startService(poll);
		// Pushed messages only arrive after onServiceConnected registers this client.
		doBindService();
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(mGroupName);
	}

	/**
	 * 本组未读清零：数据库、通知栏、会话列表
	 */
	private void clearUnread() {
		GroupDbUtils groupDbUtils = new GroupDbUtils();
		Groups group = groupDbUtils.queryGroupByGroupId(mGroupId);
		// The database row is written only when the counter is non-zero. The notification cancel
		// and the session broadcast happen on every call.
		if (group != null && group.getLocal_unread() != null && group.getLocal_unread().intValue() != 0) {
			group.setLocal_unread(0);
			groupDbUtils.updateGroup(group);
		}
		AppContext.getInstance().mNotificationUtils.cancelNotification(mGroupId);
		Bundle bundle = new Bundle();
		bundle.putInt("groups_id", mGroupId);
		AppContext.getInstance().sendBroadcast("chatsession_clear_unreader", 1048581, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing before the service connects. On first open, onServiceConnected sends the
		// register message instead.
		sendHelperToService(WebSocketService.MSG_SET_WEBSOCKET_HELPER, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the chat as no longer in front, while it stays registered until onDestroy
		// unregisters it.
		sendHelperToService(WebSocketService.MSG_SET_WEBSOCKET_HELPER, false);
		clearUnread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("pollmessage_refresh");
		filter.addAction("groupchat_message");
		filter.addAction("send_message_success");
		filter.addAction("update_filechat_uploadpercent");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		// The list under group_message may hold several groups, and addChats keeps only this
		// group's and scrolls down.
		if (action.equals("pollmessage_refresh")) {
			if (bundle != null) {
				List<GroupsChat> chats = (List<GroupsChat>) bundle.getSerializable("group_message");
				addChats(chats, true);
			}
		} else if (action.equals("groupchat_message")) {
			// Cleared before the code is checked, so a failed request also lets the next
			// top-of-list scroll try again.
			mLoadingOld = false;
			// 1048580 是请求失败
			if (code == ACTION_GET_OLD_MESSAGE && bundle != null) {
				// Here group_message holds a MessageHandler, not a list. Only an e0000 reply is
				// merged, and without scrolling, so the reader stays near the top.
				MessageHandler handler = (MessageHandler) bundle.getSerializable("group_message");
				if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
					addChats(handler.data, false);
				}
			}
		} else if (action.equals("send_message_success")) {
			GroupsChat chat = bundle != null ? (GroupsChat) bundle.getSerializable("groups_chat") : null;
			if (chat == null) {
				return;
			}
			// The server copy goes through mergeChats, which removes the sending entry that has
			// the same local_id and no g_chat_id yet.
			if (code == 1048581) {
				List<GroupsChat> chats = new ArrayList<GroupsChat>();
				chats.add(chat);
				addChats(chats, true);
			} else {
				// 发送失败的消息等服务下次启动时重发
				chat.setStatus(STATUS_FAIL);
				mAdapter.notifyDataSetChanged();
			}
		} else if (action.equals("update_filechat_uploadpercent")) {
			// 上传进度在消息对象的 progress 里，重画即可
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 把本组的消息并进列表；toBottom 为 true 时滚到最后一条
	 */
	private void addChats(List<GroupsChat> chats, boolean toBottom) {
		// Null, empty, or with no message for this group: returns without redrawing or scrolling.
		if (chats == null || chats.size() <= 0) {
			return;
		}
		List<GroupsChat> mine = new ArrayList<GroupsChat>();
		for (GroupsChat chat : chats) {
			// A message with a null cg_id is dropped.
			if (chat != null && chat.getCg_id() != null && chat.getCg_id().intValue() == mGroupId) {
				mine.add(chat);
			}
		}
		if (mine.size() <= 0) {
			return;
		}
		mergeChats(mine);
		mAdapter.notifyDataSetChanged();
		if (toBottom) {
			scrollToBottom();
		}
	}

	/**
	 * 相同的消息换成新的：g_chat_id 相同(不为0)，或 g_chat_id 和 local_id 都相同；服务器回来的
	 * 自己的消息替换掉同一 local_id 的发送中的那条。按 g_chat_id 排序，还没有 g_chat_id 的本地消息在最后。
	 */
	private void mergeChats(List<GroupsChat> chats) {
		for (GroupsChat chat : chats) {
			int gChatId = intOf(chat.getG_chat_id());
			// Only messages with a server id can replace others. A local-only message is just put
			// in place or appended.
			if (gChatId != 0) {
				int localId = intOf(chat.getLocal_id());
				// Walks backwards so that removing index i does not skip the element after it.
				for (int i = mChats.size() - 1; i >= 0; i--) {
					GroupsChat old = mChats.get(i);
					// old != chat stops the very same object from removing itself, so indexOf
					// below still finds it and overwrites it in place.
					if (old != chat && (intOf(old.getG_chat_id()) == gChatId
							|| (localId != 0 && intOf(old.getG_chat_id()) == 0
							&& intOf(old.getLocal_id()) == localId))) {
						mChats.remove(i);
					}
				}
			}
			int index = mChats.indexOf(chat);
			if (index >= 0) {
				mChats.set(index, chat);
			} else {
				mChats.add(chat);
			}
		}
		// Example: ids 12, 0 and 10 sort as 10, 12, then the 0 one, because 0 maps to
		// Long.MAX_VALUE. Equal keys, such as two unsent messages, fall back to created_at
		// seconds.
		Collections.sort(mChats, new Comparator<GroupsChat>() {
			@Override
			public int compare(GroupsChat lhs, GroupsChat rhs) {
				long l = intOf(lhs.getG_chat_id()) == 0 ? Long.MAX_VALUE : intOf(lhs.getG_chat_id());
				long r = intOf(rhs.getG_chat_id()) == 0 ? Long.MAX_VALUE : intOf(rhs.getG_chat_id());
				if (l != r) {
					return l < r ? -1 : 1;
				}
				return intOf(lhs.getCreated_at()) - intOf(rhs.getCreated_at());
			}
		});
	}

	/**
	 * 取比列表里最早的还早的消息，结果由 CustomResponseListener 存库后广播 groupchat_message
	 */
	private void getOldMessages() {
		if (mLoadingOld) {
			return;
		}
		// Finds the smallest non-zero g_chat_id. For ids 0, 57 and 42 it picks 42, which is sent
		// as old.
		int minId = 0;
		for (GroupsChat chat : mChats) {
			int id = intOf(chat.getG_chat_id());
			if (id != 0 && (minId == 0 || id < minId)) {
				minId = id;
			}
		}
		// 还没有服务器的消息时，PollService 会取最新的
		if (minId == 0) {
			return;
		}
		// Set before sending, and cleared only when a groupchat_message broadcast arrives.
		mLoadingOld = true;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("cgroup_id", mGroupId + "");
		params.put("old", minId + "");
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/chats", params, ACTION_GET_OLD_MESSAGE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.tv_groupschat_send) {
			// Input that is only whitespace counts as empty after trim.
			String text = mInputView.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				ToastUtils.showShortToast(mCurrentActivity, R.string.groupschat_input_empty);
				return;
			}
			GroupsChat chat = createChat(GroupsChat.TYPE_TEXT);
			chat.setText(text);
			mInputView.setText("");
			// The queue and SendChatMessageService do the sending, and the local copy is shown at
			// once with the sending status.
			MessageQueueManager.getInstance().sendMessage(chat);
			showSendingChat(chat);
		} else if (id == R.id.iv_groupschat_photo) {
			Intent intent = new Intent(mCurrentActivity, MyLocalPhotosActivity.class);
			intent.putStringArrayListExtra("camera_already_has_photo", new ArrayList<String>());
			startActivityForResult(intent, REQUEST_CODE_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
			// The picker returns one Image under the image extra. Text is set to empty so the
			// message carries no caption.
			Image image = (Image) data.getSerializableExtra("image");
			if (image != null) {
				GroupsChat chat = createChat(GroupsChat.TYPE_IMAGE);
				chat.setText("");
				chat.image = image;
				chat.resetImage();
				// Image messages go through sendFileMessage. While the status is sending, the row
				// shows their upload percent.
				MessageQueueManager.getInstance().sendFileMessage(chat);
				showSendingChat(chat);
			}
		}
	}

	/**
	 * 本地发出的消息：local_id 取当前毫秒数，g_chat_id 为 0 直到服务器给出
	 */
	private GroupsChat createChat(int type) {
		GroupsChat chat = new GroupsChat();
		chat.setCg_id(mGroupId);
		chat.setType(type);
		chat.setSender(AppContext.getInstance().mAccountManager.getAPPAccount().getname());
		chat.setSender_id(AppContext.getInstance().mAccountManager.getUUid());
		chat.setAvatar_url(AppContext.getInstance().mAccountManager.getAPPAccount().getAvatar());
		// created_at is whole seconds, the unit the sort and the row time read.
		chat.setCreated_at((int) (System.currentTimeMillis() / 1000));
		// The millisecond clock is reduced modulo Integer.MAX_VALUE so it fits an int local_id.
		chat.setLocal_id((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
		chat.setStatus(STATUS_SENDING);
		chat.setClass_id(mGroupClassId);
		chat.setP2p(mGroupP2p);
		return chat;
	}

	private void showSendingChat(GroupsChat chat) {
		// 发送服务没在运行时(比如从通知打开)把它启动
		startService(new Intent(this, SendChatMessageService.class));
		// Appended without mergeChats, so it sits last right away. The next merge keeps it after
		// all server messages because its g_chat_id is 0.
		mChats.add(chat);
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
	}

	private void scrollToBottom() {
		// Skipped on an empty list, where getCount() - 1 would be -1.
		if (mAdapter.getCount() > 0) {
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	private static int intOf(Integer value) {
		return value != null ? value.intValue() : 0;
	}

	private boolean isMine(GroupsChat chat) {
		// A missing sender_id counts as another person's message, drawn on the left.
		return chat.getSender_id() != null
				&& chat.getSender_id().intValue() == AppContext.getInstance().mAccountManager.getUUid();
	}

	/**
	 * The handler is created while the activity is built, so it runs on the main thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private class IncomingMessageHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 推送来的消息，按组分好；只取本组的
			case WebSocketService.MSG_SET_GROUPSCHAT_DATA:
				Map<Integer, ArrayList<GroupsChat>> allPushDatas = (Map<Integer, ArrayList<GroupsChat>>) msg.getData()
						.getSerializable("groupschat_push_datas");
				if (allPushDatas != null) {
					// get returns null when the push has nothing for this group, and addChats
					// ignores null.
					addChats(allPushDatas.get(mGroupId), true);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * 告诉服务当前在本组聊天里：what 1 注册，2 注销，8 更新前台状态
	 */
	private void sendHelperToService(int what, boolean activityStatus) {
		// Needs both the bound flag and a connected messenger. A RemoteException from a dead
		// service is swallowed.
		if (mIsBound && mServiceMessenger != null) {
			try {
				WebSocketServiceHelper helper = new WebSocketServiceHelper();
				helper.activity = GroupsChatActivity.class.getSimpleName();
				helper.activityStatus = activityStatus;
				helper.groupId = mGroupId;
				Message msg = Message.obtain(null, what);
				// replyTo gives the service the messenger it pushes group messages to.
				msg.replyTo = mMessenger;
				Bundle data = new Bundle();
				data.putSerializable("websocketservice_helper", helper);
				msg.setData(data);
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mServiceMessenger = new Messenger(service);
		// Registration happens here because the service messenger only exists once the connection
		// is made.
		sendHelperToService(WebSocketService.MSG_REGISTER_GROUPSCHAT_CLIENT, true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the messenger stops sends until a reconnect, while mIsBound stays true.
		mServiceMessenger = null;
	}

	private void doBindService() {
		// Bound through the application context, so doUnbindService has to unbind through the same
		// context.
		getApplicationContext().bindService(new Intent(this, WebSocketService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// Unregister goes out before unbinding, while the messenger can still reach the
			// service.
			sendHelperToService(WebSocketService.MSG_UNREGISTER_GROUPSCHAT_CLIENT, false);
			getApplicationContext().unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * 别人的消息在左边，自己的在右边
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChats.size();
		}

		@Override
		public Object getItem(int position) {
			return mChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep left and right rows in separate recycle pools, so a reused view
			// always has the layout that isMine expects.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isMine(mChats.get(position)) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			GroupsChat chat = mChats.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mCurrentActivity).inflate(
						isMine(chat) ? R.layout.listitem_groupschat_right : R.layout.listitem_groupschat_left,
						parent, false);
				holder = new ViewHolder();
				holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_avatar);
				holder.mSender = (TextView) convertView.findViewById(R.id.tv_chat_sender);
				holder.mTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holder.mText = (TextView) convertView.findViewById(R.id.tv_chat_text);
				holder.mImage = (ImageView) convertView.findViewById(R.id.iv_chat_image);
				holder.mStatus = (TextView) convertView.findViewById(R.id.tv_chat_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The default avatar is set first, so a recycled row never shows the previous sender's
			// picture while the new one loads.
			holder.mAvatar.setImageResource(R.drawable.chat_icon_man);
			if (!TextUtils.isEmpty(chat.getAvatar_url())) {
				mImageLoader.get(chat.getAvatar_url(), holder.mAvatar);
			}
			holder.mSender.setText(chat.getSender());
			holder.mTime.setText(TimeUtils.TimeStempTODate(intOf(chat.getCreated_at()), "MM-dd HH:mm"));
			if (chat.getType() != null && chat.getType().intValue() == GroupsChat.TYPE_IMAGE) {
				holder.mText.setVisibility(View.GONE);
				holder.mImage.setVisibility(View.VISIBLE);
				// 本地有图片时显示本地的，否则取服务器地址
				if (chat.image != null && !TextUtils.isEmpty(chat.image.getLocalpath())) {
					AppContext.getInstance().mImageFetcher.loadImage(chat.image.getLocalpath(), holder.mImage,
							R.drawable.image_in_loading);
				} else if (chat.image != null && !TextUtils.isEmpty(chat.image.getUrl())) {
					mImageLoader.get(chat.image.getUrl(), holder.mImage);
				} else {
					holder.mImage.setImageResource(R.drawable.image_in_loading);
				}
			} else {
				holder.mImage.setVisibility(View.GONE);
				holder.mText.setVisibility(View.VISIBLE);
				holder.mText.setText(chat.getText());
			}
			// A null status is treated as 0, the server state, so only the filter alert can
			// appear.
			int status = chat.getStatus() != null ? chat.getStatus().intValue() : 0;
			if (status == STATUS_SENDING) {
				holder.mStatus.setVisibility(View.VISIBLE);
				if (chat.getType() != null && chat.getType().intValue() == GroupsChat.TYPE_IMAGE) {
					// progress holds the current upload percent, and each
					// update_filechat_uploadpercent broadcast redraws this text.
					holder.mStatus.setText(getString(R.string.groupschat_uploading, chat.progress.get()));
				} else {
					holder.mStatus.setText(R.string.groupschat_sending);
				}
			} else if (status == STATUS_FAIL) {
				holder.mStatus.setVisibility(View.VISIBLE);
				holder.mStatus.setText(R.string.groupschat_send_fail);
			} else if (chat.getFiltered() != null && chat.getFiltered() && !TextUtils.isEmpty(chat.getAlert())) {
				// 被服务器过滤的消息显示提示
				holder.mStatus.setVisibility(View.VISIBLE);
				holder.mStatus.setText(chat.getAlert());
			} else {
				// Hidden in the remaining case so a recycled row does not keep an old status.
				holder.mStatus.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView mAvatar;
			TextView mSender;
			TextView mTime;
			TextView mText;
			ImageView mImage;
			TextView mStatus;
		}
	}
}
