/*
 * A one-touch jumping game built on scene2d: holding a press grows a stick from the player, and
 * releasing swings it down in an arc. If the arc slices the fruit on the way without touching the
 * next bamboo, the player jumps to that bamboo and scores one point. Otherwise the round is handed
 * to the challenge object, which can call revive or loadLevel. Input runs start, then end, then a
 * rotation sequence, and finally jump or lose. The shared state is the bamboo, item and stick
 * actors, read through peek() and size-2 as "next" and "current" bamboo.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;

import editor.util.GUI;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;

import actions.ActionFactory;

public class SlachHero  extends LoadableUI {
	Group grView;
	Group grItem;
	Group grBamboo;
	IChallenable challenable;
	Image player;
	Actor touch;
	Stick stick;
	Label lbScore;
	int score;
	Actor bg;
	/**
	 * The fruit most recently cut, kept so revive can put it back when no item is left in grItem.
	 */
	Actor lastItem;
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	/**
	 * Set by the collision action in end() so drawPaths can outline the stick's hit polygon.
	 */
	Polygon polygon;
	// Debug helper: draws the stick's collision polygon
	private void drawPaths(Batch batch) {
		// ShapeRenderer and Batch cannot draw at the same time, so the batch is ended here and
		// restarted at the end, with its matrices copied so the shapes line up.
		batch.end();
		ShapeRenderer shapeRenderer = GStage.shapeRenderer;
		shapeRenderer.setAutoShapeType(true);
		shapeRenderer.begin();
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
		shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
		float x;
		float y;
		if(polygon!=null) {
			Vector2 pos = GUI.actorStagePos(stick);
			x = pos.x;
			y = pos.y;
			polygon.setPosition(x,y);
			shapeRenderer.polygon(polygon.getTransformedVertices());
		}
		shapeRenderer.end();
		batch.begin();
	}

	void loadLevel(){
		onTrackStartLevel();
		grItem.clearChildren();
		// The last child of grBamboo is where the player starts, and newBamboo below adds the
		// first target after it.
		GActor.get(player).pos(getBambooPos(grBamboo.getChildren().peek()));
		idle();
		newBamboo();
		clearStick();
		setScore(0);
		touch.setTouchable(Touchable.enabled);
	}

	/**
	 * Holds the growth action from start() so end() can remove exactly that action and leave the
	 * stick's other actions running.
	 */
	Action stickAction;
	private void lose() {
		GSound.playEffect("sfx_die");
		player.clearActions();
		stick.clearActions();
		delay(0.5f, () -> ChallengeUtils.onEnd(challenable));
	}

	private void revive() {
		idle();
		touch.setTouchable(Touchable.enabled);
		// Only y is restored, onto the bamboo before the newest one, which is the one the player
		// stood on when the swing failed.
		GActor.get(player).y(getBambooPos(grBamboo.getChildren().get(grBamboo.getChildren().size - 2)).y);
		clearStick();
		if(grItem.getChildren().size == 0) grItem.addActor(lastItem);
	}


	int skinCharacter=0;

	private void setCharacter(int id) {
		skinCharacter = id;
		// The bottom edge is kept so a skin of a different size still stands on the same spot.
		float y = player.getY(Align.bottom);
		GActor.get(player).drawableResize("skin_"+id).y(y,Align.bottom);
	}


	void clearStick(){
		stick.clearActions();
		// This replaces all stick actions with one that never finishes, pinning the stick to the
		// player's centre every frame until the next clearActions.
		stick.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				stick.setPosition(player.getX(Align.center),player.getY(Align.center));
				return false;
			}});

	}
	void createItem(){
		// The final size is 0.7 times a random factor between 0.5 and 1.5, so the fruit ends up
		// between 0.35 and 1.05 of its image size.
		Actor item = GActor.img("strawberry").parent(grItem).sclSize(0.7f).sclSize(MathUtils.random(1f/2,3f/2)).get();

		Vector2 bambooPos1 = getBambooPos(grBamboo.getChildren().get(grBamboo.getChildren().size - 1));
		Vector2 bambooPos2 = getBambooPos(grBamboo.getChildren().get(grBamboo.getChildren().size-2));
		float subX = Math.abs(bambooPos1.x - bambooPos2.x);

		float angle = MathUtils.random(-20,20);
		// The fruit is placed between 100 and subX-40 units out from the current bamboo, tilted up
		// to 20 degrees. With subX = 350, for example, dst falls in 100..310.
		float dst = MathUtils.random(100f, subX - 40);
		Vector2 rubyOffset = new Vector2(1,0);
		rubyOffset.scl(dst).rotateDeg(angle);
		Vector2 posRuby = new Vector2(bambooPos2).add(rubyOffset);
		item.setPosition(posRuby.x,posRuby.y,Align.left);
	}
	void end() {
		touch.setTouchable(Touchable.disabled);
		stick.removeAction(stickAction);
		// With no fruit left, the release does nothing but leave input disabled.
		if(grItem.getChildren().size == 0)return;
		GSound.playEffect("sfx_slach_cut");
		float angle = 40;
		Interpolation interpolation = Interpolation.fastSlow;
		player.addAction(Actions.rotateBy(-angle,0.5f,interpolation));
		float originY = player.getY();
		player.addAction(Actions.sequence(Actions.moveBy(0,15,0.2f,interpolation)));
		// This one-element array lets both the per-frame action and the closing lambda set and
		// read the hit flag. Inside end() it shadows the score field.
		final boolean[] score = {false};
		Action action = new Action() {
			// The polygons are built once, when the action is created. The stick's polygon is then
			// moved and rotated each frame, while the fruit and bamboo polygons stay fixed.
			Polygon stickPolygon = getPolygonFromRectangle(stick.hitArea) ;
			Actor item = grItem.getChildren().peek() ;
			Polygon polyItem = getPolygonFromRectangle(grItem.getChildren().peek()) ;
			Polygon polyBamboo = getPolygonFromRectangle(grBamboo.getChildren().peek()) ;

			@Override
			public boolean act(float delta) {
				stickPolygon.setRotation(stick.getRotation());
				stickPolygon.setPosition(stick.getX(),stick.getY());
				// The flag makes the fruit score only once, even though overlap tests keep running
				// on later frames.
				if(!score[0] && Intersector.overlapConvexPolygons(stickPolygon,polyItem)) {
					GActor.get(UIUtils.textFly("+1")).parent(grView).pos(item);
					lastItem = item;
					item.remove();
					score[0] = true;
				}
				// Touching the newest bamboo ends the swing at once, even if the fruit was already
				// cut.
				if (Intersector.overlapConvexPolygons(stickPolygon,polyBamboo)){
					stick.clearActions();
					lose();
					return true;
				}
				return false;
			}
			@Override
			public void setActor(Actor actor) {
				super.setActor(actor);
				SlachHero.this.polygon = stickPolygon;
			}
		};
		stick.addAction(action);
		// A 150 degree swing over 0.5 s. When it finishes, the overlap checker is removed, and a
		// swing that cut nothing counts as a loss.
		stick.addAction(Actions.sequence(Actions.rotateBy(-150,0.5f,interpolation),Actions.run(()->{
			stick.removeAction(action);
			if(!score[0] ) {
				lose();
			}else{
				player.addAction(Actions.sequence(Actions.delay(0.3f),
						Actions.moveBy(0,-15,0.1f),
						Actions.run(()->{
							player.setY(originY);
							idle();
							jump();
						})));
			}
		})));
	}


	Vector2 getBambooPos(Actor bamboo){
		// This gives the bamboo's centre x, with y set so the player rests on top. For a bamboo
		// whose top is 500 and a player 80 tall, y = 500 + 40 - 3 = 537.
		return new Vector2(bamboo.getX(Align.center),bamboo.getY(Align.top) + player.getHeight() / 2 - 3);
	}

	Polygon getPolygonFromRectangle(Actor actor){
		// The corners are taken in the actor's parent coordinates, and rotation and scale are
		// ignored.
		Rectangle rect = new Rectangle(actor.getX(),actor.getY(),actor.getWidth(),actor.getHeight());
		float[] vertices = {
				rect.x, rect.y,
				rect.x + rect.width, rect.y,
				rect.x + rect.width, rect.y + rect.height,
				rect.x, rect.y + rect.height
		};
		return  new Polygon(vertices);
	}
	void idle(){
		player.setRotation(0);
		// 40 is the stick's resting length.
		stick.setLength(40);
		stick.setRotation(0);
	}
	void jump(){
		// The target is read before newBamboo runs below, so it is the bamboo that was next, not
		// the one being added.
		Vector2 posBamboo = getBambooPos(grBamboo.getChildren().peek());
		Vector2 playerSG = GUI.actorPos(player);
		float areaHeight = 300;
		// The arc peaks 300 above the higher of the start and the target. Its control point sits
		// midway in x.
		float originY = playerSG.y > posBamboo.y ?playerSG.y : posBamboo.y;
		float heightPeak = originY + areaHeight ;
		float subX = posBamboo.x - playerSG.x;
		// Parallax: the background moves a tenth of the jump. A 350-unit jump shifts it 35 left.
		bg.addAction(Actions.moveBy(- subX * 0.1f,0,0.5f));
		// Curved jump from the player's position through the peak to the next bamboo
		Action action = ActionFactory.bezier(0.5f,playerSG,
				new Vector2((playerSG.x+posBamboo.x)/ 2,heightPeak),
				posBamboo);
		player.addAction(Actions.sequence(action,Actions.run(()->{
			// Only the last three bamboos are kept once the player lands. Input is turned back on
			// only after that.
			while (grBamboo.getChildren().size > 3){
				grBamboo.getChild(0).remove();
			}
			touch.setTouchable(Touchable.enabled);
		})));
		// Two full turns in 0.5 s, so the player and stick end at the same angle they started at.
		player.addAction(Actions.rotateBy(-360 * 2,0.5f));
		stick.addAction(Actions.rotateBy(-360 * 2,0.5f));
		newBamboo();
		setScore(score + 1);
		GSound.playEffect("sfx_point");
		GSound.playEffect("sfx_extand");
	}

	@Override
	public void loadView() {
		super.loadView();

		addActor(clone.findActor("ui"));
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		grView = findActor("grView");
		grBamboo = grView.findActor("grBamboo");
		player = grView.findActor("player");
		// A 1280 by 1280 invisible actor catches presses. The frame action below keeps it in view.
		touch = GActor.get(new Actor()).size(1280,1280).parent(grView).pos(0,0).addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A press the listener refuses (a second finger while one is held) gets no touchUp,
				// so it must start no growth.
				if (!super.touchDown(event, x, y, pointer, button))
					return false;
				start();
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				end();
			}
		}).get();
		grView.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// Each frame grView is shifted to keep the player near the centre, 200 units off
				// to the side, and the touch actor is moved back by the same amount so it stays
				// over the screen.
				grView.setPosition( - player.getX(Align.center) - 200, - player.getY(Align.center),Align.center);
				touch.setPosition( - grView.getX() ,  - grView.getY(),Align.center);
				return false;
			}
		});
		grItem = grView.findActor("grItem");

		stick = new Stick();

		((Group)grView.findActor("grStick")).addActor(stick);
		stick.loadParts(clone.findActor("stick"));

		lbScore = findActor("lbScore");
		//skin
		Group grScroll = GActor.group().get();
		// The bound is inclusive, giving SKIN_COUNT+1 skins.
		for (int i=0;i<=StickHero.SKIN_COUNT;i++) {

			Group group = GActor.group().parent(grScroll).get();
			GActor.img("skin_" + i).parent(group).get();
		}
		new UIUtils.ScrollControl().setScroll(this,grScroll , new UIUtils.ISetScroll() {
			public void onSetId(int id) {
				setCharacter(id);
			}
			public void onSetCloneItem(Group item) {
			}
		}, UserData.get().unlockSet.stickHero);
		bg = UIUtils.scrollBackground(findActor("bg"));

		loadLevel();
		// The score supplier reads the live field, so milestones 10, 20 and 30 are checked against
		// the current score.
		challenable = new ScoreChallenge(this)
				.setScore(()->score)
				.cbRevive(this::revive)
				.cbReplay(this::loadLevel)
				.setMileStone(10,20,30);

	}

	void newBamboo(){
		Actor lastBamboo = grBamboo.getChildren().peek();
		// Each new bamboo is placed 300 to 400 units along x and up to 200 units up or down in y,
		// starting from the position of the previous one.
		GActor.img("baboo").parent(grBamboo).pos(lastBamboo).moveBy(MathUtils.random(300,400), MathUtils.random(-200,200));
		createItem();
	}

	void setScore(int score){
		this.score = score;
		lbScore.setText(this.score + "");
	}

	void start(){
		stick.addAction(stickAction = new Action(){
			@Override
			public boolean act(float delta) {
				// The stick grows 300 units per second. A 0.5 s press takes it from 40 to 190.
				stick.setLength(stick.length + 300 * delta);
				return false;
			}
		});
	}

	static class Stick extends GGroup{

		public TextureRegion bottomRegion;
		public TextureRegion bodyRegion;
		public TextureRegion tipRegion;
		Vector2 bodyOffset = new Vector2();
		Vector2 tipOffset = new Vector2() ;
		Group drawGroup;
		Actor hitArea;

		public Stick(){
			addActor(drawGroup = new GGroup(){
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The bottom image is drawn first, then the tiled body stretched to length,
					// then the tip on top of the body.
					float x = getX();
					float y = getY();
					batch.draw(bottomRegion,x,y);
					bodyDrawable.draw(batch,
							x + bodyOffset.x,
							y + bodyOffset.y,bodyDrawable.getRegion().getRegionWidth(),length);
					batch.draw(tipRegion,x + tipOffset.x,y + bodyOffset.y + tipOffset.y + length);
				}
			});
			// An invisible image used only as the stick's collision rectangle.
			hitArea = GActor.img(GUI.getDefaultRegion()).parent(this).opacity(0).get();

		}

		TiledDrawable bodyDrawable;
		TextureRegion regionOf(Actor actor){
			// The cast requires the part to be an Image showing a TextureRegionDrawable; any other
			// actor throws.
			return ((TextureRegionDrawable)((Image)actor).getDrawable()).getRegion();
		}
		Stick loadParts(Group g){
			// The template's first three children are read in order as bottom, body and tip.
			Actor bottom = g.getChild(0);
			Actor body = g.getChild(1);
			Actor tip = g.getChild(2);
			bottomRegion = regionOf(bottom);
			bodyRegion = regionOf(body);
			tipRegion = regionOf(tip);
			bodyOffset.set(body.getX() - bottom.getX(),body.getY() - bottom.getY());
			// The tip's y offset is the gap between the body's top and the tip's bottom in the
			// template, so the tip stays above a body of any length.
			tipOffset.set(tip.getX() - bottom.getX(), tip.getY(Align.bottom) - body.getY(Align.top));
			bodyDrawable = new TiledDrawable(bodyRegion);
			return this;
		}
		float length;
		Stick setLength(float length){
			this.length = length;
			// The hit box is 10 wide and 50 longer than the drawn stick. At length 40 it is 10 by
			// 90.
			hitArea.setSize(10,length + 50);
			hitArea.setPosition(10,0,Align.bottomLeft);
			return this;
		}
	}

}
