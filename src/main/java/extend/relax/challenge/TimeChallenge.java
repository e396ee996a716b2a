/*
 * Countdown form of the score challenge: the score is the rounded number of seconds left, the
 * target minus the elapsed time. start() runs a timer on the bar for target() seconds that records
 * elapsed time; when it runs out it sets lose and ends the challenge. end() ends early and stops
 * the timer.
 */
package extend.relax.challenge;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import extend.relax.ui.other.LoadableUI;
import extend.relax.utils.ChallengeUtils;

public class TimeChallenge extends ScoreChallenge{
	float passTime = 0;
	boolean lose;
	Actor bar;
	
	public TimeChallenge(LoadableUI game) {
		super(game);
		
		this.cbGetScore = () -> MathUtils.round(target() - passTime);
	}

	public void clearTimeAction() {
		bar.clearActions();
	}
	
	public void end() {
		ChallengeUtils.onEnd(this);
		
		clearTimeAction();
	}
	
	@Override
	public String getResultText() {
		return MathUtils.round(passTime) + "s";
	}
	
	@Override
	public int getStar() {
		if(lose)
			return 0;
		
		int current = current();
		
		// Starts at the second-highest milestone. With the defaults, 12 seconds left gives 3, 7
		// gives 2 and 3 gives 1; a timeout gives 0.
		for(int i = mileStones.length-2; i >= 0; i--) {
			if(current >= mileStones[i])
				return stars[i] + 1;
		}
		
		return 1;
	}
	
	public TimeChallenge start() {
		lose = false;
		
		bar = game.findActor("bar");
		
		// Removes any earlier timer first, so a restart never runs two countdowns on the bar.
		clearTimeAction();
		
		TemporalAction timer = new TemporalAction(target()) {
			@Override
			protected void update(float percent) {
				passTime = getTime();
			}
		};
		
		bar.addAction(sequence(timer, run(() -> {
			lose = true;
			
			ChallengeUtils.onEnd(this);
		})));
		
		return this;
	}
}
