/*
 * Endless driving game. loadView adds three per-frame actions to grView: one scrolls the view down
 * at a speed that rises with elapsed time, turns the scrolled distance into score and adds road
 * tiles; one spawns enemy cars at random intervals; one tests the player against each car and
 * calls lose on overlap. The nested PlayerCar steers toward the touch point each frame and sets
 * the shared slow flag, which scales the scroll and car speeds by slowFactor. A ScoreChallenge
 * reads score, revives through revive and replays through loadLevel, and the end flag stops both
 * collision checks and steering.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.StringUtil;

import com.badlogic.gdx.Gdx;

import extend.eventsystem.EventDispatcher;

public class Road extends LoadableUI {
    GGroup ui;
    GGroup grView;
    PlayerCar player;
    Group grRoad;
    Group grCar;
    Group prefab;
    Group cars;

    Label lbScore;

    IChallenable challenable;
    /**
     * Scrolled distance in stage units; getMeter divides it by 1000 for display.
     */
    int score;
    float time = 0;
    boolean slow;
    float slowFactor=0.5F;
    float speed;
    /**
     * Starts true, so collisions and steering stay off until loadLevel clears it.
     */
    boolean end = true;

    private void checkRandomRoad() {
        if(shouldRandomRoad())
            randomRoad();
    }

    private void lose() {
        end = true;
        ChallengeUtils.onEnd(challenable);
        ui.setPause(true);
        GSound.playEffect("sfx_explosionEnemy");
        EventDispatcher.dispatch(EventType.END_GAME);
    }

    /**
     * Cars spawn at a random x in [-150,150] and y 800, fall at 1000 + time*10 units per second
     * (times slowFactor while slow), and are removed once below y -1000.
     */
    private void randomCar() {
        Actor car = ActorParser.cloneActor(cars.getChildren().random());
        GActor.get(car).visible(true)
                .parent(grCar)
                .sclY(1)
                .pos(MathUtils.random(-150, 150), 800)
                .action(
                        Actions.sequence(
                                new Action(){
                                    @Override
                                    public boolean act(float delta) {
                                        // After 20 seconds a car falls at 1200 units per second,
                                        // or 600 while slow.
                                        car.moveBy(0, -delta*(1000+getSpeedByTime())*(slow?slowFactor:1));
                                        return car.getY()<-1000;
                                    }
                                },
                                Actions.run(() -> GSound.playEffect("sfx_enemyMove")),
                                Actions.removeActor()
                        )
                );
    }

    /**
     * The newest tile is always sent to the back, so child 0 is the newest and the last child the
     * oldest. From the second tile on, each new tile sits 1280 above the previous newest, and the
     * oldest tiles are trimmed to keep at most 3.
     */
    private void randomRoad() {
        Group  road = ActorParser.cloneActor(prefab.getChildren().random());
        GActor.get(road).parent(grRoad).visible(true);
        if(grRoad.getChildren().size>=2)
            road.setY(grRoad.getChildren().first().getY()+1280);
        road.toBack();
        while (grRoad.getChildren().size>3){
            grRoad.getChildren().peek().remove();
        }
    }

    /**
     * The player is frozen for one second, and the collision action skips its checks while frozen.
     */
    private void revive() {
        end = false;
        ui.setPause(false);
        player.frozen = true;
        addAction(Actions.delay(1, Actions.run(() -> player.frozen = false)));
    }

    /**
     * A score of 50000 gives 50 m, so the milestones 50000, 100000 and 200000 are 50, 100 and 200
     * m.
     */
    int getMeter(){
        return (int) (score *0.001f);
    }

    float getSpeedByTime() {
        return time* 10;
    }

    void loadLevel() {
        onTrackStartLevel();
        setScore(0);
        grRoad.clearChildren();
        // The score is taken from the absolute grView y, so resetting y to 0 restarts the
        // distance.
        grView.setY(0);
        ui.setPause(false);
        grCar.clearChildren();
        speed = 600;
        end = false;
        time = 0;
        player.reset();
        player.setX(0);
        GSound.playEffect("sfx_startCar");
    }

    @Override
    public void loadView() {
        UIUtils.setStretchStage();
        super.loadView();
        addActor(ui = clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(this.findActor("btn_tut"), this);
        lbScore = ui.findActor("lbScore");
        cars = clone.findActor("cars");
        prefab = clone.findActor("prefab");
        (grView = this.findActor("grView")).addAction(new Action(){
            @Override
            public boolean act(float delta) {
                grView.moveBy(0, -delta * (speed+getSpeedByTime()) *(slow?slowFactor:1));
                setScore((int) Math.abs(grView.getY()));
                checkRandomRoad();
                time+=delta;
                return false;
            }
        });
        // The timer starts at 0, so the first car spawns on the first frame; later spawns come
        // every 0.6 to 1.5 seconds.
        this.grView.addAction(new Action(){
            float carSpawnTimer = 0;
            @Override
            public boolean act(float delta) {
                carSpawnTimer-=delta;
                if (carSpawnTimer < 0) {
                    randomCar();
                    carSpawnTimer=  MathUtils.random(.6f, 1.5f);
                }
                return false;
            }
        });
        // Road tiles live in grView and scroll with it, while cars live in ui and move only
        // through their own action. The actions above first run on a later frame, after these
        // groups exist.
        grRoad = GActor.group().parent(grView).get();
        grCar = GActor.group().parent(ui).get();
        grView.addAction(new Action(){
            // The player box is 50x50 and centred on the player's x and y, while each car box uses
            // the car's full bounds from its corner.
            Rectangle playerBox = new Rectangle(0, 0, 50, 50);
            Rectangle carBox = new Rectangle(0, 0, 50, 50);
            @Override
            public boolean act(float delta) {
                if(end) return false;
                if(player.frozen) return false;
                playerBox.setCenter(player.getX(), Road.this.player.getY());
                for (Actor car : grCar.getChildren()) {
                    carBox.set(car.getX(), car.getY(), car.getWidth(), car.getHeight());
                    if(playerBox.overlaps(carBox)){
                        lose();
                        // One hit is enough, so the rest of the cars are not checked.
                        break;
                    }
                }
                return false;
            }
        });
        GActor.get(player = new PlayerCar()).parent(ui).pos(0, -200).get();
        loadLevel();
        challenable = new ScoreChallenge(this) {
            @Override
            public String getText() {
                // Shows current and target score in the K number format.
                return StringUtil.formatNumberK(this.current()) +"/"+StringUtil.formatNumberK(this.target());
            }
        }.setScore(() -> score)
                .cbRevive(() -> revive())
                .cbReplay(this::loadLevel)
                .setMileStone(50000, 100000, 200000);
    }

    void setScore(int score) {
        this.score = score;
        this.lbScore.setText("DISTANCE: "+getMeter() +" m");
    }

    /**
     * Returns true while there are fewer than 3 tiles, or once the oldest tile has scrolled more
     * than 1280 below the origin. For example, an oldest tile at y 0 with grView at -1300 gives
     * -1300, which triggers a new tile.
     */
    boolean shouldRandomRoad() {
        if(grRoad.getChildren().size<3){
            return true;
        }
        Actor lastRoad = grRoad.getChildren().peek();
        return grView.getY() + lastRoad.getY() < -1280f;
    }

    class PlayerCar extends game.core.scene2d.GGroup{
        Vector2 touchTarget = new Vector2();
        boolean frozen = false;
        Action rotateTurn;

        PlayerCar(){
            GActor.img("capy car")
                    .parent(this)
                    .sclSize(0.8f).pos(0,0)
                    .origin(Align.center).get();
        }

        /**
         * slow is cleared every frame, so it lasts only while the touch stays behind the car.
         */
        private void steerToTouch() {
            if(end) return;
            slow = false;
            if (Gdx.input.isTouched(0)) {
                int screenX = Gdx.input.getX();
                int screenY = Gdx.input.getY();
                getStage().screenToStageCoordinates(touchTarget.set(screenX, screenY));
                float targetX = touchTarget.x;
                // Screen y is converted to stage y, so "behind" means a stage y below the car.
                if(touchTarget.y < getY()){//touching behind the car slows it down
                    enableSlow();
                }
                float diff = targetX - getX();
                // Clamped to [-150,150], the same range that enemy cars spawn in.
                float x = MathUtils.clamp(getX() + diff, -150, 150);
                diff = x - getX();
                float absDiff = Math.abs(diff);
                if (absDiff > 0) {
                    int direction = (diff > 0) ? 1 : 0;
                    // Moving 100 units takes 0.2 s at full speed, since only the normal case is
                    // multiplied by slowFactor to 0.1 s.
                    float duration = absDiff / 500f *(slow?1:slowFactor);
                    GActor.get(this).clearAction().action(Actions.moveTo(x, getY(), duration));
                    // Moving right tilts the car negatively, and the tilt grows from 10 to 40
                    // degrees as the distance goes from 0 to 30 or more. For example, a distance
                    // of 15 gives lerp(10,40,0.5) = 25.
                    float rotation = (direction == 0 ? 1 : -1) *
                            MathUtils.lerp(10, 40, MathUtils.clamp(absDiff / 30f, 0, 1));
                    // The previous tilt action is removed so only one rotation runs at a time.
                    if(rotateTurn != null)
                        PlayerCar.this.removeAction(rotateTurn);
                    GActor.get(this).action(rotateTurn = Actions.rotateTo(rotation, 0.1f));
                }else {
                    reset();
                }
            }else {
                reset();
            }
        }

        private void enableSlow() {
            slow = true;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            steerToTouch();
        }

        /**
         * Clearing all actions also stops any sideways move before the car levels out over 0.2 s.
         */
        void reset() {
            GActor.get(this).clearAction().action(rotateTurn = Actions.rotateTo(0, 0.2f));
        }
    }
}
