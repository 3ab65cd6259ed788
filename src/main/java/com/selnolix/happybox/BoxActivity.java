package com.selnolix.happybox;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miverix.UserAction;
import com.syvodor.push.exception.PushException;
import com.syvodor.push.tool.PushManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The game's start: opens on the first unfinished level and plays it in a GameArea, or plays the
 * level's answer in an AnswerArea from the options menu.
 */
public class BoxActivity extends Activity {

	static BoxActivity main = null;
	static GameArea gamearea = null;
	static AnswerArea answerarea = null;
	static int curtask = 0;
	static BoxParam param = null;

	Handler handler = new Handler();
	ImageView backstepbutton;
	ImageView pausebutton;
	ImageView playbutton;
	ImageView stopbutton;
	RelativeLayout mainlayout;

	int height;
	int game_width;
	int game_height;

	/** Each level as the lines of its block in assets/tasks.txt: boy cell, answer, map rows. */
	Vector<String[]> tasks = new Vector<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;
		answerarea = null;
		setContentView(R.layout.main);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		param = new BoxParam(this);
		loadTasks();
		UserAction.getManager(this);
		try {
			PushManager.getInstance().connect(this);
		} catch (PushException e) {
			Log.w("BoxActivity", "push: " + e.getMessage());
		}

		RelativeLayout root = (RelativeLayout) mainlayout.getParent();
		backstepbutton = addButton(root, R.drawable.back, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		stopbutton = addButton(root, R.drawable.stop, RelativeLayout.ALIGN_PARENT_LEFT, 0);
		pausebutton = addButton(root, R.drawable.pause, RelativeLayout.RIGHT_OF, stopbutton.getId());
		playbutton = addButton(root, R.drawable.play, RelativeLayout.RIGHT_OF, stopbutton.getId());

		backstepbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (answerarea == null)
					gamearea.backStep();
				else if (answerPaused())
					answerarea.playAnswerBackStep();
			}
		});
		findViewById(R.id.Image_touchlistener).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (answerarea != null && answerPaused()
						&& AnswerArea.curanswerstep < AnswerArea.answer.length)
					answerarea.playAnswerStep();
			}
		});
		pausebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				answerarea.runflag = AnswerArea.STOP;
				showAnswerButtons();
			}
		});
		playbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (answerPaused()) {
					answerarea.runflag = AnswerArea.GO;
					showAnswerButtons();
					answerarea.playAnswer();
				}
			}
		});
		stopbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				answerarea.runflag = AnswerArea.STOP;
				answerarea = null;
				initTask(curtask);
				drawTask();
			}
		});

		int task = 1;
		while (param.isTaskFinished(task) && task < tasks.size())
			task++;
		initTask(task);
		drawTask();
	}

	ImageView addButton(RelativeLayout root, int drawable, int rule, int anchor) {
		ImageView button = new ImageView(this);
		button.setId(View.generateViewId());
		button.setImageResource(drawable);
		button.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(rule, anchor == 0 ? RelativeLayout.TRUE : anchor);
		root.addView(button, lp);
		return button;
	}

	void loadTasks() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("tasks.txt")));
			Vector<String> block = new Vector<String>();
			for (String line = ""; line != null; ) {
				line = in.readLine();
				if (line != null && line.trim().length() > 0) {
					if (!line.startsWith("#"))
						block.add(line.trim());
				} else if (block.size() > 0) {
					tasks.add(block.toArray(new String[0]));
					block.clear();
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static byte[][] readMap(String[] task) {
		byte[][] map = new byte[task.length - 2][];
		for (int i = 0; i < map.length; i++) {
			map[i] = new byte[task[i + 2].length()];
			for (int j = 0; j < map[i].length; j++)
				map[i][j] = (byte) (task[i + 2].charAt(j) - '0');
		}
		return map;
	}

	/** Loads level n for GameArea and starts it afresh; for a level the file lacks, the current one. */
	void initTask(int n) {
		if (n < 1 || n > tasks.size())
			n = curtask;
		curtask = n;
		String[] task = tasks.get(n - 1);
		String[] boy = task[0].split(" ");
		GameArea.map_iv = readMap(task);
		GameArea.curboyx = GameArea.initboyx = Integer.parseInt(boy[0]);
		GameArea.curboyy = GameArea.initboyy = Integer.parseInt(boy[1]);
		GameArea.backsteps.clear();
		backstepbutton.setVisibility(View.INVISIBLE);
		GameArea.push_counter = 0;
		GameArea.move_counter = 0;
	}

	void drawTask() {
		setUiParam();
		gamearea = new GameArea(this, game_width, game_height);
		int width = game_width;
		setUiParam();   // the activity's first board: now its cell size can be capped
		if (game_width != width)
			gamearea.reset(game_width, game_height);
		mainlayout.removeAllViews();
		mainlayout.addView(gamearea, new RelativeLayout.LayoutParams(game_width, game_height));
		showAnswerButtons();
	}

	/** Measures the screen and sizes the board to whole cells, capped by GameArea's largest cell. */
	void setUiParam() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		height = dm.heightPixels;
		int bar = (int) (48 * dm.density);
		int unit = Math.min(dm.widthPixels / GameArea.map_iv[0].length,
				(height - 3 * bar) / GameArea.map_iv.length);
		if (gamearea != null)
			unit = Math.min(unit, gamearea.getMaxUnitWidth());
		game_width = unit * GameArea.map_iv[0].length;
		game_height = unit * GameArea.map_iv.length;
	}

	void setAnswerLayoutParam() {
		mainlayout.removeAllViews();
		mainlayout.addView(answerarea, new RelativeLayout.LayoutParams(game_width, game_height));
	}

	void startAnswer() {
		String[] task = tasks.get(curtask - 1);
		String[] boy = task[0].split(" ");
		String[] steps = task[1].split(" ");
		AnswerArea.map_iv = readMap(task);
		AnswerArea.curboyx = AnswerArea.initboyx = Integer.parseInt(boy[0]);
		AnswerArea.curboyy = AnswerArea.initboyy = Integer.parseInt(boy[1]);
		AnswerArea.answer = new byte[steps.length];
		for (int i = 0; i < steps.length; i++)
			AnswerArea.answer[i] = (byte) Integer.parseInt(steps[i]);
		setUiParam();
		answerarea = new AnswerArea(this, game_width, game_height);
		setAnswerLayoutParam();
		showAnswerButtons();
		answerarea.startPlayAnswer();
	}

	/** True while the answer is stopped and its last step has finished moving. */
	boolean answerPaused() {
		Animation step = AnswerArea.boy.getAnimation();
		return answerarea.runflag != AnswerArea.GO && (step == null || step.hasEnded());
	}

	/** Stop shows during the answer, pause while it plays, play and back while it is paused. */
	void showAnswerButtons() {
		boolean paused = answerarea != null && answerarea.runflag != AnswerArea.GO;
		stopbutton.setVisibility(answerarea != null ? View.VISIBLE : View.INVISIBLE);
		pausebutton.setVisibility(answerarea != null && !paused ? View.VISIBLE : View.INVISIBLE);
		playbutton.setVisibility(paused ? View.VISIBLE : View.INVISIBLE);
		if (answerarea != null)
			backstepbutton.setVisibility(paused ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.string.menu_play_answer, 0, R.string.menu_play_answer);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.menu_play_answer && answerarea == null) {
			startAnswer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (answerarea != null) {
			boolean paused = answerarea.runflag == AnswerArea.STOP;
			answerarea.runflag = AnswerArea.STOP_FOR_RESET;
			if (paused)
				answerarea.playAnswer();
			showAnswerButtons();
		} else {
			setUiParam();
			gamearea.setLayoutParams(new RelativeLayout.LayoutParams(game_width, game_height));
			gamearea.reset(game_width, game_height);
		}
	}
}
