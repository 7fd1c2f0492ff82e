/*
 * Loads a 4x4 transform from a text file holding one float per line, and returns the identity
 * matrix when the file is absent.
 */
package api.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class IOUtils {
		
	public static Matrix4f readTransformFile(String path) {
		File file = new File(path);
		Matrix4f transform = null;
		if(file.exists()) {
			final float[] components = new float[16];
			try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
				String line;
				int index = 0;
				while ((line = reader.readLine()) != null) {
					// Line k fills components[k], so a seventeenth line throws
					// ArrayIndexOutOfBoundsException and a non-numeric line throws
					// NumberFormatException.
					components[index++] = Float.parseFloat(line);
				}
			} catch(IOException exc) {
				exc.printStackTrace();
			}
			// Each group of four values becomes one column, so values 12 to 14 are the
			// translation; any slot left unread stays 0.
			Vector4f c0 = new Vector4f(components[0], components[1], components[2], components[3]);
			Vector4f c1 = new Vector4f(components[4], components[5], components[6], components[7]);
			Vector4f c2 = new Vector4f(components[8], components[9], components[10], components[11]);
			Vector4f c3 = new Vector4f(components[12], components[13], components[14], components[15]);
			transform = new Matrix4f(c0, c1, c2, c3);
		} else {
			transform = new Matrix4f();
		}
		return transform;
	}
}
