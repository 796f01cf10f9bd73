/*
 * Runs a piece-placing puzzle game on a full-screen MIDP Canvas. startGame spawns a thread whose
 * run loop calls one update method for the current screenState, repaints, waits for paint through
 * serviceRepaints, and then sleeps so frames start at least 90 ms apart. Nearly all state is
 * static and shared between the update methods and paint. Every screen change goes through
 * setScreen, which parks screenState at 0 so that updateLoadingScreen can load the assets and
 * texts of nextScreenState over several frames before switching. Key callbacks set bits in
 * keyPresses, which the update methods read either as held keys through readInput or as one-shot
 * presses through readInputEdge. On the play screen a subState machine covers setup, play, pause,
 * result and time-up, while the player moves the pieces of board onto the target layout in
 * targetBoard; settings and solved levels persist in two RMS record stores.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SpriteUtil extends Canvas implements Runnable {
	/**
	 * Set to a fixed 240x320 in the constructor, and every layout calculation depends on these
	 * values, e.g. centring with screenWidth >> 1 = 120.
	 */
	public static int screenWidth, screenHeight;
	public static int previousScreenState;
	/**
	 * Selects both the update branch in run and the draw branch in paint; 0 is the loading state
	 * that setScreen always passes through, and 12 ends the run loop.
	 */
	public static int screenState;
	/**
	 * Screen that updateLoadingScreen makes current once Resources.loadStep reports that it has
	 * finished loading.
	 */
	public static int nextScreenState;
	public long lastFrameTime = 0L;

	/**
	 * When true, updateMenuScreen calls loadPuzzles on its next frame, and loadPuzzles clears the
	 * flag again.
	 */
	public static boolean puzzlesDirty;
	/**
	 * Eleven entries built once by loadPuzzles, one per /puzzles/<i>.bin file; index 10 is the set
	 * opened by menu item 32, and 8 and 9 open only through the completion rules in checkUnlocks.
	 */
	public static Puzzle[] puzzles;
	public static int currentPuzzleIndex, unlockedPuzzle; // index into puzzles[]
	/**
	 * Level shown the last time the random screen rerolled; pickRandomPuzzle keeps drawing until
	 * it gets a different level.
	 */
	public static int lastRandomLevel;
	/**
	 * Holds the level number that the next loadBoard call should read; loadBoard sets it back to
	 * -1 once it has used it.
	 */
	public static int requestedLevel;
	/**
	 * targetBoard is the target layout read by loadBoard and shifted to Layout.origin, while
	 * board holds the player's movable pieces for the same level, built by createBoard.
	 */
	public static Board targetBoard, board;
	/**
	 * Single start time shared by several timers: the blinking prompts, the loading delays, the
	 * link screen and updateBlink, so resetting it for one of them also restarts the others.
	 */
	public static long menuTimer;
	public static boolean configPending;

	/**
	 * Width cache for drawFooter, so a label is measured again only when its text changes and not
	 * on every frame.
	 */
	public static int lastLeftTextWidth, lastRightTextWidth;
	public static String lastLeftText = "", lastRightText = "";

	/**
	 * Time of the last countdown tick; -1 makes the next checkTimer call start a fresh second from
	 * the current time.
	 */
	public static long boardTimer;
	public static int minutes, seconds;

	/**
	 * dialogOpen picks the growing or shrinking animation in dialogFrame, while dialogShown stays
	 * true until drawDialog has finished shrinking the box.
	 */
	public static boolean dialogOpen, dialogShown;
	/**
	 * dialogHeight is the full height computed by showDialog; dialogAnim is the height drawn in
	 * the current frame, grown or shrunk step by step by drawDialog.
	 */
	public static int dialogHeight, dialogAnim;
	public static String dialogText;
	/**
	 * Set by showDialog to 0, 1 or 2 and reset to -1 when the closing animation ends;
	 * updateMenuScreen resets progress when type 1 is confirmed and quits when type 2 is
	 * confirmed.
	 */
	public static int dialogType;
	public static DialogBox dialog;
	public static boolean soundOn;
	public static SoundManager soundPlayer;
	public static boolean vibrationOn, hintOn;
	public static int[] languageIds;
	public static int languageIndex;
	/**
	 * keyPresses collects the keyMask bits set by key callbacks since the last poll; keyHeld
	 * starts at 0 and this class only ever narrows it with &=.
	 */
	public int keyPresses = 0, keyHeld = 0;
	/**
	 * keyState is the set of keys treated as held, which readInput returns; pendingKeys keeps the
	 * earlier held set while a second movement key is down.
	 */
	public int keyState = 0, pendingKeys = 0;
	/**
	 * Mask returned by the previous readInputEdge call, compared with the next one to drop a
	 * repeat.
	 */
	private int lastKeysRead = 0;
	public static long lastEdgeTime = 0L;
	/**
	 * Time when the current key hold started; readInput sets longPress once more than 400 ms have
	 * passed since then.
	 */
	public static long holdStartTime = 0L;
	/**
	 * Set by readInput on a long hold, and cleared by moveCursor after one fast step and by
	 * handleKeyRelease.
	 */
	public static boolean longPress;
	/**
	 * Cursor position as {x, y}; play resets it to (120, 240), the horizontal centre at three
	 * quarters of the screen height.
	 */
	public static int[] cursorPos = new int[2];
	/**
	 * Index into cursorImages; drawGame draws frame 2 with its top-left corner at cursorPos and
	 * centres the other frames on it.
	 */
	public static int cursorFrame;
	/**
	 * Set by moveCursor; tells updatePlay to move the carried piece with the cursor this frame
	 * instead of searching for a piece under it.
	 */
	public static boolean pieceMoved;
	/**
	 * Set by setLevelSelection: 0 from main menu item 16 (random level on screen 9), 1 from item
	 * 31, and 2 from item 32, where levels are browsed and played in pairs.
	 */
	public static int subMode;
	/**
	 * Play background and effect picked by the wheel, 0 to 5, read by drawLevelBackground and
	 * updateBackgroundEffect.
	 */
	public static int boardPage;
	/**
	 * Wheel bonus from 6 to 10 that setSubState(1) applies when play starts, or -1 for none.
	 */
	public static int bonusItem;
	/**
	 * Play sub-state on screen 10: 0 setup, 1 playing, 2 pause menu, 3 result, 4 restart, 5 time
	 * up.
	 */
	public static int subState;
	/**
	 * Requests raised by key handling in updatePlay and carried out at the start of a later
	 * updatePlay frame.
	 */
	public boolean dropRequested, turnRequested;
	public static long lastTapTime = 0L;
	/**
	 * Index of the piece under the cursor and of the piece being carried; -1 means none.
	 */
	public static int hoverPiece, heldPiece;
	/**
	 * X position of the sliding result text; setSubState sets it to (0 - 240) >> 1 = -120, and the
	 * result updates move it to the centre at 120.
	 */
	public static int slideX;
	/**
	 * -1 when there is no message; 1 to 6 select the dialog built by updateUnlockDialog, the soft
	 * keys drawn by drawUnlockMessage and the keys handled by handleResultKeys.
	 */
	public static int unlockMessage;
	public static boolean pendingChoice;
	public static boolean startPending, savePending, levelComplete, retryMode, advanceToNext;
	public static int[] wheelItems;
	/**
	 * spinCounter is the speed in pixels per frame added to spinOffset, up to 10, and the key
	 * handler starts a spin only when it is -1; spinOffset is the scroll within one 35-pixel item
	 * cell.
	 */
	public static int spinCounter, spinOffset;
	/**
	 * True while the spin key has started the wheel and it is speeding up; once cleared,
	 * updateWheelSpin slows the wheel down.
	 */
	public static boolean speedingUp;
	/**
	 * wheelIndex is the item drawn in the middle cell when spinOffset is 35; wheelChoice is the
	 * item picked when the wheel stops, -1 before that.
	 */
	public static int wheelIndex, wheelChoice;
	/**
	 * Up to four snap slots for the carried piece: the nearest target snap point found for one of
	 * its cells (relative to its target piece), which target piece it belongs to, and the
	 * Manhattan distance to it.
	 */
	public static int[][] slotPos;
	public static int slotIndex;
	public static int[] slotPiece;
	public static int[] slotDist;
	/**
	 * Small {x, y} offset added to the hovered piece when it is drawn, so that it wobbles.
	 */
	public static int[] wobbleOffset = new int[2];
	public static boolean offsetXShift = true, offsetYShift = true;
	/**
	 * floatText is a short message drawn over the play area; floatPos holds its x, its y and a
	 * rise counter subtracted from y; floatDelta is the number of seconds addTime applies when the
	 * text expires, with -1 meaning none.
	 */
	public static String floatText;
	public static int[] floatPos = new int[3];
	public static int floatDelta = -1;
	/**
	 * Top edge of the tray frame that holds unplaced pieces; drawTray slides it and its pieces up
	 * or down by one pixel per frame.
	 */
	public static int trayY;
	/**
	 * While true on page 2, the target pieces are hidden and the background does not flash.
	 */
	public static boolean targetHidden;
	/**
	 * True while updateBackgroundEffect throws loose pieces back to the tray on page 3; cleared
	 * once no piece is left loose.
	 */
	public static boolean scattering;
	/**
	 * timeUnits counts the page-3 placement timer down from maxTimeUnits, and timerColor is the
	 * bar colour chosen from how much is left.
	 */
	public static byte maxTimeUnits = 15;
	public static byte timeUnits;
	public static int timerColor;
	public boolean initAnim = false;
	/**
	 * The five bouncing sprites of page 5, created when that page's animation starts.
	 */
	public static BouncingSprite[] balls;
	public boolean animDirection;
	/**
	 * Position of the crossing scan lines on page 4 and the size of the pulse that starts when
	 * they cross the centre.
	 */
	public int scanX, scanY, pulseSize;
	public boolean pulsing;
	/**
	 * Endpoints {x1, y1, x2, y2} of the horizontal and vertical scan lines drawn by
	 * drawGuideLines.
	 */
	public static int[] horizontalLine = new int[4];
	public static int[] verticalLine = new int[4];
	/**
	 * Vertical phase of the stripes drawn by drawStripes, which advances it two pixels per painted
	 * frame.
	 */
	private static int stripeOffset = 0;
	public static TextFont font = new TextFont(0);
	/**
	 * A text style requested through queueTextStyle and applied by updateLoadingScreen on the game
	 * thread.
	 */
	private static boolean styleChangePending = false;
	private static byte pendingStyle = 0;

	/**
	 * Current menu, set by setMenu; -1 means none, which makes the menu screens build one on their
	 * next update and makes drawing skip the list.
	 */
	public static int menuType;
	/**
	 * Item ids of the current menu in display order, mapped to labels by getMenuText and to
	 * actions by the select methods.
	 */
	public static int[] menuItems;
	/**
	 * Number of rows drawn at once; smaller than menuItems.length only for the puzzle list, which
	 * shows seven rows and scrolls.
	 */
	public static int visibleMenuCount;
	public static String[] menuTexts;
	public static int selectedMenuItem;
	/**
	 * Index of the first drawn row; selectedMenuItem indexes the whole list, so row i on screen
	 * shows item i + menuScrollOffset.
	 */
	public static int menuScrollOffset;
	/**
	 * Chooses the layout in drawMenuScreen: 0 draws button rows and 1 draws wrapped text rows.
	 */
	public static int menuStyle;
	public static int aboutPage;

	/**
	 * Two images per piece in each set, at indexes 2n and 2n + 1, picked by getPieceImage.
	 */
	public static Image[] pieceImagesA, pieceImagesB, pieceImagesC;
	public static Image splashImage, titleBackground, logoImage, backgroundImage, boxImage, topImage;
	public static Image leftSoftImage, rightSoftImage;
	public static Image menuButtonImage, buttonImage, buttonCapLeft, buttonCapRight, menuArrowUp, menuArrowDown;
	public static Image numberBoxDisabled, arrowDisabled, numberBoxEnabled, arrowEnabled;
	public static Image trayFrame;
	public static Image[] cursorImages;
	public static Image aboutImage, flashImage, leftIcon, rightIcon, wheelBase, wheelCover;
	/**
	 * Images for wheel items 0 to 10, drawn by drawWheelItem.
	 */
	public static Image digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9, digit10;
	public static AnimatedSprite hintBar;
	public static boolean timeLow;
	public static AnimatedSprite dragPanel;
	public static AnimatedSprite clockTimer;

	// Texts named after their index in the language file
	public static String text0, text1, text2, text3, text4, text5, text6, text7, text8, text9;
	public static String text10, text11, text12, text13, text14, text15, text16, text17, text18, text19;
	public static String text20, text21, text22, text23, text24, text25, text26, text27, text28, text29;
	public static String text30, text31, text32, text33, text34, text35, text36, text37, text38, text39;
	public static String text40, text41, text42, text43, text44, text45, text46, text47, text48, text49;
	public static String text50, text51, text52, text53, text54, text55, text56, text57, text58, text59;
	public static String text60, text61, text62, text63, text64, text65, text66, text67, text68, text69;
	public static String text70, text71, text72, text73, text74, text75, text76, text77, text78, text79;
	public static String text80, text81, text82, text83, text84, text85, text86, text87;
	/**
	 * Description of the chosen wheel item; it stays null until updateWheelScreen applies the
	 * choice, which is how the choice is applied only once.
	 */
	public static String wheelItemsText;
	/**
	 * Text that setSubState(1) shows over the board when a bonus applies.
	 */
	public static String bonusText;

	/**
	 * Fixes the layout size at 240x320 whatever the real canvas size is.
	 */
	public SpriteUtil() {
		setFullScreenMode(true);
		screenWidth = 240;
		screenHeight = 320;
	}

	/**
	 * Starts the game loop on its own thread; the loop works on the shared static state, so it is
	 * meant to be started once.
	 */
	public final void startGame() {
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Enters the loading state with screen 1 as the target and releases nothing, since nothing is
	 * loaded yet; languageIndex -1 tells updateSplashScreen that no language has been chosen.
	 */
	private void initGame() {
		setScreen(1, false);
		languageIndex = -1;
		configPending = true;
		initLanguages();
		soundPlayer = new SoundManager();
	}

	public final void run() {
		boolean run = true;
		initGame();
		// Main game loop.
		while (run) {
			// Dispatches on screenState; screen 12 clears the flag, so the loop ends after this
			// frame.
			switch (screenState) {
				case 0:
					updateLoadingScreen();
					break;
				case 1:
					updateSplashScreen();
					break;
				case 2:
					updateLanguageMenu();
					break;
				case 3:
					updateSoundQuestion();
					break;
				case 4:
					updateTitleScreen();
					break;
				case 5:
					updateMenuScreen();
					break;
				case 6:
					updateAboutScreen();
					break;
				case 7:
					handleLinkScreen();
					break;
				case 8:
					updateLevelPick();
					break;
				case 9:
					updateQuickLevel();
					break;
				case 10:
					updatePlayScreen();
					break;
				case 11:
					updateWheelScreen();
					break;
				case 12:
					run = false;
					break;
				default:
					break;
			}
			// Sound advances once per frame, after the screen update.
			SoundManager.tick();
			// repaint only queues a paint; serviceRepaints blocks until paint has run, so each
			// frame is drawn from the state this update left, and the next update does not run
			// during paint.
			repaint();
			this.serviceRepaints();
			throttleFrame();
		}
		// Stores the language, hint and vibration settings before the MIDlet reports that it has
		// ended.
		saveOrLoadConfig(true);
		KitTANGRAM.tangramMidlet.notifyDestroyed();
	}

	/**
	 * Called on the UI thread while run waits in serviceRepaints. Besides drawing, it advances
	 * some animation state in drawTray, drawDialog, drawTimedText and drawStripes, so those
	 * animations move once per painted frame.
	 */
	public final void paint(Graphics g) {
		// Resets the clip, because drawWheel and the other clipped helpers change it.
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (screenState) {
			case 0:
				drawLoadingScreen(g);
				return;
			case 1:
				drawSplashImage(g);
				return;
			case 2:
				drawLanguageMenu(g);
				return;
			case 3:
				drawSoundQuestion(g);
				return;
			case 4:
				drawTitleScreen(g);
				return;
			case 5:
				drawMenuScreen(g);
				return;
			case 6:
				drawAboutScreen(g);
				return;
			case 7:
				drawLinkScreen(g);
				return;
			case 8:
				drawLevelSelect(g);
				return;
			case 9:
				drawQuickLevel(g);
				return;
			case 10:
				// A pending unlock message replaces the board with the message screen.
				if (unlockMessage != -1) {
					drawUnlockMessage(g);
				} else {
					drawGame(g);
				}
				// The pause menu is drawn over the board, with its quit dialog or the options
				// footer on top of the list.
				if (subState == 2) {
					drawMenuList(g, 54, 4);
					if (isDialogShown()) {
						// (240 - 200) >> 1 = 20 centres the 200-pixel dialog, because subtraction
						// binds tighter than the shift.
						drawDialog(g, 0, 6970061, screenWidth - 200 >> 1, screenHeight - dialogHeight >> 1, 200, dialogHeight, true, dialogFrame(), text22, text23);
						return;
					}
					// Options submenu opened from the pause menu; its only soft key is the back
					// label.
					if (menuType == 7) {
						drawFooter(g, null, text27);
						return;
					}
				}
				break;
			case 11:
				drawWheelScreen(g);
				break;
			default:
				break;
		}
	}

	// cap the frame rate
	private void throttleFrame() {
		try {
			long now = System.currentTimeMillis();
			// Example: if the last frame started at 1000 ms and it is now 1030 ms, the thread
			// sleeps 60 ms. lastFrameTime takes the time after sleeping, so the next check
			// measures from the start of the next frame; the first frame, with lastFrameTime 0,
			// never sleeps.
			if (lastFrameTime > 0L && now < lastFrameTime + 90L) {
				Thread.sleep(90L - (now - lastFrameTime));
			}
			lastFrameTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once 2000 ms have passed since menuTimer, asks the platform to open the link text that
	 * drawLinkScreen shows and then ends the game through screen 12. If the request throws,
	 * nothing changes and it is tried again on the next frame.
	 */
	private void handleLinkScreen() {
		if (System.currentTimeMillis() - menuTimer >= 2000L) {
			try {
				KitTANGRAM.tangramMidlet.platformRequest("http://wap.publisher.example");
				setScreen(12, true);
			} catch (Exception e) {
			}
		}
		// 0x10000 is the bit keyMask gives to key code 7 or -7; here it returns to the main menu.
		if ((readInputEdge() & 0x10000) > 0) {
			setScreen(5, true);
			setMenu(1);
		}
	}

	private void drawLinkScreen(Graphics g) {
		drawImage(g, backgroundImage, 0, 0, 0);
		// The box is two text lines tall and sits around the text in the middle of the screen.
		int boxH = 2 * TextFont.lineHeight();
		drawBox(g, 0, 8613887, 0, (screenHeight >> 1) - (boxH >> 2), screenWidth, boxH - (TextFont.margin() >> 1), false);
		font.drawText(g, "http://wap.publisher.example", screenWidth >> 1, screenHeight >> 1, 1);
		drawFooter(g, null, text27);
	}

	/**
	 * Called after every press. If keys were already held and the new set includes one of the four
	 * movement pairs, the earlier held set goes to pendingKeys so handleKeyRelease can restore it.
	 * keyState then becomes all bits pressed since the last poll, and the long-press clock
	 * restarts when nothing is pending.
	 */
	private void updateKeys() {
		if (keyState != 0 && ((keyPresses & 0x408) > 0 || (keyPresses & 0x1002) > 0 || (keyPresses & 0x820) > 0
				|| (keyPresses & 0x2080) > 0)) {
			pendingKeys = keyState;
		} else {
			pendingKeys = 0;
		}
		keyState = keyPresses;
		if (pendingKeys == 0) {
			holdStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * Counterpart of updateKeys. With nothing pending, any release ends the hold and the long
	 * press. With a pending set, releasing a movement key that is part of keyState brings back the
	 * keys held before it, and pendingKeys is cleared in every case. updatePlay also calls this
	 * with the current mask to end a hold by hand.
	 */
	private void handleKeyRelease(int mask) {
		if (pendingKeys == 0) {
			keyState = 0;
			longPress = false;
			return;
		}
		// check if the released key was one of the up/down/left/right keys
		if ((mask & 0x408) > 0 || (mask & 0x1002) > 0 || (mask & 0x820) > 0 || (mask & 0x2080) > 0) {
			// a released key other than the one held down leaves the pending state alone
			if ((mask & keyState) <= 0) {
				// The released movement key is not in keyState, so only the pending set is dropped
				// and keyState stays as it was.
				pendingKeys = 0;
				return;
			}
			keyState = pendingKeys;
		}
		pendingKeys = 0;
	}

	// Bit of a key when pressed, the mask that clears it otherwise
	private static int keyMask(int key, boolean pressed) {
		// Keys compare by absolute value, so 6 and -6 give the same bit 32768 (0x8000); each
		// clearing value is 16777215 minus the bit, e.g. 16777215 - 32768 = 16744447.
		if (MathUtil.abs(key) == MathUtil.abs(-6)) {
			return pressed ? 32768 : 16744447;
		}
		if (MathUtil.abs(key) == MathUtil.abs(-7)) {
			return pressed ? 65536 : 16711679;
		}
		// Codes 48 to 57 are the MIDP number keys KEY_NUM0 to KEY_NUM9 and get bit 512 and bits 1
		// to 256; codes 1 to 5 get 4096, 8192, 1024, 2048 and 16384. Callers test pairs, e.g.
		// 0x408 = 1024 | 8 accepts code 3 or KEY_NUM4, and 0x4010 = 16384 | 16 accepts code 5 or
		// KEY_NUM5.
		switch (MathUtil.abs(key)) {
			case 1:
				return pressed ? 4096 : 16773119;
			case 2:
				return pressed ? 8192 : 16769023;
			case 3:
				return pressed ? 1024 : 16776191;
			case 4:
				return pressed ? 2048 : 16775167;
			case 5:
				return pressed ? 16384 : 16760831;
			case KEY_NUM0:
				return pressed ? 512 : 16776703;
			case KEY_NUM1:
				return pressed ? 1 : 16777214;
			case KEY_NUM2:
				return pressed ? 2 : 16777213;
			case KEY_NUM3:
				return pressed ? 4 : 16777211;
			case KEY_NUM4:
				return pressed ? 8 : 16777207;
			case KEY_NUM5:
				return pressed ? 16 : 16777199;
			case KEY_NUM6:
				return pressed ? 32 : 16777183;
			case KEY_NUM7:
				return pressed ? 64 : 16777151;
			case KEY_NUM8:
				return pressed ? 128 : 16777087;
			case KEY_NUM9:
				return pressed ? 256 : 16776959;
			// Any other key maps to 0 and so sets no bit.
			default:
				return 0;
		}
	}

	/**
	 * Platform callback on the UI thread; it only records the bit, and the game thread reads it on
	 * its next poll.
	 */
	public final synchronized void keyPressed(int key) {
		keyPresses |= keyMask(key, true);
		updateKeys();
	}

	public final void keyReleased(int key) {
		keyHeld &= keyMask(key, true);
		handleKeyRelease(keyMask(key, true));
	}

	/**
	 * Returns every bit pressed since the last poll and keeps in keyPresses only the bits also set
	 * in keyHeld; because keyHeld starts at 0 and only narrows in this class, each press is seen
	 * by one poll.
	 */
	private synchronized int pollKeyState() {
		int tmpKeys = keyPresses;
		keyPresses &= keyHeld;
		return tmpKeys;
	}

	/**
	 * Level-triggered reading: returns keyState, the keys still held, rather than the newly polled
	 * bits. A hold of more than 400 ms sets longPress, and a fresh press of exactly the held keys
	 * restarts that clock.
	 */
	private int readInput() {
		int key = pollKeyState();
		if (keyState != 0 && System.currentTimeMillis() - holdStartTime > 400L) {
			longPress = true;
		} else if (keyState == key) {
			holdStartTime = System.currentTimeMillis();
		}
		return keyState;
	}

	/**
	 * Edge-triggered reading: returns only the bits pressed since the last poll. A non-zero mask
	 * equal to the previous call's within 800 ms is dropped, but both fields are updated on every
	 * call, so a press, an empty frame and the same press again are all reported.
	 */
	private int readInputEdge() {
		int key = pollKeyState();
		if (lastKeysRead == key && System.currentTimeMillis() - lastEdgeTime < 800L) {
			key = 0;
		}
		lastKeysRead = key;
		lastEdgeTime = System.currentTimeMillis();
		return key;
	}

	/**
	 * Every change goes through screen 0, where paint shows the loading screen and
	 * updateLoadingScreen loads the target step by step; release frees the current screen's
	 * resources first. Callers may still adjust state afterwards, such as currentPuzzleIndex,
	 * because loading only starts on a later loop pass.
	 */
	private void setScreen(int newScreen, boolean release) {
		previousScreenState = screenState;
		screenState = 0;
		nextScreenState = newScreen;
		if (release) {
			Resources.release();
		}
		// Entering play always starts from setup, which resets the result flags and restarts the
		// page animation.
		if (newScreen == 10) {
			setSubState(0);
		}
		// Clears the menu, so a caller that wants a particular menu must call setMenu after
		// setScreen, as updateLevelPick does; otherwise updateMenuScreen falls back to menu 1.
		menuType = -1;
		selectedMenuItem = -1;
	}

	/**
	 * Starts a new browsing session with the page and the bonus cleared and subMode set.
	 */
	private static void setLevelSelection(int newMode) {
		boardPage = 0;
		bonusItem = -1;
		subMode = newMode;
	}

	/**
	 * Switches the play sub-state and does the entry work for it; every switch ends with a garbage
	 * collection, since most cases drop or load images and strings.
	 */
	private void setSubState(int subType) {
		int oldValue = subState;
		subState = subType;
		switch (subState) {
			case 0:
				startPending = false;
				savePending = false;
				levelComplete = false;
				retryMode = false;
				pendingChoice = false;
				timeLow = false;
				unlockMessage = -1;
				advanceToNext = false;
				// menuTimer restarts so that the blinking prompts begin in their visible phase.
				menuTimer = System.currentTimeMillis();
				targetHidden = false;
				scattering = false;
				initAnim = true;
				// The tray starts at its resting position before pieces are placed relative to
				// trayY.
				trayY = Layout.trayTop;
				subState = 0;
				break;
			case 1:
				if (oldValue == 2) { // back from the pause menu
					// Coming back from the pause menu: drops the texts and images that case 2 and
					// setMenu(6) loaded, and keeps the clock, cursor and pieces as they were,
					// because this path skips the reset below.
					text50 = null;
					text8 = null;
					text51 = null;
					text11 = null;
					text12 = null;
					text13 = null;
					text14 = null;
					text85 = null;
					menuButtonImage = null;
					buttonImage = null;
					buttonCapLeft = null;
					buttonCapRight = null;
					menuArrowUp = null;
					break;
				}
				timeLow = false;
				// After the first level of a pair (levelComplete still true) the clock carries on
				// into the second level instead of restarting at 3:00.
				if (!levelComplete) {
					resetClock();
				}
				floatText = null;
				floatPos[0] = -1;
				floatPos[1] = -1;
				floatPos[2] = -1;
				// Applies the wheel bonus. Case 6 places a random piece at once; cases 7 to 10
				// queue seconds in floatDelta, which updateFloatText adds when the text expires,
				// e.g. case 9 turns a fresh 3:00 into 2:30.
				switch (bonusItem) {
					case 6: // Manually place a random piece
						showFloatText(bonusText);
						hintBar.setMode(2);
						placeBonusPiece();
						break;
					case 7:
						showFloatText(bonusText + "\\n+30");
						hintBar.setMode(2);
						floatDelta = 30;
						break;
					case 8:
						showFloatText(bonusText + "\\n+15");
						hintBar.setMode(2);
						floatDelta = 15;
						break;
					case 9:
						showFloatText(bonusText + "\\n-30");
						hintBar.setMode(4);
						floatDelta = -30;
						break;
					case 10:
						showFloatText(bonusText + "\\n-15");
						hintBar.setMode(4);
						floatDelta = -15;
						break;
					default:
						break;
				}
				menuTimer = System.currentTimeMillis();
				// The cursor starts at (240 >> 1, 160 + 80) = (120, 240).
				cursorPos[0] = screenWidth >> 1;
				cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
				hoverPiece = -1;
				heldPiece = -1;
				break;
			case 2:
				// The pause menu loads its own button images, and case 1 frees them again when
				// play resumes.
				setMenu(6);
				try {
					menuButtonImage = Image.createImage("/sprites/box1.png");
					buttonImage = Image.createImage("/sprites/box2.png");
					// buttonCapLeft is cut from the right-hand 40 pixels of box2 and
					// buttonCapRight from its left 40; drawMenuList puts them at the left and
					// right screen edges of the selected row, after which the full image is no
					// longer needed.
					buttonCapLeft = Image.createImage(buttonImage, buttonImage.getWidth() - 40, 0, 40, buttonImage.getHeight(), 0);
					buttonCapRight = Image.createImage(buttonImage, 0, 0, 40, buttonImage.getHeight(), 0);
					buttonImage = null;
					menuArrowUp = Image.createImage("/sprites/menuArrows.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// (0 - 240) >> 1 = -120, so the result text starts off screen and slides in.
				slideX = 0 - screenWidth >> 1;
				// In subMode 1 the solved level is recorded once, by updateNormalResult, which
				// consumes startPending.
				if (subMode == 1) {
					startPending = true;
					soundPlayer.stopAll();
					soundPlayer.play((byte) 2, false);
					break;
				}
				// Levels of subMode 2 come in pairs. On the first entry levelComplete is false, so
				// advanceToNext makes updateChallengeResult load the second level of the pair; on
				// the second entry savePending makes it save both levels, and retryMode shows the
				// final result.
				if (subMode == 2) {
					if (!levelComplete) {
						advanceToNext = true;
						levelComplete = true;
						retryMode = false;
						break;
					}
					savePending = true;
					levelComplete = false;
					retryMode = true;
					soundPlayer.stopAll();
					soundPlayer.play((byte) 2, false);
				}
				break;
			// Restart: every player piece goes back to its tray spot and home and the clock
			// restarts; if the first level of a pair was done, the target is reloaded from the
			// previous level so the pair starts over. It then enters sub-state 1.
			case 4:
				resetClock();
				trayY = Layout.trayTop;
				for (int i = 0; i < board.pieces.length; i++) {
					setupPiece(board, i);
					board.pieces[i].saveHome();
				}
				cursorPos[0] = screenWidth >> 1;
				cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
				hoverPiece = -1;
				heldPiece = -1;
				if (levelComplete) {
					levelComplete = false;
					// After the advance, targetBoard holds the second level of the pair, so level
					// - 1 is the first.
					int level = targetBoard.level - 1;
					// Dropped before loading so the old target can be collected first.
					targetBoard = null;
					targetBoard = loadBoard(currentPuzzleIndex, level, false);
					// Target pieces are stored relative to the board and are shifted to the play
					// area's screen position, as everywhere a target is loaded.
					for (int i = 0; i < targetBoard.pieces.length; i++) {
						targetBoard.pieces[i].x = targetBoard.pieces[i].x + Layout.origin[0];
						targetBoard.pieces[i].y = targetBoard.pieces[i].y + Layout.origin[1];
					}
				}
				setSubState(1);
				break;
			// Time up: the result text slides in from -120 and updateTimeUp takes over.
			case 5:
				slideX = 0 - screenWidth >> 1;
				levelComplete = false;
				soundPlayer.stopAll();
				soundPlayer.play((byte) 3, false);
				break;
			default:
				break;
		}
		System.gc();
	}

	private static void setMenuStyle(int style) {
		menuStyle = style;
	}

	/**
	 * Draws the button-style menu: visibleMenuCount rows starting at menuScrollOffset, each button
	 * height plus margin apart, caps at both screen edges for the selected row, and an up arrow
	 * above the list when it is scrolled.
	 */
	private static void drawMenuList(Graphics g, int startY, int margin) {
		if (menuType == -1) {
			return;
		}
		int yPos = startY;
		if (visibleMenuCount < menuItems.length && menuScrollOffset > 0 && menuArrowUp != null) {
			drawImage(g, menuArrowUp, (screenWidth >> 1) - (menuArrowUp.getWidth() >> 1), startY - menuArrowUp.getHeight() - 2, 0);
		}
		for (int i = 0; i < visibleMenuCount; i++) {
			if (i + menuScrollOffset == selectedMenuItem) {
				drawImage(g, buttonCapLeft, 0, yPos, 0);
				drawImage(g, buttonCapRight, screenWidth - buttonCapLeft.getWidth(), yPos, 0);
			}
			drawImage(g, menuButtonImage, (screenWidth >> 1) - (menuButtonImage.getWidth() >> 1), yPos, 0);
			// Centres the text on the button: half the button height minus half a line.
			int textY = (menuButtonImage.getHeight() >> 1) - TextFont.lineHeight() / 2 + yPos;
			font.drawText(g, menuTexts[i + menuScrollOffset], screenWidth >> 1, textY, 1);
			yPos += menuButtonImage.getHeight() + margin;
		}
		if (visibleMenuCount < menuItems.length && menuScrollOffset + visibleMenuCount < menuItems.length && menuArrowDown != null) {
			drawImage(g, menuArrowDown, (screenWidth >> 1) - (menuArrowUp.getWidth() >> 1), yPos, 0);
		}
	}

	/**
	 * Draws the text-style menu used with menuStyle 1. Rows wrap at screenWidth - 10 = 230 pixels
	 * and take the height of the wrapped text, except in menu 4, whose rows are three lines tall;
	 * the selected row gets a filled box behind it.
	 */
	private void drawMenuItems(Graphics g, int startY) {
		if (menuType == -1) {
			return;
		}
		int y = startY;
		int wrap = screenWidth - 10;
		int highlightColor = 8613887;
		if (visibleMenuCount < menuItems.length && menuScrollOffset > 0 && menuArrowUp != null) {
			drawImage(g, menuArrowUp, (screenWidth >> 1) - (menuArrowUp.getWidth() >> 1), startY - menuArrowUp.getHeight() - 2, 0);
		}
		for (int i = 0; i < visibleMenuCount; i++) {
			int h;
			if (menuType == 4) {
				h = TextFont.lineHeight() * 3;
			} else {
				h = font.textHeight(menuTexts[i + menuScrollOffset], wrap, 0) + 10;
			}
			// In the puzzle list, locked puzzles are drawn in style 1 with a different highlight
			// colour.
			if (menuType == 5) {
				if (!puzzles[i + menuScrollOffset].locked) {
					TextFont.setStyle(0);
					highlightColor = 8613887;
				} else {
					TextFont.setStyle(1);
					highlightColor = 15613952;
				}
			}
			if (i + menuScrollOffset == selectedMenuItem) {
				drawBox(g, 0, highlightColor, 0, y, screenWidth, h - (TextFont.margin() >> 1), false);
			}
			int textY = y + (TextFont.lineHeight() >> 1);
			if (menuType == 4) {
				font.drawText(g, menuTexts[i + menuScrollOffset], screenWidth >> 1, textY, 1);
				y += h + (TextFont.lineHeight() >> 1);
			} else {
				font.drawText(g, menuTexts[i + menuScrollOffset], screenWidth >> 1, textY, 1, wrap, 0);
				y += h - (TextFont.lineHeight() >> 1);
			}
		}
		if (visibleMenuCount < menuItems.length && menuScrollOffset + visibleMenuCount < menuItems.length && menuArrowDown != null) {
			int arrowY = y + TextFont.lineGap();
			drawImage(g, menuArrowDown, (screenWidth >> 1) - (menuArrowUp.getWidth() >> 1), arrowY - (TextFont.margin() << 1), 0);
		}
		// Restores style 0 so later text in the frame is not drawn in the locked style.
		TextFont.setStyle(0);
	}

	/**
	 * Picks a random puzzle among the unlocked ones of 0 to 7 and a level in it that differs from
	 * previous; the puzzle goes to currentPuzzleIndex and the level is returned.
	 */
	private static int pickRandomPuzzle(int previous) {
		int level = previous;
		int available = 0;
		for (int i = 0; i <= 7; i++) {
			if (!puzzles[i].locked) {
				available++;
			}
		}
		// Drawing from 0 to available - 1 relies on the unlocked puzzles having the lowest
		// indexes, which holds because checkUnlocks opens 0 and 1 first and then 2 to 7 in order.
		currentPuzzleIndex = RandomUtil.range(0, available - 1);
		// Draws again while the level equals previous, e.g. previous 3 and a draw of 3 repeats the
		// draw.
		while (level == previous) {
			level = RandomUtil.range(1, puzzles[currentPuzzleIndex].levelCount());
		}
		return level;
	}

	/**
	 * Creates the player's pieces for the target's level, puts each at its tray spot and saves
	 * that spot as its home.
	 */
	private void createBoard() {
		board = new Board(targetBoard.level, true, 0);
		// Position and rotate the pieces based on level defaults
		for (int i = 0; i < board.pieces.length; i++) {
			setupPiece(board, i);
			board.pieces[i].saveHome();
		}
	}

	/**
	 * Puts piece index at its fixed tray spot. x is measured from the left edge of the centred
	 * frame and y from trayY, using the GameData entry for that index as {x offset, y
	 * offset, rotation}; each piece is refreshed after the move and flagged as in the tray.
	 */
	private static void setupPiece(Board b, int index) {
		b.select(index);
		int x = (screenWidth >> 1) - (trayFrame.getWidth() >> 1);
		int y = trayY;
		switch (index) {
			case 0:
				b.setPosition(0, x + GameData.piece0Tray[0], y + GameData.piece0Tray[1]);
				b.setRotation(0, GameData.piece0Tray[2]);
				b.pieces[0].refresh();
				b.pieces[0].inStart = true;
				break;
			// Cases 0 and 1 leave the switch, so the code after it, which places piece 1, runs for
			// both; the other cases return.
			case 1:
				break;
			case 2:
				b.setPosition(2, x + GameData.piece2Tray[0], y + GameData.piece2Tray[1]);
				b.setRotation(2, GameData.piece2Tray[2]);
				b.pieces[2].refresh();
				b.pieces[2].inStart = true;
				return;
			case 3:
				b.setPosition(3, x + GameData.piece3Tray[0], y + GameData.piece3Tray[1]);
				b.setRotation(3, GameData.piece3Tray[2]);
				b.pieces[3].refresh();
				b.pieces[3].inStart = true;
				return;
			case 4:
				b.setPosition(4, x + GameData.piece4Tray[0], y + GameData.piece4Tray[1]);
				b.setRotation(4, GameData.piece4Tray[2]);
				b.pieces[4].refresh();
				b.pieces[4].inStart = true;
				return;
			case 5:
				b.setPosition(5, x + GameData.piece5Tray[0], y + GameData.piece5Tray[1]);
				b.setRotation(5, GameData.piece5Tray[2]);
				b.pieces[5].refresh();
				b.pieces[5].inStart = true;
				return;
			case 6:
				b.setPosition(6, x + GameData.piece6Tray[0], y + GameData.piece6Tray[1]);
				b.setRotation(6, GameData.piece6Tray[2]);
				b.pieces[6].refresh();
				b.pieces[6].inStart = true;
			default:
				return;
		}
		b.setPosition(1, x + GameData.piece1Tray[0], y + GameData.piece1Tray[1]);
		b.setRotation(1, GameData.piece1Tray[2]);
		b.pieces[1].refresh();
		b.pieces[1].inStart = true;
	}

	/**
	 * Draws the play-area background chosen by boardPage; pages 3, 4 and 5 hand over to their
	 * effect drawers.
	 */
	private void drawLevelBackground(Graphics g) {
		int panelColor = 12569817;
		int lineColor = 79464;
		switch (boardPage) {
			case 0:
			case 1:
				drawImage(g, backgroundImage, 0, 0, 0);
				drawPanel(g, lineColor, panelColor, Layout.origin[0], Layout.origin[1], 5, 220, 220);
				return;
			case 2: {
				int white = 16777215;
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Bit 1 of the millisecond clock flips every 2 ms, so at roughly 90 ms per frame
				// it decides the flash almost at random from frame to frame; both flashes stop
				// while targetHidden hides the target.
				if (!targetHidden && (System.currentTimeMillis() >> 1) % 2L > 0L) {
					drawImage(g, flashImage, 0, 0, 0);
				}
				drawImage(g, backgroundImage, 0, 0, 0);
				if (!targetHidden && ((System.currentTimeMillis() >> 2) % 2L > 0L
						|| (System.currentTimeMillis() >> 1) % 2L > 0L)) {
					drawPanel(g, -1, white, Layout.origin[0], Layout.origin[1], 5, 220, 220);
				}
				break;
			}
			case 3:
				drawImage(g, backgroundImage, 0, 0, 0);
				drawTimerBoard(g, Layout.origin[0], Layout.origin[1], 220, 220);
				return;
			case 4:
				drawImage(g, backgroundImage, 0, 0, 0);
				drawGuideLines(g, Layout.origin[0], Layout.origin[1], 220, 220);
				return;
			case 5:
				drawImage(g, backgroundImage, 0, 0, 0);
				drawBouncers(g, Layout.origin[0], Layout.origin[1], 220, 220);
				return;
			default:
				break;
		}
	}

	/**
	 * Slides the tray as part of painting. With nothing carried and the frame reaching below
	 * screenHeight - 10 = 310, tray pieces and trayY move up one pixel per frame; while a
	 * piece is carried they move back down until trayY is back at Layout.trayTop.
	 */
	private static void drawTray(Graphics g) {
		if (board != null && board.pieces != null) {
			boolean update = false;
			if (heldPiece == -1) {
				if (trayY + trayFrame.getHeight() > screenHeight - 10) {
					for (int i = 0; i < board.pieces.length; i++) { // Slide up
						// Only pieces still in the tray move with it; locked, moved and carried
						// pieces stay where they are.
						if (!board.pieces[i].locked && board.pieces[i].inStart && heldPiece != i) {
							board.pieces[i].y = board.pieces[i].y - 1;
							update = true;
						}
					}
					// The offset changes only when at least one piece moved, so the frame stops
					// climbing once the tray is empty.
					if (update) {
						trayY--;
					}
				}
			} else if (trayY < Layout.trayTop) {
				for (int i = 0; i < board.pieces.length; i++) { // Slide down
					if (!board.pieces[i].locked && board.pieces[i].inStart && heldPiece != i) {
						board.pieces[i].y = board.pieces[i].y + 1;
					}
				}
				trayY++;
			}
			drawImage(g, trayFrame, (screenWidth >> 1) - (trayFrame.getWidth() >> 1), trayY, 0);
		}
	}

	/**
	 * Draws play in layers: background, target (unless the blink hides it), hint bar, clock and
	 * floating text, tray frame, player pieces, cursor, then result texts, so later layers cover
	 * earlier ones.
	 */
	private void drawGame(Graphics g) {
		drawLevelBackground(g);
		if (targetBoard != null && !targetHidden) {
			drawBoardPieces(g, targetBoard);
		}
		// On page 2 the hint bar is drawn lower down the screen.
		if (boardPage == 2) {
			hintBar.draw(g, 160, 185);
		} else {
			hintBar.draw(g, 160, 10);
		}
		// The clock and floating text are hidden during setup and on the result screen.
		if (subState != 3 && subState != 0) {
			drawTimer(g);
			drawFloatText(g);
		}
		drawTray(g);
		if (subState == 1) {
			drawImage(g, menuArrowDown, screenWidth - menuArrowDown.getWidth() - 2, screenHeight - menuArrowDown.getHeight(), 0);
		}
		// board.state 2 hides the player's pieces while updateChallengeResult shows the next
		// target of a pair.
		if (board != null && board.state != 2) {
			drawBoardPieces(g, board);
		}
		switch (subState) {
			case 1:
				if (cursorFrame == 2) {
					drawImage(g, cursorImages[cursorFrame], cursorPos[0], cursorPos[1], 0);
				} else {
					drawImage(g, cursorImages[cursorFrame], cursorPos[0] - (cursorImages[cursorFrame].getWidth() >> 1), cursorPos[1] - (cursorImages[cursorFrame].getHeight() >> 1), 0);
				}
				if (heldPiece != -1) {
					drawFooter(g, text68, null);
					return;
				}
				break;
			case 3:
				// subModes 0 and 1 share the generic result text further down; subMode 2 draws
				// either the pair-advance text or the final result.
				if (subMode != 1 && subMode != 0) {
					if (subMode == 2) {
						if (levelComplete) {
							// Once the text has slid to the centre, the player's pieces are also
							// drawn during the first second of each 1.5-second cycle, the next
							// target is drawn over them, and the prompt blinks.
							if (slideX == screenWidth >> 1) {
								if (System.currentTimeMillis() - menuTimer < 1000L) {
									drawBoardPieces(g, board);
								} else if (System.currentTimeMillis() - menuTimer > 1500L) {
									menuTimer = System.currentTimeMillis();
								}
								drawBoardPieces(g, targetBoard);
								TextFont.setStyle(1);
								drawTimedText(g, text28 + "\\n" + text65, screenWidth >> 1, Layout.messageY, 1);
								TextFont.setStyle(0);
							}
							font.drawText(g, text47, slideX, 200, 1);
							font.drawText(g, text64, screenWidth - slideX, 200 + TextFont.lineGap(), 1, screenWidth, 0);
							return;
						}
						if (retryMode) {
							font.drawText(g, text47, slideX, Layout.infoY, 1);
							font.drawText(g, text48, screenWidth - slideX, Layout.infoY + TextFont.lineGap(), 1);
							if (slideX == screenWidth >> 1) {
								TextFont.setStyle(1);
								drawTimedText(g, text28 + " " + text49, screenWidth >> 1, Layout.messageY, 1);
								TextFont.setStyle(0);
							}
						}
					}
					break;
				}
				font.drawText(g, text47, slideX, Layout.infoY, 1);
				font.drawText(g, text48, screenWidth - slideX, Layout.infoY + TextFont.lineGap(), 1);
				if (slideX == screenWidth >> 1) {
					TextFont.setStyle(1);
					drawTimedText(g, text28 + " " + text49, screenWidth >> 1, Layout.messageY, 1);
					TextFont.setStyle(0);
					return;
				}
				break;
			case 5:
				font.drawText(g, text66, slideX, Layout.infoY, 1);
				font.drawText(g, text67, screenWidth - slideX, Layout.infoY + TextFont.lineGap(), 1);
				if (slideX == screenWidth >> 1) {
					TextFont.setStyle(1);
					drawTimedText(g, text28 + " " + text49, screenWidth >> 1, Layout.messageY, 1);
					TextFont.setStyle(0);
					return;
				}
				break;
			default:
				break;
		}
	}

	private static void drawSplashImage(Graphics g) {
		drawImage(g, splashImage, 0, 0, 0);
	}

	/**
	 * Drawn for screen 0 while Resources.isLoading(nextScreenState) is true: logo, loading text
	 * and a progress bar.
	 */
	private static void drawLoadingScreen(Graphics g) {
		if (Resources.isLoading(nextScreenState)) {
			g.setColor(5609898);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (logoImage != null) {
				drawImage(g, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 20, 0);
			} else {
				// With no menu logo loaded, falls back to Resources.logoImage and loads it on
				// first use.
				if (Resources.logoImage == null) {
					try {
						Resources.logoImage = Image.createImage("/logos/logo.png");
					} catch (Exception e) {
					}
				}
				drawImage(g, Resources.logoImage, (screenWidth >> 1) - (Resources.logoImage.getWidth() >> 1), 20, 0);
			}
			if (text42 != null) {
				font.drawText(g, text42, screenWidth >> 1, 240, 1);
			}
			g.setColor(6908265);
			g.fillRoundRect(20, 270, 200, 20, 5, 5);
			g.setColor(14423100);
			// The bar width is progress * 200 / 100, e.g. progress 45 fills 90 of the 200 pixels.
			g.fillRoundRect(20, 270, Resources.progress() * 200 / 100, 20, 5, 5);
		}
	}

	/**
	 * Level browser on screen 8, with arrows for the neighbouring entries drawn enabled or
	 * disabled according to Puzzle.isAvailable. While targetBoard is still null it works from
	 * requestedLevel; otherwise it works from the loaded target.
	 */
	private void drawLevelSelect(Graphics g) {
		TextFont.setStyle(0);
		drawImage(g, backgroundImage, 0, 0, 0);
		int shownLevel;
		int level;
		int leftLevel;
		int rightLevel;
		int leftLabel;
		int rightLabel;
		// In subMode 1 levels are shown one by one, so the labels are the level numbers
		// themselves.
		if (subMode == 1) {
			if (targetBoard == null) {
				shownLevel = requestedLevel;
				level = requestedLevel;
			} else {
				shownLevel = level = targetBoard.level;
			}
			leftLevel = level - 1;
			rightLevel = level + 1;
			leftLabel = leftLevel;
			rightLabel = rightLevel;
		} else {
			// levels come in pairs here
			if (targetBoard == null) {
				// In pairs, level n is shown as entry (n >> 1) + 1; e.g. level 5 is entry 3, and
				// its neighbours are levels 3 and 7, labelled 2 and 4.
				shownLevel = (requestedLevel >> 1) + 1;
				level = requestedLevel;
			} else {
				shownLevel = ((level = targetBoard.level) >> 1) + 1;
			}
			leftLevel = level - 2;
			rightLevel = level + 2;
			leftLabel = shownLevel - 1;
			rightLabel = shownLevel + 1;
		}
		if (targetBoard == null) {
			if (topImage != null) {
				drawImage(g, topImage, 10, 25, 0);
			}
			font.drawText(g, text42, 120, 135, 1);
			TextFont.setStyle(1);
			if (requestedLevel > 1) { // Left arrow
				if (puzzles[currentPuzzleIndex].isAvailable(leftLevel)) {
					drawImage(g, arrowEnabled, screenWidth >> 2, 265, 0);
				} else {
					drawImage(g, arrowDisabled, screenWidth >> 2, 265, 0);
				}
				font.drawText(g, "" + leftLabel, (screenWidth >> 2) + (arrowEnabled.getWidth() >> 1), 265 + (arrowEnabled.getHeight() >> 1) - (TextFont.lineHeight() >> 1), 1);
			}
			if (shownLevel < puzzles[currentPuzzleIndex].levelCount()) { // Right arrow
				if (puzzles[currentPuzzleIndex].isAvailable(rightLevel)) {
					drawImage(g, arrowEnabled, (screenWidth >> 1) + (screenWidth >> 2) - arrowEnabled.getWidth(), 265, 0);
				} else {
					drawImage(g, arrowDisabled, (screenWidth >> 1) + (screenWidth >> 2) - arrowDisabled.getWidth(), 265, 0);
				}
				font.drawText(g, "" + rightLabel, screenWidth - (screenWidth >> 2) - (arrowEnabled.getWidth() >> 1), 265 + (arrowEnabled.getHeight() >> 1) - (TextFont.lineHeight() >> 1), 1);
			}
			TextFont.setStyle(0);
			if (puzzles[currentPuzzleIndex].isAvailable(requestedLevel)) {
				drawImage(g, numberBoxEnabled, (screenWidth >> 1) - (numberBoxEnabled.getWidth() >> 1), 255, 0);
			} else {
				drawImage(g, numberBoxDisabled, (screenWidth >> 1) - (numberBoxDisabled.getWidth() >> 1), 255, 0);
			}
			font.drawText(g, "" + shownLevel, screenWidth >> 1, 255 + (numberBoxEnabled.getHeight() >> 1) - (TextFont.lineHeight() >> 1), 1);
		} else {
			if (topImage != null) {
				drawImage(g, topImage, 10, 25, 0);
			}
			drawBoardPieces(g, targetBoard);
			if (puzzles[currentPuzzleIndex].isAvailable(level)) {
				drawImage(g, numberBoxEnabled, (screenWidth >> 1) - (numberBoxEnabled.getWidth() >> 1), 255, 0);
			} else {
				drawImage(g, numberBoxDisabled, (screenWidth >> 1) - (numberBoxDisabled.getWidth() >> 1), 255, 0);
			}
			font.drawText(g, "" + shownLevel, screenWidth >> 1, 255 + (numberBoxEnabled.getHeight() >> 1) - (TextFont.lineHeight() >> 1), 1);
			if (puzzles[currentPuzzleIndex].isAvailable(level)) {
				font.drawText(g, text44, screenWidth >> 1, 225, 1);
				TextFont.setStyle(1);
				// The blinking prompt appears only when the target is in state 1, which
				// updateLevelPick sets when key code 6 starts the level.
				if (targetBoard.state == 1) {
					drawTimedText(g, text28 + "\\n" + text46, screenWidth >> 1, 192, 1);
				}
				TextFont.setStyle(0);
			} else {
				font.drawText(g, text45, screenWidth >> 1, 225, 1);
			}
			if (level > 1) { // Left arrow
				TextFont.setStyle(1);
				if (puzzles[currentPuzzleIndex].isAvailable(leftLevel)) {
					drawImage(g, arrowEnabled, (screenWidth >> 2) - (arrowEnabled.getWidth() >> 1), 265, 0);
				} else {
					drawImage(g, arrowDisabled, (screenWidth >> 2) - (arrowDisabled.getWidth() >> 1), 265, 0);
				}
				font.drawText(g, "" + leftLabel, screenWidth >> 2, 265 + (arrowEnabled.getHeight() >> 1) - (TextFont.lineHeight() >> 1), 1);
			}
			if (shownLevel < puzzles[currentPuzzleIndex].levelCount()) { // Right arrow
				TextFont.setStyle(1);
				if (puzzles[currentPuzzleIndex].isAvailable(rightLevel)) {
					drawImage(g, arrowEnabled, screenWidth - (screenWidth >> 2) - (arrowEnabled.getWidth() >> 1), 265, 0);
				} else {
					drawImage(g, arrowDisabled, screenWidth - (screenWidth >> 2) - (arrowDisabled.getWidth() >> 1), 265, 0);
				}
				font.drawText(g, "" + rightLabel, screenWidth - (screenWidth >> 2), 265 + (arrowEnabled.getHeight() >> 1) - (TextFont.lineHeight() >> 1), 1);
			}
			TextFont.setStyle(0);
		}
		if (targetBoard != null) {
			drawFooter(g, text43, text27);
		} else {
			drawFooter(g, null, text27);
		}
		// Title line with the completion percentage appended by percentText, e.g. "(35%)".
		font.drawText(g, puzzles[currentPuzzleIndex].title + " " + percentText(puzzlePercent(currentPuzzleIndex)), screenWidth >> 1, 5, 1, screenWidth - 4, -2);
	}

	/**
	 * Intro for a random level on screen 9: the target with a blinking prompt, or the loading text
	 * while a level is still being chosen.
	 */
	private void drawQuickLevel(Graphics g) {
		TextFont.setStyle(0);
		drawImage(g, backgroundImage, 0, 0, 0);
		if (targetBoard == null) {
			if (topImage != null) {
				drawImage(g, topImage, 10, 25, 0);
			}
			font.drawText(g, text42, 120, 135, 1);
		} else {
			if (topImage != null) {
				drawImage(g, topImage, 10, 25, 0);
			}
			drawBoardPieces(g, targetBoard);
			// screenWidth is fixed at 240 by the constructor, so the prompt wraps at 230 pixels.
			if (screenWidth < 240) {
				drawTimedTextBox(g, text28 + " " + text63, screenWidth >> 1, 245, 1, screenWidth - 10, 0);
			} else {
				drawTimedTextBox(g, text28 + " " + text63, screenWidth >> 1, 245, 1, 230, 0);
			}
		}
		if (targetBoard != null) {
			drawFooter(g, text43, text27);
			return;
		}
		drawFooter(g, null, text27);
	}

	private void drawLanguageMenu(Graphics g) {
		drawImage(g, backgroundImage, 0, 0, 0);
		drawMenuList(g, 40, 4);
	}

	private void drawSoundQuestion(Graphics g) {
		drawImage(g, backgroundImage, 0, 0, 0);
		drawFooter(g, text22, text23);
		drawDialog(g, 0, 6970061, screenWidth - 200 >> 1, screenHeight - dialogHeight >> 1, 200, dialogHeight, true, dialogFrame(), null, null);
	}

	/**
	 * Shown on screen 4 until a press reaches updateTitleScreen.
	 */
	private void drawTitleScreen(Graphics g) {
		drawImage(g, titleBackground, 0, 0, 0);
		drawImage(g, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), screenHeight >> 4, 0);
		drawTimedText(g, text28 + " " + text29, screenWidth >> 1, screenHeight - 20, 1);
	}

	/**
	 * Wheel screen 11: two icons, the wheel, the description of the chosen item, and prompts that
	 * depend on the spin state; the fill uses whatever colour the Graphics last had.
	 */
	private void drawWheelScreen(Graphics g) {
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawImage(g, leftIcon, (screenWidth >> 1) - leftIcon.getWidth(), (screenHeight >> 1) - (leftIcon.getHeight() >> 1), 0);
		drawImage(g, rightIcon, screenWidth >> 1, (screenHeight >> 1) - (rightIcon.getHeight() >> 1), 0);
		drawWheel(g, 40, 115);
		hintBar.draw(g, 130, 148);
		if (wheelChoice != -1 && wheelItemsText != null) {
			font.drawText(g, wheelItemsText, screenWidth >> 1, 40, 1, screenWidth - 10, -2);
			drawFooter(g, text7, null);
		}
		// Prompt to start a spin while spinCounter is -1, or to release it once the wheel is at
		// full speed 10.
		if (spinCounter == -1) {
			drawTimedTextBox(g, text28 + " " + text86, screenWidth >> 1, 255, 1, screenWidth - 10, -2);
			return;
		}
		if (speedingUp && spinCounter == 10) {
			drawTimedTextBox(g, text28 + " " + text87, screenWidth >> 1, 255, 1, screenWidth - 10, -2);
		}
	}

	/**
	 * Draws a vertical strip of wheel items in a 35x105 window at y 123: the item at wheelIndex
	 * starts at 123 + spinOffset and the next two follow 35 pixels apart, wrapping past the end of
	 * wheelItems. When spinOffset is above 0, the previous item fills the gap at the top.
	 */
	private void drawWheel(Graphics g, int xPos, int yPos) {
		// w is a quarter of the cover width, and the strip starts that far in from the cover's
		// right edge.
		int w = wheelCover.getWidth() >> 2;
		int x = xPos + wheelCover.getWidth() - w;
		g.setClip(x, 123, 35, 105);
		g.fillRect(x, 123, 35, 105);
		if (spinOffset > 0) {
			if (wheelIndex > 0) {
				drawWheelItem(g, wheelItems[wheelIndex - 1], x, 88 + spinOffset);
			} else {
				drawWheelItem(g, wheelItems[wheelItems.length - 1], x, 88 + spinOffset);
			}
		}
		drawWheelItem(g, wheelItems[wheelIndex], x, 123 + spinOffset);
		if (wheelIndex + 1 < wheelItems.length) {
			drawWheelItem(g, wheelItems[wheelIndex + 1], x, 123 + spinOffset + 35);
			if (wheelIndex + 2 < wheelItems.length) {
				drawWheelItem(g, wheelItems[wheelIndex + 2], x, 123 + spinOffset + 70);
			} else {
				drawWheelItem(g, wheelItems[0], x, 123 + spinOffset + 70);
			}
		} else {
			// At the last item the next two wrap round to items 0 and 1.
			drawWheelItem(g, wheelItems[0], x, 123 + spinOffset + 35);
			drawWheelItem(g, wheelItems[1], x, 123 + spinOffset + 70);
		}
		// Restores the full clip before the wheel frame is drawn over the strip.
		g.setClip(0, 0, screenWidth, screenHeight);
		drawImage(g, wheelBase, xPos, yPos, 0);
		drawImage(g, wheelCover, x + 35 - w, yPos, 0);
	}

	/**
	 * Maps wheel items 0 to 10 to their images; any other value draws nothing.
	 */
	private static void drawWheelItem(Graphics g, int digit, int x, int y) {
		switch (digit) {
			case 0:
				drawImage(g, digit0, x, y, 0);
				return;
			case 1:
				drawImage(g, digit1, x, y, 0);
				return;
			case 2:
				drawImage(g, digit2, x, y, 0);
				return;
			case 3:
				drawImage(g, digit3, x, y, 0);
				return;
			case 4:
				drawImage(g, digit4, x, y, 0);
				return;
			case 5:
				drawImage(g, digit5, x, y, 0);
				return;
			case 6:
				drawImage(g, digit6, x, y, 0);
				return;
			case 7:
				drawImage(g, digit7, x, y, 0);
				return;
			case 8:
				drawImage(g, digit8, x, y, 0);
				return;
			case 9:
				drawImage(g, digit9, x, y, 0);
				return;
			case 10:
				drawImage(g, digit10, x, y, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Menu screen: in menuStyle 0 the logo, button rows and dialog overlay, in menuStyle 1
	 * wrapped text rows; the back soft key is drawn for every menu except the main one.
	 */
	private void drawMenuScreen(Graphics g) {
		if (menuType == -1) {
			return;
		}
		drawImage(g, backgroundImage, 0, 0, 0);
		switch (menuStyle) {
			case 0:
				drawImage(g, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 20, 0);
				drawMenuList(g, 110, 4);
				if (isDialogShown()) {
					drawDialog(g, 0, 6970061, screenWidth - 200 >> 1, screenHeight - dialogHeight >> 1, 200, dialogHeight, true, dialogFrame(), text22, text23);
					return;
				}
				if (menuType != 1) {
					drawFooter(g, null, text27);
					return;
				}
				break;
			case 1:
				drawImage(g, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 20, 0);
				drawMenuItems(g, 120);
				drawFooter(g, null, text27);
				break;
			default:
				break;
		}
	}

	/**
	 * Six languages with ids 0 to 5; getMenuItems, loadText and updateSplashScreen treat more than
	 * one entry as a choice to offer.
	 */
	private static void initLanguages() {
		languageIds = new int[6];
		languageIds[0] = 0;
		languageIds[1] = 1;
		languageIds[2] = 2;
		languageIds[3] = 3;
		languageIds[4] = 4;
		languageIds[5] = 5;
	}

	/**
	 * Unlock message screen: moving stripes, the message dialog, the soft keys for the message and
	 * the hint bar.
	 */
	private void drawUnlockMessage(Graphics g) {
		g.setColor(6970061);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawStripes(g);
		if (dialog != null) {
			dialog.draw(g);
		}
		switch (unlockMessage) {
			case 1:
				drawFooter(g, text52, text54);
				break;
			case 2:
				drawFooter(g, text49, text52);
				break;
			case 3:
				drawFooter(g, null, text54);
				break;
			case 4:
				drawFooter(g, null, text54);
				break;
			case 5:
				drawFooter(g, null, text54);
				break;
			case 6:
				drawFooter(g, null, text54);
				break;
			default:
				break;
		}
		hintBar.draw(g, 80, (screenHeight >> 1) + 20);
	}

	/**
	 * Wheel screen logic. Once the wheel has stopped and a choice exists, the choice is applied on
	 * the first such frame: 0 to 5 set the background page and 6 to 10 set a bonus on page 0.
	 * wheelItemsText then stays non-null, which stops the choice being applied again; otherwise
	 * the wheel keeps moving.
	 */
	private void updateWheelScreen() {
		if (hintBar.isDone()) {
			hintBar.setMode(0);
		}
		if (!speedingUp && spinCounter <= 0) {
			if (wheelChoice != -1 && wheelItemsText == null) {
				switch (wheelChoice) {
					case 0:
						boardPage = 0;
						bonusItem = -1;
						wheelItemsText = loadText(88);
						hintBar.setMode(2);
						soundPlayer.play((byte) 4, false);
						break;
					case 1:
						boardPage = 1;
						bonusItem = -1;
						wheelItemsText = loadText(89);
						hintBar.setMode(3);
						soundPlayer.play((byte) 5, false);
						break;
					case 2:
						boardPage = 2;
						bonusItem = -1;
						wheelItemsText = loadText(90);
						hintBar.setMode(4);
						soundPlayer.play((byte) 5, false);
						break;
					case 3:
						boardPage = 3;
						bonusItem = -1;
						wheelItemsText = loadText(91);
						hintBar.setMode(4);
						soundPlayer.play((byte) 5, false);
						break;
					case 4:
						boardPage = 4;
						bonusItem = -1;
						wheelItemsText = loadText(92);
						hintBar.setMode(3);
						soundPlayer.play((byte) 5, false);
						break;
					case 5:
						boardPage = 5;
						bonusItem = -1;
						wheelItemsText = loadText(93);
						hintBar.setMode(4);
						soundPlayer.play((byte) 5, false);
						break;
					case 6:
						boardPage = 0;
						bonusItem = 6;
						wheelItemsText = loadText(94);
						bonusText = wheelItemsText;
						hintBar.setMode(6);
						soundPlayer.play((byte) 4, false);
						break;
					case 7:
						boardPage = 0;
						bonusItem = 7;
						wheelItemsText = loadText(95);
						bonusText = loadText(99);
						hintBar.setMode(6);
						soundPlayer.play((byte) 4, false);
						break;
					case 8:
						boardPage = 0;
						bonusItem = 8;
						wheelItemsText = loadText(96);
						bonusText = loadText(99);
						hintBar.setMode(2);
						soundPlayer.play((byte) 4, false);
						break;
					case 9:
						boardPage = 0;
						bonusItem = 9;
						wheelItemsText = loadText(97);
						bonusText = loadText(100);
						hintBar.setMode(3);
						soundPlayer.play((byte) 5, false);
						break;
					case 10:
						boardPage = 0;
						bonusItem = 10;
						wheelItemsText = loadText(98);
						bonusText = loadText(100);
						hintBar.setMode(3);
						soundPlayer.play((byte) 5, false);
						break;
					default:
						break;
				}
			}
		} else {
			updateWheelSpin();
		}
		int key = readInputEdge();
		// The 0x4010 keys start a spin from rest or release the wheel at full speed so it coasts
		// to a stop; once a choice exists, key code 6 starts play.
		if ((key & 0x4010) > 0) {
			if (!speedingUp && spinCounter == -1) {
				speedingUp = true;
				spinCounter = 0;
				wheelItemsText = null;
				soundPlayer.play((byte) 6, false);
				return;
			}
			if (spinCounter == 10) {
				speedingUp = false;
				return;
			}
		} else if ((key & 0x8000) > 0 && wheelChoice != -1) {
			setScreen(10, true);
		}
	}

	/**
	 * Wheel motion per frame: while held, the speed rises by 1 up to 10; after release it falls by
	 * 1. Reaching 0 away from the resting offset 35 keeps a speed of 1 so the wheel creeps into
	 * place, and reaching 0 exactly there picks the middle item.
	 */
	private static void updateWheelSpin() {
		if (speedingUp && spinCounter >= 0 && spinCounter < 10) {
			spinCounter++;
		} else if (!speedingUp) {
			spinCounter--;
			if (spinCounter == 0 && spinOffset != 35) {
				spinCounter = 1;
			} else if (spinCounter == 0) {
				wheelChoice = wheelItems[wheelIndex];
			}
		}
		// Each full cell scrolled moves the strip by one item, e.g. an offset of 40 becomes 5 and
		// wheelIndex drops by one, wrapping to the last item below 0.
		if (spinOffset > 35) {
			spinOffset -= 35;
			wheelIndex--;
			if (wheelIndex < 0) {
				wheelIndex = wheelItems.length - 1;
			}
		}
		spinOffset += spinCounter;
	}

	/**
	 * Screen 10 update, dispatched by play sub-state; sub-state 4 moves on to 1 inside
	 * setSubState, so it needs no frame of its own.
	 */
	private void updatePlayScreen() {
		switch (subState) {
			case 0:
				// When board is null, this frame only builds it and the slots; the next frame
				// finds the board and enters play.
				if (board == null) {
					createBoard();
					resetPieceSlots();
					return;
				}
				hintBar.setMode(0);
				setSubState(1);
				return;
			case 1:
				updatePlay();
				return;
			case 2:
				updatePauseMenu();
				return;
			case 3:
				updateResult();
				return;
			case 5:
				updateTimeUp();
				break;
			default:
				break;
		}
	}

	/**
	 * Maps about-menu items 27 to 30 to pages 0 to 3 and opens screen 6, whose texts
	 * loadCommonTexts chooses by aboutPage.
	 */
	private void selectAboutPage() {
		switch (menuItems[selectedMenuItem]) {
			case 27:
				aboutPage = 0;
				break;
			case 28:
				aboutPage = 1;
				break;
			case 29:
				aboutPage = 2;
				break;
			case 30:
				aboutPage = 3;
				break;
			default:
				break;
		}
		setScreen(6, false);
	}

	/**
	 * Screen 6 input: held keys scroll the text continuously, because this uses readInput; the
	 * back key drops the cached dialog so the next page builds its own, and returns to the about
	 * menu.
	 */
	private void updateAboutScreen() {
		int key = readInput();
		if ((key & 0x1002) > 0) {
			if (dialog != null) {
				dialog.scroll(1);
				return;
			}
		} else if ((key & 0x2080) > 0) {
			if (dialog != null) {
				dialog.scroll(0);
				return;
			}
		} else if ((key & 0x10000) > 0) {
			if (dialog != null) {
				clearDialog();
			}
			setScreen(5, true);
			setMenu(3);
		}
	}

	/**
	 * About pages. Each page waits until its texts are loaded, builds a DialogBox the first time
	 * it is painted, and keeps it in dialog until clearDialog.
	 */
	private void drawAboutScreen(Graphics g) {
		drawImage(g, backgroundImage, 0, 0, 0);
		switch (aboutPage) {
			case 0: {
				if (text81 == null) {
					return;
				}
				drawImage(g, aboutImage, (screenWidth >> 1) - (aboutImage.getWidth() >> 1), 30, 0);
				font.drawText(g, text76, screenWidth >> 1, 30 - TextFont.lineHeight(), 1);
				font.drawText(g, text77, screenWidth >> 1, 30 + aboutImage.getHeight(), 1);
				font.drawText(g, text78, (screenWidth >> 1) - (aboutImage.getWidth() >> 1), 30 + (aboutImage.getHeight() >> 1), 2);
				font.drawText(g, text79, (screenWidth >> 1) + (aboutImage.getWidth() >> 1), 30 + (aboutImage.getHeight() >> 1), 0);
				font.drawText(g, text80, screenWidth >> 1, 30 + (aboutImage.getWidth() >> 2), 1);
				if (dialog == null) {
					dialog = new DialogBox(font, 20, 150, screenWidth - 40, screenHeight - 150 - 25, 1, false);
					dialog.addText(text81, false);
					dialog.newLine();
					dialog.addText(text82, false);
					dialog.newLine();
					dialog.addText(text83, false);
				}
				dialog.draw(g);
				break;
			}
			case 1: {
				if (text75 == null) {
					return;
				}
				drawImage(g, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 20, 0);
				int top = font.drawText(g, text18, screenWidth >> 1, 120, 1, screenWidth - 40, 0);
				if (dialog == null) {
					dialog = new DialogBox(font, 20, top, screenWidth - 40, screenHeight - top - 20, 1, false);
					dialog.addText(text75, false);
				}
				dialog.draw(g);
				break;
			}
			case 2: {
				if (text71 == null) {
					return;
				}
				int top = font.drawText(g, text71, screenWidth >> 1, 20, 1, screenWidth - 40, 0);
				if (dialog == null) {
					dialog = new DialogBox(font, 20, top, screenWidth - 40, screenHeight - top - 25, 1, false);
					dialog.addTitle(text6);
					dialog.addText(text72, true);
					dialog.addTitle(text30);
					dialog.addText(text73, true);
					dialog.addTitle(text31);
					dialog.addText(text74, true);
				}
				dialog.draw(g);
				break;
			}
			case 3: {
				if (text70 == null) {
					return;
				}
				drawImage(g, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 20, 0);
				font.drawText(g, text70, screenWidth >> 1, 120, 1);
				break;
			}
			default:
				break;
		}
		TextFont.setStyle(0);
		drawFooter(g, null, text27);
	}

	/**
	 * Splash screen 1: loads the stored settings once, then moves on to the language menu if no
	 * language was stored and more than one exists, or to screen 3 otherwise. A fresh store is
	 * written with languageIndex -1, so the language menu appears until a language has been saved.
	 */
	private void updateSplashScreen() {
		if (configPending && System.currentTimeMillis() - menuTimer >= 500L) {
			saveOrLoadConfig(false);
			configPending = false;
		}
		if (System.currentTimeMillis() - menuTimer >= 1000L) {
			if (languageIndex == -1 && languageIds.length > 1) {
				// A valid index is set before screen 2 loads any text, since loadText indexes
				// languageIds with it.
				languageIndex = 0;
				setScreen(2, true);
				return;
			}
			if (languageIndex == -1) {
				languageIndex = 0;
			}
			setScreen(3, true);
		}
	}

	/**
	 * Runs while screenState is 0: one loading step per frame, a queued text style applied on this
	 * thread, texts loaded when Resources asks for them, and the target made current once loading
	 * has finished.
	 */
	private void updateLoadingScreen() {
		boolean loaded = Resources.loadStep(nextScreenState);
		if (styleChangePending) {
			styleChangePending = false;
			TextFont.setStyle(pendingStyle);
		}
		if (Resources.loadTexts) {
			loadCommonTexts(nextScreenState, false);
		}
		if (loaded) {
			screenState = nextScreenState;
		}
	}

	/**
	 * Loads the texts a screen needs. Every screen except 1 shares a common set that is read only
	 * when missing, unless reload is set after a language change; the per-screen texts below are
	 * read on every call.
	 */
	private void loadCommonTexts(int screen, boolean reload) {
		if (screen != 1) {
			if (text26 == null || reload) {
				text26 = loadText(26);
			}
			if (text27 == null || reload) {
				text27 = loadText(27);
			}
			if (text52 == null || reload) {
				text52 = loadText(52);
			}
			if (text23 == null || reload) {
				text23 = loadText(23);
			}
			if (text22 == null || reload) {
				text22 = loadText(22);
			}
			if (text24 == null || reload) {
				text24 = loadText(24);
			}
			if (text25 == null || reload) {
				text25 = loadText(25);
			}
			if (text28 == null || reload) {
				text28 = loadText(28);
			}
			if (text29 == null || reload) {
				text29 = loadText(29);
			}
			if (text42 == null || reload) {
				text42 = loadText(42);
			}
			if (text54 == null || reload) {
				text54 = loadText(54);
			}
		}
		switch (screen) {
			case 3:
				// Text of dialog type 0 on screen 3.
				text21 = loadText(21);
				return;
			case 6:
				switch (aboutPage) {
					case 0:
						text76 = loadText(76);
						text77 = loadText(77);
						text78 = loadText(78);
						text79 = loadText(79);
						text80 = loadText(80);
						text81 = loadText(81);
						text82 = loadText(82);
						text83 = loadText(83);
						return;
					case 1:
						text75 = loadText(75);
						return;
					case 2:
						text71 = loadText(71);
						text72 = loadText(72);
						text30 = loadText(30);
						text73 = loadText(73);
						text31 = loadText(31);
						text74 = loadText(74);
						return;
					case 3:
						text70 = loadText(70);
						break;
					default:
						break;
				}
				return;
			case 8:
				text43 = loadText(43);
				text44 = loadText(44);
				text45 = loadText(45);
				text46 = loadText(46);
				return;
			case 9:
				text43 = loadText(43);
				text63 = loadText(63);
				return;
			case 10:
				text49 = loadText(49);
				text68 = loadText(68);
				text47 = loadText(47);
				text48 = loadText(48);
				text66 = loadText(66);
				text67 = loadText(67);
				text69 = loadText(69);
				// The pair result texts are needed only in subMode 2.
				if (subMode == 2) {
					text64 = loadText(64);
					text65 = loadText(65);
					return;
				}
				break;
			case 11:
				text86 = loadText(86);
				text87 = loadText(87);
				text7 = loadText(7);
				// Clearing the description lets updateWheelScreen apply the next wheel choice.
				wheelItemsText = null;
				break;
			default:
				break;
		}
	}

	/**
	 * Drops the unlock message texts once the message closes; updateUnlockDialog reloads any that
	 * are null.
	 */
	private static void clearUnlockTexts() {
		text47 = null;
		text55 = null;
		text58 = null;
		text56 = null;
		text57 = null;
		text59 = null;
		text61 = null;
		text60 = null;
		text62 = null;
		System.gc();
	}

	/**
	 * Main menu actions: 16 starts a random level, 17 to 19 open submenus, 20 opens the link
	 * screen and 21 the quit dialog.
	 */
	private void selectMainMenuItem() {
		switch (menuItems[selectedMenuItem]) {
			case 16:
				setLevelSelection(0);
				setScreen(9, true);
				return;
			case 17:
				setMenu(4);
				return;
			case 18:
				setMenu(2);
				return;
			case 19:
				setMenu(3);
				return;
			case 20:
				setScreen(7, false);
				break;
			case 21:
				showDialog(2);
				return;
			default:
				break;
		}
	}

	/**
	 * Puzzle menus 4 and 5 both land here: 31 opens the puzzle list, 32 the paired set (puzzle
	 * 10), and 33 to 42 open puzzles 0 to 9, with a press on a locked puzzle ignored.
	 * currentPuzzleIndex is set after setScreen, which works because loading happens on later
	 * frames.
	 */
	private void selectPuzzleItem() {
		switch (menuItems[selectedMenuItem]) {
			case 31:
				setLevelSelection(1);
				setMenu(5);
				return;
			case 32:
				setLevelSelection(2);
				setScreen(8, true);
				currentPuzzleIndex = 10;
				return;
			case 33:
				if (puzzles[0].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 0;
				return;
			case 34:
				if (puzzles[1].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 1;
				return;
			case 35:
				if (puzzles[2].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 2;
				return;
			case 36:
				if (puzzles[3].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 3;
				return;
			case 37:
				if (puzzles[4].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 4;
				return;
			case 38:
				if (puzzles[5].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 5;
				return;
			case 39:
				if (puzzles[6].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 6;
				return;
			case 40:
				if (puzzles[7].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 7;
				return;
			case 41:
				if (puzzles[8].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 8;
				return;
			case 42:
				if (puzzles[9].locked) {
					return;
				}
				setScreen(8, true);
				currentPuzzleIndex = 9;
				break;
			default:
				break;
		}
	}

	/**
	 * Language rows are in languageIds order, so the row index is the language index; it is saved
	 * at once and the puzzle titles are reread in the new language.
	 */
	private void selectLanguage() {
		languageIndex = selectedMenuItem;
		saveOrLoadConfig(true);
		reloadPuzzleTitles();
	}

	/**
	 * Options: 22, 23 and 26 toggle sound, vibration and hints and rebuild the labels; 24 opens
	 * the language menu and 25 asks whether to reset progress.
	 */
	private void selectOptionsItem() {
		switch (menuItems[selectedMenuItem]) {
			case 22:
				if (soundOn) {
					soundOn = false;
					SoundManager.disable();
				} else {
					soundOn = true;
					soundPlayer.play((byte) 0, true);
				}
				refreshMenuTexts();
				return;
			case 23:
				if (vibrationOn) {
					vibrationOn = false;
				} else {
					vibrationOn = true;
					// The flag is set before calling vibrate, which does nothing while vibration
					// is off, so the confirming buzz only works in this order.
					vibrate(250);
				}
				refreshMenuTexts();
				return;
			case 24:
				setMenu(0);
				return;
			case 25:
				showDialog(1);
				break;
			case 26:
				if (hintOn) {
					hintOn = false;
				} else {
					hintOn = true;
				}
				refreshMenuTexts();
				return;
			default:
				break;
		}
	}

	/**
	 * One frame of play. Time running out is checked before a solved board, so both on the same
	 * frame count as time up; input is ignored while a placement animation or a scatter is
	 * running.
	 */
	private void updatePlay() {
		boolean busy = updateAnimations();
		updateBackgroundEffect();
		if (checkTimer()) {
			hintBar.setMode(4);
			setSubState(5);
			vibrate(750);
			return;
		}
		if (!busy && !scattering) {
			if (board.solved) {
				hintBar.setMode(6);
				setSubState(3);
				vibrate(250);
				return;
			}
			// A second short press while carrying is acted on only once all keys are up and more
			// than 400 ms have passed since the last press; otherwise the request is dropped.
			if (turnRequested) {
				if (keyState == 0 && System.currentTimeMillis() - lastTapTime > 400L) {
					lastTapTime = System.currentTimeMillis();
					dragPanel.setMode(0);
					cursorFrame = 3;
					turnHeldPiece();
					soundPlayer.play((byte) 6, false);
				}
				turnRequested = false;
			} else if (dropRequested) {
				tryPlacePiece();
			}
			int key = readInput();
			// 0x408 and 0x820 move the cursor left and right, reversed on page 1; 0x1002 and
			// 0x2080 move it up and down.
			if ((key & 0x408) > 0) {
				if (boardPage == 1) {
					moveCursor(2, false, true);
				} else {
					moveCursor(2, false, false);
				}
			} else if ((key & 0x820) > 0) {
				if (boardPage == 1) {
					moveCursor(3, false, true);
				} else {
					moveCursor(3, false, false);
				}
			} else if ((key & 0x1002) > 0) {
				moveCursor(0, false, false);
			} else if ((key & 0x2080) > 0) {
				moveCursor(1, false, false);
			} else if ((key & 0x4010) > 0) {
				// The 0x4010 keys pick up the piece under the cursor. While carrying, a long press
				// refreshes one slot, requests a drop and ends the hold; a short press raises
				// turnRequested for a later frame.
				if (hoverPiece != -1) {
					pickUpPiece();
					lastTapTime = System.currentTimeMillis();
					if (!timeLow) {
						hintBar.setMode(1);
					}
				} else if (heldPiece != -1) {
					if (longPress) {
						if (heldPiece != -1) {
							dropRequested = true;
							updateSlot();
							handleKeyRelease(key);
						}
					} else {
						turnRequested = true;
					}
				}
			} else if ((key & 0x8000) > 0) {
				// Key code 6 refreshes all four slots at once and requests a drop.
				if (heldPiece != -1) {
					updateAllSlots();
					dropRequested = true;
					handleKeyRelease(key);
				}
			} else if ((key & 0x10000) > 0) {
				setSubState(2);
			}
			// After a cursor move the carried piece follows the cursor. On a still frame the code
			// looks for a piece under the cursor or, while carrying, refreshes one slot, one cell
			// per frame.
			if (!pieceMoved) {
				if (hoverPiece == -1 && heldPiece == -1) {
					findPieceUnderCursor();
				} else if (heldPiece != -1) {
					updateSlot();
				}
			} else {
				if (heldPiece != -1) {
					updateHeldPiecePosition();
				}
				pieceMoved = false;
			}
			updateWobble();
		}
	}

	/**
	 * Per-frame effects of the chosen page; the floating text advances on every page.
	 */
	private void updateBackgroundEffect() {
		updateFloatText();
		switch (boardPage) {
			case 2:
				updateBlink(false);
				return;
			case 3:
				if (scattering) {
					moveLoosePieces(true);
					timeUnits = 0;
					return;
				}
				if (subState != 1) {
					return;
				}
				if (timeUnits == 0) {
					timeUnits = maxTimeUnits;
				}
				// checkTimer runs after this and resets boardTimer once a second has passed, so
				// this is true on about one frame per second; a unit is lost each second while any
				// piece is off the tray or carried.
				if (System.currentTimeMillis() - boardTimer > 1000L) {
					boolean moved = false;
					for (int i = 0; i < board.pieces.length && !moved; i++) {
						moved |= !board.pieces[i].inStart;
					}
					if (moved | heldPiece != -1) {
						timeUnits--;
					}
				}
				// Once all 15 units are gone, loose pieces are thrown back to the tray.
				if (timeUnits < 1) {
					scattering = true;
				}
				// 15 >> 2 = 3 and 15 >> 1 = 7: below 3 units the bar takes the first colour, below
				// 7 the second, otherwise the third.
				if (timeUnits < maxTimeUnits >> 2) {
					timerColor = 16711680;
					return;
				}
				if (timeUnits < maxTimeUnits >> 1) {
					timerColor = 255;
					return;
				}
				timerColor = 65280;
				break;
			case 4:
				// The two scan lines move together two pixels per frame and turn back at the edges
				// of the 220-pixel area.
				if (animDirection) {
					scanX -= 2;
					scanY -= 2;
					if (scanX <= Layout.origin[0] || scanY <= Layout.origin[1]) {
						animDirection = false;
					}
				} else {
					scanX += 2;
					scanY += 2;
					if (scanX > Layout.origin[0] + 220 || scanY > Layout.origin[1] + 220) {
						animDirection = true;
					}
				}
				// Crossing the middle starts a pulse that grows to 21 and then shrinks back by one
				// per frame.
				if (scanX == Layout.origin[1] + 110 || scanY == Layout.origin[0] + 110) {
					pulsing = true;
				}
				if (pulsing) {
					pulseSize++;
					if (pulseSize > 20) {
						pulsing = false;
					}
				} else if (pulseSize > 0) {
					pulseSize--;
				}
				// On the first frame the lines are centred at origin + 110 and their full-length
				// endpoints are set; later frames only update the coordinates that move.
				if (initAnim) {
					animDirection = false;
					pulseSize = 0;
					pulsing = true;
					initAnim = false;
					scanY = Layout.origin[1] + 110;
					scanX = Layout.origin[0] + 110;
					horizontalLine[0] = Layout.origin[0];
					horizontalLine[1] = scanY;
					horizontalLine[2] = Layout.origin[0] + 220;
					horizontalLine[3] = scanY;
					verticalLine[0] = scanX;
					verticalLine[1] = Layout.origin[1];
					verticalLine[2] = scanX;
					verticalLine[3] = Layout.origin[1] + 220;
					return;
				}
				horizontalLine[1] = scanY;
				horizontalLine[3] = scanY;
				verticalLine[0] = scanX;
				verticalLine[2] = scanX;
				return;
			case 5:
				// The first frame sets the sprites' bounds to the play area and creates five
				// sprites with fixed colours and sizes.
				if (initAnim) {
					initAnim = false;
					BouncingSprite.setBounds(Layout.origin[0], Layout.origin[1], 220, 220);
					balls = new BouncingSprite[5];
					for (int i = 0; i < balls.length; i++) {
						switch (i) {
							case 1:
								balls[i] = new BouncingSprite(16138830, (byte) 2);
								break;
							case 2:
								balls[i] = new BouncingSprite(4388422, (byte) 3);
								break;
							case 3:
								balls[i] = new BouncingSprite(3565055, (byte) 2);
								break;
							case 4:
								balls[i] = new BouncingSprite(16340479, (byte) 2);
								break;
							default:
								balls[i] = new BouncingSprite(16448067, (byte) 3);
								break;
						}
					}
					return;
				}
				// Only the first BouncingSprite.level sprites move; the one that is growing or
				// shrinking is skipped here and drawn as a ring by drawBouncers.
				for (int i = 0; i < BouncingSprite.level; i++) {
					if (!BouncingSprite.resizing || i != (BouncingSprite.growing ? BouncingSprite.level - 1 : BouncingSprite.level)) {
						balls[i].move();
					}
				}
				BouncingSprite.animateResize();
				return;
			default:
				break;
		}
	}

	/**
	 * Settles the hint bar, drag panel and clock animations once they report done, and returns
	 * true while the drag panel is in mode 1 and not yet done, which blocks input in updatePlay.
	 */
	private static boolean updateAnimations() {
		boolean busy = false;
		if (hintBar.isDone()) {
			if (subState == 1) {
				if (timeLow) {
					hintBar.setMode(3);
				} else if (heldPiece != -1) {
					hintBar.setMode(1);
				} else {
					hintBar.setMode(0);
				}
			} else if (subState == 3) {
				if (unlockMessage == 6) {
					hintBar.setMode(3);
				} else {
					hintBar.setMode(7);
				}
			}
		}
		if (dragPanel.mode == 0) {
			if (dragPanel.isDone()) {
				dragPanel.setMode(-1);
			} else if (dragPanel.frame > 2) {
				cursorFrame = 1;
			}
		} else if (dragPanel.mode == 1) {
			// When the mode-1 animation reports done, the carried piece is let go and the cursor
			// goes back to its start position (120, 240).
			if (dragPanel.isDone()) {
				dragPanel.setMode(-1);
				cursorPos[0] = screenWidth >> 1;
				cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
				heldPiece = -1;
				cursorFrame = 0;
			} else {
				busy = true;
			}
		}
		if (clockTimer.isDone()) {
			clockTimer.setMode(0);
		}
		return busy;
	}

	/**
	 * Pause menu. The page effects keep running but the clock stands still, since checkTimer is
	 * not called here; confirming the quit dialog ends the game through screen 12.
	 */
	private void updatePauseMenu() {
		updateBackgroundEffect();
		updateAnimations();
		int key = readInputEdge();
		if (isDialogShown()) {
			if ((key & 0xc010) > 0) {
				closeDialog();
				setScreen(12, true);
				return;
			}
			if ((key & 0x10000) > 0) {
				closeDialog();
			}
			return;
		}
		if ((key & 0x1002) > 0) {
			moveMenuSelection(0);
			return;
		}
		if ((key & 0x2080) > 0) {
			moveMenuSelection(1);
			return;
		}
		if ((key & 0x10000) > 0) {
			setMenu(6);
			return;
		}
		if ((key & 0xc010) > 0) {
			// Items come from menu 6: 43 returns to sub-state 1, 44 restarts through sub-state 4,
			// 18 opens options menu 7, 45 and 46 leave the level, and 21 opens the quit dialog.
			switch (menuItems[selectedMenuItem]) {
				case 18:
					setMenu(7);
					return;
				case 21:
					showDialog(2);
					return;
				case 22:
					if (soundOn) {
						soundOn = false;
					} else {
						soundOn = true;
					}
					refreshMenuTexts();
					return;
				case 23:
					if (vibrationOn) {
						vibrationOn = false;
					} else {
						vibrationOn = true;
						vibrate(250);
					}
					refreshMenuTexts();
					break;
				case 26:
					if (hintOn) {
						hintOn = false;
					} else {
						hintOn = true;
					}
					refreshMenuTexts();
					return;
				case 43:
					setSubState(1);
					return;
				case 44:
					setSubState(4);
					return;
				// Leaving the level returns to the screen that started it: screen 9 for random
				// levels and screen 8 otherwise.
				case 45:
					if (levelComplete) {
						levelComplete = false;
					}
					if (subMode == 0) {
						setScreen(9, true);
						return;
					}
					setScreen(8, true);
					return;
				case 46:
					if (levelComplete) {
						levelComplete = false;
					}
					setScreen(5, true);
					setMenu(1);
					setMenuStyle(0);
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Time up: loose pieces fly off and the text slides in, then a 0x4010 press goes back to
	 * screen 9 or 8.
	 */
	private void updateTimeUp() {
		updateBackgroundEffect();
		updateAnimations();
		moveLoosePieces(false);
		if (slideX != screenWidth >> 1) {
			// From -120 the text moves 25 pixels per frame, so ten steps reach 130; it then creeps
			// back one pixel per frame to 120 before keys are read.
			if (slideX < screenWidth >> 1) {
				slideX += 25;
				return;
			}
			if (slideX > screenWidth >> 1) {
				slideX--;
				return;
			}
		} else {
			if ((readInputEdge() & 0x4010) > 0) {
				if (subMode == 0) {
					setScreen(9, true);
					return;
				}
				setScreen(8, true);
			}
		}
	}

	/**
	 * Result: the same slide-in as time up, then per-mode handling once the text is centred.
	 */
	private void updateResult() {
		updateBackgroundEffect();
		updateAnimations();
		if (slideX != screenWidth >> 1) {
			if (slideX < screenWidth >> 1) {
				slideX += 25;
				return;
			}
			if (slideX > screenWidth >> 1) {
				slideX--;
				return;
			}
		} else {
			switch (subMode) {
				case 0:
					updateQuickResult();
					break;
				case 1:
					updateNormalResult();
					return;
				case 2:
					updateChallengeResult();
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Single-level result: records the solved level once, raising pendingChoice when that solve
	 * finishes the puzzle, keeps any unlock dialog built and handles the keys.
	 */
	private void updateNormalResult() {
		int key = readInput();
		if (startPending) {
			startPending = false;
			pendingChoice = puzzles[currentPuzzleIndex].markSolved(board.level);
		}
		if (unlockMessage != -1) {
			updateUnlockDialog(key);
		}
		handleResultKeys(key);
	}

	/**
	 * Builds the dialog for the current message once, loading only the texts still missing, and
	 * lets the held up and down keys scroll it.
	 */
	private void updateUnlockDialog(int key) {
		switch (unlockMessage) {
			case 1:
				if (text47 == null) {
					text47 = loadText(47);
				}
				if (text55 == null) {
					text55 = loadText(55);
				}
				if (dialog == null) {
					dialog = new DialogBox(font, 20, 10, screenWidth - 40, (screenHeight >> 1) - 10, 1, true);
					dialog.addText(text47, false);
					dialog.newLine();
					dialog.addText(text55, false);
					DialogBox.resetScroll();
					dialog.setColor(9361895);
				}
				break;
			case 2:
				if (text47 == null) {
					text47 = loadText(47);
				}
				if (text56 == null) {
					text56 = loadText(56);
				}
				if (text57 == null) {
					text57 = loadText(57);
				}
				if (dialog == null) {
					dialog = new DialogBox(font, 20, 10, screenWidth - 40, (screenHeight >> 1) - 10, 1, true);
					dialog.addText(text47, false);
					dialog.newLine();
					dialog.addText(text56, false);
					dialog.newLine();
					// Message 2 names the puzzle that checkUnlocks has just opened, through
					// unlockedPuzzle.
					dialog.addText(puzzles[unlockedPuzzle].title, false);
					dialog.newLine();
					dialog.addText(text57, false);
					DialogBox.resetScroll();
					dialog.setColor(9895697);
				}
				break;
			case 3:
				if (text47 == null) {
					text47 = loadText(47);
				}
				if (text59 == null) {
					text59 = loadText(59);
				}
				if (text61 == null) {
					text61 = loadText(61);
				}
				if (dialog == null) {
					dialog = new DialogBox(font, 20, 10, screenWidth - 40, (screenHeight >> 1) - 10, 1, true);
					dialog.addText(text47, false);
					dialog.newLine();
					dialog.addText(text59, false);
					dialog.newLine();
					dialog.addText(text61, false);
					dialog.newLine();
					dialog.addText(puzzles[unlockedPuzzle].title, false);
					DialogBox.resetScroll();
					dialog.setColor(14696701);
				}
				break;
			case 4:
				if (text47 == null) {
					text47 = loadText(47);
				}
				if (text60 == null) {
					text60 = loadText(60);
				}
				if (text61 == null) {
					text61 = loadText(61);
				}
				if (dialog == null) {
					dialog = new DialogBox(font, 20, 10, screenWidth - 40, (screenHeight >> 1) - 10, 1, true);
					dialog.addText(text47, false);
					dialog.newLine();
					dialog.addText(text60, false);
					dialog.newLine();
					dialog.addText(text61, false);
					dialog.newLine();
					dialog.addText(puzzles[unlockedPuzzle].title, false);
					DialogBox.resetScroll();
					dialog.setColor(14696701);
				}
				break;
			case 5:
				if (text47 == null) {
					text47 = loadText(47);
				}
				if (text62 == null) {
					text62 = loadText(62);
				}
				if (dialog == null) {
					dialog = new DialogBox(font, 20, 10, screenWidth - 40, (screenHeight >> 1) - 10, 1, true);
					dialog.addText(text47, false);
					dialog.newLine();
					dialog.addText(text62, false);
					DialogBox.resetScroll();
					dialog.setColor(16375552);
				}
				break;
			case 6:
				if (text58 == null) {
					text58 = loadText(58);
				}
				if (dialog == null) {
					dialog = new DialogBox(font, 20, 10, screenWidth - 40, (screenHeight >> 1) - 10, 1, true);
					dialog.addText(text58, false);
					DialogBox.resetScroll();
					dialog.setColor(15996672);
				}
				break;
			default:
				break;
		}
		if ((key & 0x1002) > 0) {
			if (dialog != null) {
				dialog.scroll(1);
				return;
			}
		} else if ((key & 0x2080) > 0 && dialog != null) {
			dialog.scroll(0);
		}
	}

	/**
	 * Random-level result: a 0x4010 press goes back to screen 9 for a new random level.
	 */
	private void updateQuickResult() {
		if ((readInputEdge() & 0x4010) > 0) {
			setScreen(9, true);
		}
	}

	/**
	 * Pair result. After the first level the target is swapped once for the next level while the
	 * player's pieces stay hidden; a 0x4010 press then puts the pieces back in the tray, and play
	 * goes on with the second level and the same clock. After the second level both levels are
	 * saved once.
	 */
	private void updateChallengeResult() {
		if (levelComplete) {
			if (advanceToNext) {
				advanceToNext = false;
				Resources.releaseImages(true, false, false);
				// The second level of the pair is the current level + 1, e.g. level 5 is followed
				// by 6.
				requestedLevel = targetBoard.level + 1;
				targetBoard = loadBoard(currentPuzzleIndex, requestedLevel, false);
				for (int i = 0; i < targetBoard.pieces.length; i++) {
					targetBoard.pieces[i].x = targetBoard.pieces[i].x + Layout.origin[0];
					targetBoard.pieces[i].y = targetBoard.pieces[i].y + Layout.origin[1];
				}
				System.gc();
				Resources.loadImages(false, false, true);
				// The player's pieces stay hidden until the 0x4010 press below resets them.
				board.setState(2);
				hoverPiece = -1;
				heldPiece = -1;
			}
			if ((readInputEdge() & 0x4010) > 0) {
				TextFont.clearCache(1);
				Resources.releaseImages(false, false, true);
				Resources.loadImages(true, false, false);
				System.gc();
				board.setState(0);
				for (int i = 0; i < board.pieces.length; i++) {
					setupPiece(board, i);
					board.pieces[i].saveHome();
				}
				setSubState(1);
				// solved is cleared after setSubState(1) so the next updatePlay does not treat the
				// new level as already solved.
				board.solved = false;
				hintBar.setMode(0);
			}
			return;
		}
		if (retryMode) {
			if (savePending) {
				savePending = false;
				// Both levels of the pair are marked and written, board.level and board.level + 1,
				// since board keeps the first level's number.
				puzzles[currentPuzzleIndex].markSolved(board.level);
				saveLevelProgress(currentPuzzleIndex, board.level);
				puzzles[currentPuzzleIndex].markSolved(board.level + 1);
				saveLevelProgress(currentPuzzleIndex, board.level + 1);
			}
			int key = readInput();
			handleResultKeys(key);
			if (unlockMessage != -1) {
				updateUnlockDialog(key);
			}
		}
	}

	/**
	 * Result keys. With no message, a 0x4010 press saves the level in subMode 1 (pairs save in
	 * updateChallengeResult), then checks unlocks: a new message keeps this screen with the hint
	 * bar in mode 7, otherwise the level browser opens. With a message, the soft keys close it
	 * towards the menu or the level browser.
	 */
	private void handleResultKeys(int key) {
		if (unlockMessage == -1) {
			if ((key & 0x4010) > 0) {
				if (subMode == 1) {
					saveLevelProgress(currentPuzzleIndex, board.level);
				}
				unlockMessage = checkUnlocks(true);
				if (unlockMessage != -1) {
					hintBar.setMode(7);
					hintBar.setStyle(1);
					return;
				}
				setScreen(8, true);
				return;
			}
		} else {
			switch (unlockMessage) {
				case 1:
					if ((key & 0x10000) > 0) {
						clearUnlockTexts();
						setScreen(5, true);
						return;
					}
					if ((key & 0x8000) > 0) {
						// Moves on to the next puzzle index; if that puzzle is locked,
						// nextPuzzleIndex switches the message to 6 and the screen stays.
						currentPuzzleIndex = nextPuzzleIndex();
						if (unlockMessage != 6) {
							clearUnlockTexts();
							setScreen(8, true);
							return;
						}
					}
					break;
				case 2:
					if ((key & 0x10000) > 0) {
						currentPuzzleIndex = unlockedPuzzle;
						clearUnlockTexts();
						setScreen(8, true);
						return;
					}
					if ((key & 0x8000) > 0) {
						clearUnlockTexts();
						setScreen(8, true);
						return;
					}
					break;
				case 3:
					if ((key & 0x10000) > 0) {
						clearUnlockTexts();
						setScreen(5, true);
						return;
					}
					break;
				case 4:
					if ((key & 0x10000) > 0) {
						clearUnlockTexts();
						setScreen(5, true);
						return;
					}
					break;
				case 5:
					if ((key & 0x10000) > 0) {
						clearUnlockTexts();
						setScreen(5, true);
					}
					break;
				case 6:
					if ((key & 0x10000) > 0) {
						clearUnlockTexts();
						setScreen(5, true);
						return;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Level browser input on screen 8. Moving to another entry sets requestedLevel and clears
	 * targetBoard, so the next frame loads that level at the top of this method.
	 */
	private void updateLevelPick() {
		if (targetBoard == null) {
			targetBoard = loadBoard(currentPuzzleIndex, requestedLevel, false);
			for (int i = 0; i < targetBoard.pieces.length; i++) {
				targetBoard.pieces[i].x = targetBoard.pieces[i].x + Layout.origin[0];
				targetBoard.pieces[i].y = targetBoard.pieces[i].y + Layout.origin[1];
			}
		}
		int key = readInputEdge();
		if ((key & 0x408) > 0) {
			// Left steps back one level in subMode 1 and one pair (two levels) in subMode 2, and
			// only from above level 1.
			if (subMode == 1) {
				if (targetBoard.level > 1) {
					requestedLevel = targetBoard.level - 1;
					targetBoard = null;
					return;
				}
			} else if (subMode == 2 && targetBoard.level > 1) {
				requestedLevel = targetBoard.level - 2;
				targetBoard = null;
				return;
			}
		} else if ((key & 0x820) > 0) {
			// Right stops at the last level; in pairs, the entry number (level >> 1) + 1 must stay
			// below levelCount.
			if (subMode == 1) {
				if (targetBoard.level < puzzles[currentPuzzleIndex].levelCount()) {
					requestedLevel = targetBoard.level + 1;
					targetBoard = null;
					return;
				}
			} else if (subMode == 2 && (targetBoard.level >> 1) + 1 < puzzles[currentPuzzleIndex].levelCount()) {
				requestedLevel = targetBoard.level + 2;
				targetBoard = null;
				return;
			}
		} else if ((key & 0x2080) > 0) {
			// 0x2080 jumps back a page of ten levels through MathUtil.pageStart, or to level 1
			// from within the first ten.
			if (subMode == 1 && targetBoard.level > 1) {
				if (targetBoard.level > 10) {
					requestedLevel = MathUtil.pageStart(targetBoard.level - 1);
				} else {
					requestedLevel = 1;
				}
				targetBoard = null;
				return;
			}
		} else if ((key & 0x1002) > 0) {
			// 0x1002 jumps forward ten levels, or to the last level when fewer than ten remain.
			if (subMode == 1 && targetBoard.level < puzzles[currentPuzzleIndex].levelCount()) {
				if (targetBoard.level + 10 < puzzles[currentPuzzleIndex].levelCount()) {
					requestedLevel = MathUtil.pageStart(targetBoard.level + 10);
				} else {
					requestedLevel = puzzles[currentPuzzleIndex].levelCount();
				}
				targetBoard = null;
				return;
			}
		} else if ((key & 0x4010) > 0) {
			// A 0x4010 press on an available, unsolved level sets the target to state 0.
			if (puzzles[currentPuzzleIndex].isAvailable(targetBoard.level) && !targetBoard.solved) {
				targetBoard.setState(0);
				return;
			}
		} else if ((key & 0x10000) > 0) {
			setScreen(5, true);
			if (subMode == 1) {
				setMenu(5);
				return;
			}
			if (subMode == 2) {
				setMenu(4);
				return;
			}
		} else if ((key & 0x8000) > 0) {
			// Key code 6 starts the level: subMode 1 goes through the wheel screen 11 first, the
			// other modes go straight into play.
			targetBoard.setState(1);
			if (subMode == 1) {
				setScreen(11, true);
				return;
			}
			setScreen(10, true);
		}
	}

	/**
	 * Random-level screen 9: a level is drawn when none is loaded, a 0x4010 press rerolls a
	 * different one, back returns to the menu, and key code 6 starts play.
	 */
	private void updateQuickLevel() {
		if (targetBoard == null) {
			requestedLevel = pickRandomPuzzle(lastRandomLevel);
			targetBoard = loadBoard(currentPuzzleIndex, requestedLevel, false);
			for (int i = 0; i < targetBoard.pieces.length; i++) {
				targetBoard.pieces[i].x = targetBoard.pieces[i].x + Layout.origin[0];
				targetBoard.pieces[i].y = targetBoard.pieces[i].y + Layout.origin[1];
			}
		}
		int key = readInputEdge();
		if ((key & 0x4010) > 0) {
			lastRandomLevel = targetBoard.level;
			targetBoard = null;
			return;
		}
		if ((key & 0x10000) > 0) {
			setMenu(1);
			setScreen(5, true);
			return;
		}
		if ((key & 0x8000) > 0) {
			setScreen(10, true);
		}
	}

	/**
	 * Language menu shown on first start: choosing a language reloads the common texts in it and
	 * moves on to screen 3.
	 */
	private void updateLanguageMenu() {
		if (menuType == -1) {
			setMenu(0);
		}
		int key = readInputEdge();
		if ((key & 0x1002) > 0) {
			moveMenuSelection(0);
			return;
		}
		if ((key & 0x2080) > 0) {
			moveMenuSelection(1);
			return;
		}
		if ((key & 0xc010) > 0) {
			selectLanguage();
			loadCommonTexts(screenState, true);
			refreshMenuTexts();
			setScreen(3, true);
		}
	}

	/**
	 * Screen 3: key code 6 turns sound on and code 7 turns it off, each closing the dialog; the
	 * screen moves on only when isDialogShown turns false, which drawDialog does at the end of the
	 * closing animation.
	 */
	private void updateSoundQuestion() {
		int key = readInputEdge();
		if ((key & 0x8000) > 0) {
			soundOn = true;
			closeDialog();
		} else if ((key & 0x10000) > 0) {
			soundOn = false;
			closeDialog();
		}
		if (!isDialogShown()) {
			setScreen(4, true);
		}
	}

	private void updateTitleScreen() {
		if ((readInputEdge() & 0x4010) > 0) {
			setScreen(5, true);
		}
	}

	/**
	 * Menu screen 5 input. While a dialog is shown, keys only confirm or close it; otherwise up
	 * and down move the selection, back goes to the parent menu, and the 0xc010 keys pass to the
	 * current menu's handler.
	 */
	private void updateMenuScreen() {
		if (menuType == -1) {
			setMenu(1);
		}
		if (puzzlesDirty) {
			loadPuzzles();
		}
		int key = readInputEdge();
		if (isDialogShown()) {
			if ((key & 0xc010) > 0) {
				if (dialogType == 1) {
					// Confirming a reset zeroes the stored progress, resets every puzzle and locks
					// all puzzles except 0 and 1.
					resetSavedPuzzles();
					for (int i = 0; i < puzzles.length; i++) {
						puzzles[i].reset();
						if (i > 1) {
							puzzles[i].lock();
						}
					}
				} else if (dialogType == 2) {
					setScreen(12, true);
				}
				closeDialog();
				return;
			}
			if ((key & 0x10000) > 0) {
				closeDialog();
			}
			return;
		}
		if ((key & 0x1002) > 0) {
			moveMenuSelection(0);
			return;
		}
		if ((key & 0x2080) > 0) {
			moveMenuSelection(1);
			return;
		}
		// Back: the options, about and puzzle menus return to the main menu, the language menu
		// returns to options, and the puzzle list returns to the puzzle menu.
		if ((key & 0x10000) > 0) {
			if (menuType == 2 || menuType == 3 || menuType == 4) {
				setMenu(1);
				return;
			}
			if (menuType == 0) {
				setMenu(2);
				return;
			}
			if (menuType == 5) {
				setMenu(4);
				return;
			}
		} else if ((key & 0xc010) > 0) {
			switch (menuType) {
				case 0:
					selectLanguage();
					loadCommonTexts(screenState, true);
					setMenu(2);
					return;
				case 1:
					selectMainMenuItem();
					return;
				case 2:
					selectOptionsItem();
					return;
				case 3:
					selectAboutPage();
					return;
				case 4:
					selectPuzzleItem();
					return;
				case 5:
					selectPuzzleItem();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reads one text by index from texts_<language>.txt, resolved relative to this class by
	 * Class.getResourceAsStream, e.g. texts_DE.txt for id 1. The whole file is loaded through
	 * TextFile on every call, so callers keep results in the text fields, and languageIndex must
	 * already be 0 to 5.
	 */
	private String loadText(int index) {
		String name = "texts";
		switch (languageIds[languageIndex]) {
			case 0:
				name = name + "_EN";
				break;
			case 1:
				name = name + "_DE";
				break;
			case 2:
				name = name + "_ES";
				break;
			case 3:
				name = name + "_FR";
				break;
			case 4:
				name = name + "_IT";
				break;
			case 5:
				name = name + "_PT";
				break;
			default:
				break;
		}
		String path = name + ".txt";
		InputStream in = getClass().getResourceAsStream(path);
		TextFile file = new TextFile();
		file.load(in, in, 500, 101);
		return file.get(index);
	}

	// Text that blinks: shown for a second, hidden for half a second
	private static void drawTimedText(Graphics g, String text, int x, int y, int anchor) {
		// The restart of menuTimer below happens during paint, and it also moves every other timer
		// that reads menuTimer, such as updateBlink on page 2.
		if (System.currentTimeMillis() - menuTimer < 1000L) {
			font.drawText(g, text, x, y, anchor);
			return;
		}
		if (System.currentTimeMillis() - menuTimer > 1500L) {
			menuTimer = System.currentTimeMillis();
		}
	}

	/**
	 * The same blink cycle as drawTimedText, for wrapped text.
	 */
	private static void drawTimedTextBox(Graphics g, String text, int x, int y, int anchor, int wrap, int spacing) {
		if (System.currentTimeMillis() - menuTimer < 1000L) {
			font.drawText(g, text, x, y, anchor, wrap, spacing);
			return;
		}
		if (System.currentTimeMillis() - menuTimer > 1500L) {
			menuTimer = System.currentTimeMillis();
		}
	}

	/**
	 * Lets other code request a text style; updateLoadingScreen applies it during the next loading
	 * state.
	 */
	public static void queueTextStyle(byte style) {
		styleChangePending = true;
		pendingStyle = style;
	}

	/**
	 * Opens a menu: loads the texts its labels need, resets the selection and scroll to the top,
	 * then builds the items and labels. The texts must load first, because getMenuText reads the
	 * fields.
	 */
	private void setMenu(int type) {
		menuType = type;
		switch (menuType) {
			case 0:
				text0 = loadText(0);
				text1 = loadText(1);
				text2 = loadText(2);
				text4 = loadText(4);
				text3 = loadText(3);
				text5 = loadText(5);
				setMenuStyle(0);
				break;
			case 1:
				text6 = loadText(6);
				text7 = loadText(7);
				text8 = loadText(8);
				text9 = loadText(9);
				text11 = loadText(11);
				text10 = loadText(10);
				text85 = loadText(85);
				setMenuStyle(0);
				break;
			case 2:
				text12 = loadText(12);
				text13 = loadText(13);
				text14 = loadText(14);
				text15 = loadText(15);
				text16 = loadText(16);
				text84 = loadText(84);
				setMenuStyle(0);
				break;
			case 3:
				text17 = loadText(17);
				text19 = loadText(19);
				text20 = loadText(20);
				text18 = loadText(18);
				setMenuStyle(0);
				break;
			case 4:
				text30 = loadText(30);
				text31 = loadText(31);
				setMenuStyle(1);
				break;
			case 5:
				text32 = loadText(32);
				text33 = loadText(33);
				text34 = loadText(34);
				text37 = loadText(37);
				text38 = loadText(38);
				text39 = loadText(39);
				text41 = loadText(41);
				text35 = loadText(35);
				text40 = loadText(40);
				text36 = loadText(36);
				setMenuStyle(1);
				break;
			case 6:
				text49 = loadText(49);
				text50 = loadText(50);
				text8 = loadText(8);
				text51 = loadText(51);
				text53 = loadText(53);
				text11 = loadText(11);
				text85 = loadText(85);
				setMenuStyle(0);
				break;
			case 7:
				text12 = loadText(12);
				text13 = loadText(13);
				text14 = loadText(14);
				setMenuStyle(0);
				break;
			default:
				break;
		}
		selectedMenuItem = 0;
		menuScrollOffset = 0;
		// getMenuItems also sets visibleMenuCount for the new menu.
		menuItems = getMenuItems(menuType);
		menuTexts = new String[menuItems.length];
		for (int i = 0; i < menuItems.length; i++) {
			menuTexts[i] = getMenuText(menuItems[i]);
		}
	}

	/**
	 * Rebuilds the labels after a toggle so the state shown beside it changes; selection and
	 * scroll are kept.
	 */
	private void refreshMenuTexts() {
		menuTexts = new String[menuItems.length];
		for (int i = 0; i < menuItems.length; i++) {
			menuTexts[i] = getMenuText(menuItems[i]);
		}
	}

	/**
	 * Moves the selection up (0) or down (1) with wrap-around, scrolling only when some rows are
	 * hidden. With 10 items and 7 visible, moving down from item 6 to 7 scrolls to offset 1, down
	 * from 9 wraps to 0 with offset 0, and up from 0 wraps to 9 with offset 3.
	 */
	private static void moveMenuSelection(int direction) {
		boolean scrolling = false;
		if (visibleMenuCount < menuItems.length) {
			scrolling = true;
		}
		if (direction == 0) {
			if (scrolling && menuScrollOffset > 0 && selectedMenuItem == menuScrollOffset) {
				menuScrollOffset--;
			}
			selectedMenuItem--;
			if (selectedMenuItem < 0) {
				selectedMenuItem = menuItems.length - 1;
				if (scrolling) {
					menuScrollOffset = menuItems.length - visibleMenuCount;
					return;
				}
				menuScrollOffset = 0;
				return;
			}
		} else if (direction == 1) {
			selectedMenuItem++;
			if (scrolling && selectedMenuItem >= visibleMenuCount && menuScrollOffset + visibleMenuCount < menuItems.length) {
				menuScrollOffset++;
			}
			if (selectedMenuItem >= menuItems.length) {
				selectedMenuItem = 0;
				menuScrollOffset = 0;
			}
		}
	}

	/**
	 * Returns the item ids for a menu and sets visibleMenuCount: visible 0 shows every row, and a
	 * smaller positive count shows that many rows and scrolls.
	 */
	private static int[] getMenuItems(int type) {
		int[] items = null;
		int visible = 0;
		switch (type) {
			case 0: {
				// Language ids 0 to 5 map to items 10 to 15, whose labels are text0 to text5.
				int[] languages = new int[languageIds.length];
				for (int i = 0; i < languageIds.length; i++) {
					switch (languageIds[i]) {
						case 0:
							languages[i] = 10;
							break;
						case 1:
							languages[i] = 11;
							break;
						case 2:
							languages[i] = 12;
							break;
						case 3:
							languages[i] = 13;
							break;
						case 4:
							languages[i] = 14;
							break;
						case 5:
							languages[i] = 15;
							break;
						default:
							break;
					}
				}
				items = languages;
				visible = 0;
				break;
			}
			case 1:
				items = new int[]{16, 17, 18, 19, 20, 21};
				visible = 0;
				break;
			case 2:
				// The language entry 24 is offered only when there is more than one language.
				if (languageIds.length > 1) {
					items = new int[]{22, 23, 26, 24, 25};
				} else {
					items = new int[]{22, 23, 26, 25};
				}
				visible = 0;
				break;
			case 3:
				items = new int[]{27, 28, 29, 30};
				visible = 0;
				break;
			case 4:
				items = new int[]{31, 32};
				visible = 0;
				break;
			case 5:
				items = new int[]{33, 34, 35, 36, 37, 38, 39, 40, 41, 42};
				visible = 7;
				break;
			case 6:
				items = new int[]{43, 44, 18, 45, 46, 21};
				visible = 0;
				break;
			case 7:
				items = new int[]{22, 23, 26};
				visible = 0;
				break;
			default:
				break;
		}
		if (visible == 0) {
			visibleMenuCount = items.length;
		} else if (visible < items.length && visible > 0) {
			visibleMenuCount = visible;
		} else {
			visibleMenuCount = items.length;
		}
		return items;
	}

	/**
	 * Label of a menu item. Toggles join their name with an on or off text, puzzle rows add
	 * solved/total once unlocked, the last two puzzles show "???" while locked, and an unknown id
	 * gives a fixed error label.
	 */
	private static String getMenuText(int item) {
		switch (item) {
			case 10:
				return text0;
			case 11:
				return text1;
			case 12:
				return text2;
			case 13:
				return text3;
			case 14:
				return text4;
			case 15:
				return text5;
			case 16:
				return text6;
			case 17:
				return text7;
			case 18:
				return text8;
			case 19:
				return text9;
			case 20:
				return text10;
			case 21:
				return text11;
			case 22:
				if (soundOn) {
					return text12 + ":  " + text22;
				}
				return text12 + ":  " + text23;
			case 23:
				if (vibrationOn) {
					return text13 + ":  " + text22;
				}
				return text13 + ":  " + text23;
			case 24:
				return text15;
			case 25:
				return text16;
			case 26:
				if (hintOn) {
					return text14 + ":  " + text24;
				}
				return text14 + ":  " + text25;
			case 27:
				return text17;
			case 28:
				return text18;
			case 29:
				return text19;
			case 30:
				return text20;
			case 31:
				return text30 + "\\n" + percentText(totalPercent());
			case 32:
				return text31 + "\\n" + percentText(puzzlePercent(10));
			case 33: {
				String s = text32;
				if (!puzzles[0].locked) {
					s = s + " " + progressText(puzzles[0].solvedCount(), puzzles[0].levelCount());
				}
				return s;
			}
			case 34: {
				String s = text33;
				if (!puzzles[1].locked) {
					s = s + " " + progressText(puzzles[1].solvedCount(), puzzles[1].levelCount());
				}
				return s;
			}
			case 35: {
				String s = text34;
				if (!puzzles[2].locked) {
					s = s + " " + progressText(puzzles[2].solvedCount(), puzzles[2].levelCount());
				}
				return s;
			}
			case 36: {
				String s = text35;
				if (!puzzles[3].locked) {
					s = s + " " + progressText(puzzles[3].solvedCount(), puzzles[3].levelCount());
				}
				return s;
			}
			case 37: {
				String s = text36;
				if (!puzzles[4].locked) {
					s = s + " " + progressText(puzzles[4].solvedCount(), puzzles[4].levelCount());
				}
				return s;
			}
			case 38: {
				String s = text37;
				if (!puzzles[5].locked) {
					s = s + " " + progressText(puzzles[5].solvedCount(), puzzles[5].levelCount());
				}
				return s;
			}
			case 39: {
				String s = text38;
				if (!puzzles[6].locked) {
					s = s + " " + progressText(puzzles[6].solvedCount(), puzzles[6].levelCount());
				}
				return s;
			}
			case 40: {
				String s = text39;
				if (!puzzles[7].locked) {
					s = s + " " + progressText(puzzles[7].solvedCount(), puzzles[7].levelCount());
				}
				return s;
			}
			case 41:
				if (!puzzles[8].locked) {
					return text40 + " " + progressText(puzzles[8].solvedCount(), puzzles[8].levelCount());
				}
				return "???";
			case 42:
				if (!puzzles[9].locked) {
					return text41 + " " + progressText(puzzles[9].solvedCount(), puzzles[9].levelCount());
				}
				return "???";
			case 43:
				return text49;
			case 44:
				return text50;
			case 45:
				return text51;
			case 46:
				return text53;
			default:
				return "ERROR MENU STRING";
		}
	}

	/**
	 * Draws the soft-key labels in the bottom corners. When a label is wider than its key image,
	 * the image is centred under the text; otherwise the text is centred on the image. A null
	 * label draws nothing on that side.
	 */
	private static void drawFooter(Graphics g, String left, String right) {
		Image leftImg = leftSoftImage;
		Image rightImg = rightSoftImage;
		if (left != null) {
			if (!left.equals(lastLeftText)) {
				lastLeftText = left;
				lastLeftTextWidth = font.textWidth(left);
			}
			if (leftImg != null) {
				if (leftImg.getWidth() < lastLeftTextWidth) {
					drawImage(g, leftImg, 2 + (lastLeftTextWidth >> 1) - (leftImg.getWidth() >> 1), screenHeight - leftImg.getHeight(), 0);
					font.drawText(g, left, 2, screenHeight - (2 + TextFont.lineHeight()), 0);
				} else {
					drawImage(g, leftImg, 2, screenHeight - leftImg.getHeight(), 0);
					font.drawText(g, left, 2 + (leftImg.getWidth() >> 1), screenHeight - (2 + TextFont.lineHeight()), 1);
				}
			} else {
				font.drawText(g, left, 2, screenHeight - (2 + TextFont.lineHeight()), 0);
			}
		}
		if (right != null) {
			if (!right.equals(lastRightText)) {
				lastRightText = right;
				lastRightTextWidth = font.textWidth(right);
			}
			if (rightImg != null) {
				if (rightImg.getWidth() < lastRightTextWidth) {
					drawImage(g, rightImg, screenWidth - 2 - (lastRightTextWidth >> 1) - (rightImg.getWidth() >> 1), screenHeight - rightImg.getHeight(), 0);
					font.drawText(g, right, screenWidth - 2, screenHeight - (2 + TextFont.lineHeight()), 2);
					return;
				}
				drawImage(g, rightImg, screenWidth - 2 - rightImg.getWidth(), screenHeight - rightImg.getHeight(), 0);
				font.drawText(g, right, screenWidth - 2 - (rightImg.getWidth() >> 1), screenHeight - (2 + TextFont.lineHeight()), 1);
				return;
			}
			font.drawText(g, right, screenWidth - 2, screenHeight - (2 + TextFont.lineHeight()), 2);
		}
	}

	/**
	 * Draws a one-pixel border by filling the whole rectangle in the border colour and then the
	 * inside in the fill colour; the shadow is the same rectangle moved 2 pixels down and right.
	 */
	private static void drawBox(Graphics g, int borderColor, int fillColor, int x, int y, int w, int h, boolean shadow) {
		if (shadow) {
			g.setColor(7240587);
			g.fillRect(x + 2, y + 2, w, h);
		}
		g.setColor(borderColor);
		g.fillRect(x, y, w, h);
		g.setColor(fillColor);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
	}

	private static void drawRoundBox(Graphics g, int borderColor, int fillColor, int x, int y, int w, int h, boolean shadow) {
		if (shadow) {
			g.setColor(7240587);
			g.fillRoundRect(x + 2, y + 2, w, h, 5, 5);
		}
		g.setColor(borderColor);
		g.fillRoundRect(x, y, w, h, 5, 5);
		g.setColor(fillColor);
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 5);
	}

	/**
	 * Frame 4 grows the dialog and frame 5 shrinks it, chosen from dialogOpen.
	 */
	private static int dialogFrame() {
		if (dialogOpen) {
			return 4;
		}
		return 5;
	}

	/**
	 * Opens a dialog of the given type. The text is measured at a wrap width of 196, the 200-pixel
	 * box minus the 4 pixels drawDialog leaves, plus half a line or two lines of room.
	 */
	public static void showDialog(int type) {
		dialogType = type;
		switch (type) {
			case 0:
				dialogText = text21;
				dialogHeight = font.textHeight(dialogText, 196, 0) + (TextFont.lineHeight() >> 1);
				break;
			case 1:
				dialogText = text84;
				dialogHeight = font.textHeight(dialogText, 196, 0) + (TextFont.lineHeight() << 1);
				break;
			case 2:
				dialogText = text85;
				dialogHeight = font.textHeight(dialogText, 196, 0) + (TextFont.lineHeight() << 1);
				break;
			default:
				break;
		}
		dialogShown = true;
		dialogOpen = true;
	}

	/**
	 * Only starts the closing animation; drawDialog clears dialogShown, dialogText and dialogType
	 * when it ends.
	 */
	private static void closeDialog() {
		dialogOpen = false;
	}

	private static boolean isDialogShown() {
		return dialogShown;
	}

	// Grows the dialog open (frame 4) or shrinks it closed (frame 5)
	private void drawDialog(Graphics g, int borderColor, int fillColor, int x, int y, int w, int h, boolean shadow, int frame, String left, String right) {
		// Growing adds 6 pixels per frame while the height is at most h, so it can end up to 6
		// above h, e.g. h 60 stops at 66; shrinking removes 8 per frame and clears the dialog at 2
		// or less.
		if (frame == 4 && dialogAnim <= h) {
			dialogAnim += 6;
			dialogShown = true;
		} else if (frame == 5) {
			dialogAnim -= 8;
			if (dialogAnim <= 2) {
				dialogShown = false;
				dialogText = null;
				dialogType = -1;
				return;
			}
		}
		// The box stays vertically centred on y + h / 2 while its height changes.
		drawRoundBox(g, borderColor, fillColor, x, y + (h >> 1) - (dialogAnim >> 1), w, dialogAnim, shadow);
		if (dialogAnim > 4) {
			// Clipping to the current box height reveals the text gradually during the animation.
			g.setClip(x, y + h / 2 - dialogAnim / 2, w, dialogAnim);
			font.drawText(g, dialogText, x + (w >> 1), y + (h >> 1) - (dialogAnim >> 1) + (TextFont.lineHeight() >> 1), 1, w - 4, 0);
			if (left != null) {
				font.drawText(g, left, x + 5, y + (h >> 1) + (dialogAnim >> 1) - TextFont.lineGap(), 0);
			}
			if (right != null) {
				font.drawText(g, right, x + w - 5, y + (h >> 1) + (dialogAnim >> 1) - TextFont.lineGap(), 2);
			}
		}
		g.setClip(0, 0, screenWidth, screenWidth);
	}

	/**
	 * Builds the 11 puzzles the first time it runs. The first byte of each file is its level
	 * count, titles are texts 32 to 41 for puzzles 0 to 9 and text 31 for puzzle 10, and each
	 * puzzle's solved levels come from the store; every call then applies the silent unlock rules.
	 */
	private void loadPuzzles() {
		if (puzzles == null) {
			puzzles = new Puzzle[11];
			int textIndex = 32;
			for (int i = 0; i < 11; i++) {
				byte levels = 0;
				try {
					InputStream in = "".getClass().getResourceAsStream("/puzzles/" + i + ".bin");
					byte[] data = new byte[1];
					in.read(data);
					in.close();
					// If reading throws, levels stays 0 and the puzzle gets no levels.
					levels = data[0];
				} catch (IOException e) {
					e.printStackTrace();
				}
				String title;
				if (i == 10) {
					title = loadText(31);
				} else {
					title = loadText(textIndex);
				}
				int[] results = new int[levels];
				puzzles[i] = new Puzzle(i, title, levels, results);
				textIndex++;
				loadProgress(i);
			}
		}
		checkUnlocks(false);
		puzzlesDirty = false;
	}

	/**
	 * Rereads the titles after a language change, in the same order as loadPuzzles.
	 */
	private void reloadPuzzleTitles() {
		if (puzzles == null) {
			return;
		}
		int textIndex = 32;
		for (int i = 0; i < 11; i++) {
			String title;
			if (i == 10) {
				title = loadText(31);
			} else {
				title = loadText(textIndex);
			}
			puzzles[i].title = title;
			textIndex++;
		}
	}

	// Unlocks puzzles whose requirements are met; returns the message to show, or -1
	private static int checkUnlocks(boolean announce) {
		// Returns at the first announced unlock, so there is at most one message per call; without
		// announce it continues and applies every rule in one pass. Puzzles open at more than 60%,
		// e.g. 13 of 20 (65%) opens the next one while 12 of 20 (60%) does not.
		unlockedPuzzle = -1;
		// After play in puzzle 8 or 9 nothing else is checked: only both at 100% gives message 5.
		if (announce && (currentPuzzleIndex == 9 || currentPuzzleIndex == 8)) {
			pendingChoice = false;
			if (puzzlePercent(8) == 100 && puzzlePercent(9) == 100) {
				return 5;
			}
			return -1;
		}
		// Completing all of puzzles 0 to 7 opens puzzle 9 (message 3); completing puzzle 10 opens
		// puzzle 8 (message 4).
		if (totalPercent() == 100 && puzzles[9].locked) {
			pendingChoice = false;
			puzzles[9].unlock();
			if (announce) {
				unlockedPuzzle = 9;
				return 3;
			}
		}
		if (puzzlePercent(10) == 100 && puzzles[8].locked) {
			pendingChoice = false;
			puzzles[8].unlock();
			if (announce) {
				unlockedPuzzle = 8;
				return 4;
			}
		}
		if (announce && pendingChoice) {
			pendingChoice = false;
			return 1;
		}
		// Puzzles 10, 0 and 1 are always open, and this runs on every call that gets this far.
		puzzles[10].unlock();
		puzzles[0].unlock();
		puzzles[1].unlock();
		// Puzzle 2 needs both 0 and 1 above 60%; each later puzzle up to 7 needs only the one
		// before it.
		if (puzzlePercent(0) > 60 && puzzlePercent(1) > 60 && puzzles[2].locked) {
			puzzles[2].unlock();
			if (announce) {
				unlockedPuzzle = 2;
				return 2;
			}
		}
		if (puzzlePercent(2) > 60 && puzzles[3].locked) {
			puzzles[3].unlock();
			if (announce) {
				unlockedPuzzle = 3;
				return 2;
			}
		}
		if (puzzlePercent(3) > 60 && puzzles[4].locked) {
			puzzles[4].unlock();
			if (announce) {
				unlockedPuzzle = 4;
				return 2;
			}
		}
		if (puzzlePercent(4) > 60 && puzzles[5].locked) {
			puzzles[5].unlock();
			if (announce) {
				unlockedPuzzle = 5;
				return 2;
			}
		}
		if (puzzlePercent(5) > 60 && puzzles[6].locked) {
			puzzles[6].unlock();
			if (announce) {
				unlockedPuzzle = 6;
				return 2;
			}
		}
		if (puzzlePercent(6) > 60 && puzzles[7].locked) {
			puzzles[7].unlock();
			if (announce) {
				unlockedPuzzle = 7;
				return 2;
			}
		}
		return -1;
	}

	/**
	 * Returns the index after the current one; if that puzzle is locked it also switches the
	 * message to 6, dropping the box of message 1 so that message 6 builds its own, and the hint
	 * bar to mode 4.
	 */
	private static int nextPuzzleIndex() {
		int next = currentPuzzleIndex + 1;
		if (puzzles[next].locked) {
			clearDialog();
			unlockMessage = 6;
			hintBar.setMode(4);
			return next;
		}
		return next;
	}

	/**
	 * Integer percentage of solved levels, rounded down: 7 of 20 gives 35.
	 */
	private static int puzzlePercent(int index) {
		return puzzles[index].solvedLevels * 100 / puzzles[index].total;
	}

	/**
	 * Percentage over puzzles 0 to 7 together; any progress that rounds down to 0 is reported as
	 * 1, e.g. 1 of 150 levels.
	 */
	private static int totalPercent() {
		int total = 0;
		int solved = 0;
		for (int i = 0; i <= 7; i++) {
			total += puzzles[i].levelCount();
			solved += puzzles[i].solvedCount();
		}
		if (solved > 0 && solved * 100 / total == 0) {
			return 1;
		}
		return solved * 100 / total;
	}

	private static String percentText(int percent) {
		return "(" + percent + "%)";
	}

	private static String progressText(int solved, int total) {
		return "(" + solved + "/" + total + ")";
	}

	/**
	 * Reads one level of a puzzle file. Each level record is a '#' (35) followed by 21 bytes,
	 * three for each of seven pieces; the scan reads byte by byte up to the level-th '#', skipping
	 * 21 bytes after each earlier one. level must lie between 1 and the number of records, since
	 * the loop has no other exit.
	 */
	private static Board loadBoard(int puzzle, int level, boolean interactive) {
		Board result = null;
		int marks = 0;
		boolean found = false;
		try {
			InputStream in = "".getClass().getResourceAsStream("/puzzles/" + puzzle + ".bin");
			byte[] skip = new byte[21];
			// each level starts with a '#'
			while (!found) {
				if (in.read() == 35) {
					marks++;
				}
				// Example for level 3: the first '#' makes marks 1 and skips a record, the second
				// makes 2 and skips another, and the third makes 3 and stops with the stream at
				// that level's piece bytes.
				if (marks != 0 && marks != level) {
					in.read(skip);
					continue;
				}
				if (marks == level) {
					found = true;
				}
			}
			result = new Board(level, interactive, 1);
			for (int i = 0; i < 7; i++) {
				byte[] data = new byte[3];
				in.read(data);
				int[] values = new int[3];
				// Each piece is stored in the order value 2, value 0, value 1, and signs are
				// dropped by taking absolute values.
				values[2] = MathUtil.abs(data[0]);
				values[0] = MathUtil.abs(data[1]);
				values[1] = MathUtil.abs(data[2]);
				result.setPiece(i, values);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// prepare runs once all seven pieces are set, and only then is each piece refreshed.
		result.prepare();
		for (int i = 0; i < result.pieces.length; i++) {
			result.pieces[i].refresh();
		}
		// Marks the requested level as used.
		requestedLevel = -1;
		return result;
	}

	/**
	 * Draws a board's unplaced pieces. On the player's board the hovered or carried piece is
	 * skipped in the loop and drawn last, on top, the hovered one with its wobble offset; the drag
	 * panel is then drawn around the cursor.
	 */
	private static void drawBoardPieces(Graphics g, Board b) {
		int dx = 0;
		int dy = 0;
		for (int i = 0; i < 7; i++) {
			if (!b.pieces[i].placed && (!b.interactive || i != hoverPiece && i != heldPiece)) {
				dx = b.pieces[i].x;
				dy = b.pieces[i].y;
				drawImage(g, b.getPieceImage(i), dx, dy, 0);
			}
		}
		// A carried piece that is already placed is not drawn again, and the drag panel is skipped
		// for that frame.
		if (b.interactive && heldPiece != -1 && b.pieces[heldPiece].placed) {
			return;
		}
		if (b.interactive && hoverPiece != -1) {
			dx = b.pieces[hoverPiece].x + wobbleOffset[0];
			dy = b.pieces[hoverPiece].y + wobbleOffset[1];
		} else if (b.interactive && heldPiece != -1) {
			dx = b.pieces[heldPiece].x;
			dy = b.pieces[heldPiece].y;
		}
		if (b.interactive && (hoverPiece != -1 || heldPiece != -1)) {
			int index;
			if (hoverPiece != -1) {
				index = hoverPiece;
			} else {
				index = heldPiece;
			}
			drawImage(g, b.getPieceImage(index), dx, dy, 0);
		}
		if (dragPanel != null) {
			if (dragPanel.mode == 0) {
				dragPanel.draw(g, cursorPos[0] - 20, cursorPos[1] - 20);
				return;
			}
			if (dragPanel.mode == 1) {
				dragPanel.draw(g, cursorPos[0] - 25, cursorPos[1] - 25);
			}
		}
	}

	/**
	 * cond picks the image and turn: even values use image 2n and odd ones 2n + 1; 0 and 1 are
	 * untransformed, 2 and 3 use Sprite.TRANS_ROT90 (5), 4 and 5 TRANS_ROT180 (3), and 6 and 7
	 * TRANS_ROT270 (6). theme selects set A, B or C, and any other value leaves the image null.
	 */
	public static Image getPieceImage(int pieceNum, int cond, int theme) {
		Image img = null;
		switch (cond) {
			case 0:
				if (theme == 0) {
					img = pieceImagesA[pieceNum * 2];
					break;
				}
				if (theme == 1) {
					img = pieceImagesB[pieceNum * 2];
					break;
				}
				if (theme == 2) {
					img = pieceImagesC[pieceNum * 2];
				}
				break;
			case 1:
				if (theme == 0) {
					img = pieceImagesA[pieceNum * 2 + 1];
					break;
				}
				if (theme == 1) {
					img = pieceImagesB[pieceNum * 2 + 1];
					break;
				}
				if (theme == 2) {
					img = pieceImagesC[pieceNum * 2 + 1];
				}
				break;
			case 2:
				if (theme == 0) {
					img = transformImage(pieceImagesA[pieceNum * 2], Sprite.TRANS_ROT90);
					break;
				}
				if (theme == 1) {
					img = transformImage(pieceImagesB[pieceNum * 2], Sprite.TRANS_ROT90);
					break;
				}
				if (theme == 2) {
					img = transformImage(pieceImagesC[pieceNum * 2], Sprite.TRANS_ROT90);
				}
				break;
			case 3:
				if (theme == 0) {
					img = transformImage(pieceImagesA[pieceNum * 2 + 1], Sprite.TRANS_ROT90);
					break;
				}
				if (theme == 1) {
					img = transformImage(pieceImagesB[pieceNum * 2 + 1], Sprite.TRANS_ROT90);
					break;
				}
				if (theme == 2) {
					img = transformImage(pieceImagesC[pieceNum * 2 + 1], Sprite.TRANS_ROT90);
				}
				break;
			case 4:
				if (theme == 0) {
					img = transformImage(pieceImagesA[pieceNum * 2], Sprite.TRANS_ROT180);
					break;
				}
				if (theme == 1) {
					img = transformImage(pieceImagesB[pieceNum * 2], Sprite.TRANS_ROT180);
					break;
				}
				if (theme == 2) {
					img = transformImage(pieceImagesC[pieceNum * 2], Sprite.TRANS_ROT180);
				}
				break;
			case 5:
				if (theme == 0) {
					img = transformImage(pieceImagesA[pieceNum * 2 + 1], Sprite.TRANS_ROT180);
					break;
				}
				if (theme == 1) {
					img = transformImage(pieceImagesB[pieceNum * 2 + 1], Sprite.TRANS_ROT180);
					break;
				}
				if (theme == 2) {
					img = transformImage(pieceImagesC[pieceNum * 2 + 1], Sprite.TRANS_ROT180);
				}
				break;
			case 6:
				if (theme == 0) {
					img = transformImage(pieceImagesA[pieceNum * 2], Sprite.TRANS_ROT270);
					break;
				}
				if (theme == 1) {
					img = transformImage(pieceImagesB[pieceNum * 2], Sprite.TRANS_ROT270);
					break;
				}
				if (theme == 2) {
					img = transformImage(pieceImagesC[pieceNum * 2], Sprite.TRANS_ROT270);
				}
				break;
			case 7:
				if (theme == 0) {
					img = transformImage(pieceImagesA[pieceNum * 2 + 1], Sprite.TRANS_ROT270);
					break;
				}
				if (theme == 1) {
					img = transformImage(pieceImagesB[pieceNum * 2 + 1], Sprite.TRANS_ROT270);
					break;
				}
				if (theme == 2) {
					img = transformImage(pieceImagesC[pieceNum * 2 + 1], Sprite.TRANS_ROT270);
				}
				break;
			default:
				break;
		}
		// Piece 5 is also mirrored with TRANS_MIRROR (2) in the 180 and 270 degree cases.
		if (pieceNum == 5 && (cond == 4 || cond == 5 || cond == 6 || cond == 7)) {
			img = transformImage(img, Sprite.TRANS_MIRROR);
		}
		return img;
	}

	/**
	 * Makes a new transformed copy on every call, so callers that draw every frame create a new
	 * image each time.
	 */
	private static Image transformImage(Image i, int transform) {
		return Image.createImage(i, 0, 0, i.getWidth(), i.getHeight(), transform);
	}

	/**
	 * One record of three bytes: language index, hint flag and vibration flag; sound is not
	 * stored. Saving overwrites the first record or adds one, and loading when no record exists
	 * writes the current values as defaults.
	 */
	private static boolean saveOrLoadConfig(boolean save) {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			byte[] data = new byte[3];
			rs = RecordStore.openRecordStore("Tangram_Config", true);
			re = rs.enumerateRecords(null, null, false);
			if (save) {
				data[0] = (byte) languageIndex;
				data[1] = (byte) (hintOn ? 1 : 0);
				data[2] = (byte) (vibrationOn ? 1 : 0);
				if (re.hasNextElement()) {
					rs.setRecord(re.nextRecordId(), data, 0, data.length);
					return true;
				}
				rs.addRecord(data, 0, data.length);
				return true;
			}
			try {
				byte[] record = rs.getRecord(re.nextRecordId());
				languageIndex = record[0];
				hintOn = record[1] != 0;
				vibrationOn = record[2] != 0;
				return true;
			} catch (Exception e) {
				// nothing stored yet, write the defaults
				re.reset();
				// The store is closed and both references are nulled before the nested save opens
				// it again, so finally does not close it twice; the method then returns false even
				// though the defaults were written.
				if (re != null) {
					re.destroy();
					re = null;
				}
				if (rs != null) {
					try {
						rs.closeRecordStore();
					} catch (RecordStoreException ignore) {
					}
					rs = null;
				}
				saveOrLoadConfig(true);
			}
		} catch (RecordStoreException e) {
			return false;
		} finally {
			if (re != null) {
				re.destroy();
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ignore) {
				}
			}
			System.gc();
		}
		return false;
	}

	// One bit per level, eight levels per byte, highest bit first
	private static void loadProgress(int index) {
		// Record index + 1 holds puzzle index, since record ids start at 1. Example: level 10 is
		// bit 6 of byte 1, because level 1 is bit 7 of byte 0 and level 9 starts byte 1 at bit 7.
		boolean regen = false;
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			// Opened without create, so a missing store throws and leads to the rebuild below.
			rs = RecordStore.openRecordStore("Tangram_Gameplay", false);
			re = rs.enumerateRecords(null, null, false);
			byte[] data = rs.getRecord(index + 1);
			int mask = 7;
			int counter = 0;
			for (int m = 1; m <= puzzles[index].total; m++) {
				if ((data[counter] & 1 << mask) > 0) {
					puzzles[index].setSolvedLevel(m);
				}
				if (--mask < 0) {
					counter++;
					mask = 7;
				}
			}
		} catch (RecordStoreException ignore) {
			regen = true;
		} finally {
			if (re != null) {
				re.destroy();
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ignore) {
				}
			}
		}
		// Rebuild: deletes the existing records and adds one 16-byte zero record per puzzle, room
		// for 16 x 8 = 128 levels each; this puzzle's progress then stays empty for this run.
		if (regen) {
			try {
				rs = RecordStore.openRecordStore("Tangram_Gameplay", true);
				re = rs.enumerateRecords(null, null, false);
				re.reset();
				for (int i = rs.getNumRecords(); i > 0; i--) {
					rs.deleteRecord(i);
				}
				for (int i = 0; i < puzzles.length; i++) {
					byte[] save = new byte[16];
					rs.addRecord(save, 0, save.length);
				}
				if (re != null) {
					re.destroy();
				}
				if (rs != null) {
					try {
						rs.closeRecordStore();
						return;
					} catch (RecordStoreException ignore) {
					}
				}
				return;
			} catch (RecordStoreException ignore) {
				return;
			}
		}
	}

	/**
	 * Zeroes each puzzle's progress record, opening and closing the store once per puzzle.
	 */
	private static void resetSavedPuzzles() {
		for (int i = 0; i < puzzles.length; i++) {
			try {
				RecordStore rs = RecordStore.openRecordStore("Tangram_Gameplay", true);
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				re.reset();
				byte[] data = new byte[16];
				rs.setRecord(i + 1, data, 0, data.length);
				if (re != null) {
					re.destroy();
				}
				if (rs != null) {
					try {
						rs.closeRecordStore();
					} catch (RecordStoreException ignore) {
					}
				}
			} catch (RecordStoreException ignore) {
			}
		}
	}

	/**
	 * Sets the bit for level and keeps the other bits as read, walking the same byte and bit order
	 * as loadProgress; e.g. level 9 sets bit 7 of byte 1, value 128.
	 */
	private static void saveLevelProgress(int index, int level) {
		try {
			RecordStore rs = RecordStore.openRecordStore("Tangram_Gameplay", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			re.reset();
			byte[] data = rs.getRecord(index + 1);
			int mask = 7;
			int counter = 0;
			for (int m = 1; m <= level; m++) {
				if (level == m) {
					data[counter] |= 1 << mask;
				}
				if (--mask < 0) {
					counter++;
					mask = 7;
				}
			}
			rs.setRecord(index + 1, data, 0, data.length);
			if (re != null) {
				re.destroy();
			}
			if (rs == null) {
				return;
			}
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException ignore) {
				return;
			}
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Draws the board panel: the shadow image one pixel down and right unless shadowColor is -1,
	 * then the box image unless lineColor is -1. Both images are placed at Layout.origin, and x
	 * and y are used only by the fallback grid.
	 */
	private static void drawPanel(Graphics g, int lineColor, int shadowColor, int x, int y, int size, int w, int h) {
		if (shadowColor != -1) {
			drawImage(g, topImage, Layout.origin[0] + 1, Layout.origin[1] + 1, 0);
		}
		if (lineColor == -1) {
			return;
		}
		try {
			drawImage(g, boxImage, Layout.origin[0], Layout.origin[1], 0);
		} catch (Exception e) {
			// draw the grid by hand
			g.setColor(lineColor);
			// Fallback grid when drawing the box image throws: lines every size pixels, e.g. size
			// 5 over 220 pixels gives 45 lines each way, plus an inner frame half a cell in.
			for (int i = 0; i <= w; i += size) {
				g.drawLine(x + i, y, x + i, y + h);
			}
			for (int i = 0; i <= h; i += size) {
				g.drawLine(x, y + i, x + w, y + i);
			}
			if (size > 1) {
				g.drawRect(x + (size >> 1), y + (size >> 1), w - (size >> 1 << 1), h - (size >> 1 << 1));
			}
		}
	}

	/**
	 * Moves the cursor one step and takes the step back if the cursor would leave the area inside
	 * the 20-pixel margin. Steps are 2 pixels, or 4 with hints on; a long press gives one step of
	 * 6 or 9 and is then used up.
	 */
	private void moveCursor(int direction, boolean invertVertical, boolean invertHorizontal) {
		pieceMoved = true;
		hoverPiece = -1;
		int moveSpeed = hintOn ? 4 : 2;
		if (longPress) {
			moveSpeed = hintOn ? 9 : 6;
			longPress = false;
		}
		moveCursorAxis(direction, moveSpeed, invertVertical, invertHorizontal);
		// step back if the cursor left the screen
		if (!inBoard(cursorPos, cursorImages[cursorFrame].getWidth() >> 1, cursorImages[cursorFrame].getHeight() >> 1)) {
			// Undoes the move by applying the same step with both directions reversed.
			moveCursorAxis(direction, moveSpeed, !invertVertical, !invertHorizontal);
		}
	}

	/**
	 * Direction 0 is up (y decreases), 1 down, 2 left (x decreases) and 3 right; the invert flags
	 * reverse the vertical or the horizontal pair.
	 */
	private static void moveCursorAxis(int direction, int moveSpeed, boolean invertVertical, boolean invertHorizontal) {
		switch (direction) {
			case 0:
				if (!invertVertical) {
					cursorPos[1] -= moveSpeed;
				} else {
					cursorPos[1] += moveSpeed;
				}
				break;
			case 1:
				if (!invertVertical) {
					cursorPos[1] += moveSpeed;
				} else {
					cursorPos[1] -= moveSpeed;
				}
				break;
			case 2:
				if (!invertHorizontal) {
					cursorPos[0] -= moveSpeed;
				} else {
					cursorPos[0] += moveSpeed;
				}
				break;
			case 3:
				if (!invertHorizontal) {
					cursorPos[0] += moveSpeed;
				} else {
					cursorPos[0] -= moveSpeed;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the four slots; a distance of screenHeight (320) counts as too far to snap.
	 */
	private static void resetPieceSlots() {
		slotIndex = 0;
		slotPiece = new int[4];
		slotPos = new int[4][2];
		slotDist = new int[4];
		for (int i = 0; i < 4; i++) {
			slotPiece[i] = -1;
			slotPos[i][0] = -1;
			slotPos[i][1] = -1;
			slotDist[i] = screenHeight;
		}
	}

	/**
	 * Picks the first piece in index order that contains the cursor point, and shows cursor frame
	 * 2 over a piece or frame 0 otherwise.
	 */
	private void findPieceUnderCursor() {
		for (int i = 0; i < board.pieces.length && hoverPiece == -1; i++) {
			if (pieceContains(board.pieces[i], cursorPos)) {
				hoverPiece = i;
			}
		}
		if (hoverPiece != -1) {
			cursorFrame = 2;
			return;
		}
		cursorFrame = 0;
	}

	/**
	 * Refreshes every slot in one go, one call per slot, so all four cells are looked up at once.
	 */
	private void updateAllSlots() {
		for (int i = 0; i < slotPos.length; i++) {
			updateSlot();
		}
	}

	/**
	 * Refreshes one slot: takes cell slotIndex of the carried piece in screen coordinates, stores
	 * the nearest target snap point for it, and moves to the next cell, wrapping after the last
	 * one.
	 */
	private void updateSlot() {
		int[] curOffset = {board.pieces[heldPiece].getCells()[slotIndex][0], board.pieces[heldPiece].getCells()[slotIndex][1]};
		curOffset[0] += board.pieces[heldPiece].x;
		curOffset[1] += board.pieces[heldPiece].y;
		slotPos[slotIndex] = findNearestSlot(curOffset, slotIndex);
		slotIndex++;
		if (slotIndex >= board.pieces[heldPiece].getCells().length) {
			slotIndex = 0;
		}
	}

	/**
	 * Checks that shifting the carried piece back by shift puts every outline point inside some
	 * target piece and outside every other player piece, and that the piece overlaps no unlocked
	 * player piece where the pieces are now.
	 */
	private boolean wouldFit(int[] shift) {
		boolean fit = true;
		int[][] outline = board.pieces[heldPiece].outline;
		for (int j = 0; j < outline.length && fit; j++) {
			boolean inside = false;
			boolean blocked = false;
			int[] point = {outline[j][0], outline[j][1]};
			point[0] += board.pieces[heldPiece].x - shift[0];
			point[1] += board.pieces[heldPiece].y - shift[1];
			for (int k = 0; k < targetBoard.pieces.length; k++) {
				inside |= pieceContains(targetBoard.pieces[k], point); // inside the solution
				if (k != heldPiece) {
					blocked |= pieceContains(board.pieces[k], point); // but not on another piece
				}
			}
			fit = fit & inside & !blocked;
		}
		boolean overlap = false;
		for (int i = 0; i < board.pieces.length && !overlap; i++) {
			if (i != heldPiece && !board.pieces[i].locked) {
				overlap |= pieceOverlap(board.pieces[heldPiece], board.pieces[i]);
			}
		}
		return fit & !overlap;
	}

	/**
	 * Converts p to the piece's local coordinates and tests it against each shape from 1 to
	 * shapeCount with MathUtil.collides; true if any shape is hit.
	 */
	private static boolean pieceContains(Piece piece, int[] p) {
		int[] r = {p[0] - piece.x, p[1] - piece.y};
		boolean overlap = false;
		for (int i = 1; i <= piece.shapeCount; i++) {
			int[][] block = piece.getShape(i);
			if (MathUtil.collides(block[0], block[1], block[2], r) != 0) {
				overlap = true;
			}
		}
		return overlap;
	}

	/**
	 * True when any shape of one piece overlaps any shape of the other at their current positions;
	 * stops at the first overlap.
	 */
	private static boolean pieceOverlap(Piece piece1, Piece piece2) {
		boolean overlap = false;
		for (int i = 1; i <= piece1.shapeCount && !overlap; i++) {
			int[][] block1 = piece1.getShape(i);
			for (int j = 1; j <= piece2.shapeCount && !overlap; j++) {
				int[][] block2 = piece2.getShape(j);
				overlap |= MathUtil.overlaps(block1, piece1.getPosition(), block2, piece2.getPosition());
			}
		}
		return overlap;
	}

	/**
	 * Drop of the carried piece. If every cell is inside the 220x220 board and the piece snaps, it
	 * scores, triggers the page effect and plays the success feedback. If it is inside the board
	 * and overlaps no piece, it is let go, with a penalty only when it covers part of the target.
	 * Otherwise it is a miss with a penalty and stays carried, since the drag panel is not
	 * started.
	 */
	private boolean tryPlacePiece() {
		dropRequested = false;
		if (heldPiece == -1) {
			return false;
		}
		boolean fit = true;
		int[][] cells = board.pieces[heldPiece].getCells();
		for (int i = 0; i < cells.length; i++) {
			fit &= MathUtil.inRect(new int[]{cells[i][0] + board.pieces[heldPiece].getPosition()[0], cells[i][1] + board.pieces[heldPiece].getPosition()[1]},
					Layout.origin[0], Layout.origin[1], 220, 220);
		}
		if (fit && checkPieceFits()) {
			dragPanel.setMode(1);
			int placed = placeScore(true);
			// Page effects of a good placement: page 2 shows the target again, page 3 refills the
			// placement timer, and page 5 adds a sprite when points were scored.
			if (boardPage == 2) {
				updateBlink(true);
			} else if (boardPage == 3) {
				timeUnits = maxTimeUnits;
			} else if (boardPage == 5 && placed > 0) {
				BouncingSprite.increaseLevel();
			}
			if (!board.solved) {
				hintBar.setMode(2);
			}
			soundPlayer.play((byte) 4, false);
			vibrate(250);
			return true;
		}
		if (!hasOverlap() && fit) {
			dragPanel.setMode(1);
			if (clearOfTarget()) {
				hintBar.setMode(0);
			} else {
				placeScore(false);
				soundPlayer.play((byte) 5, false);
				vibrate(750);
				hintBar.setMode(0);
				hintBar.setStyle(2);
			}
			if (boardPage == 5) {
				BouncingSprite.decreaseLevel();
			}
			return true;
		}
		if (boardPage == 5) {
			BouncingSprite.decreaseLevel();
		}
		placeScore(false);
		hintBar.setMode(5);
		soundPlayer.play((byte) 5, false);
		vibrate(750);
		dropRequested = false;
		return false;
	}

	/**
	 * Starts carrying the hovered piece: it leaves the tray, the old slots are cleared, and it
	 * jumps so its grab point sits under the cursor.
	 */
	private void pickUpPiece() {
		cursorFrame = 1;
		heldPiece = hoverPiece;
		hoverPiece = -1;
		board.select(heldPiece);
		board.pieces[heldPiece].inStart = false;
		resetPieceSlots();
		updateHeldPiecePosition();
	}

	private void turnHeldPiece() {
		board.turn(heldPiece);
		updateHeldPiecePosition();
	}

	/**
	 * Keeps the grabbed point of the piece under the cursor: its top-left corner is the cursor
	 * minus grabOffset.
	 */
	private static void updateHeldPiecePosition() {
		board.pieces[heldPiece].x = cursorPos[0] - board.pieces[heldPiece].grabOffset[0];
		board.pieces[heldPiece].y = cursorPos[1] - board.pieces[heldPiece].grabOffset[1];
	}

	/**
	 * Overlap with any other player piece, locked or not.
	 */
	private boolean hasOverlap() {
		boolean overlap = false;
		for (int i = 0; i < board.pieces.length && !overlap; i++) {
			if (i != heldPiece) {
				overlap |= pieceOverlap(board.pieces[heldPiece], board.pieces[i]);
			}
		}
		return overlap;
	}

	/**
	 * True when the carried piece overlaps no target piece.
	 */
	private boolean clearOfTarget() {
		boolean clear = true;
		for (int i = 0; i < targetBoard.pieces.length && clear; i++) {
			clear &= !pieceOverlap(board.pieces[heldPiece], targetBoard.pieces[i]);
		}
		return clear;
	}

	// Snaps the held piece onto the solution when every cell lands on a snap point
	private boolean checkPieceFits() {
		// For each cell whose slot is within SnapLimits.values[0] + values[1], lastOffset is the
		// shift that puts that cell on its snap point; all cells are moved by that shift and
		// counted when they land exactly on a target snap point. Only when the count covers every
		// cell is the shift checked with wouldFit and applied.
		int[][] edges = board.pieces[heldPiece].getCells();
		int[] offset = board.pieces[heldPiece].getPosition();
		int length = edges.length;
		for (int i = 0; i < length && !board.pieces[heldPiece].locked; i++) {
			int count = 0;
			int[] lastOffset = new int[2];
			if (slotPiece[i] != -1 && slotDist[i] < SnapLimits.values[0] + SnapLimits.values[1]) {
				count = 0;
				// Example: a cell at (105, 203) with its snap point at (100, 200) gives lastOffset
				// (5, 3), so the piece later moves by (-5, -3).
				lastOffset[0] = offset[0] + edges[i][0] - (targetBoard.pieces[slotPiece[i]].x + slotPos[i][0]);
				lastOffset[1] = offset[1] + edges[i][1] - (targetBoard.pieces[slotPiece[i]].y + slotPos[i][1]);
				int[][] pEdges = new int[length][2];
				int[][] eEdges = new int[length][2];
				for (int j = 0; j < length; j++) {
					pEdges[j][0] = edges[j][0] + board.pieces[heldPiece].x - lastOffset[0];
					pEdges[j][1] = edges[j][1] + board.pieces[heldPiece].y - lastOffset[1];
				}
				for (int j = 0; j < targetBoard.pieces.length && count < edges.length; j++) {
					for (int k = 0; k < targetBoard.pieces[j].snapPoints.length; k++) {
						int[] target = {targetBoard.pieces[j].snapPoints[k][0], targetBoard.pieces[j].snapPoints[k][1]};
						target[0] += targetBoard.pieces[j].x;
						target[1] += targetBoard.pieces[j].y;
						for (int m = 0; m < length; m++) {
							// eEdges keeps the point each cell has matched, so the same cell is
							// not counted twice at one point.
							if (pEdges[m][0] == target[0] && pEdges[m][1] == target[1] && pEdges[m][0] != eEdges[m][0]
									&& pEdges[m][1] != eEdges[m][1]) {
								eEdges[m] = pEdges[m];
								count++;
							}
						}
					}
				}
			}
			if (count >= length) {
				if (!wouldFit(lastOffset)) {
					resetPieceSlots();
					return false;
				}
				// The piece and the cursor move by the same shift so the cursor stays on the same
				// point of the piece.
				board.pieces[heldPiece].x = board.pieces[heldPiece].x - lastOffset[0];
				board.pieces[heldPiece].y = board.pieces[heldPiece].y - lastOffset[1];
				board.commit(heldPiece);
				board.settle();
				cursorPos[0] -= lastOffset[0];
				cursorPos[1] -= lastOffset[1];
			}
		}
		// The result is whether commit and settle left the piece locked; the loop above also stops
		// at that moment.
		return board.pieces[heldPiece].locked;
	}

	/**
	 * Finds the target snap point nearest offset by Manhattan distance, e.g. 3 and 4 apart gives
	 * 7, and records its piece and distance for slot. An exact hit returns at once; if nothing is
	 * closer than screenHeight, {0, 0} is returned and the slot's piece and distance keep their
	 * old values.
	 */
	private static int[] findNearestSlot(int[] offset, int slot) {
		int distance = screenHeight;
		int[] position = {0, 0};
		for (int k = 0; k < targetBoard.pieces.length; k++) {
			for (int m = 0; m < targetBoard.pieces[k].snapPoints.length; m++) {
				int[] edge = {targetBoard.pieces[k].snapPoints[m][0], targetBoard.pieces[k].snapPoints[m][1]};
				edge[0] += targetBoard.pieces[k].x;
				edge[1] += targetBoard.pieces[k].y;
				int d = MathUtil.abs(edge[0] - offset[0]) + MathUtil.abs(edge[1] - offset[1]);
				if (d < distance) {
					distance = d;
					position[0] = targetBoard.pieces[k].snapPoints[m][0];
					position[1] = targetBoard.pieces[k].snapPoints[m][1];
					slotPiece[slot] = k;
					slotDist[slot] = distance;
					if (d == 0) {
						return position;
					}
				}
			}
		}
		return position;
	}

	// Wobbles the hovered piece
	private static void updateWobble() {
		// Each axis bounces between -2 and 2 one step per frame, with y a quarter cycle behind x,
		// so the offset walks (-2,0), (-1,1), (0,2), (1,1), (2,0), (1,-1), (0,-2), (-1,-1) and
		// repeats every eight frames. (0,0) never occurs in the cycle, so it marks a fresh start.
		if (hoverPiece != -1) {
			if (wobbleOffset[0] == 0 && wobbleOffset[1] == 0) {
				wobbleOffset[0] = -2;
				wobbleOffset[1] = 0;
				offsetXShift = true;
				offsetYShift = true;
			}
			if (wobbleOffset[0] == 2) {
				offsetXShift = false;
			} else if (wobbleOffset[0] == -2) {
				offsetXShift = true;
			}
			if (wobbleOffset[1] == 2) {
				offsetYShift = false;
			} else if (wobbleOffset[1] == -2) {
				offsetYShift = true;
			}
			if (offsetXShift) {
				wobbleOffset[0]++;
			} else {
				wobbleOffset[0]--;
			}
			if (offsetYShift) {
				wobbleOffset[1]++;
				return;
			}
			wobbleOffset[1]--;
			return;
		}
		// With nothing hovered the offset returns to (0, 0), so the next hover starts at (-2, 0).
		wobbleOffset[0] = 0;
		wobbleOffset[1] = 0;
	}

	/**
	 * Every mode starts at 3:00, and subMode 1 also refills the placement timer. The loop carries
	 * seconds above 59 into minutes, and boardTimer -1 makes the next checkTimer call start a new
	 * second.
	 */
	private static void resetClock() {
		scattering = false;
		switch (subMode) {
			case 0:
				minutes = 3;
				seconds = 0;
				break;
			case 1:
				minutes = 3;
				seconds = 0;
				timeUnits = maxTimeUnits;
				break;
			case 2:
				minutes = 3;
				seconds = 0;
				break;
			default:
				break;
		}
		while (seconds > 59) {
			seconds -= 60;
			minutes++;
		}
		boardTimer = -1L;
	}

	/**
	 * Adds seconds, positive or negative, and normalises: 2:50 + 15 gives 3:05, while 0:20 - 30
	 * gives minute -1 at 50 seconds, which is clamped to 0:00. The current second restarts.
	 */
	private static void addTime(int time) {
		seconds += time;
		if (seconds > 0) {
			while (seconds > 59) {
				seconds -= 60;
				minutes++;
			}
		} else if (seconds < 0) {
			while (seconds < 0) {
				seconds += 60;
				minutes--;
			}
		}
		if (minutes < 0) {
			minutes = 0;
			seconds = 0;
		}
		boardTimer = -1L;
	}

	/**
	 * Counts the clock down one second per 1000 ms between calls and returns true once a full
	 * second passes at 0:00. The 0:15 warning sound and vibration fire on every frame that still
	 * shows 0:15.
	 */
	private boolean checkTimer() {
		if (boardTimer == -1L) {
			boardTimer = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - boardTimer > 1000L) {
			boardTimer = System.currentTimeMillis();
			if (seconds > 0) {
				seconds--;
			} else {
				// At 0:00 time is up; otherwise a minute is borrowed, e.g. 1:00 becomes 0:59.
				if (minutes <= 0) {
					clockTimer.setMode(2);
					return true;
				}
				minutes--;
				seconds = 59;
				clockTimer.setMode(1);
			}
		}
		if (minutes == 0 && seconds == 15) {
			timeLow = true;
			hintBar.setMode(3);
			soundPlayer.play((byte) 5, false);
			vibrate(750);
		}
		if (minutes == 0 && seconds < 15) {
			timeLow = true;
		} else {
			timeLow = false;
		}
		return false;
	}

	/**
	 * Shows the clock as m:ss, e.g. 2 minutes 5 seconds as "2:05", with a blinking warning from
	 * 0:15 down to 0:01.
	 */
	private void drawTimer(Graphics g) {
		String min = "" + minutes;
		String sec;
		if (seconds < 10) {
			sec = "0" + seconds;
		} else {
			sec = "" + seconds;
		}
		drawRoundBox(g, 3684408, 8613887, 0, 15, 100, TextFont.lineHeight() + 10, false);
		font.drawText(g, min + ":" + sec, 50, 20, 0);
		if (minutes == 0 && seconds != 0 && seconds <= 15) {
			drawTimedText(g, text69, 50, 20 + TextFont.lineGap(), 0);
		}
		clockTimer.draw(g, 3, 1);
	}

	/**
	 * Throws the loose pieces (not placed and not in the tray) outwards: pieces between x 60 and
	 * 180 move up 5 pixels per frame and the others down, and each moves 7 pixels further from the
	 * centre line. Once a piece leaves the inner area it goes back to the tray when clear is set,
	 * and is dropped if carried, or is released otherwise.
	 */
	private void moveLoosePieces(boolean clear) {
		int loose = 0;
		for (int i = 0; i < board.pieces.length; i++) {
			if (!board.pieces[i].placed && !board.pieces[i].inStart) {
				loose++;
				board.turn(i);
				if (board.pieces[i].x > screenWidth >> 2 && board.pieces[i].x < (screenWidth >> 1) + (screenWidth >> 2)) {
					board.pieces[i].y = board.pieces[i].y - 5;
				} else {
					board.pieces[i].y = board.pieces[i].y + 5;
				}
				if (board.pieces[i].x > screenWidth >> 1) {
					board.pieces[i].x = board.pieces[i].x + 7;
				} else {
					board.pieces[i].x = board.pieces[i].x - 7;
				}
				if (!inBoard(board.pieces[i].getPosition(), board.pieces[i].getSize(), board.pieces[i].getSize())) {
					if (clear) {
						setupPiece(board, i);
						if (heldPiece == i) {
							heldPiece = -1;
							cursorPos[0] = screenWidth >> 1;
							cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
							cursorFrame = 0;
						}
					} else {
						board.pieces[i].release();
					}
				}
			}
		}
		// With no loose piece left, the scatter ends.
		if (loose == 0) {
			scattering = false;
		}
	}

	/**
	 * True when the rectangle at pos of size w x h stays at least 20 pixels from every screen
	 * edge; with a half-width of 10 a cursor x must lie between 20 and 210.
	 */
	private static boolean inBoard(int[] pos, int w, int h) {
		boolean inBoard = true;
		if (pos[0] < 20 || pos[1] < 20 || pos[0] + w > screenWidth - 20 || pos[1] + h > screenHeight - 20) {
			inBoard = false;
		}
		return inBoard;
	}

	/**
	 * Scores the carried piece. On a placement kind 0 gives 5 and kind 1 gives 2, after which the
	 * piece becomes kind 2 and scores 0; a failed drop gives -2. The score is shown above the
	 * cursor and becomes seconds on the clock when the text expires.
	 */
	private static int placeScore(boolean placed) {
		int type = board.pieces[heldPiece].kind;
		int score;
		if (placed) {
			switch (type) {
				case 0:
					score = 5;
					floatText = "+" + 5;
					break;
				case 1:
					score = 2;
					floatText = "+" + 2;
					break;
				default:
					score = 0;
					floatText = "+" + 0;
					break;
			}
			if (type < 2) {
				board.pieces[heldPiece].kind = 2;
			}
			floatDelta = score;
		} else {
			score = -2;
			floatText = "" + (-2);
			floatDelta = -2;
		}
		board.pieces[heldPiece].markDone();
		floatPos[0] = cursorPos[0];
		floatPos[1] = cursorPos[1] - cursorImages[cursorFrame].getHeight();
		floatPos[2] = 0;
		return score;
	}

	/**
	 * The floating text rises one pixel per frame until its counter passes 8; the next frame
	 * applies floatDelta once and clears the text. From showFloatText's -10 that is 19 frames of
	 * rising.
	 */
	private void updateFloatText() {
		if (floatPos[2] <= 8) {
			floatPos[2] = floatPos[2] + 1;
			return;
		}
		if (floatText != null) {
			if (floatDelta != -1) {
				addTime(floatDelta);
				floatDelta = -1;
			}
			floatText = null;
			floatPos[0] = -1;
			floatPos[1] = -1;
			floatPos[2] = -1;
		}
	}

	private static void drawFloatText(Graphics g) {
		if (floatText != null) {
			font.drawText(g, floatText, floatPos[0], floatPos[1] - floatPos[2], 1);
		}
	}

	/**
	 * Page 3 board: the grid panel, a translucent flash alternating between two colours while
	 * pieces scatter, and the placement time bar below the board during play.
	 */
	private void drawTimerBoard(Graphics g, int x, int y, int w, int h) {
		int panelColor = 12569817;
		int lineColor = 79464;
		int flashColor = -1;
		if (scattering) {
			if ((System.currentTimeMillis() >> 1) % 2L > 0L) {
				flashColor = 16753920;
			} else {
				flashColor = 16776960;
			}
		}
		drawPanel(g, lineColor, panelColor, x, y, 5, w, h);
		if (flashColor != -1) {
			g.setColor(flashColor);
			fillAlphaRect(g, (byte) 40, flashColor, x, y, w, h);
		}
		if (subState == 1) {
			drawTimeBar(g, (screenWidth >> 1) - 50, Layout.origin[1] + 220 + 3, 100);
		}
	}

	/**
	 * Page 4 board: a black area with the two scan lines and their end marks or, while a pulse is
	 * large, pairs of lines spreading out from each scan line; only the black area is drawn before
	 * the animation has started.
	 */
	private void drawGuideLines(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		g.setColor(0);
		g.fillRect(x, y, w, h);
		int lineColor = 16711680;
		g.setColor(lineColor);
		if (initAnim) {
			g.setClip(0, 0, screenWidth, screenHeight);
			return;
		}
		if (pulseSize < 2) {
			g.drawLine(horizontalLine[0], horizontalLine[1], horizontalLine[2], horizontalLine[3]);
			g.fillRect(horizontalLine[0] - 1, horizontalLine[1] - 1, 3, 3);
			g.fillRect(horizontalLine[2] - 2, horizontalLine[3] - 1, 3, 3);
			g.drawLine(verticalLine[0], verticalLine[1], verticalLine[2], verticalLine[3]);
			g.fillRect(verticalLine[0] - 1, verticalLine[1] - 1, 3, 3);
			g.fillRect(verticalLine[2] - 1, verticalLine[3] - 2, 3, 3);
		} else {
			// Bands are pulseSize apart and stop at half the width or at pulseSize squared, e.g.
			// pulseSize 5 draws bands at 0, 5, 10, 15 and 20, each mixed a further 10% toward
			// colour 255.
			for (int s = 0; s < w >> 1 && s < pulseSize * pulseSize; s += pulseSize) {
				lineColor = mixColor(lineColor, 255, 10);
				g.setColor(lineColor);
				g.drawLine(horizontalLine[0], horizontalLine[1] - s, horizontalLine[2], horizontalLine[3] - s);
				g.drawLine(horizontalLine[0], horizontalLine[1] + s, horizontalLine[2], horizontalLine[3] + s);
				g.drawLine(verticalLine[0] - s, verticalLine[1], verticalLine[2] - s, verticalLine[3]);
				g.drawLine(verticalLine[0] + s, verticalLine[1], verticalLine[2] + s, verticalLine[3]);
			}
		}
		g.drawRect(x, y, w - 1, h - 1);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Page 5 board: the active sprites, with the one that is resizing drawn as a ring.
	 */
	private void drawBouncers(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		g.setColor(0);
		g.fillRect(x, y, w, h);
		if (!initAnim && balls != null) {
			for (int i = 0; i < balls.length; i++) {
				if (BouncingSprite.resizing && i == (BouncingSprite.growing ? BouncingSprite.level - 1 : BouncingSprite.level)) {
					balls[i].drawRing(g);
				} else if (i < BouncingSprite.level) {
					balls[i].draw(g);
				}
			}
			g.setColor(2241279);
			g.drawRect(x, y, w - 1, h - 1);
			g.setClip(0, 0, screenWidth, screenHeight);
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The bar width follows the units left, e.g. 7 of 15 on 100 pixels gives 46; the marker line
	 * flips colour every 16 ms.
	 */
	private static void drawTimeBar(Graphics g, int x, int y, int w) {
		int t = timeUnits * w / maxTimeUnits;
		int timeLeftColor = (System.currentTimeMillis() >> 4) % 2L > 0L ? 8947848 : 16777215;
		g.setColor(0);
		g.fillRect(x, y, w, 10);
		g.setColor(7833753);
		g.fillRect(x + 1, y + 1, w - 2, 8);
		g.setColor(timerColor);
		g.fillRect(x + 2, y + 2, t - 4, 6);
		g.setColor(timeLeftColor);
		g.drawLine(x + t - 2, y, x + t - 2, y + 10);
	}

	/**
	 * Page 2 cycle: the target is shown for 1 s and then hidden for 5 s; init restarts the cycle
	 * with the target shown.
	 */
	private static void updateBlink(boolean init) {
		if (init) {
			targetHidden = false;
			menuTimer = System.currentTimeMillis();
		}
		if (targetHidden) {
			if (System.currentTimeMillis() - menuTimer > 5000L) {
				targetHidden = false;
				menuTimer = System.currentTimeMillis();
				return;
			}
		} else if (System.currentTimeMillis() - menuTimer > 1000L) {
			targetHidden = true;
			menuTimer = System.currentTimeMillis();
		}
	}

	/**
	 * Shows the text at x 120 and y 80, but it starts 10 pixels lower because the counter starts
	 * at -10.
	 */
	private static void showFloatText(String text) {
		floatText = text;
		floatPos[0] = screenWidth >> 1;
		floatPos[1] = screenHeight >> 2;
		floatPos[2] = -10;
	}

	/**
	 * Bonus 6: takes a random piece from 0 to 6, puts it at its target position and rotation,
	 * marks it carried and runs the normal snap and drop, so it scores like a player placement.
	 */
	private void placeBonusPiece() {
		int place = RandomUtil.range(0, 6);
		board.pieces[place].x = targetBoard.pieces[place].x;
		board.pieces[place].y = targetBoard.pieces[place].y;
		board.setRotation(place, targetBoard.pieces[place].rotation);
		heldPiece = place;
		updateAllSlots();
		tryPlacePiece();
		dragPanel.setMode(1);
	}

	private static void drawStripes(Graphics g) {
		int i = 0;
		int j = stripeOffset;
		while (i < screenWidth) {
			int x = i;
			if (j > screenHeight) {
				i += 30;
			}
			g.setColor(6073582);
			g.drawLine(x, j - 3, screenWidth, j - 30 - 3);
			g.drawLine(x, j - 1, screenWidth, j - 30 - 1);
			g.drawLine(x, j, screenWidth, j - 30);
			g.drawLine(x, j + 1, screenWidth, j - 30 + 1);
			g.drawLine(x, j + 3, screenWidth, j - 30 + 3);
			j += 30;
		}
		stripeOffset += 2;
		if (stripeOffset > 30) {
			stripeOffset = stripeOffset - 30 + 2;
		}
	}

	/**
	 * Releases the page-5 sprites and requests a collection.
	 */
	public static void releaseBouncers() {
		if (balls != null) {
			for (int i = 0; i < balls.length; i++) {
				balls[i].release();
			}
		}
		System.gc();
	}

	/**
	 * Releases and drops the cached dialog so the next about page or message builds a new one.
	 */
	public static void clearDialog() {
		if (dialog != null) {
			dialog.release();
		}
		dialog = null;
		System.gc();
	}

	/**
	 * Does nothing while vibration is off, so callers do not check the flag themselves.
	 */
	private static void vibrate(int duration) {
		if (!vibrationOn) {
			return;
		}
		KitTANGRAM.midletDisplay.vibrate(duration);
	}

	/**
	 * Single entry point for drawing images; MIDP treats anchor 0 as TOP | LEFT.
	 */
	public static void drawImage(Graphics g, Image i, int x, int y, int anchor) {
		g.drawImage(i, x, y, anchor);
	}

	/**
	 * Fills an ARGB buffer of w x h pixels with the colour and the alpha in the top byte and draws
	 * it as one image, e.g. 220 x 220 = 48400 ints per call.
	 */
	private static void fillAlphaRect(Graphics g, byte alpha, int color, int x, int y, int w, int h) {
		int count = w * h;
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			colors[i] = color | alpha << 24;
		}
		drawImage(g, Image.createRGBImage(colors, w, h, true), x, y, 0);
	}

	/**
	 * Pixels equal to the first pixel become fully transparent, since the buffer starts at 0; the
	 * others keep only the colour bits also set in tintColor and get the given alpha. On any
	 * failure the source image is returned.
	 */
	public static Image tintImage(Image sourceImg, int tintColor, int alpha) {
		try {
			int wid = sourceImg.getWidth();
			int hgt = sourceImg.getHeight();
			int count = wid * hgt;
			int[] fillBits = new int[count];
			int[] bits = new int[count];
			sourceImg.getRGB(bits, 0, wid, 0, 0, wid, hgt);
			for (int i = 0; i < count; i++) {
				// the first pixel's colour counts as background
				if (bits[i] != bits[0]) {
					fillBits[i] = bits[i] & tintColor | alpha << 24;
				}
			}
			return Image.createRGBImage(fillBits, wid, hgt, true);
		} catch (Exception e) {
			return sourceImg; // fall back to the source image
		}
	}

	private static int mixColor(int color, int color2, int percent) {
		int r = (color & 0xff0000) >> 16;
		int g = (color & 0xff00) >> 8;
		int b = color & 0xff;
		int r2 = (color2 & 0xff0000) >> 16;
		int g2 = (color2 & 0xff00) >> 8;
		int b2 = color2 & 0xff;
		// Each channel is a weighted average, e.g. 200 and 100 at 10% give (200 * 90 + 100 * 10) /
		// 100 = 190.
		int rMix = (r * (100 - percent) + r2 * percent) / 100;
		int gMix = (g * (100 - percent) + g2 * percent) / 100;
		int bMix = (b * (100 - percent) + b2 * percent) / 100;
		// out of bounds check
		int rOut = rMix < 0 ? 255 : rMix;
		int gOut = gMix < 0 ? 255 : gMix;
		int bOut = bMix < 0 ? 255 : bMix;
		return (rOut > 255 ? 255 : rOut) << 16 | (gOut > 255 ? 255 : gOut) << 8 | (bOut > 255 ? 255 : bOut);
	}
}
