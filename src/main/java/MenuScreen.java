/*
 * Builds, animates and paints a 130-by-130 menu screen whose layout and behaviour depend on
 * game.screen, and turns key actions into changes of that screen id and of shared GameCore and
 * BluetoothSession state. The constructor trims the label list for the current screen and derives
 * row height, visible row count, list origin and scroll limits, which paintScreen reads every
 * frame while it also advances the animation counters. The cursor methods and handleSelect change
 * cursor, firstVisible, tabIndex, velocities or the game's screen and flags, and paintScreen turns
 * those values into slides, highlights and scrolling. handleSelect, and advanceCursor and
 * retreatCursor except on screen 23, do nothing while animating is true, and paintScreen clears
 * that flag when an animation has been drawn to its end. paintScreen's mode argument is tested
 * against the same screen numbers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen {
   int selectedSub;
   int lineHeight;
   /**
    * Item id shown before the latest shop move, kept so paintScreen can slide its image or name
    * out while the new item slides in.
    */
   short previousItem;
   int fontHeight;
   int subIndex;
   TextPainter font;
   /**
    * Row texts. Entries at or past itemCount can hold leftovers from the constructor's shifting;
    * on screen 13 the array is replaced by the wrapped message lines.
    */
   String[] labels;
   int topMargin;
   /**
    * Current x of each row's label; paintScreen moves it slideStep px per frame toward a centred
    * spot on the selected row, or back to labelInsetX on the others.
    */
   short[] labelX;
   /**
    * Extra bar length per row: the selected row is set to padding, and other rows shrink back by
    * slideStep per frame until 0.
    */
   byte[] barExtras;
   int animCounter;
   /**
    * On bar menus, the height of the rows shown; on scrolling screens, the list area height.
    * scrollOffset starts at its negative, so scrolled text begins one scrollLimit below its
    * origin.
    */
   int scrollLimit;
   /**
    * Both this and centerY are set to 65, half the 130 px screen.
    */
   int screenCenter;
   int columnWidth;
   int barMaxWidth;
   int labelRight;
   int startY;
   /**
    * Selected row. On screen 23 it indexes the address keypad, and in the shop it is the item
    * category 0..2.
    */
   int cursor;
   /**
    * Target scroll speed on scrolling screens; scrollVelocity eases toward it by 1 per frame.
    */
   byte targetVelocity;
   int centerOffset;
   /**
    * Row currently growing during the bar intro; rows before it are drawn complete.
    */
   byte animRow;
   int frameDelay;
   int tabIndex;
   /**
    * Distance between row centres: rowPitch on bar menus, font height + 2 on scrolling screens.
    */
   int rowHeight;
   int rowPitch;
   String[][] subLabels;
   boolean animForward;
   int slideStep;
   /**
    * Current scroll speed in px per frame, changed by jolts from the up and down keys and eased
    * toward targetVelocity.
    */
   int scrollVelocity;
   int itemCount;
   /**
    * True while an intro, reveal or slide animation runs.
    */
   boolean animating;
   /**
    * Number of rows drawn at once in the list window.
    */
   int visibleRows;
   /**
    * Scroll position of the text in px; negative values mean the first row is still below the
    * window's top.
    */
   int scrollOffset;
   /**
    * Index of the shown item within the shop category cursor. On scrolling screens paintScreen
    * reuses it for the scroll thumb's y.
    */
   int subCursor;
   int animSpeed;
   /**
    * First row shown in the window; the cursor methods keep the cursor inside
    * firstVisible..firstVisible + visibleRows - 1.
    */
   int firstVisible;
   int centerY;
   int labelInsetX;
   /**
    * Height of the area the rows may occupy, from which visibleRows is derived.
    */
   int listHeight;
   int halfLine;
   int padding;
   int eighthLine;
   int marker;
   int pendingMove;
   GameCore game;
   /**
    * Top y of the scrolling text, before scrollOffset moves it.
    */
   int scrollOriginY;
   int thumbHeight;

   public MenuScreen(GameCore game, String[] texts) {
      this.cursor = 0;
      this.tabIndex = 1;
      this.previousItem = 0;
      this.scrollOffset = 0;
      this.targetVelocity = 2;
      // These arrays are sized from the full text count, so after a label is removed below, the
      // last slot keeps a duplicate that lies past itemCount.
      this.labels = new String[texts.length];
      this.itemCount = texts.length;
      this.barExtras = new byte[this.itemCount];
      this.labelX = new short[this.itemCount];

      for(int i = 0; i < this.itemCount; ++i) {
         this.labels[i] = new String(texts[i]);
      }

      this.game = game;
      // Some screens drop one entry by shifting later labels down one place and lowering
      // itemCount: screens 0, 14 and 16 drop labels[4], screen 1 drops labels[2], screens 3 and 17
      // drop labels[3], and screen 19 drops labels[5]. Each case needs texts long enough for the
      // highest index it reads, for example 8 entries on screen 0 and 9 on screen 19.
      switch(this.game.screen) {
      case 0:
         this.labels[4] = this.labels[5];
         this.labels[5] = this.labels[6];
         this.labels[6] = this.labels[7];
         --this.itemCount;
         break;
      case 1:
         this.labels[2] = this.labels[3];
         this.labels[3] = this.labels[4];
         --this.itemCount;
         break;
      case 2:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
      case 18:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      default:
         break;
      case 3:
         this.labels[3] = this.labels[4];
         this.labels[4] = this.labels[5];
         this.labels[5] = this.labels[6];
         --this.itemCount;
         break;
      case 14:
         this.labels[4] = this.labels[5];
         this.labels[5] = this.labels[6];
         this.labels[6] = this.labels[7];
         --this.itemCount;
         break;
      case 16:
         this.labels[4] = this.labels[5];
         this.labels[5] = this.labels[6];
         this.labels[6] = this.labels[7];
         --this.itemCount;
         break;
      case 17:
         this.labels[3] = this.labels[4];
         this.labels[4] = this.labels[5];
         this.labels[5] = this.labels[6];
         --this.itemCount;
         break;
      case 19:
         this.labels[5] = this.labels[6];
         this.labels[6] = this.labels[7];
         this.labels[7] = this.labels[8];
         --this.itemCount;
      }

      this.font = this.game.font;
      this.animSpeed = 81;
      this.slideStep = 8;
      this.animForward = false;
      this.animating = true;
      // The bar intro stays on for screens below 4 and for 13, 14, 15, 16, 17, 19 and 24, and it
      // is switched back on for 7 just below; every other screen starts static.
      if (this.game.screen >= 4 && this.game.screen != 13 && this.game.screen != 14 && this.game.screen != 15 && this.game.screen != 16 && this.game.screen != 17 && this.game.screen != 19 && this.game.screen != 24) {
         this.animating = false;
      }

      if (this.game.screen == 7) {
         this.animating = true;
      }

      // Screens 8, 9 and 15 leave the last label out of the row list; paintScreen draws labels[2]
      // on those screens as a line of text above the bars.
      if (this.game.screen == 8 || this.game.screen == 9 || this.game.screen == 15) {
         --this.itemCount;
      }

      this.animCounter = 0;
      this.animRow = 0;
      this.labelInsetX = 10;
      this.topMargin = 13;
      // Row metrics come from sprite 0, which paintScreen draws at the end of each bar: its height
      // is lineHeight and its width becomes padding. With a 24 px tall sprite, halfLine is 12,
      // eighthLine 3 and rowPitch 27.
      this.lineHeight = GameCore.spriteSizes[0][3];
      this.padding = GameCore.spriteSizes[0][2];
      this.halfLine = this.lineHeight >> 1;
      this.eighthLine = this.lineHeight >> 3;
      this.rowPitch = this.lineHeight + this.eighthLine;
      this.firstVisible = 0;
      this.fontHeight = this.font.height();
      this.visibleRows = this.itemCount;
      // Scrolling screens 10, 11 and 18 use tight rows of font height + 2, and a list area of 130
      // minus one and a half times sprite 2's height, one row, half of sprite 3's height and 6 px.
      // Other screens use rowPitch and leave out one row plus two font heights.
      if (this.game.screen == 10 || this.game.screen == 11 || this.game.screen == 18) {
         this.rowHeight = this.font.height() + 2;
         this.listHeight = 130 - (GameCore.spriteSizes[2][3] + (GameCore.spriteSizes[2][3] >> 1) + this.rowHeight + (GameCore.spriteSizes[3][3] >> 1) + 6);
         this.centerOffset = this.rowHeight * this.itemCount;
      } else {
         this.rowHeight = this.rowPitch;
         this.listHeight = 130 - this.rowHeight - (this.font.height() << 1);
         this.centerOffset = this.rowHeight * this.itemCount >> 1;
      }

      if (this.game.screen == 10 || this.game.screen == 11 || this.game.screen == 18) {
         // On scrolling screens the window holds as many whole rows as fit, and scrollLimit is the
         // full list height.
         this.visibleRows = this.listHeight / this.rowHeight;
         this.scrollLimit = this.listHeight;
         this.centerOffset = this.rowHeight * this.visibleRows >> 1;
      } else {
         // Bar menus show at most 4 rows and no more rows than items. With rowHeight 27 and
         // listHeight 76, 76 / 27 gives 2 rows; when items run out first, scrollLimit shrinks to
         // the height of the rows actually shown.
         this.visibleRows = this.listHeight / this.rowHeight;
         if (this.visibleRows > 4) {
            this.visibleRows = 4;
         }

         if (this.visibleRows > this.itemCount) {
            this.visibleRows = this.itemCount;
            this.scrollLimit = this.visibleRows * this.rowHeight;
         } else {
            this.scrollLimit = this.listHeight;
         }

         // Half the visible block's height; startY = centerY - centerOffset puts the block's top
         // where the rows end up centred on y 65. Four rows of 27 px give 54 and startY 11.
         this.centerOffset = this.rowHeight * this.visibleRows >> 1;
      }

      this.screenCenter = 65;
      this.centerY = 65;
      this.columnWidth = 97;
      this.startY = this.centerY - this.centerOffset;
      // Screen 9 lists every item regardless of the four-row cap. startY was already set from the
      // capped count, but scrollOriginY below uses the full count.
      if (this.game.screen == 9) {
         this.visibleRows = this.itemCount;
      }

      // Origin of the scrolled text: the header height plus half of what header and list height
      // leave after the visible rows, which centres the rows in that space. The shift applies to
      // the whole sum, since + binds tighter than >>.
      this.scrollOriginY = GameCore.spriteSizes[2][3] + (GameCore.spriteSizes[2][3] + this.listHeight - this.visibleRows * this.rowHeight >> 1);
      this.labelRight = this.screenCenter - (this.screenCenter >> 1) - this.padding - (this.screenCenter >> 3);
      // Bar length that leaves room for the end sprite, so a bar plus its sprite reaches x 97.
      this.barMaxWidth = this.columnWidth - this.padding;
      // The shop loads table t6. Each row's parts are joined with '\r' between them and re-wrapped
      // by TextUtil.wrap to 122 px, so subLabels[id][0] is the first wrapped line, which
      // paintScreen draws as the item name. Rows are read by item id, and row 10 stands in when an
      // item cannot be paid for.
      if (this.game.screen == 4) {
         this.animCounter = 0;
         this.subLabels = TextUtil.texts.getTable("t6");

         for(int i = 0; i < this.subLabels.length; ++i) {
            String text = "";

            for(int j = 0; j < this.subLabels[i].length; ++j) {
               if (j != this.subLabels[i].length - 1) {
                  text = text + this.subLabels[i][j] + '\r';
               } else {
                  text = text + this.subLabels[i][j];
               }
            }

            this.subLabels[i] = TextUtil.wrap(text, this.font, 122, true);
         }
      }

      // Screen 13 replaces the labels with message messageId from table t8, joined and wrapped to
      // 104 px. The box shows as many lines as fit in 65 px at fontHeight + 1 each, 5 lines with a
      // 12 px font, but no more than the message has; itemCount becomes the line count so the
      // arrows and scrolling can use it.
      if (this.game.screen == 13) {
         this.fontHeight = this.font.height();
         String text = "";
         this.subLabels = TextUtil.texts.getTable("t8");

         for(int i = 0; i < this.subLabels[this.game.messageId].length; ++i) {
            if (i != this.subLabels[this.game.messageId].length - 1) {
               text = text + this.subLabels[this.game.messageId][i] + '\r';
            } else {
               text = text + this.subLabels[this.game.messageId][i];
            }
         }

         this.labels = TextUtil.wrap(text, this.font, 104, true);
         this.visibleRows = 65 / (this.fontHeight + 1);
         if (this.visibleRows > this.labels.length) {
            this.visibleRows = this.labels.length;
         }

         this.itemCount = this.labels.length;
      }

      this.subIndex = 1;
      this.pendingMove = 0;
      this.selectedSub = 0;
      this.frameDelay = 1;
      this.marker = 0;
      // Screen 7 opens with its second row selected.
      if (this.game.screen == 7) {
         this.cursor = 1;
      }

      // Start the scroll one scrollLimit before the first row so the scrolling text enters from
      // the bottom of its window; the arrow bob offsets restart at rest.
      this.scrollOffset = -this.scrollLimit;
      GameCore.upArrowOffset = 0;
      GameCore.downArrowOffset = 0;
   }

   /**
    * Paints the top header band with sprite 2 centred in it when header is 1, then the bottom
    * soft-key band with sprite 3 centred on its top edge, then the soft keys from
    * game.commonTexts. mode picks the texts: the right key uses text 1, or is left out on modes 0,
    * 3, 14 and 15; the left key uses text 0, or on mode 22 text 8 once an address is known and 12
    * before that.
    */
   private final void drawSideButtons(Graphics graphics, byte header, boolean showLeft, byte mode) {
      if (header == 1) {
         graphics.setColor(6712929);
         graphics.fillRect(0, 0, 130, GameCore.spriteSizes[2][3]);
         graphics.setColor(13024935);
         graphics.drawLine(0, GameCore.spriteSizes[2][3] - 1, 130, GameCore.spriteSizes[2][3] - 1);
         graphics.setColor(0);
         graphics.drawLine(0, GameCore.spriteSizes[2][3], 130, GameCore.spriteSizes[2][3]);
         this.game.drawSprite(graphics, 2, this.screenCenter - (GameCore.spriteSizes[2][2] >> 1), GameCore.spriteSizes[2][3] >> 1);
      }

      graphics.setColor(6712929);
      graphics.fillRect(0, 130 - this.font.height() - 6, 130, this.font.height() + 6);
      graphics.setColor(0);
      graphics.drawLine(0, 130 - this.font.height() - 6, 130, 130 - this.font.height() - 6);
      graphics.setColor(13024935);
      graphics.drawLine(0, 130 - this.font.height() - 5, 130, 130 - this.font.height() - 5);
      this.game.drawSprite(graphics, 3, this.screenCenter - (GameCore.spriteSizes[3][2] >> 1), 130 - this.font.height() - 6 - (GameCore.spriteSizes[3][3] >> 1));
      int rightText = 1;
      int leftText = 0;
      if (mode == 15 || mode == 14 || mode == 0 || mode == 3) {
         rightText = 7;
      }

      if (mode == 22) {
         if (BluetoothSession.address != null) {
            leftText = 8;
         } else {
            leftText = 12;
         }
      }

      if (showLeft) {
         // The left key's outer frame reuses the colour set last, the one for the band's lower
         // edge line. Each key box is sized from its text width plus 1 to 3 px.
         graphics.drawRect(0, 130 - this.font.height() - 5, this.game.font.stringWidth(this.game.commonTexts[leftText]) + 3, this.font.height() + 4);
         graphics.setColor(0);
         graphics.drawRect(0, 130 - this.font.height() - 4, this.game.font.stringWidth(this.game.commonTexts[leftText]) + 2, this.font.height() + 3);
         graphics.setColor(2293760);
         graphics.fillRect(1, 130 - this.font.height() - 3, this.game.font.stringWidth(this.game.commonTexts[leftText]) + 1, this.font.height() + 2);
         // Text is vertically centred in the band of height font + 6: with a 12 px font the band
         // starts at y 112 and the text top is 130 - 6 - 9 = 115.
         this.font.drawString(graphics, this.game.commonTexts[leftText], 2, 130 - (this.font.height() >> 1) - (this.font.height() + 6 >> 1), Graphics.TOP | Graphics.LEFT);
      }

      // index 7 means no right-hand soft key
      if (rightText != 7) {
         graphics.setColor(13024935);
         // The right key mirrors the left one, right-aligned against x 130.
         graphics.drawRect(130 - this.game.font.stringWidth(this.game.commonTexts[rightText]) - 2, 130 - this.font.height() - 5, this.game.font.stringWidth(this.game.commonTexts[rightText]) + 2, this.font.height() + 4);
         graphics.setColor(0);
         graphics.drawRect(130 - this.game.font.stringWidth(this.game.commonTexts[rightText]) - 1, 130 - this.font.height() - 4, this.game.font.stringWidth(this.game.commonTexts[rightText]) + 1, this.font.height() + 3);
         graphics.setColor(2293760);
         graphics.fillRect(130 - this.game.font.stringWidth(this.game.commonTexts[rightText]), 130 - this.font.height() - 3, this.game.font.stringWidth(this.game.commonTexts[rightText]), this.font.height() + 2);
         this.font.drawString(graphics, this.game.commonTexts[rightText], 130 - this.game.font.stringWidth(this.game.commonTexts[rightText]) + 1, 130 - (this.font.height() >> 1) - (this.font.height() + 6 >> 1), Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Draws a solid triangle of size rows, one horizontal line per row, centred on x. Pointing up,
    * the apex is at y and row step spans 2 * step + 1 px; pointing down, the widest row is at y
    * and the apex at y + size - 1. For size 3 the widths are 1, 3, 5 upward and 5, 3, 1 downward.
    */
   private static void drawArrow(Graphics graphics, int x, int y, int size, boolean pointsDown) {
      int step;
      if (!pointsDown) {
         for(step = 0; step < size; ++step) {
            graphics.drawLine(x + step, y + step, x - step, y + step);
         }
      } else {
         for(step = 0; step < size; ++step) {
            graphics.drawLine(x + (step - size + 1), y + step, x - (step - size + 1), y + step);
         }
      }

   }

   /**
    * Acts on the selected row of the current screen, mostly by setting game.screen and related
    * flags that the rest of the game picks up. Nothing happens while an animation runs;
    * animForward is set on every accepted press, which matters for the shop slide.
    */
   final void handleSelect() {
      if (!this.animating) {
         this.animForward = true;
         menu:
         switch(this.game.screen) {
         // Main menu of screen 0, where the constructor dropped one label. Rows lead to screen 8,
         // to multiplayer (screen 20 when a link object exists, 25 otherwise), to play, and to
         // screens 12, 2, 10 and 11; row 7 toggles sound and then falls into default.
         case 0:
            switch(this.cursor) {
            case 0:
               this.game.screen = 8;
               break menu;
            case 1:
               if (this.game.link != null) {
                  this.game.screen = 20;
               } else {
                  this.game.screen = 25;
               }

               GameCore.multiplayer = true;
               break menu;
            case 2:
               // A pending shop visit sends the player to the shop instead of starting play.
               if (this.game.shopPending == 1) {
                  this.game.screen = 4;
                  this.game.transitionTime = 35;
               } else {
                  GameCore.multiplayer = false;
                  this.game.startGame(true);
               }
               break menu;
            case 3:
               this.game.screen = 12;
               break menu;
            case 4:
               this.game.screen = 2;
               break menu;
            case 5:
               this.game.screen = 10;
               break menu;
            case 6:
               this.game.screen = 11;
               break menu;
            case 7:
               this.game.soundEnabled = !this.game.soundEnabled;
            default:
               break menu;
            }
         // In-game menu. Row 0 resumes play unless player 0 is dead in a single-player game, in
         // which case the inner break leaves the press with no effect.
         case 1:
            switch(this.cursor) {
            case 0:
               if (GameCore.players[0].dead && !GameCore.multiplayer) {
                  break;
               }

               GameCore.gamePaused = false;
               this.game.menuOpen = false;
               break menu;
            case 1:
               if (!GameCore.multiplayer) {
                  this.game.refreshMenu();
               }
               break menu;
            case 2:
               this.stepForward();
               MessageLog.visible = false;
               this.game.startGame(false);
               break menu;
            case 3:
            case 4:
               // Rows 3 and 4 both open screen 9.
               this.game.screen = 9;
            default:
               break;
            }
            break;
         // Settings: rows 0 and 1 toggle flags whose state paintScreen appends to the row text,
         // and row 3 returns to screen 3.
         case 2:
            switch(this.cursor) {
            case 0:
               GameCore.vibration = !GameCore.vibration;
               break menu;
            case 1:
               GameCore.alternateMode = !GameCore.alternateMode;
               break menu;
            case 2:
               this.stepForward();
               break menu;
            case 3:
               this.game.screen = 3;
            }
            break;
         // Shorter main menu: row 0 opens the shop with initShop, then multiplayer, screens 12, 2,
         // 10 and 11, and sound on row 6.
         case 3:
            switch(this.cursor) {
            case 0:
               this.game.screen = 4;
               this.game.transitionTime = 35;
               this.game.initShop();
               break menu;
            case 1:
               if (this.game.link != null) {
                  this.game.screen = 20;
               } else {
                  this.game.screen = 25;
               }

               GameCore.multiplayer = true;
               break menu;
            case 2:
               this.game.screen = 12;
               break menu;
            case 3:
               this.game.screen = 2;
               break menu;
            case 4:
               this.game.screen = 10;
               break menu;
            case 5:
               this.game.screen = 11;
               break menu;
            case 6:
               this.game.soundEnabled = !this.game.soundEnabled;
            default:
               break menu;
            }
         // Shop. In demo mode any press leaves for screen 7. Otherwise tabIndex picks the footer
         // tab: 0 goes to screen 7, 1 buys, sells or swaps the shown item, and 2 returns to screen
         // 3.
         case 4:
            this.pendingMove = 0;
            this.selectedSub = 0;
            this.frameDelay = 1;
            this.marker = 0;
            if (this.game.demoMode) {
               this.game.screen = 7;
               this.game.transitionTime = 77;
               return;
            }

            switch(this.tabIndex) {
            case 0:
               this.game.screen = 7;
               this.game.transitionTime = 77;
               break menu;
            case 1:
               // The last label row is a plain exit to screen 7.
               if (this.cursor == this.itemCount - 1) {
                  this.game.screen = 7;
                  break menu;
               }

               // selecting the equipped item sells it back
               if (GameCore.equipped[this.cursor + 1] == this.game.itemIds[this.cursor][this.subCursor]) {
                  // equipped is indexed by category + 1, so categories 0..2 use slots 1..3.
                  GameCore.equipped[this.cursor + 1] = -1;
                  this.game.moneyDelta = this.game.money;
                  this.game.money += this.game.itemPrices[this.cursor][this.subCursor];
                  // moneyDelta ends up as the signed change and moneyStep as an eighth of its
                  // size, so paintScreen's counter reaches the new balance in about eight frames:
                  // selling at 400 gives delta 400 and step 50.
                  this.game.moneyDelta = this.game.money - this.game.moneyDelta;
                  this.game.moneyStep = Math.abs(this.game.moneyDelta >> 3);
                  break menu;
               }

               // Empty slot: buy only when the price fits the current money; otherwise return
               // without changes.
               if (GameCore.equipped[this.cursor + 1] == -1) {
                  if (this.game.itemPrices[this.cursor][this.subCursor] > this.game.money) {
                     return;
                  }

                  this.game.moneyDelta = this.game.money;
                  this.game.money -= this.game.itemPrices[this.cursor][this.subCursor];
                  this.game.moneyDelta = this.game.money - this.game.moneyDelta;
                  this.game.moneyStep = Math.abs(this.game.moneyDelta >> 3);
                  GameCore.equipped[this.cursor + 1] = this.game.itemIds[this.cursor][this.subCursor];
                  break menu;
               }

               // swap the equipped item, crediting its price
               for(int i = 0; i < this.game.itemIds[this.cursor].length; ++i) {
                  if (this.game.itemIds[this.cursor][i] == GameCore.equipped[this.cursor + 1]) {
                     // The swap goes ahead when the new price fits money plus the refund. With
                     // money 100, an equipped item at 300 and a new one at 350, 350 <= 400, money
                     // becomes 50, delta -50 and step |-50 >> 3| = 7.
                     if (this.game.itemPrices[this.cursor][this.subCursor] > this.game.money + this.game.itemPrices[this.cursor][i]) {
                        return;
                     }

                     GameCore.equipped[this.cursor + 1] = this.game.itemIds[this.cursor][this.subCursor];
                     this.game.moneyDelta = this.game.money;
                     this.game.money = this.game.money + this.game.itemPrices[this.cursor][i] - this.game.itemPrices[this.cursor][this.subCursor];
                     this.game.moneyDelta = this.game.money - this.game.moneyDelta;
                     this.game.moneyStep = Math.abs(this.game.moneyDelta >> 3);
                     return;
                  }
               }
               // Reached only when the equipped id is not among this category's items; nothing
               // changes.
               break menu;
            case 2:
               this.game.screen = 3;
               this.game.transitionTime = 77;
            default:
               break menu;
            }
         // Screens 5 and 6 go to the in-game menu, refresh it and flip the pause and menu flags.
         case 5:
            this.game.screen = 1;
            this.game.refreshMenu();
            GameCore.gamePaused = !GameCore.gamePaused;
            this.game.menuOpen = !this.game.menuOpen;
            break;
         case 6:
            this.game.screen = 1;
            this.game.refreshMenu();
            GameCore.gamePaused = !GameCore.gamePaused;
            this.game.menuOpen = !this.game.menuOpen;
            break;
         // Difficulty choice, with a level of 0 treated as 1. Rows 0 to 2 start a single-player
         // game and then set difficulty to the row index, after startGame has run; row 3 goes back
         // to the shop.
         case 7:
            if (GameCore.level == 0) {
               GameCore.level = 1;
            }

            this.game.setLevel(GameCore.level);
            switch(this.cursor) {
            case 0:
               GameCore.multiplayer = false;
               this.game.startGame(true);
               GameCore.difficulty = 0;
               break menu;
            case 1:
               GameCore.multiplayer = false;
               this.game.startGame(true);
               GameCore.difficulty = 1;
               break menu;
            case 2:
               GameCore.multiplayer = false;
               this.game.startGame(true);
               GameCore.difficulty = 2;
               break menu;
            case 3:
               this.game.screen = 4;
               this.game.transitionTime = 35;
            default:
               break menu;
            }
         // Row 0 opens the shop with initShop, row 1 returns to screen 3.
         case 8:
            switch(this.cursor) {
            case 0:
               this.game.screen = 4;
               this.game.transitionTime = 35;
               this.game.initShop();
               break menu;
            case 1:
               this.game.screen = 3;
            }
            break;
         case 9:
            switch(this.cursor) {
            case 0:
               this.game.soundEnabled = !this.game.soundEnabled;
               break menu;
            case 1:
               this.game.screen = 1;
            }
            break;
         case 10:
            this.game.screen = 3;
            break;
         case 11:
            // Code entry: only the first three characters are compared, and only when codeEntered
            // is set and the input has at least three. #75 sets logEnabled, #25 unlocks levels
            // with maxLevel 9, and #85 sets bonusMoney to 40000 and bonusUnlocked. Every outcome
            // returns to screen 3 with an emptied input.
            if (this.game.codeEntered && this.game.codeInput != null && this.game.codeInput.length() >= 3) {
               if (this.game.codeInput.charAt(0) == '#' && this.game.codeInput.charAt(1) == '7' && this.game.codeInput.charAt(2) == '5') {
                  GameCore.logEnabled = true;
               }

               if (this.game.codeInput.charAt(0) == '#' && this.game.codeInput.charAt(1) == '2' && this.game.codeInput.charAt(2) == '5') {
                  GameCore.levelsUnlocked = true;
                  GameCore.maxLevel = 9;
               }

               if (this.game.codeInput.charAt(0) == '#' && this.game.codeInput.charAt(1) == '8' && this.game.codeInput.charAt(2) == '5') {
                  this.game.bonusMoney = 40000;
                  GameCore.bonusUnlocked = true;
               }
            }

            this.game.screen = 3;
            this.game.codeInput = "";
            break;
         case 12:
            // Level select: the last row exits. The first run, with maxLevel 1 and level 0, goes
            // to the shop first; otherwise the chosen row starts level cursor + 1, loading it
            // unless levelsUnlocked is set.
            if (this.cursor == this.itemCount - 1) {
               this.game.screen = 3;
            } else {
               GameCore.multiplayer = false;
               if (GameCore.maxLevel != 1 || GameCore.level != 0) {
                  GameCore.level = (byte)(this.cursor + 1);
                  if (!GameCore.levelsUnlocked) {
                     this.game.loadLevel(GameCore.level);
                  }

                  this.game.startGame(true);
               } else {
                  this.game.screen = 4;
                  this.game.transitionTime = 35;
                  this.game.initShop();
               }
            }
            break;
         case 13:
            // Dismisses the message box with id messageId. In a remote game, ids 0, 1 and 13
            // continue the match and count a game; locally, 0 ends the level, while 1 and 13
            // advance to the next level.
            switch(this.game.messageId) {
            case 0:
               if (GameCore.remoteGame) {
                  this.game.continueGame();
                  this.game.gamesPlayed++;
               } else {
                  this.game.endLevel();
                  this.game.refreshMenu();
               }
               break;
            case 1:
            case 13:
               if (GameCore.remoteGame) {
                  this.game.continueGame();
                  this.game.gamesPlayed++;
               } else {
                  this.game.endLevel();
                  // Level completion: add the reward and raise maxLevel to match. Below level 10
                  // all equipped slots are cleared and the player goes to the shop with
                  // shopPending set, which also makes the main menu's play row lead there.
                  // Reaching level 10 wraps to level 0, sets maxLevel 9 and opens screen 11.
                  // Progress is saved in both cases.
                  ++GameCore.level;
                  this.game.money += this.game.levelReward;
                  this.game.setLevel(GameCore.level);
                  if (GameCore.maxLevel < GameCore.level) {
                     GameCore.maxLevel = GameCore.level;
                  }

                  if (GameCore.level < 10) {
                     this.game.startGame(false);

                     for(int i = 0; i < GameCore.equipped.length; ++i) {
                        GameCore.equipped[i] = -1;
                     }

                     this.game.screen = 4;
                     this.game.shopPending = 1;
                     this.game.transitionTime = 35;
                  } else {
                     this.game.startGame(false);
                     this.game.screen = 11;
                     GameCore.level = 0;
                     GameCore.maxLevel = 9;
                  }

                  this.game.saveProgress();
               }
               break;
            case 12:
               // The remaining message ids resume play on screen 1.
               GameCore.gamePaused = false;
               this.game.menuOpen = false;
               this.game.screen = 1;
               break;
            case 14:
               this.game.endLevel();
               this.game.refreshMenu();
               break;
            case 15:
               GameCore.gamePaused = false;
               this.game.menuOpen = false;
               this.game.screen = 1;
               break;
            case 16:
               GameCore.gamePaused = false;
               this.game.menuOpen = false;
               this.game.screen = 1;
               break;
            case 17:
               GameCore.gamePaused = false;
               this.game.menuOpen = false;
               this.game.screen = 1;
               break;
            case 18:
               GameCore.gamePaused = false;
               this.game.menuOpen = false;
               this.game.screen = 1;
               break;
            default:
               GameCore.gamePaused = false;
               this.game.menuOpen = false;
               this.game.screen = 1;
            }
            break;
         // Main menu variant with continueGame on row 2 and openExtras on row 3.
         case 14:
            switch(this.cursor) {
            case 0:
               this.game.screen = 4;
               this.game.transitionTime = 35;
               this.game.initShop();
               break menu;
            case 1:
               if (this.game.link != null) {
                  this.game.screen = 20;
               } else {
                  this.game.screen = 25;
               }

               GameCore.multiplayer = true;
               break menu;
            case 2:
               this.game.continueGame();
               break menu;
            case 3:
               this.game.openExtras();
               break menu;
            case 4:
               this.game.screen = 2;
               break menu;
            case 5:
               this.game.screen = 10;
               break menu;
            case 6:
               this.game.screen = 11;
               break menu;
            case 7:
               this.game.soundEnabled = !this.game.soundEnabled;
            default:
               break menu;
            }
         // Row 0 sets optionEnabled and any other row clears it, then the screen returns to 3.
         case 15:
            if (this.cursor == 0) {
               GameCore.optionEnabled = true;
            } else {
               GameCore.optionEnabled = false;
            }

            this.game.screen = 3;
            break;
         // Like screen 14, except row 2 opens level select.
         case 16:
            switch(this.cursor) {
            case 0:
               this.game.screen = 4;
               this.game.transitionTime = 35;
               this.game.initShop();
               break menu;
            case 1:
               if (this.game.link != null) {
                  this.game.screen = 20;
               } else {
                  this.game.screen = 25;
               }

               GameCore.multiplayer = true;
               break menu;
            case 2:
               this.game.screen = 12;
               break menu;
            case 3:
               this.game.openExtras();
               break menu;
            case 4:
               this.game.screen = 2;
               break menu;
            case 5:
               this.game.screen = 10;
               break menu;
            case 6:
               this.game.screen = 11;
               break menu;
            case 7:
               this.game.soundEnabled = !this.game.soundEnabled;
            default:
               break menu;
            }
         // Like screen 14 without the extras row, so later rows move up by one.
         case 17:
            switch(this.cursor) {
            case 0:
               this.game.screen = 4;
               this.game.transitionTime = 35;
               this.game.initShop();
               break menu;
            case 1:
               if (this.game.link != null) {
                  this.game.screen = 20;
               } else {
                  this.game.screen = 25;
               }

               GameCore.multiplayer = true;
               break menu;
            case 2:
               this.game.continueGame();
               break menu;
            case 3:
               this.game.screen = 2;
               break menu;
            case 4:
               this.game.screen = 10;
               break menu;
            case 5:
               this.game.screen = 11;
               break menu;
            case 6:
               this.game.soundEnabled = !this.game.soundEnabled;
            default:
               break menu;
            }
         case 18:
            this.game.screen = 3;
            break;
         // Screen 0's rows with openExtras added at row 4, so the rows after it move down by one.
         case 19:
            switch(this.cursor) {
            case 0:
               this.game.screen = 8;
               break menu;
            case 1:
               if (this.game.link != null) {
                  this.game.screen = 20;
               } else {
                  this.game.screen = 25;
               }

               GameCore.multiplayer = true;
               break menu;
            case 2:
               if (this.game.shopPending == 1) {
                  this.game.screen = 4;
                  this.game.transitionTime = 35;
               } else {
                  GameCore.multiplayer = false;
                  this.game.startGame(true);
               }
               break menu;
            case 3:
               this.game.screen = 12;
               break menu;
            case 4:
               this.game.openExtras();
               break menu;
            case 5:
               this.game.screen = 2;
               break menu;
            case 6:
               this.game.screen = 10;
               break menu;
            case 7:
               this.game.screen = 11;
               break menu;
            case 8:
               this.game.soundEnabled = !this.game.soundEnabled;
            default:
               break menu;
            }
         case 20:
            // Multiplayer menu: screen 21, whose row 0 hosts a game; device discovery; manual
            // address entry; back.
            switch(this.cursor) {
            case 0:
               this.game.screen = 21;
               break menu;
            case 1:
               // Discovery starts only when no search is running. The log is shown just above the
               // centre line, the previous device and address are cleared, and link.open() begins
               // the search.
               if (!BluetoothSession.discovering) {
                  this.game.screen = 22;
                  MessageLog.visible = true;
                  MessageLog.originY = 65 - this.fontHeight - 4;
                  this.game.link.deviceName = null;
                  BluetoothSession.address = null;
                  this.game.link.active = true;
                  BluetoothSession.discovering = true;
                  this.game.link.open();
               }
               break menu;
            case 2:
               this.game.screen = 23;
               break menu;
            case 3:
               this.game.screen = 3;
               GameCore.multiplayer = false;
            default:
               break menu;
            }
         case 21:
            // Hosting setup: row 0 starts as host unless a search is still running. Rows 1 and 2
            // step the target score through 5..120 in fives and the round count through 1..9, both
            // wrapping, with rounds fixed in remote games; these are the same steps stepForward
            // makes.
            switch(this.cursor) {
            case 0:
               if (!BluetoothSession.discovering) {
                  BluetoothSession.isHost = true;
                  this.game.startGame(true);
               }
               break menu;
            case 1:
               GameCore.targetScore += 5;
               if (GameCore.targetScore > 120) {
                  GameCore.targetScore = 5;
               }
               break menu;
            case 2:
               if (!GameCore.remoteGame) {
                  ++GameCore.rounds;
                  if (GameCore.rounds >= 10) {
                     GameCore.rounds = 1;
                  }
               }
               break menu;
            case 3:
               this.game.screen = 20;
            default:
               break menu;
            }
         case 22:
            // With a found address, join it as a client with attempts reset; otherwise restart
            // discovery if no search is running, this time with the log at y 65.
            if (BluetoothSession.address != null) {
               BluetoothSession.isHost = false;
               this.game.link.attempts = 0;
               this.game.startGame(true);
            } else if (!BluetoothSession.discovering) {
               MessageLog.visible = true;
               MessageLog.originY = 65;
               this.game.link.deviceName = null;
               BluetoothSession.address = null;
               this.game.link.active = true;
               BluetoothSession.discovering = true;
               this.game.link.open();
            }
            break;
         case 23:
            // manual address entry: 0-15 hex digits, 16 delete, 17 connect
            if (BluetoothSession.address == null) {
               BluetoothSession.address = "";
            }

            if (this.cursor == 17) {
               BluetoothSession.address = "btl2cap://" + BluetoothSession.address;
               BluetoothSession.isHost = false;
               this.game.link.attempts = 0;
               this.game.startGame(true);
               MessageLog.visible = false;
               return;
            }

            // Cursor 10..15 appends a letter: 65 is 'A', so cursor 12 adds 'C'.
            if (this.cursor > 9) {
               if (this.cursor == 16) {
                  if (BluetoothSession.address.length() > 0) {
                     BluetoothSession.address = BluetoothSession.address.substring(0, BluetoothSession.address.length() - 1);
                  }
                  break;
               }

               if (this.cursor != 17) {
                  // Once the text holds 12 characters a ':' is inserted, and nothing is appended
                  // once it exceeds 17, so the result holds 12 digits, a colon and up to 5 more.
                  if (BluetoothSession.address.length() > 17) {
                     return;
                  }

                  if (BluetoothSession.address.length() == 12) {
                     BluetoothSession.address = BluetoothSession.address + ":";
                  }

                  BluetoothSession.address = BluetoothSession.address + (char)(this.cursor - 10 + 65);
               }
               return;
            }

            if (BluetoothSession.address.length() > 17) {
               return;
            }

            if (BluetoothSession.address.length() == 12) {
               BluetoothSession.address = BluetoothSession.address + ":";
            }

            // 48 is '0', so cursor 0..9 adds the digits '0' to '9'.
            BluetoothSession.address = BluetoothSession.address + (char)(48 + this.cursor);
            return;
         case 24:
            // Results screen: hide the log and restart play.
            MessageLog.visible = false;
            this.game.startGame(false);
            break;
         default:
            break;
         }

      }
   }

   /**
    * Draws the three footer tabs labels[3], labels[4] or labels[6], and labels[5]. The middle tab
    * reads labels[6] when the shown item is the one equipped, and tabIndex marks the tab drawn in
    * the bright fill. labels needs at least 7 entries. Then the shown item's text lines after its
    * name go below lineY, at most one per font height of areaHeight.
    */
   private void drawFooterLabels(Graphics graphics, String[] lines, int textY, int areaHeight, int lineX, int lineY, boolean affordable) {
      int middleLabel = 4;
      if (GameCore.equipped[this.cursor + 1] == this.game.itemIds[this.cursor][this.subCursor]) {
         middleLabel = 6;
      }

      if (this.tabIndex == 0) {
         graphics.setColor(65280);
      } else {
         graphics.setColor(2293760);
      }

      graphics.fillRect(0, 130 - this.font.height(), this.font.stringWidth(this.labels[3]) + 2, this.font.height());
      graphics.setColor(16777215);
      graphics.drawRect(0, 130 - this.font.height() - 1, this.font.stringWidth(this.labels[3]) + 2, this.font.height() + 2);
      this.font.drawString(graphics, this.labels[3], 2, 130 - this.font.height(), Graphics.TOP | Graphics.LEFT);
      // The middle tab is centred in the gap between the left and right tabs: with labels 30, 30
      // and 20 px wide, middleX = 32 + 33 - 11 = 54.
      int middleX = this.font.stringWidth(this.labels[3]) + 2 + (130 - this.font.stringWidth(this.labels[5] + this.labels[3]) - 3 >> 1) - (this.font.stringWidth(this.labels[middleLabel]) + 2 >> 1);
      if (this.tabIndex == 1) {
         graphics.setColor(65280);
      } else {
         graphics.setColor(2293760);
      }

      graphics.fillRect(middleX - 1, 130 - this.font.height(), this.font.stringWidth(this.labels[middleLabel]) + 2, this.font.height());
      graphics.setColor(16777215);
      graphics.drawRect(middleX - 2, 130 - this.font.height() - 1, this.font.stringWidth(this.labels[middleLabel]) + 3, this.font.height() + 2);
      this.font.drawString(graphics, this.labels[middleLabel], middleX, 130 - this.font.height(), Graphics.TOP | Graphics.LEFT);
      if (this.tabIndex == 2) {
         graphics.setColor(65280);
      } else {
         graphics.setColor(2293760);
      }

      graphics.fillRect(130 - this.font.stringWidth(this.labels[5]) - 2, 130 - this.font.height(), this.font.stringWidth(this.labels[5]) + 2, this.font.height());
      graphics.setColor(16777215);
      graphics.drawRect(130 - this.font.stringWidth(this.labels[5]) - 3, 130 - this.font.height() - 1, this.font.stringWidth(this.labels[5]) + 2, this.font.height() + 2);
      this.font.drawString(graphics, this.labels[5], 130 - this.font.stringWidth(this.labels[5]) - 1, 130 - this.font.height(), Graphics.TOP | Graphics.LEFT);

      // Only whole font-height lines count, and with room for fewer than 2 no description is
      // drawn.
      int lineCount = areaHeight / this.fontHeight;
      if (lineCount < 2) {
         return;
      }

      // The item's name, lines[0], is drawn above; its other lines fill the area below lineY.
      for(int i = 1; i < lines.length && i <= lineCount; ++i) {
         this.font.drawString(graphics, lines[i], lineX, lineY + 2 + (i - 1) * this.fontHeight, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Back key: returns to a parent screen for the screens listed, and other screens ignore it.
    * Leaving or entering the shop uses the same transition times as handleSelect.
    */
   final void goBack() {
      switch(this.game.screen) {
      case 2:
         this.game.screen = 3;
         break;
      case 4:
         this.game.screen = 3;
         this.game.transitionTime = 77;
         break;
      case 7:
         this.game.screen = 4;
         this.game.transitionTime = 35;
         break;
      case 8:
         this.game.screen = 3;
         break;
      case 10:
         this.game.screen = 3;
         break;
      case 11:
         // The code screen can be left this way only in demo mode, and then its input is cleared.
         if (this.game.demoMode) {
            this.game.screen = 3;
            this.game.codeInput = "";
         }
         break;
      case 12:
         this.game.screen = 3;
         break;
      case 20:
         this.game.screen = 3;
         GameCore.multiplayer = false;
         break;
      case 21:
         this.game.screen = 20;
         break;
      case 22:
         // Leaving discovery closes the link, hides the log and forgets the device and address, so
         // the next search starts empty.
         this.game.screen = 20;
         this.game.link.close();
         MessageLog.visible = false;
         this.game.link.deviceName = null;
         BluetoothSession.address = null;
         break;
      case 23:
         this.game.screen = 20;
         BluetoothSession.address = null;
         break;
      case 25:
         this.game.screen = 3;
         GameCore.multiplayer = false;
         break;
      default:
         break;
      }

   }

   /**
    * Moves the selection one step forward: down a row, to the next shop item, down a keypad row,
    * or faster on scrolling screens.
    */
   final void advanceCursor() {
      // key repeat delay
      if (GameCore.keyDelay <= 0) {
         // A fresh press, with keyDelay 0 or less, acts at once and arms 13. Later calls count 13
         // down to 10 without acting, and once keyDelay sits at 10 each call acts, so a held key
         // acts on calls 1, 5, 6, 7 and so on.
         GameCore.keyDelay = 13;
      } else {
         if (GameCore.keyDelay != 10) {
            --GameCore.keyDelay;
            return;
         }

         GameCore.keyDelay = 10;
      }

      // Address keypad: 0..7 is the first row, 8..15 the second, 16 delete and 17 connect. Down
      // adds 8, so 3 goes to 11 and 11 to 16; 16 goes to 17 and 17 wraps to 0.
      if (this.game.screen == 23) {
         if (this.cursor == 16) {
            ++this.cursor;
            return;
         }

         if (this.cursor == 17) {
            this.cursor = 0;
            return;
         }

         this.cursor += 8;
         if (this.cursor >= 16) {
            this.cursor = 16;
         }

      } else {
         // All other screens wait until the current animation ends.
         if (this.animating) {
            return;
         }

         if (this.game.screen == 4) {
            this.animating = true;
            this.animCounter = 0;
            this.animForward = true;
            // previousItem keeps the outgoing item id so that paintScreen can slide it out. Moving
            // past a category's last item enters the next category, and the category wraps after
            // 3.
            this.previousItem = this.game.itemIds[this.cursor][this.subCursor];
            ++this.subCursor;
            if (this.game.itemIds[this.cursor].length == this.subCursor) {
               this.subCursor = 0;
               ++this.cursor;
               if (this.cursor == 3) {
                  this.cursor = 0;
                  this.firstVisible = 0;
               }
            }

            this.pendingMove = 0;
            this.selectedSub = 0;
            this.frameDelay = 1;
            this.marker = 0;
            return;
         }

         if (!this.animating) {
            // The message box scrolls its text one line per press, stopping once the last line
            // sits at the bottom.
            if (this.game.screen == 13) {
               if (this.firstVisible < this.itemCount - this.visibleRows) {
                  ++this.firstVisible;
               }

               return;
            }

            if (this.game.screen != 10 && this.game.screen != 11 && this.game.screen != 18) {
               ++this.cursor;
               // In multiplayer the in-game menu skips row 1, which paintScreen fills in a
               // different colour.
               if (GameCore.multiplayer && this.game.screen == 1 && this.cursor == 1) {
                  ++this.cursor;
               }

               if (this.cursor == this.itemCount) {
                  this.cursor = 0;
                  this.firstVisible = 0;
               }

               // Scroll the window once the cursor moves past its last row.
               if (this.cursor > this.visibleRows + this.firstVisible - 1) {
                  ++this.firstVisible;
               }
            } else {
               // Scrolling screens get a +2 jolt on their speed instead of a cursor move.
               this.scrollVelocity += 2;
            }
         }

         this.animating = false;
      }
   }

   /**
    * Left key. On discovery it pans the log 5 px left; on the keypad it moves back one key, with 0
    * wrapping to 15 and 16 or 17 simply stepping down by one. On scrolling screens it lowers the
    * target speed, on screen 21 it steps the target score or rounds down, and in the shop it moves
    * to the previous footer tab.
    */
   final void stepBackward() {
      if (this.game.screen == 22) {
         MessageLog.originX -= 5;
      } else if (this.game.screen == 23) {
         --this.cursor;
         if (this.cursor < 0) {
            this.cursor = 15;
         }

      } else {
         if (this.game.screen == 10 || this.game.screen == 11 || this.game.screen == 18) {
            --this.targetVelocity;
            // targetVelocity, the target scroll speed, stays within 1..7.
            if (this.targetVelocity < 1) {
               this.targetVelocity = 1;
            }
         }

         if (this.game.screen == 21) {
            switch(this.cursor) {
            case 1:
               GameCore.targetScore -= 5;
               // Target score wraps from 5 to 120 and rounds from 1 to 9, the reverse of the
               // upward wraps.
               if (GameCore.targetScore <= 0) {
                  GameCore.targetScore = 120;
               }
               break;
            case 2:
               if (!GameCore.remoteGame) {
                  --GameCore.rounds;
                  if (GameCore.rounds <= 0) {
                     GameCore.rounds = 9;
                  }
               }
            }
         }

         if (this.game.screen == 4) {
            --this.tabIndex;
            if (this.tabIndex < 0) {
               this.tabIndex = 2;
            }

         }
      }
   }

   /**
    * Right key, the mirror of stepBackward. On the keypad 15 wraps to 0, while 16 and 17 land on 1
    * and 2 because 16 is subtracted.
    */
   final void stepForward() {
      if (this.game.screen == 22) {
         MessageLog.originX += 5;
      } else if (this.game.screen == 23) {
         ++this.cursor;
         if (this.cursor >= 16) {
            this.cursor -= 16;
         }

      } else {
         if (this.game.screen == 10 || this.game.screen == 11 || this.game.screen == 18) {
            ++this.targetVelocity;
            if (this.targetVelocity > 7) {
               this.targetVelocity = 7;
            }
         }

         if (this.game.screen == 21) {
            switch(this.cursor) {
            case 1:
               GameCore.targetScore += 5;
               if (GameCore.targetScore > 120) {
                  GameCore.targetScore = 5;
               }
               break;
            case 2:
               if (!GameCore.remoteGame) {
                  ++GameCore.rounds;
                  if (GameCore.rounds >= 10) {
                     GameCore.rounds = 1;
                  }
               }
            }
         }

         if (this.game.screen == 4) {
            ++this.tabIndex;
            if (this.tabIndex >= 3) {
               this.tabIndex = 0;
            }

         }
      }
   }

   /**
    * Moves the selection one step back, the mirror of advanceCursor, with the same key-repeat
    * counting.
    */
   final void retreatCursor() {
      // key repeat delay
      if (GameCore.keyDelay <= 0) {
         GameCore.keyDelay = 13;
      } else {
         if (GameCore.keyDelay != 10) {
            --GameCore.keyDelay;
            return;
         }

         GameCore.keyDelay = 10;
      }

      if (this.game.screen == 23) {
         // On the keypad up subtracts 8: 12 goes to 4 and any first-row key goes to 17. From 17 or
         // 16 it steps down by one, so 16 goes to 15.
         if (this.cursor != 17 && this.cursor != 16) {
            this.cursor -= 8;
            if (this.cursor < 0) {
               this.cursor = 17;
            }

         } else {
            --this.cursor;
         }
      } else {
         if (this.animating) {
            return;
         }

         if (this.game.screen == 4) {
            this.animating = true;
            this.animCounter = 0;
            this.animForward = false;
            // Step to the previous item. Before the first item of category 0 it wraps to category
            // 2 and scrolls the window to its end, then takes the last item of the category
            // entered.
            this.previousItem = this.game.itemIds[this.cursor][this.subCursor];
            --this.subCursor;
            if (this.subCursor < 0) {
               --this.cursor;
               if (this.cursor < 0) {
                  this.cursor = 2;
                  this.firstVisible = this.itemCount - this.visibleRows;
               }

               this.subCursor = this.game.itemIds[this.cursor].length - 1;
            }

            this.pendingMove = 0;
            this.selectedSub = 0;
            this.frameDelay = 1;
            this.marker = 0;
            return;
         }

         if (!this.animating) {
            if (this.game.screen == 13) {
               if (this.firstVisible > 0) {
                  --this.firstVisible;
               }

               return;
            }

            if (this.game.screen != 10 && this.game.screen != 11 && this.game.screen != 18) {
               --this.cursor;
               // Skipping row 1 in multiplayer takes the cursor from 2 straight to 0.
               if (GameCore.multiplayer && this.game.screen == 1 && this.cursor == 1) {
                  --this.cursor;
               }

               if (this.cursor < 0) {
                  // Wrapping from the first row to the last also scrolls the window so the last
                  // visibleRows rows are shown.
                  this.cursor = this.itemCount - 1;
                  this.firstVisible = this.itemCount - this.visibleRows;
                  return;
               }

               if (this.cursor < this.firstVisible) {
                  --this.firstVisible;
               }
            } else {
               this.scrollVelocity -= 2;
            }
         }

         this.animating = false;
      }
   }

   /**
    * Draws one frame of the menu for mode and advances the animation that mode runs: the results
    * reveal, the message box opening, the shop slide and money counter, the bar intro and label
    * slides, or the scrolling text. Animation flags are cleared here when each animation finishes.
    */
   final void paintScreen(Graphics graphics, byte mode) {
      graphics.setColor(0);
      // Modes 1, 9, 13 and 24 draw over whatever the frame already holds; other modes first paint
      // the background image, or black when there is none.
      if (mode != 1 && mode != 9 && mode != 13 && mode != 24) {
         if (this.game.background == null) {
            graphics.fillRect(0, 0, 130, 130);
         } else {
            graphics.drawImage(this.game.background, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      }

      if (mode == 25) {
         // A single centred label with the header band and no left key.
         this.font.drawString(graphics, this.labels[0], 130 - this.font.stringWidth(this.labels[0]) >> 1, 130 - this.fontHeight >> 1, Graphics.TOP | Graphics.LEFT);
         this.drawSideButtons(graphics, (byte)1, false, mode);
      } else if (mode == 24) {
         int labelIndex = 0;
         // Results: labels[1] once the local score has reached the target and labels[0] otherwise,
         // boxed at the screen centre, with the local and remote scores above it. labels[2]
         // appears at the bottom left only after 18 frames.
         if (GameCore.targetScore <= GameCore.localScore) {
            labelIndex = 1;
         }

         int textWidth = this.font.stringWidth(this.labels[labelIndex]);
         int textX = 130 - textWidth >> 1;
         graphics.setColor(0);
         graphics.fillRect(textX - 2, (130 - this.fontHeight >> 1) - 2, textWidth + 4, this.fontHeight + 4);
         graphics.setColor(16777215);
         graphics.drawRect(textX - 2, (130 - this.fontHeight >> 1) - 2, textWidth + 4, this.fontHeight + 4);
         this.font.drawString(graphics, this.labels[labelIndex], textX, 130 - this.fontHeight >> 1, Graphics.TOP | Graphics.LEFT);
         int scoreX = 130 - this.font.stringWidth(GameCore.localScore + " : " + GameCore.remoteScore) >> 1;
         this.font.drawString(graphics, GameCore.localScore + " : " + GameCore.remoteScore, scoreX, (130 - this.fontHeight >> 1) - this.fontHeight - 6, Graphics.TOP | Graphics.LEFT);
         if (this.animating) {
            ++this.animCounter;
            if (this.animCounter >= 18) {
               this.animating = false;
            }
         } else {
            this.font.drawString(graphics, this.labels[2], 0, 130 - this.fontHeight - 6, Graphics.TOP | Graphics.LEFT);
         }
      } else if (mode == 23) {
         this.font.drawString(graphics, this.labels[0], 130 - this.font.stringWidth(this.labels[0]) >> 1, this.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
         if (BluetoothSession.address != null) {
            this.font.drawString(graphics, BluetoothSession.address, 130 - this.font.stringWidth(BluetoothSession.address) >> 1, this.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
         }

         // Keypad grid: column i of each 8-character row sits at 130 * i / 8, giving offsets 0,
         // 16, 32, 48, 65, 81, 97 and 113. The start x centres the span from the first column to
         // the end of the last character: a last character 6 px wide gives (130 - 119) >> 1 = 5.
         String row = "01234567";
         String nextRow = "89ABCDEF";
         int rowX = 130 - (130 * (row.length() - 1) / row.length() + this.font.charWidth(row.charAt(row.length() - 1))) >> 1;
         int nextRowX = 130 - (130 * (nextRow.length() - 1) / nextRow.length() + this.font.charWidth(nextRow.charAt(nextRow.length() - 1))) >> 1;

         for(int i = 0; i < row.length(); ++i) {
            this.font.drawChar(graphics, row.charAt(i), rowX + 130 * i / row.length(), this.fontHeight * 5);
         }

         for(int i = 0; i < nextRow.length(); ++i) {
            this.font.drawChar(graphics, nextRow.charAt(i), nextRowX + 130 * i / nextRow.length(), this.fontHeight * 6);
         }

         // For the highlight box, cursor 8..15 uses the second row's text and moves down one font
         // height, while 16 and 17 frame labels[1] and labels[2], drawn below the grid.
         int rowOffset = 0;
         if (this.cursor > 7) {
            rowOffset = this.fontHeight;
            row = nextRow;
         }

         graphics.setColor(65280);
         if (this.cursor == 16) {
            graphics.drawRect((130 - this.font.stringWidth(this.labels[1]) >> 1) - 1, this.fontHeight * 7, this.font.stringWidth(this.labels[1]) + 1, this.fontHeight);
         } else if (this.cursor == 17) {
            graphics.drawRect((130 - this.font.stringWidth(this.labels[2]) >> 1) - 1, this.fontHeight * 8, this.font.stringWidth(this.labels[2]) + 1, this.fontHeight);
         } else {
            graphics.drawRect(rowX + 130 * (this.cursor % 8) / row.length() - 1, this.fontHeight * 4 + rowOffset, this.font.charWidth(row.charAt(this.cursor % 8)), this.fontHeight);
         }

         this.font.drawString(graphics, this.labels[1], 130 - this.font.stringWidth(this.labels[1]) >> 1, this.fontHeight * 7, Graphics.TOP | Graphics.LEFT);
         this.font.drawString(graphics, this.labels[2], 130 - this.font.stringWidth(this.labels[2]) >> 1, this.fontHeight * 8, Graphics.TOP | Graphics.LEFT);
         this.drawSideButtons(graphics, (byte)1, true, mode);
      } else if (mode == 22) {
         // Discovery screen. With a found address it shows labels[2], the device name below it,
         // the connected icon and the left key; while searching, labels[0], the connected icon and
         // no left key; when idle, the idle icon, labels[3] and the left key.
         if (GameCore.logEnabled) {
            MessageLog.paintLog(graphics, this.font);
         }

         graphics.setClip(0, 0, 130, 130);
         if (BluetoothSession.address != null) {
            this.font.drawString(graphics, this.labels[2], 130 - this.font.stringWidth(this.labels[2]) >> 1, 32 - (this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
            if (this.game.link.deviceName != null) {
               this.font.drawString(graphics, this.game.link.deviceName, 130 - this.font.stringWidth(this.game.link.deviceName) >> 1, 32 - (this.fontHeight >> 1) + this.fontHeight, Graphics.TOP | Graphics.LEFT);
            }

            if (this.game.connectedIcon != null) {
               graphics.drawImage(this.game.connectedIcon, 130 - this.game.connectedIcon.getWidth() - 1, 1, Graphics.TOP | Graphics.LEFT);
            }

            this.drawSideButtons(graphics, (byte)0, true, mode);
         } else if (BluetoothSession.discovering) {
            if (this.game.connectedIcon != null) {
               graphics.drawImage(this.game.connectedIcon, 130 - this.game.connectedIcon.getWidth() - 1, 1, Graphics.TOP | Graphics.LEFT);
            }

            this.font.drawString(graphics, this.labels[0], 130 - this.font.stringWidth(this.labels[0]) >> 1, 32 - (this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
            this.drawSideButtons(graphics, (byte)0, false, mode);
         } else {
            if (this.game.idleIcon != null) {
               graphics.drawImage(this.game.idleIcon, 130 - this.game.idleIcon.getWidth() - 1, 1, Graphics.TOP | Graphics.LEFT);
            }

            this.font.drawString(graphics, this.labels[3], 130 - this.font.stringWidth(this.labels[3]) >> 1, 32 - (this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
            this.drawSideButtons(graphics, (byte)0, true, mode);
         }
      } else if (mode == 13) {
         // Box height: fontHeight + 1 per visible line plus one more font height of margin.
         int boxHeight = (this.fontHeight + 1) * this.visibleRows + this.font.height();
         if (this.animating) {
            graphics.setColor(5751043);
            graphics.drawRect(65 - (this.animCounter >> 1), 65 - (boxHeight >> 1), this.animCounter, boxHeight);
            // The box opens by animSpeed/2 = 40 px per frame. It draws widths 0, 40, 80 and 120,
            // then snaps to 124 and fills the panel once.
            this.animCounter += this.animSpeed >> 1;
            if (this.animCounter >= 124) {
               this.animating = false;
               this.animCounter = 124;
               GameCore.fillPanel(3, 65 - (boxHeight >> 1), 124, (this.fontHeight + 1) * this.visibleRows + this.font.height(), 336128, 180);
            }
         } else {
            // Top of the text, so the visible lines are centred on y 65.
            int textY = 65 - ((this.fontHeight + 1) * this.visibleRows >> 1);
            graphics.setColor(5751043);
            graphics.drawRect(3, 65 - (boxHeight >> 1), 124, boxHeight);

            for(int row = this.firstVisible; row < this.visibleRows + this.firstVisible; ++row) {
               // lines starting with '|' are centred
               if (this.labels[row].length() != 0 && this.labels[row].charAt(0) == '|') {
                  // The centring width is measured with the '|' still included.
                  this.font.drawString(graphics, this.labels[row].substring(1, this.labels[row].length()), 65 - (this.font.stringWidth(this.labels[row]) >> 1), textY + (row - this.firstVisible) * (this.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
               } else {
                  this.font.drawString(graphics, this.labels[row], 7, textY + (row - this.firstVisible) * (this.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
               }
            }

            graphics.setColor(5751043);
            // blinkCounter cycles 0, 1, 2, so the scroll arrows show on two frames out of three;
            // the up arrow appears only with hidden lines above, the down arrow only with hidden
            // lines below.
            if (this.firstVisible > 0 && GameCore.blinkCounter > 0) {
               drawArrow(graphics, 120, 65 - (this.visibleRows * (this.fontHeight + 1) >> 1) + 1 + 1, 3, false);
            }

            if (this.visibleRows + this.firstVisible < this.itemCount && GameCore.blinkCounter > 0) {
               drawArrow(graphics, 120, 65 + (this.visibleRows * (this.fontHeight + 1) >> 1) - 3 - 1, 3, true);
            }

            ++GameCore.blinkCounter;
            if (GameCore.blinkCounter >= 3) {
               GameCore.blinkCounter = 0;
            }

            // When message 17 is shown with finishPending set, finish runs, TextUtil flag 13 is
            // set and saved, and the thread sleeps 100 ms. Clearing finishPending first keeps this
            // to a single pass.
            if (this.game.messageId == 17 && this.game.finishPending) {
               this.game.finishPending = false;
               this.game.finish();
               TextUtil.flags[13] = 1;
               TextUtil.dirty = true;
               TextUtil.save();

               try {
                  Thread.sleep(100L);
               } catch (Exception ignored) {
               }
            }
         }
      } else {
         // The two arrow sprites bob: each offset moves by its step every frame, and the step
         // flips sign at 0 and at half the sprite's height, so the offset bounces between those
         // bounds.
         GameCore.downArrowOffset += this.game.downArrowStep;
         if (GameCore.downArrowOffset >= GameCore.spriteSizes[4][3] >> 1) {
            GameCore.downArrowOffset = (byte)(GameCore.spriteSizes[4][3] >> 1);
            this.game.downArrowStep = (byte)(-this.game.downArrowStep);
         }

         if (GameCore.downArrowOffset < 0) {
            GameCore.downArrowOffset = 0;
            this.game.downArrowStep = (byte)(-this.game.downArrowStep);
         }

         GameCore.upArrowOffset += this.game.upArrowStep;
         if (GameCore.upArrowOffset >= GameCore.spriteSizes[5][3] >> 1) {
            GameCore.upArrowOffset = (byte)(GameCore.spriteSizes[5][3] >> 1);
            this.game.upArrowStep = (byte)(-this.game.upArrowStep);
         }

         if (GameCore.upArrowOffset < 0) {
            GameCore.upArrowOffset = 0;
            this.game.upArrowStep = (byte)(-this.game.upArrowStep);
         }

         if (mode == 4) {
            // shownMoney lags behind money by moneyDelta, which moves toward 0 by moneyStep each
            // frame and is clamped there. The box width is taken from this frame's value before
            // the change.
            int shownMoney = this.game.money - this.game.moneyDelta;
            int moneyWidth = this.font.stringWidth(shownMoney + "") + 4;
            if (this.game.moneyDelta != 0) {
               if (this.game.moneyDelta > 0) {
                  this.game.moneyDelta -= this.game.moneyStep;
                  if (this.game.moneyDelta < 0) {
                     this.game.moneyDelta = 0;
                  }
               } else {
                  this.game.moneyDelta += this.game.moneyStep;
                  if (this.game.moneyDelta > 0) {
                     this.game.moneyDelta = 0;
                  }
               }
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, 130, 130);
            this.startY = 130 - 3 * (GameCore.spriteSizes[7][2] + 1) >> 1;
            // blinkTimer runs 0..5, and the selected category's icon is left out when it is 0, so
            // it blinks one frame in six. Empty slots show sprite 7 + slot, filled ones sprite 13
            // + slot.
            ++GameCore.blinkTimer;
            if (GameCore.blinkTimer > 5) {
               GameCore.blinkTimer = 0;
            }

            for(int slot = 0; slot < 3; ++slot) {
               if (this.cursor != slot || GameCore.blinkTimer != 0) {
                  if (GameCore.equipped[slot + 1] == -1) {
                     this.game.drawSprite(graphics, 7 + slot, slot * (GameCore.spriteSizes[7][2] + 1), 0);
                  } else {
                     this.game.drawSprite(graphics, 13 + slot, slot * (GameCore.spriteSizes[7][2] + 1), 0);
                  }
               }
            }

            // On the last label row only that label is drawn, centred.
            if (this.cursor == this.itemCount - 1) {
               this.font.drawString(graphics, this.labels[this.cursor], 65 - (this.font.stringWidth(this.labels[this.cursor]) >> 1), 65 - this.font.height(), Graphics.TOP | Graphics.LEFT);
            } else {
               int top = GameCore.spriteSizes[7][3] + 2;
               Image image = this.game.itemImages[this.game.itemIds[this.cursor][this.subCursor]];
               Image previousImage = this.game.itemImages[this.previousItem];
               if (image != null) {
                  // itemHeight follows the current image; when the item has no image the previous
                  // height is kept and the item's name is drawn instead.
                  this.game.itemHeight = (short)image.getHeight();
               }

               if (this.animating) {
                  ++this.animCounter;
                  if (this.animCounter >= 8) {
                     this.animating = false;
                  }

                  // The slide lasts 8 frames, moving an eighth of itemHeight each: with itemHeight
                  // 40 the shift runs 5, 10 and on to 40. Forward, the old item rises out by shift
                  // and the new one rises in from one item height below; backward, both move down.
                  // The clip keeps both inside the item box.
                  short shift = (short)(this.animCounter * this.game.itemHeight >> 3);
                  graphics.setClip(130 - this.game.itemWidth >> 1, top + GameCore.spriteSizes[4][3] + 2, this.game.itemWidth, this.game.itemHeight);
                  short previousY;
                  short currentY;
                  if (image != null) {
                     if (this.animForward) {
                        previousY = (short)(top + GameCore.spriteSizes[4][3] + 2 - shift);
                        currentY = (short)(top + GameCore.spriteSizes[4][3] + 2 + this.game.itemHeight - shift);
                     } else {
                        previousY = (short)(top + GameCore.spriteSizes[4][3] + 2 + shift);
                        currentY = (short)(top + GameCore.spriteSizes[4][3] + 2 - this.game.itemHeight + shift);
                     }

                     graphics.drawImage(previousImage, 130 - this.game.itemWidth >> 1, previousY, Graphics.TOP | Graphics.LEFT);
                     graphics.drawImage(image, 130 - this.game.itemWidth >> 1, currentY, Graphics.TOP | Graphics.LEFT);
                  } else {
                     if (this.animForward) {
                        // Names sit at the item box's vertical centre, offset by half the
                        // difference between itemHeight and fontHeight.
                        previousY = (short)(top + GameCore.spriteSizes[4][3] + 2 - shift - (this.fontHeight - this.game.itemHeight >> 1));
                        currentY = (short)(top + GameCore.spriteSizes[4][3] + 2 + this.game.itemHeight - shift + (this.game.itemHeight - this.fontHeight >> 1));
                     } else {
                        previousY = (short)(top + GameCore.spriteSizes[4][3] + 2 + shift + (this.game.itemHeight - this.fontHeight >> 1));
                        currentY = (short)(top + GameCore.spriteSizes[4][3] + 2 - this.game.itemHeight + shift + (this.game.itemHeight - this.fontHeight >> 1));
                     }

                     String currentName = this.subLabels[this.game.itemIds[this.cursor][this.subCursor]][0];
                     String previousName = this.subLabels[this.previousItem][0];
                     this.game.font.drawString(graphics, previousName, 130 - this.game.font.stringWidth(previousName) >> 1, previousY, Graphics.TOP | Graphics.LEFT);
                     this.game.font.drawString(graphics, currentName, 130 - this.game.font.stringWidth(currentName) >> 1, currentY, Graphics.TOP | Graphics.LEFT);
                  }

                  graphics.setClip(0, 0, 130, 130);
               } else if (image != null) {
                  graphics.drawImage(image, 130 - this.game.itemWidth >> 1, top + GameCore.spriteSizes[4][3] + 2, Graphics.TOP | Graphics.LEFT);
               } else {
                  String name = this.subLabels[this.game.itemIds[this.cursor][this.subCursor]][0];
                  this.font.drawString(graphics, name, 130 - this.game.font.stringWidth(name) >> 1, top + GameCore.spriteSizes[4][3] + 2 + (this.game.itemHeight - this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
               }

               // Sprite 18 with the price beside it, vertically centred on the sprite.
               this.game.drawSprite(graphics, 18, 5, top + GameCore.spriteSizes[4][3] + 3 + 2 + 2);
               this.font.drawString(graphics, "" + this.game.itemPrices[this.cursor][this.subCursor], GameCore.spriteSizes[18][2] + 8 + 3, top + GameCore.spriteSizes[4][3] + 3 + 2 + 2 + (GameCore.spriteSizes[18][3] - this.font.height() >> 1), Graphics.TOP | Graphics.LEFT);
               int separatorY = top + GameCore.spriteSizes[4][3] + 1 + this.game.itemHeight;
               byte labelIndex = this.game.itemIds[this.cursor][this.subCursor];
               // The description row is the item's own, or row 10 of subLabels when the price
               // exceeds the money, unless trading in this category's equipped item covers it, the
               // same test handleSelect uses for a swap.
               boolean affordable = true;
               if (this.game.money < this.game.itemPrices[this.cursor][this.subCursor]) {
                  labelIndex = 10;
                  affordable = false;

                  for(int i = 0; i < this.game.itemIds[this.cursor].length; ++i) {
                     if (this.game.itemIds[this.cursor][i] == GameCore.equipped[this.cursor + 1] && this.game.itemPrices[this.cursor][this.subCursor] <= this.game.money + this.game.itemPrices[this.cursor][i]) {
                        labelIndex = this.game.itemIds[this.cursor][this.subCursor];
                        affordable = true;
                        break;
                     }
                  }
               }

               // The description area is what remains below the separator after two font heights
               // for the footer.
               this.drawFooterLabels(graphics, this.subLabels[labelIndex], 130 - separatorY - this.font.height(), 130 - separatorY - this.font.height() - this.font.height(), 4, separatorY, affordable);
               this.game.drawSprite(graphics, 4, 130 - GameCore.spriteSizes[4][2] - 2, GameCore.spriteSizes[7][3] + 2 + GameCore.spriteSizes[4][3] + 2 + 3 + 3 - GameCore.upArrowOffset);
               this.game.drawSprite(graphics, 5, 130 - GameCore.spriteSizes[5][2] - 2, GameCore.spriteSizes[7][3] + this.game.itemHeight - 3 + GameCore.downArrowOffset);
               // Both separator lines take the first colour when the shown item is the one
               // equipped.
               if (GameCore.equipped[this.cursor + 1] == this.game.itemIds[this.cursor][this.subCursor]) {
                  graphics.setColor(3509760);
               } else {
                  graphics.setColor(6712929);
               }

               graphics.drawLine(0, GameCore.spriteSizes[7][3] + 2 + GameCore.spriteSizes[4][3] + 2, 130, GameCore.spriteSizes[7][3] + 2 + GameCore.spriteSizes[4][3] + 2);
               graphics.drawLine(0, separatorY, 130, separatorY);
               this.startY = 130 - this.font.height() - (GameCore.spriteSizes[3][3] + 16 >> 1) - (GameCore.spriteSizes[18][3] + 9);
               // The money box is framed and filled with one colour set when the shown price fits
               // the money and another when it does not; the balance is right-aligned at x 127
               // with sprite 18 to its left.
               if (this.game.money >= this.game.itemPrices[this.cursor][this.subCursor]) {
                  graphics.setColor(3509760);
                  graphics.drawRect(129 - (moneyWidth + GameCore.spriteSizes[18][2] + 8), 0, moneyWidth + GameCore.spriteSizes[18][2] + 8, GameCore.spriteSizes[7][3] - 1);
                  graphics.setColor(331520);
                  graphics.fillRect(127 - GameCore.spriteSizes[18][2] - 6 - (moneyWidth - 1), 2, GameCore.spriteSizes[18][2] + 6, GameCore.spriteSizes[7][3] - 3 - 1);
                  graphics.setColor(1458432);
                  graphics.fillRect(128 - (moneyWidth - 1), 2, moneyWidth - 1, GameCore.spriteSizes[7][3] - 3 - 1);
               } else {
                  graphics.setColor(13893632);
                  graphics.drawRect(129 - (moneyWidth + GameCore.spriteSizes[18][2] + 8), 0, moneyWidth + GameCore.spriteSizes[18][2] + 8, GameCore.spriteSizes[7][3] - 1);
                  graphics.setColor(2293760);
                  graphics.fillRect(127 - GameCore.spriteSizes[18][2] - 6 - (moneyWidth - 1), 2, GameCore.spriteSizes[18][2] + 6, GameCore.spriteSizes[7][3] - 3 - 1);
                  graphics.setColor(7077888);
                  graphics.fillRect(128 - (moneyWidth - 1), 2, moneyWidth - 1, GameCore.spriteSizes[7][3] - 3 - 1);
               }

               this.font.drawString(graphics, "" + shownMoney, 127 - this.font.stringWidth(shownMoney + ""), GameCore.spriteSizes[7][3] - this.font.height() >> 1, Graphics.TOP | Graphics.LEFT);
               this.game.drawSprite(graphics, 18, 118 - moneyWidth, (GameCore.spriteSizes[7][3] >> 1) - (GameCore.spriteSizes[18][3] >> 1));
            }
         } else if (mode != 10 && mode != 11 && mode != 18) {
            // Bar intro: rows after animRow show only their end sprite at x 0, row animRow grows
            // by animSpeed per frame, and rows before it are drawn complete with their labels.
            if (this.animating) {
               // bars slide in one row after another
               this.animCounter += this.animSpeed;

               for(int row = this.animRow + 1; row < this.visibleRows; ++row) {
                  int rowY = this.startY + (row - this.firstVisible) * this.rowHeight + (this.rowHeight >> 1);
                  this.game.drawSprite(graphics, 0, 0, rowY - this.halfLine);
               }

               if (this.animCounter > this.barMaxWidth) {
                  // Resetting to -animSpeed makes the next row start from width 0 after the next
                  // frame's increment. With barMaxWidth 87, each row takes two frames.
                  this.animCounter = -this.animSpeed;
                  ++this.animRow;
                  // animating is true in this branch, so the toggle turns it off once every
                  // visible row has grown.
                  if (this.animRow == this.visibleRows) {
                     this.animating = !this.animating;
                  }
               } else {
                  int rowY = this.startY + (this.animRow - this.firstVisible) * this.rowHeight + (this.rowHeight >> 1);
                  int barWidth = this.animCounter;
                  graphics.setColor(1319680);
                  graphics.setClip(0, 0, 130, 130);
                  graphics.fillRect(0, rowY - (this.lineHeight >> 1) + 5, barWidth, this.lineHeight - 10);
                  graphics.setColor(0);
                  graphics.drawLine(0, rowY - (this.lineHeight >> 1) + 4, barWidth, rowY - (this.lineHeight >> 1) + 4);
                  graphics.setColor(12207616);
                  graphics.drawLine(0, rowY - (this.lineHeight >> 1) + 3, barWidth, rowY - (this.lineHeight >> 1) + 3);
                  graphics.setColor(0);
                  graphics.drawLine(0, rowY + (this.lineHeight >> 1) - 5, barWidth, rowY + (this.lineHeight >> 1) - 5);
                  graphics.setColor(12207616);
                  graphics.drawLine(0, rowY + (this.lineHeight >> 1) - 4, barWidth, rowY + (this.lineHeight >> 1) - 4);
                  this.game.drawSprite(graphics, 0, barWidth, rowY - this.halfLine);
                  graphics.setClip(0, 0, 130, 130);
                  graphics.setColor(0);
               }

               for(int row = 0; row < this.animRow; ++row) {
                  int rowY = this.startY + (row - this.firstVisible) * this.rowHeight + (this.rowHeight >> 1);
                  graphics.setColor(1319680);
                  graphics.setClip(0, 0, 130, 130);
                  graphics.fillRect(0, rowY - (this.lineHeight >> 1) + 5, this.barMaxWidth, this.lineHeight - 10);
                  graphics.setColor(0);
                  graphics.drawLine(0, rowY - (this.lineHeight >> 1) + 4, this.barMaxWidth, rowY - (this.lineHeight >> 1) + 4);
                  graphics.setColor(12207616);
                  graphics.drawLine(0, rowY - (this.lineHeight >> 1) + 3, this.barMaxWidth, rowY - (this.lineHeight >> 1) + 3);
                  graphics.setColor(0);
                  graphics.drawLine(0, rowY + (this.lineHeight >> 1) - 5, this.barMaxWidth, rowY + (this.lineHeight >> 1) - 5);
                  graphics.setColor(12207616);
                  graphics.drawLine(0, rowY + (this.lineHeight >> 1) - 4, this.barMaxWidth, rowY + (this.lineHeight >> 1) - 4);
                  this.game.drawSprite(graphics, 0, this.barMaxWidth, rowY - this.halfLine);
                  graphics.setClip(0, 0, 130, 130);
                  graphics.setColor(0);
                  this.font.drawString(graphics, this.labels[row], this.labelInsetX, rowY - (this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
               }

               this.drawSideButtons(graphics, (byte)1, true, mode);
            } else {
               // Static bars: each row in the window is drawn at barMaxWidth plus its barExtras,
               // its label slid toward its target, and end sprite 1 on the selected row or 0 on
               // the others.
               for(int row = this.firstVisible; row < this.visibleRows + this.firstVisible; ++row) {
                  // Retract the extra length by slideStep per frame: with padding 10 it goes 10,
                  // 2, 0 after the cursor leaves.
                  if (this.barExtras[row] > 0) {
                     this.barExtras[row] = (byte)(this.barExtras[row] - this.slideStep);
                     if (this.barExtras[row] < 0) {
                        this.barExtras[row] = 0;
                     }
                  } else {
                     this.barExtras[row] = 0;
                  }

                  // halfWidth is half the bar plus half the text, so the selected label's target
                  // x, barMaxWidth - halfWidth + padding, centres the text near barMaxWidth / 2 +
                  // padding. With barMaxWidth 87, padding 10 and a 40 px text, halfWidth is 63 and
                  // the target 34. The rows below measure the label together with an appended
                  // text.
                  int halfWidth = (this.barMaxWidth >> 1) + (this.font.stringWidth(this.labels[row]) >> 1);
                  if (mode == 1) {
                     if (row == 2) {
                        halfWidth = (this.barMaxWidth >> 1) + (this.font.stringWidth(this.labels[row] + " " + (GameCore.optionEnabled ? this.game.commonTexts[2] : this.game.commonTexts[3])) >> 1);
                     }

                     if (row == 3) {
                        halfWidth = (this.barMaxWidth >> 1) + (this.font.stringWidth(this.labels[row] + " " + this.game.statusText) >> 1);
                     }

                     if (row == 4) {
                        halfWidth = (this.barMaxWidth >> 1) + (this.font.stringWidth(this.labels[row] + (GameCore.extraEnabled ? this.game.commonTexts[2] : this.game.commonTexts[3])) >> 1);
                     }
                  }

                  if (mode == 2 && row == 1) {
                     halfWidth = (this.barMaxWidth >> 1) + (this.font.stringWidth(this.labels[row] + " " + (GameCore.optionEnabled ? this.game.commonTexts[2] : this.game.commonTexts[3])) >> 1);
                  }

                  int rowY = this.startY + (row - this.firstVisible) * this.rowHeight + (this.rowHeight >> 1);
                  int highlight;
                  if (this.cursor == row) {
                     graphics.setColor(4420352);
                     highlight = 1;
                     this.barExtras[row] = (byte)this.padding;
                     // The selected label moves right by slideStep per frame and is clamped to its
                     // target; a label already past the target snaps to it.
                     if (this.labelX[row] < this.barMaxWidth - halfWidth + this.padding) {
                        this.labelX[row] += this.slideStep;
                        if (this.labelX[row] > this.barMaxWidth - halfWidth + this.padding) {
                           this.labelX[row] = (short)(this.barMaxWidth - halfWidth + this.padding);
                        }
                     } else {
                        this.labelX[row] = (short)(this.barMaxWidth - halfWidth + this.padding);
                     }
                  } else {
                     // Other labels slide left back to labelInsetX at the same speed.
                     if (this.labelX[row] > this.labelInsetX) {
                        this.labelX[row] -= this.slideStep;
                        if (this.labelX[row] < this.labelInsetX) {
                           this.labelX[row] = (short)this.labelInsetX;
                        }
                     } else {
                        this.labelX[row] = (short)this.labelInsetX;
                     }

                     graphics.setColor(1319680);
                     // Row 1 of the in-game menu, which the cursor skips in multiplayer, gets a
                     // different fill.
                     if (GameCore.multiplayer && mode == 1 && row == 1) {
                        graphics.setColor(3421236);
                     }

                     highlight = 0;
                  }

                  byte barExtra = this.barExtras[row];
                  graphics.setClip(0, 0, 130, 130);
                  graphics.fillRect(0, rowY - (this.lineHeight >> 1) + 5, this.barMaxWidth + barExtra, this.lineHeight - 10);
                  graphics.setColor(0);
                  graphics.drawLine(0, rowY - (this.lineHeight >> 1) + 4, this.barMaxWidth + barExtra, rowY - (this.lineHeight >> 1) + 4);
                  graphics.setColor(12207616);
                  graphics.drawLine(0, rowY - (this.lineHeight >> 1) + 3, this.barMaxWidth + barExtra, rowY - (this.lineHeight >> 1) + 3);
                  graphics.setColor(0);
                  graphics.drawLine(0, rowY + (this.lineHeight >> 1) - 5, this.barMaxWidth + barExtra, rowY + (this.lineHeight >> 1) - 5);
                  graphics.setColor(12207616);
                  graphics.drawLine(0, rowY + (this.lineHeight >> 1) - 4, this.barMaxWidth + barExtra, rowY + (this.lineHeight >> 1) - 4);
                  this.game.drawSprite(graphics, highlight, this.barMaxWidth + barExtra, rowY - this.halfLine);
                  String text = this.labels[row];
                  // Settings rows show their state: vibration picks commonTexts 2 or 3 and
                  // alternateMode 10 or 9; mode 21 appends the target score and the round count.
                  if (mode == 2) {
                     if (row == 0) {
                        text = text + " " + (GameCore.vibration ? this.game.commonTexts[2] : this.game.commonTexts[3]);
                     }

                     if (row == 1) {
                        text = text + " " + (GameCore.alternateMode ? this.game.commonTexts[10] : this.game.commonTexts[9]);
                     }
                  }

                  if (mode == 21) {
                     if (row == 1) {
                        text = text + ": " + GameCore.targetScore;
                     }

                     if (row == 2) {
                        text = text + ": " + GameCore.rounds;
                     }
                  }

                  this.font.drawString(graphics, text, this.labelX[row], rowY - (this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
               }

               // Bobbing arrows above the first and below the last visible row, centred on half
               // the column width.
               this.game.drawSprite(graphics, 4, (this.columnWidth >> 1) - (GameCore.spriteSizes[4][2] >> 1), this.startY - GameCore.spriteSizes[4][3] - GameCore.upArrowOffset);
               this.game.drawSprite(graphics, 5, (this.columnWidth >> 1) - (GameCore.spriteSizes[5][2] >> 1), this.startY + this.rowHeight * (this.visibleRows - 1) + this.rowHeight + GameCore.downArrowOffset);
               if (mode == 8 || mode == 9 || mode == 15) {
                  this.font.drawString(graphics, this.labels[2], 130 - this.font.stringWidth(this.labels[2]) >> 1, 32 - (this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
               }

               this.drawSideButtons(graphics, (byte)1, true, mode);
            }
         } else {
            graphics.setColor(0);
            if (this.game.background == null) {
               graphics.fillRect(0, 0, 130, 130);
            } else {
               graphics.drawImage(this.game.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Scrolling text: a track line on the right, up and down buttons at its ends and the
            // thumb sprite 6 between them.
            int trackBottom = 130 - this.font.height() - 6 - GameCore.spriteSizes[2][3] - 3;
            graphics.setColor(14776832);
            graphics.drawLine(130 - (GameCore.spriteSizes[6][2] >> 1) - 3, GameCore.spriteSizes[6][2] + 2 + GameCore.spriteSizes[2][3] + 5, 130 - (GameCore.spriteSizes[6][2] >> 1) - 3, trackBottom);
            int trackLength = 130 - this.font.height() - GameCore.spriteSizes[6][2] - GameCore.spriteSizes[2][3] - GameCore.spriteSizes[6][2] - 18;
            this.thumbHeight = GameCore.spriteSizes[6][3];
            // scroll thumb position
            this.subCursor = (this.scrollOffset + this.scrollLimit) * (trackLength - this.thumbHeight) / (this.itemCount * this.rowHeight + this.scrollLimit) + GameCore.spriteSizes[2][3] + GameCore.spriteSizes[6][2] + 7;
            // The thumb moves in proportion to scrollOffset + scrollLimit over itemCount *
            // rowHeight + scrollLimit: at the start offset -scrollLimit it sits at the top of the
            // track, and it is clamped above the down button.
            if (this.subCursor > 130 - this.font.height() - GameCore.spriteSizes[6][2] - this.thumbHeight - 12) {
               this.subCursor = 130 - this.font.height() - GameCore.spriteSizes[6][2] - this.thumbHeight - 12;
            }

            int buttonX = 130 - (GameCore.spriteSizes[6][2] + 2 >> 1) - 5;
            int upY = GameCore.spriteSizes[2][3] + 3;
            int buttonSize = GameCore.spriteSizes[6][2] + 1;
            graphics.setColor(0);
            // Each button is a round box of sprite 6's width + 1 holding a triangle that points up
            // or down.
            graphics.fillRoundRect(buttonX, upY, buttonSize, buttonSize, GameCore.spriteSizes[6][2], GameCore.spriteSizes[6][2]);
            graphics.setColor(10132122);
            graphics.drawRoundRect(buttonX, upY, buttonSize, buttonSize, GameCore.spriteSizes[6][2], GameCore.spriteSizes[6][2]);
            graphics.setColor(14776832);
            graphics.fillTriangle(buttonX + 1, upY + buttonSize - (buttonSize >> 2), buttonX + buttonSize - 1, upY + buttonSize - (buttonSize >> 2), buttonX + (buttonSize >> 1), upY + 2);
            int downY = 130 - this.font.height() - buttonSize - 6 - 3;
            graphics.setColor(0);
            graphics.fillRoundRect(buttonX, downY, buttonSize, buttonSize, GameCore.spriteSizes[6][2], GameCore.spriteSizes[6][2]);
            graphics.setColor(10132122);
            graphics.drawRoundRect(buttonX, downY, buttonSize, buttonSize, GameCore.spriteSizes[6][2], GameCore.spriteSizes[6][2]);
            graphics.setColor(14776832);
            graphics.fillTriangle(buttonX + 1, downY + (buttonSize >> 2) + 1, buttonX + buttonSize - 1, downY + (buttonSize >> 2) + 1, buttonX + (buttonSize >> 1), downY + buttonSize - 1);
            this.game.drawSprite(graphics, 6, 130 - GameCore.spriteSizes[6][2] - 2, this.subCursor);
            int textOffset = (this.rowHeight >> 1) - (this.fontHeight >> 1);
            // Text is clipped to the window between the header and the bottom band.
            graphics.setClip(0, this.scrollOriginY, 130, 130 - this.font.height() - 3 - GameCore.spriteSizes[2][3] - this.thumbHeight);
            // The speed eases by 1 per frame toward targetVelocity (1..7), which the left and right
            // keys change. Up and down add a jolt of ±2. With the default targetVelocity of 2, the
            // list creeps upward on its own at 2 px per frame.
            if (this.scrollVelocity > this.targetVelocity) {
               --this.scrollVelocity;
            }

            if (this.scrollVelocity < this.targetVelocity) {
               ++this.scrollVelocity;
            }

            // Speed is clamped to -6..10; easing alone stays within the target's 1..7, so only up
            // and down jolts reach these bounds.
            if (this.scrollVelocity > 10) {
               this.scrollVelocity = 10;
            }

            if (this.scrollVelocity < -6) {
               this.scrollVelocity = -6;
            }

            this.scrollOffset += this.scrollVelocity;
            // The offset does not go below the start position.
            if (this.scrollOffset < -this.scrollLimit) {
               this.scrollOffset = -this.scrollLimit;
            }

            // firstVisible is the row at the top of the window; once it passes the last item the
            // text restarts from the bottom. With rowHeight 14 and 20 items, offset 280 gives 20
            // and resets to -scrollLimit.
            this.firstVisible = this.scrollOffset / this.rowHeight;
            if (this.firstVisible >= this.itemCount) {
               this.scrollOffset = -this.scrollLimit;
               this.firstVisible = this.scrollOffset / this.rowHeight;
            }

            // rowShift is the part of a row already scrolled past. Java division truncates toward
            // zero, so offsets from -13 to 13 with rowHeight 14 give firstVisible 0; for negative
            // offsets rowShift is the whole offset, which moves the text down by that much.
            int rowShift = this.scrollOffset % this.rowHeight;
            if (this.firstVisible < 0) {
               this.firstVisible = 0;
               rowShift = this.scrollOffset;
            }

            // One row beyond visibleRows is drawn so a partly scrolled row fills the bottom; null
            // or empty labels leave a blank row, and rows starting with '|' are centred on
            // screenCenter.
            for(int row = this.firstVisible; row < this.visibleRows + this.firstVisible + 1 && row < this.itemCount; ++row) {
               if (this.labels[row] != null && this.labels[row].length() > 0) {
                  if (this.labels[row].charAt(0) == '|') {
                     this.font.drawString(graphics, this.labels[row].substring(1, this.labels[row].length()), this.screenCenter - (this.game.font.stringWidth(this.labels[row]) >> 1), this.scrollOriginY + this.rowHeight * (row - this.firstVisible) + textOffset - rowShift, Graphics.TOP | Graphics.LEFT);
                  } else {
                     this.font.drawString(graphics, this.labels[row], this.labelInsetX, this.scrollOriginY + this.rowHeight * (row - this.firstVisible) + textOffset - rowShift, Graphics.TOP | Graphics.LEFT);
                  }
               }
            }

            graphics.setClip(0, 0, 130, 130);
            this.drawSideButtons(graphics, (byte)1, false, mode);
         }
      }
   }
}
