/*
 * Models one falling block, which draws the current theme's block texture, drops to the top of its
 * column and joins that column's stack when it lands. While it falls it tests itself against the
 * player every frame and calls lose on overlap.
 */
package extend.relax.ui.birds.animalrun;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.core.scene2d.GActor;

import actions.ActionFactory;

public class Block {
   /**
    * Shared scratch rectangle, reset at the start of each checkLose call.
    */
   static Rectangle rect = new Rectangle();
   AnimalRun animalRun;
   Group view;
   float w;
   int col, row;

   Block(final AnimalRun animalRun) {
      this.animalRun = animalRun;
      view = GActor.group().get();
      Actor blockImg = GActor.img(animalRun.blockTexture).parent(view).get();
      // The hit box side is 70% of the image width.
      w = blockImg.getWidth() * 0.7f;
   }

   void checkLose() {
      if (animalRun.end) return;
      rect.set(0, 0, w, w);
      // Both boxes are centred on the actor positions of the block and the player.
      rect.setCenter(view.getX(), view.getY());

      Player player = animalRun.player;
      Rectangle playerRect = Rectangle.tmp2;
      playerRect.set(0, 0, player.w, player.w);
      playerRect.setCenter(player.view.getX(), player.view.getY());

      if (rect.overlaps(playerRect)) {
         animalRun.lose();
      }
   }

   public void move(final int col) {
      // The target row is the column height when the drop starts, after AnimalRun's half-second
      // delay.
      int order = animalRun.grid.get(col).size;
      Vector2 posInStage = animalRun.getBlockPos(col, order);
      GActor.get(view).action(Actions.sequence(
        ActionFactory.moveToWithSpeed(view, posInStage, animalRun.speed),
        Actions.run(() -> {
           setPosInGrid(col);
           // Clearing actions on landing also removes the per-frame collision check, so a landed
           // block no longer calls lose.
           view.clearActions();
        })));
      GActor.get(view).action(new Action() {
         @Override
         public boolean act(float delta) {
            checkLose();
            return false;
         }
      });
   }

   public void setPosInGrid(int col) {
      animalRun.grid.get(col).add(this);
      this.col = col;
      // Row equals the block's index in its column stack.
      this.row = animalRun.grid.get(col).size - 1;
   }
}
