/*
 * Lets a range of tile layers take part in a scene2d stage as one actor. The constructor fixes the
 * first layer and the scale, and sizes the actor from the map's properties. setIndex moves the
 * inclusive end of the range. draw renders the visible tile layers in that range into the stage's
 * batch, through a renderer built on the first draw.
 */
package tiled;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws a run of the map's tile layers, from the layer it was made with up to the index it holds,
 * in the stage's draw order and seen through the camera. It covers the whole map, so the stage
 * never culls it.
 */
public class TiledLayerActor extends Actor {
   private final OrthographicCamera camera;
   private final TiledMap map;
   private final int firstIndex;
   private final float scale;
   private int lastIndex;
   private OrthogonalTiledMapRenderer renderer;

   public TiledLayerActor(OrthographicCamera camera, TiledMap map, int layerIndex, float scale) {
      this.camera = camera;
      this.map = map;
      this.firstIndex = layerIndex;
      this.lastIndex = layerIndex;
      this.scale = scale;
      MapProperties prop = map.getProperties();
      // The size is tiles times tile pixels times scale: 100 tiles of 32 px at scale 0.5 give a
      // width of 1600. A missing property comes back null and fails when unboxed.
      setSize(prop.get("width", Integer.class) * prop.get("tilewidth", Integer.class) * scale,
         prop.get("height", Integer.class) * prop.get("tileheight", Integer.class) * scale);
   }

   public void setIndex(int index) {
      // The end is inclusive. An index below firstIndex makes the loop draw nothing, and one past
      // the map's last layer fails in draw.
      this.lastIndex = index;
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      // The stage's batch is already drawing, so the layers are drawn into it rather than through
      // the renderer's own begin and end.
      if (renderer == null) {
         // It is built here rather than in the constructor because it needs the stage's batch.
         // Every later draw reuses it with that first batch.
         renderer = new OrthogonalTiledMapRenderer(map, scale, batch);
      }
      // Set each frame so that tiles are culled against where the camera is now.
      renderer.setView(camera);
      for (int i = firstIndex; i <= lastIndex; i++) {
         MapLayer layer = map.getLayers().get(i);
         // Object layers and hidden layers inside the range are skipped.
         if (layer instanceof TiledMapTileLayer && layer.isVisible()) {
            renderer.renderTileLayer((TiledMapTileLayer) layer);
         }
      }
   }
}
