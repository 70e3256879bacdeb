/*
 * Provides an HTML editing pane whose editor kit wraps submit inputs so submitted form data is
 * printed before the normal submission. It also supplies a toolbar action list, kept only for
 * actions that have a matching icon resource, and a font-family combo box that applies the chosen
 * family through a StyledEditorKit action.
 */
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditorPane extends JEditorPane
{
	public HTMLEditorPane()
	{
		super( "text/html","");
		// An anonymous kit subclass swaps in the customised view factory.
		HTMLEditorKit kit = new HTMLEditorKit() 
		{
			public ViewFactory getViewFactory() 
			{
				return new HTMLFactory() 
				{
					public View create(Element e) 
					{
						Object o = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
						if (o instanceof HTML.Tag) 
						{
							HTML.Tag kind = (HTML.Tag) o;
							Object type = e.getAttributes().getAttribute(HTML.Attribute.TYPE);
							// Only INPUT elements whose type attribute is "submit", in any letter
							// case, get the wrapped FormView; all other elements fall through to
							// the default factory.
							if (kind == HTML.Tag.INPUT && type != null) 
								if (type.toString().equalsIgnoreCase("submit")) 
									return new FormView(e) 
									{
										protected void submitData(String data) 
										{
											System.out.println(data);
											// Delegates after printing so the normal submission
											// still happens.
											super.submitData(data);
										}
									};
						}
						return super.create(e);
					}
				};
			}
		};
		setEditorKit(kit);

		super.setText("Testzeile");
		this.setEditable(true);
	}

	public Action[] getSupportedActions()
	{
		// The kit's actions are copied into an ArrayList because the list from Arrays.asList is
		// fixed-size and rejects add and remove.
		final ArrayList actions = new ArrayList(Arrays.asList(getEditorKit().getActions()));
		actions.add(new HTMLEditorKit.InsertHTMLTextAction("InsertGreenTable", "fgfhj ", HTML.Tag.TR, HTML.Tag.TD, HTML.Tag.BODY, HTML.Tag.TABLE));
		actions.add(new StyledEditorKit.StyledTextAction("font-superscript")
		{
			public void actionPerformed(ActionEvent ae) 
			{
				JEditorPane editor = getEditor(ae);
				if (editor != null)
				{
					StyledEditorKit kit = getStyledEditorKit(editor);
					// Toggles: reads the current input attributes and sets the opposite; the false
					// argument merges with existing attributes instead of replacing them.
					boolean after = !StyleConstants.isSuperscript(kit.getInputAttributes());
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setSuperscript(attr, after);
					setCharacterAttributes(editor, attr, false);
				}
			}
		});
		actions.add(new StyledEditorKit.StyledTextAction("font-subscript")
		{
			public void actionPerformed(ActionEvent ae) 
			{
				JEditorPane editor = getEditor(ae);
				if (editor != null) 
				{
					StyledEditorKit kit = getStyledEditorKit(editor);
					boolean after = !StyleConstants.isSubscript(kit.getInputAttributes());
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setSubscript(attr, after);
					setCharacterAttributes(editor, attr, false);
				}
			}
		});
		Action a;
		Iterator it = actions.iterator();
		while( it.hasNext())
		{
			a = (Action)it.next();
			// Icon lookup takes the lowercased action name with '-' replaced by '_' plus ".gif",
			// e.g. "font-superscript" becomes "font_superscript.gif", resolved relative to this
			// class.
			String nm = a.getValue(Action.NAME).toString().toLowerCase();
			nm = nm.replace('-','_');
			
			URL url = this.getClass().getResource(nm+".gif");
			if( url!=null)
				a.putValue(Action.SMALL_ICON, new ImageIcon(url));
			else	
				it.remove();
		}
		Action[] array = new Action[ actions.size()];
		actions.toArray( array);
		return array;
	}
	public JComboBox getFontComboBox()
	{
		Font[] allfonts=GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		// bilde array, dass nur verschiedene Fontfamilien enthält
		final ArrayList fonts = new ArrayList( 50);
		ArrayList families = new ArrayList( 50);
		for(int i=0;i<allfonts.length;i++)
		{
			// Keeps the first font of each family, resized to 12 point; contains is a linear scan,
			// so this loop is quadratic in the number of installed fonts.
			if( !families.contains(allfonts[i].getFamily()))
			{
				families.add( allfonts[i].getFamily());
				fonts.add( allfonts[i].deriveFont(12.0f));
			}
		}
		Font[] fonts_a=new Font[fonts.size()];
		fonts.toArray(fonts_a);
		final JComboBox comboBox = new JComboBox(fonts_a);
		comboBox.setFont( fonts_a[0]);
		comboBox.setRenderer( new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent( JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) 
			{
				Font font = (Font)value;
				// Shows the family name, rendered in that font itself.
				JLabel label = (JLabel)super.getListCellRendererComponent(list, font.getFamily(),
					index, isSelected, cellHasFocus);
				label.setFont( font);
				return label;
			}
		});
		comboBox.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				StyledEditorKit.FontFamilyAction action = 
					new StyledEditorKit.FontFamilyAction( 
						"xxx", ((Font)comboBox.getSelectedItem()).getFamily());
				comboBox.setFont( ((Font)comboBox.getSelectedItem()));
				// The event source is the combo box, not a text component, so the action resolves
				// its editor from the most recently focused text component.
				action.actionPerformed(
					new ActionEvent(comboBox, ActionEvent.ACTION_PERFORMED, "xxx"));
			}
		});
		return comboBox;
	}
}
