package api.graphics;

import api.graphics.geometry.Edge;
import api.graphics.geometry.Triangle;

import java.util.ArrayList;
import java.util.List;

public class MeshUtils {

    /**
     * Grows the selection with the triangles of space that share an edge with it and lie in its
     * plane, until none is added. The added triangles are removed from space.
     */
    public static List<Triangle> selectAdjacentFace(List<Triangle> selected, List<Triangle> space) {
        float epsilon = 0.001f;
        boolean added = true;
        while (added) {
            added = false;
            for (Triangle candidate : new ArrayList<>(space)) {
                if (Math.abs(candidate.getNormal().dot(selected.get(0).getNormal()) - 1) >= epsilon)
                    continue;
                if (sharesEdge(candidate, selected)) {
                    selected.add(candidate);
                    space.remove(candidate);
                    added = true;
                }
            }
        }
        return selected;
    }

    private static boolean sharesEdge(Triangle candidate, List<Triangle> selected) {
        for (Triangle face : selected) {
            for (Edge edge : face.getEdges()) {
                for (Edge other : candidate.getEdges()) {
                    if (edge.equals(other))
                        return true;
                }
            }
        }
        return false;
    }
}
