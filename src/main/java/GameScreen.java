/*
 * Runs a tile-linking puzzle on a 240x320 canvas. A thread started by start() loops in run(),
 * calling update() and then painting each frame; both dispatch on the static screenState and,
 * inside game screen 100, on subState. Key, release and touch events only write logical key states
 * into keyPressedState; update handlers read them, and updateKeys ages them at the end of each
 * tick, so a press reads as new for one tick. A stage fills the 8x7 board and a 10x9 copy with an
 * empty ring; tryLink searches a path of at most three straight segments between two equal tiles,
 * and applyFall shifts the remaining tiles by the stage's fallMode. Images are loaded a step per
 * frame and released when menus or games are left, and the constructor reads unlocks, item counts
 * and play counters from record stores.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画板类，实现游戏所有的操作
 */
// ~ Canvas 是类 Displayable 的子类，Displayable 类是可以在屏幕上显示的对象。
public final class GameScreen
  extends Canvas
  implements Runnable, Drawable
{
  /**
   * Matches made since the last 40-tick pause. Each match gives comboHits*2 ticks back to the
   * clock, and when the chain lapses it becomes comboHits*comboHits/3+1 bonus points.
   */
  public int comboHits;
  /**
   * Ticks since the last match. updatePlaying closes the combo once it passes 40, and its parity
   * alternates the two cursor frames in drawCursor.
   */
  public int tickCounter;
  /**
   * Bonus points still to be paid out. updatePlaying moves one point per tick into scoreTotal
   * while it is above zero, and a cleared board pays the rest at once.
   */
  public int comboBonus;
  public boolean comboActive = false;
  public static Image comboImage;
  public Image comboNumImage;
  public static Image comboNumBigImage;
  public Vector comboSprites;
  public Vector timeSprites;
  private Image titleImage;
  private Image starImage;
  private Image connectImage;
  private Image seeImage;
  public int introFrame;
  /**
   * Resting top-left corners of the three intro pieces drawn by drawMainMenu; each piece is drawn
   * slideOffsets[i]*8 pixels to the right of its point.
   */
  public int[][] buttonPositions = {
    {42, 232}, {100, 232}, {160, 235}
  };
  /**
   * Remaining slide distance of each intro piece in 8-pixel units, lowered by 2 per frame once the
   * piece is visible. Piece 0 starts 20*8 = 160 px to the right and reaches its place after 10
   * frames.
   */
  private int[] slideOffsets = {
    20, 25, 14
  };
  /**
   * Horizontal offset into each intro piece's image, which picks one 58-pixel frame of the strip;
   * the flip animation in updateMainMenu steps pieces 0 and 1 through 0, 58 and 116.
   */
  public int[] partFrames;
  private Image[] introParts;
  /**
   * How many intro pieces are drawn: one more every 10 frames from frame 28, capped at 3.
   */
  public int visibleParts;
  public int flipCounter;
  public boolean showStars;
  private Image backImage;
  private Image buyImage;
  private Image okImage;
  private String[] toolTips;
  public int tipIndex;
  public int paintErrors;
  private String[] helpMenuItems;
  private String[] soundMenuItems;
  private String[] toolDescriptions;
  private String[] galleryLockedText;
  /**
   * Tiles still on the board. startStage sets 56, each removed pair takes 2, and reaching 0 ends
   * the stage as passed.
   */
  public int remainingTiles;
  /**
   * Starting cursor column and row, also used as split points by fall modes 5, 6, 11 and 12. There
   * they are compared with padded coordinates, so padded columns 1-3 and rows 1-4 form the left
   * and top halves.
   */
  public int midCol;
  public int midRow;
  public int lineColor;
  /**
   * A link line is removed, and board is resynced from paddedBoard, once the line's age exceeds
   * this many frames.
   */
  public int lineFrames;
  public int lineOffsetX;
  public int lineOffsetY;
  public Vector linkLines;
  public Vector explosions;
  public Vector shufflePool;
  /**
   * How the remaining tiles move after a pair is removed. startStage chooses it from the stage
   * number and applyFall applies it; 0 leaves tiles in place.
   */
  public int fallMode;
  public int stageNumber;
  public int boardOriginX;
  public int boardOriginY;
  public int cursorCol;
  public int cursorRow;
  /**
   * Shared static score: raised by links, combo payouts and leftover time, lowered by shop
   * purchases and character unlocks.
   */
  public static int scoreTotal;
  /**
   * Ticks used in the current stage. It rises by one per playing tick, time items and chained
   * matches lower it, and passing timeLimit fails the stage.
   */
  public int elapsedTime;
  /**
   * Counts of the four items. The constructor may replace these defaults with stored values;
   * updatePlaying spends one per use and clamps each count back to zero.
   */
  public int bombCount;
  public int shuffleCount;
  public int hintCount;
  public int timeItemCount;
  public int timeLimit;
  public int popupX;
  public int popupY;
  public Image tileImage;
  /**
   * Tile kind per cell, 8 rows by 7 columns, with -1 for empty. This is the copy drawn on screen,
   * and it lags paddedBoard until a removal's link line has finished.
   */
  public int[][] board;
  /**
   * The board with an extra empty ring, so board[r][c] is paddedBoard[r+1][c+1]. Links may run
   * through the ring, and removals, falls and shuffles change this array first.
   */
  public int[][] paddedBoard;
  /**
   * Scratch copy of paddedBoard for one path search; searchPath marks cells on the current path
   * with -2 so that paddedBoard is not changed.
   */
  public int[][] searchBoard;
  public Image topBarImage;
  public Image bottomBarImage;
  public Image numsImage;
  public Image timerImage;
  public Image[] bomImages;
  public Image passImage;
  public Image failImage;
  public Image coverImage;
  public Image otherBgImage;
  private Image mainMenuImage;
  private Image menuArrowImage;
  public Image popMenuImage;
  public Image handImage;
  public Image[] levelImages;
  public Image headBgImage;
  public Image[] portraitImages;
  /**
   * Direction letters of the last path found. They are appended as the recursion unwinds, so the
   * step into the target comes first and the first step from the start comes last.
   */
  public Vector pathSteps;
  /**
   * Copies of each kind placed by fillBoard: 4 gives 14 kinds on the 56 cells, 2 gives 28.
   */
  public int tilesPerKind;
  public int kindCount;
  /**
   * Number of kinds available in the tile image strip, each kind 26 pixels tall.
   */
  public int tileKinds;
  public Image boardImage;
  public Graphics boardGraphics;
  public int boardWidth;
  public int boardHeight;
  public int boardX;
  public int boardY;
  public int bottomBarY;
  /**
   * First tile of a pending pair, or -1 when nothing is picked.
   */
  public int selectedCol;
  public int selectedRow;
  public boolean hasSelection;
  public boolean matchFound;
  /**
   * Search-order ranks of the four directions. searchPath tries the direction whose value equals
   * its loop index, so rank 0 goes first; setSearchOrder rewrites all four before each search.
   */
  public static int dirNorth = 0;
  public static int dirSouth = 1;
  public static int dirEast = 2;
  public static int dirWest = 3;
  public static int dirCount = 4;
  /**
   * Limit on straight segments in a link. The first step already counts as one, so 3 allows two
   * bends.
   */
  public static int maxTurns = 3;
  public int resultTimer;
  /**
   * Ticks the pass and return phases ignore keys before accepting one; at the 70 ms frame delay
   * this is at least 1.4 seconds.
   */
  public static int resultDelay = 20;
  public int popupWidth;
  public int popupHeight;
  public int timerBarWidth;
  public int timerBarHeight;
  public int tileWidth;
  public int tileHeight;
  public int numsHeight;
  public int topBarWidth;
  public int topBarHeight;
  public int menuItemWidth;
  public int menuItemHeight;
  /**
   * True while the bomb removes pairs in subState 100; elapsedTime does not advance while it is
   * set.
   */
  public boolean bombActive;
  public int bombTimer;
  private String[] pauseMenuItems;
  private int titleWidth;
  private int titleX;
  private int scrollStep;
  private int titleY;
  private int introState;
  private String[] mainMenuItems;
  private Image timeIconImage;
  private Image selectImage;
  private Image levelBgImage;
  private int currentChar;
  private Image soundOnImage;
  private Image soundOffImage;
  private Image toolsImage;
  private int galleryIndex;
  private int unlockedCount;
  /**
   * One decimal digit per character slot, slot 1 at 10^9 down to slot 10 at 10^0; an odd digit
   * means unlocked. The default 1000000000 unlocks only slot 1, and unlocking slot 2 gives
   * 1100000000.
   */
  public int unlockMask;
  private int helpState;
  private int helpSelection;
  private int shopReturnState;
  /**
   * Slot picked on the level screen, 0 to 6; the level number passed to isUnlocked is this value
   * plus one.
   */
  public static int selectedLevel;
  private int toolSelection;
  private String messageText;
  public int messageReturnState;
  /**
   * Pairs removed by the running bomb. It is lowered again when a pass finds no pair and shuffles
   * instead, so a shuffle does not count as one of the three removals.
   */
  private int bombStep;
  private String[] loadingTips;
  /**
   * Description box for the shop; it is rebuilt each time the shop opens and retargeted with
   * setText when the selection moves.
   */
  public TextScroller textScroller;
  /**
   * Main-menu entry, 0 to 7, which is also the label row of mainMenuImage that gets drawn.
   */
  public static int menuSelected;
  private int pauseSelection;
  /**
   * State of the 14 logical keys: 1 pressed this tick, 2 held, 3 pressed again soon after the same
   * key, -1 released this tick, 0 idle.
   */
  public static byte[] keyPressedState;
  /**
   * A state applied at the next updateKeys call. It is used when a press and a release land within
   * one tick, so that each is still seen for a full tick.
   */
  public static byte[] keyPendingState;
  public static boolean keysEnabled;
  /**
   * Ticks since the last fresh press; a second press of the same key before this reaches 4 is
   * stored as 3.
   */
  public static int keyRepeatCount;
  public static int lastKey;
  /**
   * When set, presses within 300 ms of keyLockTime are dropped, and the first later press clears
   * the lock.
   */
  public static boolean keyLockFlag;
  public static long keyLockTime;
  public LLK_MIDlet midlet;
  private long frameStart;
  private long frameElapsed;
  /**
   * Target frame length in milliseconds; run sleeps for whatever part of the frame was not used.
   */
  private long frameDelay;
  public int startedFlag;
  public Thread gameThread;
  /**
   * The thread allowed to run the loop; run stops once this no longer names the current thread.
   */
  public static Thread runningThread;
  public boolean musicOn;
  /**
   * Active screen, read by update, paint and pointerPressed: -1 logo, 0 menu loading, 2 main menu,
   * 3 pause menu, 4 help, 6 shop, 7 controls help, 8 gallery, 9 sound, 10 gallery notice, 11
   * character unlock, 12 item purchase, 13 message, 14 resume prompt, 15 gallery loading, 66
   * about, 67 reset confirm, 99 paused, 100 game.
   */
  public static int screenState;
  /**
   * Phase inside screen 100: -2 loading, -1 level select, 0 playing, 2 passed, 3 failed, 4 waiting
   * for a key before level select, 100 bomb running.
   */
  public int subState;
  /**
   * Screen and phase that updateResume restores.
   */
  public int savedScreenState;
  public int savedSubState;
  /**
   * Graphics of the paint call in progress. Every draw method writes through it, so the draw
   * methods only work while paint runs.
   */
  public static Graphics screenGraphics;
  private static Random randomSource;
  private static Font smallFont;
  private static Font mediumFont;
  private static Font largeFont;
  private static int largeFontHeight;
  public int barWidth;
  public int barHeight;
  public int barY;
  /**
   * Shared step counter for the logo timer and both loaders. It is reset to 0 before each one and
   * drives the progress bar, which runs out of 20.
   */
  public int loadStep;
  public MusicPlayer musicPlayer;
  public RulesCanvas helpPanel;
  public ScoreStore recordStorage;
  private int[] galleryIndices;
  /**
   * Draws numbers from the digit strip nums.png; it is built in the constructor and used for the
   * bar counts and the score.
   */
  public DigitSprite numberSprite;
  public int demoFrame;
  /**
   * X positions of the scrolling heads in drawDemo, one per level image, starting 256 px in and
   * one head width apart.
   */
  public int[] headOffsets;
  private Image logoImage;
  private boolean firstRunFlag;
  public static String[] resetConfirmLines;
  /**
   * Score needed to unlock character slots 1 to 6, read as toolPrices[selectedLevel - 1].
   */
  public static int[] toolPrices = {
    500, 700, 900, 1100, 1300, 1500
  };
  /**
   * Purchases left per item. They are reset to 3 at each game start, stage end and reset, and a
   * paid purchase needs a value above 0.
   */
  public static int[] dailyBuyLimits = {
    3, 3, 3, 3
  };
  private Image arrowImage;
  private int[] savedSettings;
  public static boolean hasStarted = false;
  public StartPrompt startPrompt;
  /**
   * Main-menu exit prompt: 0 none, 1 asking, 2 showing the closing screen. While it is nonzero,
   * left and right keys do not move menuSelected.
   */
  public static byte exitConfirm;
  public static String[] aboutLines = {
    "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053",
    "wap.games.example"
  };
  public static Image aboutLogo;
  /**
   * Pause-menu prompt before returning to the main menu: 0 none, 1 asking.
   */
  public static byte returnConfirm;
  /**
   * Set to 1 by item purchase, 2 by the shop key during play and 3 by character unlock, each time
   * just before midlet.showMenu() is called.
   */
  public static int purchaseResult;
  /**
   * When true, the shop grants items without checking score; newGame and continueGame set it.
   */
  public static boolean freePurchase = false;
  public int smsCount;

  static {
    // Both key arrays cover logical keys 0 to 13 as mapped in keyPressed; the three fonts are
    // fetched once and shared by every screen.
    keyPressedState = new byte[14];
    keyPendingState = new byte[14];
    keysEnabled = true;
    lastKey = -1;
    keyLockFlag = false;
    keyLockTime = 0L;
    runningThread = null;
    randomSource = new Random();
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    largeFontHeight = largeFont.getHeight();
  }

  /**
   * 初始化游戏一关里面的图片资源
   */
  public GameScreen(LLK_MIDlet midlet) {
    // Piece 1 starts on its last strip frame (116), and pieces 0 and 2 on their first.
    partFrames = new int[]{0, 116, 0};
    visibleParts = 0;
    flipCounter = 0;
    showStars = false;
    savedSettings = new int[2];
    smsCount = 0;
    setFullScreenMode(true);
    // nums.png is needed before DigitSprite is built; the field itself is cleared further down and
    // reloaded at game loading step 13.
    if (numsImage == null) {
      numsImage = loadImage("res1", "nums.png");
    }
    introFrame = 0;
    scrollStep = 20;
    numberSprite = new DigitSprite(numsImage, (byte) 8, (byte) 10);
    paintErrors = 0;
    comboSprites = new Vector();
    timeSprites = new Vector();
    helpMenuItems = new String[]{"\u6e38\u620f\u89c4\u5219", "\u64cd\u4f5c\u8bf4\u660e", "\u8fd4\u3000\u3000\u56de"};
    soundMenuItems = new String[]{"\u3010\u97f3\u4e50\u8bbe\u7f6e\u3011", "\u5f00", "\u5173"};
    toolDescriptions = new String[]{"\u81ea\u52a8\u6d88\u96643\u7ec4\u56fe\u6848,\u63091\u952e\u4f7f\u7528\u70b8\u5f39\u9053\u5177",
      "\u91cd\u65b0\u6392\u5217\u5269\u4f59\u56fe\u6848,\u63093\u952e\u4f7f\u7528\u91cd\u5217\u9053\u5177",
      "\u7ed9\u4f60\u63d0\u793a,\u6309*\u952e\u4f7f\u7528\u63d0\u793a\u9053\u5177",
      "\u5ef6\u957f\u65f6\u95f4\u5b89\u5fc3\u6e38\u620f,,\u6309#\u952e\u4f7f\u7528\u65f6\u95f4\u9053\u5177"};
    galleryLockedText = new String[]{"\u5b8c\u6210\u65b0\u7684\u5173\u5361\u624d\u80fd", "\u83b7\u5f97\u65b0\u7684\u56fe\u7247!",
      "\u52a0\u6cb9\u54e6\uff01"};
    toolTips = new String[]{"\u63091\u952e\u4f7f\u7528\u70b8\u5f39\u9053\u5177",
      "\u63093\u952e\u4f7f\u7528\u91cd\u5217\u9053\u5177",
      "\u6309*\u952e\u4f7f\u7528\u63d0\u793a\u9053\u5177",
      "\u6309#\u952e\u4f7f\u7528\u65f6\u95f4\u9053\u5177"};
    resetConfirmLines = new String[]{"\u9009\u62e9\u201c\u786e\u5b9a\u201d\u5c06\u91cd\u65b0\u5f00\u59cb,",
      "\u5e76\u4e14\u91cd\u7f6e\u6e38\u620f\u7684\u6240\u6709\u8bb0\u5f55,", "\u662f\u5426\u7ee7\u7eed\uff1f"};
    // The cursor starts at column 3, row 4, near the middle of the 7x8 board.
    midCol = 3;
    midRow = 4;
    lineColor = 2502135;
    lineFrames = 3;
    lineOffsetX = 13;
    lineOffsetY = 13;
    linkLines = new Vector();
    explosions = new Vector();
    shufflePool = new Vector();
    fallMode = 0;
    stageNumber = 1;
    bombCount = 3;
    shuffleCount = 6;
    hintCount = 6;
    timeItemCount = 3;
    // Default limit in ticks; startStage replaces it according to the character.
    timeLimit = 2000;
    tileImage = null;
    // board holds the 8x7 play area; paddedBoard and searchBoard add a one-cell ring on every
    // side.
    board = new int[8][7];
    paddedBoard = new int[10][9];
    searchBoard = new int[10][9];
    topBarImage = null;
    bottomBarImage = null;
    numsImage = null;
    timerImage = null;
    bomImages = new Image[5];
    passImage = null;
    failImage = null;
    coverImage = null;
    otherBgImage = null;
    titleImage = null;
    mainMenuImage = null;
    menuArrowImage = null;
    popMenuImage = null;
    handImage = null;
    levelImages = new Image[7];
    portraitImages = new Image[7];
    pathSteps = new Vector();
    tilesPerKind = 4;
    tileKinds = 36;
    boardImage = null;
    boardGraphics = null;
    selectedCol = -1;
    selectedRow = -1;
    hasSelection = false;
    matchFound = false;
    resultTimer = 0;
    bombActive = false;
    bombTimer = 0;
    pauseMenuItems = new String[]{"\u56de\u5230\u6e38\u620f", "\u9053\u5177\u5546\u5e97", "\u64cd\u4f5c\u8bf4\u660e",
      "\u56de\u4e3b\u83dc\u5355"};
    titleY = 0;
    introState = 3;
    mainMenuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u753b\u5eca\u6a21\u5f0f",
      "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u8bbe\u7f6e", "\u5173\u4e8e\u6211\u4eec",
      "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    timeIconImage = null;
    selectImage = null;
    levelBgImage = null;
    currentChar = 0;
    soundOnImage = null;
    soundOffImage = null;
    toolsImage = null;
    galleryIndex = 0;
    unlockedCount = 1;
    unlockMask = 1000000000;
    helpState = 0;
    helpSelection = 0;
    shopReturnState = 0;
    selectedLevel = 0;
    toolSelection = 0;
    messageText = "";
    bombStep = 0;
    loadingTips = new String[]{"1\u952e\u5f3a\u529b\u70b8\u5f39", "3\u952e\u91cd\u65b0\u6392\u5217",
      "*\u952e\u6587\u5b57\u63d0\u793a", "#\u952e\u5ef6\u957f\u65f6\u95f4"};
    menuSelected = 0;
    pauseSelection = 0;
    frameDelay = 70L;
    startedFlag = 0;
    gameThread = null;
    musicOn = false;
    screenState = -1;
    subState = 0;
    savedScreenState = 0;
    savedSubState = 0;
    loadStep = 0;
    musicPlayer = null;
    helpPanel = null;
    recordStorage = null;
    this.midlet = midlet;
    // Progress bar geometry shared by drawLoading and drawLoadingTips: 211 px wide and centred, 10
    // px tall at y 261.
    barWidth = 211;
    barHeight = 10;
    barY = 261;
    musicPlayer = new MusicPlayer("/bg.mid", "MIDI");
    helpPanel = new RulesCanvas(40, 75, 160, 170, 240, 320);
    recordStorage = new ScoreStore("LLK");
    // Record store "LLK" holds, in order, the unlock mask and the bomb, shuffle, hint and time
    // counts. Without records the defaults stay, and firstRunFlag makes the main menu skip entry
    // 1.
    if (recordStorage.recordCount() > 0) {
      int[] values = recordStorage.readInts();
      unlockMask = values[0];
      bombCount = values[1];
      shuffleCount = values[2];
      hintCount = values[3];
      timeItemCount = values[4];
    }
    else {
      firstRunFlag = true;
    }
    recordStorage.close();
    // Record store "check" holds the play counter and the pay mode; when it is empty, three plays
    // are granted.
    recordStorage.open("check");
    if (recordStorage.recordCount() == 0) {
      LLK_MIDlet.playCount = 3;
    }
    if (recordStorage.recordCount() > 0) {
      savedSettings = recordStorage.readInts();
      LLK_MIDlet.playCount = savedSettings[0];
      LLK_MIDlet.payMode = savedSettings[1];
    }
    recordStorage.close();
    // unlockedCount starts at 1 here and gains one per unlocked slot; the gallery entry recounts
    // it from 0 before using it.
    for (int i = 0; i < 7; i++) {
      if (isUnlocked(i + 1)) {
        unlockedCount++;
      }
    }
    // Demo images are loaded now because headOffsets below needs headBgImage's width.
    loadDemoResources();
    headOffsets = new int[levelImages.length];
    for (int i = 0; i < headOffsets.length; i++) {
      // Heads start off-screen at x 256, one head width apart: with 40 px heads, head 2 starts at
      // 336.
      headOffsets[i] = 256 + headBgImage.getWidth() * i;
    }
    // This replaces the -1 set above, so the first update runs loadMenuResources.
    screenState = 0;
    // 等待启动提示结束
    while (StartPrompt.waiting) {
      // The prompt is built only on the first pass; the loop then spins until StartPrompt.waiting
      // turns false.
      if (startPrompt == null) {
        startPrompt = new StartPrompt(this.midlet, this);
      }
    }
  }

  public final void start() {
    // runningThread is assigned before start, so the new thread passes the loop check in run;
    // startedFlag lets updateResume act.
    runningThread = new Thread(this);
    runningThread.start();
    startedFlag = 1;
  }

  /**
   * 游戏运行时的入口 实现游戏操作的响应
   */
  public final void run() {
    // musicOn takes the choice made on the start prompt, and the prompt reference is dropped.
    musicOn = StartPrompt.musicDefault;
    startPrompt = null;
    try {
      gameThread = Thread.currentThread();
      while (runningThread == gameThread) {
        frameStart = System.currentTimeMillis();
        // While the canvas is hidden the loop only sleeps, so stage time and animations stand
        // still.
        if (isShown()) {
          update();
          try {
            repaint();
            // serviceRepaints returns only after the pending paint has run, so update and paint
            // alternate and never overlap.
            serviceRepaints();
          }
          catch (Exception e) {}
        }
        try {
          // Sleep fills the rest of the 70 ms frame: a frame that took 30 ms sleeps 40. A negative
          // or overlong elapsed time skips the sleep.
          frameElapsed = System.currentTimeMillis() - frameStart;
          if (frameElapsed >= 0L && frameElapsed < frameDelay) {
            Thread.sleep(frameDelay - frameElapsed);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      return;
    }
    catch (Exception e) {
      return;
    }
  }

  public final void exitGame() {
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }

  public final void update() {
    // Each tick runs at most one handler for the current screen and then ages the key states; a
    // screen switched to inside a handler runs its own handler on the next tick.
    switch (screenState) {
      case -1:
        updateLogo();
        break;
      case 0:
        loadMenuResources();
        break;
      case 2:
        updateMainMenu();
        break;
      case 3:
        updatePauseMenu();
        break;
      case 4:
        updateHelp();
        break;
      case 6:
        updateShop();
        break;
      case 7:
        updateOperation();
        break;
      case 8:
        updateGallery();
        break;
      case 9:
        updateSound();
        break;
      case 10:
        updateGalleryLocked();
        break;
      case 11:
        updateUnlockChar();
        break;
      case 12:
        updateBuyTool();
        break;
      case 13:
        updateMessage();
        break;
      case 14:
        updateResume();
        break;
      case 15:
        loadGalleryImage();
        break;
      case 66:
        updateAbout();
        break;
      case 67:
        updateResetConfirm();
        break;
      case 100:
        switch (subState) {
          case -2:
            loadGameResources();
            break;
          case -1:
            updateLevelSelect();
            break;
          case 0:
            updatePlaying();
            break;
          case 2:
            updatePass();
            break;
          case 3:
            updateFail();
            break;
          case 4:
            updateReturnToLevels();
            break;
          case 100:
            // 炸弹道具：每隔几帧自动消除一组
            bombTimer++;
            // autoRemovePair resets bombTimer to 0, so a pair goes every 9 ticks, and three
            // removals take 27 ticks.
            if (bombTimer == 9) {
              bombStep++;
              // False means no tiles remained, so the stage is passed.
              if (!autoRemovePair()) {
                subState = 2;
                bombActive = false;
              }
              // After the third removal play resumes, or the stage passes if the board is empty.
              if (bombActive && bombStep == 3) {
                if (remainingTiles <= 0) {
                  resultTimer = 0;
                  subState = 2;
                }
                else {
                  subState = 0;
                }
                bombActive = false;
              }
            }
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    // Aging the keys after the handler means a state of 1 is visible for exactly one tick.
    updateKeys();
  }

  public final void paint(Graphics g) {
    System.out.println(screenState);
    // Stored so the draw methods, which take no Graphics argument, paint into this frame.
    screenGraphics = g;
    clearScreen();
    switch (screenState) {
      case -1:
        drawLogo();
        return;
      case 0:
        try {
          drawLoading(loadStep, 20);
          return;
        }
        catch (Exception e) {
          paintErrors++;
          return;
        }
      case 1:
        return;
      case 2:
        drawMainMenu();
        return;
      case 3:
        drawPauseMenu();
        return;
      case 4:
        drawHelp();
        return;
      case 5:
        return;
      case 6:
        drawShop();
        return;
      case 7:
        drawOperation();
        return;
      case 8:
        drawGallery();
        return;
      case 9:
        drawSound();
        return;
      case 10:
        drawGalleryLocked();
        return;
      case 11:
        drawUnlockChar();
        return;
      case 12:
        drawBuyTool();
        return;
      case 13:
        drawMessage();
        return;
      case 14:
        drawResume();
        return;
      case 15:
        drawGalleryLoading();
        return;
      case 66:
        drawAbout();
        return;
      case 67:
        // Screens 67 and 100 are drawn only after a game has been started.
        if (hasStarted) {
          drawResetConfirm();
          return;
        }
        break;
      case 99:
        drawPaused();
        return;
      case 100:
        if (hasStarted) {
          screenGraphics.setClip(0, 0, 240, 320);
          switch (subState) {
            case -2:
              drawLoadingTips(loadStep, 20, loadingTips);
              return;
            case -1:
              drawLevelSelect();
              return;
            case 0:
            // The bomb phase draws like normal play; drawPlaying hides the cursor in it.
            case 100:
              drawPlaying();
              return;
            case 2:
              drawPass();
              return;
            case 3:
              drawFail();
              return;
            case 4:
              drawBlank();
              break;
            default:
              break;
          }
        }
        break;
      default:
        break;
    }
  }

  public final void hideNotify() {
    // Losing the screen turns musicOn off if the player was playing, and an active game moves to
    // paused screen 99, which keyPressed leaves on code -7 or 99.
    if (musicOn && musicPlayer != null && musicPlayer.playing) {
      musicOn = false;
    }
    if (screenState == 100) {
      screenState = 99;
    }
  }

  public final void drawPaused() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, 240, 320);
    screenGraphics.setColor(16777215);
    screenGraphics.drawString("\u6682\u505c\u4e2d..", 120, 160, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString("\u8fd4\u56de", 240 - screenGraphics.getFont().stringWidth("\u8fd4\u56de"),
      320 - screenGraphics.getFont().getHeight() - 2, 0);
  }

  public final void showNotify() {}

  public final boolean inRect(int px, int py, int x, int y, int width, int height) {
    // Edges are excluded: with x 0 and width 45, only px 1 to 44 hit.
    if (px > x && px < x + width && py > y && py < y + height) {
      return true;
    }
    return false;
  }

  public final void pointerPressed(int x, int y) {
    // Touches become the same logical keys the keypad produces, so the update handlers need no
    // separate touch handling.
    switch (screenState) {
      case 2:
        switch (introState) {
          case 0:
            // During the intro a touch counts as select only once titleY + scrollStep - 99 reaches
            // titleX.
            if (-99 + titleY + scrollStep < titleX) {
              return;
            }
            keyPressedState[4] = 1;
            return;
          case 1:
            return;
          case 2:
            // The two arrow images at x 20 and 208 act as left and right, and the label band
            // between them selects.
            if (inRect(x, y, 20, 250, menuArrowImage.getWidth(), menuArrowImage.getHeight())) {
              keyPressedState[2] = 1;
              return;
            }
            if (inRect(x, y, 208, 250, menuArrowImage.getWidth(), menuArrowImage.getHeight())) {
              keyPressedState[3] = 1;
              return;
            }
            if (!inRect(x, y, 34, 237, 170, 43)) {
              return;
            }
            keyPressedState[4] = 1;
            break;
          default:
            break;
        }
        return;
      case 3:
        for (int i = 0; i < pauseMenuItems.length; i++) {
          // Rows are 23 px tall from popupY, one per pauseMenuItems entry; touching a row both
          // moves the selection and presses select.
          if (inRect(x, y, popupX, popupY + 23 * i, popupWidth, 23)) {
            pauseSelection = i;
            keyPressedState[4] = 1;
            return;
          }
        }
        return;
      case 4:
        switch (helpState) {
          case 0:
            {
              // Same layout as drawHelp state 0: items are two line heights apart, centred as a
              // block of 2n-1 lines.
              int itemX = (240 - mediumFont.stringWidth("\u64cd\u4f5c\u8bf4\u660e")) / 2;
              int itemY = (320 - mediumFont.getHeight() * (helpMenuItems.length * 2 - 1)) / 2;
              int height = mediumFont.getHeight();
              for (int i = 0; i < helpMenuItems.length; i++) {
                if (inRect(x, y, itemX, itemY + height * 2 * i, mediumFont.stringWidth(helpMenuItems[i]), height)) {
                  helpSelection = i;
                  keyPressedState[4] = 1;
                  return;
                }
              }
              return;
            }
          case 1:
            if (!inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
                mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
              return;
            }
            keyPressedState[6] = 1;
            return;
          case 2:
            if (!inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
                mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
              return;
            }
            keyPressedState[6] = 1;
            break;
          default:
            break;
        }
        return;
      case 6:
        {
          if (inRect(x, y, 0, 320 - mediumFont.getHeight(), mediumFont.stringWidth("\u8d2d\u4e70"), mediumFont.getHeight())) {
            keyPressedState[5] = 1;
            return;
          }
          if (inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
              mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
            keyPressedState[6] = 1;
            return;
          }
          // Tool rows start 10 px below the tools panel and are 20 px apart, as drawn by drawShop;
          // a touch only moves the selection and swaps the description text.
          int panelX = 240 - toolsImage.getWidth() >> 1;
          int panelY = 320 - toolsImage.getHeight() >> 1;
          for (int i = 0; i < 4; i++) {
            if (inRect(x, y, panelX - 3, panelY + 10 + 20 * i, 125, 20)) {
              toolSelection = i;
              textScroller.setText(toolDescriptions[toolSelection]);
              return;
            }
          }
          return;
        }
      case 7:
        if (!inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
            mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
          return;
        }
        keyPressedState[6] = 1;
        return;
      case 8:
        if (!inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
            mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
          return;
        }
        keyPressedState[6] = 1;
        return;
      case 9:
        {
          int optionX = (240 - mediumFont.stringWidth(soundMenuItems[1])) / 2;
          // Hit box of the sound option, widened to the left by the hand image drawn beside it, as
          // in drawSound.
          int optionY = (320 - mediumFont.getHeight() * 3) / 2 + mediumFont.getHeight() * 2;
          if (inRect(x, y, optionX - handImage.getWidth(), optionY, handImage.getWidth() + mediumFont.stringWidth(soundMenuItems[1]), mediumFont.getHeight())) {
            keyPressedState[4] = 1;
          }
          if (!inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
              mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
            return;
          }
          keyPressedState[6] = 1;
          return;
        }
      case 10:
        keyPressedState[6] = 1;
        return;
      case 11:
      case 12:
        if (inRect(x, y, 0, 320 - mediumFont.getHeight(), mediumFont.stringWidth("\u7834\u89e3\u6e38\u620f"), mediumFont.getHeight())) {
          keyPressedState[5] = 1;
          return;
        }
        if (!inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
            mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
          return;
        }
        keyPressedState[6] = 1;
        return;
      case 13:
        if (!inRect(x, y, 240 - mediumFont.stringWidth("\u8fd4\u56de"), 320 - mediumFont.getHeight(),
            mediumFont.stringWidth("\u8fd4\u56de"), mediumFont.getHeight())) {
          return;
        }
        keyPressedState[6] = 1;
        return;
      case 100:
        {
          switch (subState) {
            case -1:
              for (int i = 0; i < levelImages.length; i++) {
                // Each level slot is a 40x50 box at its Drawable slot position.
                if (inRect(x, y, Drawable.SLOT_X[i], Drawable.SLOT_Y[i], 40, 50)) {
                  selectedLevel = i;
                  keyPressedState[4] = 1;
                  return;
                }
              }
              return;
            case 0:
              // The bottom corners are the two soft keys. The four top-bar boxes, left to right,
              // are bomb (11), shuffle (13), hint (8) and time (12), in the order drawTopBar
              // places the counts.
              if (inRect(x, y, 0, 297, 45, 23)) {
                keyPressedState[5] = 1;
                return;
              }
              if (inRect(x, y, 197, 297, 43, 23)) {
                keyPressedState[6] = 1;
                return;
              }
              if (inRect(x, y, 0, 0, 56, 22)) {
                keyPressedState[11] = 1;
                return;
              }
              if (inRect(x, y, 57, 0, 60, 23)) {
                keyPressedState[13] = 1;
                return;
              }
              if (inRect(x, y, 118, 0, 60, 23)) {
                keyPressedState[8] = 1;
                return;
              }
              if (inRect(x, y, 180, 0, 60, 23)) {
                keyPressedState[12] = 1;
                return;
              }
              if (!inRect(x, y, boardX, boardY, boardWidth, boardHeight)) {
                return;
              }
              // Touch to cell: tiles are 26 px square, so with boardX 40 a touch at x 100 selects
              // column (100-40)/26 = 2; rows use boardY the same way.
              cursorCol = (x - boardX) / 26;
              cursorRow = (y - boardY) / 26;
              keyPressedState[4] = 1;
              return;
            case 2:
              keyPressedState[4] = 1;
              return;
            case 3:
              keyPressedState[6] = 1;
              return;
            case 4:
              keyPressedState[4] = 1;
              return;
            default:
              return;
          }
        }
      default:
        break;
    }
  }

  public final void keyPressed(int keyCode) {
    // On the rules page every raw code goes to helpPanel, and 22 or -7 also closes it; logical key
    // states are left unchanged.
    if (screenState == 4 && helpState == 1) {
      helpPanel.keyPressed(keyCode);
      if (keyCode == 22 | keyCode == -7) {
        helpState = 0;
      }
      return;
    }
    if (!keysEnabled) {
      return;
    }
    if (keyLockFlag) {
      if (System.currentTimeMillis() - keyLockTime <= 300L) {
        return;
      }
      keyLockFlag = false;
      keyLockTime = 0L;
    }
    int key = -1;
    // Raw codes become logical keys 0 to 13. The digits 2, 8, 4, 6 and 5 act as up, down, left,
    // right and fire. 5 is the bottom-left command and 6 the bottom-right one, matching the touch
    // regions in pointerPressed.
    switch (keyCode) {
      case -7:
      case 99:
        // In the paused screen this code resumes the game and produces no logical key; otherwise
        // it falls through to mean 6.
        if (screenState == 99) {
          screenState = 100;
          break;
        }
      case 22:
        key = 6;
        break;
      case -6:
      case 21:
        key = 5;
        break;
      case -5:
      case KEY_NUM5:
        key = 4;
        break;
      case -4:
      case KEY_NUM6:
        key = 3;
        break;
      case -3:
      case KEY_NUM4:
        key = 2;
        break;
      case -2:
      case KEY_NUM8:
        key = 1;
        break;
      case -1:
      case KEY_NUM2:
        key = 0;
        break;
      case KEY_POUND:
        key = 12;
        break;
      case KEY_STAR:
        key = 8;
        break;
      case KEY_NUM0:
        key = 10;
        break;
      case KEY_NUM1:
        key = 11;
        break;
      case KEY_NUM3:
        key = 13;
        break;
      case KEY_NUM7:
        key = 7;
        break;
      case KEY_NUM9:
        key = 9;
        break;
      default:
        break;
    }
    // The same key pressed again within 4 ticks of its last fresh press is stored as 3, which
    // updatePlaying treats like a new press for cursor moves.
    if (key > -1 && lastKey == key && keyRepeatCount < 4) {
      if (key > -1 && key < keyPressedState.length) {
        keyPressedState[key] = 3;
        return;
      }
    }
    else if (key > -1) {
      keyRepeatCount = 0;
      lastKey = key;
      if (key > -1 && key < keyPressedState.length) {
        // If this key was released in the same tick (-1), the new press waits in keyPendingState
        // so the release is still seen for one tick.
        if (keyPressedState[key] == -1) {
          keyPendingState[key] = 1;
          return;
        }
        keyPressedState[key] = 1;
        keyPendingState[key] = 0;
      }
    }
  }

  public final void keyReleased(int keyCode) {
    // On the help screen releases are ignored entirely.
    if (screenState == 4) {
      return;
    }
    if (!keysEnabled) {
      return;
    }
    int key = -1;
    // Same code map as keyPressed, except that -7 always means 6 here.
    switch (keyCode) {
      case -7:
      case 22:
        key = 6;
        break;
      case -6:
      case 21:
        key = 5;
        break;
      case -5:
      case KEY_NUM5:
        key = 4;
        break;
      case -4:
      case KEY_NUM6:
        key = 3;
        break;
      case -3:
      case KEY_NUM4:
        key = 2;
        break;
      case -2:
      case KEY_NUM8:
        key = 1;
        break;
      case -1:
      case KEY_NUM2:
        key = 0;
        break;
      case KEY_POUND:
        key = 12;
        break;
      case KEY_STAR:
        key = 8;
        break;
      case KEY_NUM0:
        key = 10;
        break;
      case KEY_NUM1:
        key = 11;
        break;
      case KEY_NUM3:
        key = 13;
        break;
      case KEY_NUM7:
        key = 7;
        break;
      case KEY_NUM9:
        key = 9;
        break;
      default:
        break;
    }
    if (key > -1 && key < keyPressedState.length) {
      // A release in the same tick as its press is deferred, so handlers still see the 1 for a
      // full tick before it becomes -1.
      if (keyPressedState[key] == 1) {
        keyPendingState[key] = -1;
        return;
      }
      keyPressedState[key] = -1;
      keyPendingState[key] = 0;
    }
  }

  public static final void updateKeys() {
    // Advances one tick. Keys 0 to 4 (directions and select) go from pressed to held and from
    // released to idle, or take their pending state. Keys 5 to 13 are cleared every tick, so they
    // never read as held. Example: up pressed reads 1 this tick and 2 until released; after
    // release it reads -1 once, then 0.
    keyRepeatCount++;
    for (int i = 0; i <= 4; i++) {
      if (keyPendingState[i] == 0) {
        if (keyPressedState[i] == 1) {
          keyPressedState[i] = 2;
        }
        else if (keyPressedState[i] == -1) {
          keyPressedState[i] = 0;
        }
      }
      else {
        keyPressedState[i] = keyPendingState[i];
        keyPendingState[i] = 0;
      }
    }
    for (int i = 5; i <= 13; i++) {
      keyPressedState[i] = 0;
    }
  }

  private void clearScreen() {
    // Fills the whole screen black with a full clip before each screen draws.
    if (screenGraphics != null) {
      screenGraphics.setColor(0);
      screenGraphics.setClip(0, 0, 240, 320);
      screenGraphics.fillRect(0, 0, 240, 320);
    }
  }

  private void releaseLogo() {
    logoImage = null;
  }

  public final void loadMenuResources() {
    // One step per tick, so the progress bar advances between image loads. Steps 8 to 20 only fill
    // the bar, and step 21 measures the images and opens the main menu.
    switch (++loadStep) {
      case 1:
        if (coverImage == null) {
          coverImage = loadImage("res1", "cover.png");
        }
        if (otherBgImage != null) {
          return;
        }
        otherBgImage = loadImage("res1", "otherbg.png");
        return;
      case 2:
        if (mainMenuImage != null) {
          return;
        }
        mainMenuImage = loadImage("res1", "mainmenu.png");
        return;
      case 3:
        if (connectImage == null) {
          connectImage = loadImage("res1", "connect.png");
        }
        if (starImage == null) {
          starImage = loadImage("res1", "star.png");
        }
        if (arrowImage == null) {
          arrowImage = loadImage("res1", "arrow.png");
        }
        if (seeImage == null) {
          seeImage = loadImage("res1", "see.png");
        }
        // Pieces 0 and 1 share the same strip image and differ only in partFrames; piece 2 uses
        // its own image.
        introParts = new Image[3];
        introParts[0] = connectImage;
        introParts[1] = connectImage;
        introParts[2] = seeImage;
        return;
      case 4:
        if (titleImage != null) {
          return;
        }
        titleImage = loadImage("res1", "name.png");
        return;
      case 5:
        if (menuArrowImage != null) {
          return;
        }
        menuArrowImage = loadImage("res1", "rarrow.png");
        return;
      case 6:
        // If the hand image is already loaded, as on a return to the menu, the loader finishes
        // here without the idle steps.
        if (handImage != null) {
          measureMenuImages();
          screenState = 2;
          return;
        }
        // No return here: the first load falls through into step 7's images in the same tick.
        handImage = loadImage("res1", "hand.png");
      case 7:
        if (buyImage == null) {
          buyImage = loadImage("res1", "buy.png");
        }
        if (backImage == null) {
          backImage = loadImage("res1", "back.png");
        }
        if (okImage == null) {
          okImage = loadImage("res1", "ok.png");
          return;
        }
        break;
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        return;
      case 21:
        measureMenuImages();
        screenState = 2;
        break;
      default:
        break;
    }
  }

  private void releaseMenuResources() {
    // Drops the menu-only images; images that game screens also draw, such as handImage, backImage
    // and otherBgImage, are kept.
    coverImage = null;
    mainMenuImage = null;
    for (int i = 0; i < 3; i++) {
      introParts[i] = null;
    }
    introParts = null;
    titleImage = null;
    connectImage = null;
    seeImage = null;
    starImage = null;
    menuArrowImage = null;
    System.gc();
  }

  public final void releaseGameResources() {
    // Clears every image the game loader fills, including numsImage and tileImage; the next game
    // start reloads them through loadGameResources.
    for (int i = 0; i < portraitImages.length; i++) {
      portraitImages[i] = null;
    }
    comboImage = null;
    comboNumImage = null;
    comboNumBigImage = null;
    failImage = null;
    levelBgImage = null;
    passImage = null;
    popMenuImage = null;
    toolsImage = null;
    soundOnImage = null;
    soundOffImage = null;
    topBarImage = null;
    bottomBarImage = null;
    timerImage = null;
    numsImage = null;
    timeIconImage = null;
    for (int i = 0; i < bomImages.length; i++) {
      bomImages[i] = null;
    }
    selectImage = null;
    for (int i = 0; i < levelImages.length; i++) {
      levelImages[i] = null;
    }
    headBgImage = null;
    tileImage = null;
    System.gc();
  }

  private void loadDemoResources() {
    // Loads at once the images drawDemo uses: explosion frames, the selection frame, the head
    // frame, tiles, level heads and the first portrait.
    for (int i = 0; i < bomImages.length; i++) {
      if (bomImages[i] == null) {
        bomImages[i] = loadImage("res1", "bom_" + i + ".png");
      }
    }
    selectImage = loadImage("res1", "select.png");
    if (headBgImage == null) {
      headBgImage = loadImage("res1", "headbg.png");
    }
    if (tileImage == null) {
      tileImage = loadImage("res1", "tile.png");
    }
    for (int i = 0; i < levelImages.length; i++) {
      if (levelImages[i] == null) {
        levelImages[i] = loadImage("res1", "level_" + i + ".png");
      }
    }
    portraitImages[0] = loadImage("res1", "peo_0.png");
  }

  private void loadGameResources() {
    // Runs one step per tick while subState is -2. Step 1 drops the menu images and falls through
    // into step 3's loads, and steps 17 to 20 only fill the bar.
    switch (++loadStep) {
      case 1:
        releaseMenuResources();
      case 3:
        if (comboImage == null) {
          comboImage = loadImage("res1", "combo.png");
        }
        if (comboNumImage == null) {
          comboNumImage = loadImage("res1", "comNum.png");
        }
        if (comboNumBigImage == null) {
          comboNumBigImage = loadImage("res1", "comNumBig.png");
          return;
        }
        break;
      case 4:
        if (failImage != null) {
          return;
        }
        failImage = loadImage("res1", "fail.png");
        return;
      case 5:
        if (levelBgImage == null) {
          levelBgImage = loadImage("res1", "levelbg.png");
        }
        if (passImage != null) {
          return;
        }
        passImage = loadImage("res1", "pass.png");
        return;
      case 6:
        if (popMenuImage != null) {
          return;
        }
        popMenuImage = loadImage("res1", "popmenu.png");
        return;
      case 7:
        if (toolsImage != null) {
          return;
        }
        toolsImage = loadImage("res1", "tools.png");
        return;
      case 8:
        return;
      case 9:
        if (soundOnImage == null) {
          soundOnImage = loadImage("res1", "sound_on.png");
        }
        if (soundOffImage != null) {
          return;
        }
        soundOffImage = loadImage("res1", "sound_off.png");
        return;
      case 10:
        if (topBarImage != null) {
          return;
        }
        topBarImage = loadImage("res1", "topbg.png");
        return;
      case 11:
        if (bottomBarImage != null) {
          // A bottom bar that is already present means the game images are still loaded, so
          // measuring and opening level select happen at once.
          measureGameImages();
          bottomBarY = 320 - topBarHeight;
          // Centres the pause popup: a 140x100 popup gets popupX 50 and popupY 110.
          popupX = (240 - popupWidth) / 2;
          popupY = (320 - popupHeight) / 2;
          subState = -1;
          return;
        }
        // Falls through to load the timer image in the same tick.
        bottomBarImage = loadImage("res1", "bottombg.png");
      case 12:
        if (timerImage != null) {
          return;
        }
        timerImage = loadImage("res1", "time.png");
        return;
      case 13:
        if (numsImage == null) {
          numsImage = loadImage("res1", "nums.png");
        }
        if (timeIconImage != null) {
          return;
        }
        timeIconImage = loadImage("res1", "timeicon.png");
        return;
      case 14:
        for (int i = 0; i < bomImages.length; i++) {
          if (bomImages[i] == null) {
            bomImages[i] = loadImage("res1", "bom_" + i + ".png");
          }
        }
        if (selectImage != null) {
          return;
        }
        selectImage = loadImage("res1", "select.png");
        return;
      case 15:
        for (int i = 0; i < levelImages.length; i++) {
          if (levelImages[i] == null) {
            levelImages[i] = loadImage("res1", "level_" + i + ".png");
          }
        }
        if (headBgImage != null) {
          return;
        }
        headBgImage = loadImage("res1", "headbg.png");
        return;
      case 16:
        if (tileImage != null) {
          return;
        }
        tileImage = loadImage("res1", "tile.png");
        break;
      case 21:
        measureGameImages();
        bottomBarY = 320 - topBarHeight;
        popupX = (240 - popupWidth) / 2;
        popupY = (320 - popupHeight) / 2;
        subState = -1;
        return;
      default:
        break;
    }
  }

  private void drawLoadingTips(int step, int total, String[] tips) {
    // Same bar and percentage as drawLoading, plus toolTips[tipIndex] drawn two lines above the
    // percentage whenever tips is non-empty.
    if (loadStep <= total) {
      int barX = (240 - barWidth) / 2;
      if (step > 0) {
        drawGradient(screenGraphics, 16777215, 47615, step * barWidth / total - 1, barHeight - 1, barX + 1, barY + 1, 1);
      }
      screenGraphics.setFont(mediumFont);
      screenGraphics.setColor(16776960);
      // The percentage shown is loadStep*100/20 - 2, floored at 0: step 10 shows 48% and step 20
      // shows 98%.
      String text = "\u8bfb\u53d6\u4e2d..." + (loadStep * 100 / total - 2 < 0 ? 0 : loadStep * 100 / total - 2) + "%";
      int textX = (240 - mediumFont.stringWidth(text)) / 2;
      screenGraphics.setClip(0, 0, 240, 320);
      screenGraphics.drawString(text, textX, barY - mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
      if (0 < tips.length) {
        String tip = toolTips[tipIndex];
        screenGraphics.drawString(tip, (240 - mediumFont.stringWidth(tip)) / 2, barY - mediumFont.getHeight() * 3, Graphics.LEFT | Graphics.TOP);
        return;
      }
    }
  }

  /**
   * 画渐变色条，direction 的第 0 位为横向，第 1 位为纵向
   */
  public final void drawGradient(Graphics g, int startColor, int endColor, int width, int height, int x, int y, int direction) {
    // Splits both colours into 8-bit channels so that each channel is interpolated separately.
    int startRed = (startColor & 0xff0000) >> 16;
    int startGreen = (startColor & 0xff00) >> 8;
    int startBlue = startColor & 0xff;
    int endRed = (endColor & 0xff0000) >> 16;
    int endGreen = (endColor & 0xff00) >> 8;
    int endBlue = endColor & 0xff;
    int deltaRed = endRed - startRed;
    int deltaGreen = endGreen - startGreen;
    int deltaBlue = endBlue - startBlue;
    int horizontal = direction & 1;
    int vertical = (direction & 2) >> 1;
    // steps is the width when bit 0 is set and the height when bit 1 is set.
    int steps = horizontal * width + vertical * height;
    for (int i = 0; i < steps; i++) {
      if (i % 2 == 0) {
        g.setColor(startRed + deltaRed * i / steps, startGreen + deltaGreen * i / steps, startBlue + deltaBlue * i / steps);
        // With horizontal stepping each step is a vertical line at x+i from y to y+height;
        // vertical stepping draws horizontal lines instead.
        g.drawLine(x + i * horizontal, y + i * vertical, x + i * horizontal + width * vertical, y + i * vertical + height * horizontal);
      }
    }
  }

  private void updateResume() {
    // Only after start() has run do select or the left command return to the screen and phase
    // saved before the interruption.
    if (startedFlag == 1 && (keyPressedState[4] == 1 || keyPressedState[5] == 1)) {
      screenState = savedScreenState;
      subState = savedSubState;
    }
  }

  private void drawResume() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, 240, 320);
    screenGraphics.setFont(mediumFont);
    int textX = (240 - mediumFont.stringWidth("\u6309\u4e2d\u952e\u7ee7\u7eed\u6e38\u620f")) / 2;
    int textY = (320 - mediumFont.getHeight()) / 2;
    screenGraphics.setColor(16777215);
    screenGraphics.drawString("\u6309\u4e2d\u952e\u7ee7\u7eed\u6e38\u620f", textX, textY, Graphics.LEFT | Graphics.TOP);
  }

  public final void updateLogo() {
    // Counts 20 ticks for the logo, then frees it and resets loadStep so the menu loader counts
    // from 1.
    loadStep++;
    if (loadStep > 20) {
      releaseLogo();
      loadStep = 0;
      screenState = 0;
    }
  }

  public final void continueGame() {
    // With plays left, starts the game loader (subState -2) with a random tip index from 0 to 3
    // and full purchase limits. With none left, it refills playCount to 6 under payMode 2 without
    // starting. A negative count does neither.
    if (LLK_MIDlet.playCount > 0) {
      hasStarted = true;
      freePurchase = true;
      screenState = 100;
      loadStep = 0;
      subState = -2;
      tipIndex = Math.abs(randomSource.nextInt() % 4);
      for (int i = 0; i < dailyBuyLimits.length; i++) {
        dailyBuyLimits[i] = 3;
      }
      return;
    }
    if (LLK_MIDlet.playCount == 0) {
      LLK_MIDlet.playCount = 6;
      LLK_MIDlet.payMode = 2;
    }
  }

  public final void newGame() {
    // Same steps as continueGame; the board and the stage are set up later, by level select.
    if (LLK_MIDlet.playCount > 0) {
      hasStarted = true;
      freePurchase = true;
      screenState = 100;
      loadStep = 0;
      subState = -2;
      tipIndex = Math.abs(randomSource.nextInt() % 4);
      for (int i = 0; i < dailyBuyLimits.length; i++) {
        dailyBuyLimits[i] = 3;
      }
      return;
    }
    if (LLK_MIDlet.playCount == 0) {
      LLK_MIDlet.playCount = 6;
      LLK_MIDlet.payMode = 2;
    }
  }

  private void updateMainMenu() {
    // introFrame counts every menu tick and drives the intro. introState goes from 3 to 0 (title
    // drop and pieces), then 1 (title leaves), then 2 (menu).
    introFrame++;
    switch (introState) {
      case 0:
        // Title drop: frames 1-15 fall 10 px per frame from -10 to 130, frames 16-19 bounce from
        // 110 up to 95, and frames 20-27 settle from 90 to 111.
        if (introFrame < 28) {
          if (introFrame < 16) {
            titleY = introFrame * 10 - 20;
            return;
          }
          if (introFrame < 20) {
            titleY = 110 + (16 - introFrame) * 5;
            return;
          }
          if (introFrame < 28) {
            titleY = 90 + (introFrame - 20) * 3;
            return;
          }
          break;
        }
        if (introFrame < 100) {
          // From frame 28 the buttons slide in, one more every 10 frames. Each slide offset shrinks
          // by 2 per frame, and the button is drawn slideOffsets * 8 px right of its place.
          int partTick = introFrame - 28;
          titleY = 120;
          if (introFrame < 75) {
            for (int i = visibleParts - 1; i >= 0; i--) {
              slideOffsets[i] -= 2;
              if (slideOffsets[i] < 0) {
                slideOffsets[i] = 0;
              }
            }
            // Once piece 1 has arrived, flipCounter steps the pieces through their strip frames.
            // Piece 0 shows 58, 116, 116, 58 on counts 1-4 and returns to 0 at count 7; piece 1
            // shows 58, 0, 0, 58, 116 on counts 7-11.
            if (slideOffsets[1] == 0) {
              flipCounter++;
              if (flipCounter < 5) {
                partFrames[0] = 58 * (flipCounter % 6 > 2 ? 5 - flipCounter % 6 : flipCounter % 6);
              }
              else if (flipCounter > 6 && flipCounter <= 11) {
                partFrames[0] = 0;
                partFrames[1] = 116 - 58 * (flipCounter % 6 > 2 ? 5 - flipCounter % 6 : flipCounter % 6);
              }
              else {
                partFrames[1] = 116;
              }
            }
            if (partTick % 10 == 0) {
              visibleParts++;
              if (visibleParts > 3) {
                visibleParts = 3;
                return;
              }
            }
            break;
          }
          // Frames 75 to 99 only run the stars; at frame 100 the title starts to leave.
          showStars = true;
          return;
        }
        introState = 1;
        return;
      case 1:
        // Moves the title 22 px per tick until titleY passes titleX + titleWidth, then shows the
        // menu.
        if (titleX - titleY + titleWidth > 0) {
          titleY += scrollStep + 2;
          return;
        }
        introState = 2;
        return;
      case 2:
        // Left and right skip entry 4, and also entry 1 while firstRunFlag is set: left from 5
        // lands on 3, and right from 3 lands on 5.
        if (keyPressedState[2] == 1) {
          if (exitConfirm == 0) {
            menuSelected--;
          }
          menuSelected = menuSelected < 0 ? mainMenuItems.length - 1 : menuSelected;
          if (menuSelected == 4) {
            menuSelected--;
          }
          if (firstRunFlag && menuSelected == 1) {
            menuSelected = 0;
          }
          return;
        }
        if (keyPressedState[3] == 1) {
          if (exitConfirm == 0) {
            menuSelected++;
          }
          menuSelected = menuSelected > mainMenuItems.length - 1 ? 0 : menuSelected;
          if (menuSelected == 4) {
            menuSelected++;
          }
          if (firstRunFlag && menuSelected == 1) {
            menuSelected = 2;
          }
          return;
        }
        // With the exit entry selected, the right command cancels the question (state 1) or quits
        // from the closing screen (state 2).
        if (keyPressedState[6] == 1 && menuSelected == 7) {
          if (exitConfirm == 1) {
            exitConfirm = 0;
            return;
          }
          if (exitConfirm == 2) {
            exitGame();
          }
          return;
        }
        if (keyPressedState[4] != 1 && keyPressedState[5] != 1) {
          return;
        }
        switch (menuSelected) {
          case 0:
            // Once a game has been started, the first entry asks for a reset on screen 67 instead
            // of starting at once.
            if (hasStarted) {
              screenState = 67;
              return;
            }
            newGame();
            return;
          case 1:
            continueGame();
            return;
          case 2:
            {
              // Collects the slot indexes of unlocked characters so the gallery can step through
              // them; screen 15 loads the first portrait before it is shown.
              galleryIndex = 0;
              unlockedCount = 0;
              for (int i = 0; i < 7; i++) {
                if (isUnlocked(i + 1)) {
                  unlockedCount++;
                }
              }
              galleryIndices = new int[unlockedCount];
              int count = 0;
              for (int i = 0; i < 7; i++) {
                if (isUnlocked(i + 1)) {
                  galleryIndices[count++] = i;
                }
              }
              screenState = 15;
              return;
            }
          case 3:
            screenState = 4;
            helpSelection = 0;
            return;
          case 4:
            screenState = 9;
            return;
          case 5:
            screenState = 66;
            return;
          case 6:
            try {
              midlet.platformRequest("http://games.example/more");
              exitGame();
              return;
            }
            catch (Exception e) {
              e.printStackTrace();
              return;
            }
          case 7:
            // The exit entry takes three selects: the first asks, the second shows the closing
            // screen with aboutLogo, and the third calls platformRequest and quits.
            if (exitConfirm == 0) {
              exitConfirm = 1;
              return;
            }
            if (exitConfirm == 1) {
              exitConfirm = 2;
              if (aboutLogo == null) {
                aboutLogo = loadImage("null", "logo/last.png");
                return;
              }
              return;
            }
            try {
              midlet.platformRequest("http://games.example/more");
              exitGame();
              return;
            }
            catch (Exception e) {
              e.printStackTrace();
              return;
            }
          default:
            return;
        }
      case 3:
        // State 3 is the constructor's starting value; the first tick enters the title drop with
        // the stars shown.
        introState = 0;
        showStars = true;
        return;
      default:
        break;
    }
  }

  private void drawLogo() {
    if (loadStep < 20) {
      screenGraphics.setColor(16777215);
      screenGraphics.fillRect(0, 0, 240, 320);
      screenGraphics.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  private void drawMainMenu() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(coverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    // Centres the title: the shift binds after the subtraction, so this is (240 - titleWidth) / 2.
    int titleLeft = 240 - titleWidth >> 1;
    switch (introState) {
      case 0:
        screenGraphics.drawImage(titleImage, titleLeft, titleY + 20, Graphics.LEFT | Graphics.TOP);
        if (introFrame > 28) {
          for (int i = visibleParts - 1; i >= 0; i--) {
            if (i < 2) {
              // Each piece is clipped to one frame, 58x59 for the two strip pieces and 62x65 for
              // the last, and drawn shifted left by partFrames so that only that frame shows.
              screenGraphics.setClip(buttonPositions[i][0] + slideOffsets[i] * 8, buttonPositions[i][1], 58, 59);
            }
            else {
              screenGraphics.setClip(buttonPositions[i][0] + slideOffsets[i] * 8, buttonPositions[i][1], 62, 65);
            }
            screenGraphics.drawImage(introParts[i], buttonPositions[i][0] + slideOffsets[i] * 8 - partFrames[i], buttonPositions[i][1], Graphics.LEFT | Graphics.TOP);
          }
        }
        screenGraphics.setClip(0, 0, 240, 320);
        if (showStars) {
          // The star image holds three frames side by side; introFrame % 3 picks one by moving the
          // image 42 px left per frame.
          screenGraphics.setClip(titleLeft + 124, titleY + 79, starImage.getWidth() / 3, starImage.getHeight());
          screenGraphics.drawImage(starImage, titleLeft + 124 - introFrame % 3 * 42, titleY + 79, Graphics.LEFT | Graphics.TOP);
        }
        screenGraphics.setClip(0, 0, 240, 320);
        return;
      case 1:
        screenGraphics.drawImage(titleImage, titleLeft, titleY, Graphics.LEFT | Graphics.TOP);
        return;
      case 2:
        {
          int itemX = 240 - menuItemWidth >> 1;
          // One label row is shown: the menu image is drawn menuSelected rows higher and clipped
          // to one menuItemHeight band at 320 - menuItemHeight*3/2.
          int itemY = 320 - menuItemHeight * 3 / 2;
          screenGraphics.drawImage(menuArrowImage, itemX - 7 - menuArrowImage.getWidth(), itemY + (menuItemHeight - menuArrowImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
          screenGraphics.drawImage(menuArrowImage, itemX + menuItemWidth + 4, itemY + (menuItemHeight - menuArrowImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
          screenGraphics.setClip(itemX, itemY, menuItemWidth, menuItemHeight);
          screenGraphics.drawImage(mainMenuImage, itemX, itemY - menuSelected * menuItemHeight, Graphics.LEFT | Graphics.TOP);
          if (exitConfirm == 1) {
            screenGraphics.setColor(0);
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.fillRect(0, 0, 240, 320);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f?", 120, 160, Graphics.HCENTER | Graphics.TOP);
            screenGraphics.drawString("\u662f", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            screenGraphics.drawString("\u5426", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            return;
          }
          if (exitConfirm == 2) {
            screenGraphics.setColor(0);
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.fillRect(0, 0, 240, 320);
            screenGraphics.drawImage(aboutLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            screenGraphics.setColor(16777215);
            // Centres the three lines vertically: with a 20 px font they start at (320 - 60) / 2 =
            // 130.
            int lineY = 320 - aboutLines.length * largeFontHeight >> 1;
            for (int i = 0; i < 3; i++) {
              screenGraphics.drawString(aboutLines[i], 120, lineY, Graphics.HCENTER | Graphics.TOP);
              lineY += largeFontHeight;
            }
            screenGraphics.drawString("\u786e\u8ba4", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            screenGraphics.drawString("\u9000\u51fa", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            return;
          }
          break;
        }
      case 3:
        drawDemo();
        break;
      default:
        break;
    }
  }

  private void updatePauseMenu() {
    // Up and down wrap over the four entries, but they are locked while the return question is
    // showing.
    if (returnConfirm == 0 && keyPressedState[0] == 1) {
      pauseSelection--;
      pauseSelection = pauseSelection < 0 ? pauseMenuItems.length - 1 : pauseSelection;
      return;
    }
    if (returnConfirm == 0 && keyPressedState[1] == 1) {
      pauseSelection++;
      pauseSelection = pauseSelection > pauseMenuItems.length - 1 ? 0 : pauseSelection;
      return;
    }
    if (keyPressedState[4] != 1 && keyPressedState[5] != 1) {
      // The right command on the last entry cancels the return question.
      if (keyPressedState[6] == 1 && pauseSelection == 3) {
        returnConfirm = 0;
      }
      return;
    }
    switch (pauseSelection) {
      case 0:
        screenState = 100;
        subState = 0;
        return;
      case 1:
        {
          int height = mediumFont.getHeight();
          // Text box for the shop description: 11/13 of the panel width, one quarter-panel row
          // tall, starting two thirds down the panel. With a 120 px panel, (960 + 120) / 6 = 180,
          // which is 80 px below panelY 100.
          int textWidth = toolsImage.getWidth() * 11 / 13;
          int rowHeight = toolsImage.getHeight() / 4;
          int textX = (240 - toolsImage.getWidth() >> 1) + 5;
          int textY = (960 + toolsImage.getHeight()) / 6 + (rowHeight - height) / 2;
          int[] layout = {textX, textY, textWidth, rowHeight, textX + 40, textY, 1, 2};
          textScroller = new TextScroller(screenGraphics, toolDescriptions[0], layout, mediumFont);
          toolSelection = 0;
          screenState = 6;
          // Leaving the shop returns to this pause menu.
          shopReturnState = 3;
          return;
        }
      case 2:
        screenState = 7;
        return;
      case 3:
        // The first select only raises the question; the second releases the game images and
        // reloads the main menu through screen 0.
        if (returnConfirm == 0) {
          returnConfirm = 1;
          return;
        }
        releaseGameResources();
        loadStep = 0;
        screenState = 0;
        returnConfirm = 0;
        break;
      default:
        break;
    }
  }

  private void drawPauseMenu() {
    screenGraphics.setClip(0, 0, 240, 320);
    // The character portrait stays behind the popup, and the hand moves 22 px per entry.
    screenGraphics.drawImage(portraitImages[currentChar], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    screenGraphics.drawImage(popMenuImage, popupX, popupY, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(handImage, popupX - 6, popupY + 7 + pauseSelection * 22, Graphics.LEFT | Graphics.TOP);
    if (returnConfirm == 1) {
      screenGraphics.setColor(0);
      screenGraphics.setClip(0, 0, 240, 320);
      screenGraphics.fillRect(0, 0, 240, 320);
      screenGraphics.setColor(16777215);
      screenGraphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", 120, 160, Graphics.HCENTER | Graphics.TOP);
      screenGraphics.drawString("\u662f", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
      screenGraphics.drawString("\u5426", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }

  private void updateHelp() {
    switch (helpState) {
      case 0:
        if (keyPressedState[0] == 1) {
          helpSelection--;
          helpSelection = helpSelection < 0 ? helpMenuItems.length - 1 : helpSelection;
          return;
        }
        if (keyPressedState[1] == 1) {
          helpSelection++;
          helpSelection = helpSelection > helpMenuItems.length - 1 ? 0 : helpSelection;
          return;
        }
        if (keyPressedState[4] != 1) {
          return;
        }
        // Entry i opens help page (i + 1) % 3: entry 0 opens the rules panel scrolled to its top,
        // entry 1 the controls page, and entry 2 sets state 0 and returns to the main menu.
        helpState = (helpSelection + 1) % helpMenuItems.length;
        if (helpSelection == 0) {
          RulesCanvas.topLine = 0;
          return;
        }
        if (helpSelection != 2) {
          return;
        }
        screenState = 2;
        return;
      case 1:
        if (keyPressedState[6] != 1) {
          return;
        }
        helpState = 0;
        return;
      case 2:
        if (keyPressedState[6] != 1) {
          return;
        }
        helpState = 0;
        break;
      default:
        break;
    }
  }

  private void drawHelp() {
    screenGraphics.setClip(0, 0, 240, 320);
    switch (helpState) {
      case 0:
        {
          screenGraphics.setClip(0, 0, 240, 320);
          screenGraphics.drawImage(otherBgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
          screenGraphics.setFont(mediumFont);
          screenGraphics.setColor(16777215);
          int itemX = (240 - mediumFont.stringWidth("\u64cd\u4f5c\u8bf4\u660e")) / 2;
          int itemY = (320 - mediumFont.getHeight() * (helpMenuItems.length * 2 - 1)) / 2;
          int height = mediumFont.getHeight();
          for (int i = 0; i < helpMenuItems.length; i++) {
            // Each label is drawn in black and then in white one pixel up and left, which gives a
            // shadow; the other text screens use the same pattern.
            screenGraphics.setColor(0);
            screenGraphics.drawString(helpMenuItems[i], itemX, itemY + height * 2 * i, Graphics.LEFT | Graphics.TOP);
            screenGraphics.setColor(16777215);
            screenGraphics.drawString(helpMenuItems[i], itemX - 1, itemY + height * 2 * i - 1, Graphics.LEFT | Graphics.TOP);
          }
          screenGraphics.drawImage(handImage, itemX - handImage.getWidth(), itemY + height * 2 * helpSelection, Graphics.LEFT | Graphics.TOP);
          break;
        }
      case 1:
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.drawImage(otherBgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        helpPanel.paint(screenGraphics);
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        break;
      case 2:
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.drawImage(otherBgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        screenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        screenGraphics.setColor(0);
        screenGraphics.drawString("\u4e0a\u4e0b\u5de6\u53f3\u6216",
          (240 - mediumFont.stringWidth("\u4e0a\u4e0b\u5de6\u53f3\u6216")) / 2, (320 - mediumFont.getHeight()) / 5, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807",
          (240 - mediumFont.stringWidth("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807")) / 2,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb",
          (240 - mediumFont.stringWidth("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb")) / 2,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 2 + 2, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[0], (240 - mediumFont.stringWidth(toolTips[0])) / 2,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 3 + 2, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[1], (240 - mediumFont.stringWidth(toolTips[1])) / 2,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 4 + 2, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[2], (240 - mediumFont.stringWidth(toolTips[2])) / 2,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 5 + 2, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[3], (240 - mediumFont.stringWidth(toolTips[3])) / 2,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 6 + 2, Graphics.LEFT | Graphics.TOP);
        screenGraphics.setColor(16711935);
        screenGraphics.drawString("\u4e0a\u4e0b\u5de6\u53f3\u6216",
          (240 - mediumFont.stringWidth("\u4e0a\u4e0b\u5de6\u53f3\u6216")) / 2 - 1,
          (320 - mediumFont.getHeight()) / 5 - 1, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807",
          (240 - mediumFont.stringWidth("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807")) / 2 - 1,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() + 2 - 1, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb",
          (240 - mediumFont.stringWidth("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb")) / 2 - 1,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 2 + 2 - 1, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[0], (240 - mediumFont.stringWidth(toolTips[0])) / 2 - 1,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 3 + 2 - 1, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[1], (240 - mediumFont.stringWidth(toolTips[1])) / 2 - 1,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 4 + 2 - 1, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[2], (240 - mediumFont.stringWidth(toolTips[2])) / 2 - 1,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 5 + 2 - 1, Graphics.LEFT | Graphics.TOP);
        screenGraphics.drawString(toolTips[3], (240 - mediumFont.stringWidth(toolTips[3])) / 2 - 1,
          (320 - mediumFont.getHeight()) / 5 + mediumFont.getHeight() * 6 + 2 - 1, Graphics.LEFT | Graphics.TOP);
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        break;
      default:
        break;
    }
    screenGraphics.setClip(0, 0, 240, 320);
  }

  private void updateSound() {
    if (keyPressedState[4] == 1 || keyPressedState[5] == 1) {
      toggleMusic();
    }
    if (keyPressedState[6] == 1) {
      screenState = 2;
    }
  }

  private void drawSound() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(otherBgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    screenGraphics.setFont(mediumFont);
    screenGraphics.setColor(16777215);
    int titleLeft = (240 - mediumFont.stringWidth(soundMenuItems[0])) / 2;
    int optionX = (240 - mediumFont.stringWidth(soundMenuItems[1])) / 2;
    int titleTop = (320 - mediumFont.getHeight() * 3) / 2;
    int optionY = titleTop + mediumFont.getHeight() * 2;
    screenGraphics.setColor(0);
    screenGraphics.drawString(soundMenuItems[0], titleLeft, titleTop, Graphics.LEFT | Graphics.TOP);
    // Draws soundMenuItems[2] while musicOn is set and soundMenuItems[1] otherwise, in the same
    // spot.
    if (musicOn) {
      screenGraphics.drawString(soundMenuItems[2], optionX, optionY, Graphics.LEFT | Graphics.TOP);
    }
    else {
      screenGraphics.drawString(soundMenuItems[1], optionX, optionY, Graphics.LEFT | Graphics.TOP);
    }
    screenGraphics.setColor(16777215);
    screenGraphics.drawString(soundMenuItems[0], titleLeft - 1, titleTop - 1, Graphics.LEFT | Graphics.TOP);
    if (musicOn) {
      screenGraphics.drawString(soundMenuItems[2], optionX - 1, optionY - 1, Graphics.LEFT | Graphics.TOP);
    }
    else {
      screenGraphics.drawString(soundMenuItems[1], optionX - 1, optionY - 1, Graphics.LEFT | Graphics.TOP);
    }
    screenGraphics.drawImage(handImage, optionX - handImage.getWidth(), optionY, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateLevelSelect() {
    // Slots 0-2 form the top row and 3-6 the bottom row. Up and down jump to the other row's first
    // slot, and left and right wrap within a row, so right from 6 gives 3.
    if (keyPressedState[0] == 1) {
      if (selectedLevel >= 0 && selectedLevel <= 2) {
        selectedLevel = 3;
      }
      else if (selectedLevel >= 3 && selectedLevel <= 6) {
        selectedLevel = 0;
      }
    }
    else if (keyPressedState[1] == 1) {
      if (selectedLevel >= 0 && selectedLevel <= 2) {
        selectedLevel = 3;
      }
      else if (selectedLevel >= 3 && selectedLevel <= 6) {
        selectedLevel = 0;
      }
    }
    else if (keyPressedState[2] == 1) {
      if (selectedLevel >= 0 && selectedLevel <= 2) {
        selectedLevel--;
        selectedLevel = selectedLevel < 0 ? 2 : selectedLevel;
      }
      else if (selectedLevel >= 3 && selectedLevel <= 6) {
        selectedLevel--;
        selectedLevel = selectedLevel < 3 ? 6 : selectedLevel;
      }
    }
    else if (keyPressedState[3] == 1) {
      if (selectedLevel >= 0 && selectedLevel <= 2) {
        selectedLevel++;
        selectedLevel = selectedLevel > 2 ? 0 : selectedLevel;
      }
      else if (selectedLevel >= 3 && selectedLevel <= 6) {
        selectedLevel++;
        selectedLevel = selectedLevel > 6 ? 3 : selectedLevel;
      }
    }
    if (keyPressedState[4] != 1 && keyPressedState[5] != 1) {
      if (keyPressedState[6] == 1) {
        releaseGameResources();
        loadStep = 0;
        screenState = 0;
      }
    }
    else {
      if (firstRunFlag) {
        firstRunFlag = false;
      }
      // A select sets payMode 1; an exhausted play count is first refilled to 6 under payMode 2
      // before the checks below.
      LLK_MIDlet.payMode = 1;
      if (LLK_MIDlet.playCount == 0) {
        LLK_MIDlet.playCount = 6;
        LLK_MIDlet.payMode = 2;
        subState = -1;
        if (levelBgImage == null) {
          levelBgImage = loadImage("res1", "levelbg.png");
        }
        for (int i = 0; i < levelImages.length; i++) {
          if (levelImages[i] == null) {
            levelImages[i] = loadImage("res1", "level_" + i + ".png");
          }
        }
      }
      // An unlocked slot with plays left starts its first stage: other portraits, the level
      // background and the level heads are dropped, and only this character's portrait is loaded.
      if (isUnlocked(selectedLevel + 1) && LLK_MIDlet.playCount > 0) {
        currentChar = selectedLevel;
        for (int i = 0; i < portraitImages.length; i++) {
          if (i != currentChar && portraitImages[i] != null) {
            portraitImages[i] = null;
            System.gc();
          }
        }
        if (levelBgImage != null) {
          levelBgImage = null;
          System.gc();
        }
        for (int i = 0; i < levelImages.length; i++) {
          if (levelImages[i] != null) {
            levelImages[i] = null;
            System.gc();
          }
        }
        if (portraitImages[currentChar] == null) {
          portraitImages[currentChar] = loadImage("res1", "peo_" + currentChar + ".png");
        }
        startStage(0);
        System.out.println("ddddddddd");
        return;
      }
      // A locked slot opens the unlock screen, which prices the slot by selectedLevel.
      if (!isUnlocked(selectedLevel + 1)) {
        screenState = 11;
      }
    }
  }

  /**
   * 人物是否已解锁，解锁状态按十进制位存放在 unlockMask 中
   */
  private boolean isUnlocked(int level) {
    // Builds 10^(10-level) and reads that decimal digit. Level 1 reads the 10^9 digit, so
    // 1100000000 has levels 1 and 2 unlocked and level 3 locked.
    int digit = 1;
    for (int i = 0; i < 10 - level; i++) {
      digit *= 10;
    }
    if (unlockMask / digit % 2 == 1) {
      return true;
    }
    return false;
  }

  public final void unlock(int level) {
    // Adding the digit's power turns a 0 digit into 1; the unlocked check stops a second add from
    // carrying into the next digit.
    if (!isUnlocked(level)) {
      int digit = 1;
      for (int i = 0; i < 10 - level; i++) {
        digit *= 10;
      }
      unlockMask += digit;
      return;
    }
  }

  private void drawLoading(int step, int total) {
    // Draws nothing once loadStep passes the total; the text clip is only as wide as the bar.
    if (loadStep <= total) {
      int barX = (240 - barWidth) / 2;
      if (step > 0) {
        drawGradient(screenGraphics, 16777215, 47615, step * barWidth / total - 1, barHeight - 1, barX + 1, barY + 1, 1);
      }
      screenGraphics.setFont(mediumFont);
      screenGraphics.setColor(16776960);
      String text = "\u8bfb\u53d6\u4e2d..." + (loadStep * 100 / total - 2 < 0 ? 0 : loadStep * 100 / total - 2) + "%";
      int textX = (240 - mediumFont.stringWidth(text)) / 2;
      screenGraphics.setClip(textX, barY - mediumFont.getHeight(), barWidth, mediumFont.getHeight());
      screenGraphics.drawString(text, textX, barY - mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    }
  }

  private void drawLevelSelect() {
    if (levelBgImage != null) {
      screenGraphics.drawImage(levelBgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
    for (int i = 0; i < levelImages.length; i++) {
      // Every slot gets a frame, but a head appears only for unlocked slots whose image is loaded.
      screenGraphics.drawImage(headBgImage, Drawable.SLOT_X[i], Drawable.SLOT_Y[i], Graphics.LEFT | Graphics.TOP);
      if (levelImages[i] != null && isUnlocked(i + 1)) {
        screenGraphics.drawImage(levelImages[i], Drawable.PORTRAIT_X[i] + 16, Drawable.PORTRAIT_Y[i] + 13, Graphics.LEFT | Graphics.TOP);
      }
    }
    // The hand is rotated 270 degrees to point at the chosen slot.
    screenGraphics.drawRegion(handImage, 0, 0, handImage.getWidth(), handImage.getHeight(), Sprite.TRANS_ROT270, Drawable.SLOT_X[selectedLevel] + 29, Drawable.SLOT_Y[selectedLevel] + 33, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  public final void toggleMusic() {
    // Only the flag changes; no player method is called here.
    if (musicPlayer == null) {
      return;
    }
    musicOn = !musicOn;
  }

  private void updatePlaying() {
    tickCounter++;
    // Combo and time sprites are dropped once their countdown reaches 0.
    for (int i = 0; i < comboSprites.size(); i++) {
      DigitSprite sprite = (DigitSprite) comboSprites.elementAt(i);
      if (sprite.countdown == 0) {
        comboSprites.removeElement(sprite);
      }
    }
    for (int i = 0; i < timeSprites.size(); i++) {
      DigitSprite sprite = (DigitSprite) timeSprites.elementAt(i);
      if (sprite.countdown == 0) {
        timeSprites.removeElement(sprite);
      }
    }
    // 40 ticks without a match close the combo: 4 chained matches add 4*4/3 + 1 = 6 points to the
    // payout.
    if (tickCounter > 40) {
      if (comboHits > 0) {
        comboBonus += comboHits * comboHits / 3 + 1;
      }
      tickCounter = 0;
      comboHits = 0;
    }
    // The payout reaches scoreTotal one point per tick, and drawBottomBar shows it counting down
    // while comboActive is set.
    if (comboBonus > 0) {
      comboBonus--;
      scoreTotal++;
      this.comboActive = true;
    }
    else {
      comboBonus = 0;
      this.comboActive = false;
    }
    if (portraitImages[currentChar] == null) {
      portraitImages[currentChar] = loadImage("res1", "peo_" + currentChar + ".png");
    }
    if (levelBgImage != null) {
      levelBgImage = null;
    }
    for (int i = 0; i < levelImages.length; i++) {
      if (levelImages[i] != null) {
        levelImages[i] = null;
      }
    }
    if (portraitImages[currentChar] == null) {
      portraitImages[currentChar] = loadImage("res1", "peo_" + currentChar + ".png");
    }
    if (keyPressedState[5] == 1) {
      screenState = 3;
      pauseSelection = 0;
    }
    else if (keyPressedState[6] == 1) {
      // Same description-box geometry as from the pause menu, except that the left inset here is
      // 1/13 of the panel width; leaving the shop returns to play (100).
      int height = mediumFont.getHeight();
      int textWidth = toolsImage.getWidth() * 11 / 13;
      int rowHeight = toolsImage.getHeight() / 4;
      int textX = (240 - toolsImage.getWidth() >> 1) + toolsImage.getWidth() / 13;
      int textY = (960 + toolsImage.getHeight()) / 6 + (rowHeight - height) / 2;
      int[] layout = {textX, textY, textWidth, rowHeight, textX + 40, textY, 1, 2};
      textScroller = new TextScroller(screenGraphics, toolDescriptions[0], layout, mediumFont);
      toolSelection = 0;
      // Without freePurchase, midlet.showMenu() is called with purchaseResult 2, and
      // menuScreen.screenState is set to 1.
      if (!freePurchase) {
        purchaseResult = 2;
        midlet.showMenu();
        LLK_MIDlet.menuScreen.screenState = 1;
      }
      else {
        screenState = 6;
      }
      shopReturnState = 100;
    }
    else if (keyPressedState[0] != 1 && keyPressedState[0] != 3) {
      if (keyPressedState[1] != 1 && keyPressedState[1] != 3) {
        if (keyPressedState[2] != 1 && keyPressedState[2] != 3) {
          if (keyPressedState[3] == 1 || keyPressedState[3] == 3) {
            cursorCol++;
          }
        }
        else {
          cursorCol--;
        }
      }
      else {
        cursorRow++;
      }
    }
    else {
      cursorRow--;
    }
    // The cursor wraps: row -1 becomes 7 and column 7 becomes 0.
    cursorRow = cursorRow < 0 ? 7 : cursorRow;
    cursorRow = cursorRow > 7 ? 0 : cursorRow;
    cursorCol = cursorCol < 0 ? 6 : cursorCol;
    cursorCol = cursorCol > 6 ? 0 : cursorCol;
    // Select acts only on a cell that board, the drawn copy, shows as non-empty.
    if ((keyPressedState[4] == 1 || keyPressedState[5] == 1) && board[cursorRow][cursorCol] != -1) {
      if (selectedCol == -1 && selectedRow == -1) {
        hasSelection = true;
      }
      if (selectedCol != -1 && selectedRow != -1 && board[selectedRow][selectedCol] != -1) {
        hasSelection = true;
        // A link is tried only for a different cell of the same kind; tryLink in mode 2 removes
        // the pair and clears the selection when it succeeds.
        if ((cursorCol != selectedCol || cursorRow != selectedRow) && board[selectedRow][selectedCol] == board[cursorRow][cursorCol]) {
          matchFound = tryLink(selectedRow, selectedCol, cursorRow, cursorCol, 2);
        }
      }
      if (matchFound) {
        matchFound = false;
        tickCounter = 0;
        comboHits++;
        DigitSprite comboSprite = new DigitSprite(comboNumImage, (byte) 40, (byte) 40, comboHits, 1);
        // Each chained match gives back comboHits*2 ticks: the third in a row returns 6, and
        // elapsedTime never goes below 0.
        int timeBonus = comboHits * 2;
        comboSprite.initNext();
        elapsedTime -= timeBonus;
        DigitSprite timeSprite = new DigitSprite(comboNumImage, (byte) 40, (byte) 40, timeBonus, 2);
        if (elapsedTime < 0) {
          elapsedTime = 0;
        }
        comboSprites.addElement(comboSprite);
        timeSprites.addElement(timeSprite);
        remainingTiles -= 2;
        // A cleared board flushes the pending payout plus one last combo bonus, then shows the
        // pass phase.
        if (remainingTiles <= 0) {
          scoreTotal += comboBonus;
          comboBonus = 0;
          scoreTotal += comboHits * comboHits / 3 + 1;
          resultTimer = 0;
          subState = 2;
          comboSprites.removeAllElements();
          timeSprites.removeAllElements();
        }
        else if (!findMatch(0)) {
          // 没有可消除的组合时重新排列
          if (--shuffleCount >= 0) {
            // The reshuffle repeats until findMatch finds a linkable pair; it uses up a shuffle
            // item when one is left, but runs either way.
            while (!findMatch(0)) {
              shuffleBoard();
            }
          }
          else {
            do {
              shuffleBoard();
            } while (!findMatch(0));
          }
        }
      }
      else {
        // No link made: the cursor cell becomes the new first pick.
        selectedCol = cursorCol;
        selectedRow = cursorRow;
      }
    }
    if (remainingTiles > 0) {
      // Each item key decrements its counter before testing it, so an empty item drops to -1 here
      // and is clamped back to 0 below.
      if (keyPressedState[13] == 1 && --shuffleCount >= 0) {
        do {
          shuffleBoard();
        } while (!findMatch(0));
      }
      // A hint runs findMatch in mode 1, which only queues the link line for the first linkable
      // pair.
      if (keyPressedState[8] == 1 && --hintCount >= 0) {
        findMatch(1);
      }
      // A time item takes 500 ticks off elapsedTime, floored at 0.
      if (keyPressedState[12] == 1 && --timeItemCount >= 0) {
        elapsedTime = elapsedTime - 500 < 0 ? 0 : elapsedTime - 500;
      }
      if (keyPressedState[11] == 1 && --bombCount >= 0 && !bombActive) {
        bombStep = 0;
        subState = 100;
        bombActive = true;
      }
    }
    // The clock stops while a bomb runs; once elapsedTime passes timeLimit the stage fails.
    if (!bombActive) {
      elapsedTime++;
      if (elapsedTime > timeLimit) {
        resultTimer = 0;
        subState = 3;
      }
    }
    if (hintCount < 0) {
      hintCount = 0;
    }
    if (shuffleCount < 0) {
      shuffleCount = 0;
    }
    if (timeItemCount < 0) {
      timeItemCount = 0;
    }
    if (bombCount < 0) {
      bombCount = 0;
    }
  }

  private void drawPlaying() {
    screenGraphics.drawImage(portraitImages[currentChar], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    drawTopBar();
    drawBottomBar();
    drawTimer();
    // The board is drawn into its own image every frame and copied to boardX, boardY in one call.
    drawBoard(boardGraphics);
    screenGraphics.drawImage(boardImage, boardX, boardY, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setColor(0);
    for (int i = 0; i < comboSprites.size(); i++) {
      ((DigitSprite) comboSprites.elementAt(i)).animate(screenGraphics, 60, 60);
    }
    for (int i = 0; i < timeSprites.size(); i++) {
      ((DigitSprite) timeSprites.elementAt(i)).animate(screenGraphics, 10, 160);
    }
    screenGraphics.setClip(0, 0, 240, 320);
    // The cursor is hidden while the bomb removes pairs.
    if (subState != 100) {
      drawCursor();
    }
    // Only the oldest link line is drawn. Once it has lived past lineFrames it is removed and
    // board is copied from paddedBoard, which is when removed and shifted tiles visibly change.
    if (linkLines.size() > 0) {
      RoutePath line = (RoutePath) linkLines.elementAt(0);
      line.draw();
      if (line.age > lineFrames) {
        linkLines.removeElementAt(0);
        for (int row = 0; row < 8; row++) {
          for (int col = 0; col < 7; col++) {
            board[row][col] = paddedBoard[row + 1][col + 1];
          }
        }
      }
    }
    for (int i = 0; i < explosions.size(); i++) {
      ExplosionEffect explosion = (ExplosionEffect) explosions.elementAt(i);
      if (explosion.active) {
        explosion.draw(screenGraphics);
      }
      else {
        explosions.removeElementAt(i);
      }
    }
  }

  private void drawTopBar() {
    screenGraphics.drawImage(topBarImage, 4, 0, Graphics.LEFT | Graphics.TOP);
    // Counts are a quarter of the bar apart, starting at topBarWidth/6 + 3; the x positions place
    // them left to right as bomb, shuffle, hint and time, whatever order the calls run in.
    int numberY = (topBarHeight - numsHeight) / 2;
    int numberX = topBarWidth / 6 + 3;
    int spacing = topBarWidth / 4;
    numberSprite.drawNumber(screenGraphics, numberX, numberY, bombCount);
    numberSprite.drawNumber(screenGraphics, numberX + 2 * spacing, numberY, hintCount);
    numberSprite.drawNumber(screenGraphics, numberX + spacing, numberY, shuffleCount);
    numberSprite.drawNumber(screenGraphics, numberX + 3 * spacing, numberY, timeItemCount);
    screenGraphics.setClip(0, 0, 240, 320);
  }

  private void drawBottomBar() {
    screenGraphics.setClip(0, 0, 240, 320);
    // The stage label is centred on the width of the label plus three spaces, which leaves room
    // for the number.
    screenGraphics.drawString("\u5f53\u524d\u5173\u5361: " + stageNumber,
      (240 - mediumFont.stringWidth("\u5f53\u524d\u5173\u5361:   ")) / 2, bottomBarY - mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(bottomBarImage, 0, bottomBarY, Graphics.LEFT | Graphics.TOP);
    numberSprite.drawNumber(screenGraphics, 120, 320 - (bottomBarImage.getHeight() + numsHeight) / 2, scoreTotal);
    if (comboActive) {
      // While a payout runs, the remaining combo points show 30 px above the score.
      numberSprite.drawNumber(screenGraphics, 120, 320 - (bottomBarImage.getHeight() + numsHeight) / 2 - 30, comboBonus);
    }
    screenGraphics.setClip(0, 0, 240, 320);
  }

  private void drawTimer() {
    screenGraphics.drawImage(timeIconImage, 2, 26, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.setColor(0);
    screenGraphics.fillRect(7, 42, timerBarWidth, timerBarHeight);
    // The clip cuts the bar image in proportion to the time left: with timeLimit 1800 and 900
    // used, half its height shows.
    screenGraphics.setClip(7, 42, timerBarWidth, timerBarHeight * (timeLimit - elapsedTime) / timeLimit);
    // 时间快到时计时条闪烁，越接近结束闪得越快
    int blinkPeriod = -1;
    // With timeLimit 1800, blinking starts past 1350 with period 8, then speeds up past 1500
    // (period 6) and past 1650 (period 4). The bar shows during the second half of each period,
    // for example at remainders 4 to 7 of 8.
    if (elapsedTime > timeLimit * 3 / 4) {
      blinkPeriod = 8;
    }
    if (elapsedTime > timeLimit * 5 / 6) {
      blinkPeriod = 6;
    }
    if (elapsedTime > timeLimit * 11 / 12) {
      blinkPeriod = 4;
    }
    if (blinkPeriod == -1) {
      screenGraphics.drawImage(timerImage, 7, 42, Graphics.LEFT | Graphics.TOP);
    }
    else if (elapsedTime % blinkPeriod > blinkPeriod / 2 - 1) {
      screenGraphics.drawImage(timerImage, 7, 42, Graphics.LEFT | Graphics.TOP);
    }
    screenGraphics.setClip(0, 0, 240, 320);
  }

  private void updatePass() {
    resultTimer++;
    if (resultTimer < resultDelay) {
      return;
    }
    if (keyPressedState[5] == 1 || keyPressedState[4] == 1) {
      nextStage();
    }
  }

  public final void nextStage() {
    // Unused time becomes points: with a limit of 1800 and 1200 used, 600 are added.
    scoreTotal += timeLimit - elapsedTime;
    for (int i = 0; i < dailyBuyLimits.length; i++) {
      dailyBuyLimits[i] = 3;
    }
    // With no plays left, the counter is refilled to 6 under payMode 2 and level select is shown;
    // if this was the character's third stage, the next character is unlocked first.
    if (LLK_MIDlet.playCount == 0) {
      if (stageNumber % 3 == 0) {
        unlock(selectedLevel + 2);
      }
      LLK_MIDlet.playCount = 6;
      LLK_MIDlet.payMode = 2;
      subState = -1;
      if (levelBgImage == null) {
        levelBgImage = loadImage("res1", "levelbg.png");
      }
      for (int i = 0; i < levelImages.length; i++) {
        if (levelImages[i] == null) {
          levelImages[i] = loadImage("res1", "level_" + i + ".png");
        }
      }
      return;
    }
    if (LLK_MIDlet.playCount > 0) {
      // Every third stage ends a character. selectedLevel + 2 is the next slot's level number, so
      // slot 0 unlocks level 2, and level select is shown again.
      if (stageNumber % 3 == 0) {
        unlock(selectedLevel + 2);
        subState = -1;
        if (levelBgImage == null) {
          levelBgImage = loadImage("res1", "levelbg.png");
        }
        for (int i = 0; i < levelImages.length; i++) {
          if (levelImages[i] == null) {
            levelImages[i] = loadImage("res1", "level_" + i + ".png");
          }
        }
        return;
      }
      // Otherwise the next stage of the same character starts at once.
      startStage(1);
      subState = 0;
    }
  }

  private void drawPass() {
    // While link lines or explosions remain, the play screen keeps drawing them, so the pass image
    // appears only after the last removal has finished.
    if (linkLines.size() <= 0 && explosions.size() <= 0) {
      screenGraphics.setClip(0, 0, 240, 320);
      screenGraphics.drawImage(portraitImages[currentChar], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      drawTopBar();
      drawBottomBar();
      screenGraphics.drawImage(passImage, (240 - passImage.getWidth()) / 2, (320 - passImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      if (stageNumber % 3 == 0) {
        screenGraphics.drawString("\u53ef\u4ee5\u6311\u6218\u65b0\u4eba\u7269",
          (240 - mediumFont.stringWidth("\u53ef\u4ee5\u6311\u6218\u65b0\u4eba\u7269")) / 2,
          (320 - passImage.getHeight()) / 2 + passImage.getHeight() + 15, Graphics.LEFT | Graphics.TOP);
      }
      return;
    }
    drawPlaying();
  }

  private void updateFail() {
    if (keyPressedState[6] == 1) {
      // The right command reloads the level-select images and returns there.
      subState = -1;
      if (levelBgImage == null) {
        levelBgImage = loadImage("res1", "levelbg.png");
      }
      for (int i = 0; i < levelImages.length; i++) {
        if (levelImages[i] == null) {
          levelImages[i] = loadImage("res1", "level_" + i + ".png");
        }
      }
      screenState = 100;
      subState = -1;
      return;
    }
  }

  private void drawFail() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(failImage, (240 - failImage.getWidth()) / 2, (320 - failImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setFont(mediumFont);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateReturnToLevels() {
    // After the delay, any key in state 1 leads back to level select.
    resultTimer++;
    if (resultTimer < resultDelay) {
      return;
    }
    for (int i = 0; i < keyPressedState.length; i++) {
      if (keyPressedState[i] == 1) {
        subState = -1;
        return;
      }
    }
  }

  private void drawBlank() {
    screenGraphics.setClip(0, 0, 240, 320);
  }

  private void updateShop() {
    // Up and down wrap over the four tools and swap the scroller text; the left command asks to
    // buy, and the right one returns to wherever the shop was opened from.
    if (keyPressedState[0] == 1) {
      toolSelection--;
      toolSelection = toolSelection < 0 ? 3 : toolSelection;
      if (textScroller != null) {
        textScroller.setText(toolDescriptions[toolSelection]);
      }
    }
    else if (keyPressedState[1] == 1) {
      toolSelection++;
      toolSelection = toolSelection > 3 ? 0 : toolSelection;
      if (textScroller != null) {
        textScroller.setText(toolDescriptions[toolSelection]);
      }
    }
    if (keyPressedState[5] == 1) {
      screenState = 12;
      return;
    }
    if (keyPressedState[6] == 1) {
      screenState = shopReturnState;
    }
  }

  private void drawShop() {
    int panelX = 240 - toolsImage.getWidth() >> 1;
    int panelY = 320 - toolsImage.getHeight() >> 1;
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(portraitImages[currentChar], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    screenGraphics.drawImage(toolsImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
    // The hand marks the selected row, 20 px per row, matching the touch rows in pointerPressed.
    screenGraphics.drawImage(handImage, panelX - 3, panelY + 10 + 20 * toolSelection, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setColor(16777215);
    if (textScroller != null) {
      textScroller.draw();
    }
    screenGraphics.setColor(0);
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(buyImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateOperation() {
    if (keyPressedState[6] == 1) {
      screenState = 3;
    }
  }

  private void drawOperation() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(portraitImages[currentChar], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    screenGraphics.setColor(0);
    // Same shadowed controls text as help page 2, placed a third of the way down over the
    // character portrait.
    screenGraphics.drawString("\u4e0a\u4e0b\u5de6\u53f3\u6216", (240 - mediumFont.stringWidth("\u4e0a\u4e0b\u5de6\u53f3\u6216")) / 2,
      (320 - mediumFont.getHeight()) / 3, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807",
      (240 - mediumFont.stringWidth("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807")) / 2,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb",
      (240 - mediumFont.stringWidth("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb")) / 2,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 2 + 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[0], (240 - mediumFont.stringWidth(toolTips[0])) / 2, (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 3 + 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[1], (240 - mediumFont.stringWidth(toolTips[1])) / 2, (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 4 + 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[2], (240 - mediumFont.stringWidth(toolTips[2])) / 2, (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 5 + 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[3], (240 - mediumFont.stringWidth(toolTips[3])) / 2, (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 6 + 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setColor(16777215);
    screenGraphics.drawString("\u4e0a\u4e0b\u5de6\u53f3\u6216",
      (240 - mediumFont.stringWidth("\u4e0a\u4e0b\u5de6\u53f3\u6216")) / 2 - 1, (320 - mediumFont.getHeight()) / 3 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807",
      (240 - mediumFont.stringWidth("2\uff0c4\uff0c6\uff0c8\u952e\u63a7\u5236\u5149\u6807")) / 2 - 1,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() + 2 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb",
      (240 - mediumFont.stringWidth("\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6d88\u53bb")) / 2 - 1,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 2 + 2 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[0], (240 - mediumFont.stringWidth(toolTips[0])) / 2 - 1,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 3 + 2 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[1], (240 - mediumFont.stringWidth(toolTips[1])) / 2 - 1,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 4 + 2 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[2], (240 - mediumFont.stringWidth(toolTips[2])) / 2 - 1,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 5 + 2 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(toolTips[3], (240 - mediumFont.stringWidth(toolTips[3])) / 2 - 1,
      (320 - mediumFont.getHeight()) / 3 + mediumFont.getHeight() * 6 + 2 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateGallery() {
    // With all seven slots unlocked the index wraps. Otherwise a step past either end, or any step
    // when only one portrait is unlocked, shows notice screen 10 instead.
    if (unlockedCount == 7) {
      if (keyPressedState[2] == 1) {
        galleryIndex--;
        screenState = 15;
      }
      else if (keyPressedState[3] == 1) {
        galleryIndex++;
        screenState = 15;
      }
      galleryIndex = galleryIndex < 0 ? 6 : galleryIndex;
      galleryIndex = galleryIndex > 6 ? 0 : galleryIndex;
    }
    else if (keyPressedState[2] == 1) {
      galleryIndex--;
      screenState = 15;
      if (galleryIndex < 0) {
        galleryIndex = 0;
        screenState = 10;
      }
      if (unlockedCount == 1) {
        screenState = 10;
      }
    }
    else if (keyPressedState[3] == 1) {
      galleryIndex++;
      screenState = 15;
      if (galleryIndex >= galleryIndices.length) {
        galleryIndex = galleryIndices.length - 1;
        screenState = 10;
      }
      if (unlockedCount == 1) {
        screenState = 10;
      }
    }
    // Leaving the gallery drops every portrait.
    if (keyPressedState[6] == 1) {
      screenState = 2;
      for (int i = 0; i < 7; i++) {
        portraitImages[i] = null;
      }
      System.gc();
      return;
    }
  }

  private void loadGalleryImage() {
    // Keeps only the portrait at galleryIndex loaded and frees the others before showing screen 8.
    for (int i = 0; i < galleryIndices.length; i++) {
      if (i == galleryIndex) {
        if (portraitImages[galleryIndices[i]] == null) {
          portraitImages[galleryIndices[i]] = loadImage("res1", "peo_" + galleryIndices[i] + ".png");
        }
      }
      else {
        portraitImages[galleryIndices[i]] = null;
        System.gc();
      }
    }
    screenState = 8;
  }

  private void drawGalleryLoading() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, 240, 320);
    screenGraphics.setColor(16777215);
    screenGraphics.drawString("\u8f7d\u5165\u4e2d...", (240 - mediumFont.stringWidth("\u8f7d\u5165\u4e2d...")) / 2,
      320 - mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
  }

  private void drawGallery() {
    screenGraphics.setClip(0, 0, 240, 320);
    // If the portrait failed to load, only the loading text is drawn.
    if (portraitImages[galleryIndices[galleryIndex]] == null) {
      screenGraphics.drawString("\u8f7d\u5165\u4e2d...", (240 - mediumFont.stringWidth("\u8f7d\u5165\u4e2d...")) / 2,
        320 - mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
      return;
    }
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(portraitImages[galleryIndices[galleryIndex]], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    screenGraphics.setFont(mediumFont);
    screenGraphics.setColor(0);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
    // The arrow image holds two 45x49 frames. Slot 0 shows only the frame at the right edge, slot
    // 6 only the one at the left edge, and other slots show both.
    if (galleryIndices[galleryIndex] == 0) {
      screenGraphics.setClip(240 - arrowImage.getWidth() / 2, 160, 45, 49);
      screenGraphics.drawImage(arrowImage, 240 - arrowImage.getWidth() / 2 - 45, 160, Graphics.LEFT | Graphics.TOP);
      return;
    }
    if (galleryIndices[galleryIndex] == 6) {
      screenGraphics.setClip(0, 160, 45, 49);
      screenGraphics.drawImage(arrowImage, 0, 160, Graphics.LEFT | Graphics.TOP);
      return;
    }
    screenGraphics.setClip(240 - arrowImage.getWidth() / 2, 160, 45, 49);
    screenGraphics.drawImage(arrowImage, 240 - arrowImage.getWidth() / 2 - 45, 160, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setClip(0, 160, 45, 49);
    screenGraphics.drawImage(arrowImage, 0, 160, Graphics.LEFT | Graphics.TOP);
  }

  private void updateUnlockChar() {
    screenGraphics.setColor(16711680);
    if (keyPressedState[5] == 1) {
      // Unlocking costs toolPrices[selectedLevel - 1]: slot 1 needs 500 and slot 6 needs 1500. In
      // either case the message screen follows and returns to level select.
      if (scoreTotal >= toolPrices[selectedLevel - 1]) {
        unlock(selectedLevel + 1);
        messageReturnState = 100;
        scoreTotal -= toolPrices[selectedLevel - 1];
        messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
      }
      else {
        // Without enough points, showMenu() is called with purchaseResult 3 and nothing is
        // unlocked.
        messageReturnState = 100;
        purchaseResult = 3;
        midlet.showMenu();
        messageText = "\u79ef\u5206\u4e0d\u8db3\uff01\u52a0\u6cb9\u54e6\uff01";
      }
      screenState = 13;
      return;
    }
    if (keyPressedState[6] == 1) {
      screenState = 100;
    }
  }

  private void drawUnlockChar() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setFont(mediumFont);
    screenGraphics.setColor(16777215);
    String question = "\u60f3\u968f\u6211\u8fdb\u5165\u6e38\u620f\uff1f";
    String hint = "\u8d76\u7d27\u7528\u79ef\u5206\u6fc0\u6d3b\u5427\uff01";
    String price = "\u9700\u8981" + toolPrices[selectedLevel - 1] + "\u79ef\u5206";
    // The score label is centred on its width plus five spaces, which leaves room for the digits.
    screenGraphics.drawString("\u76ee\u524d\u79ef\u5206\u4e3a\uff1a" + scoreTotal,
      (240 - mediumFont.stringWidth("\u76ee\u524d\u79ef\u5206\u4e3a\uff1a     ")) / 2,
      (320 - mediumFont.getHeight() * 3) / 2 - mediumFont.getHeight() * 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(question, (240 - mediumFont.stringWidth(question)) / 2, (320 - mediumFont.getHeight() * 3) / 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(hint, (240 - mediumFont.stringWidth(hint)) / 2, (320 - mediumFont.getHeight() * 3) / 2 + mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(price, (240 - mediumFont.stringWidth(price)) / 2, (320 - mediumFont.getHeight() * 3) / 2 + mediumFont.getHeight() * 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(okImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateBuyTool() {
    if (keyPressedState[5] == 1) {
      // Every item follows the same rule. With freePurchase it is granted outright and its limit
      // is still decremented; otherwise it needs enough score (200 bomb, 200 shuffle, 100 hint,
      // 400 time) and a limit above 0.
      switch (toolSelection) {
        case 0:
          if (freePurchase) {
            bombCount++;
            messageReturnState = 6;
            dailyBuyLimits[0]--;
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          if (scoreTotal >= 200 && dailyBuyLimits[0] > 0) {
            bombCount++;
            scoreTotal -= 200;
            messageReturnState = 6;
            dailyBuyLimits[0]--;
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          messageReturnState = 6;
          // Too little score while purchases remain calls midlet.showMenu() with purchaseResult 1;
          // once the limit is used up, only messageText changes.
          if (dailyBuyLimits[0] > 0) {
            purchaseResult = 1;
            midlet.showMenu();
            messageText = "\u79ef\u5206\u4e0d\u8db3\uff01\u52a0\u6cb9\u54e6\uff01";
            break;
          }
          messageText = "\u6bcf\u5c40\u9650\u8d2d\u4e703\u6b21\uff0c\u5df2\u8fbe\u4e0a\u9650";
          break;
        case 1:
          if (freePurchase) {
            shuffleCount++;
            dailyBuyLimits[1]--;
            messageReturnState = 6;
            screenGraphics.setColor(16711680);
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          if (scoreTotal >= 200 && dailyBuyLimits[1] > 0) {
            shuffleCount++;
            scoreTotal -= 200;
            dailyBuyLimits[1]--;
            messageReturnState = 6;
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          messageReturnState = 6;
          if (dailyBuyLimits[1] > 0) {
            purchaseResult = 1;
            midlet.showMenu();
            messageText = "\u79ef\u5206\u4e0d\u8db3\uff01\u52a0\u6cb9\u54e6\uff01";
            break;
          }
          messageText = "\u6bcf\u5c40\u9650\u8d2d\u4e703\u6b21\uff0c\u5df2\u8fbe\u4e0a\u9650";
          break;
        case 2:
          if (freePurchase) {
            hintCount++;
            dailyBuyLimits[2]--;
            messageReturnState = 6;
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          if (scoreTotal >= 100 && dailyBuyLimits[2] > 0) {
            hintCount++;
            scoreTotal -= 100;
            dailyBuyLimits[2]--;
            messageReturnState = 6;
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          messageReturnState = 6;
          if (dailyBuyLimits[2] > 0) {
            purchaseResult = 1;
            midlet.showMenu();
            messageText = "\u79ef\u5206\u4e0d\u8db3\uff01\u52a0\u6cb9\u54e6\uff01";
            break;
          }
          messageText = "\u6bcf\u5c40\u9650\u8d2d\u4e703\u6b21\uff0c\u5df2\u8fbe\u4e0a\u9650";
          break;
        case 3:
          if (freePurchase) {
            timeItemCount++;
            dailyBuyLimits[3]--;
            messageReturnState = 6;
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          if (scoreTotal >= 400 && dailyBuyLimits[3] > 0) {
            timeItemCount++;
            scoreTotal -= 400;
            dailyBuyLimits[3]--;
            messageReturnState = 6;
            messageText = "\u8d2d\u4e70\u6210\u529f\uff01";
            break;
          }
          messageReturnState = 6;
          if (dailyBuyLimits[3] > 0) {
            purchaseResult = 1;
            midlet.showMenu();
            messageText = "\u79ef\u5206\u4e0d\u8db3\uff01\u52a0\u6cb9\u54e6\uff01";
            break;
          }
          messageText = "\u6bcf\u5c40\u9650\u8d2d\u4e703\u6b21\uff0c\u5df2\u8fbe\u4e0a\u9650";
          break;
        default:
          break;
      }
      // Every outcome, including no purchase, shows the message screen, which returns to the shop
      // (6).
      screenState = 13;
      return;
    }
    if (keyPressedState[6] == 1) {
      screenState = 6;
    }
  }

  private void drawBuyTool() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setFont(mediumFont);
    screenGraphics.setColor(16777215);
    String toolName = "";
    switch (toolSelection) {
      case 0:
        toolName = "\u5f3a\u529b\u70b8\u5f39";
        break;
      case 1:
        toolName = "\u91cd\u65b0\u6392\u5217";
        break;
      case 2:
        toolName = "\u56fe\u6848\u63d0\u793a";
        break;
      case 3:
        toolName = "\u65f6\u95f4\u5ef6\u957f";
        break;
      default:
        break;
    }
    screenGraphics.setColor(16711680);
    String question = "\u8d2d\u4e70" + toolName + "\u5417\uff1f";
    String hint = "\u4e3a\u4f60\u6e38\u620f\u6dfb\u6d3b\u529b\u54e6";
    screenGraphics.drawString(question, (240 - mediumFont.stringWidth(question)) / 2, (320 - mediumFont.getHeight() * 3) / 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(hint, (240 - mediumFont.stringWidth(hint)) / 2, (320 - mediumFont.getHeight() * 3) / 2 + mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(buyImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateMessage() {
    // The right command returns to whichever screen set messageReturnState.
    if (keyPressedState[6] == 1) {
      screenState = messageReturnState;
      System.gc();
    }
  }

  private void drawMessage() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setFont(mediumFont);
    screenGraphics.setColor(16711680);
    screenGraphics.drawString(messageText, (240 - mediumFont.stringWidth(messageText)) / 2, (320 - mediumFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateGalleryLocked() {
    if (keyPressedState[6] == 1) {
      screenState = 8;
    }
  }

  private void drawGalleryLocked() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(otherBgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    screenGraphics.setFont(mediumFont);
    // The first two lines share the first line's left edge, and the third line sits one blank line
    // lower, centred on its own width.
    int textX = (240 - mediumFont.stringWidth(galleryLockedText[0])) / 2;
    int textY = (320 - mediumFont.getHeight() * 2) / 2;
    screenGraphics.setColor(0);
    screenGraphics.drawString(galleryLockedText[0], textX - 1, textY - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(galleryLockedText[1], textX - 1, textY + mediumFont.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(galleryLockedText[2], (240 - mediumFont.stringWidth(galleryLockedText[2])) / 2 - 1, textY + mediumFont.getHeight() * 3 - 1, Graphics.LEFT | Graphics.TOP);
    screenGraphics.setColor(16777215);
    screenGraphics.drawString(galleryLockedText[0], textX, textY, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(galleryLockedText[1], textX, textY + mediumFont.getHeight(), Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(galleryLockedText[2], (240 - mediumFont.stringWidth(galleryLockedText[2])) / 2, textY + mediumFont.getHeight() * 3, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  /**
   * 返回 [min, max] 之间的随机数，min 大于 max 时返回 -1
   */
  public static final int randomRange(int min, int max) {
    try {
      // Equal bounds return min and reversed bounds return -1. Otherwise the absolute remainder
      // lies in 0..max-min, so randomRange(0, 3) gives 0 to 3.
      if (max == min) {
        return min;
      }
      if (max < min) {
        return -1;
      }
      return Math.abs(randomSource.nextInt() % (max - min + 1)) + min;
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  public final void measureGameImages() {
    topBarWidth = topBarImage.getWidth();
    topBarHeight = topBarImage.getHeight();
    numsHeight = numsImage.getHeight();
    tileWidth = bomImages[0].getWidth();
    tileHeight = bomImages[0].getHeight();
    timerBarWidth = timerImage.getWidth();
    timerBarHeight = timerImage.getHeight();
    popupWidth = popMenuImage.getWidth();
    popupHeight = popMenuImage.getHeight();
    // Centres the 182 px board in the 217 px to the right of a 23 px strip: (240 - 182 - 23) / 2 +
    // 23 = 40.
    boardX = (240 - boardWidth - 23) / 2 + 23;
    // Centres the board vertically between the top bar and the bottom bar image.
    boardY = topBarHeight + (320 - bottomBarImage.getHeight() - boardHeight - topBarHeight) / 2;
    // drawCursor uses these copies of the board origin.
    boardOriginX = boardX;
    boardOriginY = boardY;
  }

  public final void measureMenuImages() {
    titleWidth = titleImage.getWidth();
    menuItemWidth = mainMenuImage.getWidth();
    // The menu image stacks its 8 labels, one per mainMenuItems entry, so one label is an eighth
    // of the image height.
    menuItemHeight = mainMenuImage.getHeight() / 8;
    titleX = (240 - titleWidth) / 2;
    // The board is 7 columns by 8 rows of 26 px tiles, 182 by 208; the off-screen board image is
    // created once, here.
    boardWidth = 182;
    boardHeight = 208;
    boardX = (240 - boardWidth - 23) / 2 + 23;
    // measureGameImages later recomputes boardY from the real bar sizes.
    boardY = topBarHeight + (320 - boardHeight - topBarHeight * 2) / 2;
    try {
      boardImage = Image.createImage(boardWidth, boardHeight);
      boardGraphics = boardImage.getGraphics();
    }
    catch (Exception e) {}
    screenState = 2;
  }

  /**
   * 开始一关，mode 为 0 时从所选人物的第一关开始，为 1 时进入下一关
   */
  private void startStage(int mode) {
    // A play is used up unless payMode is 0 or the counter stands at 6, its refilled value.
    if (LLK_MIDlet.payMode != 0 && LLK_MIDlet.playCount != 6) {
      LLK_MIDlet.playCount--;
    }
    cursorCol = midCol;
    cursorRow = midRow;
    // 56 = 8 rows x 7 columns, the full board.
    remainingTiles = 56;
    elapsedTime = 0;
    comboHits = 0;
    tickCounter = 0;
    // From character 4 on, kinds come in pairs, which doubles the number of different kinds on the
    // board. fillBoard reads it, so it is set first; currentChar already names the stage's character.
    if (currentChar < 4) {
      tilesPerKind = 4;
    }
    else {
      tilesPerKind = 2;
    }
    fillBoard();
    screenState = 100;
    subState = 0;
    if (linkLines != null && linkLines.size() > 0) {
      linkLines.removeAllElements();
    }
    if (explosions != null && explosions.size() > 0) {
      explosions.removeAllElements();
    }
    selectedCol = -1;
    selectedRow = -1;
    hasSelection = false;
    if (mode == 0) {
      // A character's first stage is 3*currentChar + 1, so character 2 starts at stage 7; the bomb
      // count is topped up to 3.
      stageNumber = currentChar * 3 + 1;
      if (bombCount < 3) {
        bombCount = 3;
      }
      // The new layout is reshuffled until at least one pair can be linked.
      while (!findMatch(0)) {
        shuffleBoard();
      }
    }
    else if (mode == 1) {
      while (!findMatch(0)) {
        shuffleBoard();
      }
      stageNumber++;
    }
    System.out.println("sssss");
    // The stage number picks the fall rule; stages 1, 2, 7, 13, 18, 22, 25 and 28 to 30 use mode
    // 0, and numbers outside the table keep the previous mode.
    switch (stageNumber) {
      case 1:
      case 2:
        fallMode = 0;
        break;
      case 3:
      case 4:
        fallMode = 1;
        break;
      case 5:
        fallMode = 2;
        break;
      case 6:
        fallMode = 4;
        break;
      case 7:
        fallMode = 0;
        break;
      case 8:
        fallMode = 3;
        break;
      case 9:
        fallMode = 5;
        break;
      case 10:
        fallMode = 6;
        break;
      case 11:
        fallMode = 7;
        break;
      case 12:
        fallMode = 8;
        break;
      case 13:
        fallMode = 0;
        break;
      case 14:
        fallMode = 9;
        break;
      case 15:
        fallMode = 10;
        break;
      case 16:
        fallMode = 11;
        break;
      case 17:
        fallMode = 12;
        break;
      case 18:
        fallMode = 0;
        break;
      case 19:
        fallMode = 1;
        break;
      case 20:
        fallMode = 3;
        break;
      case 21:
        fallMode = 6;
        break;
      case 22:
        fallMode = 0;
        break;
      case 23:
        fallMode = 8;
        break;
      case 24:
        fallMode = 9;
        break;
      case 25:
        fallMode = 0;
        break;
      case 26:
        fallMode = 11;
        break;
      case 27:
        fallMode = 12;
        break;
      case 28:
      case 29:
      case 30:
        fallMode = 0;
        break;
      default:
        break;
    }
    bombActive = false;
    // Three stages per character: stages 1-3 give 0, stages 4-6 give 1, and so on.
    currentChar = (stageNumber - 1) / 3;
    // Time limit by character: 1800 ticks for 0, 1550 for 1 and 2, 1400 for 3 and 9, 1600 for the
    // rest. At 70 ms or more per tick, 1800 ticks last at least about two minutes.
    if (currentChar == 0) {
      timeLimit = 1800;
    }
    else if (currentChar != 1 && currentChar != 2) {
      if (currentChar != 3 && currentChar != 9) {
        timeLimit = 1600;
      }
      else {
        timeLimit = 1400;
      }
    }
    else {
      timeLimit = 1550;
    }
  }

  /**
   * 随机生成一关的图案布局，并在外圈加一层空位用于连线搜索
   */
  private void fillBoard() {
    // kindCount rounds up: 56/4 gives 14 kinds and 56/2 gives 28.
    kindCount = 56 % tilesPerKind == 0 ? 56 / tilesPerKind : 56 / tilesPerKind + 1;
    Vector kinds = new Vector();
    Vector tiles = new Vector();
    // The pool lists each available kind once; kinds repeat in it only when more are needed than
    // the strip holds.
    if (kindCount <= tileKinds) {
      for (int i = 0; i < tileKinds; i++) {
        kinds.addElement(new Integer(i));
      }
    }
    else {
      for (int i = 0; i < kindCount / tileKinds; i++) {
        for (int j = 0; j < tileKinds; j++) {
          kinds.addElement(new Integer(j));
        }
      }
      for (int i = 0; i < kindCount % tileKinds; i++) {
        kinds.addElement(new Integer(i));
      }
    }
    // Every chosen kind but the last gets tilesPerKind copies, and each kind is taken out of the
    // pool so that none is chosen twice.
    for (int i = 0; i < kindCount - 1; i++) {
      int pick = randomRange(0, kinds.size() - 1);
      for (int j = 0; j < tilesPerKind; j++) {
        tiles.addElement(kinds.elementAt(pick));
      }
      kinds.removeElementAt(pick);
    }
    int pick = randomRange(0, kinds.size() - 1);
    // The last kind takes what is left to reach 56, which is exactly tilesPerKind for both 4 and
    // 2, since both divide 56.
    int rest = 56 - (kindCount - 1) * tilesPerKind;
    for (int i = 0; i < rest; i++) {
      tiles.addElement(kinds.elementAt(pick));
    }
    // Cells take random tiles from the list without replacement, so each tile lands on exactly one
    // cell.
    for (int row = 0; row < 8; row++) {
      for (int col = 0; col < 7; col++) {
        int index = randomRange(0, tiles.size() - 1);
        board[row][col] = (Integer) tiles.elementAt(index);
        tiles.removeElementAt(index);
      }
    }
    for (int row = 0; row < 10; row++) {
      for (int col = 0; col < 9; col++) {
        // The padded copy shifts each cell by one and surrounds the board with a -1 ring that
        // paths may cross.
        if (row != 0 && row != 9 && col != 0 && col != 8) {
          paddedBoard[row][col] = board[row - 1][col - 1];
        }
        else {
          paddedBoard[row][col] = -1;
        }
      }
    }
    // The board image is redrawn at once so the first frame shows the new layout.
    drawBoard(boardGraphics);
  }

  public final void drawBoard(Graphics g) {
    g.setClip(0, 0, boardWidth, boardHeight);
    // The portrait is drawn shifted by the board position so the board background lines up with
    // the full-screen portrait around it; empty cells show it through.
    g.drawImage(portraitImages[currentChar], 0 - boardX, 0 - boardY, Graphics.LEFT | Graphics.TOP);
    for (int row = 0; row < 8; row++) {
      for (int col = 0; col < 7; col++) {
        drawTile(g, col * 26, row * 26, board[row][col]);
      }
    }
  }

  public final void drawTile(Graphics g, int x, int y, int tile) {
    g.setClip(x, y, 26, 26);
    if (tile != -1) {
      // The tile image is a vertical strip of 26 px kinds; shifting it up by tile*26 under a 26x26
      // clip shows that kind, and -1 draws nothing.
      g.drawImage(tileImage, x, y - tile * 26, Graphics.LEFT | Graphics.TOP);
    }
  }

  public final void drawCursor() {
    // The select image holds two frames side by side. tickCounter parity picks one of them each
    // frame, which makes the cursor blink, and the pending first pick is marked the same way.
    screenGraphics.setClip(boardOriginX + cursorCol * 26 - 1, boardOriginY + cursorRow * 26, 28, 28);
    screenGraphics.drawImage(selectImage, boardOriginX + cursorCol * 26 - 1 - tickCounter % 2 * (selectImage.getWidth() / 2), boardOriginY + cursorRow * 26, Graphics.LEFT | Graphics.TOP);
    if (hasSelection) {
      screenGraphics.setClip(boardOriginX + selectedCol * 26 - 1, boardOriginY + selectedRow * 26, 28, 28);
      screenGraphics.drawImage(selectImage, boardOriginX + selectedCol * 26 - 1 - tickCounter % 2 * (selectImage.getWidth() / 2), boardOriginY + selectedRow * 26, Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * 检查两个图案能否连通，mode 为 1 时只显示提示连线，为 2 时消除这一对
   */
  private boolean tryLink(int row1, int col1, int row2, int col2, int mode) {
    // The search works on a copy, so its -2 path marks never reach paddedBoard.
    for (int row = 0; row < 10; row++) {
      for (int col = 0; col < 9; col++) {
        searchBoard[row][col] = paddedBoard[row][col];
      }
    }
    setSearchOrder(row1, col1, row2, col2);
    pathSteps.removeAllElements();
    // The start cell is cleared in the copy so that searchPath can leave it; the target is matched
    // before the occupancy test, so it may hold a tile.
    searchBoard[row1 + 1][col1 + 1] = -1;
    if (searchPath(row1 + 1, col1 + 1, row2 + 1, col2 + 1, -1, 0) == 1) {
      // Mode 0 only reports whether a link exists, 1 adds the hint line, and 2 removes the pair.
      switch (mode) {
        case 1:
          {
            RoutePath line = new RoutePath(this, row1, col1, pathSteps);
            linkLines.addElement(line);
            break;
          }
        case 2:
          {
            // Removal: both cells become -1 before applyFall, so the fall rules treat them as
            // gaps; board itself is updated later, by drawPlaying.
            scoreTotal += 2;
            paddedBoard[row1 + 1][col1 + 1] = -1;
            paddedBoard[row2 + 1][col2 + 1] = -1;
            hasSelection = false;
            selectedCol = -1;
            selectedRow = -1;
            RoutePath line = new RoutePath(this, row1, col1, pathSteps);
            linkLines.addElement(line);
            ExplosionEffect first = new ExplosionEffect(this, row1, col1, 0);
            explosions.addElement(first);
            ExplosionEffect second = new ExplosionEffect(this, row2, col2, -1);
            explosions.addElement(second);
            applyFall(row1 + 1, col1 + 1, row2 + 1, col2 + 1);
            break;
          }
        default:
          break;
      }
      return true;
    }
    return false;
  }

  /**
   * 将一列中 from 到 to 之间的图案向下（direction 0）或向上（direction 1）压紧
   */
  public final void compactColumn(int row, int col, int from, int to, int direction) {
    if (from >= to) {
      return;
    }
    // Non-empty cells are gathered in scan order and written back from the packing end, so their
    // order is kept: rows 1-4 holding A, -1, B, -1 packed toward row 4 become -1, -1, A, B.
    int length = to - from + 1;
    int[] packed = new int[length];
    for (int i = 0; i < length; i++) {
      packed[i] = -1;
    }
    switch (direction) {
      case 0:
        {
          int count = 0;
          for (int i = 0; i < length; i++) {
            if (paddedBoard[to - i][col] != -1) {
              packed[count++] = paddedBoard[to - i][col];
            }
          }
          for (int i = 0; i < length; i++) {
            paddedBoard[to - i][col] = packed[i];
          }
          return;
        }
      case 1:
        {
          int count = 0;
          for (int i = 0; i < length; i++) {
            if (paddedBoard[from + i][col] != -1) {
              packed[count++] = paddedBoard[from + i][col];
            }
          }
          for (int i = 0; i < length; i++) {
            paddedBoard[from + i][col] = packed[i];
          }
          break;
        }
      default:
        break;
    }
  }

  /**
   * 将一行中 from 到 to 之间的图案向左（direction 0）或向右（direction 1）压紧
   */
  public final void compactRow(int row, int col, int from, int to, int direction) {
    if (from >= to) {
      return;
    }
    // Same method as compactColumn, along a row: columns 1-4 holding -1, A, -1, B with direction 0
    // become A, B, -1, -1.
    int length = to - from + 1;
    int[] packed = new int[length];
    for (int i = 0; i < length; i++) {
      packed[i] = -1;
    }
    switch (direction) {
      case 0:
        {
          int count = 0;
          for (int i = 0; i < length; i++) {
            if (paddedBoard[row][from + i] != -1) {
              packed[count++] = paddedBoard[row][from + i];
            }
          }
          for (int i = 0; i < length; i++) {
            paddedBoard[row][from + i] = packed[i];
          }
          return;
        }
      case 1:
        {
          int count = 0;
          for (int i = 0; i < length; i++) {
            if (paddedBoard[row][to - i] != -1) {
              packed[count++] = paddedBoard[row][to - i];
            }
          }
          for (int i = 0; i < length; i++) {
            paddedBoard[row][to - i] = packed[i];
          }
          break;
        }
      default:
        break;
    }
  }

  /**
   * 按所在象限向中心或四周收拢图案
   */
  public final void collapseQuadrant(int row, int col, int direction) {
    int quadrant;
    // row and col are padded coordinates. Columns up to midCol and rows up to midRow form the left
    // and top halves, giving quadrant 1 top-right, 2 top-left, 3 bottom-left and 4 bottom-right.
    if (col <= midCol) {
      if (row <= midRow) {
        quadrant = 2;
      }
      else {
        quadrant = 3;
      }
    }
    else if (row <= midRow) {
      quadrant = 1;
    }
    else {
      quadrant = 4;
    }
    switch (quadrant) {
      case 1:
        // Direction 0 packs the row and then the columns toward the board centre; direction 1
        // packs them toward the outer edges.
        if (direction == 0) {
          compactRow(row, col, midCol + 1, 7, 0);
          // After the row is packed, each emptied cell on the outer side of the row is filled by
          // packing the column segment above it downward, when any tile lies above.
          for (int c = col; c <= 7; c++) {
            if (paddedBoard[row][c] == -1) {
              for (int r = row; r >= 1; r--) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row, c, 1, row, 0);
                  break;
                }
              }
            }
          }
          return;
        }
        if (direction != 1) {
          return;
        }
        compactRow(row, col, midCol + 1, 7, 1);
        for (int c = col; c >= midCol + 1; c--) {
          if (paddedBoard[row][c] == -1) {
            for (int r = row; r <= midRow; r++) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row, c, 1, midRow, 1);
                break;
              }
            }
          }
        }
        return;
      case 2:
        if (direction == 0) {
          compactRow(row, col, 1, midCol, 1);
          for (int c = col; c >= 1; c--) {
            if (paddedBoard[row][c] == -1) {
              for (int r = row; r >= 1; r--) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row, c, 1, row, 0);
                  break;
                }
              }
            }
          }
          return;
        }
        if (direction != 1) {
          return;
        }
        compactRow(row, col, 1, midCol, 0);
        for (int c = col; c <= midCol; c++) {
          if (paddedBoard[row][c] == -1) {
            for (int r = row; r <= midRow; r++) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row, c, 1, midRow, 1);
                break;
              }
            }
          }
        }
        return;
      case 3:
        if (direction == 0) {
          compactRow(row, col, 1, midCol, 1);
          for (int c = col; c >= 1; c--) {
            if (paddedBoard[row][c] == -1) {
              for (int r = row; r <= 8; r++) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row, c, row, 8, 1);
                  break;
                }
              }
            }
          }
          return;
        }
        if (direction != 1) {
          return;
        }
        compactRow(row, col, 1, midCol, 0);
        for (int c = col; c <= midCol; c++) {
          if (paddedBoard[row][c] == -1) {
            for (int r = row; r > midRow; r--) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row, c, midRow + 1, 8, 0);
                break;
              }
            }
          }
        }
        return;
      case 4:
        if (direction == 0) {
          compactRow(row, col, midCol + 1, 7, 0);
          for (int c = col; c <= 7; c++) {
            if (paddedBoard[row][c] == -1) {
              for (int r = row; r <= 8; r++) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row, c, row, 8, 1);
                  break;
                }
              }
            }
          }
          return;
        }
        if (direction != 1) {
          return;
        }
        compactRow(row, col, midCol + 1, 7, 1);
        for (int c = col; c >= midCol + 1; c--) {
          if (paddedBoard[row][c] == -1) {
            for (int r = row; r > midRow; r--) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row, c, midRow + 1, 8, 0);
                break;
              }
            }
          }
        }
        return;
      default:
        return;
    }
  }

  /**
   * 按本关的下落方式移动消除后剩余的图案
   */
  private void applyFall(int row1, int col1, int row2, int col2) {
    // Coordinates are padded. Modes 1 and 2 pack the whole column down or up, and modes 3 and 4
    // the whole row left or right.
    switch (fallMode) {
      case 0:
        return;
      case 1:
        compactColumn(row1, col1, 1, 8, 0);
        compactColumn(row2, col2, 1, 8, 0);
        return;
      case 2:
        compactColumn(row1, col1, 1, 8, 1);
        compactColumn(row2, col2, 1, 8, 1);
        return;
      case 3:
      case 7:
      case 8:
        compactRow(row1, col1, 1, 7, 0);
        compactRow(row2, col2, 1, 7, 0);
        // Modes 7 and 8 then fill the holes left at the row's right end, from below (7) or from
        // above (8).
        if (fallMode == 7) {
          for (int c = col1; c <= 7; c++) {
            if (paddedBoard[row1][c] == -1) {
              for (int r = row1; r <= 8; r++) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row1, c, row1, 8, 1);
                  break;
                }
              }
            }
          }
          for (int c = col2; c <= 7; c++) {
            if (paddedBoard[row2][c] == -1) {
              for (int r = row2; r <= 8; r++) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row2, c, row2, 8, 1);
                  break;
                }
              }
            }
          }
          return;
        }
        if (fallMode != 8) {
          return;
        }
        for (int c = col1; c <= 7; c++) {
          if (paddedBoard[row1][c] == -1) {
            for (int r = row1; r >= 1; r--) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row1, c, 1, row1, 0);
                break;
              }
            }
          }
        }
        for (int c = col2; c <= 7; c++) {
          if (paddedBoard[row2][c] == -1) {
            for (int r = row2; r >= 1; r--) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row2, c, 1, row2, 0);
                break;
              }
            }
          }
        }
        return;
      case 4:
      case 9:
      case 10:
        compactRow(row1, col1, 1, 7, 1);
        compactRow(row2, col2, 1, 7, 1);
        // Modes 9 and 10 do the same at the row's left end, filling from below (9) or from above
        // (10).
        if (fallMode == 9) {
          for (int c = col1; c >= 1; c--) {
            if (paddedBoard[row1][c] == -1) {
              for (int r = row1; r <= 8; r++) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row1, c, row1, 8, 1);
                  break;
                }
              }
            }
          }
          for (int c = col2; c >= 1; c--) {
            if (paddedBoard[row2][c] == -1) {
              for (int r = row2; r <= 8; r++) {
                if (paddedBoard[r][c] != -1) {
                  compactColumn(row2, c, row2, 8, 1);
                  break;
                }
              }
            }
          }
          return;
        }
        if (fallMode != 10) {
          return;
        }
        for (int c = col1; c >= 1; c--) {
          if (paddedBoard[row1][c] == -1) {
            for (int r = row1; r >= 1; r--) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row1, c, 1, row1, 0);
                break;
              }
            }
          }
        }
        for (int c = col2; c >= 1; c--) {
          if (paddedBoard[row2][c] == -1) {
            for (int r = row2; r >= 1; r--) {
              if (paddedBoard[r][c] != -1) {
                compactColumn(row2, c, 1, row2, 0);
                break;
              }
            }
          }
        }
        return;
      case 5:
        // Mode 5 splits the row at midCol and packs each half outward; mode 6 splits the column at
        // midRow the same way, so tiles move away from the middle.
        if (col1 <= midCol) {
          compactRow(row1, col1, 1, midCol, 0);
        }
        else {
          compactRow(row1, col1, midCol + 1, 7, 1);
        }
        if (col2 <= midCol) {
          compactRow(row2, col2, 1, midCol, 0);
          return;
        }
        compactRow(row2, col2, midCol + 1, 7, 1);
        return;
      case 6:
        if (row1 <= midRow) {
          compactColumn(row1, col1, 1, midRow, 1);
        }
        else {
          compactColumn(row1, col1, midRow + 1, 8, 0);
        }
        if (row2 <= midRow) {
          compactColumn(row2, col2, 1, midRow, 1);
          return;
        }
        compactColumn(row2, col2, midRow + 1, 8, 0);
        return;
      case 11:
        // Modes 11 and 12 collapse each removed cell's quadrant toward the centre or toward the
        // edges.
        collapseQuadrant(row1, col1, 0);
        collapseQuadrant(row2, col2, 0);
        return;
      case 12:
        collapseQuadrant(row1, col1, 1);
        collapseQuadrant(row2, col2, 1);
        break;
      default:
        break;
    }
  }

  /**
   * 根据两个图案的相对位置决定搜索方向的先后顺序
   */
  private void setSearchOrder(int row1, int col1, int row2, int col2) {
    // Same row: the horizontal direction toward the target ranks 0 and its opposite 3, with north
    // and south between; same column is the mirror case. Otherwise the vertical direction toward
    // the target ranks 0 and the horizontal one 1, so a target below and to the left tries south,
    // west, east, north.
    if (row2 == row1) {
      if (col2 > col1) {
        dirEast = 0;
        dirWest = 3;
      }
      else {
        dirWest = 0;
        dirEast = 3;
      }
      dirNorth = 1;
      dirSouth = 2;
      return;
    }
    if (col2 == col1) {
      if (row2 > row1) {
        dirSouth = 0;
        dirNorth = 3;
      }
      else {
        dirNorth = 0;
        dirSouth = 3;
      }
      dirWest = 1;
      dirEast = 2;
      return;
    }
    if (row2 > row1) {
      dirSouth = 0;
      dirNorth = 3;
    }
    else {
      dirNorth = 0;
      dirSouth = 3;
    }
    if (col2 > col1) {
      dirEast = 1;
      dirWest = 2;
      return;
    }
    dirWest = 1;
    dirEast = 2;
  }

  /**
   * 深度优先搜索连线路径，转弯次数不超过 maxTurns，找到返回 1
   */
  private int searchPath(int row, int col, int targetRow, int targetCol, int lastDir, int turns) {
    // Cells off the board and paths with more than maxTurns segments fail, even at the target;
    // reaching the target succeeds before the occupancy test, and any other tile or a cell already
    // on the path (-2) blocks.
    if (row >= 0 && row < 10 && col >= 0 && col < 9) {
      if (turns > maxTurns) {
        return -1;
      }
      if (row == targetRow && col == targetCol) {
        return 1;
      }
      if (searchBoard[row][col] != -1) {
        return -1;
      }
      // Marking the cell stops the path from crossing itself; the mark is removed on failure so
      // that other branches may use the cell.
      searchBoard[row][col] = -2;
      int result = -1;
      for (int dir = 0; result != 1 && dir != dirCount; dir++) {
        if (dir == dirNorth) {
          // A step along the same axis as the last step keeps the segment count, and any change,
          // including the first step from lastDir -1, starts a new segment: east, east, south,
          // south counts 2.
          int nextTurns = lastDir != dirNorth && lastDir != dirSouth ? turns + 1 : turns;
          if ((result = searchPath(row - 1, col, targetRow, targetCol, dirNorth, nextTurns)) == 1) {
            // Letters are added after the deeper call returns, so pathSteps ends up in reverse
            // walking order.
            pathSteps.addElement("N");
          }
        }
        else if (dir == dirSouth) {
          int nextTurns = lastDir != dirNorth && lastDir != dirSouth ? turns + 1 : turns;
          if ((result = searchPath(row + 1, col, targetRow, targetCol, dirSouth, nextTurns)) == 1) {
            pathSteps.addElement("S");
          }
        }
        else if (dir == dirEast) {
          int nextTurns = lastDir != dirEast && lastDir != dirWest ? turns + 1 : turns;
          if ((result = searchPath(row, col + 1, targetRow, targetCol, dirEast, nextTurns)) == 1) {
            pathSteps.addElement("E");
          }
        }
        else if (dir == dirWest) {
          int nextTurns = lastDir != dirEast && lastDir != dirWest ? turns + 1 : turns;
          if ((result = searchPath(row, col - 1, targetRow, targetCol, dirWest, nextTurns)) == 1) {
            pathSteps.addElement("W");
          }
        }
      }
      if (result != 1) {
        searchBoard[row][col] = -1;
      }
      return result;
    }
    return -1;
  }

  private void shuffleBoard() {
    // Gathers the remaining tiles and deals them back only into occupied cells, so empty cells
    // stay empty and the count of each kind stays the same; board is synced at once.
    if (shufflePool.size() > 0) {
      shufflePool.removeAllElements();
    }
    for (int row = 1; row <= 8; row++) {
      for (int col = 1; col <= 7; col++) {
        if (paddedBoard[row][col] != -1) {
          shufflePool.addElement(new Integer(paddedBoard[row][col]));
        }
      }
    }
    for (int row = 1; row <= 8; row++) {
      for (int col = 1; col <= 7; col++) {
        if (paddedBoard[row][col] != -1) {
          int index = randomRange(0, shufflePool.size() - 1);
          paddedBoard[row][col] = (Integer) shufflePool.elementAt(index);
          shufflePool.removeElementAt(index);
        }
      }
    }
    for (int row = 1; row <= 8; row++) {
      for (int col = 1; col <= 7; col++) {
        board[row - 1][col - 1] = paddedBoard[row][col];
      }
    }
  }

  private boolean findMatch(int mode) {
    // Scans pairs of padded cells in reading order, the second after the first, and stops at the
    // first same-kind pair that tryLink accepts. The mode passes through: 0 tests, 1 shows a hint
    // and 2 removes.
    for (int row1 = 1; row1 <= 8; row1++) {
      for (int col1 = 1; col1 <= 7; col1++) {
        if (paddedBoard[row1][col1] != -1) {
          for (int row2 = row1; row2 <= 8; row2++) {
            for (int col2 = row2 == row1 ? col1 + 1 : 1; col2 <= 7; col2++) {
              if (paddedBoard[row1][col1] == paddedBoard[row2][col2] && tryLink(row1 - 1, col1 - 1, row2 - 1, col2 - 1, mode)) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  private boolean autoRemovePair() {
    // Resetting bombTimer here spaces the bomb's removals 9 ticks apart.
    bombTimer = 0;
    int tileCount = 0;
    for (int row = 1; row <= 8; row++) {
      for (int col = 1; col <= 7; col++) {
        if (paddedBoard[row][col] != -1) {
          tileCount++;
        }
      }
    }
    // With no tiles left the bomb cannot act, and update then ends the stage as passed.
    if (tileCount <= 0) {
      return false;
    }
    int startCount = tileCount;
    for (int row1 = 1; row1 <= 8; row1++) {
      for (int col1 = 1; col1 <= 7; col1++) {
        if (paddedBoard[row1][col1] != -1) {
          for (int row2 = row1; row2 <= 8; row2++) {
            for (int col2 = row2 == row1 ? col1 + 1 : 1; col2 <= 7; col2++) {
              if (paddedBoard[row1][col1] == paddedBoard[row2][col2] && tryLink(row1 - 1, col1 - 1, row2 - 1, col2 - 1, 2)) {
                // tryLink in mode 2 has already removed the pair; only the tile count is lowered
                // here.
                remainingTiles -= 2;
                return true;
              }
            }
          }
        }
      }
    }
    // No linkable pair: the board is shuffled and bombStep is taken back, so this attempt does not
    // count toward the three removals.
    if (startCount == tileCount && tileCount > 0) {
      bombStep--;
      shuffleBoard();
      return true;
    }
    return false;
  }

  /**
   * 主菜单中的演示动画
   */
  private void drawDemo() {
    // A looping demo driven by demoFrame: tile pairs at fixed points are selected, linked by drawn
    // lines and blown up with the five explosion frames, while the level heads scroll along the
    // top.
    demoFrame++;
    if (demoFrame < 43) {
      screenGraphics.drawImage(portraitImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
    if (demoFrame > 42) {
      // From frame 43 the portrait is drawn as three bands, top, middle and bottom, which start
      // sliding left 8 px per frame at frames 43, 53 and 63.
      screenGraphics.setClip(0 - (demoFrame - 42) * 8, 0, 240, 100);
      screenGraphics.drawImage(portraitImages[0], 0 - (demoFrame - 42) * 8, 0, 0);
      screenGraphics.setClip(0, 100, 240, 100);
      screenGraphics.drawImage(portraitImages[0], 0 - (demoFrame - 52) * (demoFrame > 52 ? 8 : 0), 0, 0);
      screenGraphics.setClip(0, 200, 240, 120);
      screenGraphics.drawImage(portraitImages[0], 0 - (demoFrame - 62) * (demoFrame > 62 ? 8 : 0), 0, 0);
    }
    for (int i = 0; i < headOffsets.length; i++) {
      // Heads move 10 px left per frame. After frame 8, a head whose x drops below 240 minus the
      // width of the whole row moves just past the last head; with seven 40 px heads, that is
      // below -40.
      headOffsets[i] -= 10;
      if (demoFrame > 8 && headBgImage.getWidth() * headOffsets.length - 240 + headOffsets[i] < 0) {
        headOffsets[i] = headOffsets[headOffsets.length - 1] + headBgImage.getWidth() * i + headBgImage.getWidth();
      }
    }
    if (demoFrame < 43) {
      for (int i = 0; i < levelImages.length; i++) {
        screenGraphics.drawImage(headBgImage, headOffsets[i] - 16, 0, 0);
        screenGraphics.drawImage(levelImages[i], headOffsets[i], 13, 0);
      }
    }
    screenGraphics.setClip(0, 0, 240, 320);
    if (demoFrame < 10) {
      drawTile(screenGraphics, 160, 106, 5);
      drawTile(screenGraphics, 186, 106, 5);
    }
    screenGraphics.setClip(0, 0, 240, 320);
    if (demoFrame > 3 && demoFrame < 9) {
      screenGraphics.setClip(160, 106, 28, 28);
      screenGraphics.drawImage(selectImage, 160, 106, Graphics.LEFT | Graphics.TOP);
      if (demoFrame > 6) {
        screenGraphics.setClip(186, 106, 28, 28);
        screenGraphics.drawImage(selectImage, 186, 106, Graphics.LEFT | Graphics.TOP);
      }
    }
    screenGraphics.setClip(0, 0, 240, 320);
    if (demoFrame > 9 && demoFrame < 15) {
      // Frames 10 to 14 show explosion frames 0 to 4 over the first pair; the later pairs repeat
      // this at frames 22-26 and 34-38.
      screenGraphics.drawImage(bomImages[demoFrame - 10], 160, 106, Graphics.LEFT | Graphics.TOP);
    }
    if (demoFrame < 22) {
      drawTile(screenGraphics, 120, 106, 7);
      drawTile(screenGraphics, 146, 213, 7);
    }
    screenGraphics.setClip(0, 0, 240, 320);
    if (demoFrame > 16 && demoFrame < 21) {
      screenGraphics.setClip(120, 106, 28, 28);
      screenGraphics.drawImage(selectImage, 120, 106, Graphics.LEFT | Graphics.TOP);
      if (demoFrame > 18) {
        screenGraphics.setClip(146, 213, 28, 28);
        screenGraphics.drawImage(selectImage, 146, 213, Graphics.LEFT | Graphics.TOP);
        screenGraphics.setClip(0, 0, 240, 320);
        // A two-pixel link line drawn as doubled one-pixel lines, down from the first tile's
        // centre and across to the second tile's centre.
        screenGraphics.setColor(lineColor);
        screenGraphics.drawLine(133, 119, 133, 226);
        screenGraphics.drawLine(132, 119, 132, 226);
        screenGraphics.drawLine(133, 226, 159, 226);
        screenGraphics.drawLine(133, 227, 159, 227);
      }
    }
    screenGraphics.setClip(0, 0, 240, 320);
    if (demoFrame > 21 && demoFrame < 27) {
      screenGraphics.drawImage(bomImages[demoFrame - 22], 120, 106, Graphics.LEFT | Graphics.TOP);
      screenGraphics.drawImage(bomImages[demoFrame - 22], 146, 213, Graphics.LEFT | Graphics.TOP);
    }
    if (demoFrame < 34) {
      drawTile(screenGraphics, 80, 160, 9);
      drawTile(screenGraphics, 160, 186, 9);
    }
    screenGraphics.setClip(0, 0, 240, 320);
    if (demoFrame > 27 && demoFrame < 32) {
      screenGraphics.setClip(80, 160, 28, 28);
      screenGraphics.drawImage(selectImage, 80, 160, Graphics.LEFT | Graphics.TOP);
      if (demoFrame > 29) {
        screenGraphics.setClip(160, 186, 28, 28);
        screenGraphics.drawImage(selectImage, 160, 186, Graphics.LEFT | Graphics.TOP);
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(lineColor);
        screenGraphics.drawLine(93, 173, 93, 199);
        screenGraphics.drawLine(92, 173, 92, 199);
        screenGraphics.drawLine(93, 199, 173, 199);
        screenGraphics.drawLine(93, 200, 173, 200);
      }
    }
    screenGraphics.setClip(0, 0, 240, 320);
    if (demoFrame > 33 && demoFrame < 39) {
      screenGraphics.drawImage(bomImages[demoFrame - 34], 80, 160, Graphics.LEFT | Graphics.TOP);
      screenGraphics.drawImage(bomImages[demoFrame - 34], 160, 186, Graphics.LEFT | Graphics.TOP);
    }
    // After frame 90 the demo resets, returns to the title intro and drops the game images it
    // used.
    if (demoFrame > 90) {
      demoFrame = 0;
      introState = 0;
      introFrame = 0;
      releaseGameResources();
    }
  }

  private void drawAbout() {
    screenGraphics.setColor(16777215);
    screenGraphics.drawString("\u8fd0\u8425\u5546\uff1a", 120, 36, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString("\u793a\u4f8b\u8fd0\u8425", 120, 66, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString("\u5f00\u53d1\u5546\uff1a", 120, 96, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString("\u793a\u4f8b\u5f00\u53d1", 120, 126, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString("\u5ba2\u670d\u7535\u8bdd:", 120, 156, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString("4000000000", 120, 186, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString("\u5ba2\u670d\u90ae\u7bb1\uff1a", 120, 216, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawString(" service@mail.example", 120, 246, Graphics.HCENTER | Graphics.TOP);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateAbout() {
    if (keyPressedState[6] == 1) {
      screenState = 2;
    }
  }

  private void drawResetConfirm() {
    screenGraphics.setClip(0, 0, 240, 320);
    screenGraphics.drawImage(otherBgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    screenGraphics.setFont(smallFont);
    screenGraphics.setColor(16777215);
    int line1X = (240 - smallFont.stringWidth(resetConfirmLines[0])) / 2;
    int line2X = (240 - smallFont.stringWidth(resetConfirmLines[1])) / 2;
    int line3X = (240 - smallFont.stringWidth(resetConfirmLines[2])) / 2;
    // The three lines are two small-font lines apart, starting about a third of the way down.
    int lineY = (320 - smallFont.getHeight() * 2) / 3;
    screenGraphics.drawString(resetConfirmLines[0], line1X, lineY, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(resetConfirmLines[1], line2X, lineY + smallFont.getHeight() * 2, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawString(resetConfirmLines[2], line3X, lineY + smallFont.getHeight() * 4, Graphics.LEFT | Graphics.TOP);
    screenGraphics.drawImage(okImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
    screenGraphics.drawImage(backImage, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
  }

  private void updateResetConfirm() {
    // Confirming restores the default item counts, zeroes the score, resets the purchase limits
    // and sets firstRunFlag, then starts the game loader with a new random tip.
    if (keyPressedState[5] == 1) {
      screenState = 100;
      loadStep = 0;
      subState = -2;
      tipIndex = Math.abs(randomSource.nextInt() % 4);
      recordStorage.open("LLK");
      bombCount = 3;
      shuffleCount = 6;
      hintCount = 6;
      timeItemCount = 3;
      scoreTotal = 0;
      firstRunFlag = true;
      for (int i = 0; i < dailyBuyLimits.length; i++) {
        dailyBuyLimits[i] = 3;
      }
      return;
    }
    // Back returns to the main menu already in its menu state, with the first entry selected.
    if (keyPressedState[6] == 1) {
      screenState = 2;
      introState = 2;
      menuSelected = 0;
    }
  }

  public final Image loadImage(String folder, String name) {
    try {
      // Builds the path from name alone at the resource root; any failure is printed and gives
      // null.
      return Image.createImage("/" + name);
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public final void saveCount() {
    System.out.println(new StringBuffer("!!!save!!!!!countSMS: ").append(smsCount).toString());
    try {
      System.out.println("==========saveCountSMS==========");
      // Opens or creates the store "count" and replaces record 1 with the score, freePurchase,
      // selectedLevel and hasStarted, in that order. Any exception, such as record 1 not existing
      // yet, is printed and ends the save.
      RecordStore store = RecordStore.openRecordStore("count", true);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos;
      (dos = new DataOutputStream(bos)).writeInt(scoreTotal);
      dos.writeBoolean(freePurchase);
      dos.writeInt(selectedLevel);
      System.out.println(selectedLevel);
      dos.writeBoolean(hasStarted);
      store.setRecord(1, bos.toByteArray(), 0, bos.toByteArray().length);
      dos.close();
      bos.close();
      store.closeRecordStore();
      System.out.println("============end=============");
      return;
    }
    catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }
}
