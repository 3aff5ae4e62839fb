/*
 * Runs the whole game as a libGDX Game. create() loads the atlas and every sound synchronously,
 * then builds the static services that other classes reach through GameApp, plus one SpriteBatch,
 * and opens the main menu. Every screen change goes through showScene, which wires the new scene
 * to the shared batch, the input and its own listener before switching. Each listener maps its
 * scene's integer event types to the next screen or to a launcher state on the Navigator. The
 * level in play is kept in a field, so retry, next and checkpoint continue can rebuild a
 * LevelScreen.
 */
package app.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.actors.Checkpoint;
import app.actors.LevelScreen;
import app.counter.SettingsStore;
import app.counter.VariantTable;
import app.ui.BaseScene;
import app.ui.SoundManager;
import game.screens.MainMenuScreen;
import game.screens.TutorialScreen;
import game.screens.WorldSelectScreen;

/**
 * The game: loads what the screens use, shows one screen at a time and moves between them on the
 * events the screens fire.
 */
public class GameApp extends Game {
   /**
    * Assigned in create() and read statically by screens and widgets, so they are null until
    * create() has run.
    */
   public static VariantTable strings;
   public static SettingsStore settings;
   public static SoundManager soundPlayer;
   public static BitmapFont font32;
   public static BitmapFont font42;
   public static float loadProgress;
   public static boolean desktop;
   /**
    * Whether SoundToggleWidget has muted soundPlayer. A new soundPlayer starts with sound on.
    */
   static boolean soundMuted;
   /**
    * Owned by the AssetManager, which disposes it; findRegion and createImage need create() to
    * have run.
    */
   private static TextureAtlas atlas;
   /**
    * The last level with a map. WorldSelectScreen.lastLevel counts the coming-soon world too (30).
    */
   private static final int LAST_PLAYABLE_LEVEL = 20;
   /**
    * Used both as the asset path prefix and, twice, as SoundManager's directory arguments.
    */
   private static final String SOUND_DIR = "sounds";
   /**
    * Streamed with loop, fade and stop (SoundManager's sound side); every other file is a short
    * effect for play.
    */
   private static final String[] MUSIC = {"music2.ogg", "bike.ogg", "failed.ogg", "success.ogg"};
   private static final String[] EFFECTS = {"click.ogg", "coin.ogg", "cp.ogg", "box.ogg", "stone.ogg",
      "wood.ogg", "explode.ogg", "crash.ogg", "finish.ogg", "laugh.ogg", "scream.ogg", "scream1.ogg",
      "scream2.ogg", "bike_ring.mp3"};
   private final Navigator navigator;
   /**
    * Holds the atlas and all the Music and Sound assets; it is disposed last in dispose().
    */
   private AssetManager assets;
   private SpriteBatch batch;
   /**
    * The level being played, for retry, replay, next and the continue from the checkpoint.
    */
   private int level;

   public GameApp(Navigator navigator) {
      this.navigator = navigator;
   }

   @Override
   public void create() {
      // The screens handle the back key themselves.
      Gdx.input.setCatchKey(Input.Keys.BACK, true);

      this.assets = new AssetManager();
      this.assets.load("images/game.atlas", TextureAtlas.class);
      for (String name : MUSIC) {
         this.assets.load(soundPath(name), Music.class);
      }
      for (String name : EFFECTS) {
         this.assets.load(soundPath(name), Sound.class);
      }
      // Blocks until everything queued above is loaded; AssetManager.get throws for an asset that
      // is not loaded yet, so the atlas lookup must come after this call.
      this.assets.finishLoading();
      atlas = this.assets.get("images/game.atlas", TextureAtlas.class);

      strings = new VariantTable(Gdx.files.internal("strings.csv"));
      settings = new SettingsStore("settings", true);
      soundPlayer = new SoundManager(this.assets, SOUND_DIR, SOUND_DIR);
      // Kept in step with the new soundPlayer, so the first image of the toggle widget matches it.
      soundMuted = false;
      font32 = createFont(32);
      font42 = createFont(42);
      // Created before showMainMenu, since showScene passes it to the scene's stage.
      this.batch = new SpriteBatch();

      // Until a language is saved, the launcher picks one from the locale.
      int language = settings.getLanguage();
      // -1 means no language has been saved; otherwise the saved value picks the strings column.
      if (language == -1) {
         this.navigator.setState(6);
      } else {
         strings.setColumn(language);
      }

      this.showMainMenu();
   }

   // The asset name SoundManager looks a file up by
   private static String soundPath(String name) {
      // For example click.ogg becomes sounds/click.ogg, the same name it was loaded under.
      return SOUND_DIR + "/" + name;
   }

   // libGDX's own font, scaled to the given line height
   private static BitmapFont createFont(float size) {
      BitmapFont font = new BitmapFont();
      // Scales by the target over the current line height: if the unscaled line height were 16,
      // size 32 would give a scale of 2.
      font.getData().setScale(size / font.getLineHeight());
      return font;
   }

   @Override
   public void render() {
      super.render();
      soundPlayer.update(Gdx.graphics.getDeltaTime());
   }

   @Override
   public void resize(int width, int height) {
      super.resize(width, height);
      if (this.screen instanceof WorldSelectScreen) {
         ((WorldSelectScreen) this.screen).positionNavButtons();
      }
   }

   @Override
   public void dispose() {
      // Game.dispose hides the current screen first; the assets go last, after the fonts and the
      // batch, which are not loaded through them.
      super.dispose();
      this.batch.dispose();
      font32.dispose();
      font42.dispose();
      this.assets.dispose();
   }

   public static Image createImage(String name) {
      return new Image(findRegion(name));
   }

   public static TextureAtlas.AtlasRegion findRegion(String name) {
      return atlas.findRegion(name);
   }

   public static TextureAtlas getAtlas() {
      return atlas;
   }

   /**
    * The launcher calls this on its own thread when the rewarded video that the fail dialog's
    * continue asked for (event 5) has paid: the failed level starts again from its checkpoint.
    */
   public void pauseLevel() {
      // postRunnable defers the work to the render thread's next frame, where screens may be
      // changed. The current screen must still be the failed LevelScreen by then, since it is cast
      // and read for the checkpoint.
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public void run() {
            GameApp.this.continueLevel((LevelScreen) GameApp.this.screen);
         }
      });
   }

   private void showScene(BaseScene scene, String name, BaseScene.SceneListener listener) {
      // Captured before setScreen, so the old scene's stage can be cleared once the new one is
      // current.
      BaseScene left = (BaseScene) this.screen;
      scene.initStage(this.batch);
      scene.setListener(listener);
      Gdx.input.setInputProcessor(scene);
      this.navigator.trackScreen(name);
      this.setScreen(scene);
      // Null only on the first call from create(), when no screen has been shown yet.
      if (left != null) {
         left.clearStage();
      }
   }

   private void showMainMenu() {
      this.showScene(new MainMenuScreen(), "MainMenu", new BaseScene.SceneListener() {
         @Override
         public void onEvent(int type, int data) {
            // 3 (a language was picked) needs nothing here: the panel has already set it.
            if (type == 1) {
               // Type 1 is passed to the launcher as state 1; any type not listed here is ignored.
               GameApp.this.navigator.setState(1);
            } else if (type == 2) {
               GameApp.this.showWorldSelect();
            } else if (type == 4) {
               GameApp.this.showTutorial();
            }
         }
      });
   }

   private void showTutorial() {
      this.showScene(new TutorialScreen(), "Tutorial", new BaseScene.SceneListener() {
         @Override
         public void onEvent(int type, int data) {
            // 0 back or past the last page, 1 OK
            GameApp.this.showMainMenu();
         }
      });
   }

   private void showWorldSelect() {
      this.showScene(new WorldSelectScreen(), "WorldSelect", new BaseScene.SceneListener() {
         @Override
         public void onEvent(int type, int data) {
            if (type == 1) {
               GameApp.this.showMainMenu();
            } else if (type == 2) {
               GameApp.this.startLevel(data);
            }
         }
      });
   }

   private void startLevel(int level) {
      // Always a fresh level with no checkpoint; continueLevel is the only path that restores
      // progress.
      this.showLevel(new LevelScreen(level, WorldSelectScreen.lastLevel), level);
   }

   private void continueLevel(LevelScreen failed) {
      Checkpoint checkpoint = failed.getCheckpoint();
      // Rebuilt from this.level, the level showLevel last opened. The failed scene's checkpoint
      // index and position carry over, along with its coins, time, stars and collected coin ids.
      LevelScreen scene = new LevelScreen(this.level, WorldSelectScreen.lastLevel);
      scene.setCheckpoint(checkpoint.index, new Vector2(checkpoint.getX(), checkpoint.getY()));
      scene.restoreState(failed.getCoinCount(), failed.getTimeLeft(), failed.getStarCount(),
         failed.getCollectedCoinIds());
      this.showLevel(scene, this.level);
   }

   private void showLevel(LevelScreen scene, int level) {
      // Set before showScene, so the listener and continueLevel read this level.
      this.level = level;
      this.showScene(scene, "Level " + level, new BaseScene.SceneListener() {
         @Override
         public void onEvent(int type, int data) {
            switch (type) {
               case 1: // retry
               case 4: // replay
                  GameApp.this.startLevel(GameApp.this.level);
                  break;
               case 2:
                  GameApp.this.showWorldSelect();
                  break;
               case 3: // next level; after the last one, back to the world select
                  // For example level 7 starts level 8, while level 20 returns to the world
                  // select.
                  if (GameApp.this.level < LAST_PLAYABLE_LEVEL) {
                     GameApp.this.startLevel(GameApp.this.level + 1);
                  } else {
                     GameApp.this.showWorldSelect();
                  }
                  break;
               case 5: // continue from the checkpoint, once a rewarded video has paid
                  GameApp.this.navigator.setState(7);
                  break;
               case 7:
                  GameApp.this.navigator.logEvent("level " + GameApp.this.level + " crash");
                  // Crash and finish are both logged with the level number, and both report the
                  // same launcher state 3.
                  GameApp.this.navigator.setState(3);
                  break;
               case 8:
                  GameApp.this.navigator.logEvent("level " + GameApp.this.level + " finish");
                  GameApp.this.navigator.setState(3);
                  break;
            }
         }
      });
   }
}
