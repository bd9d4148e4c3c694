/*
 * Runs one request on an open socket in the background: the key goes out as a text line, and one
 * reply is read with readUTF, a two-byte length followed by modified UTF-8. The trimmed reply goes
 * to the listener's onResult on the main thread. getKey lets the caller compare a new key with the
 * one in flight. A failed read or write closes the socket before the failure is reported.
 */
package com.pelvaro.remote.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.pelvaro.remote.listener.ISocketListener;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketAsyncTask extends AsyncTask<String, Void, String> {

    private Socket socket;
    private ISocketListener listener;
    /**
     * Set on the background thread when the request starts; null until then or if no key was
     * given.
     */
    private String key;

    public String getKey() {
        return key;
    }

    /**
     * Without a listener, replies are only returned and failures only printed.
     */
    public SocketAsyncTask(Socket s) {
        socket = s;
    }

    public SocketAsyncTask(Socket s, ISocketListener l) {
        socket = s;
        listener = l;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        try {
            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
            DataInputStream inputStream = new DataInputStream(socket.getInputStream());

            // With a null key nothing is written; the task only waits for a reply.
            if (params[0] != null) {
                key = params[0];
                // Auto-flush is on, so println writes the key and the system line separator at
                // once.
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream)), true);
                out.println(key);
            }

            // Blocks until a reply comes or the socket's read timeout ends it.
            result = inputStream.readUTF();

        } catch (final UnknownHostException e) {
            // Failures go to onResult, with the exception message as the result, on the main
            // thread like the results of onPostExecute.
            cancel(true);

            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() { listener.onResult(key, e.getMessage()); }
                });
            } else {
                e.printStackTrace();
            }

        } catch (final IOException e) {
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so each
            // failure is reported once, through the posted onResult.
            cancel(true);
            // A connection that failed a write or read is closed, so that the next request opens a
            // new one instead of using it again.
            try {
                socket.close();
            } catch (IOException closing) {
                closing.printStackTrace();
            }

            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() { listener.onResult(key, e.getMessage()); }
                });
            } else {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (listener != null) {
            // trim removes the whitespace around the reply before it is passed on.
            listener.onResult(key, result.trim());
        }
    }
}
