/*
 * Runs a slicing mini-game in which chains of piece clones scroll along the same direction as a
 * looping background bar while the player holds a touch area to swing a knife at them. The shared
 * moveVec drives both the bar scroll and every spawned chain, and its length grows over time, so
 * the game speeds up. Holding fills barPercent, which sets the score multiplier, and each swing
 * calls onSlice to test the knife line against the pieces. Hitting a trap piece calls breakKnife,
 * which stops spawning and hands the end of the run to the score challenge; replay goes through
 * loadLevel to reset.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.GameConfig;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;

import extend.eventsystem.EventDispatcher;

import actions.ActionFactory;

public class Slice extends LoadableUI{
	
	Actor barColor, barRed;
	Group pieces, grClone;
	/**
	 * Kept in 0..1 by the touch action's clamp; it is the fill of the bar and the input to the
	 * bonus multiplier.
	 */
	float barPercent = 0;
	int bonus = 1, score;
	boolean cutting = false;
	/**
	 * Seconds since the last swing; a new swing starts once it reaches 0.09 while cutting is true.
	 */
	float counter = 0;
	Actor knife;
	boolean stop = false;
	Vector2 moveVec;
	Vector2 spawnPos;
	float speed;
	int knifeSkin = 0;
	
	Label lbScore, lbBonus;
	IChallenable challenable;
	
	Drawable[] barColorTextures = new Drawable[]{
			new TextureRegionDrawable(LoaderImp.getTextureRegion("process_yell")),
			new TextureRegionDrawable(LoaderImp.getTextureRegion("process_oran")),
			new TextureRegionDrawable(LoaderImp.getTextureRegion("red")),
	};
	
	/**
	 * Holds the child index of the last spawned group so that a non-trap spawn differs from it.
	 */
	int lastId = -1;
	/**
	 * Child index in pieces of the group that is treated as the trap.
	 */
	int trapId = 5;
	private void spawn() {
		// half of the spawns are the trap, the rest a random piece different from the last one
		int id;
		if(MathUtils.random(1, 2) == 1) id = trapId;
		else
			do {
				id = MathUtils.random(0, pieces.getChildren().size - 1);
			} while (id == lastId);
		lastId = id;

		Group group = (Group) pieces.getChild(id);
		Group pieces_group = GActor.group().get();
		
		// Each clone is placed relative to the group's last child, so that child ends up centered
		// on the new group's origin and spawnPos.
		Vector2 lastPiecePos = GUI.actorStagePos(group.getChild(group.getChildren().size - 1));
		for (Actor p : group.getChildren()) {
			Actor c = ActorParser.cloneActor(p);
			pieces_group.addActor(c);
			
			Vector2 tmp = GUI.actorStagePos(p).sub(lastPiecePos);
			c.setPosition(tmp.x, tmp.y, Align.center);
		}
		
		
		GActor.get(pieces_group)
		.parent(grClone)
		.pos(spawnPos);
		
		
		// The action always returns false, so it runs every frame for the chain's lifetime;
		// because moveVec is shared, later speed changes also apply to chains already on screen.
		pieces_group.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				pieces_group.moveBy(moveVec.x * delta, moveVec.y * delta);
				return false;
			}
		});
		
		
		if(id == trapId) return;
		// Extends the chain by 10 to 30 extra segments. Each clone copies child 0, shifts by the
		// first-to-second child gap and is sent to the back, so it becomes the new child 0. For
		// example, with a count of 20, the chain gains 20 segments, each one gap beyond the
		// previous.
		Vector2 gap = GUI.actorPos(group.getChild(0)).sub(GUI.actorPos(group.getChild(1)));
		int count = MathUtils.random(10, 30);
		for (int i = 1; i <= count; i++) {
			Actor c = ActorParser.cloneActor(pieces_group.getChild(0));
			pieces_group.addActor(c);
			
			c.moveBy(gap.x, gap.y);
			c.toBack();
		}
	}
	

	boolean canSpawn() {
		// After the toBack calls, child 0 of the newest group is its trailing end, so the next
		// chain spawns only once that end has scrolled below stage y 500.
		if(grClone.getChildren().size == 0) return true;
		Actor trailingEnd = ((Group)grClone.getChildren().get(grClone.getChildren().size - 1)).getChildren().first();
		return GUI.actorStagePos(trailingEnd).y < 500;
	}
	
	@Override
	public void loadView() {
		UIUtils.setStretchStage();
		
		addActor(clone.findActor("bg"));
		Group group = clone.findActor("grBar");
		addActor(group);
		
		Group barMove = group.findActor("barMove");
		Actor[] bar1 = new Actor[] {barMove.getChild(0)};
		Actor[] bar2 = new Actor[] {barMove.getChild(1)};
		
		// gap runs from bar2 to bar1, so moveVec points from bar1 toward bar2 at the given speed.
		Vector2 gap = GUI.actorPos(bar1[0]).sub(GUI.actorPos(bar2[0]));
		speed = 500;
		moveVec =  new Vector2(gap).nor().scl(-speed);
		
		barMove.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				bar2[0].moveBy(moveVec.x * delta, moveVec.y * delta);
				bar1[0].moveBy(moveVec.x * delta, moveVec.y * delta);
				
				// the bar that left the screen is moved behind the other one and they swap roles
				if(bar2[0].getY(Align.top) < -640) {
					Vector2 tmp = GUI.actorPos(bar1[0]).add(gap);
					
					bar2[0].setPosition(tmp.x, tmp.y, Align.center);
					
					Actor a = bar2[0];
					bar2[0] = bar1[0];
					bar1[0] = a;
					a.toFront();
				}
				
				return false;
			}
		});
		
		
		pieces = clone.findActor("pieces");
		
		(grClone = GActor.group().parent(this).get())
		.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if(canSpawn() && !stop) spawn();
				return false;
			}
		});
		
		// Raises the speed by 2 each second and rescales moveVec; from 500 it takes 750 seconds to
		// reach 2000, after which moveVec is no longer rescaled.
		grClone.addAction(ActionFactory.repeatEvery(1, () -> {
			if((speed += 2) >= 2000)
				return;
			moveVec.nor().scl(speed);
		}));
		
		
		
		
		/// knife
		addActor(knife = clone.findActor("knife"));
		Actor touch = clone.findActor("touch");
		addActor(touch);
		
		touch.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Starting at 1 makes the first swing happen on the next frame instead of after
				// 0.09 seconds.
				counter = 1;
				cutting = true;
				
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				cutting = false;
			}
		});
		
		
		touch.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if(cutting) {
					// Filling and draining both run at 0.1 per second, so going from empty to full
					// takes 10 seconds of holding.
					barPercent += delta * .1f;
					
					counter += delta;
					if(counter >= .09f) 
						cut();
					
				}else barPercent -= delta * .1f;
				
				barPercent = MathUtils.clamp(barPercent, 0, 1);
				setBarPercent();
				return false;
			}
		});
		
		addActor(clone.findActor("ui"));
		
		UIUtils.btMenu(findActor("icon_setting"));
		
		UIUtils.btGuide(findActor("btn_tut"), this);
		
		spawnPos = GUI.actorPos(findActor("spawnPos"));
		
		Group gr = GActor.group().get();
		
		for (int i = 0; i < 4; i++) {
			Group ii = GActor.group()
			.parent(gr)
			.get();
			
			GActor.img("slice_knife_0_" + i)
			.parent(ii)
			.scl(.2f)
			.moveBy(0, -30)
			.get();
		}
		
		new UIUtils.ScrollControl().setScroll(this, gr, new UIUtils.ISetScroll() {
			
			@Override
			public void onSetId(int id) {
				setKnifeId(id);
			}
			
			@Override
			public void onSetCloneItem(Group target) {
				
			}
		}, UserData.get().unlockSet.slice);
		
		lbScore = findActor("lbScore");
		lbBonus = findActor("lbBonus");
		
		barColor = findActor("barColor");
		barColor.setOrigin(Align.left);
		barRed = findActor("barRed");
		
		loadLevel();		
		
		// Milestones of 100, 200 and 300 are checked against the live score; replay resets the run
		// through loadLevel.
		challenable = new ScoreChallenge(this)
				.setScore(() -> score)
				.canRevive(false)
				.cbReplay(() -> loadLevel())
				.setMileStone(100, 200, 300);
	}
	
	private void loadLevel() {
		
		onTrackStartLevel();
		barPercent = 0;
		setScore(0);
		setBarPercent();
		
		setTouchable(Touchable.enabled);
		// Removing all chains also makes canSpawn true, so the spawner action starts a new chain
		// on the next frame.
		grClone.clearChildren();
		stop = false;
		
		setKnifeId(knifeSkin);
		speed = 500;
		moveVec.nor().scl(speed);
	}
	
	private void setScore(int _score) {
		score = _score;
		
		lbScore.setText(score + "");
	}
	
	private void cut() {
		counter = 0;
		
		// The swing goes 340 to 360 degrees and back, and the hit test runs at the midpoint of the
		// swing.
		knife.setRotation(340);
		knife.clearActions();
		
		knife.addAction(Actions.sequence(
				Actions.rotateBy(20, .03f),
				Actions.run(this::onSlice),
				Actions.rotateBy(-20, .03f)
				));
	}
	
	void onSlice() {
		GSound.playEffect("slice_good");
		
		float knifeY = GUI.actorPos(knife).y - 100;

		int[] x_cuts = new int[] {
				-10,
				-5,
				5,
				10
		};
		
		boolean hit = false, breaks = false;
		// The labelled break stops at the first piece whose vertical span contains knifeY, so one
		// swing affects at most one piece.
		root:
		for (Actor pieceGroup : grClone.getChildren()) {
			for (Actor piece : ((Group)pieceGroup).getChildren()) {
				Vector2 piecePos = GUI.actorStagePos(piece);
				
				if(knifeY >= piecePos.y - piece.getHeight() / 2
						&& knifeY <= piecePos.y + piece.getHeight() / 2) {
					
					if(piece.getName().equals("trap")) {
						hit = true;
						breaks = true;
					} else {
						if(!piece.getName().equals("cutted")) {
							// A cut piece drops 20 to 30 units and shifts by one of the x_cuts
							// offsets; the piece at z-index 0, the chain's trailing end, only
							// shifts sideways.
							float y =  MathUtils.random(20, 30) *- 1;
							
							if(piece.getZIndex() == 0)
								y = 0;
							
							piece.moveBy(CollectionUtil.randomFromArray(x_cuts), y);
							piece.setName("cutted");
						}
						hit = true;
					}
					
					break root;
				}
			}
		}
		
		// Hitting a piece that was already cut still scores, because hit is set either way.
		if(hit && !breaks) setScore(score + bonus);
		
		if(breaks) {
			breakKnife();
			
			GSound.playEffect("slice_break");
			
			this.addAction(Actions.delay(.5f, Actions.run(() -> GSound.playEffect("slice_fail"))));
		}
	}
	
	void setBarPercent() {
		// The visible width equals barPercent times 110, whatever the texture width is; for
		// example, 0.5 gives 55.
		barColor.setScaleX(barPercent * 110/ barColor.getWidth());
		barRed.setVisible(barPercent >= .98f);

		int id = 1;
		if(barPercent < .3f)
			id = 0;
		else if(barPercent < .6f)
			id = 1;
		else id = 2;
		((Image) barColor).setDrawable(barColorTextures[id]);
		// The bonus is round(1 + 3p) and ranges from 1 to 4; for example, 0.5 gives 2.5, which
		// rounds to 3.
		bonus = Math.round(MathUtils.lerp(1, 4, barPercent));
		updateBonusText();
	}
	
	void updateBonusText() {
		lbBonus.setText("X"+bonus);
	}

	private void breakKnife() {
		// Blocking touch and setting stop freeze input and spawning before the challenge result is
		// shown after DELAY_POPUP.
		setTouchable(Touchable.disabled);
		getStage().unfocusAll();
		stop = true;
		GActor.get(knife).drawableResize("slice_knife_0_" + knifeSkin + "_break");

		delay(GameConfig.DELAY_POPUP, () -> ChallengeUtils.onEnd(challenable));
		EventDispatcher.dispatch(EventType.END_GAME);
	}
	
	/**
	 * Also called by loadLevel, so a broken knife image is restored with the chosen skin.
	 */
	void setKnifeId(int i) {
		knifeSkin = i;
		GActor.get(knife).drawableResize("slice_knife_0_" + knifeSkin);
	}
}
