/*
 * Runs a timed-throw fruit game: a spinning dart waits at the bottom, and a tap sends it 1000
 * units upward in 0.3 s. Every frame, any fruit within 100 stage units of the dart is burst with
 * an effect and adds a point. When the flight ends, the fruit count decides the outcome: no fruit
 * left means a new level, fewer fruit means another shot, and no change means a loss through the
 * score challenge. Each level copies the positions of a randomly chosen layout group onto dots and
 * fruits, while a center group turns in random bursts.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;

public class FruitMaster extends LoadableUI
{
	Group grView, grDot, grFruit, grLevel, lastLevelPrefab, center;
	Actor dart, touch;
	Label lbLevel, lbScore;
	
	int level, score, skinId;
	IChallenable challenable;
	
	boolean canPlay = true;
	
	private void effectRemove(final Actor fruit)
	{
		playFruitExploseSound();
		// The fruit's name holds its sprite id, set in nextLevel.
		final int id = Integer.parseInt(fruit.getName());
		float moveSpeedEffect = 0.3f;
		int offset = 15;
		int distance = MathUtils.random(50, 70);
		float rotation = UIUtils.getWorldRotation(fruit);
		Vector2 dir = new Vector2(0, 1).rotateDeg(rotation);
		// The two halves start 15 units apart along the fruit's world-up direction and drift 50 to
		// 70 more units in opposite directions over 0.3 s, fading out after 0.1 s.
		Vector2 mov = new Vector2(dir).scl(distance);
		Vector2 movOffset = new Vector2(dir).scl(offset);
		
		GActor.img("fruitmaster_fruit_" + id + "_2").rotate(rotation).parent(grView).pos(GUI.actorStagePos(fruit))
				.moveBy(movOffset.x, movOffset.y)
				.action(Actions.sequence(Actions.moveBy(mov.x, mov.y, moveSpeedEffect, Interpolation.fastSlow)))
				.action(Actions.sequence(Actions.delay(moveSpeedEffect / 3), Actions.fadeOut(moveSpeedEffect), Actions.removeActor()));
		
		GActor.img("fruitmaster_fruit_" + id + "_1").parent(grView).pos(GUI.actorStagePos(fruit))
				.moveBy(-movOffset.x, -movOffset.y)
				.rotate(rotation)
				.action(Actions.sequence(Actions.moveBy(-mov.x, -mov.y, moveSpeedEffect, Interpolation.fastSlow)))
				.action(Actions.sequence(Actions.delay(moveSpeedEffect / 3), Actions.fadeOut(moveSpeedEffect), Actions.removeActor()));
		
		GActor.img("fruitmaster_water_" + id).parent(grView).pos(GUI.actorStagePos(fruit))
				.scl(0)
				.action(Actions.sequence(Actions.scaleTo(1, 1, moveSpeedEffect), Actions.fadeOut(moveSpeedEffect), Actions.removeActor()));
	}
	
	private void loadLevel()
	{
		onTrackStartLevel();
		nextLevel();
		// nextLevel raises the level, so setLevel(1) runs after it to make the restart show level
		// 1.
		setScore(0);
		setLevel(1);
	}
	
	private void lose()
	{
		GSound.playEffect("sfx_die");
		delay(1, () -> ChallengeUtils.onEnd(challenable));
	}
	
	private void nextShot()
	{
		touch.setTouchable(Touchable.enabled);
		// rotateBy with no duration acts at once, and inside forever it turns the dart 7 degrees
		// every frame; clearAction first drops any earlier spin and flight.
		GActor.get(dart).clearAction().pos(0, -300).rotate(0).action(Actions.forever(Actions.rotateBy(7f)));
	}
	
	private void revive()
	{
		// Revive gives one more shot with the remaining fruit left in place.
		nextShot();
	}
	
	private void setSkin(int skinId)
	{
		this.skinId = skinId;
		GActor.get(dart).drawable("fruitmaster_dart_" + skinId);
	}
	
	private void shoot()
	{
		GSound.playEffect("kinfe_splash");
		// Recorded before the flight so the count afterwards shows whether any fruit was hit.
		int prevNumFruit = grFruit.getChildren().size;
		// Taps are blocked until nextShot runs again.
		touch.setTouchable(Touchable.disabled);
		
		dart.addAction(Actions.sequence(
				Actions.moveBy(0, 1000, 0.3f),
				Actions.run(() -> {
					int numFruit = grFruit.getChildren().size;
					if(numFruit == 0){
						win();
					} else if(numFruit < prevNumFruit){
						nextShot();
					} else{
						lose();
					}
				})
		));
		// Adds 30 degrees per frame on top of the idle spin while the dart is in flight.
		dart.addAction(Actions.forever(Actions.rotateBy(30f)));
	}
	
	private void win()
	{
		delay(1, () -> nextLevel());
	}
	
	/**
	 * The set of easing curves randomRotateCenter picks from.
	 */
	Interpolation[] interpolation = new Interpolation[]{Interpolation.circle, Interpolation.circleIn, Interpolation.circleOut, Interpolation.exp5, Interpolation.exp5In, Interpolation.exp5Out, Interpolation.fastSlow, Interpolation.linear, Interpolation.pow2, Interpolation.pow2In, Interpolation.pow2InInverse, Interpolation.pow2Out, Interpolation.pow2OutInverse, Interpolation.sineIn, Interpolation.sineOut, Interpolation.slowFast};
	
	@Override
	public void loadView()
	{
		super.loadView();
		addActor(clone.findActor("ui"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		findActor("scroll").remove();
		findActor("item").remove();
		
		grView = findActor("grView");
		lbLevel = findActor("lbLevel");
		lbScore = findActor("lbScore");
		dart = grView.findActor("dart");
		center = grView.findActor("center");
		
		grLevel = clone.findActor("grLevel");
		grDot = grView.findActor("grDot");
		grFruit = grView.findActor("grFruit");
		touch = GActor.get(findActor("touch")).visible(true).addListener(this::shoot).get();
		
		grView.addAction(new Action(){
			@Override
			public boolean act(float delta)
			{
				Vector2 dartStagePos = GUI.actorStagePos(dart);
				// Iterates backward because hit fruit are removed from grFruit inside the loop.
				for(int i = grFruit.getChildren().size - 1 ; i >= 0 ; i--){
					Actor f = grFruit.getChild(i);
					if(dartStagePos.dst(GUI.actorStagePos(f)) < 100){
						effectRemove(f);
						f.remove();
						setScore(score + 1);
					}
				}
				return false;
			}
		});
		
		loadLevel();
		
		challenable = new ScoreChallenge(this).setScore(() -> score)
				.cbRevive(this::revive)
				.cbReplay(this::loadLevel)
				.setMileStone(30, 60, 100);
	}
	
	void nextLevel()
	{
		GSound.playEffect("sfx_correct");
		setLevel(level + 1);
		nextShot();
		grDot.clearChildren();
		grFruit.clearChildren();
		Group levelPrefab;
		do{
			levelPrefab = (Group) grLevel.getChildren().random();
		} while(levelPrefab == lastLevelPrefab);
		lastLevelPrefab = levelPrefab;
		
		for(Actor p : levelPrefab.getChildren()){
			// Each position gets a random id from 0 to 9, shared by its dot and fruit sprites.
			int id = MathUtils.random(0, 9);
			GActor.img("fruitmaster_dot_" + id).parent(grDot).pos(p);
			GActor.img("fruitmaster_fruit_" + id + "_0").parent(grFruit).name(id + "").pos(p);
		}
		
		randomRotateCenter();
	}
	
	void playFruitExploseSound()
	{
		if(!canPlay){
			return;
		}
		// Limits the sound to once every 0.3 s, so several fruit hit in one frame make a single
		// sound.
		canPlay = false;
		GSound.playEffect("sfx_fruit_explose");
		delay(0.3f, () -> canPlay = true);
	}
	
	void randomRotateCenter()
	{
		// Clears the running rotation so repeated level starts don't stack rotation chains.
		center.clearActions();
		
		RotateByAction rotate = new RotateByAction();
		rotate.setDuration(MathUtils.random(2f, 4f));
		// Turns 200 to 500 degrees in a random direction over 2 to 4 s with a random easing, then
		// calls itself again, so the rotation never stops.
		rotate.setAmount(MathUtils.random(200f, 500f) * (MathUtils.randomBoolean() ? 1 : -1));
		rotate.setInterpolation(CollectionUtil.randomFromArray(interpolation));
		
		center.addAction(Actions.sequence(rotate, Actions.run(this::randomRotateCenter)));
	}
	
	void setLevel(int level)
	{
		this.level = level;
		lbLevel.setText(level + "");
	}
	
	void setScore(int score)
	{
		this.score = score;
		lbScore.setText(this.score + "");
	}
}
