/*
 * Stand-in for the Umeng update SDK's listener (the SDK is not on any served registry).
 * Status codes: 0 update available, 1 none, 2 no Wi-Fi, 3 time-out.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
