/*
 * Runs a duck shooting game. loadView builds the scene from a cloned layout, keeps the duck
 * template as JSON, and wires the reload board and the touch area. loadLevel then resets state and
 * installs a spawner that builds each duck from that JSON. Ducks fly upward on their own per-frame
 * action; a tap spends a bullet, and a hit duck drops while raising the score and the spawn pace.
 * Score, ammo, escape count and the end flag are shared by all these paths, and the fifth escape
 * ends the run through the score challenge, which can revive or replay.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import physics.PhysicsAction;

import actions.ActionFactory;

public class Duck extends LoadableUI {
	static final float MIN_NEXT_TIME = 0.5f;
	static final int DUCK_ESCAPE_LOSE = 5;
	IChallenable challenable;
	float nextTime;
	Group grBullet, grBulletCount;
	Group grView;
	Group grDuck;
	Group grReloadBullet;
	Label lbScore;
	int score;
	int bulletCount;
	Actor touch;
	int[] kills = new int[2];
	int countEscape = 0;
	Label lbKills[], lbEscaped;
	boolean end;
	String duckPrefab;

	private void initGrLose() {

	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(GActor.get(clone.findActor("ui")).visible(true).get());
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);

		Group duck = clone.findActor("duck");
		duck.setVisible(true);
		// The template is turned into JSON and taken out of the tree, so each spawn rebuilds a
		// fresh copy with its own children and actions.
		duckPrefab = ActorParser.actorToJson(duck);
		duck.remove();

		grView = findActor("grView");
		grDuck = grView.findActor("grDuck");
		touch = grView.findActor("touch");

		grBullet = findActor("grBullet");
		grBulletCount = grBullet.findActor("b");
		// Neither the icon group nor its icons take touches; they only show the ammo.
		grBulletCount.setTouchable(Touchable.disabled);

		lbScore = findActor("lbScore");

		grReloadBullet = findActor("grReloadBullet");
		GActor.get(grReloadBullet.findActor("hand"))
		        .action(
		                Actions.forever(Actions.sequence(Actions.moveBy(0, 20, 0.2f), Actions.moveBy(0, -20, 0.2f))));

		Group grTarget = findActor("grTarget");
		lbKills = new Label[] { grTarget.findActor("lbKill0") };
		lbEscaped = grTarget.findActor("lbEscaped");

		GActor.get(grBullet.findActor("bulletBoard")).addListener(() -> {
			resetBulletCount();
		});

		GActor.get(touch).visible(true).addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The tap's stage coordinates go straight to shoot; returning the super result
				// keeps the click listener's press tracking.
				shoot(event.getStageX(), event.getStageY());
				return super.touchDown(event, x, y, pointer, button);
			}

		});

		loadLevel();

		// The challenge reads the live score through the supplier, uses revive to continue and
		// loadLevel to replay, and is given 10, 20 and 30 as milestones.
		challenable = new ScoreChallenge(this).setScore(() -> score).cbRevive(this::revive).cbReplay(() -> loadLevel())
		        .setMileStone(10, 20, 30);
	}

	private void loadLevel() {
		onTrackStartLevel();
		setEscaped(0);
		end = false;
		setScore(0);
		resetBulletCount();
		kills[1] = kills[0] = 0;
		updateKillBoard();
		nextTime = 2;
		// Clearing the group also drops the previous spawner action, so a replay never runs two
		// spawners.
		grDuck.clear();

		// spawns a duck after a random delay, the upper bound shrinks with each hit
		grDuck.addAction(new Action() {

			// next starts at 0, so the first duck appears on the first frame; later gaps are
			// random between MIN_NEXT_TIME and nextTime, e.g. 0.5 to 2 s at the start.
			float time = 0, next = 0;

			@Override
			public boolean act(float delta) {
				// Returning false keeps the action alive forever; while end is set it only skips
				// spawning, so revive clearing end resumes it.
				if (end)
					return false;
				time += delta;
				if (time > next) {
					randomDuck();
					next = MathUtils.random(MIN_NEXT_TIME, nextTime);
					time = 0;
				}
				return false;
			}
		});
	}

	void resetBulletCount() {
		GSound.playEffect("duck_Gun_Reload");
		setBulletCount(grBulletCount.getChildren().size);
	}

	void setBulletCount(int count) {
		bulletCount = count;
		for (int i = 0; i < grBulletCount.getChildren().size; i++) {
			// Icons with an index below count show a full bullet and the rest an empty one, e.g.
			// count 3 fills icons 0 to 2.
			GActor.get(grBulletCount.getChild(i)).drawable(i < count ? "12_Bullet 01" : "12_Bullet 02");
		}
		// The bobbing reload hint shows only when the ammo is gone.
		grReloadBullet.setVisible(bulletCount <= 0);
	}

	private void setScore(int score) {
		this.score = score;
		lbScore.setText(this.score + "");
	}

	private void shoot(float x, float y) {
		if (bulletCount == 0)
			return;
		GSound.playEffect("duck_gun_shoot");

		setBulletCount(bulletCount - 1);

		// hit returns the touched child sprite, so its parent is the duck group; children 0 and 1
		// are the wing frames and child 2 the hit frame.
		Actor duck = grDuck.hit(x, y, true);

		if (duck != null) {
			Group duckActor = duck.getParent();
			// Clearing actions stops the flight and the flapping, and disabling touch keeps a
			// falling duck from being shot again.
			duckActor.clearActions();
			duckActor.setTouchable(Touchable.disabled);
			duckActor.getChild(0).setVisible(false);
			duckActor.getChild(1).setVisible(false);
			duckActor.getChild(2).setVisible(true);
			setScore(score + 1);
			GSound.playEffect("duck_hitpoint1");
			// Each hit cuts 0.04 s off the spawn bound while it is above the minimum, e.g. ten
			// hits take it from 2 to 1.6.
			if (nextTime > MIN_NEXT_TIME) {
				nextTime -= 0.04f;
			}

			duckActor.addAction(
			        Actions.sequence(Actions.moveBy(0, -1000, 2, Interpolation.slowFast), Actions.removeActor()));
			// A spin of 100 to 400 degrees in a random direction runs alongside the fall, over 1
			// to 2 s.
			duckActor.addAction(Actions.rotateBy(MathUtils.random(100, 400) * (MathUtils.randomBoolean() ? -1 : 1),
			        MathUtils.random(1f, 2f), Interpolation.slowFast));
		}
	}

	void updateKillBoard() {
	}

	void effectHit(Actor duck) {
		// The duck's name is its kill index and its feather image suffix; randomDuck always names
		// it "0".
		int index = Integer.parseInt(duck.getName());
		kills[index]++;
		updateKillBoard();

		int r = MathUtils.random(0, 3);

		for (int i = 0; i < 5 + r; i++) {
			newFeather(duck);
		}
	}

	void newFeather(Actor duck) {
		Actor feather = GActor.img("duck_feather_" + duck.getName()).parent(grView)
		        .scl(MathUtils.random(0.7f, 1.0f)).pos(duck).get();
		PhysicsAction p = new PhysicsAction();
		p.setAutoRotate(false);
		// Each feather launches in a random direction at 100 to 500 units per second.
		p.setVelocity(new Vector2(-1, 0).rotateDeg(MathUtils.random(0, 360))
		        .scl(MathUtils.random(100, 500)));
		feather.addAction(p);
		feather.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				// Each frame the feather turns 10% of the way toward 60 degrees less than its
				// current velocity angle, and it removes itself once below y -800.
				feather.setRotation(MathUtils.lerpAngleDeg(
				        feather.getRotation(),
				        p.velocity.angleDeg() - 60, 0.1f));
				if (feather.getY() < -800)
					feather.remove();
				return false;
			}
		});
	}

	void setEscaped(int escaped) {
		countEscape = escaped;
		lbEscaped.setText(countEscape + "");
	}

	private void randomDuck() {
		GSound.playEffect("sfx_duck_wing");
		GSound.playEffect("new_quack");
		Group duckActor = GActor.get(ActorParser.jsonToActor(duckPrefab))
		                        .parent(grDuck).pos(MathUtils.random(-300, 300), -700).get();
		String duckType = 0 + "";
		duckActor.setName(duckType);
		// Ducks start below the view at x between -300 and 300; the 5 to 30 degree tilt is
		// negative for x < 0, and rotating the up vector by a negative angle turns it right, so
		// each duck heads toward the centre and negative tilts get a mirrored sprite.
		float rotation = MathUtils.random(5, 30) * ((duckActor.getX() < 0) ? -1 : 1);
		if (rotation < 0)
			duckActor.setScaleX(-1);
		Vector2 direction = new Vector2(0, 1).rotateDeg(rotation);
		// Speed is fixed at spawn from the score, e.g. 520 units per second at score 20, so later
		// ducks fly faster.
		float speed = score + 500;

		duckActor.setRotation(rotation);
		GActor.get(duckActor).action(new Action() {

			@Override
			public boolean act(float delta) {
				duckActor.moveBy(direction.x * delta * speed, direction.y * delta * speed);
				// Past y 800 the duck counts as escaped; ducks still in flight can escape after
				// the run has ended, which lose ignores.
				if (duckActor.getY() > 800) {
					duckActor.remove();
					setEscaped(countEscape + 1);
					if (countEscape >= DUCK_ESCAPE_LOSE)

						lose();

				}
				return false;
			}

		}).get();
		duckActor.getChild(0).setVisible(false);
		duckActor.getChild(2).setVisible(false);
		// swaps the two wing frames
		GActor.get(duckActor).action(ActionFactory.repeatEvery(0.2f, () -> {
			// Child 0 starts hidden and child 1 visible, so each tick flips which one shows.
			boolean nextAnimA = duckActor.getChild(0).isVisible();
			duckActor.getChild(0).setVisible(!nextAnimA);
			duckActor.getChild(1).setVisible(nextAnimA);
		}));
	}

	/**
	 * Forgives the escaped ducks and lets the spawner run again; score, ammo and pace are kept.
	 */
	private void revive() {
		setEscaped(0);
		end = false;
	}

	private void lose() {
		// end makes lose act only once and stops the spawner; the challenge end is shown a second
		// later.
		if (end)
			return;
		end = true;
		delay(1, () -> {
			ChallengeUtils.onEnd(challenable);
		});
	}
}
