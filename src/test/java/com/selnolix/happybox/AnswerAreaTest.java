package com.selnolix.happybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnswerAreaTest {
	ActivityController<BoxActivity> controller;
	BoxActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(BoxActivity.class).setup();
		activity = controller.get();
		BoxActivityTest.settle();
	}

	void playAnswer(int task) {
		// drawTask runs before the menu click so the answer starts from a fresh board.
		activity.initTask(task);
		activity.drawTask();
		shadowOf(activity).clickMenuItem(R.string.menu_play_answer);
	}

	/** Settles until the answer's end dialog shows, and gives it back. */
	AlertDialog waitForEnd() {
		// Up to 30 settles, about 12 s of real time.
		for (int i = 0; i < 30; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
				return (AlertDialog) dialog;
			BoxActivityTest.settle();
		}
		fail("the answer did not end");
		// Never reached, because fail throws; the return only satisfies the compiler.
		return null;
	}

	/** Pauses the answer before its first step and waits for the step's start. */
	void pauseAtStart(int task) {
		playAnswer(task);
		activity.pausebutton.performClick();
		BoxActivityTest.settle();
	}

	void stepForward() {
		activity.findViewById(R.id.Image_touchlistener).performClick();
		BoxActivityTest.settle();
	}

	/**
	 * Any cell still coded 3 or 4 means the level is not solved.
	 */
	static boolean solved(byte[][] map) {
		for (byte[] row : map)
			for (byte cell : row)
				if (cell == 3 || cell == 4) return false;
		return true;
	}

	static byte[][] copy(byte[][] map) {
		// Rows are cloned one by one, so later moves cannot change the snapshot.
		byte[][] copy = new byte[map.length][];
		for (int i = 0; i < map.length; i++) copy[i] = map[i].clone();
		return copy;
	}

	@Test
	public void menuPlaysAnswerToTheEndAndReturnsToLevel() {
		playAnswer(1);
		assertSame(BoxActivity.answerarea, activity.mainlayout.getChildAt(0));
		AlertDialog dialog = waitForEnd();
		assertTrue(solved(AnswerArea.map_iv));
		assertEquals(2, AnswerArea.curboyx);
		assertEquals(4, AnswerArea.curboyy);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BoxActivityTest.settle();
		// Closing the end dialog drops the answer area and puts the game area back. Watching an
		// answer does not mark the level finished.
		assertNull(BoxActivity.answerarea);
		assertSame(BoxActivity.gamearea, activity.mainlayout.getChildAt(0));
		assertEquals(4, GameArea.map_iv[2][3]);
		assertFalse(BoxActivity.param.isTaskFinished(1));
	}

	@Test
	public void everyShippedAnswerSolvesItsLevel() {
		// Levels are numbered from 1, so tasks.size() is the last one. Level 1 is covered by the
		// test above.
		for (int task = 2; task <= activity.tasks.size(); task++) {
			playAnswer(task);
			waitForEnd().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue("level " + task, solved(AnswerArea.map_iv));
		}
	}

	@Test
	public void pauseHoldsBetweenStepsAndPlayGoesOn() {
		pauseAtStart(2);
		BoxActivityTest.settle();
		assertEquals(0, AnswerArea.curanswerstep);
		assertEquals(4, AnswerArea.map_iv[2][2]);
		stepForward();
		assertEquals(1, AnswerArea.curanswerstep);
		// A further settle does not advance the answer while it is paused.
		BoxActivityTest.settle();
		assertEquals(1, AnswerArea.curanswerstep);
		activity.playbutton.performClick();
		waitForEnd();
		assertTrue(solved(AnswerArea.map_iv));
	}

	@Test
	public void stepForwardThenBackLeavesBoardAsItWas() {
		pauseAtStart(2);
		byte[][] map = copy(AnswerArea.map_iv);
		stepForward();
		stepForward();
		assertEquals(3, AnswerArea.curanswerstep);
		assertEquals(4, AnswerArea.map_iv[1][2]);
		assertEquals(1, AnswerArea.curboyx);
		assertEquals(3, AnswerArea.curboyy);
		activity.backstepbutton.performClick();
		BoxActivityTest.settle();
		activity.backstepbutton.performClick();
		BoxActivityTest.settle();
		// Two back clicks return to step 0, and to the same board and boy cell as before stepping.
		assertEquals(0, AnswerArea.curanswerstep);
		assertTrue(Arrays.deepEquals(map, AnswerArea.map_iv));
		assertEquals(3, AnswerArea.curboyx);
		assertEquals(2, AnswerArea.curboyy);
	}

	void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange(activity.getResources().getConfiguration());
		BoxActivityTest.settle();
		// Settled twice so the rebuild after the configuration change has finished before the
		// checks.
		BoxActivityTest.settle();
		assertEquals(AnswerArea.STOP, BoxActivity.answerarea.runflag);
		assertEquals(activity.game_width, BoxActivity.answerarea.getLayoutParams().width);
		// The board is seven cells wide and fills game_width exactly.
		assertEquals(BoxActivity.answerarea.unit_width * 7, activity.game_width);
	}

	@Test
	public void rotationDuringAnswerRebuildsBoardThatGoesOn() {
		playAnswer(2);
		int width = activity.game_width;
		rotate("+land");   // while it plays: the next step re-measures and stops
		assertTrue(activity.game_width != width);
		// A rotation while playing leaves the answer at step 0.
		assertEquals(0, AnswerArea.curanswerstep);
		stepForward();
		rotate("+port");   // while it is paused: at once
		assertEquals(width, activity.game_width);
		// The rebuilt board keeps both boxes, in the same order.
		assertEquals(2, BoxActivity.answerarea.boxposition.size());
		assertEquals(1, BoxActivity.answerarea.boxposition.get(0).x);
		activity.playbutton.performClick();
		waitForEnd();
		assertTrue(solved(AnswerArea.map_iv));
	}
}
