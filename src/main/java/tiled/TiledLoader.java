package tiled;

import com.badlogic.gdx.maps.tiled.TmxMapLoader;

/**
 * Loads a level's .tmx map, with its tilesets, from the game's assets:
 * load("tiled/3/level.tmx", parameters).
 */
public class TiledLoader extends TmxMapLoader {
}
