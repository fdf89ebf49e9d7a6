/*
 * Two string constants that other classes can read by name or by implementing this interface.
 */
package sydevia.irecorder.util;

public interface Constans {
    String FILE_NAME="file_name";
    String GENERAL_FILE_NAME="general";
}
