package obvatia.forms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The file chooser of the database tools, opened on a folder. It listens to its own changes: when the folder
 * changes it clears the selection, which belonged to the previous folder.
 */
public class MyFileChooser extends JFileChooser implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	public MyFileChooser(File currentDirectory, boolean directoriesOnly, boolean multiSelection) {
		super(currentDirectory);
		setFileSelectionMode(directoriesOnly ? DIRECTORIES_ONLY : FILES_ONLY);
		setMultiSelectionEnabled(multiSelection);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (DIRECTORY_CHANGED_PROPERTY.equals(event.getPropertyName())) {
			setSelectedFiles(null);
		}
	}
}
