/*
 * Turns a 3D model file into a list of Mesh objects through Assimp, or wraps meshes that are
 * passed in directly. load imports the file, turning faces into triangles and flipping UVs. It
 * then walks the node tree from the root, multiplying each node's transform onto its parent's, so
 * every mesh carries the transform it gets from all its ancestors. Each mesh's vertices, indices,
 * draw mode and material are converted; missing material factors fall back to defaults, and
 * texture paths are resolved against the model file's folder. dispose releases every mesh held in
 * the list.
 */
package api.graphics;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.assimp.AIColor4D;
import org.lwjgl.assimp.AIFace;
import org.lwjgl.assimp.AIMaterial;
import org.lwjgl.assimp.AIMatrix4x4;
import org.lwjgl.assimp.AIMesh;
import org.lwjgl.assimp.AINode;
import org.lwjgl.assimp.AIScene;
import org.lwjgl.assimp.AIString;
import org.lwjgl.assimp.AIVector3D;
import org.lwjgl.assimp.Assimp;
import org.lwjgl.opengl.GL11;

public class Model implements IDisposable {
    private String name;
    private String path;
    private String folder;

    private List<Mesh> meshes = new ArrayList<>();
    private boolean loaded = false;
    private boolean loadTexture = true;

    public Model(String path) {
        this.path = path;

        // The absolute parent directory of the model file, which imagePath uses to resolve
        // relative texture names.
        folder = Paths.get(path).toAbsolutePath().getParent().toString();
    }

    /**
     * Each mesh is set up at once and the model counts as loaded with no file, so path and folder
     * stay null here.
     */
    public Model(Mesh... meshs) {
        for (Mesh mesh : meshs) {
            mesh.setupMesh();
            this.meshes.add(mesh);
        }

        loaded = true;
    }

    /**
     * The flag stays set, so a later call to plain load() keeps this choice.
     */
    public void load(boolean withTextures) {
        loadTexture = withTextures;
        load();
    }

    /**
     * Meshes are appended to the existing list, so calling load twice adds the meshes a second
     * time.
     */
    public void load() {
        int postProcessFlags =
                Assimp.aiProcess_Triangulate |
                        Assimp.aiProcess_FlipUVs;

        // FlipUVs flips the V coordinate so texture origins match OpenGL's bottom-left convention.
        AIScene scene = Assimp.aiImportFile(path, postProcessFlags);
        if (scene == null)
            throw new RuntimeException("failed to load model from " + path + ": " + Assimp.aiGetErrorString());

        process(scene);
        // The scene is released only after process has copied everything out, because the AI*
        // views read native memory that belongs to the import.
        Assimp.aiReleaseImport(scene);
        loaded = true;
    }

    private void process(AIScene scene) {
        name = scene.mName().dataString();
        AINode rootNode = scene.mRootNode();
        // The identity matrix acts as the parent of the root, so the root's own transform becomes
        // the starting model transform.
        processNode(rootNode, new Matrix4f(), scene);
    }

    /**
     * Assimp names rows a..d and columns 1..4, so each Vector4f gathers one column (a1, b1, c1, d1
     * is column 1). The JOML constructor takes columns, which turns the row-major source into
     * JOML's column-major layout.
     */
    public static Matrix4f aiTransfromToJOML(AIMatrix4x4 aiTransform) {
        Vector4f c0 = new Vector4f(aiTransform.a1(), aiTransform.b1(), aiTransform.c1(), aiTransform.d1());
        Vector4f c1 = new Vector4f(aiTransform.a2(), aiTransform.b2(), aiTransform.c2(), aiTransform.d2());
        Vector4f c2 = new Vector4f(aiTransform.a3(), aiTransform.b3(), aiTransform.c3(), aiTransform.d3());
        Vector4f c3 = new Vector4f(aiTransform.a4(), aiTransform.b4(), aiTransform.c4(), aiTransform.d4());

        return new Matrix4f(c0, c1, c2, c3);
    }

    private void processNode(AINode node, Matrix4f parentTransform, AIScene scene) {
        Matrix4f localTransfrom = aiTransfromToJOML(node.mTransformation());
        // The result is parent times local, so a vertex goes through this node's transform first
        // and then through each ancestor's. The copy keeps parentTransform unchanged for sibling
        // nodes, because mul changes its receiver.
        Matrix4f modelTransfrom = new Matrix4f(parentTransform).mul(localTransfrom);

        for (int i = 0; i < node.mNumMeshes(); i++) {
            int meshIndex = node.mMeshes().get(i);
            // node.mMeshes holds indices into the scene-wide mesh array, so when two nodes refer
            // to one mesh, two separate Mesh objects are built.
            AIMesh mesh = AIMesh.create(scene.mMeshes().get(meshIndex));
            Mesh result = processMesh(mesh, scene);
            // Each mesh gets its own copy, so later changes to one transform don't reach other
            // meshes or the child nodes.
            result.setModelTransform(new Matrix4f(modelTransfrom));
            this.meshes.add(result);
        }

        for (int i = 0; i < node.mNumChildren(); i++) {
            AINode child = AINode.create(node.mChildren().get(i));
            processNode(child, new Matrix4f(modelTransfrom), scene);
        }
    }

    /**
     * Each lookup returns 0 on success. When it fails, the defaults are opacity 1, metalness 0.04
     * and roughness 0.5. Albedo has no default here, so PbrMaterial keeps its own starting value.
     */
    Material processMaterial(AIMaterial mtl) {
        PbrMaterial pbrMaterial = new PbrMaterial();

        // materials
        AIColor4D albedoColor = AIColor4D.create();
        int resultAlbedo = Assimp.aiGetMaterialColor(mtl, Assimp.AI_MATKEY_COLOR_DIFFUSE, 0, 0, albedoColor);
        if (resultAlbedo == 0) {
            pbrMaterial.setAlbedo(new Vector3f(albedoColor.r(), albedoColor.g(), albedoColor.b()));
        }

        float[] opacity = new float[1];
        int opacityResult = Assimp.aiGetMaterialFloatArray(mtl, Assimp.AI_MATKEY_OPACITY, 0, 0, opacity, null);
        if (opacityResult != 0) {
            opacity[0] = 1f;
        }

        float[] metalness = new float[1];
        int resultMetalness = Assimp.aiGetMaterialFloatArray(mtl,
                Assimp.AI_MATKEY_METALLIC_FACTOR, 0, 0, metalness, null);
        if (resultMetalness != 0) {
            metalness[0] = 0.04f;
        }

        float[] roughness = new float[1];
        int resultRoughness = Assimp.aiGetMaterialFloatArray(mtl,
                Assimp.AI_MATKEY_ROUGHNESS_FACTOR, 0, 0, roughness, null);
        if (resultRoughness != 0) {
            roughness[0] = 0.5f;
        }

        if (loadTexture) {
            // textures
            AIString texturePath = AIString.calloc();
            int hasAlbedo = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_DIFFUSE, 0,
                    texturePath, (IntBuffer) null, null, null, null, null, null);
            if (hasAlbedo == 0) {
                String pathToImage = imagePath(texturePath);

                // processMaterial runs once per mesh, so a material shared by several meshes
                // creates and generates its textures again for each of them.
                Texture albedoMap = new Texture(pathToImage);
                albedoMap.generate();
                pbrMaterial.setAlbedoMap(albedoMap);
            }

            // TODO:  other textures like specular exponent
            int hasNormal = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_NORMALS, 0,
                    texturePath, (IntBuffer) null, null, null, null, null, null);
            if (hasNormal == 0) {
                String pathToImage = imagePath(texturePath);

                Texture map = new Texture(pathToImage);
                map.generate();
                pbrMaterial.setNormalMap(map);
            }
            int hasMetallicMap = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_METALNESS, 0,
                    texturePath, (IntBuffer) null, null, null, null, null, null);
            if (hasMetallicMap == 0) {
                String pathToImage = imagePath(texturePath);

                Texture map = new Texture(pathToImage);
                map.generate();
                pbrMaterial.setMetalnessMap(map);
            }
            int hasRoughnessMap = Assimp.aiGetMaterialTexture(mtl, Assimp.aiTextureType_DIFFUSE_ROUGHNESS, 0,
                    texturePath, (IntBuffer) null, null, null, null, null, null);
            if (hasRoughnessMap == 0) {
                String pathToImage = imagePath(texturePath);

                Texture map = new Texture(pathToImage);
                map.generate();
                pbrMaterial.setRoughnessMap(map);
            }
            texturePath.free();
        }

        pbrMaterial.setOpacity(opacity[0]);
        pbrMaterial.setRoughness(roughness[0]);
        pbrMaterial.setMetalness(metalness[0]);
        return pbrMaterial;
    }

    /**
     * @return the texture's path, an absolute one as it is, else relative to the model's folder
     */
    private String imagePath(AIString texturePath) {
        String pathToImage = texturePath.dataString();
        // Any path containing ':' is kept as it is, for example a drive-letter path such as
        // C:\tex\a.png. With folder /models, tex/a.png becomes /models/tex/a.png.
        if (!pathToImage.contains(":") && !new File(pathToImage).isAbsolute()) // is it an absolut path?
            pathToImage = folder + File.separator + pathToImage;
        return pathToImage;
    }

    Mesh processMesh(AIMesh mesh, AIScene scene) {
        List<Vertex> vertices = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();

        // Attribute bit flags: position is always present, while normals and texture coordinates
        // are added only when the mesh has them.
        int attr = VertexAttributes.POSITION;
        if (mesh.mNormals() != null)
            attr |= VertexAttributes.NORMAL;
        if (mesh.mTextureCoords() != null)
            attr |= VertexAttributes.TEXCOORDS;

        // data to fill
        for (int i = 0; i < mesh.mNumVertices(); i++) {
            Vertex vertex = new Vertex();
            // A scratch vector reused for each attribute; setters get copies, so no two vertices
            // share it.
            Vector3f vector = new Vector3f(); // placeholder vector since assimp uses its own vector class

            // positions
            vector.x = mesh.mVertices().get(i).x();
            vector.y = mesh.mVertices().get(i).y();
            vector.z = mesh.mVertices().get(i).z();
            vertex.setPosition(new Vector3f(vector));

            // normals
            if (mesh.mNormals() != null) {
                vector.x = mesh.mNormals().get(i).x();
                vector.y = mesh.mNormals().get(i).y();
                vector.z = mesh.mNormals().get(i).z();
                vertex.setNormal(new Vector3f(vector));
            }
            // uvs from the first texture coordinate set
            if (mesh.mTextureCoords() != null) {
                Vector2f uv = new Vector2f();
                AIVector3D.Buffer uvs = mesh.mTextureCoords(0);
                // Only the first UV set is read. If it is absent, the vertex gets a UV of (0, 0).
                if (uvs != null) {
                    uv.x = mesh.mTextureCoords(0).get(i).x();
                    uv.y = mesh.mTextureCoords(0).get(i).y();
                }
                vertex.setTextCoords(uv);
            }
            vertices.add(vertex);
        }

        // process indices
        for (int i = 0; i < mesh.mNumFaces(); i++) {
            AIFace face = mesh.mFaces().get(i);
            // After triangulation, polygon faces have three indices, but line and point faces have
            // two or one, so the count is read for each face.
            for (int j = 0; j < face.mNumIndices(); j++)
                indices.add(face.mIndices().get(j));
        }

        // process materials
        AIMaterial material = AIMaterial.create(scene.mMaterials().get(mesh.mMaterialIndex()));
        Material mtl = processMaterial(material);

        // TODO: bypass temp indices array
        int[] indicesArray = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++)
            indicesArray[i] = indices.get(i);

        int primitives = mesh.mPrimitiveTypes();
        // The mode follows the first bit found in the order triangle, line, point, so a mesh
        // flagged as both triangles and lines is drawn with GL_TRIANGLES.
        int mode = (primitives & Assimp.aiPrimitiveType_TRIANGLE) != 0 ? GL11.GL_TRIANGLES
                : (primitives & Assimp.aiPrimitiveType_LINE) != 0 ? GL11.GL_LINES : GL11.GL_POINTS;
        // The transform starts as identity; processNode replaces it with the accumulated node
        // transform.
        return new Mesh(vertices.toArray(new Vertex[0]), indicesArray, mode,
                attr, mtl, new Matrix4f());
    }

    public List<Mesh> getMeshes() {
        // Returns the live list, so callers that change it change the model's meshes.
        return meshes;
    }

    public void setMeshes(List<Mesh> meshes) {
        this.meshes = meshes;
    }

    /**
     * Returns null when the model has no meshes.
     */
    public BoundingBox calculateBoundingBox() {
        BoundingBox bbox = null;

        for (Mesh mesh : meshes) {
            BoundingBox currentBox = mesh.calculateBoundingBox();
            if (bbox == null) {
                // The first mesh's box is copied, so the extend calls that follow don't change
                // that mesh's own box.
                bbox = new BoundingBox(currentBox.getMin(), currentBox.getMax(), currentBox.getTransform());
            } else {
                bbox.extend(currentBox);
            }
        }
        return bbox;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void dispose() {
        // The list is left in place after dispose, so getMeshes still returns the disposed meshes.
        for (Mesh mesh : meshes) {
            mesh.dispose();
        }
    }
}
