/*
 * Single-method callback through which a parsed ServerResponse is delivered.
 */
package com.selrelix.syamekon.network;

/**
 * Receives the parsed reply of an ApiClient request.
 */
public interface ResultCallback {

    void onResult(ServerResponse response);
}
