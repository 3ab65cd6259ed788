package com.syvodor.push.bean;

import android.content.BroadcastReceiver;
import android.content.Context;

/** A receiver to register: its context, the receiver and the action it listens for. */
public class RegistBroastBean {
	private final Context context;
	private final BroadcastReceiver receiver;
	private final String action;

	public RegistBroastBean(Context context, BroadcastReceiver receiver, String action) {
		this.context = context;
		this.receiver = receiver;
		this.action = action;
	}

	public Context getContext() {
		return context;
	}

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	public String getAction() {
		return action;
	}
}
