package actors;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** An actor that, while partially transparent, draws its contents into an
 * off-screen buffer and then draws that buffer as a single image. */
public class CachedActor extends GameEntity {

	private FrameBuffer buffer;
	private TextureRegion region;
	private float centerX, centerY;
	private float alpha = 1;
	/** The width buffer to use, defaults to 128 */
	protected int bufferWidth = 128;
	/** The height buffer to use, defaults to 128 */
	protected int bufferHeight = 128;
	protected boolean useCache = true;
	
	/**
	 * setupCache runs first so an override can change bufferWidth and bufferHeight before the
	 * buffer is allocated with them.
	 */
	public CachedActor() {
		setupCache();
		createBuffer();
	}

	private void createBuffer() {
		buffer = new FrameBuffer(Pixmap.Format.RGBA4444, bufferWidth, bufferHeight, false);
		region = new TextureRegion(buffer.getColorBufferTexture());
		// Needs to be flipped for use by the sprite-batch
		region.flip(false, true);
	}
	
	private void renderCache(Batch batch) {
		Camera camera = getStage().getCamera();
		// The projection matches the buffer size, so content draws one-to-one into buffer pixels.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, bufferWidth, bufferHeight);
		// The batch is ended before the buffer is bound, so draws already queued still go to the
		// screen.
		batch.end();
		buffer.begin();
		// Clear to fully transparent
		Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();	
		
		// Need to fix the blend mode (770 = GL_SRC_ALPHA, 771 = GL_ONE_MINUS_SRC_ALPHA)
		Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
		batch.setColor(1, 1, 1, 1);
		super.drawContent(batch, 1f);
		batch.end();
		buffer.end();
		batch.begin();
		
		// Reset batch
		batch.setColor(getColor().r, getColor().g, getColor().b, alpha);
		batch.setProjectionMatrix(camera.combined);
		
		// The buffer is centered on the saved position. With a 128 buffer and the actor at (300,
		// 200), the image is drawn at (236, 136).
		batch.draw(region, centerX - bufferWidth / 2, centerY - bufferHeight / 2);		
		batch.setBlendFunction(770, 771); // reset to standard
	}

	/** Called before the buffer is created. Good place to
	 * define the width/height.
	 */
	protected void setupCache() {
	}
	
	/** Disposes the buffer and creates a new one */
	public void refresh() {
		buffer.dispose();
		createBuffer();
	}

	@Override
	public void dispose() {
		if (buffer != null) {
			buffer.dispose();
		}
		super.dispose();
	};
	
	@Override
	protected void drawContent(Batch batch, float parentAlpha) {
		if (useCache) {
			alpha = getColor().a;
			// Only partial alpha needs the cache. Fully opaque or invisible actors draw directly.
			if (alpha != 1f && alpha != 0f) {
				centerX = getX();
				centerY = getY();
				// Centering the actor in the buffer keeps its content inside it. Alpha is forced
				// to 1 here and applied once when the buffer image is drawn.
				setPositionXY(bufferWidth / 2, bufferHeight / 2);
				getColor().a = 1f;
				renderCache(batch);
				getColor().a = alpha;
				setLeft(centerX);
				setY(centerY);
				return;
			}
		}


		super.drawContent(batch, parentAlpha);
	};

}
