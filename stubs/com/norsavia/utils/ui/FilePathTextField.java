// Working replacement, written for this project, of the maker's path field (their library can't
// be had): a text field with a button that picks a file or folder through a JFileChooser.
package com.norsavia.utils.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FilePathTextField extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTextField textField = new JTextField(20);

	public FilePathTextField(String ext, String extDesc, boolean save, boolean folder) {
		super(new BorderLayout());
		JButton browse = new JButton("...");
		browse.addActionListener(evt -> {
			JFileChooser chooser = new JFileChooser(textField.getText());
			if (folder) {
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			} else {
				chooser.setFileFilter(new FileNameExtensionFilter(extDesc, ext));
			}
			int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				textField.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});
		add(textField, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}
}
