package com.syvodor.push.bean;

import android.content.Context;
import android.os.Bundle;

/** A broadcast to send: its context, extras and action. */
public class ReceiverPayload {
	private final Context context;
	private final Bundle extras;
	private final String target;

	public ReceiverPayload(Context context, Bundle extras, String target) {
		this.context = context;
		this.extras = extras;
		this.target = target;
	}

	public Context getContext() {
		return context;
	}

	public Bundle getExtras() {
		return extras;
	}

	public String getTarget() {
		return target;
	}
}
