/*
 * Runs a needle-dragging cutting game. Each level is cloned from a template group, and that
 * level's "paths" children become hit regions. Line turns a segment into a rotated rectangle,
 * PiecePath chains Lines through one piece's path points, and CandyPath links consecutive
 * PiecePaths and tracks the current piece. Each drag sends the needle position to
 * CandyPath.update, which calls cut or lose; cut flies the piece away and calls win once all
 * pieces are cut, and win ends the timed challenge. loadNeedle rebuilds this state, and lose calls
 * it to restart the same level.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.challenge.TimeChallenge;
import extend.relax.ui.other.GameConfig;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import editor.util.GUI;

import extend.eventsystem.EventDispatcher;

public class Candy extends LoadableUI {

	public static class Line {
		public Vector2 from;
		public Vector2 to;
		Polygon polygon;

		public Line(Vector2 from, Vector2 to) {
			this.from = from;
			this.to = to;

			// The box is 40 wide and as tall as the segment plus 40, so it covers the segment with
			// 20 units of slack at each end and side; for example, points 100 apart give a 40 by
			// 140 box.
			float size = 40;
			float height = from.dst(to) + size;
			Vector2 vector2 = new Vector2(from).sub(to);
			polygon = new Polygon(
					new float[] { 0, 0, size, 0, size, height, 0, height });
			// With the origin at the box centre, rotate turns the box about its middle, and
			// setPosition puts that middle on the segment midpoint.
			polygon.setOrigin(size / 2, height / 2);
			Vector2 center = new Vector2((from.x + to.x) / 2,
					(from.y + to.y) / 2);
			polygon.setPosition(center.x - size / 2, center.y - height / 2);
			// The box starts upright along the Y axis and is rotated by the angle between the
			// segment's from-minus-to direction and the Y axis.
			float angle = vector2.angleDeg(Vector2.Y);
			polygon.rotate(angle);
		}

		public boolean isPosInLine(Vector2 vector2) {
			return polygon.contains(vector2);
		}
	}

	public static class PiecePath {
		Actor piece;
		public Array<Line> lines = new Array<Line>();

		public PiecePath(Group path, Actor piece) {
			this.piece = piece;
			// Builds one Line for each pair of consecutive children, in child order, so a path
			// group with n points yields n-1 lines, and a group with a single point yields none.
			for (int i = 0; i < path.getChildren().size - 1; i++) {
				Actor a1 = path.getChild(i);
				Actor a2 = path.getChild(i + 1);
				Line line = new Line(GUI.actorStagePos(a1),
						GUI.actorStagePos(a2));
				lines.add(line);
			}
		}

		public boolean isPosInPath(Vector2 vector2) {
			for (Line line : lines) {
				if (line.isPosInLine(vector2)) {
					return true;
				}
			}
			return false;
		}
	}

	public class CandyPath {
		public Array<PiecePath> piecePaths = new Array<PiecePath>();
		int pieceId;

		public CandyPath(Group pieces, Group paths) {
			// Piece i is looked up by the name "0", "1", and so on, and is paired with path group
			// i by child index. From the second path on, an extra Line is inserted at the front,
			// bridging from the previous path's last point, so the needle can cross between paths
			// without leaving every region. No bridge links the last path back to the first.
			for (int i = 0; i < pieces.getChildren().size; i++) {
				Actor p = pieces.findActor(i + "");
				Group ps = (Group) paths.getChild(i);
				PiecePath piecePath = new PiecePath(ps, p);
				piecePaths.add(piecePath);
				if (i > 0) {
					PiecePath lastPath = piecePaths.get(i - 1);
					Line line = new Line(lastPath.lines.peek().to,
							piecePath.lines.first().from);
					piecePath.lines.insert(0, line);
				}
			}
			pieceId = 0;
		}

		public PiecePath getPieceHavePos(Vector2 vector2) {
			// Scans in piece order and returns the first path whose region contains the point, or
			// null when none does.
			for (PiecePath piecePath : piecePaths) {
				if (piecePath.isPosInPath(vector2)) {
					return piecePath;
				}
			}
			return null;
		}

		/**
		 * The needle must stay on the current piece's path. Reaching the next path cuts the
		 * current piece and advances, wrapping to 0 after the last piece. Being off both paths
		 * loses. Once the level is won, moves change nothing until a level loads.
		 */
		void update(Vector2 pos) {
			if (end)
				return;

			PiecePath cPath = piecePaths.get(pieceId);
			int nextPieceId = pieceId + 1;
			if (nextPieceId == piecePaths.size) {
				nextPieceId = 0;
			}
			PiecePath nextPath = piecePaths.get(nextPieceId);
			// The next path is tested before the current one, so a point inside both, such as on a
			// bridge line, counts as progress. With 3 pieces and pieceId 2, the next path is 0,
			// and reaching it cuts piece 2.
			if (nextPath.isPosInPath(pos)) {
				Candy.this.cut(cPath.piece);
				pieceId = nextPieceId;
			} else if (!cPath.isPosInPath(pos)) {
				Candy.this.lose();
			}
		}
	}

	CandyPath candyPath;
	Group grPieces;
	/**
	 * Because this is a set, a piece cut again after the index wraps is counted once, and checkWin
	 * compares distinct cut pieces with the piece count.
	 */
	ObjectSet<Actor> cuttedPieces;
	Group needle;
	Group levelData;
	Group grLevel;
	int levelId;
	boolean drawPath = false;
	/**
	 * Set by win and cleared by loadNeedle; while it is true, CandyPath.update ignores moves.
	 */
	boolean end;
	TimeChallenge challenge;

	/**
	 * The sprite batch must be ended before the shape renderer begins and restarted afterwards.
	 * Copying the batch's projection and transform matrices makes the filled polygons line up with
	 * what the stage draws. This runs only when drawPath is true.
	 */
	private void drawPaths(Batch batch) {
		batch.end();
		ShapeRenderer sr = GStage.shapeRenderer;
		sr.setAutoShapeType(true);
		sr.begin();
		sr.setProjectionMatrix(batch.getProjectionMatrix());
		sr.setTransformMatrix(batch.getTransformMatrix());
		sr.set(ShapeRenderer.ShapeType.Filled);
		for (PiecePath pp : candyPath.piecePaths) {
			for (Line line : pp.lines) {
				sr.polygon(line.polygon.getTransformedVertices());
			}
		}
		sr.end();
		batch.begin();
	}

	boolean checkWin() {
		return cuttedPieces.size == grPieces.getChildren().size;
	}

	void cut(Actor a) {
		cuttedPieces.add(a);
		// The reference point is the first child of the level group that holds the pieces group.
		// The piece moves 400 units along the direction from that point to the piece over one
		// second, then hides.
		Actor pathGroup = a.getParent().getParent().getChild(0);
		Vector2 needlePos = GUI.actorStagePos(pathGroup);
		Vector2 pos = GUI.actorStagePos(a);
		// sub changes pos in place. If both positions are equal, nor leaves a zero vector, so the
		// piece hides without moving.
		Vector2 vector2 = pos.sub(needlePos).nor().scl(400);
		GActor.get(a)
				.action(Actions.sequence(
						Actions.moveBy(vector2.x, vector2.y, 1),
						Actions.visible(false)));

		if (checkWin()) {
			win();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (candyPath != null && drawPath) {
			drawPaths(batch);
		}
	}

	void drawPos(Vector2 vector2) {
		// Each marker is a 10 by 10 red square in grLevel, so the drag trail stays until
		// loadNeedle clears grLevel.
		GActor.img(GUI.getDefaultRegion()).parent(grLevel)
				.color(Color.RED).pos(vector2).size(10, 10).get();
	}

	@Override
	public String getLevelId() {
		return levelId + "";
	}

	void loadLevel() {
		challenge.start();
		onTrackStartLevel();
		loadNeedle();
	}

	void loadNeedle() {
		// Wraps to the first template when levelId runs past the last one, so replay after the
		// final level starts over.
		if (levelId >= levelData.getChildren().size) {
			levelId = 0;
		}
		// Clearing grLevel removes the previous level clone, the trail markers and the guide label
		// before the new clone is added.
		grLevel.clearChildren();
		cuttedPieces.clear();
		end = false;
		Group g = ActorParser.cloneActor(levelData.getChild(levelId));
		grLevel.addActor(g);
		g.setVisible(true);
		Group paths = grLevel.findActor("paths");
		Group grP = (Group) paths.getChild(0);
		// The needle starts on the first point of the first path.
		Actor live = grP.getChild(0);
		GActor.get(needle).pos(GUI.actorStagePos(live));
		needle.toFront();
		Actor touch = needle.findActor("touch");

		// The Lines capture point positions now, before paths is moved under grLevel and hidden,
		// so later hit tests use these stored positions.
		candyPath = new CandyPath(g.findActor("pieces"), paths);
		grLevel.addActor(paths);
		grPieces = g.findActor("pieces");
		paths.setVisible(false);
		for (Actor child : grPieces.getChildren()) {
			child.setColor(Color.WHITE);
		}
		
		Actor guide = UIUtils.getTextGuide("DRAG THE NEEDLE TO CUT");
		GActor.get(guide)
				.parent(grLevel)
				.color(Color.WHITE)
				.pos(0, 200)
				.get();
		UIUtils.actionGuide(guide);
		// The touch actor lives in the needle, which persists across reloads, so old listeners are
		// cleared to keep drags from being handled several times.
		GActor.get(touch).clearListener()
				.addListener(new ClickListener() {
					float grabOffsetX, grabOffsetY;
					Vector2 lastDrawnPos = new Vector2();
					Vector2 currentPos = new Vector2();
					private Vector2 targetPos = new Vector2();
					@Override
				      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						guide.remove();
				        // Calculate offset when touch down
				        grabOffsetX = event.getStageX() - needle.getX();
				        grabOffsetY = event.getStageY() - needle.getY();
				        lastDrawnPos.set(needle.getX(),needle.getY());
				        drawPos(lastDrawnPos);
				        return super.touchDown(event, x, y, pointer, button);
				    }
					@Override
					public void touchDragged(InputEvent event, float x, float y,
							int pointer) {
						super.touchDragged(event, x, y, pointer);
						targetPos.set(event.getStageX() - grabOffsetX, event.getStageY() - grabOffsetY);
		                currentPos.set(targetPos);
		                
		                // A marker is dropped only after the needle has moved more than 20 units
		                // since the last one, which limits how many marker actors are created.
		                if( currentPos.dst(lastDrawnPos) > 20 ){
		                	lastDrawnPos.set(currentPos);
		                	drawPos(lastDrawnPos);
		                }
						needle.setPosition(targetPos.x, targetPos.y);
						
						// The hit test uses the needle's position, offset by the grab point, not
						// the raw finger position.
						candyPath.update(targetPos);
					}
				});
	}

	@Override
	public void loadView() {
		UIUtils.setOrientation(false);
		addActor(clone.findActor("ui"));
		
		addActor(needle = clone.findActor("grNeedle"));
		
		levelData = clone.findActor("levels");
		
		// grLevel takes no touches, so the level art never intercepts drags meant for the needle's
		// touch actor.
		grLevel = GActor.group().parent(this).touchable(Touchable.disabled).get();
		
		UIUtils.btMenu(findActor("icon_setting"));
		UIUtils.btGuide(findActor("btn_tut"), this);
		
		// Choosing an item in the level picker sets levelId and loads it; the preview clones get
		// their paths removed and their pieces whitened.
		UIUtils.setScroll(this, levelData,new UIUtils.ISetScroll() {
			
			@Override
			public void onSetId(int id) {
				levelId = id;
				loadLevel();
			}
			
			@Override
			public void onSetCloneItem(Group group) {
				group.findActor("paths").remove();
				for (Actor cut : ((Group)group.findActor("pieces")).getChildren()) {
					cut.setColor(Color.WHITE);
				}
				
			}
		}, -20);
		
		cuttedPieces = new ObjectSet<Actor>();
		levelId = 0;
		// Replay advances to the next level, and loadNeedle wraps the index when it runs past the
		// last template.
		challenge = (TimeChallenge) new TimeChallenge(this).setMileStone(10, 15, 20).canRevive(false).cbReplay(() -> {
			levelId++;
			loadLevel();
		});
		loadLevel();
	}

	void lose() {
		// Dropping touch focus ends the drag, so the listener stops moving the needle before
		// loadNeedle restarts the same level.
		GStage.get().getStage().unfocusAll();
		loadNeedle();
		GSound.playEffect("candy_fail");
	}

	void win() {
		// Set before the popup delay, so moves made while waiting cannot cut or lose.
		end = true;
		delay(GameConfig.DELAY_POPUP, () -> {
			challenge.end();
			EventDispatcher.dispatch(EventType.END_GAME);
		});
		GSound.playEffect("candy_success");
	}

}
