/*
 * Callbacks that report either a result or an error for a command string.
 */
package com.pelvaro.remote.listener;

public interface ISocketListener {
  void onResult (String cmd, String result);
  void onError (String cmd, String error);
}
