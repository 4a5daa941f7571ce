/*
 * Holds outgoing chat messages in four unbounded FIFO deques: a send queue and a retry queue for
 * text, and the same pair for files. Senders append with putLast, which does not block here
 * because the deques have no capacity limit. The consumer reads the head with a peek method and
 * removes it with removeFirst or removeFirstFile only after handling it, so an unsent item stays
 * at the head or can be moved to a retry queue. Retry queues are drained by poll-style getters
 * that return null when empty.
 */
package com.syvitia.android.manager;

import com.syvitia.android.db.common.GroupsChat;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**</br>
 * ClassName: MessageQueueManager <br/>
 * 消息发送队列
 */
public class MessageQueueManager {
	private BlockingDeque<GroupsChat> chatQue = null;
	private BlockingDeque<GroupsChat> retryQue = null;
	
	private BlockingDeque<GroupsChat> fileQue = null;
	private BlockingDeque<GroupsChat> fileRetryQue = null;
	
	public static MessageQueueManager instance = null;

	private MessageQueueManager() {
		
		chatQue = new LinkedBlockingDeque<GroupsChat>();
		retryQue = new LinkedBlockingDeque<GroupsChat>();
		
		fileQue = new LinkedBlockingDeque<GroupsChat>();
		fileRetryQue = new LinkedBlockingDeque<GroupsChat>();
	}

	public static MessageQueueManager getInstance() {
		if (instance == null) {
			instance = new MessageQueueManager();
		}
		return instance;
	}


	public void sendMessage(GroupsChat chats) {
		try {
			// A null queue or message is dropped without error.
			if(chatQue!=null && chats!=null){
				chatQue.putLast(chats);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public boolean isMessageQueueNull() {
		return chatQue == null || chatQue.size() <= 0;
	}

	public GroupsChat getMessage() {
		return (chatQue != null && chatQue.size() > 0) ? (chatQue.peekFirst())
				: (null);
	}
	
	public GroupsChat get() {
		return (chatQue != null && chatQue.size() > 0) ? (chatQue.peekFirst())
				: (null);
	}

	public void removeFirst() {
		// Removes the item getMessage last returned; it does nothing on an empty queue.
		chatQue.pollFirst();
	}
	
	public void putRetryMessageQueue(GroupsChat message) {
		try {
			// message must not be null, since LinkedBlockingDeque rejects null elements.
			retryQue.putLast(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void sendFileMessage(GroupsChat chats) {
		try {
			if(fileQue!=null && chats!=null){
				fileQue.putLast(chats);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public GroupsChat getFileMessage() {
		return (fileQue != null && fileQue.size() > 0) ? (fileQue.peekFirst())
				: (null);
	}
	
	public boolean isFileQueueNull() {
		return fileQue == null || fileQue.size() <= 0;
	}
	
	public void removeFirstFile() {
		fileQue.pollFirst();
	}
	
	public void putRetryFileQueue(GroupsChat message) {
		try {
			fileRetryQue.putLast(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	public GroupsChat getRetryFile(){
		return (fileRetryQue.pollFirst());
	}
	
	public GroupsChat getRetryMessage(){
		return (retryQue.pollFirst());
	}
	
	public boolean isFileRetryQueueNull(){
		return fileRetryQue == null || fileRetryQue.size() <= 0;
	}

	public boolean isMessageRetryQueueNull() {
		return retryQue == null || retryQue.size() <= 0;
	}
}
