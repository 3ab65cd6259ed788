/*
 * Draws a box-pushing puzzle board from the shared cell grid map_iv and turns taps on its cells
 * into animated walks, pushes and undos. drawBox builds a layer of tile views, a layer of box
 * views and the boy's view; taps on floor, goal and box cells ask the breadth-first moveTo for a
 * route, then move or back chain one TranslateAnimation per straight leg, with each animation's
 * end starting the next. pushBox and pollBox move a box one cell and rewrite map_iv, while
 * backsteps records walk starts and pushes so backStep can replay them in reverse. The status
 * field serialises all of this: taps and undos are accepted only while it is STANDING, and
 * returning to STANDING re-anchors the boy's layout. After each push, dealFinish checks for a
 * solved board and offers the next level or a Weibo share.
 */
package com.selnolix.happybox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * Most game state is static, so every instance and the activity share one board, one boy position,
 * one undo stack and one set of counters.
 */
class GameArea extends RelativeLayout {

	static BoxActivity main = null;
	/**
	 * Cell (row, column) where the boy's layout params currently place his view; every
	 * TranslateAnimation offset is measured from here, and it is set to curboyx/curboyy after a
	 * mid-route leg or by MoveBoyTask.
	 */
	public static int initboyx;
	public static int initboyy;
	/**
	 * Logical cell of the boy, x being the row and y the column; it can differ from
	 * initboyx/initboyy between the end of a leg and the re-anchoring done by MoveBoyTask.
	 */
	public static int curboyx;
	public static int curboyy;

	public static final String API_SERVER = "https://api.weibo.com/2";
	
	public static ImageView boy = null;
	
	/**
	 * Box views indexed by the cell they currently sit on; pushBox and pollBox move the reference
	 * to the new cell and null the old one, while backgroundiv holds the tile views, which never
	 * move.
	 */
	static ImageView[][] iv = null;
	static ImageView[][] backgroundiv = null;
	/**
	 * Cell codes: 0 empty (no view), 1 wall, 2 floor, 3 goal, 4 box on floor, 5 box on goal;
	 * adding or subtracting 2 moves a box onto or off a cell, e.g. goal 3 + 2 = 5, and rows are
	 * indexed first.
	 */
	public static byte[][] map_iv = null;	

	/**
	 * Indexed by cell code 0 to 5 and filled by initDrawable; codes 0 and 1 share the wall image.
	 */
	public static Drawable[] boxbox = new Drawable[6];

	int width;
	int height;
	
	/**
	 * Also the frame time of the walking animations; a straight 3-cell leg lasts 3 × 160 = 480 ms.
	 */
	public static int moveinterval = 160;  //每米秒数
	public static int interval = 150;  // 动画间隔
	public static int boyinterval = 800; // 闲置动画间隔
	

	/**
	 * Side of one square cell in pixels, recomputed by reset so that the whole grid fits.
	 */
	int unit_width = 50;
	int old_unit_width = 0;
	boolean iszoomed = false;
	
	RelativeLayout.LayoutParams boyparam;
	

	/**
	 * Only STANDING accepts input; moveTo sets THINKING while routing, move and back set MOVING,
	 * and pushBox and pollBox set PUSHING.
	 */
	int status = STANDING;
	public static final int STANDING = 1;
	public static final int MOVING = 2;
	public static final int PUSHING = 3;
	public static final int THINKING = 4;
	/**
	 * Push directions, stored as the first element of a push record in backsteps.
	 */
	public static final int UP = 101;
	public static final int DOWN = 102;
	public static final int LEFT = 103;
	public static final int RIGHT = 104;
	
	/**
	 * Boy's anchored cell when a tap-driven walk begins; it is pushed onto backsteps so that undo
	 * can walk him back there.
	 */
	public int startmoveboyx;
	public int startmoveboyy;

	AnimationDrawable boyanimation = null;
	
	/**
	 * Element k belongs to the box view whose id is k; MoveBoxTask updates it after a push, and
	 * pushBox and pollBox measure animation offsets from it.
	 */
	Vector<Point> boxposition = new Vector<Point>();   //全部的箱子位置
	
	/**
	 * Grid coordinate narrowed to byte, so rows or columns above 127 would wrap; x is the row and
	 * y the column.
	 */
	class Point {
		public byte x = 0;
		public byte y = 0;
		public Point(int x, int y) {
			this.x = (byte) x;
			this.y = (byte) y;
		}
	}
	
	/**
	 * Undo history: a two-element {row, column} entry is the start of a walk, and a three-element
	 * {direction, row, column} entry is a push made from that cell; a push is recorded after the
	 * walk that led to it, so undo pulls the box back before retracing the walk.
	 */
	public static Stack<int[]> backsteps = new Stack<int[]>();
	/**
	 * Counts of pushes and of walked cells; pushBox/pollBox and move/back adjust them in opposite
	 * directions, so an undo cancels its step.
	 */
	public static int push_counter = 0;
	public static int move_counter = 0;
	
	/**
	 * map_iv must already hold the level, because reset sizes its arrays from it; initDrawable
	 * runs first because drawBox reads boxbox.
	 */
	public GameArea(BoxActivity activity, int width, int height) {
	    super(activity);

		main = activity;
		
	    initDrawable();
		
	    reset(width, height);
	}
	
	/**
	 * Rebuilds every child view for the current map_iv; boxposition is cleared first because
	 * drawBox appends to it and box ids index into it.
	 */
	public void reset(int width, int height) {
		this.removeAllViews();
		boxposition.removeAllElements();
		this.width = width;
		this.height = height;
		iv = new ImageView[map_iv.length][map_iv[0].length];
		backgroundiv = new ImageView[map_iv.length][map_iv[0].length];
		
		// Cells stay square, so the side is the smaller of the per-column and per-row fits: a
		// 480×600 area with 10 columns and 12 rows gives min(48, 50) = 48 px.
		unit_width = width / map_iv[0].length;
		if(unit_width > (height / map_iv.length))
			unit_width = height / map_iv.length;
	
		drawBox();
		setLongClickable(true);
		
	}
	
	/**
	 * Adds children in three passes so that later ones draw on top: tiles for every non-empty
	 * cell, then boxes, then the boy. Each walkable tile and each box gets a tap listener that
	 * routes the boy there.
	 */
	void drawBox() {
		byte xpos = 0;
		byte ypos = 0;
		
		int i = 0;
		int j = 0;
		int bi = 0;
		
		for(i = 0; i < map_iv.length; i++) {
			for(j = 0; j < map_iv[0].length; j++) {
				
				int drawableid;
				
				if(map_iv[i][j] > 3) {        // 箱子格的底图: 5 -> 3 目标点, 4 -> 2 地板
					drawableid = map_iv[i][j] - 2;
				}else if(map_iv[i][j] > 0){					
					drawableid = map_iv[i][j];
				}else {
					continue;
				}   

				
				
				xpos = (byte) i;
				ypos = (byte) j;
				backgroundiv[i][j] = new ImageView(main);
				
				backgroundiv[i][j].setTag(getDrawable(drawableid));
				backgroundiv[i][j].setImageDrawable((Drawable)backgroundiv[i][j].getTag());
				// Being long-clickable makes the view's own touch handling claim ACTION_DOWN when
				// the gesture listener returns false, so the rest of the gesture still reaches the
				// GestureDetector.
				backgroundiv[i][j].setLongClickable(true);
				// Decoding the id with / 20 and % 20 holds only while the board has fewer than 20
				// columns.
				backgroundiv[i][j].setId(i * 20 + j);   // id 编码行列: id / 20 为行, id % 20 为列
				// Floor tiles, including the floor under a box: a confirmed single tap walks the
				// boy here and highlights the tile until move restores it from map_iv.
				if(map_iv[i][j] == 2 || map_iv[i][j] == 4) {
					
					final ImageView img = backgroundiv[i][j];
					
					OnTouchListener l = new DoubleClickListener(xpos, ypos) {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent ev) {
							// GestureDetector hands onSingleTapConfirmed the tap's down event, so
							// the ACTION_UP test passes; the STANDING test drops taps while an
							// animation runs.
							if(ev.getAction() != MotionEvent.ACTION_UP
									 && status == STANDING ) {																
								// Calls the route search directly, so status stays STANDING until
								// move switches it to MOVING; a null route (the boy's own cell, or
								// no path) leaves the tile unhighlighted.
								Vector<Point> pos = moveTo(img.getId() / 20, 
										img.getId() % 20);
								
								int tminterval = moveinterval;
								if(pos != null) {
									
									int moveinterval = 0;
									int cx = curboyx;
									int cy = curboyy;
									for(int i = 0; i < pos.size(); i++) {
										moveinterval += Math.abs(cy - pos.get(i).y) + Math.abs(cx - pos.get(i).x);
										cx = pos.get(i).x;
										cy = pos.get(i).y;
									}
									moveinterval *= tminterval;
									
									// curbox gets its map_iv image back when the walk ends or when
									// the remaining route turns out empty.
									img.setImageResource(R.drawable.floorwoodtouched);
									curbox = img;
									if(pos != null)
										beginMove(pos);

									return true;
								}
							}
							return false;
						}
					};
					backgroundiv[i][j].setOnTouchListener(l);					
				}else if(map_iv[i][j] == 3 || map_iv[i][j] == 5) {           // 目标点 + 目标箱
					
					final ImageView img = backgroundiv[i][j];
				
					// Goal tiles, with or without a box: the same walk as for floor tiles, but
					// with the goal highlight.
					OnTouchListener l = new DoubleClickListener(xpos, ypos) {						
						@Override
						public boolean onSingleTapConfirmed(MotionEvent ev) {
							if(ev.getAction() != MotionEvent.ACTION_UP
									 && status == STANDING) {																
								Vector<Point> pos = moveTo(img.getId() / 20, 
										img.getId() % 20);
								
								int tminterval = moveinterval;
								if(pos != null) {
								
									int moveinterval = 0;
									int cx = curboyx;
									int cy = curboyy;
									for(int i = 0; i < pos.size(); i++) {
										moveinterval += Math.abs(cy - pos.get(i).y) + Math.abs(cx - pos.get(i).x);
										cx = pos.get(i).x;
										cy = pos.get(i).y;
									}
									moveinterval *= tminterval;
									
									curbox = img;
									curbox.setImageResource(R.drawable.goalwoodhit);
									if(pos != null)
										beginMove(pos);
					
									return true;
								}								
							}
							return false;
						}
					};					
					backgroundiv[i][j].setOnTouchListener(l);
				}else if(map_iv[i][j] == 1){           // 小人的未到达点
		
					// Walls only take part in the gesture stream and never start a move.
					OnTouchListener l = new DoubleClickListener(xpos, ypos) {
						
						@Override
						public boolean onSingleTapConfirmed(MotionEvent ev) {
							return false;
						}
					};
					backgroundiv[i][j].setOnTouchListener(l);
				}

				// The column maps to the left margin and the row to the top margin, so (row 2,
				// column 5) at 48 px sits at left 240, top 96.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(unit_width, unit_width);
				param.leftMargin = ypos * unit_width;
				param.topMargin = xpos * unit_width;
				
				this.addView(backgroundiv[i][j], param);			
			}
		}
		
		// Box views are added in a second pass so they are drawn over the tiles beneath them.
		for(i = 0; i < map_iv.length; i++) {
			for(j = 0; j < map_iv[0].length; j++) {
				if(map_iv[i][j] < 4) continue;
				
				xpos = (byte) i;
				ypos = (byte) j;

				iv[i][j] = new ImageView(main);				
				iv[i][j].setLongClickable(true);
				iv[i][j].setTag(boxbox[(map_iv[i][j])]);
				iv[i][j].setImageDrawable(boxbox[(map_iv[i][j])]);
				// Boxes are numbered 0, 1, 2… in row-major order; the id is the box's index into
				// boxposition, which is appended to in the same order below.
				iv[i][j].setId(bi++);
				
				
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(unit_width, unit_width);
				param.leftMargin = ypos * unit_width;
				param.topMargin =  xpos * unit_width;
				final ImageView img = iv[i][j];

				OnTouchListener l = new DoubleClickListener(i, j) {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent ev) {
						if(ev.getAction() != MotionEvent.ACTION_UP
								&& status == STANDING 
								){								
 
							// Manhattan distance from the box to the boy; a box more than one cell
							// away gets a short shrink from 1.1× back to normal size before the
							// walk starts.
							int len = Math.abs( boxposition.elementAt(img.getId()).x - curboyx) + Math.abs(boxposition.elementAt(img.getId()).y - curboyy);
							if(len > 1)					
							{
								ScaleAnimation newanimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f);
								newanimation.setDuration(200);
								img.startAnimation(newanimation);
							}
							
							// Routes to the cell beside the box and then onto it, which move turns
							// into a push; the result tells the gesture stream whether the tap was
							// used.
							return moveTo(boxposition.elementAt(img.getId()).x, 
									boxposition.elementAt(img.getId()).y, 
									true);											
						}
						return false;
					}
				};					
				iv[i][j].setOnTouchListener(l);
				this.addView(iv[i][j], param);
				
				boxposition.addElement(new Point(i, j));
			}
		}
	
		
		// The boy starts at the grid's centre cell; BoyDisplayTask then animates him to
		// curboyx/curboyy, and MoveBoyTask anchors him there.
		boy = new ImageView(main);
		boyparam = new RelativeLayout.LayoutParams(unit_width, unit_width);
		boyparam.leftMargin = ((map_iv[0].length / 2) + 0) * unit_width;
		boyparam.topMargin = ((map_iv.length / 2) + 0) * unit_width;
		this.addView(boy, boyparam);
		
		// The thread only posts back to this Handler, so BoyDisplayTask is executed on the
		// handler's thread after drawBox has returned.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				handler.post(new Runnable() {						
					public void run() {
						new BoyDisplayTask().execute((Void) null);
					}
				});
			}
		}.start();

	}
	
	Drawable getDrawable(int no) {
		return boxbox[no];
	}
	
	/**
	 * Tile highlighted by the current walk, or null when there is none.
	 */
	ImageView curbox = null;
	
	/**
	 * Carries a box view and its destination cell from a push or a pull to MoveBoxTask.
	 */
	class ImageNewPoint {
		public ImageView img = null;
		public int newx = 0;
		public int newy = 0;
		
		public ImageNewPoint(ImageView img, int newx, int newy) {
			this.img = img;
			this.newx = newx;
			this.newy = newy;
		}
	}
	
	/**
	 * doInBackground only publishes its argument, so the layout change runs in onProgressUpdate on
	 * the UI thread.
	 */
	public class MoveBoxTask extends AsyncTask<ImageNewPoint, ImageNewPoint, Void> {
		@Override
		protected Void doInBackground(ImageNewPoint... points) {
			ImageNewPoint img = points[0];
			try {
				publishProgress(img);
			}catch(Exception e) {
				
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(ImageNewPoint... points) {
			ImageNewPoint img = points[0];
			// Moves the box view's layout to the new cell and records that cell in boxposition, so
			// later animation offsets for this box start from zero.
			Point point = boxposition.elementAt(img.img.getId());
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) img.img.getLayoutParams();
			param.leftMargin = img.newy * unit_width;
			param.topMargin = img.newx * unit_width;
			point.x = (byte) img.newx;
			point.y = (byte) img.newy;
			postInvalidate();
		}
		
		protected void onPostExecute(Void... unused) {

		}
	}
	
	/**
	 * Re-anchors the boy's view to curboyx/curboyy on the UI thread, using the same publish-only
	 * pattern as MoveBoxTask.
	 */
	public class MoveBoyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... img) {
			try {
				publishProgress((Void) null);
			}catch(Exception e) {
				
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... unused) {
			// While the boy is standing, the looping idle animation is stopped so it can be
			// replaced after the move.
			if(status == STANDING) {
				boy.clearAnimation();
				boyanimation.stop();
			}			
			// From here on, TranslateAnimation offsets are measured from the boy's current cell.
			initboyy = curboyy;
			initboyx = curboyx;
			boyparam.leftMargin = initboyy * unit_width;
		    boyparam.topMargin =  initboyx * unit_width; 
			boy.setLayoutParams(boyparam);
			
			postInvalidate();
			try {
				// Pauses the UI thread for 180 ms before the idle animation restarts.
				Thread.sleep(180);
			}catch(Exception e) {}
			if(status == STANDING) {
				boyanimation = getRandomStandAnimation();
				
				boy.setImageDrawable(boyanimation);
				boyanimation.start();
			}
		}
		
		protected void onPostExecute(Void... unused) {

		}
	}
	
	/**
	 * Only a real change of status has any effect; switching to STANDING re-anchors the boy with
	 * MoveBoyTask when his logical cell differs from his layout cell.
	 */
	synchronized void statusChanged(int n) {
		if(status != n) {
			status = n;
			switch(status) {
			case STANDING:					
					if(initboyy != curboyy || initboyx != curboyx) {
						new MoveBoyTask().execute((Void) null);
					}
					break;
			}
			
		}
	}


	// 寻路并走到指定格子, isforward 为 false 时为回退
	public boolean moveTo(int initx, int inity, boolean isforward) {
		// Rejects calls while busy, then holds THINKING until the route is known; a tap on the
		// boy's own cell, or on a wall or empty cell (code below 2), returns false at once.
		if(status != STANDING) return false;
		status = THINKING;
		if(initx == curboyx && inity == curboyy) {
			status = STANDING;
			return false;
		}
		if(map_iv[initx][inity] < 2) {
			status = STANDING;
			return false;
		}	

		// When isforward is false, the route is walked with back's reversed-facing frames, which
		// is how backStep retraces a walk.
		Vector<Point> route = moveTo(initx, inity);
		if(route != null) {
			if(isforward)
				beginMove(route);
			else
				back(route); 		
			return true;
		}
		return false;
	}
	
	/**
	 * Breadth-first search from the target toward the boy over floor and goal cells only.
	 * direction[][] records each cell's distance layer, starting at 1 on the target. It returns
	 * waypoints from the boy to the target, or null when the target is the boy's own cell or no
	 * walkable cell path exists.
	 */
	public Vector<Point> moveTo(int initx, int inity) {
		int x, y;		
		byte deep = 1;		
		if(initx == curboyx && inity == curboyy) return null;

		Point initp = new Point(initx, inity);		
		
		// A route to a box must stop on the cell beside it (layer 2); the box cell itself is
		// appended afterwards so that move can turn the last step into a push.
		int dest_point = 1;
		if(map_iv[initx][inity] == 4 || map_iv[initx][inity] == 5) {
			dest_point = 2;
		}
		
		// 0 means unvisited; every visited cell holds its BFS layer, the target being 1.
		byte[][] direction = new byte[map_iv.length][map_iv[0].length];
		
		Vector<Point> deepstack = new Vector<Point>();
		Vector<Point> deepstack_tmp = new Vector<Point>();

		
		Point cur;
		
		direction[initx][inity] = deep;  
		deepstack.add(initp); 

		boolean continue_flag = true;
		while(continue_flag) { //到达小人的下一个位置
			deep++;

			for(int i = 0; i < deepstack.size(); i++) {
				cur = deepstack.get(i);
				x = cur.x;
				y = cur.y;
				// The search ends as soon as any cell of the current layer touches the boy; the
				// boy's cell then gets the next layer number so that the walk-back can start from
				// it.
				if(Math.abs(x - curboyx) + Math.abs(y - curboyy) == 1) {
					direction[curboyx][curboyy] = deep;
					continue_flag = false;
					break;
				}
				
				// Only floor (2) and goal (3) cells are expanded, so routes never pass through
				// boxes or walls. Neighbours are read without range checks, so walkable cells must
				// not lie on the grid's outer edge.
				if((direction[x - 1][y] == 0) && 
						(map_iv[x - 1][y] == 2 || map_iv[x - 1][y] == 3)) {  //上
					deepstack_tmp.add(new Point(x - 1, y)); 
					direction[x - 1][y] = deep; 
				}
				if(direction[x + 1][y] == 0 && (map_iv[x + 1][y] == 2 || map_iv[x + 1][y] == 3)) {  //下
					deepstack_tmp.add(new Point(x + 1, y)); 
					direction[x + 1][y] = deep;
				}
				if(direction[x][y - 1] == 0 && (map_iv[x][y - 1] == 2 || map_iv[x][y - 1] == 3)) {  //左
					deepstack_tmp.add(new Point(x, y - 1));
					direction[x][y - 1] = deep;
				}
				if(direction[x][y + 1] == 0 && (map_iv[x][y + 1] == 2 || map_iv[x][y + 1] == 3)) {  //右
					deepstack_tmp.add(new Point(x, y + 1)); 
					direction[x][y + 1] = deep;
				}
			}
			
			if(continue_flag == false) {
				break;
			}
			
			// An empty next layer means no walkable path; status goes back to STANDING here
			// because moveTo(int,int,boolean) set it to THINKING.
			if(deepstack_tmp.size() == 0) {              //小人被箱子围住的情况
				status = STANDING;
				return null;
			}

			deepstack = deepstack_tmp;			
			deepstack_tmp = new Vector<Point>();
		}
		
		// Walks back from the boy, each step entering a neighbour whose layer is one lower, and
		// emits one waypoint per straight run. With the boy at (3,1) and a floor target at (3,4),
		// the layers are (3,4)=1, (3,3)=2, (3,2)=3 and boy=4, so the row is followed from (3,2) to
		// (3,4), giving the single waypoint (3,4).
		x = curboyx;
		y = curboyy;

		Vector<Point> res = new Vector<Point>();
		while(deep > dest_point) {
			deep--;
			// The inner loop keeps the same direction while the next cell is one layer lower, so a
			// straight corridor collapses into one waypoint; it stops at dest_point, so a box
			// route ends beside the box.
			if(direction[x - 1][y] == deep) {
				x--;
				
				while(direction[x - 1][y] == deep - 1 && deep > dest_point) {
					x--;
					deep--;
				}
			}else if(direction[x + 1][y] == deep) {
				x++;
				
				while(direction[x + 1][y] == deep - 1 && deep > dest_point) {
					x++;
					deep--;
				}

			}else if(direction[x][y - 1] == deep) {
				y--;
				
				while(direction[x][y - 1] == deep - 1 && deep > dest_point) {
					y--;
					deep--;
				}
			}else if(direction[x][y + 1] == deep) {
				y++;
				
				while(direction[x][y + 1] == deep - 1 && deep > dest_point) {
					y++;
					deep--;
				}
			}
			
			res.addElement(new Point(x, y));			
		}
		
		// For a box right next to the boy, the walk-back adds nothing (the boy's layer is already
		// 2), so the route is just the box cell and move pushes at once.
		if(dest_point == 2) {
			res.addElement(new Point(initx, inity));
		}
		
		return res;
	}

	
	/**
	 * Two-frame looping walk cycle facing the step from the boy's cell to (x, y): the same column
	 * means a vertical step, otherwise the step is horizontal.
	 */
	AnimationDrawable getMoveDrawable(int x, int y) {
		AnimationDrawable boyanimation = new AnimationDrawable();

		if(curboyy == y) {
			if(x > curboyx) {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkforward1), moveinterval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkforward2), moveinterval);
			}else {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkbehind1), moveinterval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkbehind2), moveinterval);
			}
		}else {
			if(y > curboyy) {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkright1), moveinterval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkright2), moveinterval);
			}else {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkleft1), moveinterval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.walkleft2), moveinterval);
			}
		}
		boyanimation.setOneShot(false);
		
		return boyanimation;
	}
	
	/**
	 * Remembers the anchored start cell so the walk can be undone, then starts the chain of legs.
	 */
	public void beginMove(Vector<Point> v) {
		startmoveboyx = initboyx;
		startmoveboyy = initboyy;
		move(v);
	}
	
	/**
	 * Consumes route v one waypoint per call: each leg is a TranslateAnimation whose end listener
	 * updates the boy's cell and calls move again with the shortened vector. A last waypoint
	 * holding a box (code 4 or 5) becomes a push instead of a walk.
	 */
	public void move(final Vector<Point> v) {

		// do … while(false) lets break skip the rest after the empty-route case or the push case.
		do {
			if(v.size() == 0) {
				
				if(curbox != null) {
					curbox.setImageDrawable(getDrawable(map_iv[curbox.getId() / 20][curbox.getId() % 20]));
					curbox = null;
				}

					statusChanged(STANDING);
				break;
			}

			final int x = v.elementAt(0).x;
			final int y = v.elementAt(0).y;
			v.remove(0);

			// Reached only when the box is the first and only waypoint, that is, when the boy
			// already stands beside it.
			if(v.size() == 0 && map_iv[x][y] >= 4) {
				pushBox(x, y);
				break;
			}
				
			statusChanged(MOVING);

			// Offsets are measured from the anchored cell initboyx/initboyy; after a mid-route leg
			// the anchor moves to the leg's end, so the next leg starts at offset zero.
			Animation animation = new TranslateAnimation(
					(curboyy - initboyy) * unit_width, (y - initboyy) * unit_width, 
					(curboyx - initboyx) * unit_width, (x - initboyx) * unit_width);
			
			// Legs are straight, so one of the two differences is zero and the absolute value of
			// the sum is the cell count.
			animation.setDuration(moveinterval * Math.abs(curboyy - y + curboyx - x));
			animation.setFillEnabled(false); //android:fillAfter和android:fillBefore配合使用
			animation.setFillAfter(false); //为true时，保持动画之后的状态
			animation.setFillBefore(false); //为true时，保持动画之前的状态（动画没开始是的状态）
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					boyanimation.stop();
					boyanimation = getMoveDrawable(x, y);					
					boy.setImageDrawable(boyanimation);
					boyanimation.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Cells walked on this leg, counted by the same straight-leg reasoning.
					move_counter += Math.abs(curboyx - x + curboyy - y);  // walk counter
					curboyx = x;
					curboyy = y;
			
					// The only waypoint left is the box: anchor the boy beside it, record the walk
					// for undo, then push.
					if(v.size() == 1 && map_iv[v.elementAt(0).x][v.elementAt(0).y] >= 4 ) {
						initboyy = curboyy;
						initboyx = curboyx;
						boyparam.leftMargin = initboyy * unit_width;
					    boyparam.topMargin =  initboyx * unit_width; 
						boy.setLayoutParams(boyparam);	

						backsteps.push(new int[] {startmoveboyx, startmoveboyy});
						main.backstepbutton.setVisibility(RelativeLayout.VISIBLE);
						
						pushBox(v.elementAt(0).x, v.elementAt(0).y);						
					}else if(v.size() == 0) {
						// End of a plain walk: restore the highlighted tile, record the walk, and
						// let STANDING re-anchor the boy.
						if(curbox != null) {
							curbox.setImageDrawable(getDrawable(map_iv[curbox.getId() / 20][curbox.getId() % 20]));
							curbox = null;
						}
						
						
						
						backsteps.push(new int[] {startmoveboyx, startmoveboyy});
						main.backstepbutton.setVisibility(RelativeLayout.VISIBLE);

											
						statusChanged(STANDING);
					}else {
						// Mid-route: move the layout anchor to this leg's end before starting the
						// next leg.
						initboyy = curboyy;
						initboyx = curboyx;
						boyparam.leftMargin = initboyy * unit_width;
					    boyparam.topMargin =  initboyx * unit_width; 
						boy.setLayoutParams(boyparam);						

						move(v);
					}
				}		
			});	
			boy.startAnimation(animation);	
		}while(false);
	}

	/**
	 * Same leg chaining as move, used by undo: there is no box handling and no undo record, the
	 * frames face away from the direction of travel, and walked cells are subtracted from
	 * move_counter.
	 */
	public void back(final Vector<Point> v) {

		do {
			if(v.size() == 0) {
				
				statusChanged(STANDING);
				break;
			}


			final int x = v.elementAt(0).x;
			final int y = v.elementAt(0).y;
			v.remove(0);

				
			statusChanged(MOVING);		

			Animation animation = new TranslateAnimation(
					(curboyy - initboyy) * unit_width, (y - initboyy) * unit_width, 
					(curboyx - initboyx) * unit_width, (x - initboyx) * unit_width);
			
			animation.setDuration(moveinterval * Math.abs(curboyy - y + curboyx - x));
			animation.setFillEnabled(false); //android:fillAfter和android:fillBefore配合使用
			animation.setFillAfter(false); //为true时，保持动画之后的状态
			animation.setFillBefore(false); //为true时，保持动画之前的状态（动画没开始是的状态）
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					boyanimation.stop();
					boyanimation = new  AnimationDrawable();

					if(curboyy == y) {
						if(x > curboyx) {
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkbehind1), moveinterval);
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkbehind2), moveinterval);
						}else {
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkforward1), moveinterval);
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkforward2), moveinterval);
						}
					}else {
						if(y > curboyy) {
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkleft1), moveinterval);
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkleft2), moveinterval);
						}else {
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkright1), moveinterval);
							boyanimation.addFrame(getResources().getDrawable(R.drawable.walkright2), moveinterval);
						}
					}
					
					boyanimation.setOneShot(false);
					
					boy.setImageDrawable(boyanimation);
					boyanimation.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					move_counter -= Math.abs(curboyx - x + curboyy - y);
					
					curboyx = x;
					curboyy = y;
			
					if(v.size() == 0) {
						statusChanged(STANDING);
					}else {
						initboyy = curboyy;
						initboyx = curboyx;
						boyparam.leftMargin = initboyy * unit_width;
					    boyparam.topMargin =  initboyx * unit_width; 
						boy.setLayoutParams(boyparam);					
						
							back(v);
					}
				}		
			});	
			boy.startAnimation(animation);
		}while(false);	
	}
	
	/**
	 * Two-frame looping push animation facing from the boy's cell toward the box at (x, y); its
	 * frame time is interval rather than moveinterval.
	 */
	AnimationDrawable getPushDrawable(int x, int y) {
		AnimationDrawable boyanimation = new AnimationDrawable();
		
		if(curboyy == y) {
			if(x > curboyx) {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushforward1), interval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushforward2), interval);
			}else {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushbehind1), interval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushbehind2), interval);
			}
		}else {
			if(y > curboyy) {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushright1), interval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushright2), interval);
			}else {
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushleft1), interval);
				boyanimation.addFrame(getResources().getDrawable(R.drawable.pushleft2), interval);
			}
		}
		boyanimation.setOneShot(false);
		
		return boyanimation;
	}
	
	/**
	 * Pushes the box at (x, y), which must be next to the boy, one cell further in the same
	 * direction. Boy and box animate together for moveinterval ms; the box's end listener rewrites
	 * map_iv and checks for a win, and the boy's end listener records the push and returns to
	 * STANDING.
	 */
	void pushBox(final int x, final int y) {
		if(status == PUSHING) {
			return;
		}	
		// The cell beyond the box is (2x − boy row, 2y − boy column), so a boy at (3,2) and a box
		// at (3,3) test (3,4); anything other than floor or goal blocks the push, and the boy just
		// stands beside the box.
		if(map_iv[x - curboyx + x][y - curboyy + y] != 2 && map_iv[x - curboyx + x][y - curboyy + y] != 3) {
			statusChanged(STANDING);
			return;
		}
		
		statusChanged(PUSHING);

		Animation animation = new TranslateAnimation(
				(curboyy - initboyy) * unit_width, (y - initboyy) * unit_width, 
				(curboyx - initboyx) * unit_width, (x - initboyx) * unit_width);
		
		animation.setDuration(moveinterval);
		animation.setFillEnabled(false); //android:fillAfter和android:fillBefore配合使用			
		animation.setFillAfter(false); //为true时，保持动画之后的状态
		animation.setFillBefore(false); //为true时，保持动画之前的状态（动画没开始是的状态）
		
		final int newx;
		final int newy;
				
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				boyanimation.stop();
				boyanimation = getPushDrawable(x, y);					
				boy.setImageDrawable(boyanimation);
				boyanimation.start();					
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Direction from the boy's pre-push cell to the box, stored together with that
				// cell.
				int direction = UP;
				if(x < curboyx) direction = UP;
				else if(x > curboyx) direction = DOWN;
				else if(y < curboyy) direction = LEFT;
				else if(y > curboyy) direction = RIGHT;
				
				push_counter++;   // push counter
				
						// curboyx/curboyy still hold the pre-push cell here and are updated only
						// afterwards; pollBox later walks the boy back to this cell.
						backsteps.push(new int[] {direction, curboyx, curboyy});
						main.backstepbutton.setVisibility(RelativeLayout.VISIBLE);
																
					curboyx = x;
					curboyy = y;
					statusChanged(STANDING);
																
			
			}

		});
		// Computed now, before the boy's end listener moves curboyx/curboyy onto the box cell, so
		// the box listener gets the right destination whichever animation ends first.
		newx = x + x - curboyx;
		newy = y + y - curboyy;

		
		// Offsets are relative to the box view's layout cell taken from boxposition, which equals
		// (x, y) once MoveBoxTask has run, so the box slides from 0 to one cell along the push.
		Animation animation1 = new TranslateAnimation(
				(y - boxposition.elementAt(iv[x][y].getId()).y) * unit_width, 
				(y - boxposition.elementAt(iv[x][y].getId()).y + y - curboyy) * unit_width, 
				(x - boxposition.elementAt(iv[x][y].getId()).x) * unit_width, 
				(x - boxposition.elementAt(iv[x][y].getId()).x + x - curboyx) * unit_width);   // animationend后由 MoveBoxTask 更新方块的 position
		animation1.setDuration(moveinterval);
		animation1.setFillEnabled(false); //android:fillAfter和android:fillBefore配合使用			
		animation1.setFillAfter(false); //为true时，保持动画之后的状态
		animation1.setFillBefore(false); //为true时，保持动画之前的状态（动画没开始是的状态）
		animation1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Adding 2 at the destination and subtracting 2 at the source moves the box code:
				// floor 2 becomes 4 and goal 3 becomes 5, while the source drops from 4 to 2 or
				// from 5 to 3.
				map_iv[newx][newy] += 2;
				map_iv[x][y] -= 2;
				iv[newx][newy] = iv[x][y];
				iv[x][y] = null;
				iv[newx][newy].setImageDrawable(boxbox[(map_iv[newx][newy])]);
				// The box view keeps its id, so MoveBoxTask finds its boxposition entry and moves
				// its layout to the new cell.
				new MoveBoxTask().execute(new ImageNewPoint(iv[newx][newy], newx, newy));
				dealFinish();				
			}	
		});
		
		// Both animations start together and have equal durations.
		iv[x][y].startAnimation(animation1);
		boy.startAnimation(animation);			
	}
	
	/**
	 * Undoes one push: the boy steps back from his cell to (x, y), the cell he pushed from, and
	 * the box in front of him at 2·cur − (x, y) is pulled onto his current cell. Boy frames face
	 * the box while he moves away from it, push_counter is decremented, and map_iv is rewritten as
	 * in pushBox with the roles swapped.
	 */
	void pollBox(final int x, final int y) {

		statusChanged(PUSHING);
		Animation animation = new TranslateAnimation(
				(curboyy - initboyy) * unit_width, (y - initboyy) * unit_width, 
				(curboyx - initboyx) * unit_width, (x - initboyx) * unit_width);
		
		animation.setDuration(moveinterval);
		animation.setFillEnabled(false); //android:fillAfter和android:fillBefore配合使用			
		animation.setFillAfter(false); //为true时，保持动画之后的状态
		animation.setFillBefore(false); //为true时，保持动画之前的状态（动画没开始是的状态）
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
						boyanimation.stop();
						boyanimation = new AnimationDrawable();
		   
							if(curboyy == y) {
								if(x > curboyx) {
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushbehind1), interval);
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushbehind2), interval);
								}else {
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushforward1), interval);
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushforward2), interval);
								}
							}else {
								if(y > curboyy) {
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushleft1), interval);
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushleft2), interval);
								}else {
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushright1), interval);
									boyanimation.addFrame(getResources().getDrawable(R.drawable.pushright2), interval);
								}
							}
							
							boyanimation.start();
							boy.setImageDrawable(boyanimation);
							
								boyanimation.setOneShot(false);
		
				}


				@Override
				public void onAnimationRepeat(Animation animation) {
				}


				@Override
				public void onAnimationEnd(Animation animation) {

							curboyx = x;
							curboyy = y;
							statusChanged(STANDING);
					
							push_counter--;
				}
		});
		// A boy at (3,3) returning to (3,2) pulls the box from (3,4); the box's boxposition entry
		// gives the layout cell that the offsets are measured from.
		Point box_pos = boxposition.elementAt(iv[curboyx + curboyx - x][curboyy + curboyy - y].getId());
		Animation animation1 = new TranslateAnimation(
				(curboyy + curboyy - y - box_pos.y) * unit_width, 
				(curboyy - box_pos.y) * unit_width, 
				
				(curboyx + curboyx - x - box_pos.x) * unit_width, 
				(curboyx - box_pos.x) * unit_width);   

		// Captured before the boy's end listener moves curboyx/curboyy to (x, y).
		final int newx = curboyx;
		final int newy = curboyy;
		animation1.setDuration(moveinterval);
		animation.setFillEnabled(false); //android:fillAfter和android:fillBefore配合使用			
		animation1.setFillAfter(false); //为true时，保持动画之后的状态
		animation.setFillBefore(false); //为true时，保持动画之前的状态（动画没开始是的状态）
		animation1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				map_iv[newx][newy] += 2;
				map_iv[newx + newx - x][newy + newy - y] -= 2;
				iv[newx][newy] = iv[newx + newx - x][newy + newy - y];
				iv[newx + newx - x][newy + newy - y] = null;
				iv[newx][newy].setImageDrawable(boxbox[(map_iv[newx][newy])]);
				new MoveBoxTask().execute(new ImageNewPoint(iv[newx][newy], newx, newy));
			}	

		});
		

		boy.startAnimation(animation);
		iv[curboyx + curboyx - x][curboyy + curboyy - y].startAnimation(animation1);
	}

    /**
     * Posts to the activity's handler, so the toast is shown on that handler's thread even when
     * called from a Weibo request callback.
     */
    void showToast(final String s) {
   BoxActivity.main.handler.post(new Runnable() { 
    @Override 
    public void run() { 
     Toast.makeText(BoxActivity.main, s, Toast.LENGTH_SHORT).show(); 
    } 
   }); 
    }
    
	/**
	 * Returns the app data directory plus /taskimg and creates that directory on first use; if
	 * both package lookups fail, it returns null.
	 */
	public static String getImagePath() {
		String driverpath = null;
		try {
			driverpath = BoxActivity.main.getPackageManager().getApplicationInfo(BoxActivity.main.getPackageName(), 0).dataDir + "/taskimg";
		}catch(Exception e) {
		}

		try {
			
			File file = new File(driverpath);
			if (!file.exists()) {
				file.mkdir();
			}
		}catch(Exception e) {
			try {
				driverpath = BoxActivity.main.getPackageManager().getApplicationInfo(BoxActivity.main.getPackageName(), 0).dataDir + "/taskimg";
			}catch(Exception e1) {
			}
		}
		return driverpath;
	}

	/**
	 * Renders the board into a bitmap, writes it as a JPEG to taskimg/<level>.jpg, then posts it
	 * with a fixed text to the Weibo upload endpoint using the stored access token. Every outcome,
	 * success or error, is reported only by a toast.
	 */
	void newSinaWeiboAction() {
 		BoxActivity.gamearea.setDrawingCacheEnabled(true);
 		// Measuring with UNSPECIFIED and laying out at the measured size gives the drawing cache
 		// the board's natural size.
 		BoxActivity.gamearea.measure(View.MeasureSpec.makeMeasureSpec(0,
 				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
 				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
 		BoxActivity.gamearea.layout(0, 0, BoxActivity.gamearea.getMeasuredWidth(),
 				BoxActivity.gamearea.getMeasuredHeight());
 		BoxActivity.gamearea.buildDrawingCache();
 
 		Bitmap bitmap = BoxActivity.gamearea.getDrawingCache();
 		
 		// 保存为文件

 		String imgfilename = getImagePath() + "/" + BoxActivity.curtask + ".jpg";
 		File myCaptureFile = null;
 		try {
 			myCaptureFile = new File(imgfilename);
 			BufferedOutputStream bos = new BufferedOutputStream(
 					new FileOutputStream(myCaptureFile));

 			// JPEG at quality 80; an exception while writing is caught, and the upload below is
 			// still attempted with the same path.
 			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
 			bos.flush();
 			bos.close();
 		} catch (Exception e) {
 		}
		
 		// 微博
 		String text = "过关了，#欢乐推箱子#第" + BoxActivity.curtask + "关，难不难自己看图！";
 		 
 		   try {
 	            WeiboParameters params = new WeiboParameters();
 	            params.add("status", text);
 	            // Each callback reports through showToast, which posts to the activity's handler.
 	            RequestListener mListener = new RequestListener() {
 	                @Override
 	                public void onIOException(IOException e) {
  	    showToast("出错信息：" + e.getMessage());   
 	                }
 	                
 	                @Override
 	                public void onError(WeiboException e) {
  	    showToast("出错信息：" + e.getMessage());   
 	                }
 	                
 	                @Override
 	                public void onComplete(String response) {      
 		 	    showToast("图片分享成功!");
 	                }
 	            };	            
	            Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
 	            mAccessToken.setToken(BoxActivity.param.sina_accesstoken);
 	            mAccessToken.setExpiresTime(BoxActivity.param.sina_expires_in);
 	            // The token and its expiry come from saved parameters; without a valid session, an
 	            // error toast is shown instead of an upload.
 	            if (mAccessToken.isSessionValid()) {
 	            	params.add("pic", imgfilename);	            	
 	            	params.add("access_token", mAccessToken.getToken());
  	    
 	                AsyncWeiboRunner.request(API_SERVER + "/statuses/upload.json", params, "POST", mListener);
 	            } else {
 	            	showToast("出错信息：not isSessionValid !");
 	            }
 		 	
 		 	} catch(Exception e) {
   		 		showToast("出错信息：" + e.toString());
 		 	}
	}

	/**
	 * Undoes the most recent record, and only while the boy is standing; the undo button is hidden
	 * once the stack is empty.
	 */
	void backStep() {
		if(status != STANDING) return;
		if(backsteps.size() == 0) {
			return;
		}
		int[] v = backsteps.pop();
		if(backsteps.size() == 0) {
			main.backstepbutton.setVisibility(RelativeLayout.INVISIBLE);
		}


		// Two elements: walk back to the recorded start cell. Three elements: pull the box back
		// while stepping to the recorded push cell (elements 1 and 2).
		if(v.length == 2) {
			moveTo(v[0], v[1], false);
		}else {
			pollBox(v[1], v[2]);
					
		}
		
	}
	
	/**
	 * The level is solved when no cell is a bare goal (3) or a box off a goal (4); otherwise the
	 * method returns at the first such cell.
	 */
	void dealFinish() {
		for(int i = 0; i < map_iv.length; i++) {
			for(int j = 0; j < map_iv[0].length; j++) {
				if(map_iv[i][j] == 3 || map_iv[i][j] == 4)
					return;
			}
		}
		
		// Records the level as finished, then reloads and redraws the same level before the dialog
		// asks about the next one.
		BoxActivity.param.saveTaskFinished(BoxActivity.curtask);
		
			main.initTask(BoxActivity.curtask);
			main.drawTask();
			AlertDialog.Builder dlg = new AlertDialog.Builder(main).setTitle(R.string.alert_title);
			// With a stored Weibo token, the dialog offers sharing; each button then moves on to
			// the next level, but only while curtask is below 208.
			if(BoxActivity.param.sina_accesstoken != null && BoxActivity.param.sina_accesstoken.length() > 0) {
			  dlg.setMessage(BoxActivity.main.getResources().getString(R.string.str_next_task) 
				  + "\n发图片微博分享，有图有真相！");		
			  dlg.setNegativeButton("发新浪微博", new DialogInterface.OnClickListener() { 
	                 @Override 
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                 	newSinaWeiboAction();
	     			    if(BoxActivity.curtask < 208) {
	     				    main.initTask(BoxActivity.curtask + 1);
	     					main.drawTask();
	      			    }
						
	                 } 
	               }); 

	               dlg.setPositiveButton("低调，呵呵", new DialogInterface.OnClickListener() { 
	                 @Override 
	                 public void onClick(DialogInterface dialog, int whichButton) { 

	      			    if(BoxActivity.curtask < 208) {
	     				    main.initTask(BoxActivity.curtask + 1);
	     					main.drawTask();
	      			    }
	                 } 
	               }).setInverseBackgroundForced(true);  				
			}else {
			    dlg.setMessage(R.string.str_next_task);				
        	    dlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() { 
              public void onClick(DialogInterface dialog, int whichButton) { 

   			    if(BoxActivity.curtask < 208) {
  				    main.initTask(BoxActivity.curtask + 1);
  					main.drawTask();
   			    }
              } 
            }).setInverseBackgroundForced(true);  
			}
   		dlg.show();			
	}

	/**
	 * Intro for a freshly drawn board: at the centre cell, the boy's view shrinks over 500 ms from
	 * 4·unit_width/75 to unit_width/75 of its size, then slides for 200 ms to curboyx/curboyy,
	 * after which MoveBoyTask anchors it. At 50 px, the scale runs from about 2.67 to 0.67.
	 */
	public class BoyDisplayTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... points) {
			
			// Only publishes, so all view work runs in onProgressUpdate on the UI thread.
			publishProgress((Void) null);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... points) {
			// boyanimation must be non-null before any move, because move, back and the push
			// methods stop it first; it is created here while the view shows a still frame.
			boyanimation = getRandomStandAnimation();
			boyanimation.start();
			boy.setImageDrawable(getResources().getDrawable(R.drawable.randommuscle)); 
			ScaleAnimation newanimation = new ScaleAnimation(4.0f * unit_width / 75, unit_width / 75.0f, 4.0f * unit_width / 75, unit_width / 75.0f);
			newanimation.setDuration(500);
			
			newanimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					
					// Offset from the centre cell, where drawBox placed the view, to the boy's
					// logical cell.
					Animation animation1 = new TranslateAnimation(
							0,(curboyy - map_iv[0].length / 2) * unit_width, 
							0, (curboyx - map_iv.length / 2) * unit_width);
					
					animation1.setDuration(200);
					animation1.setFillEnabled(false); //android:fillAfter和android:fillBefore配合使用			
					animation1.setFillAfter(false); //为true时，保持动画之后的状态
					animation1.setFillBefore(false); //为true时，保持动画之前的状态（动画没开始是的状态）
					animation1.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							new MoveBoyTask().execute((Void) null);
						}	
					});
					
					boy.startAnimation(animation1);
				}
			});
			boy.startAnimation(newanimation);
		}
		
		protected void onPostExecute(Void... unused) {
		}
	}
	
	/**
	 * Loads the tile images into boxbox by cell code; this must run before drawBox.
	 */
	void initDrawable() {
		boxbox[0] = getResources().getDrawable(R.drawable.wall);
		boxbox[1] = getResources().getDrawable(R.drawable.wall);
		boxbox[2] = getResources().getDrawable(R.drawable.floorwood);
		boxbox[3] = getResources().getDrawable(R.drawable.goalwood);
		boxbox[4] = getResources().getDrawable(R.drawable.boxwood);
		boxbox[5] = getResources().getDrawable(R.drawable.boxgoal);
	}
	
	/**
	 * Builds one of four looping idle sequences at boyinterval ms per frame; three have five
	 * frames (4 s per cycle) and one has four (3.2 s).
	 */
	AnimationDrawable getRandomStandAnimation() {
		AnimationDrawable animation = new AnimationDrawable();
		// Even when nextInt returns Integer.MIN_VALUE and Math.abs leaves it negative, MIN_VALUE %
		// 4 is 0, so rnd is always 0 to 3.
		int rnd = Math.abs(new Random().nextInt()) % 4;
		switch(rnd) {
		case 0:       
			animation.addFrame(getResources().getDrawable(R.drawable.randommuscle), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.standleft), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomsweat), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomsleep), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomstretch), boyinterval);
			break;
		case 1:             
			animation.addFrame(getResources().getDrawable(R.drawable.randomsleep), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomsweat), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.standright), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomstretch), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randommuscle), boyinterval);
			break;
		case 2:                
			animation.addFrame(getResources().getDrawable(R.drawable.standright), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomsleep), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomstretch), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randommuscle), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomsweat), boyinterval);
			break;
		case 3:    
			animation.addFrame(getResources().getDrawable(R.drawable.randomsleep), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randommuscle), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomsweat), boyinterval);
			animation.addFrame(getResources().getDrawable(R.drawable.randomstretch), boyinterval);
			break;
		}
		animation.setOneShot(false);
		
		return animation;
	}

	/**
	 * Picks a cell-size cap from the activity's height band; a height of 600 falls in the band up
	 * to 880 and yields 80.
	 */
	int getMaxUnitWidth() {
		 return main.height <= 320 ? 32 : main.height <= 480 ? 50 : main.height <= 880 ? 80: main.height <= 1000 ? 90 : 100;	
	}
	
	/**
	 * Touch listener that feeds each event to a GestureDetector; subclasses act only in
	 * onSingleTapConfirmed, which fires once the double-tap timeout passes without a second tap.
	 */
	abstract class DoubleClickListener implements
			GestureDetector.OnDoubleTapListener,
			GestureDetector.OnGestureListener,OnTouchListener 
	{
		GestureDetector gestureDetector = null;
		
		public DoubleClickListener(int x, int y) {
			gestureDetector = new GestureDetector(this);
			gestureDetector.setOnDoubleTapListener(this);
			this.x = x;
			this.y = y;
		}

		public abstract boolean onSingleTapConfirmed(MotionEvent ev);

		/**
		 * A double tap never produces onSingleTapConfirmed, so it starts no move; returning true
		 * marks it as handled.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {	
			return false;			
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * Returns the detector's verdict; on ACTION_DOWN that is false because onDown returns
		 * false, which leaves the long-clickable view to claim the gesture.
		 */
		public boolean onTouch(View v, MotionEvent event) {			
			return gestureDetector.onTouchEvent(event);
		}
		
		int x, y;
	}

}
