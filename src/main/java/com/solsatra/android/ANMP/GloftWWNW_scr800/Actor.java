/*
 * Holds, in one class, the data and behaviour for every kind of level object: placed sprites,
 * animated effects, path movers, a jumping character with gravity and speed boosts, an idle
 * character state machine, goal screens with up to ten required ids, level stage chains, watch
 * triggers and one-shot actions. Each load...Data method fills fields from a short[] record whose
 * slot 0 is the kind and slot 1 the id, and later calls branch on kind, type or state. Shared
 * results go through GameScreen statics: the bounds helpers all write into
 * GameScreen.boundsBuffer, triggers queue events on GameScreen.queue, and actions change the
 * camera, step mode and active screen. The static fields here (jump table, ground level, jump
 * index, pending speed) are shared by every Actor, so the jump and speed code works for one moving
 * character at a time.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

import java.util.Vector;

final class Actor
{

    /**
     * Leaves every field at its declared default (scale 100, layer 0, visible true, all ids 0), so
     * one of the load or setup methods must run before the actor is drawn or updated.
     */
    public Actor()
    {
    }

    /**
     * Builds an actor of category 15 whose type and frame are both -1; only spriteSetId and
     * animation come from the arguments. With frame at -1, hasValidFrame, getFrameRect and the
     * frame drawing paths stay off until a frame is assigned.
     */
    public Actor(int typeArg, int idArg, int spriteSetId, int animation, int frameArg)
    {
        category = 15;
        type = -1;
        this.spriteSetId = spriteSetId;
        this.animation = animation;
        frame = -1;
    }

    /**
     * Fills the identity, sprite and position fields directly, with no sprite objects created;
     * methods that use sprites[0] or sprite need a later setup or load call first.
     */
    public Actor(int category, int type, int spriteSetId, int animation, int frame, int posX, int posY)
    {
        this.category = category;
        this.type = type;
        this.spriteSetId = spriteSetId;
        this.animation = animation;
        this.frame = frame;
        this.posX = posX;
        this.posY = posY;
    }

    // Directions are bit flags: 0x1000000 up, 0x2000000 down, 0x4000000 left, 0x8000000 right.
    private void shiftPosition(int direction, int amount, boolean mapped)
    {
        // When mapped is true, the direction first goes through GameScreen.mapDirection. Any value
        // that is not exactly one of the four single bits, such as a combined pair or 0, falls to
        // default and leaves the position unchanged.
        switch(mapped ? GameScreen.mapDirection(direction) : direction)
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

        default:
            break;
        }
    }

    /**
     * Installs the apex table and ground line that updatePhysics reads for every actor, and clears
     * jumpIndex so the next jump call counts as a first jump. While rising, updatePhysics reads
     * jumpHeights[jumpIndex], so the table needs an entry for each jump index that jump can reach.
     */
    public static void setJumpTable(int[] jumpHeights, int groundLevel)
    {
        GameScreen.debugStep = 80;
        Actor.jumpHeights = jumpHeights;
        Actor.groundLevel = groundLevel;
        jumpIndex = -1;
    }

    /**
     * Computes the box of the target's current frame, scaled by percent and placed at this actor's
     * posX/posY, not the target's. The module and frame offsets come from the frame slot,
     * animOffsets[anim] + frame, and flag bits 1 and 2 mirror the module horizontally and
     * vertically.
     */
    private int[] getScaledBounds(Sprite target, int percent)
    {
        try
        {
            int anim = target.animation;
            int frameIndex = target.frame;
            // A sprite with no animation or no frame has no box; callers such as contains treat
            // null as no hit.
            if(anim == -1 || frameIndex == -1)
                return null;
            int frameSlot = target.spriteSet.animOffsets[anim] + frameIndex;
            int module = target.spriteSet.frameModules[frameSlot] & 0xff;
            byte flags = target.spriteSet.frameFlags[frameSlot];
            int moduleW = target.spriteSet.getWidth(module);
            int moduleH = target.spriteSet.getHeight(module);
            int offX = target.spriteSet.getOffsetX(module);
            int offY = target.spriteSet.getOffsetY(module);
            int frameOffX = target.spriteSet.getFrameOffsetX(frameSlot);
            int frameOffY = target.spriteSet.getFrameOffsetY(frameSlot);
            // Every term is scaled with integer division, which truncates toward zero: at 50
            // percent an offset of -15 becomes -7 and a width of 21 becomes 10.
            if(percent != 100)
            {
                offX = offX * percent / 100;
                offY = offY * percent / 100;
                moduleW = moduleW * percent / 100;
                moduleH = moduleH * percent / 100;
                frameOffX = frameOffX * percent / 100;
                frameOffY = frameOffY * percent / 100;
            }
            // With bit 1 set the module is mirrored about the origin. Example: offX -10, width 20,
            // percent 50 gives offX -5 and width 10, so left = 5 - 10 = -5; with frameOffX 0 and
            // posX 100 the box runs from 95 to 105.
            int left = (flags & 1) != 0 ? -offX - moduleW : offX;
            // The result lands in the shared GameScreen.boundsBuffer, so a caller must read or
            // copy it before any other bounds helper runs.
            GameScreen.boundsBuffer[0] = frameOffX + left + posX;
            int top = (flags & 2) != 0 ? -offY - moduleH : offY;
            GameScreen.boundsBuffer[1] = top + frameOffY + posY;
            GameScreen.boundsBuffer[2] = GameScreen.boundsBuffer[0] + moduleW;
            GameScreen.boundsBuffer[3] = GameScreen.boundsBuffer[1] + moduleH;
        }
        catch(Exception exception)
        {
            // On an exception only lastError is set; the buffer is still returned, holding
            // whatever the last successful call left in it.
            GameScreen.lastError = "draw1011:";
        }
        return GameScreen.boundsBuffer;
    }

    /**
     * Unscaled version of getScaledBounds with an extra mirror step. The frame flags are applied
     * first, then flip == 1 mirrors the box again about posX while leaving frameOffX unmirrored.
     */
    private int[] getSpriteBounds(Sprite target, int percent, int flip)
    {
        try
        {
            int anim = target.animation;
            int frameIndex = target.frame;
            if(anim == -1 || frameIndex == -1)
                return null;
            int frameSlot = target.spriteSet.animOffsets[anim] + frameIndex;
            int module = target.spriteSet.frameModules[frameSlot] & 0xff;
            byte flags = target.spriteSet.frameFlags[frameSlot];
            int moduleW = target.spriteSet.getWidth(module);
            int moduleH = target.spriteSet.getHeight(module);
            int offX = target.spriteSet.getOffsetX(module);
            int offY = target.spriteSet.getOffsetY(module);
            int frameOffX = target.spriteSet.getFrameOffsetX(frameSlot);
            int frameOffY = target.spriteSet.getFrameOffsetY(frameSlot);
            if((flags & 1) != 0)
                offX = -offX - moduleW;
            GameScreen.boundsBuffer[0] = offX + frameOffX + posX;
            int top = (flags & 2) != 0 ? -offY - moduleH : offY;
            GameScreen.boundsBuffer[1] = frameOffY + top + posY;
            GameScreen.boundsBuffer[2] = GameScreen.boundsBuffer[0] + moduleW;
            GameScreen.boundsBuffer[3] = GameScreen.boundsBuffer[1] + moduleH;
            // Example with offX -4, width 16, frameOffX 0, posX 100: the normal box spans 96 to
            // 112; the flipped box starts at -(16 - 4) + 100 = 88 and spans 88 to 104, the mirror
            // of the normal one.
            if(flip == 1)
            {
                GameScreen.boundsBuffer[0] = -(moduleW + offX) + frameOffX + posX;
                GameScreen.boundsBuffer[2] = GameScreen.boundsBuffer[0] + moduleW;
            }
        }
        catch(Exception exception)
        {
            GameScreen.lastError = "draw1011:";
        }
        return GameScreen.boundsBuffer;
    }

    /**
     * Box of a single frame of set, drawn at posX/posY, with flip == 1 mirroring it about posX. A
     * null set or a negative frame index returns null without touching the shared buffer.
     */
    private int[] getFrameBounds(SpriteSet set, int frameIndex, int flip)
    {
        int[] bounds;
        if(set != null && frameIndex >= 0)
        {
            try
            {
                int frameW = set.getWidth(frameIndex);
                int frameH = set.getHeight(frameIndex);
                int offX = set.getOffsetX(frameIndex);
                int offY = set.getOffsetY(frameIndex);
                GameScreen.boundsBuffer[0] = posX + offX;
                GameScreen.boundsBuffer[1] = offY + posY;
                GameScreen.boundsBuffer[2] = GameScreen.boundsBuffer[0] + frameW;
                GameScreen.boundsBuffer[3] = frameH + GameScreen.boundsBuffer[1];
                if(flip == 1)
                {
                    // Mirrors the span: an offset of -4 and a width of 16 at posX 100 gives
                    // 96..112 normally and 88..104 flipped.
                    GameScreen.boundsBuffer[0] = -(offX + frameW) + posX;
                    GameScreen.boundsBuffer[2] = frameW + GameScreen.boundsBuffer[0];
                }
            }
            catch(Exception exception)
            {
                GameScreen.lastError = "draw1011:";
            }
            bounds = GameScreen.boundsBuffer;
        } else
        {
            bounds = null;
        }
        return bounds;
    }

    /**
     * Called with the actor's type from activate and loadActiveData. For directional types it
     * builds directionMask with the type bit in the low bits and an opening pair in bits 24 to 27;
     * for type 11 on sprite set 3 it may shift the frame by a random even step.
     */
    private void initDirection(int value)
    {
        if(value > 0 && value <= 7 || value >= 13 && value <= 14)
        {
            // Type 1..7 sets bit 0..6 and type 13..14 sets bit 12..13, e.g. type 3 gives 0x4; the
            // mask that follows only clears bits 24 to 27, which are empty at this point.
            this.directionMask = 1 << value - 1;
            // the low bits keep the kind, the high nibble holds the blocked directions
            this.directionMask &= 0xf0ffffff;
            int mask = this.directionMask;
            int blocked = 0;
            // Each case stores two of the direction bits from shiftPosition: type 1 up and down, 2
            // left and right, 3 up and left, 4 up and right, 5 down and left, 6 down and right.
            // getBlockedDirections and placeNextTo read this pair later.
            switch(type)
            {
            case 1:
                blocked = 50331648;
                break;

            case 2:
                blocked = 201326592;
                break;

            case 3:
                blocked = 83886080;
                break;

            case 4:
                blocked = 150994944;
                break;

            case 5:
                blocked = 100663296;
                break;

            case 6:
                blocked = 167772160;
                break;

            case 13:
                // Type 13 takes its pair from the current animation through getAnimationDirection,
                // so the animation must already be set when activate runs.
                blocked = getAnimationDirection() | 0;
                break;

            default:
                break;
            }
            this.directionMask = mask | blocked;
        } else
        if(value == 11 && spriteSetId == 3 && (frame == 98 || frame == 99))
        {
            // The offset is an even step from GameScreen.nextRandom: if it returns 7 the offset is
            // 14 and frame 98 becomes 112; if it returns 13 the sum 124 fails the check and the
            // frame stays put.
            int offset = GameScreen.nextRandom() << 1;
            if(frame + offset < 124)
                frame = offset + frame;
        }
    }

    /**
     * Gets the actor's world box from the animated sprite or the static frame and stores it in
     * GameScreen.visibleBounds, which then refers to the shared bounds buffer. The actor counts as
     * visible when the box meets the camera window.
     */
    private boolean isOnScreen()
    {
        if(animation >= 0)
            GameScreen.visibleBounds = getUnscaledBounds(sprite, transform);
        else
            GameScreen.visibleBounds = getFrameBounds(GameScreen.sprites[spriteSetId], frame, transform);
        int[] bounds = GameScreen.visibleBounds;
        if(bounds == null)
            return false;
        // The window reaches right to cameraX + cameraWidth and left to cameraX - (cameraWidth -
        // screenWidth), and likewise vertically. Example: cameraX 200, cameraWidth 520,
        // screenWidth 480 accepts boxes with left ≤ 720 and right ≥ 160.
        if(bounds[0] > GameScreen.cameraX + GameScreen.cameraWidth)
            return false;
        if(bounds[1] > GameScreen.cameraY + GameScreen.cameraHeight)
            return false;
        if(bounds[2] < GameScreen.cameraX - (GameScreen.cameraWidth - RenderTables.screenWidth))
            return false;
        return bounds[3] >= GameScreen.cameraY - (GameScreen.cameraHeight - RenderTables.screenHeight);
    }

    /**
     * Returns a goal screen to its freshly loaded state, the same steps loadGoalData ends with;
     * trigger case 49 uses it to restart stages.
     */
    private void resetProgress()
    {
        found1 = false;
        found2 = false;
        found3 = false;
        found4 = false;
        found5 = false;
        found6 = false;
        found7 = false;
        found8 = false;
        found9 = false;
        found10 = false;
        goalAReached = false;
        goalFlagC = false;
        goalBReached = false;
        goalFlagD = false;
        finished = false;
        failed = false;
        elapsedTime = 0;
        // Slots whose required id is 0 or negative are unused, so they start as found; otherwise
        // checkFinished could never see all ten flags true.
        if(requiredId1 <= 0)
            found1 = true;
        if(requiredId2 <= 0)
            found2 = true;
        if(requiredId3 <= 0)
            found3 = true;
        if(requiredId4 <= 0)
            found4 = true;
        if(requiredId5 <= 0)
            found5 = true;
        if(requiredId6 <= 0)
            found6 = true;
        if(requiredId7 <= 0)
            found7 = true;
        if(requiredId8 <= 0)
            found8 = true;
        if(requiredId9 <= 0)
            found9 = true;
        if(requiredId10 <= 0)
            found10 = true;
    }

    /**
     * Looks up the hazard with eventId and appends it to GameScreen.queue. done is set even when
     * no hazard matches, so with repeatMode 1 the trigger stops after its first firing either way.
     */
    private void fireEvent()
    {
        Actor event = GameScreen.findById(GameScreen.hazards, eventId);
        if(event != null)
            GameScreen.queue.addElement(event);
        done = true;
    }

    /**
     * Prepares effect types 5, 6 and 7. An animated effect gets one sprite from sprite set 31
     * placed at camera-relative coordinates, but its width and height come from module 3 of the
     * actor's own set; a frame-only effect is drawn directly. If both animation and frame are -1,
     * enabled and sprites are left as they were.
     */
    private void setupEffect()
    {
        GameScreen.debugStep = 90;
        // Zero screen coordinates make updateEffectPosition keep the sprite tied to the world
        // position instead of gliding it toward the target.
        screenX = 0;
        screenY = 0;
        if(animation != -1)
        {
            sprites = new Sprite[1];
            sprites[0] = new Sprite();
            sprites[0].setSprSet(GameScreen.sprites[31]);
            sprites[0].posX = posX - GameScreen.cameraX;
            sprites[0].posY = posY - GameScreen.cameraY;
            sprites[0].setFrame(animation, -1);
            width = GameScreen.sprites[spriteSetId].getWidth(3);
            height = GameScreen.sprites[spriteSetId].getHeight(3);
            enabled = true;
        } else
        if(frame != -1)
        {
            useFrame = true;
            width = GameScreen.sprites[spriteSetId].getWidth(frame);
            height = GameScreen.sprites[spriteSetId].getHeight(frame);
            enabled = true;
        }
    }

    /**
     * True only when the sprite set exists and frame lies in 0..getFrameCount()-1; drawEffect and
     * effect types 2 and 8 depend on it.
     */
    private boolean hasValidFrame()
    {
        int setIndex = spriteSetId;
        int frameIndex = this.frame;
        return setIndex >= 0 && GameScreen.sprites[setIndex] != null && frameIndex >= 0 && frameIndex < GameScreen.sprites[setIndex].getFrameCount();
    }

    /**
     * The pointer is in screen coordinates, so the camera position is added to compare it with a
     * world box; all four edges count as inside.
     */
    private static boolean containsPointer(int bounds[])
    {
        int pointerX = GameCore.pointerX;
        int pointerY = GameCore.pointerY;
        return bounds[0] <= GameScreen.cameraX + pointerX && bounds[2] >= pointerX + GameScreen.cameraX && bounds[1] <= GameScreen.cameraY + pointerY && bounds[3] >= pointerY + GameScreen.cameraY;
    }

    private int[] getUnscaledBounds(Sprite target, int flip)
    {
        return getSpriteBounds(target, 100, flip);
    }

    /**
     * Both axis distances must be strictly below 10, so points exactly 10 apart on either axis are
     * not near.
     */
    private static boolean isNear(int x1, int y1, int x2, int y2)
    {
        return Math.abs(x1 - x2) < 10 && Math.abs(y1 - y2) < 10;
    }

    /**
     * Watch trigger layout shared by kinds 6 and 56: [kind, id, x, y, triggerParam, repeatMode,
     * watched actor id, event id].
     */
    private void loadWatchData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        triggerParam = data[4];
        repeatMode = data[5];
        watchedActorId = data[6];
        eventId = data[7];
    }

    /**
     * Layout for action kinds 8, 17 and 28: [kind, id, x, y, link id].
     */
    private void loadBasicAction(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        linkId = data[4];
    }

    /**
     * Layout for the simple action kinds (23, 24, 25, 34, 35, 45 to 48, 58, 59); identical to
     * loadBasicAction.
     */
    private void loadSimpleAction(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        linkId = data[4];
    }

    /**
     * Maps an idle step to an animation index, then shifts it by a coin count chosen by variant.
     * Steps 1 and 2 share index 1. Example: step 3 with variant 1 and coinCount 4 gives 2 + 4 = 6.
     * Unknown steps return -1, and variants other than 0 and 1 get no shift.
     */
    private int getVariantAnimation(int step)
    {
        int index = -1;
        switch(step)
        {
        case 0:
            index = 0;
            break;

        case 1:
            index = 1;
            break;

        case 2:
            index = 1;
            break;

        case 3:
            index = 2;
            break;

        default:
            break;
        }
        if(index >= 0)
            if(variant == 0)
                index += GameScreen.coinCount2;
            else
            if(variant == 1)
                index += GameScreen.coinCount;
        return index;
    }

    /**
     * Drawn only when displayMode is positive. An animated sprite paints at the camera-relative
     * position that update gave it; otherwise the frame is painted at posX/posY minus the camera.
     */
    public final void drawOnScreen()
    {
        if(displayMode > 0)
        {
            // The set's offset mode is shared by every user of that set, so it is saved here and
            // put back at the end; a negative offsetMode keeps the set's own mode.
            int savedMode = GameScreen.sprites[spriteSetId].getOffsetMode();
            if(offsetMode >= 0)
                GameScreen.sprites[spriteSetId].setOffsetMode(offsetMode);
            if(animation >= 0 && sprite != null)
                sprite.paint();
            else
                GameScreen.sprites[spriteSetId].paintFrame(GameCore.graphics, frame, posX - GameScreen.cameraX, posY - GameScreen.cameraY, transform, 0, 0);
            GameScreen.sprites[spriteSetId].setOffsetMode(savedMode);
        }
    }

    public final int getType()
    {
        return type;
    }

    public final boolean isType(int value)
    {
        return value == type;
    }

    /**
     * Draws the static frame only while active and without an overlay sprite; actors with an
     * overlay sprite are drawn through drawOverlay instead.
     */
    public final void drawFlagged()
    {
        if(active && overlaySprite == null && spriteSetId >= 0 && GameScreen.sprites[spriteSetId] != null)
            Sprite.drawFrameAt(0, GameScreen.sprites[spriteSetId], frame, posX, posY, transform, true);
    }

    /**
     * Paints the frame at posX/posY without subtracting the camera, skipping actors that own an
     * overlay sprite.
     */
    public final void drawFrameDirect()
    {
        if(overlaySprite == null && spriteSetId >= 0 && GameScreen.sprites[spriteSetId] != null)
            GameScreen.sprites[spriteSetId].paintFrame(GameCore.graphics, frame, posX, posY, transform, 0, 0);
    }

    /**
     * With a non-zero markerType, types 1, 2 and 3 draw base frame 25 of set 4, type 6 draws frame
     * 0, type 4 draws frame 25 unless hideBase is set, type 7 draws nothing and the rest draw
     * their own frame. Type 3 then overlays frame 28 for marker 1 or 27 for markers 2 and 3, and
     * type 2 overlays frame 30. With markerType 0 only frame 25 is drawn, and only when hideBase
     * is false, which loadObjectData never leaves it.
     */
    public final void drawMarker()
    {
        if(markerType != 0)
        {
            if(type != 1 && type != 2 && type != 3 && type != 6)
            {
                if(type == 4 && !hideBase)
                    Sprite.drawFrameAt(0, GameScreen.sprites[4], 25, posX, posY, 0);
                else
                if(type != 7)
                    Sprite.drawFrameAt(0, GameScreen.sprites[spriteSetId], frame, posX, posY, transform);
            } else
            if(type == 6)
                Sprite.drawFrameAt(0, GameScreen.sprites[4], 0, posX, posY, 0);
            else
                Sprite.drawFrameAt(0, GameScreen.sprites[4], 25, posX, posY, 0);
            if(type == 3)
            {
                switch(markerType)
                {
                case 1:
                    Sprite.drawFrameAt(0, GameScreen.sprites[4], 28, posX, posY, 0);
                    break;

                case 2:
                    Sprite.drawFrameAt(0, GameScreen.sprites[4], 27, posX, posY, 0);
                    break;

                case 3:
                    Sprite.drawFrameAt(0, GameScreen.sprites[4], 27, posX, posY, 0);
                    break;

                default:
                    break;
                }
            } else
            if(type == 2)
                Sprite.drawFrameAt(0, GameScreen.sprites[4], 30, posX, posY, 0);
        } else
        if(!hideBase)
            Sprite.drawFrameAt(0, GameScreen.sprites[4], 25, posX, posY, 0);
    }

    /**
     * Walks the ten stage slots and returns the id after the one matching currentStage; the
     * earliest matching slot wins when ids repeat. stageId10 is followed by -1, and an unknown
     * currentStage is returned unchanged. Example with stages 5, 8, 11 and the rest 0: from 8 the
     * result is 11, from 11 it is 0.
     */
    public final int getNextStage()
    {
        int next = currentStage;
        if(currentStage == stageId1)
            next = stageId2;
        else
        if(currentStage == stageId2)
            next = stageId3;
        else
        if(currentStage == stageId3)
            next = stageId4;
        else
        if(currentStage == stageId4)
            next = stageId5;
        else
        if(currentStage == stageId5)
            next = stageId6;
        else
        if(currentStage == stageId6)
            next = stageId7;
        else
        if(currentStage == stageId7)
            next = stageId8;
        else
        if(currentStage == stageId8)
            next = stageId9;
        else
        if(currentStage == stageId9)
            next = stageId10;
        else
        if(currentStage == stageId10)
            next = -1;
        return next;
    }

    /**
     * Moves the actor to one of three spawn actors chosen at random, copying its position, layer
     * and transform; kind 31 then re-anchors to another actor by offset.
     */
    public final void placeAtSpawn()
    {
        int spawnRef = -1;
        int attempts = 4;
        do
        {
            // Only random results 1, 2 and 3 pick a slot; any other value leaves spawnRef
            // unchanged. attempts drops from 4 to 1, so there are at most four draws, with a
            // narrower range each time, and the loop stops early once the picked slot holds a
            // positive id.
            switch(GameCore.randomInt(0, attempts))
            {
            case 1:
                spawnRef = spawnId1;
                break;

            case 2:
                spawnRef = spawnId2;
                break;

            case 3:
                spawnRef = spawnId3;
                break;

            default:
                break;
            }
            attempts--;
        } while(spawnRef <= 0 && attempts > 0);
        // If no draw gave a positive id, the last value picked, or -1, is looked up, and a failed
        // lookup leaves the position untouched.
        Actor spawn = GameScreen.findById(GameScreen.activeSprites, spawnRef);
        if(spawn != null)
        {
            posX = spawn.posX;
            posY = spawn.posY;
            layer = spawn.layer;
            transform = spawn.transform;
        }
        // For kind 31 the anchor actor wins over the spawn: position is the anchor's plus the
        // stored offset, and the layer follows the anchor while the transform keeps the spawn's.
        if(kind == 31)
        {
            Actor anchor = GameScreen.findById(GameScreen.actors, anchorId);
            if(anchor != null)
            {
                posX = anchor.posX + anchorOffsetX;
                posY = anchor.posY + anchorOffsetY;
                layer = anchor.layer;
            }
        }
    }

    /**
     * Marks the actor active and rebuilds its overlay sprite: animated actors get a new one at
     * posX/posY, others end with none, so drawActive or drawFlagged draw them. initDirection(type)
     * then rebuilds directionMask.
     */
    public final void activate()
    {
        active = true;
        overlaySprite = null;
        if(animation != -1)
            overlaySprite = new Sprite(GameScreen.sprites[spriteSetId], posX, posY);
        initDirection(type);
    }

    public final void drawOverlay()
    {
        if(active && overlaySprite != null && animation != -1)
            overlaySprite.paint();
    }

    /**
     * Adds the frame time to holdTime, capped at holdLimit seconds. It pauses while frozen, while
     * stepMode is 1, 3 or 5, or while GameScreen.findByMode finds an active item for mode 3.
     * Example: holdLimit 30 caps at 30000 ms, so 29990 plus a 33 ms tick clamps to 30000.
     */
    public final void updateHoldTime()
    {
        Actor pending = GameScreen.findByMode(GameScreen.activeItems, 3);
        if(!frozen && GameScreen.stepMode != 1 && GameScreen.stepMode != 3 && GameScreen.stepMode != 5 && pending == null && holdTime < holdLimit * 1000)
        {
            holdTime += GameCore.tickDelta;
            if(holdTime > holdLimit * 1000)
                holdTime = holdLimit * 1000;
        }
    }

    /**
     * Animations 7 to 14 each stand for a direction bit or pair (7 left, 8 down and left, 9 down,
     * 10 down and right, 11 right, 12 up and right, 13 up, 14 up and left); other animations give
     * 0. The value passes through GameScreen.mapDirection before it is returned.
     */
    public final int getAnimationDirection()
    {
        int direction = 0;
        switch(animation)
        {
        case 7:
            direction = 67108864;
            break;

        case 8:
            direction = 100663296;
            break;

        case 9:
            direction = 33554432;
            break;

        case 10:
            direction = 167772160;
            break;

        case 11:
            direction = 134217728;
            break;

        case 12:
            direction = 150994944;
            break;

        case 13:
            direction = 16777216;
            break;

        case 14:
            direction = 83886080;
            break;

        default:
            break;
        }
        return GameScreen.mapDirection(direction);
    }

    /**
     * Same rule as drawFlagged, without the extra final argument to drawFrameAt.
     */
    public final void drawActive()
    {
        if(active && overlaySprite == null && spriteSetId >= 0 && GameScreen.sprites[spriteSetId] != null)
            Sprite.drawFrameAt(0, GameScreen.sprites[spriteSetId], frame, posX, posY, transform);
    }

    public final int getVariant()
    {
        return variant;
    }

    public final int getIdleTime()
    {
        return idleTime;
    }

    public final int getState()
    {
        return state;
    }

    /**
     * Sets position, type and the percent scale that getBounds and drawScaled use; 100 means
     * unscaled.
     */
    public final void setup(int posX, int posY, int type, int scale)
    {
        this.posX = posX;
        this.posY = posY;
        this.type = type;
        this.scale = scale;
    }

    /**
     * Prepares a drop effect. triggerX is where the drop starts falling, checked by updateDrop,
     * and driftStep is the leftward step that grows each moving tick. The single sprite uses
     * sprite set 31 at a camera-relative position, so animation must be a valid index in that set.
     */
    public final void setupDrop(int type, int offsetX, int width, int height, int driftStep)
    {
        GameScreen.debugStep = 91;
        this.type = type;
        triggerX = posX + offsetX;
        this.width = width;
        this.height = height;
        moving = false;
        enabled = true;
        useFrame = false;
        this.driftStep = driftStep;
        sprites = new Sprite[1];
        sprites[0] = new Sprite();
        sprites[0].setSprSet(GameScreen.sprites[31]);
        sprites[0].posX = posX - GameScreen.cameraX;
        sprites[0].posY = posY - GameScreen.cameraY;
        sprites[0].setFrame(animation, -1);
    }

    /**
     * Prepares a path mover whose two endpoints are given relative to the current position;
     * stepAlongPath then shuttles between them. Width and height come from the chosen frame, which
     * is the animated sprite's current frame or the static frame.
     */
    public final void setupPath(int type, int startDx, int startDy, int endDx, int endDy, int pathArg1, int pathArg2, int pathArg3, int pathArg4)
    {
        GameScreen.debugStep = 92;
        this.type = type;
        pathStartX = posX + startDx;
        pathStartY = posY + startDy;
        pathEndX = posX + endDx;
        pathEndY = posY + endDy;
        this.pathArg1 = pathArg1;
        this.pathArg2 = pathArg2;
        this.pathArg3 = pathArg3;
        this.pathArg4 = pathArg4;
        enabled = true;
        int frameIndex;
        if(animation != -1)
        {
            useFrame = false;
            sprites = new Sprite[1];
            sprites[0] = new Sprite();
            // The sprite is set up only when spriteSetId lies in 0..92 and the set is loaded;
            // otherwise frameIndex becomes -1 and the sprite stays without a set.
            if(spriteSetId >= 0 && spriteSetId < 93 && GameScreen.sprites[spriteSetId] != null)
            {
                sprites[0].setSprSet(GameScreen.sprites[spriteSetId]);
                sprites[0].setFrame(animation, -1);
                sprites[0].posX = posX - GameScreen.cameraX;
                sprites[0].posY = posY - GameScreen.cameraY;
                frameIndex = sprites[0].getFrame();
            } else
            {
                frameIndex = -1;
            }
        } else
        if(frame != -1)
        {
            useFrame = true;
            frameIndex = frame;
        } else
        {
            frameIndex = -1;
        }
        height = GameScreen.sprites[spriteSetId].getHeight(frameIndex);
        width = GameScreen.sprites[spriteSetId].getWidth(frameIndex);
    }

    /**
     * Draws a panel tile with the first item's icon and, when there are several items, a count
     * frame. All offsets are read from frame-data table baseIndex * 21 + 6, e.g. table 27 for
     * baseIndex 1: entry 7 gives the tile origin, entry 11 its y limit and entry 20 the icon and
     * count anchor.
     */
    public final void drawPanel(Graphics g, int offset)
    {
        int table = GameScreen.baseIndex * 21 + 6;
        short baseX = GameScreen.frameData[table][7][2];
        short baseY = GameScreen.frameData[table][7][3];
        short limitY = GameScreen.frameData[table][11][3];
        short iconX = GameScreen.frameData[table][20][2];
        short iconY = GameScreen.frameData[table][20][3];
        int iconDx = iconX - baseX;
        int iconDy = iconY - baseY;
        short countX = GameScreen.frameData[table][20][2];
        short countY = GameScreen.frameData[table][20][3];
        int countDx = countX - baseX;
        int countDy = countY - baseY;
        // The panel is hidden once panelY reaches the limit taken from entry 11; items must hold
        // at least one Actor while it is visible.
        if(panelY < limitY)
        {
            GameScreen.paintTile(g, table, 7, panelX + offset, panelY);
            GameScreen.drawSprite(g, (Actor)items.elementAt(0), panelX + iconDx + offset, panelY + iconDy + 4);
            if(items.size() > 1)
                GameScreen.sprites[44].paintFrame(g, GameScreen.getScaledAngle(items.size()), panelX + countDx + offset, panelY + countDy, 0, 0, 0);
        }
    }

    /**
     * Copies only type, active flag, position, sprite set, animation, category, frame and
     * directionMask; kind, id, layer, transform and sprites stay as they were. A null source
     * changes nothing.
     */
    public final void copyFrom(Actor other)
    {
        if(other != null)
        {
            type = other.type;
            active = other.active;
            posX = other.posX;
            posY = other.posY;
            spriteSetId = other.spriteSetId;
            animation = other.animation;
            category = other.category;
            frame = other.frame;
            directionMask = other.directionMask;
        }
    }

    /**
     * Places this actor next to other, starting from other's position: 30 pixels in the raw
     * direction, then up to three 20-pixel chunks of distance split between the mapped direction
     * and the turn direction given by other's opening pair. The piece's shape and how far the
     * chain went then choose a corner animation.
     */
    public final void placeNextTo(Actor other, int direction, int distance, boolean mapped)
    {
        if(other != null)
        {
            posX = other.posX;
            posY = other.posY;
            int corner = -1;
            // turn is the other opening of other's pair, or 0 when direction is not one of its
            // openings; a 0 turn makes the turn shifts below do nothing.
            int turn = other.getBlockedDirections(direction);
            shiftPosition(direction, 30, false);
            int steps[] = new int[3];
            // Splits distance into chunks of at most 20: 45 gives 20, 20, 5; 25 gives 20, 5, 0; 10
            // gives 10, 0, 0; anything over 60 is cut at three chunks.
            for(int n = 0; n < 3 && distance > 0; distance -= 20, n++)
                if(distance > 20)
                    steps[n] = 20;
                else
                    steps[n] = distance;

            // Chunk 0 goes fully along the mapped direction and chunk 1 is halved between the
            // direction and the turn. With 45: 20 and 10 along the direction, then 10 and 5 along
            // the turn.
            shiftPosition(direction, steps[0], true);
            shiftPosition(direction, steps[1] >> 1, true);
            shiftPosition(turn, steps[1] >> 1, false);
            shiftPosition(turn, steps[2], false);
            // steps[1] > 0 with steps[2] == 0 means a distance of 21 to 40; steps[2] > 0 means
            // over 40. Types 1 and 2 only pick a corner in the first case, and types 3 to 6 pick
            // different corners in each.
            switch(other.type)
            {
            case 1:
                if(steps[1] > 0 && steps[2] <= 0)
                {
                    if((turn & 0x1000000) != 0)
                        corner = 13;
                    else
                    if((turn & 0x2000000) != 0)
                        corner = 9;
                } else
                {
                    if(steps[2] > 0) { }
                }
                break;

            case 2:
                if(steps[1] > 0 && steps[2] <= 0)
                {
                    if((turn & 0x4000000) != 0)
                        corner = 7;
                    else
                    if((turn & 0x8000000) != 0)
                        corner = 11;
                }
                break;

            case 3:
                if(steps[1] > 0 && steps[2] <= 0)
                {
                    if((turn & 0x4000000) != 0)
                        corner = 8;
                    else
                    if((turn & 0x1000000) != 0)
                        corner = 12;
                } else
                if(steps[2] > 0)
                {
                    if((turn & 0x4000000) != 0)
                        corner = 7;
                    else
                    if((turn & 0x1000000) != 0)
                        corner = 13;
                }
                break;

            case 4:
                if(steps[1] > 0 && steps[2] <= 0)
                {
                    if((turn & 0x8000000) != 0)
                        corner = 10;
                    else
                    if((turn & 0x1000000) != 0)
                        corner = 14;
                } else
                if(steps[2] > 0)
                {
                    if((turn & 0x8000000) != 0)
                        corner = 11;
                    else
                    if((turn & 0x1000000) != 0)
                        corner = 13;
                }
                break;

            case 5:
                if(steps[1] > 0 && steps[2] <= 0)
                {
                    if((turn & 0x2000000) != 0)
                        corner = 10;
                    else
                    if((turn & 0x4000000) != 0)
                        corner = 14;
                } else
                if(steps[2] > 0)
                {
                    if((turn & 0x2000000) != 0)
                        corner = 9;
                    else
                    if((turn & 0x4000000) != 0)
                        corner = 7;
                }
                break;

            case 6:
                if(steps[1] > 0 && steps[2] <= 0)
                {
                    if((turn & 0x2000000) != 0)
                        corner = 8;
                    else
                    if((turn & 0x8000000) != 0)
                        corner = 12;
                } else
                if(steps[2] > 0)
                {
                    if((turn & 0x2000000) != 0)
                        corner = 9;
                    else
                    if((turn & 0x8000000) != 0)
                        corner = 11;
                }
                break;

            default:
                break;
            }
            // Corner values run 7 to 14; without mapping they are shifted by 8 into the 15 to 22
            // range. With no matching case the animation is left alone.
            if(corner != -1)
                animation = !mapped ? corner + 8 : corner;
        }
    }

    public final void setItems(Vector items)
    {
        this.items = items;
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Spawn record of 17 slots: [kind, id, x, y, transform, sprite set, animation, frame, offset
     * mode, layer, three spawn ids, display mode, value 14, marker mode, value 16]. It also resets
     * collected and hitCount and, for animated entries, builds the sprite at posX/posY.
     */
    public final void loadSpawnData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        transform = data[4];
        spriteSetId = data[5];
        animation = data[6];
        frame = data[7];
        offsetMode = data[8];
        layer = data[9];
        spawnId1 = data[10];
        spawnId2 = data[11];
        spawnId3 = data[12];
        displayMode = data[13];
        dataValue14 = data[14];
        markerMode = data[15];
        dataValue16 = data[16];
        collected = false;
        hitCount = 0;
        if(animation >= 0)
        {
            sprite = new Sprite();
            sprite.setSprSet(GameScreen.sprites[spriteSetId]);
            sprite.setFrame(animation, -1);
            sprite.posX = posX;
            sprite.posY = posY;
            // A stored transform of 1 becomes sprite transform 2 for the animated sprite, while
            // frame drawing passes transform through unchanged.
            if(transform == 1)
                sprite.setTransform(2);
        }
    }

    /**
     * Allows width pixels of margin on the right and twice width on the left. Example: cameraX
     * 100, cameraWidth 480, width 40 accepts posX from 20 to 620.
     */
    public final boolean isVisibleHorizontally()
    {
        return posX - GameScreen.cameraX <= GameScreen.cameraWidth + width && posX + (width << 1) >= GameScreen.cameraX;
    }

    /**
     * Sets up the idle character on sprite set 75 in state 0 with idleTime 1200; sprites[0] is
     * then needed by updateIdle, startReaction and getBounds.
     */
    public final void initCharacter()
    {
        sprites = new Sprite[1];
        sprites[0] = new Sprite();
        sprites[0].setSprSet(GameScreen.sprites[75]);
        sprites[0].posX = posX;
        sprites[0].posY = posY;
        sprites[0].setFrame(-1, 1);
        state = 0;
        delayTimer = 0;
        waitTimer = 0;
        variant = 0;
        idleTime = 1200;
    }

    public final boolean isWaiting()
    {
        return state == 2;
    }

    /**
     * Jumps to state 4 and plays the step 2 animation once; updateIdle returns to state 0 when it
     * ends.
     */
    public final void startReaction()
    {
        waitTimer = 0;
        state = 4;
        sprites[0].setFrame(getVariantAnimation(2), 1);
    }

    public final void drawPlain()
    {
        if(spriteSetId >= 0 && GameScreen.sprites[spriteSetId] != null)
            Sprite.drawFrameAt(0, GameScreen.sprites[spriteSetId], frame, posX, posY, 0);
    }

    /**
     * Box of sprites[0] scaled by this actor's scale; sprites must be non-null.
     */
    public final int[] getBounds()
    {
        return getScaledBounds(sprites[0], scale);
    }

    public final int currentState()
    {
        return state;
    }

    /**
     * When scale is not 100, sets GameCore key flag 13 and stores the scale in effectParams[13][1]
     * before painting, then clears the flag afterwards; the two calls must stay paired around the
     * painting. With no sprites, the static frame is painted at posX/posY.
     */
    public final void drawScaled()
    {
        if(scale != 100)
        {
            GameCore.setKeyFlag(13, false);
            GameCore.effectParams[13][1] = scale;
        }
        if(sprites != null)
        {
            for(int n = 0; n < sprites.length; n++)
                if(sprites[n] != null)
                    sprites[n].paint();

        } else
        if(spriteSetId >= 0 && GameScreen.sprites[spriteSetId] != null && frame >= 0)
            GameScreen.sprites[spriteSetId].paintFrame(GameCore.graphics, frame, posX, posY, 0, 0, 0);
        if(scale != 100)
            GameCore.clearKeyFlag(13, false);
    }

    /**
     * True once both panel coordinates equal the destination set by moveTo.
     */
    public final boolean hasArrived()
    {
        return panelY == destY && panelX == destX;
    }

    /**
     * The limit is 110 pixels left of the x value in entry 7 of frame-data table baseIndex * 21 +
     * 6.
     */
    public final boolean isPastPanelLimit()
    {
        int table = GameScreen.baseIndex * 21 + 6;
        int limit = GameScreen.frameData[table][7][2] - 110;
        return panelX <= limit;
    }

    /**
     * Tweens the panel from start toward dest as start minus the distance covered, so it runs
     * toward smaller x and y; the speeds from moveTo cover the distance in about 250 ms.
     */
    public final void updateMovement()
    {
        if(panelY != destY || panelX != destX)
        {
            moveTime += GameCore.tickDelta;
            int movedY = (moveTime * speedY) / 1000;
            int movedX = (moveTime * Math.abs(speedX)) / 1000;
            // Once the covered distance passes the total, the axis snaps to its destination and
            // stops changing. Example: distanceY 200 at speed 800 gives movedY 100 after 125 ms
            // (panelY 300 to 200) and snaps to 100 after 250 ms.
            if(movedY > distanceY)
            {
                movedY = distanceY;
                panelY = destY;
            }
            if(movedX > distanceX)
            {
                movedX = distanceX;
                panelX = destX;
            }
            if(panelY != destY)
                panelY = startY - movedY;
            if(panelX != destX)
                panelX = startX - movedX;
        }
    }

    public final void setVelocityY(int velocityY)
    {
        this.velocityY = velocityY;
    }

    /**
     * Records the request time and sets the static pendingSpeed that updatePhysics drains. A
     * positive change is taken only while speed is at or below baseSpeed; a negative one only
     * while above it, clipped so speed cannot drop below baseSpeed; other requests only refresh
     * the timestamp.
     */
    public final void changeSpeed(int change)
    {
        GameScreen.debugStep = 99;
        lastSpeedChange = System.currentTimeMillis();
        if(change < 0 || speed > GameScreen.baseSpeed)
        {
            if(change >= 0 || speed <= GameScreen.baseSpeed)
                return;
            // Example: speed 700, baseSpeed 500 and change -400 become -200, which stops exactly
            // at base.
            if(speed + change < GameScreen.baseSpeed)
                change = GameScreen.baseSpeed - speed;
        }
        pendingSpeed = change;
    }

    public final void setScale(int scale)
    {
        this.scale = scale;
    }

    public final void setVariant(int variant)
    {
        this.variant = variant;
    }

    /**
     * Enters state 5 with a zero delay, so the next updateIdle starts the step 0 animation at
     * once.
     */
    public final void startDelay(int unusedValue)
    {
        idleTime = 0;
        delayTimer = 0;
        state = 5;
    }

    /**
     * Frame box at posX/posY from the frame's offset and size, written into the shared bounds
     * buffer; null when there is no sprite set or frame.
     */
    public final int[] getFrameRect()
    {
        int[] bounds;
        if(spriteSetId >= 0 && frame >= 0)
        {
            GameScreen.boundsBuffer[0] = GameScreen.sprites[spriteSetId].getOffsetX(frame) + posX;
            GameScreen.boundsBuffer[1] = GameScreen.sprites[spriteSetId].getOffsetY(frame) + posY;
            GameScreen.boundsBuffer[2] = GameScreen.boundsBuffer[0] + GameScreen.sprites[spriteSetId].getWidth(frame);
            GameScreen.boundsBuffer[3] = GameScreen.boundsBuffer[1] + GameScreen.sprites[spriteSetId].getHeight(frame);
            bounds = GameScreen.boundsBuffer;
        } else
        {
            bounds = null;
        }
        return bounds;
    }

    public final void setWaitTimer(int waitTimer)
    {
        this.waitTimer = waitTimer;
    }

    /**
     * Idle character state machine: 0 idle (counts idleTime), 5 delay, 1 playing the step 0
     * animation once, 2 a random wait with the step 3 animation, 3 playing the step 1 animation
     * once, 4 a reaction. States 3 and 4 return to 0 with idleTime cleared when their animation
     * ends.
     */
    public final void updateIdle(int delta)
    {
        if(state == 0)
            idleTime += delta;
        else
        if(state == 5)
        {
            idleTime = 0;
            // The delay check comes before the subtraction, so an expired delay moves on during
            // the next call rather than the current one.
            if(delayTimer <= 0)
            {
                delayTimer = 0;
                sprites[0].setFrame(getVariantAnimation(0), 1);
                state = 1;
            } else
            {
                delayTimer -= delta;
            }
        } else
        if(state == 1)
        {
            if(sprites[0].isAnimationDone())
            {
                // The wait length is drawn from GameScreen.waitMin and waitMax each time the
                // character enters state 2.
                waitTimer = GameCore.randomInt(GameScreen.waitMin, GameScreen.waitMax);
                state = 2;
                sprites[0].setFrame(getVariantAnimation(3), -1);
            }
        } else
        if(state == 2)
        {
            if(waitTimer <= 0)
            {
                waitTimer = 0;
                state = 3;
                sprites[0].setFrame(getVariantAnimation(1), 1);
            } else
            {
                waitTimer -= delta;
            }
        } else
        if(state == 3)
        {
            if(sprites[0].isAnimationDone())
            {
                sprites[0].setFrame(-1, 1);
                state = 0;
                idleTime = 0;
            }
        } else
        if(state == 4 && sprites[0].isAnimationDone())
        {
            sprites[0].setFrame(-1, 1);
            state = 0;
            idleTime = 0;
        }
    }

    public final boolean isSpecialType()
    {
        return type == 16;
    }

    /**
     * Latches finished once all ten found flags are set; unused slots were pre-set by the loader,
     * and nothing here clears it again.
     */
    public final void checkFinished()
    {
        if(!finished && found1 && found2 && found3 && found4 && found5 && found6 && found7 && found8 && found9 && found10)
            finished = true;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final boolean isFailed()
    {
        return failed;
    }

    /**
     * Adds frame time while the goal is unfinished. When a positive timeLimit in seconds runs out,
     * the goal is marked failed and finished and, if a kind 18 action switched screens, the
     * earlier screen and lists are put back.
     */
    public final void updateTimer()
    {
        if(!finished)
        {
            elapsedTime += GameCore.tickDelta;
            if(timeLimit > 0 && elapsedTime >= timeLimit * 1000)
            {
                failed = true;
                finished = true;
                // Same restore steps as the fallback in trigger case 18; with targetMode 1 the
                // restored screen's target is looked up again.
                if(GameScreen.actionPending)
                {
                    GameScreen.actionPending = false;
                    GameScreen.activeScreen = GameScreen.nextAction;
                    GameScreen.nextAction = null;
                    GameScreen.copyList(GameScreen.cameraList, GameScreen.overlayActors);
                    GameScreen.resumeScreen();
                    if(GameScreen.activeScreen.targetMode == 1)
                        GameScreen.activeTarget = GameScreen.findById(GameScreen.targetList, GameScreen.activeScreen.targetRef);
                }
            }
        }
    }

    /**
     * Evaluates the condition for this trigger's kind and fires its event. With repeatMode 1 it
     * stops once done; any other mode keeps checking every call even after firing.
     */
    public final void updateTrigger()
    {
        if(!done || repeatMode != 1)
        {
            int param = this.triggerParam;
            switch(kind)
            {
            case 3:
                // Kind 3 compares the active screen's elapsed milliseconds with delaySeconds *
                // 1000.
                if(GameScreen.activeScreen.elapsedTime >= delaySeconds * 1000)
                    fireEvent();
                break;

            case 4:
            {
                Actor screen = GameScreen.activeScreen;
                int count;
                // Counts only slots with a positive id that are found. Example: ids 12 and 15 with
                // only the first found give 1, which fires when requiredCount is 1 or less.
                if(screen.requiredId1 > 0 && screen.found1)
                    count = 0 + 1;
                else
                    count = 0;
                if(screen.requiredId2 > 0 && screen.found2)
                    count++;
                if(screen.requiredId3 > 0 && screen.found3)
                    count++;
                if(screen.requiredId4 > 0 && screen.found4)
                    count++;
                if(screen.requiredId5 > 0 && screen.found5)
                    count++;
                if(screen.requiredId6 > 0 && screen.found6)
                    count++;
                if(screen.requiredId7 > 0 && screen.found7)
                    count++;
                if(screen.requiredId8 > 0 && screen.found8)
                    count++;
                if(screen.requiredId9 > 0 && screen.found9)
                    count++;
                if((screen.requiredId10 > 0 && screen.found10 ? count + 1 : count) >= requiredCount)
                    fireEvent();
                break;
            }

            case 5:
                // Kind 5 fires when GameScreen.isPointReached accepts this trigger's position.
                if(GameScreen.isPointReached(posX, posY))
                    fireEvent();
                break;

            case 6:
            {
                Actor watched = GameScreen.findById(GameScreen.actors, watchedActorId);
                // A watched actor that no longer exists ends the trigger by setting done, with no
                // event.
                if(watched == null)
                {
                    done = true;
                    break;
                }
                // Each hit beyond seenHits plays an area sound and fires the event once, then
                // seenHits goes up by one, so two new hits fire on two calls in a row when
                // repeatMode is not 1.
                if(watched.hitCount > seenHits)
                {
                    switch(GameScreen.currentArea)
                    {
                    case 0:
                        GameScreen.playEffect(41);
                        break;

                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        GameScreen.playEffect(26);
                        break;

                    case 6:
                        GameScreen.playEffect(31);
                        break;

                    default:
                        break;
                    }
                    Actor event = GameScreen.findById(GameScreen.hazards, eventId);
                    if(event != null)
                    {
                        event.sourceActor = watched;
                        // The event remembers the watched actor, which trigger case 9 uses as the
                        // drag origin; an event of kind 29 runs at once instead of being queued.
                        if(event.kind != 29)
                            GameScreen.queue.addElement(event);
                        else
                            event.trigger();
                    }
                    seenHits++;
                    done = true;
                }
                break;
            }

            case 27:
            {
                Actor watched = GameScreen.findById(GameScreen.entityList, watchedId);
                if(watched == null)
                {
                    done = true;
                    break;
                }
                // Kind 27 fires each call while the watched goal screen reports failure, until
                // repeatMode 1 stops it through done.
                if(watched.failed)
                    fireEvent();
                break;
            }

            case 56:
                // Kind 56 is a countdown started by action kind 57; it advances only in playMode 0
                // while the linked level actor is not frozen, and ends after
                // linkedActor.timerDuration seconds, e.g. 60 gives 60000 ms.
                if(GameScreen.playMode == 0 && !GameScreen.linkedActor.frozen)
                {
                    boolean expired;
                    if(timerRunning)
                    {
                        timerElapsed += (long)GameCore.tickDelta;
                        if(timerRunning && timerElapsed >= GameScreen.linkedActor.timerDuration * 1000)
                        {
                            timerRunning = false;
                            expired = true;
                        } else
                        {
                            expired = false;
                        }
                    } else
                    {
                        expired = false;
                    }
                    if(expired)
                    {
                        switch(GameScreen.currentArea)
                        {
                        case 0:
                            GameScreen.playEffect(40);
                            break;

                        case 6:
                            GameScreen.playEffect(32);
                            break;

                        default:
                            break;
                        }
                        // On expiry the timer stops, an area sound plays,
                        // GameScreen.onTimerExpired runs and then the event fires.
                        GameScreen.onTimerExpired();
                        fireEvent();
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Marks this action completed and, where its id matches, sets the active screen's goal flags
     * and the linked level actor's trigger flags; one id can set several of them.
     */
    public final void markCompleted()
    {
        completed = true;
        if(id == GameScreen.activeScreen.goalIdA)
            GameScreen.activeScreen.goalAReached = true;
        if(id == GameScreen.activeScreen.goalIdB)
            GameScreen.activeScreen.goalBReached = true;
        if(id == GameScreen.linkedActor.triggerIdA)
            GameScreen.linkedActor.triggerAHit = true;
        if(id == GameScreen.linkedActor.triggerIdB)
            GameScreen.linkedActor.triggerBHit = true;
    }

    public final boolean isCompleted()
    {
        return completed;
    }

    public final boolean isTriggered()
    {
        return triggered;
    }

    public final void resetTrigger()
    {
        triggered = false;
        completed = false;
    }

    /**
     * Runs a one-shot action by kind. Cases that end with break fall through to markCompleted at
     * the bottom, and those that end with return skip it unless they call it themselves; kinds 7,
     * 8, 9, 11, 17, 26, 46 and unknown kinds return without completing.
     */
    public final void trigger()
    {
        triggered = true;
        switch(kind)
        {
        case 7:
            // In playMode 1 this action is refused and left untriggered so it can be tried again.
            if(GameScreen.playMode == 1)
            {
                triggered = false;
                return;
            }
            GameScreen.pendingArg = actionArg;
            GameScreen.setKeyCode(1);
            return;

        case 8:
        {
            GameScreen.scrollFromX = GameScreen.cameraX;
            GameScreen.scrollFromY = GameScreen.cameraY;
            GameScreen.scrollToX = posX - RenderTables.cameraOffsetX;
            GameScreen.scrollToY = posY - RenderTables.cameraOffsetY;
            // The scroll target is clamped to the world minus the view. Example: worldWidth 1000
            // and viewW 480 give maxX 520, so a target of 900 - 240 = 660 becomes 520.
            int maxX = GameScreen.worldWidth - GameCore.viewW;
            int maxY = GameScreen.worldHeight - GameCore.viewH;
            if(GameScreen.scrollToX > maxX)
                GameScreen.scrollToX = maxX;
            if(GameScreen.scrollToY > maxY)
                GameScreen.scrollToY = maxY;
            if(GameScreen.scrollToX < 0)
                GameScreen.scrollToX = 0;
            if(GameScreen.scrollToY < 0)
                GameScreen.scrollToY = 0;
            GameScreen.scrollDeltaX = GameScreen.scrollToX - GameScreen.scrollFromX;
            GameScreen.scrollDeltaY = GameScreen.scrollToY - GameScreen.scrollFromY;
            GameScreen.scrollProgress = 0;
            if(!GameScreen.scrollLocked)
                GameScreen.setKeyCode(2);
            return;
        }

        case 9:
            // displayKind 1 creates a drag sprite at camera-relative coordinates, with its origin
            // taken from the actor a watch trigger stored, or from this action's own position.
            if(displayKind == 1)
            {
                GameScreen.dragTarget = new Sprite();
                GameScreen.dragTarget.setSprSet(GameScreen.sprites[spriteSetIndex]);
                GameScreen.dragTarget.setFrame(animationIndex, loopCount);
                GameScreen.dragTarget.posX = posX - GameScreen.cameraX;
                GameScreen.dragTarget.posY = posY - GameScreen.cameraY;
                GameScreen.dragTarget.tag = spriteTag;
                GameScreen.dragActive = true;
                if(sourceActor != null)
                {
                    GameScreen.dragOriginX = sourceActor.posX;
                    GameScreen.dragOriginY = sourceActor.posY;
                } else
                {
                    GameScreen.dragOriginX = posX;
                    GameScreen.dragOriginY = posY;
                }
                markCompleted();
                return;
            }
            if(displayKind == 2)
            {
                GameScreen.pauseButton = new Sprite();
                // The static useAltHint flag, set by the last loaded kind 32 or 33 action, swaps
                // sprite set 23 for 92; only those two sets also raise popupActive.
                if(useAltHint && spriteSetIndex == 23)
                    spriteSetIndex = 92;
                GameScreen.pauseButton.setSprSet(GameScreen.sprites[spriteSetIndex]);
                GameScreen.pauseButton.setFrame(animationIndex, loopCount);
                GameScreen.pauseButton.posX = posX;
                GameScreen.pauseButton.posY = posY;
                GameScreen.pauseButton.tag = spriteTag;
                GameScreen.setKeyCode(3);
                if(spriteSetIndex != 23 && spriteSetIndex != 92)
                    return;
                GameScreen.popupActive = true;
            }
            return;

        case 11:
            GameScreen.applyBonus(bonusId);
            GameScreen.setKeyCode(5);
            return;

        case 17:
            GameScreen.panTimer = 0;
            GameScreen.panStartX = GameScreen.cameraX;
            GameScreen.panStartY = GameScreen.cameraY;
            GameScreen.setKeyCode(6);
            return;

        case 18:
            // Saves the current screen in nextAction and copies between overlayActors and
            // cameraList before switching to the screen with lookupId; if none is found, the same
            // restore as in updateTimer puts everything back.
            GameScreen.actionPending = true;
            GameScreen.nextAction = GameScreen.activeScreen;
            GameScreen.copyList(GameScreen.overlayActors, GameScreen.cameraList);
            GameScreen.setActiveScreen(GameScreen.findById(GameScreen.entityList, lookupId));
            if(GameScreen.activeScreen == null)
            {
                GameScreen.actionPending = false;
                GameScreen.activeScreen = GameScreen.nextAction;
                GameScreen.nextAction = null;
                GameScreen.copyList(GameScreen.cameraList, GameScreen.overlayActors);
                GameScreen.resumeScreen();
                if(GameScreen.activeScreen.targetMode == 1)
                    GameScreen.activeTarget = GameScreen.findById(GameScreen.targetList, GameScreen.activeScreen.targetRef);
            }
            markCompleted();
            return;

        // Kind 22 starts step mode 1 with this action's limit and a zero count; kinds 23 and 54
        // return to mode 0 and kind 24 selects mode 2.
        case 22:
            GameScreen.stepMode = 1;
            GameScreen.stepLimit = stepLimit;
            GameScreen.stepCount = 0;
            break;

        case 23:
            GameScreen.stepMode = 0;
            break;

        case 24:
            GameScreen.stepMode = 2;
            break;

        case 25:
        {
            // Reveal: every animated item with displayMode 1 restarts its animation and every
            // frame item with displayMode 2 is uncollected and drawn at once. The first such item
            // goes to a random spawn and the rest are stacked on that spot.
            GameScreen.revealActive = true;
            GameScreen.revealTimer = 0;
            GameScreen.revealAll = false;
            int firstY = -1;
            int firstX = -1;
            for(int n = 0; n < GameScreen.activeItems.size(); n++)
            {
                Actor item = (Actor)GameScreen.activeItems.elementAt(n);
                if(item.animation >= 0 && item.frame < 0)
                {
                    if(item.displayMode == 1)
                    {
                        item.collected = false;
                        item.sprite.setFrame(item.animation, -1);
                        if(firstX == -1 && firstY == -1)
                        {
                            item.placeAtSpawn();
                            firstX = item.posX;
                            firstY = item.posY;
                        } else
                        {
                            item.setPosition(firstX, firstY);
                        }
                    }
                } else
                if(item.displayMode == 2)
                {
                    item.collected = false;
                    if(firstX == -1 && firstY == -1)
                    {
                        item.placeAtSpawn();
                        firstX = item.posX;
                        firstY = item.posY;
                    } else
                    {
                        item.setPosition(firstX, firstY);
                    }
                    // collected was just cleared for this item, so the drawing below runs for
                    // every displayMode 2 item that has a loaded sprite set.
                    if(!item.collected || item.markerMode == 1)
                    {
                        SpriteSet set = null;
                        if(item.spriteSetId < GameScreen.sprites.length)
                            set = GameScreen.sprites[item.spriteSetId];
                        if(set != null)
                        {
                            int savedMode = GameScreen.sprites[item.spriteSetId].getOffsetMode();
                            if(item.offsetMode >= 0)
                                GameScreen.sprites[item.spriteSetId].setOffsetMode(item.offsetMode);
                            if(item.isOnScreen())
                            {
                                if(item.frame >= 0)
                                    Sprite.drawFrameAt(0, GameScreen.sprites[item.spriteSetId], item.frame, item.posX, item.posY, item.transform, true);
                                if(item.collected && item.markerMode == 1)
                                    Sprite.drawFrameAt(0, GameScreen.sprites[44], 25, item.posX, item.posY, item.transform, true);
                            }
                            GameScreen.sprites[item.spriteSetId].setOffsetMode(savedMode);
                        }
                    }
                }
            }
            // The camera centres on the first revealed position only when centerOnReveal is set,
            // and the flag is cleared so this happens once.
            if(GameScreen.centerOnReveal)
            {
                GameScreen.centerOnReveal = false;
                GameScreen.moveCamera(firstX - RenderTables.screenWidth / 2, firstY - RenderTables.screenHeight / 2);
            }
            markCompleted();
            return;
        }

        case 26:
            GameScreen.pickUpActor(this);
            GameScreen.setKeyCode(8);
            return;

        case 28:
            GameScreen.moveCamera(posX - RenderTables.cameraOffsetX, posY - RenderTables.cameraOffsetY);
            break;

        case 29:
        {
            // Removes the first active item whose id is removeId; a missing item only skips the
            // removal.
            Actor target = GameScreen.findById(GameScreen.activeItems, removeId);
            if(target != null)
                GameScreen.activeItems.removeElement(target);
            markCompleted();
            return;
        }

        case 32:
            // hintVariant 0 uses sprite set 23 with step modes 3 (kind 32) and 4 (kind 33);
            // variant 1 uses set 92 with modes 5 and 6. The animation is baseIndex * 6 + 4 for
            // kind 32 and + 3 for kind 33; other variants change nothing but still complete.
            if(hintVariant == 0)
            {
                GameScreen.stepMode = 3;
                GameScreen.hintPlayer = new Sprite();
                GameScreen.hintPlayer.setSprSet(GameScreen.sprites[23]);
                GameScreen.hintPlayer.setFrame(GameScreen.baseIndex * 6 + 4, -1);
                GameScreen.hintPlayer.posX = 0;
                GameScreen.hintPlayer.posY = 0;
            } else
            if(hintVariant == 1)
            {
                GameScreen.stepMode = 5;
                GameScreen.hintPlayer = new Sprite();
                GameScreen.hintPlayer.setSprSet(GameScreen.sprites[92]);
                GameScreen.hintPlayer.setFrame(GameScreen.baseIndex * 6 + 4, -1);
                GameScreen.hintPlayer.posX = 0;
                GameScreen.hintPlayer.posY = 0;
            }
            markCompleted();
            return;

        case 33:
            if(hintVariant == 0)
            {
                GameScreen.stepMode = 4;
                GameScreen.hintPlayer = new Sprite();
                GameScreen.hintPlayer.setSprSet(GameScreen.sprites[23]);
                GameScreen.hintPlayer.setFrame(GameScreen.baseIndex * 6 + 3, -1);
                GameScreen.hintPlayer.posX = 0;
                GameScreen.hintPlayer.posY = 0;
            } else
            if(hintVariant == 1)
            {
                GameScreen.stepMode = 6;
                GameScreen.hintPlayer = new Sprite();
                GameScreen.hintPlayer.setSprSet(GameScreen.sprites[92]);
                GameScreen.hintPlayer.setFrame(GameScreen.baseIndex * 6 + 3, -1);
                GameScreen.hintPlayer.posX = 0;
                GameScreen.hintPlayer.posY = 0;
            }
            markCompleted();
            return;

        case 34:
        {
            boolean alarm = GameScreen.alarmOn;
            // Kind 34 only queues an alarm through alarmQueued; kinds 35 and 45 switch the alarm
            // on and off, and only when it is not already in that state.
            GameScreen.alarmQueued = true;
            break;
        }

        case 35:
            if(!GameScreen.alarmOn)
            {
                GameScreen.alarmChanged = true;
                GameScreen.alarmState = true;
                GameScreen.alarmOn = true;
                GameScreen.alarmTimer = 0;
                GameScreen.alarmFrame = 0;
                GameScreen.playEffect(30);
            }
            markCompleted();
            return;

        case 39:
            // The add runs inside the condition, so only livesFlag 1 changes lives; the result is
            // capped at 5, e.g. 4 + 3 = 7 becomes 5.
            if(livesFlag == 1 && (GameScreen.lives += livesAmount) > 5)
                GameScreen.lives = 5;
            markCompleted();
            return;

        case 45:
            if(GameScreen.alarmOn)
            {
                GameScreen.alarmChanged = true;
                GameScreen.alarmState = false;
                GameScreen.alarmOn = false;
                GameScreen.alarmTimer = 0;
                GameScreen.alarmFrame = 0;
            }
            markCompleted();
            return;

        case 46:
            GameScreen.hudReset = true;
            GameScreen.hudValueA = 0;
            GameScreen.hudValueB = 0;
            return;

        case 49:
        {
            Actor level = GameScreen.linkedActor;
            int stage = this.stageMatch;
            // Restarts the level from a stage. stageMatch is compared with stageId1 to stageId4 in
            // order; the match becomes currentStage and the active screen, and it and the later
            // stages up to stageId6 are reset. A stageMatch of 0 or less skips all of this but
            // still completes.
            if(stage > 0)
            {
                // jump to the matching stage and reset it and every later stage
                if(level.stageId1 == stage)
                {
                    level.currentStage = stage;
                    Actor first = GameScreen.findById(GameScreen.entityList, level.stageId1);
                    if(first != null)
                    {
                        first.resetProgress();
                        GameScreen.setActiveScreen(first);
                    }
                    Actor second = GameScreen.findById(GameScreen.entityList, level.stageId2);
                    if(second != null)
                        second.resetProgress();
                    Actor third = GameScreen.findById(GameScreen.entityList, level.stageId3);
                    if(third != null)
                        third.resetProgress();
                    Actor fourth = GameScreen.findById(GameScreen.entityList, level.stageId4);
                    if(fourth != null)
                        fourth.resetProgress();
                    Actor fifth = GameScreen.findById(GameScreen.entityList, level.stageId5);
                    if(fifth != null)
                        fifth.resetProgress();
                    Actor sixth = GameScreen.findById(GameScreen.entityList, level.stageId6);
                    if(sixth != null)
                        sixth.resetProgress();
                } else
                if(level.stageId2 == stage)
                {
                    level.currentStage = stage;
                    Actor first = GameScreen.findById(GameScreen.entityList, level.stageId2);
                    if(first != null)
                    {
                        first.resetProgress();
                        GameScreen.setActiveScreen(first);
                    }
                    Actor second = GameScreen.findById(GameScreen.entityList, level.stageId3);
                    if(second != null)
                        second.resetProgress();
                    Actor third = GameScreen.findById(GameScreen.entityList, level.stageId4);
                    if(third != null)
                        third.resetProgress();
                    Actor fourth = GameScreen.findById(GameScreen.entityList, level.stageId5);
                    if(fourth != null)
                        fourth.resetProgress();
                    Actor fifth = GameScreen.findById(GameScreen.entityList, level.stageId6);
                    if(fifth != null)
                        fifth.resetProgress();
                } else
                if(level.stageId3 == stage)
                {
                    level.currentStage = stage;
                    Actor first = GameScreen.findById(GameScreen.entityList, level.stageId3);
                    if(first != null)
                    {
                        first.resetProgress();
                        GameScreen.setActiveScreen(first);
                    }
                    Actor second = GameScreen.findById(GameScreen.entityList, level.stageId4);
                    if(second != null)
                        second.resetProgress();
                    Actor third = GameScreen.findById(GameScreen.entityList, level.stageId5);
                    if(third != null)
                        third.resetProgress();
                    Actor fourth = GameScreen.findById(GameScreen.entityList, level.stageId6);
                    if(fourth != null)
                        fourth.resetProgress();
                } else
                if(level.stageId4 == stage)
                {
                    level.currentStage = stage;
                    Actor first = GameScreen.findById(GameScreen.entityList, level.stageId4);
                    if(first != null)
                    {
                        first.resetProgress();
                        GameScreen.setActiveScreen(first);
                    }
                    Actor second = GameScreen.findById(GameScreen.entityList, level.stageId5);
                    if(second != null)
                        second.resetProgress();
                    Actor third = GameScreen.findById(GameScreen.entityList, level.stageId6);
                    if(third != null)
                        third.resetProgress();
                }
                // After any positive stageMatch, even one that matched no slot, every actor is
                // uncollected and GameScreen.refreshActors runs.
                for(int n = 0; n < GameScreen.actors.size(); n++)
                    ((Actor)GameScreen.actors.elementAt(n)).collected = false;

                GameScreen.refreshActors();
            }
            markCompleted();
            return;
        }

        case 53:
            GameScreen.onLevelEvent();
            break;

        case 54:
            GameScreen.stepMode = 0;
            break;

        case 57:
        {
            // Prefers the timer with linkId and falls back to the first entry of type 56 in
            // timerList; the kind check keeps the fallback from starting a non-timer.
            Actor timer = GameScreen.findById(GameScreen.timerList, linkId);
            if(timer == null)
                timer = GameScreen.findByType(GameScreen.timerList, 56);
            if(timer != null && timer.kind == 56)
            {
                timer.timerRunning = true;
                timer.timerElapsed = 0L;
            }
            markCompleted();
            return;
        }

        case 58:
            GameScreen.stepMode = 8;
            GameScreen.revealAll = true;
            GameScreen.revealTimer = 0;
            break;

        case 59:
            break;

        default:
            return;
        }
        // Shared completion point for the cases that break out of the switch.
        markCompleted();
    }

    /**
     * Glides the effect sprite from screenX/screenY toward GameScreen.targetX/targetY by a tenth
     * of the remaining distance per call. When either screen coordinate is 0 the sprite instead
     * follows the world position minus the camera.
     */
    public final void updateEffectPosition()
    {
        GameScreen.debugStep = 94;
        if(sprites != null)
        {
            for(int n = 0; n < sprites.length; n++)
                if(enabled)
                {
                    if(this.screenX != 0 && this.screenY != 0)
                    {
                        if(this.screenX == GameScreen.targetX && this.screenY == GameScreen.targetY)
                        {
                            enabled = false;
                        } else
                        {
                            // Example: screenX 100 and targetX 205 move 10 to 110. Once an axis is
                            // within 10 pixels its step truncates to 0, so it snaps to the target
                            // and the effect disables, while the other axis takes its normal step
                            // that call.
                            int stepX = (GameScreen.targetX - this.screenX) / 10;
                            int stepY = (GameScreen.targetY - this.screenY) / 10;
                            if(stepX == 0)
                            {
                                stepX = GameScreen.targetX - this.screenX;
                                enabled = false;
                            }
                            if(stepY == 0)
                            {
                                stepY = GameScreen.targetY - this.screenY;
                                enabled = false;
                            }
                            this.screenX = stepX + this.screenX;
                            this.screenY += stepY;
                            sprites[n].posX = this.screenX;
                            sprites[n].posY = this.screenY;
                        }
                    } else
                    if(sprites[n] != null)
                    {
                        sprites[n].posX = posX - GameScreen.cameraX;
                        sprites[n].posY = posY - GameScreen.cameraY;
                    }
                }

        }
    }

    /**
     * Draws the effect sprites while enabled, or for frame-only effects the static frame relative
     * to the camera after hasValidFrame passes.
     */
    public final void drawEffect()
    {
        GameScreen.debugStep = 95;
        if(sprites != null)
        {
            for(int n = 0; n < sprites.length; n++)
                if(sprites[n] != null && enabled)
                    sprites[n].paint();

        } else
        if(useFrame && enabled && hasValidFrame())
            GameScreen.sprites[spriteSetId].paintFrame(GameCore.graphics, frame, posX - GameScreen.cameraX, posY - GameScreen.cameraY, transform, 0, 0);
    }

    /**
     * Latches animationDone once the first sprite of a type 4 effect has finished; sprites[0] must
     * exist for that type.
     */
    public final void checkAnimationDone()
    {
        GameScreen.debugStep = 97;
        if(type == 4 && !animationDone && sprites[0].isAnimationDone())
            animationDone = true;
    }

    // Moves roughly 5 pixels along the path per call and turns around at each end.
    public final void stepAlongPath()
    {
        GameScreen.debugStep = 100;
        int fromX;
        int fromY;
        int toX;
        int toY;
        // reversed picks the current leg; it flips once the mover lands exactly on the leg's end.
        if(reversed)
        {
            fromX = pathEndX;
            fromY = pathEndY;
            toX = pathStartX;
            toY = pathStartY;
        } else
        {
            fromX = pathStartX;
            fromY = pathStartY;
            toX = pathEndX;
            toY = pathEndY;
        }
        int dx = toX - fromX;
        int dy = toY - fromY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        // Steps along the longer axis and derives the other from the distance covered from the leg
        // start, which keeps the mover on the straight line when it starts on it.
        if(absDx > absDy)
        {
            // Step = dx * isqrt(25 * len² / dx²) / |dx|. Example from (0,0) to (40,30):
            // isqrt(62500 / 1600) = isqrt(39) = 6, so x moves 6 and y becomes 6 * 30 / 40 = 4. The
            // squares are int, so the leg must stay under about 9000 pixels long.
            posX = (dx * (int)Math.sqrt(((absDy * absDy + absDx * absDx) * 25) / (absDx * absDx))) / absDx + posX;
            int travelled = Math.abs(posX - fromX);
            if(travelled >= absDx)
            {
                posX = toX;
                posY = toY;
            } else
            {
                posY = fromY + (travelled * dy) / absDx;
            }
        } else
        {
            // Same step along y when the vertical span is at least as large; a leg with equal
            // endpoints divides by zero here, so the two ends must differ.
            posY = ((int)Math.sqrt(((absDy * absDy + absDx * absDx) * 25) / (absDy * absDy)) * dy) / absDy + posY;
            int travelled = Math.abs(posY - fromY);
            if(travelled >= absDy)
            {
                posX = toX;
                posY = toY;
            } else
            {
                posX = (travelled * dx) / absDy + fromX;
            }
        }
        if(posX == toX && posY == toY)
            reversed = !reversed;
    }

    /**
     * Returns the direction bit pointing from this actor to a directional neighbour (type 1 to 7)
     * that sits 60 pixels away within 9 pixels on each axis, checking up, down, left and right in
     * that order. Example: other at posY - 55 gives the up bit. No match gives 0.
     */
    public final int getAdjacentDirection(Actor other)
    {
        int direction = 0;
        if(other != null && other.isDirectionalType())
            if(isNear(posX, posY - 60, other.posX, other.posY))
                direction = 16777216;
            else
            if(isNear(posX, posY + 60, other.posX, other.posY))
                direction = 33554432;
            else
            if(isNear(posX - 60, posY, other.posX, other.posY))
                direction = 67108864;
            else
            if(isNear(posX + 60, posY, other.posX, other.posY))
                direction = 134217728;
        return direction;
    }

    /**
     * Decor layout: [kind, id, x, y, transform, sprite set, animation, frame, offset mode];
     * animated entries get a sprite, with transform 1 becoming sprite transform 2.
     */
    public final void loadDecorData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        transform = data[4];
        spriteSetId = data[5];
        animation = data[6];
        frame = data[7];
        offsetMode = data[8];
        if(animation >= 0)
        {
            sprite = new Sprite();
            sprite.setSprSet(GameScreen.sprites[spriteSetId]);
            sprite.setFrame(animation, -1);
            sprite.posX = posX;
            sprite.posY = posY;
            if(transform == 1)
                sprite.setTransform(2);
        }
    }

    /**
     * Plays animation 9 on the first sprite; the three arguments are not read.
     */
    public final void playHit(int valueA, int valueB, int valueC)
    {
        GameScreen.debugStep = 84;
        sprites[0].setFrame(9, -1);
    }

    public final void setMoving(boolean moving)
    {
        this.moving = moving;
    }

    /**
     * Starts a jump or a second jump. A first jump needs jumpIndex -1 and state 1 or 9; a second
     * needs jumpIndex 0 and state 3 or 4. Example with heights {600, 450}: the first call sets
     * velocityY to -600, a mid-air call sets -450 and counts a combo, and a third call does
     * nothing because jumpIndex is then 1.
     */
    public final void jump(int heights[])
    {
        GameScreen.debugStep = 78;
        if(heights != null && heights.length >= 2 && (jumpIndex == -1 && (state == 1 || state == 9) || jumpIndex <= 0 && (state == 3 || state == 4)))
        {
            jumpIndex++;
            int previousSpeed = this.savedSpeed;
            int impulse = -heights[jumpIndex];
            GameScreen.debugStep = 79;
            // State 2 plays the take-off animation once (13 on the second jump); updatePhysics
            // moves to state 3 when it ends.
            setAnimState(2);
            velocityY = impulse;
            this.savedSpeed = speed;
            int jumpX = this.posX;
            // The static jumpStartY is the base from which updatePhysics measures the apex height
            // for this jump.
            jumpStartY = posY;
            if(jumpIndex == 1)
                GameScreen.comboCount++;
        }
    }

    /**
     * Anchored layout: the first ten slots as in loadSpawnData, then anchor id and x/y offset used
     * by placeAtSpawn for kind 31.
     */
    public final void loadAnchoredData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        transform = data[4];
        spriteSetId = data[5];
        animation = data[6];
        frame = data[7];
        offsetMode = data[8];
        layer = data[9];
        anchorId = data[10];
        anchorOffsetX = data[11];
        anchorOffsetY = data[12];
        if(animation >= 0)
        {
            sprite = new Sprite();
            sprite.setSprSet(GameScreen.sprites[spriteSetId]);
            sprite.setFrame(animation, -1);
            sprite.posX = posX;
            sprite.posY = posY;
            if(transform == 1)
                sprite.setTransform(2);
        }
    }

    /**
     * True when other's position plus 30 on each axis falls inside the 60-pixel square starting at
     * this position. Example: this at (100,100) and other at (90,120) gives dx 20 and dy 50, a
     * hit; other at (40,100) gives dx -30, a miss.
     */
    public final boolean overlaps(Actor other)
    {
        boolean hit;
        if(other != null)
        {
            int otherX = other.posX + 30;
            int otherY = other.posY + 30;
            int dx = otherX - posX;
            int dy = otherY - posY;
            hit = dx >= 0 && dx <= 60 && dy >= 0 && dy <= 60;
        } else
        {
            hit = false;
        }
        return hit;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Takes only the transform from the record, then does the same as activate.
     */
    public final void loadActiveData(short data[])
    {
        transform = data[4];
        active = true;
        overlaySprite = null;
        if(animation != -1)
            overlaySprite = new Sprite(GameScreen.sprites[spriteSetId], posX, posY);
        initDirection(type);
    }

    public final void setPosition(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Object layout: [kind, id, x, y, transform, sprite set, animation, frame, -, category, type,
     * marker type]. Width and height are read from the frame in slot 7 before anything else is
     * set, so the sprite set must already be loaded.
     */
    public final void loadObjectData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        spriteSetId = data[5];
        width = GameScreen.sprites[spriteSetId].getWidth(data[7]);
        height = GameScreen.sprites[spriteSetId].getHeight(data[7]);
        animation = data[6];
        frame = data[7];
        category = data[9];
        type = data[10];
        transform = data[4];
        markerType = data[11];
        // markerType 0 hides the object and sets hideBase, which makes drawMarker draw nothing for
        // it.
        if(markerType == 0)
        {
            visible = false;
            dragging = false;
            hideBase = true;
        }
    }

    /**
     * Sets speed and the saved speed together and clears vertical velocity.
     */
    public final void setSpeed(int speed, int unusedValue)
    {
        this.speed = speed;
        this.velocityY = 0;
        savedSpeed = this.speed;
        int currentVelocity = this.velocityY;
    }

    /**
     * Level layout: [kind, id, x, y, trigger A, trigger B, ten stage ids, hold limit, secondary
     * limit, timer duration]. Loading resets the trigger and freeze flags and holdTime, and starts
     * at the first stage.
     */
    public final void loadLevelData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        triggerIdA = data[4];
        triggerIdB = data[5];
        stageId1 = data[6];
        stageId2 = data[7];
        stageId3 = data[8];
        stageId4 = data[9];
        stageId5 = data[10];
        stageId6 = data[11];
        stageId7 = data[12];
        stageId8 = data[13];
        stageId9 = data[14];
        stageId10 = data[15];
        holdLimit = data[16];
        secondaryLimit = data[17];
        timerDuration = data[18];
        triggerAHit = false;
        extraFlag1 = false;
        triggerBHit = false;
        extraFlag2 = false;
        frozen = false;
        currentStage = stageId1;
        holdTime = 0;
    }

    /**
     * A zero offset on either axis keeps effect sprites tied to the world in updateEffectPosition.
     */
    public final void setScreenOffset(int offsetX, int offsetY)
    {
        screenX = posX - offsetX;
        screenY = posY - offsetY;
    }

    /**
     * Goal layout: [kind, id, x, y, goal A, goal B, ten required ids, time limit, extra, target
     * mode, target ref]; progress is then reset as in resetProgress.
     */
    public final void loadGoalData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        goalIdA = data[4];
        goalIdB = data[5];
        requiredId1 = data[6];
        requiredId2 = data[7];
        requiredId3 = data[8];
        requiredId4 = data[9];
        requiredId5 = data[10];
        requiredId6 = data[11];
        requiredId7 = data[12];
        requiredId8 = data[13];
        requiredId9 = data[14];
        requiredId10 = data[15];
        timeLimit = data[16];
        targetExtra = data[17];
        targetMode = data[18];
        targetRef = data[19];
        found1 = false;
        found2 = false;
        found3 = false;
        found4 = false;
        found5 = false;
        found6 = false;
        found7 = false;
        found8 = false;
        found9 = false;
        found10 = false;
        goalAReached = false;
        goalFlagC = false;
        goalBReached = false;
        goalFlagD = false;
        finished = false;
        failed = false;
        elapsedTime = 0;
        if(requiredId1 <= 0)
            found1 = true;
        if(requiredId2 <= 0)
            found2 = true;
        if(requiredId3 <= 0)
            found3 = true;
        if(requiredId4 <= 0)
            found4 = true;
        if(requiredId5 <= 0)
            found5 = true;
        if(requiredId6 <= 0)
            found6 = true;
        if(requiredId7 <= 0)
            found7 = true;
        if(requiredId8 <= 0)
            found8 = true;
        if(requiredId9 <= 0)
            found9 = true;
        if(requiredId10 <= 0)
            found10 = true;
    }

    /**
     * Advances every effect sprite, then moves the single animated sprite to camera-relative
     * coordinates before advancing it; drawOnScreen and drawVisible paint that sprite where this
     * left it.
     */
    public final void update(int delta)
    {
        if(sprites != null)
        {
            for(int n = 0; n < sprites.length; n++)
                if(sprites[n] != null)
                    sprites[n].update(delta);

        }
        if(sprite != null)
        {
            sprite.posX = posX - GameScreen.cameraX;
            sprite.posY = posY - GameScreen.cameraY;
            sprite.update(delta);
        }
    }

    /**
     * Config layout: [kind, id, x, y, config A, config B].
     */
    public final void loadConfigData(short data[])
    {
        kind = data[0];
        id = data[1];
        posX = data[2];
        posY = data[3];
        configA = data[4];
        configB = data[5];
    }

    /**
     * Trigger layouts: kinds 3 and 4 put the delay seconds or required count in slot 6 and the
     * event id in slot 7, kinds 5 and 27 put the event in slot 6, and kinds 6 and 56 use the watch
     * layout. Unknown kinds leave the fields untouched.
     */
    public final void loadTriggerData(short data[])
    {
        switch(data[0])
        {
        case 3:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            triggerParam = data[4];
            repeatMode = data[5];
            delaySeconds = data[6];
            eventId = data[7];
            break;

        case 4:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            triggerParam = data[4];
            repeatMode = data[5];
            requiredCount = data[6];
            eventId = data[7];
            break;

        case 5:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            triggerParam = data[4];
            repeatMode = data[5];
            eventId = data[6];
            break;

        case 6:
            loadWatchData(data);
            break;

        case 27:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            watchedId = data[4];
            repeatMode = data[5];
            eventId = data[6];
            break;

        case 56:
            loadWatchData(data);
            break;

        default:
            break;
        }
        // Clearing done re-arms the trigger for updateTrigger.
        done = false;
    }

    /**
     * Matches value against all ten slots; a value of 0 matches any unused slot.
     */
    public final boolean isRequired(int value)
    {
        if(value == requiredId1)
            return true;
        if(value == requiredId2)
            return true;
        if(value == requiredId3)
            return true;
        if(value == requiredId4)
            return true;
        if(value == requiredId5)
            return true;
        if(value == requiredId6)
            return true;
        if(value == requiredId7)
            return true;
        if(value == requiredId8)
            return true;
        if(value == requiredId9)
            return true;
        return value == requiredId10;
    }

    /**
     * Runs a drop effect for one tick. Type 41 reports a hit while triggerX lies in (lower,
     * upper]; when triggerX reaches lower or below, the drop starts moving. Returns true only on
     * the hit.
     */
    public final boolean updateDrop(int upper, int lower)
    {
        GameScreen.debugStep = 98;
        boolean hit;
        if(enabled)
        {
            if(!moving)
            {
                if(type == 41 && triggerX <= upper && triggerX > lower)
                {
                    GameScreen.cursorSprite.setFrame(0, -1);
                    // The cursor sprite is centred using cursorBounds[2] and [3] as width and
                    // height added to the origin in [0] and [1].
                    GameScreen.cursorSprite.posX = GameScreen.cursorBounds[0] + (GameScreen.cursorBounds[2] >> 1);
                    GameScreen.cursorSprite.posY = GameScreen.cursorBounds[1] + (GameScreen.cursorBounds[3] >> 1);
                    hit = true;
                } else
                {
                    if(triggerX <= lower)
                    {
                        moving = true;
                        // Only type 41 switches to animation 1 when it starts moving; type 40
                        // keeps its current animation.
                        if(type != 40 && type == 41)
                        {
                            animation = 1;
                            sprites[0].setFrame(animation, -1);
                        }
                    }
                    hit = false;
                }
            } else
            {
                hit = false;
            }
            // Leaving the screen to the left or below stops and disables the drop for good.
            if(posX - GameScreen.cameraX < 0 || posY - GameScreen.cameraY > RenderTables.screenHeight)
            {
                moving = false;
                enabled = false;
            }
            // Type 41 drifts left by a step that grows each moving tick: starting at 3 it moves 3,
            // 4, 5 pixels and so on.
            if(moving)
            {
                if(type != 40 && type == 41)
                    posX -= driftStep;
                driftStep++;
            }
            // Type 40 stops once its bottom reaches the screen height; nothing in this method
            // changes posY.
            if(type == 40 && posY + height >= RenderTables.screenHeight)
                moving = false;
        } else
        {
            hit = false;
        }
        return hit;
    }

    /**
     * Reads the opening pair in bits 24 to 27 and, when direction is one of them, returns the
     * other. Example: a type 3 pair (up and left) asked for left returns up; a direction outside
     * the pair returns 0.
     */
    public final int getBlockedDirections(int direction)
    {
        int mask = directionMask & 0xf000000;
        return mask != 0 && (direction & mask) != 0 ? ~direction & mask : 0;
    }

    public final void setX(int posX)
    {
        this.posX = posX;
    }

    /**
     * Action layouts by kind; every branch reads kind, id and, except kind 57, position from slots
     * 0 to 3, and the rest map slots to fields per kind. Unknown kinds keep their previous fields
     * but still reset the trigger state below.
     */
    public final void loadActionData(short data[])
    {
        switch(data[0])
        {
        case 7:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            actionArg = data[4];
            actionArg2 = data[5];
            linkId = data[6];
            actionArg3 = data[7];
            break;

        case 8:
        case 28:
            loadBasicAction(data);
            break;

        case 9:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            spriteSetIndex = data[4];
            // The animation index is offset by baseIndex * 6 at load time, so trigger case 9 uses
            // it as stored.
            animationIndex = data[5] + GameScreen.baseIndex * 6;
            loopCount = data[6];
            linkId = data[7];
            displayKind = data[8];
            spriteTag = data[9];
            break;

        case 11:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            loopCount = data[4];
            linkId = data[5];
            bonusId = data[6];
            break;

        case 17:
            loadBasicAction(data);
            break;

        case 18:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            lookupId = data[4];
            linkId = data[5];
            break;

        case 22:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            linkId = data[4];
            stepLimit = data[5];
            break;

        case 23:
        case 24:
        case 25:
            loadSimpleAction(data);
            break;

        case 26:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            pickupValue = data[5];
            actionArg = data[10];
            actionArg2 = data[11];
            linkId = data[12];
            break;

        case 29:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            linkId = data[4];
            removeId = data[5];
            break;

        case 32:
        case 33:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            linkId = data[4];
            hintVariant = data[5];
            // useAltHint is static, so the last kind 32 or 33 action loaded decides the sprite set
            // swap for every kind 9 action.
            if(hintVariant == 1)
            {
                useAltHint = true;
                break;
            }
            useAltHint = false;
            break;

        case 34:
        case 35:
        case 45:
        case 46:
        case 47:
        case 48:
            loadSimpleAction(data);
            break;

        case 39:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            linkId = data[4];
            livesFlag = data[5];
            livesAmount = data[6];
            break;

        case 49:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            linkId = data[4];
            stageMatch = data[5];
            break;

        case 53:
        case 54:
            kind = data[0];
            id = data[1];
            posX = data[2];
            posY = data[3];
            linkId = data[4];
            break;

        // Kind 57 records no position, only the timer link in slot 4.
        case 57:
            kind = data[0];
            id = data[1];
            linkId = data[4];
            break;

        case 58:
        case 59:
            loadSimpleAction(data);
            break;

        default:
            break;
        }
        // Each load clears the triggered and completed flags and the source actor, so a reused
        // Actor starts fresh.
        triggered = false;
        completed = false;
        sourceActor = null;
    }

    public final void setY(int posY)
    {
        this.posY = posY;
    }

    /**
     * Re-applies the animation and moves the overlay sprite to camera-relative coordinates before
     * advancing it.
     */
    public final void updateOverlay(int delta)
    {
        if(this.overlaySprite != null && animation != -1)
        {
            this.overlaySprite.setFrame(animation, -1);
            overlaySprite.posX = posX - GameScreen.cameraX;
            overlaySprite.posY = posY - GameScreen.cameraY;
            this.overlaySprite.update(delta);
        }
    }

    /**
     * Sets up effects of category 4 by type and returns true; other categories return false,
     * although the transform and enabled have already been set.
     */
    public final boolean loadEffectData(short data[])
    {
        GameScreen.debugStep = 85;
        transform = data[4];
        enabled = true;
        boolean handled;
        if(category == 4)
        {
            switch(type)
            {
            case 0:
                GameScreen.debugStep = 86;
                moving = false;
                sprites = new Sprite[1];
                sprites[0] = new Sprite();
                sprites[0].setSprSet(GameScreen.sprites[13]);
                sprites[0].posX = posX - GameScreen.cameraX;
                sprites[0].posY = posY - GameScreen.cameraY;
                sprites[0].setFrame(0, -1);
                setAnimState(0);
                // Type 0 gets a point array that updatePhysics writes each tick; updatePhysics
                // needs this array to exist.
                pathPoint = new int[] {
                    0, 0
                };
                break;

            case 1:
                GameScreen.debugStep = 87;
                moving = false;
                sprites = new Sprite[1];
                sprites[0] = new Sprite();
                sprites[0].setSprSet(GameScreen.sprites[13]);
                sprites[0].posX = posX - GameScreen.cameraX;
                sprites[0].posY = posY - GameScreen.cameraY;
                sprites[0].setFrame(10, -1);
                break;

            case 2:
                GameScreen.debugStep = 88;
                // Types 2 and 8 draw a static frame and stay disabled when the frame index is out
                // of range for the set.
                useFrame = true;
                if(hasValidFrame())
                {
                    width = GameScreen.sprites[spriteSetId].getWidth(frame);
                    height = GameScreen.sprites[spriteSetId].getHeight(frame);
                    enabled = true;
                    break;
                }
                enabled = false;
                break;

            case 3:
                GameScreen.debugStep = 89;
                if(animation != -1)
                {
                    enabled = true;
                    useFrame = false;
                    animationDone = false;
                    sprites = new Sprite[1];
                    sprites[0] = new Sprite();
                    sprites[0].setSprSet(GameScreen.sprites[31]);
                    sprites[0].posX = posX - GameScreen.cameraX;
                    sprites[0].posY = posY - GameScreen.cameraY;
                    sprites[0].setFrame(animation, -1);
                    // Type 3 takes its size from module 4 of sprite set 31; a frame-only entry is
                    // enabled without a size.
                    width = GameScreen.sprites[31].getWidth(4);
                    height = GameScreen.sprites[31].getHeight(4);
                    break;
                }
                if(frame != -1)
                {
                    useFrame = true;
                    enabled = true;
                }
                break;

            case 5:
                setupEffect();
                break;

            case 6:
                setupEffect();
                break;

            case 7:
                setupEffect();
                break;

            case 8:
                GameScreen.debugStep = 93;
                useFrame = true;
                if(hasValidFrame())
                {
                    width = GameScreen.sprites[spriteSetId].getWidth(frame);
                    height = GameScreen.sprites[spriteSetId].getHeight(frame);
                    enabled = true;
                    break;
                }
                enabled = false;
                break;

            default:
                break;
            }
            handled = true;
        } else
        {
            handled = false;
        }
        return handled;
    }

    /**
     * Sets every slot whose id equals value, so a duplicated id marks several slots and
     * checkFinished must still be called afterwards.
     */
    public final void markFound(int value)
    {
        if(value == requiredId1)
            found1 = true;
        if(value == requiredId2)
            found2 = true;
        if(value == requiredId3)
            found3 = true;
        if(value == requiredId4)
            found4 = true;
        if(value == requiredId5)
            found5 = true;
        if(value == requiredId6)
            found6 = true;
        if(value == requiredId7)
            found7 = true;
        if(value == requiredId8)
            found8 = true;
        if(value == requiredId9)
            found9 = true;
        if(value == requiredId10)
            found10 = true;
    }

    public final boolean isCurrentAnimationDone(int unusedValue)
    {
        return sprites[0].isAnimationDone();
    }

    public final void setState(int state)
    {
        this.state = state;
    }

    /**
     * Types 1 to 7 are the ones initDirection gives an opening pair, although only 1 to 6 get one.
     */
    public final boolean isDirectionalType()
    {
        return type > 0 && type <= 7;
    }

    /**
     * Draws the static frame for uncollected items, or collected ones in marker mode 1, while the
     * box is on screen. The sprite set index is checked against the array length, not against
     * negative values.
     */
    public final void draw()
    {
        if((!collected || markerMode == 1) && (spriteSetId < GameScreen.sprites.length ? GameScreen.sprites[spriteSetId] : null) != null)
        {
            int savedMode = GameScreen.sprites[spriteSetId].getOffsetMode();
            if(offsetMode >= 0)
                GameScreen.sprites[spriteSetId].setOffsetMode(offsetMode);
            if(isOnScreen() && frame >= 0)
                Sprite.drawFrameAt(0, GameScreen.sprites[spriteSetId], frame, posX, posY, transform);
            GameScreen.sprites[spriteSetId].setOffsetMode(savedMode);
        }
    }

    /**
     * Second pass over the same items: draws frame 25 of sprite set 44 on collected items in
     * marker mode 1.
     */
    public final void drawCollectedMarker()
    {
        if((!collected || markerMode == 1) && (spriteSetId < GameScreen.sprites.length ? GameScreen.sprites[spriteSetId] : null) != null)
        {
            int savedMode = GameScreen.sprites[spriteSetId].getOffsetMode();
            if(offsetMode >= 0)
                GameScreen.sprites[spriteSetId].setOffsetMode(offsetMode);
            if(isOnScreen() && collected && markerMode == 1)
                Sprite.drawFrameAt(0, GameScreen.sprites[44], 25, posX, posY, 0);
            GameScreen.sprites[spriteSetId].setOffsetMode(savedMode);
        }
    }

    /**
     * Tests a point against the scaled box of sprites[0] with inclusive edges; the point must be
     * in the same space as posX/posY.
     */
    public final boolean contains(int x, int y)
    {
        int bounds[] = getBounds();
        if(bounds != null)
            return x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3];
        else
            return false;
    }

    /**
     * Advances the character one tick: state changes driven by animation ends, then draining of
     * pendingSpeed, then horizontal movement and gravity. Gravity is 1800 pixels per second
     * squared, e.g. a 50 ms tick adds 90 to velocityY.
     */
    public final void updatePhysics(int delta)
    {
        GameScreen.debugStep = 82;
        // Looping states 1, 3, 5 and 9 re-apply their animation every tick, while states 2, 4 and
        // 6 wait for their one-shot animation to end; state 9 also resets jumpIndex, and state 11
        // ends by setting game phase 8.
        if(state == 1)
            setAnimState(1);
        else
        if(state == 2)
        {
            if(isCurrentAnimationDone(0))
                setAnimState(3);
        } else
        if(state == 3)
            setAnimState(3);
        else
        if(state == 4)
        {
            if(isCurrentAnimationDone(0))
                setAnimState(5);
        } else
        if(state == 5)
            setAnimState(5);
        else
        if(state == 6)
        {
            if(isCurrentAnimationDone(0))
                setAnimState(1);
        } else
        if(state == 9)
        {
            jumpIndex = -1;
            setAnimState(9);
        } else
        if(state != 12 && state == 11 && isCurrentAnimationDone(0))
            GameScreen.setPhase(8);
        // Positive pending speed is added 20 per tick (meter +10, capped at 600) and the remainder
        // in one go; negative speed drops 10 per tick (meter -5, floored at 250). Example: 50
        // pending becomes +20, +20, +10. With nothing pending, speed above base decays through
        // changeSpeed(-400) at most once per second.
        if(pendingSpeed != 0)
        {
            if(pendingSpeed > 0)
            {
                if(pendingSpeed >= 20)
                {
                    pendingSpeed -= 20;
                    speed += 20;
                    if((GameScreen.speedMeter += 10) > 600)
                        GameScreen.speedMeter = 600;
                } else
                {
                    speed += pendingSpeed;
                    if((GameScreen.speedMeter += pendingSpeed / 2) > 600)
                        GameScreen.speedMeter = 600;
                    pendingSpeed -= pendingSpeed;
                }
            } else
            if(pendingSpeed <= -10)
            {
                pendingSpeed += 10;
                speed -= 10;
                if((GameScreen.speedMeter -= 5) < 250)
                    GameScreen.speedMeter = 250;
            } else
            {
                speed += pendingSpeed;
                if((GameScreen.speedMeter += pendingSpeed / 2) < 250)
                    GameScreen.speedMeter = 250;
                pendingSpeed -= pendingSpeed;
            }
        } else
        if(speed > GameScreen.baseSpeed && System.currentTimeMillis() - lastSpeedChange >= 1000L)
            changeSpeed(-400);
        // Both moves use the velocity from before this tick's gravity, in pixels per second times
        // delta milliseconds.
        int moveX = (speed * delta) / 1000;
        int moveY = (velocityY * delta) / 1000;
        if(state == 3)
        {
            velocityY += (delta * 1800) / 1000;
            if(velocityY >= 0)
            {
                velocityY = 0;
                setAnimState(4);
            } else
            if(posY + moveY <= jumpStartY - jumpHeights[jumpIndex])
            {
                // Rising stops at the apex jumpStartY - jumpHeights[jumpIndex] or when velocity
                // turns non-negative, whichever comes first, and state 4 then begins the fall.
                moveY = jumpStartY - jumpHeights[jumpIndex] - posY;
                velocityY = 0;
                setAnimState(4);
            }
            posY = moveY + posY;
        } else
        if(state == 5 || state == 12)
        {
            // Landing mode 3 lets the character fall 100 pixels below groundLevel, e.g. to 500 for
            // a ground level of 400, braking speed by 8 and cancelling forward movement each tick.
            if(GameScreen.landingMode == 3)
            {
                if(posY + moveY >= groundLevel + 100)
                {
                    moveY = groundLevel - posY + 100;
                    velocityY = 0;
                    jumpIndex = -1;
                    setAnimState(0);
                } else
                {
                    speed -= 8;
                    posX -= moveX;
                    // For 120 ticks after boostStart the velocity is pushed upward instead of
                    // pulled down.
                    if(GameScreen.boostStart > 0 && GameScreen.currentTick - GameScreen.boostStart < 120)
                        velocityY -= ((delta + 100) * 1800) / 1000;
                    else
                        velocityY += (delta * 1800) / 1000;
                }
            } else
            if(GameScreen.landingMode == 4)
            {
                // Landing mode 4 snaps 80 pixels below groundLevel on the first falling tick and
                // plays state 11.
                moveY = groundLevel - posY + 80;
                velocityY = 0;
                jumpIndex = -1;
                setAnimState(11);
            } else
            if(posY + moveY >= groundLevel)
            {
                // A normal landing snaps exactly to groundLevel, clears the jump index and plays
                // the state 6 landing.
                moveY = groundLevel - posY;
                velocityY = 0;
                jumpIndex = -1;
                setAnimState(6);
            } else
            {
                velocityY += (delta * 1800) / 1000;
            }
            posY = moveY + posY;
        }
        // Horizontal movement happens only while moving is set, after all vertical handling.
        if(moving)
            posX = moveX + posX;
        pathPoint[0] = posX;
        pathPoint[1] = posY;
    }

    /**
     * Sets both the current and the start panel position, so a later moveTo tweens from here.
     */
    public final void setPanelPosition(int panelX, int panelY)
    {
        this.panelX = panelX;
        this.panelY = panelY;
        startX = panelX;
        startY = panelY;
    }

    /**
     * Hit-tests the pointer against the animated sprite's box, or the static frame's box, using
     * the actor's transform for mirroring.
     */
    public final boolean isTouched()
    {
        boolean touched;
        if(animation >= 0 && sprite != null)
        {
            touched = containsPointer(getUnscaledBounds(sprite, transform));
        } else
        {
            touched = false;
            int bounds[] = getFrameBounds(GameScreen.sprites[spriteSetId], frame, transform);
            if(bounds != null)
                touched = containsPointer(bounds);
        }
        return touched;
    }

    /**
     * Maps each character state to an animation and the loop count passed to setFrame. States 2
     * and 3 switch to 13 and 14 on the second jump; unknown states play animation 1 once.
     * sprites[0] must exist.
     */
    public final void setAnimState(int state)
    {
        GameScreen.debugStep = 83;
        this.state = state;
        int loop;
        int anim;
        switch(this.state)
        {
        case 0:
            loop = -1;
            anim = 0;
            break;

        case 1:
            loop = -1;
            anim = 1;
            break;

        case 2:
            anim = jumpIndex == 1 ? 13 : 3;
            loop = 1;
            break;

        case 3:
            anim = jumpIndex == 1 ? 14 : 4;
            loop = -1;
            break;

        case 4:
            anim = 5;
            loop = 1;
            break;

        case 5:
            anim = 6;
            loop = -1;
            break;

        case 6:
            anim = 7;
            loop = 1;
            break;

        case 7:
            loop = -1;
            anim = 2;
            break;

        case 8:
            loop = 1;
            anim = 1;
            break;

        case 9:
            loop = -1;
            anim = 2;
            break;

        case 10:
            anim = 16;
            loop = 2;
            break;

        case 11:
            anim = 8;
            loop = 2;
            break;

        case 12:
            loop = -1;
            anim = 4;
            break;

        case 13:
            anim = 15;
            loop = 1;
            break;

        default:
            loop = 1;
            anim = 1;
            break;
        }
        sprites[0].setFrame(anim, loop);
    }

    /**
     * Starts a tween from the current panel position. The speeds are four times the distances, so
     * each axis takes about 250 ms: 200 pixels at 800 pixels per second.
     */
    public final void moveTo(int destX, int destY)
    {
        startX = panelX;
        startY = panelY;
        this.destX = destX;
        this.destY = destY;
        distanceY = panelY - this.destY;
        speedY = distanceY << 2;
        distanceX = panelX - this.destX;
        speedX = distanceX << 2;
        moveTime = 0;
    }

    /**
     * True only for type 8.
     */
    public final boolean isBlockType()
    {
        return type >= 8 && type <= 8;
    }

    /**
     * Draws uncollected actors that are on screen, the animated sprite where update placed it or
     * else the frame relative to the camera.
     */
    public final void drawVisible()
    {
        if(!collected)
        {
            int savedMode = GameScreen.sprites[spriteSetId].getOffsetMode();
            if(offsetMode >= 0)
                GameScreen.sprites[spriteSetId].setOffsetMode(offsetMode);
            if(isOnScreen())
            {
                if(animation >= 0 && sprite != null)
                    sprite.paint();
                else
                    GameScreen.sprites[spriteSetId].paintFrame(GameCore.graphics, frame, posX - GameScreen.cameraX, posY - GameScreen.cameraY, transform, 0, 0);
            }
            GameScreen.sprites[spriteSetId].setOffsetMode(savedMode);
        }
    }

    public final int getX()
    {
        return posX;
    }

    public final int getY()
    {
        return posY;
    }

    /**
     * Draws the set frame for the animated sprite's current frame through drawFrameAt, so sprite
     * must be non-null and animation valid.
     */
    public final void drawAnimFrame()
    {
        if(!collected)
        {
            int savedMode = GameScreen.sprites[spriteSetId].getOffsetMode();
            if(offsetMode >= 0)
                GameScreen.sprites[spriteSetId].setOffsetMode(offsetMode);
            if(isOnScreen())
            {
                int currentFrame = sprite.frame;
                int frameIndex = GameScreen.sprites[spriteSetId].getAnimFrame(animation, currentFrame);
                Sprite.drawFrameAt(0, GameScreen.sprites[spriteSetId], frameIndex, posX, posY, transform, true);
            }
            GameScreen.sprites[spriteSetId].setOffsetMode(savedMode);
        }
    }

    /**
     * Same as drawOnScreen, but the frame is painted at posX/posY without subtracting the camera.
     */
    public final void drawAtPosition()
    {
        if(displayMode > 0)
        {
            int savedMode = GameScreen.sprites[spriteSetId].getOffsetMode();
            if(offsetMode >= 0)
                GameScreen.sprites[spriteSetId].setOffsetMode(offsetMode);
            if(animation >= 0 && sprite != null)
                sprite.paint();
            else
                GameScreen.sprites[spriteSetId].paintFrame(GameCore.graphics, frame, posX, posY, transform, 0, 0);
            GameScreen.sprites[spriteSetId].setOffsetMode(savedMode);
        }
    }

    /**
     * True when the path span, widened by width on the right, overlaps a screen-wide window
     * starting at x.
     */
    public final boolean isInRange(int x)
    {
        return pathStartX <= RenderTables.screenWidth + x && pathEndX + width >= x;
    }

    /**
     * Static apex heights per jump index, set by setJumpTable and shared by every actor.
     */
    private static int jumpHeights[];
    public static int groundLevel;
    /**
     * Static speed change still to apply; written by changeSpeed and drained by updatePhysics.
     */
    public static int pendingSpeed;
    private static long lastSpeedChange;
    private static int jumpStartY;
    /**
     * -1 on the ground, 0 after the first jump and 1 after the second.
     */
    private static int jumpIndex;
    /**
     * Static: set by the last loaded kind 32 or 33 action and read by every kind 9 action.
     */
    private static boolean useAltHint = false;
    public int transform;
    public int markerType;
    public int state;
    public int hitCount;
    public int spareValue1;
    public int spareValue2;
    public int currentStage;
    /**
     * Latest position written by updatePhysics; only type 0 effects create it.
     */
    private int pathPoint[];
    public int kind;
    public int id;
    public boolean active;
    public int width;
    public int height;
    public int speed;
    public int velocityY;
    public int destX;
    public int destY;
    /**
     * Screen position of a gliding effect; 0 on either axis means follow the world position.
     */
    public int screenX;
    public int screenY;
    public int pathArg1;
    public int pathArg2;
    public int pathArg3;
    public int pathArg4;
    /**
     * Type bit in the low bits and the opening pair in bits 24 to 27, built by initDirection.
     */
    private int directionMask;
    private int timerDuration;
    private long timerElapsed;
    public boolean moving;
    public boolean enabled;
    public boolean animationDone;
    private boolean useFrame;
    /**
     * True while a path mover travels from its end back to its start.
     */
    private boolean reversed;
    public Sprite sprites[];
    private Sprite overlaySprite;
    private int speedX;
    private int moveTime;
    private int savedSpeed;
    /**
     * Horizontal point where a drop effect starts falling, checked against updateDrop's window.
     */
    private int triggerX;
    private int driftStep;
    private int pathStartX;
    private int pathStartY;
    private int pathEndX;
    private int pathEndY;
    private int waitTimer;
    private int delayTimer;
    private int variant;
    private int idleTime;
    private int panelX;
    private int panelY;
    private int startX;
    private int startY;
    private int distanceY;
    private int speedY;
    private int distanceX;
    public int layer = 0;
    /**
     * Up to three spawn actor ids from the spawn record; values of 0 or less are skipped by
     * placeAtSpawn.
     */
    private int spawnId1 = 0;
    private int spawnId2 = 0;
    private int spawnId3 = 0;
    public int displayMode = 0;
    public int dataValue14 = 0;
    public int markerMode = 0;
    public int dataValue16 = 0;
    public int offsetMode = 0;
    private int anchorId = 0;
    private int anchorOffsetX = 0;
    private int anchorOffsetY = 0;
    public boolean collected = false;
    private Sprite sprite = null;
    public boolean hideBase = false;
    public boolean spareFlag = false;
    public boolean visible = true;
    public boolean dragging = false;
    public boolean spareFlag1 = false;
    public boolean spareFlag2 = false;
    public int triggerIdA = 0;
    public int triggerIdB = 0;
    public int stageId1 = 0;
    public int stageId2 = 0;
    private int stageId3 = 0;
    private int stageId4 = 0;
    private int stageId5 = 0;
    private int stageId6 = 0;
    private int stageId7 = 0;
    private int stageId8 = 0;
    private int stageId9 = 0;
    private int stageId10 = 0;
    public int holdLimit = 0;
    public int secondaryLimit = 0;
    public boolean triggerAHit = false;
    public boolean extraFlag1 = false;
    public boolean triggerBHit = false;
    public boolean extraFlag2 = false;
    public boolean frozen = false;
    public int holdTime = 0;
    public int goalIdA = 0;
    public int goalIdB = 0;
    /**
     * Ids that must be found to finish this goal screen; 0 or less marks an unused slot.
     */
    private int requiredId1 = 0;
    private int requiredId2 = 0;
    private int requiredId3 = 0;
    private int requiredId4 = 0;
    private int requiredId5 = 0;
    private int requiredId6 = 0;
    private int requiredId7 = 0;
    private int requiredId8 = 0;
    private int requiredId9 = 0;
    private int requiredId10 = 0;
    private int timeLimit = 0;
    public int targetExtra = 0;
    public int targetMode = 0;
    public int targetRef = 0;
    /**
     * One flag per required slot, set by markFound and pre-set for unused slots.
     */
    private boolean found1 = false;
    private boolean found2 = false;
    private boolean found3 = false;
    private boolean found4 = false;
    private boolean found5 = false;
    private boolean found6 = false;
    private boolean found7 = false;
    private boolean found8 = false;
    private boolean found9 = false;
    private boolean found10 = false;
    public boolean goalAReached = false;
    public boolean goalFlagC = false;
    public boolean goalBReached = false;
    public boolean goalFlagD = false;
    private boolean finished = false;
    private boolean failed = false;
    private int elapsedTime = 0;
    public int configA = 0;
    public int configB = 0;
    public int triggerParam = 0;
    private int watchedId = 0;
    /**
     * 1 makes a trigger stop after its first firing; other values keep it checking.
     */
    public int repeatMode = 0;
    private int delaySeconds = 0;
    private int requiredCount = 0;
    private int watchedActorId = 0;
    private int eventId = 0;
    public boolean done = false;
    /**
     * Number of watched hits already answered by a kind 6 trigger.
     */
    private int seenHits = 0;
    private boolean timerRunning = false;
    public int actionArg = 0;
    public int actionArg2 = 0;
    public int linkId = 0;
    private int spriteSetIndex = 0;
    private int animationIndex = 0;
    private int loopCount = 0;
    private int displayKind = 0;
    private int spriteTag = 0;
    private int stepLimit = 0;
    private int lookupId = 0;
    public int pickupValue = 0;
    private int removeId = 0;
    public int bonusId = 0;
    private int livesFlag = 0;
    private int livesAmount = 0;
    private int hintVariant = 0;
    private boolean triggered = false;
    private boolean completed = false;
    private Actor sourceActor = null;
    private int stageMatch = 0;
    public int actionArg3 = 0;
    /**
     * Percent scale for getBounds and drawScaled; 100 means unscaled.
     */
    public int scale = 100;
    public Vector items = null;
    /**
     * Only category 4 effects are handled by loadEffectData.
     */
    private int category;
    public int type;
    public int spriteSetId;
    public int animation;
    public int frame;
    public int posX;
    public int posY;
}
