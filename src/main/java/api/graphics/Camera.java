/*
 * Keeps a first-person camera's position and its yaw and pitch, and turns them into JOML view and
 * projection matrices. updateCameraVectors converts yaw and pitch into the Front, Right and Up
 * basis, which GetViewMatrix and move then read, so setYaw and setPitch take effect only after
 * that method runs. GetProjectionMatrix picks an orthographic or a perspective matrix from the
 * orthographic flag. project and unproject chain both matrices to move points between world space
 * and a viewport given as x, y, width, height. Pixel size and screen bounds unproject screen
 * points through the application's viewport.
 */
package api.graphics;

import api.backend.ApplicationContext;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Camera {
	public static enum PROJECTION_MODE {ORTHOGRAPHIC, PERSPECTIVE};
	public static enum Camera_Movement { FORWARD, BACKWARD, LEFT, RIGHT };
	public static enum CAMERA_MODE {FLY, ORBIT};

	/**
	 * Held by reference: the constructor and setPosition store the caller's vector, and move
	 * changes it in place, so the caller sees every move.
	 */
	private Vector3f Position = new Vector3f();
	Vector3f Front = new Vector3f(0.0f, 0.0f, -1.0f);
	Vector3f Up = new Vector3f(0.0f, 1.0f, 0.0f);
	Vector3f Right;
	Vector3f WorldUp;
	float far;
	float near;
	float aspectRatio = 1;

	/**
	 * Angles in degrees; yaw -90 with pitch 0 gives a Front of (0, 0, -1).
	 */
	float Yaw = -90.0f;
	float Pitch = 0.0f;

	// camera options
	float MovementSpeed = 2.5f;
	float MouseSensitivity = 0.1f;
	/**
	 * Angle in degrees, kept within 1 to 179 by setZoom; both projections use half of it.
	 */
	float Zoom = 90.f;

	/**
	 * Reused on every call to GetProjectionMatrix, so the returned matrix is overwritten by the
	 * next call.
	 */
	private Matrix4f perspectiveProjection = new Matrix4f();
	private Matrix4f orthoProjection = new Matrix4f();
	
	boolean orthographic;

	/**
	 * World-space scale of the orthographic view only; the perspective matrix ignores it.
	 */
	float viewportWidth;

	// constructor with vectors
	public Camera(Vector3f position, Vector3f up, float ratio, float yaw, float pitch) {
		this.Position = position;
		this.WorldUp = up;
		Yaw = yaw;
		Pitch = pitch;
		this.near = 0.5f;
		this.far = 20.f;
		this.aspectRatio = ratio;
		this.viewportWidth = 6;
		updateCameraVectors();
	}

	/**
	 * Looks from Position one unit along Front, so the view follows the last updateCameraVectors
	 * result.
	 */
	public Matrix4f GetViewMatrix() {
		Vector3f target = new Vector3f(this.Position).add(Front);
		return new Matrix4f().lookAt(Position, target, Up);
	}
	
	public Matrix4f GetProjectionMatrix() {
		if(orthographic) {
			// Half-width from the scale and half the zoom angle: the default 6 with Zoom 90 gives
			// 6 * sin(45°) ≈ 4.24, and an aspect ratio of 2 then gives h ≈ 2.12. The orthographic
			// near plane is 0, not near.
			float w = (float) (viewportWidth * Math.sin(Math.toRadians(Zoom/2)));
			float h = w / aspectRatio;
			orthoProjection.identity().ortho(-w, w, -h, h, 0, far);
			return orthoProjection;
		}
		// The vertical field of view is Zoom/2, so the default 90 gives 45 degrees.
		perspectiveProjection.identity().perspective((float) Math.toRadians(Zoom/2), aspectRatio, near, far);
		return perspectiveProjection;
	}

	public void move(Camera_Movement direction, float deltaTime) {
		float velocity = MovementSpeed * deltaTime;
		System.out.println("velocity: " + velocity);
		if (direction == Camera_Movement.FORWARD)
			Position.add(new Vector3f(Front).mul(velocity));
		if (direction == Camera_Movement.BACKWARD)
			Position.add(new Vector3f(Front).mul(-velocity));
		if (direction == Camera_Movement.LEFT)
			Position.add(new Vector3f(Right).mul(-velocity));
		if (direction == Camera_Movement.RIGHT)
			Position.add(new Vector3f(Right).mul(velocity));
	}

	/**
	 * Converts yaw and pitch from spherical to Cartesian form, then builds the basis with Right =
	 * Front × WorldUp and Up = Right × Front. The default yaw -90 and pitch 0 give Front (0, 0,
	 * -1), and with WorldUp (0, 1, 0) that gives Right (1, 0, 0).
	 */
	public void updateCameraVectors() {
		Vector3f front = new Vector3f();
		front.x = (float) (Math.cos(Math.toRadians(Yaw)) * Math.cos(Math.toRadians(Pitch)));
		front.y = (float) Math.sin(Math.toRadians(Pitch));
		front.z = (float) (Math.sin(Math.toRadians(Yaw)) * Math.cos(Math.toRadians(Pitch)));
		this.Front = front.normalize();

		Right = new Vector3f(Front).cross(WorldUp).normalize();

		Up = new Vector3f(Right).cross(Front).normalize();
	}

	public Vector3f getPosition() {
		return Position;
	}

	public void setPosition(Vector3f position) {
		Position = position;
	}

	/**
	 * Expects viewport as {x, y, width, height} and returns screen x and y plus a depth mapped
	 * into 0 to 1.
	 */
	public Vector3f project(Vector3f worldPoint, float[]viewport) {
		// Projection times view; the cached projection is copied first, so this multiply does not
		// change it.
		Matrix4f vp = new Matrix4f().set(GetProjectionMatrix()).mul(GetViewMatrix());

	    // Transform the world point by the view-projection matrix
	    Vector4f clipSpacePoint = new Vector4f(worldPoint, 1.0f).mul(vp);

	    // Perform perspective division to get Normalized Device Coordinates (NDC)
	    clipSpacePoint.div(clipSpacePoint.w);  // Perspective divide: this converts clip space to NDC

	    // Map NDC range [-1, 1] to [0, 1]
	    clipSpacePoint.add(1.0f, 1.0f, 1.0f, 0).mul(0.5f, 0.5f, 0.5f, 1.0f);

	    // Scale to screen coordinates based on viewport dimensions
	    float screenX = clipSpacePoint.x * viewport[2] + viewport[0];  // Multiply by width and add the x offset
	    float screenY = clipSpacePoint.y * viewport[3] + viewport[1];  // Multiply by height and add the y offset

	    // Return the screen coordinates together with the depth
	    return new Vector3f(screenX, screenY, clipSpacePoint.z);
	}

	/**
	 * Reverses project: screen x and y go to NDC through the viewport, and depth 0 to 1 becomes -1
	 * to 1, so depth 0 lies on the near plane. The inverse view-projection then gives a
	 * homogeneous world point, which is divided by w.
	 */
	public Vector3f unproject(Vector3f screenPoint, float[] viewport) {
        // Normalize screen coordinates to NDC
        float x = 2.0f * (screenPoint.x - viewport[0]) / viewport[2] - 1.0f;
        float y = 2.0f * (screenPoint.y - viewport[1]) / viewport[3] - 1.0f;
        float z = 2.0f * screenPoint.z - 1.0f;
        Vector4f clipSpacePoint = new Vector4f(x, y, z, 1.0f);

        Matrix4f inverseProjection = new Matrix4f();
        GetProjectionMatrix().mul(GetViewMatrix()).invert(inverseProjection);

        clipSpacePoint.mul(inverseProjection);

        
        // The tiny offset keeps the division finite when w is exactly zero.
        Vector3f worldCoords = new Vector3f(clipSpacePoint.x, clipSpacePoint.y, clipSpacePoint.z).mul(1.0f / (clipSpacePoint.w + 1e-6f));

        return worldCoords;
    }

	public float getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public float getZoom() {
		return Zoom;
	}

	public void setZoom(float zoom) {
		// Clamps to 1 to 179 degrees, so 200 becomes 179.
		Zoom = Math.max(1.0f, Math.min(179.0f, zoom));
	}

	public float getMovementSpeed() {
		return MovementSpeed;
	}

	public void setMovementSpeed(float movementSpeed) {
		MovementSpeed = movementSpeed;
	}

	public float getMouseSensitivity() {
		return MouseSensitivity;
	}

	public void setMouseSensitivity(float mouseSensitivity) {
		MouseSensitivity = mouseSensitivity;
	}

	public float getYaw() {
		return Yaw;
	}

	/**
	 * Only stores the angle; updateCameraVectors must run afterwards for Front, Right and Up to
	 * follow.
	 */
	public void setYaw(float yaw) {
		Yaw = yaw;
	}

	public float getPitch() {
		return Pitch;
	}

	public void setPitch(float pitch) {
		// Clamped to ±89 degrees so Front cannot line up with a vertical WorldUp, which would make
		// Right's cross product zero. Like setYaw, it does not refresh the vectors.
		Pitch = Math.min(89.0f, Math.max(pitch, -89.0f));
	}

	/**
	 * Reverses the formulas in updateCameraVectors with pitch = asin(y) and yaw = atan2(z, x). A
	 * target straight ahead on -z gives yaw -90 and pitch 0.
	 */
	public void lookAt(Vector3f target) {
		Vector3f viewDir = new Vector3f(target).sub(Position).normalize();
		setPitch((float) Math.toDegrees(Math.asin(viewDir.y)));
		Yaw = (float) Math.toDegrees(Math.atan2(viewDir.z, viewDir.x));
		updateCameraVectors();
	}

	public boolean isOrthographic() {
		return orthographic;
	}

	public void setOrthographic(boolean orthographic) {
		this.orthographic = orthographic;
	}

	/**
	 * Returns copies, so callers cannot alter the camera's basis.
	 */
	public Vector3f getFront() {
		return new Vector3f(Front);
	}

	public Vector3f getRight() {
		return new Vector3f(Right);
	}

	public Vector3f getUp() {
		return new Vector3f(Up);
	}

	/**
	 * With the default Zoom of 90 and near of 0.5 this is tan(45°) * 0.5 = 0.5; the width
	 * multiplies that by the aspect ratio.
	 */
	public float getNearQuadHeight() {
		return (float) Math.tan(Math.toRadians(Zoom/2)) * near;
	}

	public float getNearQuadWidth() {
		return getNearQuadHeight() * aspectRatio;
	}

	public float getFar() {
		return far;
	}

	public void setFar(float far) {
		this.far = far;
	}

	public float getNear() {
		return near;
	}

	public void setNear(float near) {
		this.near = near;
	}

	public float getViewportWidth() {
		return viewportWidth;
	}

	public void setViewportWidth(float viewportWidth) {
		this.viewportWidth = viewportWidth;
	}

	/**
	 * World-space length of one horizontal screen pixel at the near plane, found by subtracting
	 * the unprojected points at screen x 0 and x 1, both at depth 0.
	 */
	public float getPixelSize() {
		Vector3f one = new Vector3f(1.0f, 0.0f, 0.0f);
		Vector3f p = unproject(one, ApplicationContext.getViewport()).sub(unproject(new Vector3f(),  ApplicationContext.getViewport()));
		return p.length();
		
	}
	
	/**
	 * Unprojects the screen corners (0, 0) and (width, height) at depth 0, giving the world points
	 * where those corners meet the near plane.
	 */
	public Vector3f[] getScreenBoundaries() {
		float[] viewport = ApplicationContext.getViewport();
		Vector3f[] bounds = new Vector3f[2];	
		bounds[0] = unproject(new Vector3f(0.f, 0.f, 0), viewport);
		bounds[1] = unproject(new Vector3f(ApplicationContext.getWidth(), ApplicationContext.getHeight(), 0), viewport);
		return bounds;
	}
	
}
