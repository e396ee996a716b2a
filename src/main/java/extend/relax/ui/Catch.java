/*
 * Runs a catching game. Items fall from above at random x positions while the player drags the
 * catcher sideways. A per-frame action on grItems tests each item against a box near the catcher's
 * top: a normal item adds a point, and a bomb calls lose. spawn reschedules itself on grView;
 * while end is true it keeps rescheduling but adds nothing, so revive resumes spawning and
 * loadLevel clears the old chain before starting a new one. The score challenge reads score
 * through a supplier.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.actor.GSpine;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;

import extend.eventsystem.EventDispatcher;

public class Catch extends LoadableUI {
	/**
	 * Starts as true so spawnRandom adds nothing until loadLevel starts a round.
	 */
	boolean end = true;
	Group grItems;
	Group grView;
	Image catcher;
	Label lbScore;
	int score;
	float loseY;
	IChallenable challenable;
	
	/**
	 * Items are named by their type number: 6 marks a bomb and 5 a normal item.
	 */
	int BOOM_ID = 6;

	private void loadLevel() {
		onTrackStartLevel();
		end = false;
		setTouchable(Touchable.enabled);
		setScore(0);
		grView.clearActions();
		grItems.clearChildren();
		catcher.setX(1);
		spawn();
	}

	private void lose(boolean boom) {
		// The guard makes lose act once per round, even if several bombs overlap the catcher in
		// the same frame.
		if (end)
			return;
		grItems.clearChildren();
		end = true;
		GSound.playEffect("catch_dead");
		if( boom ) {
			GSound.playEffect("sfx_bomb_break");
		}
		setTouchable(Touchable.disabled);
		getStage().unfocusAll();
		ChallengeUtils.onEnd(challenable);
		EventDispatcher.dispatch(EventType.END_GAME);
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui") );
		
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);

		lbScore = findActor("lbScore");

		Group skinData = GActor.group().get();
		// Builds four skin thumbnails for the scroll picker; picker id 0 maps to "catch_skin_1",
		// hence the +1 in onSetId.
		for (int i = 1; i <= 4; i++) {
			Group grSkin = GActor.group().parent(skinData).get();
			GActor.img("catch_skin_" + i).parent(grSkin).scl(.5f).get();
		}

		new UIUtils.ScrollControl()
				.setScroll(this, skinData,new UIUtils.ISetScroll() {

					@Override
					public void onSetId(int id) {
						setSkin(id + 1);
					}

					@Override
					public void onSetCloneItem(Group obj) {
					}
				},  UserData.get().unlockSet.catchGame);

		grItems = (grView = findActor("grView")).findActor("items");

		grItems.addAction(new Action() {
			Rectangle catcherBox = new Rectangle();
			float boxHeight = 80;
			
			Rectangle itemBox = new Rectangle(0, 0, 10, 10);

			@Override
			public boolean act(float delta) {
				// The catch box is half the catcher's width and 80 tall, centred horizontally on
				// the catcher, with its top 40 below the catcher's top. For a catcher 200 wide
				// with its top at 500, the box is 100 by 80 and spans y 380 to 460.
				catcherBox.set(catcher.getX(), catcher.getY(Align.top) - boxHeight - 40, catcher.getWidth() * .5f, boxHeight);
				catcherBox.setX(catcher.getX(Align.center) - catcherBox.getWidth() / 2);

				for (Actor item : grItems.getChildren()) {
					boolean boom = item.getName().equals(BOOM_ID+"");
					// Each item is tested as a 10 by 10 box around its centre, so only the item's
					// centre must enter the catch box.
					itemBox.setCenter(item.getX(Align.center), item.getY(Align.center));
					if (catcherBox.overlaps(itemBox)) {
						if (boom) {
							GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("boom.p"))) 
									).parent(grView).pos(item).scl(3).get();
							lose(true);
						} else {
							setScore(score + 1);
							GSound.playEffect("catch_point");
							GActor.label("+1").parent(grView)
									.touchable(false)
									.pos(item)
									.action(Actions.sequence(Actions.moveBy(0, 50, .5f), Actions.fadeOut(.2f), Actions.removeActor()));
						}
						item.remove();
					}
				}
				// Returning false keeps this action running every frame for as long as grItems
				// exists.
				return false;
			}
		});
		catcher = GActor.get(grView.findActor("catcher")).get();

		GActor.get(grView.findActor("drag")).addListener(new ClickListener() {
			
			float grabOffsetX;
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		        // Calculate offset when touch down
		        grabOffsetX = catcher.getX(Align.center) - event.getStageX();
		        return super.touchDown(event, x, y, pointer, button);
		    }
			
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				super.touchDragged(event, x, y, pointer);
				
				float hw=catcher.getWidth()/4;
				float posX = event.getStageX() + grabOffsetX;
				// hw is half the catch box width, so the box stays inside a 720-wide span centred
				// on 0; a catcher 200 wide is clamped to centres between -310 and 310.
				posX = MathUtils.clamp(posX, -720 / 2 + hw, 720/2 - hw);
				catcher.setX(posX, Align.center);
				
				
			}

		}).get();
		// Recorded once at setup, this is the height below which falling items stop moving and
		// fade out.
		loseY = catcher.getY(Align.bottom);

		loadLevel();
		challenable = new ScoreChallenge(this).setScore(
				() -> {return score;})
				.cbRevive(this::revive)
				.cbReplay(() -> loadLevel())
				.setMileStone(10, 20, 30);
	}

	void revive() {
		end = false;
		setTouchable(Touchable.enabled);
	}

	void setScore(int score) {
		this.score = score;
		lbScore.setText("" + this.score);
	}

	void setSkin(int skin) {
		GActor.get(catcher).drawableResize("catch_skin_" + skin);
	}
	
	void spawn() {
		// Each wave adds score/10 + 2 items, so at score 25 four items fall.
		int n = score / 10;
		int num = n + 1;
		for (int i = 0; i < num; i++) {
			spawnRandom();
		}
		spawnRandom();
		// The int overload is used, so the next wave comes after a whole 1, 2 or 3 seconds.
		float time = MathUtils.random(1, 3);
		grView.addAction(Actions.delay(time, Actions.run(this::spawn)));
	}

	void spawnRandom() {
		if (end)
			return;
		// Fall speed is a random 100 to 300 units per second plus the current score, so items
		// speed up as points rise.
		float fallSpeed = score + MathUtils.random(100, 300);
		// Types 5 and 6 are equally likely, so about half of all items are bombs.
		int type = MathUtils.random(5, 6);
		boolean boom = type == BOOM_ID;
		Actor item = boom ? new GSpine("BOOM.skel").defAnim().getSkelActor() : (Actor) GActor.img("catch_item_" + type).get();
		GActor.get(item).parent(grItems).name(type+"")
				.pos(MathUtils.random(-300, 300), MathUtils.random(0, 100) + 700)
				.action(new Action() {
					@Override
					public boolean act(float delta) {
						getActor().moveBy(0, -fallSpeed * delta);

						// Once an item's bottom passes loseY, this action finishes, and the item
						// waits a second, fades and is removed; a missed item costs nothing.
						if (getActor().getY(Align.bottom) < loseY) {
							getActor().addAction(Actions.sequence(Actions.delay(1), Actions.fadeOut(.3f), Actions.removeActor()));
							return true;
						}
						return false;
					}
				}).get();
	}
	
}
