// Stand-in for codebutler's android-websockets WebSocketClient (not served by any registry): a small working
// replacement that hands on to the served org.java-websocket library, keeping the API the app uses (its
// Listener, extra headers, connect again after a drop, disconnect reported as "Socket closed").
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.SocketException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There are no send methods here, unlike the real client, which has send(String) and send(byte[]);
 * messages only come in.
 */
public class WebSocketClient {

    public interface Listener {

        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI mURI;
    private final Listener mListener;
    private final List<BasicNameValuePair> mExtraHeaders;

    /** The connection of the current attempt; a new one is made for each connect. */
    private Connection mConnection;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        mURI = uri;
        mListener = listener;
        mExtraHeaders = extraHeaders;
    }

    /**
     * Opens the connection on its own thread. Does nothing while an attempt is still running.
     */
    public synchronized void connect() {
        if (mConnection != null && !mConnection.mFinished) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        if (mExtraHeaders != null) {
            for (BasicNameValuePair pair : mExtraHeaders) {
                headers.put(pair.getName(), pair.getValue());
            }
        }
        mConnection = new Connection(headers);
        mConnection.connect();
    }

    /**
     * Closes the connection; the listener hears onError with "Socket closed".
     */
    public synchronized void disconnect() {
        if (mConnection != null && !mConnection.mFinished) {
            mConnection.mClosedByUs = true;
            mConnection.close();
        }
    }

    public synchronized boolean isConnected() {
        return mConnection != null && mConnection.isOpen();
    }

    private class Connection extends org.java_websocket.client.WebSocketClient {

        volatile boolean mFinished;
        volatile boolean mClosedByUs;
        private volatile boolean mErrorReported;

        Connection(Map<String, String> headers) {
            super(mURI, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mListener.onConnect();
        }

        @Override
        public void onMessage(String message) {
            mListener.onMessage(message);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            mListener.onMessage(data);
        }

        @Override
        public void onError(Exception ex) {
            if (mClosedByUs) {
                return;
            }
            mErrorReported = true;
            mListener.onError(ex);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            mFinished = true;
            if (mClosedByUs) {
                mListener.onError(new SocketException("Socket closed"));
            } else if (!mErrorReported) {
                // A failure was already reported through onError; only a plain close is a disconnect.
                mListener.onDisconnect(code, reason);
            }
        }
    }
}
