/*
 * GameObject is one record type that the level loader fills from short arrays and that then acts
 * in whichever role its fields select: the runner with its jump and fall state machine, a map tile
 * with direction bits, an item or decoration drawn with palette swaps and culling, a timed popup,
 * a stage or mission holding up to ten conditions, a trigger, or an action that changes GameMenu
 * state. The load methods read the record kind from index 0 and the id from index 1, then
 * role-specific values. Triggers test their condition in updateTrigger, look up their action by id
 * in GameMenu.pendingList, and either queue it in GameMenu.itemList or run it at once. runAction
 * then mostly calls finishAction, which flags matching events on the current mission
 * (GameMenu.nextSprite) and stage (GameMenu.cursorCell). The jump fields are static and so shared
 * by every instance, and the bounds methods all write into the one GameMenu.rectBuffer, so each
 * call overwrites the previous result.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.util.Vector;

// 角色
class GameObject {
	/**
	 * Jump state is static and shared by every GameObject. anchorX and anchorY hold the position where
	 * the current jump began.
	 */
	public static int anchorX;
	public static int anchorY;
	/**
	 * Jump height table set by initScroll. In the rising state updateJump indexes it with
	 * jumpIndex to cap how far above anchorY the runner may climb.
	 */
	public static int[] scrollOffsets;
	/**
	 * Ground line used for landing in updateJump. Game mode 3 lands 75 below it and mode 4 snaps
	 * 60 below it.
	 */
	public static int floorY;
	/**
	 * Pending change to velX, set by applySpeedChange and drained by updateJump in steps of 15
	 * when positive and 7 when negative.
	 */
	public static int bounceSpeed;
	/**
	 * -1 while grounded, 0 during the first jump and 1 during the second; jump never raises it
	 * past 1.
	 */
	public static int jumpIndex;
	/**
	 * Time in ms of the last applySpeedChange call. updateJump waits at least 1000 ms after it
	 * before asking for another slowdown.
	 */
	public static long lastSpeedTime;
	/**
	 * Chooses the role in loadTrigger, loadAction, updateTrigger and runAction, which all switch
	 * on it.
	 */
	public int entityKind;//类型编号
	public int id;
	public boolean active;
	/**
	 * Animated sprite made by activate or initLink when frameIndex is not -1. The drawTile methods
	 * paint a static frame only while it is null.
	 */
	public Sprite2 moveSprite;
	/**
	 * Read from index 11 by loadTile. Zero makes the tile non-collidable and sets noDraw;
	 * drawMarkers picks its overlay frames from it.
	 */
	public int extraCount;
	public int auxX;
	public int auxY;
	/**
	 * The value 1 mirrors the box in getBox and drawCulled and becomes Sprite2 mode 2 in the item
	 * load methods.
	 */
	public int flipMode;//翻转
	/**
	 * Two entries, x then y, written at the end of each updateJump. Only initPlayer creates the
	 * array, so updateJump needs initPlayer to have run.
	 */
	public int[] lastPosition;
	/**
	 * Init paths create a single slot, and setAnimState, tickState, hit and checkAnimDone use
	 * index 0 without a null test.
	 */
	public Sprite2[] sprites;
	/**
	 * Shared state code: runner animation states in setAnimState and updateJump, and popup states
	 * 0 to 5 in tickState.
	 */
	public int state;
	/**
	 * loadItem resets it to 0. A target trigger (kind 6) fires when this count exceeds the
	 * trigger's triggerCount.
	 */
	public int hits;
	/**
	 * Holds 1 << (type - 1) in the low bits and the two direction bits from directionMask in bits
	 * 24 to 27; see updateMask.
	 */
	public int maskBits;
	public int stage;//当前关卡
	/**
	 * Loaded from index 18 of a stage record. tickTiming compares elapsed ms against the
	 * cursorCell's value times 1000.
	 */
	public int timeoutSec;
	/**
	 * When set and sprites is null, drawEffect paints the animIndex frame directly instead of
	 * animating.
	 */
	public boolean drawStatic;
	/**
	 * Speeds in pixels per second; updateJump turns them into a per-call step with v * dt / 1000.
	 */
	public int velX;
	public int velY;
	/**
	 * Copies kept by setVelocity and startJump; jump passes savedVelX back into startJump.
	 */
	public int savedVelX;
	public int savedVelY;
	/**
	 * updateJump moves x only while this is set; updateFall starts and stops it.
	 */
	public boolean moving;
	public boolean visible;//可见性
	/**
	 * Latched true by checkAnimDone once the type 4 object's one-shot animation ends.
	 */
	public boolean animFinished;
	/**
	 * World x where a falling object starts moving, posX plus startDx from setupFalling;
	 * updateFall compares it to the edges.
	 */
	public int triggerX;
	public int width;
	public int height;
	/**
	 * Pixels per call that a moving type 41 object slides left; updateFall adds 1 each call while
	 * moving.
	 */
	public int fallSpeed;
	/**
	 * Milliseconds summed by tickTiming since startTiming.
	 */
	public long elapsedTime;
	public int speedX;
	/**
	 * Milliseconds since moveSlotTo, used by tickSlotMove to scale travel.
	 */
	public int moveElapsed;
	/**
	 * Screen position while flying to GameMenu.flyTargetX/Y; a zero in either axis means not
	 * flying.
	 */
	public int flyX;
	public int flyY;
	/**
	 * Path tuning loaded by setupPath; stepPath moves by a fixed step and does not read these
	 * four.
	 */
	public int pathSpeed;
	public int pathDelay;
	public int pathRange;
	public int pathPhase;
	/**
	 * Absolute path ends, computed in setupPath as offsets from the position held at that time.
	 */
	public int pathStartX;
	public int pathStartY;
	public int pathEndX;
	public int pathEndY;
	/**
	 * True while stepPath walks from the end back to the start; flipped each time an end is
	 * reached.
	 */
	public boolean reversed;
	/**
	 * Popup countdowns in ms: countdownA delays appearing (state 5), countdownB is the visible
	 * wait (state 2).
	 */
	public int countdownB;
	public int countdownA;
	/**
	 * 0 or 1 selects which GameMenu animation base animIndexFor adds.
	 */
	public int difficulty;
	/**
	 * Counts up in ms while the popup is idle (state 0); initPopup starts it at 1200.
	 */
	public int timer;
	/**
	 * Slot position used by drawStack and tickSlotMove; startX/Y is where the current move began
	 * and targetX/Y where it ends.
	 */
	public int curX;
	public int curY;
	public int startX;
	public int startY;
	public int targetX;
	public int targetY;
	/**
	 * Signed distance current minus target, so a positive value means moving up or left; speeds
	 * are four times these per second.
	 */
	public int distY;
	public int speedY;
	public int distX;
	/**
	 * Cull tracking for drawCulled: 1 near a view edge, 2 away from the edges and due one draw, 3
	 * already drawn once.
	 */
	public byte collisionState = 0;
	/**
	 * Box cached by loadBox, with offsets relative to posX and posY.
	 */
	public short boxOffsetX = 0;
	public short boxOffsetY = 0;
	public short boxWidth = 0;
	public short boxHeight = 0;
	public int zoneId = 0;
	/**
	 * Ids of spawn points in GameMenu.doorList chosen by pickSpawn; values below 1 count as unset.
	 */
	public int spawnPointA = 0;
	public int spawnPointB = 0;
	public int spawnPointC = 0;
	/**
	 * drawAbsolute and drawRelativeMode skip objects with a value of 0 or below; runAction kind 25
	 * reveals mode 1 and mode 2 objects.
	 */
	public int mode = 0;
	public int itemParam = 0;
	/**
	 * The value 1 keeps an object drawn while needsRedraw is set and adds the marker frame from
	 * sheet 44.
	 */
	public int keepVisible = 0;
	public int itemTag = 0;
	/**
	 * A negative value keeps the sheet's current palette when drawing.
	 */
	public int paletteIndex = 0;
	/**
	 * Anchor id in GameMenu.allNodes and offset from it; pickSpawn uses them for kind 31 items.
	 */
	public int linkId = 0;
	public int linkDx = 0;
	public int linkDy = 0;
	/**
	 * While true the draw methods skip this object unless keepVisible is 1; clearHidden sets it
	 * back to false.
	 */
	public boolean needsRedraw = false;
	public Sprite2 sprite = null;
	public boolean noDraw = false;
	public int auxValue = 0;
	public boolean flagH = false;
	public boolean flagI = false;
	public boolean flagJ = false;
	public boolean flagK = false;
	public boolean flagL = false;
	public boolean collidable = true;
	public boolean flagN = false;
	public boolean flagO = false;
	public boolean flagP = false;
	/**
	 * finishAction sets markedA when the finished action's id equals startA, and markedC when it
	 * equals startB.
	 */
	public int startA = 0; //开始条件
	public int startB = 0;
	/**
	 * Ordered stage ids: nextStage walks from one slot to the next, and selectStage makes one of
	 * the first four current.
	 */
	public int stage0 = 0;
	public int stage1 = 0;
	public int stage2 = 0;
	public int stage3 = 0;
	public int stage4 = 0;
	public int stage5 = 0;
	public int stage6 = 0;
	public int stage7 = 0;
	public int stage8 = 0;
	public int stage9 = 0;
	/**
	 * Seconds that tickStageTimer lets accumMs reach before clamping.
	 */
	public int timeLimitB = 0;
	public int extraD = 0;
	public boolean markedA = false;
	public boolean markedB = false;
	public boolean markedC = false;
	public boolean markedD = false;
	/**
	 * While set, tickStageTimer is paused and kind 56 triggers on the cursorCell do not fire.
	 */
	public boolean scripted = false;
	public boolean markedE = false;
	public int accumMs = 0;
	/**
	 * Action ids whose completion sets eventSeenA or eventSeenB on this mission through
	 * finishAction.
	 */
	public int eventIdA = 0;
	public int eventIdB = 0;
	/**
	 * Ten condition ids; an id of 0 or below counts as met from the start and is left out of
	 * countConditions.
	 */
	public int condIdA = 0;
	public int condIdB = 0;
	public int condIdC = 0;
	public int condIdD = 0;
	public int condIdE = 0;
	public int condIdF = 0;
	public int condIdG = 0;
	public int condIdH = 0;
	public int condIdI = 0;
	public int condIdJ = 0;
	/**
	 * Seconds before updateTimer fails the mission; 0 or below means no limit.
	 */
	public int timeLimitSec = 0;
	public int extraA = 0;
	/**
	 * When nextMode is 1, ending a sub-mission sets GameMenu.boundsObject to the bulletList2 entry
	 * with id nextId.
	 */
	public int nextMode = 0;
	public int nextId = 0;
	public boolean condMetA = false;
	public boolean condMetB = false;
	public boolean condMetC = false;
	public boolean condMetD = false;
	public boolean condMetE = false;
	public boolean condMetF = false;
	public boolean condMetG = false;
	public boolean condMetH = false;
	public boolean condMetI = false;
	public boolean condMetJ = false;
	public boolean eventSeenA = false;
	public boolean eventDoneA = false;
	public boolean eventSeenB = false;
	public boolean eventDoneB = false;
	public boolean completed = false;
	public boolean failed = false;
	public int elapsedMs = 0;
	public int pathFrom = 0;
	public int pathTo = 0;
	public int triggerDelay = 0;
	public int watchedMissionId = 0;
	/**
	 * With the value 1 a trigger stops after firing once; any other value keeps it testing and
	 * firing after done is set.
	 */
	public int repeatMode = 0;
	public int timeThreshold = 0;
	public int conditionThreshold = 0;
	public int targetId = 0;
	public int actionId = 0;
	public boolean done = false;
	/**
	 * Number of times a kind 6 trigger fired; the next fire needs the target's hits to exceed it
	 * again.
	 */
	public int triggerCount = 0;
	/**
	 * True between startTiming and the moment tickTiming reports the timeout.
	 */
	public boolean timing = false;
	public int focusX = 0;
	public int focusY = 0;
	/**
	 * Id of the trigger tied to this action; kind 57 uses it to find a kind 56 trigger in
	 * GameMenu.coinList.
	 */
	public int linkedTriggerId = 0;
	/**
	 * Effect sheet, animation, loop count, mode (1 board sprite, 2 overlay screen) and alpha read
	 * by runAction kind 9.
	 */
	public int effectSheet = 0;
	public int effectAnim = 0;
	public int effectLoop = 0;
	public int effectMode = 0;
	public int effectAlpha = 0;
	public int fadeTarget = 0;
	public int missionId = 0;
	public int menuArg0 = 0;
	public int menuArg1 = 0;
	public int menuArg2 = 0;
	public int menuArg3 = 0;
	public int menuArg4 = 0;
	public int menuArg5 = 0;
	public int removeId = 0;
	public int pageId = 0;
	public int boostMode = 0;
	public int boostAmount = 0;
	public int overlayMode = 0;
	public boolean acting = false;
	public boolean actionDone = false;
	/**
	 * Object that set off this action, stored by fireWithCaller; kind 9 places the dialog at its
	 * position, and loadAction clears it.
	 */
	public GameObject caller = null;
	public int targetStage = 0;
	public int screenExtra = 0;
	/**
	 * Percent scale for xFrameRect and drawScaled; 100 means unscaled.
	 */
	public int scalePercent = 100;
	/**
	 * Elements drawn by drawStack; element 0 is the shown actor and the size picks the count icon.
	 */
	public Vector stack = null;
	/**
	 * initSpecial only handles group 4.
	 */
	public int groupId;//组id
	public int type;//类型
	public int sheetIndex;
	public int frameIndex;
	public int animIndex;
	public int posX;
	public int posY;

	public GameObject() {
	}

	public GameObject(int groupId, int type, int sheetIndex, int frameIndex, int animIndex) {
		this.groupId = groupId;
		this.type = type;
		this.sheetIndex = sheetIndex;
		this.frameIndex = frameIndex;
		this.animIndex = animIndex;
	}

	public GameObject(int groupId, int type, int sheetIndex, int frameIndex, int animIndex, int posX, int posY) {
		this.groupId = groupId;
		this.type = type;
		this.sheetIndex = sheetIndex;
		this.frameIndex = frameIndex;
		this.animIndex = animIndex;
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Must run before any jump, because the rising state in updateJump indexes scrollOffsets with
	 * jumpIndex. It also puts jumpIndex back to -1, the grounded value.
	 */
	public static void initScroll(int[] offsets, int floor) {
		GameObject.scrollOffsets = offsets;
		GameObject.floorY = floor;
		GameObject.jumpIndex = -1;
	}

	/**
	 * Bounds are {left, top, right, bottom} in world units, and null counts as not in view. The
	 * view spans cameraX - (frameWidth - centerX) to cameraX + frameWidth across, and likewise
	 * down. Example: cameraX 100, frameWidth 480 and centerX 480 give 100 to 580, so a box from
	 * 570 to 600 passes.
	 */
	public static boolean isInView(final int[] bounds) {
		return (bounds != null) && bounds[0] <= GameMenu.cameraX + GameMenu.frameWidth && bounds[1] <= GameMenu.cameraY + GameMenu.frameHeight && bounds[2] >= GameMenu.cameraX - (GameMenu.frameWidth - LayoutTables.centerX) && bounds[3] >= GameMenu.cameraY - (GameMenu.frameHeight - LayoutTables.centerY);
	}

	/**
	 * Index 5 is the id of the GameMenu.doorList2 object that runAction kind 29 removes.
	 */
	public void loadRemoveAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
		this.removeId = array[5];
	}

	/**
	 * With boostMode 1, runAction kind 39 adds boostAmount to GameMenu.lives.
	 */
	public void loadBoostAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
		this.boostMode = array[5];
		this.boostAmount = array[6];
	}

	/**
	 * targetStage is passed to GameMenu.cursorCell.selectStage by runAction kind 49.
	 */
	public void loadStageAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
		this.targetStage = array[5];
	}

	/**
	 * Same layout as loadBasicAction: kind, id, x, y and linked trigger id.
	 */
	public void loadCommandAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
	}

	/**
	 * Indices 2 and 3 are not read, so posX and posY keep whatever values they had before.
	 */
	public void loadLinkAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.linkedTriggerId = array[4];
	}

	// Only group 4 actors are set up here; returns whether the actor was handled.
	public boolean initSpecial(final short[] array) {
		// flipMode and visibility are set even when the group is not 4 and false is returned.
		this.flipMode = array[4];
		this.setVisible(true);
		boolean handled;
		if (this.groupId == 4) {
			// Types 5, 6 and 7 all use initFlying, and a type outside 0 to 8 still returns true
			// without any setup.
			switch (this.type) {
			case 0:
				this.initPlayer();
				break;
			case 1:
				this.initPlayerIdle();
				break;
			case 2:
				this.initStatic();
				break;
			case 3:
				this.initCollectible();
				break;
			case 4:
				this.initEmpty();
				break;
			case 5:
				this.initFlying();
				break;
			case 6:
				this.initFlying();
				break;
			case 7:
				this.initFlying();
				break;
			case 8:
				this.initDecoration();
				break;
			default:
				break;
			}
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * The ends are offsets from the current position, so posX and posY must be set first. Example:
	 * posX 200 with startDx -50 and endDx 50 gives a path from 150 to 250.
	 */
	public void setupPath(int type, int startDx, int startDy, int endDx, int endDy, int pathSpeed, int pathDelay, int pathRange, int pathPhase) {
		this.type = type;
		this.pathStartX = this.posX + startDx;
		this.pathStartY = this.posY + startDy;
		this.pathEndX = this.posX + endDx;
		this.pathEndY = this.posY + endDy;
		this.pathSpeed = pathSpeed;
		this.pathDelay = pathDelay;
		this.pathRange = pathRange;
		this.pathPhase = pathPhase;
		this.setVisible(true);
		int frame;
		// A frameIndex other than -1 makes an animated sprite; failing that, an animIndex other
		// than -1 is drawn as a static frame.
		if (this.frameIndex != -1) {
			this.drawStatic = false;
			this.sprites = new Sprite2[1];
			this.sprites[0] = new Sprite2();
			// The sheet index must lie in 0 to 89 and be loaded, or the frame used for sizing
			// stays -1.
			if (this.sheetIndex >= 0 && this.sheetIndex < 90 && GameMenu.sprites2[this.sheetIndex] != null) {
				this.sprites[0].setSheet(GameMenu.sprites2[this.sheetIndex]);
				this.sprites[0].setAnim(this.frameIndex, -1);
				this.sprites[0].setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
				frame = this.sprites[0].getCurrentFrame();
			} else {
				frame = -1;
			}
		} else if (this.animIndex != -1) {
			this.drawStatic = true;
			frame = this.animIndex;
		} else {
			frame = -1;
		}
		// Size comes from the frame chosen above: the sprite's current frame when animated, or
		// animIndex when static.
		this.height = GameMenu.sprites2[this.sheetIndex].getFrameHeight(frame);
		this.width = GameMenu.sprites2[this.sheetIndex].getFrameWidth(frame);
	}

	/**
	 * Starts from other's position, steps 22 pixels in direction unmirrored, then spreads distance
	 * over at most three 15-pixel chunks. Example: distance 40 gives chunks 15, 15 and 10;
	 * distance 20 gives 15, 5 and 0; anything over 45 is cut to 45.
	 */
	public void alignTo(GameObject other, int direction, int distance, boolean primary) {
		if (other != null) {
			this.posX = other.posX;
			this.posY = other.posY;
			int newFrame = -1;
			// turn is the other bit of other's two-bit direction mask, or 0 when direction is not
			// among its bits; moveDirection ignores 0.
			int turn = other.oppositeDirection(direction);
			this.moveDirection(direction, 22, false);
			int[] steps = new int[3];
			int i = 0;
			for (; i < 3 && distance > 0; distance -= 15, i++) {
				if (distance > 15) {
					steps[i] = 15;
				} else {
					steps[i] = distance;
				}
			}
			// First chunk and half the second go along direction through mapFlagBits; the other
			// half and the third go along turn unmirrored. Halving uses a shift, so a 15 chunk
			// moves 7 and 7.
			this.moveDirection(direction, steps[0], true);
			this.moveDirection(direction, steps[1] >> 1, true);
			this.moveDirection(turn, steps[1] >> 1, false);
			this.moveDirection(turn, steps[2], false);
			// A frame is picked only when the path bends: distance 16 to 30 leaves steps[1] set
			// and steps[2] zero, over 30 sets steps[2]. A distance up to 15 keeps frameIndex, and
			// other.type selects which turn bits map to which frame.
			switch (other.type) {
			case 1:
				if (steps[1] > 0 && steps[2] <= 0) {
					if ((0x1000000 & turn) != 0) {
						newFrame = 13;
						break;
					}
					if ((turn & 0x2000000) != 0) {
						newFrame = 9;
					}
					break;
				}
				if (steps[2] > 0) {}
				break;
			case 2:
				if (steps[1] > 0 && steps[2] <= 0) {
					if ((0x4000000 & turn) != 0) {
						newFrame = 7;
						break;
					}
					if ((turn & 0x8000000) != 0) {
						newFrame = 11;
					}
					break;
				}
				if (steps[2] > 0) {}
				break;
			case 3:
				if (steps[1] > 0 && steps[2] <= 0) {
					if ((0x4000000 & turn) != 0) {
						newFrame = 8;
						break;
					}
					if ((turn & 0x1000000) != 0) {
						newFrame = 12;
					}
					break;
				}
				if (steps[2] > 0) {
					if ((0x4000000 & turn) != 0) {
						newFrame = 7;
						break;
					}
					if ((turn & 0x1000000) != 0) {
						newFrame = 13;
					}
				}
				break;
			case 4:
				if (steps[1] > 0 && steps[2] <= 0) {
					if ((0x8000000 & turn) != 0) {
						newFrame = 10;
						break;
					}
					if ((turn & 0x1000000) != 0) {
						newFrame = 14;
					}
					break;
				}
				if (steps[2] > 0) {
					if ((0x8000000 & turn) != 0) {
						newFrame = 11;
						break;
					}
					if ((turn & 0x1000000) != 0) {
						newFrame = 13;
					}
				}
				break;
			case 5:
				if (steps[1] > 0 && steps[2] <= 0) {
					if ((0x2000000 & turn) != 0) {
						newFrame = 10;
						break;
					}
					if ((turn & 0x4000000) != 0) {
						newFrame = 14;
					}
					break;
				}
				if (steps[2] > 0) {
					if ((0x2000000 & turn) != 0) {
						newFrame = 9;
						break;
					}
					if ((turn & 0x4000000) != 0) {
						newFrame = 7;
					}
				}
				break;
			case 6:
				if (steps[1] > 0 && steps[2] <= 0) {
					if ((0x2000000 & turn) != 0) {
						newFrame = 8;
						break;
					}
					if ((turn & 0x8000000) != 0) {
						newFrame = 12;
					}
					break;
				}
				if (steps[2] > 0) {
					if ((0x2000000 & turn) != 0) {
						newFrame = 9;
						break;
					}
					if ((turn & 0x8000000) != 0) {
						newFrame = 11;
					}
				}
				break;
			default:
				break;
			}
			// -1 keeps the current frame. A non-primary object gets the frame 8 higher, so 13
			// becomes 21.
			if (newFrame != -1) {
				this.frameIndex = !primary ? newFrame + 8 : newFrame;
			}
		}
	}

	/**
	 * Copies the frame's size and offset into the short box fields; a null sheet or negative frame
	 * leaves the old box in place.
	 */
	public void loadBox(Sprite sheet, int frame) {
		if (sheet != null && frame >= 0) {
			this.boxWidth = (short) sheet.getFrameWidth(frame);
			this.boxHeight = (short) sheet.getFrameHeight(frame);
			this.boxOffsetX = (short) sheet.getOffsetX(frame);
			this.boxOffsetY = (short) sheet.getOffsetY(frame);
		}
	}

	/**
	 * Edges are inclusive: with left 10 and width 45, x from 10 to 55 passes.
	 */
	public boolean overlapsRect(int x, int y, int left, int top, int rectWidth, int rectHeight) {
		int dx = x - left;
		int dy = y - top;
		return dx >= 0 && dx <= rectWidth && dy >= 0 && dy <= rectHeight;
	}

	/**
	 * Needs loadBox to have run, since only the cached box fields are used; the sheet is just
	 * checked for null. Flip 1 mirrors the box about posX: offset 5, width 20 and posX 100 give 75
	 * to 95 instead of 105 to 125.
	 */
	public int[] getBox(final Sprite sheet, final int frame, final int flip) {
		int[] rect;
		if (sheet != null && frame >= 0) {
			try {
				GameMenu.rectBuffer[0] = this.posX + this.boxOffsetX;
				GameMenu.rectBuffer[1] = this.boxOffsetY + this.posY;
				GameMenu.rectBuffer[2] = GameMenu.rectBuffer[0] + this.boxWidth;
				GameMenu.rectBuffer[3] = this.boxHeight + GameMenu.rectBuffer[1];
				if (flip == 1) {
					GameMenu.rectBuffer[0] = -(this.boxOffsetX + this.boxWidth) + this.posX;
					GameMenu.rectBuffer[2] = this.boxWidth + GameMenu.rectBuffer[0];
				}
			} catch (Exception ex) {
				GameMenu.lastError = "draw1011:";
			}
			// The returned array is GameMenu.rectBuffer itself, so a caller must use or copy it
			// before the next bounds call.
			rect = GameMenu.rectBuffer;
		} else {
			rect = null;
		}
		return rect;
	}

	/**
	 * Resolves the sprite's current frame through animFrameStart, then its module through
	 * frameModules (masked to 0 to 255) and its flags through frameFlags. Flag 0x1 mirrors across
	 * and 0x2 mirrors down.
	 */
	public int[] xFrameRect(final Sprite2 sprite, final int scale) {
		try {
			final int animId = sprite.getAnimation();
			final int frameOffset = sprite.getFrame();
			// An animation or frame of -1 means nothing is showing, so null is returned.
			if (animId == -1 || frameOffset == -1) {
				return null;
			}
			final int frameIndex = sprite.getSheet().animFrameStart[animId] + frameOffset;
			final int module = sprite.getSheet().frameModules[frameIndex] & 0xFF;
			final byte flags = sprite.getSheet().frameFlags[frameIndex];
			int frameWidth = sprite.getSheet().getFrameWidth(module);
			int frameHeight = sprite.getSheet().getFrameHeight(module);
			int offsetX = sprite.getSheet().getOffsetX(module);
			int offsetY = sprite.getSheet().getOffsetY(module);
			int frameX = sprite.getSheet().getFrameX(frameIndex);
			int frameY = sprite.getSheet().getFrameY(frameIndex);
			// Scale is a percent applied with integer division: offset -10 at 150 becomes -15, and
			// 7 at 50 becomes 3.
			if (scale != 100) {
				offsetX = offsetX * scale / 100;
				offsetY = offsetY * scale / 100;
				frameWidth = frameWidth * scale / 100;
				frameHeight = frameHeight * scale / 100;
				frameX = frameX * scale / 100;
				frameY = frameY * scale / 100;
			}
			if ((flags & 0x1) != 0) {
				GameMenu.rectBuffer[0] = frameX + (-offsetX - frameWidth) + this.posX;
			} else {
				GameMenu.rectBuffer[0] = frameX + offsetX + this.posX;
			}
			if ((flags & 0x2) != 0) {
				GameMenu.rectBuffer[1] = frameY + (-offsetY - frameHeight) + this.posY;
			} else {
				GameMenu.rectBuffer[1] = frameY + offsetY + this.posY;
			}
			GameMenu.rectBuffer[2] = GameMenu.rectBuffer[0] + frameWidth;
			GameMenu.rectBuffer[3] = GameMenu.rectBuffer[1] + frameHeight;
		} catch (Exception ex) {
			GameMenu.lastError = "draw1011:";
		}
		return GameMenu.rectBuffer;
	}

	/**
	 * Same as xFrameRect plus a whole-rectangle mirror for flip 1. Because offsetX is already
	 * mirrored for flag 0x1, both mirrors cancel. Example: offset 5, width 20, frameX 0, posX 100
	 * and flip 1 give 75 to 95, but with flag 0x1 as well the box goes back to 105 to 125.
	 */
	public int[] xFrameRect2(final Sprite2 sprite, final int scale, final int flip) {
		try {
			final int animId = sprite.getAnimation();
			final int frameOffset = sprite.getFrame();
			if (animId == -1 || frameOffset == -1) {
				return null;
			}
			final int frameIndex = sprite.getSheet().animFrameStart[animId] + frameOffset;
			final int module = sprite.getSheet().frameModules[frameIndex] & 0xFF;
			final byte flags = sprite.getSheet().frameFlags[frameIndex];
			int frameWidth = sprite.getSheet().getFrameWidth(module);
			int frameHeight = sprite.getSheet().getFrameHeight(module);
			int offsetX = sprite.getSheet().getOffsetX(module);
			int offsetY = sprite.getSheet().getOffsetY(module);
			int frameX = sprite.getSheet().getFrameX(frameIndex);
			int frameY = sprite.getSheet().getFrameY(frameIndex);
			if (scale != 100) {
				offsetX = offsetX * scale / 100;
				offsetY = offsetY * scale / 100;
				frameWidth = frameWidth * scale / 100;
				frameHeight = frameHeight * scale / 100;
				frameX = frameX * scale / 100;
				frameY = frameY * scale / 100;
			}
			if ((flags & 0x1) != 0) {
				offsetX = -offsetX - frameWidth;
				GameMenu.rectBuffer[0] = offsetX + frameX + this.posX;
			} else {
				GameMenu.rectBuffer[0] = offsetX + frameX + this.posX;
			}
			if ((flags & 0x2) != 0) {
				GameMenu.rectBuffer[1] = frameY + (-offsetY - frameHeight) + this.posY;
			} else {
				GameMenu.rectBuffer[1] = frameY + offsetY + this.posY;
			}
			GameMenu.rectBuffer[2] = GameMenu.rectBuffer[0] + frameWidth;
			GameMenu.rectBuffer[3] = GameMenu.rectBuffer[1] + frameHeight;
			if (flip == 1) {
				GameMenu.rectBuffer[0] = frameX + -(frameWidth + offsetX) + this.posX;
				GameMenu.rectBuffer[2] = GameMenu.rectBuffer[0] + frameWidth;
			}
		} catch (Exception ex) {
			GameMenu.lastError = "draw1011:";
		}
		return GameMenu.rectBuffer;
	}

	public void setStateCode(int state) {
		this.state = state;
	}

	/**
	 * setAnimState(2) picks the start animation from jumpIndex, so jump must raise jumpIndex
	 * before this call. The anchors record where the jump began for the height cap.
	 */
	public void startJump(int initialVelX, int velY) {
		this.setAnimState(2);
		this.velY = velY;
		this.savedVelX = this.velX;
		anchorX = this.posX;
		anchorY = this.posY;
	}

	public void setVelocity(int velX, int velY) {
		this.velX = velX;
		this.velY = velY;
		this.savedVelX = this.velX;
		this.savedVelY = this.velY;
	}

	/**
	 * Needs a loaded sheet and a frame below its frame count.
	 */
	public boolean hasSprite(int sheet, int frame) {
		return sheet >= 0 && GameMenu.sprites2[sheet] != null && frame >= 0 && frame < GameMenu.sprites2[sheet].getFrameCount();
	}

	/**
	 * Stores the position relative to the given origin for updateFly. A result of zero in either
	 * axis leaves the object following posX/posY instead.
	 */
	public void setFlyStart(int x, int y) {
		this.flyX = this.posX - x;
		this.flyY = this.posY - y;
	}

	/**
	 * True when the path span, pathStartX to pathEndX + width, meets the span x to x + centerX.
	 */
	public boolean overlapsX(int x, int y) {
		return this.pathStartX <= LayoutTables.centerX + x && this.pathEndX + this.width >= x;
	}

	/**
	 * Uses the scaled rectangle of sprites[0]; the edges count as inside.
	 */
	public boolean containsPoint(int x, int y) {
		int[] bounds = this.getSpriteBounds();
		return bounds != null ? x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3] : false;
	}

	/**
	 * Sets start as well as current, so a later move measures its travel from here.
	 */
	public void setSlotPosition(int curX, int curY) {
		this.curX = curX;
		this.curY = curY;
		this.startX = curX;
		this.startY = curY;
	}

	/**
	 * Speed is four times the distance per second, so a move takes about 250 ms. Example: curY 300
	 * to targetY 200 gives distance 100 and speed 400, and after 125 ms curY is 250. A target
	 * below or right of the current spot gives a negative distance, and tickSlotMove then jumps
	 * straight to it.
	 */
	public void moveSlotTo(int targetX, int targetY) {
		this.startX = this.curX;
		this.startY = this.curY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.distY = this.curY - this.targetY;
		this.speedY = this.distY * 4;
		this.distX = this.curX - this.targetX;
		this.speedX = this.distX * 4;
		this.moveElapsed = 0;
	}

	/**
	 * Positions come from GameMenu.getCell table 6: cell 7 is the icon and origin, cell 11 the y
	 * limit, cell 19 the actor and count. The stack must hold at least one element, and nothing is
	 * drawn once curY reaches limitY.
	 */
	public void drawStack(Graphics g, int offsetX) {
		short iconX = GameMenu.getCell(6, 7, 2);
		short iconY = GameMenu.getCell(6, 7, 3);
		short limitY = GameMenu.getCell(6, 11, 3);
		short actorX = GameMenu.getCell(6, 19, 2);
		short actorY = GameMenu.getCell(6, 19, 3);
		int actorDx = actorX - iconX + 9;
		int actorDy = actorY - iconY;
		short countX = GameMenu.getCell(6, 19, 2);
		short countY = GameMenu.getCell(6, 19, 3);
		int countDx = countX - iconX;
		int countDy = countY - iconY;
		if (this.curY < limitY) {
			GameMenu.drawSprite(g, 6, 7, this.curX + offsetX, this.curY);
			GameMenu.drawObject(g, (GameObject) this.stack.elementAt(0), this.curX + actorDx + offsetX, this.curY + actorDy + 3);
			if (this.stack.size() > 1) {
				GameMenu.sprites2[44].paintFrame(g, GameMenu.mapIconIndex(this.stack.size()), this.curX + countDx + offsetX, this.curY + countDy, 0);
			}
		}
	}

	public void setStack(final Vector stack) {
		this.stack = stack;
	}

	/**
	 * Unscaled version of xFrameRect2.
	 */
	public int[] frameRectFlip(final Sprite2 sprite, final int flip) {
		return this.xFrameRect2(sprite, 100, flip);
	}

	/**
	 * triggerX is posX plus startDx, compared with the edges in updateFall. The sprite always uses
	 * sheet 31.
	 */
	public void setupFalling(int type, int startDx, int startDy, int endDx, int endDy, int width, int height, int fallSpeed) {
		this.type = type;
		this.triggerX = this.posX + startDx;
		this.width = width;
		this.height = height;
		this.moving = false;
		this.setVisible(true);
		this.drawStatic = false;
		this.fallSpeed = fallSpeed;
		this.sprites = new Sprite2[1];
		this.sprites[0] = new Sprite2();
		this.sprites[0].setSheet(GameMenu.sprites2[31]);
		this.sprites[0].setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
		this.sprites[0].setAnim(this.frameIndex, -1);
	}

	/**
	 * Layout: 0 kind, 1 id, 2 and 3 position, 4 flip, 5 sheet, 6 animation, 7 static frame, 8
	 * palette, 9 zone, 10 to 12 spawn points, 13 mode, 14 parameter, 15 keepVisible, 16 tag.
	 */
	public void loadItem(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.flipMode = array[4];
		this.sheetIndex = array[5];
		this.frameIndex = array[6];
		this.animIndex = array[7];
		this.paletteIndex = array[8];
		this.zoneId = array[9];
		this.spawnPointA = array[10];
		this.spawnPointB = array[11];
		this.spawnPointC = array[12];
		this.mode = array[13];
		this.itemParam = array[14];
		this.keepVisible = array[15];
		this.itemTag = array[16];
		this.needsRedraw = false;
		this.hits = 0;
		// An animated item gets its own sprite at world coordinates; drawSprites later moves it to
		// camera-relative ones.
		if (this.frameIndex >= 0) {
			this.sprite = new Sprite2();
			this.sprite.setSheet(GameMenu.sprites2[this.sheetIndex]);
			this.sprite.setAnim(this.frameIndex, -1);
			this.sprite.setPosition(this.posX, this.posY);
			if (this.flipMode == 1) {
				this.sprite.setMode(2);
			}
		}
		// The box always comes from the static frame animIndex; a negative animIndex leaves the
		// box unchanged.
		this.loadBox(GameMenu.sprites2[this.sheetIndex], this.animIndex);
	}

	/**
	 * Advances animation by dt despite the name. The single sprite is also moved to screen
	 * coordinates each call, while the sprites array keeps its own positions.
	 */
	public void drawSprites(int dt) {
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.length; ++i) {
				if (this.sprites[i] != null) {
					this.sprites[i].update(dt);
				}
			}
		}
		if (this.sprite != null) {
			this.sprite.setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
			this.sprite.update(dt);
		}
	}

	/**
	 * Example: type 3 sets bit 2 (value 4), clears bits 24 to 27, then adds 0x5000000 from
	 * directionMask. Types outside 1 to 7 and 13 to 14 leave maskBits unchanged.
	 */
	public void updateMask(int type) {
		if (type >= 1 && type <= 7 || type >= 13 && type <= 14) {
			this.maskBits = 1 << type - 1;
			this.maskBits &= 0xf0ffffff;
			this.maskBits |= this.directionMask();
		}
	}

	public void setX(int posX) {
		this.posX = posX;
	}

	public void setY(int posY) {
		this.posY = posY;
	}

	/**
	 * Each tick sets the animation to frameIndex and moves the sprite to camera-relative
	 * coordinates before advancing it.
	 */
	public void tickMoveSprite(int dt) {
		if (this.moveSprite != null && this.frameIndex != -1) {
			this.moveSprite.setAnim(this.frameIndex, -1);
			this.moveSprite.setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
			this.moveSprite.update(dt);
		}
	}

	/**
	 * Example: direction bits 0x5000000 (up and left) with direction 0x1000000 give 0x4000000. The
	 * result is 0 when there are no direction bits or direction shares none of them.
	 */
	public int oppositeDirection(int direction) {
		int mask = this.maskBits & 0xf000000;
		return mask != 0 && (direction & mask) != 0 ? ~direction & mask : 0;
	}

	/**
	 * Finds which of stage0 to stage3 equals stage, resets that mission and makes it current, then
	 * resets the missions of the later slots up to stage5. Zero or below does nothing, while a
	 * value matching none of the four still clears all nodes and refreshes.
	 */
	public void selectStage(int stage) {
		if (stage > 0) {
			if (this.stage0 == stage) {
				this.stage = stage;
				GameObject mission = GameMenu.findById(GameMenu.bulletList, this.stage0);
				if (mission != null) {
					mission.resetConditions();
					GameMenu.setCurrentNode(mission);
				}
				GameObject next1 = GameMenu.findById(GameMenu.bulletList, this.stage1);
				if (next1 != null) {
					next1.resetConditions();
				}
				GameObject next2 = GameMenu.findById(GameMenu.bulletList, this.stage2);
				if (next2 != null) {
					next2.resetConditions();
				}
				GameObject next3 = GameMenu.findById(GameMenu.bulletList, this.stage3);
				if (next3 != null) {
					next3.resetConditions();
				}
				GameObject next4 = GameMenu.findById(GameMenu.bulletList, this.stage4);
				if (next4 != null) {
					next4.resetConditions();
				}
				GameObject next5 = GameMenu.findById(GameMenu.bulletList, this.stage5);
				if (next5 != null) {
					next5.resetConditions();
				}
			} else if (this.stage1 == stage) {
				this.stage = stage;
				GameObject mission = GameMenu.findById(GameMenu.bulletList, this.stage1);
				if (mission != null) {
					mission.resetConditions();
					GameMenu.setCurrentNode(mission);
				}
				GameObject next2 = GameMenu.findById(GameMenu.bulletList, this.stage2);
				if (next2 != null) {
					next2.resetConditions();
				}
				GameObject next3 = GameMenu.findById(GameMenu.bulletList, this.stage3);
				if (next3 != null) {
					next3.resetConditions();
				}
				GameObject next4 = GameMenu.findById(GameMenu.bulletList, this.stage4);
				if (next4 != null) {
					next4.resetConditions();
				}
				GameObject next5 = GameMenu.findById(GameMenu.bulletList, this.stage5);
				if (next5 != null) {
					next5.resetConditions();
				}
			} else if (this.stage2 == stage) {
				this.stage = stage;
				GameObject mission = GameMenu.findById(GameMenu.bulletList, this.stage2);
				if (mission != null) {
					mission.resetConditions();
					GameMenu.setCurrentNode(mission);
				}
				GameObject next3 = GameMenu.findById(GameMenu.bulletList, this.stage3);
				if (next3 != null) {
					next3.resetConditions();
				}
				GameObject next4 = GameMenu.findById(GameMenu.bulletList, this.stage4);
				if (next4 != null) {
					next4.resetConditions();
				}
				GameObject next5 = GameMenu.findById(GameMenu.bulletList, this.stage5);
				if (next5 != null) {
					next5.resetConditions();
				}
			} else if (this.stage3 == stage) {
				this.stage = stage;
				GameObject mission = GameMenu.findById(GameMenu.bulletList, this.stage3);
				if (mission != null) {
					mission.resetConditions();
					GameMenu.setCurrentNode(mission);
				}
				GameObject next4 = GameMenu.findById(GameMenu.bulletList, this.stage4);
				if (next4 != null) {
					next4.resetConditions();
				}
				GameObject next5 = GameMenu.findById(GameMenu.bulletList, this.stage5);
				if (next5 != null) {
					next5.resetConditions();
				}
			}
			// Clears needsRedraw on every node in GameMenu.allNodes so they all draw again.
			for (int i = 0; i < GameMenu.allNodes.size(); i++) {
				((GameObject) GameMenu.allNodes.elementAt(i)).clearHidden();
			}
			GameMenu.refreshStage();
		}
	}

	/**
	 * Matches any of the ten ids, so 0 is accepted whenever some id is unset.
	 */
	public boolean isCondition(int value) {
		return value == this.condIdA ? true
				: value == this.condIdB ? true
				: value == this.condIdC ? true
				: value == this.condIdD ? true
				: value == this.condIdE ? true : value == this.condIdF ? true : value == this.condIdG ? true : value == this.condIdH ? true : value == this.condIdI ? true : value == this.condIdJ;
	}

	/**
	 * Each slot is tested on its own, so duplicate ids are all marked.
	 */
	public void markCondition(int value) {
		if (value == this.condIdA) {
			this.condMetA = true;
		}
		if (value == this.condIdB) {
			this.condMetB = true;
		}
		if (value == this.condIdC) {
			this.condMetC = true;
		}
		if (value == this.condIdD) {
			this.condMetD = true;
		}
		if (value == this.condIdE) {
			this.condMetE = true;
		}
		if (value == this.condIdF) {
			this.condMetF = true;
		}
		if (value == this.condIdG) {
			this.condMetG = true;
		}
		if (value == this.condIdH) {
			this.condMetH = true;
		}
		if (value == this.condIdI) {
			this.condMetI = true;
		}
		if (value == this.condIdJ) {
			this.condMetJ = true;
		}
	}

	// Advances the jump/fall state machine and applies pending speed changes.
	public void updateJump(int dt) {
		// States 1, 3 and 5 set their own looping animation again each call. States 2, 4 and 6
		// wait for the one-shot animation of sprites[0]: 2 moves to 3 (rising), 4 to 5 (falling)
		// and 6 to 1.
		if (this.state == 1) {
			this.setAnimState(1);
		} else if (this.state == 2) {
			if (this.isAnimFinished(0)) {
				this.setAnimState(3);
			}
		} else if (this.state == 3) {
			this.setAnimState(3);
		} else if (this.state == 4) {
			if (this.isAnimFinished(0)) {
				this.setAnimState(5);
			}
		} else if (this.state == 5) {
			this.setAnimState(5);
		} else if (this.state == 6) {
			if (this.isAnimFinished(0)) {
				this.setAnimState(1);
			}
		} else if (this.state == 9) {
			jumpIndex = -1;
			this.setAnimState(9);
		} else if (this.state != 12 && this.state == 11 && this.isAnimFinished(0)) {
			GameMenu.endLevel();
			GameMenu.setScreenState(8);
		}
		// A positive bounce adds 15 per call to velX and 7 to scrollSpeed, capped at 450. A
		// negative one takes 7 from velX and 3 from scrollSpeed (integer -7 / 2), floored at 187.
		// Example: 40 drains as 15, 15 then 10, adding 7, 7 then 5.
		if (bounceSpeed != 0) {
			if (bounceSpeed > 0) {
				if (bounceSpeed >= 15) {
					bounceSpeed -= 15;
					this.velX += 15;
					int scrollSpeed = GameMenu.scrollSpeed;
					GameMenu.scrollSpeed = 15 / 2 + scrollSpeed;
					if (GameMenu.scrollSpeed > 450) {
						GameMenu.scrollSpeed = 450;
					}
				} else {
					this.velX += bounceSpeed;
					GameMenu.scrollSpeed += bounceSpeed / 2;
					bounceSpeed = 0;
					if (GameMenu.scrollSpeed > 450) {
						GameMenu.scrollSpeed = 450;
					}
				}
			} else if (bounceSpeed <= -7) {
				bounceSpeed += 7;
				this.velX += -7;
				GameMenu.scrollSpeed += -7 / 2;
				if (GameMenu.scrollSpeed < 187) {
					GameMenu.scrollSpeed = 187;
				}
			} else {
				this.velX += bounceSpeed;
				GameMenu.scrollSpeed += bounceSpeed / 2;
				bounceSpeed = 0;
				if (GameMenu.scrollSpeed < 187) {
					GameMenu.scrollSpeed = 187;
				}
			}
		} else if (this.velX > GameMenu.scrollSpeed && System.currentTimeMillis() - lastSpeedTime >= 1000L) {
			this.applySpeedChange(-400);
		}
		// Per-call displacement with integer division: velX 300 over 33 ms gives 9.
		int dx = this.velX * dt / 1000;
		int dy = this.velY * dt / 1000;
		// Rising: gravity adds dt * 1350 / 1000 to velY, 44 for 33 ms. The rise ends in state 4
		// when velY reaches 0 or y would pass anchorY minus scrollOffsets[jumpIndex], and then y
		// is clamped to that cap.
		if (this.state == 3) {
			this.velY += dt * 1350 / 1000;
			if (this.velY >= 0) {
				this.velY = 0;
				this.setAnimState(4);
			} else if (this.posY + dy <= anchorY - scrollOffsets[jumpIndex]) {
				dy = anchorY - scrollOffsets[jumpIndex] - this.posY;
				this.velY = 0;
				this.setAnimState(4);
			}
			this.posY = dy + this.posY;
		} else if (this.state == 5 || this.state == 12) {
			if (GameMenu.gameMode == 3) {
				if (this.posY + dy >= floorY + 75) {
					dy = floorY - this.posY + 75;
					this.velY = 0;
					jumpIndex = -1;
					this.setAnimState(0);
				} else {
					// While airborne in mode 3, x drifts back by dx and velX loses 6 per call. For
					// 120 frames after boostTime, velY is pushed up by (dt + 75) * 1.35 instead of
					// gravity.
					this.velX -= 6;
					this.posX -= dx;
					if (GameMenu.boostTime > 0 && GameMenu.frameCount - GameMenu.boostTime < 120) {
						this.velY -= (dt + 75) * 1350 / 1000;
					} else {
						this.velY += dt * 1350 / 1000;
					}
				}
			} else if (GameMenu.gameMode == 4) {
				// Mode 4 does not fall: y snaps to 60 below floorY at once and state 11 plays,
				// which ends the level once finished.
				dy = floorY - this.posY + 60;
				this.velY = 0;
				jumpIndex = -1;
				this.setAnimState(11);
			} else if (this.posY + dy >= floorY) {
				dy = floorY - this.posY;
				this.velY = 0;
				jumpIndex = -1;
				this.setAnimState(6);
			} else {
				this.velY += dt * 1350 / 1000;
			}
			this.posY = dy + this.posY;
		}
		// y was already applied for states 3, 5 and 12; x moves only while moving is set.
		if (this.moving) {
			this.posX = dx + this.posX;
		}
		this.lastPosition[0] = this.posX;
		this.lastPosition[1] = this.posY;
	}

	/**
	 * sprites[0] must exist. Loop values go unchanged to Sprite2.setAnim.
	 */
	public void setAnimState(int nextState) {
		this.state = nextState;
		int loop;
		int anim;
		switch (this.state) {
		case 0: {
			loop = -1;
			anim = 0;
			break;
		}
		case 1: {
			loop = -1;
			anim = 1;
			break;
		}
		case 2: {
			// A second jump (jumpIndex 1) uses start animation 13 and rising animation 14 instead
			// of 3 and 4.
			anim = GameObject.jumpIndex == 1 ? 13 : 3;
			loop = 1;
			break;
		}
		case 3: {
			anim = GameObject.jumpIndex == 1 ? 14 : 4;
			loop = -1;
			break;
		}
		case 4: {
			anim = 5;
			loop = 1;
			break;
		}
		case 5: {
			anim = 6;
			loop = -1;
			break;
		}
		case 6: {
			anim = 7;
			loop = 1;
			break;
		}
		case 7: {
			loop = -1;
			anim = 2;
			break;
		}
		case 8: {
			loop = 1;
			anim = 1;
			break;
		}
		case 9: {
			loop = -1;
			anim = 2;
			break;
		}
		case 10: {
			anim = 16;
			loop = 2;
			break;
		}
		case 11: {
			anim = 8;
			loop = 2;
			break;
		}
		case 12: {
			loop = -1;
			anim = 4;
			break;
		}
		case 13: {
			anim = 15;
			loop = 1;
			break;
		}
		default: {
			loop = 1;
			anim = 1;
			break;
		}
		}
		this.sprites[0].setAnim(anim, loop);
	}

	public boolean isAnimFinished(int index) {
		return this.sprites[index].isFinished();
	}

	public void setJumpState(int state) {
		this.state = state;
	}

	public void setVelY(int velY) {
		this.velY = velY;
	}

	/**
	 * A positive delta is accepted only while velX is at or below scrollSpeed. A negative delta is
	 * accepted only while velX is above it. Accepted deltas replace any pending bounce.
	 */
	public void applySpeedChange(int delta) {
		// The time is stored even when the delta is rejected, so updateJump's once-a-second retry
		// counts from here.
		lastSpeedTime = System.currentTimeMillis();
		if (delta >= 0 && this.velX <= GameMenu.scrollSpeed) {
			GameObject.bounceSpeed = delta;
		} else if (delta < 0 && this.velX > GameMenu.scrollSpeed) {
			// A slowdown is cut short at the gap down to scrollSpeed. For velX 500,
			// scrollSpeed 350 and delta -400, bounceSpeed becomes -150, drained as 21 steps of -7 and
			// a final -3.
			GameObject.bounceSpeed = this.velX + delta < GameMenu.scrollSpeed ? GameMenu.scrollSpeed - this.velX : delta;
		}
	}

	public boolean isType(int type) {
		return type == this.type;
	}

	public void setScalePercent(int scalePercent) {
		this.scalePercent = scalePercent;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	/**
	 * Enters popup state 5; tickState shows the appear animation after countdown ms.
	 */
	public void startHit(int countdown) {
		this.timer = 0;
		this.setCountdownA(countdown);
		this.setStateCode(5);
	}

	public void setCountdownB(int countdownB) {
		this.countdownB = countdownB;
	}

	/**
	 * Same first nine fields and sprite setup as loadItem, without zone, spawn and mode data.
	 */
	public void loadDecor(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.flipMode = array[4];
		this.sheetIndex = array[5];
		this.frameIndex = array[6];
		this.animIndex = array[7];
		this.paletteIndex = array[8];
		if (this.frameIndex >= 0) {
			this.sprite = new Sprite2();
			this.sprite.setSheet(GameMenu.sprites2[this.sheetIndex]);
			this.sprite.setAnim(this.frameIndex, -1);
			this.sprite.setPosition(this.posX, this.posY);
			if (this.flipMode == 1) {
				this.sprite.setMode(2);
			}
		}
		this.loadBox(GameMenu.sprites2[this.sheetIndex], this.animIndex);
	}

	public void tickState(final int dt) {
		// Example for state 5: countdownA 100 with dt 40 goes 60, 20, -20, and the fourth call
		// moves to state 1. States 3 and 4 clear the animation after it ends and return to idle
		// state 0 with the timer at 0.
		if (this.state == 0) {
			this.timer += dt;
		} else if (this.state == 5) {
			this.timer = 0;
			if (this.countdownA <= 0) {
				this.countdownA = 0;
				this.sprites[0].setAnim(this.animIndexFor(0), 1);
				this.setStateCode(1);
			} else {
				this.countdownA -= dt;
			}
		} else if (this.state == 1) {
			// The appear animation has finished: a random countdownB is drawn and the loop
			// animation (type 3) runs while waiting.
			if (this.sprites[0].isFinished()) {
				this.randomizeTimeout();
				this.setStateCode(2);
				this.sprites[0].setAnim(this.animIndexFor(3), -1);
			}
		} else if (this.state == 2) {
			if (this.countdownB <= 0) {
				this.countdownB = 0;
				this.setStateCode(3);
				this.sprites[0].setAnim(this.animIndexFor(1), 1);
			} else {
				this.countdownB -= dt;
			}
		} else if (this.state == 3) {
			if (this.sprites[0].isFinished()) {
				this.sprites[0].setAnim(-1, 1);
				this.setStateCode(0);
				this.setTimer(0);
			}
		} else if (this.state == 4 && this.sprites[0].isFinished()) {
			this.sprites[0].setAnim(-1, 1);
			this.setStateCode(0);
			this.setTimer(0);
		}
	}

	public void setCountdownA(int countdownA) {
		this.countdownA = countdownA;
	}

	//根据类型设定精灵索引
	public int animIndexFor(int type) {
		int result = -1;
		switch (type) {
		case 0: {
			result = 0;
			break;
		}
		case 1: {
			result = 1;
			break;
		}
		case 2: {
			result = 1;
			break;
		}
		case 3: {
			result = 2;
			break;
		}
		default:
			break;
		}
		if (result >= 0) {
			if (this.difficulty == 0) {
				result += (GameMenu.normalAnimBase - 0);
			} else if (this.difficulty == 1) {
				result += (GameMenu.hardAnimBase - 0);
			}
		}
		return result;
	}

	public void drawSelf() {
		if (this.sheetIndex >= 0 && GameMenu.sprites2[this.sheetIndex] != null) {
			Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], this.animIndex, this.posX, this.posY, 0);
		}
	}

	/**
	 * Indices 10 to 12 give the anchor id and offset that pickSpawn applies to kind 31 items.
	 */
	public void loadLinkedItem(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.flipMode = array[4];
		this.sheetIndex = array[5];
		this.frameIndex = array[6];
		this.animIndex = array[7];
		this.paletteIndex = array[8];
		this.zoneId = array[9];
		this.linkId = array[10];
		this.linkDx = array[11];
		this.linkDy = array[12];
		if (this.frameIndex >= 0) {
			this.sprite = new Sprite2();
			this.sprite.setSheet(GameMenu.sprites2[this.sheetIndex]);
			this.sprite.setAnim(this.frameIndex, -1);
			this.sprite.setPosition(this.posX, this.posY);
			if (this.flipMode == 1) {
				this.sprite.setMode(2);
			}
		}
		this.loadBox(GameMenu.sprites2[this.sheetIndex], this.animIndex);
	}

	/**
	 * The pointer is in screen units and becomes world units by adding the camera; edges count as
	 * inside.
	 */
	public boolean containsCursor(final int[] bounds) {
		int cursorX = GameCanvas.pointerX;
		int cursorY = GameCanvas.pointerY;
		return bounds[0] <= GameMenu.cameraX + cursorX && bounds[2] >= cursorX + GameMenu.cameraX && bounds[1] <= GameMenu.cameraY + cursorY && bounds[3] >= cursorY + GameMenu.cameraY;
	}

	/**
	 * Direction bits: 0x1000000 is up (y decreases), 0x2000000 down, 0x4000000 left, 0x8000000
	 * right. Other values do nothing. With mirror set, the direction first goes through
	 * GameMenu.mapFlagBits.
	 */
	public void moveDirection(int direction, int distance, boolean mirror) {
		switch (mirror ? GameMenu.mapFlagBits(direction) : direction) {
		case 16777216:
			this.posY -= distance;
			break;
		case 33554432:
			this.posY += distance;
			break;
		case 67108864:
			this.posX -= distance;
			break;
		case 134217728:
			this.posX += distance;
			break;
		default:
			break;
		}
	}

	/**
	 * heights needs at least two entries. From the ground a jump needs state 1 or 9, and a second
	 * jump needs states 3 or 4 with jumpIndex -1 or 0. Example: {500, 400} gives velY -500, then
	 * -400, and GameMenu.jumpTotal counts only second jumps.
	 */
	public void jump(int[] heights) {
		if (heights != null && heights.length >= 2 && (jumpIndex == -1 && (this.state == 1 || this.state == 9) || jumpIndex <= 0 && (this.state == 3 || this.state == 4))) {
			jumpIndex++;
			this.startJump(this.savedVelX, -heights[jumpIndex]);
			if (jumpIndex == 1) {
				GameMenu.jumpTotal++;
			}
		}
	}

	/**
	 * Same as activate, plus flipMode from index 4 of the record.
	 */
	public void initLink(final short[] array) {
		this.flipMode = array[4];
		this.active = true;
		this.moveSprite = null;
		if (this.frameIndex != -1) {
			this.moveSprite = new Sprite2(GameMenu.sprites2[this.sheetIndex], this.posX, this.posY);
		}
		this.updateMask(this.type);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Size is read from frame index 7 before animIndex is stored; groupId and type come from
	 * indices 9 and 10.
	 */
	public void loadTile(short[] sData) {
		entityKind = sData[0];
		id = sData[1];
		posX = sData[2];
		posY = sData[3];
		sheetIndex = sData[5];
		width = GameMenu.sprites2[sheetIndex].getFrameWidth(sData[7]);
		height = GameMenu.sprites2[sheetIndex].getFrameHeight(sData[7]);
		frameIndex = sData[6];
		animIndex = sData[7];
		groupId = sData[9];
		type = sData[10];
		flipMode = sData[4];
		extraCount = sData[11];
		if (extraCount == 0) {
			collidable = false;
			flagN = false;
			noDraw = true;
		}
	}

	public int getType() {
		return this.type;
	}

	public void setMoving(final boolean moving) {
		this.moving = moving;
	}

	/**
	 * Layout: start events 4 and 5, ten stage ids 6 to 15, time limit 16, extra 17, timeout 18.
	 * The stage begins at stage0 with all marks and the timer cleared.
	 */
	public void loadStage(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.startA = array[4];
		this.startB = array[5];
		this.stage0 = array[6];
		this.stage1 = array[7];
		this.stage2 = array[8];
		this.stage3 = array[9];
		this.stage4 = array[10];
		this.stage5 = array[11];
		this.stage6 = array[12];
		this.stage7 = array[13];
		this.stage8 = array[14];
		this.stage9 = array[15];
		this.timeLimitB = array[16];
		this.extraD = array[17];
		this.timeoutSec = array[18];
		this.markedA = false;
		this.markedB = false;
		this.markedC = false;
		this.markedD = false;
		this.scripted = false;
		this.markedE = false;
		this.stage = this.stage0;
		this.accumMs = 0;
	}

	public int getX() {
		return this.posX;
	}

	public int getY() {
		return this.posY;
	}

	/**
	 * Unflipped rectangle of the static frame, written into GameMenu.rectBuffer; null when the
	 * sheet or frame index is negative.
	 */
	public int[] getBounds() {
		int[] rect;
		if (this.sheetIndex >= 0 && this.animIndex >= 0) {
			GameMenu.rectBuffer[0] = GameMenu.sprites2[this.sheetIndex].getOffsetX(this.animIndex) + this.posX;
			GameMenu.rectBuffer[1] = GameMenu.sprites2[this.sheetIndex].getOffsetY(this.animIndex) + this.posY;
			GameMenu.rectBuffer[2] = GameMenu.rectBuffer[0] + GameMenu.sprites2[this.sheetIndex].getFrameWidth(this.animIndex);
			GameMenu.rectBuffer[3] = GameMenu.rectBuffer[1] + GameMenu.sprites2[this.sheetIndex].getFrameHeight(this.animIndex);
			rect = GameMenu.rectBuffer;
		} else {
			rect = null;
		}
		return rect;
	}

	public void clearHidden() {
		this.needsRedraw = false;
	}

	/**
	 * Copies only type, activity, position, sheet, frames, group and mask; sprites and the box are
	 * left as they were.
	 */
	public void copyFrom(final GameObject actor) {
		if (actor != null) {
			this.type = actor.type;
			this.active = actor.active;
			this.posX = actor.posX;
			this.posY = actor.posY;
			this.sheetIndex = actor.sheetIndex;
			this.frameIndex = actor.frameIndex;
			this.groupId = actor.groupId;
			this.animIndex = actor.animIndex;
			this.maskBits = actor.maskBits;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Layout: events 4 and 5, condition ids 6 to 15, time limit 16, extra 17, next mode and id 18
	 * and 19. Unset conditions start met, so a mission with no conditions passes checkCompleted on
	 * its first call.
	 */
	public void loadMission(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.eventIdA = array[4];
		this.eventIdB = array[5];
		this.condIdA = array[6];
		this.condIdB = array[7];
		this.condIdC = array[8];
		this.condIdD = array[9];
		this.condIdE = array[10];
		this.condIdF = array[11];
		this.condIdG = array[12];
		this.condIdH = array[13];
		this.condIdI = array[14];
		this.condIdJ = array[15];
		this.timeLimitSec = array[16];
		this.extraA = array[17];
		this.nextMode = array[18];
		this.nextId = array[19];
		this.condMetA = false;
		this.condMetB = false;
		this.condMetC = false;
		this.condMetD = false;
		this.condMetE = false;
		this.condMetF = false;
		this.condMetG = false;
		this.condMetH = false;
		this.condMetI = false;
		this.condMetJ = false;
		this.eventSeenA = false;
		this.eventDoneA = false;
		this.eventSeenB = false;
		this.eventDoneB = false;
		this.completed = false;
		this.failed = false;
		this.elapsedMs = 0;
		if (this.condIdA <= 0) {
			this.condMetA = true;
		}
		if (this.condIdB <= 0) {
			this.condMetB = true;
		}
		if (this.condIdC <= 0) {
			this.condMetC = true;
		}
		if (this.condIdD <= 0) {
			this.condMetD = true;
		}
		if (this.condIdE <= 0) {
			this.condMetE = true;
		}
		if (this.condIdF <= 0) {
			this.condMetF = true;
		}
		if (this.condIdG <= 0) {
			this.condMetG = true;
		}
		if (this.condIdH <= 0) {
			this.condMetH = true;
		}
		if (this.condIdI <= 0) {
			this.condMetI = true;
		}
		if (this.condIdJ <= 0) {
			this.condMetJ = true;
		}
	}

	public boolean isCompleted() {
		return this.completed;
	}

	public boolean isFailed() {
		return this.failed;
	}

	/**
	 * Each frame adds GameCanvas.frameTime. A timeLimitSec of 0 or less means no limit, while 90
	 * fails at 90000 ms. Failing also sets completed, which stops the clock.
	 */
	public void updateTimer() {
		if (!this.completed) {
			this.elapsedMs += GameCanvas.frameTime;
			if (this.timeLimitSec > 0 && this.elapsedMs >= this.timeLimitSec * 1000) {
				this.failed = true;
				this.completed = true;
				// A timed-out sub-mission puts the saved parent back as current, copies
				// savedTriggers into activeEffects and refreshes, the same restore runAction kind
				// 18 does when its mission is not found.
				if (GameMenu.inSubMission) {
					GameMenu.inSubMission = false;
					GameMenu.nextSprite = GameMenu.savedMission;
					GameMenu.savedMission = null;
					GameMenu.copyVector(GameMenu.savedTriggers, GameMenu.activeEffects);
					GameMenu.refreshMissionState();
					if (GameMenu.nextSprite.nextMode == 1) {
						GameMenu.boundsObject = GameMenu.findById(GameMenu.bulletList2, GameMenu.nextSprite.nextId);
					}
				}
			}
		}
	}

	public void updateTrigger() {
		// A done trigger is skipped only with repeatMode 1; any other mode keeps testing and
		// firing each call.
		if (!this.done || this.repeatMode != 1) {
			if (this.triggerDelay > 0) {}
			switch (this.entityKind) {
			case 3: {
				// Threshold is in seconds of the current mission's elapsedMs.
				if (GameMenu.nextSprite.elapsedMs >= this.timeThreshold * 1000) {
					this.fire();
				}
				break;
			}
			case 4: {
				if (GameMenu.nextSprite.countConditions() >= this.conditionThreshold) {
					this.fire();
				}
				break;
			}
			case 5: {
				if (GameMenu.isInBox(this.posX, this.posY)) {
					this.fire();
				}
				break;
			}
			case 6: {
				// A target missing from allNodes ends the trigger. Otherwise it fires when hits
				// exceed triggerCount, with a sound chosen by GameMenu.cursorRow.
				final GameObject target = GameMenu.findById(GameMenu.allNodes, this.targetId);
				if (target == null) {
					this.markDone();
					break;
				}
				if (target.hits > this.triggerCount) {
					switch (GameMenu.cursorRow) {
					case 0: {
						GameMenu.playSound(39);
						break;
					}
					case 1:
					case 2:
					case 4:
					case 5: {
						GameMenu.playSound(24);
						break;
					}
					case 6: {
						GameMenu.playSound(29);
						break;
					}
					default:
						break;
					}
					this.fireWithCaller(target);
				}
				break;
			}
			case 27: {
				final GameObject mission = GameMenu.findById(GameMenu.bulletList, this.watchedMissionId);
				if (mission == null) {
					this.markDone();
					break;
				}
				if (mission.isFailed()) {
					this.fire();
				}
				break;
			}
			case 56: {
				// Fires only with cinematicFlag 0, the cursorCell not scripted and tickTiming
				// reporting its timeout; firing also starts a cinematic.
				if (GameMenu.cinematicFlag == 0 && !GameMenu.cursorCell.scripted && this.tickTiming()) {
					switch (GameMenu.cursorRow) {
					case 0: {
						GameMenu.playSound(38);
						break;
					}
					case 6: {
						GameMenu.playSound(30);
						break;
					}
					default:
						break;
					}
					GameMenu.startCinematic();
					this.fire();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	public void startTiming() {
		this.timing = true;
		this.elapsedTime = 0L;
	}

	/**
	 * The limit is the cursorCell's timeoutSec, not this object's. Returns true once and then
	 * stops timing: a timeout of 3 fires when summed frame times reach 3000 ms.
	 */
	public boolean tickTiming() {
		if (this.timing) {
			this.elapsedTime += (long) GameCanvas.frameTime;
			if (this.timing && this.elapsedTime >= GameMenu.cursorCell.timeoutSec * 1000) {
				this.timing = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * The action is queued in GameMenu.itemList for later running, and the trigger is marked done
	 * even when the action id is not found.
	 */
	public void fire() {
		final GameObject action = GameMenu.findById(GameMenu.pendingList, this.actionId);
		if (action != null) {
			GameMenu.itemList.addElement(action);
		}
		this.markDone();
	}

	public void markDone() {
		this.done = true;
	}

	/**
	 * Needs GameMenu.nextSprite and GameMenu.cursorCell to be set. Matching ids flag the current
	 * mission's events and the stage's start marks.
	 */
	public void finishAction() {
		this.actionDone = true;
		if (this.id == GameMenu.nextSprite.eventIdA) {
			GameMenu.nextSprite.eventSeenA = true;
		}
		if (this.id == GameMenu.nextSprite.eventIdB) {
			GameMenu.nextSprite.eventSeenB = true;
		}
		if (this.id == GameMenu.cursorCell.startA) {
			GameMenu.cursorCell.markedA = true;
		}
		if (this.id == GameMenu.cursorCell.startB) {
			GameMenu.cursorCell.markedC = true;
		}
	}

	public boolean isActionDone() {
		return this.actionDone;
	}

	public boolean isActing() {
		return this.acting;
	}

	public void resetAction() {
		this.acting = false;
		this.actionDone = false;
	}

	/**
	 * acting is set first. Kinds 7, 8, 11, 17, 26, 46, effect mode 2 of kind 9 and unknown kinds
	 * do not call finishAction, so actionDone stays false for them.
	 */
	public void runAction() {
		this.acting = true;
		switch (this.entityKind) {
		case 7: {
			// While cinematicFlag is 1 a kind 7 action is dropped by clearing acting again.
			if (GameMenu.cinematicFlag == 1) {
				this.acting = false;
				break;
			}
			GameMenu.bannerX = this.focusX;
			GameMenu.setScreen(1);
			break;
		}
		case 8: {
			// The current camera is saved in searchIndex and searchTotal, and zeroA and zeroB
			// become the pan distance from it to the clamped target.
			GameMenu.searchIndex = GameMenu.cameraX;
			GameMenu.searchTotal = GameMenu.cameraY;
			// The pan target centres posX and posY in the view. It is clamped to map size minus
			// the maximum offset and then to 0. Because the upper clamp comes first, a map smaller
			// than the view ends at 0. Example: boundX 800 and screen width 480 give maxX 320, so
			// a target of 380 becomes 320.
			GameMenu.hudPad = this.posX - LayoutTables.halfCenterX;
			GameMenu.levelStep = this.posY - LayoutTables.halfCenterY;
			final int maxX = GameMenu.boundX - GameCanvas.getScreenWidth();
			final int maxY = GameMenu.boundY - GameCanvas.getScreenHeight();
			if (GameMenu.hudPad > maxX) {
				GameMenu.hudPad = maxX;
			}
			if (GameMenu.levelStep > maxY) {
				GameMenu.levelStep = maxY;
			}
			if (GameMenu.hudPad < 0) {
				GameMenu.hudPad = 0;
			}
			if (GameMenu.levelStep < 0) {
				GameMenu.levelStep = 0;
			}
			GameMenu.zeroA = GameMenu.hudPad - GameMenu.searchIndex;
			GameMenu.zeroB = GameMenu.levelStep - GameMenu.searchTotal;
			GameMenu.hudGap = 0;
			if (!GameMenu.skipPan) {
				GameMenu.setScreen(2);
			}
			break;
		}
		case 9: {
			// Mode 1 makes a board sprite at camera-relative coordinates and opens the dialog at
			// the caller's position, or at the action's own position without a caller. Mode 2
			// makes an overlay sprite at screen coordinates and switches to screen 3.
			if (this.effectMode == 1) {
				GameMenu.boardSprite = new Sprite2();
				GameMenu.boardSprite.setSheet(GameMenu.sprites2[this.effectSheet]);
				GameMenu.boardSprite.setAnim(this.effectAnim, this.effectLoop);
				GameMenu.boardSprite.setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
				GameMenu.boardSprite.setAlpha(this.effectAlpha);
				GameMenu.dialogOpen = true;
				if (this.caller != null) {
					GameMenu.dialogX = this.caller.posX;
					GameMenu.dialogY = this.caller.posY;
				} else {
					GameMenu.dialogX = this.posX;
					GameMenu.dialogY = this.posY;
				}
				this.finishAction();
				break;
			}
			if (this.effectMode == 2) {
				GameMenu.leftButton = new Sprite2();
				GameMenu.leftButton.setSheet(GameMenu.sprites2[this.effectSheet]);
				GameMenu.leftButton.setAnim(this.effectAnim, this.effectLoop);
				GameMenu.leftButton.setPosition(this.posX, this.posY);
				GameMenu.leftButton.setAlpha(this.effectAlpha);
				GameMenu.setScreen(3);
				if (this.effectSheet == 23) {
					GameMenu.forceTick = true;
				}
			}
			break;
		}
		case 11: {
			GameMenu.openPage(this.pageId);
			GameMenu.setScreen(5);
			break;
		}
		case 17: {
			GameMenu.recoverTimer = 0;
			GameMenu.bounceX = GameMenu.cameraX;
			GameMenu.bounceY = GameMenu.cameraY;
			GameMenu.setScreen(6);
			break;
		}
		case 18: {
			// Pushes the current mission: it is saved and activeEffects is copied into
			// savedTriggers before switching. If the id is not in bulletList the saved state is
			// restored at once.
			GameMenu.inSubMission = true;
			GameMenu.savedMission = GameMenu.nextSprite;
			GameMenu.copyVector(GameMenu.activeEffects, GameMenu.savedTriggers);
			GameMenu.setCurrentNode(GameMenu.findById(GameMenu.bulletList, this.missionId));
			if (GameMenu.nextSprite == null) {
				GameMenu.inSubMission = false;
				GameMenu.nextSprite = GameMenu.savedMission;
				GameMenu.savedMission = null;
				GameMenu.copyVector(GameMenu.savedTriggers, GameMenu.activeEffects);
				GameMenu.refreshMissionState();
				if (GameMenu.nextSprite.nextMode == 1) {
					GameMenu.boundsObject = GameMenu.findById(GameMenu.bulletList2, GameMenu.nextSprite.nextId);
				}
			}
			this.finishAction();
			break;
		}
		case 22: {
			GameMenu.dpadX = 1;
			GameMenu.dimY = this.fadeTarget;
			GameMenu.dimX = 0;
			this.finishAction();
			break;
		}
		case 23: {
			GameMenu.dpadX = 0;
			this.finishAction();
			break;
		}
		case 24: {
			GameMenu.dpadX = 2;
			this.finishAction();
			break;
		}
		case 25: {
			GameMenu.hudVisible = true;
			GameMenu.spawnTimer = 0;
			GameMenu.spawnPaused = false;
			int spawnY = -1;
			int spawnX = -1;
			// Reveals animated objects (frameIndex 0 or above, animIndex below 0) in mode 1 and
			// static objects in mode 2. The first one picks a random spawn point and each later
			// one is placed at that same spot.
			for (int i = 0; i < GameMenu.doorList2.size(); ++i) {
				final GameObject object = (GameObject) GameMenu.doorList2.elementAt(i);
				if (object.frameIndex >= 0 && object.animIndex < 0) {
					if (object.mode == 1) {
						object.clearHidden();
						object.sprite.setAnim(object.frameIndex, -1);
						if (spawnX == -1 && spawnY == -1) {
							object.pickSpawn();
							spawnX = object.posX;
							spawnY = object.posY;
						} else {
							object.setPosition(spawnX, spawnY);
						}
					}
				} else if (object.mode == 2) {
					object.clearHidden();
					if (spawnX == -1 && spawnY == -1) {
						object.pickSpawn();
						spawnX = object.posX;
						spawnY = object.posY;
					} else {
						object.setPosition(spawnX, spawnY);
					}
					object.drawBuffered();
				}
			}
			// Centres the view on the shared spawn point; if no object matched, that point stays
			// at -1.
			if (GameMenu.centerPending) {
				GameMenu.centerPending = false;
				GameMenu.setViewOrigin(spawnX - LayoutTables.centerX / 2, spawnY - LayoutTables.centerY / 2);
			}
			this.finishAction();
			break;
		}
		case 26: {
			GameMenu.setCurrentItem(this);
			GameMenu.setScreen(8);
			break;
		}
		case 28: {
			GameMenu.setViewOrigin(this.posX - LayoutTables.halfCenterX, this.posY - LayoutTables.halfCenterY);
			this.finishAction();
			break;
		}
		case 29: {
			final GameObject removed = GameMenu.findById(GameMenu.doorList2, this.removeId);
			if (removed != null) {
				GameMenu.doorList2.removeElement(removed);
			}
			this.finishAction();
			break;
		}
		case 32: {
			// Mode 0 sets dpadX 3 or 4 and mode 1 sets 5 or 6, with mode 1 also giving the helper
			// sprite alpha 1. Kind 32 uses animation 4 of sheet 23 and kind 33 animation 3.
			if (this.overlayMode == 0) {
				GameMenu.dpadX = 3;
				GameMenu.helperBall = new Sprite2();
				GameMenu.helperBall.setSheet(GameMenu.sprites2[23]);
				GameMenu.helperBall.setAnim(4, -1);
				GameMenu.helperBall.setPosition(0, 0);
			} else if (this.overlayMode == 1) {
				GameMenu.dpadX = 5;
				GameMenu.helperBall = new Sprite2();
				GameMenu.helperBall.setSheet(GameMenu.sprites2[23]);
				GameMenu.helperBall.setAnim(4, -1);
				GameMenu.helperBall.setPosition(0, 0);
				GameMenu.helperBall.setAlpha(1);
			}
			this.finishAction();
			break;
		}
		case 33: {
			if (this.overlayMode == 0) {
				GameMenu.dpadX = 4;
				GameMenu.helperBall = new Sprite2();
				GameMenu.helperBall.setSheet(GameMenu.sprites2[23]);
				GameMenu.helperBall.setAnim(3, -1);
				GameMenu.helperBall.setPosition(0, 0);
			} else if (this.overlayMode == 1) {
				GameMenu.dpadX = 6;
				GameMenu.helperBall = new Sprite2();
				GameMenu.helperBall.setSheet(GameMenu.sprites2[23]);
				GameMenu.helperBall.setAnim(3, -1);
				GameMenu.helperBall.setPosition(0, 0);
				GameMenu.helperBall.setAlpha(1);
			}
			this.finishAction();
			break;
		}
		case 34: {
			if (!GameMenu.alertActive) {}
			GameMenu.alertRequested = true;
			this.finishAction();
			break;
		}
		case 35: {
			if (!GameMenu.alertActive) {
				GameMenu.alertChanging = true;
				GameMenu.alertShowing = true;
				GameMenu.alertActive = true;
				GameMenu.alertTimer = 0;
				GameMenu.alertFrame = 0;
				if (GameMenu.worldIndex == 8) {
					GameMenu.playSound(28);
				}
			}
			this.finishAction();
			break;
		}
		case 39: {
			// Only boostMode 1 changes lives.
			if (this.boostMode == 1) {
				GameMenu.lives += this.boostAmount;
				// The hint count is capped at 5.
				if (GameMenu.lives > 5) {
					GameMenu.lives = 5;
				}
			}
			this.finishAction();
			break;
		}
		case 45: {
			if (GameMenu.alertActive) {
				GameMenu.alertChanging = true;
				GameMenu.alertShowing = false;
				GameMenu.alertActive = false;
				GameMenu.alertTimer = 0;
				GameMenu.alertFrame = 0;
			}
			this.finishAction();
			break;
		}
		case 46: {
			GameMenu.flashActive = true;
			GameMenu.flashTimer = 0;
			GameMenu.flashStep = 0;
			break;
		}
		case 49: {
			GameMenu.cursorCell.selectStage(this.targetStage);
			this.finishAction();
			break;
		}
		case 53: {
			GameMenu.clearSprites();
			this.finishAction();
			break;
		}
		case 54: {
			GameMenu.dpadX = 0;
			this.finishAction();
			break;
		}
		case 57: {
			// Falls back to the kind 56 trigger that findByKind returns from coinList; timing
			// starts only when the found object really is kind 56.
			GameObject trigger = GameMenu.findById(GameMenu.coinList, this.linkedTriggerId);
			if (trigger == null) {
				trigger = GameMenu.findByKind(GameMenu.coinList, 56);
			}
			if (trigger != null && trigger.entityKind == 56) {
				trigger.startTiming();
			}
			this.finishAction();
			break;
		}
		case 58: {
			GameMenu.dpadX = 8;
			GameMenu.spawnPaused = true;
			GameMenu.spawnTimer = 0;
			this.finishAction();
			break;
		}
		case 59: {
			this.finishAction();
			break;
		}
		default:
			break;
		}
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Uses player sheet 13 and creates lastPosition, which updateJump writes each call.
	 */
	public void initPlayer() {
		this.setMoving(false);
		this.sprites = new Sprite2[1];
		this.sprites[0] = new Sprite2();
		this.sprites[0].setSheet(GameMenu.sprites2[13]);
		this.sprites[0].setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
		this.sprites[0].setAnim(0, -1);
		this.setAnimState(0);
		this.lastPosition = new int[] { 0, 0 };
	}

	/**
	 * Plays animation 10 of sheet 13 without touching state or creating lastPosition.
	 */
	public void initPlayerIdle() {
		this.setMoving(false);
		this.sprites = new Sprite2[1];
		this.sprites[0] = new Sprite2();
		this.sprites[0].setSheet(GameMenu.sprites2[13]);
		this.sprites[0].setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
		this.sprites[0].setAnim(10, -1);
	}

	/**
	 * Stays hidden when the static frame is not valid in the sheet.
	 */
	public void initStatic() {
		this.drawStatic = true;
		if (this.hasValidSprite()) {
			this.width = GameMenu.sprites2[this.sheetIndex].getFrameWidth(this.animIndex);
			this.height = GameMenu.sprites2[this.sheetIndex].getFrameHeight(this.animIndex);
			this.setVisible(true);
		} else {
			this.setVisible(false);
		}
	}

	/**
	 * Size always comes from frame 4 of sheet 31, whatever the frame shown.
	 */
	public void initCollectible() {
		if (this.frameIndex != -1) {
			this.setVisible(true);
			this.drawStatic = false;
			this.animFinished = false;
			this.sprites = new Sprite2[1];
			this.sprites[0] = new Sprite2();
			this.sprites[0].setSheet(GameMenu.sprites2[31]);
			this.sprites[0].setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
			this.sprites[0].setAnim(this.frameIndex, -1);
			this.width = GameMenu.sprites2[31].getFrameWidth(4);
			this.height = GameMenu.sprites2[31].getFrameHeight(4);
		} else if (this.animIndex != -1) {
			this.drawStatic = true;
			this.setVisible(true);
		}
	}

	public void initEmpty() {
	}

	/**
	 * The animated form draws from sheet 31 but takes its size from frame 3 of sheetIndex.
	 */
	public void initFlying() {
		this.flyX = 0;
		this.flyY = 0;
		if (this.frameIndex != -1) {
			this.sprites = new Sprite2[1];
			this.sprites[0] = new Sprite2();
			this.sprites[0].setSheet(GameMenu.sprites2[31]);
			this.sprites[0].setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
			this.sprites[0].setAnim(this.frameIndex, -1);
			this.width = GameMenu.sprites2[this.sheetIndex].getFrameWidth(3);
			this.height = GameMenu.sprites2[this.sheetIndex].getFrameHeight(3);
			this.setVisible(true);
		} else if (this.animIndex != -1) {
			this.drawStatic = true;
			this.width = GameMenu.sprites2[this.sheetIndex].getFrameWidth(this.animIndex);
			this.height = GameMenu.sprites2[this.sheetIndex].getFrameHeight(this.animIndex);
			this.setVisible(true);
		}
	}

	public void initDecoration() {
		this.drawStatic = true;
		if (this.hasValidSprite()) {
			this.width = GameMenu.sprites2[this.sheetIndex].getFrameWidth(this.animIndex);
			this.height = GameMenu.sprites2[this.sheetIndex].getFrameHeight(this.animIndex);
			this.setVisible(true);
		} else {
			this.setVisible(false);
		}
	}

	public boolean hasValidSprite() {
		return this.hasSprite(this.sheetIndex, this.animIndex);
	}

	// Moves the sprites in steps of 1/7 of the remaining distance towards the fly target.
	public void updateFly() {
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.length; ++i) {
				if (this.visible) {
					// Example: flyX 10 toward 80 steps 10 to 20, then 8 to 28. Once either axis is
					// within 6 pixels its step would round to 0, so it snaps to the target and the
					// object is hidden, even if the other axis is still far.
					if (this.flyX != 0 && this.flyY != 0) {
						if (this.flyX == GameMenu.flyTargetX && this.flyY == GameMenu.flyTargetY) {
							this.visible = false;
						} else {
							int stepX = (GameMenu.flyTargetX - this.flyX) / 7;
							int stepY = (GameMenu.flyTargetY - this.flyY) / 7;
							if (stepX == 0) {
								stepX = GameMenu.flyTargetX - this.flyX;
								this.visible = false;
							}
							if (stepY == 0) {
								stepY = GameMenu.flyTargetY - this.flyY;
								this.visible = false;
							}
							this.flyX = stepX + this.flyX;
							this.flyY = stepY + this.flyY;
							this.sprites[i].setPosition(this.flyX, this.flyY);
						}
					} else if (this.sprites[i] != null) {
						this.sprites[i].setPosition(this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY);
					}
				}
			}
		}
	}

	public void drawEffect() {
		// Animated sprites draw at their own positions when visible; otherwise a static object
		// paints its frame relative to the camera.
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.length; ++i) {
				if (this.sprites[i] != null && this.visible) {
					this.sprites[i].draw();
				}
			}
		} else if (this.drawStatic && this.visible && this.hasValidSprite()) {
			GameMenu.sprites2[this.sheetIndex].paintFrame(GameCanvas.graphics, this.animIndex, this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY, this.flipMode);
		}
	}

	public void checkAnimDone() {
		if (this.type == 4 && !this.animFinished && this.sprites[0].isFinished()) {
			this.animFinished = true;
		}
	}

	// Moves along the path, reversing direction at each end.
	public void stepPath() {
		// Start and end must differ. Each call moves about 3 pixels along the path: dx 40 and dy
		// 30 give sqrt(22500 / 1600) = sqrt(14), truncated to 3, so x moves 3 and y becomes fromY
		// + 3 * 30 / 40 = fromY + 2.
		int fromX;
		int fromY;
		int toX;
		int toY;
		if (this.reversed) {
			fromX = this.pathEndX;
			fromY = this.pathEndY;
			toX = this.pathStartX;
			toY = this.pathStartY;
		} else {
			fromX = this.pathStartX;
			fromY = this.pathStartY;
			toX = this.pathEndX;
			toY = this.pathEndY;
		}
		final int dx = toX - fromX;
		final int dy = toY - fromY;
		final int absDx = Math.abs(dx);
		final int absDy = Math.abs(dy);
		if (absDx > absDy) {
			this.posX = dx * (int) Math.sqrt((absDy * absDy + absDx * absDx) * 9 / (absDx * absDx)) / absDx + this.posX;
			// Progress is measured from the start point of this leg, so the object must already
			// lie on the segment.
			final int travelled = Math.abs(this.posX - fromX);
			if (travelled >= absDx) {
				this.posX = toX;
				this.posY = toY;
			} else {
				this.posY = fromY + travelled * dy / absDx;
			}
		} else {
			this.posY = (int) Math.sqrt((absDy * absDy + absDx * absDx) * 9 / (absDy * absDy)) * dy / absDy + this.posY;
			final int travelled = Math.abs(this.posY - fromY);
			if (travelled >= absDy) {
				this.posX = toX;
				this.posY = toY;
			} else {
				this.posX = travelled * dx / absDy + fromX;
			}
		}
		if (this.posX == toX && this.posY == toY) {
			this.reversed = !this.reversed;
		}
	}

	// Draws the item; in cull mode 1, items touching the frame border are tracked in collisionState.
	public void drawCulled() {
		if (GameMenu.cullMode == 1 && !GameMenu.isAlwaysDrawn(GameMenu.cursorRow, this.animIndex)) {
			int left = this.boxOffsetX + this.posX;
			int top = this.boxOffsetY + this.posY;
			int right = this.boxWidth + left;
			int bottom = this.boxHeight + top;
			if (this.flipMode == 1) {
				left = -(this.boxWidth + this.boxOffsetX) + this.posX;
				right = this.boxWidth + left;
			}
			int marginX = GameMenu.marginX;
			int marginY = GameMenu.marginY;
			// True when the box straddles one of the four view edges widened by marginX or
			// marginY. A box clear of every edge, inside or outside the view, is drawn once in
			// state 2, moves to state 3 and is then skipped until it reaches an edge again.
			if (left <= GameMenu.cameraX + GameMenu.frameWidth && right + marginX >= GameMenu.cameraX + GameMenu.frameWidth
					|| left - marginX <= GameMenu.cameraX - (GameMenu.frameWidth - LayoutTables.centerX) && right >= GameMenu.cameraX - (GameMenu.frameWidth - LayoutTables.centerX)
					|| top <= GameMenu.cameraY + GameMenu.frameHeight && bottom + marginY >= GameMenu.cameraY + GameMenu.frameHeight
					|| top - marginY <= GameMenu.cameraY - (GameMenu.frameHeight - LayoutTables.centerY) && bottom >= GameMenu.cameraY - (GameMenu.frameHeight - LayoutTables.centerY)) {
				this.collisionState = 1;
			} else {
				if (this.collisionState == 3) {
					return;
				}
				if (this.collisionState != 2) {
					this.collisionState = 2;
				}
			}
		} else if (!GameMenu.isAlwaysDrawn(GameMenu.cursorRow, this.animIndex) && !this.isVisibleInView()) {
			return;
		}
		// The palette is swapped for this draw and restored afterwards, so the shared sheet keeps
		// its palette for other objects.
		if ((!this.needsRedraw || this.keepVisible == 1) && (this.sheetIndex < GameMenu.sprites2.length ? GameMenu.sprites2[this.sheetIndex] : null) != null) {
			final int layer = GameMenu.sprites2[this.sheetIndex].getPalette();
			if (this.paletteIndex >= 0) {
				GameMenu.sprites2[this.sheetIndex].setPalette(this.paletteIndex);
			}
			if (this.animIndex >= 0) {
				Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], this.animIndex, this.posX, this.posY, this.flipMode);
			}
			GameMenu.sprites2[this.sheetIndex].setPalette(layer);
			if (this.collisionState == 2) {
				this.collisionState = 3;
			}
		}
	}

	/**
	 * Paints only marker frame 25 of sheet 44, and only for an on-screen object that has
	 * needsRedraw set with keepVisible 1.
	 */
	public void drawMarker() {
		if ((!this.needsRedraw || this.keepVisible == 1) && (this.sheetIndex < GameMenu.sprites2.length ? GameMenu.sprites2[this.sheetIndex] : null) != null) {
			final int layer = GameMenu.sprites2[this.sheetIndex].getPalette();
			if (this.paletteIndex >= 0) {
				GameMenu.sprites2[this.sheetIndex].setPalette(this.paletteIndex);
			}
			if (this.isVisibleInView() && this.needsRedraw && this.keepVisible == 1) {
				Sprite2.drawFrame(0, GameMenu.sprites2[44], 25, this.posX, this.posY, 0);
			}
			GameMenu.sprites2[this.sheetIndex].setPalette(layer);
		}
	}

	/**
	 * Draws the frame and then the marker; both calls pass true as drawFrame's last argument.
	 */
	public void drawBuffered() {
		if ((!this.needsRedraw || this.keepVisible == 1) && (this.sheetIndex < GameMenu.sprites2.length ? GameMenu.sprites2[this.sheetIndex] : null) != null) {
			final int layer = GameMenu.sprites2[this.sheetIndex].getPalette();
			if (this.paletteIndex >= 0) {
				GameMenu.sprites2[this.sheetIndex].setPalette(this.paletteIndex);
			}
			if (this.isVisibleInView()) {
				if (this.animIndex >= 0) {
					Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], this.animIndex, this.posX, this.posY, this.flipMode, true);
				}
				if (this.needsRedraw && this.keepVisible == 1) {
					Sprite2.drawFrame(0, GameMenu.sprites2[44], 25, this.posX, this.posY, this.flipMode, true);
				}
			}
			GameMenu.sprites2[this.sheetIndex].setPalette(layer);
		}
	}

	/**
	 * Draws in camera-relative coordinates, using the object's sprite when animated and the static
	 * frame otherwise.
	 */
	public void drawRelative() {
		if (!this.needsRedraw) {
			final int layer = GameMenu.sprites2[this.sheetIndex].getPalette();
			if (this.paletteIndex >= 0) {
				GameMenu.sprites2[this.sheetIndex].setPalette(this.paletteIndex);
			}
			if (this.isVisibleInView()) {
				if (this.frameIndex >= 0 && this.sprite != null) {
					this.sprite.draw();
				} else {
					GameMenu.sprites2[this.sheetIndex].paintFrame(GameCanvas.graphics, this.animIndex, this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY, this.flipMode);
				}
			}
			GameMenu.sprites2[this.sheetIndex].setPalette(layer);
		}
	}

	/**
	 * Needs sprite. The sprite's offset within animation frameIndex becomes an absolute frame
	 * through getAnimFrame and is drawn as a static frame.
	 */
	public void drawCurrentFrame() {
		if (!this.needsRedraw) {
			final int layer = GameMenu.sprites2[this.sheetIndex].getPalette();
			if (this.paletteIndex >= 0) {
				GameMenu.sprites2[this.sheetIndex].setPalette(this.paletteIndex);
			}
			if (this.isVisibleInView()) {
				final int frameOffset = this.sprite.getFrame();
				final int frame = GameMenu.sprites2[this.sheetIndex].getAnimFrame(this.frameIndex, frameOffset);
				Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], frame, this.posX, this.posY, this.flipMode, true);
			}
			GameMenu.sprites2[this.sheetIndex].setPalette(layer);
		}
	}

	/**
	 * Draws at raw screen coordinates; drawRelativeMode is the same but subtracts the camera.
	 */
	public void drawAbsolute() {
		if (this.mode > 0) {
			final int layer = GameMenu.sprites2[this.sheetIndex].getPalette();
			if (this.paletteIndex >= 0) {
				GameMenu.sprites2[this.sheetIndex].setPalette(this.paletteIndex);
			}
			if (this.frameIndex >= 0 && this.sprite != null) {
				this.sprite.draw();
			} else {
				GameMenu.sprites2[this.sheetIndex].paintFrame(GameCanvas.graphics, this.animIndex, this.posX, this.posY, this.flipMode);
			}
			GameMenu.sprites2[this.sheetIndex].setPalette(layer);
		}
	}

	public void drawRelativeMode() {
		if (this.mode > 0) {
			final int layer = GameMenu.sprites2[this.sheetIndex].getPalette();
			if (this.paletteIndex >= 0) {
				GameMenu.sprites2[this.sheetIndex].setPalette(this.paletteIndex);
			}
			if (this.frameIndex >= 0 && this.sprite != null) {
				this.sprite.draw();
			} else {
				GameMenu.sprites2[this.sheetIndex].paintFrame(GameCanvas.graphics, this.animIndex, this.posX - GameMenu.cameraX, this.posY - GameMenu.cameraY, this.flipMode);
			}
			GameMenu.sprites2[this.sheetIndex].setPalette(layer);
		}
	}

	/**
	 * Also leaves the rectangle in GameMenu.viewRect: the sprite's frame rectangle when animated,
	 * the cached box otherwise.
	 */
	public boolean isVisibleInView() {
		if (this.frameIndex >= 0) {
			GameMenu.viewRect = this.frameRectFlip(this.sprite, this.flipMode);
		} else {
			GameMenu.viewRect = this.getBox(GameMenu.sprites2[this.sheetIndex], this.animIndex, this.flipMode);
		}
		return isInView(GameMenu.viewRect);
	}

	/**
	 * Up to four draws are made from GameCanvas.randomInt with range 4, 3, 2 and then 1. Results
	 * 1, 2 and 3 pick spawn point A, B or C. Ids below 1 count as unset and trigger another draw.
	 */
	public void pickSpawn() {
		int pointId = -1;
		int range = 4;
		do {
			switch (GameCanvas.randomInt(0, range)) {
			case 1: {
				pointId = this.spawnPointA;
				break;
			}
			case 2: {
				pointId = this.spawnPointB;
				break;
			}
			case 3: {
				pointId = this.spawnPointC;
				break;
			}
			default:
				break;
			}
			--range;
		} while (pointId < 1 && range > 0);
		// Position, zone and flip change only when the chosen id exists in GameMenu.doorList.
		final GameObject point = GameMenu.findById(GameMenu.doorList, pointId);
		if (point != null) {
			this.posX = point.posX;
			this.posY = point.posY;
			this.zoneId = point.zoneId;
			this.flipMode = point.flipMode;
		}
		// A kind 31 item then moves to its anchor plus offset and takes the anchor's zone, keeping
		// the flip from the spawn point.
		if (this.entityKind == 31) {
			final GameObject anchor = GameMenu.findById(GameMenu.allNodes, this.linkId);
			if (anchor != null) {
				this.posX = anchor.posX + this.linkDx;
				this.posY = anchor.posY + this.linkDy;
				this.zoneId = anchor.zoneId;
			}
		}
	}

	/**
	 * Collision mode 0 turns hit testing off, so nothing counts as under the cursor.
	 */
	public boolean isUnderCursor() {
		boolean hit;
		if (GameMenu.collisionMode == 0) {
			hit = false;
		} else if (this.frameIndex >= 0 && this.sprite != null) {
			hit = this.containsCursor(this.frameRectFlip(this.sprite, this.flipMode));
		} else {
			final int[] rect = this.getBox(GameMenu.sprites2[this.sheetIndex], this.animIndex, this.flipMode);
			hit = rect != null ? this.containsCursor(rect) : false;
		}
		return hit;
	}

	//激活
	public void activate() {
		this.active = true;
		this.moveSprite = null;
		if (this.frameIndex != -1) {
			this.moveSprite = new Sprite2(GameMenu.sprites2[this.sheetIndex], this.posX, this.posY);
		}
		this.updateMask(this.type);
	}

	/**
	 * Two direction bits per type: 1 up and down, 2 left and right, 3 up and left, 4 up and right,
	 * 5 down and left, 6 down and right. Type 13 takes its bits from the frame, and any other type
	 * gets 0.
	 */
	public int directionMask() {
		int mask = 0;
		switch (this.type) {
		case 1: {
			mask = 0 | 0x3000000;
			break;
		}
		case 2: {
			mask = 0 | 0xc000000;
			break;
		}
		case 3: {
			mask = 0 | 0x5000000;
			break;
		}
		case 4: {
			mask = 0 | 0x9000000;
			break;
		}
		case 5: {
			mask = 0 | 0x6000000;
			break;
		}
		case 6: {
			mask = 0 | 0xa000000;
			break;
		}
		case 13: {
			mask = 0 | this.animDirectionMask();
			break;
		}
		default:
			break;
		}
		return mask;
	}

	/**
	 * Frames 7, 9, 11 and 13 yield a single bit, so oppositeDirection returns 0 for them. The
	 * result is passed through GameMenu.mapFlagBits.
	 */
	public int animDirectionMask() {
		int mask = 0;
		switch (this.frameIndex) {
		case 7: {
			mask = 0 | 0x4000000;
			break;
		}
		case 8: {
			mask = 0 | 0x6000000;
			break;
		}
		case 9: {
			mask = 0 | 0x2000000;
			break;
		}
		case 10: {
			mask = 0 | 0xa000000;
			break;
		}
		case 11: {
			mask = 0 | 0x8000000;
			break;
		}
		case 12: {
			mask = 0 | 0x9000000;
			break;
		}
		case 13: {
			mask = 0 | 0x1000000;
			break;
		}
		case 14: {
			mask = 0 | 0x5000000;
			break;
		}
		default:
			break;
		}
		return GameMenu.mapFlagBits(mask);
	}

	/**
	 * neighborDirection only looks at types 1 to 7.
	 */
	public boolean isDirectional() {
		return this.type >= 1 && this.type <= 7;
	}

	public boolean isTypeEight() {
		return this.type >= 8 && this.type <= 8;
	}

	public boolean isTypeSixteen() {
		return this.type == 16;
	}

	public void drawMoveSprite() {
		if (this.active && this.moveSprite != null && this.frameIndex != -1) {
			this.moveSprite.draw();
		}
	}

	/**
	 * On sheet 3, frames 100 and 101 shift by twice tileVariant, so variant 1 turns 100 into 102.
	 */
	public void drawTile() {
		if (this.active && this.moveSprite == null && this.sheetIndex >= 0 && GameMenu.sprites2[this.sheetIndex] != null) {
			if (this.sheetIndex == 3 && (this.animIndex == 100 || this.animIndex == 101) && GameMenu.tileVariant != 0) {
				Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], this.animIndex + GameMenu.tileVariant * 2, this.posX, this.posY, this.flipMode);
			} else {
				Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], this.animIndex, this.posX, this.posY, this.flipMode);
			}
		}
	}

	public void drawTileBuffered() {
		if (this.active && this.moveSprite == null && this.sheetIndex >= 0 && GameMenu.sprites2[this.sheetIndex] != null) {
			Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], this.animIndex, this.posX, this.posY, this.flipMode, true);
		}
	}

	public void drawTileRaw() {
		if (this.moveSprite == null && this.sheetIndex >= 0 && GameMenu.sprites2[this.sheetIndex] != null) {
			GameMenu.sprites2[this.sheetIndex].paintFrame(GameCanvas.graphics, this.animIndex, this.posX, this.posY, this.flipMode);
		}
	}

	public void drawMarkers() {
		// A tile with extraCount 0 draws frame 25 only when noDraw is clear, and loadTile sets
		// noDraw for such tiles. With a count, types 1, 2 and 3 draw frame 25 of sheet 4, type 6
		// frame 0, type 7 nothing and others their own frame.
		if (this.extraCount != 0) {
			if (this.type != 1 && this.type != 2 && this.type != 3 && this.type != 6) {
				if (this.type == 4 && !this.noDraw) {
					Sprite2.drawFrame(0, GameMenu.sprites2[4], 25, this.posX, this.posY, 0);
				} else if (this.type != 7) {
					Sprite2.drawFrame(0, GameMenu.sprites2[this.sheetIndex], this.animIndex, this.posX, this.posY, this.flipMode);
				}
			} else if (this.type == 6) {
				Sprite2.drawFrame(0, GameMenu.sprites2[4], 0, this.posX, this.posY, 0);
			} else {
				Sprite2.drawFrame(0, GameMenu.sprites2[4], 25, this.posX, this.posY, 0);
			}
			// Type 3 adds frame 28 for a count of 1 and 27 for 2 or 3; type 2 always adds frame
			// 30.
			if (this.type == 3) {
				switch (this.extraCount) {
				case 1: {
					Sprite2.drawFrame(0, GameMenu.sprites2[4], 28, this.posX, this.posY, 0);
					break;
				}
				case 2: {
					Sprite2.drawFrame(0, GameMenu.sprites2[4], 27, this.posX, this.posY, 0);
					break;
				}
				case 3: {
					Sprite2.drawFrame(0, GameMenu.sprites2[4], 27, this.posX, this.posY, 0);
					break;
				}
				default:
					break;
				}
			} else if (this.type == 2) {
				Sprite2.drawFrame(0, GameMenu.sprites2[4], 30, this.posX, this.posY, 0);
			}
		} else if (!this.noDraw) {
			Sprite2.drawFrame(0, GameMenu.sprites2[4], 25, this.posX, this.posY, 0);
		}
		if (this.flagO && this.flagP) {
		}
	}

	/**
	 * The first matching slot wins. After stage9 the result is -1, and a stage matching no slot is
	 * returned unchanged; for example stage equal to stage2 returns stage3.
	 */
	public int nextStage() {
		int next = this.stage;
		if (this.stage == this.stage0) {
			next = this.stage1;
		} else if (this.stage == this.stage1) {
			next = this.stage2;
		} else if (this.stage == this.stage2) {
			next = this.stage3;
		} else if (this.stage == this.stage3) {
			next = this.stage4;
		} else if (this.stage == this.stage4) {
			next = this.stage5;
		} else if (this.stage == this.stage5) {
			next = this.stage6;
		} else if (this.stage == this.stage6) {
			next = this.stage7;
		} else if (this.stage == this.stage7) {
			next = this.stage8;
		} else if (this.stage == this.stage8) {
			next = this.stage9;
		} else if (this.stage == this.stage9) {
			next = -1;
		}
		return next;
	}

	/**
	 * Counts frame time up to timeLimitB seconds and clamps there. Paused while scripted, while
	 * dpadX is 1, 3 or 5, or while a type 3 task is in GameMenu.doorList2.
	 */
	public void tickStageTimer() {
		GameObject blocker = GameMenu.findTaskByType(GameMenu.doorList2, 3);
		if (!this.scripted && GameMenu.dpadX != 1 && GameMenu.dpadX != 3 && GameMenu.dpadX != 5 && blocker == null && this.accumMs < this.timeLimitB * 1000) {
			this.accumMs += GameCanvas.frameTime;
			if (this.accumMs > this.timeLimitB * 1000) {
				this.accumMs = this.timeLimitB * 1000;
			}
		}
	}

	/**
	 * Unset ids (0 or below) are marked met again, matching loadMission.
	 */
	public void resetConditions() {
		this.condMetA = false;
		this.condMetB = false;
		this.condMetC = false;
		this.condMetD = false;
		this.condMetE = false;
		this.condMetF = false;
		this.condMetG = false;
		this.condMetH = false;
		this.condMetI = false;
		this.condMetJ = false;
		this.eventSeenA = false;
		this.eventDoneA = false;
		this.eventSeenB = false;
		this.eventDoneB = false;
		this.completed = false;
		this.failed = false;
		this.elapsedMs = 0;
		if (this.condIdA <= 0) {
			this.condMetA = true;
		}
		if (this.condIdB <= 0) {
			this.condMetB = true;
		}
		if (this.condIdC <= 0) {
			this.condMetC = true;
		}
		if (this.condIdD <= 0) {
			this.condMetD = true;
		}
		if (this.condIdE <= 0) {
			this.condMetE = true;
		}
		if (this.condIdF <= 0) {
			this.condMetF = true;
		}
		if (this.condIdG <= 0) {
			this.condMetG = true;
		}
		if (this.condIdH <= 0) {
			this.condMetH = true;
		}
		if (this.condIdI <= 0) {
			this.condMetI = true;
		}
		if (this.condIdJ <= 0) {
			this.condMetJ = true;
		}
	}

	/**
	 * Counts only met conditions with a real id, so a mission with three set ids reaches at most
	 * 3.
	 */
	public int countConditions() {
		int n = 0;
		if (this.condIdA > 0 && this.condMetA) {
			n = 0 + 1;
		}
		if (this.condIdB > 0 && this.condMetB) {
			++n;
		}
		if (this.condIdC > 0 && this.condMetC) {
			++n;
		}
		if (this.condIdD > 0 && this.condMetD) {
			++n;
		}
		if (this.condIdE > 0 && this.condMetE) {
			++n;
		}
		if (this.condIdF > 0 && this.condMetF) {
			++n;
		}
		if (this.condIdG > 0 && this.condMetG) {
			++n;
		}
		if (this.condIdH > 0 && this.condMetH) {
			++n;
		}
		if (this.condIdI > 0 && this.condMetI) {
			++n;
		}
		return this.condIdJ > 0 && this.condMetJ ? n + 1 : n;
	}

	/**
	 * Latches completed once all ten flags are met; unset conditions were already marked met on
	 * load.
	 */
	public void checkCompleted() {
		if (!this.completed && this.condMetA && this.condMetB && this.condMetC && this.condMetD && this.condMetE && this.condMetF && this.condMetG && this.condMetH && this.condMetI && this.condMetJ) {
			this.completed = true;
		}
	}

	/**
	 * Checks 45 pixels up, down, left, then right, and the first match within 10 wins. Example:
	 * this at (100, 100) and actor at (103, 57) are near (100, 55), giving up.
	 */
	public int neighborDirection(final GameObject actor) {
		int n = 0;
		if (actor != null && actor.isDirectional()) {
			if (this.isNear(this.posX, this.posY - 45, actor.posX, actor.posY)) {
				n = 16777216;
			} else if (this.isNear(this.posX, this.posY + 45, actor.posX, actor.posY)) {
				n = 33554432;
			} else if (this.isNear(this.posX - 45, this.posY, actor.posX, actor.posY)) {
				n = 67108864;
			} else if (this.isNear(this.posX + 45, this.posY, actor.posX, actor.posY)) {
				n = 134217728;
			}
		}
		return n;
	}

	public void loadPath(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.pathFrom = array[4];
		this.pathTo = array[5];
	}

	/**
	 * Strict test: a difference of exactly 10 is not near.
	 */
	public boolean isNear(final int x1, final int y1, final int x2, final int y2) {
		return Math.abs(x1 - x2) < 10 && Math.abs(y1 - y2) < 10;
	}

	/**
	 * Horizontal test only, widened by width on the right of the frame and twice the width on the
	 * left.
	 */
	public boolean isInFrame() {
		return this.posX - GameMenu.cameraX <= GameMenu.frameWidth + this.width && this.posX + this.width * 2 >= GameMenu.cameraX;
	}

	/**
	 * Starts the popup idle in state 0 on sheet 75 with no animation, both countdowns cleared,
	 * difficulty 0 and timer 1200.
	 */
	public void initPopup() {
		this.sprites = new Sprite2[1];
		this.sprites[0] = new Sprite2();
		this.sprites[0].setSheet(GameMenu.sprites2[75]);
		this.sprites[0].setPosition(this.posX, this.posY);
		this.sprites[0].setAnim(-1, 1);
		this.setStateCode(0);
		this.countdownA = 0;
		this.countdownB = 0;
		this.difficulty = 0;
		this.timer = 1200;
	}

	public int getDifficulty() {
		return this.difficulty;
	}

	public boolean isWaiting() {
		return this.state == 2;
	}

	/**
	 * Cuts the visible wait short and plays the hit animation (type 2) once in state 4; tickState
	 * returns to idle when it ends.
	 */
	public void hit() {
		this.countdownB = 0;
		this.setStateCode(4);
		this.sprites[0].setAnim(this.animIndexFor(2), 1);
	}

	public int getTimer() {
		return this.timer;
	}

	public int[] getSpriteBounds() {
		return this.xFrameRect(this.sprites[0], this.scalePercent);
	}

	public int getCurrentState() {
		return this.state;
	}

	/**
	 * Random wait drawn from GameMenu.minHealth to GameMenu.maxHealth.
	 */
	public void randomizeTimeout() {
		this.countdownB = GameCanvas.randomInt(GameMenu.minHealth, GameMenu.maxHealth);
	}

	/**
	 * Draws sprites, or failing them the static frame at screen coordinates, under effect 13 with
	 * the scale percent when it is not 100.
	 */
	public void drawScaled() {
		if (this.scalePercent != 100) {
			// Effect 13 is begun only when scale differs from 100 and ended under the same test,
			// which keeps begin and end paired.
			GameCanvas.beginEffect(13, false);
			GameCanvas.overlayState[13][1] = this.scalePercent;
		}
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.length; ++i) {
				if (this.sprites[i] != null) {
					this.sprites[i].draw();
				}
			}
		} else if (this.sheetIndex >= 0 && GameMenu.sprites2[this.sheetIndex] != null && this.animIndex >= 0) {
			GameMenu.sprites2[this.sheetIndex].paintFrame(GameCanvas.graphics, this.animIndex, this.posX, this.posY, 0);
		}
		if (this.scalePercent != 100) {
			GameCanvas.endEffect(13, false);
		}
	}

	public boolean isAtTarget() {
		return this.curY == this.targetY && this.curX == this.targetX;
	}

	/**
	 * True once curX is at or left of 82 pixels before the icon cell of table 6.
	 */
	public boolean isSlotOffscreen() {
		int limit = GameMenu.getCell(6, 7, 2) - 82;
		return this.curX <= limit;
	}

	public void tickSlotMove() {
		// The axes move on their own; each snaps to its target once its travel passes its
		// distance, and the other keeps moving.
		if (this.curY != this.targetY || this.curX != this.targetX) {
			this.moveElapsed += GameCanvas.frameTime;
			int moveY = this.moveElapsed * Math.abs(this.speedY) / 1000;
			int moveX = this.moveElapsed * Math.abs(this.speedX) / 1000;
			if (moveY > this.distY) {
				moveY = this.distY;
				this.curY = this.targetY;
			}
			if (moveX > this.distX) {
				moveX = this.distX;
				this.curX = this.targetX;
			}
			if (this.curY != this.targetY) {
				this.curY = this.startY - moveY;
			}
			if (this.curX != this.targetX) {
				this.curX = this.startX - moveX;
			}
		}
	}

	public void place(final int posX, final int posY, final int type, final int scalePercent) {
		this.posX = posX;
		this.posY = posY;
		this.type = type;
		this.scalePercent = scalePercent;
	}

	public void loadTrigger(final short[] array) {
		// Kind 56 uses the target layout, and done is cleared for every kind.
		switch (array[0]) {
		case 3: {
			this.loadTimeTrigger(array);
			break;
		}
		case 4: {
			this.loadCountTrigger(array);
			break;
		}
		case 5: {
			this.loadAreaTrigger(array);
			break;
		}
		case 6: {
			this.loadTargetTrigger(array);
			break;
		}
		case 27: {
			this.loadMissionTrigger(array);
			break;
		}
		case 56: {
			this.loadTargetTrigger(array);
			break;
		}
		default:
			break;
		}
		this.done = false;
	}

	public boolean overlaps(final GameObject other) {
		// Tests the centre of other's 45 by 45 cell (pos + 22) against this cell, edges inclusive.
		// Example: this at (0, 0) and other at (20, 10) give point (42, 32), which is inside.
		return other != null ? this.overlapsRect(other.posX + 22, other.posY + 22, this.posX, this.posY, 45, 45) : false;
	}

	public void fireWithCaller(final GameObject caller) {
		final GameObject action = GameMenu.findById(GameMenu.pendingList, this.actionId);
		if (action != null) {
			action.caller = caller;
			// A remove action runs at once instead of being queued, so the object leaves
			// doorList2 during this update.
			if (action.entityKind != 29) {
				GameMenu.itemList.addElement(action);
			} else {
				action.runAction();
			}
		}
		// Counted even when the action is not found, so the next fire needs one more hit.
		++this.triggerCount;
		this.markDone();
	}

	/**
	 * Layout: delay 4, repeat mode 5, threshold in seconds 6, action id 7.
	 */
	public void loadTimeTrigger(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.triggerDelay = array[4];
		this.repeatMode = array[5];
		this.timeThreshold = array[6];
		this.actionId = array[7];
	}

	public void loadCountTrigger(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.triggerDelay = array[4];
		this.repeatMode = array[5];
		this.conditionThreshold = array[6];
		this.actionId = array[7];
	}

	/**
	 * Area triggers have no threshold, so the action id sits at index 6.
	 */
	public void loadAreaTrigger(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.triggerDelay = array[4];
		this.repeatMode = array[5];
		this.actionId = array[6];
	}

	public void loadTargetTrigger(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.triggerDelay = array[4];
		this.repeatMode = array[5];
		this.targetId = array[6];
		this.actionId = array[7];
	}

	/**
	 * Index 4 is the watched mission id in GameMenu.bulletList and index 6 the action.
	 */
	public void loadMissionTrigger(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.watchedMissionId = array[4];
		this.repeatMode = array[5];
		this.actionId = array[6];
	}

	public void loadAction(final short[] array) {
		// Kinds 8, 17 and 28 share the camera layout; an unknown kind loads nothing but still gets
		// its run flags reset.
		switch (array[0]) {
		case 7: {
			this.loadScreenAction(array);
			break;
		}
		case 8:
		case 28: {
			this.loadCameraAction(array);
			break;
		}
		case 9: {
			this.loadEffectAction(array);
			break;
		}
		case 11: {
			this.loadPageAction(array);
			break;
		}
		case 17: {
			this.loadCameraAction(array);
			break;
		}
		case 18: {
			this.loadMissionAction(array);
			break;
		}
		case 22: {
			this.loadFadeAction(array);
			break;
		}
		case 23:
		case 24:
		case 25: {
			this.loadBasicAction(array);
			break;
		}
		case 26: {
			this.loadMenuAction(array);
			break;
		}
		case 29: {
			this.loadRemoveAction(array);
			break;
		}
		case 32:
		case 33: {
			this.loadOverlayAction(array);
			break;
		}
		case 34:
		case 35:
		case 45:
		case 46:
		case 47:
		case 48: {
			this.loadBasicAction(array);
			break;
		}
		case 39: {
			this.loadBoostAction(array);
			break;
		}
		case 49: {
			this.loadStageAction(array);
			break;
		}
		case 53:
		case 54: {
			this.loadCommandAction(array);
			break;
		}
		case 57: {
			this.loadLinkAction(array);
			break;
		}
		case 58:
		case 59: {
			this.loadBasicAction(array);
			break;
		}
		default:
			break;
		}
		// Clears the run flags and caller so the loaded action starts out not running.
		this.acting = false;
		this.actionDone = false;
		this.caller = null;
	}

	/**
	 * focusX becomes GameMenu.bannerX when kind 7 runs.
	 */
	public void loadScreenAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.focusX = array[4];
		this.focusY = array[5];
		this.linkedTriggerId = array[6];
		this.screenExtra = array[7];
	}

	public void loadCameraAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
	}

	public void setPosition(final int posX, final int posY) {
		this.posX = posX;
		this.posY = posY;
	}

	public void loadEffectAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.effectSheet = array[4];
		this.effectAnim = array[5];
		this.effectLoop = array[6];
		this.linkedTriggerId = array[7];
		this.effectMode = array[8];
		this.effectAlpha = array[9];
	}

	public void setAnim(int index, int anim, int loop) {
		this.sprites[index].setAnim(anim, loop);
	}

	/**
	 * Index 4 goes to effectLoop and index 6 is the page that runAction kind 11 opens.
	 */
	public void loadPageAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.effectLoop = array[4];
		this.linkedTriggerId = array[5];
		this.pageId = array[6];
	}

	public void loadMissionAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.missionId = array[4];
		this.linkedTriggerId = array[5];
	}

	// Returns true while a type 41 actor is waiting between the two trigger edges.
	public boolean updateFall(int rightEdge, int leftEdge, int bottomEdge) {
		boolean fired;
		// Type 41 between the edges (triggerX at or below rightEdge and above leftEdge) shows the
		// boss sprite at the centre of the colorTable rectangle; {10, 20, 100, 60} gives (60, 50).
		// Once triggerX reaches leftEdge the object starts moving, and type 41 switches to frame
		// 1.
		if (this.visible) {
			if (!this.moving) {
				if (this.type == 41 && this.triggerX <= rightEdge && this.triggerX > leftEdge) {
					GameMenu.bossSprite2.setAnim(0, -1);
					GameMenu.bossSprite2.setPosition(GameMenu.colorTable[0] + (GameMenu.colorTable[2] >> 1), GameMenu.colorTable[1] + (GameMenu.colorTable[3] >> 1));
					fired = true;
				} else if (this.triggerX <= leftEdge) {
					this.moving = true;
					if (this.type == 40) {
						fired = false;
					} else {
						if (this.type == 41) {
							this.frameIndex = 1;
							this.sprites[0].setAnim(this.frameIndex, -1);
						}
						fired = false;
					}
				} else {
					fired = false;
				}
			} else {
				fired = false;
			}
			// Leaving the screen on the left or below centerY stops and hides the object.
			if (this.posX - GameMenu.cameraX < 0 || this.posY - GameMenu.cameraY > LayoutTables.centerY) {
				this.moving = false;
				this.setVisible(false);
			}
			// While moving, type 41 slides left by fallSpeed, which grows by 1 per call, so the
			// speed rises 1, 2, 3 and so on from its start.
			if (this.moving) {
				if (this.type != 40 && this.type == 41) {
					this.posX -= this.fallSpeed;
				}
				this.fallSpeed++;
			}
			// Type 40 stops when its bottom reaches centerY.
			if (this.type == 40 && this.posY + this.height >= LayoutTables.centerY) {
				this.moving = false;
			}
		} else {
			fired = false;
		}
		return fired;
	}

	/**
	 * fadeTarget becomes GameMenu.dimY when runAction kind 22 runs.
	 */
	public void loadFadeAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
		this.fadeTarget = array[5];
	}

	public void loadBasicAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
	}

	public void loadOverlayAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.linkedTriggerId = array[4];
		this.overlayMode = array[5];
	}

	/**
	 * Six menu arguments at 4 to 9, focus at 10 and 11, linked trigger at 12.
	 */
	public void loadMenuAction(final short[] array) {
		this.entityKind = array[0];
		this.id = array[1];
		this.posX = array[2];
		this.posY = array[3];
		this.menuArg0 = array[4];
		this.menuArg1 = array[5];
		this.menuArg2 = array[6];
		this.menuArg3 = array[7];
		this.menuArg4 = array[8];
		this.menuArg5 = array[9];
		this.focusX = array[10];
		this.focusY = array[11];
		this.linkedTriggerId = array[12];
	}

	// World x of the right side of this object's 45 x 45 cell (the cell overlaps tests).
	public int getRightEdge() {
		return this.posX + 45;
	}
}
