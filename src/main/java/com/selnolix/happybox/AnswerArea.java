/*
 * Renders a grid puzzle board inside a RelativeLayout and replays a stored solution as animations.
 * The static map_iv grid and answer array drive everything: reset and drawBox build one background
 * view per cell and one view per box, then place the boy view at its start cell. Each entry of
 * answer, read at curanswerstep, is either a coordinate pair, which moveTo turns into a box-free
 * walking route animated by the move methods, or a code 101 to 104 that pushes the adjacent box
 * one row or column. playAnswer chains itself through animation-end callbacks until the answer is
 * used up, while playAnswerStep and playAnswerBackStep advance or rewind a single entry. Views
 * keep their original layout margins, so every animation is an offset from the view's first cell,
 * and curboyx, curboyy, map_iv and iv change only when an animation ends.
 */
package com.selnolix.happybox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;
import java.util.Vector;

/**
 * Most playback state is static, so a second instance shares and overwrites the grid, the answer
 * position and the boy view of the first.
 */
class AnswerArea extends RelativeLayout
{
	///////////////////////////////////////////////////////////////////////////
	//////////////////////// 数据类定义 ///////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	class Point
	{
		//////////////////////// 内部数据 ///////////////////////////////////

		public byte x = 0 ;
		public byte y = 0 ;


		//////////////////////// 构造函数 ///////////////////////////////////

		public Point(final int i_x, final int i_y)
		{
			// x is the row and y the column throughout this class; the narrowing cast keeps only
			// the low byte, so coordinates above 127 wrap to negative values.
			x = (byte) i_x ;
			y = (byte) i_y ;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//////////////////////// 数据成员 /////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	static byte[] answer = null ;

	/**
	 * Pixel size passed to reset; used only there to derive unit_width.
	 */
	int width ;
	int height ;
	/**
	 * Replaced in reset by the largest square that fits both dimensions before anything is drawn,
	 * so the initial 50 never reaches a layout.
	 */
	int unit_width= 50 ;	// 方格的宽度

	/**
	 * Index in answer of the next entry to play; a coordinate pair advances it by 2 and each push
	 * code by 1.
	 */
	static int curanswerstep ;

	/**
	 * Supplies the context for new views and resources, and reloads the task when playback ends.
	 */
	static BoxActivity main = null ;

	/**
	 * Values for runflag; they coincide with push codes but are only ever compared with runflag.
	 */
	public static final int GO = 103 ;
	public static final int STOP = 102 ;
	public static final int STOP_FOR_RESET = 101 ;


	/**
	 * Its layout margins stay at initboyx, initboyy, so every move is drawn as a
	 * TranslateAnimation offset from that cell.
	 */
	static ImageView boy = null ;
	/**
	 * Frame animation currently shown on the boy; stopped before a replacement is set.
	 */
	AnimationDrawable boyanimation = null ;
	RelativeLayout.LayoutParams boyparam ;

	/**
	 * Box views indexed by the cell each box occupies now; entries move when a push animation ends
	 * and are null everywhere else.
	 */
	static ImageView[][] iv = null ;
	static ImageView[][] backgroundiv = null ;	// 只是背景
	/**
	 * Cell codes: 0 or less draws nothing, 1 draws the wall image, 2 floorwood, 3 goalwood, and a
	 * box adds 2, giving 4 or 5; moveTo walks only through 2 and 3.
	 */
	public static byte[][] map_iv = null ;
	/**
	 * Box image per cell code, indexed directly by the map_iv value; filled by initDrawable.
	 */
	public static Drawable[] boxbox = new  Drawable[ 6 ] ;
	/**
	 * Cell where the boy view is laid out; all boy animation offsets are measured from it.
	 */
	public static int initboyx ;
	public static int initboyy ;
	/**
	 * Cell the boy occupies once the latest animation has ended; written only in end callbacks.
	 */
	public static int curboyx ;
	public static int curboyy ;
	/**
	 * Read at the start of playAnswer: STOP halts before the next entry, STOP_FOR_RESET rebuilds
	 * the layout and then halts, any other value continues.
	 */
	public int runflag = GO ;		

	/**
	 * Milliseconds per cell walked or pushed, and the length of each walking frame.
	 */
	public static int moveinterval = 180 ;		//移动的频率
	/**
	 * Frame length for push and idle animations.
	 */
	public static int interval = 150 ;		// 普通的频率


	/**
	 * First cell of each box, indexed by the box view's id from drawBox; box animations subtract
	 * it because the view never leaves its first layout position.
	 */
	Vector<Point> boxposition = new Vector<Point>() ;



	/**
	 * Rebuilds every view from map_iv at a new size; map_iv must be set and non-empty. Cells are
	 * squares of min(width/columns, height/rows): for 480x400 pixels and a 10-row, 8-column map,
	 * 480/8 = 60 and 400/10 = 40, so 40 is used.
	 */
	public void reset( final int i_width , final int i_height )
	{
		// remove all sub View
		this.removeAllViews() ;
		// Cleared with the views because drawBox renumbers boxes from 0 and their ids index this
		// list.
		boxposition.removeAllElements() ;
		
		width = i_width ;
		height = i_height ;
		
		iv = new ImageView[ map_iv.length ][ map_iv[0].length ] ;
		backgroundiv = new ImageView[ map_iv.length ][ map_iv[0].length ] ;

		unit_width = width/map_iv[0].length ; 
		if( unit_width > height/map_iv.length )
			unit_width = height/map_iv.length ;

		drawBox() ;
	}

	/**
	 * Adds views in two passes so every box is added after, and drawn over, the background tiles;
	 * the boy is added last on top.
	 */
	void drawBox()
	{
		for( int i =0 ; i < map_iv.length ; i++ )
			for( int j = 0 ; j < map_iv[0].length ; j++ )		
			{
				int drawableid = 0 ;

				// A box cell shows the tile beneath it: 4 uses code 2 and 5 uses code 3.
				if( map_iv[i][j] > 3 )
					drawableid = map_iv[i][j]-2;
				else if( map_iv[i][j] <= 0 )
					continue ;
				else
					drawableid = map_iv[i][j];

				backgroundiv[i][j] = new ImageView( main ) ;
				backgroundiv[i][j].setImageDrawable( main.getResources().getDrawable( getDrawableId( drawableid ) ));	
				backgroundiv[i][j].setId( i*20+j ) ;
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( unit_width , unit_width ) ;
				param.leftMargin = unit_width*j ;
				param.topMargin = unit_width*i ;
				addView( backgroundiv[i][j] , param ) ;
			}


		int count = 0 ;

		for( int i =0 ; i < map_iv.length ; i++ )
			for( int j = 0 ; j < map_iv[0].length ; j++ )		
			{
				// Only codes 4 and above get a box view.
				if( map_iv[i][j] < 4 )
					continue ;


				iv[i][j] = new ImageView( main ) ;


				iv[i][j].setImageDrawable( boxbox[ map_iv[i][j]] );
				// Ids run from 0 in row-major order so getId indexes the boxposition entry added
				// below for the same box.
				iv[i][j].setId( count++ ) ;
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( unit_width , unit_width ) ;
				param.leftMargin = unit_width*j ;
				param.topMargin = unit_width*i ;
				addView( iv[i][j] , param ) ;

				boxposition.addElement( new Point( i , j )  ) ;
			}

		if( boy == null )
			removeView(boy) ;
		boy = new ImageView( main ) ;
		boyparam =  new RelativeLayout.LayoutParams( unit_width , unit_width ) ;
		// leftMargin comes from the column (y) and topMargin from the row (x).
		boyparam.leftMargin = initboyy*unit_width ;
		boyparam.topMargin = initboyx*unit_width ;
		this.addView( boy, boyparam ) ;
	}

	/**
	 * Sets the boy walking, waits 800 ms off the UI thread, then posts playAnswer back through the
	 * Handler. The Handler is bound to the thread that calls this method, so that thread must have
	 * a Looper and own the views.
	 */
	public void startPlayAnswer()
	{
		final Handler handler = new Handler() ;
		// The frames depend on how cell (1,2) compares with curboyx and curboyy, so the facing
		// follows the boy's current cell.
		boyanimation = getMoveDrawable( 1,2 ) ;
		boy.setImageDrawable( boyanimation );
		boyanimation.start() ;
		Thread t = new Thread() {
			public void run() {				
				try{
					// An interrupted or failed sleep is ignored and playback still starts.
					Thread.sleep(800);
				}
				catch( Exception e ){
				}
				handler.post(new Runnable() {
					public void run() {
						playAnswer() ;

					}
				});
			}
		} ;
		t.start() ;
	}

	/**
	 * Builds a looping idle animation from one of four fixed frame orders, each frame lasting
	 * interval ms. The index is always 0 to 3: abs leaves Integer.MIN_VALUE negative, but it
	 * divides by 4 evenly, giving 0.
	 */
	AnimationDrawable getRandomStandAnimation()
	{
		AnimationDrawable animation = new AnimationDrawable() ; 			
		int rnd = Math.abs( new Random().nextInt() ) % 4 ;
		switch( rnd )
		{
		case 0:
			animation.addFrame( getResources().getDrawable( R.drawable.randommuscle) ,interval*1 );
			animation.addFrame( getResources().getDrawable( R.drawable.standleft) ,interval*1 );
			animation.addFrame( getResources().getDrawable( R.drawable.randomsweat ) ,interval*1 ) ;
			animation.addFrame( getResources().getDrawable( R.drawable.randomsleep ) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randomstretch ) ,interval*1);
			break ;
		case 1:
			animation.addFrame( getResources().getDrawable( R.drawable.randomsleep ) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randomsweat ) ,interval*1 ) ;
			animation.addFrame( getResources().getDrawable( R.drawable.standright) ,interval*1 );
			animation.addFrame( getResources().getDrawable( R.drawable.randomstretch ) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randommuscle) ,interval*1 );
			break ;
		case 2:
			animation.addFrame( getResources().getDrawable( R.drawable.standright) , interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randomsleep ) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randomstretch ) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randommuscle) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randomsweat ) ,interval*1 ) ;
			break ;
		case 3 :
			animation.addFrame( getResources().getDrawable( R.drawable.randomsleep ) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randommuscle) ,interval*1);
			animation.addFrame( getResources().getDrawable( R.drawable.randomsweat ) ,interval*1 ) ;
			animation.addFrame( getResources().getDrawable( R.drawable.randomstretch ) ,interval*1);
			break ;
		default:
			break ;
		}							
		animation.setOneShot( false );		
		return animation ;
	}

	/**
	 * Rewrites answer in place, swapping 101 with 103 and 102 with 104 and exchanging the two
	 * bytes of each pair, so row steps become column steps and vice versa. Any value outside 101
	 * to 104 is taken as the first byte of a pair, so pairs must be complete. Example: {3, 5, 101}
	 * becomes {5, 3, 103}.
	 */
	public static void reverse()
	{
		for( int count = 0 ; count < answer.length ; count++ )
		{			
			byte dest = answer[count] ; 
			switch( dest )
			{
			case 101: answer[count] = 103; break ;
			case 102: answer[count] = 104; break ;
			case 103: answer[count] = 101; break ;
			case 104: answer[count] = 102; break ;
			default :
				dest = answer[count] ;
				answer[count] = answer[count+1] ;
				answer[count+1] = dest ;
				count++ ;
				break ;
			}
		}
	}

	/**
	 * Shows the end-of-answer dialog; confirming clears the activity's reference to this area,
	 * then reloads and redraws the current task.
	 */
	void answerOverAction()
	{
		new AlertDialog.Builder(main)
		.setTitle(R.string.alert_title)
		.setMessage( R.string.str_answer_over )
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				BoxActivity.answerarea = null ;
				main.initTask( BoxActivity.curtask ) ;
				main.drawTask() ;
			}
		})
		.show();
	}

	/**
	 * map_iv, initboyx and initboyy must be set before construction. initDrawable runs before
	 * reset because drawBox reads boxbox, and curanswerstep restarts the static answer from its
	 * first entry.
	 */
	public AnswerArea( final BoxActivity i_main , final int i_width , final int i_height )
	{
		super( i_main ) ;
		main = i_main ;		

		curanswerstep = 0 ;

		initDrawable() ;
		reset( i_width, i_height ) ;
	}


	/**
	 * Plays the entry at curanswerstep and is re-entered from the end callback of the boy's
	 * animation, so one call drives the rest of the answer. A walk pair with no route is skipped
	 * by a direct recursive call with nothing animated.
	 */
	public void playAnswer()
	{
		if( runflag == STOP )
			return ;
		if( runflag == STOP_FOR_RESET )
		{
			// re-get the ui param and reset
			BoxActivity.main.setUiParam();
			BoxActivity.main.setAnswerLayoutParam() ;
			reset( BoxActivity.main.game_width , BoxActivity.main.game_height ) ;
			// Leaves playback halted after the rebuild, so a later call returns at the STOP check.
			runflag = STOP ;
			return ;			
		}
		// Past the end, the dialog is shown instead of scheduling more animations.
		if( curanswerstep >= answer.length )
		{
			answerOverAction() ;
			return ;
		}
		int starttargetx = curboyx ;
		int starttargety = curboyy ;
		if( answer[curanswerstep] < 101 )
		{
			// boy move to a direction
			int targetx = answer[curanswerstep];
			// Pairs are stored column first: the first byte reaches moveTo as the column and the
			// second as the row.
			int targety = answer[curanswerstep+1];
			
			Vector<Point> road = moveTo( targety , targetx ) ;
			if( road != null )
			{
				// Overwrites the pair with the boy's starting cell, column first, so
				// playAnswerBackStep can walk him back by reading it.
				answer[curanswerstep] = (byte) curboyy ;
				answer[curanswerstep+1] = (byte) curboyx ;
				moveAnswer( road ) ;
			}
			else
			{
				curanswerstep += 2 ;
				playAnswer() ;
			}
		}
		else
		{
			// maybe box move
			int targetboyx = starttargetx  ;
			int targetboyy = starttargety ;
			ImageView targetbox = null ;
			// Runs of the same push code merge into one animation: with the boy at (5,3) and codes
			// 101,101,101, targetboyx ends at 2 and curanswerstep gains 2 here and 1 more when the
			// boy's animation ends. targetbox is the box next to the boy in the push direction.
			switch( answer[curanswerstep] )
			{
			case 101 :targetboyx--;
				targetbox = iv[targetboyx][targetboyy];
				while(  curanswerstep+1 < answer.length && answer[curanswerstep+1] == 101 )
				{
					targetboyx--; curanswerstep++ ;
				}
				break;
			case 102 :targetboyx++;
				targetbox = iv[targetboyx][targetboyy];
				while(  curanswerstep+1 < answer.length && answer[curanswerstep+1] == 102 )
				{
					targetboyx++; curanswerstep++ ;
				}
				break;
			case 103 :targetboyy--;
				targetbox = iv[targetboyx][targetboyy];
				while(  curanswerstep+1 < answer.length && answer[curanswerstep+1] == 103 )
				{
					targetboyy--; curanswerstep++ ;
				}
				break;
			case 104 :targetboyy++;
				targetbox = iv[targetboyx][targetboyy];
				while( curanswerstep+1 < answer.length && answer[curanswerstep+1] == 104 )
				{
					targetboyy++; curanswerstep++ ;
				}
				break;
			}
			// falseboy becomes the cell one step from the boy toward the target, which is where
			// the pushed box sits now; in the example it is (4,3).
			int falseboyx = targetboyx ;
			int falseboyy = targetboyy ;
			if( targetboyx > curboyx )
			{ falseboyx = curboyx+1 ; }
			else if( targetboyx < curboyx )
			{ falseboyx = curboyx-1 ; }
			else if( targetboyy > curboyy )
			{ falseboyy = curboyy+1; }
			else if( targetboyy < curboyy )
			{ falseboyy = curboyy-1; }

			final int x= targetboyx ;
			final int y= targetboyy ;
			final int boxoldx= falseboyx ;
			final int boxoldy= falseboyy ;
			// process the boy move
			int animationtime = moveinterval*( Math.abs(x-curboyx)+Math.abs(y-curboyy));
			// Offsets are measured from the boy's layout cell, with the column difference first
			// because the first pair of arguments is horizontal; 180 ms per cell gives 540 ms for
			// three cells.
			Animation animation = new TranslateAnimation( (curboyy-initboyy)*unit_width , (y-initboyy)*unit_width , (curboyx-initboyx)*unit_width , (x-initboyx)*unit_width ) ;
			animation.setDuration( animationtime );
			// fillAfter keeps the view at its end offset, because the layout margins never change.
			animation.setFillAfter( true ) ;

			animation.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
					if(boyanimation != null )
						boyanimation.stop() ;
					// Facing is chosen while curboyx and curboyy still hold the starting cell.
					boyanimation = getPushDrawable( x, y ) ;
					boy.setImageDrawable( boyanimation );
					boyanimation.start() ;
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{
					/// 绘制到新的位置上去,去掉旧的位置
					curboyx = x ;
					curboyy = y ;
					// Counts the first code of the run; the loop above counted the rest.
					curanswerstep++ ;
					playAnswer() ;
				}
			}) ;


			// process the box move
			Animation animation1 = new TranslateAnimation( 
					( boxoldy-boxposition.elementAt( targetbox.getId() ).y )*unit_width , 
					(boxoldy-boxposition.elementAt( targetbox.getId() ).y + y-curboyy )*unit_width , 
					( boxoldx-boxposition.elementAt( targetbox.getId() ).x )*unit_width , 
					(boxoldx-boxposition.elementAt( targetbox.getId() ).x + x-curboyx )*unit_width ) ;
			// The box moves as far as the boy: in the example (4,3) goes to (1,3). Its offsets
			// start from the box's first cell in boxposition, since its view also stays at its
			// first layout position.
			final int newx = boxoldx + x-curboyx ;
			final int newy = boxoldy + y-curboyy ;

			final ImageView box = targetbox ;
			animation1.setDuration( animationtime );
			animation1.setFillAfter( true ) ;

			animation1.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{

					// Moves the box's +2 from the old cell to the new one, so a box entering a 3
					// cell becomes 5 and the old cell drops back to its base code.
					map_iv[ newx ][ newy ] += 2 ;
					map_iv[ boxoldx ][ boxoldy ] -= 2 ;
					iv[ newx ][ newy ] = box ;
					iv[ boxoldx ][boxoldy] = null ;
					// The image is picked from the new code, so a box on a 3 cell shows boxbox[5].
					iv[ newx ][ newy ].setImageDrawable( boxbox[ map_iv[newx][newy] ]);

				}
			}) ;

			// Both animations share one duration; only the boy's end callback advances playback.
			box.startAnimation( animation1 ) ;
			// move the boy at the same time
			boy.startAnimation(animation) ;
		}
	}

	/**
	 * Animates the route from moveTo one corner point at a time, removing each point, so i_answer
	 * is consumed. Each segment is straight, so the absolute sum of differences is its cell count:
	 * from (5,3) to (5,7) it is |3-7| = 4, lasting 720 ms. When the route is used up,
	 * curanswerstep moves past the pair and playAnswer continues.
	 */
	public void moveAnswer( final Vector<Point> i_answer )
	{
		// An empty route still finishes the pair.
		if( i_answer.size() == 0 )
		{
			curanswerstep += 2 ;
			playAnswer() ;
		}
		else
		{				
			final int x =  i_answer.elementAt(0).x;
			final int y =  i_answer.elementAt(0).y ;
			i_answer.remove( 0 ) ;
			Animation animation = new TranslateAnimation( (curboyy-initboyy)*unit_width , (y-initboyy)*unit_width , (curboyx-initboyx)*unit_width , (x-initboyx)*unit_width ) ;
			animation.setDuration( moveinterval * Math.abs(curboyy-y+curboyx-x) ) ;
			animation.setFillAfter( true ) ;
			animation.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
					if(boyanimation != null )
						boyanimation.stop() ;
					boyanimation = getMoveDrawable( x, y ) ;
					boy.setImageDrawable( boyanimation );
					boyanimation.start() ;
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{
					/// 绘制到新的位置上去,去掉旧的位置
					curboyx = x ;
					curboyy = y ;
					if( i_answer.size() == 0 )
					{
						curanswerstep += 2 ;
						playAnswer();
					}
					else {					
						moveAnswer( i_answer ) ;
					}
				}
			}) ;

			boy.startAnimation( animation ) ;
		}
	}

	// only play one step of answer
	public void playAnswerStep()
	{
		// Unlike playAnswer, this ignores runflag, does not check the end of answer and pushes one
		// cell per code, so the caller must keep curanswerstep inside answer. Walks finish in
		// moveAnswerStep and pushes end with an idle animation instead of chaining.
		int starttargetx = curboyx ;
		int starttargety = curboyy ;
		if( answer[curanswerstep] < 101 )
		{
			// boy move to a direction
			int targetx = answer[curanswerstep];
			int targety = answer[curanswerstep+1];
			
			Vector<Point> road = moveTo( targety , targetx ) ;
			if( road != null )
			{
				answer[curanswerstep] = (byte) curboyy ;
				answer[curanswerstep+1] = (byte) curboyx ;
				moveAnswerStep( road ) ;
			}
			else
			{
				// With no route the pair is skipped and nothing is drawn.
				curanswerstep += 2 ;
			}
		}
		else
		{
			// maybe box move
			int targetboyx = starttargetx  ;
			int targetboyy = starttargety ;
			ImageView targetbox = null ;
			// Only the single code at curanswerstep is played; repeated codes need later calls.
			switch( answer[curanswerstep] )
			{
			case 101 :targetboyx--;
				targetbox = iv[targetboyx][targetboyy];
				break;
			case 102 :targetboyx++;
				targetbox = iv[targetboyx][targetboyy];
				break;
			case 103 :targetboyy--;
				targetbox = iv[targetboyx][targetboyy];
				break;
			case 104 :targetboyy++;
				targetbox = iv[targetboyx][targetboyy];
				break;
			}
			int falseboyx = targetboyx ;
			int falseboyy = targetboyy ;
			if( targetboyx > curboyx )
			{ falseboyx = curboyx+1 ; }
			else if( targetboyx < curboyx )
			{ falseboyx = curboyx-1 ; }
			else if( targetboyy > curboyy )
			{ falseboyy = curboyy+1; }
			else if( targetboyy < curboyy )
			{ falseboyy = curboyy-1; }

			final int x= targetboyx ;
			final int y= targetboyy ;
			final int boxoldx= falseboyx ;
			final int boxoldy= falseboyy ;
			// process the boy move
			int animationtime = moveinterval*( Math.abs(x-curboyx)+Math.abs(y-curboyy));
			Animation animation = new TranslateAnimation( (curboyy-initboyy)*unit_width , (y-initboyy)*unit_width , (curboyx-initboyx)*unit_width , (x-initboyx)*unit_width ) ;
			animation.setDuration( animationtime );
			animation.setFillAfter( true ) ;

			animation.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
					if(boyanimation != null )
						boyanimation.stop() ;
					boyanimation = getPushDrawable( x, y ) ;
					boy.setImageDrawable( boyanimation );
					boyanimation.start() ;
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{
					/// 绘制到新的位置上去,去掉旧的位置
					curboyx = x ;
					curboyy = y ;
					curanswerstep++ ;
					boyanimation = getRandomStandAnimation() ;
					boy.setImageDrawable( boyanimation );
					boyanimation.start() ;
				}
			}) ;


			// process the box move
			Animation animation1 = new TranslateAnimation( 
					( boxoldy-boxposition.elementAt( targetbox.getId() ).y )*unit_width , 
					(boxoldy-boxposition.elementAt( targetbox.getId() ).y + y-curboyy )*unit_width , 
					( boxoldx-boxposition.elementAt( targetbox.getId() ).x )*unit_width , 
					(boxoldx-boxposition.elementAt( targetbox.getId() ).x + x-curboyx )*unit_width ) ;
			final int newx = boxoldx + x-curboyx ;
			final int newy = boxoldy + y-curboyy ;

			final ImageView box = targetbox ;
			animation1.setDuration( animationtime );
			animation1.setFillAfter( true ) ;

			animation1.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{
					map_iv[ newx ][ newy ] += 2 ;
					map_iv[ boxoldx ][ boxoldy ] -= 2 ;
					iv[ newx ][ newy ] = box ;
					iv[ boxoldx ][boxoldy] = null ;
					iv[ newx ][ newy ].setImageDrawable( boxbox[ map_iv[newx][newy] ]);

				}
			}) ;

			box.startAnimation( animation1 ) ;
			// move the boy at the same time
			boy.startAnimation(animation) ;
		}
	}

	/**
	 * Walks the route like moveAnswer, but after the last segment it shows an idle animation
	 * instead of continuing playback.
	 */
	public void moveAnswerStep( final Vector<Point> i_answer )
	{
		if( i_answer.size() == 0 )
		{
			curanswerstep += 2 ;
		}
		else
		{				
			final int x =  i_answer.elementAt(0).x;
			final int y =  i_answer.elementAt(0).y ;
			i_answer.remove( 0 ) ;
			Animation animation = new TranslateAnimation( (curboyy-initboyy)*unit_width , (y-initboyy)*unit_width , (curboyx-initboyx)*unit_width , (x-initboyx)*unit_width ) ;
			animation.setDuration( moveinterval * Math.abs(curboyy-y+curboyx-x) ) ;
			animation.setFillAfter( true ) ;
			animation.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
					if(boyanimation != null )
						boyanimation.stop() ;
					boyanimation = getMoveDrawable( x, y ) ;
					boy.setImageDrawable( boyanimation );
					boyanimation.start() ;
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{
					/// 绘制到新的位置上去,去掉旧的位置
					curboyx = x ;
					curboyy = y ;
					if( i_answer.size() == 0 )
					{
						curanswerstep += 2 ;
						boyanimation = getRandomStandAnimation() ;
						boy.setImageDrawable( boyanimation );
						boyanimation.start() ;
					}
					else {					
						moveAnswerStep( i_answer ) ;
					}
				}
			}) ;

			boy.startAnimation( animation ) ;
		}
	}

	// play one step of answer backwards
	public void playAnswerBackStep()
	{
		// At the first entry there is nothing to undo.
		if( curanswerstep == 0 )
			return ;
		int starttargetx = curboyx ;
		int starttargety = curboyy ;
		// A value below 101 just before curanswerstep ends a walk pair; forward play stored the
		// boy's starting cell in it, so walking there undoes the walk.
		if( answer[curanswerstep-1] < 101 )
		{
			// boy move to a direction
			int targetx = answer[curanswerstep-2];
			int targety = answer[curanswerstep-1];
			
			Vector<Point> road = moveTo( targety , targetx ) ;
			if( road != null )
			{
				// Stores the current cell so stepping forward again returns here.
				answer[curanswerstep-2] = (byte) curboyy ;
				answer[curanswerstep-1] = (byte) curboyx ;
				moveAnswerBack( road ) ;
			}
			else
			{
				curanswerstep -= 2 ;
			}
		}
		else
		{
			// maybe box move
			int targetboyx = starttargetx  ;
			int targetboyy = starttargety ;
			ImageView targetbox = null ;
			// Undoing a push pulls the box back one cell: after 101 with the boy at (4,3) and the
			// box at (3,3), the boy steps to (5,3) and the box follows to (4,3).
			switch( answer[curanswerstep-1] )
			{
			case 101 :
				targetbox = iv[targetboyx-1][targetboyy];
				targetboyx++;
				break;
			case 102 :
				targetbox = iv[targetboyx+1][targetboyy];
				targetboyx--;
				break;
			case 103 :
				targetbox = iv[targetboyx][targetboyy-1];
				targetboyy++;
				break;
			case 104 :
				targetbox = iv[targetboyx][targetboyy+1];
				targetboyy--;
				break;
			}
			int falseboyx = targetboyx ;
			int falseboyy = targetboyy ;
			// The signs are the opposite of forward play, so falseboy is the box cell ahead of the
			// boy, against his direction of travel.
			if( targetboyx > curboyx )
			{ falseboyx = curboyx-1 ; }
			else if( targetboyx < curboyx )
			{ falseboyx = curboyx+1 ; }
			else if( targetboyy > curboyy )
			{ falseboyy = curboyy-1; }
			else if( targetboyy < curboyy )
			{ falseboyy = curboyy+1; }

			final int x= targetboyx ;
			final int y= targetboyy ;
			final int boxoldx= falseboyx ;
			final int boxoldy= falseboyy ;

			// process the boy move
			int animationtime = moveinterval*( Math.abs(x-curboyx)+Math.abs(y-curboyy));
			Animation animation = new TranslateAnimation( (curboyy-initboyy)*unit_width , (y-initboyy)*unit_width , (curboyx-initboyx)*unit_width , (x-initboyx)*unit_width ) ;
			animation.setDuration( animationtime );
			animation.setFillAfter( true ) ;

			animation.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
					if(boyanimation != null )
						boyanimation.stop() ;
					// Push-back frames keep the figure facing the box while moving away from it.
					boyanimation = getPushBackDrawable( x, y );
					boy.setImageDrawable( boyanimation ) ;
					boyanimation.start() ;
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{
					/// 绘制到新的位置上去,去掉旧的位置
					curboyx = x ;
					curboyy = y ;
					// Each push code is undone separately.
					curanswerstep-- ;
					boyanimation = getRandomStandAnimation() ;
					boy.setImageDrawable( boyanimation );
					boyanimation.start() ;
				}
			}) ;


			// process the box move
			Animation animation1 = new TranslateAnimation( 
					( boxoldy-boxposition.elementAt( targetbox.getId() ).y )*unit_width , 
					(boxoldy-boxposition.elementAt( targetbox.getId() ).y + y-curboyy )*unit_width , 
					( boxoldx-boxposition.elementAt( targetbox.getId() ).x )*unit_width , 
					(boxoldx-boxposition.elementAt( targetbox.getId() ).x + x-curboyx )*unit_width ) ;
			final int newx = boxoldx + x-curboyx ;
			final int newy = boxoldy + y-curboyy ;

			final ImageView box = targetbox ;
			animation1.setDuration( animationtime );
			animation1.setFillAfter( true ) ;

			animation1.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{

					map_iv[ newx ][ newy ] += 2 ;
					map_iv[ boxoldx ][ boxoldy ] -= 2 ;
					iv[ newx ][ newy ] = box ;
					iv[ boxoldx ][boxoldy] = null ;
					iv[ newx ][ newy ].setImageDrawable( boxbox[ map_iv[newx][newy] ]);

				}
			}) ;

			box.startAnimation( animation1 ) ;
			// move the boy at the same time
			boy.startAnimation(animation) ;
		}
	}

	/**
	 * Walks the route back like moveAnswerStep but with reversed frames, moving curanswerstep back
	 * by 2 when the route is empty or finished.
	 */
	public void moveAnswerBack( final Vector<Point> i_answer )
	{
		if( i_answer.size() == 0 )
		{
			curanswerstep -= 2 ;
		}
		else
		{				
			final int x =  i_answer.elementAt(0).x;
			final int y =  i_answer.elementAt(0).y ;
			i_answer.remove( 0 ) ;
			Animation animation = new TranslateAnimation( (curboyy-initboyy)*unit_width , (y-initboyy)*unit_width , (curboyx-initboyx)*unit_width , (x-initboyx)*unit_width ) ;
			animation.setDuration( moveinterval * Math.abs(curboyy-y+curboyx-x) ) ;
			animation.setFillAfter( true ) ;
			animation.setAnimationListener( new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) 
				{	
					if(boyanimation != null )
						boyanimation.stop() ;
					boyanimation = getMoveBackDrawable( x, y ) ;
					boy.setImageDrawable( boyanimation );
					boyanimation.start() ;
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation)
				{
					/// 绘制到新的位置上去,去掉旧的位置
					curboyx = x ;
					curboyy = y ;
					if( i_answer.size() == 0 )
					{
						curanswerstep -= 2 ;
						boyanimation = getRandomStandAnimation() ;
						boy.setImageDrawable( boyanimation );
						boyanimation.start() ;
					}
					else {					
						moveAnswerBack( i_answer ) ;
					}
				}
			}) ;

			boy.startAnimation( animation ) ;
		}
	}

	/**
	 * Maps a tile code to its image: 1 to wall, 3 to goalwood, anything else to floorwood; drawBox
	 * passes only 1, 2 or 3.
	 */
	int getDrawableId( int i_no )
	{	
		int returnvalue = R.drawable.floorwood ;

		switch( i_no )
		{			
		case 1 : returnvalue = R.drawable.wall ;
		break ;
		case 3 : returnvalue = R.drawable.goalwood ;
		break ;
		}

		return returnvalue ;
	}

	/**
	 * Chooses a looping two-frame walk by comparing the target with curboyx and curboyy, so it
	 * must run before those are updated. Same column: a larger row uses walkforward frames,
	 * otherwise walkbehind; otherwise walkright if the column grows, else walkleft.
	 */
	AnimationDrawable getMoveDrawable( int x , int y )
	{		     
		AnimationDrawable boyanimation = new AnimationDrawable() ; 
		if( curboyy == y )
			if( x > curboyx )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkforward1) , moveinterval);
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkforward2) , moveinterval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkbehind1) , moveinterval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkbehind2) , moveinterval );
			}
		else
			if( y > curboyy )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkright1) , moveinterval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkright2) , moveinterval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkleft1) , moveinterval);
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkleft2) , moveinterval );
			}
		boyanimation.setOneShot( false );
		return boyanimation ;
	}

	/**
	 * Reverse of getMoveDrawable for rewinding: each direction gets the frames of the opposite
	 * one, so the figure keeps facing the way it came.
	 */
	AnimationDrawable getMoveBackDrawable( int x , int y )
	{		     
		AnimationDrawable boyanimation = new AnimationDrawable() ; 
		if( curboyy == y )
			if( x > curboyx )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkbehind1) , moveinterval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkbehind2) , moveinterval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkforward1) , moveinterval);
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkforward2) , moveinterval);
			}
		else
			if( y > curboyy )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkleft1) , moveinterval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkleft2) , moveinterval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkright1) , moveinterval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.walkright2) , moveinterval );
			}
		boyanimation.setOneShot( false );
		return boyanimation ;
	}


	/**
	 * Must run before drawBox, which reads these images. Codes 0 to 3 share the wall image, 4 gets
	 * boxwood and 5 boxgoal.
	 */
	void initDrawable()
	{		
		boxbox[3] = boxbox[2] = boxbox[1] = boxbox[0] = getResources().getDrawable( R.drawable.wall ) ;
		boxbox[4] = getResources().getDrawable( R.drawable.boxwood ) ;
		boxbox[5] = getResources().getDrawable( R.drawable.boxgoal ) ;
	}


	/**
	 * Same direction choice as getMoveDrawable, with push frames lasting interval ms.
	 */
	AnimationDrawable getPushDrawable( int x , int y )
	{		     
		AnimationDrawable boyanimation = new AnimationDrawable() ; 
		if( curboyy == y )
			if( x > curboyx )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushforward1) , interval);
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushforward2) , interval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushbehind1) , interval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushbehind2) , interval );
			}
		else
			if( y > curboyy )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushright1) , interval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushright2) , interval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushleft1) , interval);
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushleft2) , interval );
			}
		boyanimation.setOneShot( false );
		return boyanimation ;
	}

	/**
	 * Reversed choice for undoing a push: moving down a row uses pushbehind frames and moving
	 * right uses pushleft.
	 */
	AnimationDrawable getPushBackDrawable( int x , int y )
	{		     
		AnimationDrawable boyanimation = new AnimationDrawable() ; 
		if( curboyy == y )
			if( x > curboyx )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushbehind1) ,interval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushbehind2) , interval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushforward1) , interval);
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushforward2) , interval);
			}
		else
			if( y > curboyy )
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushleft1) , interval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushleft2) , interval );
			}
			else
			{
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushright1) , interval );
				boyanimation.addFrame( getResources().getDrawable( R.drawable.pushright2) , interval );
			}
		boyanimation.setOneShot( false );
		return boyanimation ;
	}

	// initx, inity, dest_point是否有路
	public Vector<Point> moveTo( int initx, int inity )
	{
		// Breadth-first search from the target through cells coded 2 or 3, returning the route as
		// corner points, or null when the boy is already there, the target code is below 2 or no
		// route exists. Neighbours are read without bounds checks, so searched cells must not lie
		// on the grid's outer edge.
		if( initx == curboyx && inity == curboyy )
			return null ;
		if( map_iv[initx][inity]  < 2 )
			return null ;

		int x = initx, y = inity ; 
		Point drt = new Point( x, y ) ; // 从哪个点开始遍历
		byte deep = 1 ;
		int dest_point = 1 ; // 目的地到台球的距离，1（框的位置）或2（人的位置）
		// For a box target the trace stops at depth 2, the cell beside the box, and the target
		// cell is appended afterwards.
		if( map_iv[x][y] ==4 || map_iv[x][y]== 5 )
			dest_point = 2 ;

		// Depth per cell: 1 at the target, one more per layer, 0 when unvisited; it marks visited
		// cells and is the trail traced back later.
		byte road[][] = new byte[map_iv.length][map_iv[0].length];
		Vector<Point> newpoints = new Vector<Point>(); // 上一轮综合端点，可以下轮进一步
		Vector<Point> vPoints = new Vector<Point>(); // 本轮遍历过的所有点
		boolean continue_flag = true; // 是否继续遍历

		road[ x ][ y ] = deep ;
		newpoints.add(drt);
		while (continue_flag) // 只是为了把遍历点保存下来
		{
			deep++ ;
			// 逐个端点进行处理
			for (int i = 0 ; i < newpoints.size(); i++)
			{
				// 从某一端点开始
				drt = newpoints.get(i);
				x = drt.x;
				y = drt.y;

				// The search stops at the first frontier cell beside the boy and gives the boy's
				// cell the next depth, which seeds the trace.
				if( Math.abs( x-curboyx )+Math.abs( y-curboyy ) == 1 )
				{
					road[ curboyx ][ curboyy ] = deep ;
					continue_flag = false ;
					break ;
				}

				if( road[x-1][y] == 0 )
				{
					// Only codes 2 and 3 are expanded, so boxes and walls block the route.
					if( map_iv[ x-1 ][ y ] == 2 || map_iv[ x-1 ][ y ] == 3 )
					{
						vPoints.add( new Point( x-1 , y ) ) ;
						road[x-1][y] = deep ;
					}
				}

				if( road[x+1][y] == 0 )
				{
					if( map_iv[ x+1 ][ y ] == 2 || map_iv[ x+1 ][ y ] == 3 )
					{
						vPoints.add( new Point(x+1, y) ) ;
						road[x+1][y] = deep ;
					}

				}

				if( road[x][y-1] == 0 )
				{
					if( map_iv[ x ][ y-1 ] == 2 || map_iv[ x ][ y-1 ] == 3 )
					{
						vPoints.add( new Point(x, y-1) ) ;
						road[x][y-1] = deep ;
					}
				}

				if( road[x][y+1] == 0 )
				{
					if( map_iv[ x ][ y+1 ] == 2 || map_iv[ x ][ y+1 ] == 3 )
					{
						vPoints.add( new Point(x, y+1) ) ;
						road[x][y+1] = deep ;
					}
				}				
			}

			// 可否继续
			if( !continue_flag )
				break ;
			// An empty new layer means the target's region never reaches the boy.
			if( vPoints.size()== 0 )
			{
				return null; // 没有路
			}

			newpoints = vPoints;
			vPoints = new Vector<Point>();
		}

		// 将路径输出到answer当中
		x = curboyx;
		y = curboyy;
		Vector<Point> answer = new Vector<Point>() ; 
		while( deep > dest_point )
		{
			deep-- ;
			if( road[x-1][y] == deep )
			{
				x--;
				// The deep > dest_point test stops a straight run at the route's last cell.
				while( road[x-1][y] == deep-1 && deep > dest_point )
				{
					x--; deep-- ;
				}
			}
			else if( road[x+1][y] == deep )
			{
				x++;
				while( road[x+1][y] == deep-1 && deep > dest_point )
				{
					x++;deep-- ;
				}
			}
			else if( road[x][y-1] == deep )
			{
				y--;
				while( road[x][y-1] == deep-1 && deep > dest_point )
				{
					y--; deep-- ;
				}
			}
			else if( road[x][y+1] == deep )
			{
				y++;
				while( road[x][y+1] == deep-1 && deep > dest_point )
				{
					y++; deep-- ;
				}
			}
			answer.addElement( new Point(x, y) ) ;
		}

		if( dest_point ==2 )
			answer.addElement( new Point( initx , inity ) ) ;

		return answer;
	}
}
