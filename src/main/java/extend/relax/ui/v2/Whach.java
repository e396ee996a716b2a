/*
 * Runs a whack-a-mole round. A never-finishing action on grView spawns a random actor into an
 * empty hole at random intervals, and each actor rises, waits and sinks. Tapping it scores, costs
 * a hammer or ends the round, depending on its id. The round ends through lose() when the hammers
 * run out, a bomb is tapped, or unhit moles push the escape count to MAX_ESCAPE. The end flag then
 * pauses spawning until revive() or a replay through loadLevel() clears it. loadView() must run
 * first, since it finds the groups and labels the other methods use before it starts the level and
 * builds the score challenge that holds the revive and replay callbacks.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GParticle;
import game.core.scene2d.GSound;

public class Whach extends LoadableUI {

	static final float MIN_NEXT_TIME = .2f;
	/**
	 * Indexed by id - 2, so id 2 draws the stone and id 3 the bomb.
	 */
	static Array<String> items = Array.with("05_Stone", "06_Bomb");
	Image bar, barBg;
	IChallenable challenable;
	int countMole, countRabbit;
	/**
	 * A float because each mole hit takes off half an escape, while each unhit mole adds a whole
	 * one.
	 */
	float countEscape = 0;
	int MAX_ESCAPE = 10;
	Group grHammer;
	Group grHoles;
	Group grView;
	Label lbScore;
	Group grMole;
	int hammer;
	float nextTime;
	/**
	 * Maps each hole to the last actor spawned in it; the entry stays after that actor is removed,
	 * which haveMoleAtHole handles by checking the stage.
	 */
	ObjectMap<Actor, Actor> mapHoles = new ObjectMap<>();
	int score;
	boolean end = false;

	private void checkSmash(Mole m) {
		if (m.isBomb()) {
			GSound.playEffect("sfx_explosion_whach");
			lose();
			GActor.get(new GParticle(new ParticleEffect(LoaderImp.getParticle("boom.p"))))
					.parent(grView).pos(m).scl(3).get();
		} else {
			if (m.isRabbit()) {
				GSound.playEffect("Whach_pop");
			} else {
				GSound.playEffect("Whach_break");
			}
			// Rabbits and stones each cost one hammer, and the round is lost when the last one
			// goes.
			setHammer(hammer - 1);
			if (hammer == 0) {
				lose();
			}
		}
	}

	private void loadLevel() {
		onTrackStartLevel();
		setHammer(3);
		setScore(0);

		nextTime = 2f;
		countMole = 0;
		countRabbit = 0;
		setEscape(0);
		end = false;

		grMole.clearChildren();
		grView.clearActions();
		// Never returns true, so it stays on grView until the next loadLevel clears it; while end
		// is set it idles, which lets revive resume spawning. The first spawn comes on the first
		// frame because interval starts at zero.
		grView.addAction(new Action() {
			float elapsed = 0;
			float interval = 0;

			@Override
			public boolean act(float delta) {
				if (end)
					return false;
				elapsed += delta;
				if (elapsed > interval) {
					randomMole();
					// The next wait is drawn fresh after each spawn, so its upper bound shrinks as
					// nextTime drops.
					interval = MathUtils.random(MIN_NEXT_TIME, nextTime);
					elapsed = 0;
				}
				return false;
			}
		});
	}

	private void lose() {
		if (end)
			return;
		end = true;
		// The end check above keeps a second losing cause from calling onEnd again, and onEnd
		// itself runs one second later.
		delay(1, () -> ChallengeUtils.onEnd(challenable));
	}

	public class Mole extends Actor {
		TextureRegion r;
		float u, u2, v, v2;
		int id;

		public Mole(int id) {
			this.id = id;
			// Ids at or below 0 are moles, 1 is a rabbit with one of two looks, and 2 and 3 are
			// items.
			String regionName = this.isMole() ? "mole_0_0" : this.isRabbit() ? ("mole_1_" + MathUtils.random(0, 1))
					: items.get(id - 2);
			setRegion(regionName);
			addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Clearing actions freezes the rise or sink at its current height and drops
					// the pending escape step; clearing listeners keeps a second tap from counting
					// again.
					clearActions();
					clearListeners();

					effectSmash(Mole.this);
					addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeOut(0.5f), Actions.removeActor()));

					if (isMole()) {
						// setRegion resets the size to the full region, so the height is saved and
						// restored to keep the crop where the tap caught it.
						float height = getHeight();
						setRegion("mole_0_1");
						setHeight(height);
						countMole++;

						GSound.playEffect("Whach_pop");
						setScore(score + 1);
						setEscape(countEscape - .5f);

						// Each hit shortens the longest spawn wait by 0.01s, so starting from 2s
						// it takes about 180 hits to reach MIN_NEXT_TIME.
						if (nextTime > MIN_NEXT_TIME)
							nextTime -= .01f;
					}
					if (isRabbit()) {
						countRabbit++;
					}
					if (!isItem()) {
						effectBeaten(Mole.this);
					}
					if (!isMole()) {
						checkSmash(Mole.this);
					}

					return super.touchDown(event, x, y, pointer, button);
				}
			});
		}

		private boolean isBomb() {
			return id == 3;
		}

		private boolean isItem() {
			return isMole() == false && isRabbit() == false;
		}

		private boolean isRabbit() {
			return id == 1;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			Color c = batch.getColor();
			float pa = c.a;
			batch.setColor(c.r, c.g, c.b, getColor().a);
			// Crop the region to the current height so the sprite appears to rise out of the hole
			v2 = v + getHeight() / r.getTexture().getHeight();
			batch.draw(r.getTexture(), getX(), getY(), getWidth(), getHeight(), u, v2, u2, v);
			batch.setColor(c.r, c.g, c.b, pa);
		}

		boolean isMole() {
			return id <= 0;
		}

		void setRegion(String name) {
			setRegion(LoaderImp.getTextureRegion(name));
		}

		void setRegion(TextureRegion r) {
			this.r = r;
			setSize(r.getRegionWidth(), r.getRegionHeight());
			u = r.getU();
			v = r.getV();
			u2 = r.getU2();
			v2 = r.getV2();
		}
	}

	@Override
	public void loadView() {
		super.loadView();
		addActor(clone.findActor("ui"));

		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		grView = findActor("grView");
		grHoles = grView.findActor("holes");
		grHammer = findActor("grHammer");
		lbScore = findActor("lbScore");
		grMole = findActor("grMole");

		Group grBar = findActor("grBar");
		barBg = (Image) grBar.getChild(0);
		bar = (Image) grBar.getChild(1);

		loadLevel();
		// Built after loadLevel, reading the score live, with milestones at 10, 20 and 30.
		challenable = new ScoreChallenge(this).setScore(() -> score).cbRevive(() -> revive())
				.cbReplay(() -> loadLevel()).setMileStone(10, 20, 30);
	}

	private void revive() {
		if (hammer <= 0) {
			setHammer(1);
		}
		if (countEscape >= MAX_ESCAPE) {
			// Puts the escape count back to 6 of 10, leaving a few escapes before the next loss.
			setEscape(MAX_ESCAPE - 4);
		}
		end = false;
	}

	void setEscape(float count) {
		// Clamped to 0..MAX_ESCAPE. For example, 3 escapes followed by 2 hits gives 2, so the bar
		// fills 0.2 of barBg's width.
		this.countEscape = MathUtils.clamp(count, 0, MAX_ESCAPE);
		float p = countEscape / MAX_ESCAPE;
		GUI.setProgress(bar, p, barBg.getWidth());
		if (countEscape >= MAX_ESCAPE) {
			lose();
		}
	}

	private void setHammer(int count) {
		this.hammer = count;
		for (int i = 0; i < grHammer.getChildren().size; i++) {
			Actor child = grHammer.getChild(i);
			// Shows the first count hammer icons and hides the rest.
			child.setVisible(i < count);
		}
	}

	void effectBeaten(Actor actor) {
		GActor.img("37_beaten effect").parent(grView).pos(actor).moveY(100)
				.action(Actions.sequence(Actions.delay(.5f), Actions.removeActor()));
		// Shakes the actor down and back up 5 px twice, 0.2s in all.
		GActor.get(actor).action(Actions.sequence(
				Actions.repeat(2, Actions.sequence(Actions.moveBy(0, -5, 0.05f), Actions.moveBy(0, +5, 0.05f)))));
	}

	void effectSmash(Mole actor) {
		// The hammer starts tilted 30 degrees back about its bottom-right corner, offset from the
		// mole, then swings forward in 0.05s, fades and is removed.
		GActor.get(
				GActor.img("09_Hammer_tt03").parent(grView).origin(Align.bottomRight).pos(actor).moveBy(30, 50).rotateBy(-30).get())
				.action(Actions.sequence(Actions.rotateBy(30, 0.05f), Actions.delay(0.1f), Actions.fadeOut(0.2f),
						Actions.removeActor()))
				.get();
	}

	Array<Actor> getEmptyHoles() {
		Array<Actor> r = new Array<>();
		for (Actor a : grHoles.getChildren()) {
			if (!haveMoleAtHole(a)) {
				r.add(a);
			}
		}
		return r;
	}

	boolean haveMoleAtHole(Actor hole) {
		Actor a = mapHoles.get(hole);
		if (a == null)
			return false;
		// A removed mole has no stage, so its hole counts as free again.
		return a.getStage() != null;
	}

	private void randomMole() {
		Array<Actor> empty = getEmptyHoles();
		if (empty.size == 0)
			return;
		// Clamping -2..3 gives ids 0..3: a mole half the time, and a rabbit, stone or bomb a sixth
		// of the time each.
		int rand = MathUtils.random(-2, 3);
		if (rand < 0)
			rand = 0;
		Mole m = new Mole(rand);
		Actor hole = empty.random();
		mapHoles.put(hole, m);
		// The actor's bottom sits 15 px above the hole's center.
		GActor.get(m).parent(grMole).pos(hole.getX(Align.center), hole.getY(Align.center) + 15, Align.bottom);

		final float h = m.getHeight();
		// Grows from zero to full height in 0.3s, stays 0.5s, then shrinks back in 0.3s; only an
		// unhit mole that finishes sinking adds an escape.
		m.addAction(Actions.sequence(new TemporalAction(.3f) {
			@Override
			protected void update(float percent) {
				m.setHeight(h * percent);
			}
		}, Actions.delay(.5f), new TemporalAction(.3f) {
			@Override
			protected void update(float percent) {
				m.setHeight(h * (1 - percent));
			}
		},
				Actions.run(() -> {
					if (m.isMole()) {
						setEscape(countEscape + 1f);
					}
				}), Actions.removeActor()));
	}

	private void setScore(int score) {
		this.score = score;
		lbScore.setText(score + "");
	}

	private void initGrLose() {
	}

}
