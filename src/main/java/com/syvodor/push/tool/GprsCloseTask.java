package com.syvodor.push.tool;

/** Switches mobile data off. */
final class GprsCloseTask implements Runnable {
	private GprsController controller;

	GprsCloseTask(GprsController controller) {
		this.controller = controller;
	}

	public final void run() {
		controller.dataEnabled = false;
		GprsController.setMobileDataEnabled(controller, false);
	}
}
