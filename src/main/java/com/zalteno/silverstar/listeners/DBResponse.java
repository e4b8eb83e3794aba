/*
 * These are the callbacks CartRepository posts on the main thread after a write.
 */
package com.zalteno.silverstar.listeners;

public interface DBResponse {
    void onSuccess(String message);

    void onError(String error);
}
