/*
 * Builds Mesh objects for simple shapes: an arrow, a box, a circle, a quad, a rectangle, a ring
 * and a textured camera box. Each method fills a Vertex array and an index array and passes them,
 * with a GL primitive mode, an attribute mask, a material and a transform, to the Mesh
 * constructor. Compound shapes pass already built child meshes to another Mesh constructor.
 * createBox builds its faces with createQuad, and createCameraBox builds its faces with
 * createRectangle. The methods share no state, and each call creates new vertices and matrices.
 */
package api.graphics.geometry;

import api.graphics.Material;
import api.graphics.Mesh;
import api.graphics.PbrMaterial;
import api.graphics.Texture;
import api.graphics.Vertex;
import api.graphics.VertexAttributes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class MeshBuilder {
	
	public static Mesh createArrow(Material material, Matrix4f transform) {
		Vertex v0 = new Vertex(0.0f, 1.0f, 0.0f);
		Vertex v1 = new Vertex(-0.5f, 0.0f, -0.5f);
		Vertex v2 = new Vertex(0.5f, 0.0f, -0.5f);
		Vertex v3 = new Vertex(0.5f, 0.0f, 0.5f);
		Vertex v4 = new Vertex(-0.5f, 0.0f, 0.5f);
		
		Vertex[] vertices = { v0, v1, v2, v3, v4 };
		
		// Four side triangles join the apex to each base edge. The base square itself has no
		// triangles.
		int[] indices = {
				0, 2, 1,
				0, 3, 2,
				0, 4, 3,
				0, 1, 4 
		};
		
		int attr = VertexAttributes.POSITION;
		// With translate then scale, the apex y=1 maps to 0.9+0.2=1.1 and the base y=0 maps to
		// 0.9. The head therefore spans 0.9..1.1 and is 0.1 wide, above the 0..1 line.
		Matrix4f mat = new Matrix4f().translate(0, 0.9f, 0).scale(0.1f, 0.2f, 0.1f);
		Mesh headPart = new Mesh(vertices, indices, GL11.GL_TRIANGLES, attr, material, mat);
		
		Vertex l0 = new Vertex(0.0f, 0.0f, 0.0f);
		Vertex l1 = new Vertex(0.0f, 1.0f, 0.0f);
		
		Vertex[] verticesL = { l0, l1 };
		int[] indicesL = {0, 1};
		
		// The shaft uses an identity local matrix, so it keeps its unit length along +Y.
		Mesh linePart = new Mesh(verticesL, indicesL, GL11.GL_LINES, attr, material, new Matrix4f());
		
		Mesh mesh = new Mesh(headPart, linePart);
		// The parent gets the material and the caller's transform, while each child keeps its own
		// local matrix.
		mesh.setMtl(material);
		mesh.setModelTransform(transform);
		return mesh;
	}
	
	public static Mesh createBox(int attrs, Material mtl, Matrix4f transform) {
		// Scaling this half-extent by ±1 per axis gives a unit cube centred at the origin. In each
		// name vXYZ, a 1 marks the positive side of that axis.
		Vector3f pointer = new Vector3f(0.5f, 0.5f, 0.5f);
		
		Vector3f v000 = new Vector3f(pointer).mul(-1, -1, -1);
		Vector3f v001 = new Vector3f(pointer).mul(-1, -1,  1);
		Vector3f v010 = new Vector3f(pointer).mul(-1,  1, -1);
		Vector3f v011 = new Vector3f(pointer).mul(-1,  1,  1);
		Vector3f v100 = new Vector3f(pointer).mul( 1, -1, -1);
		Vector3f v101 = new Vector3f(pointer).mul( 1, -1,  1);
		Vector3f v110 = new Vector3f(pointer).mul( 1,  1, -1);
		Vector3f v111 = new Vector3f(pointer);
				
		// Each face's corners are in loop order so createQuad's normal points outward. For the
		// front face, (v001-v011)×(v101-v011) is along +Z.
		Vector3f[] frontVertices = { v011, v001, v101, v111 };
		Vector3f[] backVertices = { v010, v110, v100, v000 };
		Vector3f[] leftVertices = { v010, v000, v001, v011 };
		Vector3f[] rightVertices = { v110, v111, v101, v100 };
		Vector3f[] topVertices = { v010, v011, v111, v110 };
		Vector3f[] bottomVertices = { v000, v100, v101, v001 };
		
		Mesh q0 = createQuad(frontVertices, attrs, mtl, new Matrix4f());
		Mesh q1 = createQuad(backVertices, attrs, mtl, new Matrix4f());
		Mesh q2 = createQuad(leftVertices, attrs, mtl, new Matrix4f());
		Mesh q3 = createQuad(rightVertices, attrs, mtl, new Matrix4f());
		Mesh q4 = createQuad(topVertices, attrs, mtl, new Matrix4f());
		Mesh q5 = createQuad(bottomVertices, attrs, mtl, new Matrix4f());
		
		Mesh box = new Mesh(q0, q1, q2, q3, q4, q5);
		box.setModelTransform(transform);
		return box;
	}
	
	public static Mesh createCircle(int segments, Material mtl, Matrix4f transform) {
		Vector3f pointer = new Vector3f(1, 0, 0);
		// Points lie on the unit circle in the XZ plane. For example, segments=4 gives a step of
		// π/2, and the second point is (0,0,-1). GL_LINE_LOOP closes the last point back to the
		// first, so the indices are just 0..segments-1.
		float angularStep = (float) (Math.PI * 2 / segments);
		
		Vertex[] vertices = new Vertex[segments];
		int[] indices = new int[segments];
		
		for (int i = 0; i < segments; i++) {
			Vector3f position = new Vector3f(pointer).rotateAxis(i * angularStep, 0, 1, 0);
			vertices[i] = new Vertex(position.x, position.y, position.z);
			indices[i] = i;
		}
		
		Mesh mesh = new Mesh(vertices, indices, GL11.GL_LINE_LOOP, VertexAttributes.POSITION, mtl, transform);
		return mesh;
	}
	
	public static Mesh createQuad(Vector3f[] corners, int attrs, Material mtl, Matrix4f transform) {
		// Only corners[0..3] are read, so the array needs at least four entries.
		Vertex[] verticesData = new Vertex[4];
		
		for (int i = 0; i < 4 ; i++) {
			verticesData[i] = new Vertex();
			verticesData[i].setPosition(corners[i]);
		}
				
		// T runs along the first edge and B along the diagonal. Their cross product gives a face
		// normal facing the side from which corners wind counter-clockwise.
		if ((attrs & (VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS)) > 0) {
			Vector3f T = new Vector3f().set(corners[1]).sub(corners[0]).normalize();
			Vector3f B = new Vector3f().set(corners[2]).sub(corners[0]).normalize();
			Vector3f N = new Vector3f();
			T.cross(B, N);
			N.normalize();
			
			if ((attrs & VertexAttributes.NORMAL) > 0) {
				for (int i = 0; i < 4 ; i++) {
					verticesData[i].setNormal(N);
				}
			}
			
			
			if ((attrs & VertexAttributes.TEXCOORDS) > 0) {
				// This overwrites B with N×T, so T, B and N become orthonormal even though the
				// diagonal was not perpendicular to T.
				N.cross(T, B);
				Vector3f center = new Vector3f(corners[0]).add(corners[1]).add(corners[2]).add(corners[3]).div(4);
				Matrix3f TBN = new Matrix3f(T, B, N);
				
				for (int i = 0; i < 4 ; i++) {
					// Each offset from the centre is multiplied by the matrix with columns T, B
					// and N, and its x,y are shifted by 0.5. For the box's front face, this gives
					// corner UVs (1,1), (0,1), (0,0) and (1,0). Because the matrix keeps lengths,
					// a side longer than 1 gives UVs outside 0..1.
					Vector3f uvw = new Vector3f(corners[i]).sub(center).mul(TBN);
					verticesData[i].setTextCoords(new Vector2f(uvw.x, uvw.y).add(0.5f, 0.5f));
				}
			}
		}
		
		// The quad is split along the 0-2 diagonal, which is why the corners must be given in loop
		// order.
		int[] indices = { 0, 1, 2, 2, 3, 0 };
		
		return new Mesh(verticesData, indices, GL11.GL_TRIANGLES, attrs, mtl, transform);
	}
	
	public static Mesh createRectangle(int attrs, Material mtl, Matrix4f transform) {
		// A unit square in the XY plane facing +Z, with UV (0,0) at its bottom-left corner.
		// Normals and UVs are always filled in, whatever attrs asks for.
		Vector3f[] positions = {
				new Vector3f(-0.5f,  0.5f, 0),
				new Vector3f(-0.5f, -0.5f, 0),
				new Vector3f( 0.5f, -0.5f, 0),
				new Vector3f( 0.5f,  0.5f, 0)
		};
		
		Vector3f normal = new Vector3f(0, 0, 1);
		
		Vector2f[] uvs = {
				new Vector2f(0, 1),
				new Vector2f(0, 0),
				new Vector2f(1, 0),
				new Vector2f(1, 1)
		};
		
		Vertex[] verticesData = new Vertex[4];
		for (int i = 0; i < 4; i++) {
			verticesData[i] = new Vertex();
			verticesData[i].setPosition(positions[i]);
			verticesData[i].setNormal(normal);
			verticesData[i].setTextCoords(uvs[i]);
		}
		
		int[] indices = {
				0, 1, 2,
				2, 3, 0
		};
		
		return new Mesh(verticesData, indices, GL11.GL_TRIANGLES, attrs, mtl, transform);
	}
	
	public static Mesh createRing(float thickness, float radius, int circleSegms, int ringSeg, Material mtl, Matrix4f transform) {
		Vector3f xzPointer = new Vector3f(radius, 0, 0);
		// Each tube cross-section is a circle of radius thickness/2, turned about Z in the XY
		// plane. It is offset by radius along X and then swept about Y.
		Vector3f xyPointer = new Vector3f(thickness / 2, 0, 0);
		
		Vector3f[][] vertices = new Vector3f[circleSegms][ringSeg];
		
		float circleStep = (float) (Math.PI * 2 / circleSegms);
		// This reduces to 2π/ringSeg, one full turn of the tube.
		float ringStep = circleStep * circleSegms / ringSeg;
		
		Vertex[] verticesData = new Vertex[circleSegms * ringSeg];
		int c = 0;
		
		ArrayList<Integer> indicesList = new ArrayList<Integer>();

		int verticesCount = circleSegms * ringSeg;
		for (int i = 0; i < circleSegms; i++) {
			for (int j = 0; j < ringSeg; j++) {
				Vector3f position = new Vector3f(xzPointer).add(new Vector3f(xyPointer).rotateZ(j * ringStep)).rotateY(circleStep * i);
				vertices[i][j] = position;

				// two triangles joining this vertex to its neighbours, wrapping around the ring
				Integer i0 = (c + 0) % verticesCount;
				// Vertex c equals i*ringSeg+j. i1 is the next vertex on the same tube circle, with
				// j wrapping to 0, and i2 and i3 are the matching vertices on the next circle. The
				// modulo joins the last circle to the first. For example, with circleSegms=3,
				// ringSeg=4 and c=11, the indices are 11, 8, 0 and 3.
				Integer i1 = (c - j + (j + 1) % ringSeg) % verticesCount;
				Integer i2 = (i1 + ringSeg) % verticesCount;
				Integer i3 = (c + 0 + ringSeg) % verticesCount;
				
				Integer[] quadIndices = { i0 , i1, i2 , 
						  i0, i2, i3 };

				indicesList.addAll(Arrays.asList(quadIndices));
				verticesData[c++] = new Vertex(position.x, position.y, position.z);
			}
		}
		
		// Mesh takes an int[], so the boxed list is copied out, six indices per vertex.
		int[] indices = new int[indicesList.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = indicesList.get(i);
		}
				
		Mesh mesh = new Mesh(verticesData, indices, GL11.GL_TRIANGLES, VertexAttributes.POSITION, mtl, transform);
		return mesh;
	}
	
	public static Mesh createCameraBox() {
		int attrs = VertexAttributes.POSITION | VertexAttributes.NORMAL | VertexAttributes.TEXCOORDS;
		Texture topText = new Texture("icons/camerabox/top.png");
		Texture bottomText = new Texture("icons/camerabox/bottom.png");
		Texture leftText = new Texture("icons/camerabox/left.png");
		Texture rightText = new Texture("icons/camerabox/right.png");
		Texture frontText = new Texture("icons/camerabox/front.png");
		Texture backText = new Texture("icons/camerabox/back.png");
		
		// All six textures load before any material is built. The first IOException aborts the
		// call as an UncheckedIOException.
		try {
			topText.load();
			bottomText.load();
			leftText.load();
			rightText.load();
			frontText.load();
			backText.load();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		PbrMaterial topMtl = new PbrMaterial("top", new Vector3f(0.2f), topText, null, 0.04f, 0.80f, null, null);
		PbrMaterial bottomMtl = new PbrMaterial("bottom", new Vector3f(0.2f), bottomText, null, 0.04f, 0.80f, null, null);
		PbrMaterial leftMtl = new PbrMaterial("left", new Vector3f(0.2f), leftText, null, 0.04f, 0.80f, null, null);
		PbrMaterial rightMtl = new PbrMaterial("right", new Vector3f(0.2f), rightText, null, 0.04f, 0.80f, null, null);
		PbrMaterial frontMtl = new PbrMaterial("front", new Vector3f(0.2f), frontText, null, 0.04f, 0.80f, null, null);
		PbrMaterial backMtl = new PbrMaterial("back", new Vector3f(0.2f), backText, null, 0.04f, 0.80f, null, null);
		
		// This is π in radians.
		float PI = (float) Math.toRadians(180);

		// Each rectangle, first facing +Z at z=0, is rotated so its normal points along its face
		// axis and is then moved 0.5 out along it. For example, -π/2 about Y turns the left face
		// toward -X.
		Mesh q0 = createRectangle(attrs, frontMtl, new Matrix4f().setTranslation(0, 0, 0.5f));
		Mesh q1 = createRectangle(attrs, backMtl, new Matrix4f().translate(0, 0, -0.5f).rotate(PI, new Vector3f(0, 1, 0)));
		Mesh q2 = createRectangle(attrs, leftMtl, new Matrix4f().translate(-0.5f, 0, 0).rotate(-PI / 2, new Vector3f(0, 1, 0)));
		Mesh q3 = createRectangle(attrs, rightMtl, new Matrix4f().translate(0.5f, 0, 0).rotate(PI / 2, new Vector3f(0, 1, 0)));
		Mesh q4 = createRectangle(attrs, topMtl, new Matrix4f().translate(0, 0.5f, 0).rotate(-PI / 2, new Vector3f(1, 0, 0)));
		Mesh q5 = createRectangle(attrs, bottomMtl,new Matrix4f().translate(0, -0.5f, 0).rotate(PI / 2, new Vector3f(1, 0, 0)));
		
		Mesh box = new Mesh(q0, q1, q2, q3, q4, q5);
		return box;
	}
}
