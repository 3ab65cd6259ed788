package com.syvodor.push.tool;

/** Runs the controller's task for each screen event on its handler. */
final class ScreenStateHandler implements ScreenListener {
	private GprsController controller;

	ScreenStateHandler(GprsController controller) {
		this.controller = controller;
	}

	public final void onScreenOn() {
		controller.handler.post(controller.screenOnTask);
	}

	public final void onScreenOff() {
		controller.handler.post(controller.screenOffTask);
	}
}
