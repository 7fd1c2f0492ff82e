package api.graphics.geometry;

import api.graphics.Mesh;
import api.graphics.PbrMaterial;
import api.graphics.Vertex;
import api.graphics.VertexAttributes;

import org.joml.Vector3f;

/**
 * A unit cube centred on the origin, one mesh of 24 vertices with the normals of their faces.
 * Call setupMesh() before drawing it.
 */
public class Box extends Mesh {

	public Box(PbrMaterial material) {
		super();
		mtl = material;
		attributes = VertexAttributes.POSITION | VertexAttributes.NORMAL;
		vertices = new Vertex[24];
		indices = new int[36];
		Vector3f[] normals = { new Vector3f(1, 0, 0), new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0),
				new Vector3f(0, -1, 0), new Vector3f(0, 0, 1), new Vector3f(0, 0, -1) };
		for (int f = 0; f < 6; f++) {
			Vector3f n = normals[f];
			// two axes in the face's plane, with u x v = n
			Vector3f u = new Vector3f(n.y, n.z, n.x);
			Vector3f v = new Vector3f(n).cross(u);
			for (int c = 0; c < 4; c++) {
				float su = (c == 1 || c == 2) ? 0.5f : -0.5f;
				float sv = (c >= 2) ? 0.5f : -0.5f;
				Vector3f p = new Vector3f(n).mul(0.5f).add(new Vector3f(u).mul(su)).add(new Vector3f(v).mul(sv));
				vertices[4 * f + c] = new Vertex(p.x, p.y, p.z);
				vertices[4 * f + c].setNormal(new Vector3f(n));
			}
			int[] quad = { 0, 1, 2, 2, 3, 0 };
			for (int i = 0; i < 6; i++)
				indices[6 * f + i] = 4 * f + quad[i];
		}
	}
}
