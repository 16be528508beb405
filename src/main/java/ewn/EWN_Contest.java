/*
 * Settings window for an EWN contest that adds protocol, AI path and AI argument rows below the
 * inherited Contest content. Each control writes straight into the shared EWN_SettingFile as soon
 * as the user changes it, so there is no separate save step. The last constructor lines load the
 * current settings into the controls after the listeners are attached, which makes those listeners
 * write the same values back. enableComponent switches all four inputs on or off together.
 */
package ewn;

import client.Contest;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EWN_Contest extends Contest{
    private JTextField	Search_Field;
    private JTextField	Search_Arg_Field;
	private JButton Search_Button;
	private JPanel	Protocol_Panel;
	private JLabel	Protocol_Label;
	private JComboBox<EWN_SettingFile.CONNECTMODE> Protocol_ComboBox;
	EWN_Contest(final EWN_SettingFile setting,Room room, Room_SettingFile roomSetting) {
		super(room,roomSetting);
		// The inherited content pane is cast to GridBagLayout, so it must use one. Row 0 takes all
		// extra height through its weight of 1.0, while rows 1 to 5 keep minimum heights of 40,
		// 40, 10, 28 and 10 pixels.
		GridBagLayout gridBagLayout = (GridBagLayout) this.getContentPane().getLayout();
		gridBagLayout.columnWidths = new int[]{};
		gridBagLayout.columnWeights = new double[]{1.0};
		gridBagLayout.rowWeights = new double[]{1.0,0.0,0.0,0.0,0.0, 0.0};
		gridBagLayout.rowHeights = new int[] {0,40,40,10,28,10};
 		
 		//協定列表
 		{
 			Protocol_Panel = new JPanel();
 			Protocol_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 	 		GridBagConstraints gbc_Protocol_Panel = new GridBagConstraints();
 	 		gbc_Protocol_Panel.insets = new Insets(0, 0, 5, 0);
 	 		gbc_Protocol_Panel.fill = GridBagConstraints.BOTH;
 	 		gbc_Protocol_Panel.gridx = 0;
 	 		gbc_Protocol_Panel.gridy = 1;
 	 		this.getContentPane().add(Protocol_Panel, gbc_Protocol_Panel);	 
 	 		Protocol_Panel.setLayout(new BoxLayout(Protocol_Panel, BoxLayout.X_AXIS));
 	 		
 	 		Protocol_Label = new JLabel("Protocol");
 	 		Protocol_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
 	 		Protocol_Panel.add(Protocol_Label);
 	 		
 	 		Protocol_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 	 		
 	 		Protocol_ComboBox = new JComboBox<EWN_SettingFile.CONNECTMODE>();
 	 		Protocol_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
 	 		// Lists every CONNECTMODE constant in declaration order.
 	 		for(EWN_SettingFile.CONNECTMODE p : EWN_SettingFile.CONNECTMODE.values())  	 		
 	 			Protocol_ComboBox.addItem(p);
 	 		// Each selection change updates setting.connectMode at once; this also fires for the
 	 		// setSelectedItem call at the end of the constructor.
 	 		Protocol_ComboBox.addActionListener(new ActionListener(){
 	 			public void actionPerformed(ActionEvent e) {
 	 				setting.connectMode=(EWN_SettingFile.CONNECTMODE)Protocol_ComboBox.getSelectedItem();
 	 			}
 	 			
 	 		});
 	 		Protocol_Panel.add(Protocol_ComboBox);
 	 		
 	 		Protocol_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 		}
 		
		//欲使用的Search
 		{
 			JPanel Search_Panel = new JPanel();
 	 		Search_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 	 		GridBagConstraints gbc_Search_Panel = new GridBagConstraints();
 	 		gbc_Search_Panel.insets = new Insets(0, 0, 5, 0);
 	 		gbc_Search_Panel.fill = GridBagConstraints.BOTH;
 	 		gbc_Search_Panel.gridx = 0;
 	 		gbc_Search_Panel.gridy = 2;
 	 		this.getContentPane().add(Search_Panel, gbc_Search_Panel);	 
 	 		Search_Panel.setLayout(new BoxLayout(Search_Panel, BoxLayout.X_AXIS));
 	 		
 	 		JLabel AI_Path_Label = new JLabel("AI Path   ");
 	 		AI_Path_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
 	 		Search_Panel.add(AI_Path_Label);
 	 		
 	 		Search_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 	 		
 	 		Search_Field = new JTextField();
 	 		Search_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
 	 		// All three document events copy the whole field text, so typing, deleting and a
 	 		// programmatic setText each keep setting.searchPath equal to what is shown.
 	 		Search_Field.getDocument().addDocumentListener(new DocumentListener() {				
 				@Override
 				public void removeUpdate(DocumentEvent arg0) {
 					setting.searchPath=Search_Field.getText();
 				}
 				@Override
 				public void insertUpdate(DocumentEvent arg0) {
 					setting.searchPath=Search_Field.getText();
 				}
 				@Override
 				public void changedUpdate(DocumentEvent arg0) {
 					setting.searchPath=Search_Field.getText();
 				}
 			}); 
 	 		Search_Panel.add(Search_Field);
 	 		
 	 		Search_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 	 		
 	 		Search_Button = new JButton("選擇");
 	 		Search_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
 	 		Search_Button.addActionListener(new ActionListener(){
 	 			@Override
 	 			public void actionPerformed(ActionEvent e) {
 	 				JFileChooser jfc = new JFileChooser();
 	 				File f = new File(Search_Field.getText());
 	 				// The chooser opens in the folder of the file already named in the field. If
 	 				// the text is not an existing file, it falls back to the Search folder under
 	 				// the program path.
 	 				if(f.isFile())
 	 					jfc.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
 	 				else
 	 					jfc.setCurrentDirectory(new File(String.format("%s%sSearch",ProgramPath.getProgramPath(),File.separator)));
 	 				jfc.resetChoosableFileFilters();
 	 				// The dialog uses the room window as its parent, and its approve button
 	 				// carries the same label as the button that opens it.
 	 				final int selectValue = jfc.showDialog(room, "選擇");
 	 				if(selectValue == JFileChooser.APPROVE_OPTION){ 
 	 					final File fl = jfc.getSelectedFile();
 	 					// setText already updates searchPath through the document listener; the
 	 					// direct assignment stores the same absolute path again.
 	 					Search_Field.setText(fl.getAbsolutePath());
 	 					setting.searchPath=fl.getAbsolutePath();
 	 				}
 	 			}
 	 		});
 	 		Search_Panel.add(Search_Button);
 	 		
 	 		Search_Panel.add(Box.createRigidArea(new Dimension(10,0)));
		}
 		
 		//欲使用的Search參數
 		{
 			JPanel Search_Arg_Panel = new JPanel();
 			Search_Arg_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 	 		GridBagConstraints gbc_Search_Arg_Panel = new GridBagConstraints();
 	 		gbc_Search_Arg_Panel.insets = new Insets(0, 0, 5, 0);
 	 		gbc_Search_Arg_Panel.fill = GridBagConstraints.BOTH;
 	 		gbc_Search_Arg_Panel.gridx = 0;
 	 		gbc_Search_Arg_Panel.gridy = 3;
 	 		this.getContentPane().add(Search_Arg_Panel, gbc_Search_Arg_Panel);	 
 			Search_Arg_Panel.setLayout(new BoxLayout(Search_Arg_Panel, BoxLayout.X_AXIS));
 			
 			JLabel AI_Arg_Label = new JLabel("AI Arg    ");
 			AI_Arg_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
 			Search_Arg_Panel.add(AI_Arg_Label);
 			
 			Search_Arg_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 			
 			Search_Arg_Field = new JTextField();
 			Search_Arg_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
 			// Works like the path field: every edit copies the full argument text into
 			// setting.arg.
 			Search_Arg_Field.getDocument().addDocumentListener(new DocumentListener() {				
 				@Override
 				public void removeUpdate(DocumentEvent arg0) {
 					setting.arg=Search_Arg_Field.getText();
 				}	
 				@Override
 				public void insertUpdate(DocumentEvent arg0) {
 					setting.arg=Search_Arg_Field.getText();
 				}
 				@Override
 				public void changedUpdate(DocumentEvent arg0) {
 					setting.arg=Search_Arg_Field.getText();
 				}
 			}); 
 			Search_Arg_Panel.add(Search_Arg_Field);
 					 		
 			Search_Arg_Panel.add(Box.createRigidArea(new Dimension(10,0)));
 		}
 		
 		{
 			// This glue shares row 3 with the argument panel; row 4, 28 pixels high, gets no
 			// component here.
 			GridBagConstraints gbc_glue_1 = new GridBagConstraints();
 			gbc_glue_1.insets = new Insets(0, 0, 5, 0);
 			gbc_glue_1.gridx = 0;
 			gbc_glue_1.gridy = 3;
 			this.getContentPane().add(Box.createGlue(), gbc_glue_1);
 		}

  		
 		{
 			// This glue fills row 5, the last row, below everything added here.
 			GridBagConstraints gbc_glue = new GridBagConstraints();
 			gbc_glue.gridx = 0;
 			gbc_glue.gridy = 5;
 			this.getContentPane().add(Box.createGlue(), gbc_glue);
 		}

 		// The fields are loaded last, so the listeners above are already in place and each
 		// assignment writes back into setting unchanged.
 		Search_Field.setText(setting.searchPath);
 		Search_Arg_Field.setText(setting.arg);

 		Protocol_ComboBox.setSelectedItem(setting.connectMode);
	}
	
	@Override
	protected void enableComponent(boolean state) {
		Search_Field.setEnabled(state);
		Search_Button.setEnabled(state);
		Search_Arg_Field.setEnabled(state);
		Protocol_ComboBox.setEnabled(state);
	}
}
