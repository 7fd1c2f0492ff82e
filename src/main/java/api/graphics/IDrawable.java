/*
 * Three drawing calls that each take a camera; only draw also takes a shader.
 */
package api.graphics;

public interface IDrawable {
    void draw(Shader shader, Camera camera);

    void drawVertices(Camera camera);

    void drawSilhouette(Camera camera);
}
