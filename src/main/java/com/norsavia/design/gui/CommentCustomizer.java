/*
 * Modal dialog for entering a comment that is stored as simple HTML. setComment shows the stored
 * HTML as plain text. OK wraps non-blank text with addHtmlTags and closes, while Cancel, Escape
 * and the window close button close with RET_CANCEL. Callers read getReturnStatus and getComment
 * once the modal dialog has closed. removeHtmlTags and addHtmlTags convert between the two forms
 * line by line.
 */
package com.norsavia.design.gui;

import com.norsavia.common.PlatformSettings;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import java.awt.event.ActionEvent;

public class CommentCustomizer extends javax.swing.JDialog
{
	String returnString = null;
	
	/**
	 * Escape is bound on the root pane for any focused descendant, so it cancels even while the
	 * text area has focus.
	 */
	public CommentCustomizer(java.awt.Frame parent)
	{
		super(parent, "Enter Comment", true);
		initComponents();
		
		String cancelName = "cancel";
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelName);
		ActionMap actionMap = getRootPane().getActionMap();
		actionMap.put(cancelName, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				doClose(RET_CANCEL);
			}
		});
		
		setLocationRelativeTo( parent );
	}
	
	public int getReturnStatus()
	{
		return returnStatus;
	}
	
	/**
	 * The text area starts at 902 by 255 and grows with the dialog; Help sits on the left, and OK
	 * and Cancel on the right are linked to the same width.
	 */
	private void initComponents()
	{
		okButton = new JButton();
		cancelButton = new JButton();
		helpButton = new JButton();
		jScrollPane1 = new JScrollPane();
		commentTA = new JTextArea();
		
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});
		
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});
		
		helpButton.setText("Help");
		helpButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				helpButtonActionPerformed(evt);
			}
		});
		
		commentTA.setColumns(20);
		commentTA.setRows(5);
		jScrollPane1.setViewportView(commentTA);
		
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 902, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(helpButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 696, Short.MAX_VALUE)
						.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cancelButton)))
				.addContainerGap())
		);
		
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(helpButton)
					.addComponent(cancelButton)
					.addComponent(okButton))
				.addContainerGap())
		);
		
		// OK is the root pane's default button, and pack sizes the dialog from the layout before
		// the constructor centres it on the parent.
		getRootPane().setDefaultButton(okButton);
		pack();
	}			
	
	/**
	 * Blank or whitespace-only text leaves returnString unchanged, so a comment set through
	 * setComment survives an empty OK; the dialog still closes with RET_OK.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent	evt)
	{
		if(!commentTA.getText().trim().equals(""))
		{
			returnString = addHtmlTags( commentTA.getText().trim() );
		}
		doClose(RET_OK);
	}
	
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent	evt)
	{
		doClose(RET_CANCEL);
	}
	
	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent	evt)
	{
		doClose(RET_CANCEL);
	}
	
	private void helpButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// The help page is addcomment/index.html under the docs directory, opened with the
		// desktop's default handler; a failure is printed and then shown in an error box.
		String helpFile = new File(PlatformSettings.GetDocsDirectory(), "addcomment" + System.getProperty("file.separator") + "index.html").getAbsolutePath();
		
		try
		{
			Desktop.getDesktop().open(new File(helpFile));
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
			JOptionPane.showMessageDialog(this, "Error opening help file " + helpFile, "Error Opening Help", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/** Closes the dialog */
	private void doClose(int retStatus)
	{
		// The status is set before hiding, so the code blocked on the modal dialog sees it as soon
		// as the dialog closes.
		returnStatus = retStatus;
		setVisible(false);
		dispose();
	}
	
	private JScrollPane jScrollPane1;
	private JButton okButton;
	private JTextArea commentTA;
	private JButton cancelButton;
	private JButton helpButton;
	
	/**
	 * Stays RET_CANCEL unless OK is pressed, so every other way out counts as a cancel.
	 */
	private int returnStatus = RET_CANCEL;
	
	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;
	
	/**
	 * The HTML string itself becomes the result, and only its tag-free text is shown; str must not
	 * be null, because removeHtmlTags tokenizes it.
	 */
	public void setComment(String str)
	{
		this.returnString = str;
		this.commentTA.setText(CommentCustomizer.removeHtmlTags(str));
	}
	
	public String getComment()
	{
		return this.returnString;
	}
	
	/**
	 * Newlines come back as tokens and are kept. Each line loses a leading <HTML> and then, in
	 * this order, one trailing </HTML>, <P></P>, <P> and <br>. Example: <HTML>a<br>, newline,
	 * b</HTML> gives a, newline, b.
	 */
	public static String removeHtmlTags(String str)
	{
		String returnString = "";
		StringTokenizer stok = new StringTokenizer(str, "\n", true);
		while(stok.hasMoreTokens())
		{
			String token = stok.nextToken();
			if(token.startsWith("<HTML>"))
			{
				token = token.substring(6, token.length());
			}
			if(token.endsWith("</HTML>"))
			{
				token = token.substring(0, token.length() - 7);
			}
			if(token.endsWith("<P></P>"))
			{
				token = token.substring(0, token.length() - 7);
			}
			if(token.endsWith("<P>"))
			{
				token = token.substring(0,token.length() - 3);
			}
			if(token.endsWith("<br>"))
			{
				token = token.substring(0,token.length() - 4);
			}
			returnString += token;
		}
		return returnString;
	}
	
	/**
	 * Prefixes <HTML>, appends </HTML> and turns each newline into <br> plus the newline, except
	 * the newline right after a token ending in </div> in any case. Example: a, newline, b gives
	 * <HTML>a<br>, newline, b</HTML>.
	 */
	public static String addHtmlTags(String str)
	{
		String returnString = "";
		str = "<HTML>" + str;
		StringTokenizer	stok = new StringTokenizer(str, "\n", true);
		boolean addBreak = true;
		while(stok.hasMoreTokens())
		{
			String token = stok.nextToken();
			// addBreak reflects the token before this one, since it is updated after this check; a
			// newline token sets it back to true.
			if(token.equals("\n") && addBreak)
			{
				token = "<br>\n";
			}
			if(token.toLowerCase().endsWith("</div>"))
			{
				addBreak = false;
			}
			else
			{
				addBreak = true;
			}
			returnString += token;
		}
		returnString += "</HTML>";
		return returnString;
	}
	
	/**
	 * Replaces every "/" with "&#47", e.g. "a/b" gives "a&#47b". The loop ends because the
	 * replacement contains no slash.
	 */
	static String insertEscapeChars(String str)
	{
		String returnString = str;
		while(returnString.indexOf("/") != -1)
		{
			returnString = returnString.substring(0, 
			returnString.indexOf("/")) + "&#47" + returnString.substring(returnString.indexOf("/") + 1, returnString.length());
		}
		return returnString;
	}
	
	/**
	 * Reverses insertEscapeChars by turning each "&#47" back into "/".
	 */
	static String removeEscapeChars(String str)
	{
		String returnString = str;
		while(returnString.indexOf("&#47") != -1)
		{
			// Adding 4 skips the whole four-character escape.
			returnString = returnString.substring(0, returnString.indexOf("&#47")) + "/" + returnString.substring((returnString.indexOf("&#47") + 4), returnString.length());
		}
		return returnString;
	}
	
}
