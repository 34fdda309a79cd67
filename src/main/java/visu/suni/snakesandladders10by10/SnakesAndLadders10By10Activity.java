/*
 * Runs a snakes-and-ladders game on a 10 by 10 board for two players, where the second is either
 * another person or an automatic Android player, with optional sounds and ads around the end-game
 * dialog. onCreate reads the options from the starting intent, sets the layout and fills the
 * board, snake and ladder tables. A dice button click calls ActivateGame, which posts a Runnable
 * that works as a state machine, advancing one step per delayed tick on a shared Handler and
 * reposting itself until the turn ends or the game is over. Each tick reads and writes shared
 * fields: m_iCurState, m_iWhoseTurn, both positions, m_iNewPos and m_iDiceVal. Player positions
 * are 1-based, with 0 meaning still at home, while the cell, snake and ladder tables use 0-based
 * board indices.
 */
package visu.suni.snakesandladders10by10;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class SnakesAndLadders10By10Activity extends Activity implements View.OnClickListener{
	//All private data members of the class
	private int[] m_aiGameCells;
	/**
	 * Dice face drawables, indexed by dice value minus one.
	 */
	private int[] m_aiDiceRes;
	/**
	 * Frames shown in turn while the dice rolls, before the real face appears.
	 */
	private int[] m_aiDiceRollList;
	/**
	 * Parallel to m_aiSnakeTailCells: the entries at the same index are one snake's head and tail,
	 * both as 0-based board indices.
	 */
	private int[] m_aiSnakeHeadCells;
	private int[] m_aiSnakeTailCells;
	/**
	 * Parallel to m_aiLadderTopCells, in the same 0-based index form as the snake tables.
	 */
	private int[] m_aiLadderBottomCells;
	private int[] m_aiLadderTopCells;
	
	/**
	 * 1-based position on the board; 0 means the token is still in its out box and not yet on the
	 * board.
	 */
	private int m_iPlayer1Pos = 0;
	private int m_iPlayer2Pos = 0;
    
	/**
	 * Flips only in FSM_UPDATE_BUTTON_STATE, so at game over it still names the player who made
	 * the winning move.
	 */
	private int m_iWhoseTurn = PLAYER_ONE;
	/**
	 * Current step of the turn state machine; each tick switches on it and sets the next one
	 * before reposting.
	 */
	private int m_iCurState = FSM_INIT_STATE;
	/**
	 * Holds the 1-based target square during rolling and simple moves, but the 0-based index of
	 * the destination cell once a snake or ladder is hit.
	 */
	private int m_iNewPos;
	/**
	 * Last roll, 1 to 6; chooses the dice face and grants another turn when it is 6.
	 */
	private int m_iDiceVal;
	/**
	 * Counts the roll frames already shown, from 0 up to DICE_ROLL_FRAME_COUNT.
	 */
	private int m_iRollFrameIdx;
	private int m_iLeapType;
	
	private byte m_byGameType;
	private byte m_byPlayerType;
	
	/**
	 * Sound IDs returned by SoundPool.load; they only mean something between onResume and onPause
	 * while sound is on.
	 */
	private int m_iSimpleSound;
	private int m_iBittenSound;
	
	private int m_iPlayer1Token;
	private int m_iPlayer2Token;
	private int m_iBothToken;
	/**
	 * Last square; reaching it by a step or a leap ends the game (100 on this board).
	 */
	private int m_iMaxCellCnt;
	private int m_iDiceRollSound;
	/**
	 * Each count is also the value the Check methods return when no snake or ladder starts at a
	 * cell.
	 */
	private int m_iSnakeCnt;
	private int m_iLadderCnt;
	
	private TextView m_tvInfo;
	private Dialog m_endGameDialog;
	private ImageView m_imDiceRes;
	private Random m_ranNum;
	
	private SoundPool m_playSound;
	
	private Button m_buOperDice;
	
	private boolean m_bIsSoundEnabled = false;
	/**
	 * Set by the play-again button and read by the interstitial listener to choose between
	 * restarting and closing.
	 */
	private boolean m_bIsPlayAgain = false;
	private AdView m_adView;
	private InterstitialAd m_interAd;
	AdRequest m_adRequest;
	
	private String sPlayer1Str;
	private String sPlayer2Str;
	
	//All static constants of the class
	static final int MAX_COL_COUNT_IN_10_BY_10 = 10;//Max col count
    /**
     * Delays, in milliseconds, between state-machine ticks for each kind of step.
     */
    static final int PLAYER_TURN_TIME_WAIT = 900;//msec
    static final int SIMPLE_MOVE_TIME_WAIT = 500;//msec
    static final int ONCE_MORE_TURN_TIME_WAIT = 500;//msec
    static final int ROLL_DICE_TIME_WAIT = 300;//msec
    static final int UPDATE_BUTTON_TIME_WAIT = 900;//msec
    static final int GAME_OVER_TIME_WAIT =  900;//msec
    
    /**
     * Number of dice sides; rolling exactly this value also grants an extra turn.
     */
    static final int RANDOM_MAX = 6;
    
    /**
     * FSM_INVALID_STATE has no case in the runnable, so entering it stops the tick chain.
     */
    static final int FSM_INVALID_STATE = 9;
    static final int FSM_GAME_OVER_STATE = 8;
    static final int FSM_OTHER_PLAYER_STATE = 7;
    static final int FSM_ONCE_MORE_TURN_STATE = 6;
    static final int FSM_UPDATE_BUTTON_STATE = 5;
    static final int FSM_LEAP_MOVE_STATE = 4;
    static final int FSM_SIMPLE_MOVE_STATE = 3;
    static final int FSM_MOVE_OUT_OF_HOME_STATE = 2;
    static final int FSM_DICE_ROLLING_STATE = 1;
    static final int FSM_INIT_STATE = 0;
    
    
    static final byte PLAY_WITH_10_BY_10 = 2;
    
    static final int MAX_ROW_COUNT_IN_10_BY_10 = 10;
    
    static final int GAME_START_POSITION = 1;
    
    /**
     * Kinds of sound passed to MakeSound.
     */
    static final int SIMPLE_MOVE_SOUND = 1;
    static final int LEAP_MOVE_SOUND = 2;
    static final int DICE_ROLL_SOUND = 3;
    
    /**
     * Number of roll animation frames, matching the length of m_aiDiceRollList.
     */
    static final byte DICE_ROLL_FRAME_COUNT = 3; 
    
    static final String PLAYER1_STR = "Player1";
    static final String PLAYER2_STR = "Player2";
    static final String ANDROID_STR = "Android";
    
    static final byte PLAY_WITH_ANDROID = 1;
    static final byte PLAY_WITH_PLAYER2 = 2;
    
    static final int LEAP_LADDER = 1;
    static final int LEAP_SNAKE = 2;
    
    static final int PLAYER_ONE  = 1;
    static final int PLAYER_TWO  = 2;
	
	@Override
	public void onBackPressed()
	{
		// When an interstitial is ready it is shown, and onAdClosed then finishes the activity
		// because m_bIsPlayAgain is still false.
		if(m_interAd.isLoaded())
			m_interAd.show();
		else
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which InitializeGame calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Must run first, because PopulateIdList reads the game and player types that
		// InitializeGame takes from the intent.
		InitializeGame();
		InitializeLayoutDetails();
		
		m_adView = findViewById(R.id.adPlayMenu);
        m_adView.loadAd(new AdRequest.Builder().build());
        m_interAd = new InterstitialAd(this);
        m_interAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Runs after any interstitial is closed, whether it came from back, close or play again,
        // and completes the action the ad interrupted.
        m_interAd.setAdListener(new AdListener(){
        	@Override
			public void onAdClosed()
        	{
        		if(m_bIsPlayAgain)
        			PlayAgain();
        		else
        		{
        			m_endGameDialog.dismiss();
        			finish();
        		}
        	}
        });
        // Preloads the first interstitial so it can be ready by the end of the game.
        RequestNewInterstitial();
	}
	
	/*
	 * Method to populate all the data structures with 
	 * valid values
	 * */
	void PopulateIdList()
	{
		// Cell IDs in board order: index 0 is r10c1 at the bottom left, the path runs right along
		// row 10, then left along row 9, and so on, ending at r1c1 at index 99.
		int[] aiTempGameCells = {
				R.id.r10c1,
				R.id.r10c2,
				R.id.r10c3,
				R.id.r10c4,
				R.id.r10c5,
				R.id.r10c6,
				R.id.r10c7,
				R.id.r10c8,
				R.id.r10c9,
				R.id.r10c10,
				R.id.r9c10,
				R.id.r9c9,
				R.id.r9c8,
				R.id.r9c7,
				R.id.r9c6,
				R.id.r9c5,
				R.id.r9c4,
				R.id.r9c3,
				R.id.r9c2,
				R.id.r9c1,
				R.id.r8c1,
				R.id.r8c2,
				R.id.r8c3,
				R.id.r8c4,
				R.id.r8c5,
				R.id.r8c6,
				R.id.r8c7,
				R.id.r8c8,
				R.id.r8c9,
				R.id.r8c10,
				R.id.r7c10,
				R.id.r7c9,
				R.id.r7c8,
				R.id.r7c7,
				R.id.r7c6,
				R.id.r7c5,
				R.id.r7c4,
				R.id.r7c3,
				R.id.r7c2,
				R.id.r7c1,
				R.id.r6c1,
				R.id.r6c2,
				R.id.r6c3,
				R.id.r6c4,
				R.id.r6c5,
				R.id.r6c6,
				R.id.r6c7,
				R.id.r6c8,
				R.id.r6c9,
				R.id.r6c10,
				R.id.r5c10,
				R.id.r5c9,
				R.id.r5c8,
				R.id.r5c7,
				R.id.r5c6,
				R.id.r5c5,
				R.id.r5c4,
				R.id.r5c3,
				R.id.r5c2,
				R.id.r5c1,
				R.id.r4c1,
				R.id.r4c2,
				R.id.r4c3,
				R.id.r4c4,
				R.id.r4c5,
				R.id.r4c6,
				R.id.r4c7,
				R.id.r4c8,
				R.id.r4c9,
				R.id.r4c10,
				R.id.r3c10,
				R.id.r3c9,
				R.id.r3c8,
				R.id.r3c7,
				R.id.r3c6,
				R.id.r3c5,
				R.id.r3c4,
				R.id.r3c3,
				R.id.r3c2,
				R.id.r3c1,
				R.id.r2c1,
				R.id.r2c2,
				R.id.r2c3,
				R.id.r2c4,
				R.id.r2c5,
				R.id.r2c6,
				R.id.r2c7,
				R.id.r2c8,
				R.id.r2c9,
				R.id.r2c10,
				R.id.r1c10,
				R.id.r1c9,
				R.id.r1c8,
				R.id.r1c7,
				R.id.r1c6,
				R.id.r1c5,
				R.id.r1c4,
				R.id.r1c3,
				R.id.r1c2,
				R.id.r1c1
		};
		
		// 0-based indices: landing on square 17 (index 16) slides the token to index 6, which is
		// square 7.
		final int aiTempSnakeHeadCells[] = {16,53,61,63,86,92,94,97};
		final int aiTempSnakeTailCells[] = {6,33,17,59,23,72,76,78};
		final int aiTempLadderBottomCells[] = {3,8,18,20,27,50,70,79};
		// Ladder top 99 is square 100, so climbing from index 79 (square 80) wins the game.
		final int aiTempLadderTopCells[] = {13,30,37,41,83,66,90,99};
		
		final int aiTempDiceResource[] = {R.drawable.d1,
				R.drawable.d2,
				R.drawable.d3,
				R.drawable.d4,
				R.drawable.d5,
				R.drawable.d6};
		
		final int aiTempDiceRollResource[] = {R.drawable.roll1,
				R.drawable.roll2,
				R.drawable.roll3};
		
		// The board data is set only for the 10 by 10 game type.
		if(PLAY_WITH_10_BY_10 == m_byGameType)
		{
			m_aiGameCells = aiTempGameCells;
			
			m_aiSnakeHeadCells = aiTempSnakeHeadCells;
			m_aiSnakeTailCells = aiTempSnakeTailCells;
			
			m_aiLadderBottomCells = aiTempLadderBottomCells;
			m_aiLadderTopCells = aiTempLadderTopCells;
			
			m_iSnakeCnt = 8;
			m_iLadderCnt = 8;
			
			m_iPlayer1Token = R.drawable.player1;
		    m_iPlayer2Token = R.drawable.player2;
		    m_iBothToken = R.drawable.both;
		    
		    m_iMaxCellCnt = MAX_ROW_COUNT_IN_10_BY_10 * MAX_COL_COUNT_IN_10_BY_10;
		}
		
		// Picks the names shown in messages; the second player is called Android when playing
		// against the phone.
		if(PLAY_WITH_ANDROID == m_byPlayerType)
		{
			sPlayer1Str = PLAYER1_STR;
			sPlayer2Str = ANDROID_STR;
		}
		else if(PLAY_WITH_PLAYER2 == m_byPlayerType)
		{
			sPlayer1Str = PLAYER1_STR;
			sPlayer2Str = PLAYER2_STR;
		}
			
		
		m_aiDiceRes = aiTempDiceResource;
		m_aiDiceRollList = aiTempDiceRollResource;
		
	}
	
	/*
	 * Method to initialize all neccessary data for game play
	 * */
	void InitializeLayoutDetails()
	{
		// Builds the tables before the Random used by ThrowDice.
		PopulateIdList();
		
	    m_ranNum = new Random();
	}
	
	/*This method checks if its a ladder or not.
	 * returns the index of the ladder whose bottom is at the given
	 * position, or the ladder count if there is none
	 * */
	int CheckIfLadderAndGetIdx(int iIdx)
	{
		int iCnt = 0;
		// Starts at the sentinel, so a cell with no ladder returns m_iLadderCnt; for example index
		// 27 returns 4, whose top is 83.
		int iLadderIdx = m_iLadderCnt;
		
		while(iCnt < m_iLadderCnt)
		{
			if(m_aiLadderBottomCells[iCnt] == iIdx)
			{
				iLadderIdx = iCnt;
				break;
			}
			iCnt++;
		}
		
		return iLadderIdx;
	}
	
    /*This method checks if its a snake or not.
	 * returns the index of the snake whose head is at the given
	 * position, or the snake count if there is none
	 * */
	int CheckIfSnakeAndGetIdx(int iIdx)
	{
		int iCnt = 0;
		// Same sentinel scheme as the ladder search; index 53 returns 1, whose tail is index 33.
		int iSnakeIdx = m_iSnakeCnt;
		
        while(iCnt < m_iSnakeCnt)
        {
        	if(m_aiSnakeHeadCells[iCnt] == iIdx)
        	{
        		iSnakeIdx = iCnt;
        		break;
        	}
        	iCnt++;
        }
        
        return iSnakeIdx;
	}
	
	/*
	 * This method simulates a dice thrown
	 * */
	int ThrowDice()
	{
		// nextInt(6) yields 0 to 5, so adding one gives a fair 1 to 6.
		return m_ranNum.nextInt(RANDOM_MAX) + 1;
	}
	
	/*
	 * Method to update player position
	 * */
	void UpdatePlayerPos(int iWhoseTurn, int iNewPos)
	{
		// Any value other than PLAYER_ONE updates player two.
		if(PLAYER_ONE == iWhoseTurn)
        	m_iPlayer1Pos = iNewPos;
        else
        	m_iPlayer2Pos = iNewPos;
	}
	
	/**
	 * Called from FSM_GAME_OVER_STATE; it announces the player in m_iWhoseTurn as the winner.
	 */
	void EndGame()
	{
		try
		{
		    m_buOperDice.setEnabled(false);
		    m_tvInfo.setText("The game is over!!!");
		    
			m_endGameDialog.setContentView(R.layout.endgame);
			
			TextView wInfo = m_endGameDialog.findViewById(R.id.info);
			
			if(PLAYER_ONE == m_iWhoseTurn)
		    	wInfo.setText(sPlayer1Str+" won!!!");
		    else
		    	wInfo.setText(sPlayer2Str+" won!!!");
		    
		    Button closeGame = m_endGameDialog.findViewById(R.id.closeGame);
			// All three dialog buttons are handled by this activity's onClick.
			closeGame.setOnClickListener(this);
			
			Button playAgain = m_endGameDialog.findViewById(R.id.playAgain);
			playAgain.setOnClickListener(this);
			
			Button rateGame = m_endGameDialog.findViewById(R.id.rateGame);
			rateGame.setOnClickListener(this);
			
			m_endGameDialog.show();
		}
		catch (Exception exp)
		{
		}
	}
	
	/*
	 * Method to update button status and text info message
	 * */
	void UpdateButtonStatus()
	{
		// Runs before m_iWhoseTurn is switched, so the PLAYER_ONE branch announces the second
		// player.
		try
		{
		    if(PLAYER_ONE == m_iWhoseTurn)
		    {
		    	m_tvInfo.setText("It's "+sPlayer2Str+"'s turn");
			    
			    // Against Android the button stays disabled, and the runnable rolls for Android
			    // instead.
			    if(PLAY_WITH_PLAYER2 == m_byPlayerType)
		    	    m_buOperDice.setEnabled(true);
		    }
		    else
		    {
			    m_buOperDice.setEnabled(true);
			    m_tvInfo.setText("It's "+sPlayer1Str+"'s turn");
		    }
		}
		catch(Exception exp)
		{
		}
	}
	
	void MakeSound(int sndType)
	{
		// The SoundPool exists only when sound is enabled, because onResume creates it only in
		// that case.
		if(!m_bIsSoundEnabled)
			return;
		
		switch(sndType)
		{
		    case SIMPLE_MOVE_SOUND:
		    	try
				{
		    	    // Left and right volume 1, priority 0, no loop, normal rate.
		    	    m_playSound.play(m_iSimpleSound, 1, 1, 0, 0, 1);
				}
		    	catch(Exception exp)
		    	{
		    	}
		    	
		    	break;
		    	
		    case LEAP_MOVE_SOUND:
		    	try
				{
		    	    m_playSound.play(m_iBittenSound, 1, 1, 0, 0, 1);
				}
		    	catch(Exception exp)
		    	{
		    	}
		    	
		    	break;
		    	
		    case DICE_ROLL_SOUND:
		    	try
				{
		    	    m_playSound.play(m_iDiceRollSound, 1, 1, 0, 0, 1);
				}
		    	catch(Exception exp)
		    	{
		    	}
		    	
		    	break;
		}
	}
	
	/**
	 * Created along with the activity and shared by every tick; the runnable is reposted through
	 * it, and its delays set the pace of the animation.
	 */
	final Handler handler = new Handler();
	/**
	 * Starts one turn: each call makes a fresh Runnable whose ticks play out the roll, the move
	 * and any leap.
	 */
	void ActivateGame()
	{
	    final Runnable r = new Runnable() {
		    public void run(){
		    	try
		    	{
			    	int iCurPlrPos;
			    	int iOtherPlayerPos;
			    	int iPlrImRes;
			    	int iOtherPlrImRes;
			    	int iOutBoxID;
			    	int iNextTurn;
			    	String lPlayerStr;
			    	
			    	// Takes the values of the player who is moving from the shared fields, so the
			    	// same steps serve both players.
			    	if(PLAYER_ONE == m_iWhoseTurn)
			    	{
			    		iCurPlrPos = m_iPlayer1Pos;
			    		// Converts the other player's position to a 0-based cell index; a player
			    		// at home gives -1, which matches no cell.
			    		iOtherPlayerPos = m_iPlayer2Pos-1;
			    		iOutBoxID = R.id.player1OutBox;
			    		iPlrImRes = m_iPlayer1Token;
			    		iOtherPlrImRes = m_iPlayer2Token;
			    		lPlayerStr = sPlayer1Str;
			    		iNextTurn = PLAYER_TWO;
			    	}
			    	else
			    	{
			    		iCurPlrPos = m_iPlayer2Pos;
			    		iOtherPlayerPos = m_iPlayer1Pos-1;
			    		iOutBoxID = R.id.player2OutBox;
			    		iPlrImRes = m_iPlayer2Token;
			    		iOtherPlrImRes = m_iPlayer1Token;
			    		lPlayerStr = sPlayer2Str;
			    		iNextTurn = PLAYER_ONE;
			    	}
			    	
			    	switch(m_iCurState)
			    	{
			    	    // Advances the token one cell per tick until it reaches m_iNewPos.
			    	    case FSM_SIMPLE_MOVE_STATE:
			    	    	
			    	    	ImageView imgPrevView = findViewById(m_aiGameCells[iCurPlrPos-1]);
			    	    	ImageView imgCurView = findViewById(m_aiGameCells[iCurPlrPos]);
			    	    	
			    	    	MakeSound(SIMPLE_MOVE_SOUND);
			    	    	
			    	    	if((iCurPlrPos-1) == iOtherPlayerPos)
			    	    		imgPrevView.setImageResource(iOtherPlrImRes);
			    	    	else
			    	    		imgPrevView.setImageResource(0);
			    	    	
			    	    	if(iCurPlrPos == iOtherPlayerPos)
			    	    		imgCurView.setImageResource(m_iBothToken);
			    	    	else
			    	    		imgCurView.setImageResource(iPlrImRes);
			    	    	
			    	    	// The new position is stored before the next tick reads it back
			    	    	// through iCurPlrPos.
			    	    	UpdatePlayerPos(m_iWhoseTurn,iCurPlrPos+1);
			    	    	
			    	    	iCurPlrPos++;
			    	    	
			    	    	// Reaching square 100 ends the game before any snake or ladder check.
			    	    	if(m_iMaxCellCnt == iCurPlrPos)
			    	    	{
			    	    		m_iCurState = FSM_GAME_OVER_STATE;
			    	    		handler.postDelayed(this, GAME_OVER_TIME_WAIT);
			    	    		break;
			    	    	}
			    	    	
			    	    	if(iCurPlrPos == m_iNewPos)
			    	    	{
			    	    		// Passes the 0-based index of the square just reached, e.g. square
			    	    		// 9 is index 8, a ladder bottom that leads to index 30, which is
			    	    		// square 31.
			    	    		int iSnakeIdx = CheckIfSnakeAndGetIdx(iCurPlrPos-1);
				    	    	if(iSnakeIdx != m_iSnakeCnt)
				    	    	{
				    	    		m_iCurState = FSM_LEAP_MOVE_STATE;
				    	    		m_iLeapType = LEAP_SNAKE;
				    	    		// From here on m_iNewPos holds a 0-based index, which the leap
				    	    		// state uses directly.
				    	    		m_iNewPos = m_aiSnakeTailCells[iSnakeIdx];
				    	    		handler.postDelayed(this, SIMPLE_MOVE_TIME_WAIT);
				    	    		break;
				    	    	}
				    	    	else
				    	    	{
				    	    		int iLadderIdx = CheckIfLadderAndGetIdx(iCurPlrPos-1);
				    	    		
				    	    		if(iLadderIdx != m_iLadderCnt)
				    	    		{
				    	    			m_iCurState = FSM_LEAP_MOVE_STATE;
				    	    			m_iLeapType = LEAP_LADDER;
				    	    			m_iNewPos = m_aiLadderTopCells[iLadderIdx];
				    	    			handler.postDelayed(this, SIMPLE_MOVE_TIME_WAIT);
				    	    			break;
				    	    		}
				    	    		else
				    	    		{
				    	    			// No snake or ladder, so the turn ends through the
				    	    			// extra-turn check.
				    	    			m_iCurState = FSM_ONCE_MORE_TURN_STATE;
				    	    			handler.postDelayed(this, ONCE_MORE_TURN_TIME_WAIT);
				    	    			break;
				    	    		}
				    	    	}
			    	    	}
			    	    	
			    	    	// Not at the target yet, so take another step.
			    	    	handler.postDelayed(this, SIMPLE_MOVE_TIME_WAIT);
			    	    	break;
			    	    	
			    	    case FSM_LEAP_MOVE_STATE:
			    	    	ImageView imgLeapFromView = findViewById(m_aiGameCells[iCurPlrPos-1]);
			    	    	// m_iNewPos is a cell index here, so adding one below gives the
			    	    	// 1-based position.
			    	    	ImageView imgLeapToView = findViewById(m_aiGameCells[m_iNewPos]);
			    	    	
			    	    	if(LEAP_LADDER == m_iLeapType)
			    	    		m_tvInfo.setText("Oops! "+lPlayerStr+" has climbed the ladder");
			    	    	else if(LEAP_SNAKE == m_iLeapType)
			    	    		m_tvInfo.setText("Oops! "+lPlayerStr+" is bitten by the snake");
			    	    	
			    	    	MakeSound(LEAP_MOVE_SOUND);
			    	    	
			    	    	//Keep the other player's token if it shares the cell being left
			    	    	if((iCurPlrPos-1) == iOtherPlayerPos)
			    	    		imgLeapFromView.setImageResource(iOtherPlrImRes);
			    	    	else
			    	    		imgLeapFromView.setImageResource(0);
			    	    	
			    	    	if(m_iNewPos == iOtherPlayerPos)
			    	    		imgLeapToView.setImageResource(m_iBothToken);
			    	    	else
			    	    		imgLeapToView.setImageResource(iPlrImRes);
			    	    	
			    	    	UpdatePlayerPos(m_iWhoseTurn,m_iNewPos+1);
			    	    	
			    	    	// Only the ladder topping at index 99 can end the game here.
			    	    	if(m_iMaxCellCnt == (m_iNewPos+1))
			    	    	{
			    	    		m_iCurState = FSM_GAME_OVER_STATE;
			    	    		handler.postDelayed(this, GAME_OVER_TIME_WAIT);
			    	    		break;
			    	    	}
			    	    	
			    	    	// After a leap the roll still decides whether the same player goes
			    	    	// again.
			    	    	m_iCurState = FSM_ONCE_MORE_TURN_STATE;
			    	    	
			    	    	handler.postDelayed(this, SIMPLE_MOVE_TIME_WAIT);
			    	    	
			    	    	break;
			    	    	
			    	    case FSM_UPDATE_BUTTON_STATE:
			    	    	UpdateButtonStatus();
			    	    	// The turn switches here, after UpdateButtonStatus has used the old
			    	    	// value.
			    	    	m_iWhoseTurn = iNextTurn;
			    	    	m_iCurState = FSM_INIT_STATE;
			    	    	
			    	    	// Android's turn is played by reposting the same runnable in
			    	    	// FSM_INIT_STATE; a human's turn waits for the button.
			    	    	if((PLAYER_TWO == m_iWhoseTurn)&&
			    	    			(PLAY_WITH_ANDROID == m_byPlayerType))
			    	    	{
			    	    		handler.postDelayed(this, PLAYER_TURN_TIME_WAIT);
			    	    	}
			    	    	
			    	    	break;
			    	    	
			    	    case FSM_ONCE_MORE_TURN_STATE:
			    	    	// A 6 keeps the turn with the same player; other values pass it on
			    	    	// through the update state.
			    	    	if(RANDOM_MAX == m_iDiceVal)
			    	    	{
			    	    		m_tvInfo.setText("It's again "+lPlayerStr+"'s turn");
			    	    		m_iCurState = FSM_INIT_STATE;
			    	    		
			    	    		if(PLAYER_ONE == m_iWhoseTurn)
			    	    		{
			    	    			m_buOperDice.setEnabled(true);
			    	    		}
			    	    		else if(PLAYER_TWO == m_iWhoseTurn)
			    	    		{
			    	    			if(PLAY_WITH_ANDROID == m_byPlayerType)
			    	    				handler.postDelayed(this, PLAYER_TURN_TIME_WAIT);
			    	    			else if(PLAY_WITH_PLAYER2 == m_byPlayerType)
			    	    				m_buOperDice.setEnabled(true);
			    	    		}
			    	    		
			    	    	}
			    	    	else
			    	    	{
			    	    		// Passes the turn to the other player after the delay.
			    	    		m_iCurState = FSM_UPDATE_BUTTON_STATE;
			    	    		handler.postDelayed(this, PLAYER_TURN_TIME_WAIT);
			    	    	}
			    	    	break;
			    	    	
			    	    case FSM_INIT_STATE:
			    	    	//Throw the dice and work out the target position,
			    	    	//then fall through to start the rolling animation
			    	    	m_iDiceVal = ThrowDice();
			    	    	// Resets the frame counter so the roll animation shows every frame
			    	    	// again.
			    	    	m_iRollFrameIdx=0;
			    	    	m_iCurState = FSM_DICE_ROLLING_STATE;
			    	    	// Target as a 1-based square; e.g. square 5 with a roll of 3 gives 8.
			    	    	m_iNewPos = m_iDiceVal + iCurPlrPos;
			    	    	MakeSound(DICE_ROLL_SOUND);
			    	    	
			    	    case FSM_DICE_ROLLING_STATE:
			    	    	// Shows the three roll frames 300 ms apart, then the real face on the
			    	    	// fourth tick.
			    	    	if(DICE_ROLL_FRAME_COUNT != m_iRollFrameIdx)
			    	    	{
			    	    		m_imDiceRes.setImageResource(m_aiDiceRollList[m_iRollFrameIdx]);
			    	    		m_iRollFrameIdx++;
			    	    		handler.postDelayed(this, ROLL_DICE_TIME_WAIT);
			    	    	}
			    	    	else
			    	    	{
			    	    		m_imDiceRes.setImageResource(m_aiDiceRes[m_iDiceVal-1]);
			    	    		
			    	    		// The roll must not pass square 100: from 97 a roll of 5 gives 102
			    	    		// and the turn is lost, while a roll of 3 reaches 100.
			    	    		if(m_iNewPos > m_iMaxCellCnt)
			    	    		{
			    	    			m_tvInfo.setText("oops! "+lPlayerStr+" can't make a move");
			    	    			m_iCurState = FSM_UPDATE_BUTTON_STATE;
			    	    			handler.postDelayed(this, PLAYER_TURN_TIME_WAIT);
			    	    		}
			    	    		else
			    	    		{
			    	    			// A token still at home must first be placed on square 1.
			    	    			if(0 == iCurPlrPos)
			    	    				m_iCurState = FSM_MOVE_OUT_OF_HOME_STATE;
			    	    			else
			    	    				m_iCurState = FSM_SIMPLE_MOVE_STATE;
			    	    			
			    	    			handler.postDelayed(this, SIMPLE_MOVE_TIME_WAIT);
			    	    		}
			    	    	}
			    	    	break;
			    	    	
			    	    case FSM_GAME_OVER_STATE:
			    	    	EndGame();
			    	    	// No case handles this state and nothing reposts, so the tick chain
			    	    	// ends here.
			    	    	m_iCurState = FSM_INVALID_STATE;
			    	    	break;
			    	    	
			    	    // Moves the token from its out box onto square 1, which counts as the
			    	    // first step of the roll.
			    	    case FSM_MOVE_OUT_OF_HOME_STATE:
			    	    	TextView tvOutBox = findViewById(iOutBoxID);
			    	    	tvOutBox.setVisibility(View.INVISIBLE);
			    	    	
			    	    	ImageView imgNewView = findViewById(m_aiGameCells[iCurPlrPos]);
			    	    	
			    	    	MakeSound(SIMPLE_MOVE_SOUND);
			    	    	
			    	    	if(iCurPlrPos == iOtherPlayerPos)
			    	    		imgNewView.setImageResource(m_iBothToken);
			    	    	else
			    	    		imgNewView.setImageResource(iPlrImRes);
			    	    	
			    	    	UpdatePlayerPos(m_iWhoseTurn,iCurPlrPos+1);
			    	    	
			    	    	// On a roll of 1 the turn ends here, without the snake, ladder or
			    	    	// extra-turn checks.
			    	    	if(m_iNewPos == (iCurPlrPos+1))
			    	    	{
			    	    		m_iCurState = FSM_UPDATE_BUTTON_STATE;
			    	    		handler.postDelayed(this, PLAYER_TURN_TIME_WAIT);
			    	    	}
			    	    	else
			    	    	{
			    	    		m_iCurState = FSM_SIMPLE_MOVE_STATE;
			    	    		handler.postDelayed(this, SIMPLE_MOVE_TIME_WAIT);
			    	    	}
			    	    	
			    	    	break;
			    	}
		    	}
		    	catch(Exception e)
		    	{
		    		
		    	}
		        
		    }
		};
		
		// Starts the first tick after a short delay.
		handler.postDelayed(r, 100);
	}
	
	
    /*This function reads the game options from the starting intent
     * and sets up the layout for the current game*/
	void InitializeGame()
	{
		try
		{
	        Intent startingIntent= getIntent();
	        // Missing extras fall back to the 10 by 10 board, sound off and play against Android.
	        m_byGameType = startingIntent.getByteExtra("visu.suni.snakesandladders10by10.gameType",PLAY_WITH_10_BY_10);
	        m_bIsSoundEnabled = startingIntent.getBooleanExtra("visu.suni.snakesandladders10by10.soundState",false);
	        m_byPlayerType = startingIntent.getByteExtra("visu.suni.snakesandladders10by10.playerType",PLAY_WITH_ANDROID);
	        
			// The layout is set only for the 10 by 10 type; the findViewById calls below depend on
			// it.
			if(PLAY_WITH_10_BY_10 == m_byGameType )
				setContentView(R.layout.main_10by10);
			
			m_buOperDice = findViewById(R.id.player1Dice);
			m_buOperDice.setOnClickListener(this);
			m_tvInfo = findViewById(R.id.infoBox);
			m_imDiceRes = findViewById(R.id.diceRes);
			m_imDiceRes.setImageResource(R.drawable.d1);
			
			// The dialog is made here, but its content is set only when EndGame runs.
			m_endGameDialog = new Dialog(this);
			m_endGameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		}
		catch(Exception exp)
		{
			// If setup fails, the activity closes instead of running with missing views.
			finish();
		}
	} 
	
	void RequestNewInterstitial() 
	{
        m_adRequest = new AdRequest.Builder()
            .build();

        // Starts loading into the shared interstitial, whose isLoaded() the back and dialog
        // handlers check.
        m_interAd.loadAd(m_adRequest);
    }
	
	void PlayAgain()
	{
		// Starts a new activity through an intent with this action and passes on the same options,
		// so the next game keeps the same settings.
		Intent playAgainIntent = new Intent("visu.suni.snakesandladders10by10.SnakesAndLadders10By10Activity");
		playAgainIntent.putExtra("visu.suni.snakesandladders10by10.gameType", m_byGameType);
		playAgainIntent.putExtra("visu.suni.snakesandladders10by10.soundState", m_bIsSoundEnabled);
		playAgainIntent.putExtra("visu.suni.snakesandladders10by10.playerType", m_byPlayerType);
		startActivity(playAgainIntent);
		
		// Closes the dialog and ends this instance, leaving only the new game.
		m_endGameDialog.dismiss();
		finish();
	}
	
	@Override
	public void onClick(View v) 
	{
		try
		{
	        switch(v.getId())
	        {
	        case R.id.player1Dice:
	        	//Check whether its valid button click or not
	        	if(PLAYER_ONE == m_iWhoseTurn)
	        	{
	        	    // Disabling the button before the turn starts prevents a second tick chain
	        	    // from running alongside this one.
	        	    m_buOperDice.setEnabled(false);
	        	    ActivateGame();
	        	}
	        	else if(PLAYER_TWO == m_iWhoseTurn)
	        	{
	        		// During Android's turn, clicks are ignored.
	        		if(PLAY_WITH_PLAYER2 == m_byPlayerType)
	        		{
	        			m_buOperDice.setEnabled(false);
	        			ActivateGame();
	        		}
	        	}
	        	
	            break;
	            
	        case R.id.closeGame:
	        	// When an ad is ready, closing happens in onAdClosed once the ad is dismissed.
	        	if(m_interAd.isLoaded())
	        		m_interAd.show();
	        	else
	        	{
	               m_endGameDialog.dismiss();
	               finish();
	        	}
                break;
                
	        case R.id.playAgain:
	        	// Set before showing the ad, because onAdClosed reads it to choose to restart.
	        	m_bIsPlayAgain = true;
	        	if(m_interAd.isLoaded())
	        		m_interAd.show();
	        	else
	        		PlayAgain();
	        	
               break;
               
	        case R.id.rateGame:
	        	
	        	// Opens this app's store page through ACTION_VIEW on a market URI.
	        	String url = "market://details?id=visu.suni.snakesandladders10by10";

				Intent rateGame = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				startActivity(rateGame);
				
               break;
	        }
		}
		catch (Exception exp)
		{
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// The pool is released on every pause and rebuilt in onResume, so the sound IDs never
			// outlive it.
			if(m_bIsSoundEnabled)
			{
			    m_playSound.unload(m_iSimpleSound);
			    m_playSound.unload(m_iBittenSound);
			    m_playSound.unload(m_iDiceRollSound);
			    
			    m_playSound.release();
			}
			
			m_adView.pause();
		}
		catch(Exception exp)
		{
			
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			if(m_bIsSoundEnabled)
			{
			    // A new pool with up to 7 streams on the music stream, loaded again with the three
			    // effects each time the activity resumes.
			    m_playSound = new SoundPool(7,AudioManager.STREAM_MUSIC,0);
			
			    m_iSimpleSound = m_playSound.load(this, R.raw.simple, 1);
			    m_iBittenSound = m_playSound.load(this, R.raw.bitten, 1);
			    m_iDiceRollSound = m_playSound.load(this, R.raw.diceroll, 1);
			}
			
			m_adView.resume();
		}
		catch(Exception exp)
		{
			
		}
	}
}
