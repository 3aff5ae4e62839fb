package app.actors;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

import app.game.GameApp;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import contour.ContourTracer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;

/**
 * Builds Box2D bodies from pixel measurements. Sizes and positions are divided by 30 to get
 * meters, so 60 px becomes 2 m. Callers must pass pixels except where a method says otherwise.
 */
public class BodyFactory {
    public static class BodyFilter {
        public int categoryBits = 1;
        /**
         * 65535 sets all 16 bits. Cast to short it becomes -1, so by default a fixture accepts
         * every category.
         */
        public int maskBits = 65535;
        public float density = 1;

    }

    /**
     * Shared scratch space that each box call overwrites, so nothing may read it after the call
     * returns.
     */
    private static Rectangle scratchRect = new Rectangle();

    public static Body createCircleBody(World world, float radius, boolean is_static, BodyFilter filter) {
        if (filter==null)
            filter = new BodyFilter();

        // Create a static or dynamic body
        BodyDef body_def = new BodyDef();		// defines a body
        body_def.type = is_static ? BodyDef.BodyType.StaticBody : BodyDef.BodyType.DynamicBody;
        body_def.linearDamping = 0.0f;
        FixtureDef fix_def = new FixtureDef();	// attach shape to body via fixture
        CircleShape polygon_shape = new CircleShape();
        // divide by 30 to convert pixel measurements to metric
        radius/=30;
        // A 15 px radius becomes 0.5 m.
        polygon_shape.setRadius(radius);
        fix_def.filter.maskBits = (short)filter.maskBits;
        fix_def.filter.categoryBits = (short)filter.categoryBits;
        fix_def.shape = polygon_shape;			// attach shape
        fix_def.density = 1.0f;			// assign body density
        Body b = world.createBody(body_def);	// attach body to world
        b.createFixture(fix_def);	// attach fixture
        polygon_shape.dispose();
        return b;
    }


    /**
     * Creates static bodies from the polygons and returns the list of bodies created.
     * @return the bodies created
     */
    public static Array<Body> createStaticPolygons(World world, Array<Polygon> polygons) {
        BodyDef body_def = new BodyDef();		// defines a body
        body_def.type = BodyDef.BodyType.StaticBody;
        body_def.linearDamping = 0.0f;
        Array<Body> bodies = new Array<Body>();
        // Each polygon becomes its own static body, and the single BodyDef is reused for all of
        // them. These polygons are not scaled here, so they must already be in meters. Each must
        // be convex with at most 8 vertices, the Box2D polygon limit; triangulate output meets
        // this.
        for (Polygon ch: polygons) {
            FixtureDef fix_def = new FixtureDef();	// attach shape to body via fixture
            PolygonShape polygon_shape = new PolygonShape();
            polygon_shape.set(ch.getTransformedVertices());
            fix_def.shape = polygon_shape;		// attach shape
            fix_def.restitution = 0;
            fix_def.friction = 1.0f;
            fix_def.density = 1.0f;			// assign body density
            Body rampBody = world.createBody(body_def);	// attach body to world
            rampBody.createFixture(fix_def);	// attach fixture
            polygon_shape.dispose();
            bodies.add(rampBody);
        }
        return bodies;
    }

    /**
     * Create an unrotated box body.
     */
    public static Body createBox(World world, Rectangle r, boolean is_static) {
        return createBoxBody(world, r, is_static, null);
    }
    public static Body createBoxBody(World world, Rectangle r, boolean is_static, BodyFilter filter) {
        // divide by 30 to convert pixel measurements to metric
        if (filter==null)
            filter = new BodyFilter();
        // Scaling a copy leaves the caller's rect in pixels.
        scratchRect.set(r);
        scratchRect.x/=30;
        scratchRect.y/=30;
        scratchRect.width/=30;
        scratchRect.height/=30;
        BodyDef body_def = new BodyDef(); // defines a body
        body_def.type = is_static ? BodyDef.BodyType.StaticBody : BodyDef.BodyType.DynamicBody;
        body_def.linearDamping = 0.0f;
        FixtureDef fix_def = new FixtureDef(); // attach box to body via fixture
        fix_def.filter.categoryBits = (short)filter.categoryBits;
        fix_def.filter.maskBits = (short)filter.maskBits;
        PolygonShape polygon_shape = new PolygonShape();
        // box shapes are specified by half their height and width
        polygon_shape.setAsBox(scratchRect.width / 2,scratchRect.height / 2);
        fix_def.shape = polygon_shape; // attach shape
        fix_def.density = filter.density;
        Body b = world.createBody(body_def); // attach body to world
        b.createFixture(fix_def); // attach fixture
        // A box shape is centered on the body origin, so the body moves to the rect center. For
        // example, Rect(0,0,20,6) becomes a 0.667 x 0.2 m box at (0.333, 0.1).
        b.setTransform((scratchRect.x + scratchRect.width / 2), (scratchRect.y + scratchRect.height / 2), 0);
        polygon_shape.dispose();
        return b;
    }

    public static Body createInflatedBox(World world, Rectangle r, boolean is_static, BodyFilter filter, float inflate) {
        // With zero inflation the result is a plain box.
        if (inflate ==0) {
            return createBoxBody(world, r, is_static, filter);
        }

        // divide by 30 to convert pixel measurements to metric
        if (filter==null)
            filter = new BodyFilter();
        scratchRect.set(r);
        scratchRect.x/=30;
        scratchRect.y/=30;
        scratchRect.width/=30;
        scratchRect.height/=30;
        float[] vertices = expandedCorners(scratchRect, inflate);
        Vector2 center = computeCentroid(vertices);
        // The vertices are shifted to be relative to their average point, so the shape sits around
        // the body origin. The body is then placed at that point.
        for (int i=0; i<vertices.length; i+=2) {
            vertices[i]-=center.x;
            vertices[i+1]-=center.y;
        }
        BodyDef body_def = new BodyDef(); // defines a body
        body_def.type = is_static ? BodyDef.BodyType.StaticBody : BodyDef.BodyType.DynamicBody;
        body_def.linearDamping = 0.0f;
        FixtureDef fix_def = new FixtureDef(); // attach shape to body via fixture
        fix_def.filter.categoryBits = (short)filter.categoryBits;
        fix_def.filter.maskBits = (short)filter.maskBits;
        PolygonShape polygon_shape = new PolygonShape();

        polygon_shape.set(vertices);
        fix_def.shape = polygon_shape; // attach shape
        fix_def.density = filter.density;
        Body b = world.createBody(body_def); // attach body to world
        b.createFixture(fix_def); // attach fixture
        b.setTransform((center.x), (center.y), inflate);
        polygon_shape.dispose();
        return b;
    }

    /**
     * This is the plain average of the vertex points, not the area centroid. The square
     * (0,0),(2,0),(2,2),(0,2) gives (1,1).
     */
    public static Vector2 computeCentroid(float[] arr) {
        return averagePoint(toVectors(arr));
    }

    public static Vector2 averagePoint(Vector2[] arr) {
        int len = arr.length;
        float sum_x = 0;
        float sum_y = 0;
        for (Vector2 v: arr) {
            sum_x += v.x;
            sum_y += v.y;
        }
        // Float division, so an empty array yields NaN rather than throwing.
        return new Vector2(sum_x/len, sum_y/len);
    }

    /**
     * Create a complex shape body from a set of polygons.
     */
    public static Body createDynamicPolygons(World world, Array<Polygon> polygons) {
        return createDynamicPolygonBody(world, polygons, null);
    }

    public static Body createDynamicPolygonBody(World world, Array<Polygon> polygons, BodyFilter filter) {
        if (filter==null)
            filter = new BodyFilter();

        // Create complex body from individual polygons
        BodyDef body_def = new BodyDef();		// defines a body
        body_def.type = BodyDef.BodyType.DynamicBody;
        body_def.linearDamping = 0.0f;
        // One body holds every polygon as a separate fixture, so the pieces move as one rigid
        // shape. The polygons must already be in meters.
        Body dynamic = world.createBody(body_def);	// attach body to world
        for (Polygon ch: polygons) {
            FixtureDef fix_def = new FixtureDef();	// attach shape to body via fixture
            fix_def.filter.categoryBits = (short)filter.categoryBits;
            fix_def.filter.maskBits = (short)filter.maskBits;
            PolygonShape polygon_shape = new PolygonShape();
            polygon_shape.set(ch.getTransformedVertices());
            fix_def.shape = polygon_shape;	// attach shape
            fix_def.restitution = 0.3f;
            fix_def.density = 1.0f;
            dynamic.createFixture(fix_def);
            polygon_shape.dispose();
        }
        return dynamic;
    }

    /**
     * Create a revolute joint connecting two bodies.
     * @param a anchor body
     * @param b target body
     * @param worldAnchor location of the initial joint creation in world coordinates.
     */
    public static RevoluteJoint createRevoluteJoint(World world, Body a, Body b, Vector2 worldAnchor) {
        return createRevoluteJointWithLimits(world, a, b, worldAnchor, 0, 0);
    }

    public static RevoluteJoint createRevoluteJointWithLimits(World world, Body a, Body b, Vector2 anchor, float lower, float upper) {
        // Zero for both bounds means no limits, so a joint held between exactly 0 and 0 cannot be
        // requested here.
        boolean has_limits = lower!=0 || upper!=0;
        RevoluteJointDef joint_def = new RevoluteJointDef();
        joint_def.initialize(a, b, anchor);

        // now alter values
        joint_def.collideConnected = false;
        if (has_limits) {
            // limits are given in degrees
            joint_def.enableLimit = true;
            // Limits are converted from degrees to radians with 3.14; 15 gives about 0.2617.
            joint_def.upperAngle = (upper *3.14f / 180);
            joint_def.lowerAngle = (lower *3.14f / 180);
        }
        return (RevoluteJoint) world.createJoint(joint_def);
    }

    public static Vector2[] toVectors(float[] data) {
        // An odd trailing value is ignored, so 5 floats give 2 points.
        int len = data.length/2;
        Vector2[] vectors = new Vector2[len];
        for (int n=0; n<len; n++) {
            int i = n*2;
            vectors[n] = new Vector2(data[i], data[i+1]);
        }
        return vectors;
    }

    /**
     * Triangulates the polygon and returns a set of triangulated polygons.
     */
    public static Array<Polygon> triangulate(Polygon p) {
        Array<Polygon> polygons = new Array<Polygon>();
        EarClippingTriangulator triangulator = new EarClippingTriangulator();
        float[] vertices = p.getTransformedVertices();
        ShortArray idx = triangulator.computeTriangles(vertices);
        Vector2[] verts = toVectors(vertices);

        // Indices come in threes and each one names a point in verts, so triangle i uses entries
        // 3i to 3i+2. Skipped triangles make the result shorter than idx.size/3.
        for(int i = 0; i < idx.size/3; i++) {
            Vector2[] curr_triangle = new Vector2[3];
            for (int n=0; n<3; n++)
                curr_triangle[n] = verts[idx.get(i*3+n)];
            // now that we have the triangle vertices, create a polygon
            Polygon curr_polygon = new Polygon(toFloatArray(curr_triangle));
            // skip degenerate triangles
            if (Math.abs(curr_polygon.area())>0.001f)
                polygons.add(curr_polygon);
        }
        return polygons;
    }

    private static float[] expandedCorners(Rectangle r, float angle) {
        Vector2[] corner_vertices = new Vector2[4];
        // Corners run (x,y), (x+w,y), (x+w,y+h), (x,y+h). The second pass pivots on corner 1 and
        // leaves that corner unchanged.
        corner_vertices[0] = new Vector2(r.x,r.y);
        corner_vertices[1] = new Vector2(r.x+r.width,r.y);
        corner_vertices[2] = new Vector2(r.x+r.width,r.y+r.height);
        corner_vertices[3] = new Vector2(r.x,r.y+r.height);

        Vector2 temp = new Vector2();
        // Transform each corner around the center
        Vector2 c = new Vector2(r.x+r.width/2,r.y+r.height/2);
        for (int i=0; i<4; i++) {
            Vector2 curr_corner = corner_vertices[i];
            temp.set(curr_corner);
            temp.sub(c);
            temp.rotateRad(angle);
            curr_corner.set(c);
            curr_corner.add(temp);
        }
        // Transform the other corners back around the second corner
        {
            Vector2 deflate_corner = corner_vertices[1];
            for (int i=0; i<4; i++) {
                Vector2 curr_corner = corner_vertices[i];
                if (curr_corner!=deflate_corner) {
                    temp.set(curr_corner);
                    temp.sub(deflate_corner);
                    temp.rotateRad(-angle);
                    curr_corner.set(deflate_corner);
                    curr_corner.add(temp);
                }
            }
        }
        // Packed as x,y pairs in the same corner order.
        float[] data = new float[4*2];
        for (int i=0; i<4; i++) {
            int d = i*2;
            Vector2 v = corner_vertices[i];
            data[d] = v.x;
            data[d+1] = v.y;
        }
        return data;
    }

    public static void toMeters(Polygon p) {
        float[] arr = p.getTransformedVertices();
        scaleArrayToMeters(arr);
    }
    /**
     * Scales in place, so a second call divides again: the result would be 1/900 of the pixel
     * value.
     */
    public static void scaleArrayToMeters(float[] arr) {
        for (int n=0; n<arr.length; n++) {
            arr[n]/=30;
        }
    }
    public static float[] toFloatArray(Vector2[] arr) {
        float[] data = new float[arr.length*2];
        for (int i=0; i<arr.length; i++) {
            int n = i*2;
            Vector2 v = arr[i];
            data[n] = v.x;
            data[n+1] = v.y;
        }
        return data;
    }

    /**
     * Traces the outline of an atlas region and returns its first contour as x,y pairs in pixels,
     * before any division by 30. region_name must name an Atlas.AtlasRegion.
     */
    public static float[] buildCollisionMask(String region_name, int tolerance) {
        Texture texture = GameApp.findRegion(region_name).getTexture();
        // TODO: Extract from region data
        int[] dims = new int[2];
        TextureRegion r = GameApp.findRegion(region_name);

        int width = r.getRegionWidth();
        int height = r.getRegionHeight();
        int sx = r.getRegionX();
        int sy = r.getRegionY();
        // TODO: need full 32-bit range for data for safety
        // Use non-RGBA?
        texture.getTextureData().prepare();
        Pixmap of = texture.getTextureData().consumePixmap();
        // draw to new pixmap
        Pixmap pmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // Copies only the region's rectangle out of the atlas page, so mask coordinates start at
        // the region's corner.
        pmap.drawPixmap(of, 0, 0, sx, sy, width, height);
        of.dispose();

        dims[0] = pmap.getWidth();
        dims[1] = pmap.getHeight();
        // Indexed as mask[x][y], with x first.
        int[][] mask = new int[dims[0]][dims[1]];
        // A pixel counts as solid when the low byte of its value is nonzero. In RGBA8888 that byte
        // holds alpha, so fully transparent pixels stay empty.
        for (int x = 0; x < dims[0]; x++) {
            for (int y = 0; y < dims[1]; y++) {
                // Tracer expects a boolean mask so need to convert to boolean
                mask[x][y] = (pmap.getPixel(x, y)& 0xff )==0 ? 0 : 1;
            }
        }
        pmap.dispose();
        ContourTracer ctracer = new ContourTracer(mask);

        // NOTE: The tolerance value changes the number of points generated
        ctracer.setTolerance(tolerance);

        ctracer.trace();

        // Only the first contour is returned and any further contours are dropped. No contour at
        // all makes get(0) fail.
        return (float[]) ctracer.getContours().get(0);
    }

}
