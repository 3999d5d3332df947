package com.solsatra.android.ANMP.GloftWWNW_scr480;
import java.util.Vector;

/**
 * All fields are static, so this class holds a single shared menu and level state with no
 * per-instance data.
 */
public class GameMenu extends GameEngine
{
    public static Bitmap2 menuBackground;
    public static Sprite actorHud;
    public static int[] tileIds;
    public static int clipX;
    public static int scrollOffset;

    public static int[] animFrames;
    public static int[] arrowXs;
    public static boolean isPaused;
    public static boolean[] flagsArray;

    public static boolean isDemo;
    public static int bonusRow;
    public static int bonusCol;
    public static boolean confirmPending;
    public static int phase2;
    public static int phaseTimer;
    public static int[] ids;
    public static int[][] gridSlots;

    public static int[] barrierIds;

    public static int barrierCount;

    public static int ballType;
    public static boolean blinkOn;
    public static int commandIndex;
    public static int focusIndex2;
    public static int menuChoice;
    public static int[] itemPrices;
    public static Sprite titleSprite;
    public static Sprite[] spriteList;
    public static short[][][] baseCells;
    public static int boundX;
    public static int dialogId;
    public static int gearY;
    public static int[] colBuffer;
    public static int bonusValue;
    public static int buttonStage;

    public static int checkpoint;

    public static int selectedSlot;
    public static int[][] slotOptions;

    public static int currentOverlay;
    static int firstSpriteIndex;
    static int keyB;

    static int[] ammoTable;
    static int orderDepth;
    static GameObject[] sprites;
    static DataTable[] sheets;
    public static byte[] saveBuffer;
    public static int matchCount;
    public static int cursorTarget;
    private static int headerY;
    public static int[] bubbleIds;
    public static int[] itemIds2;

    public static int hintX2;
    public static int hintY2;
    public static int[][] cellLevels;

    public static int actionCount;

    public static int[][] gridA;

    public static int[][] bestTable;
    public static int lastItemId;
    public static int currentSlot;
    public static int cursorRow;

    public static boolean bonusUnlocked;

    public static boolean[][] collected;

    public static int buttonState;
    public static boolean havePick;

    public static int pickedSlot;

    public static boolean[] activeBubble;
    public static int[] bubbleRadius;
    public static int[] bubbleHeight;
    public static int[] angle;
    public static int[] bubbleX;
    public static int[] bubbleY;
    public static int[] bubbleBaseX;
    public static int[] bubbleBaseY;
    public static int[] bubbleOffset;
    public static int[] bubbleTime;
    public static int[] bubbleLimit;

    public static byte countA;

    public static byte countB;

    public static byte countC;

    public static short countD;
   
    public static boolean isTutorial;
    public static int cursorIndex2;
  
    public static Sprite bossSprite3;

    public static String errorMessage = "noerror";
    public static int pendingCommand = -1;
    public static int pendingTarget = -1;
    public static int pendingParam = -1;
    public static int stateCounter = 0;
    public static String[] itemNames = new String[20];
    public static Bitmap2[] menuBitmaps = new Bitmap2[4];
    public static int[] bitmapOffsets = {52, 90, 120, 160};
    public static int bonusCount4 = 0;
    public static int bonusTimer = 0;
    public static DataTable bgSprite = new DataTable();
    public static int lastBgIndex = -1;
    public static boolean lastBgFlag = false;
    static byte[][] packBuffers = new byte[5][];
    public static DataTable iconSheet;
    public static DataTable effectSheet;
    public static int[] slotStates;
    public static int cameraX;
    public static int cameraY;
    private static int recentCursor;
    private static int layoutCounter;
    public static GameObject cursorCell;
    public static Vector allNodes;
    public static Vector decor;
    public static Vector activeEffects;
    public static Vector doorList2;
    public static boolean isFadeIn;
    public static Sprite hudSprite;
    public static boolean hudVisible;
    public static int fadeMask;
    public static int fadeTime;
    public static int dpadX;
    public static int dpadY;
    public static int dimX;
    public static int dimY;
    public static boolean forceTick;
    public static Sprite helperBall;
    public static int helperCount;
    public static boolean blinkFlag;
    public static int blinkCount;
    public static int comboMax;
    public static boolean bossPhase;
    public static int alphaLevel2;
    public static int blinkTimer;
    public static int comboCount2;
    public static int dropCount;
    public static int bannerX;
    public static Sprite boardSprite;
    public static int dialogX;
    public static int dialogY;
    public static boolean dialogOpen;
    public static Sprite rightArrow;
    public static GameObject rootNode;
    public static Sprite exitSprite;
    public static byte dirtyCount;
    public static byte[] orderA;
    public static byte[] orderB;
    public static byte[] orderC;
    public static short[] orderD;
    public static int bgIndex;
    public static boolean altLayout;
    
    public static void updateLevel()
    {
        if(isFadeIn)
        {
            return;
        }
        // Collision work runs only while dirtyCount is positive. Zone 1 goes first (sorted orderB,
        // then unsorted nodes, doors and effects), then orderC, then updateSprites, then zone 3.
        // Keep that order if passes are added.
        if(dirtyCount > 0)
        {
            // The loops below use orderA, orderB and orderC, bounded by countA, countB and countC,
            // as indices into allNodes. Those entries must be valid indices by the time the loops
            // run.
            buildSortTablesA();
            {
                for(int i = 0; i<countB; i++)
                {  
                    GameObject actor = (GameObject)allNodes.elementAt(orderB[i]);
                    actor.collide();
                }
                for(int i = 0; i<allNodes.size(); i++)
                {
                    GameObject actor = (GameObject)allNodes.elementAt(i);
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && actor.slotR != 1 && (actor.needsRedraw == true)&& (actor.zoneId == 1))
                    {                  
                        actor.collide();
                    }
                }
                for(int i = 0; i < doorList2.size(); i++)
                {
                    GameObject actor = (GameObject)doorList2.elementAt(i);
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && (actor.needsRedraw == false) && (actor.zoneId == 1) && actor.mode == 4)
                    {
                        actor.collide();
                    }
                }
                for(int j = 0; j<activeEffects.size();j++)
                {
                    GameObject actor = (GameObject)activeEffects.elementAt(j);
                    // Only activeEffects is checked for null entries. The other lists are cast and
                    // used directly, so they must never hold null.
                    if(actor != null && actor.zoneId == 1 && actor.slotR != 1)
                    {                              
                        actor.collide();
                    }
                }
            }
 
            {
                for(int i = 0; i<countC; i++)
                {  
                    GameObject actor = (GameObject)allNodes.elementAt(orderC[i]);
                    
                    actor.collide();
                }
            }
         
            updateSprites();
         
            {
                for(int i = 0; i<countA; i++)
                {  
                    GameObject actor = (GameObject)allNodes.elementAt(orderA[i]);
                    actor.collide();
                }
                
                for(int i = 0; i<allNodes.size(); i++)
                {
                    GameObject actor = (GameObject)allNodes.elementAt(i);
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && actor.slotR != 1 && (actor.needsRedraw == true)&& (actor.zoneId == 3))
                    {                  
                        actor.collide();
                    }
                }
                for(int j = 0; j<activeEffects.size();j++)
                {
                    GameObject actor = (GameObject)activeEffects.elementAt(j);
                    if(actor != null && (actor.zoneId == 3 && actor.slotR != 1))
                    {                              
                        actor.collide();
                    }
                }
                for(int i = 0; i < doorList2.size(); i++)
                {
                    GameObject actor = (GameObject)doorList2.elementAt(i);
                    // This test uses zoneId != 1 where the first door pass used == 1. Every mode-4
                    // door that is not redrawn therefore collides in exactly one of the two
                    // passes.
                    if(actor.frameIndex < 0 && actor.animIndex >= 0 && (actor.needsRedraw == false) && (actor.zoneId != 1) && actor.mode == 4)
                    {
                        actor.collide();
                    }
                }                
            }          
        }
         
        //drawing all animated objects
        {
            // Animated nodes are drawn on every frame, whether or not collisions ran.
            for(int i = 0; i < allNodes.size(); i++)
            {
                GameObject actor = (GameObject)allNodes.elementAt(i);
                if(actor.frameIndex < 0 && actor.animIndex >= 0)
                {
                    actor.drawPart();
                }
            }
        }
        
        handleCommand(GameEngine.graphics);
        
        for(int i = 0; i<countD; i++)
        {  
            GameObject actor = (GameObject)decor.elementAt(orderD[i]);
            actor.drawMove();
        }

        if(cursorCell.isShown)
        {
            for(int i = 0; i < doorList2.size(); i++)
            {
                GameObject actor = (GameObject)doorList2.elementAt(i);
                if(actor.frameIndex >= 0 && actor.animIndex < 0 && (actor.mode == 3)&& bannerX == 2052)
                {
                    actor.drawForeground();
                }
            }
        }
        if(dialogOpen == true)
        {
            if(boardSprite != null)
            {
                // The board is kept in world coordinates and shifted by the camera for drawing.
                // When its animation finishes, the dialog closes.
                boardSprite.setPosition(dialogX - cameraX, dialogY - cameraY);
                boardSprite.update(GameEngine.frameTime);
                boardSprite.paint();
                if(boardSprite.isFinished())
                {
                    boardSprite = null;
                    dialogOpen = false;
                }
            }  
        }
        
        if(hudSprite != null)
        {
            hudSprite.update(GameEngine.frameTime);
            hudSprite.paint();
            // hudSprite plays once and is dropped after it finishes.
            if(hudSprite.isFinished())
                hudSprite = null;
        }
        
        drawHud();
        if(bossPhase)
        {
            // Both frames of sheet 33 share one effect-13 block. Only the parameter changes
            // between them: alphaLevel2, then blinkTimer.
            GameEngine.beginEffect(13);
            GameEngine.setEffectParam(13, 1,alphaLevel2);
            sheets[33].paintFrame(GameEngine.graphics, comboCount2, dialogId, gearY, 0);
            GameEngine.setEffectParam(13,1,blinkTimer);
            sheets[33].paintFrame(GameEngine.graphics, dropCount, dialogId, gearY, 0);
            GameEngine.endEffect(13);
        }
        
        if(rightArrow != null)
        {
            // With no rootNode the arrow keeps its previous position but still animates.
            if(rootNode != null)
                rightArrow.setPosition(rootNode.posX- cameraX,rootNode.posY-cameraY);
            rightArrow.update(GameEngine.frameTime);
            rightArrow.paint();
        }
    }
    
    public static String formatSlotScore(int slot)
    {
        int runningScore = 0;
        String retString = new String();
        // The score sums six cellLevels entries of the slot over a fixed 18. For example,
        // {3,3,2,0,1,3} gives "12 / 18".
        for(int i = 0; i < 6; i++)
        {
            runningScore +=cellLevels[slot][i] ;
        }
        retString = ""+runningScore +" / " + 18;
        return retString;
    }

    public static void drawHud()
    {
        if(!isFadeIn)
        {
            if(dpadX == 2)
            {
                sheets[16].paintFrame(GameEngine.graphics,1,0, 0 , 0);
            }
            else if(dpadX == 1)
            {
                sheets[16].paintFrame(GameEngine.graphics,0,0,0 , 0);
                if(dimY>0)
                {
                    dimX += GameEngine.frameTime;
                    // dimY is a timeout in seconds and dimX collects milliseconds. With dimY 3,
                    // state 1 returns to 0 after 3000 ms. With dimY 0 it never times out.
                    if(dimX>=(dimY*1000))
                    {
                        dpadX = 0;
                        dimY = 0;
                        dimX = 0;
                    }
                }
            }    
            else if(dpadX == 3||dpadX == 4||dpadX == 6||dpadX == 5)
            {
                // forceTick suppresses the helper animation in states 3..6.
                if(!forceTick)
                {
                    helperBall.update(GameEngine.frameTime);
                    helperBall.paint();
                }
            }
            else
            if(dpadX == 7)
            {
                switch(dpadY)
                {
                    case 1:
                    {
                        if(!blinkFlag)
                        {
                            sheets[16].paintFrame(GameEngine.graphics,0,0,0 ,0);
                        }
                    }
                    break;
                    case 2:
                    {
                        sheets[16].paintFrame(GameEngine.graphics,0,0,0 ,0);
                        
                        DataTable bar = sheets[61];
                        if(bar != null)
                        {
                            int imgWidth = bar.getFrameWidth(0);
                            int imgHeight = bar.getFrameHeight(0);
                            // The bar is offset by half the difference between
                            // LayoutTables.centerX/centerY and the frame size. For example, (480 -
                            // 200) >> 1 = 140.
                            bar.paintFrame(GameEngine.graphics, 0, (LayoutTables.centerX - imgWidth) >> 1, (LayoutTables.centerY - imgHeight) >> 1, 0);
                        }
                    }
                    break;
                    case 4:
                    {
                        // logo fade
                        int alpha = comboMax * 8 / 256;
                        sheets[88].paintFrame(GameEngine.graphics, alpha, 0, 0, 0);
                    }
                    break;
                }
            }
            else
            if(dpadX == 8)
            {
                sheets[89].paintFrame(GameEngine.graphics,0,10, 100 , 0);
                sheets[62].paintFrame(GameEngine.graphics,0,0, 0 , 0);
            }
        }
        
        if(hudVisible)
        {
            for(int i = 0; i < doorList2.size(); i++)
            {
                GameObject actor = (GameObject)doorList2.elementAt(i);
                if(actor.frameIndex >= 0 && actor.animIndex < 0 && (actor.mode == 1) && (actor.needsRedraw == false))
                    actor.drawBackground();
            }


            if((dpadX == 1)||(dpadX  == 3))
            {
                for(int i = 0; i < doorList2.size(); i++)
                {
                    GameObject actor = (GameObject)doorList2.elementAt(i);
                    if(actor.frameIndex >= 0 && actor.animIndex < 0 && (actor.mode == 1) && (actor.needsRedraw == false))
                        actor.drawBackground();
                }
            }
        }
        // dirtyCount is cleared here on every drawn frame, so the collision passes in updateLevel
        // run only on frames where something raised it since the last draw.
        if(dirtyCount > 0)
            dirtyCount = 0;
    }
    
    public static void drawOverlay()
    {
        for(int i = 0; i < decor.size(); i++)
        {
            GameObject actor = (GameObject)decor.elementAt(i);
            if(actor.frameIndex >= 0 && actor.animIndex < 0)
                actor.drawLinked();
        }
        
        // This queues the same HUD frames drawHud paints, placed at the camera position.
        if(dpadX == 2)
        {
            Sprite.queueDraw(0, sheets[16],1, cameraX,cameraY, 0, true);
        }
        else if(dpadX == 1)
             Sprite.queueDraw(0, sheets[16],0, cameraX,cameraY, 0, true);
        else if(dpadX == 3||dpadX == 4||dpadX == 6||dpadX == 5)
        {
            if(!forceTick)
            {
                  DataTable img =  helperBall.getSheet();
                  int frameIndex = helperBall.getFrame();
                  frameIndex = img.getAnimFrame(helperBall.getAnimation(),frameIndex);
                  Sprite.queueDraw(0,img, frameIndex, cameraX,cameraY, 0, true);
            }
        }
        else if(dpadX == 7)
        {
            switch(dpadY)
            {
                case 1:
                {
                    if(!blinkFlag)
                        Sprite.queueDraw(0, sheets[16],0, cameraX,cameraY, 0, true);
                }
                break;
                case 2:
                {
                    Sprite.queueDraw(0, sheets[16],0, cameraX,cameraY, 0, true); 
                    DataTable bar = sheets[61];
                    if(bar != null)
                    {
                        int imgWidth = bar.getFrameWidth(0);
                        int imgHeight = bar.getFrameHeight(0);
                        bar.paintFrame(GameEngine.graphics, 0, (LayoutTables.centerX - imgWidth) >> 1, (LayoutTables.centerY - imgHeight) >> 1, 0);
                        Sprite.queueDraw(0, bar,0, (cameraX + LayoutTables.centerX - imgWidth) >> 1,( cameraY + LayoutTables.centerY - imgHeight) >> 1, 0, true); 
                    }
                }
                break;
                case 4:
                {
                    // logo fade
                    GameEngine.setColor(comboMax);
                    GameEngine.fillRect(GameEngine.graphics, 0, 0 , GameEngine.getScreenWidth(), GameEngine.getScreenHeight());
                }
                break;
            }
        } 
        else
        if(dpadX == 8)
        {
               Sprite.queueDraw(0, sheets[62],0, cameraX,cameraY, 0, true);
        }
        
    }
    public static void drawItemSlot(int index)
    {
        // -1 marks an empty item slot, and nothing is drawn for it.
        if(itemIds2[index] != -1)
        {
            if(isItemUnlocked(index))
            {
                // Only the current slot is tinted, using effect 13 with lastItemId.
                if(currentSlot == index)
                {   
                    GameEngine.beginEffect(13);
                    GameEngine.setEffectParam(13,1,lastItemId);
                    drawCell(GameEngine.graphics,8,itemIds2[index],true);
                    GameEngine.endEffect(13);
                }
                else
                drawCell(GameEngine.graphics,8,itemIds2[index],true);
                    
            }
            else
            drawSprite(8, itemIds2[index]);
        }
    }
    public static void startScene()
    {
        // This starts state 7 at step 1. advanceFade and drawHud drive it from there.
        dpadX  = 7;
        helperCount = 0;
        blinkFlag = false;
        blinkCount = 0;
        comboMax = 0;
        dpadY= 1;
    }
    public static boolean isItemUnlocked(int index)
    {
        // Both gridA and bestTable must reach 3 for the current row. The current slot always
        // counts as unlocked.
        return (gridA[cursorRow][index] >=  3 && bestTable[cursorRow][index] >= 3) || currentSlot == index;
    }
    public static void advanceFade()
    {
        
        if(dpadX == 7)
        {
            helperCount += GameEngine.frameTime;
            // The intro runs step 1 (blink) → 3 (8 s wait) → 4 (8 s ramp) → 2 (100 ms, then sound
            // 36 plays) and back to 1.
            switch(dpadY)
            {
                case 1:
                    {
                        // helperCount is not reset in this step. After the first 500 ms the flag
                        // therefore flips on every call, and after seven flips (blinkCount > 6)
                        // step 3 begins.
                        if(helperCount>500)
                        {
                            blinkFlag = !blinkFlag;
                            blinkCount++;
                            if(blinkCount>6)
                            {
                                dpadY=3;
                                helperCount = 0;
                                blinkCount = 0;
                            }
                        }
                    }
                break;
                case 2:
                        if(helperCount>100)
                        {
                            dpadY=1;
                            helperCount = 0;
                        }
                break;
                case 4:
                    {
                        // comboMax ramps from 0 to 255 over 8000 ms. For example, helperCount 4000
                        // gives 4000*255/8000 = 127. The cap covers the frame that overshoots
                        // 8000.
                        comboMax = helperCount * 255 / 8000;
                         if(comboMax > 255)
                            comboMax = 255;
                        if(helperCount > 8000)
                        {
                            dpadY = 2;
                            helperCount = 0;
                            playSound(36);
                        }
                    }
                break;
                case 3:
                    {
                        if(helperCount>8000)
                        {
                            dpadY=4;
                            helperCount = 0;
                            comboMax = 0;
                        }
                    }
                break;    
            }
        }
    }
    public static boolean isBubbleOn(int bubbleIndex)
    {
        return collected[cursorRow][bubbleIndex];
    }
    public static void updateFadeIn()
    {
        if(dpadX == 8)
        {
            if(fadeMask != 17476) 
            {
                if(fadeTime < 1000)
                {
                    fadeTime += GameEngine.frameTime;
                    if(fadeTime > 1000)
                        fadeTime = 1000;
                }
                // The mask grows linearly with fadeTime. At 500 ms it is 0x2200 | 0x22 = 0x2222.
                // At 1000 ms it is 0x4400 | 0x44 = 17476, which the guard above checks, so updates
                // stop once the fade completes.
                fadeMask = (0 * fadeTime / 1000) | (0x00004400 * fadeTime / 1000) | (0x00000044* fadeTime / 1000);
            }
        }    
    }
    public static void drawBubble(int blister)
    {
        short leftX = getCell(8, bubbleIds[blister], 2);
        short leftY = getCell(8, bubbleIds[blister], 3);
        drawSprite(8, bubbleIds[blister]);
        // Marks 15, 14 and 13 are drawn at the bubble's cell origin relative to hintX2/hintY2.
        // With level 2, marks 15 and 14 are drawn with false and mark 13 with true.
        for(int i = 0; i < 3; i++)
        {
            if(i < cellLevels[cursorRow][blister])
                drawCellOffset(GameEngine.graphics,8,15-i,false,leftX - hintX2,leftY - hintY2);
            else
                drawCellOffset(GameEngine.graphics,8,15-i,true,leftX - hintX2,leftY - hintY2);
        }
    }
    // keeps the camera inside the map
    public static int clampScrollX(int i)
    {
        int maxX = boundX - LayoutTables.centerX;

        // The returned delta keeps cameraX + i within 0..boundX - centerX. Example: boundX 1000,
        // centerX 480, cameraX 500, i 40 gives maxX 520 and a result of 20. If boundX < centerX,
        // maxX is negative and the first branch wins.
        if(i + cameraX > maxX)
            i = maxX - cameraX;
        else
        if(i + cameraX < 0)
            i = -cameraX;
        return i;
    }
    public static void drawMenuButtons()
    {
        int dir, frm;
        for(int i = 0; i < 4; i++)
        {
            int button = mapIndexToSprite(i);
            // Indices that map to a negative button are skipped. Locked buttons are drawn from two
            // sprites, and the selected one uses effect 13 with parameter 110.
            if(button >= 0)
            {
                if(isUnlocked2(i))
                    drawCell(GameEngine.graphics,4, button, shouldBlink(menuChoice == button));
                else
                {
                   frm  = mapIndexToEffect(i);
                   dir = mapDirectionToFrame(i);
                   if(dir >= 0)
                   {
                    drawSprite(4, dir);
                    if(menuChoice == button)
                    {
                        GameEngine.beginEffect(13);
                        GameEngine.setEffectParam(13,1,110);
                        drawSprite(4, frm);
                        GameEngine.endEffect(13);
                    }
                    else
                    drawSprite(4, frm);
                   }
                }
            }
        }
        // Button 25 is drawn on every call, whatever the four mapped buttons are.
        drawCell(GameEngine.graphics,4,25,shouldBlink(menuChoice == 25));    
        drawFrame(4, 20);
        if(bonusUnlocked)
        {
            drawSprite(4, 34);
            drawFrame(4, 35);
            drawSprite(4, 36);
        }
        drawEffects();
    }
    
    public static void handleBallPair(int actionId, int itemId)
    {
        processDrag();
        // The spawned object and the layout entry exist only as a pair. If one of them fails, the
        // other is undone below so neither is left alone.
        int saw = spawnObject(73,73,0,toFixed14(actionId),toFixed14(itemId),30,-1,300);
        int hammer = layoutEntry(toFixed14(actionId),toFixed14(itemId),10,true);
        if((saw >= 0) && (hammer >= 0))
        {
            havePick = true;
            pickedSlot = hammer;
            setSlotMode(hammer, saw);
        }
        else
        if(saw >= 0)
        {
            deactivate(saw);
        }
        else
        if(hammer >= 0)
        {
             clearSlotTimer(hammer);
        }
    }
    public static void updateMenu2()
    {
        updateEffects();
        if(phase2 == 0)
        {
            updateEffects();
            if(isTutorial)
            {
                bonusTimer = 0;
                bonusCount4 = -1;
                isDemo = false;
                setMenuScreen(2);
                playSound(15);
            }
            else
            {
               // After 600 ms the row flag is cleared and the current slot's sprites are placed at
               // its button centre. The screen then moves to phase 1.
               phaseTimer+=GameEngine.frameTime;
               if(phaseTimer>=600)
               {
                   flagsArray[bonusRow] = false;
                   int retSlotIndex = getCurrent();
                   if(retSlotIndex >= 0)
                   {
                        int retItemIndex = mapIndexToColumn(retSlotIndex);
                       if(retItemIndex >= 0)
                       {
                           int r[] = getRectCenter(4,retItemIndex,false);
                           createMarker(retSlotIndex,r[0],r[1]);
                           playSound(14);
                       }
                   }
                   markExit();
                   phase2 = 1;
               }
            }
        }
        else
        {
            // Input is read only once every effect is idle and no short timer is running. A
            // running timer defers the chosen action until it stops.
            if(!allEffectsIdle())
            updateEffects();
            else if(!isTimerRunning())
            {
                if(isTutorial)
                {
                    // The tutorial skips input and selects 47 (leave) directly.
                    menuChoice = 47;
                    startShortTimer();
                    playSound(15);
                }
                else
                if(confirmPending)
                {
                    // While the confirmation is shown, only button 47 is hit-tested. Any release
                    // closes the prompt, and a release on 47 starts the timer.
                    animateObject(4,79);
                    menuChoice = -1;
                    menuChoice = findLastVisible(4,47, 47);
                    if(GameEngine.isPointerReleased())
                    {
                        if(menuChoice != -1)
                            startShortTimer();
                        confirmPending = false;
                    }
                }
                else
                {
                    menuChoice = -1;
                    menuChoice = findLastVisible(4,37, 47);
                    int dp = levelForButton(menuChoice);
                    if(!allEffectsIdle())
                        dp = -1;
                    // A button whose level does not fit bonusRow opens the confirmation on release
                    // instead of being selected. menuChoice is reset, so the timer below does not
                    // start.
                    if(dp >= 0 && !fitsLevel(bonusRow,dp) && GameEngine.isPointerReleased())
                    {
                        menuChoice = -1;
                        confirmPending = true;
                        playSound(34);
                    }
                    else
                    if(menuChoice == -1 && GameEngine.isPointerReleased())
                    {
                        playSound(34);
                    }
                    if(menuChoice != -1)
                    {
                     if(GameEngine.isPointerReleased())
                     {
                        playSound(15);
                        startShortTimer();
                     }
                    }
                }
            }
            else
            {
                tickTimer();
                
                if(isTimerStopped())
                {
                    stopTimer();
                    // Buttons 37..46 map to bonusTimer = choice - 36 and bonusCol = choice - 37.
                    // For example, 40 gives 4 and 3. Button 47 leaves the screen.
                    switch(menuChoice)
                    {
                        case 37:
                        {
                            bonusTimer  =  1;
                            bonusCol = 0;
                        }
                        break;
                        case 38:
                        {
                            bonusTimer = 2;
                            bonusCol = 1;
                        }
                        break;
                        case 39:
                        {
                            bonusTimer = 3;
                            bonusCol = 2;
                        }
                        break;
                        case 40:
                        {
                            bonusTimer = 4;
                            bonusCol = 3;
                        }
                        break;
                        case 41:
                        {
                            bonusTimer = 5;
                            bonusCol = 4;
                        }
                        break;
                        case 42:
                        {
                            bonusTimer = 6;
                            bonusCol = 5;
                        }
                        break;
                        case 43:
                        {
                            bonusTimer = 7;
                            bonusCol = 6;
                        }
                        break;
                        case 44:
                        {
                            bonusTimer = 8;
                            bonusCol = 7;
                        }
                        break;
                        case 45:
                        {
                            bonusTimer = 9;
                            bonusCol = 8;
                        }
                        break;
                        case 46:
                        {
                            bonusTimer = 10;
                            bonusCol = 9;
                        }
                        break;
                        case 47:
                            bonusTimer = 0;
                            bonusCount4 = -1;
                            isDemo = false;
                            setMenuScreen(2);
                        break;
                       
                    }
                    menuChoice = -1;
                    // Only bonusCount4 21..24 enters a new state. Case 47 above sets it to -1, so
                    // leaving never enters one.
                    switch(bonusCount4)
                    {
                        case 21:
                           isDemo = true;
                           actionCount = bonusTimer;
                           enterStateFlags(11,true,true);
                           break;
                        case 22:
                           isDemo = true;
                           actionCount = bonusTimer;
                           enterStateFlags(13,true,true);
                           break;
                        case 23:
                           isDemo = true;
                           actionCount = bonusTimer;
                           enterStateFlags(10,true,true);
                            break;
                        case 24:
                          isDemo = true;
                          actionCount = bonusTimer;
                          enterStateFlags(12,true,true);
                        break;
                    }
                    clearSlots2();
                }
            }
        }
    }
    public static void setLevelSelect(int id)
    {
        checkpoint = id;
    }
    public static void linkPair(int skillId, int state)
    {
        layoutEntry(toFixed14(skillId),toFixed14(state),4,false);
    }
    
    public static void drawMenuList()
    {
        for(int i = 37; i <= 47; i++)
        {
            int flag = levelForButton(i);
            int index;
            int index2, index3;
            if(flag >= 0)
            {
                index = mapIndexToFrame(flag);
                // Level 0 is always drawn as a selectable key, even when its slot is not free.
                if(!isSlotFree(bonusRow,flag) && flag!= 0)
                {            
                    index2 = mapIndexToRow(flag);
                    index3 = mapIndexToColumn(flag);
                            
                    drawSprite(4, index2);
                    drawFrame(4, index);
                    drawSprite(4, index3);
                }
                else
                {
                    index3 = digitToKey(flag);
                    drawCell(GameEngine.graphics,4,index3,shouldBlink(menuChoice == index3));
                    drawFrame(4, index);
                }
            }
            else if(i != 47 || (phase2 != 0 && allEffectsIdle()))
            drawCell(GameEngine.graphics,4,i,shouldBlink(menuChoice == i)); 
        }
        
        int flag;
        int index = 0;
        switch(bonusCount4)
        {
               case 21:
                   index = 29;
               break;
                case 22:
                   index = 30;
               break;
               case 23:
                   index = 31;
               break;
               case 24:
                   index = 32;
               break;
           }
           
            // The text id packs group * 1024 + index. For example, 29 gives group 0 and index 29.
            // bonusCount4 values outside 21..24 leave id 0, so string 0 of group 0 is shown.
            flag = index / 1024;
            index = index % 1024;
            
            if((flag >= 0) && (index >= 0))
            {
                String s = getString(index,flag);
                drawText(GameEngine.graphics, s ,4,48);
            }
           
           if(confirmPending)
           {
               drawSprite(4, 77);
               drawSprite(4, 79);
               drawFrame(4, 78);
           }
           
        drawEffects();
    }
    
    public static void linkPairOff(int actionId, int itemId)
    {
        layoutEntry(toFixed14(actionId),toFixed14(itemId),5,false);
    }
    public static boolean isInRecent(int key)
    {
        boolean unacceptable = false;
        // The scan covers ammoTable from firstRecentIndex() through orderDepth inclusive, clipped
        // to the array length. A negative start index finds nothing and returns false.
        for(int i = firstRecentIndex(); i >= 0 && i <= orderDepth && i < ammoTable.length; i++)
        {
            if(ammoTable[i] == key)
            {
                unacceptable = true;
                break;
            }
        }
        return unacceptable;
    }
    public static void drawBackground()
    {
        // The background reloads only when bgIndex or altLayout changes. lastBgIndex starts at -1,
        // so the first call always loads.
        if(bgSprite == null || bgIndex != lastBgIndex || altLayout != lastBgFlag)
        {
            GameEngine.openPack("/9");
            lastBgIndex = bgIndex;
            lastBgFlag = altLayout;
            // Pack entry mapping: 0 → 7 (13 when altLayout), 1 → 6, 2 → 8, 3 → 9, 4 → 10, 5 → 5,
            // anything else → 7. altLayout only changes the entry for bgIndex 0, but any change to
            // it still forces a reload.
            int bgIndex2 = 7;
            if(bgIndex == 0)
            {
                if(altLayout)
                    bgIndex2 = 13;
                
            }

            switch(bgIndex)
            {
            case 1:
                bgIndex2 = 6;
            break;
            case 2:
                bgIndex2 = 8;
            break;
            case 3:
                bgIndex2 = 9;
            break;
            case 4:
                bgIndex2 = 10;
            break;
            case 5:
                bgIndex2 = 5;
            break;
            }
                    new StringBuffer().append(" =========================indexindexindex=======   ").append(bgIndex2).toString();
                    new StringBuffer().append(" =========================indexindexindex=======   ").append(bgIndex2).toString();
                    new StringBuffer().append(" =========================indexindexindexindexindexindex=======   ").append(bgIndex2).toString();
            // The pack opened above must stay open until this read; it is closed right after the
            // load.
            byte data[] = GameEngine.loadPackData(bgIndex2);
            bgSprite.load(data,0);
            GameEngine.closePack();
        }
        
        bgSprite.paintFrame(GameEngine.graphics, 0, 0,0,0);
        bgSprite.paintFrame(GameEngine.graphics, 1, 137,117,0);
        bgSprite.paintFrame(GameEngine.graphics, 2, 148,162,0);
        bgSprite.paintFrame(GameEngine.graphics, 3, 161,209,0);
    }
    public static boolean isSpecialKey(int index)
    {
        return (index == firstSpriteIndex || index == keyB);
    }
    public static void tryConnect(int actionId, int stateId)
    {
        // As in handleBallPair, both halves must succeed. The main object starts at a random angle
        // in 0..360.
        int main = spawnObject(98,98,0,toFixed14(actionId),toFixed14(stateId),GameEngine.randomInt(0, 360),360,800);
        int aux = layoutEntry(toFixed14(actionId),toFixed14(stateId),6,false);
        if(main >= 0 && aux >= 0)
        {
            setSlotMode(aux, main);
        }
        else
        if(main >= 0)
        {
            deactivate(main);
        }
        else
        if(aux >= 0)
        {
            resetUnit(aux);
        }
         
    }
    public static void handleSelect(int index)
    {
        boolean check = true;

        // Keys already in the recent range, and the two special keys, are ignored completely.
        if(isInRecent(index) || isSpecialKey(index))
            check = false;

        if(check)
        {
            // A second pick is taken only when colBuffer[0] holds a non-recent entry and
            // colBuffer[1] is still -1. Any other state restarts the pair from slot 0 and clears
            // the bonus. If both slots are already filled, nothing happens.
            if(!(isInRecent(colBuffer[0]) || colBuffer[0] == -1))
            {
                if(colBuffer[1] == -1)
                {
                    // The pair bonus is 400 * 5 = 2000.
                    bonusValue = 400 * 5;
                    selectMapItem(index,1);
                    updateLayout();
                    cursorTarget = 100;
                    // Both colBuffer entries index sprites here. selectMapItem(index, 1) must have
                    // filled colBuffer[1] by now, or this indexes with -1.
                    drawActor(sprites[colBuffer[0]]);
                    drawActor(sprites[colBuffer[1]]);
                    sprites[colBuffer[0]].setActive(false);
                    sprites[colBuffer[1]].setActive(false);
                    
                    updateLayout();
                }
            }
            else
            {
                selectMapItem(index,0);
                bonusValue = 0;
            }
        }
    }
    public static void moveBubble(int index, int delta)
    {
        if(activeBubble[index])
        {
            bubbleTime[index] += delta;
            if(bubbleLimit[index] > 0)
                if(bubbleTime[index] >= bubbleLimit[index])
                bubbleTime[index] = bubbleLimit[index];
            // bubbleTime is capped at bubbleLimit only when the limit is positive; zero or less
            // means no cap. t must stay non-negative for t % 360 to fall in 0..359.
            int t = bubbleTime[index] + bubbleOffset[index];
            // point on the ellipse, then rotated by the bubble's angle
            int petalX = (bubbleRadius[index] * GameEngine.cos(GameEngine.degreesToAngle(t % 360)) <<(14 - FixedPoint.FRACTION_BITS));
            int tempHeight = bubbleHeight[index];
            int petalY = (tempHeight * GameEngine.sin(GameEngine.degreesToAngle(t% 360)) <<(14 - FixedPoint.FRACTION_BITS));
            // The ellipse point is rotated by angle[index]. That value goes straight into cos/sin
            // with no degreesToAngle call, so it is kept in engine angle units, unlike t.
            bubbleX[index] = bubbleBaseX[index] + (petalX * GameEngine.cos(angle[index])>>FixedPoint.FRACTION_BITS) - (petalY * (GameEngine.sin(angle[index]))>>FixedPoint.FRACTION_BITS);
            bubbleY[index] = bubbleBaseY[index] +  (petalX * GameEngine.sin(angle[index])>>FixedPoint.FRACTION_BITS)+(petalY * (GameEngine.cos(angle[index]))>>FixedPoint.FRACTION_BITS);
        }
    }
    public static void setStrip(int index)
    {
        buttonStage = 1;
        selectedSlot = index;

        // An out-of-range index still sets buttonStage and selectedSlot but keeps the previous
        // overlay.
        if(selectedSlot >= 0 && selectedSlot < slotOptions.length)
        {
            currentOverlay = slotOptions[selectedSlot][0];
        }
    }
}
