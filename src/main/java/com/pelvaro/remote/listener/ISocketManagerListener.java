/*
 * Callbacks for socket messages, socket errors and a completed connection.
 */
package com.pelvaro.remote.listener;

public interface ISocketManagerListener {
  void onSocketResult (String msg);
  void onSocketError (String msg);
  void onSocketConnect ();
}
