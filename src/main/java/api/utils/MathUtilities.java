/*
 * Computes axis-aligned bounding boxes as a two-element array holding the min corner and then the
 * max corner. The 3D version works over a whole array or a slice of it, and the 2D version works
 * over varargs points.
 */
package api.utils;

import org.joml.Vector2f;
import org.joml.Vector3f;

/*
 * in this class some usefull mathematical functions are implemented
 */
public class MathUtilities {
	
	// returns Vector3f[2] with boundary min/max
	public static Vector3f[] getBoundaries(Vector3f[] points) {
		return getRegionBoundaries(points, 0, points.length);
	}
	
	// return Vector2f[2] with min/max
	public static Vector2f[] getPlaneBoundaries(Vector2f... points) {
		// NaN marks that no point has been seen yet, so with no points both returned corners are
		// NaN.
		float minX = Float.NaN, minY = Float.NaN, maxX = Float.NaN, maxY = Float.NaN;

		for(Vector2f vertex : points) {

			if(Float.isNaN(minX)) {
				minX	= vertex.x;
				minY 	= vertex.y;
				maxX 	= vertex.x;
				maxY 	= vertex.y;
			} else {

				if(vertex.x < minX)
					minX = vertex.x;
	
				if(vertex.x > maxX)
					maxX = vertex.x;
	
				if(vertex.y < minY)
					minY = vertex.y;
	
				if(vertex.y > maxY)
					maxY = vertex.y;
			}
		}
		
		return new Vector2f[] { new Vector2f(minX, minY), new Vector2f(maxX, maxY)};
	}
	
	// caculates the minimum and maximum bounding box
	public static Vector3f[] getRegionBoundaries(Vector3f[] points, int offset, int count) {
		// Starting from the float extremes lets the first point replace both corners; with count
		// 0, min stays at MAX_VALUE, above max at -MAX_VALUE.
		Vector3f min = new Vector3f(Float.MAX_VALUE);
		Vector3f max = new Vector3f(-Float.MAX_VALUE);
		for(int i = offset; i < offset + count; i++) {
			min.x = Math.min(points[i].x, min.x);
			min.y = Math.min(points[i].y, min.y);
			min.z = Math.min(points[i].z, min.z);
			
			max.x = Math.max(points[i].x, max.x);
			max.y = Math.max(points[i].y, max.y);
			max.z = Math.max(points[i].z, max.z);
		}
		return new Vector3f[] {min, max};
	}

}
