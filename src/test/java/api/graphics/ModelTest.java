/*
 * Tests models against the shared test GL context: OBJ files with materials and a texture, a glTF
 * root transform, a missing file, rendering modes and hiding, picking faces, parts and vertices,
 * bounding boxes and instance transforms. Most tests put a unit Box in a freshly reset scene,
 * render a frame and read pixels where world points project, using isBackground to tell drawn
 * pixels from background.
 */
package api.graphics;

import static api.GLTestContext.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL11.GL_NO_ERROR;
import static org.lwjgl.opengl.GL11.glGetError;

import api.graphics.geometry.Box;
import api.graphics.geometry.MeshBuilder;
import api.graphics.geometry.Triangle;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBImageWrite;

class ModelTest {

    @BeforeEach
    void resetScene() {
        scene().reset();
    }

    private static ModelInstance box() {
        return new ModelInstance(new Model(new Box(new PbrMaterial())));
    }

    private static void assertNoGlError() {
        assertEquals(GL_NO_ERROR, glGetError());
    }

    @Test
    void importsObjWithMaterialsAndTexture(@TempDir Path dir) throws Exception {
        // a 2x1 texture: red on the left half, blue on the right
        ByteBuffer pixels = BufferUtils.createByteBuffer(8).put(new byte[] { -1, 0, 0, -1, 0, 0, -1, -1 }).flip();
        // Writes a 2x1 RGBA image with a row stride of 8 bytes; the bytes -1 are 255, so pixel 0
        // is opaque red and pixel 1 opaque blue.
        STBImageWrite.stbi_write_png(dir.resolve("tex.png").toString(), 2, 1, 4, pixels, 8);
        Files.writeString(dir.resolve("scene.mtl"), String.join("\n",
                "newmtl textured", "Kd 1 1 1", "map_Kd tex.png",
                "newmtl yellow", "Kd 1 1 0", ""));
        // "quad": one polygon, texture coordinates that sample blue and no normals; "tri": normals
        Files.writeString(dir.resolve("scene.obj"), String.join("\n",
                "mtllib scene.mtl",
                "o quad", "usemtl textured",
                "v -0.5 0.1 0", "v 0.5 0.1 0", "v 0.5 0.4 0", "v -0.5 0.4 0",
                "vt 0.75 0.5",
                "f 1/1 2/1 3/1 4/1",
                "o tri", "usemtl yellow",
                "v 0 -1 0", "v 1 -1 0", "v 0 -2 0", "vn 0 0 1",
                "f 5//1 6//1 7//1", ""));

        Model model = new Model(dir.resolve("scene.obj").toString());
        ModelInstance instance = new ModelInstance(model);
        List<Mesh> meshes = instance.getMeshes();
        assertEquals(2, meshes.size());
        // The four-vertex polygon of the quad is split into two triangles, hence two faces in the
        // first mesh.
        assertEquals(2, meshes.get(0).getFaces().size());
        assertEquals(new Vector3f(-0.5f, 0.1f, 0), meshes.get(0).getVertices()[0].getPosition());
        PbrMaterial textured = (PbrMaterial) meshes.get(0).getMtl();
        assertNotNull(textured.getAlbedoMap());
        assertEquals(new Vector3f(1, 1, 0), ((PbrMaterial) meshes.get(1).getMtl()).getAlbedo());
        // Opacity is 1 because the MTL sets neither d nor Tr.
        assertEquals(1f, textured.getOpacity());
        // The bounds span both objects: min x -0.5 and max y 0.4 come from the quad, min y -2 and
        // max x 1 from the triangle.
        assertEquals(new Vector3f(-0.5f, -2f, 0), instance.getBoundingBox().getMin());
        assertEquals(new Vector3f(1f, 0.4f, 0), instance.getBoundingBox().getMax());

        scene().addDrawable(instance);
        render();
        float[] quad = pixelAt(new Vector3f(0, 0.25f, 0));
        // The single vt (0.75, 0.5) falls in the right half of the two-pixel texture, so the whole
        // quad samples blue.
        assertTrue(quad[2] > 0.9f && quad[0] < 0.1f, "texture sampled at its blue half: " + quad[0] + " " + quad[2]);
        float[] tri = pixelAt(new Vector3f(0.25f, -1.25f, 0));
        assertTrue(tri[0] > 0.2f && tri[1] > 0.2f && tri[2] < 0.05f, "yellow triangle");
        assertNoGlError();
    }

    @Test
    void rootNodeTransformAppliesOnce(@TempDir Path dir) throws Exception {
        // one triangle (0,0,0) (0.5,0,0) (0,0.5,0) in the root node, scaled by 2 and moved by (-1,-2,0)
        Files.writeString(dir.resolve("tri.gltf"), """
                {"asset":{"version":"2.0"},"scene":0,"scenes":[{"nodes":[0]}],
                 "nodes":[{"mesh":0,"scale":[2,2,2],"translation":[-1,-2,0]}],
                 "meshes":[{"primitives":[{"attributes":{"POSITION":0}}]}],
                 "buffers":[{"byteLength":36,"uri":"data:application/octet-stream;base64,\
                AAAAAAAAAAAAAAAAAAAAPwAAAAAAAAAAAAAAAAAAAD8AAAAA"}],
                 "bufferViews":[{"buffer":0,"byteLength":36}],
                 "accessors":[{"bufferView":0,"componentType":5126,"count":3,"type":"VEC3",
                  "min":[0,0,0],"max":[0.5,0.5,0]}]}""");
        ModelInstance instance = new ModelInstance(new Model(dir.resolve("tri.gltf").toString()));
        // The triangle's bounds (0,0,0) to (0.5,0.5,0) have centre (0.25,0.25,0). Scaled by 2 and
        // moved by (-1,-2,0), that is (-0.5,-1.5,0). Applying the node transform twice would give
        // (-2,-5,0).
        assertEquals(new Vector3f(-0.5f, -1.5f, 0), instance.getCenter());
    }

    @Test
    void missingFileNamedWithoutFolderFailsOnLoad() {
        Model model = new Model("missing.obj");
        // Constructing a Model from a missing name does not throw. The failure comes from load(),
        // and afterwards isLoaded() stays false.
        RuntimeException failure = assertThrows(RuntimeException.class, model::load);
        assertTrue(failure.getMessage().startsWith("failed to load model from missing.obj: "), failure.getMessage());
        assertFalse(model.isLoaded());
    }

    @Test
    void renderingModesAndHidden() {
        ModelInstance instance = box();
        scene().addDrawable(instance);
        // This point lies inside the +x face and off its outline, so it is covered only when faces
        // are filled.
        Vector3f faceCentre = new Vector3f(0.5f, 0.2f, 0.1f);

        render();
        assertFalse(isBackground(pixelAt(faceCentre)));
        instance.setRenderingMode(RenderingMode.EDGES);
        render();
        // EDGES draws only the outline, so the inside of the face shows background while the point
        // on its top edge is drawn.
        assertTrue(isBackground(pixelAt(faceCentre)));
        assertFalse(isBackground(pixelAt(new Vector3f(0.5f, 0.5f, 0.1f))), "top edge of the +x face");
        instance.setRenderingMode(RenderingMode.WIRED_FACETS);
        render();
        assertFalse(isBackground(pixelAt(faceCentre)));
        // Hiding overrides the mode: neither the face nor its edge is drawn.
        instance.setHidden(true);
        render();
        assertTrue(isBackground(pixelAt(faceCentre)));
        assertTrue(isBackground(pixelAt(new Vector3f(0.5f, 0.5f, 0.1f))));
        assertNoGlError();
    }

    @Test
    void selectionOnAMovedInstance() {
        ModelInstance instance = box();
        instance.translate(new Vector3f(2, 0, 0));
        Vector3f onSide = new Vector3f(2.5f, 0.1f, 0.2f);
        Vector3f beside = new Vector3f(0.5f, 0.1f, 0.2f);

        // Picking takes world points and includes the instance's translation: (2.5,0.1,0.2) is on
        // the +x face of the moved box, and (0.5,0.1,0.2) is where that face was before the move.
        Triangle face = instance.selectFace(onSide);
        assertNotNull(face);
        assertEquals(1f, face.getNormal().x, 1e-5f);
        assertNull(instance.selectFace(beside));
        assertSame(instance.getMeshes().get(0), instance.selectPart(onSide));
        assertNull(instance.selectPart(beside));
        assertTrue(instance.occupies(new Vector3f(2.2f, 0.3f, -0.3f)));
        assertFalse(instance.occupies(new Vector3f(0.2f, 0.3f, -0.3f)));
        assertEquals(new Vector3f(2, 0, 0), instance.getCenter());

        // The +x side is two coplanar triangles, so the face selection holds exactly those two.
        List<Triangle> side = instance.selectFaces(onSide);
        assertEquals(2, side.size());
        for (Triangle triangle : side)
            assertEquals(1f, triangle.getNormal().x, 1e-5f);

        // transform must not change the matrix it is given: applying the same step twice moves the
        // centre by (0,0,-2) and leaves back as it was.
        Matrix4f back = new Matrix4f().translate(0, 0, -1);
        instance.transform(back);
        instance.transform(back);
        assertEquals(new Matrix4f().translate(0, 0, -1), back);
        assertEquals(new Vector3f(2, 0, -2), instance.getCenter());

        // Scaling the unit cube by 2 makes it 2 along each axis.
        instance.scale(2f);
        assertEquals(new Vector3f(2, 2, 2), instance.getSize());
    }

    @Test
    void silhouetteIsTheTwelveEdgesWithoutDiagonals() {
        ModelInstance instance = box();
        instance.setRenderingMode(RenderingMode.EDGES);
        scene().addDrawable(instance);
        render();
        // the edges that the camera at (5, 2, 5) sees
        float[][] edges = { { 0.5f, 0.5f, 0 }, { 0, 0.5f, 0.5f }, { 0.5f, -0.5f, 0 }, { 0, -0.5f, 0.5f },
                { 0.5f, 0, 0.5f }, { 0.5f, 0, -0.5f }, { -0.5f, 0, 0.5f }, { 0.5f, 0.5f, 0 }, { -0.5f, 0.5f, 0 },
                { 0, 0.5f, -0.5f } };
        // Each point is the midpoint of a cube edge that the camera sees, and EDGES mode must draw
        // it.
        for (float[] e : edges)
            assertFalse(isBackground(pixelAt(new Vector3f(e[0], e[1], e[2]))), "edge at " + e[0] + " " + e[1] + " " + e[2]);
        // points on the diagonals of the three faces
        for (Vector3f diagonal : new Vector3f[] { new Vector3f(0.5f, 0.25f, -0.25f), new Vector3f(-0.25f, 0.5f, 0.25f),
                new Vector3f(0.25f, -0.25f, 0.5f) })
            assertTrue(isBackground(pixelAt(diagonal)), "diagonal through " + diagonal);

        Mesh mesh = instance.getMeshes().get(0);
        // selectVertex snaps a point near a corner to that corner: (0.45,0.48,0.5) lies close to
        // (0.5,0.5,0.5), while the centre of the +z face is near none.
        assertEquals(new Vector3f(0.5f, 0.5f, 0.5f), mesh.selectVertex(new Vector3f(0.45f, 0.48f, 0.5f)));
        assertNull(mesh.selectVertex(new Vector3f(0, 0, 0.5f)));
        Mesh rectangle = MeshBuilder.createRectangle(VertexAttributes.POSITION, new PbrMaterial(), new Matrix4f());
        rectangle.calculateBoundingBox();
        assertEquals(new Vector3f(-0.5f, 0.5f, 0), rectangle.selectVertex(new Vector3f(-0.45f, 0.45f, 0)), "first corner");
        // These calls are checked only for leaving no GL error.
        mesh.drawVertices(scene().getCamera());
        mesh.drawFaces(scene().getCamera(), new Vector3f(1, 0, 0));
        assertNoGlError();
    }

    @Test
    void boundingBoxesOfPartsAndExtend() {
        Mesh nested = MeshBuilder.createBox(VertexAttributes.POSITION, new PbrMaterial(), new Matrix4f());
        BoundingBox parts = nested.calculateBoundingBox();
        assertEquals(new Vector3f(1, 1, 1), parts.getSize());

        BoundingBox a = new BoundingBox(new Vector3f(-0.5f), new Vector3f(0.5f), new Matrix4f());
        BoundingBox moved = new BoundingBox(new Vector3f(-0.5f), new Vector3f(0.5f), new Matrix4f().translate(2, 0, 0));
        assertTrue(moved.contains(new Vector3f(2.2f, 0, 0), 0));
        // Extending the box from -0.5 to 0.5 by the one moved to 1.5 to 2.5 gives -0.5 to 2.5 in
        // x, which is size 3 and centre 1.
        a.extend(moved);
        assertEquals(new Vector3f(3, 1, 1), a.getSize());
        assertEquals(new Vector3f(1, 0, 0), a.getCenter());
        assertTrue(a.contains(new Vector3f(2.4f, 0, 0), 0));
        assertTrue(a.contains(new Vector3f(-0.4f, 0, 0), 0));
        assertFalse(a.contains(new Vector3f(2.6f, 0, 0), 0));
        // The last argument is a margin: 2.6 lies 0.1 past the max x of 2.5, so a margin of 0.3
        // admits it.
        assertTrue(a.contains(new Vector3f(2.6f, 0, 0), 0.3f));
        assertEquals(new Vector3f(2.5f, 0.5f, 0.5f), a.getCorners()[7]);
        // Drawing with a null shader and camera must neither throw nor leave a GL error.
        a.draw(null, null);
        nested.dispose();
        assertNoGlError();
    }
}
