/*
 * Models every kind of level object in one class, so which fields matter depends on recordType and
 * type: placed pieces and cards with sprites and cached boxes, suites with up to ten target ids, a
 * stage-ordered game rule, rules that watch timers or counts, triggerable events that change
 * GameScreen state, a jumping character, route and drifting movers and a timed animation object.
 * The readRecord methods copy a short array from level data into the fields its kind uses, and
 * dispatch and dispatchRecord pick the reader by rec[0] and then clear the rule or trigger flags.
 * Per-frame update methods move or time the object, while the draw methods swap the sheet palette
 * around each draw and put it back. Every bounds method writes into the shared GameScreen.tileRows
 * array and returns it, so a result is overwritten by the next bounds call. The static jump fields
 * are shared by all instances, and groundLevels is only assigned by setGround.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

import java.util.Vector;

class Actor
{
    /**
     * jumpStartX and jumpStartY hold the position where the latest jump began; updateMovement
     * reads jumpStartY to cap the rise.
     */
    public static int jumpStartX;
    public static int jumpStartY;
    /**
     * Rise limits indexed by groundIndex: during state 3 the actor may not go higher than
     * jumpStartY minus groundLevels[groundIndex].
     */
    public static int[] groundLevels;
    /**
     * Ground height for landing: states 5 and 12 stop falling at groundY, or 50 below it on
     * terrain 3 and 40 below it on terrain 4.
     */
    public static int groundY;
    /**
     * Pending change to velX, drained by updateMovement in steps of +10 or -5 per call; bounce
     * sets it and its sign decides the step size.
     */
    public static int bounceImpulse;
    /**
     * Jump counter shared by all actors: -1 while grounded, 0 during the first jump and 1 during
     * the second; when it is 1, setMotion picks the alternate frames 13 and 14 for states 2 and 3.
     */
    public static int groundIndex;
    /**
     * System time of the last bounce call; the automatic braking bounce in updateMovement waits at
     * least 1000 ms after it.
     */
    public static long lastBounceTime;

    public int recordType;
    public int recordSub;
    /**
     * Value 1 mirrors the actor: link sprites get setMode(2), and the bounds methods mirror the
     * box about posX when this is passed as their mode.
     */
    public int flipMode;
    /**
     * Two-element world position written at the end of each updateMovement call; only initKind0
     * allocates it.
     */
    public int[] posArr;
    public Sprite[] sprites;
    /**
     * Shared by two state machines: the motion states of updateMovement and setMotion, and the
     * countdown regions that setRegion writes for tickState.
     */
    public int state;
    public int currentStage;
    public int cardTimeLimit;
    public int eventCount;
    /**
     * Bits 24 to 27 hold edge flags that moveBy maps to -y, +y, -x and +x; setFlagsByType also
     * puts 1 << (type - 1) in the low bits, and cellFlagA reads only the edge bits.
     */
    public int directionMask;
    public boolean previewVisible;
    public Sprite previewSprite;
    public int iconType;
    public int extraValue;
    public int extraValue2;
    /**
     * Milliseconds counted since armTimer; timerElapsed compares it to the game rule's
     * cardTimeLimit in seconds.
     */
    public long cardTimer;
    public boolean active;
    public boolean effectFinished;
    public int triggerX;
    public int frameWidth;
    public int frameHeight;
    public int driftSpeed;
    public int slideX;
    public int slideY;
    public int routeSpeedX;
    public int routeSpeedY;
    public int routeParam;
    public int routeDirection;
    public int routeStartX;
    public int routeStartY;
    public int routeEndX;
    public int routeEndY;
    /**
     * Swaps the ends of the route in moveTowardTarget; it toggles each time the actor lands
     * exactly on the current end.
     */
    public boolean routeReversed;
    /**
     * Time left in region 2 of tickState, filled with a random value by rollTimer and reduced by
     * delta.
     */
    public int waitTimer;
    /**
     * Time left in region 5 of tickState, set by setCountA or startCountdown and reduced by delta.
     */
    public int delayTimer;
    public boolean useStaticFrame;
    public int velX;
    public int velY;
    public int baseVelX;
    public int baseVelY;
    /**
     * Gates horizontal motion in updateMovement and drifting in updateSpawn; setHidden writes this
     * flag too.
     */
    public boolean moving;
    /**
     * Chooses the base offset frameFor adds: 0 uses GameScreen.animBaseA, 1 uses animBaseB,
     * anything else adds nothing.
     */
    public int animVariant;
    public int counterB;
    /**
     * targetX and targetY are the current point of a short path that setPath starts and stepMove
     * advances; originX/originY and destX/destY are its ends.
     */
    public int targetX;
    public int targetY;
    public int originX;
    public int originY;
    public int destX;
    public int destY;
    /**
     * Distances and rates of the path: each distance is current minus destination, and each rate
     * is four times that distance per second.
     */
    public int pathDistY;
    public int pathRateY;
    public int pathDistX;
    public int pathRateX;
    public int pathElapsed;
    /**
     * Clip tracking used by updateDraw in clip mode 1: 1 while the box straddles a screen edge, 2
     * when it does not, and 3 once that non-straddling state has been drawn, which makes later
     * calls return early.
     */
    public byte clipState = 0;
    /**
     * Frame rectangle cached by loadData relative to the position: boxX and boxY are the offset,
     * boxW and boxH the size.
     */
    public short boxX = 0;
    public short boxY = 0;
    public short boxW = 0;
    public short boxH = 0;
    public int layer = 0;
    /**
     * Candidate slot ids that snapToSlot chooses from at random; ids below 1 count as empty.
     */
    public int spawnSlot1 = 0;
    public int spawnSlot2 = 0;
    public int spawnSlot3 = 0;
    /**
     * drawRaw and drawRawCam draw only when this is above 0; trigger case 25 treats values 1 and 2
     * differently.
     */
    public int showMode = 0;
    public int cardParam = 0;
    public int highlightMode = 0;
    public int cardParam2 = 0;
    public int palette = 0;
    public int parentId = 0;
    public int parentOffsetX = 0;
    public int parentOffsetY = 0;
    /**
     * When set, the draw methods skip the actor unless highlightMode is 1, in which case the
     * highlight frame is drawn.
     */
    public boolean dirty = false;
    /**
     * Animated sprite created by the record readers when frameA is 0 or more; the draw and bounds
     * methods prefer it over the static frameB.
     */
    public Sprite linkSprite = null;
    public boolean iconHidden = false;
    public int spareCount = 0;
    public boolean locked = false;
    public boolean pinned = false;
    public boolean reserved = false;
    public boolean marked = false;
    public boolean pending = false;
    public boolean enabled = true;
    public boolean selectable = false;
    public boolean highlighted = false;
    public boolean selected = false;
    public int markerIdA = 0;
    public int markerIdB = 0;
    /**
     * Ordered stage ids of a game rule record: nextStage walks stageA to stageJ and advanceStage
     * restarts from one of stageA to stageD, while stageK is used as the partsTimer limit in
     * seconds.
     */
    public int stageA = 0;
    public int stageB = 0;
    public int stageC = 0;
    public int stageD = 0;
    public int stageE = 0;
    public int stageF = 0;
    public int stageG = 0;
    public int stageH = 0;
    public int stageI = 0;
    public int stageJ = 0;
    public int stageK = 0;
    public int stageL = 0;
    public boolean markerAReached = false;
    public boolean markerAShown = false;
    public boolean markerBReached = false;
    public boolean markerBShown = false;
    public boolean paused = false;
    public boolean finished = false;
    public int partsTimer = 0;
    /**
     * Ids compared against an interacted actor's recordSub in markInteracted to set goalAReached
     * or goalBReached.
     */
    public int suiteGoalA = 0;
    public int suiteGoalB = 0;
    /**
     * Up to ten target ids of a suite; an id of 0 or less marks an empty slot.
     */
    public int targetId1 = 0;
    public int targetId2 = 0;
    public int targetId3 = 0;
    public int targetId4 = 0;
    public int targetId5 = 0;
    public int targetId6 = 0;
    public int targetId7 = 0;
    public int targetId8 = 0;
    public int targetId9 = 0;
    public int targetId10 = 0;
    public int timeLimit = 0;
    public int suiteParam = 0;
    public int linkMode = 0;
    public int linkedId = 0;
    /**
     * Hit flags paired with targetId1 to targetId10; empty slots are set true on reset so only
     * real targets hold back updateCleared.
     */
    public boolean targetHit1 = false;
    public boolean targetHit2 = false;
    public boolean targetHit3 = false;
    public boolean targetHit4 = false;
    public boolean targetHit5 = false;
    public boolean targetHit6 = false;
    public boolean targetHit7 = false;
    public boolean targetHit8 = false;
    public boolean targetHit9 = false;
    public boolean targetHit10 = false;
    public boolean goalAReached = false;
    public boolean goalAShown = false;
    public boolean goalBReached = false;
    public boolean goalBShown = false;
    public boolean cleared = false;
    public boolean timedOut = false;
    /**
     * Milliseconds since the suite was reset, advanced by tickTimer and read by rules of type 3.
     */
    public int elapsedTime = 0;
    public int folderParam = 0;
    public int folderParam2 = 0;
    public int ruleDelay = 0;
    public int watchedSuiteId = 0;
    public int ruleMode = 0;
    public int requiredTime = 0;
    public int requiredCount = 0;
    public int watchedId = 0;
    public int eventId = 0;
    public boolean ruleDone = false;
    /**
     * Number of watched-card events already passed on by pushEvent, compared with the card's
     * eventCount in tickRule.
     */
    public int handledCount = 0;
    public boolean timerArmed = false;
    public int eventValue = 0;
    public int eventValue2 = 0;
    public int linkedRuleId = 0;
    public int effectSheet = 0;
    public int effectAnim = 0;
    public int effectLoop = 0;
    public int effectMode = 0;
    public int effectLayer = 0;
    public int scriptValue = 0;
    public int suiteId = 0;
    public int viewParam1 = 0;
    public int viewParam2 = 0;
    public int viewParam3 = 0;
    public int viewParam4 = 0;
    public int viewParam5 = 0;
    public int viewParam6 = 0;
    public int removeId = 0;
    public int dialogId = 0;
    public int bonusMode = 0;
    public int bonusAmount = 0;
    public int overlayMode = 0;
    public boolean triggered = false;
    public boolean interacted = false;
    /**
     * Actor that caused this event, set by pushEvent and cleared by dispatchRecord; trigger case 9
     * uses its position for the overlay anchor.
     */
    public Actor sourceActor = null;
    public int stageTarget = 0;
    public int eventParam = 0;
    /**
     * Percent scale of the sprite box and drawing; 100 means unscaled and skips the arithmetic.
     */
    public int scale = 100;
    /**
     * Items used by drawBonusCount; element 0 is always read and the size is printed when above 1.
     */
    public Vector items = null;
    public int subtype;
    public int type;
    public int sheetIdx;
    public int frameA;
    public int frameB;
    public int posX;
    public int posY;

    /**
     * Leaves every field at its default so a readRecord or dispatch method can fill it from level
     * data.
     */
    public Actor()
    {
    }

    public Actor(int subtype, int type, int sheetIdx, int frameA, int frameB)
    {
        this.subtype = subtype;
        this.type = type;
        this.sheetIdx = sheetIdx;
        this.frameA = frameA;
        this.frameB = frameB;
    }

    public Actor(int subtype, int type, int sheetIdx, int frameA, int frameB, int posX, int posY)
    {
        this.subtype = subtype;
        this.type = type;
        this.sheetIdx = sheetIdx;
        this.frameA = frameA;
        this.frameB = frameB;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Installs the rise limits and ground height for every actor and puts groundIndex back to -1,
     * so the next advanceHits counts as a first jump.
     */
    public static void setGround(int groundLevelsArray[], int newGroundY)
    {
        groundLevels = groundLevelsArray;
        groundY = newGroundY;
        groundIndex = -1;
    }

    /**
     * Tests a world box [left, top, right, bottom] against the window whose x range runs from
     * scrollX2 + screenWidth - dragOriginX to scrollX2 + dragOriginX, and likewise for y. With
     * dragOriginX equal to a screenWidth of 480 and scrollX2 100, a box is kept when its right is
     * at least 100 and its left at most 580. A null box counts as off screen.
     */
    public static boolean isOnScreen(int bounds[])
    {
        if(bounds == null)
            return false;
        if(bounds[0] > GameScreen.scrollX2 + GameScreen.dragOriginX)
            return false;
        if(bounds[1] > GameScreen.scrollY2 + GameScreen.dragOriginY)
            return false;
        if(bounds[2] < GameScreen.scrollX2 - (GameScreen.dragOriginX - Camera.screenWidth))
            return false;
        return bounds[3] >= GameScreen.scrollY2 - (GameScreen.dragOriginY - Camera.screenHeight);
    }

    /**
     * Reads an event record whose rec[5] is the id of the piece that trigger case 29 removes from
     * GameScreen.pieceList.
     */
    public void readRecordA(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
        removeId = rec[5];
    }

    /**
     * Reads an event record for trigger case 39: rec[5] is bonusMode and rec[6] the amount added
     * to the bonus level.
     */
    public void readRecordB(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
        bonusMode = rec[5];
        bonusAmount = rec[6];
    }

    /**
     * Reads an event record for trigger case 49, whose rec[5] is the stage id handed to the game
     * rule's advanceStage.
     */
    public void readRecordC(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
        stageTarget = rec[5];
    }

    /**
     * Reads the shared five-entry event head: type, sub id, world position and linked rule id.
     */
    public void readRecordD(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
    }

    /**
     * Reads only the type, sub id and linked rule id; the position fields keep their values.
     */
    public void readRecordE(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        linkedRuleId = rec[4];
    }

    /**
     * Only subtype 4 actors are set up, and the result tells the caller whether that happened. The
     * actor is activated before the kind-specific init, which may deactivate it again, as kinds 2
     * and 8 do when frameB is not a frame of the sheet. Types 5, 6 and 7 share initKind5; any
     * other type gets no init but still returns true.
     */
    public boolean activateSpecial(short rec[])
    {
        flipMode = rec[4];
        setActive(true);
        boolean result = false;
        if(subtype == 4)
        {
            switch(type)
            {
            case 0: // '\0'
                initKind0();
                break;

            case 1: // '\001'
                initKind1();
                break;

            case 2: // '\002'
                initKind2();
                break;

            case 3: // '\003'
                initKind3();
                break;

            case 4: // '\004'
                initKind4();
                break;

            case 5: // '\005'
                initKind5();
                break;

            case 6: // '\006'
                initKind5();
                break;

            case 7: // '\007'
                initKind5();
                break;

            case 8: // '\b'
                initKind8();
                break;
            }
            result = true;
        }
        return result;
    }

    /**
     * Route ends are absolute: the bound offsets are added to the current position, so posX and
     * posY must be set first. For example posX 200 with boundLeft -50 and boundRight 50 gives a
     * route from x 150 to 250, which moveTowardTarget then walks.
     */
    public void configure(int type, int boundLeft, int boundTop, int boundRight, int boundBottom, int speedX, int speedY, int unused1, int direction)
    {
        this.type = type;
        routeStartX = posX + boundLeft;
        routeStartY = posY + boundTop;
        routeEndX = posX + boundRight;
        routeEndY = posY + boundBottom;
        routeSpeedX = speedX;
        routeSpeedY = speedY;
        routeParam = unused1;
        routeDirection = direction;
        setActive(true);
        int frameIdx = -1;
        // An animated frameA wins over the static frameB; the sprite is placed in screen space by
        // subtracting the scroll, and its current frame gives the cell used for the size below.
        if(frameA != -1)
        {
            useStaticFrame = false;
            sprites = new Sprite[1];
            sprites[0] = new Sprite();
            // The sprite only gets a sheet when sheetIdx is within 0 to 89 and that pack is
            // loaded; otherwise frameIdx stays -1.
            if(sheetIdx >= 0 && sheetIdx < 90 && GameScreen.packs[sheetIdx] != null)
            {
                sprites[0].setSheet(GameScreen.packs[sheetIdx]);
                sprites[0].setAnim(frameA, -1);
                sprites[0].setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
                frameIdx = sprites[0].currentFrame();
            }
        } else
        if(frameB != -1)
        {
            useStaticFrame = true;
            frameIdx = frameB;
        }
        // cellX supplies the height and cellW the width, the same pairing used by every size
        // lookup in this class.
        frameHeight = GameScreen.packs[sheetIdx].cellX(frameIdx);
        frameWidth = GameScreen.packs[sheetIdx].cellW(frameIdx);
    }

    /**
     * Places this actor on other's position, then moves it along direction and along the
     * perpendicular edge that other.cellFlagA reports, and may set frameA from other's type and
     * how far it went. value is cut into up to three chunks of at most 10: 25 gives {10, 10, 5}
     * and 7 gives {7, 0, 0}.
     */
    public void attachTo(Actor other, int direction, int value, boolean flag)
    {
        if(other == null)
            return;
        posX = other.posX;
        posY = other.posY;
        int targetFrame = -1;
        // flags is the other edge of other's direction mask, or 0 when direction is not one of its
        // edges; with 0, the perpendicular moveBy calls below match no case and move nothing.
        int flags = other.cellFlagA(direction);
        // A fixed step of 15 along the raw direction comes first; the chunk steps below pass
        // direction through resolveIndex instead.
        moveBy(direction, 15, false);
        int remaining[] = new int[3];
        int i;
        for(i = 0; i < 3; i++)
        {
            if(value <= 0)
                break;
            if(value > 10)
            {
                remaining[i] = 10;
                value -= 10;
            } else
            {
                remaining[i] = value;
                value = 0;
            }
        }

        // The first chunk and half the second go along the resolved direction, and the other half
        // of the second plus the third go along flags. For value 25 that is 15 raw, then 10 and 5
        // along direction, then 5 and 5 along flags.
        moveBy(direction, remaining[0], true);
        moveBy(direction, remaining[1] >> 1, true);
        moveBy(flags, remaining[1] >> 1, false);
        moveBy(flags, remaining[2], false);
        // The first branch in each case covers value 11 to 20, where the second chunk is used but
        // not the third, and the second branch covers value above 20; value 10 or less picks no
        // frame.
        switch(other.type)
        {
        case 1: // '\001'
            if(remaining[1] > 0 && remaining[2] <= 0)
            {
                if((flags & 0x1000000) != 0)
                    targetFrame = 13;
                else
                if((flags & 0x2000000) != 0)
                    targetFrame = 9;
            } else
            if(remaining[2] > 0)
            {
            }
            break;

        case 3: // '\003'
            if(remaining[1] > 0 && remaining[2] <= 0)
            {
                if((flags & 0x4000000) != 0)
                    targetFrame = 8;
                else
                    if((flags & 0x1000000) != 0)
                    targetFrame = 12;
            } else
            if(remaining[2] > 0)
                if((flags & 0x4000000) != 0)
                    targetFrame = 7;
                else
                    if((flags & 0x1000000) != 0)
                    targetFrame = 13;
            break;

        case 4: // '\004'
            if(remaining[1] > 0 && remaining[2] <= 0)
            {
                if((flags & 0x8000000) != 0)
                    targetFrame = 10;
                else
                    if((flags & 0x1000000) != 0)
                    targetFrame = 14;
            } else
            if(remaining[2] > 0)
                if((flags & 0x8000000) != 0)
                    targetFrame = 11;
                else
                    if((flags & 0x1000000) != 0)
                    targetFrame = 13;
            break;

        case 5: // '\005'
            if(remaining[1] > 0 && remaining[2] <= 0)
            {
                if((flags & 0x2000000) != 0)
                    targetFrame = 10;
                else
                    if((flags & 0x4000000) != 0)
                    targetFrame = 14;
            } else
            if(remaining[2] > 0)
                if((flags & 0x2000000) != 0)
                    targetFrame = 9;
                else
                    if((flags & 0x4000000) != 0)
                    targetFrame = 7;
            break;

        case 6: // '\006'
            if(remaining[1] > 0 && remaining[2] <= 0)
            {
                if((flags & 0x2000000) != 0)
                    targetFrame = 8;
                else
                    if((flags & 0x8000000) != 0)
                    targetFrame = 12;
            } else
            if(remaining[2] > 0)
                if((flags & 0x2000000) != 0)
                    targetFrame = 9;
                else
                    if((flags & 0x8000000) != 0)
                    targetFrame = 11;
            break;

        case 2: // '\002'
            if(remaining[1] > 0 && remaining[2] <= 0)
            {
                if((flags & 0x4000000) != 0)
                    targetFrame = 7;
                else
                    if((flags & 0x8000000) != 0)
                    targetFrame = 11;
            } else
            if(remaining[2] > 0)
            {
            }
            break;
        }
        // With flag false the chosen frame is shifted by 8; when no case chose one, frameA keeps
        // its old value.
        if(targetFrame != -1)
            frameA = flag ? targetFrame : targetFrame + 8;
    }

    /**
     * Caches the rectangle of cell id from the table into the short box fields: cellW is the
     * width, cellX the height, cellY and cellH the x and y offsets, as getBounds also reads them.
     * A null table or negative id keeps the previous box, and the short casts keep only the low 16
     * bits.
     */
    public void loadData(DataTable npm, int id)
    {
        if(npm == null || id < 0)
        {
            return;
        } else
        {
            boxW = (short)npm.cellW(id);
            boxH = (short)npm.cellX(id);
            boxX = (short)npm.cellY(id);
            boxY = (short)npm.cellH(id);
            return;
        }
    }

    /**
     * Edges are inclusive: with left 0 and width 30, x 30 is inside and x 31 is not.
     */
    public boolean inRect(int posX, int posY, int left, int top, int width, int height)
    {
        int localX = posX - left;
        int localY = posY - top;
        if(localX < 0 || localX > width || localY < 0 || localY > height)
            return false;
        else
            return true;
    }

    /**
     * Builds the box from the fields cached by loadData; npm and id only serve as the null and
     * negative guard. Mode 1 mirrors the box about posX: offset 5 and width 20 at posX 100 give
     * 105 to 125 normally and 75 to 95 mirrored.
     */
    public int[] computeBounds(DataTable npm, int id, int mode)
    {
        if(npm == null || id < 0)
            return null;
        try
        {
            int frameW = boxW;
            int frameH = boxH;
            int frameX = boxX;
            int frameY = boxY;
            GameScreen.tileRows[0] = posX + frameX;
            GameScreen.tileRows[1] = posY + frameY;
            GameScreen.tileRows[2] = GameScreen.tileRows[0] + frameW;
            GameScreen.tileRows[3] = GameScreen.tileRows[1] + frameH;
            if(mode == 1)
            {
                GameScreen.tileRows[0] = -(frameX + frameW) + posX;
                GameScreen.tileRows[2] = GameScreen.tileRows[0] + frameW;
            }
        }
        catch(Exception e)
        {
            // After an exception the error tag is stored and tileRows is still returned with
            // whatever values it already held.
            GameScreen.lastError = "draw1011:";
        }
        return GameScreen.tileRows;
    }

    /**
     * Finds the sprite's current frame entry as frameStarts[lookupA] + lookupFlags, takes the cell
     * from that entry and applies the entry offset and flip bits. Scale is a percent with integer
     * division, so width 45 at scale 50 becomes 22. Returns null when either lookup is -1.
     */
    public int[] computeFrameBox(Sprite anim, int scale)
    {
        try
        {
            int lookup = anim.lookupA();
            int im = anim.lookupFlags();
            if(lookup == -1 || im == -1)
                return null;
            int index = anim.sheetData().frameStarts[lookup] + im;
            // Masking with 0xff reads the signed byte as a cell number from 0 to 255.
            int frame = anim.sheetData().frameIds[index] & 0xff;
            byte flags = anim.sheetData().frameFlags[index];
            int frameW = anim.sheetData().cellW(frame);
            int frameH = anim.sheetData().cellX(frame);
            int frameX = anim.sheetData().cellY(frame);
            int frameY = anim.sheetData().cellH(frame);
            int offsetX = anim.sheetData().offsetX(index);
            int offsetY = anim.sheetData().offsetY(index);
            if(scale != 100)
            {
                frameX = frameX * scale / 100;
                frameY = frameY * scale / 100;
                frameW = frameW * scale / 100;
                frameH = frameH * scale / 100;
                offsetX = offsetX * scale / 100;
                offsetY = offsetY * scale / 100;
            }
            // Bit 0 of the entry flags mirrors the cell horizontally and bit 1 vertically, so a
            // flipped cell ends at the offset instead of starting there.
            if((flags & 1) != 0)
                GameScreen.tileRows[0] = offsetX + (-frameX - frameW) + posX;
            else
                GameScreen.tileRows[0] = offsetX + frameX + posX;
            if((flags & 2) != 0)
                GameScreen.tileRows[1] = offsetY + (-frameY - frameH) + posY;
            else
                GameScreen.tileRows[1] = offsetY + frameY + posY;
            GameScreen.tileRows[2] = GameScreen.tileRows[0] + frameW;
            GameScreen.tileRows[3] = GameScreen.tileRows[1] + frameH;
        }
        catch(Exception e)
        {
            GameScreen.lastError = "draw1011:";
        }
        return GameScreen.tileRows;
    }

    /**
     * Same lookup and scaling as computeFrameBox, with a mode argument that mirrors the finished
     * box about posX.
     */
    public int[] frameBox(Sprite anim, int scale, int mode)
    {
        try
        {
            int lookup = anim.lookupA();
            int im = anim.lookupFlags();
            if(lookup == -1 || im == -1)
                return null;
            int index = anim.sheetData().frameStarts[lookup] + im;
            int frame = anim.sheetData().frameIds[index] & 0xff;
            byte flags = anim.sheetData().frameFlags[index];
            int frameW = anim.sheetData().cellW(frame);
            int frameH = anim.sheetData().cellX(frame);
            int frameX = anim.sheetData().cellY(frame);
            int frameY = anim.sheetData().cellH(frame);
            int offsetX = anim.sheetData().offsetX(index);
            int offsetY = anim.sheetData().offsetY(index);
            if(scale != 100)
            {
                frameX = frameX * scale / 100;
                frameY = frameY * scale / 100;
                frameW = frameW * scale / 100;
                frameH = frameH * scale / 100;
                offsetX = offsetX * scale / 100;
                offsetY = offsetY * scale / 100;
            }
            if((flags & 1) != 0)
            {
                // the flipped offset is also used by the mirrored box below
                frameX = -frameX - frameW;
                GameScreen.tileRows[0] = frameX + offsetX + posX;
            } else
            {
                GameScreen.tileRows[0] = frameX + offsetX + posX;
            }
            if((flags & 2) != 0)
                GameScreen.tileRows[1] = offsetY + (-frameY - frameH) + posY;
            else
                GameScreen.tileRows[1] = offsetY + frameY + posY;
            GameScreen.tileRows[2] = GameScreen.tileRows[0] + frameW;
            GameScreen.tileRows[3] = GameScreen.tileRows[1] + frameH;
            // With offset 0, frameX 5, width 20 and posX 100, mode 1 moves an unflipped cell's
            // left edge from 105 to 75 and a flipped cell's from 75 back to 105.
            if(mode == 1)
            {
                GameScreen.tileRows[0] = offsetX + -(frameW + frameX) + posX;
                GameScreen.tileRows[2] = GameScreen.tileRows[0] + frameW;
            }
        }
        catch(Exception e)
        {
            GameScreen.lastError = "draw1011:";
        }
        return GameScreen.tileRows;
    }

    /**
     * Writes the region that tickState switches on.
     */
    public void setRegion(int region)
    {
        state = region;
    }

    /**
     * The first argument is ignored. setMotion(2) only changes the animation, so velY is set after
     * it; the speed at takeoff is kept in baseVelX and the start point in the static jump fields
     * read by updateMovement.
     */
    public void startJump(int unused, int jumpVelocity)
    {
        setMotion(2);
        velY = jumpVelocity;
        baseVelX = velX;
        jumpStartX = posX;
        jumpStartY = posY;
    }

    /**
     * Also saves both values as the base velocities.
     */
    public void setVelocity(int velX, int velY)
    {
        this.velX = velX;
        this.velY = velY;
        baseVelX = this.velX;
        baseVelY = this.velY;
    }

    /**
     * True only when the sheet is loaded and frameIdx lies within its frame count; a negative
     * sheet index returns false before the array is read.
     */
    public boolean hasFrame(int sheetIdx, int frameIdx)
    {
        if(sheetIdx < 0 || GameScreen.packs[sheetIdx] == null)
            return false;
        return frameIdx >= 0 && frameIdx < GameScreen.packs[sheetIdx].frameCount();
    }

    /**
     * Stores the position less (dx, dy); updateMoving uses slideX and slideY as a screen position
     * and eases them toward the border tile.
     */
    public void setOffset(int dx, int dy)
    {
        slideX = posX - dx;
        slideY = posY - dy;
    }

    /**
     * True when the route's x span, widened on the right by frameWidth, overlaps screenX to
     * screenX + screenWidth; screenW is ignored.
     */
    public boolean isAhead(int screenX, int screenW)
    {
        return routeStartX <= Camera.screenWidth + screenX &&
               routeEndX + frameWidth >= screenX;
    }

    /**
     * Uses the scaled box of sprites[0], inclusive on every edge, and false when there is no box.
     */
    public boolean containsPoint(int px, int py)
    {
        int bounds[] = getBoundsScaled();
        if(bounds != null && px >= bounds[0] && px <= bounds[2] && py >= bounds[1] && py <= bounds[3])
            return true;
        return false;
    }

    /**
     * Sets both the current point and the path origin, so the point stays put until setPath is
     * called.
     */
    public void setTarget(int tx, int ty)
    {
        targetX = tx;
        targetY = ty;
        originX = tx;
        originY = ty;
    }

    /**
     * The path starts from the current point. Rates are four times the distance per second, so
     * stepMove covers any path in about 250 ms: a distance of 100 gives a rate of 400, and 400 ×
     * 250 / 1000 = 100.
     */
    public void setPath(int ax, int ay)
    {
        originX = targetX;
        originY = targetY;
        destX = ax;
        destY = ay;
        pathDistY = targetY - destY;
        pathRateY = pathDistY * 4;
        pathDistX = targetX - destX;
        pathRateX = pathDistX * 4;
        pathElapsed = 0;
    }

    /**
     * Calls renderScreen for mapData[6][7] at the current point plus mapId, passes the first item
     * to selectMenuItem offset by the gap between mapData[6][7] and mapData[6][19], and, when more
     * than one item is held, prints the count from formatTime at that same offset. Nothing happens
     * once targetY reaches mapData[6][11][3]. items must hold at least one element.
     */
    public void drawBonusCount(Graphics g, int mapId)
    {
        int pathL = GameScreen.mapData[6][7][2];
        int pathT = GameScreen.mapData[6][7][3];
        int pathR = GameScreen.mapData[6][11][3];
        int pathTb = GameScreen.mapData[6][19][2];
        int pathTy = GameScreen.mapData[6][19][3];
        int dx0 = pathTb - pathL;
        int dy0 = pathTy - pathT;
        int ex = GameScreen.mapData[6][19][2];
        int ey = GameScreen.mapData[6][19][3];
        int miniX = ex - pathL;
        int miniY = ey - pathT;
        if(targetY >= pathR)
            return;
        GameScreen.renderScreen(g, 6, 7, targetX + mapId, targetY);
        GameScreen.selectMenuItem((Actor)items.elementAt(0), (targetX + dx0) - 0 + mapId, (targetY + dy0) - 0);
        if(items.size() > 1)
        {
            String itemText = GameScreen.formatTime(items.size());
            GameScreen.packs[44].draw(g, itemText, targetX + miniX + mapId, targetY + miniY, 0, 0, 0);
        }
    }

    public void setItems(Vector items)
    {
        this.items = items;
    }

    /**
     * Unscaled frame box of anim, with scaleMode used as the mirror mode of frameBox.
     */
    public int[] getBoxFor(Sprite anim, int scaleMode)
    {
        return frameBox(anim, 100, scaleMode);
    }

    /**
     * Sets up an animated actor on sheet 31; triggerX is absolute, posX + offsetX, and updateSpawn
     * compares it with its arguments. extraX and extraY are ignored.
     */
    public void configureFull(int type, int offsetX, int offsetY, int extraX, int extraY, int width, int height, int drift)
    {
        this.type = type;
        triggerX = posX + offsetX;
        frameWidth = width;
        frameHeight = height;
        moving = false;
        setActive(true);
        useStaticFrame = false;
        driftSpeed = drift;
        sprites = new Sprite[1];
        sprites[0] = new Sprite();
        sprites[0].setSheet(GameScreen.packs[31]);
        sprites[0].setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
        sprites[0].setAnim(frameA, -1);
    }

    /**
     * Reads a 17-entry piece record. The link sprite is placed at the world position here;
     * drawRows later moves it to screen space. frameB's cell is cached into the box fields, and
     * dirty and eventCount start cleared.
     */
    public void readRecordFull(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        flipMode = rec[4];

        sheetIdx = rec[5];
        frameA = rec[6];
        frameB = rec[7];

        palette = rec[8];
        layer = rec[9];
        spawnSlot1 = rec[10];
        spawnSlot2 = rec[11];
        spawnSlot3 = rec[12];
        showMode = rec[13];
        cardParam = rec[14];
        highlightMode = rec[15];
        cardParam2 = rec[16];
        dirty = false;
        eventCount = 0;
        if(frameA >= 0)
        {
            linkSprite = new Sprite();
            linkSprite.setSheet(GameScreen.packs[sheetIdx]);
            linkSprite.setAnim(frameA, -1);
            linkSprite.setPosition(posX, posY);
            if(flipMode == 1)
            {
                linkSprite.setMode(2);
            }
        }
        loadData(GameScreen.packs[sheetIdx], frameB);
    }

    /**
     * Advances the animation of every sprite by delta and moves the link sprite to screen space;
     * null entries are skipped.
     */
    public void drawRows(int delta)
    {
        if(sprites != null)
        {
            for(int j = 0; j < sprites.length; j++)
            {
                if(sprites[j] == null)
                    continue;
                sprites[j].setSpeed(delta);
            }

        }
        if(linkSprite != null)
        {
            linkSprite.setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
            linkSprite.setSpeed(delta);
        }
    }

    /**
     * Only types 1 to 7, 13 and 14 get flags: the low bit for the type, then the edge pair from
     * computeFlag. Type 3 gives 1 << 2 = 4 plus 0x5000000, so 0x5000004.
     */
    public void setFlagsByType(int type)
    {
        if(type >= 1 && type <= 7 || type >= 13 && type <= 14)
        {
            directionMask = 1 << type - 1;
            directionMask &= 0xf0ffffff;
            directionMask |= computeFlag();
        }
    }

    public void setPosX(int x)
    {
        posX = x;
    }

    public void setPosY(int y)
    {
        posY = y;
    }

    /**
     * Reapplies frameA and the screen position to the preview sprite each call, then advances it
     * by delta.
     */
    public void updatePreview(int delta)
    {
        if(previewSprite != null && frameA != -1)
        {
            previewSprite.setAnim(frameA, -1);
            previewSprite.setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
            previewSprite.setSpeed(delta);
        }
    }

    /**
     * Returns the edges of this actor's mask that are not in flags, provided flags shares at least
     * one edge with it; otherwise 0. A mask holding 0x5000000 with flags 0x1000000 returns
     * 0x4000000.
     */
    public int cellFlagA(int flags)
    {
        int c = directionMask & 0xf000000;
        if(c != 0 && (flags & c) != 0)
            return (~flags) & c;
        else
            return 0;
    }

    /**
     * Restarts from stage id stage when it equals one of stageA to stageD, checked in that order:
     * the matching suite has its hits reset and is passed to GameScreen.clearStack, and every
     * later suite up to stageF has its hits reset. Other ids change no suite, while stage 0 or
     * less does nothing at all.
     */
    public void advanceStage(int stage)
    {
        if(stage <= 0)
            return;
        if(stageA == stage)
        {
            currentStage = stage;
            Actor card = GameScreen.findById(GameScreen.suiteList, stageA);
            if(card != null)
            {
                card.resetHits();
                GameScreen.clearStack(card);
            }
            card = GameScreen.findById(GameScreen.suiteList, stageB);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageC);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageD);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageE);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageF);
            if(card != null)
                card.resetHits();
        } else
        if(stageB == stage)
        {
            currentStage = stage;
            Actor card = GameScreen.findById(GameScreen.suiteList, stageB);
            if(card != null)
            {
                card.resetHits();
                GameScreen.clearStack(card);
            }
            card = GameScreen.findById(GameScreen.suiteList, stageC);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageD);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageE);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageF);
            if(card != null)
                card.resetHits();
        } else
        if(stageC == stage)
        {
            currentStage = stage;
            Actor card = GameScreen.findById(GameScreen.suiteList, stageC);
            if(card != null)
            {
                card.resetHits();
                GameScreen.clearStack(card);
            }
            card = GameScreen.findById(GameScreen.suiteList, stageD);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageE);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageF);
            if(card != null)
                card.resetHits();
        } else
        if(stageD == stage)
        {
            currentStage = stage;
            Actor card = GameScreen.findById(GameScreen.suiteList, stageD);
            if(card != null)
            {
                card.resetHits();
                GameScreen.clearStack(card);
            }
            card = GameScreen.findById(GameScreen.suiteList, stageE);
            if(card != null)
                card.resetHits();
            card = GameScreen.findById(GameScreen.suiteList, stageF);
            if(card != null)
                card.resetHits();
        }
        // Every card loses its dirty flag and the cards are refreshed, whichever stage matched.
        for(int i = 0; i < GameScreen.cardList.size(); i++)
            ((Actor)GameScreen.cardList.elementAt(i)).clearDirty();

        GameScreen.updateCards();
    }

    /**
     * True when recordSub equals any of the ten target ids, including an empty slot's id of 0 or
     * less.
     */
    public boolean isStage(int recordSub)
    {
        return recordSub == targetId1 || recordSub == targetId2 || recordSub == targetId3 || recordSub == targetId4 || recordSub == targetId5 || recordSub == targetId6 || recordSub == targetId7 || recordSub == targetId8 || recordSub == targetId9 || recordSub == targetId10;
    }

    /**
     * Marks every slot holding recordSub, so an id listed twice is marked twice.
     */
    public void markStage(int recordSub)
    {
        if(recordSub == targetId1)
            targetHit1 = true;
        if(recordSub == targetId2)
            targetHit2 = true;
        if(recordSub == targetId3)
            targetHit3 = true;
        if(recordSub == targetId4)
            targetHit4 = true;
        if(recordSub == targetId5)
            targetHit5 = true;
        if(recordSub == targetId6)
            targetHit6 = true;
        if(recordSub == targetId7)
            targetHit7 = true;
        if(recordSub == targetId8)
            targetHit8 = true;
        if(recordSub == targetId9)
            targetHit9 = true;
        if(recordSub == targetId10)
            targetHit10 = true;
    }

    /**
     * Runs once per frame for the jumping character: first state transitions, then draining
     * bounceImpulse, then vertical physics for the rising and falling states, and last the
     * horizontal step. delta is in milliseconds and velocities are per second.
     */
    public void updateMovement(int delta)
    {
        // States 1, 3 and 5 reapply their own animation, while 2, 4 and 6 wait for sprites[0] to
        // finish and then move on to 3, 5 and 1.
        if(state == 1)
            setMotion(1);
        else
        if(state == 2)
        {
            if(isAnimDone(0))
                setMotion(3);
        } else
        if(state == 3)
            setMotion(3);
        else
        if(state == 4)
        {
            if(isAnimDone(0))
                setMotion(5);
        } else
        if(state == 5)
            setMotion(5);
        else
        if(state == 6)
        {
            if(isAnimDone(0))
                setMotion(1);
        } else
        if(state == 9)
        {
            // State 9 returns the jump counter to -1 so the next jump is a first jump.
            groundIndex = -1;
            setMotion(9);
        } else
        if(state != 12 && state == 11 && isAnimDone(0))
        {
            // State 11 ends the run and switches to screen 8 once its animation has finished.
            GameScreen.endRun();
            GameScreen.switchScreen(8);
        }
        // A positive impulse adds at most 10 to velX per call and a negative one at most 5, each
        // moving cameraOffset by half the step, clamped at 300 when rising and at 125 when
        // falling. An impulse of -400 takes 80 calls of -5, each lowering cameraOffset by 2 since
        // -5 / 2 truncates. With no impulse, velX above startHealthLimit starts a bounce of -400,
        // at most once every 1000 ms.
        if(bounceImpulse != 0)
        {
            if(bounceImpulse > 0)
            {
                if(bounceImpulse >= 10)
                {
                    bounceImpulse -= 10;
                    velX += 10;
                    GameScreen.cameraOffset += 10 / 2;
                    if(GameScreen.cameraOffset > 300)
                        GameScreen.cameraOffset = 300;
                } else
                {
                    bounceImpulse -= bounceImpulse;
                    velX += bounceImpulse;
                    GameScreen.cameraOffset += bounceImpulse / 2;
                    if(GameScreen.cameraOffset > 300)
                        GameScreen.cameraOffset = 300;
                }
            } else
            if(bounceImpulse <= -5)
            {
                bounceImpulse += 5;
                velX += -5;
                GameScreen.cameraOffset += -5 / 2;
                if(GameScreen.cameraOffset < 125)
                    GameScreen.cameraOffset = 125;
            } else
            {
                bounceImpulse += -bounceImpulse;
                velX += bounceImpulse;
                GameScreen.cameraOffset += bounceImpulse / 2;
                if(GameScreen.cameraOffset < 125)
                    GameScreen.cameraOffset = 125;
            }
        } else
        if(velX > GameScreen.startHealthLimit && System.currentTimeMillis() - lastBounceTime >= 1000L)
            bounce(-400);
        // Integer step for this frame: velX 300 over 33 ms moves 9, since 9.9 truncates.
        int moveX = velX * delta / 1000;
        int moveY = velY * delta / 1000;
        // Rising adds gravity of 900 per second squared to velY. The rise ends when velY reaches
        // 0, or when the step would pass jumpStartY minus groundLevels[groundIndex], in which case
        // the actor snaps to that height; both switch to state 4.
        if(state == 3)
        {
            velY += (delta * 900) / 1000;
            if(velY >= 0)
            {
                velY = 0;
                setMotion(4);
            } else
            if(posY + moveY <= jumpStartY - groundLevels[groundIndex])
            {
                moveY = (jumpStartY - groundLevels[groundIndex]) - posY;
                velY = 0;
                setMotion(4);
            }
            posY += moveY;
        } else
        if(state == 5 || state == 12)
        {
            // On terrain 3 the landing line is 50 below groundY and ends in state 0. Until then
            // velX loses 4 each call, posX is pushed back by moveX, and velY decreases while fewer
            // than 120 frames have passed since a positive boostStartFrame, otherwise gaining
            // gravity.
            if(GameScreen.terrainType == 3)
            {
                if(posY + moveY >= groundY + 50)
                {
                    moveY = (groundY - posY) + 50;
                    velY = 0;
                    groundIndex = -1;
                    setMotion(0);
                } else
                {
                    velX += -4;
                    posX -= moveX;
                    if(GameScreen.boostStartFrame > 0 && GameScreen.frameCounter - GameScreen.boostStartFrame < 120)
                        velY -= ((delta + 50) * 900) / 1000;
                    else
                        velY += (delta * 900) / 1000;
                }
            } else
            if(GameScreen.terrainType == 4)
            {
                // Terrain 4 ends the fall at once, 40 below groundY, in state 11.
                moveY = (groundY - posY) + 40;
                velY = 0;
                groundIndex = -1;
                setMotion(11);
            } else
            if(posY + moveY >= groundY)
            {
                // Lands exactly on groundY and enters state 6, which returns to state 1 after its
                // animation.
                moveY = groundY - posY;
                velY = 0;
                groundIndex = -1;
                setMotion(6);
            } else
            {
                velY += (delta * 900) / 1000;
            }
            posY += moveY;
        }
        // When moving, this cancels the terrain 3 push-back above; when not moving, that push-back
        // is the only horizontal change.
        if(moving)
            posX += moveX;
        posArr[0] = posX;
        posArr[1] = posY;
    }

    /**
     * Maps a motion state to an animation and a sequence argument for sprites[0]. The states that
     * updateMovement waits on (2, 4, 6 and 11) get 1 or 2 and the ones it reapplies get -1; any
     * state not listed uses animation 1 with 1. States 2 and 3 pick frames 13 and 14 during the
     * second jump.
     */
    public void setMotion(int state)
    {
        this.state = state;
        int frame;
        int sequence;
        switch(this.state)
        {
        default:
            frame = 1;
            sequence = 1;
            break;

        case 0: // '\0'
            frame = 0;
            sequence = -1;
            break;

        case 1: // '\001'
            frame = 1;
            sequence = -1;
            break;

        case 2: // '\002'
            frame = groundIndex != 1 ? 3 : 13;
            sequence = 1;
            break;

        case 3: // '\003'
            frame = groundIndex != 1 ? 4 : 14;
            sequence = -1;
            break;

        case 4: // '\004'
            frame = 5;
            sequence = 1;
            break;

        case 5: // '\005'
            frame = 6;
            sequence = -1;
            break;

        case 6: // '\006'
            frame = 7;
            sequence = 1;
            break;

        case 10: // '\n'
            frame = 16;
            sequence = 2;
            break;

        case 11: // '\013'
            frame = 8;
            sequence = 2;
            break;

        case 7: // '\007'
            frame = 2;
            sequence = -1;
            break;

        case 8: // '\b'
            frame = 1;
            sequence = 1;
            break;

        case 9: // '\t'
            frame = 2;
            sequence = -1;
            break;

        case 12: // '\f'
            frame = 4;
            sequence = -1;
            break;

        case 13: // '\r'
            frame = 15;
            sequence = 1;
            break;
        }
        sprites[0].setAnim(frame, sequence);
    }

    /**
     * sprites[slot] must exist.
     */
    public boolean isAnimDone(int slot)
    {
        return sprites[slot].isFinished();
    }

    public void setStateOnly(int state)
    {
        this.state = state;
    }

    public void setVelY(int velY)
    {
        this.velY = velY;
    }

    /**
     * Accepts a positive impulse only while velX is at or below startHealthLimit and a negative
     * one only above it, clipping the negative one so velX would not fall below the limit. With
     * limit 500, velX 700 and impulse -400 the stored impulse is -200; other combinations leave it
     * unchanged, though the time is always recorded.
     */
    public void bounce(int impulse)
    {
        lastBounceTime = System.currentTimeMillis();
        if(impulse >= 0 && velX <= GameScreen.startHealthLimit)
            bounceImpulse = impulse;
        else
        if(impulse < 0 && velX > GameScreen.startHealthLimit)
            if(velX + impulse < GameScreen.startHealthLimit)
                bounceImpulse = GameScreen.startHealthLimit - velX;
            else
                bounceImpulse = impulse;
    }

    public boolean isType(int type)
    {
        return type == this.type;
    }

    /**
     * Reads a nine-entry piece record without layer or slot fields, then creates the link sprite
     * and caches the box as readRecordFull does.
     */
    public void readRecordG(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        flipMode = rec[4];
        sheetIdx = rec[5];
        frameA = rec[6];
        frameB = rec[7];
        palette = rec[8];
        if(frameA >= 0)
        {
            linkSprite = new Sprite();
            linkSprite.setSheet(GameScreen.packs[sheetIdx]);
            linkSprite.setAnim(frameA, -1);
            linkSprite.setPosition(posX, posY);
            if(flipMode == 1)
            {
                linkSprite.setMode(2);
            }
        }
        loadData(GameScreen.packs[sheetIdx], frameB);
    }

    /**
     * True when the box, grown by 10 on every side, contains the world point (scrollX2 +
     * Engine.viewX, scrollY2 + Engine.viewY); bounds must not be null.
     */
    public boolean isNear(int bounds[])
    {
        int ctrX = Engine.viewX;
        int ctrY = Engine.viewY;
        return bounds[0] - 10 <= GameScreen.scrollX2 + ctrX && bounds[2] + 10 >= ctrX + GameScreen.scrollX2 && bounds[1] - 10 <= GameScreen.scrollY2 + ctrY && bounds[3] + 10 >= ctrY + GameScreen.scrollY2;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public void setMode2(int mode)
    {
        animVariant = mode;
    }

    public void setCounterB(int value)
    {
        counterB = value;
    }

    /**
     * Zeroes counterB, loads delayTimer and enters region 5, from which tickState plays the action
     * 0 animation once the delay runs out.
     */
    public void startCountdown(int delayFrames)
    {
        counterB = 0;
        setCountA(delayFrames);
        setRegion(5);
    }

    public void setWaitTimer(int value)
    {
        waitTimer = value;
    }

    /**
     * Drives the timed animation: region 0 idles and adds delta to counterB; 5 waits out
     * delayTimer, then plays action 0 and enters 1; 1 waits for the animation, rolls waitTimer,
     * plays action 3 and enters 2; 2 waits out waitTimer, plays action 1 and enters 3; 3 and 4
     * clear the animation when it finishes and return to 0 with counterB reset.
     */
    public void tickState(int delta)
    {
        if(state == 0)
            counterB += delta;
        else
        if(state == 5)
        {
            counterB = 0;
            // Timers move on only on the call after they reach 0 or less: delayTimer 100 with
            // delta 33 becomes 67, 34, 1 and -32, and the fifth call starts the animation.
            if(delayTimer <= 0)
            {
                delayTimer = 0;
                sprites[0].setAnim(frameFor(0), 1);
                setRegion(1);
            } else
            {
                delayTimer -= delta;
            }
        } else
        if(state == 1)
        {
            if(sprites[0].isFinished())
            {
                rollTimer();
                setRegion(2);
                sprites[0].setAnim(frameFor(3), -1);
            }
        } else
        if(state == 2)
        {
            if(waitTimer <= 0)
            {
                waitTimer = 0;
                setRegion(3);
                sprites[0].setAnim(frameFor(1), 1);
            } else
            {
                waitTimer -= delta;
            }
        } else
        if(state == 3)
        {
            if(sprites[0].isFinished())
            {
                sprites[0].setAnim(-1, 1);
                setRegion(0);
                setCounterB(0);
            }
        } else
        if(state == 4 && sprites[0].isFinished())
        {
            sprites[0].setAnim(-1, 1);
            setRegion(0);
            setCounterB(0);
        }
    }

    public void setCountA(int value)
    {
        delayTimer = value;
    }

    /**
     * Actions 0 to 3 map to frames 0, 1, 1 and 2; other actions return -1 without any offset.
     */
    public int frameFor(int action)
    {
        int frame = -1;
        switch(action)
        {
        case 0: // '\0'
            frame = 0;
            break;

        case 1: // '\001'
            frame = 1;
            break;

        case 2: // '\002'
            frame = 1;
            break;

        case 3: // '\003'
            frame = 2;
            break;

        }
        // Valid frames are shifted by the base for animVariant, so action 3 with animBaseB 10 and
        // variant 1 gives 12.
        if(frame >= 0)
        {
            if(animVariant == 0)
                frame += GameScreen.animBaseA - 0;
            else
            if(animVariant == 1)
                frame += GameScreen.animBaseB - 0;
        }
        return frame;
    }

    /**
     * Draws frameB at the world position unflipped, when the sheet is loaded.
     */
    public void drawFx()
    {
        if(sheetIdx < 0 || GameScreen.packs[sheetIdx] == null)
            return;
        Sprite.drawFrame(0, GameScreen.packs[sheetIdx], frameB, posX, posY, 0);
    }

    /**
     * Starts a jump when grounded in state 1 or 9, or one more while in state 3 or 4 with
     * groundIndex at most 0. The new groundIndex selects the jump speed, negated because rising
     * uses a negative velY: entry 0 powers the first jump and entry 1 the second, which also
     * counts in doubleJumpCount. At least two entries are required.
     */
    public void advanceHits(int jumpStrings[])
    {
        if(jumpStrings == null || jumpStrings.length < 2)
            return;
        if(groundIndex == -1 && (state == 1 || state == 9) || groundIndex <= 0 && (state == 3 || state == 4))
        {
            groundIndex++;
            startJump(baseVelX, -jumpStrings[groundIndex]);
            if(groundIndex == 1)
                GameScreen.doubleJumpCount++;
        }
    }

    /**
     * Reads a thirteen-entry record that also holds a parent id and offset; snapToSlot uses them
     * for recordType 31.
     */
    public void readRecordH(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        flipMode = rec[4];
        sheetIdx = rec[5];
        frameA = rec[6];
        frameB = rec[7];
        palette = rec[8];
        layer = rec[9];
        parentId = rec[10];
        parentOffsetX = rec[11];
        parentOffsetY = rec[12];
        if(frameA >= 0)
        {
            linkSprite = new Sprite();
            linkSprite.setSheet(GameScreen.packs[sheetIdx]);
            linkSprite.setAnim(frameA, -1);
            linkSprite.setPosition(posX, posY);
            if(flipMode == 1)
            {
                linkSprite.setMode(2);
            }
        }
        loadData(GameScreen.packs[sheetIdx], frameB);
    }

    /**
     * Only the four single edge values move the actor, by amount along -y, +y, -x or +x; any
     * combined or zero value does nothing. With asIndex the value is first mapped through
     * GameScreen.resolveIndex.
     */
    public void moveBy(int direction, int amount, boolean asIndex)
    {
        int d = direction;
        if(asIndex)
            d = GameScreen.resolveIndex(d);
        switch(d)
        {
        case 16777216:
            posY -= amount;
            break;

        case 33554432:
            posY += amount;
            break;

        case 67108864:
            posX -= amount;
            break;

        case 134217728:
            posX += amount;
            break;
        }
    }

    /**
     * Only rec[4] is read; the rest matches setupPreview.
     */
    public void readRecordI(short rec[])
    {
        flipMode = rec[4];
        previewVisible = true;
        previewSprite = null;
        if(frameA != -1)
            previewSprite = new Sprite(GameScreen.packs[sheetIdx], posX, posY);
        setFlagsByType(type);
    }

    public void setVisible(boolean visible)
    {
        previewVisible = visible;
    }

    /**
     * Reads an icon record; the size is taken from the cell in rec[7], and iconType 0 makes the
     * actor disabled, unselectable and hidden.
     */
    public void readRecordJ(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        sheetIdx = rec[5];
        frameWidth = GameScreen.packs[sheetIdx].cellW(rec[7]);
        frameHeight = GameScreen.packs[sheetIdx].cellX(rec[7]);
        frameA = rec[6];
        frameB = rec[7];
        subtype = rec[9];
        type = rec[10];
        flipMode = rec[4];
        iconType = rec[11];
        if(iconType == 0)
        {
            enabled = false;
            selectable = false;
            iconHidden = true;
        }
    }

    public int getType()
    {
        return type;
    }

    /**
     * Writes moving, so false stops the motion that updateMovement and updateSpawn apply.
     */
    public void setHidden(boolean hidden)
    {
        moving = hidden;
    }

    /**
     * Reads a game rule record with two marker ids and twelve stage ids, clears its marker and
     * pause flags and starts at stageA. rec[18] is the card time limit in seconds that
     * timerElapsed reads from GameScreen.gameRule.
     */
    public void readRecordK(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        markerIdA = rec[4];
        markerIdB = rec[5];
        stageA = rec[6];
        stageB = rec[7];
        stageC = rec[8];
        stageD = rec[9];
        stageE = rec[10];
        stageF = rec[11];
        stageG = rec[12];
        stageH = rec[13];
        stageI = rec[14];
        stageJ = rec[15];
        stageK = rec[16];
        stageL = rec[17];
        cardTimeLimit = rec[18];
        markerAReached = false;
        markerAShown = false;
        markerBReached = false;
        markerBShown = false;
        paused = false;
        finished = false;
        currentStage = stageA;
        partsTimer = 0;
    }

    public int getX()
    {
        return posX;
    }

    public int getY()
    {
        return posY;
    }

    /**
     * Copies the kind, position, frames, visibility and direction mask, but no sprites or timers.
     */
    public void copyFrom(Actor src)
    {
        if(src == null)
            return;
        type = src.type;
        previewVisible = src.previewVisible;
        posX = src.posX;
        posY = src.posY;
        sheetIdx = src.sheetIdx;
        frameA = src.frameA;
        subtype = src.subtype;
        frameB = src.frameB;
        directionMask = src.directionMask;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Reads a suite record: two goal ids, ten target ids, a time limit in seconds and an optional
     * link, then resets progress as resetHits does.
     */
    public void readRecordL(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        suiteGoalA = rec[4];
        suiteGoalB = rec[5];
        targetId1 = rec[6];
        targetId2 = rec[7];
        targetId3 = rec[8];
        targetId4 = rec[9];
        targetId5 = rec[10];
        targetId6 = rec[11];
        targetId7 = rec[12];
        targetId8 = rec[13];
        targetId9 = rec[14];
        targetId10 = rec[15];
        timeLimit = rec[16];
        suiteParam = rec[17];
        linkMode = rec[18];
        linkedId = rec[19];
        targetHit1 = false;
        targetHit2 = false;
        targetHit3 = false;
        targetHit4 = false;
        targetHit5 = false;
        targetHit6 = false;
        targetHit7 = false;
        targetHit8 = false;
        targetHit9 = false;
        targetHit10 = false;
        goalAReached = false;
        goalAShown = false;
        goalBReached = false;
        goalBShown = false;
        cleared = false;
        timedOut = false;
        elapsedTime = 0;
        if(targetId1 <= 0)
            targetHit1 = true;
        if(targetId2 <= 0)
            targetHit2 = true;
        if(targetId3 <= 0)
            targetHit3 = true;
        if(targetId4 <= 0)
            targetHit4 = true;
        if(targetId5 <= 0)
            targetHit5 = true;
        if(targetId6 <= 0)
            targetHit6 = true;
        if(targetId7 <= 0)
            targetHit7 = true;
        if(targetId8 <= 0)
            targetHit8 = true;
        if(targetId9 <= 0)
            targetHit9 = true;
        if(targetId10 <= 0)
            targetHit10 = true;
    }

    /**
     * Counts only filled slots that were hit, so empty slots that start as hit add nothing.
     */
    public int countHits()
    {
        int count = 0;
        if(targetId1 > 0 && targetHit1)
            count++;
        if(targetId2 > 0 && targetHit2)
            count++;
        if(targetId3 > 0 && targetHit3)
            count++;
        if(targetId4 > 0 && targetHit4)
            count++;
        if(targetId5 > 0 && targetHit5)
            count++;
        if(targetId6 > 0 && targetHit6)
            count++;
        if(targetId7 > 0 && targetHit7)
            count++;
        if(targetId8 > 0 && targetHit8)
            count++;
        if(targetId9 > 0 && targetHit9)
            count++;
        if(targetId10 > 0 && targetHit10)
            count++;
        return count;
    }

    /**
     * Sets cleared once every slot is hit; this method never clears it again, only resetHits or a
     * reread does.
     */
    public void updateCleared()
    {
        if(!cleared && targetHit1 && targetHit2 && targetHit3 && targetHit4 && targetHit5 && targetHit6 && targetHit7 && targetHit8 && targetHit9 && targetHit10)
            cleared = true;
    }

    public boolean isDone()
    {
        return cleared;
    }

    /**
     * Reports a timeout, not completion: tickTimer sets timedOut only when the time limit runs
     * out.
     */
    public boolean isGoalDone()
    {
        return timedOut;
    }

    /**
     * Adds frameDelta milliseconds until cleared. A timeLimit of 0 or less never expires; 30
     * expires at 30000 ms and marks the suite both timed out and cleared so later ticks stop. If
     * focusLocked, the saved suite and item list come back, undoing what trigger case 18 saved.
     */
    public void tickTimer()
    {
        if(cleared)
            return;
        elapsedTime += Engine.frameDelta;
        if(timeLimit > 0 && elapsedTime >= timeLimit * 1000)
        {
            timedOut = true;
            cleared = true;
            if(GameScreen.focusLocked)
            {
                GameScreen.focusLocked = false;
                GameScreen.currentSuite = GameScreen.savedSuite;
                GameScreen.savedSuite = null;
                GameScreen.copyList(GameScreen.savedItems, GameScreen.activeItems);
                GameScreen.rebuildMenuGroups();
                if(GameScreen.currentSuite.linkMode == 1)
                    GameScreen.currentLink = GameScreen.findById(GameScreen.linkList, GameScreen.currentSuite.linkedId);
            }
        }
    }

    /**
     * Evaluates a rule by recordType once per call. A rule with ruleMode 1 stops after finishing;
     * other modes keep being evaluated after ruleDone is set.
     */
    public void tickRule()
    {
        if(ruleDone && ruleMode == 1)
            return;
        if(ruleDelay > 0)
        {
        }
        switch(recordType)
        {
        // Type 3 fires when the current suite has run requiredTime seconds.
        case 3: // '\003'
            if(GameScreen.currentSuite.elapsedTime >= requiredTime * 1000)
                completeRule();
            break;

        // Type 4 fires once the current suite has at least requiredCount real targets hit.
        case 4: // '\004'
            if(GameScreen.currentSuite.countHits() >= requiredCount)
                completeRule();
            break;

        // Type 5 fires when its own position is inside the view.
        case 5: // '\005'
            if(GameScreen.isInsideView(posX, posY))
                completeRule();
            break;

        // Type 6 watches a card: a missing card ends the rule, and each rise of the card's
        // eventCount above handledCount plays the world's sound and passes the event on.
        case 6: // '\006'
            Actor target = GameScreen.findById(GameScreen.cardList, watchedId);
            if(target == null)
                finishRule();
            else
            if(target.eventCount > handledCount)
            {
                switch(GameScreen.worldIndex)
                {
                case 0: // '\0'
                    GameScreen.playSound(39);
                    break;

                case 6: // '\006'
                    GameScreen.playSound(29);
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 4: // '\004'
                case 5: // '\005'
                    GameScreen.playSound(24);
                    break;

                default:
                    break;
                }
                // pushEvent raises handledCount, so each new card event is passed on once.
                pushEvent(target);
            }
            break;

        // Type 27 fires once the watched suite has timed out, and ends without its event when that
        // suite is missing.
        case 27: // '\033'
            Actor target2 = GameScreen.findById(GameScreen.suiteList, watchedSuiteId);
            if(target2 == null)
                finishRule();
            else
            if(target2.isGoalDone())
                completeRule();
            break;

        // Type 56 fires when the timer armed by a type 57 event runs out, but only in play mode 0
        // while the game rule is not paused; it also releases the pending link.
        case 56: // '8'
            if(GameScreen.playMode == 0 && !GameScreen.gameRule.paused && timerElapsed())
            {
                switch(GameScreen.worldIndex)
                {
                case 0: // '\0'
                    GameScreen.playSound(38);
                    break;

                case 6: // '\006'
                    GameScreen.playSound(30);
                    break;

                default:
                    break;
                }
                GameScreen.releasePendingLink();
                completeRule();
            }
            break;
        }
    }

    /**
     * Restarts cardTimer from 0; timerElapsed counts from here.
     */
    public void armTimer()
    {
        timerArmed = true;
        cardTimer = 0L;
    }

    /**
     * Counts only while armed and fires once, then disarms: a cardTimeLimit of 5 fires on the
     * first call that brings cardTimer to 5000 ms or more.
     */
    public boolean timerElapsed()
    {
        if(timerArmed)
        {
            cardTimer += (long)Engine.frameDelta;
            if(timerArmed && cardTimer >= GameScreen.gameRule.cardTimeLimit * 1000)
            {
                timerArmed = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Queues the rule's event when eventId is found in the event list, then marks the rule done
     * either way.
     */
    public void completeRule()
    {
        Actor eventActor = GameScreen.findById(GameScreen.eventList, eventId);
        if(eventActor != null)
            GameScreen.pendingEvents.addElement(eventActor);
        finishRule();
    }

    public void finishRule()
    {
        ruleDone = true;
    }

    /**
     * Besides the own flag, matches recordSub against the current suite's goals and the game
     * rule's markers, so GameScreen.currentSuite and GameScreen.gameRule must both be set.
     */
    public void markInteracted()
    {
        interacted = true;
        if(recordSub == GameScreen.currentSuite.suiteGoalA)
            GameScreen.currentSuite.goalAReached = true;
        if(recordSub == GameScreen.currentSuite.suiteGoalB)
            GameScreen.currentSuite.goalBReached = true;
        if(recordSub == GameScreen.gameRule.markerIdA)
            GameScreen.gameRule.markerAReached = true;
        if(recordSub == GameScreen.gameRule.markerIdB)
            GameScreen.gameRule.markerBReached = true;
    }

    public boolean isInteracted()
    {
        return interacted;
    }

    public boolean isTriggered()
    {
        return triggered;
    }

    /**
     * Clears both flags so the event can fire again.
     */
    public void resetTrigger()
    {
        triggered = false;
        interacted = false;
    }

    /**
     * Fires the event by recordType, changing GameScreen state. Most cases also call
     * markInteracted; types 7, 8, 11, 17, 26, 46 and type 9 outside effect mode 1 do not.
     */
    public void trigger()
    {
        triggered = true;
        switch(recordType)
        {
        // Arms the linked type 56 rule; when linkedRuleId finds nothing it falls back to
        // GameScreen.selectMenuItemAt(ruleList, 56), and only a result of type 56 is armed.
        case 57: // '9'
            Actor timerHost = GameScreen.findById(GameScreen.ruleList, linkedRuleId);
            if(timerHost == null)
                timerHost = GameScreen.selectMenuItemAt(GameScreen.ruleList, 56);
            if(timerHost != null && timerHost.recordType == 56)
                timerHost.armTimer();
            markInteracted();
            break;

        // Saves the scroll position as the start of a view move, zeroes its timer and enters state
        // 6.
        case 17: // '\021'
            GameScreen.viewTimer = 0;
            GameScreen.viewStartX = GameScreen.scrollX2;
            GameScreen.viewStartY = GameScreen.scrollY2;
            GameScreen.setState(6);
            break;

        // Saves the current suite and active items, then hands suite suiteId to clearStack. If
        // currentSuite is null afterwards, the saved state is restored at once, the same steps
        // tickTimer takes on timeout.
        case 18: // '\022'
            GameScreen.focusLocked = true;
            GameScreen.savedSuite = GameScreen.currentSuite;
            GameScreen.copyList(GameScreen.activeItems, GameScreen.savedItems);
            GameScreen.clearStack(GameScreen.findById(GameScreen.suiteList, suiteId));
            if(GameScreen.currentSuite == null)
            {
                GameScreen.focusLocked = false;
                GameScreen.currentSuite = GameScreen.savedSuite;
                GameScreen.savedSuite = null;
                GameScreen.copyList(GameScreen.savedItems, GameScreen.activeItems);
                GameScreen.rebuildMenuGroups();
                if(GameScreen.currentSuite.linkMode == 1)
                    GameScreen.currentLink = GameScreen.findById(GameScreen.linkList, GameScreen.currentSuite.linkedId);
            }
            markInteracted();
            break;

        // Overlay states are set directly: 2 here, 0 for types 23 and 54.
        case 24: // '\030'
            GameScreen.overlayState = 2;
            markInteracted();
            break;

        case 23: // '\027'
        case 54: // '6'
            GameScreen.overlayState = 0;
            markInteracted();
            break;

        // In play mode 1 the event is ignored and triggered is cleared so it can fire later;
        // otherwise eventValue is passed on and state 1 entered.
        case 7: // '\007'
            if(GameScreen.playMode == 1)
            {
                triggered = false;
            } else
            {
                GameScreen.pendingEventValue = eventValue;
                GameScreen.setState(1);
            }
            break;

        // Starts overlay state 1 with scriptValue and a fresh timer.
        case 22: // '\026'
            GameScreen.overlayState = 1;
            GameScreen.overlayValue = scriptValue;
            GameScreen.overlayTimer = 0;
            markInteracted();
            break;

        case 9: // '\t'
        {
            // Effect mode 1 shows an overlay sprite in screen space, and overlayX and overlayY
            // take the source actor's position when a rule pushed this event, or the own position
            // otherwise. Effect mode 2 places a sprite at the world position and enters state 3,
            // with sheet 23 also setting effectFlag; other modes do nothing.
            if(effectMode == 1)
            {
                GameScreen.overlaySprite = new Sprite();
                GameScreen.overlaySprite.setSheet(GameScreen.packs[effectSheet]);
                GameScreen.overlaySprite.setAnim(effectAnim, effectLoop);
                GameScreen.overlaySprite.setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
                GameScreen.overlaySprite.setLayer(effectLayer);
                GameScreen.overlayActive = true;
                if(sourceActor != null)
                {
                    GameScreen.overlayX = sourceActor.posX;
                    GameScreen.overlayY = sourceActor.posY;
                } else
                {
                    GameScreen.overlayX = posX;
                    GameScreen.overlayY = posY;
                }
                markInteracted();
                break;
            }
            if(effectMode == 2)
            {
                GameScreen.effectSprite = new Sprite();
                GameScreen.effectSprite.setSheet(GameScreen.packs[effectSheet]);
                GameScreen.effectSprite.setAnim(effectAnim, effectLoop);
                GameScreen.effectSprite.setPosition(posX, posY);
                GameScreen.effectSprite.setLayer(effectLayer);
                GameScreen.setState(3);
                if(effectSheet == 23)
                    GameScreen.effectFlag = true;
            }
            break;
        }

        // Opens dialogId and enters state 5.
        case 11: // '\013'
        {
            GameScreen.openDialog(dialogId);
            GameScreen.setState(5);
            break;
        }

        // Types 32 and 33 start animation 4 or 3 of sheet 23 at the origin; overlayMode 0 uses
        // overlay states 3 and 4, mode 1 uses 5 and 6 on layer 1, and other modes set no overlay.
        case 32: // ' '
        {
            if(overlayMode == 0)
            {
                GameScreen.overlayState = 3;
                GameScreen.overlayAnim = new Sprite();
                GameScreen.overlayAnim.setSheet(GameScreen.packs[23]);
                GameScreen.overlayAnim.setAnim(4, -1);
                GameScreen.overlayAnim.setPosition(0, 0);
            } else
            if(overlayMode == 1)
            {
                GameScreen.overlayState = 5;
                GameScreen.overlayAnim = new Sprite();
                GameScreen.overlayAnim.setSheet(GameScreen.packs[23]);
                GameScreen.overlayAnim.setAnim(4, -1);
                GameScreen.overlayAnim.setPosition(0, 0);
                GameScreen.overlayAnim.setLayer(1);
            }
            markInteracted();
            break;
        }

        case 33: // '!'
        {
            if(overlayMode == 0)
            {
                GameScreen.overlayState = 4;
                GameScreen.overlayAnim = new Sprite();
                GameScreen.overlayAnim.setSheet(GameScreen.packs[23]);
                GameScreen.overlayAnim.setAnim(3, -1);
                GameScreen.overlayAnim.setPosition(0, 0);
            } else
            if(overlayMode == 1)
            {
                GameScreen.overlayState = 6;
                GameScreen.overlayAnim = new Sprite();
                GameScreen.overlayAnim.setSheet(GameScreen.packs[23]);
                GameScreen.overlayAnim.setAnim(3, -1);
                GameScreen.overlayAnim.setPosition(0, 0);
                GameScreen.overlayAnim.setLayer(1);
            }
            markInteracted();
            break;
        }

        // Sets darkRequested whether or not darkMode is on.
        case 34: // '"'
            if(!GameScreen.darkMode)
            {
            }
            GameScreen.darkRequested = true;
            markInteracted();
            break;

        // Types 35 and 45 start a fade in or out only when darkMode is not already in the target
        // state, then flip darkMode; the fade in plays sound 28 in scene 8.
        case 35: // '#'
            if(!GameScreen.darkMode)
            {
                GameScreen.fadeActive = true;
                GameScreen.fadeIn = true;
                GameScreen.darkMode = true;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
                if(GameScreen.sceneIndex == 8)
                    GameScreen.playSound(28);
            }
            markInteracted();
            break;

        case 45: // '-'
            if(GameScreen.darkMode)
            {
                GameScreen.fadeActive = true;
                GameScreen.fadeIn = false;
                GameScreen.darkMode = false;
                GameScreen.fadeTimer = 0;
                GameScreen.fadeStep = 0;
            }
            markInteracted();
            break;

        // Adds the bonus only in bonusMode 1 and caps the level at 5: level 4 plus 3 gives 5.
        case 39: // '\''
        {
            if(bonusMode == 1)
            {
                GameScreen.bonusLevel += bonusAmount;
                if(GameScreen.bonusLevel > 5)
                    GameScreen.bonusLevel = 5;
            }
            markInteracted();
            break;
        }

        case 49: // '1'
            GameScreen.gameRule.advanceStage(stageTarget);
            markInteracted();
            break;

        // Starts the shuffle with a fresh timer and step.
        case 46: // '.'
            GameScreen.shuffleActive = true;
            GameScreen.shuffleTimer = 0;
            GameScreen.shuffleStep = 0;
            break;

        // Pans so the actor is centred, clamped to 0 up to map size minus panel size; with
        // mapWidth 1000, panelW 480, halfWidth 240 and posX 950, the target 710 is clamped to 520.
        // The upper clamp runs first, so a map smaller than the panel ends at 0. State 2 is
        // entered only when panning is not locked.
        case 8: // '\b'
        {
            GameScreen.panFromX = GameScreen.scrollX2;
            GameScreen.panFromY = GameScreen.scrollY2;
            GameScreen.panToX = posX - Camera.halfWidth;
            GameScreen.panToY = posY - Camera.halfHeight;
            int mx = GameScreen.mapWidth - Engine.panelW;
            int my = GameScreen.mapHeight - Engine.panelH;
            if(GameScreen.panToX > mx)
                GameScreen.panToX = mx;
            if(GameScreen.panToY > my)
                GameScreen.panToY = my;
            if(GameScreen.panToX < 0)
                GameScreen.panToX = 0;
            if(GameScreen.panToY < 0)
                GameScreen.panToY = 0;
            GameScreen.panDeltaX = GameScreen.panToX - GameScreen.panFromX;
            GameScreen.panDeltaY = GameScreen.panToY - GameScreen.panFromY;
            GameScreen.panTimer = 0;
            if(!GameScreen.panLocked)
                GameScreen.setState(2);
            break;
        }

        // Removes the piece with id removeId from the piece list when it exists.
        case 29: // ')'
            Actor target = GameScreen.findById(GameScreen.pieceList, removeId);
            if(target != null)
                GameScreen.pieceList.removeElement(target);
            markInteracted();
            break;

        // Places pieces again: the first piece placed picks a random slot through snapToSlot, and
        // every later one is stacked at that same point. Animated pieces without a static frame
        // are handled only with showMode 1, which also restarts their animation; other pieces are
        // handled with showMode 2, which also draws them.
        case 25: // '\031'
        {
            GameScreen.piecesReset = true;
            GameScreen.resetTimer = 0;
            GameScreen.resetFlag = false;
            int anchorX = -1;
            int anchorY = -1;
            for(int i = 0; i < GameScreen.pieceList.size(); i++)
            {
                Actor cardActor = (Actor)GameScreen.pieceList.elementAt(i);
                // frameA 0 or more with a negative frameB marks an animated-only piece; continue
                // keeps it out of the showMode 2 branch whatever its showMode.
                if(cardActor.frameA >= 0 && cardActor.frameB < 0)
                {
                    if(cardActor.showMode == 1)
                    {
                        cardActor.clearDirty();
                        cardActor.linkSprite.setAnim(cardActor.frameA, -1);
                        if(anchorX == -1 && anchorY == -1)
                        {
                            cardActor.snapToSlot();
                            anchorX = cardActor.posX;
                            anchorY = cardActor.posY;
                        } else
                        {
                            cardActor.setPosition(anchorX, anchorY);
                        }
                    }
                    continue;
                }
                if(cardActor.showMode == 2)
                {
                    cardActor.clearDirty();
                    if(anchorX == -1 && anchorY == -1)
                    {
                        cardActor.snapToSlot();
                        anchorX = cardActor.posX;
                        anchorY = cardActor.posY;
                    } else
                    {
                        cardActor.setPosition(anchorX, anchorY);
                    }
                    cardActor.drawOverlay();
                }
            }

            // The view is centred on the anchor once when a recenter is pending.
            if(GameScreen.recenterPending)
            {
                GameScreen.recenterPending = false;
                GameScreen.setViewPosition(anchorX - Camera.screenWidth / 2, anchorY - Camera.screenHeight / 2);
            }
            markInteracted();
            break;
        }

        // Hands this actor to setViewFocus and enters state 8.
        case 26: // '\032'
            GameScreen.setViewFocus(this);
            GameScreen.setState(8);
            break;

        // Centres the view on the actor at once, without the pan of type 8.
        case 28: // '\034'
            GameScreen.setViewPosition(posX - Camera.halfWidth, posY - Camera.halfHeight);
            markInteracted();
            break;

        case 53: // '5'
        {
            GameScreen.resetBoard();
            markInteracted();
            break;
        }
        // Shows overlay state 8 and sets the reset flag with a fresh timer.
        case 58: // ':'
            GameScreen.overlayState = 8;
            GameScreen.resetFlag = true;
            GameScreen.resetTimer = 0;
            markInteracted();
            break;

        // Only marks the interaction, with no other effect.
        case 59: // ';'
            markInteracted();
            break;

        default:
            break;
        }
    }

    public int getState()
    {
        return state;
    }

    /**
     * Sets up the jumping character: sheet 13 at the screen position, motion state 0 and the
     * posArr that updateMovement writes.
     */
    public void initKind0()
    {
        setHidden(false);
        sprites = new Sprite[1];
        sprites[0] = new Sprite();
        sprites[0].setSheet(GameScreen.packs[13]);
        sprites[0].setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
        sprites[0].setAnim(0, -1);
        setMotion(0);
        posArr = (new int[] {
            0, 0
        });
    }

    /**
     * Same sheet as kind 0 but animation 10, without a motion state or posArr.
     */
    public void initKind1()
    {
        setHidden(false);
        sprites = new Sprite[1];
        sprites[0] = new Sprite();
        sprites[0].setSheet(GameScreen.packs[13]);
        sprites[0].setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
        sprites[0].setAnim(10, -1);
    }

    /**
     * A static-frame kind that stays active only when frameB is a frame of its sheet, with the
     * size taken from that frame.
     */
    public void initKind2()
    {
        useStaticFrame = true;
        if(hasAltFrame())
        {
            frameWidth = GameScreen.packs[sheetIdx].cellW(frameB);
            frameHeight = GameScreen.packs[sheetIdx].cellX(frameB);
            setActive(true);
        } else
        {
            setActive(false);
        }
    }

    /**
     * Animated kinds use sheet 31 with the size of its cell 4; without frameA, a set frameB makes
     * it a static frame, and with neither the active flag is left unchanged.
     */
    public void initKind3()
    {
        if(frameA != -1)
        {
            setActive(true);
            useStaticFrame = false;
            effectFinished = false;
            sprites = new Sprite[1];
            sprites[0] = new Sprite();
            sprites[0].setSheet(GameScreen.packs[31]);
            sprites[0].setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
            sprites[0].setAnim(frameA, -1);
            frameWidth = GameScreen.packs[31].cellW(4);
            frameHeight = GameScreen.packs[31].cellX(4);
        } else
        if(frameB != -1)
        {
            useStaticFrame = true;
            setActive(true);
        }
    }

    public void initKind4()
    {
    }

    /**
     * Resets the slide position; an animated kind uses sheet 31 for the sprite but takes its size
     * from cell 3 of the sheet at sheetIdx.
     */
    public void initKind5()
    {
        slideX = 0;
        slideY = 0;
        if(frameA != -1)
        {
            sprites = new Sprite[1];
            sprites[0] = new Sprite();
            sprites[0].setSheet(GameScreen.packs[31]);
            sprites[0].setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
            sprites[0].setAnim(frameA, -1);
            frameWidth = GameScreen.packs[sheetIdx].cellW(3);
            frameHeight = GameScreen.packs[sheetIdx].cellX(3);
            setActive(true);
        } else
        if(frameB != -1)
        {
            useStaticFrame = true;
            frameWidth = GameScreen.packs[sheetIdx].cellW(frameB);
            frameHeight = GameScreen.packs[sheetIdx].cellX(frameB);
            setActive(true);
        }
    }

    /**
     * Same setup as initKind2.
     */
    public void initKind8()
    {
        useStaticFrame = true;
        if(hasAltFrame())
        {
            frameWidth = GameScreen.packs[sheetIdx].cellW(frameB);
            frameHeight = GameScreen.packs[sheetIdx].cellX(frameB);
            setActive(true);
        } else
        {
            setActive(false);
        }
    }

    public boolean hasAltFrame()
    {
        return hasFrame(sheetIdx, frameB);
    }

    /**
     * While active, a slide position with a zero component keeps each sprite at the world position
     * in screen space. Otherwise the slide moves a fifth of the remaining distance to
     * (borderTileA, borderTileB) per call: from 100 toward 200 it steps 20, 16, 12, 10 and so on,
     * and once a step would round to 0 it jumps to the end and deactivates.
     */
    public void updateMoving()
    {
        if(sprites != null)
            for(int j = 0; j < sprites.length; j++)
            {
                if(active)
                {
                    if(slideX == 0 || slideY == 0)
                    {
                        if(sprites[j] != null)
                            sprites[j].setPosition(posX - GameScreen.scrollX2, posY - GameScreen.scrollY2);
                    } else
                    if(slideX == GameScreen.borderTileA && slideY == GameScreen.borderTileB)
                    {
                        active = false;
                    } else
                    {
                        // Either axis reaching its final step clears active, which stops both axes
                        // on later calls.
                        int x = (GameScreen.borderTileA - slideX) / 5;
                        int y = (GameScreen.borderTileB - slideY) / 5;
                        if(x == 0)
                        {
                            x = GameScreen.borderTileA - slideX;
                            active = false;
                        }
                        if(y == 0)
                        {
                            y = GameScreen.borderTileB - slideY;
                            active = false;
                        }
                        slideX += x;
                        slideY += y;
                        sprites[j].setPosition(slideX, slideY);
                    }
                }
            }

    }

    /**
     * Animated sprites are drawn only while active; without sprites, the static frameB is drawn in
     * screen space when it exists.
     */
    public void drawSprites()
    {
        if(sprites != null)
        {
            for(int j = 0; j < sprites.length; j++)
                if(sprites[j] != null && active)
                    sprites[j].renderNow();

        } else
        if(useStaticFrame && active && hasAltFrame())
            GameScreen.packs[sheetIdx].draw(Engine.paletteId, frameB, posX - GameScreen.scrollX2, posY - GameScreen.scrollY2, flipMode, 0, 0);
    }

    /**
     * Unflipped world box of frameB in the shared tileRows, or null without a sheet or static
     * frame.
     */
    public int[] getBounds()
    {
        if(sheetIdx < 0 || frameB < 0)
        {
            return null;
        } else
        {
            GameScreen.tileRows[0] = GameScreen.packs[sheetIdx].cellY(frameB) + posX;
            GameScreen.tileRows[1] = GameScreen.packs[sheetIdx].cellH(frameB) + posY;
            GameScreen.tileRows[2] = GameScreen.tileRows[0] + GameScreen.packs[sheetIdx].cellW(frameB);
            GameScreen.tileRows[3] = GameScreen.tileRows[1] + GameScreen.packs[sheetIdx].cellX(frameB);
            return GameScreen.tileRows;
        }
    }

    public void clearDirty()
    {
        dirty = false;
    }

    /**
     * In clip mode 1 the cached box, mirrored when flipMode is 1, is tested against each screen
     * edge widened by the margins. A box straddling an edge is drawn every call with clipState 1;
     * one that does not is drawn once, moving clipState from 2 to 3, and then skipped until it
     * straddles again. In other clip modes it is drawn only when computeDrawBox reports it on
     * screen. Frames listed by isAlwaysDrawn skip the test.
     */
    public void updateDraw()
    {
        if(GameScreen.clipMode == 1 && !GameScreen.isAlwaysDrawn(GameScreen.worldIndex, frameB))
        {
            int left = boxX + posX;
            int top = boxY + posY;
            int right = boxW + left;
            int bottom = boxH + top;
            if(flipMode == 1)
            {
                left = -(boxW + boxX) + posX;
                right = boxW + left;
            }
            int marginX = GameScreen.marginX;
            int marginY = GameScreen.marginY;
            // Each clause is one edge: the right edge at scrollX2 + dragOriginX, the left at
            // scrollX2 + screenWidth - dragOriginX, and the same for bottom and top with the y
            // values.
            if(left <= GameScreen.scrollX2 + GameScreen.dragOriginX && right + marginX >= GameScreen.scrollX2 + GameScreen.dragOriginX
                    || left - marginX <= GameScreen.scrollX2 - (GameScreen.dragOriginX - Camera.screenWidth) && right >= GameScreen.scrollX2 - (GameScreen.dragOriginX - Camera.screenWidth)
                    || top <= GameScreen.scrollY2 + GameScreen.dragOriginY && bottom + marginY >= GameScreen.scrollY2 + GameScreen.dragOriginY
                    || top - marginY <= GameScreen.scrollY2 - (GameScreen.dragOriginY - Camera.screenHeight) && bottom >= GameScreen.scrollY2 - (GameScreen.dragOriginY - Camera.screenHeight))
            {
                clipState = 1;
            } else
            {
                if(clipState == 3)
                    return;
                if(clipState != 2)
                    clipState = 2;
            }
        } else
        if(!GameScreen.isAlwaysDrawn(GameScreen.worldIndex, frameB) && !computeDrawBox())
        {
            return;
        }
        // A dirty actor is drawn only when highlightMode is 1.
        if(dirty && highlightMode != 1)
            return;
        boolean validSheet;
        if(sheetIdx < GameScreen.packs.length)
        {
            validSheet = GameScreen.packs[sheetIdx] != null;
        } else
        {
            validSheet = false;
        }
        if(validSheet)
        {
            // The sheet's palette state is saved and restored around the draw, so a per-actor
            // palette does not leak into later draws.
            int oldPal = GameScreen.packs[sheetIdx].paletteState();
            if(palette >= 0)
                GameScreen.packs[sheetIdx].setPalette(palette);
            if(frameB >= 0)
                Sprite.drawFrame(0, GameScreen.packs[sheetIdx], frameB, posX, posY, flipMode);
            GameScreen.packs[sheetIdx].setPalette(oldPal);
            if(clipState == 2)
                clipState = 3;
        }
    }

    /**
     * Draws only the highlight, frame 25 of pack 44, for a dirty actor with highlightMode 1 that
     * computeDrawBox finds on screen.
     */
    public void drawExtra()
    {
        if(dirty && highlightMode != 1)
            return;
        boolean validSheet;
        if(sheetIdx < GameScreen.packs.length)
            validSheet = GameScreen.packs[sheetIdx] != null;
        else
            validSheet = false;
        if(validSheet)
        {
            int oldPal = GameScreen.packs[sheetIdx].paletteState();
            if(palette >= 0)
                GameScreen.packs[sheetIdx].setPalette(palette);
            if(computeDrawBox() && dirty && highlightMode == 1)
                Sprite.drawFrame(0, GameScreen.packs[44], 25, posX, posY, 0);
            GameScreen.packs[sheetIdx].setPalette(oldPal);
        }
    }

    /**
     * Tests the box first and passes true to drawFrame, drawing frameB and then the highlight over
     * it for dirty highlighted actors.
     */
    public void drawOverlay()
    {
        if(dirty && highlightMode != 1)
            return;
        boolean validSheet;
        if(sheetIdx < GameScreen.packs.length)
            validSheet = GameScreen.packs[sheetIdx] != null;
        else
            validSheet = false;
        if(validSheet)
        {
            int oldPal = GameScreen.packs[sheetIdx].paletteState();
            if(palette >= 0)
                GameScreen.packs[sheetIdx].setPalette(palette);
            if(computeDrawBox())
            {
                if(frameB >= 0)
                    Sprite.drawFrame(0, GameScreen.packs[sheetIdx], frameB, posX, posY, flipMode, true);
                if(dirty && highlightMode == 1)
                    Sprite.drawFrame(0, GameScreen.packs[44], 25, posX, posY, flipMode, true);
            }
            GameScreen.packs[sheetIdx].setPalette(oldPal);
        }
    }

    /**
     * Draws the link sprite when animated, else frameB in screen space, when on screen and not
     * dirty; sheetIdx must name a loaded sheet.
     */
    public void drawAlt()
    {
        if(dirty)
            return;
        int oldPal = GameScreen.packs[sheetIdx].paletteState();
        if(palette >= 0)
            GameScreen.packs[sheetIdx].setPalette(palette);
        if(computeDrawBox())
            if(frameA >= 0 && linkSprite != null)
                linkSprite.renderNow();
            else
                GameScreen.packs[sheetIdx].draw(Engine.paletteId, frameB, posX - GameScreen.scrollX2, posY - GameScreen.scrollY2, flipMode, 0, 0);
        GameScreen.packs[sheetIdx].setPalette(oldPal);
    }

    /**
     * Draws frameA remapped by the link sprite's current lookupFlags, so the link sprite must
     * exist.
     */
    public void drawPaired()
    {
        if(dirty)
            return;
        int oldPal = GameScreen.packs[sheetIdx].paletteState();
        if(palette >= 0)
            GameScreen.packs[sheetIdx].setPalette(palette);
        if(computeDrawBox())
        {
            int im = linkSprite.lookupFlags();
            int newFrame = GameScreen.packs[sheetIdx].remapFrame(frameA, im);
            Sprite.drawFrame(0, GameScreen.packs[sheetIdx], newFrame, posX, posY, flipMode, true);
        }
        GameScreen.packs[sheetIdx].setPalette(oldPal);
    }

    /**
     * Draws at the raw position with no scroll subtracted, unlike drawRawCam, which draws in
     * screen space. Only actors with showMode above 0 are drawn.
     */
    public void drawRaw()
    {
        if(showMode <= 0)
            return;
        int oldPal = GameScreen.packs[sheetIdx].paletteState();
        if(palette >= 0)
            GameScreen.packs[sheetIdx].setPalette(palette);
        if(frameA >= 0 && linkSprite != null)
            linkSprite.renderNow();
        else
            GameScreen.packs[sheetIdx].draw(Engine.paletteId, frameB, posX, posY, flipMode, 0, 0);
        GameScreen.packs[sheetIdx].setPalette(oldPal);
    }

    public void drawRawCam()
    {
        if(showMode <= 0)
            return;
        int oldPal = GameScreen.packs[sheetIdx].paletteState();
        if(palette >= 0)
            GameScreen.packs[sheetIdx].setPalette(palette);
        if(frameA >= 0 && linkSprite != null)
            linkSprite.renderNow();
        else
            GameScreen.packs[sheetIdx].draw(Engine.paletteId, frameB, posX - GameScreen.scrollX2, posY - GameScreen.scrollY2, flipMode, 0, 0);
        GameScreen.packs[sheetIdx].setPalette(oldPal);
    }

    /**
     * Animated actors use their link sprite's box and static ones the box cached by loadData, both
     * mirrored by flipMode; the box is kept in GameScreen.lastBounds and tested with isOnScreen.
     */
    public boolean computeDrawBox()
    {
        if(frameA >= 0)
            GameScreen.lastBounds = getBoxFor(linkSprite, flipMode);
        else
            GameScreen.lastBounds = computeBounds(GameScreen.packs[sheetIdx], frameB, flipMode);
        return isOnScreen(GameScreen.lastBounds);
    }

    /**
     * Up to four tries draw Engine.randomRange(0, loop) with loop falling 4, 3, 2, 1; results 1 to
     * 3 pick that spawn slot and any other keeps the previous id. It stops at the first id of 1 or
     * more. A found slot gives its position, layer and flip, and recordType 31 then replaces the
     * position and layer with the parent card's plus the parent offset.
     */
    public void snapToSlot()
    {
        int id = -1;
        int loop = 4;
        do
        {
            switch(Engine.randomRange(0, loop))
            {
            case 1: // '\001'
                id = spawnSlot1;
                break;

            case 2: // '\002'
                id = spawnSlot2;
                break;

            case 3: // '\003'
                id = spawnSlot3;
                break;
            }
            loop--;
        } while(id < 1 && loop > 0);
        Actor slot = GameScreen.findById(GameScreen.slotList, id);
        if(slot != null)
        {
            posX = slot.posX;
            posY = slot.posY;
            layer = slot.layer;
            flipMode = slot.flipMode;
        }
        if(recordType == 31)
        {
            Actor parent = GameScreen.findById(GameScreen.cardList, parentId);
            if(parent != null)
            {
                posX = parent.posX + parentOffsetX;
                posY = parent.posY + parentOffsetY;
                layer = parent.layer;
            }
        }
    }

    /**
     * Returns false in collision mode 0; otherwise tests the animated or cached box with isNear.
     */
    public boolean checkCollide()
    {
        boolean thit = false;
        if(GameScreen.collisionMode == 0)
            return false;
        if(frameA >= 0 && linkSprite != null)
        {
            int tbox[] = getBoxFor(linkSprite, flipMode);
            thit = isNear(tbox);
        } else
        {
            int tbox[] = computeBounds(GameScreen.packs[sheetIdx], frameB, flipMode);
            if(tbox != null)
                thit = isNear(tbox);
        }
        return thit;
    }

    /**
     * Makes the preview visible, creates a preview sprite only when frameA is set, and sets the
     * direction flags for the type.
     */
    public void setupPreview()
    {
        previewVisible = true;
        previewSprite = null;
        if(frameA != -1)
            previewSprite = new Sprite(GameScreen.packs[sheetIdx], posX, posY);
        setFlagsByType(type);
    }

    /**
     * Edge pairs per type, in moveBy terms: 1 gives -y and +y, 2 -x and +x, 3 -y and -x, 4 -y and
     * +x, 5 +y and -x, 6 +y and +x; type 13 uses its frame and other types get 0.
     */
    public int computeFlag()
    {
        int f = 0;
        switch(type)
        {
        case 1: // '\001'
            f |= 0x3000000;
            break;

        case 2: // '\002'
            f |= 0xc000000;
            break;

        case 3: // '\003'
            f |= 0x5000000;
            break;

        case 4: // '\004'
            f |= 0x9000000;
            break;

        case 5: // '\005'
            f |= 0x6000000;
            break;

        case 6: // '\006'
            f |= 0xa000000;
            break;

        case 13: // '\r'
            f |= flagFromFrame();
            break;
        }
        return f;
    }

    /**
     * Frames 7 to 14 map to one or two edges, so frame 12 gives -y and +x, and the result is
     * passed through GameScreen.resolveIndex; other frames give resolveIndex(0).
     */
    public int flagFromFrame()
    {
        int f = 0;
        switch(frameA)
        {
        case 7: // '\007'
            f |= 0x4000000;
            break;

        case 8: // '\b'
            f |= 0x6000000;
            break;

        case 9: // '\t'
            f |= 0x2000000;
            break;

        case 10: // '\n'
            f |= 0xa000000;
            break;

        case 11: // '\013'
            f |= 0x8000000;
            break;

        case 12: // '\f'
            f |= 0x9000000;
            break;

        case 13: // '\r'
            f |= 0x1000000;
            break;

        case 14: // '\016'
            f |= 0x5000000;
            break;
        }
        return GameScreen.resolveIndex(f);
    }

    public boolean isMovingKind()
    {
        return type >= 1 && type <= 7;
    }

    public boolean isKind8()
    {
        // True only for type 8.
        return type >= 8 && type <= 8;
    }

    public boolean isKind16()
    {
        return type == 16;
    }

    /**
     * Renders the preview sprite when visible and frameA is set.
     */
    public void releaseLink()
    {
        if(previewVisible && previewSprite != null && frameA != -1)
            previewSprite.renderNow();
    }

    /**
     * Draws the static frame only when visible and no preview sprite exists. On sheet 3, frames 55
     * and 56 are replaced by skin frames: frame 55 with skinIndex 1 becomes 55 + 2 + 43 = 100.
     */
    public void drawPreview()
    {
        if(!previewVisible || previewSprite != null)
            return;
        if(sheetIdx >= 0 && GameScreen.packs[sheetIdx] != null)
            if(sheetIdx == 3 && (frameB == 55 || frameB == 56) && GameScreen.skinIndex != 0)
                Sprite.drawFrame(0, GameScreen.packs[sheetIdx], (frameB + GameScreen.skinIndex * 2) + 43, posX, posY, flipMode);
            else
                Sprite.drawFrame(0, GameScreen.packs[sheetIdx], frameB, posX, posY, flipMode);
    }

    public void drawPreviewCam()
    {
        if(!previewVisible || previewSprite != null)
            return;
        if(sheetIdx >= 0 && GameScreen.packs[sheetIdx] != null)
            Sprite.drawFrame(0, GameScreen.packs[sheetIdx], frameB, posX, posY, flipMode, true);
    }

    /**
     * Draws the static frame at the raw position whenever there is no preview sprite, ignoring
     * previewVisible.
     */
    public void drawPreviewRaw()
    {
        if(previewSprite != null)
            return;
        if(sheetIdx >= 0 && GameScreen.packs[sheetIdx] != null)
        {
            GameScreen.packs[sheetIdx].draw(Engine.paletteId, frameB, posX, posY, flipMode, 0, 0);
        }
    }

    /**
     * iconType 0 draws frame 25 of pack 4 unless hidden. Otherwise types 1, 2 and 3 draw frame 25
     * as base, type 6 frame 0, type 4 frame 25 unless hidden, type 7 nothing, and a hidden type 4
     * or any other type its own frameB; type 3 then adds frame 28 for iconType 1 or 27 for 2 and
     * 3, and type 2 adds frame 30.
     */
    public void drawIconSet()
    {
        if(iconType != 0)
        {
            if(type != 1 && type != 2 && type != 3 && type != 6)
            {
                if(type == 4 && !iconHidden) {
                    Sprite.drawFrame(0, GameScreen.packs[4], 25, posX, posY, 0);
                }
                else
                if(type != 7) {
                    Sprite.drawFrame(0, GameScreen.packs[sheetIdx], frameB, posX, posY, flipMode);
                }
            } else
            if(type == 6)
            {
                Sprite.drawFrame(0, GameScreen.packs[4], 0, posX, posY, 0);
            } else
            {
                Sprite.drawFrame(0, GameScreen.packs[4], 25, posX, posY, 0);
            }
            if(type == 3)
            {
                switch(iconType)
                {
                case 1: // '\001'
                    Sprite.drawFrame(0, GameScreen.packs[4], 28, posX, posY, 0);
                    break;

                case 2: // '\002'
                    Sprite.drawFrame(0, GameScreen.packs[4], 27, posX, posY, 0);
                    break;

                case 3: // '\003'
                    Sprite.drawFrame(0, GameScreen.packs[4], 27, posX, posY, 0);
                    break;
                }
            } else
            if(type == 2)
                Sprite.drawFrame(0, GameScreen.packs[4], 30, posX, posY, 0);
        } else
        if(!iconHidden)
        {
            Sprite.drawFrame(0, GameScreen.packs[4], 25, posX, posY, 0);
        }
        if(highlighted && selected)
        {
        }
    }

    /**
     * Returns the stage after currentStage in the chain stageA to stageJ, -1 after stageJ, or
     * currentStage itself when it matches none. The first matching field wins, so a repeated id
     * resolves to its earliest place.
     */
    public int nextStage()
    {
        int at = currentStage;
        if(currentStage == stageA)
            at = stageB;
        else
        if(currentStage == stageB)
            at = stageC;
        else
        if(currentStage == stageC)
            at = stageD;
        else
        if(currentStage == stageD)
            at = stageE;
        else
        if(currentStage == stageE)
            at = stageF;
        else
        if(currentStage == stageF)
            at = stageG;
        else
        if(currentStage == stageG)
            at = stageH;
        else
        if(currentStage == stageH)
            at = stageI;
        else
        if(currentStage == stageI)
            at = stageJ;
        else
        if(currentStage == stageJ)
            at = -1;
        return at;
    }

    /**
     * Counts partsTimer up by frameDelta until stageK seconds, clamped there, so with stageK 10 it
     * stops at 10000. It holds while paused, while the overlay state is 1, 3 or 5, or while
     * findFirst(pieceList, 3) returns a piece.
     */
    public void tickFlag()
    {
        Actor flag = GameScreen.findFirst(GameScreen.pieceList, 3);
        if(!paused && GameScreen.overlayState != 1 && GameScreen.overlayState != 3 && GameScreen.overlayState != 5 && flag == null)
            if(partsTimer < stageK * 1000)
            {
                partsTimer += Engine.frameDelta;
                if(partsTimer > stageK * 1000)
                    partsTimer = stageK * 1000;
            }
    }

    /**
     * Same reset as readRecordL without rereading the ids: empty slots start as hit, and all other
     * progress clears.
     */
    public void resetHits()
    {
        targetHit1 = false;
        targetHit2 = false;
        targetHit3 = false;
        targetHit4 = false;
        targetHit5 = false;
        targetHit6 = false;
        targetHit7 = false;
        targetHit8 = false;
        targetHit9 = false;
        targetHit10 = false;
        goalAReached = false;
        goalAShown = false;
        goalBReached = false;
        goalBShown = false;
        cleared = false;
        timedOut = false;
        elapsedTime = 0;
        if(targetId1 <= 0)
            targetHit1 = true;
        if(targetId2 <= 0)
            targetHit2 = true;
        if(targetId3 <= 0)
            targetHit3 = true;
        if(targetId4 <= 0)
            targetHit4 = true;
        if(targetId5 <= 0)
            targetHit5 = true;
        if(targetId6 <= 0)
            targetHit6 = true;
        if(targetId7 <= 0)
            targetHit7 = true;
        if(targetId8 <= 0)
            targetHit8 = true;
        if(targetId9 <= 0)
            targetHit9 = true;
        if(targetId10 <= 0)
            targetHit10 = true;
    }

    /**
     * Returns the edge on which b sits 30 pixels away, within less than 10 on each axis, testing
     * -y, +y, -x, +x in order. With this actor at (100, 100) and b at (95, 72), the -y point (100,
     * 70) is close, giving 0x1000000. Only b of types 1 to 7 counts.
     */
    public int spatialFlag(Actor b)
    {
        int flag = 0;
        if(b == null || !b.isMovingKind())
            return 0;
        if(near4(posX, posY - 30, b.posX, b.posY))
            flag = 0x1000000;
        else
        if(near4(posX, posY + 30, b.posX, b.posY))
            flag = 0x2000000;
        else
        if(near4(posX - 30, posY, b.posX, b.posY))
            flag = 0x4000000;
        else
        if(near4(posX + 30, posY, b.posX, b.posY))
            flag = 0x8000000;
        return flag;
    }

    /**
     * Reads a record with two folder parameters.
     */
    public void readRecordM(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        folderParam = rec[4];
        folderParam2 = rec[5];
    }

    /**
     * Strictly closer than 10 on both axes.
     */
    public boolean near4(int x1, int y1, int x2, int y2)
    {
        return Math.abs(x1 - x2) < 10 && Math.abs(y1 - y2) < 10;
    }

    /**
     * Latches effectFinished for type 4 once sprites[0] finishes.
     */
    public void markSat()
    {
        if(type == 4 && !effectFinished && sprites[0].isFinished())
            effectFinished = true;
    }

    /**
     * Walks the route and back. The step along the longer axis is the integer square root of 4 ×
     * (ax² + ay²) / major², and the other axis is derived from progress so the actor stays on the
     * line. From (0, 0) to (100, 50): 4 × 12500 / 10000 = 5, sqrt gives 2, so x grows by 2 and y =
     * x × 50 / 100. Start and end must differ, since the major length divides.
     */
    public void moveTowardTarget()
    {
        int sx;
        int sy;
        int ex;
        int ey;
        if(routeReversed)
        {
            sx = routeEndX;
            sy = routeEndY;
            ex = routeStartX;
            ey = routeStartY;
        } else
        {
            sx = routeStartX;
            sy = routeStartY;
            ex = routeEndX;
            ey = routeEndY;
        }
        int dx = ex - sx;
        int dy = ey - sy;
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if(ax > ay)
        {
            int y = (int)Math.sqrt((4 * (ax * ax + ay * ay)) / (ax * ax));
            posX += (y * dx) / ax;
            int l = Math.abs(posX - sx);
            if(l >= ax)
            {
                posX = ex;
                posY = ey;
            } else
            {
                posY = sy + (l * dy) / ax;
            }
        } else
        {
            int y = (int)Math.sqrt((4 * (ax * ax + ay * ay)) / (ay * ay));
            posY += (y * dy) / ay;
            int l = Math.abs(posY - sy);
            if(l >= ay)
            {
                posX = ex;
                posY = ey;
            } else
            {
                posX = sx + (l * dx) / ay;
            }
        }
        // Landing exactly on the end reverses the route for the next call.
        if(posX == ex && posY == ey)
            routeReversed = !routeReversed;
    }

    /**
     * True when posX minus the scroll is at most dragOriginX + frameWidth and posX + 2 ×
     * frameWidth reaches scrollX2.
     */
    public boolean inView()
    {
        return posX - GameScreen.scrollX2 <= GameScreen.dragOriginX + frameWidth && posX + frameWidth * 2 >= GameScreen.scrollX2;
    }

    /**
     * Sets up the timed animation on sheet 75 with no animation, region 0 and cleared timers;
     * counterB starts at 1200 and tickState adds delta to it while idle.
     */
    public void initSpecial()
    {
        sprites = new Sprite[1];
        sprites[0] = new Sprite();
        sprites[0].setSheet(GameScreen.packs[75]);
        sprites[0].setPosition(posX, posY);
        sprites[0].setAnim(-1, 1);
        setRegion(0);
        delayTimer = 0;
        waitTimer = 0;
        animVariant = 0;
        counterB = 1200;
    }

    public int getMode2()
    {
        return animVariant;
    }

    public boolean isBusy()
    {
        return state == 2;
    }

    /**
     * Enters region 4 with the action 2 animation; tickState returns to region 0 when it finishes.
     */
    public void beginWait()
    {
        waitTimer = 0;
        setRegion(4);
        sprites[0].setAnim(frameFor(2), 1);
    }

    public int getCounterB()
    {
        return counterB;
    }

    /**
     * sprites[0] must exist.
     */
    public int[] getBoundsScaled()
    {
        return computeFrameBox(sprites[0], scale);
    }

    public int getState2()
    {
        return state;
    }

    /**
     * Picks a random wait between GameScreen.waitMin and waitMax for region 2 of tickState.
     */
    public void rollTimer()
    {
        waitTimer = Engine.randomRange(GameScreen.waitMin, GameScreen.waitMax);
    }

    /**
     * With a scale other than 100, layer 13 is enabled and Engine.setLayerAlpha receives the scale
     * before drawing, and the layer is disabled after.
     */
    public void draw2()
    {
        if(scale != 100)
        {
            Engine.enableLayer(13, false);
            Engine.setLayerAlpha(13, 1, scale);
        }
        if(sprites != null)
        {
            for(int j = 0; j < sprites.length; j++)
                if(sprites[j] != null)
                    sprites[j].renderNow();

        } else
        if(sheetIdx >= 0 && GameScreen.packs[sheetIdx] != null &&
                frameB >= 0)
            GameScreen.packs[sheetIdx].draw(Engine.paletteId, frameB, posX, posY, 0, 0, 0);
        if(scale != 100)
            Engine.disableLayer(13, false);
    }

    /**
     * True once both coordinates equal the path's destination.
     */
    public boolean atTarget()
    {
        return targetY == destY && targetX == destX;
    }

    /**
     * True when targetX is at most mapData[6][7][2] - 55.
     */
    public boolean isLeft()
    {
        int mapL = GameScreen.mapData[6][7][2] - 55;
        return targetX <= mapL;
    }

    /**
     * Advances the path by frameDelta until both coordinates reach the destination. Each axis
     * moves rate × elapsed / 1000 from its origin, and once that exceeds the axis distance the
     * coordinate snaps to the destination. Here ax holds the y progress and ay the x progress.
     */
    public void stepMove()
    {
        if(targetY != destY || targetX != destX)
        {
            pathElapsed += Engine.frameDelta;
            int ax = (pathElapsed * Math.abs(pathRateY)) / 1000;
            int ay = (pathElapsed * Math.abs(pathRateX)) / 1000;
            if(ax > pathDistY)
            {
                ax = pathDistY;
                targetY = destY;
            }
            if(ay > pathDistX)
            {
                ay = pathDistX;
                targetX = destX;
            }
            if(targetY != destY)
                targetY = originY - ax;
            if(targetX != destX)
                targetX = originX - ay;
        }
    }

    public void setPositionFull(int x, int y, int type, int scale)
    {
        posX = x;
        posY = y;
        this.type = type;
        this.scale = scale;
    }

    /**
     * Reads a rule record by rec[0]: 3 for time, 4 for hit count, 5 for position, 6 and 56 for a
     * watched card or timer, 27 for a watched suite. ruleDone is cleared whatever the type, so a
     * reread rule is evaluated again.
     */
    public void dispatch(short rec[])
    {
        switch(rec[0])
        {
        case 3: // '\003'
            readRecordF(rec);
            break;

        case 4: // '\004'
            readRecordN(rec);
            break;

        case 5: // '\005'
            readRecordO(rec);
            break;

        case 6: // '\006'
        case 56: // '8'
            readRecordP(rec);
            break;

        case 27: // '\033'
            readRecordQ(rec);
            break;
        }
        ruleDone = false;
    }

    /**
     * True when b's point 15 right and 15 below its position lies in this actor's 30 by 30 square,
     * edges included.
     */
    public boolean overlaps(Actor b)
    {
        if(b != null)
        {
            return inRect(b.posX + 15, b.posY + 15, posX, posY, 30, 30);
        } else
        {
            return false;
        }
    }

    /**
     * Gives the event its source actor; an event of type 29 fires at once and any other is queued.
     * handledCount rises and the rule finishes even when the event is missing.
     */
    public void pushEvent(Actor b)
    {
        Actor eventAction = GameScreen.findById(GameScreen.eventList, eventId);
        if(eventAction != null)
        {
            eventAction.sourceActor = b;
            if(eventAction.recordType != 29)
                GameScreen.pendingEvents.addElement(eventAction);
            else
                eventAction.trigger();
        }
        handledCount++;
        finishRule();
    }

    /**
     * Rule record for type 3: requiredTime in seconds and the event to fire.
     */
    public void readRecordF(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        ruleDelay = rec[4];
        ruleMode = rec[5];
        requiredTime = rec[6];
        eventId = rec[7];
    }

    /**
     * Rule record for type 4: the hit count to reach.
     */
    public void readRecordN(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        ruleDelay = rec[4];
        ruleMode = rec[5];
        requiredCount = rec[6];
        eventId = rec[7];
    }

    /**
     * Rule record for type 5, which needs only the event id.
     */
    public void readRecordO(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        ruleDelay = rec[4];
        ruleMode = rec[5];
        eventId = rec[6];
    }

    /**
     * Rule record for types 6 and 56: watchedId is the card id that type 6 watches.
     */
    public void readRecordP(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        ruleDelay = rec[4];
        ruleMode = rec[5];
        watchedId = rec[6];
        eventId = rec[7];
    }

    /**
     * Rule record for type 27: the suite id whose timeout fires the rule.
     */
    public void readRecordQ(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        watchedSuiteId = rec[4];
        ruleMode = rec[5];
        eventId = rec[6];
    }

    /**
     * Reads an event record by rec[0] and then clears triggered, interacted and the source actor
     * so the event can fire again; unlisted types read nothing but are still cleared. Types 47 and
     * 48 use the plain reader, and trigger has no case for either.
     */
    public void dispatchRecord(short rec[])
    {
        switch(rec[0])
        {
        case 7: // '\007'
            readRecordR(rec);
            break;

        case 8: // '\b'
        case 17: // '\021'
        case 28: // '\034'
            readRecordS(rec);
            break;

        case 9: // '\t'
            readRecordT(rec);
            break;

        case 11: // '\013'
            readRecordU(rec);
            break;

        case 18: // '\022'
            readRecordV(rec);
            break;

        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 34: // '"'
        case 35: // '#'
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
        case 48: // '0'
        case 58: // ':'
        case 59: // ';'
            readRecordX(rec);
            break;

        case 22: // '\026'
            readRecordW(rec);
            break;

        case 39: // '\''
            readRecordB(rec);
            break;

        case 29: // ')'
            readRecordA(rec);
            break;

        case 26: // '\032'
            readRecordZ(rec);
            break;

        case 49: // '1'
            readRecordC(rec);
            break;

        case 53: // '5'
        case 54: // '6'
            readRecordD(rec);
            break;

        case 57: // '9'
            readRecordE(rec);
            break;

        case 32: // ' '
        case 33: // '!'
            readRecordY(rec);
            break;

        default:
            break;
        }
        triggered = false;
        interacted = false;
        sourceActor = null;
    }

    /**
     * Event record for type 7: eventValue is what trigger hands to GameScreen.pendingEventValue.
     */
    public void readRecordR(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        eventValue = rec[4];
        eventValue2 = rec[5];
        linkedRuleId = rec[6];
        eventParam = rec[7];
    }

    /**
     * Event record for types 8, 17 and 28, which use only the position.
     */
    public void readRecordS(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public void setAnimOf(int slot, int animId, int speed)
    {
        sprites[slot].setAnim(animId, speed);
    }

    /**
     * Event record for type 9: effect sheet, animation, loop value, mode and layer used by
     * trigger.
     */
    public void readRecordT(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        effectSheet = rec[4];
        effectAnim = rec[5];
        effectLoop = rec[6];
        linkedRuleId = rec[7];
        effectMode = rec[8];
        effectLayer = rec[9];
    }

    /**
     * Event record for type 11: dialogId is the dialog opened by trigger, with a loop value in
     * rec[4].
     */
    public void readRecordU(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        effectLoop = rec[4];
        linkedRuleId = rec[5];
        dialogId = rec[6];
    }

    /**
     * Works on active actors only. A waiting type 41 actor whose triggerX lies in (scrollY, topY]
     * shows the marker sprite at the centre of markerRect and returns true; once triggerX is at or
     * below scrollY the actor starts moving, and type 41 switches to animation 1. Anything left of
     * the screen or below it is stopped and deactivated.
     */
    public boolean updateSpawn(int topY, int scrollY, int screenX)
    {
        boolean spawned = false;
        if(!active)
            return spawned;
        if(!moving)
        {
            if(type == 41 && triggerX <= topY && triggerX > scrollY)
            {
                GameScreen.markerSprite.setAnim(0, -1);
                GameScreen.markerSprite.setPosition(GameScreen.markerRect[0] + (GameScreen.markerRect[2] >> 1), GameScreen.markerRect[1] + (GameScreen.markerRect[3] >> 1));
                spawned = true;
            } else
            if(triggerX <= scrollY)
            {
                moving = true;
                if(type == 40)
                    spawned = false;
                else
                if(type == 41)
                {
                    frameA = 1;
                    sprites[0].setAnim(frameA, -1);
                }
            }
        }
        if(posX - GameScreen.scrollX2 < 0 || posY - GameScreen.scrollY2 > Camera.screenHeight)
        {
            moving = false;
            setActive(false);
        }
        // Moving actors speed up by one each call: type 41 drifts left by driftSpeed, so a speed
        // of 3 moves 3, 4, 5 and so on, while other types only count the speed up.
        if(moving)
        {
            if(type != 40)
            if(type == 41)
                posX -= driftSpeed;
            driftSpeed++;
        }
        // A type 40 actor stops once its bottom reaches the screen height.
        if(type == 40 && posY + frameHeight >= Camera.screenHeight)
            moving = false;
        return spawned;
    }

    /**
     * Event record for type 18: suiteId is the suite that trigger switches to.
     */
    public void readRecordV(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        suiteId = rec[4];
        linkedRuleId = rec[5];
    }

    /**
     * Event record for type 22: scriptValue becomes the overlay value.
     */
    public void readRecordW(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
        scriptValue = rec[5];
    }

    /**
     * Plain event record for the overlay, fade, reset, shuffle and marker types, reading only the
     * head.
     */
    public void readRecordX(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
    }

    /**
     * Event record for types 32 and 33: overlayMode picks the overlay state pair.
     */
    public void readRecordY(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        linkedRuleId = rec[4];
        overlayMode = rec[5];
    }

    /**
     * Event record for type 26 with six view parameters and two event values.
     */
    public void readRecordZ(short rec[])
    {
        recordType = rec[0];
        recordSub = rec[1];
        posX = rec[2];
        posY = rec[3];
        viewParam1 = rec[4];
        viewParam2 = rec[5];
        viewParam3 = rec[6];
        viewParam4 = rec[7];
        viewParam5 = rec[8];
        viewParam6 = rec[9];
        eventValue = rec[10];
        eventValue2 = rec[11];
        linkedRuleId = rec[12];
    }
}
