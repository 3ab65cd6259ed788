package com.syvodor.push.tool;

/** Switches mobile data on. */
final class GprsOpenTask implements Runnable {
	private GprsController controller;

	GprsOpenTask(GprsController controller) {
		this.controller = controller;
	}

	public final void run() {
		controller.dataEnabled = true;
		GprsController.setMobileDataEnabled(controller, true);
	}
}
