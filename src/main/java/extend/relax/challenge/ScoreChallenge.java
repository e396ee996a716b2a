/*
 * Rates a score against rising milestones, each tied to a star count, and treats the last
 * milestone as the target. The score comes from the cbGetScore callback. init() places each star
 * marker along the bar at its milestone's fraction of the target and labels it. Setters return
 * this for chaining and should run before init, which reads mileStones and stars.
 */
package extend.relax.challenge;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import extend.relax.ui.other.LoadableUI;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;

public class ScoreChallenge implements IChallenable{
	public interface IScore{
		public int getScore();
	}
	
	LoadableUI game;
	Runnable cbReplay = () -> {}, cbRevive = () -> {};
	IScore cbGetScore = () -> 0;
	/**
	 * Defaults give 1, 2 and 3 stars at scores 5, 10 and 15; both arrays are indexed by star
	 * marker in init, so they need at least as many entries as markers.
	 */
	int[] mileStones = new int[] {5, 10, 15};
	int[] stars = new int[] {1, 2, 3};
	
	boolean canRevive = true;
	
	Group grChallenge;
	
	public ScoreChallenge(LoadableUI game_) {
		this.game = game_;
		ChallengeUtils.challenge(game_, this);
	}
	
	public ScoreChallenge canRevive(boolean canRevive_) {
		this.canRevive = canRevive_;
		return this;
	}
	
	public ScoreChallenge cbReplay(Runnable cb_) {
		this.cbReplay = cb_;
		return this;
	}
	
	public ScoreChallenge cbRevive(Runnable cb_) {
		this.cbRevive = cb_;
		return this;
	}
	
	public ScoreChallenge setScore(IScore cb_) {
		this.cbGetScore = cb_;
		return this;
	}
	
	public ScoreChallenge setMileStone(int... milestones) {
		this.mileStones = milestones;
		return this;
	}
	
	public ScoreChallenge setStars(int... stars) {
		this.stars = stars;
		return this;
	}
	
	/**
	 * Reads grChallenge, so it works only after init; it leaves just the last marker visible.
	 */
	public ScoreChallenge setOneTarget() {
		Group stars = grChallenge.findActor("lbStars");
		int only = stars.getChildren().size-1;
		
		for(int i = 0; i < stars.getChildren().size; i++) {
			stars.getChildren().get(i).setVisible(i == only);
		}
		return this;
	}
	
	@Override
	public void init() {
		grChallenge = game.findActor("challenge");
		
		Group stars = grChallenge.findActor("lbStars");
		
		Actor bar = grChallenge.findActor("bar");
		
		float minX = bar.getX();
		float barW = bar.getWidth();
		
		for(int i = 0; i < stars.getChildren().size; i++) {
			float p = percent(mileStones[i]);
			
			Group grStar = (Group) stars.getChild(i);
			// Centres the marker at its milestone, e.g. milestone 10 of target 15 on a bar at x 0
			// with width 300 puts it at 200.
			grStar.setX(minX + barW * p, Align.center);
			
			GActor.get(grStar.getChild(1)).setText("x" + this.stars[i]);
		}
	}
	
	public float percent(int score) {
		// Clamped to 0..1, so scores past the target fill the bar and negative scores leave it
		// empty.
		return MathUtils.clamp(score * 1f / target(), 0, 1f);
	}
	
	@Override
	public boolean canRevive() {
		return canRevive;
	}
	
	@Override
	public LoadableUI getGame() {
		return game;
	}

	@Override
	public String getText() {
		return current() + "/" + target();
	}
	
	@Override
	public String getResultText() {
		return getText();
	}

	@Override
	public int target() {
		return mileStones[mileStones.length-1];
	}

	@Override
	public int current() {
		return cbGetScore.getScore();
	}
	
	@Override
	public float percent() {
		return percent(current());
	}
	
	/**
	 * Beyond the last milestone it gives one star more than the top entry; otherwise it scans from
	 * the highest milestone down. With the defaults: 16 gives 4, 15 gives 3, 7 gives 1 and 4 gives
	 * 0.
	 */
	@Override
	public int getStar() {
		int current = current();
		
		if(current > mileStones[mileStones.length-1])
			return stars[stars.length-1] + 1;
		
		for(int i = mileStones.length-1; i >= 0; i--) {
			if(current >= mileStones[i])
				return stars[i];
		}
		
		return 0;
	}
	
	@Override
	public void onReplay() {
		cbReplay.run();
	}

	@Override
	public void onRevive() {
		cbRevive.run();
	}
}
