import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one extension.
 */
class ExampleFileFilter extends FileFilter {
    String extension;
    String description;

    /**
     * The extension is given without its dot, e.g. "gif"; case is ignored.
     */
    public ExampleFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File f) {
        // Directories always pass so the user can still move into them; the dot keeps a name
        // ending "xgif" from matching "gif".
        return f.isDirectory() ||
                    f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public String getDescription() {
        return description;
    }
}
