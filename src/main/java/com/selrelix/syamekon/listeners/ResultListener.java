package com.selrelix.syamekon.listeners;

/**
 * Callback that receives a result string and a number.
 */
public interface ResultListener {
	/**
	 * Implementations receive the picked sticker's file name first and a flag (1 on a pick) second.
	 */
	void onResult(String id, int flag);
}
