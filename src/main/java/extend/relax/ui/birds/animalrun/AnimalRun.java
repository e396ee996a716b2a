/*
 * Runs a survival mini-game in which blocks drop into eight column stacks while the player dodges
 * them and climbs the growing stacks. loadView builds the scene once. prePlay resets the board,
 * and loadLevel then attaches a timer action to grView that calls randomBlocks, raises the score
 * and speeds the game up. Each column is a bottom-up Array of Block in grid, which Block and
 * Player read through getBlockPos, getColByX and getBlockAtPosition to map between positions and
 * cells. The end flag, set by lose and cleared by loadLevel and revive, halts spawning, collision
 * checks and player movement.
 */
package extend.relax.ui.birds.animalrun;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.GTracker;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.Util;

import extend.eventsystem.EventDispatcher;

public class AnimalRun extends LoadableUI {
   /**
    * Static, so the best score outlives a single instance of this screen; lose raises it whenever
    * the final score beats it.
    */
   static int bestScore;
   String[] skins = {"capy_1", "capy_2", "capy_3", "capy_4", "capy_5", "capy_6"};
   int skinId = 0;
   String[] themes = {"1", "2", "3", "4"};
   int themeId = 0;
   /**
    * Fall speed handed to Block.move; prePlay resets it to 800, each spawn adds 20 up to 3000, and
    * randomBlocks also uses it to choose how many blocks spawn.
    */
   int speed;
   /**
    * Seconds between spawns; starts at 2 and drops by 0.01 per spawn down to 1.5.
    */
   float delay = 2f;
   Group grTiles;
   GGroup grView;
   GGroup grPlayer;
   Player player;
   String warning;
   IChallenable scoreChallenge;
   /**
    * Grid origin: column c sits at offsetX + c * blockSize and row r at offsetY + r * blockSize;
    * loadView overwrites offsetY from the floor tiles.
    */
   int offsetY = -200;
   int offsetX = -315;
   int blockSize = 90;
   /**
    * One bottom-up stack per column; prePlay puts a floor block at index 0 of each, so every
    * column holds at least one block during play.
    */
   Array<Array<Block>> grid;
   String blockTexture;
   Actor bg;
   Label lbScore;
   boolean touching;
   int score;
   /**
    * Stage y that the top of the tallest stack may reach before grView scrolls down.
    */
   float maxY = 100;
   boolean end = false;

   /**
    * Collects every column a new block may drop into.
    */
   private IntArray findColumnsToAdd() {
      Array<Block> highestColumn = findHighestColumn();
      Array<Block> lowestColumn = findLowestColumn();
      IntArray columns = new IntArray();
      for (int i = 0; i < grid.size; i++) {
         if (shouldSpawnAtColumn(i, highestColumn.size, lowestColumn.size)) {
            columns.add(i);
         }
      }
      return columns;
   }

   private void newGame() {
      prePlay();
      loadLevel();
   }

   private void randomBlocks() {
      if (end) return;
      // Example: below speed 1500 one to four blocks spawn, from 1500 two to four, and from 2200
      // three to five.
      int mi = 1, ma = 4;
      if (speed >= 1500) {
         mi = 2;
      }
      if (speed >= 2200) {
         mi = 3;
         ma = 5;
      }
      int nR = MathUtils.random(mi, ma);
      IntArray columns = findColumnsToAdd();
      columns.shuffle();
      // When fewer columns pass the height rule than nR, random distinct columns are appended
      // after the shuffled ones; with eight columns and nR at most 5 the loop always ends.
      while (columns.size < nR) {
         int newColumn = MathUtils.random(0, grid.size - 1);
         if (!columns.contains(newColumn)) {
            columns.addAll(newColumn);
         }
      }
      for (int i = 0; i < nR; i++) {
         addBlockAtColumn(columns.get(i));
      }
      // Blocks join the grid only when they land, so this reads the stacks as they stood before
      // this batch; moving by maxY - posY brings the tallest top back to stage y 100.
      float posY = GUI.actorStagePos(findHighestColumn().peek().view).y;
      if (posY > maxY) {
         grView.addAction(Actions.moveBy(0, maxY - posY, .3f));
      }
   }

   private void revive() {
      end = false;
      player.view.setScale(1, 1);
      grView.setPause(false);
      int playerCol = getColByX(player.view.getX());
      // Puts the player 400 above the top block of the column under it, so the resumed run starts
      // clear of that stack.
      float stageY = grid.get(playerCol).peek().view.getY() + 400;
      player.view.setY(stageY);
   }

   private void setTheme(int id) {
      themeId = id;
      // Background, floor tiles and blockTexture all take their asset names from the same theme
      // index.
      GActor.get(bg).drawable("ar_bg_" + (themeId + 1));
      for (Actor a : grTiles.getChildren())
         GActor.get(a).drawable("tile_0" + themes[themeId]);
      blockTexture = "block_" + (themeId + 1);
   }

   void addBlockAtColumn(int col) {
      Block bl = newBlock();
      Vector2 posInGrid = getBlockPos(col, grid.get(col).size);
      // Only the column x of posInGrid is used; the block starts at stage y 800, converted into
      // its parent's space, and Block.move chooses its landing row later.
      Vector2 localPos = bl.view.getParent().
        stageToLocalCoordinates(new Vector2(posInGrid.x, 800));
      bl.view.setPosition(localPos.x, localPos.y);
      // The half-second delay gives the warning at the same x time to blink three times over 0.6
      // seconds before it removes itself.
      addAction(Actions.delay(.5f, Actions.run(() -> bl.move(col))));
      // warning
      GActor.get(ActorParser.jsonToActor(warning)).
        parent(this).
        x(bl.view.getX()).
        action(Actions.sequence(
          Actions.repeat(3, Actions.sequence(
            Actions.fadeIn(.1f), Actions.fadeOut(.1f))),
          Actions.removeActor()));
   }

   Array<Block> findHighestColumn() {
      // selectRanked with rank 1 returns the first element under the comparator, here the column
      // with the most blocks; findLowestColumn reverses it to get the fewest.
      return grid.selectRanked((o1, o2) -> o2.size - o1.size, 1);
   }

   Array<Block> findLowestColumn() {
      return grid.selectRanked((o1, o2) -> o1.size - o2.size, 1);
   }

   Block getBlock(int col, int row) {
      try {
         // An off-grid column or row makes Array.get throw, and the catch turns that into null, so
         // empty or outside cells read as no block.
         return grid.get(col).get(row);
      } catch (Exception e) {
         return null;
      }
   }

   Block getBlockAtPosition(float x, float y) {
      Util.KeyValue<Integer, Integer> gridId = posToGridId(x, y);
      return getBlock(gridId.k, gridId.v);
   }

   Vector2 getBlockPos(int col, int row) {
      return new Vector2(offsetX + col * blockSize, offsetY + row * blockSize);
   }

   int getColByX(float x) {
      // Rounds to the nearest column: with offsetX -315 and blockSize 90, x = -140 gives 175 / 90
      // ≈ 1.94, so column 2.
      return MathUtils.round((x - offsetX) / blockSize);
   }

   void initBlock(int col) {
      Block bl = newBlock();
      // setPosInGrid runs first because it assigns the row that getBlockPos needs.
      bl.setPosInGrid(col);
      Vector2 posInGrid = getBlockPos(bl.col, bl.row);
      bl.view.setPosition(posInGrid.x, posInGrid.y);
   }

   void loadLevel() {
      onTrackStartLevel();
      end = false;
      // init player
      player.canPlaySound = true;
      // generate level
      grView.addAction(new Action() {
         // Time since the last spawn; each loadLevel creates a fresh action, so it starts from
         // zero.
         float counter = 0;

         @Override
         public boolean act(float delta) {
            // Returning false even after the end keeps the action on grView, so spawning resumes
            // once revive clears end; prePlay removes it by clearing grView's actions.
            if (end) return false;
            counter += delta;
            if (counter >= delay) {
               counter = 0;
               randomBlocks();
               setScore(score + 1);
               speed = Math.min(3000, speed + 20);
               delay = Math.max(1.5f, delay - 0.01f);
            }
            return false;
         }
      });
      setScore(0);
   }

   @Override
   public void loadView() {
      UIUtils.setStretchStage();
      super.loadView();

      addActor(clone.findActor("ui"));
      UIUtils.btMenu(findActor("icon_setting"));
      UIUtils.btGuide(findActor("btn_tut"), this);
      {
         lbScore = findActor("lbScore");
         setScore(0);
      }

      // init group view
      {
         Group grSkins = GActor.group().get();
         for (String skin : skins) {
            Group item = GActor.group().parent(grSkins).get();
            GActor.img(skin).parent(item).scl(1).pos(0, 0);
         }
         new UIUtils.ScrollControl().setScroll(this, grSkins, new UIUtils.ISetScroll() {
            public void onSetId(int id) {
               setSkin(id);
            }

            public void onSetCloneItem(Group item) {
            }
         }, UserData.get().unlockSet.animalRun);
      }

      warning = ActorParser.actorToJson(clone.findActor("warning"));
      grid = new Array<>();
      // Eight columns; getColByX can return values outside 0..7, which getBlock answers with null.
      for (int i = 0; i < 8; i++) grid.add(new Array<>());
      grView = findActor("grView");
      grPlayer = findActor("grPlayer");
      player = new Player(this);
      bg = findActor("bg");
      grTiles = findActor("grTiles");
      {
         grTiles.clearChildren();
         for (int i = 0; i < 5; i++) {
            Actor tile = GActor.img("tile_3").
              parent(grTiles).
              pos(-GStage.get().halfStageW, -640, Align.bottomLeft).
              sclX(i % 2 == 0 ? 1 : -1).
              get();
            // Lays the five tiles side by side, with every other one mirrored by a negative x
            // scale.
            tile.moveBy(tile.getWidth() * i - 2, 0);
         }
         // Row 0 sits 40 above the top of the floor tiles.
         offsetY = (int)grTiles.getChild(0).getY(Align.top) + 40;
      }

      GActor.get(findActor("touch")).
        addListener(new ClickListener() {
           @Override
           public boolean touchDown(InputEvent event, float x, float y,
             int pointer, int button) {
              // Player reads this flag every frame and steers toward the touched half of the stage
              // while it is set.
              touching = true;
              return super.touchDown(event, x, y, pointer, button);
           }

           @Override
           public void touchUp(InputEvent event, float x, float y,
             int pointer, int button) {
              super.touchUp(event, x, y, pointer, button);
              touching = false;
           }
        });

      initLose();

      // play button
      Actor btPlay = clone.findActor("btPlay");
      GActor.get(btPlay).parent(this).
        effBtn().
        addListener(() -> {
           GTracker.trackSelectContent(getGameName() + "_main", "btn_play");
           // Removing the button means it starts only the first round; later rounds come through
           // the challenge's replay callback, which runs newGame.
           btPlay.remove();
           loadLevel();
        });
      // Shows a fresh board under the play button before any round starts.
      prePlay();

      // select avatar
      setSkin(0);
      // The challenge reads the live score and hands replay and revive back to newGame and revive,
      // with milestones at 15, 30 and 50.
      scoreChallenge = new ScoreChallenge(this).
        setScore(() -> score).
        cbReplay(() -> {
           newGame();
        }).
        cbRevive(() -> revive()).
        setMileStone(15, 30, 50);
   }

   public void lose() {
      end = true;
      // Squashes the player flat over 0.1 seconds; revive restores the scale.
      GActor.get(player.view).action(Actions.scaleTo(1, 0, .1f));
      ChallengeUtils.onEnd(scoreChallenge);

      if (bestScore < score) {
         bestScore = score;
      }
      GSound.playEffect("dead");
      EventDispatcher.dispatch(EventType.END_GAME);
   }

   Block newBlock() {
      Block bl = new Block(this);
      grView.addActor(bl.view);
      return bl;
   }

   Util.KeyValue<Integer, Integer> posToGridId(float x, float y) {
      int col = getColByX(x);
      int row = MathUtils.round((y - offsetY) / blockSize);
      return new Util.KeyValue<>(col, row);
   }

   void prePlay() {
      // setTheme has to run before initBlock so that the floor blocks use the new blockTexture.
      setTheme(MathUtils.random(0, themes.length - 1));
      speed = 800;
      delay = 2f;
      // init group view
      grView.clearActions();
      grView.clearChildren();
      grView.setY(0);
      grView.addActor(grTiles);
      grView.addActor(grPlayer);

      // init grid
      {
         for (Array<Block> blocks : grid)
            blocks.clear();
      }

      // init player
      GActor.get(player.view).parent(grPlayer).
        pos(0, 100).
        scl(1, 1).
        get();
      // Puts one floor block in each column, so later height comparisons start from equal stacks.
      for (int i = 0; i < grid.size; i++) {
         initBlock(i);
      }
   }

   void setScore(int sc) {
      score = sc;
      lbScore.setText("SCORE: " + score);
   }

   void setSkin(final int id) {
      skinId = id;
      Group p = player.view;
      p.clearChildren();
      Group birds = clone.findActor("birds");
      // The children of "birds" must follow the skins array's order, since skinId picks a child by
      // index.
      Actor actor = ActorParser.cloneActor(birds.getChild(skinId));
      p.addActor(actor);
      actor.setPosition(0, -6);
   }

   boolean shouldSpawnAtColumn(int col, int highestColumnSize, int lowestColumnSize) {
      // Example: with stacks of 6 and 2 the gap is 4, so only columns of height 2 to 4 may take a
      // block; once the gap is below 3, every column may.
      if (highestColumnSize - lowestColumnSize < 3) return true;
      return grid.get(col).size - lowestColumnSize < 3;
   }

   void initLose() {
   }
}
