package com.selnolix.happybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoxActivityTest {
	BoxActivity activity;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(BoxActivity.class);
		settle();
	}

	/** Runs the looper and the game's background threads until the animations are over. */
	static void settle() {
		// 40 rounds of 10 ms real sleep and 100 ms of looper time: about 0.4 s real and 4 s on the
		// looper clock. Background threads get to post their work, and animations run to the end.
		for (int i = 0; i < 40; i++) {
			// An interrupt only cuts one sleep short; the loop goes on.
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** A real tap on the cell (row, col) of the board, confirmed as a single tap. */
	static void tap(View board, int unit, int row, int col) {
		long t = SystemClock.uptimeMillis();
		// The centre of the cell, e.g. col 3 with 45 px cells gives x = 3 * 45 + 22.5 = 157.5.
		float x = col * unit + unit / 2f, y = row * unit + unit / 2f;
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP follows DOWN by 40 ms, short enough for a tap. The settle after it runs out the wait
		// that confirms it as a single tap.
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	void tap(int row, int col) {
		tap(BoxActivity.gamearea, BoxActivity.gamearea.unit_width, row, col);
	}

	int boxes(int code) {
		int n = 0;
		for (byte[] row : GameArea.map_iv)
			for (byte cell : row)
				if (cell == code) n++;
		return n;
	}

	@Test
	public void startsOnFirstUnfinishedLevelAndDrawsIt() {
		assertEquals(1, BoxActivity.curtask);
		ViewGroup board = (ViewGroup) activity.findViewById(R.id.mainlayout);
		// The game area is the board's first child.
		assertSame(BoxActivity.gamearea, board.getChildAt(0));
		assertEquals(4, GameArea.map_iv[2][3]);
		// 45 px cells on the default screen.
		assertEquals(45, BoxActivity.gamearea.unit_width);
		assertTrue(BoxActivity.gamearea.getWidth() > 0);
		// the boy has slid from the board's middle to his start cell
		assertEquals(1, GameArea.initboyx);
		// His start column is 1, so his left margin is 1 * 45 = 45.
		assertEquals(45, ((RelativeLayout.LayoutParams) GameArea.boy.getLayoutParams()).leftMargin);
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")
	public void bigScreenCapsTheCellSize() {
		// On a big screen the cell size is capped at 100 px, so the seven-cell board is 700 px
		// wide.
		assertEquals(100, BoxActivity.gamearea.unit_width);
		assertEquals(700, BoxActivity.gamearea.getLayoutParams().width);
	}

	@Test
	public void tapOnFloorWalksShortestPath() {
		// From (1,1) to (3,5) the shortest path is 2 + 4 = 6 steps.
		tap(3, 5);
		assertEquals(3, GameArea.curboyx);
		assertEquals(5, GameArea.curboyy);
		assertEquals(6, GameArea.move_counter);
		assertEquals(GameArea.STANDING, BoxActivity.gamearea.status);
		tap(3, 5);   // his own cell: no step and nothing more to undo
		assertEquals(3, GameArea.curboyx);
		assertEquals(5, GameArea.curboyy);
		assertEquals(6, GameArea.move_counter);
		// Tapping his own cell adds no entry to backsteps.
		assertEquals(1, GameArea.backsteps.size());
	}

	@Test
	public void tapOnFarBoxWalksUpAndPushes() {
		// The boy walks to the box's left and pushes it one cell right, ending where the box was.
		tap(2, 3);
		assertEquals(4, GameArea.map_iv[2][4]);
		assertEquals(2, GameArea.map_iv[2][3]);
		assertEquals(2, GameArea.curboyx);
		assertEquals(3, GameArea.curboyy);
		assertEquals(1, GameArea.push_counter);
		assertSame(GameArea.iv[2][4], BoxActivity.gamearea.getChildAt(
				BoxActivity.gamearea.indexOfChild(GameArea.iv[2][4])));
		// Column 4 at 45 px gives 4 * 45 = 180.
		assertEquals(4 * 45, ((RelativeLayout.LayoutParams) GameArea.iv[2][4].getLayoutParams()).leftMargin);
	}

	@Test
	public void pushAgainstWallOrBoxDoesNothing() {
		tap(3, 3);
		tap(2, 3);   // from below: the box goes up to the wall
		assertEquals(4, GameArea.map_iv[1][3]);
		tap(1, 3);
		// The wall above keeps the box in place; the push counter stays at 1.
		assertEquals(4, GameArea.map_iv[1][3]);
		assertEquals(2, GameArea.curboyx);
		assertEquals(1, GameArea.push_counter);

		activity.initTask(3);
		activity.drawTask();
		settle();
		tap(3, 4);
		tap(3, 3);   // onto the goal below the other box
		tap(1, 2);
		tap(2, 2);   // down against that box
		assertEquals(4, GameArea.map_iv[2][2]);
		assertEquals(5, GameArea.map_iv[3][2]);
		assertEquals(1, GameArea.curboyx);
		assertEquals(GameArea.STANDING, BoxActivity.gamearea.status);
	}

	@Test
	public void backUndoesPushThenWalkAndHides() {
		tap(2, 3);
		assertEquals(View.VISIBLE, activity.backstepbutton.getVisibility());
		activity.backstepbutton.performClick();
		settle();
		assertEquals(4, GameArea.map_iv[2][3]);
		assertEquals(2, GameArea.map_iv[2][4]);
		assertEquals(2, GameArea.curboyy);
		// Undoing the push also takes it off the counter.
		assertEquals(0, GameArea.push_counter);
		activity.backstepbutton.performClick();
		settle();
		assertEquals(1, GameArea.curboyx);
		assertEquals(1, GameArea.curboyy);
		assertEquals(0, GameArea.move_counter);
		// With nothing left to undo, the back button hides.
		assertEquals(View.INVISIBLE, activity.backstepbutton.getVisibility());
		tap(1, 4);
		// After undoing, tapping the box's old row walks only and leaves the box where it is.
		assertEquals(4, GameArea.map_iv[2][3]);
	}

	@Test
	public void lastBoxOnGoalFinishesAndGoesOn() {
		activity.initTask(2);
		activity.drawTask();
		settle();
		tap(2, 2);   // one box on its goal's row is not a finished level
		// No dialog shows while a box is still off its goal.
		assertNull(ShadowDialog.getLatestDialog());
		activity.initTask(1);
		activity.drawTask();
		settle();
		tap(2, 3);
		tap(2, 4);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Without a stored Weibo token the share button is hidden.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertTrue(BoxActivity.param.isTaskFinished(1));
		assertFalse(BoxActivity.param.isTaskFinished(2));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2, BoxActivity.curtask);
		assertEquals(4, GameArea.map_iv[3][4]);

		// The finished level is saved, so a new activity starts at level 2. BoxActivity.main then
		// points to the newest activity.
		BoxActivity restarted = Robolectric.setupActivity(BoxActivity.class);
		settle();
		assertEquals(2, BoxActivity.curtask);
		assertSame(restarted, BoxActivity.main);
	}

	@Test
	public void lastLevelFinishedStartsItAfresh() {
		activity.initTask(3);
		activity.drawTask();
		settle();
		tap(2, 2);
		tap(2, 3);
		tap(3, 4);
		tap(3, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// After the last level, the same level starts again from its first position.
		assertEquals(3, BoxActivity.curtask);
		assertEquals(1, GameArea.curboyx);
		assertEquals(1, GameArea.curboyy);
		assertTrue(GameArea.backsteps.isEmpty());
		assertEquals(View.INVISIBLE, activity.backstepbutton.getVisibility());
		assertEquals(4, GameArea.map_iv[3][3]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void finishSharesBoardPictureThroughWeibo() throws Exception {
		// A token valid for another hour (3,600,000 ms), stored before the activity is created,
		// makes sharing available.
		RuntimeEnvironment.getApplication().getSharedPreferences("happybox", 0).edit()
				.putString("sina_accesstoken", "token-1")
				.putLong("sina_expires_in", System.currentTimeMillis() + 3600000).commit();
		activity = Robolectric.setupActivity(BoxActivity.class);
		settle();
		tap(2, 3);
		tap(2, 4);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Gives the background save and share time to run before settling.
		Thread.sleep(300);
		settle();
		byte[] jpeg = Files.readAllBytes(new File(GameArea.getImagePath(), "1.jpg").toPath());
		// Every JPEG file starts with the bytes FF D8.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals("图片分享成功!", ShadowToast.getTextOfLatestToast());
		// Sharing also goes on to the next level.
		assertEquals(2, BoxActivity.curtask);
	}
}
