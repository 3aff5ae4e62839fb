/*
 * Checks the game's asset files straight from src/main/assets through plain FileHandles, with no
 * running app or GL. The atlas is parsed as text data and checked for the region names the code
 * uses and for its page files. Sounds and instruction pictures are checked only for existence.
 * config.xml and strings.csv are parsed the way the game reads them, and the twenty level maps are
 * loaded by a TmxMapLoader subclass that skips tile images. Each assertion message is the missing
 * name or level.
 */
package assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.maps.ImageResolver;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

/** Every asset the game loads by name is present in src/main/assets and parses as libGDX reads it. */
public class AssetsTest {
    /**
     * A relative path, so the tests must run with the module folder as the working directory.
     */
    private static final String ROOT = "src/main/assets/";

    private static FileHandle asset(String name) {
        return new FileHandle(new File(ROOT + name));
    }

    @Test
    public void atlasHoldsEveryRegionTheCodeNames() {
        FileHandle pack = asset("images/game.atlas");
        // TextureAtlasData reads only the atlas text and makes no textures, so no GL context is
        // needed; flip is false.
        TextureAtlasData data = new TextureAtlasData(pack, pack.parent(), false);
        Set<String> names = new HashSet<>();
        for (TextureAtlasData.Region r : data.getRegions()) names.add(r.name);
        // Each page's image file is checked separately, since nothing here loads it.
        for (TextureAtlasData.Page p : data.getPages()) assertTrue(p.textureFile.path(), p.textureFile.exists());
        String[] wanted = ("bgs/intro_bg bgs/world1_bg bgs/world2_bg bgs/black_bg out/title out/lang_select_panel "
            + "out/not_enough_stars out/coming_soon out/please_wait out/play_btn out/lang_btn out/privacy_policy "
            + "out/tips_btn out/next2_btn out/ok2_btn out/ok_btn out/next_world_btn out/back_btn out/pause_btn "
            + "out/pause_btn_down out/flag_id out/flag_en out/dialog2_bg out/level_icon_container_bg "
            + "out/level_icon_container_bg2 out/icon_locked out/icon out/icon_star_off out/icon_star_on box tnt "
            + "stone1 stick coin explosion cp cp_light cp_label finish_sign finish_sign2 star forward_btn "
            + "forward_btn_down player_front_wheel player_rear_wheel rider_body rider_leg_upper rider_leg_lower "
            + "rider_arm_upper rider_arm_lower rider_head rider_head2 rider_head3 player_body_model stone1_model "
            + "ui/button_up ui/button_down ui/sound_on ui/sound_off ui/panel").split(" ");
        for (String name : wanted) assertTrue(name, names.contains(name));
    }

    @Test
    public void soundsConfigStringsAndPicturesExist() {
        for (String s : ("click coin cp box stone wood explode crash finish failed success bike music2 laugh "
            + "scream scream1 scream2").split(" ")) {
            assertTrue(s, asset("sounds/" + s + ".ogg").exists());
        }
        // The bike ring is the one sound kept as mp3 rather than ogg.
        assertTrue(asset("sounds/bike_ring.mp3").exists());
        for (String s : "level1 level1_id level3 level3_id star star_id".split(" ")) {
            assertTrue(s, asset("instructions/" + s + ".png").exists());
        }
        // Read the way LevelScreen.loadTimeLimit reads it.
        XmlReader.Element config = new XmlReader().parse(asset("config.xml"));
        // Only the parse is tested: a missing element gives null from getChildByName and fails
        // with a NullPointerException, and non-numeric text throws NumberFormatException.
        Integer.parseInt(config.getChildByName("default_time").getText());
        Integer.parseInt(config.getChildByName("test_time").getText());
        Set<Integer> ids = new HashSet<>();
        for (XmlReader.Element level : config.getChildByName("levels").getChildrenByName("level")) {
            // The default of -10 makes a level without an id add a value that never matches 1 to
            // 20.
            ids.add(level.getIntAttribute("id", -10));
            Integer.parseInt(level.getChildByName("time").getText());
        }
        // Extra or repeated ids pass; only a missing id between 1 and 20 fails.
        for (int n = 1; n <= 20; n++) assertTrue("time of level " + n, ids.contains(n));
        String[] lines = asset("strings.csv").readString().split("\n");
        assertTrue(lines[1].startsWith("1,") && lines[2].startsWith("2,") && lines[2].split(",").length == 3);
    }

    @Test
    public void mapsParseWithTmxMapLoader() {
        HeadlessTmxLoader loader = new HeadlessTmxLoader();
        for (int n = 1; n <= 20; n++) {
            // One folder per level, named by its number, each holding level.tmx.
            TiledMap map = loader.read(asset("tiled/" + n + "/level.tmx"));
            MapProperties p = map.getProperties();
            for (String key : new String[] {"width", "height", "tilewidth", "tileheight"}) {
                // The loader stores these map properties as Integers, so a missing or differently
                // typed value gives null.
                assertNotNull(key, p.get(key, Integer.class));
            }
            Map<String, MapObject> named = new HashMap<>();
            boolean tiles = false;
            for (MapLayer layer : map.getLayers()) {
                tiles |= layer instanceof TiledMapTileLayer;
                // Objects are keyed by name, so a later object with the same name replaces an
                // earlier one, and unnamed objects go under the null key.
                for (MapObject o : layer.getObjects()) named.put(o.getName(), o);
            }
            // containsKey(null) requires at least one unnamed object, and the map must also have
            // at least one tile layer.
            assertTrue("level " + n, named.containsKey("player") && named.containsKey("finish")
                && named.containsKey(null) && tiles);
            if (n == 1) {
                for (String name : "coin stone tnt cp loop".split(" ")) assertTrue(name, named.containsKey(name));
                assertNotNull(named.get("box").getProperties().get("rotation", Float.class));
                assertNotNull(named.get("stick").getProperties().get("rotation", Float.class));
                // The ids are compared as strings, so the loop and its switch match whatever type
                // the loader gave each property.
                assertEquals(named.get("loop").getProperties().get("id").toString(),
                    named.get("loop_switch").getProperties().get("id").toString());
            }
        }
    }

    /** TmxMapLoader minus the tile textures, which need a GL context; their files must exist. */
    private static class HeadlessTmxLoader extends TmxMapLoader {
        HeadlessTmxLoader() {
            super(new AbsoluteFileHandleResolver());
        }

        TiledMap read(FileHandle tmx) {
            Parameters params = new Parameters();
            // The dependencies are the tile set images; each file must exist even though none is
            // loaded.
            for (AssetDescriptor d : getDependencies(tmx.path(), tmx, params)) {
                assertTrue(d.fileName, d.file.exists());
            }
            // Every image name resolves to null, so no texture is ever asked for.
            ImageResolver noImages = name -> null;
            return loadTiledMap(tmx, params, noImages);
        }

        /**
         * Left empty so no tile of an image-based tile set is built, which is where the loader
         * would need the image.
         */
        @Override
        protected void addStaticTiles(FileHandle tmxFile, ImageResolver imageResolver, TiledMapTileSet tileSet,
            XmlReader.Element element, Array<XmlReader.Element> tileElements, String name, int firstgid,
            int tilewidth, int tileheight, int spacing, int margin, String source, int offsetX, int offsetY,
            String imageSource, int imageWidth, int imageHeight, FileHandle image) {
        }
    }
}
