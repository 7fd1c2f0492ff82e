package api.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Loads text resources from disk, from an OSGi bundle, or from the classpath, and decodes them
 * with the platform default charset.
 */
public class RessourceLoader {
	
	private static final String RESSOURCE_FOLDER = "ressources";
	
	public String loadResource(String path) {
		try {
			// Any path with a colon, such as a drive letter, or an absolute path is read from
			// disk; anything else is looked up under the "ressources" folder.
			if(path.contains(":") || new File(path).isAbsolute()) {
				return loadDiskResource(path);
			} else {
				return loadBundleResource("com.sandmonkey.ttf_renderer", path);
			}
		} catch (Exception e) {
			// Every failure is rethrown unchecked with the requested path, including a resource
			// that is not found.
			throw new RuntimeException("failed to load resource from " + path, e);
		}
	}
	
	private String loadDiskResource(String path) {
		File file = new File(path);
		try (InputStream stream = new FileInputStream(file)) {
			return new String(stream.readAllBytes());
		} catch (IOException exc) {
			throw new UncheckedIOException(exc);
		}
	}
	
	// to really load resources from a plugin, we need to use the bundle of the plugin!
	public String loadBundleResource(String bundleName, String path) throws IOException {
		Bundle bundle = null;
		
		// If the bundle lookup fails, the error is only logged; a null bundle sends
		// getResourceStream straight to the classpath fallback.
		try {
			bundle = Platform.getBundle(bundleName);
		} catch(RuntimeException exc) {
			System.err.println("failed to get bundle!");
		}
		
		try(InputStream is = getResourceStream(bundle, path)) {
			byte[] data = is.readAllBytes();
			String result = new String(data);
			return result;
		}
	}
	
	// to really load resources from a plugin, we need to use the bundle of the plugin!
	// here we use the Bundle of this plugin
	public String loadBundleResource(String path) throws IOException {
		Bundle bundle = null;

		try {
			bundle = FrameworkUtil.getBundle(getClass());
		} catch(RuntimeException exc) {
			System.err.println("failed to get bundle!");
		}
		
		try(InputStream is = getResourceStream(bundle, path)) {
			byte[] data = is.readAllBytes();
			String result = new String(data);
			return result;
		}
	}
	
	// helper for getting the resource stream
	// first over the bundle, if not possible over the resources
	private InputStream getResourceStream(Bundle bundle, String relativePath) throws IOException {
		// first try to get the file over the bundle
		if(bundle != null) {
			URL url = getRessourceURL(bundle, relativePath);
			if(url != null)
				return url.openStream();
		}
		
		// The leading slash makes getResourceAsStream search from the classpath root instead of
		// this class's package; bundle entries take no leading slash.
		final String fallbackPath = "/" + RESSOURCE_FOLDER + "/" + relativePath;

        // fallback: try the classpath
        InputStream classStream = getClass().getResourceAsStream(fallbackPath);
        if (classStream != null) {
            return classStream;
        }

        // Thrown only after both the bundle and the classpath lookups fail.
        throw new FileNotFoundException("Resource not found: " + fallbackPath);
	}
	
	/**
	 * Returns null for a null bundle or a missing entry.
	 */
	public static URL getRessourceURL(Bundle bundle, String relativePath) {
		if(bundle != null)
			return bundle.getEntry(RESSOURCE_FOLDER + "/" + relativePath);
		else
			return null;
	}

	public static String getFilePath(String relativePath) {
		Bundle bundle = null;

		try {
			bundle = FrameworkUtil.getBundle(RessourceLoader.class);
		} catch(RuntimeException exc) {
			System.err.println("failed to get bundle!");
		}
		
		return getFilePath(bundle, relativePath);
	}
	
	public static String getFilePath(String bundleName, String relativePath) {
		Bundle bundle = null;
		
		try {
			bundle = Platform.getBundle(bundleName);
		} catch(RuntimeException exc) {
			System.err.println("failed to get bundle!");
		}
		
		return getFilePath(bundle, relativePath);
	}
	
	// returns the path of relative file e.g: "shader/MyShader.vs"
	private static String getFilePath(Bundle bundle, String relativePath) {
		if(bundle != null) {
			URL url = getRessourceURL(bundle, relativePath);
			if(url != null) {
				try {
					// Converts the bundle URL into a file: URL, so getPath gives a file system
					// path.
					url = FileLocator.toFileURL(url);
					return url.getPath();
				} catch(Exception exc) {
					exc.printStackTrace();
				}
			}
			
		}
		// Null if there is no bundle, no entry, or the conversion failed.
		return null;
	}
}
