package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
   public static int effectWidth;
   public static int effectX;
   public static boolean modifying;
   public static boolean snapshotTaken;
   public Image snapshotImage = null;
   public boolean transitionActive = false;
   public int transitionTimer = 80;
   boolean actionPending = false;
   int animTick = 0;
   public static byte gameState = -1;
   int animTimer = 0;
   Image logoImage;
   static boolean isFirstRun2 = false;
   Image[] eventImages;
   public static boolean cutscenePlaying = true;
   public static int Frame_Delta = 40;
   public static int cutsceneFrame = 0;
   long lastTime = 0L;
   int menuSelection = 0;
   int curCard = 0;
   static boolean isGameOver = false;
   public static final Font gfont = Font.getFont(0, 0, 8);
   /**
    * gfont is static, so the cast of null never dereferences anything; the height is read once
    * when the class loads.
    */
   static final int fontHeight = ((GameScreen)null).gfont.getHeight();
   TextBox panel;
   static int tintColor = -1996496004;
   static int tickStep;
   static int animSpeed = 50;
   int textOffsetY;
   int result;
   int selectedIndex;
   int anchorX;
   int anchorY;
   int elapsedTime;
   int frameIndex3;
   byte cycleFrame;
   byte cycleLength;
   boolean changeMap;
   static boolean overlayActive;
   boolean isAnimating;
   int animIndex;
   boolean needsRedraw;
   String mapName;
   static String waitingSpriteName;
   String[] creditLines;
   private boolean locked;
   String[] textLines;
   Image backgroundImage3;
   static Image arrowImage;
   static Image backButton;
   int viewX;
   int viewY;
   static int animPhase;
   Image menuItemsImage;
   Image menuArrowImage;
   Camera camera;
   static Sprite player;
   static Vector sprites = new Vector();
   static Vector timedSprites = new Vector();
   static int mapOffsetX;
   static int mapOffsetY;
   static boolean eventRunning;
   String lockedSpriteName;
   boolean flashing;
   boolean isTyping;
   int cursorTick;
   static int textColor = 16776960;
   int scrollRemainingX;
   int scrollRemainingY;
   int scrollSpeed;
   Dialog2 dialog2;
   AudioManager mapView;
   public static Hashtable hashtable = new Hashtable();
   boolean autoEvent;
   static int panelX = 33;
   static int panelY = 35;
   static int panelWidth = 293;
   static int panelHeight = 270;
   public static boolean isHidingMap = false;
   int linesPerPage;
   int page;
   int lastPage;
   public static int effectMode = 0;
   static Image scrollImage;
   int scrollX1;
   int scrollX2;
   public Animation animation;
   public Image image3;
   int stepX;
   int stepY;
   int posX;
   int posY;
   int remainderX;
   int remainderY;
   int slideOffset;

   /**
    * Runs once per game tick. It does nothing at all while modifying is set, and the rest of the
    * tick (sprites, scroll, state logic) depends on the order below.
    */
   void update() {
      if (modifying) {
         return;
      }

      if (this.panel != null) {
         this.panel.update();
      }

      switch(gameState) {
         case 0:
         case 2:
         case 15:
         case 18:
            this.dialog2.clear();
            break;
         default:
            break;
      }

      // Sprite logic runs only in states above 9, outside the listed states, and never while an
      // overlay is up.
      if (gameState > 9 && !overlayActive && gameState != 114 && gameState != 115 && gameState != 110 && gameState != 24 && gameState != 11 && gameState != 33) {
         int j;
         Sprite sp;
         // timed sprites fall back to state 1 once their delay has run out
         for(j = 0; j < timedSprites.size(); ++j) {
            sp = (Sprite)timedSprites.elementAt(j);
            if (this.interval(sp.startTime + sp.startDelay) > 60L) {
               sp.state = 1;
               sp.startDelay = 0L;
               timedSprites.removeElementAt(j);
            }
         }

         if (gameState != 33) {
            // animPhase steps 0, 1, 2, 3 and then back to 0.
            animPhase = animPhase < 3 ? ++animPhase : 0;
         }

         // cycleFrame wraps to 0 after cycleLength - 1. A cycleLength of 0 or 1 keeps it at 0.
         this.cycleFrame = this.cycleFrame < this.cycleLength - 1 ? (byte)(this.cycleFrame + 1) : 0;

         for(j = 0; j < sprites.size(); ++j) {
            sp = (Sprite)sprites.elementAt(j);
            // Cleared for every sprite before any movement this tick, so the image choice at the
            // end of the loop reflects this tick only.
            sp.moving = false;
         }

         if (gameState == 18 && Dialog2.mode == 5 && player.state != 4 && !eventRunning) {
            this.handleKeys();
         }

         // An overlay opened during this tick ends the whole update here, skipping the scroll
         // effect and the state switch too.
         if (overlayActive) {
            return;
         }

         for(j = 0; j < sprites.size(); ++j) {
            sp = (Sprite)sprites.elementAt(j);
            if (sp.cooldownActive) {
               // The cooldown drops by tickStep, or by animSpeed when tickStep is 1, and is
               // clamped at 0 rather than going negative. For example, 120 with a step of 50 gives
               // 70, then 20, then 0, and the cooldown ends.
               if (sp.cooldown >= (tickStep == 1 ? animSpeed : tickStep)) {
                  sp.cooldown -= tickStep == 1 ? animSpeed : tickStep;
               } else {
                  sp.cooldown = 0;
                  sp.cooldownActive = false;
               }
            }

            if (sp.scripted) {
               // The post-increment lets stepLimit + 1 steps run; a stepLimit of 3 runs the steps
               // counted 0 to 3.
               if (sp.stepCount++ <= sp.stepLimit) {
                  if (sp.name == player.name) {
                     this.movePlayer(sp.direction);
                  } else if (Dialog2.mode != 5 && sp.name == this.lockedSpriteName) {
                     if (sp.looping) {
                        // A blocked looping sprite gives the count back, so waiting does not use
                        // up its script.
                        --sp.stepCount;
                     }
                  } else {
                     sp.setDirection(sp.direction);
                     if (this.canMove(sp)) {
                        sp.step(sp.action);
                     } else if (sp.looping) {
                        // Same rule: a looping sprite that cannot move keeps its step.
                        --sp.stepCount;
                     }
                  }
               } else if (!sp.looping) {
                  // A finished one-shot script stops the sprite on frame 0. If it was the sprite
                  // named by mapName, the dialog moves on to mode 3.
                  sp.scripted = false;
                  sp.frame = 0;
                  if (sp.name.equals(this.mapName)) {
                     this.dialog2.setMode(3);
                  }
               } else {
                  // A looping script turns to the next direction and restarts its count.
                  sp.direction = sp.nextDirection(sp.direction);
                  sp.stepCount = 0;
               }
            } else {
               if (sp.state == 1 && !sp.frozen) {
                  if (sp.hasTarget()) {
                     sp.moveToward(sp.targetX, sp.targetY);
                     this.drawSprite(sp);
                  } else if (sp.isInRange(player) && sp.isFacing(player) && Dialog2.mode == 5 && !this.changeMap && !this.autoEvent) {
                     // chase the player's centre every chaseDelay ticks
                     if (sp.chaseTick >= sp.chaseDelay) {
                        sp.chaseTick = 0;
                        sp.moveToward(player.x + (player.data.width >> 1), player.y + (player.data.height >> 1));
                     } else {
                        ++sp.chaseTick;
                     }

                     this.drawSprite(sp);
                  } else if (ImageUtil.random(0, 20) == 0) {
                     sp.setDirection(ImageUtil.random(0, 4));
                  } else {
                     this.drawSprite(sp);
                  }
               }

               // State 6 counts timer up to timerLimit, then switches the sprite to state 4. A
               // timerLimit of 0 disables this.
               if (sp.state == 6 && sp.timerLimit > 0) {
                  this.drawSprite(sp);
                  ++sp.timer;
                  if (sp.timer >= sp.timerLimit) {
                     sp.timer = 0;
                     this.updateSpriteState(sp, 4);
                  }
               }

               if (sp.state == 10) {
                  this.drawSprite(sp);
               }

               if (sp.state == 14 && sp.timerLimit > 0) {
                  this.runSpriteEffect(sp, 2);
               }

               if (sp.state == 13 && sp.timerLimit > 0) {
                  this.runSpriteEffect(sp, 3);
               }

               // While isGameOver is set, the sprite plays spriteScript row by row: column 0 is
               // the direction and column 1 the walk argument. A negative column 1 holds the row
               // while menuSelection counts 0 to 20, and it advances on the next tick. After the
               // last row it wraps to 0 and clears isGameOver.
               if (sp.state == 12 && isGameOver) {
                  System.out.println(this.curCard);
                  sp.setDirection(spriteScript[this.curCard][0]);
                  if (spriteScript[this.curCard][1] < 0) {
                     if (this.menuSelection > 20) {
                        if (this.curCard < spriteScript.length - 1) {
                           ++this.curCard;
                        } else {
                           this.curCard = 0;
                           isGameOver = false;
                        }

                        this.menuSelection = 0;
                     } else {
                        ++this.menuSelection;
                     }
                  } else {
                     sp.walk(spriteScript[this.curCard][0], spriteScript[this.curCard][1]);
                     if (sp.isLastFrame) {
                        if (this.curCard < spriteScript.length - 1) {
                           ++this.curCard;
                        } else {
                           this.curCard = 0;
                           isGameOver = false;
                        }
                     }
                  }
               }
            }

            if (sp.playingAction) {
               // An action ends on its last frame once repeatCount, decremented when loopFrame
               // reaches loopEnd, is at or below 0. The sprite then falls back to defaultAction.
               short frames = sp.data.actions[sp.currentAction].frameCount;
               if (sp.frame == frames - 1) {
                  if (sp.loopFrame == sp.loopEnd) {
                     --sp.repeatCount;
                  }

                  if (sp.repeatCount <= 0) {
                     sp.playingAction = false;
                     sp.currentAction = (byte)sp.defaultAction;
                     sp.action = (byte)sp.defaultAction;
                     sp.frame = 0;
                     // The sprite the dialog is waiting on releases it to mode 3 when its action
                     // ends.
                     if (sp.name.equals(waitingSpriteName)) {
                        this.dialog2.setMode(3);
                     }
                  }
               }
            }

            if (sp.moving && sp.state != 4 && sp.state != 13 && sp.state != 14) {
               sp.flipImage(sp.action);
            } else {
               sp.setImage(sp.action);
            }
         }
      }

      // two copies of the image scroll left and wrap around
      if (effectMode == 3) {
         this.scrollX1 -= 1;
         this.scrollX2 -= 1;
         // When one copy's right edge reaches x 360, the other copy is parked at 360. A copy that
         // has fully left on the left is placed right after the other one. These are equality
         // tests, so the positions must keep moving by exactly 1.
         if (this.scrollX1 == 360 - scrollImage.getWidth()) {
            this.scrollX2 = 360;
         }

         if (this.scrollX2 == 360 - scrollImage.getWidth()) {
            this.scrollX1 = 360;
         }

         if (this.scrollX1 == 0 - scrollImage.getWidth()) {
            this.scrollX1 = this.scrollX2 + scrollImage.getWidth();
         }

         if (this.scrollX2 == 0 - scrollImage.getWidth()) {
            this.scrollX2 = this.scrollX1 + scrollImage.getWidth();
         }
      }

      switch(gameState) {
         case 0:
            // The state shows for 30 ticks of animPhase and then moves to 38.
            if (animPhase < 30) {
               if (animPhase == 30) {
                  this.logoImage = this.loadImage("flogo", 6, (Vector)null);
               }

               ++animPhase;
               break;
            }

            gameState = 38;
            break;
         case 1:
            if (animPhase < 10) {
               ++animPhase;
               break;
            }

            animPhase = 0;
            break;
         case 2:
            animPhase += 3;
            if (animPhase > 60) {
               animPhase = 0;
            }
            break;
         case 10:
            // anchorX cycles 0 to 4.
            if (gameState == 10 && this.anchorX++ > 3) {
               this.anchorX = 0;
            }
            break;
         case 11:
            // Returns to the previous state after anchorY ms of accumulated tick time. An anchorY
            // of 0 never times out.
            this.elapsedTime += tickStep == 1 ? animSpeed : tickStep;
            if (this.anchorY > 0 && this.elapsedTime >= this.anchorY) {
               this.returnToPrevious();
            }
            break;
         case 15:
            this.mapView.update();
            break;
         case 18:
            // The transition counts transitionTimer down from 80. Above 49 it moves pos by step;
            // at 49 it adds the remainder so the total distance comes out exact. Above 19 it
            // forces the full-width effect, and at 20 it takes the snapshot. At 0 it resets and
            // drops the images and the cached animation.
            if (this.transitionActive) {
               if (this.transitionTimer > 0) {
                  if (this.transitionTimer > 49) {
                     this.posX += this.stepX;
                     this.posY += this.stepY;
                  }

                  if (this.transitionTimer == 49) {
                     if (this.remainderX != 0) {
                        this.posX += this.remainderX;
                     }

                     if (this.remainderY != 0) {
                        this.posY += this.remainderY;
                     }
                  }

                  if (this.transitionTimer > 19) {
                     if (effectWidth != 360) {
                        effectWidth = 360;
                     }

                     if (effectX != 0) {
                        effectX = 0;
                     }
                  }

                  // capture the current scene once for the transition
                  if (this.transitionTimer == 20 && this.snapshotImage == null) {
                     snapshotTaken = true;
                     this.snapshotImage = Image.createImage(360, 360);
                     Graphics graphics = this.snapshotImage.getGraphics();
                     if (!isHidingMap) {
                        if (this.camera != null) {
                           this.camera.drawBackground(graphics, 0, 0);
                        }

                        if (effectMode == 2) {
                           ImageUtil.fillAlphaRect(graphics, 1442775040, 0, 0, 360, 360);
                        }
                     }

                     this.drawScene(graphics);
                     if (!isHidingMap && this.camera != null) {
                        this.camera.drawForeground(graphics, 0, 0);
                     }
                  }
               } else {
                  System.out.println("重置");
                  if (Dialog2.mode != 5) {
                     this.dialog2.setMode(3);
                  }

                  this.transitionActive = false;
                  this.transitionTimer = 80;
                  this.image3 = null;
                  this.snapshotImage = null;
                  if (this.animation != null) {
                     System.out.println("回收");
                     hashtable.clear();
                     this.animation = null;
                  }
               }

               --this.transitionTimer;
            }

            if (effectMode == 1) {
               if (this.transitionTimer > 75) {
                  // slideOffset grows by 8 per tick and is capped at 30: 8, 16, 24, 30.
                  this.slideOffset += 8;
                  if (this.slideOffset >= 30) {
                     this.slideOffset = 30;
                  }

                  System.out.println(this.slideOffset);
               } else {
                  this.transitionTimer = 80;
               }

               --this.transitionTimer;
               break;
            }

            // Any other effect mode leaves no slide offset.
            this.slideOffset = 0;
            break;
         case 23:
            // scroll the view by the remaining distance, scrollSpeed per tick
            if (this.scrollRemainingX == 0 && this.scrollRemainingY == 0) {
               this.dialog2.setMode(3);
               gameState = 18;
               break;
            }

            // Each axis moves by scrollSpeed, with the last step taking whatever remains. For
            // example, 10 with a speed of 4 goes 4, 4, 2. The view and the map offset move
            // opposite to the remaining distance.
            if (this.scrollRemainingX > 0) {
               if (this.scrollRemainingX >= this.scrollSpeed) {
                  this.scrollRemainingX -= this.scrollSpeed;
                  this.viewX -= this.scrollSpeed;
                  mapOffsetX -= this.scrollSpeed;
               } else {
                  this.viewX -= this.scrollRemainingX;
                  mapOffsetX -= this.scrollRemainingX;
                  this.scrollRemainingX = 0;
               }
            }

            if (this.scrollRemainingX < 0) {
               if (this.scrollRemainingX <= -this.scrollSpeed) {
                  this.scrollRemainingX += this.scrollSpeed;
                  this.viewX += this.scrollSpeed;
                  mapOffsetX += this.scrollSpeed;
               } else {
                  this.viewX += this.scrollRemainingX;
                  mapOffsetX += this.scrollRemainingX;
                  this.scrollRemainingX = 0;
               }
            }

            if (this.scrollRemainingY > 0) {
               if (this.scrollRemainingY >= this.scrollSpeed) {
                  this.scrollRemainingY -= this.scrollSpeed;
                  this.viewY -= this.scrollSpeed;
                  mapOffsetY -= this.scrollSpeed;
               } else {
                  this.viewY -= this.scrollRemainingY;
                  mapOffsetY -= this.scrollRemainingY;
                  this.scrollRemainingY = 0;
               }
            }

            if (this.scrollRemainingY < 0) {
               if (this.scrollRemainingY <= -this.scrollSpeed) {
                  this.scrollRemainingY += this.scrollSpeed;
                  this.viewY += this.scrollSpeed;
                  mapOffsetY += this.scrollSpeed;
                  break;
               }

               this.viewY += this.scrollRemainingY;
               mapOffsetY += this.scrollRemainingY;
               this.scrollRemainingY = 0;
            }
            break;
         case 24:
            this.elapsedTime += tickStep == 1 ? animSpeed : tickStep;
            if (this.anchorY > 0 && this.elapsedTime >= this.anchorY) {
               this.returnToPrevious();
            }
            break;
         case 25:
            // animTimer stops at 20.
            if (this.animTimer < 20) {
               ++this.animTimer;
            }

            this.elapsedTime += tickStep == 1 ? animSpeed : tickStep;
            break;
         case 37:
            // This loop blocks update until every cutscene frame is painted. serviceRepaints
            // forces each frame out before the sleep. Each frame waits its own delay from column
            // 6, then is topped up so that at least Frame_Delta ms pass between frames.
            this.loadImages();

            // play the cutscene frames, each with its own delay
            while(cutscenePlaying) {
               this.repaint();
               this.serviceRepaints();

               try {
                  Thread.sleep((long)this.cutsceneFrames[cutsceneFrame][6]);
               } catch (Exception e) {
               }

               ++cutsceneFrame;
               if (this.lastTime == 0L) {
                  this.lastTime = System.currentTimeMillis();
               } else {
                  long elapsed = System.currentTimeMillis() - this.lastTime;
                  if (elapsed < (long)Frame_Delta) {
                     try {
                        Thread.sleep((long)Frame_Delta - elapsed);
                     } catch (Exception e) {
                     }
                  }

                  this.lastTime = System.currentTimeMillis();
               }

               if (cutsceneFrame >= this.cutsceneFrames.length) {
                  cutscenePlaying = false;
               }
            }
            break;
         default:
            break;
      }

      // The flash lasts camera.flashTime ticks.
      if (this.flashing) {
         if (this.camera.flashTime > 0) {
            --this.camera.flashTime;
         } else {
            this.flashing = false;
         }
      }

      if (this.isTyping) {
         if (this.cursorTick > 0) {
            --this.cursorTick;
         } else {
            this.isTyping = false;
         }
      }
   }

   /**
    * col1 is drawn four times at one-pixel offsets to form an outline, then col2 on top. The clip
    * is widened a few pixels for the offsets and stays set afterwards.
    */
   static void drawOutlinedString(Graphics g, String s, int x, int y, int col1, int col2, Font font) {
      g.setClip(x - 1, y - 1, font.stringWidth(s) + 5, font.getHeight() + 5);
      g.setColor(col1);
      g.drawString(s, x - 1, y, 20);
      g.drawString(s, x + 1, y, 20);
      g.drawString(s, x, y - 1, 20);
      g.drawString(s, x, y + 1, 20);
      g.setColor(col2);
      g.drawString(s, x, y, ImageUtil.textAnchor);
   }

   void drawTitle(Graphics g) {
      g.setClip(0, 0, 360, 360);
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      int gapWidth = 10;
      int kl = 18;
      int tw = this.menuItemsImage.getWidth();
      // menuItemsImage holds 7 items stacked vertically; selectedIndex picks the row.
      int item_h = this.menuItemsImage.getHeight() / 7;
      // (360 - tw) >> 1 centres the item. For example, tw 200 gives 80.
      int left = 360 - tw >> 1;
      int top = 312;
      int x1 = left - kl - gapWidth;
      int x2 = left + tw + 15;
      // arrows beside the selected item sway back and forth
      if (animPhase % 10 < 5) {
         x1 -= animPhase % 5;
         x2 += animPhase % 5;
      } else {
         x1 += animPhase % 5;
         x2 -= animPhase % 5;
      }

      g.setClip(0, 0, 360, 360);
      g.drawImage(this.backgroundImage3, 0, 0, 20);
      // tw - tw >> 1 evaluates to 0, because subtraction binds before the shift.
      ImageUtil.drawImageRegion(g, this.menuItemsImage, tw - tw >> 1, this.selectedIndex * item_h, tw, item_h, 0, 360 - tw >> 1, top - 2);
      ImageUtil.drawImageRegion(g, this.menuArrowImage, 0, 0, this.menuArrowImage.getWidth(), this.menuArrowImage.getHeight(), 2, x1, top + (item_h - this.menuArrowImage.getHeight() >> 1));
      ImageUtil.drawImageRegion(g, this.menuArrowImage, 0, 0, this.menuArrowImage.getWidth(), this.menuArrowImage.getHeight(), 0, x2, top + (item_h - this.menuArrowImage.getHeight() >> 1));
   }

   void drawSendingMessage(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      g.setColor(16777215);
      g.setClip(0, 0, 360, 360);
      // The text is centred both ways with the same (360 - size) >> 1 rule.
      g.drawString("发送中...", 360 - gfont.stringWidth("发送中...") >> 1, 360 - fontHeight >> 1, 20);
   }

   void drawTextList(Graphics g) {
      g.setClip(0, 0, 360, 360);
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      g.setColor(16777215);

      for(int i = 0; i < this.textLines.length; ++i) {
         // Each page shifts the list up by linesPerPage lines. With fontHeight 16 and linesPerPage
         // 10, page 1 puts line 10 at y 20. Only lines inside the band between 20 and the arrow
         // row are drawn.
         int textY = 20 + i * fontHeight - this.linesPerPage * fontHeight * this.page;
         if (textY >= 20 && textY <= 360 - (fontHeight << 1) - 4) {
            g.drawString(this.textLines[i], 20, textY, 20);
         }
      }

      // The arrows show only when there is a page further on or back.
      if (this.page < this.lastPage) {
         ImageUtil.drawImageRegion(g, arrowImage, 0, 0, 13, 13, 0, 181, 360 - fontHeight);
      }

      if (this.page > 0) {
         ImageUtil.drawImageRegion(g, arrowImage, 0, 0, 13, 13, 1, 166, 360 - fontHeight);
      }

   }

   private void drawCreditsScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      int startX = 28;
      int startY = 30;
      int bottomMargin = 63;
      drawBorderBox(g, 0, 0, 360, 360);
      int distance = 3;
      // scroll up on its own until the last line is shown, then follow the keys
      if (!this.isAnimating && !this.needsRedraw) {
         // The text keeps scrolling while its bottom edge, lines × (fontHeight + 4) plus the
         // offset, is still at or below 297.
         if (this.creditLines.length * (fontHeight + 4) + this.textOffsetY >= 297) {
            this.textOffsetY -= distance;
         } else {
            this.isAnimating = true;
         }
      }

      if (this.isAnimating) {
         // animIndex comes from handleInput: 1 scrolls back toward the top and 2 further down,
         // each within the same bounds as above.
         if (this.animIndex == 1 && this.textOffsetY < 0) {
            this.textOffsetY += distance;
         }

         if (this.animIndex == 2 && this.creditLines.length * (fontHeight + 4) + this.textOffsetY >= 297) {
            this.textOffsetY -= distance;
         }
      }

      g.setColor(16777215);
      g.setClip(0, startY, 360, 360 - bottomMargin);

      for(int i = 0; i < this.creditLines.length; ++i) {
         int textY = i * (fontHeight + 4) + 30;
         g.drawString(this.creditLines[i], startX, textY + this.textOffsetY, 20);
      }

      if (this.isAnimating) {
         if (this.textOffsetY < 0) {
            ImageUtil.drawImageRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 1, (360 - arrowImage.getWidth()) / 2, 10);
         }

         if (this.creditLines.length * (fontHeight + 4) + this.textOffsetY >= 297) {
            ImageUtil.drawIcon(g, arrowImage, (360 - arrowImage.getWidth()) / 2, 340, 0);
         }
      }

   }

   private void drawMenuBox(Graphics g) {
      int boxWidth = panelWidth;
      int boxHeight = panelHeight;
      int lineGap = 4;
      int distance = 3;
      // The text scrolls up until its height plus the offset falls below 70. It then snaps back to
      // offset 0 and starts again, so it repeats.
      if (!this.isAnimating && !this.needsRedraw) {
         if (this.creditLines.length * (fontHeight + lineGap) + this.textOffsetY >= 70) {
            this.textOffsetY -= distance;
         } else {
            this.isAnimating = true;
         }
      }

      if (this.isAnimating) {
         this.isAnimating = false;
         this.textOffsetY = 0;
      }

      if (this.isAnimating) {
         if (this.animIndex == 1 && this.textOffsetY < 0) {
            this.textOffsetY += distance;
         }

         if (this.animIndex == 2 && this.creditLines.length * (fontHeight + lineGap) + this.textOffsetY >= 297) {
            this.textOffsetY -= distance;
         }
      }

      this.drawWindowFrame(g, panelX, panelY, boxWidth, boxHeight);
      this.drawTabs(g, panelX + 37, panelY + 243);
      g.setClip(0, 0, 360, 360);
      // Text is clipped to a 160-pixel band starting 40 below the panel top.
      g.setClip(panelX, panelY + 40, boxWidth, 160);
      g.setColor(textColor);

      for(int i = 0; i < this.creditLines.length; ++i) {
         int textY = i * (fontHeight + lineGap) + 30;
         g.drawString(this.creditLines[i], 100, textY + this.textOffsetY, 20);
      }

   }

   static void drawBackButton(Graphics g) {
      int bottomOffset = 17;
      // While an overlay is up, except in state 126, the button is raised from 17 to 84 pixels
      // above the bottom.
      if (overlayActive && gameState != 126) {
         bottomOffset = 84;
      }

      g.setClip(0, 360 - bottomOffset, 360, backButton.getHeight());
      g.drawImage(backButton, 360 - backButton.getWidth() - 10, 360 - bottomOffset, 20);
   }

   private void handleInput() {
      // When this check passes, input is cleared and the screen leaves for state 1 if locked, or
      // for state 7 with a refreshed panel.
      if (ConnectionChecker.check(10, true)) {
         ImageUtil.resetInput();
         if (this.locked) {
            gameState = 1;
         } else {
            gameState = 7;
            this.refreshPanel();
         }
      }

      if (this.isAnimating) {
         // Up selects scrolling toward the top, left toward the end; only once the auto-scroll has
         // finished.
         if (isUpPressed()) {
            this.animIndex = 1;
         } else if (isLeftPressed()) {
            this.animIndex = 2;
         }
      }

   }

   // splits text into lines no wider than mxWidth; text inside {} takes no width
   public static String[] wrapText(String text, int mxWidth) {
      // Empty text returns an empty array.
      int start = 0;
      int lastBreak = 0;
      int width = 0;
      boolean skip = false;
      boolean hasContent = false;
      Vector textVector = new Vector(90);

      for(int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == '{') {
            skip = true;
         }

         if (!skip) {
            if (!hasContent) {
               // The first visible character adds no width. Braces and everything between them
               // also add none, because '{' is checked before the width and '}' after.
               hasContent = true;
            } else {
               width += gfont.charWidth(text.charAt(i));
            }
         }

         if (text.charAt(i) == '}') {
            skip = false;
         }

         // A line breaks before character i. For example, with mxWidth 20 and 6-pixel characters,
         // "abcdef" gives "abcd" and "ef". A '\n' stays at the head of the next piece.
         if (width >= mxWidth || text.charAt(i) == '\n') {
            lastBreak = i;
            textVector.addElement(new String(text.substring(start, lastBreak)));
            start = i;
            width = 0;
         }
      }

      if (lastBreak < text.length()) {
         // The final piece drops its own leading '\n' here.
         if (text.charAt(lastBreak) == '\n') {
            ++lastBreak;
         }

         textVector.addElement(new String(text.substring(lastBreak, text.length())));
      }

      String[] splitText = new String[textVector.size()];

      for(int i = 0; i < textVector.size(); ++i) {
         splitText[i] = (String)textVector.elementAt(i);
         // The other pieces lose their leading '\n' here.
         if (i != textVector.size() - 1 && splitText[i].charAt(0) == '\n') {
            splitText[i] = splitText[i].substring(1, splitText[i].length());
         }
      }

      return splitText;
   }

}
