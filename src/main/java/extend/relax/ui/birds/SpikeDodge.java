/*
 * A one-screen dodge game: taps push a bird upward and sideways against gravity, and whenever its
 * physics action reports a bounce the bird turns round, scores a point and gets a fresh set of
 * spikes on the wall it now heads for. loadView builds the skin scroller, the fixed top and bottom
 * spike rows, the bird and its touch input, then calls loadLevel to reset a round. The shared
 * `end` flag gates physics, taps, bounces and collision checks, so nothing moves until the play
 * button clears it. A per-frame action on grView runs checkLose, and lose hands control to the
 * score challenge, whose replay and revive callbacks call loadLevel and revive.
 */
package extend.relax.ui.birds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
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
import com.esotericsoftware.spine.utils.SkeletonActor;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.SceneAssetLoader;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.GTracker;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import java.util.Iterator;

import extend.eventsystem.EventDispatcher;

import physics.PhysicsAction;

public class SpikeDodge extends LoadableUI {

  Actor bg, bot, top;

  Group grSpikes;
  int score = 0, themeId = 0;

  Label lbScore;

  GGroup grView;

  PhysicsAction physicAction;

  int bestScore;

  /**
   * Wall slot indices 0 to 7, shuffled before each spawn so the first n entries give n distinct
   * rows.
   */
  IntArray randomY = new IntArray();
  Array<Actor> randomSpikes = new Array<>();

  Group birds;
  Group bird;
  /**
   * +1 while flying right and -1 while flying left; also used as the bird's scaleX to mirror it
   * and as the sign of each tap's horizontal push.
   */
  int dir = 1;
  boolean end = false;
  boolean debug = false;
  IChallenable challenge;

  @Override
  public void loadView() {
    UIUtils.setStretchStage();
    super.loadView();
    SceneAssetLoader.loadExtendAsset(FlappyBird.BIRD_ASSET_PATH, this);

    addActor(clone.findActor("ui"));
    UIUtils.btMenu(findActor("icon_setting"));
    UIUtils.btGuide(findActor("btn_tut"), this);

    // region set scroll skins
    var grSkins = (Group) GActor.group().get();
    birds = clone.findActor("birds");
    for (Iterator<Actor> iter = birds.getChildren().iterator(); iter.hasNext();) {
      Actor actor = iter.next();
      Group item = GActor.group().parent(grSkins).get();
      GActor.get(ActorParser.cloneActor(actor)).parent(item).scl(1).pos(0, 0);
    }
    new UIUtils.ScrollControl().setScroll(this, grSkins, new UIUtils.ISetScroll() {

      @Override
      public void onSetCloneItem(Group item) {
        ((GGroup) item).setPause(true);
      }

      @Override
      public void onSetId(int id) {
        setBirdSkin(id);
      }
    }, UserData.get().unlockSet.spikeDodge);
    // endregion

    grView = findActor("grView");
    initSpikes();
    initBirds();
    addTouch();

    lbScore = grView.findActor("lbScore");
    bg = findActor("bg");
    bot = grView.findActor("bot");
    top = grView.findActor("top");

    // Eight slots, which getYById maps to y = -350, -260, … 280.
    for (int i = 0; i < 8; i += 1) {
      randomY.add(i);
    }
    initLose();
    loadLevel();

    // region play btn
    final Actor playBt = clone.findActor("btPlay");
    GActor.get(playBt).parent(this).visible(true).effBtn().addListener(() -> {
      GTracker.trackSelectContent(getGameName() + "_main", "btn_play");
      playBt.remove();
      end = false;
    });
    // endregion

    setBirdSkin(0);
    // loadLevel just cleared end, so this freezes the round again until the play button is
    // pressed.
    end = true;
    challenge =
      new ScoreChallenge(this).setScore(() -> score).cbReplay(this::loadLevel).cbRevive(this::revive).setMileStone(15, 30, 50);
  }

  private void initBirds() {
    bird = GActor.group().parent(grView).get();

    Actor skin = ActorParser.cloneActor(clone.findActor("bird_" + 0));
    bird.addActor(skin);
    skin.setPosition(0, 0);

    // Returning false while ended keeps the action attached but idle, so the bird hangs still
    // without losing the action.
    physicAction = new PhysicsAction() {
      @Override public boolean act(float delta) {
        if(end) return false;
        return super.act(delta);
      }
    };
    bird.addAction(physicAction);
    physicAction.gravity = 1500;

    // flip direction and score a point each time the bounce callback fires
    physicAction.onBounce = () -> {
      if (end) return;
      // Flips dir and the sprite together, then nudges the bird 20 units in the new direction.
      bird.setScaleX(dir = -dir);
      bird.moveBy(dir * 20, 0);
      setScore(score + 1);
      clearAndRandomSpikes();
      GSound.playEffect("sfx_point");
    };

    if (debug) bird.debugAll();
  }

  private void initLose() {
  }

  private void setBirdSkin(final int id) {
    // Skin ids follow the order of the "birds" children, which is also the order of the scroll
    // items built in loadView.
    bird.clearChildren();
    var skin = ActorParser.cloneActor(birds.getChild(id));
    bird.addActor(skin);
    skin.setPosition(0, 0);
    Actor spine = bird.findActor("spine");
    if (spine != null) ((SkeletonActor) spine).getAnimationState().setAnimation(0, "animation", true);
  }

  private void initSpikes() {
    grSpikes = findActor("spikes");
    // Nine spikes per row at x = -320 to 320 in steps of 80: the bottom row at y -430, and the top
    // row at y 470, flipped by sclY(-1).
    for (int i = 0; i < 9; i++) {
      GActor.img("spikes_" + 1).parent(grSpikes).pos(-320 + i * 80, -430).debug(debug).get();
      GActor.img("spikes_" + 1)
        .parent(grSpikes)
        .debug(debug)
        .sclY(-1)
        .pos(-320 + i * 80, 470)
        .get();
    }
  }

  private void addTouch() {
    final Actor touch = findActor("touch");
    // Reused on every tap: y stays 600 and only x is recomputed.
    Vector2 force = new Vector2(0, 600);
    GActor.get(touch).visible(true).addListener(new ClickListener() {

      @Override
      public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
        if (end) return false;
        // Sideways speed grows with score, e.g. at score 10 while flying left: (300 + 20) * -1 =
        // -320.
        force.x = (300 + score * 2) * dir;
        physicAction.impulse(force);
        GSound.playEffect("sfx_wing");
        return super.touchDown(e, x, y, pointer, button);
      }
    });
  }

  private void lose() {
    end = true;

    // The fall is added to this group but targeted at the bird, so clearActions on this group (in
    // revive or loadLevel) stops it.
    final var action = Actions.moveBy(0, -1000, 1f);
    action.setTarget(bird);
    addAction(action);

    GSound.playEffect("sfx_hit");
    GSound.playEffect("sfx_die");

    bestScore = Math.max(score, bestScore);

    setEyes(bird, false);

    EventDispatcher.dispatch(EventType.END_GAME);
    ChallengeUtils.onEnd(challenge);
  }

  private void revive() {
    // Removes the pending fall, and zeroing velocity makes the bird resume from rest at (0, 200).
    clearActions();
    bird.setPosition(0, 200);
    physicAction.velocity.set(0, 0);

    setEyes(bird, true);

    end = false;
  }

  void setEyes(final Actor bird, boolean open) {
    GActor.get(((Group) bird).findActor("eye_open"))
      .drawable(!open ? "eye_die" : "eye_open");
  }

  void loadLevel() {
    onTrackStartLevel();

    // reset
    physicAction.velocity.set(0, 0);
    this.clearActions();

    // Picks themeId 0 to 3 inclusive.
    setTheme(MathUtils.random(0, 3));
    setScore(0);
    dir = 1;
    bird.setScaleX(1);
    // Drops the previous checkLose and any pending spike spawns, so addCheckLose leaves exactly
    // one collision check running.
    grView.clearActions();
    addCheckLose();

    // Wall spikes from the last round are removed at once rather than slid out.
    for (var item : randomSpikes) item.remove();
    clearRandomSpikes();

    bird.setPosition(0, 300);

    randomSpikes();

    // Re-skins every child of grSpikes, including the wall spikes just spawned, to match the new
    // theme.
    for (var item : grSpikes.getChildren()) {
      GActor.get(item).drawable("spikes_" + (themeId + 1));
    }

    setEyes(bird, true);

    end = false;
  }

  void clearAndRandomSpikes() {
    clearRandomSpikes();
    // The old spikes slide out while the new ones wait 0.1 s before spawning.
    grView.addAction(Actions.delay(.1f, Actions.run(() -> randomSpikes())));
  }

  private void addCheckLose() {
    grView.addAction(new Action() {
      @Override public boolean act(float delta) {
        checkLose();
        // Never reports completion, so it runs every frame until grView's actions are cleared.
        return false;
      }
    });
  }

  void setScore(int score) {
    this.score = score;
    lbScore.setText(score + "");
  }

  void checkLose() {
    if (end) return;
    // Shared temporary rectangles, used only within this call.
    var birdHitbox = Rectangle.tmp;
    var spikeHitbox = Rectangle.tmp2;

    birdHitbox.setSize(40, 40);
    spikeHitbox.setSize(20, 60);

    // Centered on the bird group's position, where the skin sits at (0, 0).
    birdHitbox.setCenter(bird.getX(), bird.getY());

    // Covers the fixed top and bottom rows and the wall spikes, including ones still sliding out
    // until they are removed.
    for (var item : grSpikes.getChildren()) {

      spikeHitbox.setCenter(item.getX(Align.center), item.getY(Align.center));

      if (birdHitbox.overlaps(spikeHitbox)) {
        lose();
        return;
      }
    }
  }

  /**
   * Both arrays are indexed by themeId, for the background number and the score label colour.
   */
  int[] themeBgs = {1, 2, 3, 4, 3};
  Color[] scoreColor =
    {GUI.newColor("ffe4bc"), GUI.newColor("c8c1f4"), GUI.newColor("1c2f3e"), GUI.newColor("6a495c"), GUI.newColor("1c2f3e")};

  void setTheme(int themeId) {
    this.themeId = themeId;
    GActor.get(bg).drawable("sd_bg_" + themeBgs[this.themeId]);
    GActor.get(bot).drawable("bar_" + (this.themeId + 1));
    GActor.get(top).drawable("bar_" + (this.themeId + 1));
    lbScore.setColor(scoreColor[themeId]);
  }

  void randomSpikes() {
    randomY.shuffle();
    // Spike count range: score up to 10 gives 1 to 4, 11 to 20 gives 2 to 4, 21 to 30 gives 3 to
    // 4, above 30 gives 3 to 5. For example, at score 25 n = random(3, 4).
    int n = 1;
    if (score > 10) n = 2;
    if (score > 20) n = 3;
    n = MathUtils.random(n, score > 30 ? 5 : 4);
    IntArray list = new IntArray();
    for (int i = 0; i < n; i++) {
      list.add(randomY.get(i));
    }

    final Actor[] lstSpikeToMove = new Actor[list.size];
    // After a bounce dir points at the next wall, so a negative dir puts spikes on the left wall.
    boolean left = dir < 0;
    for (int i = 0; i < lstSpikeToMove.length; i++) {
      lstSpikeToMove[i] =
        GActor.img("spikes_" + (themeId + 1)).parent(grSpikes).debug(debug).origin(Align.center).pos(
          0,
          getYById(list.get(i))).get();
      randomSpikes.add(lstSpikeToMove[i]);
      spikePos(lstSpikeToMove[i], left);
      spawnSpike(lstSpikeToMove[i]);
    }
  }

  void spawnSpike(Actor spike) {
    float dis = 90;
    // Starts the spike 90 units further off-screen on its own side, then slides it back in over
    // 0.5 s. For the right wall, x = halfStageW - 70 starts at halfStageW + 20.
    dis *= (spike.getX() > 0 ? 1 : -1);
    GActor.get(spike).moveX(dis).action(Actions.moveBy(-dis, 0, .5f));
  }

  void hideSpike(Actor spike) {
    float dis = 90;
    // The reverse of spawnSpike: slides outward, then removes the spike from grSpikes so checkLose
    // no longer sees it.
    dis *= (spike.getX() > 0 ? 1 : -1);
    GActor.get(spike)
      .action(Actions.sequence(Actions.moveBy(dis, 0, .5f), Actions.removeActor()));
  }

  void clearRandomSpikes() {
    for (var spike : randomSpikes) {
      hideSpike(spike);
    }
    randomSpikes.clear();
  }

  void spikePos(Actor spike, boolean left) {
    if (left) {
      // Rotated by -90 on the left and 90 on the right, so the spike faces into the play area.
      spike.setRotation(-90);
      spike.setX(-GStage.get().halfStageW - 10);
    } else {
      spike.setRotation(90);
      spike.setX(GStage.get().halfStageW - 70);
    }
  }

  int getYById(int id) {
    // Slot 0 gives y -350 and slot 7 gives 280, 90 units apart.
    return id * 90 - 350;
  }
}
