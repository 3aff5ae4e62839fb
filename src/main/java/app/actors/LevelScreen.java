/*
 * Runs one level of a bike game: it loads a Tiled map, turns the map's objects into Box2D bodies
 * and scene actors, and steps the physics each frame while copying body positions onto their
 * actors. The Box2D contact listener routes each contact by the label in the bodies' BodyUserData
 * to handlers for landing, coins, explosives, obstacles, checkpoints, loop switches and the finish
 * sensor. An int state gates input, timers and scoring. Crashes, completion and dialog choices
 * leave the screen as numeric codes through setState. Bodies hit during a step are only queued and
 * are destroyed after the next world step. The expected call order is the constructor, then
 * optionally restoreState and setCheckpoint, then setupContent, which schedules startLevel.
 */
package app.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import actors.GameEntity;

import dialog.CoinCounter;
import dialog.FailDialog;
import dialog.InstructionsDialog;
import dialog.MenuDialog;
import dialog.PauseDialog;
import dialog.TimeCounter;
import app.game.GameApp;
import app.counter.CountingTaskListener;
import actors.SpriteWorld;
import tiled.TiledLayerActor;
import app.ui.ActionScheduler;
import app.ui.UiFactory;

/**
 * Builds on SpriteWorld. This code places level objects with addActor and HUD widgets and dialogs
 * with addToChildren, and it uses the inherited frame, steeringAgent, schedule and
 * fireSimpleEvent.
 */
public class LevelScreen extends SpriteWorld {

    /**
     * Static, so it is shared by every LevelScreen. The first loadTimeLimit call parses it, and
     * later levels reuse the parsed tree.
     */
    private static XmlReader.Element config;

    /**
     * The checkpoint reached in this attempt, or the one selected by restoreCheckpoint.
     * showFailScreen reads it to decide whether the fail dialog offers a checkpoint.
     */
    private Checkpoint checkpoint = null;
    /**
     * Respawn location set by setCheckpoint. While it stays the zero vector, the player spawns at
     * the map's own player rectangle.
     */
    private Vector2 initialLoc = new Vector2(0, 0);
    /**
     * Snapshot of every body in the world, which updateWorld walks to move actors. It must be
     * refreshed through destroyQueuedBodies whenever bodies are created or destroyed.
     */
    private Array<Body> bodies = new Array<>();
    /**
     * Bodies waiting to be destroyed. Contact handlers run inside world.step, when Box2D does not
     * allow destroying bodies, so they add bodies here and updateWorld destroys them after the
     * step.
     */
    private Array<Body> removedBodies = new Array<>();
    private int coinCount = 0;
    /**
     * -1 means the limit has not been loaded yet. loadTimeLimit reads the config only while the
     * value is still -1, so a value set earlier by restoreState is kept.
     */
    private float timeLeft = -1;
    private TiledMap tiledMap;
    /**
     * Cooldown in seconds for the box sound. updateLogic counts it down.
     */
    private float boxTimer;
    private Box2DDebugRenderer debugRenderer;
    private World world;
    private PlayerVehicle player;
    private RiderRagdoll rider;
    private RevoluteJoint rearWheelJoint;
    private RevoluteJoint frontWheelJoint;
    private RevoluteJoint pedalJoint;
    private ImageButton rightButton;
    private ImageButton leftButton;
    /**
     * Set by crashPlayer and cleared by updateLogic, which then breaks the joints outside the
     * physics step.
     */
    private boolean crashed;
    /**
     * Level size in pixels: tile count times tile size.
     */
    private int levelWidthPx, levelHeightPx;
    private FinishSign finishFlag;
    private Body finishBody;
    private Image pleaseWaitActor;
    private FailDialog failDialog;
    private MenuDialog menuDialog;
    private CoinCounter coinCounter;
    private TimeCounter timeCounter;
    /**
     * Whole seconds shown on the time counter. This value decides the time star in completeLevel.
     */
    private int timeRemaining;
    /**
     * Stays 0 until startLevel sets Run. After that it holds one of Run, Pause, Fail or Finish.
     */
    private int state;
    private int levelNumber;
    /**
     * Pool of explosion effects reused across blasts. Each new effect is given the pool it came
     * from.
     */
    private Pool<ExplosionEffect> explosionPool = new Pool<ExplosionEffect>() {

        @Override
        protected ExplosionEffect newObject() {
            return new ExplosionEffect(explosionPool);
        }
    };


    /**
     * Contacts are checked in a fixed order: land first, then the rider parts, then tnt. Each
     * branch returns, so one contact reaches at most one handler. For example, a wheel touching
     * ground goes to onPlayerLanded and never to onPlayerContact.
     */
    private final ContactListener contactListener = new ContactListener() {
        @Override
        public void preSolve(Contact contact, Manifold manifold) {

        }

        // Only separation from land is tracked, which is how the bike knows a wheel left the
        // ground.
        @Override
        public void endContact(Contact contact) {
            Body aBody = contact.getFixtureA().getBody();
            Body bBody = contact.getFixtureB().getBody();

            BodyUserData aUd = (BodyUserData) aBody.getUserData();
            BodyUserData bUd = (BodyUserData) bBody.getUserData();

            if (aUd != null && aUd.label == "land") {
                onPlayerLeftGround(aBody, bBody);
                return;
            }
            if (bUd != null && bUd.label == "land") {
                onPlayerLeftGround(bBody, aBody);
            }
        }

        @Override
        public void postSolve(Contact contact, ContactImpulse contactImpulse) {
        }

        // Either fixture order is accepted: each check is done once for body A and once for body
        // B, and the labeled body is passed first.
        @Override
        public void beginContact(Contact contact) {
            Body aBody = contact.getFixtureA().getBody();
            Body bBody = contact.getFixtureB().getBody();

            BodyUserData aUd = (BodyUserData) aBody.getUserData();
            BodyUserData bUd = (BodyUserData) bBody.getUserData();

            if (aUd != null && aUd.label == "land") {
                onPlayerLanded(aBody, bBody);
                return;
            }
            if (bUd != null && bUd.label == "land") {
                onPlayerLanded(bBody, aBody);
                return;
            }

            // A rider part touching anything that is not land: coins, tnt, obstacles, sensors or
            // bodies without user data such as the finish box.
            if (aUd != null && isRiderPart(aUd.label)) {
                onPlayerContact(aBody, bBody);
                return;
            }

            if (bUd != null && isRiderPart(bUd.label)) {
                onPlayerContact(bBody, aBody);
                return;
            }

            // Reached only when neither body is land or a rider part, so this handles tnt hitting
            // other objects.
            if (aUd != null && aUd.label == "tnt") {
                onBlastContact(aBody, bBody);
                return;
            }

            if (bUd != null && bUd.label == "tnt") {
                onBlastContact(bBody, aBody);
                return;
            }
        }
    };

    private Vector2 gravityOffset = new Vector2(-56, 3);
    /**
     * Scratch vector for the blast impulse, reused so that an explosion allocates no vector.
     */
    private Vector2 impulse2 = new Vector2();
    /**
     * Body groups built from "loop" polygons. Each is paired with the loop switches that have the
     * same id.
     */
    private Array<BodyGroup> loopEvents = new Array<>();
    /**
     * Indices of coins taken so far, including ones carried in by restoreState.
     * getCollectedCoinIds exports this list.
     */
    private Array<Integer> collectedCoinIdList = new Array<>();
    /**
     * Gives each coin a sequential index in map order. The same map yields the same indices, which
     * lets restoreCollectedCoins find earlier pickups.
     */
    private int coinIndex = 0;
    private int coinsToWin;
    private boolean useAccelerometer;
    /**
     * Sequential index for checkpoints in map order, matched against checkpointId.
     */
    private int checkpointIndex = 0;
    private int totalCoins;
    private Group pauseGroup;
    /**
     * -1 means no checkpoint is being restored.
     */
    private int checkpointId = -1;
    /**
     * Pending restore list set by restoreState. restoreCollectedCoins consumes it and then sets it
     * to null.
     */
    private int[] collectedCoinIds;
    private int starCount = 0;
    private float elapsedTime = 0;


    /**
     * An explosive blows up only when it meets a stick, box or stone actor. Land and rider
     * contacts never reach this method because beginContact handles them first.
     */
    private void onBlastContact(Body explosive, Body other) {

        // this object is already destroyed
        if (removedBodies.contains(explosive, true)) return;

        BodyUserData ud = (BodyUserData) other.getUserData();
        if (ud != null) {
            Actor actor = ud.actor;

            if (actor instanceof StickActor ||
                actor instanceof BoxObstacle ||
                actor instanceof StoneActor) {

                explodeAt(explosive);
            }
        }
    }

    /**
     * Refills bodies with every body now in the world. libGDX World.getBodies clears the array
     * first. The method is called after each map object is built and after queued removals.
     */
    private void destroyQueuedBodies() {
        // refill the list with all bodies of the world
        world.getBodies(bodies);
    }

    /**
     * Selects the Checkpoint actor whose index equals checkpointId and deactivates it. It also
     * deactivates every checkpoint lying to its left. It needs loadMap to have already created the
     * checkpoint actors.
     */
    private void restoreCheckpoint() {
        if (checkpointId == -1)
            return;

        Checkpoint target = null;
        Array<Actor> list = rootGroup.getActors();
        for (Actor actor : list) {
            if (!(actor instanceof Checkpoint))
                continue;

            Checkpoint cp = (Checkpoint) actor;
            if (cp.index == checkpointId) {
                target = cp;
                break;
            }
        }

        checkpoint = target;
        target.deactivate();

        // need to deactivate the previous ones
        for (Actor actor : list) {
            if (!(actor instanceof Checkpoint))
                continue;

            Checkpoint cp = (Checkpoint) actor;
            // Position, not index, decides which checkpoints count as passed. For example, with
            // checkpoints at x 400, 900 and 1500 and the restored one at 900, only the one at 400
            // is also deactivated.
            if (cp.getX() < checkpoint.getX()) {
                cp.deactivate();
            }
        }
    }

    /**
     * Box2D solver iterations per step. Higher values are steadier but slower.
     */
    private static final int VELOCITY_ITERATIONS = 6;
    private static final int POSITION_ITERATIONS = 2;

    private void updateWorld(float dt) {
        // Step first, so that contacts queued during this step are destroyed right after it, while
        // the world is not locked.
        world.step(dt, VELOCITY_ITERATIONS, POSITION_ITERATIONS);

        // process removed bodies first
        if (removedBodies.size > 0) {
            for (Body body : removedBodies) {
                BodyUserData ud = (BodyUserData) body.getUserData();
                if (ud != null && ud.actor != null) {
                    // The actor of a removed body goes through layoutActor before its body is
                    // destroyed.
                    layoutActor(ud.actor);
                }
                world.destroyBody(body);
            }
            removedBodies.clear();
            // Refresh the snapshot so the loop below never touches a destroyed body.
            destroyQueuedBodies();
        }

        for (int i = 0, j = bodies.size; i < j; ++i) {
            Body body = bodies.get(i);

            BodyUserData ud = (BodyUserData) body.getUserData();
            if (ud == null) {
                continue;
            }

            if (ud.actor == null) {
                continue;
            }

            // Checkpoint sensors are marked triggered, so their actors keep the corner position
            // set from the map instead of following the body.
            if (ud.triggered) {
                continue;
            }

            // adjust position of body actors
            ud.actor.setPosition(body.getPosition().x * 30, body.getPosition().y * 30);

            // adjust rotation of body actor
            ud.actor.setRotation(body.getAngle() * 180 / 3.14f);
        }

    }

    /**
     * Moves the camera zoom toward the target by the fraction timeDelta of the gap each frame. For
     * example, going from 1 toward 1.8 with dt 0.0167 adds about 0.013 per frame, so the zoom
     * eases in without a jump.
     */
    private void updateCamera(float timeDelta) {
        float targetZoom = zoom;

        float z = frame.zoom;
        z += (targetZoom - z) * timeDelta;
        frame.zoom = z;
    }

    /**
     * Takes default_time first. A level element whose id equals levelNumber overrides it, and on
     * desktop test_time overrides both. A level element without an id reads as -10 and so matches
     * only level -10.
     */
    private void loadTimeLimit() {
        if (config == null) {
            XmlReader.Element root = null;
            // Desktop runs read the config from a local tiledtest folder. Other platforms read the
            // config bundled with the app.
            if (GameApp.desktop) {
                root = new XmlReader().parse(Gdx.files.local("tiledtest/config.xml"));
            }
            else {
                root = new XmlReader().parse(Gdx.files.internal("config.xml"));
            }
            config = root;
        }

        if (timeLeft == -1) {
            XmlReader.Element limits = config.getChildByName("default_time");
            timeLeft = Integer.parseInt(limits.getText());

            XmlReader.Element levels = config.getChildByName("levels");
            Array<XmlReader.Element> list = levels.getChildrenByName("level");
            for (XmlReader.Element item : list) {
                int id = item.getIntAttribute("id", -10);
                if (levelNumber != id) {
                    continue;
                }

                limits = item.getChildByName("time");
                timeLeft = Integer.parseInt(limits.getText());
                break;
            }

            if (GameApp.desktop) {
                limits = config.getChildByName("test_time");
                timeLeft = Integer.parseInt(limits.getText());
            }
        }

        System.out.println("Bonus time = " + timeLeft);
    }
    /**
     * Target camera zoom, picked from the bike's speed in updateLogic.
     */
    private float zoom = 1;
    /**
     * Loop switches, paired with loopEvents by id.
     */
    private Array<GroupToggle> loopSwitches = new Array<>();
    private int totalLevels;
    private int worldNumber;
    /**
     * Share of the map's coins needed for the coin star.
     */
    private float coinRatio;
    /**
     * World units per map pixel for the tile layers: 1 draws the map at its own pixel size, as the
     * bodies and the camera bounds assume.
     */
    private float masterScale = 1;

    /**
     * Loads the TMX map, which on desktop is always a local test map, and sets the level size and
     * the steering bounds from it. It then walks the layers in order: layers holding objects spawn
     * level objects, and tile layers are drawn by TiledLayerActors. For example, layers [tiles,
     * tiles, objects, tiles] give one actor that is handed index 0 and then index 1, then the
     * objects, then a new actor at index 3.
     */
    private void loadMap() {
        String mapDir = "tiled/" + levelNumber;
        String mapPath = mapDir + "/level.tmx";
        TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();
        // Mipmaps with a mipmap min filter keep tile textures smooth when the camera zooms out.
        params.generateMipMaps = true;
        params.textureMinFilter = Texture.TextureFilter.MipMapLinearNearest;
        params.textureMagFilter = Texture.TextureFilter.Linear;

        if (GameApp.desktop) {
            tiledMap = new TmxMapLoader(new LocalFileHandleResolver())
                .load("tiledtest/test.tmx", params);
        } else {
            tiledMap = new TmxMapLoader().load(mapPath, params);

        }


        MapProperties prop = tiledMap.getProperties();

        int mapWidth = prop.get("width", Integer.class);
        int mapHeight = prop.get("height", Integer.class);
        int tilePixelWidth = prop.get("tilewidth", Integer.class);
        int tilePixelHeight = prop.get("tileheight", Integer.class);

        // Tiled stores size in tiles. For example, 200 tiles of 32 px give a 6400 px wide level.
        levelWidthPx = mapWidth * tilePixelWidth;
        levelHeightPx = mapHeight * tilePixelHeight;

        steeringAgent.setBounds(new Rectangle(0, 0, levelWidthPx, levelHeightPx));

        int layerIndex = 0;

        TiledLayerActor tileActor = null;

        for (MapLayer layer : tiledMap.getLayers()) {
            if (layer.getObjects().getCount() > 0) {


                for (MapObject object : layer.getObjects()) {
                    onObjectAdded(object);
                }

                // create a new layer for any tiles above this
                tileActor = null;
            }
            else {
                // new actor
                if (tileActor == null) {
                    tileActor = new TiledLayerActor(frame, tiledMap, layerIndex, masterScale);
                    addActor(tileActor);
                }
                else {
                    tileActor.setIndex(layerIndex);
                }
            }
            ++layerIndex;
        }
    }

    /**
     * Here me is the land body. The torso hitting ground crashes the run. The wheels and the bike
     * body also report landing so the vehicle can track ground contact per wheel.
     */
    private void onPlayerLanded(Body me, Body other) {
        if (other == rider.torsoBody()) {
            crashPlayer();
        }
        BodyUserData ud = (BodyUserData) other.getUserData();
        // Bodies without user data, or with a null label, are ignored.
        if (ud == null)
            return;

        String label = ud.label;
        if (label == null) {
            return;
        }

        if (isRiderPart(label) == false) {
            return;
        }

        player.onLand();

        if (label.equals("player_rear_wheel")) {
            player.onRearLand();
        }
        else if (label.equals("player_front_wheel")) {
            player.onFrontLand();
        }
    }

    /**
     * Unnamed polygons become ground, and an unnamed object of any other shape adds nothing. Named
     * objects are built by name, mostly centered on their map rectangle. Each path ends by
     * refreshing the body snapshot.
     */
    private void onObjectAdded(MapObject object) {
        String name = object.getName();
        if (name == null) {
            if (object instanceof PolygonMapObject) {
                buildLandBodies(((PolygonMapObject) object).getPolygon());
            }
            destroyQueuedBodies();
            return;
        }

        // Stays null for objects that are not rectangles. Every named branch except loop reads it,
        // so those objects must be rectangles in the map.
        Rectangle source = null;

        if (object instanceof RectangleMapObject) {
            source = ((RectangleMapObject) object).getRectangle();
        }


        if (name.equals("player")) {
            player = new PlayerVehicle();
            // A respawn replaces the map spot with the saved location shifted 64 px left. For
            // example, a save at (1200, 300) moves the rectangle to x 1136, y 300 and keeps its
            // size.
            if (initialLoc.isZero() == false) {
                source.x = initialLoc.x - 64;
                source.y = initialLoc.y;
            }
            player.setPosition(source.x + (source.width - player.getWidth()) / 2, source.y + (source.height - player.getHeight()) / 2);
            addActor(player);
            // The vehicle's bodies must exist before createRider, because the rider's joints
            // attach to player.body and the hook.
            player.buildVehicle(world, "player");

            createRider(source.x + source.width / 2, source.y + source.height / 2);
            // When the player actor reports the value 1, the run crashes.
            player.addListener(contactListener2);
        }
        else if (name.equals("coin")) {
            // The coin takes the next index. totalCoins later sets coinsToWin.
            CoinObject coinObject = new CoinObject(coinIndex);
            coinObject.setPosition(source.x + source.width / 2, source.y + source.height / 2);
            addActor(coinObject);
            coinObject.createBody(world, "coin");

            ++coinIndex;
            ++totalCoins;
        }
        else if (name.equals("stone")) {
            StoneActor stone = new StoneActor();
            stone.setPosition(source.x + source.width / 2, source.y + source.height / 2);
            addActor(stone);
            stone.createBody(world, "stone");
        }
        else if (name.equals("tnt")) {
            TntActor stone = new TntActor();
            stone.setPosition(source.x + source.width / 2, source.y + source.height / 2);
            addActor(stone);
            stone.createBody(world, "tnt");
        }
        else if (name.equals("finish")) {
            finishFlag = new FinishSign();
            // Inserted at index 0 of the root's children, so it is drawn beneath the other actors
            // there.
            rootGroup.getRoot().addActorAt(0, finishFlag);
            finishFlag.setX(source.x);
            finishFlag.setY(source.y);

            // The finish sensor gets no user data. onPlayerContact recognises it by identity
            // against finishBody.
            finishBody = BodyFactory.createBox(world, source, true);
            finishBody.getFixtureList().get(0).setSensor(true);
        }
        else if (name.equals("stick")) {
            StickActor stick = new StickActor(source);
            stick.setPosition(source.x + source.width / 2, source.y + source.height / 2);
            if (object.getProperties().containsKey("rotation")) {
                float angle = object.getProperties().get("rotation", Float.class);
                // The map angle is converted with the opposite sign. For example, 90 becomes -90 *
                // 3.14 / 180, which is about -1.57.
                stick.setRotation(-angle * 3.14f / 180);
            }
            addActor(stick);
            stick.createBody(world, "stick");
        }
        else if (name.equals("box")) {
            BoxObstacle stick = new BoxObstacle(source);
            stick.setPosition(source.x + source.width / 2, source.y + source.height / 2);
            if (object.getProperties().containsKey("rotation")) {
                float angle = object.getProperties().get("rotation", Float.class);
                stick.setRotation(-angle * 3.14f / 180);
            }
            addActor(stick);
            stick.createBody(world, "box");
        }
        else if (name.equals("loop")) {
            // The loop must be a polygon. Its ground bodies form one group. The "type" property
            // picks the slot (1 for the first group, any other value for the second), and "id",
            // which is required, pairs the group with switches.
            PolygonMapObject loop = (PolygonMapObject) object;
            Array<Body> eventBodies = buildLandBodies(loop.getPolygon());
            int index = 0;
            if (object.getProperties().get("type") != null) {
                index = Integer.parseInt(object.getProperties().get("type").toString());
            }

            int loopId = Integer.parseInt(object.getProperties().get("id").toString());

            addLoopEvent(loopId, index, eventBodies);
        }
        else if (name.equals("loop_switch")) {
            // A sensor rectangle whose user data carries the toggle. Pairing works in either map
            // order, because addLoopEvent and addLoopSwitch each scan the other list.
            int toggleId = Integer.parseInt(object.getProperties().get("id").toString());
            GroupToggle toggle = new GroupToggle(toggleId);

            addLoopSwitch(toggle);

            Body sensorBody = BodyFactory.createBox(world, source, true);
            Fixture fixture = sensorBody.getFixtureList().get(0);
            fixture.setSensor(true);

            sensorBody.setUserData(new BodyUserData(toggle, "loop_switch"));
        }
        else if (name.equals("cp")) {
            // The actor sits at the rectangle's corner. The sensor is marked triggered so
            // updateWorld leaves the actor there.
            Checkpoint cp = new Checkpoint(checkpointIndex);
            ++checkpointIndex;
            cp.setPosition(source.x, source.y);
            addActor(cp);

            Body sensorBody = BodyFactory.createBox(world, source, true);
            Fixture fixture = sensorBody.getFixtureList().get(0);
            fixture.setSensor(true);

            BodyUserData ud = new BodyUserData(cp, "cp");
            ud.triggered = true;
            sensorBody.setUserData(ud);
            cp.setBody(sensorBody);
        }

        destroyQueuedBodies();
    }

    /**
     * Converts the polygon to meters and triangulates it, since Box2D polygon shapes must be
     * convex. It then creates static bodies from the triangles and labels each land, so contacts
     * with any piece count as ground.
     */
    private Array<Body> buildLandBodies(Polygon poly) {
        BodyFactory.toMeters(poly);

        Array<Polygon> triangles = BodyFactory.triangulate(poly);
        Array<Body> landBodies = BodyFactory.createStaticPolygons(world, triangles);
        for (Body body : landBodies) {
            body.setUserData(new BodyUserData("land"));
        }
        return landBodies;
    }

    /**
     * Places the ragdoll 20 px left of and 28 px above the player rectangle's center. Three
     * revolute joints then pin it to the bike. The anchors are world meters, with pixel offsets
     * divided by 30. For example, a bike at (300, 120) puts the first anchor at ((300 - 10) / 30,
     * (120 - 18) / 30), about (9.67, 3.4).
     */
    private void createRider(float x, float y) {
        rider = new RiderRagdoll(this, player);
        addActor(rider);

        rider.setPosition(x - 20, y + 28);
        rider.createRagdoll(world, "player");

        Vector2 jointWorldAnchor;

        // bike body to lower leg
        float anchorOffset = 10;
        jointWorldAnchor = new Vector2((player.getX() - anchorOffset) / 30, (player.getY() - 18) / 30);
        rearWheelJoint = BodyFactory.createRevoluteJoint(
            world, player.body, rider.legLowerBody(), jointWorldAnchor);

        // bike hook to lower arm
        anchorOffset = 13;
        jointWorldAnchor = new Vector2((player.getX() + anchorOffset) / 30, (player.getY() + 19) / 30);
        frontWheelJoint = BodyFactory.createRevoluteJoint(
            world, player.getHook(), rider.armLowerBody(), jointWorldAnchor);

        // bike body to head, with limits
        anchorOffset = 22;
        jointWorldAnchor = new Vector2((player.getX() - anchorOffset) / 30, (player.getY() + 12) / 30);
        // The only limited joint. The values -45 and 0 are passed to BodyFactory as the limits.
        pedalJoint = BodyFactory.createRevoluteJointWithLimits(
            world, player.body, rider.headBody(), jointWorldAnchor, -45, 0);
        pedalJoint.enableMotor(true);


        // The Box2D motor turns at 3 rad/s with at most 30 N·m of torque, pushing the head toward
        // one end of its limit range.
        pedalJoint.setMaxMotorTorque(30);
        pedalJoint.setMotorSpeed(3);
    }

    /**
     * Queues the explosive for removal and shows a pooled blast at its actor. If the bike is
     * within 200 px, the bike is pushed away and the run crashes. For example, dx 120 and dy 90
     * give a squared distance of 22500, under 40000, so the push is (96, 72) after scaling to
     * length 120.
     */
    private void explodeAt(Body body) {
        queueBodyRemoval(body);

        ExplosionEffect effect = explosionPool.obtain();
        BodyUserData ud = (BodyUserData) body.getUserData();
        effect.setPosition(ud.actor.getX(), ud.actor.getY());
        addEffect(effect);

        GameApp.soundPlayer.play("explode.ogg");
        float dx = player.getX() - effect.getX();
        float dy = player.getY() - effect.getY();
        float dis = dx * dx + dy * dy;
        // Squared distances are compared, so no square root is needed. 200 px is 40000 squared.
        if (dis > 200 * 200) return;

        impulse2.x = dx;
        impulse2.y = dy;

        impulse2.setLength(4 * 30);

        // Vertical speed is zeroed first, so a falling bike still gets the full upward push.
        player.body.setLinearVelocity(player.body.getLinearVelocity().x, 0);
        player.body.applyLinearImpulse(impulse2, player.body.getWorldCenter(), true);

        crashPlayer();
    }

    /**
     * Works only from Run, so several fatal contacts in one step crash once. The joints are not
     * broken here: this may run inside a contact callback, so only the crashed flag is set. The
     * fail dialog follows 2 s later, and code 7 is emitted.
     */
    private void crashPlayer() {
        if (state != Run) {
            return;
        }

        state = Fail;

        crashed = true;
        steeringAgent.moveTo(1, 1, Interpolation.fade, true);
        schedule(2, new ActionScheduler.Task() {
            @Override
            public void run() {
                showFailScreen();
            }
        });

        rightButton.setVisible(false);
        leftButton.setVisible(false);

        GameApp.soundPlayer.fade("music2.ogg", 0.5f);
        GameApp.soundPlayer.play("crash.ogg");
        GameApp.soundPlayer.stop("bike.ogg");
        GameApp.soundPlayer.playFor("failed.ogg", true, 1, 2);

        setState(7);
    }


    /**
     * Hands a new loop group to every switch that has the same id, filling the first slot when the
     * type is 1 and the second otherwise.
     */
    private void activateLoopEvent(BodyGroup loopEvent) {
        for (GroupToggle toggle : loopSwitches) {
            if (loopEvent.id != toggle.id) {
                continue;
            }

            if (loopEvent.type == 1) {
                toggle.setFirstGroup(loopEvent);
            } else {
                toggle.setSecondGroup(loopEvent);
            }
        }
    }

    /**
     * Mirror of activateLoopEvent for a switch added after its loop groups.
     */
    private void activateLoopSwitch(GroupToggle toggle) {
        for (BodyGroup loop : loopEvents) {
            if (loop.id != toggle.id) {
                continue;
            }

            if (loop.type == 1) {
                toggle.setFirstGroup(loop);
            } else {
                toggle.setSecondGroup(loop);
            }
        }
    }

    /**
     * Only these three labels count. Torso contacts are caught separately by identity with
     * rider.torsoBody().
     */
    private boolean isRiderPart(String label) {
        if (label.equals("player"))
            return true;

        if (label.equals("player_front_wheel"))
            return true;

        if (label.equals("player_rear_wheel"))
            return true;

        return false;
    }

    private Vector2 rayStart = new Vector2();
    private Vector2 rayEnd = new Vector2();

    private RayCastCallback rayCastCallback = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            if (fixture.getFilterData().categoryBits == 2) {
                return -1;
            }

            if (fixture.getFilterData().categoryBits == 4) {
                return -1;
            }

            if (fixture.getFilterData().categoryBits == 8) {
                return -1;
            }

            System.out.println(point);
            rider.adjustHeight(rayStart.y - point.y);
            return 0;
        }
    };

    private CountingTaskListener contactListener2 = new CountingTaskListener() {
        @Override
        protected void onResult(int count, Actor actor) {
            if (count == 1) {
                crashPlayer();
            }
        }
    };

    /**
     * Works only from Run. Each PhysicsActor's onUnload is called, and resumeLevel calls onLoad.
     * With full set to false (the P key or instructions) no dialog is shown. In the pause dialog,
     * 1 resumes, 2 emits code 2, and any other value is ignored without a click sound.
     */
    private void pauseLevel(boolean full) {
        if (state != Run) return;

        state = Pause;

        hideControls();

        for (Actor actor : rootGroup.getActors()) {
            if (actor instanceof PhysicsActor) {
                PhysicsActor pa = (PhysicsActor) actor;
                pa.onUnload();
            }
        }

        if (full) {
            final PauseDialog pause = new PauseDialog(getWidth(), getHeight());
            addToChildren(pause);
            pause.addListener(new CountingTaskListener() {
                @Override
                protected void onResult(int count, Actor actor) {
                    // resume level
                    if (count == 1) {
                        removeActor(pause);
                        resumeLevel();
                    } else if (count == 2) {
                        setState(2);
                    } else {
                        return;
                    }

                    GameApp.soundPlayer.play("click.ogg");
                }
            });
            GameApp.soundPlayer.fade("music2.ogg", 0.5f);
        }
    }

    private float woodTimer;
    private float stoneTimer;

    /**
     * Throttles the box sound to one per 0.14 s. For example, hits at t = 0 and t = 0.1 play once.
     * updateLogic counts the timer down.
     */
    private void playBoxSound() {
        if (boxTimer > 0) {
            return;
        }

        boxTimer = 0.14f;

        GameApp.soundPlayer.play("box.ogg");
    }

    /**
     * Same throttle for stones, with 0.32 s.
     */
    private void playStoneSound() {
        if (stoneTimer > 0) {
            return;
        }

        stoneTimer = 0.32f;

        GameApp.soundPlayer.play("stone.ogg");
    }

    /**
     * Same throttle for wood, with 0.3 s.
     */
    private void playWoodSound() {
        if (woodTimer > 0) {
            return;
        }

        woodTimer = 0.3f;

        GameApp.soundPlayer.play("wood.ogg");
    }

    /**
     * Works only while running. It queues the coin's removal, updates the counter and records the
     * coin index. The coin star is awarded when the count equals coinsToWin exactly, so it comes
     * at most once. For example, 20 coins at 0.9 need 18. With no coins, coinsToWin is 0, which is
     * never reached.
     */
    private void collectCoin(Body body) {
        if (state != Run) return;

        queueBodyRemoval(body);

        ++coinCount;
        coinCounter.setValue(coinCount);

        BodyUserData ud = (BodyUserData) body.getUserData();
        CoinObject coin = (CoinObject) ud.actor;
        collectedCoinIdList.add(coin.index);

        GameApp.soundPlayer.play("coin.ogg");

        if (coinCount == coinsToWin) {
            addStarAt(100, getHeight() - 40);
        }
    }

    /**
     * State codes held in state. 0 means not started.
     */
    private final static int Run = 1;
    private final static int Pause = 2;
    private final static int Finish = 4;
    private final static int Fail = 3;

    /**
     * Here player is the rider part in contact, not the field. Bodies already queued are skipped,
     * so a coin or checkpoint counts once. Boxes and sticks crash the run only when the torso hits
     * them, and otherwise just make a sound. Checkpoints count only while running.
     */
    private void onPlayerContact(Body player, Body target) {

        // this object is already destroyed
        if (removedBodies.contains(target, true)) return;

        BodyUserData ud = (BodyUserData) target.getUserData();
        if (ud != null) {
            String bLabel = ud.label;
            if (bLabel == "coin") {
                collectCoin(target);
                return;
            }

            if (bLabel == "tnt") {
                explodeAt(target);
                return;
            }

            if (bLabel == "box") {
                if (player == rider.torsoBody()) {
                    crashPlayer();
                }
                playBoxSound();
                return;
            }

            // The first touch activates the switch, and disableSecond runs 0.1 s later, outside
            // this contact callback.
            if (bLabel == "loop_switch") {
                GroupToggle toggle = (GroupToggle) ud.actor;
                if (toggle.active == false) {
                    toggle.active = true;
                    schedule(0.1f, new ActionScheduler.Task() {
                        @Override
                        public void run() {
                            toggle.disableSecond();
                        }
                    });
                }
                return;
            }

            if (bLabel == "stick") {
                if (player == rider.torsoBody()) {
                    crashPlayer();
                }
                playWoodSound();
                return;
            }

            if (bLabel == "stone") {
                playStoneSound();
                return;
            }

            if (bLabel == "cp" && state == Run) {
                Checkpoint cp = (Checkpoint) ud.actor;
                cp.hideLight();

                checkpoint = cp;

                // invalidate the checkpoint box
                target.setUserData(null);
                queueBodyRemoval(target);

                Actor cpLabel = new Checkpoint.CheckpointLabel();
                cpLabel.setPosition(cp.getX(), cp.getY() + cp.getHeight());
                addActor(cpLabel);

                GameApp.soundPlayer.play("cp.ogg");
            }
        }

        // Checked even when ud is null, because the finish sensor carries no user data. A run that
        // already failed cannot finish.
        if (target == finishBody && state != Fail) {
            finishFlag.hide();
            completeLevel();
        }
    }


    /**
     * Identity check, so a body hit twice in one step is destroyed once.
     */
    private void queueBodyRemoval(Body target) {
        // avoid duplication
        if (removedBodies.contains(target, true)) return;

        removedBodies.add(target);
    }

    /**
     * Order matters: the world must exist before loadMap builds bodies, and loadMap must run
     * before restoreCheckpoint and restoreCollectedCoins, which look up its actors. timeRemaining
     * and coinsToWin are set only after the time limit and coin count are known.
     */
    private void startLevel() {

        layoutActor(pleaseWaitActor);
        String bgPath = "bgs/world" + worldNumber + "_bg";
        if (GameApp.desktop) {
            bgPath = "bgs/world1_bg";
        }
        Actor bg = GameApp.createImage(bgPath);
        addFitted(bg, true, true);

        Vector2 gravity = new Vector2(0, -15f);
        world = new World(gravity, true);
        world.setContactListener(contactListener);

        if (GameApp.desktop) {
            debugRenderer = new Box2DDebugRenderer();
        }

        useAccelerometer = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);

        loadTimeLimit();
        loadMap();
        restoreCheckpoint();

        if (collectedCoinIds != null) {
            restoreCollectedCoins();
        }

        layoutActor(player);
        addActor(player);
        layoutActor(rider);
        addActor(rider);

        timeRemaining = (int) timeLeft;

        // The result is truncated. For example, 15 coins × 0.9 = 13.5 gives 13.
        coinsToWin = (int) (totalCoins * coinRatio);

        finishFlag.reset();
        // A static box 32 px wide, just left of x 0, spanning the full level height.
        BodyFactory.createBox(world, new Rectangle(-32, 0, 32, levelHeightPx), true);

        rightButton = new ImageButton(
            new TextureRegionDrawable(GameApp.findRegion("forward_btn")),
            new TextureRegionDrawable(GameApp.findRegion("forward_btn_down")));
        addToChildren(rightButton);
        rightButton.setX(getWidth() - rightButton.getWidth() - 20);
        rightButton.setY(20);

        // The backward button uses the forward images flipped horizontally.
        TextureRegion left = new TextureRegion(GameApp.findRegion("forward_btn"));
        left.flip(true, false);
        TextureRegion leftDown = new TextureRegion(GameApp.findRegion("forward_btn_down"));
        leftDown.flip(true, false);
        leftButton = new ImageButton(new TextureRegionDrawable(left), new TextureRegionDrawable(leftDown));
        addToChildren(leftButton);
        leftButton.setX(20);
        leftButton.setY(20);

        menuDialog = new MenuDialog(getWidth(), getHeight());
        // Menu choices map to codes: 1 to 3, 2 to 2, and 3 to 4.
        menuDialog.addListener(new CountingTaskListener() {
            @Override
            protected void onResult(int count, Actor actor) {
                if (count == 1) {
                    setState(3);
                } else if (count == 2) {
                    setState(2);
                } else if (count == 3) {
                    setState(4);
                }
            }
        });

        steeringAgent.setTarget(rider, 100, 0);
        steeringAgent.setScale(10);
        steeringAgent.setPosition(rider.getX() + 100, rider.getY());

        pauseGroup = new Group();
        pauseGroup.setTransform(false);
        addToChildren(pauseGroup);
        pauseGroup.setY(getHeight() - 60 - GameApp.loadProgress);

        Actor pauseButton = new ImageButton(
            GameApp.createImage("out/pause_btn").getDrawable(),
            GameApp.createImage("out/pause_btn_down").getDrawable());
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pauseLevel(true);
            }
        });
        pauseGroup.addActor(pauseButton);
        pauseButton.setX(10);
        pauseButton.setY(0);

        coinCounter = new CoinCounter();
        pauseGroup.addActor(coinCounter);
        coinCounter.setPosition(pauseButton.getRight() + 10, 0);
        coinCounter.setValue(coinCount);

        Actor levelLabel = UiFactory.createImage(
            "Level " + levelNumber,
            GameApp.font32, new Color(255));
        pauseGroup.addActor(levelLabel);
        levelLabel.setX(coinCounter.getRight() + 20);
        levelLabel.setY(6);

        timeCounter = new TimeCounter();
        pauseGroup.addActor(timeCounter);
        timeCounter.setX(getWidth() - timeCounter.getWidth() - 15);
        float baseline = 0;
        timeCounter.setY(baseline);
        timeCounter.setValue(timeRemaining);

        Gdx.app.log("Level", "Total coins = " + totalCoins);

        // Run is set before the warm-up steps so contacts during them are handled.
        state = Run;

        // initial update
        updateWorld(0);
        // 120 steps of about 1/60 s (roughly two seconds) settle the bike and ragdoll before play.
        // The steering agent is then moved onto the rider.
        for (int i = 0; i < 120; ++i) {
            updateWorld(0.0167f);
        }
        steeringAgent.setPosition(rider.getX(), rider.getY());

        String instrPath = "instructions/level" + levelNumber;
        // Language 1 uses the image with the _id suffix.
        if (GameApp.strings.getLanguage() == 1) {
            instrPath = instrPath + "_id.png";
        } else {
            instrPath = instrPath + ".png";
        }

        // The instructions dialog pauses the level and starts the music when it is closed. Without
        // the dialog, the music starts now.
        if (Gdx.files.internal(instrPath).exists()) {
            showInstructions(instrPath);
        } else {
            GameApp.soundPlayer.loop("music2.ogg", true, 1, 1);
        }

        // Stars carried in by restoreState are shown in the HUD at once, without animation.
        for (int i = 0; i < starTotal; ++i)
            addStar();
    }

    private void addLoopEvent(int id, int index, Array<Body> bodies) {
        BodyGroup loopEvent = new BodyGroup();
        loopEvent.bodies = bodies;
        loopEvent.type = index;
        loopEvent.id = id;
        loopEvents.add(loopEvent);

        activateLoopEvent(loopEvent);
    }

    private void addLoopSwitch(GroupToggle toggle) {
        loopSwitches.add(toggle);
        addActor(toggle);

        activateLoopSwitch(toggle);
    }

    /**
     * Stops the fail music, then emits code 6 followed by code 1.
     */
    public void onFailed() {
        GameApp.soundPlayer.stop("failed.ogg");

        setState(6);
        setState(1);
    }

    public float getTimeLeft() {
        return timeLeft;
    }

    public int getCoinCount() {
        return coinCount;
    }

    /**
     * Copies the list into a new int array in collection order.
     */
    public int[] getCollectedCoinIds() {
        int[] list = new int[collectedCoinIdList.size];
        int listIndex = 0;
        for (int id : collectedCoinIdList) {
            list[listIndex] = id;
            ++listIndex;
        }
        return list;
    }

    /**
     * Before startLevel (state 0) only the base update runs, since world is still null. After that
     * the world steps in every state except Pause, including Fail and Finish. The step is capped
     * at 0.033 s, so a 0.1 s frame advances physics by only 0.033 s.
     */
    @Override
    public void update(float timeDelta) {
        if (state == 0) {
            super.update(timeDelta);
            return;
        }

        if (state != Pause) {
            updateWorld(timeDelta > 0.033f ? 0.033f : timeDelta);
        }
        super.update(timeDelta);

        if (debugRenderer != null) {
            // The camera matrix is scaled by 30 so the debug shapes in meters line up with the
            // pixel scene.
            debugRenderer.render(world, frame.combined.cpy().scl(30));
        }
    }



    /**
     * A checkpoint is offered when one was restored by id or reached in this run. Choices 1, 2 and
     * 3 stop the fail music and emit codes 1, 2 and 5.
     */
    private void showFailScreen() {
        boolean cpAvailable = checkpoint != null;

        if (checkpointId == -1) {
            cpAvailable = checkpoint != null;
        } else {
            cpAvailable = true;
        }

        failDialog = new FailDialog(getWidth(), getHeight(),
            totalLevels, cpAvailable);
        failDialog.addListener(new CountingTaskListener() {
            @Override
            protected void onResult(int count, Actor actor) {
                switch (count) {
                    case 1:
                        GameApp.soundPlayer.stop("failed.ogg");
                        setState(1);
                        break;

                    case 2:
                        GameApp.soundPlayer.stop("failed.ogg");
                        setState(2);
                        break;

                    case 3:
                        GameApp.soundPlayer.stop("failed.ogg");
                        setState(5);
                        break;
                }
            }
        });

        addToChildren(failDialog);

        steeringAgent.follow(null);
    }

    public Checkpoint getCheckpoint() {
        return checkpoint;
    }

    /**
     * Pauses without the pause dialog. Choice 1 resumes the level, closes the dialog and starts
     * the music.
     */
    private void showInstructions(String path) {
        pauseLevel(false);

        final InstructionsDialog dialog = new InstructionsDialog(path, getWidth(), getHeight());
        addToChildren(dialog);
        dialog.addListener(new CountingTaskListener() {
            @Override
            protected void onResult(int count, Actor actor) {
                if (count == 1) {
                    resumeLevel();
                    removeActor(dialog);
                    GameApp.soundPlayer.loop("music2.ogg", true, 1, 1);
                }
            }
        });
    }

    public int getStarCount() {
        return starCount;
    }



    /**
     * Until the delayed startLevel runs, state stays 0 and world and the HUD buttons are null.
     */
    @Override
    protected void setupContent() {
        pleaseWaitActor = GameApp.createImage("out/please_wait");
        addActor(pleaseWaitActor);
        centerActor(pleaseWaitActor);

        schedule(0.4f, new ActionScheduler.Task() {
            @Override
            public void run() {
                startLevel();
            }
        });
    }

    /**
     * Needs startLevel to have run, since world and tiledMap are created there.
     */
    @Override
    public void clearStage() {
        super.clearStage();
        if (debugRenderer != null) {
            debugRenderer.dispose();
            debugRenderer = null;
        }
        world.dispose();
        tiledMap.dispose();

        GameApp.soundPlayer.stop("failed.ogg");
        GameApp.soundPlayer.stop("success.ogg");
        GameApp.soundPlayer.stop("bike.ogg");
    }

    /**
     * ESC and BACK open the pause dialog, which has no effect unless running, though the click
     * always plays. P pauses or resumes without a dialog. R emits code 4. Other keys go to the
     * base class.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            pauseLevel(true);
            GameApp.soundPlayer.play("click.ogg");
            return true;
        }

        if (keycode == Input.Keys.P) {
            if (state == Run) {
                pauseLevel(false);
                return true;
            } else if (state == Pause) {
                resumeLevel();
                return true;
            }
        }

        if (keycode == Input.Keys.R) {
            setState(4);
        }

        return super.keyDown(keycode);
    }

    /**
     * Ten levels per world: levels 1 to 10 map to world 1 and 11 to 20 to world 2. The first bell
     * rings 3 to 6 seconds in.
     */
    public LevelScreen(int levelNumber, int levelCount) {
        this.levelNumber = levelNumber;
        totalLevels = levelCount;
        worldNumber = (levelNumber - 1) / 10 + 1;

        coinRatio = 0.9f;
        ringTimer = MathUtils.random(3f, 6f);
    }

    /**
     * Mirror of onPlayerLanded for leaving the ground, without the torso check. me is the land
     * body.
     */
    private void onPlayerLeftGround(Body me, Body other) {
        BodyUserData ud = (BodyUserData) other.getUserData();
        if (ud == null)
            return;

        String label = ud.label;
        if (label == null) {
            return;
        }

        if (isRiderPart(label) == false) {
            return;
        }

        player.onAirborne();

        if (label.equals("player_rear_wheel")) {
            player.onRearAirborne();
        }
        else if (label.equals("player_front_wheel")) {
            player.onFrontAirborne();
        }

    }

    /**
     * The sound cooldowns run in every state. Input, the countdown, camera zoom and bike sounds
     * run only in Run. Joint breaking after a crash runs whatever the state.
     */
    @Override
    protected void updateLogic(float timeDelta) {
        super.updateLogic(timeDelta);

        if (woodTimer > 0) {
            woodTimer -= timeDelta;
        }

        if (boxTimer > 0) {
            boxTimer -= timeDelta;
        }

        if (stoneTimer > 0) {
            stoneTimer -= timeDelta;
        }

        if (state == Run) {
            elapsedTime += timeDelta;

            // The countdown stops once timeLeft is no longer positive, so a limit of 0 never
            // counts.
            if (timeLeft > 0) {
                timeLeft -= timeDelta;

                // The counter is updated only when the whole second changes. For example, 59.98
                // truncates to 59, which is below 60, so 59 is shown.
                if ((int) timeLeft < timeRemaining) {
                    timeRemaining = (int) timeLeft;
                    if (timeRemaining >= 0) {
                        timeCounter.setValue(timeRemaining);
                    }
                }
            }

            // The D key or the right button means forward, and the A key or the left button means
            // backward.
            boolean forward = Gdx.input.isKeyPressed(Input.Keys.D);
            forward = forward || rightButton.isPressed();

            boolean backward = Gdx.input.isKeyPressed(Input.Keys.A);
            backward = backward || leftButton.isPressed();

            boolean driveForward = false;
            boolean driveBackward = false;

            // While dashing, forward drives only when boosting and not stunned, and backward
            // drives only when stunned and not boosting. Otherwise neither drives.
            if (player.isDashing()) {
                if (player.isBoosting() && player.isStunned() == false) {
                    driveForward = forward;
                } else if (player.isBoosting() == false && player.isStunned()) {
                    driveBackward = backward;
                }
            } else {
                driveForward = forward;
                driveBackward = backward;
            }

            if (forward) {
                player.incrementDashTicks();
            }

            if (backward) {
                player.incrementBoostTicks();
            }

            if (forward == false && backward == false) {
                player.decrementDashTicks();
            }


            float power = 1f;

            // If both directions are held, forward wins.
            if (driveForward) {
                player.driveForward(power);
            } else if (driveBackward) {
                player.driveBackward(power);
            }

            // Falling below the bottom of the map crashes the run.
            if (player.getY() < 0) {
                crashPlayer();
                steeringAgent.follow(null);
            }

            // Squared speed times 30. For example, 10 m/s gives 100 × 30 = 3000, which sets zoom
            // 1.4.
            float speed = player.getBody().getLinearVelocity().len2();
            speed *= 30;
            if (speed < 2000) {
                zoom = 1;
            } else if (speed < 8000) {
                zoom = 1.4f;
            } else {
                zoom = 1.8f;
            }


            float speedThreshold = 10000;
            // The bike sound plays above 10000, that is above about 18.3 m/s.
            if (speed > speedThreshold) {
                GameApp.soundPlayer.resume("bike.ogg");
            } else {
                GameApp.soundPlayer.stop("bike.ogg");
            }

            // The bell rings at random intervals that shorten with speed: 12 to 15 s when slow, 7
            // to 12 s at middle speed, and 5 to 7 s when fast.
            ringTimer -= timeDelta;
            if (ringTimer < 0) {
                float minTime = 12;
                float maxTime = 15;
                if (speed < 2000) {
                    // slowest
                } else if (speed < 8000) {
                    minTime = 7;
                    maxTime = 12;
                } else {
                    minTime = 5;
                    maxTime = 7;
                }

                ringTimer = MathUtils.random(minTime, maxTime);

                GameApp.soundPlayer.play("bike_ring.mp3");
            }

            updateCamera(timeDelta);
        } else if (state == Finish && rider.getX() >= levelWidthPx - 64) {
            hideControls();
        }

        // Joints are destroyed here, outside world.step, because crashPlayer can run inside a
        // contact callback while the world is locked.
        if (crashed) {
            crashed = false;

            world.destroyJoint(frontWheelJoint);
            world.destroyJoint(pedalJoint);
            world.destroyJoint(rearWheelJoint);
            // The bike breaks here too, for the same reason: its joints and slider go after the step.
            player.destroy();
            player.onStopAll();
            rider.onStopAll();
        }
    }

    /**
     * Stars carried over by restoreState.
     */
    private int starTotal = 0;
    /**
     * Seconds until the next bike bell.
     */
    private float ringTimer;

    /**
     * Saves the stars, unlocks the next level, hides every HUD child and shows the menu dialog in
     * its level-complete form.
     */
    private void onLevelCompleteDone() {
        GameApp.settings.saveStars(levelNumber, starCount);
        GameApp.settings.unlockLevel(levelNumber + 1);

        for (Actor actor : childrenGroup.getActors()) {
            actor.setVisible(false);
        }
        menuDialog.onCompleteLevel(starCount);
        addToChildren(menuDialog);
    }

    /**
     * The star appears at (x, y) and slides over 1 s into its HUD slot. The first slot is 40 px
     * left of center, the second is centered, and any later one is 40 px right. For example, with
     * a screen 800 px wide and a star 32 px wide, the first slot is at x 344.
     */
    private void addStarAt(float x, float y) {
        ++starCount;

        Actor star = GameApp.createImage("star");
        star.setX(x - star.getWidth() / 2);
        star.setY(y - star.getHeight() / 2  - GameApp.loadProgress);
        childrenGroup.addActor(star);

        float baseLine = getHeight() - 60 - GameApp.loadProgress;
        float destX = getWidth() / 2 - star.getWidth() / 2;
        if (starCount == 1) {
            destX = destX - 40;
        } else if (starCount == 2) {
            // no change
        } else {
            destX = destX + 40;
        }
        star.addAction(Actions.moveTo(destX, baseLine, 1, Interpolation.sineOut));
    }

    /**
     * Same slot rule as addStarAt, but the star is placed directly without animation.
     */
    private void addStar() {
        ++starCount;

        Actor star = GameApp.createImage("star");
        childrenGroup.addActor(star);

        float baseLine = getHeight() - 60 - GameApp.loadProgress;
        float destX = getWidth() / 2 - star.getWidth() / 2;
        if (starCount == 1) {
            destX = destX - 40;
        } else if (starCount == 2) {
            // no change
        } else {
            destX = destX + 40;
        }

        star.setX(destX);
        star.setY(baseLine);
    }

    /**
     * Works only from Run. Finishing earns a star that flies from the bike's screen position. Any
     * whole seconds left earn another. The coin star may already be in place. Code 8 is emitted.
     */
    private void completeLevel() {
        if (state != Run) return;

        state = Finish;

        // Body meters times 30 give pixels, which are then mapped into the HUD's local
        // coordinates.
        float bikeX = player.getBody().getPosition().x * 30;
        float bikeY = player.getBody().getPosition().y * 30;
        addStarAt(toLocalX(bikeX), toLocalY(bikeY));
        if (timeRemaining > 0) {
            addStarAt(getWidth() - 100, getHeight() - 40);
        }

        rightButton.setVisible(false);
        leftButton.setVisible(false);

        steeringAgent.follow(null);
        steeringAgent.moveTo(1.5f, 1, Interpolation.fade, true);
        schedule(1.5f, new ActionScheduler.Task() {
            @Override
            public void run() {
                onLevelCompleteDone();
            }
        });

        GameApp.soundPlayer.fade("music2.ogg", 0.5f);
        GameApp.soundPlayer.play("finish.ogg");
        GameApp.soundPlayer.stop("bike.ogg");
        GameApp.soundPlayer.playFor("success.ogg", true, 1, 1);
        player.onSuccess();

        Gdx.app.log("Level", "Time : " + (int) elapsedTime);
        setState(8);
    }

    /**
     * Finds the coins whose index appears in collectedCoinIds and removes them the same way a
     * pickup does. coinCount is left as restoreState set it. The pending list is then cleared.
     */
    private void restoreCollectedCoins() {
        Array<Actor> list = rootGroup.getActors();
        Array<CoinObject> coinList = new Array<>();
        Array<CoinObject> collectedList = new Array<>();

        for (Actor actor : list) {
            if (actor instanceof CoinObject) {
                coinList.add((CoinObject) actor);
            }
        }

        for (CoinObject coin : coinList) {
            for (int i = 0; i < collectedCoinIds.length; ++i) {
                if (collectedCoinIds[i] != coin.index) {
                    continue;
                }

                collectedList.add(coin);
                break;
            }
        }

        while (collectedList.size > 0) {
            CoinObject coin = collectedList.get(0);
            Body body = coin.getBody();
            // Nulling the user data keeps a contact in the next step, before destruction, from
            // collecting the coin again.
            body.setUserData(null);
            queueBodyRemoval(body);
            layoutActor(coin);

            collectedList.removeIndex(0);
        }

        collectedCoinIds = null;
    }

    /**
     * Must be called before startLevel, which reads the id and location.
     */
    public void setCheckpoint(int id, Vector2 loc) {
        checkpointId = id;
        initialLoc.set(loc);
    }

    /**
     * Sets Run, shows the buttons, calls onLoad on each PhysicsActor, and resumes the music.
     */
    private void resumeLevel() {
        state = Run;
        showControls();

        for (Actor actor : rootGroup.getActors()) {
            if (actor instanceof PhysicsActor) {
                PhysicsActor pa = (PhysicsActor) actor;
                pa.onLoad();
            }
        }

        GameApp.soundPlayer.resume("music2.ogg");
    }

    /**
     * The drive buttons go away while the level is paused or finished.
     */
    private void hideControls() {
        rightButton.setVisible(false);
        leftButton.setVisible(false);
    }

    /**
     * Resuming brings the drive buttons back.
     */
    private void showControls() {
        rightButton.setVisible(true);
        leftButton.setVisible(true);
    }

    /**
     * Passes one of the level's event codes to the scene's listener.
     */
    private void setState(int code) {
        // Codes emitted in this class are 1 to 8: 7 on a crash, 8 on completion, 6 then 1 from
        // onFailed, and the dialog choices.
        fireSimpleEvent(code);
    }

    /**
     * Effects are world entities: they join the world's update as well as the stage.
     */
    private void addEffect(GameEntity effect) {
        addActor(effect);
    }

    /**
     * Dialogs are plain actors, not world entities, so they leave the stage directly.
     */
    private void removeActor(Actor dialog) {
        dialog.remove();
    }

    /**
     * The level's dialogs report their choice through onResult, with the value they fired.
     */
    private abstract static class CountingTaskListener extends app.counter.CountingTaskListener {
        @Override
        protected void onValueChanged(int count, Actor actor) {
            onResult(count, actor);
        }

        protected abstract void onResult(int count, Actor actor);
    }

    /**
     * A limit below 1 second, such as 0.7, becomes 0, which turns the countdown off. Otherwise
     * timeLeft rounds up and the display truncates: 12.3 gives 13 and 12. A stored -1 stays the
     * unloaded marker, so loadTimeLimit loads the configured limit. A star count of 0 or less
     * leaves starTotal unchanged.
     */
    public void restoreState(int coins, float timerLimit, int ctr, int[] collectedIds) {
        coinCount = coins;

        int timeVal = (int) timerLimit;

        if (timeVal == 0) {
            timeLeft = 0;
            timeRemaining = 0;
        } else {
            timeLeft = (float) Math.ceil(timerLimit);
            timeRemaining = timeVal;
        }


        if (ctr > 0) {
            starTotal = ctr;
        }
        for (int id : collectedIds) {
            collectedCoinIdList.add(id);
        }
        // The ids go both into the list, so getCollectedCoinIds reports them, and into a clone
        // that restoreCollectedCoins consumes.
        collectedCoinIds = collectedIds.clone();
    }
}
