/*
 * Runs an endless two-character Box2D game in which a pair joined by a chain of small rope bodies
 * travels right across procedurally placed ground segments. loadView builds the UI and calls
 * loadLevel, which rebuilds the world through addWorld: the scene is cloned from a prefab, the
 * second character is cloned from the first, createRope links them, and checkPlayerOnGround
 * installs contact listeners. Per-frame actions on the scene root move the camera to the pair's
 * midpoint, record the camera x as the score, keep ground segments queued and end the run once
 * both characters are below y = -5. The grounded flags, the joint list and lastGround are shared
 * with the touch listener and with the challenge's revive and replay callbacks.
 */
package extend.relax.ui.v2.friendrope;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.relax.challenge.ScoreChallenge;
import extend.relax.ui.other.LoadableUI;
import extend.relax.ui.other.UIUtils;
import extend.relax.utils.ChallengeUtils;
import extend.relax.utils.IChallenable;
import extend.save.UserData;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;
import extend.world.util.WorldDebug;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.physics.box2d.FixtureDef;

import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;

public class FriendRope extends LoadableUI {
    /**
     * Skin pairs indexed by skinId. Row i gives the drawable suffixes for the two characters, so
     * row 0 yields "skin_1" and "skin_2". skinId must stay in 0..3 or setSkin throws.
     */
    int[][] couples = {
            {1, 2},
            {3, 4},
            {5, 6},
            {7, 8},
    };
    IChallenable challenable;
    float score;
    Group worldPrefab, groundPrefab;
    Group grGround;
    World world;
    BodyComponent body1, body2;
    /**
     * Drawing order for RopeActor. After createRope it runs from the body1 link, through the nine
     * chain links, to the body2 link.
     */
    Array<Joint> joints;
    /**
     * Set only by a landing contact in checkOnGround; revive places the pair above this body, so
     * it needs a landing to have happened first.
     */
    Body lastGround;
    Label lbScore;
    Camera camera;

    /**
     * Guards lose so the die sound and the challenge end fire once per run; revive and loadLevel
     * clear it.
     */
    boolean end;
    Scene worldScene;
    int skinId;

    private void addGround() {
        // MathUtils.random(int, int) is inclusive, so later segments are child 1 or 2 of the
        // prefab, while the very first segment is always child 2.
        Actor groundTmp = groundPrefab.getChildren().get(MathUtils.random(1, 2));
        final Actor ground = ActorParser.cloneActor(grGround.getChildren().size == 0 ? groundPrefab.getChild(2) : groundTmp);
        grGround.addActor(ground);
        // Instantiate into the world
        Scene.instantiate(ground);
        WorldController.get().setWorldActors(ground);
        final BodyComponent groundBody = GameObjectUtils.getGameObjectFromActor(ground).getComponent(BodyComponent.class);
        // The new actor is already in grGround, so with two or more children the one at size - 2
        // is the previous segment. Example: previous at x = 10 with width 4 has its right edge at
        // 12; a new width-6 segment goes to 12 + 3 + 3 = 18, leaving a gap of 3.
        if (grGround.getChildren().size >= 2) {
            BodyComponent last = GameObjectUtils.getGameObjectFromActor(grGround.getChildren().get(grGround.getChildren().size - 2)).getComponent(BodyComponent.class);
            groundBody.pos(getRightX(last) + 3 + getBodyWidth(groundBody) / 2, -4);
        } else {
            groundBody.pos(body1.body.getPosition().x, -4);
        }
        groundBody.body.setAwake(true);

        // Cleaning
        ground.addAction(Actions.delay(1, new Action() {
            @Override
            public boolean act(float delta) {
                if (ground.getX() < camera.position.x) {
                    if (camera.position.x - ground.getX() > WorldConfig.WIDTH * 2)
                        WorldController.get().destroy(groundBody.gameObject, true);
                }
                return false;
            }
        }));
        // Segments named "obs" become moving obstacles, either horizontal or vertical at random.
        if (ground.getName().equals("obs")) {
            setObs(groundBody);
        }
    }

    private void addWorld() {
        if (worldScene != null) {
            worldScene.root.remove();
        }
        // The previous scene is removed and the world cleared before the prefab is added again, so
        // replay starts from an empty world.
        overlay.remove();
        world = WorldController.get().world;
        // Destroy all
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));

        // Add world
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(worldPrefab));

        // Find actors
        final Actor bg = worldScene.root.findActor("bg");
        final Actor floor = worldScene.root.findActor("floor");
        final Actor waterIn = worldScene.root.findActor("water_in");
        final Actor waterOut = worldScene.root.findActor("water_out");
        grGround = worldScene.root.findActor("grGround");

        // Get camera
        camera = WorldController.get().worldStage.getCamera();
        final BodyComponent floorBody = GameObjectUtils.getGameObjectFromActor(floor).getComponent(BodyComponent.class);
        // Runs every frame for the life of the scene. The score is taken from the camera x before
        // the camera moves, so it trails the midpoint by one frame. The floor body, background and
        // water follow the camera so they always stay under the view.
        worldScene.root.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                setScore(camera.position.x);
                Vector2 center = getCenter();
                Vector3 cam = camera.position;
                cam.x = (center.x);
                bg.setPosition(cam.x, cam.y, Align.center);
                waterIn.setX(camera.position.x, Align.center);
                waterOut.setX(camera.position.x, Align.center);
                floorBody.posX(camera.position.x);
                createGrounds();
                return false;
            }
        });
        // add player
        Actor src = worldScene.root.findActor("p1");
        // The second character is a clone of "p1", placed in the same parent and started 0.5 units
        // to its right.
        Actor dst = GActor.get(ActorParser.cloneActor(src)).parent(src.getParent()).name("p2").get();
        Scene.instantiate(dst);
        body1 = GameObjectUtils.getGameObjectFromActor(src).getComponent(BodyComponent.class);
        body2 = GameObjectUtils.getGameObjectFromActor(dst).getComponent(BodyComponent.class);

        body2.posX(body1.body.getPosition().x + 0.5f);
        // createRope needs body1, body2 and worldScene to be set, and checkPlayerOnGround needs
        // worldScene, hence this order.
        createRope();
        checkPlayerOnGround();
    }

    private void checkPlayerOnGround() {
        checkOnGround(body1, () -> p1OnGround = true, () -> p1OnGround = false);
        checkOnGround(body2, () -> p2OnGround = true, () -> p2OnGround = false);
        // While a character is grounded, a new rotate action is queued on it every frame, keeping
        // it upright. The run is lost only when both characters are below -5, not just one.
        worldScene.root.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (p1OnGround)
                    rotateAction(body1, 0);
                if (p2OnGround)
                    rotateAction(body2, 0);
                if (body1.body.getPosition().y < -5 && body2.body.getPosition().y < -5) {
                    lose();
                }
                return false;
            }
        });
    }

    boolean p1OnGround, p2OnGround;

    private void createGrounds() {
        // Adds segments until there are ten, so new ones are placed only when the group holds
        // fewer than ten children.
        while (grGround.getChildren().size < 10) {
            addGround();
        }
    }

    private BodyComponent getBehindCharacter() {
        // The strict comparison means a tie in x returns body2.
        return body1.body.getPosition().x < body2.body.getPosition().x ? body1 : body2;
    }

    /**
     * With both characters grounded, the one further left jumps. With only one grounded, that one
     * jumps. With neither grounded, it returns null, and the touch listener then does nothing.
     */
    final BodyComponent getCanJumpCharacter() {
        if (p1OnGround && p2OnGround) {
            return getBehindCharacter();
        }
        if (p1OnGround) {
            return body1;
        }
        if (p2OnGround) {
            return body2;
        }
        return null;
    }


    private void loadLevel() {
        onTrackStartLevel();

        addWorld();
        end = false;
        setSkin(skinId);
        setScore(0);
    }

    private void lose() {
        if (end) return;

        GSound.playEffect("sfx_die");

        end = true;
        ChallengeUtils.onEnd(challenable);
    }

    final void move(BodyComponent body, Vector2 velocity) {
        if (body == null) return;
        // The vector is applied as a force at the centre, not as a velocity, and wakes the body. A
        // null body is ignored.
        body.body.applyForceToCenter(velocity, true);
    }

    private void revive() {
        // Places body1 two units above the centre of the last landing body, with body2 0.5 units
        // to its right, both with zero angle.
        final BodyComponent ground = WorldCreator.getObj(lastGround);
        final Vector2 pos = ground.body.getPosition();
        pos.y += 2;
        body1.setTransform(pos.x, pos.y, 0);
        body2.setTransform(pos.x + 0.5f, pos.y, 0);
        // Back to game
        end = false;
    }

    private void setObs(BodyComponent body) {
        if (MathUtils.randomBoolean()) {
            setObsHor(body);
        } else {
            setVer(body);
        }
    }

    private void setObsHor(final BodyComponent body) {
        // Moves at 2 units/s and reverses on any frame where the body is more than 2 units from
        // its starting x, so it swings about that x.
        final Vector2 vel = new Vector2(2, 0);
        body.body.setLinearVelocity(vel);
        final float from = body.body.getPosition().x;

        body.actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Math.abs(body.body.getPosition().x - from) > 2) {
                    vel.x *= -1;
                    body.body.setLinearVelocity(vel);
                }
                return false;
            }
        });
    }

    private void setSkin(int i) {
        skinId = i;
        int[] pair = couples[skinId];

        GActor.get(body1.actor).drawableResize("skin_" + pair[0]).sclSize(0.0125f);
        GActor.get(body2.actor).drawableResize("skin_" + pair[1]).sclSize(0.0125f);
    }

    private void setVer(final BodyComponent body) {
        final Vector2 vel = new Vector2(0, 3);
        body.body.setLinearVelocity(vel);

        body.actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // The velocity sign is checked together with the bound, so each crossing flips the
                // direction once: downward motion turns up below y = -4, and upward motion turns
                // down above y = 2.
                if (body.body.getPosition().y < -4 && vel.y < 0 || body.body.getPosition().y > 2 && vel.y > 0) {
                    vel.y *= -1;
                    body.body.setLinearVelocity(vel);
                }
                return false;
            }
        });
    }

    /**
     * Replaces the body's contact listener with one that tracks landing contacts. onEnter runs on
     * each landing, and onExit runs only when the tracked list empties.
     */
    void checkOnGround(final BodyComponent body, final Runnable onEnter, final Runnable onExit) {
        body.contactListener = new MyContactListener() {
            // One entry for each landing contact still touching.
            final Array<Body> grounds = new Array<>();

            @Override
            public void beginContact(Body ground, Contact contact) {
                // A contact counts as landing only when the player is at or above the other body's
                // getPosition().y and not below the fall line. The flag is cleared once the last
                // landing contact ends; the end of any other contact leaves it.
                if (body.body.getPosition().y >= ground.getPosition().y && !isBodyFall(body.body)) {
                    // On ground
                    grounds.add(ground);
                    onEnter.run();
                    lastGround = ground;
                }
            }

            @Override
            public void endContact(Body ground, Contact contact) {
                // removeValue uses identity and removes one entry, so a body that landed twice
                // must end contact twice before onExit runs.
                if (grounds.removeValue(ground, true) && grounds.isEmpty())
                    onExit.run();
            }
        };
    }

    void createCharacter(Body src, float length, Body dst) {
        // Joins the two body centres with a distance joint and records it in joints.
        createJoint(src, dst, new Vector2(0f, 0f), new Vector2(0f, 0f), length);
    }

    JointDef createDistanceJoint(Body src, Body dst, Vector2 anchorSrc, Vector2 anchorDst, float length) {
        DistanceJointDef def = new DistanceJointDef();
        def.bodyA = src;
        def.bodyB = dst;
        def.localAnchorA.set(anchorSrc);
        def.localAnchorB.set(anchorDst);
        def.length = length;
        // Joined bodies still collide with each other.
        def.collideConnected = true;
        return def;
    }

    void createJoint(Body src, Body dst, Vector2 anchorSrc, Vector2 anchorDst, float length) {
        JointDef def = createDistanceJoint(src, dst, anchorSrc, anchorDst, length);
        Joint joint = world.createJoint(def);
        joints.add(joint);
    }

    //return joint def
    JointDef createRevoluteJoint(Body src, Body dst, Vector2 anchorSrc, Vector2 anchorDst, float length) {
        RevoluteJointDef def = new RevoluteJointDef();
        def.bodyA = src;
        def.bodyB = dst;
        // Position connect
        def.localAnchorA.set(anchorSrc);
        def.localAnchorB.set(anchorDst);
        def.enableLimit = true;
        // The revolute joint is created in the world here, and the def is also returned.
        world.createJoint(def);
        return def;
    }

    void createRope() {
        joints = new Array<>();
        Array<Body> bonds = new Array<>();
        // Ten links 0.4 units long are laid 0.1 apart at y = 0. Each link after the first is
        // joined to the one before at local anchors ±0.075 with length 0.2, which gives nine chain
        // joints.
        for (int i = 0; i < 10; i++) {
            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.DynamicBody;
            def.position.set(new Vector2(i * 2 * 0.05f, 0));
            Body body = world.createBody(def);
            body.setAwake(true);
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(0.2f, 0.05f);
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.filter.categoryBits = FriendRopeLayer.instance.getCategoryBits(FriendRopeLayer.Layer.ROPE);
            fixtureDef.filter.maskBits = FriendRopeLayer.instance.getMaskBits(FriendRopeLayer.Layer.ROPE);
            fixtureDef.shape = shape;
            fixtureDef.density = 0.1f;
            body.createFixture(fixtureDef);
            shape.dispose();
            bonds.add(body);
            if (bonds.size > 1) {
                Body src = bonds.get(bonds.size - 2);
                createJoint(src, body, new Vector2(0.075f, 0), new Vector2(-0.075f, 0), 0.2f);
            }
        }
        // Connect
        createCharacter(bonds.first(), 0.2f, body1.body);
        createCharacter(bonds.peek(), 0.2f, body2.body);

        // With eleven joints, size - 2 is the body1 joint. Moving it to the front orders the list
        // body1 → chain → body2, which RopeActor draws as one line.
        Joint body1Joint = joints.get(joints.size - 2);
        joints.removeValue(body1Joint, true);
        // Connect friend
        joints.insert(0, body1Joint);
        // Load rope
        GActor.get(new RopeActor()).parent(worldScene.root.findActor("grRope"));
    }

    //return joint def
    JointDef createRopeJoint(Body src, Body dst, Vector2 anchorSrc, Vector2 anchorDst, float length) {
        RopeJointDef def = new RopeJointDef();
        def.bodyA = src;
        def.bodyB = dst;
        // Position connect
        def.localAnchorA.set(anchorSrc);
        def.localAnchorB.set(anchorDst);
        // The maximum length is a quarter of the given length, so 0.2 gives 0.05.
        def.maxLength = length / 4;
        return def;
    }

    float getBodyWidth(BodyComponent body) {
        if (body.actor instanceof Group) {
            Group g = (Group) body.actor;
            // For a group, the width is the span from the first child's left edge to the last
            // child's right edge. Children at x = 0 and x = 3 with width 1 give 4.
            return g.getChildren().peek().getX(Align.right) - g.getChildren().first().getX(Align.left);
        } else {
            return body.actor.getWidth();
        }
    }

    Vector2 getCenter() {
        Vector2 c1 = body1.body.getPosition();
        Vector2 c2 = body2.body.getPosition();

        return new Vector2((c1.x + c2.x) / 2, (c1.y + c2.y) / 2);
    }

    BodyComponent getFriend(BodyComponent body) {
        return body == body1 ? body2 : body1;
    }

    float getLeftX(BodyComponent body) {
        return body.body.getPosition().x - getBodyWidth(body) / 2;
    }

    float getRightX(BodyComponent body) {
        return body.body.getPosition().x + getBodyWidth(body) / 2;
    }

    boolean isBodyFall(final Body body) {
        final float value = -4f;
        // Below y = -4 counts as falling. A falling body is refused as a landing, and the jump
        // listener doubles gravity for it.
        return body.getPosition().y < value;
    }

    @Override
    public void loadView() {
        super.loadView();
        // lbScore and the prefabs must be found before loadLevel runs, since addWorld and setScore
        // use them.
        addActor(clone.findActor("ui"));
        // Ingame
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);

        lbScore = findActor("lbScore");
        Actor touch = GActor.get(findActor("touch")).visible(true).addListener(new JumpListener(this)).get();

        worldPrefab = clone.findActor("world");
        groundPrefab = clone.findActor("groundPrefab");

        // Scroll control
        Group gr = GActor.group().get();
        // Builds the four skin icons "fr_ic_skin1" to "fr_ic_skin4" for the scroll. The ids it
        // reports go to setSkin.
        for (int i = 1; i <= 4; i++) {
            Group item = GActor.group().parent(gr).get();
            GActor.img("fr_ic_skin" + i).parent(item).scl(0.7f).get();
        }
        // Set skin scroll
        new UIUtils.ScrollControl().setScroll(this, gr, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {

            }

            @Override
            public void onSetId(int id) {
                setSkin(id);
            }
        }, UserData.get().unlockSet.stickHero);
        // Load game
        loadLevel();
        // Create challenge
        challenable = new ScoreChallenge(this)
                .setScore(() -> (int) score)
                .cbRevive(() -> revive())
                .cbReplay(() -> loadLevel())
                .setMileStone(100, 200, 300);
    }

    void rotateAction(final BodyComponent body, float target) {
        final TemporalAction action = new RotateToAction(true) {
            @Override
            protected void update(float percent) {
                super.update(percent);
                // On each tween step, the actor's rotation is converted from degrees to radians
                // and passed to rotateRad, so the body follows the 0.2 s tween.
                body.rotateRad(actor.getRotation() * MathUtils.degreesToRadians);
            }
        };
        action.setDuration(0.2f);
        body.actor.addAction(action);
    }

    void setGravity(float scale) {
        // Both characters change together. The jump listener sets 2 while the jumper falls and
        // resets to 1 on release.
        body1.body.setGravityScale(scale);
        body2.body.setGravityScale(scale);
    }

    void setScore(float x) {
        // Negative camera positions clamp to 0. For example, x = -1.3 shows 0 and x = 42.7 shows
        // "DISTANCE: 42m".
        score = Math.max(0, x);
        lbScore.setText("DISTANCE: " + (int) score + "m");
    }

    void testBridge() {
        WorldDebug.get().active(true);
        int num = 20;
        Array<Body> bodies = new Array<>();
        // Makes 21 circles of radius 0.2 spaced 0.4 apart, from x = -4 to 4 at y = 3. Only the two
        // ends are static.
        for (int i = 0; i <= num; i++) {
            float w = 0.2f;
            Shape shape = new CircleShape();
            shape.setRadius(w);
            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.DynamicBody;
            if (i == 0 || i == num) {
                def.type = BodyDef.BodyType.StaticBody;
            }
            final float base = 2 * w;
            def.position.set((-num / 2 * base) + i * base, 3);
            Body body = world.createBody(def);
            body.createFixture(shape, 1f);
            bodies.add(body);
        }
        for (int i = 0; i < bodies.size - 1; i++) {
            Body b1 = bodies.get(i);
            Body b2 = bodies.get(i + 1);
            DistanceJointDef def = new DistanceJointDef();
            def.bodyA = b1;
            def.bodyB = b2;
            def.localAnchorA.set(new Vector2(0, 0));
            def.localAnchorB.set(new Vector2(0, 0));
            def.collideConnected = false;
            def.length = 0.4f;

            world.createJoint(def);
        }

        // Each touch converts the stage point to world-stage coordinates, moves the world camera
        // there and drops a 0.4 × 0.4 dynamic box.
        GStage.get().getStage().addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Vector2 pos = new Vector2(event.getStageX(), event.getStageY());
                event.getStage().stageToScreenCoordinates(pos);
                WorldController.get().worldStage.screenToStageCoordinates(pos);
                WorldController.get().worldStage.getCamera().position.set(pos.x, pos.y, 0);
                PolygonShape shape = new PolygonShape();
                shape.setAsBox(0.2f, 0.2f);
                BodyDef def = new BodyDef();
                def.type = BodyDef.BodyType.DynamicBody;
                def.position.set(pos.x, pos.y);
                world.createBody(def).createFixture(shape, 1f);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        // Clears the scene root's actions, which stops camera following, scoring, ground spawning
        // and the lose check.
        GActor.get(worldScene.root).clearAction();
    }

    class RopeActor extends Actor {
        ShapeRenderer renderer;
        float lineWidth = 0.06f;

        {
            // The program's shared renderer, as a new rope is made on every replay and nothing would
            // dispose one of its own.
            renderer = GStage.shapeRenderer;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The batch must be ended while the ShapeRenderer draws and restarted afterwards. The
            // batch's matrices are copied so the rope is drawn in the same world coordinates.
            batch.end();
            renderer.setAutoShapeType(true);
            renderer.begin(ShapeRenderer.ShapeType.Filled);
            renderer.setTransformMatrix(batch.getTransformMatrix());
            renderer.setProjectionMatrix(batch.getProjectionMatrix());
            renderer.setColor(Color.ORANGE);
            Vector2 prev = null;
            // Each joint draws its own segment plus a bridge from the previous joint's anchor B to
            // its anchor A. This is why joints must follow the chain order.
            for (Joint j : joints) {
                if (prev != null) {
                    renderer.rectLine(prev, j.getAnchorA(), lineWidth);
                }
                renderer.rectLine(j.getAnchorA(), j.getAnchorB(), lineWidth);
                prev = j.getAnchorB();
            }
            super.draw(batch, parentAlpha);
            renderer.end();
            batch.begin();
        }
    }
}
