/*
 * Holds indexed vertex data in an OpenGL vertex array, together with a tree of child meshes that
 * are drawn, transformed, selected and disposed along with it. setupMesh interleaves positions,
 * optional normals and optional texture coordinates into one buffer, and draw uploads the world
 * transform and material, then recurses into parts. Each mesh keeps a local model transform and a
 * world transform that setWorldTransform derives down the tree. The selection methods carry a
 * point through each inverse model transform before testing triangles. Triangles, corners, the
 * bounding box and silhouette edges are computed on demand and cached, and a static ShapeDrawer
 * shared by every mesh draws the overlays.
 */
package api.graphics;

import static org.lwjgl.opengl.GL30.*;

import api.graphics.geometry.Edge;
import api.graphics.geometry.Quad;
import api.graphics.geometry.ShapeDrawer;
import api.graphics.geometry.Triangle;
import api.utils.MathUtilities;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Mesh implements IDisposable, IDrawable {

	/**
	 * Primitive mode passed to glDrawElements; getFaces builds triangles only when it is
	 * GL_TRIANGLES.
	 */
	protected int type = GL_TRIANGLES;

	/**
	 * Bit mask of VertexAttributes that chooses which per-vertex components are packed and bound.
	 */
	protected int attributes = VertexAttributes.POSITION;

	protected Vertex[] vertices;
	protected int[] indices;
	protected Material mtl;

	/**
	 * The model transform places this mesh relative to its parent, while the world transform is
	 * the parent's world times this model and is what drawing uses; each has a cached inverse.
	 */
	protected final Matrix4f modelTransform = new Matrix4f();
	protected final Matrix4f inverseModelTransform = new Matrix4f();
	protected final Matrix4f worldTransfrom = new Matrix4f();
	protected final Matrix4f inverseWorldTransform = new Matrix4f();
	protected int VAO;
	protected int VBO;
	protected int EBO;
	/**
	 * Child meshes, drawn after this mesh's own geometry and given world transforms derived from
	 * this one.
	 */
	public List<Mesh> parts = new ArrayList<Mesh>();

	private Vector3f[] corners;
	private List<Edge> silhouetteEdges = new ArrayList<Edge>();

	private List<Triangle> faces = new ArrayList<Triangle>();
	
	private BoundingBox boundingBox;

	/**
	 * Shared by all meshes for points, lines and outlines.
	 */
	static ShapeDrawer drawer = new ShapeDrawer();

	public Mesh(Mesh... parts) {
		drawer.prepare();
		addParts(parts);
	}

	public Mesh(Vertex[] vertices, int[] indices, int type, int attrs, Material mtl, Matrix4f modelTransform) {
		drawer.prepare();
		this.vertices = vertices;
		this.indices = indices;
		this.type = type;
		this.attributes = attrs;
		this.mtl = mtl;
		setModelTransform(modelTransform);

		setupMesh();
	}

	/**
	 * Each Math.min turns a mask bit into 0 or 1, giving 3 floats for the position, 3 more with
	 * normals and 2 more with texture coordinates, in that order. Four vertices with both extras
	 * fill 32 floats.
	 */
	protected float[] prepareVerticesData() {
		int c = 0;
		final int hasNormal = Math.min(attributes & VertexAttributes.NORMAL, 1);
		final int hasTexCoords = Math.min(attributes & VertexAttributes.TEXCOORDS, 1);
		final int component = 3 + 3 * hasNormal + 2 * hasTexCoords;

		float[] buffer = new float[component * vertices.length];

		for (Vertex vertex : vertices) {
			buffer[c++] = vertex.getPosition().x;
			buffer[c++] = vertex.getPosition().y;
			buffer[c++] = vertex.getPosition().z;
			
			if (hasNormal > 0) {
				buffer[c++] = vertex.getNormal().x;
				buffer[c++] = vertex.getNormal().y;
				buffer[c++] = vertex.getNormal().z;
			}
			if (hasTexCoords > 0) {
				buffer[c++] = vertex.getTextCoords().x;
				buffer[c++] = vertex.getTextCoords().y;
			}
		}

		return buffer;
	}

	/**
	 * Returns without creating GL objects when vertices is null, as for a mesh built only from
	 * parts; it needs a current OpenGL context.
	 */
	public void setupMesh() {

		if (vertices == null)
			return;
		VAO = glGenVertexArrays();
		VBO = glGenBuffers();
		EBO = glGenBuffers();
		glBindVertexArray(VAO);

		float[] verticesData = prepareVerticesData();

		glBindBuffer(GL_ARRAY_BUFFER, VBO);
		glBufferData(GL_ARRAY_BUFFER, verticesData, GL_STATIC_DRAW);

		glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, EBO);
		glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices, GL_STATIC_DRAW);

		final int hasNormal = Math.min(attributes & VertexAttributes.NORMAL, 1);
		final int hasTexCoords = Math.min(attributes & VertexAttributes.TEXCOORDS, 1);
		// Stride in bytes: with normals and texture coordinates it is 8 * 4 = 32, and the texture
		// coordinates start at 6 * 4 = 24.
		final int vertexSize = Float.BYTES * (3 + 3 * hasNormal + 2 * hasTexCoords);

		int attrIndex = 0;
		int offset = 0;

		glEnableVertexAttribArray(attrIndex);
		glVertexAttribPointer(attrIndex++, 3, GL_FLOAT, false, vertexSize, offset);
		
		// The offset is counted in floats and turned into bytes at each pointer call.
		offset += 3;

		if (hasNormal > 0) {
			glEnableVertexAttribArray(attrIndex);
			glVertexAttribPointer(attrIndex++, 3, GL_FLOAT, false, vertexSize, offset * Float.BYTES);
			offset += 3;
		}
		if (hasTexCoords > 0) {
			// Texture coordinates always go to location 2, so a mesh without normals leaves
			// location 1 unused.
			glEnableVertexAttribArray(2);
			glVertexAttribPointer(2, 2, GL_FLOAT, false, vertexSize, offset * Float.BYTES);
		}

		// Unbinding the vertex array keeps later buffer binds from changing this mesh's state.
		glBindVertexArray(0);
	}

	/**
	 * Uploads the world transform and its normal matrix (the inverse transpose of the upper 3x3),
	 * draws, then draws every part with the same shader. An own material must be a PbrMaterial for
	 * the cast to succeed.
	 */
	@Override
	public void draw(Shader shader, Camera camera) {
		if (indices != null) {
			shader.setMat4("model", worldTransfrom);
			shader.setMat3("normal", new Matrix4f(worldTransfrom).normal().get3x3(new Matrix3f()));
			shader.bindMaterial((PbrMaterial) mtl);
			glBindVertexArray(VAO);
			glDrawElements(type, indices.length, GL_UNSIGNED_INT, 0);
			glBindVertexArray(0);
		}
		if (parts != null) {
			for (Mesh part : parts) {
				part.draw(shader, camera);
			}
		}
	}

	/**
	 * Marks each vertex position with yellow points of size 6 under the world transform, then
	 * recurses into parts.
	 */
	@Override
	public void drawVertices(Camera camera) {

		if (vertices != null) {
			drawer.begin(camera);
			drawer.drawPoints(getCorners(), 6, new Vector4f(1.f, 1.f, 0.f, 1.f), worldTransfrom);
			drawer.end();
		}

		if (parts != null) {
			for (Mesh part : parts) {
				part.drawVertices(camera);
			}
		}
	}

	/**
	 * Draws the edges from the last calculateSilhouetteEdges call as black lines; until that runs
	 * the list is empty and none of this mesh's edges are drawn.
	 */
	@Override
	public void drawSilhouette(Camera camera) {
		
		if (indices != null && silhouetteEdges != null && camera != null) {

			ArrayList<Vector3f> lines = new ArrayList<Vector3f>();
			Vector4f black = new Vector4f(0, 0, 0, 1f);

			for (Edge edge : silhouetteEdges) {
				lines.add(edge.getV0());
				lines.add(edge.getV1());
			}
			drawer.begin(camera);
			drawer.drawLines(lines.toArray(new Vector3f[0]), 1, black, worldTransfrom);
			drawer.end();
		}

		if (parts != null) {
			for (Mesh part : parts) {
				part.drawSilhouette(camera);
			}
		}

	}

	/**
	 * Maps the point into this mesh's space with the cached inverse model transform. Parts receive
	 * the mapped point and apply their own inverse, so it passes down the tree. Own faces are
	 * tested before parts, and the first hit is returned tagged with this mesh's model transform;
	 * the result is null when no triangle contains the point.
	 */
	public Triangle selectFace(Vector3f modelPoint) {
		Vector4f meshPoint4 = new Vector4f(modelPoint, 1).mul(inverseModelTransform);
		Vector3f meshPoint = new Vector3f(meshPoint4.x, meshPoint4.y, meshPoint4.z);

		for (Triangle triangle : getFaces()) {
			if (triangle.contains(meshPoint)) {
				triangle.transform = modelTransform;
				return triangle;
			}
		}

		for (Mesh part : parts) {
			Triangle selection = part.selectFace(meshPoint);
			if (selection != null)
				return selection;
		}

		return null;
	}
	
	/**
	 * Like selectFace, but grows the hit into the adjacent triangles that
	 * MeshUtils.selectAdjacentFace returns.
	 */
	public List<Triangle> selectFaces(Vector3f modelPoint) {
		Vector4f meshPoint4 = new Vector4f(modelPoint, 1).mul(new Matrix4f(modelTransform).invert());
		Vector3f meshPoint = new Vector3f(meshPoint4.x, meshPoint4.y, meshPoint4.z);
		// A copy, so removing candidates leaves the cached face list intact.
		List<Triangle> space = new ArrayList<Triangle>(getFaces());
		for (Triangle triangle : space) {
			if (triangle.contains(meshPoint)) {
				List<Triangle> triangles =new ArrayList<Triangle>();
				triangles.add(triangle);
				// Removing the seed keeps it out of the adjacency search; the return below ends
				// the loop, so the iteration never resumes after the removal.
				space.remove(triangle);
				List<Triangle> result  = MeshUtils.selectAdjacentFace(triangles, space);
				for (Triangle face : result) {
					face.transform = modelTransform;
				}
				return result;
			}
		}

		for (Mesh part : parts) {
			List<Triangle> selection = part.selectFaces(meshPoint);
			if (selection != null)
				return selection;
		}
		
		
		
		return null;
	}
	
	public Quad selectQuad (Triangle face) {
		Vector3f noraml = face.getNormal();
		ArrayList<Triangle> faces = new ArrayList<Triangle>();
		float epsilon = 0.001f;
		
		for(Triangle candidate : getFaces()) {
			if (Math.abs(candidate.getNormal().dot(noraml) - 1) < epsilon) {
				faces.add(candidate);
			}
		}
		
		
		Edge [] edges = face.getEdges();
		ArrayList<Edge> commonEdges = new ArrayList<Edge>();
		for(Triangle candidate : faces) {
			for (Edge edge : candidate.getEdges()) {
				for (Edge faceEdge : edges) {
					if(faceEdge.equals(edge)) {
						// found a common edge
					}
				}
			}
		}
		
		
		
		
		return null;
	}
	
	/**
	 * Built on the first call and kept, so it reflects the vertices present at that time.
	 */
	public Vector3f[] getCorners() {
		if (corners == null) {
			corners = new Vector3f[vertices.length];
			int c = 0;
			for (Vertex vertex : vertices) {
				corners[c++] = vertex.getPosition();
			}
		}
		return corners;
	}

	/**
	 * Fills the cached list once with one triangle per three indices, so six indices give two
	 * triangles, and the positions are copied. Without indices, a fresh empty list replaces the
	 * cache.
	 */
	public List<Triangle> getFaces() {
		if (indices != null) {
			if ((faces == null || faces.isEmpty()) && indices != null && type == GL_TRIANGLES) {
				for (int i = 0; i < indices.length; i += 3) {
					Vector3f v0 = new Vector3f(vertices[indices[i]].getPosition());
					Vector3f v1 = new Vector3f(vertices[indices[i + 1]].getPosition());
					Vector3f v2 = new Vector3f(vertices[indices[i + 2]].getPosition());
					faces.add(new Triangle(v0, v1, v2));
				}
			}
		} else {
			faces = new ArrayList<Triangle>();
		}
		return faces;
	}
	
	/**
	 * The own box spans the vertex positions under the model transform, and each part's box is
	 * merged into it. With no vertices, the first part's box becomes the starting box.
	 */
	public BoundingBox calculateBoundingBox() {
		if (vertices != null) {
			List<Vector3f> positions = new ArrayList<Vector3f>();
			
			for (Vertex vertex : vertices) {
				positions.add(vertex.getPosition());
			}
			
			Vector3f []boundaries = MathUtilities.getBoundaries(positions.toArray(new Vector3f[0]));
			boundingBox = new BoundingBox(boundaries[0], boundaries[1], modelTransform);
		}
		
		for (Mesh part : parts) {
			BoundingBox bbox = part.calculateBoundingBox();
			// the part's box is in this mesh's space: express it in the parent's, as this mesh's own box
			bbox = new BoundingBox(bbox.getMin(), bbox.getMax(), new Matrix4f(modelTransform).mul(bbox.getTransform()));
			if(boundingBox == null)
				boundingBox = new BoundingBox(bbox.getMin(), bbox.getMax(), bbox.getTransform());
			else {
				boundingBox.extend(bbox);
			}
		}
		return boundingBox;
	}

	/**
	 * Keeps an edge when only one triangle has it, or when no later triangle sharing it has a
	 * normal within 5 degrees of the first one's, either way round given the abs. A cube edge
	 * between normals (0,0,1) and (1,0,0) has dot 0, below cos 5° ≈ 0.996, and is kept; the
	 * diagonal of a flat quad has dot 1 and is dropped.
	 */
	public void calculateSilhouetteEdges() {
		silhouetteEdges.clear();
		// Iterate through all the triangles
		for (Triangle triangle : getFaces()) {
			for (Edge edge : triangle.getEdges()) {

				// Skips an edge already kept through a neighbouring triangle, matched with
				// Edge.equals.
				if (silhouetteEdges.contains(edge))
					continue;

				List<Triangle> triangles = findFacesByEdge(edge);

				boolean silhouette = true;
				float thresh = (float) Math.cos(Math.toRadians(5));

				if (triangles.size() > 1) {
					Vector3f normal = triangles.get(0).getNormal();
					for (int i = 1; i < triangles.size(); i++) {
						Vector3f current = triangles.get(i).getNormal();
						float dotProd = normal.dot(current);
						// Nearly parallel normals mean a flat seam, so no silhouette edge
						if (Math.abs(dotProd) > thresh) {
							silhouette = false;
							break;
						}
					}
				}
				if (silhouette)
					silhouetteEdges.add(edge);
			}
		}
	}

	/**
	 * Reads the faces field directly, so getFaces must have filled it; calculateSilhouetteEdges
	 * ensures this by iterating getFaces first.
	 */
	private List<Triangle> findFacesByEdge(Edge edge) {
		return faces.stream().filter((face) -> {
			boolean accept = false;
			for (Edge faceEdge : face.getEdges()) {
				if (faceEdge.equals(edge)) {
					accept = true;
					break;
				}
			}
			return accept;
		}
		).toList();
	}

	public void addPart(Mesh part) {
		parts.add(part);
	}

	public void addParts(Mesh... parts) {
		for (Mesh part : parts) {
			this.parts.add(part);
		}
	}

	public Vertex[] getVertices() {
		return vertices;
	}

	public void setVertices(Vertex[] vertices) {
		this.vertices = vertices;
	}

	public Matrix4f getWorldTransfrom() {
		return worldTransfrom;
	}

	/**
	 * Each part's world transform becomes this world times the part's model transform,
	 * recursively, so calling this on the root refreshes the whole tree; setModelTransform alone
	 * does not.
	 */
	public void setWorldTransform(Matrix4f tranfrom) {
		this.worldTransfrom.set(tranfrom);
		tranfrom.invert(inverseWorldTransform);
		for (Mesh part : parts) {
			part.setWorldTransform(new Matrix4f(tranfrom).mul(part.getModelTransform()));
		}
	}

	public Matrix4f getInverseWorldTransform() {
		return inverseWorldTransform;
	}

	public Matrix4f getModelTransform() {
		return modelTransform;
	}

	/**
	 * Also caches the inverse that selectFace uses; the world transform is not updated here.
	 */
	public void setModelTransform(Matrix4f transform) {
		this.modelTransform.set(transform);
		transform.invert(inverseModelTransform);
	}
	
	
	public Matrix4f getInverseModelTransform() {
		return inverseModelTransform;
	}
	
	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	public List<Mesh> getParts() {
		return parts;
	}

	public void setParts(List<Mesh> parts) {
		this.parts = parts;
	}

	public Material getMtl() {
		return mtl;
	}

	/**
	 * Pushes the same material down to every part.
	 */
	public void setMtl(Material mtl) {
		this.mtl = mtl;
		for (Mesh part : parts) {
			part.setMtl(mtl);
		}
	}

	@Override
	public void dispose() {
		if (mtl != null)
			mtl.dispose();
		glDeleteBuffers(new int[] { VBO, EBO });
		glDeleteVertexArrays(VAO);
		for (Mesh part : parts)
			part.dispose();
	}

	public boolean contains(Vector3f modelPoint) {
		return false;
	}

	/**
	 * Outlines every triangle of this mesh alone with lines of width 2, under the world transform.
	 */
	public void drawFaces(Camera camera, Vector3f color) {

		drawer.begin(camera);
		drawer.drawTrianglesOutlined(getFaces().toArray(new Triangle[0]), 2, worldTransfrom, new Vector4f(color, 1));
		drawer.end();
		
	}

	/**
	 * Returns the nearest corner within a tenth of the bounding box's size length, or null if none
	 * is that close. A box of size (2, 2, 2) has length ≈ 3.46, giving ≈ 0.346.
	 * calculateBoundingBox must run first because boundingBox is read here, and parts are not
	 * searched.
	 */
	public Vector3f selectVertex(Vector3f modelPoint) {
		Vector3f selection = null;
		Vector4f meshPoint4 = new Vector4f(modelPoint, 1).mul(new Matrix4f(modelTransform).invert());
		Vector3f meshPoint = new Vector3f(meshPoint4.x, meshPoint4.y, meshPoint4.z);
		float minDst = Float.MAX_VALUE;
		
		Vector3f[] corners = getCorners();
		
		float epsilon = boundingBox.getSize().length()/10;

		// Nearest corner within epsilon
		for (int i = 0; i < getCorners().length; i++) {
			float currentDst = meshPoint.distance(corners[i]);
			if (currentDst < epsilon && currentDst < minDst) {
				selection = corners[i];
				minDst = currentDst;
			}
		}

		return selection;
	}

}
