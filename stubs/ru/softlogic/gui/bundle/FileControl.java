// Stand-in for the maker's ru.softlogic.gui.bundle.FileControl, which is served by no registry.
package ru.softlogic.gui.bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads a bundle from UTF-8 .properties files in a folder on disk: base name "style.messages"
 * and locale ru give FOLDER/style/messages_ru.properties.
 */
public class FileControl extends ResourceBundle.Control {
	private File folder;

	public FileControl(String folder) {
		this.folder = new File(folder);
	}

	@Override
	public List<String> getFormats(String baseName) {
		return FORMAT_PROPERTIES;
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IOException {
		File file = new File(folder, toResourceName(toBundleName(baseName, locale), "properties"));
		if (!file.isFile()) {
			return null;
		}
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			return new PropertyResourceBundle(reader);
		}
	}
}
