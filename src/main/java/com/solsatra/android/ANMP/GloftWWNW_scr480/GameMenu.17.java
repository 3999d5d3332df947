package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

// Round timing, slot hits, tap effects, screen shake and puzzle cleanup for the game screen.
public class GameMenu extends GameCanvas {

	public static int gridOffsetX;

	public static int gridOffsetY;

	public static int keyState;

	public static int currentLayout;

	public static int[] rowPositions;

	public static int[] colPositions;

	public static boolean isReady;

	public static int alphaLevel;

	public static int maxAlphaLevel;

	public static int currentState;

	public static Sprite2[] hintBalls;

	public static boolean[] achievementUnlocked;

	public static boolean[] achievementNew;

	public static boolean firstClearPending;

	public static boolean challengeMode;

	public static int challengeId;

	public static int challengeScore;

	public static int menuSelection;

	public static int touchCount;

	public static boolean touchLocked;

	public static int inputMode;

	public static int[] freeSlots;

	public static Sprite2 titleSprite;

	public static Sprite2[] balls;

	public static boolean quickPlay;

	public static Sprite2 cueBall;

	public static int countTimer;

	public static boolean messageShown;

	public static int scrollX;

	public static int scrollY;

	public static boolean countSoundPending;

	static Vector spawnQueue;

	public static int bossStep;

	public static int[] eventCounters;

	public static boolean roundWon;

	public static int pausedState;

	public static int selectedIndex;

	static Sprite[] spriteSheets;

	public static int movesLeft;

	public static int stepsLeft;

	public static int moveLimit;

	public static byte[] saveBuffer;

	public static int movesUsed;

	public static int challengeRound;

	private static int pathLength;

	private static int[] pathCells;

	static Vector pendingMoves;

	private static int fadeTarget;

	public static int[][] leftSlotData;

	public static int leftSlotCount;

	public static int[][] rightSlotData;

	public static int rightSlotCount;

	public static GameObject[] slots;

	public static int hitSlotIndex;

	public static GameObject[] overlays;

	public static Sprite2[] tapEffects;

	public static Sprite2 hitIndicator;

	public static boolean hitPending;

	public static boolean awaitingHit;

	public static int roundDuration;

	public static int targetHits;

	public static int normalHitScore;

	public static int specialHitScore;

	public static int specialChance;

	private static boolean followingPath;

	private static boolean hintShown;

	private static boolean playerVanishing;

	public static int tutorialStep;

	private static int fadeLevel;

	public static int streakBonus;

	public static int[] slotOrder;

	public static int pendingX;

	public static int pendingY;

	public static int pendingTimer;

	public static int pendingScore;

	public static boolean pendingActive;

	public static int pendingCount;

	public static int resultDelay;

	public static int challengeRoundLimit;

	public static boolean shaking;

	public static int shakeTimer;

	public static int shakeX;

	public static int shakeY;

	public static boolean[] effectActive;

	public static int[] effectFrames;

	public static int[] effectTimers;

	public static int[] effectXs;

	public static int[] effectYs;

	public static boolean missMarkVisible;

	public static int missMarkX;

	public static int missMarkY;

	public static int elapsedTime;

	public static int hitCount;

	public static int[] slotStartXs;

	public static int[] slotStartYs;

	public static int[] slotEndXs;

	public static int[] slotEndYs;

	public static int[] slotSpeeds;

	public static int[] slotDelays;

	public static int[] slotKinds;

	public static int[] slotFlags;

	public static int lastTargetIndex;

	public static boolean targetLocked;

	public static int lastHitIndex;

	public static int hitStreak;

	public static int streakTimer;

	public static int levelIndex;

	public static int levelNumber;

	public static int[][] worldScores;

	public static int[][] worldTimes;

	public static boolean[][] levelCompleted;

	public static int worldIndex;

	public static int menuX;

	public static int menuY;

	public static int menuScroll;

	public static int effectCount;

	public static Sprite2[] frontEffects;

	public static Sprite2[] backEffects;

	public static int keyCode;

	public static int blinkTimer;

	public static int bonusPoints;

	public static boolean vibrationEnabled;

	public static int rankItem;

	public static int rankIndex;

	public static boolean autoContinue;

	public static int frameCounter;

	public static String lastError = "noerror";

	public static boolean isDirty = false;

	public static int lastKey = -1;

	public static int activeIndex = -1;

	public static long startTime = 0L;

	public static long[] timestamps = new long[20];

	public static int frameCount = 0;

	static byte[][] tileData = new byte[5][];

	static byte[][] layerData;

	public static int scoreDisplay;

	public static int moveCount;

	public static Vector effectList;

	public static Vector activeItems;

	public static GameObject activeCell;

	public static boolean cellSelected;

	public static GameObject hoverCell;

	public static Vector moveQueue;

	public static boolean gridDirty;

	public static boolean gridLocked;

	public static boolean isFadeIn;

	public static boolean isFadeOut;

	public static int dragOffsetX;

	public static int dragOffsetY;

	public static boolean dragStarted;

	public static Sprite2 dragSprite;

	public static int dragState;

	public static boolean dropAllowed;

	public static int dropX;

	public static int dropY;

	public static Sprite2 dropSprite;

	public static boolean dropValid;

	public static boolean dropDone;

	public static int dropTimer;

	public static Sprite2 selectSprite;

	public static boolean selectVisible;

	public static boolean selectLocked;

	public static int selectTimer;

	public static boolean comboShown;

	public static int comboX;

	public static int comboY;

	public static int comboValue;

	public static int comboTimer;

	public static int comboAlpha;

	public static int comboStep;

	public static boolean comboActive;

	public static int eventState;

	public static int selectedItem;

	public static GameObject[][] grid;

	public static Vector pathNodes;

	public static int lastDropX;

	public static int lastDropY;

	public static Sprite2 playerSprite;

	public static Sprite2 cursorSprite;

	public static Sprite2 targetSprite;

	public static Sprite2 goalSprite;

	public static Sprite2 helperSprite;

	public static Vector activeObjects;

	public static boolean dragging;

	public static boolean pathBlocked;

	public static boolean pathCancelled;

	public static int moveTarget;

	public static int dragStartX;

	public static int dragStartY;

	public static int dragX;

	public static int dragY;

	public static int dragDistance;

	// Picks count consecutive slot indices from the left or right group, ascending (order 0) or descending (order 1).
	public static int[] pickSlotIndices(int count, int order, boolean left) {
		// Indices come out consecutive and offset by the group's start in slots: left slots occupy
		// 0..leftSlotCount-1 and right slots follow, matching createSlots. For example, with 6
		// left slots, count 3 and order 0, a random start of 2 gives {2,3,4} on the left and
		// {8,9,10} on the right. An order other than 0 or 1 returns all zeros; a count of 0
		// returns an empty array.
		int[] indices = new int[count];
		int range;
		int base;
		if (left) {
			range = leftSlotCount;
			base = 0;
		} else {
			range = rightSlotCount;
			base = leftSlotCount;
		}
		if (order == 0) {
			int maxStart = range - count + 1;
			// A negative upper bound is replaced by 1 so random always gets a non-negative range
			// when count exceeds the group size.
			int index = GameCanvas.random(0, maxStart < 0 ? 1 : maxStart);
			for (int i = 0; i < count; i++) {
				indices[i] = index + base;
				index++;
			}
		} else if (order == 1) {
			// The start is drawn from at least count-1 so the descending run does not go below the
			// group's first index. For example, a start of 4 with count 3 gives {4,3,2} plus base.
			int index = GameCanvas.random(count - 1, range);
			for (int i = 0; i < count; i++) {
				indices[i] = index + base;
				index--;
			}
		}
		return indices;
	}

	public static void clearSlotData() {
		// After this, tapEffects is null, so initTapEffects must run again before updateHits,
		// updateSlots, updateSlotAnimations or drawTapEffects.
		slotOrder = null;
		leftSlotData = null;
		leftSlotCount = 0;
		rightSlotData = null;
		rightSlotCount = 0;
		slots = null;
		tapEffects = null;
		hitIndicator = null;
		overlays = null;
		slotStartXs = null;
		slotStartYs = null;
		slotEndXs = null;
		slotEndYs = null;
		slotSpeeds = null;
		slotDelays = null;
		slotKinds = null;
		slotFlags = null;
		selectedIndex = -1;
		bonusPoints = 0;
	}

	public static void updateRoundTimer() {
		// elapsedTime is clamped to roundDuration. The time-up branch runs on the next frame, so
		// the HUD shows 0 seconds for one frame before the loss.
		if (elapsedTime < roundDuration) {
			elapsedTime += GameCanvas.frameTime;
			if (elapsedTime >= roundDuration) {
				elapsedTime = roundDuration;
			}
		} else {
			roundWon = false;
			// resultDelay is counted down in milliseconds by updateRoundResult before the loss
			// menu reacts.
			resultDelay = 2000;
			setGameState(10);
			playMusic(0);
			playSound(7);
		}
	}

	public static void resetRound() {
		// A duration of 0 would make the very first updateRoundTimer call end the round as lost.
		if (roundDuration <= 0) {
			roundDuration = 1;
		}
		hitCount = 0;
		// Input and scoring check elapsedTime > 0, so touches are ignored until the first timer
		// tick.
		elapsedTime = 0;
		hitPending = false;
		awaitingHit = true;
		resetTapEffects();
		lastTargetIndex = -1;
		targetLocked = false;
		lastHitIndex = -1;
		hitStreak = 0;
		streakTimer = 0;
		streakBonus = 0;
		pendingX = -1;
		pendingY = -1;
		pendingTimer = 0;
		pendingScore = 0;
		pendingActive = false;
		pendingCount = 0;
	}

	public static boolean isRoundCleared() {
		return hitCount >= targetHits;
	}

	public static void drawRoundHud() {
		drawSprite(9, 0);
		if (levelNumber <= 3) {
			setTile(9, 3, 7, 39);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		} else if (levelNumber <= 6) {
			setTile(9, 3, 7, 40);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		} else if (levelNumber <= 9) {
			setTile(9, 3, 7, 41);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		} else {
			setTile(9, 3, 7, 42);
			drawCellOffset(GameCanvas.graphics, 9, 3, false, 0, 0);
		}
		drawSprite(9, 1);
		drawSprite(9, 2);
		String hits = new StringBuffer().append("").append(hitCount).append("/").append(targetHits).toString();
		// Seconds round up. With 30000 ms and 29001 elapsed, (999 + 999) / 1000 shows 1; only a
		// fully elapsed round shows 0.
		String seconds = Integer.toString((roundDuration - elapsedTime + 999) / 1000);
		drawCell(GameCanvas.graphics, 9, 6, buttonState(menuSelection == 6));
		drawNamedCell(GameCanvas.graphics, hits, 9, 5, false, 0, 0);
		drawNamedCell(GameCanvas.graphics, seconds, 9, 4, false, 0, 0);
	}

	public static void resetTapEffects() {
		// The arrays are allocated on the first pass when effectActive is null; later passes take
		// the else branch. effectXs and effectYs are never cleared here.
		for (int i = 0; i < 5; i++) {
			if (effectActive == null) {
				effectActive = new boolean[5];
				effectTimers = new int[5];
				effectFrames = new int[5];
				effectXs = new int[5];
				effectYs = new int[5];
				effectActive[i] = false;
				effectTimers[i] = 0;
				effectFrames[i] = 0;
			} else {
				effectActive[i] = false;
				effectTimers[i] = 0;
				effectFrames[i] = 0;
			}
		}
	}

	public static void updateHits() {
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1 && tapEffects[i].isAnimationDone()) {
				tapEffects[i].setAnimation(-1, -1);
			}
		}
		if (missMarkVisible) {
			// The miss mark rises 80 pixels per second in integer steps. A 33 ms frame moves it 2
			// pixels (2640 / 1000).
			missMarkY -= GameCanvas.frameTime * 80 / 1000;
			if (missMarkY <= 0) {
				missMarkVisible = false;
			}
		}
		// A hit is scored one frame after handleRoundInput records it, using the hitSlotIndex
		// chosen there.
		if (hitPending) {
			hitPending = false;
			slots[hitSlotIndex].setHitCooldown(0);
			slots[hitSlotIndex].resetHit();
			if (elapsedTime > 0) {
				int points;
				if (slots[hitSlotIndex].getKind() == 0) {
					points = normalHitScore;
				} else if (slots[hitSlotIndex].getKind() == 1) {
					points = specialHitScore;
					vibrate(400);
				} else {
					points = 0;
				}
				addScore(points);
				if (isRoundCleared()) {
					roundWon = true;
					playMusic(0);
					playSound(13);
					onRoundCleared();
					onRoundWon();
				}
				// Every active tap effect with a positive position gets a popup, not only the
				// newest one. Each popup is drawn 60 pixels below its effect.
				for (int i = 0; i < 5; i++) {
					if (tapEffects[i].getAnimation() != -1 && tapEffects[i].posX > 0 && tapEffects[i].posY > 0) {
						showScorePopup(points, tapEffects[i].posX, tapEffects[i].posY + 60 + 0, i);
					}
				}
			}
		}
	}

	public static void handleRoundInput() {
		handlePauseButton();
		// The pause button is handled first, and slot taps under it are ignored so the same press
		// is not counted as a hit or miss.
		if (!hitPending && elapsedTime > 0 && !isObjectOnScreen(9, 6)) {
			int touched = findTouchedSlot();
			if (touched >= 0 && GameCanvas.isPointerPressed()) {
				missMarkVisible = false;
				hitSlotIndex = touched;
				if (slots[hitSlotIndex].getKind() == 0) {
					playSound(42);
				} else if (slots[hitSlotIndex].getKind() == 1) {
					playSound(41);
				}
				int[] bounds = slots[touched].getBounds();
				int x = GameCanvas.pointerX;
				int y = GameCanvas.pointerY;
				// A hit must be strictly inside the slot's left, top and right edges and above a
				// bottom margin: 26 pixels for style 100, 9 otherwise.
				int bottomMargin = slots[touched].style == 100 ? 26 : 9;
				if (GameCanvas.pointerX > bounds[0] && GameCanvas.pointerX < bounds[2] && GameCanvas.pointerY > bounds[1] && GameCanvas.pointerY <= bounds[3] - bottomMargin) {
					hitPending = true;
					awaitingHit = false;
					// Only the first idle effect of the five is used. When all five are busy, the
					// hit still counts but shows no effect.
					for (int i = 0; i < 5; i++) {
						if (tapEffects[i].getAnimation() == -1) {
							tapEffects[i].setAnimation(0, 1);
							tapEffects[i].setFrame(GameCanvas.random(0, 3));
							tapEffects[i].setPosition(x, y);
							break;
						}
					}
					hitIndicator.setAnimation(4, 1);
					slots[touched].setHitCooldown(2000);
					// Returning here skips the miss handling below.
					return;
				}
				// A press on the slot's bottom margin only shows the miss mark. registerMiss and
				// the miss sound happen only for presses outside every active slot.
				hitPending = false;
				missMarkVisible = true;
				missMarkX = GameCanvas.pointerX;
				missMarkY = GameCanvas.pointerY;
			} else if (GameCanvas.isPointerPressed()) {
				missMarkVisible = true;
				missMarkX = GameCanvas.pointerX;
				missMarkY = GameCanvas.pointerY;
				// missMarkX is kept at least 75 pixels left of the screen's right edge.
				if (missMarkX > DisplayInfo.screenWidth - 75) {
					missMarkX = DisplayInfo.screenWidth - 75;
				}
				registerMiss();
				playSound(34);
			}
		}
	}

	public static int findTouchedSlot() {
		if (GameCanvas.isPointerPressed()) {
			// The first active slot containing the pointer wins, so left slots take precedence
			// where bounds overlap.
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].isActive() && slots[i].contains(GameCanvas.pointerX, GameCanvas.pointerY)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	public static void updateRoundResult() {
		if (!roundWon) {
			if (resultDelay <= 0) {
				if (!isTransitionActive()) {
					updateLayout(11);
					// autoContinue behaves like choosing item 2 without a touch.
					if (autoContinue) {
						playSound(15);
						menuSelection = 2;
						startTransition();
					} else {
						menuSelection = -1;
						menuSelection = findLastVisible(14, 1, 2);
						if (menuSelection != -1 && GameCanvas.isPointerPressed()) {
							playSound(15);
							startTransition();
						}
					}
				} else {
					updateTransition();
					if (isTransitionFinished()) {
						if (menuSelection == 1) {
							menuSelection = -1;
							changeScreen(11, true, true);
						} else if (menuSelection == 2) {
							menuSelection = -1;
							if (challengeMode) {
								setMenuPage(4);
								changeScreen(5, true, true);
							} else if (quickPlay) {
								setMenuPage(2);
								changeScreen(5, true, true);
							} else {
								saveProgress(false);
								changeScreen(8, true, true);
							}
						}
						endTransition();
					}
				}
			} else {
				resultDelay -= GameCanvas.frameTime;
			}
		} else if (challengeMode) {
			countUpScore(challengeScore);
			if (isCountUpDone()) {
				if (GameCanvas.isPointerPressed()) {
					playSound(15);
					if (levelNumber != 10 && !isChallengeCleared(challengeId, levelNumber) && challengeRound <= challengeRoundLimit) {
						setGameState(13);
					} else {
						setMenuPage(4);
						changeScreen(5, true, true);
					}
				}
			} else if (isKeyPressed(3)) {
				// Adding 10000 to countTimer pushes it past any limit, skipping the count-up.
				countTimer += 10000;
			}
		} else {
			animateObject(15, 69);
			animateObject(15, 70);
			animateObject(15, 71);
			int limit = getCell(15, 65, 12);
			if (isResultAnimDone()) {
				if (countSoundPending && countTimer > limit) {
					playSound(14);
					countSoundPending = false;
				}
				int timer = countTimer;
				// Leaving the result state waits until countTimer is more than 10 past the limit
				// at which the count sound plays.
				limit += 10;
				if (timer > limit) {
					resetResultScreen();
					fadeLevel = 0;
					fadeTarget = 100;
					setGameState(8);
					countTimer = 0;
				}
			} else {
				// This re-arms the count sound so it plays once each time the result animation
				// finishes.
				countSoundPending = true;
			}
		}
	}

	public static void updateClearResult() {
		updateResultScreen();
		if (countTimer > getCell(15, 68, 12)) {
			animateObject(15, 62);
			if (GameCanvas.isPointerPressed()) {
				if (quickPlay) {
					playSound(15);
					setMenuPage(2);
					changeScreen(5, true, true);
				} else if (firstClearPending) {
					firstClearPending = false;
					clearPuzzleState();
					showMessage(1053);
					setGameState(12);
					playSound(14);
				} else {
					playSound(15);
					changeScreen(8, true, true);
				}
			}
		} else if (isKeyPressed(3)) {
			countTimer += 10000;
		}
	}

	public static void updateSlots() {
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					slots[i].update(GameCanvas.frameTime);
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1) {
				tapEffects[i].update(GameCanvas.frameTime);
			}
		}
		if (hitIndicator != null) {
			hitIndicator.update(GameCanvas.frameTime);
		}
	}

	public static void updateSlotAnimations() {
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					slots[i].updateAnimation(GameCanvas.frameTime);
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1) {
				updateTapEffect(i);
			} else {
				effectActive[i] = false;
				effectTimers[i] = 0;
				effectFrames[i] = 0;
			}
		}
	}

	public static void drawTapEffects() {
		for (int i = 0; i < 5; i++) {
			if (tapEffects[i].getAnimation() != -1) {
				tapEffects[i].paint();
			}
		}
	}

	public static void initTapEffects() {
		tapEffects = new Sprite2[5];
		for (int i = 0; i < 5; i++) {
			tapEffects[i] = new Sprite2(spriteSheets[5], 0, 0);
			tapEffects[i].setAnimation(-1, -1);
		}
		missMarkVisible = false;
		hitIndicator = new Sprite2(spriteSheets[5], 0, 0);
		hitIndicator.setAnimation(4, 1);
		hitIndicator.setPosition(getCell(9, 8, 2), getCell(9, 8, 3));
	}

	public static void drawSlots() {
		if (slots != null) {
			for (int i = 0; i < leftSlotCount; i++) {
				if (slots[i] != null && slots[i].getState() != 0) {
					int[] bounds = slots[i].getBounds();
					// Bounds are widened by one pixel on each side before being used as the
					// overlay clip.
					bounds[0]--;
					bounds[1]--;
					bounds[2]++;
					bounds[3]++;
					if (bounds != null) {
						slots[i].draw();
						GameCanvas.setClip(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
						// Left slots clip overlays of type 1 and right slots clip type 2. The clip
						// is restored to the full canvas after each slot.
						for (int j = 0; j < overlays.length; j++) {
							if (overlays[j] != null && overlays[j].getType() == 1) {
								int[] rect = overlays[j].getClipRect();
								if (rect != null && rectsOverlap(rect, bounds)) {
									overlays[j].draw();
								}
							}
						}
						GameCanvas.setClip(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
					}
				}
			}
			for (int i = leftSlotCount; i < leftSlotCount + rightSlotCount; i++) {
				if (slots[i] != null && slots[i].getState() != 0) {
					int[] bounds = slots[i].getBounds();
					bounds[0]--;
					bounds[1]--;
					bounds[2]++;
					bounds[3]++;
					if (bounds != null) {
						slots[i].draw();
						GameCanvas.setClip(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
						for (int j = 0; j < overlays.length; j++) {
							if (overlays[j] != null && overlays[j].getType() == 2) {
								int[] rect = overlays[j].getClipRect();
								if (rect != null && rectsOverlap(rect, bounds)) {
									overlays[j].draw();
								}
							}
						}
						GameCanvas.setClip(0, 0, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
					}
				}
			}
		}
	}

	public static void createSlots() {
		// The left slots fill the first indices and the right slots follow. pickSlotIndices and
		// drawSlots rely on this order. Column 2 of the slot data is not read.
		slots = new GameObject[leftSlotCount + rightSlotCount];
		int i = 0;
		int slot = 0;
		while (i < leftSlotCount) {
			GameObject obj = new GameObject();
			obj.init(leftSlotData[i][0], leftSlotData[i][1], 3, leftSlotData[i][3]);
			obj.prepare();
			slots[slot] = obj;
			i++;
			slot++;
		}
		int j = 0;
		while (j < rightSlotCount) {
			GameObject obj = new GameObject();
			obj.init(rightSlotData[j][0], rightSlotData[j][1], 4, rightSlotData[j][3]);
			obj.prepare();
			slots[slot] = obj;
			j++;
			slot++;
		}
	}

	public static int rollSlotKind() {
		// The first target of a round, while hitCount is 0, is always kind 0. Later ones are kind
		// 1 about specialChance times in 100.
		return hitCount == 0 ? 0 : GameCanvas.random(0, 100) < specialChance ? 1 : 0;
	}

	public static void resetShake() {
		resetTranslation();
		shaking = false;
		shakeTimer = 0;
		shakeX = 0;
		shakeY = 0;
	}

	public static void applyShake() {
		// The translation is returned to the origin first so shake offsets do not build up from
		// frame to frame.
		resetTranslation();
		GameCanvas.translate(shakeX, shakeY);
	}

	public static void resetTranslation() {
		GameCanvas.translate(-GameCanvas.getTranslateX(), -GameCanvas.getTranslateY());
	}

	public static boolean areEffectsFinished() {
		boolean finished = true;
		// frontEffects and backEffects are indexed together and must have the same length;
		// initEffects makes both 10.
		for (int i = 0; i < frontEffects.length; i++) {
			if (frontEffects[i] != null && frontEffects[i].getAnimation() >= 0 && !frontEffects[i].isAnimationDone()) {
				finished = false;
				break;
			}
			if (backEffects[i] != null && backEffects[i].getAnimation() >= 0 && !backEffects[i].isAnimationDone()) {
				finished = false;
				break;
			}
		}
		return finished;
	}

	public static void initEffects() {
		effectCount = 0;
		frontEffects = new Sprite2[10];
		backEffects = new Sprite2[10];
	}

	public static void clearEffects() {
		int i = 0;
		effectCount = 0;
		for (; i < frontEffects.length; i++) {
			frontEffects[i] = null;
			backEffects[i] = null;
		}
	}

	public static void updateEffects() {
		for (int i = 0; i < frontEffects.length; i++) {
			if (frontEffects[i] != null && frontEffects[i].getAnimation() >= 0) {
				frontEffects[i].update(GameCanvas.frameTime);
				if (frontEffects[i].isAnimationDone()) {
					// A finished effect keeps its array slot but is set to animation -1, so it is
					// no longer updated or painted.
					frontEffects[i].setAnimation(-1, 1);
				}
			}
			if (backEffects[i] != null && backEffects[i].getAnimation() >= 0) {
				backEffects[i].update(GameCanvas.frameTime);
				if (backEffects[i].isAnimationDone()) {
					backEffects[i].setAnimation(-1, 1);
				}
			}
		}
	}

	public static void drawEffects() {
		// Back effects are painted first so front effects appear on top.
		for (int i = 0; i < backEffects.length; i++) {
			if (backEffects[i] != null && backEffects[i].getAnimation() >= 0) {
				backEffects[i].paint();
			}
		}
		for (int i = 0; i < frontEffects.length; i++) {
			if (frontEffects[i] != null && frontEffects[i].getAnimation() >= 0) {
				frontEffects[i].paint();
			}
		}
	}

	// While hurt (animations 8 and 9) the player blinks.
	private static void drawPlayerBlinking() {
		if (playerSprite != null && !playerVanishing) {
			int animation = playerSprite.getAnimation();
			if (blinkTimer > 0 && (animation == 9 || animation == 8)) {
				blinkTimer--;
				// blinkTimer drops once per draw, and the sprite is painted only when blinkTimer %
				// 5 is 3 or 4, which is two frames in five.
				if (blinkTimer % 5 > 2) {
					playerSprite.paint();
				}
			} else {
				playerSprite.paint();
			}
		}
	}

	private static void drawPlayerVanish() {
		if (playerVanishing) {
			if (blinkTimer > 10) {
				blinkTimer--;
				GameCanvas.beginEffect(13);
				// The effect parameter grows as blinkTimer falls: 100 at 20 and 280 at 11.
				GameCanvas.setEffectParam(13, 1, (20 - blinkTimer) * 20 + 100);
				spriteSheets[6].paintFrame(GameCanvas.graphics, 34, playerSprite.posX, playerSprite.posY, 0);
				GameCanvas.endEffect(13);
			} else {
				// The vanish ends once blinkTimer reaches 10. The player is hidden by clearing its
				// animation.
				playerSprite.setAnimation(-1, -1);
				blinkTimer = 0;
			}
		}
	}

	public static void drawPuzzleHud() {
		boolean highlighted = false;
		drawCellFull(GameCanvas.graphics, 12, 0, false, false, 0, 0);
		drawCellFull(GameCanvas.graphics, 12, 1, false, false, 0, 0);
		String moves = String.valueOf(new StringBuffer().append(movesUsed).append("/").append(moveLimit).toString());
		drawNamedCell(GameCanvas.graphics, moves, 12, 2, false, 0, 0);
		if (tutorialStep == 0) {
			drawCell(GameCanvas.graphics, 12, 6, buttonState(selectedItem == 6));
		}
		switch (selectedItem) {
			// Items 369, 370, 372 and 376 map to values 4, 1, 2 and 3; any other selection maps to
			// 0.
			case 369:
				setTile(12, 12, 7, 4);
				break;
			case 370:
				setTile(12, 12, 7, 1);
				break;
			case 372:
				setTile(12, 12, 7, 2);
				break;
			case 376:
				setTile(12, 12, 7, 3);
				break;
			default:
				setTile(12, 12, 7, 0);
				break;
		}
		if (tutorialStep == 0) {
			drawCellFull(GameCanvas.graphics, 12, 12, false, false, 0, 0);
		}
		drawCell(GameCanvas.graphics, 6, 18, buttonState(selectedItem == 18 ? true : highlighted));
	}

	public static void releasePuzzle() {
		setInputMode(0);
		clearPuzzleState();
		selectedIndex = -1;
		grid = null;
		pathNodes = null;
		cursorSprite = null;
		playerSprite = null;
		targetSprite = null;
		goalSprite = null;
		// pendingMoves and activeObjects are set to null below, so a second call without
		// rebuilding them throws NullPointerException.
		pendingMoves.removeAllElements();
		pendingMoves = null;
		activeObjects.removeAllElements();
		activeObjects = null;
		moveCount = 0;
		releaseSprites();
		resetInput();
		resetCamera();
	}

	// Cells are 75 pixels wide; the grid starts two rows down.
	public static void finishDrag() {
		// dragY must be at least 150 so the grid row is not negative. For example, dragX 160 and
		// dragY 180 give column 2 and grid row 0.
		int column = dragX / 75;
		int row = dragY / 75;
		if (grid[column][row - 2].occupied) {
			grid[column][row - 2].occupied = false;
		}
		dropAt(column, row);
		dragging = false;
		lastDropX = dragX;
		lastDropY = dragY;
		if (levelNumber > 5) {
			checkMatches(column, row);
		}
		dragStartX = 0;
		dragStartY = 0;
		dragX = 0;
		dragY = 0;
		dragDistance = 0;
		// The path is walked from its end: each call animates from cell pathLength to
		// pathLength-1, and the +2 turns grid rows into screen rows. When the path is blocked or
		// cancelled, pathLength stays above 0 and finishMove is not called.
		if (pathLength > 1 && !pathBlocked && !pathCancelled && stepsLeft > 0 && movesLeft > 0) {
			pathLength--;
			startMoveAnimation(cellX(pathCells[pathLength]), cellY(pathCells[pathLength]) + 2, cellX(pathCells[pathLength - 1]), cellY(pathCells[pathLength - 1]) + 2);
		} else if (pathLength == 1) {
			pathLength--;
		}
		if (pathLength == 0) {
			followingPath = false;
			finishMove(moveTarget);
		}
	}

	public static void onRoundWon() {
		if (challengeMode) {
			// The challenge result is saved only for the final round: level 10, or past the round
			// limit.
			if (levelNumber == 10 || challengeRound > challengeRoundLimit) {
				saveChallengeResult(challengeId, challengeScore);
			}
			openLayout(18);
			int rank = computeRank(challengeScore, elapsedTime, bonusPoints, challengeRound);
			rankIndex = -1;
			rankItem = -1;
			// Ranks 0 to 5 select items rank+125, moved to item 93's position, and enable items at
			// rank+96, +110, +118 and +103.
			if (rank >= 0 && rank < 6) {
				rankIndex = rank;
				rankItem = rank + 125;
				short x = getCell(18, 93, 2);
				short y = getCell(18, 93, 3);
				setTile(18, rankItem, 2, x);
				setTile(18, rankItem, 3, y);
				setItemState(18, rank + 96, 5);
				setItemState(18, rank + 110, 5);
				setItemState(18, rank + 118, 5);
				rank += 103;
				setItemState(18, rank, 5);
			}
			saveGame();
		} else if (!quickPlay) {
			levelCompleted[worldIndex][levelIndex] = true;
			saveProgress(true);
			if (!achievementUnlocked[0]) {
				achievementUnlocked[0] = true;
				achievementNew[0] = true;
				firstClearPending = true;
			}
			saveGame();
		}
		// The current frame is dimmed before entering state 7 so the result screen is drawn over
		// it.
		dimScreen();
		setGameState(7);
	}

	// Covers the screen buffer with translucent black (0xBB000000).
	public static void dimScreen() {
		GraphicsContext g = Sprite2.getLayerImage(0).getGraphics();
		int height = Sprite2.getLayerHeight(0);
		fillRect(g, 0, 0, Sprite2.getLayerWidth(0), height, -1157627904);
	}

	public static void handlePauseButton() {
		if (!isTransitionActive()) {
			menuSelection = -1;
			// A held or pressed pointer on item 9,6 only highlights it; the transition starts only
			// on a press.
			if ((!GameCanvas.isPointerHeld() && !GameCanvas.isPointerPressed() ? 0 : 1) != 0 && isObjectVisible(9, 6)) {
				menuSelection = 6;
			}
			if (menuSelection != -1 && GameCanvas.isPointerPressed()) {
				startTransition();
				playSound(15);
			}
		} else {
			updateTransition();
			if (isTransitionFinished()) {
				// The pause takes effect only after the transition finishes.
				endTransition();
				switch (menuSelection) {
					case 6:
						resumeGame();
						setPaused(true);
						break;
					default:
						break;
				}
				menuSelection = -1;
			}
		}
	}
}
