/*
 * Fixed IChallenable for a finished challenge. It cannot be revived, reports zero progress and
 * target, and always gives COMPLETED as result text. getText, the star count (3 by default) and
 * the replay callback can be set through chained setters. setGameUI must be called before the win
 * or lose screens use this object, since getGame returns null until then.
 */
package extend.relax.challenge;

import extend.relax.ui.other.LoadableUI;
import extend.relax.utils.IChallenable;

public class CompletedChallenge implements IChallenable{
	Runnable cbReplay = () -> {};
	Runnable cbRevive = () -> {};
	LoadableUI gameUI;
	String text = "COMPLETED";
	int star = 3;

	@Override
	public boolean canRevive(){
		return false;
	}

	@Override
	public int current(){
		return 0;
	}

	@Override
	public LoadableUI getGame(){
		return gameUI;
	}

	@Override
	public String getResultText(){
		return "COMPLETED";
	}

	@Override
	public int getStar(){
		return star;
	}

	@Override
	public String getText(){
		return text;
	}

	@Override
	public void init(){}

	@Override
	public void onReplay(){
		cbReplay.run();
	}

	@Override
	public void onRevive(){
		cbRevive.run();
	}

	@Override
	public float percent(){
		return 0f;
	}

	public CompletedChallenge setGameUI(LoadableUI gameUI){
		this.gameUI = gameUI;
		return this;
	}

	public CompletedChallenge setReplay(Runnable r){
		cbReplay = r;
		return this;
	}

	public CompletedChallenge setStar(int star){
		this.star = star;
		return this;
	}

	public CompletedChallenge setText(String text){
		this.text = text;
		return this;
	}

	@Override
	public int target(){
		return 0;
	}
}
