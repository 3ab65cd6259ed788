package com.syvodor.push.tool;

/** Told when the network comes or goes. */
public interface NetworkListener {
	void onNetworkChanged(boolean available);
}
