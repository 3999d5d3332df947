/*
 * Represents one game object whose many public fields the Game loop reads and writes directly.
 * Level records fill it through the load methods. The draw methods paint either a static sheet
 * frame or Sprite2 animations relative to the camera. update runs a rise-and-fall state machine
 * with a speed ramp, and activate dispatches on type to change global Game state. Bounding
 * rectangles are built in the shared Game.listA buffer, so each result holds only until the next
 * bounds call on any entity. The static fields are shared by every instance, and methods touching
 * sprites[0] need initSprite, initSpawn or an animated initMove to have built that array first.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr320;

import java.util.Vector;

final class GameEntity {

    /**
     * Rise limits indexed by jumpIndex: while rising in state 3, worldY stops at ceilingY minus
     * heightTable[jumpIndex]. jumpIndex must be a valid index whenever state 3 runs.
     */
    public static int[] heightTable;
    /**
     * Stamped by every startSpeed call and shared by all instances; update waits at least 1000 ms
     * after it before asking for another automatic slowdown.
     */
    private static long lastTriggerTime;
    public static int ceilingY;
    /**
     * Ground line for falling states 5 and 12: the normal landing is at floorY, Game.counterB 3
     * lands 50 below it and counterB 4 snaps 40 below it.
     */
    public static int floorY;
    /**
     * Speed change still to be applied, drained by update: 10 per tick while positive and at least
     * 10, 5 per tick while at or below -5. A remainder of smaller size is cleared in one tick.
     */
    public static int pendingSpeed;
    /**
     * Chooses the heightTable entry for the rise, and value 1 picks the alternate animations in
     * setState for states 2 and 3. update sets it to -1 on each landing and in state 9.
     */
    public static int jumpIndex;
    /**
     * update writes worldX and worldY into the first two slots, so the caller must allocate at
     * least two elements before the first update.
     */
    public int[] bounds;
    /**
     * State code shared by update and setState; setState maps it to an animation on sprites[0],
     * and update decides transitions from it.
     */
    public int state;
    public long timer;
    public boolean active;
    public int matchCount;
    public int rank;
    public int type;
    public int subtype;
    public int flip;
    public boolean hasAnim;
    public int baseSpeed;
    public boolean moving;
    public boolean animating;
    public boolean pinned;
    public int targetX;
    public int halfWidth;
    public int halfHeight;
    public int lifeSpan;
    public int offsetX;
    public int offsetY;
    public int hitCount;
    public int hitDamage;
    public int spawnCount;
    public int spawnDelay;
    public int extentX;
    public int extentY;
    public int startX;
    public int startY;
    public boolean locked;
    public int fadeCounter;
    public int speed;
    public int velocityY;
    public Sprite2[] sprites;
    /**
     * Low bits hold one flag chosen by setFlag; bits 24 to 27 hold a type mask chosen from
     * category, which getFlagMask reads back. copyFrom copies the whole value.
     */
    private int flagBits;
    public Sprite2 effectSprite;
    public int animTime;
    public int direction;
    public int lifeTime;
    public int curX;
    public int curY;
    public int prevX;
    public int prevY;
    public int destX;
    public int destY;
    public int deltaY;
    public int deltaYScaled;
    public int deltaX;
    public int deltaXScaled;
    public int stepCounter;
    public int tileCount;
    public int variant;
    /**
     * Set by drawIfVisible: 1 while the box straddles a view edge, 2 for a box not on an edge that
     * has not been drawn yet, 3 after that single draw so later calls skip it.
     */
    public byte collisionState = 0;
    /**
     * Frame box relative to worldX and worldY, filled by loadBox and read by computeBoxBounds and
     * drawIfVisible, which mirror it when flip is 1.
     */
    public short boxX = 0;
    public short boxY = 0;
    public short boxW = 0;
    public short boxH = 0;
    /**
     * Copied from the chosen trigger entry, or from the slot entry for type 31, in snapToLinked.
     */
    public int hitWidth = 0;
    /**
     * hitHeight, boundsH and altX are candidate ids in Game.triggers; snapToLinked picks one at
     * random to move this entity to.
     */
    public int hitHeight = 0;
    public int boundsH = 0;
    public int altX = 0;
    /**
     * drawAt draws only when above 0; activate type 25 re-places entries whose value is 1
     * (animated) or 2 (static).
     */
    public int visibleCount = 0;
    public int linkA = 0;
    public int flagB = 0;
    public int bonus = 0;
    /**
     * Palette applied to the sprite sheet while this entity is drawn and restored after; any value
     * of 0 or more is applied, so a negative value keeps the sheet's palette.
     */
    public int animOverride = 0;
    /**
     * Used only for type 31 in snapToLinked: slotIndex finds an entry in Game.actorList, and
     * slotOffset and offsetTicks are added to that entry's position.
     */
    public int slotIndex = 0;
    public int slotOffset = 0;
    public int offsetTicks = 0;
    /**
     * drawIfVisible skips a consumed entity unless flagB is 1; activate types 25 and 49 clear it.
     */
    public boolean consumed = false;
    /**
     * Animated sprite placed in screen coordinates by updateSprites; bounds and drawing use it
     * instead of the static frame when animId is 0 or more.
     */
    public Sprite2 ownedSprite = null;
    /**
     * Set by loadFromData when variant is 0; render uses it to choose between the marker frame and
     * the entity's own frame.
     */
    public boolean hidden = false;
    public boolean waiting = false;
    public boolean enabled = true;
    public boolean triggered = false;
    public boolean usingSpecial = false;
    public boolean visited = false;
    /**
     * Compared with an activated entity's subtype on Game.player in resetsAfterActivate to set
     * reachedA and reachedB.
     */
    public int idA = 0;
    public int idB = 0;
    /**
     * On the player these six ids form an ordered chain of Game.activeUnits entries that activate
     * type 49 walks from the entry matching pendingRoom.
     */
    public int savedX = 0;
    public int savedY = 0;
    public int deltaRoomX = 0;
    public int deltaRoomY = 0;
    public int clampX = 0;
    public int clampY = 0;
    public int moveSteps = 0;
    public int stepAnimIndex = 0;
    public int startRoomX = 0;
    public int startRoomY = 0;
    /**
     * Upper bound, in seconds, for progressTimer; regenTimer caps the timer at maxSpawn * 1000 ms.
     */
    public int maxSpawn = 0;
    public int spawnY = 0;
    public boolean reachedA = false;
    public boolean pendingOpen = false;
    public boolean reachedB = false;
    public boolean aborted = false;
    public boolean frozen = false;
    public int progressTimer = 0;
    /**
     * Compared on Game.currentLevel with an activated entity's subtype in resetsAfterActivate to
     * set flagQ and flagS.
     */
    public int linkedId = 0;
    public int targetNodeId = 0;
    /**
     * Ten targets checked by markDone; resetFlags treats a threshold of 0 or less as already met.
     */
    public int thresholdA = 0;
    public int thresholdB = 0;
    public int thresholdC = 0;
    public int thresholdD = 0;
    public int thresholdE = 0;
    public int thresholdF = 0;
    public int thresholdG = 0;
    public int thresholdH = 0;
    public int thresholdI = 0;
    public int thresholdJ = 0;
    public int cost = 0;
    public int spareCount = 0;
    public int kind2 = 0;
    public int tag = 0;
    /**
     * Set when the matching threshold is met; resetFlags clears them together with flagQ to flagV
     * and doneCount.
     */
    public boolean doneA = false;
    public boolean doneB = false;
    public boolean doneC = false;
    public boolean doneD = false;
    public boolean doneE = false;
    public boolean doneF = false;
    public boolean doneG = false;
    public boolean doneH = false;
    public boolean doneI = false;
    public boolean doneJ = false;
    public boolean flagQ = false;
    public boolean flagR = false;
    public boolean flagS = false;
    public boolean flagT = false;
    public boolean flagU = false;
    public boolean flagV = false;
    public int doneCount = 0;
    public int actionIndex = 0;
    public int actionDelay = 0;
    public int roomX = 0;
    public int roomY = 0;
    public int roomZ = 0;
    public int roomW = 0;
    public int roomH = 0;
    /**
     * Filled by loadRoomData; spawnChild looks up linkNode in Game.hazards.
     */
    public int linkRoom = 0;
    public int linkNode = 0;
    public boolean rewarded = false;
    public int pickupX = 0;
    public boolean collected = false;
    public int pickupValue = 0;
    public int rewardValue = 0;
    public int pickupY = 0;
    /**
     * Parameters read by activate according to type, for example actionSprite, actionMin,
     * actionMax and actionFlag build the dialog or widget sprite for type 9.
     */
    public int actionSprite = 0;
    public int actionMin = 0;
    public int actionMax = 0;
    public int actionFrame = 0;
    public int actionFlag = 0;
    public int actionX = 0;
    public int actionY = 0;
    public int actionTimer = 0;
    public int actionCount = 0;
    public int actionLink = 0;
    public int actionKind = 0;
    public int actionMode = 0;
    public int actionStep = 0;
    public int actionVariant = 0;
    public boolean clicked = false;
    public boolean completed = false;
    /**
     * When set, activate type 9 with actionFrame 1 takes the panel position from this entity
     * instead of from its own position.
     */
    public GameEntity parentEntity = null;
    public int pendingRoom = 0;
    public int roomIndex = 0;
    /**
     * Draw size in percent; 100 is unscaled and skips the scaling effect in drawSprites, while
     * computeSpriteBounds scales frame sizes and offsets by it.
     */
    public int scale = 100;
    public Vector entityList = null;
    /**
     * kindSize, category, spriteId, animId and frameId come from the constructors or loadFromData;
     * frameId -1 means no static frame, animId -1 means no animation.
     */
    public int kindSize;
    public int category;
    public int spriteId;
    public int animId;
    public int frameId;
    public int worldX;
    public int worldY;

    /**
     * Leaves every field at its declared default, so spriteId, frameId and category start at 0.
     */
    public GameEntity() {
    }

    /**
     * Keeps only spriteId and animId from the arguments and fixes kindSize 15, category -1 and
     * frameId -1; worldX and worldY stay 0.
     */
    public GameEntity(int kindArg, int categoryArg, int spriteId, int animId, int frameArg) {
        kindSize = 15;
        category = -1;
        this.spriteId = spriteId;
        this.animId = animId;
        frameId = -1;
    }

    /**
     * Takes every identifying value and the world position directly from the arguments.
     */
    public GameEntity(int kindSize, int category, int spriteId, int animId, int frameId, int worldX, int worldY) {
        this.kindSize = kindSize;
        this.category = category;
        this.spriteId = spriteId;
        this.animId = animId;
        this.frameId = frameId;
        this.worldX = worldX;
        this.worldY = worldY;
    }

    /**
     * Clears every done and flag bit, then marks as done each threshold that is 0 or less, so
     * unset thresholds count as already met. activate type 49 calls it on each unit in the
     * player's chain before entering it.
     */
    private void resetFlags() {
        this.doneA = false;
        this.doneB = false;
        this.doneC = false;
        this.doneD = false;
        this.doneE = false;
        this.doneF = false;
        this.doneG = false;
        this.doneH = false;
        this.doneI = false;
        this.doneJ = false;
        this.flagQ = false;
        this.flagR = false;
        this.flagS = false;
        this.flagT = false;
        this.flagU = false;
        this.flagV = false;
        this.doneCount = 0;
        if (this.thresholdA <= 0) {
            this.doneA = true;
        }
        if (this.thresholdB <= 0) {
            this.doneB = true;
        }
        if (this.thresholdC <= 0) {
            this.doneC = true;
        }
        if (this.thresholdD <= 0) {
            this.doneD = true;
        }
        if (this.thresholdE <= 0) {
            this.doneE = true;
        }
        if (this.thresholdF <= 0) {
            this.doneF = true;
        }
        if (this.thresholdG <= 0) {
            this.doneG = true;
        }
        if (this.thresholdH <= 0) {
            this.doneH = true;
        }
        if (this.thresholdI <= 0) {
            this.doneI = true;
        }
        if (this.thresholdJ <= 0) {
            this.doneJ = true;
        }
    }

    // True when the rectangle, widened by 10 pixels, covers the current view offset point.
    private static boolean overlapsView(int[] rect) {
        // The point tested is the camera position plus the engine view offset; rect holds left,
        // top, right, bottom in world coordinates.
        int viewX = Engine.viewOffsetX;
        int viewY = Engine.viewOffsetY;
        // Example: rect 100,50,140,90 with camera plus offset at 105,60 gives 90 <= 105, 150 >=
        // 105, 40 <= 60 and 100 >= 60, so it returns true.
        return rect[0] - 10 <= Game.cameraX + viewX && rect[2] + 10 >= viewX + Game.cameraX
                && rect[1] - 10 <= Game.cameraY + viewY && rect[3] + 10 >= viewY + Game.cameraY;
    }

    /**
     * Builds the world rectangle from the cached box fields rather than reading the sheet, so
     * loadBox must have run for this frame first. Returns null when the sheet is null or frame is
     * negative, otherwise the shared Game.listA.
     */
    private int[] computeBoxBounds(Sprite ro, int frame, int id) {
        int[] obj;
        if (ro != null && frame >= 0) {
            try {
                short width = this.boxW;
                short height = this.boxH;
                short left = this.boxX;
                short top = this.boxY;
                Game.listA[0] = this.worldX + left;
                Game.listA[1] = top + this.worldY;
                Game.listA[2] = Game.listA[0] + width;
                Game.listA[3] = height + Game.listA[1];
                // Mirrors the box around worldX for flip 1. Example: boxX -5, boxW 20, worldX 100
                // gives 95..115 normally and 85..105 mirrored.
                if (id == 1) {
                    Game.listA[0] = -(left + width) + this.worldX;
                    Game.listA[2] = width + Game.listA[0];
                }
            } catch (Exception e) {
                // The buffer is still returned below with whatever it held.
                Game.errorMessage = "draw1011:";
            }
            obj = Game.listA;
        } else {
            obj = null;
        }
        return obj;
    }

    /**
     * Resolves the sprite's current animation frame into a world rectangle in Game.listA, or null
     * when no animation or frame is set. Sizes and offsets are scaled by a percentage, then frame
     * flags mirror them. A caught exception sets Game.errorMessage and the buffer is returned as
     * it stood.
     */
    private int[] computeSpriteBounds(Sprite2 spr, int scale) {
        try {
            int spriteID = spr.getAnim();
            int frameID = spr.getAFrame();
            if (spriteID == -1 || frameID == -1) {
                return null;
            }
            // animStart gives the first animation-frame index of the animation; the frame number
            // within it is added to reach the entry.
            int frameID1 = spr.getSprite().animStart[spriteID] + frameID;
            // The frame index is stored as a byte, so it is masked to read it as 0 to 255.
            int frameIndex = spr.getSprite().aframeFrame[frameID1] & 0xff;
            byte frameBool = spr.getSprite().aframeFlags[frameID1];
            int width = spr.getSprite().getFrameWidth(frameIndex);
            int height = spr.getSprite().getFrameHeight(frameIndex);
            int aX = spr.getSprite().getFrameOffsetX(frameIndex);
            int aY = spr.getSprite().getFrameOffsetY(frameIndex);
            int rX = spr.getSprite().getAFrameOffsetX(frameID1);
            int rY = spr.getSprite().getAFrameOffsetY(frameID1);
            // Integer division truncates: at scale 50 a width of 31 becomes 15 and an offset of -7
            // becomes -3.
            if (scale != 100) {
                aX = aX * scale / 100;
                aY = aY * scale / 100;
                width = width * scale / 100;
                height = height * scale / 100;
                rX = rX * scale / 100;
                rY = rY * scale / 100;
            }
            // Flag bit 1 flips horizontally and bit 2 vertically: the offset becomes minus offset
            // minus size, so an offset of -10 with width 20 becomes -10 again, and -4 becomes -16.
            aX = (frameBool & 1) != 0 ? -aX - width : aX;
            Game.listA[0] = rX + aX + this.worldX;
            aY = (frameBool & 2) != 0 ? -aY - height : aY;
            Game.listA[1] = aY + rY + this.worldY;
            Game.listA[2] = Game.listA[0] + width;
            Game.listA[3] = Game.listA[1] + height;
        } catch (Exception e) {
            Game.errorMessage = "draw1011:";
        }
        return Game.listA;
    }

    /**
     * Same frame lookup and flag mirroring as computeSpriteBounds but with sizes as stored, plus
     * an extra mirror around worldX when id is 1.
     */
    private int[] computeSpriteBoundsScaled(Sprite2 spr, int scale, int id) {
        try {
            int spriteID = spr.getAnim();
            int frameID = spr.getAFrame();
            if (spriteID == -1 || frameID == -1) {
                return null;
            }
            int frameID1 = spr.getSprite().animStart[spriteID] + frameID;
            int frameIndex = spr.getSprite().aframeFrame[frameID1] & 0xff;
            byte frameBool = spr.getSprite().aframeFlags[frameID1];
            int width = spr.getSprite().getFrameWidth(frameIndex);
            int height = spr.getSprite().getFrameHeight(frameIndex);
            int aX = spr.getSprite().getFrameOffsetX(frameIndex);
            int aY = spr.getSprite().getFrameOffsetY(frameIndex);
            int rX = spr.getSprite().getAFrameOffsetX(frameID1);
            int rY = spr.getSprite().getAFrameOffsetY(frameID1);
            if ((frameBool & 1) != 0) {
                aX = -aX - width;
            }
            Game.listA[0] = aX + rX + this.worldX;
            aY = (frameBool & 2) != 0 ? -aY - height : aY;
            Game.listA[1] = rY + aY + this.worldY;
            Game.listA[2] = Game.listA[0] + width;
            Game.listA[3] = Game.listA[1] + height;
            // Example: aX -5, width 20, rX 0, worldX 100 gives 95..115, and id 1 gives -(20 - 5) +
            // 100 = 85, so 85..105.
            if (id == 1) {
                Game.listA[0] = -(width + aX) + rX + this.worldX;
                Game.listA[2] = Game.listA[0] + width;
            }
        } catch (Exception e) {
            Game.errorMessage = "draw1011:";
        }
        return Game.listA;
    }

    /**
     * Passes the entity's flip as id at unscaled size.
     */
    private int[] computeSpriteBoundsDefault(Sprite2 spr, int id) {
        return computeSpriteBoundsScaled(spr, 100, id);
    }

    /**
     * Both axis distances must be strictly under 10: points 0,0 and 9,-9 are near, 0,0 and 10,0
     * are not.
     */
    public static boolean isNear(int aX, int aY, int bX, int bY) {
        int dX = aX - bX;
        int dY = aY - bY;

        return (Engine.abs(dX) < 10 && Engine.abs(dY) < 10);
    }

    public final void render() {
        // With variant 0 only the marker frame 25 of sheet 4 is drawn, and only when not hidden.
        // Otherwise categories 1, 2 and 3 draw frame 25 and category 6 frame 0 of sheet 4.
        if (variant != 0) {
            if (category == 1 || category == 2 || category == 3 || category == 6) {
                if (category == 6) {
                    Sprite2.drawFrame(0, Game.spriteSheets[4], 0, worldX, worldY, 0);
                } else {
                    Sprite2.drawFrame(0, Game.spriteSheets[4], 25, worldX, worldY, 0);
                }
            } else if (category != 4 || hidden) {
                if (category != 7) {
                    Sprite2.drawFrame(0, Game.spriteSheets[spriteId], frameId, worldX, worldY, flip);
                }
            } else {
                Sprite2.drawFrame(0, Game.spriteSheets[4], 25, worldX, worldY, 0);
            }
            // Category 3 overlays frame 28 for variant 1 or 27 for variants 2 and 3; category 2
            // always overlays frame 30.
            if (category == 3) {
                switch (variant) {
                    case 1:
                        Sprite2.drawFrame(0, Game.spriteSheets[4], 28, worldX, worldY, 0);
                        break;
                    case 2:
                    case 3:
                        Sprite2.drawFrame(0, Game.spriteSheets[4], 27, worldX, worldY, 0);
                        break;
                }
            } else if (category == 2) {
                Sprite2.drawFrame(0, Game.spriteSheets[4], 30, worldX, worldY, 0);
            }
        } else if (!hidden) {
            Sprite2.drawFrame(0, Game.spriteSheets[4], 25, worldX, worldY, 0);
        }
    }

    /**
     * dt is passed through to each Sprite2; null slots in the array are skipped.
     */
    public final void updateSprites(int dt) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].update(dt);
                }
            }
        }
        if (ownedSprite != null) {
            // The owned sprite is kept in screen coordinates, so it is moved to world minus camera
            // before it advances.
            ownedSprite.setPos(worldX - Game.cameraX, worldY - Game.cameraY);
            ownedSprite.update(dt);
        }
    }

    /**
     * Builds the single sprite that update, setState and isSpriteDone read, from sheet 75 at the
     * world position with no animation yet, and resets the counters with lifeTime 1200.
     */
    public final void initSprite() {
        sprites = new Sprite2[1];
        sprites[0] = new Sprite2();
        sprites[0].setSprite(Game.spriteSheets[75]);
        sprites[0].setPos(worldX, worldY);
        sprites[0].setAnim(-1, 1);
        state = 0;
        animTime = 0;
        fadeCounter = 0;
        direction = 0;
        lifeTime = 1200;
    }

    /**
     * Adds Engine.frameTime to progressTimer only while not frozen, goldGain is not 1, 3 or 5, no
     * item with id 3 is found in Game.collidables, and the timer is under its cap.
     */
    public final void regenTimer() {
        GameEntity c;
        c = Game.findObjectById(Game.collidables, 3);
        if (!frozen
                && !(Game.goldGain == 1 || Game.goldGain == 3 || Game.goldGain == 5)
                && c == null
                && progressTimer < (maxSpawn * 1000)) {
            progressTimer += Engine.frameTime;
            // Example: maxSpawn 2, progressTimer 1990 and frameTime 33 give 2023, which is cut
            // back to 2000.
            if (progressTimer > (maxSpawn * 1000)) {
                progressTimer = (maxSpawn * 1000);
            }
        }
    }

    public final void drawSprites() {
        // Effect 13 carries the scale percentage and must be popped after drawing; the push and
        // pop use the same test so they stay paired.
        if (scale != 100) {
            Engine.pushEffect(13);
            Engine.setEffectParam(13, 1, scale);
        }
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].draw();
                }
            }
        } else if ((spriteId >= 0) && (Game.spriteSheets[spriteId] != null) && (frameId >= 0)) {
            Game.spriteSheets[spriteId].paintFrame(Engine.graphics, frameId, worldX, worldY, 0);
        }

        if (scale != 100) {
            Engine.popEffect(13);
        }
    }

    /**
     * Sets state 5 directly, so the falling animation starts on the next update, which calls
     * setState(5) every tick in that state.
     */
    public final void resetState(int timeVal) {
        this.lifeTime = 0;
        this.animTime = 0;
        this.state = 5;
    }

    /**
     * Only flag numbers 1 to 7 and 13 to 14 are accepted; others leave flagBits unchanged.
     */
    public final void setFlag(int f) {
        if ((f >= 1 && f <= 7) || (f >= 13 && f <= 14)) {
            // One bit per flag: flag 3 gives 0x4. Bits 24 to 27 are then cleared for the type mask
            // added below.
            flagBits = 1 << (f - 1);
            flagBits &= 0xf0ffffff;
            int bits = flagBits;
            int typeFlags = 0;
            // Example: category 3 with flag 3 gives 0x4 | 0x5000000 = 0x5000004. Category 13 takes
            // its mask from getFlagForType, and categories not listed add no mask.
            switch (category) {
                case 1:
                    typeFlags = 0x3000000;
                    break;
                case 2:
                    typeFlags = 0xc000000;
                    break;
                case 3:
                    typeFlags = 0x5000000;
                    break;
                case 4:
                    typeFlags = 0x9000000;
                    break;
                case 5:
                    typeFlags = 0x6000000;
                    break;
                case 6:
                    typeFlags = 0xa000000;
                    break;
                case 13:
                    typeFlags = getFlagForType();
                    break;
                default:
                    break;
            }
            flagBits = bits | typeFlags;
        }
    }

    /**
     * Sets the animation on every call, places the effect sprite in screen coordinates and
     * advances it by dt; nothing happens without an effect sprite or with animId -1.
     */
    public final void updateEffect(int dt) {
        if (effectSprite != null && animId != -1) {
            effectSprite.setAnim(animId, -1);
            effectSprite.setPos(worldX - Game.cameraX, worldY - Game.cameraY);
            effectSprite.update(dt);
        }
    }

    /**
     * Every threshold equal to val is marked, so two thresholds with the same value are both met
     * by one call; doneCount is left as is.
     */
    public final void markDone(int val) {
        if (val == this.thresholdA) {
            this.doneA = true;
        }
        if (val == this.thresholdB) {
            this.doneB = true;
        }
        if (val == this.thresholdC) {
            this.doneC = true;
        }
        if (val == this.thresholdD) {
            this.doneD = true;
        }
        if (val == this.thresholdE) {
            this.doneE = true;
        }
        if (val == this.thresholdF) {
            this.doneF = true;
        }
        if (val == this.thresholdG) {
            this.doneG = true;
        }
        if (val == this.thresholdH) {
            this.doneH = true;
        }
        if (val == this.thresholdI) {
            this.doneI = true;
        }
        if (val == this.thresholdJ) {
            this.doneJ = true;
        }
    }

    /**
     * Queues the Game.hazards entry found by linkNode, if any, and marks this entity rewarded
     * either way.
     */
    public final void spawnChild() {
        GameEntity obj = Game.findItem(Game.hazards, this.linkNode);
        if (obj != null) {
            Game.queuedEntities.addElement(obj);
        }
        rewarded = true;
    }

    public final void update(int dt) {
        // Each tick first applies state transitions: 1, 3 and 5 reapply their animation, 2 moves
        // to 3, 4 to 5 and 6 to 1 once the first sprite's animation ends. State 9 clears
        // jumpIndex, and state 11 shows the overlay and sets difficulty 8 when its animation ends.
        if (state == 1) {
            setState(1);
        } else if (state == 2) {
            if (isSpriteDone(0)) {
                setState(3);
            }
        } else if (state == 3) {
            setState(3);
        } else if (state == 4) {
            if (isSpriteDone(0)) {
                setState(5);
            }
        } else if (state == 5) {
            setState(5);
        } else if (state == 6) {
            if (isSpriteDone(0)) {
                setState(1);
            }
        } else if (state == 9) {
            jumpIndex = -1;
            setState(9);
        } else if (state == 12) {
        } else if (state == 11) {
            if (isSpriteDone(0)) {
                Game.drawOverlay();
                Game.setDifficulty(8);
            }
        }

        // Drains pendingSpeed into speed and shifts the camera offset with it. Example:
        // pendingSpeed 25 gives +10 and +10 over two ticks with cameraOffsetX +5 each, capped at
        // 300, and then the remaining 5 is cleared.
        if (pendingSpeed != 0) {
            if (pendingSpeed > 0) {
                if (pendingSpeed >= 10) {
                    pendingSpeed -= 10;
                    speed += 10;
                    Game.cameraOffsetX += 5;
                    if (Game.cameraOffsetX > 300) {
                        Game.cameraOffsetX = 300;
                    }
                } else {
                    pendingSpeed -= pendingSpeed;
                    speed += pendingSpeed;
                    Game.cameraOffsetX += pendingSpeed / 2;
                    if (Game.cameraOffsetX > 300) {
                        Game.cameraOffsetX = 300;
                    }
                }
            } else if (pendingSpeed <= -5) {
                pendingSpeed += 5;
                speed -= 5;
                Game.cameraOffsetX -= 2;
                if (Game.cameraOffsetX < 125) {
                    Game.cameraOffsetX = 125;
                }
            } else {
                pendingSpeed -= pendingSpeed;
                speed += pendingSpeed;
                Game.cameraOffsetX += pendingSpeed / 2;
                if (Game.cameraOffsetX < 125) {
                    Game.cameraOffsetX = 125;
                }
            }
        } else if (speed > Game.counterC && System.currentTimeMillis() - lastTriggerTime >= 1000L) {
            startSpeed(-400);
        }

        // speed and velocityY are per second and dt is in milliseconds, with truncation: speed 300
        // over 33 ms moves 9 pixels.
        int scaledDx = (speed * dt) / 1000;
        int scaledDy = (velocityY * dt) / 1000;

        // Rising: gravity of 900 per second squared pulls velocityY up toward 0 (negative moves
        // up). The rise ends at zero velocity or at the ceiling line, and either way switches to
        // state 4.
        if (state == 3) {
            velocityY += (dt * 900) / 1000;
            if (velocityY >= 0) {
                velocityY = 0;
                setState(4);
            } else if (worldY + scaledDy <= ceilingY - heightTable[jumpIndex]) {
                scaledDy = ceilingY - heightTable[jumpIndex] - worldY;
                velocityY = 0;
                setState(4);
            }
            worldY += scaledDy;
        } else if (state == 5 || state == 12) {
            if (Game.counterB == 3) {
                if (worldY + scaledDy >= floorY + 50) {
                    scaledDy = floorY - worldY + 50;
                    velocityY = 0;
                    jumpIndex = -1;
                    setState(0);
                } else {
                    // In this fall the entity loses 4 speed per tick and moves back by the tick's
                    // step. It is pushed upward while cursorPos2 is set and less than 120 ticks
                    // old by counterG; the new velocity applies from the next tick.
                    speed -= 4;
                    worldX -= scaledDx;
                    if (Game.cursorPos2 > 0 && Game.counterG - Game.cursorPos2 < 120) {
                        velocityY -= ((dt + 50) * 900) / 1000;
                    } else {
                        velocityY += (dt * 900) / 1000;
                    }
                }
            } else if (Game.counterB == 4) {
                scaledDy = floorY - worldY + 40;
                velocityY = 0;
                jumpIndex = -1;
                setState(11);
            } else if (worldY + scaledDy >= floorY) {
                scaledDy = floorY - worldY;
                velocityY = 0;
                jumpIndex = -1;
                setState(6);
            } else {
                velocityY += (dt * 900) / 1000;
            }
            worldY += scaledDy;
        }

        // When moving is set this adds the tick's step, which cancels the backward shift of the
        // counterB 3 fall.
        if (moving) {
            worldX += scaledDx;
        }

        bounds[0] = worldX;
        bounds[1] = worldY;
    }

    /**
     * Marks completion and compares subtype with ids on Game.currentLevel and Game.player, both of
     * which must be non-null here.
     */
    public final void resetsAfterActivate() {
        completed = true;
        if (subtype == Game.currentLevel.linkedId) {
            Game.currentLevel.flagQ = true;
        }
        if (subtype == Game.currentLevel.targetNodeId) {
            Game.currentLevel.flagS = true;
        }
        if (subtype == Game.player.idA) {
            Game.player.reachedA = true;
        }
        if (subtype == Game.player.idB) {
            Game.player.reachedB = true;
        }
    }

    /**
     * Types that return skip resetsAfterActivate, and those that break run it at the end. Unlisted
     * types only set clicked.
     */
    public final void activate() {
        clicked = true;

        switch (type) {
            case 7:
                // When Game.touchX is 1 the click is undone and nothing else happens.
                if (Game.touchX == 1) {
                    clicked = false;
                } else {
                    Game.curStep = pickupValue;
                    Game.setScreen(1);
                }
                return;

            case 8:
                Game.bonusA = Game.cameraX;
                Game.bonusB = Game.cameraY;
                // Centers the view on the entity, clamped to the map: width 800, screen 320,
                // worldX 780 and centerX 160 give 620, cut to 480. The upper clamp runs first, so
                // a map smaller than the screen ends at 0.
                Game.deckSize = worldX - ScreenConfig.centerX;
                Game.cellWidth = worldY - ScreenConfig.centerY;
                int maxHorizontalOffset = Game.mapWidth - Engine.getScreenWidth();
                int maxVerticalOffset = Game.frameCounter - Engine.getScreenHeight();
                if (Game.deckSize > maxHorizontalOffset) {
                    Game.deckSize = maxHorizontalOffset;
                }
                if (Game.cellWidth > maxVerticalOffset) {
                    Game.cellWidth = maxVerticalOffset;
                }
                if (Game.deckSize < 0) {
                    Game.deckSize = 0;
                }
                if (Game.cellWidth < 0) {
                    Game.cellWidth = 0;
                }

                // Stores the distance from the current camera to the target so the slide started
                // by screen 2 can interpolate from slideProgress 0.
                Game.bonusC = Game.deckSize - Game.bonusA;
                Game.baseDamage = Game.cellWidth - Game.bonusB;

                Game.slideProgress = 0;
                if (!Game.blockedFlag) {
                    Game.setScreen(2);
                }
                return;

            case 9:
                // actionFrame 1 opens a dialog sprite in screen coordinates and completes here.
                // actionFrame 2 opens a widget in world coordinates on screen 3 without
                // completing, and any other value does nothing more.
                if (actionFrame == 1) {
                    Game.dialogBox = new Sprite2();
                    Game.dialogBox.setSprite(Game.spriteSheets[actionSprite]);
                    Game.dialogBox.setAnim(actionMin, actionMax);
                    Game.dialogBox.setPos(worldX - Game.cameraX, worldY - Game.cameraY);
                    Game.dialogBox.setFlags(actionFlag);
                    Game.dialogShown = true;
                    if (parentEntity != null) {
                        Game.touchX2 = parentEntity.worldX;
                        Game.panelY = parentEntity.worldY;
                    } else {
                        Game.touchX2 = worldX;
                        Game.panelY = worldY;
                    }
                    resetsAfterActivate();
                    return;
                }
                if (actionFrame == 2) {
                    Game.activeWidget = new Sprite2();
                    Game.activeWidget.setSprite(Game.spriteSheets[actionSprite]);
                    Game.activeWidget.setAnim(actionMin, actionMax);
                    Game.activeWidget.setPos(worldX, worldY);
                    Game.activeWidget.setFlags(actionFlag);
                    Game.setScreen(3);
                    if (actionSprite == 23) {
                        Game.bonusStage = true;
                        return;
                    }
                }
                return;

            case 11:
                Game.loadGroup(actionKind);
                Game.setScreen(5);
                return;
            case 17:
                Game.cellHeight = 0;
                Game.homeX = Game.cameraX;
                Game.hitTimer = Game.cameraY;
                Game.setScreen(6);
                return;

            case 18:
                // Parks the active items in Game.nextList while entering the unit named by
                // actionY. If that leaves no current level, the saved level and items are restored
                // and units regrouped.
                Game.isFrozen = true;
                Game.focusTarget = Game.currentLevel;
                Game.moveAll(Game.activeItems, Game.nextList);
                Game.enterState(Game.findItem(Game.activeUnits, actionY));
                if (Game.currentLevel == null) {
                    Game.isFrozen = false;
                    Game.currentLevel = Game.focusTarget;
                    Game.focusTarget = null;
                    Game.moveAll(Game.nextList, Game.activeItems);
                    Game.regroupUnits();
                    if (Game.currentLevel.kind2 == 1) {
                        Game.focusSprite = Game.findItem(Game.focusList, Game.currentLevel.tag);
                    }
                }

                break;
            case 22:
                // goldGain codes 1, 3 and 5 also pause regenTimer.
                Game.goldGain = 1;
                Game.cursorX = actionX;
                Game.scrollX = 0;
                break;

            case 23:
                Game.goldGain = 0;
                break;

            case 24:
                Game.goldGain = 2;
                break;

            case 25:
                // Re-places collidables: animated entries with visibleCount 1 restart their
                // animation, and static entries with visibleCount 2 are drawn at once. The first
                // match moves by snapToLinked and every later match is stacked on that point.
                Game.inputLocked = true;
                Game.fadeAlpha = 0;
                int refX = -1, refY = -1;
                for (int j = 0; j < Game.collidables.size(); j++) {
                    GameEntity i = (GameEntity) Game.collidables.elementAt(j);
                    // Animated entries need ownedSprite set, since its animation is restarted
                    // here.
                    if (i.animId >= 0 && i.frameId < 0) {
                        if (i.visibleCount == 1) {
                            i.consumed = false;
                            i.ownedSprite.setAnim(i.animId, -1);
                            if (refX == -1 && refY == -1) {
                                i.snapToLinked();
                                refX = i.worldX;
                                refY = i.worldY;
                            } else {
                                i.setPos(refX, refY);
                            }
                        }
                    } else if (i.visibleCount == 2) {
                        i.consumed = false;
                        if (refX == -1 && refY == -1) {
                            i.snapToLinked();
                            refX = i.worldX;
                            refY = i.worldY;
                        } else {
                            i.setPos(refX, refY);
                        }
                        if (!i.consumed || i.flagB == 1) {

                            Sprite sprite = null;
                            if (i.spriteId < Game.spriteSheets.length) {
                                sprite = Game.spriteSheets[i.spriteId];
                            }
                            Sprite rObj = sprite;
                            if (rObj != null) {
                                int oldAnimId = Game.spriteSheets[i.spriteId].getPalette();
                                if (i.animOverride >= 0) {
                                    Game.spriteSheets[i.spriteId].setPalette(i.animOverride);
                                }
                                if (i.isOnScreen()) {
                                    if (i.frameId >= 0) {
                                        Sprite2.drawFrameWithFlag(
                                                0, Game.spriteSheets[i.spriteId],
                                                i.frameId, i.worldX, i.worldY, i.flip,
                                                true);
                                    }
                                    if (i.consumed && i.flagB == 1) {
                                        Sprite2.drawFrameWithFlag(0, Game.spriteSheets[44], 25, i.worldX,
                                                i.worldY,
                                                i.flip, true);
                                    }
                                }
                                Game.spriteSheets[i.spriteId].setPalette(oldAnimId);
                            }
                        }
                    }
                }
                // Centers the pointer on the shared point when a recenter was requested, then
                // clears the request.
                if (Game.recenterPending) {
                    Game.recenterPending = false;
                    Game.setPointer(refX - ScreenConfig.screenWidth / 2, refY - ScreenConfig.screenHeight / 2);
                }
                break;

            case 26:
                Game.focusOn(this);
                Game.setScreen(8);
                return;
            case 28:
                Game.setPointer(worldX - ScreenConfig.centerX, worldY - ScreenConfig.centerY);
                break;

            case 29:
                GameEntity hazard = Game.findItem(Game.collidables, actionLink);
                if (hazard != null) {
                    Game.collidables.removeElement(hazard);
                }
                break;

            case 32:
                // actionVariant 0 uses sheet 23 with goldGain 3, variant 1 uses sheet 90 with
                // goldGain 5, and other variants change nothing; type 33 below does the same with
                // animation 3.
                if (actionVariant == 0) {
                    Game.goldGain = 3;
                    Game.mainHud = new Sprite2();
                    Game.mainHud.setSprite(Game.spriteSheets[23]);
                    Game.mainHud.setAnim(4, -1);
                    Game.mainHud.setPos(0, 0);
                } else if (actionVariant == 1) {
                    Game.goldGain = 5;
                    Game.mainHud = new Sprite2();
                    Game.mainHud.setSprite(Game.spriteSheets[90]);
                    Game.mainHud.setAnim(4, -1);
                    Game.mainHud.setPos(0, 0);
                    Game.mainHud.setFlags(0);
                }

                break;

            case 33:
                if (actionVariant == 0) {
                    Game.goldGain = 4;
                    Game.mainHud = new Sprite2();
                    Game.mainHud.setSprite(Game.spriteSheets[23]);
                    Game.mainHud.setAnim(3, -1);
                    Game.mainHud.setPos(0, 0);
                } else if (actionVariant == 1) {
                    Game.goldGain = 6;
                    Game.mainHud = new Sprite2();
                    Game.mainHud.setSprite(Game.spriteSheets[90]);
                    Game.mainHud.setAnim(3, -1);
                    Game.mainHud.setPos(0, 0);
                    Game.mainHud.setFlags(0);
                }

                break;

            case 34:
                Game.anyUnlocked = true;
                break;

            case 35:
                // Only switches on when auto play is off; type 45 is the matching switch-off, and
                // both reset bonusTimer and levelPoints.
                if (!Game.autoPlay) {
                    Game.allowAuto = true;
                    Game.countdownFlag = true;
                    Game.autoPlay = true;
                    Game.bonusTimer = 0;
                    Game.levelPoints = 0;

                    if (Game.cursorMode == 8) {
                        Game.selectMode(38);
                    }
                }

                break;

            case 39:
                // Adds hints only for actionMode 1, capped at 5: 4 plus 3 gives 5.
                if (actionMode == 1) {
                    Game.hintCount += actionStep;
                    if (Game.hintCount > 5) {
                        Game.hintCount = 5;
                    }
                }
                break;

            case 45:
                if (Game.autoPlay) {
                    Game.allowAuto = true;
                    Game.countdownFlag = false;
                    Game.autoPlay = false;
                    Game.bonusTimer = 0;
                    Game.levelPoints = 0;
                }

                break;

            case 46:
                Game.cameraResetPending = true;
                Game.cameraX4 = 0;
                Game.cameraY4 = 0;
                return;

            case 49:
                // The chain runs savedX, savedY, deltaRoomX, deltaRoomY, clampX, clampY. The first
                // of the first four equal to pendingRoom is recorded, reset and entered, and every
                // later link is reset. Example: a match on deltaRoomX also resets deltaRoomY,
                // clampX and clampY but not savedX or savedY.
                GameEntity p = Game.player;
                int prevId = pendingRoom;
                if (prevId > 0) {
                    if (p.savedX == prevId) {
                        p.matchCount = prevId;
                        GameEntity ent = Game.findItem(Game.activeUnits, p.savedX);
                        if (ent != null) {
                            ent.resetFlags();
                            Game.enterState(ent);
                        }
                        ent = Game.findItem(Game.activeUnits, p.savedY);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.deltaRoomX);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.deltaRoomY);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.clampX);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.clampY);
                        if (ent != null) ent.resetFlags();
                    } else if (p.savedY == prevId) {
                        p.matchCount = prevId;
                        GameEntity ent = Game.findItem(Game.activeUnits, p.savedY);
                        if (ent != null) {
                            ent.resetFlags();
                            Game.enterState(ent);
                        }
                        ent = Game.findItem(Game.activeUnits, p.deltaRoomX);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.deltaRoomY);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.clampX);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.clampY);
                        if (ent != null) ent.resetFlags();
                    } else if (p.deltaRoomX == prevId) {
                        p.matchCount = prevId;
                        GameEntity ent = Game.findItem(Game.activeUnits, p.deltaRoomX);
                        if (ent != null) {
                            ent.resetFlags();
                            Game.enterState(ent);
                        }
                        ent = Game.findItem(Game.activeUnits, p.deltaRoomY);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.clampX);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.clampY);
                        if (ent != null) ent.resetFlags();
                    } else if (p.deltaRoomY == prevId) {
                        p.matchCount = prevId;
                        GameEntity ent = Game.findItem(Game.activeUnits, p.deltaRoomY);
                        if (ent != null) {
                            ent.resetFlags();
                            Game.enterState(ent);
                        }
                        ent = Game.findItem(Game.activeUnits, p.clampX);
                        if (ent != null) ent.resetFlags();
                        ent = Game.findItem(Game.activeUnits, p.clampY);
                        if (ent != null) ent.resetFlags();
                    }
                    // Runs for any positive pendingRoom, even without a match: every actor is made
                    // drawable again before the update.
                    for (int j = 0; j < Game.actorList.size(); j++) {
                        ((GameEntity) Game.actorList.elementAt(j)).consumed = false;
                    }
                    Game.updateAll();
                }
                break;

            case 53:
                Game.resetGame();
                break;

            case 54:
                Game.goldGain = 0;
                break;

            case 57:
                // Looks up the entity named by pickupY, falling back to the one found by id 56;
                // only an entity of type 56 is marked collected with its timer restarted.
                GameEntity trigger = Game.findItem(Game.activeEntities, pickupY);
                if (trigger == null) {
                    trigger = Game.findById(Game.activeEntities, 56);
                }
                if (trigger != null) {
                    if (trigger.type == 56) {
                        trigger.collected = true;
                        trigger.timer = 0L;
                    }
                }
                break;

            case 58:
                Game.goldGain = 8;
                Game.fadeAlpha = 0;
                break;
            case 59:
                break;

            default:
                return;
        }
        resetsAfterActivate();
    }

    /**
     * Example: cameraX 100, animTick 320 and halfWidth 10 accept worldX from 80 to 430.
     */
    public final boolean isOnScreenX() {
        return (worldX - Game.cameraX <= Game.animTick + halfWidth)
                && (worldX + (halfWidth << 1) >= Game.cameraX);
    }

    /**
     * Zero offsets make moveSprites follow the world position. An animation builds a sprite from
     * sheet 31 sized from frame 3 of the entity's sheet. A static frame uses its own size; with
     * neither, nothing changes.
     */
    public final void initMove() {
        offsetX = 0;
        offsetY = 0;
        if (animId != -1) {
            sprites = new Sprite2[1];
            sprites[0] = new Sprite2();
            sprites[0].setSprite(Game.spriteSheets[31]);
            sprites[0].setPos(worldX - Game.cameraX, worldY - Game.cameraY);
            sprites[0].setAnim(animId, -1);

            halfWidth = Game.spriteSheets[spriteId].getFrameWidth(3);
            halfHeight = Game.spriteSheets[spriteId].getFrameHeight(3);
            animating = true;
        } else if (frameId != -1) {
            hasAnim = true;
            halfWidth = Game.spriteSheets[spriteId].getFrameWidth(frameId);
            halfHeight = Game.spriteSheets[spriteId].getFrameHeight(frameId);
            animating = true;
        }
    }

    // Slides the sprites from the stored offset towards the target point in fifths.
    public final void moveSprites() {
        int stepX;
        int stepY;
        if (this.sprites != null) {
            for (int j = 0; j < this.sprites.length; j++) {
                if (this.animating) {
                    // While either offset is 0 the sprites follow the world position. Otherwise
                    // each sprite step covers a fifth of the rest toward Game.bonusCount and
                    // Game.counterL, and offsets advance once per sprite in the array.
                    if (this.offsetX != 0 && this.offsetY != 0) {
                        if (this.offsetX == Game.bonusCount && this.offsetY == Game.counterL) {
                            this.animating = false;
                        } else {
                            stepX = (Game.bonusCount - this.offsetX) / 5;
                            stepY = (Game.counterL - this.offsetY) / 5;
                            // A fifth that truncates to 0 snaps that axis and ends the slide: from
                            // 100 toward 200 the steps are 20, 16, 12 and so on until under 5
                            // remain.
                            if (stepX == 0) {
                                stepX = Game.bonusCount - this.offsetX;
                                this.animating = false;
                            }
                            if (stepY == 0) {
                                stepY = Game.counterL - this.offsetY;
                                this.animating = false;
                            }
                            this.offsetX += stepX;
                            this.offsetY += stepY;
                            this.sprites[j].setPos(this.offsetX, this.offsetY);
                        }
                    } else if (this.sprites[j] != null) {
                        this.sprites[j].setPos(this.worldX - Game.cameraX, this.worldY - Game.cameraY);
                    }
                }
            }
        }
    }

    /**
     * Overwrites category along with the position and scale percentage.
     */
    public final void setPosition(int x, int y, int type, int scale) {
        worldX = x;
        worldY = y;
        category = type;
        this.scale = scale;
    }

    /**
     * targetX is measured from the current worldX, so the position must be set first; the sprite
     * comes from sheet 31 with animId and starts in screen coordinates.
     */
    public final void initSpawn(int cat, int offset, int propWidth, int propHeight, int duration) {
        category = cat;
        this.targetX = worldX + offset;
        halfWidth = propWidth;
        halfHeight = propHeight;
        moving = false;
        animating = true;
        hasAnim = false;
        lifeSpan = duration;
        sprites = new Sprite2[1];
        sprites[0] = new Sprite2();
        sprites[0].setSprite(Game.spriteSheets[31]);
        sprites[0].setPos(worldX - Game.cameraX, worldY - Game.cameraY);
        sprites[0].setAnim(animId, -1);
    }

    public final void nudge(int dirMask, int px, boolean mirror) {
        int maskedDir;
        // When mirror is set the mask goes through Game.mapFlags first. Only the four single-bit
        // values move the entity, so a combined mask such as 0x3000000 leaves it in place.
        if (mirror) {
            maskedDir = Game.mapFlags(dirMask);
        } else {
            maskedDir = dirMask;
        }
        switch (maskedDir) {
            case 0x8 << 21: // 0x1000000 - up
                worldY -= px;
                break;
            case 0x8 << 22: // 0x2000000 - down
                worldY += px;
                break;
            case 0x8 << 23: // 0x4000000 - left
                worldX -= px;
                break;
            case 0x8 << 24: // 0x8000000 - right
                worldX += px;
                break;
        }
    }

    /**
     * A null source is ignored. Only the listed fields are copied, so sprites, state and position
     * helpers keep their own values.
     */
    public final void copyFrom(GameEntity other) {
        if (other != null) {
            category = other.category;
            active = other.active;
            worldX = other.worldX;
            worldY = other.worldY;
            spriteId = other.spriteId;
            animId = other.animId;
            kindSize = other.kindSize;
            frameId = other.frameId;
            flagBits = other.flagBits;
        }
    }

    /**
     * Caches the frame's size and offset as shorts for the box bounds; a null sheet or negative
     * frame keeps the previous box.
     */
    public final void loadBox(Sprite animSet, int frameId) {
        if (animSet != null && frameId >= 0) {
            this.boxW = (short) animSet.getFrameWidth(frameId);
            this.boxH = (short) animSet.getFrameHeight(frameId);
            this.boxX = (short) animSet.getFrameOffsetX(frameId);
            this.boxY = (short) animSet.getFrameOffsetY(frameId);
        }
    }

    public final void setMoving(boolean moving) {
        this.moving = moving;
    }

    /**
     * Record layout: 0 type, 1 subtype, 2 and 3 position, 4 flip, 5 sheet, 6 animation, 7 frame, 9
     * kindSize, 10 category, 11 variant. The sheet must exist because the size is read from it at
     * once.
     */
    public final void loadFromData(short[] data) {
        this.type = data[0];
        this.subtype = data[1];
        this.worldX = data[2];
        this.worldY = data[3];
        this.spriteId = data[5];
        halfWidth = Game.spriteSheets[this.spriteId].getFrameWidth(data[7]);
        halfHeight = Game.spriteSheets[this.spriteId].getFrameHeight(data[7]);
        this.animId = data[6];
        this.frameId = data[7];
        this.kindSize = data[9];
        this.category = data[10];
        this.flip = data[4];
        this.variant = data[11];

        // Variant 0 entries start disabled, untriggered and hidden.
        if (this.variant == 0) {
            this.enabled = false;
            this.triggered = false;
            this.hidden = true;
        }
    }

    /**
     * Leaves the rectangle in Game.scrollOffsets as a side effect; it is the shared Game.listA
     * buffer, so it changes with the next bounds call.
     */
    public final boolean isOnScreen() {
        if (animId >= 0) {
            Game.scrollOffsets = computeSpriteBoundsDefault(ownedSprite, flip);
        } else {
            Game.scrollOffsets =
                    computeBoxBounds(Game.spriteSheets[spriteId], frameId, flip);
        }

        final int[] offsets = Game.scrollOffsets;

        if (offsets == null)
            return false;
        // The accepted window runs from cameraX - (animTick - screenWidth) to cameraX + animTick:
        // with cameraX 100, animTick 320 and width 240 that is 20 to 420, and likewise vertically
        // with bgHeight.
        if (offsets[0] > Game.cameraX + Game.animTick)
            return false;
        if (offsets[1] > Game.cameraY + Game.bgHeight)
            return false;
        if (offsets[2] < Game.cameraX - (Game.animTick - ScreenConfig.screenWidth))
            return false;
        return !(offsets[3] < Game.cameraY - (Game.bgHeight - ScreenConfig.screenHeight));
    }

    /**
     * Returns false in game state 0; otherwise tests the current bounds against the view point
     * with the 10-pixel margin of overlapsView.
     */
    public final boolean isInCollisionView() {
        int[] result;
        if (Game.gameState == 0) {
            return false;
        }
        boolean result1;
        if (animId >= 0 && ownedSprite != null) {
            result1 = overlapsView(computeSpriteBoundsDefault(ownedSprite, flip));
        } else {
            result = computeBoxBounds(Game.spriteSheets[spriteId], frameId, flip);
            if (result != null) {
                result1 = overlapsView(result);
            } else {
                result1 = false;
            }
        }
        return result1;
    }

    /**
     * True for categories 1 to 7 inclusive.
     */
    public final boolean isMoveType() {
        return (category >= 1) && (category <= 7);
    }

    /**
     * Checks the sheet index, the sheet and the frame range, so the static frame can be painted.
     */
    public final boolean hasSprite() {
        return (spriteId >= 0) && (Game.spriteSheets[spriteId] != null) && (frameId >= 0)
                && (frameId < Game.spriteSheets[spriteId].getFrameCount());
    }

    /**
     * Builds the static frame rectangle in Game.listA with no flip applied; null when no sheet or
     * frame is set.
     */
    public final int[] getBoundsRect() {
        int[] result = null;
        if ((spriteId >= 0) && (frameId >= 0)) {
            Game.listA[0] = Game.spriteSheets[spriteId].getFrameOffsetX(frameId) + worldX;
            Game.listA[1] = Game.spriteSheets[spriteId].getFrameOffsetY(frameId) + worldY;
            Game.listA[2] = Game.listA[0] + Game.spriteSheets[spriteId].getFrameWidth(frameId);
            Game.listA[3] = Game.listA[1] + Game.spriteSheets[spriteId].getFrameHeight(frameId);
            result = Game.listA;
        }
        return result;
    }

    /**
     * Uses the first sprite and the entity's scale; sprites must have been built.
     */
    public final int[] getCurrentBounds() {
        return computeSpriteBounds(sprites[0], scale);
    }

    /**
     * Compares the current point with the one stored by setDestination.
     */
    public final boolean reachedDest() {
        return curY == destY && curX == destX;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Record layout: 0 type, 1 subtype, 2 and 3 position, 4 roomX, 5 roomZ, 6 linkRoom, 7
     * linkNode.
     */
    public final void loadRoomData(short[] arr) {
        type = arr[0];
        subtype = arr[1];
        worldX = arr[2];
        worldY = arr[3];
        roomX = arr[4];
        roomZ = arr[5];
        linkRoom = arr[6];
        linkNode = arr[7];
    }

    public final boolean isCloseTo(GameEntity other) {
        if (other == null)
            return false;

        // 30 / 2 is 15, so the test accepts a 30-pixel square centered on the other entity: with
        // the other at 100,100, this entity passes for worldX and worldY from 85 to 115.
        int centerX = other.worldX + 30 / 2;
        int centerY = other.worldY + 30 / 2;

        int dX = centerX - worldX;
        int dY = centerY - worldY;

        return dX >= 0 && dX <= 30 && dY >= 0 && dY <= 30;
    }

    /**
     * Always sets animation 9 on the first sprite.
     */
    public final void setAnimFrame(int a, int b, int c) {
        sprites[0].setAnim(9, -1);
    }

    /**
     * Same layout as loadBasic: 0 type, 1 subtype, 2 and 3 position, 4 pickupY, which activate
     * type 57 uses to find its target.
     */
    public final void loadAltData(short[] data) {
        this.type = data[0];
        this.subtype = data[1];
        this.worldX = data[2];
        this.worldY = data[3];
        this.pickupY = data[4];
    }

    public final void loadBasic(short[] data) {
        this.type = data[0];
        this.subtype = data[1];
        this.worldX = data[2];
        this.worldY = data[3];
        this.pickupY = data[4];
    }

    /**
     * Always reads the first sprite.
     */
    public final boolean isSpriteDone(int anim) {
        return sprites[0].isAnimDone();
    }

    public final void setPos(int xv, int yv) {
        this.worldX = xv;
        this.worldY = yv;
    }

    /**
     * If i shares any bit with the type mask, returns the mask bits not in i: mask 0x5000000 and i
     * 0x1000000 give 0x4000000; no shared bit gives 0.
     */
    public final int getFlagMask(int i) {
        int flagTypeMask = flagBits & 0xf000000;

        if (flagTypeMask != 0) {
            if ((i & flagTypeMask) != 0) {
                return ~i & flagTypeMask;
            }
        }

        return 0;
    }

    /**
     * Maps 3 to 2, 1 and 2 to 1, 0 to 0 and anything else to -1. Direction 0 adds Game.itemCountB
     * and direction 1 adds itemCountA, so base 3 with direction 1 and itemCountA 4 gives 6.
     */
    public final int mapDirection(int baseDirection) {
        int speedAdjustment = -1;
        switch (baseDirection) {
            case 3:
                speedAdjustment = 2;
                break;
            case 1:
            case 2:
                speedAdjustment = 1;
                break;
            case 0:
                speedAdjustment = 0;
                break;
        }

        if (speedAdjustment >= 0) {
            if (direction == 0) {
                speedAdjustment += Game.itemCountB;
            } else if (direction == 1) {
                speedAdjustment += Game.itemCountA;
            }
        }
        return speedAdjustment;
    }

    /**
     * Sets speed and baseSpeed together and stops vertical motion.
     */
    public final void setSpeed(int sp, int vy) {
        speed = sp;
        velocityY = 0;
        baseSpeed = speed;
    }

    public final void drawIfVisible() {
        int startX;
        int startY;
        int endX;
        Sprite rObj;
        // In draw pass 1, entities whose frame is not listed in Game.currentWorld get the edge
        // test and single-draw tracking below. In other passes they are drawn only when on screen,
        // and listed frames are drawn either way.
        if (Game.drawPass == 1 && !Game.containsValue(Game.currentWorld, this.frameId)) {
            startX = this.boxX + this.worldX;
            startY = this.boxY + this.worldY;
            endX = this.boxW + startX;
            int endY = this.boxH + startY;
            // Mirrors the box around worldX for flip 1, as computeBoxBounds does.
            if (this.flip == 1) {
                startX = -(this.boxW + this.boxX) + this.worldX;
                endX = this.boxW + startX;
            }
            int marginX = Game.cameraX2;
            int marginY = Game.cameraY2;
            // Sprites straddling a view edge are always drawn; others only once.
            if (startX <= Game.cameraX + Game.animTick && endX + marginX >= Game.cameraX + Game.animTick
                    || startX - marginX <= Game.cameraX - (Game.animTick - ScreenConfig.screenWidth)
                    && endX >= Game.cameraX - (Game.animTick - ScreenConfig.screenWidth)
                    || startY <= Game.cameraY + Game.bgHeight
                    && endY + marginY >= Game.cameraY + Game.bgHeight
                    || startY - marginY <= Game.cameraY - (Game.bgHeight - ScreenConfig.screenHeight)
                    && endY >= Game.cameraY - (Game.bgHeight - ScreenConfig.screenHeight)) {
                this.collisionState = (byte) 1;
            } else {
                // A state of 3 returns to 1 when the box later straddles an edge.
                if (this.collisionState == 3) {
                    return;
                }
                if (this.collisionState != 2) {
                    this.collisionState = (byte) 2;
                }
            }
        } else if (!Game.containsValue(Game.currentWorld, this.frameId) && !isOnScreen()) {
            return;
        }
        // Consumed entities are drawn only when flagB is 1.
        if (this.consumed && this.flagB != 1) {
            return;
        }
        if (this.spriteId < Game.spriteSheets.length) {
            rObj = Game.spriteSheets[this.spriteId];
        } else {
            rObj = null;
        }
        if (rObj == null) {
            return;
        }
        // The sheet's palette is swapped for this draw and restored after, because sheets are
        // shared by many entities.
        int oldAnimId = Game.spriteSheets[this.spriteId].getPalette();
        if (this.animOverride >= 0) {
            Game.spriteSheets[this.spriteId].setPalette(this.animOverride);
        }
        if (this.frameId >= 0) {
            Sprite2.drawFrame(0,
                    Game.spriteSheets[this.spriteId], this.frameId, this.worldX, this.worldY, this.flip);
        }
        Game.spriteSheets[this.spriteId].setPalette(oldAnimId);
        // Marks the single draw done so later calls return early.
        if (this.collisionState == 2) {
            this.collisionState = (byte) 3;
        }
    }

    /**
     * Draws only with visibleCount above 0. The owned sprite is already in screen coordinates,
     * while the static frame is converted from world coordinates here.
     */
    public final void drawAt() {
        if (this.visibleCount <= 0) {
            return;
        }
        int oldAnimId = Game.spriteSheets[this.spriteId].getPalette();
        if (this.animOverride >= 0) {
            Game.spriteSheets[this.spriteId].setPalette(this.animOverride);
        }
        if (this.animId >= 0 && this.ownedSprite != null) {
            this.ownedSprite.draw();
        } else {
            Game.spriteSheets[this.spriteId].paintFrame(Engine.graphics, this.frameId, this.worldX - Game.cameraX,
                    this.worldY -
                            Game.cameraY, this.flip);
        }
        Game.spriteSheets[this.spriteId].setPalette(oldAnimId);
    }

    public final void snapToLinked() {
        int target = -1;
        int tries = 4;
        // Draws up to four random picks: results 1, 2 and 3 choose a candidate id, any other
        // result keeps the previous one. It stops at the first id of 1 or more or after the fourth
        // draw.
        while (true) {
            switch (Engine.random(0, tries--)) {
                case 1:
                    target = hitHeight;
                    break;
                case 2:
                    target = boundsH;
                    break;
                case 3:
                    target = altX;
                    break;
            }
            if (target >= 1 || tries <= 0) {
                break;
            }
        }
        GameEntity lane = Game.findItem(Game.triggers, target);
        // Takes position, hitWidth and flip from the chosen trigger entry when found.
        if (lane != null) {
            worldX = lane.worldX;
            worldY = lane.worldY;
            hitWidth = lane.hitWidth;
            flip = lane.flip;
        }
        // Type 31 then overrides the position with its actor slot plus the stored offsets.
        if (type == 31) {
            GameEntity slot = Game.findItem(Game.actorList, this.slotIndex);
            if (slot != null) {
                worldX = slot.worldX + this.slotOffset;
                worldY = slot.worldY + this.offsetTicks;
                hitWidth = slot.hitWidth;
            }
        }
    }

    /**
     * Stores the offset from the given point to the world position.
     */
    public final void setOffset(int x, int y) {
        this.offsetX = this.worldX - x;
        this.offsetY = this.worldY - y;
    }

    /**
     * Activates the entity, builds an effect sprite only when it has an animation, and uses
     * category as the flag number for setFlag.
     */
    public final void spawn() {
        active = true;
        effectSprite = null;

        if (animId != -1) {
            effectSprite = new Sprite2(Game.spriteSheets[spriteId], worldX, worldY);
        }

        setFlag(category);
    }

    public final void setDestination(int targetX, int targetY) {
        prevX = curX;
        prevY = curY;
        destX = targetX;
        destY = targetY;

        // Deltas run from the current point to the destination and are also kept times 4: cur
        // 10,20 and dest 30,5 give deltaX -20, deltaXScaled -80, deltaY 15, deltaYScaled 60.
        deltaY = curY - destY;
        deltaYScaled = deltaY << 2;

        deltaX = curX - destX;
        deltaXScaled = deltaX << 2;

        stepCounter = 0;
    }

    /**
     * Draws only while animating, using the sprite array when present, else the static frame in
     * screen coordinates when hasAnim is set and the frame is valid.
     */
    public final void drawEffect() {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null && animating) {
                    sprites[i].draw();
                }
            }

        } else if (hasAnim && animating) {
            if (hasSprite()) {
                Game.spriteSheets[spriteId].paintFrame(Engine.graphics, frameId, worldX - Game.cameraX, worldY -
                        Game.cameraY,
                        flip);
            }
        }
    }

    /**
     * Maps each state to an animation and second setAnim argument on the first sprite. jumpIndex 1
     * picks animations 13 and 14 for states 2 and 3, and unlisted states play animation 1.
     */
    public final void setState(int state) {
        int frame;
        int dir;

        this.state = state;

        switch (this.state) {
            case 0:
                frame = 0;
                dir = -1;
                break;
            case 1:
                frame = 1;
                dir = -1;
                break;
            case 5:
                frame = 6;
                dir = -1;
                break;
            case 3:
                frame = jumpIndex == 1 ? 14 : 4;
                dir = -1;
                break;
            case 4:
                frame = 5;
                dir = 1;
                break;
            case 6:
                frame = 7;
                dir = 1;
                break;
            case 2:
                frame = jumpIndex == 1 ? 13 : 3;
                dir = 1;
                break;
            case 7:
                frame = 2;
                dir = -1;
                break;
            case 8:
                frame = 1;
                dir = 1;
                break;
            case 9:
                frame = 2;
                dir = -1;
                break;
            case 10:
                frame = 16;
                dir = 2;
                break;
            case 11:
                frame = 8;
                dir = 2;
                break;
            case 12:
                frame = 4;
                dir = -1;
                break;
            case 13:
                frame = 15;
                dir = 1;
                break;
            default:
                frame = 1;
                dir = 1;
                break;
        }

        sprites[0].setAnim(frame, dir);
    }

    /**
     * Draws the effect sprite when active and animated.
     */
    public final void updateEffectTick() {
        if (active && effectSprite != null && animId != -1) {
            effectSprite.draw();
        }
    }

    /**
     * Draws the static frame only for active entities without an effect sprite; frameId is not
     * range-checked here.
     */
    public final void spawnEffect() {
        if (active) {
            if (effectSprite == null) {
                if (spriteId >= 0 && Game.spriteSheets[spriteId] != null) {
                    Sprite2.drawFrameWithFlag(0, Game.spriteSheets[spriteId], frameId, worldX, worldY, flip,
                            true);
                }
            }
        }
    }

    /**
     * Raises apply only at or below Game.counterC and cuts only above it; other calls just stamp
     * the time. A cut is limited so speed ends no lower than counterC, and any accepted value
     * replaces what was pending.
     */
    public final void startSpeed(int delta) {
        lastTriggerTime = System.currentTimeMillis();
        if (delta < 0 || speed > Game.counterC) {
            if (delta >= 0 || speed <= Game.counterC) {
                return;
            }
            if (speed + delta < Game.counterC) {
                delta = Game.counterC - speed;
            }
        }
        pendingSpeed = delta;
    }

    /**
     * Maps animId 7 to 14 to a value in bits 24 to 27 and passes it through Game.mapFlags; other
     * animations pass 0.
     */
    public final int getFlagForType() {
        int offset = 0;
        switch (animId) {
            case 7:
                offset = 0x4 << 24;
                break;
            case 8:
                offset = 0x6 << 24;
                break;
            case 9:
                offset = 0x2 << 24;
                break;
            case 10:
                offset = 0xa << 24;
                break;
            case 11:
                offset = 0x8 << 24;
                break;
            case 12:
                offset = 0x9 << 24;
                break;
            case 13:
                offset = 0x1 << 24;
                break;
            case 14:
                offset = 0x5 << 24;
                break;
        }
        offset = Game.mapFlags(offset);
        return offset;
    }
}
