/*
 * Checks the math, geometry and IO helpers: min and max bounds of points, regions and planes, the
 * point layout of a generated circle, reading a transform file with a fallback for a missing file,
 * and loading text from absolute paths or the classpath.
 */
package api.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

    @Test
    void boundariesOfPointsPlanesAndRegions() {
        Vector3f[] points = { new Vector3f(1, -2, 3), new Vector3f(-1, 5, 0), new Vector3f(4, 0, -3) };
        Vector3f[] all = MathUtilities.getBoundaries(points);
        // Component-wise minimum and maximum over the three points: x -1 to 4, y -2 to 5, z -3 to
        // 3.
        assertEquals(new Vector3f(-1, -2, -3), all[0]);
        assertEquals(new Vector3f(4, 5, 3), all[1]);
        // With both indices 1 the region holds only points[1], so its minimum and maximum are both
        // that point.
        Vector3f[] region = MathUtilities.getRegionBoundaries(points, 1, 1);
        assertEquals(points[1], region[0]);
        assertEquals(points[1], region[1]);
        Vector3f[] negative = MathUtilities.getBoundaries(new Vector3f[] { new Vector3f(-5, -6, -7) });
        // A single all-negative point must be its own maximum, not a bound at zero.
        assertEquals(new Vector3f(-5, -6, -7), negative[1]);

        // Component-wise bounds of three 2D points: x -3 to 2 and y -1 to 4.
        Vector2f[] plane = MathUtilities.getPlaneBoundaries(new Vector2f(2, -1), new Vector2f(-3, 4), new Vector2f(0, 0));
        assertEquals(new Vector2f(-3, -1), plane[0]);
        assertEquals(new Vector2f(2, 4), plane[1]);
    }

    @Test
    void circleStartsAtItsCentreAndClosesOnItsFirstPoint() {
        // Centre (1, 2, 0), radius 2, 4 segments gives 6 points: the centre, four on the rim
        // starting at centre plus (0, 2) and turning counterclockwise to centre plus (-2, 0), then
        // the first rim point again.
        Vector3f[] circle = GeometryUtils.circle(new Vector3f(1, 2, 0), 2, 4);
        assertEquals(6, circle.length);
        assertEquals(new Vector3f(1, 2, 0), circle[0]);
        assertEquals(0f, circle[1].distance(1, 4, 0), 1e-5f);
        assertEquals(0f, circle[2].distance(-1, 2, 0), 1e-5f);
        for (int i = 1; i < 5; i++)
            assertEquals(2f, circle[i].distance(circle[0]), 1e-5f);
        assertEquals(circle[1], circle[5]);
    }

    @Test
    void readTransformFileColumnByColumn(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("transform.txt");
        // Sixteen values read column by column: diagonal 1, 2, 3 and last column 4, 5, 6, 1, which
        // equals translating by (4, 5, 6) and scaling by (1, 2, 3).
        Files.writeString(file, "1\n0\n0\n0\n0\n2\n0\n0\n0\n0\n3\n0\n4\n5\n6\n1\n");
        assertEquals(new Matrix4f().translate(4, 5, 6).scale(1, 2, 3), IOUtils.readTransformFile(file.toString()));
        // A missing file gives the identity matrix instead of an exception.
        assertEquals(new Matrix4f(), IOUtils.readTransformFile(dir.resolve("missing.txt").toString()));
    }

    @Test
    void ressourceLoaderReadsTheClasspathFolderAndAbsolutePaths(@TempDir Path dir) throws Exception {
        RessourceLoader loader = new RessourceLoader();
        Path shader = dir.resolve("plain.glsl");
        Files.writeString(shader, "void main() {}");
        // An absolute path is read from the file system; the next, relative path is read from the
        // classpath.
        assertEquals("void main() {}", loader.loadResource(shader.toString()));
        assertTrue(loader.loadResource("shaders/shape shader/frag.glsl").contains("uniform vec4 color"));
        RuntimeException missing = assertThrows(RuntimeException.class, () -> loader.loadResource("shaders/none.glsl"));
        // A missing resource raises a RuntimeException whose message names the requested path.
        assertEquals("failed to load resource from shaders/none.glsl", missing.getMessage());
    }
}
