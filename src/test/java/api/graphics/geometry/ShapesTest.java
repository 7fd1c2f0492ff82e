/*
 * Checks that meshes and shapes draw red pixels, that built meshes keep their own transforms for
 * bounds and face picking, and that ShapeDrawer draws each primitive and dashed cut lines. Every
 * frame goes through renderWith, which clears the shared test scene, adds one drawable whose draw
 * runs the given callback, renders, and requires that GL reported no error. Results are read back
 * as pixels from the canvas and judged by colour thresholds. The scene is shared state, so it is
 * reset before each test and again before each frame.
 */
package api.graphics.geometry;

import static api.GLTestContext.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL11.GL_NO_ERROR;
import static org.lwjgl.opengl.GL11.glGetError;

import api.graphics.Camera;
import api.graphics.IDrawable;
import api.graphics.Mesh;
import api.graphics.Model;
import api.graphics.ModelInstance;
import api.graphics.PbrMaterial;
import api.graphics.Shader;
import api.graphics.VertexAttributes;

import java.util.function.BiConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShapesTest {
    /**
     * Used both as the plain shader's colour uniform and as the ShapeDrawer colour.
     */
    private static final Vector4f RED = new Vector4f(1, 0, 0, 1);

    @BeforeEach
    void resetScene() {
        // The scene comes from the shared GL test context, so drawables added by earlier tests
        // would still be drawn without this reset.
        scene().reset();
    }

    /**
     * Returns a new material with red albedo on each call, so no two meshes share one material
     * instance.
     */
    private static PbrMaterial red() {
        PbrMaterial material = new PbrMaterial();
        material.setAlbedo(new Vector3f(1, 0, 0));
        return material;
    }

    /** Renders a frame in which the scene draws only the given calls. */
    private static void renderWith(BiConsumer<Shader, Camera> calls) {
        // Resetting here lets a test call renderWith several times, with each frame drawing only
        // the latest callback.
        scene().reset();
        scene().addDrawable(new IDrawable() {
            public void draw(Shader shader, Camera camera) {
                calls.accept(shader, camera);
            }

            // Left empty so only the draw callback puts anything on screen.
            public void drawVertices(Camera camera) {
            }

            public void drawSilhouette(Camera camera) {
            }
        });
        render();
        // glGetError returns and clears one pending error flag, so this catches errors raised by
        // the callback's GL calls.
        assertEquals(GL_NO_ERROR, glGetError());
    }

    /**
     * Requires red above 0.9 and green and blue below 0.1; alpha is not checked.
     */
    private static boolean isRed(int x, int y) {
        float[] rgba = pixel(x, y);
        return rgba[0] > 0.9f && rgba[1] < 0.1f && rgba[2] < 0.1f;
    }

    @Test
    void meshesAndShapesDraw() {
        Matrix4f none = new Matrix4f();
        // Corners at plus or minus 0.5 in the z = 0 plane, counterclockwise from the bottom left.
        Vector3f[] square = { new Vector3f(-0.5f, -0.5f, 0), new Vector3f(0.5f, -0.5f, 0), new Vector3f(0.5f, 0.5f, 0),
                new Vector3f(-0.5f, 0.5f, 0) };
        Mesh quad = new Quad(square);
        Mesh line = new Line(new Vector3f(-1, 0, 0), new Vector3f(1, 0, 0));
        quad.setMtl(red());
        line.setMtl(red());
        // Every built mesh gets the identity transform, so its vertices stay where the builder
        // places them.
        Mesh[] meshes = { MeshBuilder.createArrow(red(), none), MeshBuilder.createBox(VertexAttributes.POSITION, red(), none),
                MeshBuilder.createCircle(24, red(), none), MeshBuilder.createQuad(square, VertexAttributes.POSITION
                        | VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS, red(), none),
                MeshBuilder.createRectangle(VertexAttributes.POSITION, red(), none),
                MeshBuilder.createRing(0.1f, 0.8f, 32, 8, red(), none), new Box(red()), new Circle(24, red()), line, quad };
        // points on each, seen from the camera at (5, 2, 5)
        Vector3f[] on = { new Vector3f(0, 0.5f, 0), new Vector3f(0.2f, 0.5f, 0.1f), new Vector3f(1, 0, 0),
                new Vector3f(0.1f, 0.1f, 0), new Vector3f(0.1f, 0.1f, 0), new Vector3f(0.8f, 0, 0),
                new Vector3f(0.5f, 0.2f, 0.1f), new Vector3f(1, 0, 0), new Vector3f(0.5f, 0, 0), new Vector3f(0.1f, 0.1f, 0) };
        // on[i] is the point checked for meshes[i], so the two arrays must stay in the same order.
        for (int i = 0; i < meshes.length; i++) {
            Mesh mesh = meshes[i];
            mesh.setupMesh();
            renderWith(mesh::draw);
            float[] rgba = pixelAt(on[i]);
            // Looser than isRed: red above 0.3 and green below 0.7 also accept a shaded red.
            assertTrue(rgba[0] > 0.3f && rgba[1] < 0.7f, "shape " + i + " drawn: " + rgba[0] + " " + rgba[1]);
        }
        // the ring's quads join neighbours, around each circle and to the next one (0.17 apart)
        for (Triangle face : meshes[5].getFaces())
            for (Edge edge : face.getEdges())
                assertTrue(edge.getV0().distance(edge.getV1()) < 0.2f, "ring edge from " + edge.getV0());

        ScreenQuad screen = new ScreenQuad();
        Shader plain = new Shader("shaders/shape shader/vertx.glsl", "shaders/shape shader/frag.glsl");
        renderWith((shader, camera) -> {
            plain.use();
            plain.setMat4("vp", new Matrix4f());
            plain.setMat4("model", new Matrix4f());
            plain.setVec4("color", RED);
            screen.draw(plain, camera);
        });
        // Pixels (1, 1) and (w - 2, h - 2) lie just inside opposite corners, so with identity vp
        // and model matrices the screen quad must cover the whole viewport.
        assertTrue(isRed(1, 1) && isRed(canvas().getSize().x - 2, canvas().getSize().y - 2));
    }

    @Test
    void builtMeshesKeepTheirTransforms() {
        // Translated to y = -1 and scaled by 2: the centre becomes (0, -1, 0) and each side 2, so
        // the built box is one unit wide before the transform.
        ModelInstance box = new ModelInstance(new Model(MeshBuilder.createBox(VertexAttributes.POSITION, red(),
                new Matrix4f().translate(0, -1, 0).scale(2))));
        assertEquals(new Vector3f(0, -1, 0), box.getCenter());
        assertEquals(new Vector3f(2, 2, 2), box.getSize());
        // The point lies on the face x = 1, and selecting it yields the side's two triangles.
        assertEquals(2, box.selectFaces(new Vector3f(1, -0.8f, 0.2f)).size(), "the +x side, a part of the box");

        Vector3f[] square = { new Vector3f(-0.5f, -0.5f, 0), new Vector3f(0.5f, -0.5f, 0), new Vector3f(0.5f, 0.5f, 0),
                new Vector3f(-0.5f, 0.5f, 0) };
        // The built-in translation moves the quad to y from 0 to 1, so (0.1, 0.9, 0) is only on
        // the quad if that translation is kept.
        Mesh quad = MeshBuilder.createQuad(square, VertexAttributes.POSITION, new PbrMaterial(),
                new Matrix4f().translate(0, 0.5f, 0));
        assertNotNull(quad.selectFace(new Vector3f(0.1f, 0.9f, 0)));
        ModelInstance outlined = new ModelInstance(new Model(quad));
        // With an identity instance transform the outline must still sit at y 0 to 1, which shows
        // the mesh's own translation survives.
        outlined.setTransform(new Matrix4f());
        renderWith((shader, camera) -> {
            box.drawVertices(camera);
            outlined.drawFaces(camera);
        });
        float[] edge = pixelAt(new Vector3f(-0.5f, 0.75f, 0));
        assertTrue(edge[0] > 0.9f && edge[1] < 0.1f, "faces outlined in red: " + edge[0] + " " + edge[1]);
    }

    @Test
    void shapeDrawerDrawsEachPrimitiveAndDashedCutLines() {
        ShapeDrawer drawer = new ShapeDrawer();
        drawer.prepare();
        int w = canvas().getSize().x, h = canvas().getSize().y;
        // one unit a pixel
        Matrix4f pixels = new Matrix4f().ortho(0, w, 0, h, -1, 1);
        Matrix4f none = new Matrix4f();
        renderWith((shader, camera) -> {
            drawer.begin(pixels);
            // A 6-pixel point centred at (10.5, 10.5) covers pixel (10, 10).
            drawer.drawPoints(new Vector3f[] { new Vector3f(10.5f, 10.5f, 0) }, 6, RED, none);
            drawer.drawLines(new Vector3f[] { new Vector3f(30, 10.5f, 0), new Vector3f(50, 10.5f, 0) }, 1, RED, none);
            drawer.drawLineStrips(new Vector3f[] { new Vector3f(60, 10.5f, 0), new Vector3f(70.5f, 10.5f, 0),
                    new Vector3f(70.5f, 30, 0) }, 1, RED, none);
            drawer.drawTriangle(new Vector3f(80, 5, 0), new Vector3f(100, 5, 0), new Vector3f(80, 25, 0), none, RED);
            // Outlined only: (110, 15) lies on the left edge at x = 110.5, while (115, 10) lies
            // inside and must stay unfilled.
            drawer.drawTrianglesOutlined(new Triangle[] { new Triangle(new Vector3f(110.5f, 5.5f, 0),
                    new Vector3f(130.5f, 5.5f, 0), new Vector3f(110.5f, 25.5f, 0)) }, 1, none, RED);
            // Centre (150, 15), radius 8, 16 segments; (155, 15) is inside the rim, so the circle
            // is filled.
            drawer.drawCircle(150, 15, 8, 16, none, RED);
            // From x = 10 to 210 with dash 20 and gap 10, dashes cover 10 to 30, 40 to 60, 70 to
            // 90, 100 to 120 and 130 to 150, which contain 15, 28, 45, 75, 105 and 135.
            drawer.drawCutLine(new Vector3f(10, 50.5f, 0), new Vector3f(210, 50.5f, 0), 20, 10, RED, none);
            drawer.end();
        });
        assertTrue(isRed(10, 10), "point");
        assertTrue(isRed(40, 10), "line");
        assertTrue(isRed(70, 20), "line strip");
        assertTrue(isRed(85, 10), "triangle");
        assertTrue(isRed(110, 15) && !isRed(115, 10), "outlined triangle");
        assertTrue(isRed(150, 15) && isRed(155, 15), "circle");
        // dashes of 20 from x = 10, gaps of 10
        for (int x : new int[] { 15, 28, 45, 75, 105, 135 })
            assertTrue(isRed(x, 50), "dash at " + x);
        // Gaps run 30 to 40, 60 to 70, 90 to 100 and 120 to 130, one checked in the middle of
        // each.
        for (int x : new int[] { 35, 65, 95, 125 })
            assertTrue(isBackground(pixel(x, 50)), "gap at " + x);
    }
}
