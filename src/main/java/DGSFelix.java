/*
 * Main window of an interactive geometry construction tool: it lays out two toolbar rows, a
 * drawing canvas and object and equation tables in a split pane, and routes every button and menu
 * event through one actionPerformed. Most tool buttons switch the canvas into a numbered mode and
 * move a yellow highlight to the pressed button, while menu items open option dialogs, help,
 * language selection, load, save and export. The construction is serialized as a list of text
 * lines split into #viewport, #objects and #equations sections. saveAsArray builds that list, save
 * writes it to a file, and file loading and restrorefromArray replay it line by line. The same
 * snapshots feed an undo/redo history held in history and histpointer, which pushHistory,
 * popHistory and forthHistory move through.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * The frame is its own listener for all menu items and buttons, so actionPerformed tells events
 * apart only by comparing the event source with these fields.
 */
public class DGSFelix extends JFrame implements ActionListener{


/**
 * Button whose tooltip appears at the fixed point (16,5) in the button's own coordinates rather
 * than where the tooltip manager would place it.
 */
protected class JRButton extends JButton{
     public JRButton(ImageIcon im){
	   super(im);
     }
     public Point getToolTipLocation(MouseEvent me) {
       return new Point(16,5);}
}

  /**
   * Alias of this frame; the constructor and handlers use it interchangeably with this.
   */
  JFrame fr;
  JPanel P1;
  /**
   * Tool buttons; actionPerformed picks each one's action by identity, and only the JRButton ones
   * get the fixed tooltip position.
   */
  JButton buNew,buDel,buBewegen,buPM,buPowerMove,buPunkt,buFixPunkt,buGerade,buKreis,buKreisR,buMiPu,buLL,buPO,buVect,buSeg;
  JButton buSel,buRelax,buBack,buForth,lastButton;
  JButton buTang,buBisect,buBisect2,buMS;
  JRButton buGlue,buZI,buZO,buTrans,buRNorm,buReql,buRlen,buFun,buPara,buImpl,buRel;
  JRButton buDPar,buDOrth,buOrth,buPar;
  JButton buUndo,buRedo;
  /**
   * AWT menu bar and items; they are created with German labels and relabelled from Msg in
   * setMenuLang.
   */
  MenuBar hauptmenue;
  Menu mdatei,mhilfe,moptionen;
  MenuItem mineu,mild,misv,misvmup,miend,mihelp,mikern, mianzeige,midarst,milang;
  /**
   * Canvas, construction and both tables are created once in the constructor and wired to each
   * other there; New, load, undo and redo reset and refill them rather than replacing them.
   */
  DGSCanvas canvas;
  JTextField eingabe;
  DGSConstruction constru;
  ObjTable objTable;
  EqTable eqTable;
  JSplitPane jsp;
  /**
   * Undo/redo snapshots, each a line list from saveAsArray; histpointer is the index of the
   * current entry, and -1 means there is nothing to undo.
   */
  public Vector<Vector<String>> history ;
  public  int histpointer;
  /**
   * filename is blank when the construction has no file; path is the working directory with
   * forward slashes, from which the bsp and lang dialog folders are reached; mylang is a
   * two-letter code used in the help path.
   */
  String filename,mylang,path;
  String felixpath=new File(".").getAbsolutePath();

  private static boolean isrec=false;
  /**
   * When true, actionPerformed prints the whole construction before handling each event.
   */
  public static boolean debugMe=false;


/**
 * Builds the window in order: messages and title, menus, split pane and buttons, construction,
 * canvas and tables, then the initial mode, labels and layout.
 */
public DGSFelix() {
    // strip the trailing "/." of the working directory
    felixpath=felixpath.substring(0,felixpath.length()-2);
    // Backslashes become slashes so the /bsp/ and /lang/ suffixes appended later form one
    // consistent path, e.g. C:\work\. becomes C:\work and then C:/work.
    felixpath=felixpath.replace("\\","/");
    path=felixpath;
    // Empty history with pointer -1: Undo has nothing to pop until pushHistory is called.
    history= new Vector();
    histpointer= -1 ;
    fr=this;
    mylang="de";
    filename= "";
    // Messages must be loaded before setTitle and setMenuLang read them; a failed load is only
    // reported on the console and startup continues.
    if (! Msg.init( "lang/de.fl")) {
	System.out.println("Msg,init failed");
      }
    setTitle();
    // This image path, like all img/ paths below, is relative and resolves against the working
    // directory.
    fr.setIconImage(Toolkit.getDefaultToolkit().getImage("img/Felixicon32.jpg"));
    // ende() returns only when closing is called off; then the window stays open.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Closing the window goes through the same save prompt as the Ende menu item.
    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	ende();}
    });
    // These labels are placeholders; setMenuLang overwrites them once the tables exist.
    hauptmenue= new MenuBar();
    mdatei = new Menu("Datei");
    mhilfe = new Menu("Hilfe");
    moptionen = new Menu("Optionen");
    mineu = new MenuItem("Neu");
    mild = new MenuItem("Laden");
    misv = new MenuItem("Speichern");
    misvmup = new MenuItem("MuPAD-Export");
    miend = new MenuItem("Ende");
    mihelp = new MenuItem("Hilfe");
    mikern = new MenuItem("Kern Optionen");
    milang = new MenuItem("Sprache");
    mianzeige = new MenuItem("Anzeigeoptionen");
    midarst = new  MenuItem("midarst");
    mdatei.add(mineu);
    mdatei.add(mild);
    mdatei.add(misv);
    mdatei.add(misvmup);
    mdatei.add(miend);
    mhilfe.add(mihelp);
    moptionen.add(mikern);
    moptionen.add(mianzeige);
    moptionen.add(midarst);
    moptionen.add(milang);
    mineu.addActionListener(this);
    mild.addActionListener(this);
    misv.addActionListener(this);
    misvmup.addActionListener(this);
    miend.addActionListener(this);
    mihelp.addActionListener(this);
    mikern.addActionListener(this);
    mianzeige.addActionListener(this);
    midarst.addActionListener(this);
    milang.addActionListener(this);
    hauptmenue.add(mdatei);
    hauptmenue.add(mhilfe);
    hauptmenue.add(moptionen);
    fr.setMenuBar(hauptmenue);

    // lastButton is the tool button that currently carries the yellow highlight; it is null only
    // until the initial point tool is marked.
    lastButton=null;
    JPanel P0,P2;
    P0 = new JPanel();
    P2 = new JPanel();
    // The left side holds the toolbar and canvas, the right side the object and equation tables.
    jsp= new JSplitPane( JSplitPane.HORIZONTAL_SPLIT ,P0, P2);
    // A proportional divider location only takes effect once the pane is laid out on screen, so it
    // is set again after each setVisible below.
    jsp.setDividerLocation(0.55);
    fr.add(jsp);
    jsp.setOneTouchExpandable(true);
    Dimension di= new Dimension(300,300);
    P0.setMinimumSize(di);
    fr.setSize(1024,700);
    P1=new MyPanel();
    P1.setBackground(new Color(155,155,155));
    P0.setLayout(new BorderLayout());
    P0.add(P1,BorderLayout.NORTH);
    buBewegen=new JButton(new ImageIcon("img/mode_move.gif"));
    buForth=new JButton(new ImageIcon("img/forth.gif"));
    buPM=new JButton(new ImageIcon("img/penalty_move.gif"));
    buPowerMove=new JButton(new ImageIcon("img/power_move.gif"));
    buNew=new JButton(new ImageIcon("img/new.gif"));
    buDel=new JButton(new ImageIcon("img/mode_delete.gif"));
    buGerade=new JButton(new ImageIcon("img/l2p.gif"));
    buMiPu=new JButton(new ImageIcon("img/midp.gif"));
    buLL=new JButton(new ImageIcon("img/pis.gif"));
    buMS=new JButton(new ImageIcon("img/ms.gif"));
    buPunkt=new JButton(new ImageIcon("img/P.gif"));
    buFixPunkt=new JButton(new ImageIcon("img/FP.gif"));
    buPO=new JButton(new ImageIcon("img/pob.gif"));
    buKreis=new JButton(new ImageIcon("img/mode_circle.gif"));
    buKreisR=new JButton(new ImageIcon("img/mode_circle_r.gif"));
    buOrth=new JRButton(new ImageIcon("img/lot.gif"));
    buDOrth=new JRButton(new ImageIcon("img/Rlot.gif"));
    buPar=new JRButton(new ImageIcon("img/parallel.gif"));
    buDPar=new JRButton(new ImageIcon("img/Rpar.gif"));
    buGlue=new JRButton(new ImageIcon("img/Rglue.gif"));
    buRNorm=new JRButton(new ImageIcon("img/Rnorm.gif"));
    buVect=new JButton(new ImageIcon("img/vect.gif"));
    buSeg=new JButton(new ImageIcon("img/seg.gif"));
    buTang=new JRButton(new ImageIcon("img/Rtang.gif"));
    buSel=new JButton("Select");
    buBack=new JButton(new ImageIcon("img/back.gif"));
    buRelax=new JButton(new ImageIcon("img/relax.gif"));
    buFun=new JRButton(new ImageIcon("img/fun.gif"));
    buFun.addActionListener(this);
    buPara=new JRButton(new ImageIcon("img/para.gif"));
    buPara.addActionListener(this);
    buImpl=new JRButton(new ImageIcon("img/impl.gif"));
    buImpl.addActionListener(this);
    buRel=new JRButton(new ImageIcon("img/rel.gif"));
    buReql=new JRButton(new ImageIcon("img/Reql.gif"));
    buRlen=new JRButton(new ImageIcon("img/Rlen.gif"));
    buReql.addActionListener(this);
    buRlen.addActionListener(this);
    buRel.addActionListener(this);
    buGlue.addActionListener(this);
    buTang.addActionListener(this);
    buRNorm.addActionListener(this);
    buBisect=new JButton(new ImageIcon("img/wh.gif"));
    buBisect.addActionListener(this);
    buBisect2=new JButton(new ImageIcon("img/wh2.gif"));
    buBisect2.addActionListener(this);
    buZI=new JRButton(new ImageIcon("img/zi.gif"));
    buZI.setToolTipText("Zoom in"); 
    buZI.addActionListener(this);
    buZO=new JRButton(new ImageIcon("img/zo.gif"));
    buZO.setToolTipText("Zoom out"); 
    buZO.addActionListener(this);
    buTrans=new JRButton(new ImageIcon("img/trans.gif"));
    buTrans.setToolTipText("Modus: Verschiebe Blatt"); 
    buTrans.addActionListener(this);
    buForth.addActionListener(this);
    buPowerMove.addActionListener(this);
    buSeg.addActionListener(this);
    buPM.addActionListener(this);
    buMS.addActionListener(this);
    buVect.addActionListener(this);
    buKreis.addActionListener(this);
    buKreisR.addActionListener(this);
    buLL.addActionListener(this);
    buOrth.addActionListener(this);
    buPar.addActionListener(this);
    buDOrth.addActionListener(this);
    buDPar.addActionListener(this);
    buPO.addActionListener(this);
    buMiPu.addActionListener(this);
    buPunkt.addActionListener(this);
    buFixPunkt.addActionListener(this);
    buNew.addActionListener(this);
    buDel.addActionListener(this);
    buSel.addActionListener(this);
    buRelax.addActionListener(this);
    buGerade.addActionListener(this);
    buBewegen.addActionListener(this);
    buBack.addActionListener(this);
    // Undo and Redo use text labels; actionPerformed excludes them from the mode highlight.
    buUndo = new JButton("Undo");
    buUndo.addActionListener(this);
    buUndo.setBorder(BorderFactory.createEtchedBorder());
    buRedo = new JButton("Redo");
    buRedo.addActionListener(this);
    buRedo.setBorder(BorderFactory.createEtchedBorder());
    buForth.setBorder(BorderFactory.createEtchedBorder());
    buRlen.setBorder(BorderFactory.createEtchedBorder());
    buReql.setBorder(BorderFactory.createEtchedBorder());
    buPowerMove.setBorder(BorderFactory.createEtchedBorder());
    buNew.setBorder(BorderFactory.createEtchedBorder());
    buFun.setBorder(BorderFactory.createEtchedBorder());
    buPara.setBorder(BorderFactory.createEtchedBorder());
    buImpl.setBorder(BorderFactory.createEtchedBorder());
    buRel.setBorder(BorderFactory.createEtchedBorder());
    buPM.setBorder(BorderFactory.createEtchedBorder());
    buMS.setBorder(BorderFactory.createEtchedBorder());
    buSeg.setBorder(BorderFactory.createEtchedBorder());
    buVect.setBorder(BorderFactory.createEtchedBorder());
    buKreis.setBorder(BorderFactory.createEtchedBorder());
    buKreisR.setBorder(BorderFactory.createEtchedBorder());
    buLL.setBorder(BorderFactory.createEtchedBorder());
    buOrth.setBorder(BorderFactory.createEtchedBorder());
    buPar.setBorder(BorderFactory.createEtchedBorder());
    buDOrth.setBorder(BorderFactory.createEtchedBorder());
    buDPar.setBorder(BorderFactory.createEtchedBorder());
    buPO.setBorder(BorderFactory.createEtchedBorder());
    buMiPu.setBorder(BorderFactory.createEtchedBorder());
    buPunkt.setBorder(BorderFactory.createEtchedBorder());
    buFixPunkt.setBorder(BorderFactory.createEtchedBorder());
    buDel.setBorder(BorderFactory.createEtchedBorder());
    buSel.setBorder(BorderFactory.createEtchedBorder());
    buZI.setBorder(BorderFactory.createEtchedBorder());
    buZO.setBorder(BorderFactory.createEtchedBorder());
    buTrans.setBorder(BorderFactory.createEtchedBorder());
    buBack.setBorder(BorderFactory.createEtchedBorder());
    buRelax.setBorder(BorderFactory.createEtchedBorder());
    buGerade.setBorder(BorderFactory.createEtchedBorder());
    buBewegen.setBorder(BorderFactory.createEtchedBorder());
    buGlue.setBorder(BorderFactory.createEtchedBorder());
    buTang.setBorder(BorderFactory.createEtchedBorder());
    buRNorm.setBorder(BorderFactory.createEtchedBorder());
    buBisect.setBorder(BorderFactory.createEtchedBorder());
    buBisect2.setBorder(BorderFactory.createEtchedBorder());
    eingabe=new JTextField("4",6);
  
 
    // Two stacked rows: P11 carries the drawing tools and P12 the editing, constraint, view and
    // history controls; the panels' default FlowLayout keeps insertion order, so buFun and buImpl,
    // added later, end the first row.
    P1.setLayout(new GridLayout(2,1));
    JPanel P11,P12;
    P11=new JPanel();
    P12=new JPanel();
    P1.add(P11);
    P1.add(P12);
    P11.add(buBewegen);
    P11.add(buPowerMove);
    P11.add(buRelax);
    P11.add(buFixPunkt);
    P11.add(buPunkt);
    P11.add(buMiPu);
    P11.add(buLL);
    P11.add(buPO);
    P11.add(buSeg);
    P11.add(buVect); 
    P11.add(buGerade);
    P11.add(buOrth);
    P11.add(buPar);   
    P11.add(buMS);    
    P11.add(buKreis);
    P11.add(buKreisR); 
    P11.add(buBisect); 
    P11.add(buBisect2); 

    P12.add(buNew);
    P12.add(buDel);
    P12.add(buUndo);
    P12.add(buRedo);
    P12.add(buBack);
    P12.add(buForth);
    P12.add(buDPar);
    P12.add(buDOrth);
    P12.add(buGlue);
    P12.add(buRlen);
    P12.add(buReql);
    P12.add(eingabe);
    P11.add(buFun);
    P11.add(buImpl);
    P12.add(buRel);
    P12.add(buZI);
    P12.add(buZO);
    P12.add(buTrans);
    // Construction and canvas reference each other, and the canvas also gets this window, so all
    // three must exist before the tables, which are built on the construction.
    constru = new DGSConstruction();
    canvas = new DGSCanvas(constru,eingabe);
    constru.setCanvas(canvas);
    canvas.setmw(this);
    P0.add(canvas,BorderLayout.CENTER);
    P2.setLayout(new  GridLayout(2,1));
    objTable = new ObjTable(constru);
    eqTable = new EqTable(constru);
    P2.add(objTable);
    P2.setMinimumSize(di);
    P2.add(eqTable);
    fr.setVisible( true );
    jsp.setDividerLocation(0.55);
    // Start in mode 9 with buPunkt highlighted, the same pairing the buPunkt branch of
    // actionPerformed sets; mode and highlight must stay in step.
    canvas.setMode(9);
    buPunkt.setBorder ( BorderFactory.createLineBorder(Color.yellow,2) );
    lastButton=buPunkt;
    // Must run after objTable and eqTable exist, since it relabels them too.
    setMenuLang();
    P12.doLayout();
    P11.doLayout();
    P0.doLayout();
    P2.doLayout();
    doLayout();
    canvas.doLayout();
    fr.setVisible(true);
    jsp.setDividerLocation(0.55);
    // Canvas initialisation follows the layout passes above, so the canvas has been sized by then.
    canvas.init();
    fr.repaint();
    canvas.repaint();
  }  
  public void init() {
  }    

  /**
   * Title is the felixstd message, plus the file in brackets when filename is not blank, e.g. the
   * base text followed by [bsp/a.fx2].
   */
  public void setTitle() {
    String st=Msg.get("felixstd");
    if ( filename!= null && filename.trim().equals("") == false ) 
      st+=" ["+filename+"]";
    fr.setTitle(st);
  }
  /**
   * Reapplies every tooltip and menu label from the current message table, whose keys are mostly
   * German phrases, then lets both tables relabel themselves; it runs at startup and after a
   * language change, and leaves the window title as it is.
   */
  public void setMenuLang() {
    buBewegen.setToolTipText(Msg.get("move"));
    buPM.setToolTipText(Msg.get("Bewegen mit Strategie 2"));
    buPowerMove.setToolTipText(Msg.get("Zwangsbewegung"));
    buNew.setToolTipText(Msg.get("Neue Konstruktion"));
    buDel.setToolTipText(Msg.get("Löschen"));
    buGerade.setToolTipText(Msg.get("Gerade durch zwei Punkte"));
    buMiPu.setToolTipText(Msg.get("Mittelpunkt"));
    buLL.setToolTipText(Msg.get("Schnittpunkt zweier Objekte"));
    buPunkt.setToolTipText(Msg.get("Punkt erzeugen"));
    buFixPunkt.setToolTipText(Msg.get("Fixen Punkt erzeugen"));
    buPO.setToolTipText(Msg.get("Punkt auf Objekt erzeugen"));
    buKreis.setToolTipText(Msg.get("Kreis"));
    buKreisR.setToolTipText(Msg.get("Kreis mit berechnetem Radius"));
    buOrth.setToolTipText(Msg.get("Lot (Orthogonale)"));
    buDOrth.setToolTipText(Msg.get("Setze Orthogonalität"));
    buPar.setToolTipText(Msg.get("Parallele"));
    buMS.setToolTipText(Msg.get("Mittelsenkrechte"));
    buDPar.setToolTipText(Msg.get("Setze Parallelität"));
    buGlue.setToolTipText(Msg.get("glueto"));
    buRNorm.setToolTipText(Msg.get("normText"));
    buVect.setToolTipText(Msg.get("Vektor"));
    buSeg.setToolTipText(Msg.get("Strecke"));
    buTang.setToolTipText(Msg.get("Tangential erklären"));
    buSel.setToolTipText(Msg.get("Auswählen"));
    buBack.setToolTipText(Msg.get("buBack"));
    buForth.setToolTipText(Msg.get("buForth"));
    buRelax.setToolTipText(Msg.get("Bedingungen prüfen und einhalten"));
    buFun.setToolTipText(Msg.get("Funktionsgraph erzeugen"));
    buPara.setToolTipText(Msg.get("Parametrischen Graph erzeugen"));
    buImpl.setToolTipText(Msg.get("Impliziten Graph erzeugen"));
    buRel.setToolTipText(Msg.get("Relationsgraph erzeugen"));
    buReql.setToolTipText(Msg.get("Reql"));
    buRlen.setToolTipText(Msg.get("Rlen"));
    buBisect.setToolTipText(Msg.get("bisectTip"));
    buBisect2.setToolTipText(Msg.get("bisectTip"));
    mdatei.setLabel(Msg.get("Datei"));
    mhilfe.setLabel(Msg.get("Hilfe"));
    moptionen.setLabel(Msg.get("Optionen"));

    mineu.setLabel(Msg.get("Neu"));
    mild.setLabel(Msg.get("Laden"));
    misv.setLabel(Msg.get("Speichern"));
    misvmup.setLabel(Msg.get("SpeichernMupad"));
    miend.setLabel(Msg.get("Ende"));
    mihelp.setLabel(Msg.get("Hilfe"));
    mikern.setLabel(Msg.get("Kern Optionen"));
    milang.setLabel(Msg.get("Sprache"));
    mianzeige.setLabel(Msg.get("Anzeigeoptionen"));
    midarst.setLabel(Msg.get("darsopt"));
    objTable.setMenuLang();
    eqTable.setMenuLang();

  }
  /**
   * Asks to save only when the construction has changed. It saves to the current file if there is
   * one, otherwise asks for a file; answering no exits without saving. A cancelled file dialog or a
   * failed save returns without exiting.
   */
  private void ende() {
     if (constru.changed) {
	  int i= JOptionPane.showConfirmDialog( null,
				      Msg.get("savechange"),
                                        Msg.get("savechange1"),
					JOptionPane.YES_NO_OPTION );
	  if ( i == JOptionPane.YES_OPTION ) {
	    // With a current file, save there and exit; a failed save keeps the window open.
	    if ( filename!= null && filename.trim().equals("") == false )	  {
	        if (! save(filename)) return;
		System.exit(0);
	    }

	    // No file yet: fall through to a save dialog that opens in the bsp folder.
	    FileDialog f = new FileDialog(this,"Save",FileDialog.SAVE);
	    f.setDirectory(path+"/bsp/");
	    f.setFile("*.fx2");
	    f.show();
	    if (f.getFile() == null) return;// Bzw 'cancel gedrückt'
	    filename = f.getDirectory()+f.getFile();
	    if (! save(filename)) return;
	  }
     }
    // Reached when nothing changed, when the answer is anything but yes (closing the prompt
    // included), or after a successful save through the dialog.
    System.exit(0);
  }
  /**
   * Handles every event in three stages: common button bookkeeping, independent if blocks for
   * dialogs, graphs, history and zoom, then two else-if chains that set a canvas mode or run a
   * menu command.
   */
  public void actionPerformed(ActionEvent e) {
     if (debugMe) constru.printAll();
    if (e.getSource() instanceof JButton) {
        JButton bu=(JButton) e.getSource();
        // Undo, Redo, the graph dialogs and zoom are one-shot actions, so they leave the highlight
        // on the current mode button; every other button takes the highlight over.
        if (bu != buRedo && bu != buUndo && bu != buFun && bu != buPara && bu != buImpl && bu != buRel && bu != buZI && bu != buZO )	{
	if (lastButton != null)
	  lastButton.setBorder(BorderFactory.createEtchedBorder());
	bu.setBorder ( BorderFactory.createLineBorder(Color.yellow,2) );
	lastButton=bu;
	}
	 // Every button press, excluded ones too, clears the selection and sets canvas.status back to
	 // 0.
	 constru.deselectAll();
	canvas.status=0;
      }

    // The dialog is seeded with the current kernel settings, which are written back only when it
    // returns with result true.
    if (e.getSource() == mikern) {
      int d=constru.getDonlpRandom();
      KernOptDialog kod= new KernOptDialog(fr, Msg.get("kopt"),constru.isLPP(),constru.isConservative(),constru.isConservativeRelax(),d);
      kod.show();
      if (kod.result) {
	constru.setLPP(kod.lpp);
	constru.setConservative(kod.cons);
	constru.setConservativeRelax(kod.cr);
	int ir=kod.R;
	if (ir != Double.NaN) constru.setDonlpRandom( Math.round(ir));
	}
      }
    // The display option dialogs receive the option objects themselves; the canvas is repainted
    // afterwards so any change shows.
    if (e.getSource() == mianzeige) {
      new ConOptDialog(fr, Msg.get("copt"),constru.conopt).show();
      canvas.repaint();
      }
    if (e.getSource() == midarst) {
      new CanvasOptDialog(fr, Msg.get("canopt"),canvas.copt).show();
      canvas.repaint();
      }
    // Loops until a curve is built or the user gives up: a cancelled dialog leaves at once, and
    // after a parse error the user may retry with the rejected term and variable filled in.
    if ( e.getSource() == buFun) {
      String fterm="";
      String fvar="x";
      for ( ;; ) {
        FunDialog odi= new FunDialog(this,Msg.get("ferst"),fterm,fvar);
        odi.show();
        if ( odi.result == false ) break;
        if ( odi.result == true) {
          // Fresh curve name from the canvas with prefix F.
          String name= canvas.newname("F");
          String f=odi.fterm.trim();
	  String f1=odi.fterm;
          String var=odi.fvar.trim();
          System.out.println("buFun: FTERM:"+f1+ " f="+f+ " var="+odi.fvar);
          GeoCurve gf= new GeoCurve(constru,name, f,var.trim()); 
	  // isok reports whether the term could be used; on success the curve goes into the
	  // construction and the object table, fire notifies listeners, and the loop ends.
	  if (gf.isok)	  {
	    constru.addObject(gf);
	    objTable.add(gf);
	    constru.fire();
	    break;
            }
	  else {
	    // Yes aborts; No reopens the dialog with the rejected input, and gf.lasterror supplies the
	    // reason shown.
	    int i=JOptionPane.showConfirmDialog( canvas,
				        Msg.get("Fehler!")+" "+gf.lasterror+" "+
                                        Msg.get("abbrechen?"),
				    "",
				    JOptionPane.YES_NO_OPTION );
	     if ( i == JOptionPane.YES_OPTION)  break;
	     fterm=odi.fterm;
	     fvar=odi.fvar;
            }
         }
	else {
	 int i=JOptionPane.showConfirmDialog( canvas,
					Msg.get("Fehler!")+" "+
                                        Msg.get("abbrechen?"),
				    "",
				    JOptionPane.YES_NO_OPTION );
	 if ( i == JOptionPane.YES_OPTION)  break;
	 fterm=odi.fterm;
	 fvar=odi.fvar;
	 }
       }
    }

    if ( e.getSource() == buPara) {
       }
    // Same retry loop for implicit curves with two variables, except that cancelling the dialog
    // does not leave at once: it asks whether to abort, and No reopens it.
    if ( e.getSource() == buImpl) {
      String fterm="";
      String fxvar="x";
      String fyvar="y";
      for ( ;; ) {
        ImplDialog odi= new ImplDialog(this,Msg.get("Impliziten_Graph_erstellen"),fterm,fxvar,fyvar);
        odi.show();
        if ( odi.result == true) {
          String name= canvas.newname("F");
	  String f=odi.fterm.trim();
	  String xvar=odi.fxvar.trim();
	  String yvar=odi.fyvar.trim();
          GeoCurve gf= new GeoCurve(constru,name,f,xvar,yvar);
	  if (gf.isok)	  {
	    constru.addObject(gf);
	    objTable.add(gf);
	    constru.fire();
	    break;
            }
	  else {
	    int i=JOptionPane.showConfirmDialog( canvas,
				        Msg.get("Fehler!")+" "+gf.lasterror+" "+
                                        Msg.get("abbrechen?"),
				    "",
				    JOptionPane.YES_NO_OPTION );
	     if ( i == JOptionPane.YES_OPTION)  break;
	     fterm=odi.fterm;
	     fxvar=odi.fxvar;
	     fyvar=odi.fyvar;
            }
         }
	else {
	 int i=JOptionPane.showConfirmDialog( canvas,
					"Fehler:  - "+
                                        Msg.get("abbrechen?"),
				    "",
				    JOptionPane.YES_NO_OPTION );
	 if ( i == JOptionPane.YES_OPTION)  break;
	 fterm=odi.fterm;
	 fxvar=odi.fxvar;
	 fyvar=odi.fyvar;
	 }
       }
    }
    
    // Trace: with size 2 and pointer 1, the current state is appended as entry 2 and the pointer
    // goes back to 1, so popHistory returns entry 1 and leaves pointer 0; a second Undo returns
    // entry 0, and a third finds pointer -1 and does nothing.
    if ( e.getSource() == buUndo ) {
      // The newest state is kept once, so that Redo can return to it.
      if (histpointer>=0 && histpointer==history.size()-1) { pushHistory(); histpointer--; }
      Vector v=popHistory();
      // Returning before the resets leaves the current construction untouched when there is
      // nothing to undo.
      if (v==null) return;
      // Everything is cleared first because restrorefromArray only adds objects and equations.
      constru.reset();
      canvas.reset();
      eqTable.clear();
      objTable.clear();
      restrorefromArray(v);
      constru.deselectAll();
    }
    if ( e.getSource() == buRedo ) {
      // Redo after that Undo: pointer 0 of size 3 moves to 1, and entry 2, the state saved by the
      // Undo, is restored.
      Vector v=forthHistory();
      if (v==null) return;
      constru.reset();
      canvas.reset();
      eqTable.clear();
      objTable.clear();
      restrorefromArray(v);
      constru.deselectAll();
    }

    if ( e.getSource() == buRel) canvas.setMode(102);
    if ( e.getSource() == buZO) { 
       // Zoom out and zoom in pass reciprocal factors, about 1.414 and 0.707; returning early
       // skips the mode chains below.
       constru.mycanvas.vp.zoom(Math.sqrt(2.0));
       canvas.repaint();
       return;
    }
    if ( e.getSource() == buZI) {
      constru.mycanvas.vp.zoom(Math.sqrt(0.5));
      canvas.repaint();
      return;
      }
    if ( e.getSource() == buTrans) canvas.setMode(101);
    // New drops the undo history and the file name along with the tables' contents, and the title
    // loses its bracketed file.
    if ( e.getSource() == buNew || e.getSource() == mineu) {
        canvas.reset();
	history=new Vector();
	histpointer= -1 ;

        eqTable.clear();
        objTable.clear();
        filename= "";
	setTitle();
    }

    else if ( e.getSource() == buDel ) canvas.setMode(-1);
    else if ( e.getSource() == buBack ) {constru.back();objTable.fire();canvas.repaint();}
    else if ( e.getSource() == buForth ){ constru.forth();objTable.fire();canvas.repaint();}
    else if ( e.getSource() == buBewegen) canvas.setMode(0);
     // buPowerMove and buPM are tested by plain ifs, so a second else-if chain starts at buPM; the
     // sources tested in the two chains all differ, so each event still takes at most one branch.
     if ( e.getSource() == buPowerMove) canvas.setMode(30);
     if ( e.getSource() == buPM)canvas.setMode(31);
    else if ( e.getSource() == buRelax ) constru.relax();
    else if ( e.getSource() == buFixPunkt) canvas.setMode(1);
    else if ( e.getSource() == buPunkt) canvas.setMode(9);
    else if ( e.getSource() == buGerade) canvas.setMode(2);
    else if ( e.getSource() == buKreis) canvas.setMode(3);
    else if ( e.getSource() == buKreisR) canvas.setMode(8);
    else if ( e.getSource() == buLL) canvas.setMode(4);
    else if ( e.getSource() == buMS) canvas.setMode(179);
    else if ( e.getSource() == buMiPu) canvas.setMode(5);
    else if ( e.getSource() == buOrth) canvas.setMode(6);
    else if ( e.getSource() == buPar) canvas.setMode(10);
    else if ( e.getSource() == buDOrth) canvas.setMode(26);
    else if ( e.getSource() == buDPar) canvas.setMode(27);
    else if ( e.getSource() == buGlue) canvas.setMode(28);
    else if ( e.getSource() == buTang) canvas.setMode(222);
    else if ( e.getSource() == buRNorm) canvas.setMode(223);
    else if ( e.getSource() == buRlen) canvas.setMode(224);
    else if ( e.getSource() == buReql) canvas.setMode(225);
    else if ( e.getSource() == buBisect) canvas.setMode(227);
    else if ( e.getSource() == buBisect2) canvas.setMode(226);
    else if ( e.getSource() == buSeg) canvas.setMode(12);
    else if ( e.getSource() == buVect) canvas.setMode(13);
    else if ( e.getSource() == buSel) canvas.setMode(14);
    else if ( e.getSource() == buPO) canvas.setMode(7);

    else if ( e.getSource() == miend) ende();
    else if ( e.getSource() == mihelp) {
	// The help page path depends on mylang, e.g. de gives doc/help_de-Dateien/help.html.
	new HTMLWindow("doc/help_"+mylang+"-Dateien/help.html").setVisible(true);
        }
    else if (e.getSource() == misv) {
	 // Save always opens the dialog, starting in the bsp folder with an fx2 filter, even when a
	 // current file exists.
	 FileDialog f = new FileDialog(this,"Save",FileDialog.SAVE);
	 f.setDirectory(path+"/bsp/");
	 f.setFile("*.fx2");
	 f.show();
	 if (f.getFile() == null) return;// Bzw 'cancel gedrückt'
	 filename = f.getDirectory()+f.getFile();
	 save(filename);
	 setTitle();
         return;
    }
  else if (e.getSource() == misvmup) {
	 // The export name is not stored, so the title and the current file stay as they were.
	 FileDialog f = new FileDialog(this,"Export",FileDialog.SAVE);
	 f.setDirectory(path+"/bsp/");
	 f.setFile("*.mupad");
	 f.show();
	 if (f.getFile() == null) return;// Bzw 'cancel gedrückt'
	 String fname = f.getDirectory()+f.getFile();
	 saveMupad(fname);
         return;
    }

    else if (e.getSource() == mild   ) {
	String st="";
	String status = "";

	// History is dropped before the dialog opens, so even a cancelled load leaves nothing to undo.
	history=new Vector();
	histpointer= -1 ;

	FileDialog f = new FileDialog(this,"Load",FileDialog.LOAD);
	 f.setDirectory(path+"/bsp/");
	 f.setFile("*.fx2");
	f.show();
	if (f.getFile() == null) return;// Bzw 'cancel gedrückt'

	filename= f.getDirectory()+f.getFile();
	// Once a file is chosen, canvas and tables are cleared and the move tool becomes the
	// highlighted mode.
	canvas.reset();
        eqTable.clear();
        objTable.clear();
	canvas.setMode(0);
	if (lastButton != null) lastButton.setBorder(BorderFactory.createEtchedBorder());
	lastButton=buBewegen;
	buBewegen.setBorder ( BorderFactory.createLineBorder(Color.yellow,2) );
	boolean err=false;
	BufferedReader in=null;
	try {
	in= new BufferedReader(new FileReader(filename)) ;
	String ln;
	// Lines starting with // are skipped, # lines switch the section, and every other line is
	// parsed according to the latest section; lines before the first header or under an unknown
	// header are ignored.
	while ((ln= in.readLine()) !=null)	{
	    System.out.println( "Reading:"+ln);
	    err=false; // a bad line drops only itself
	    if (ln.startsWith("//")) continue;
	    if (ln.startsWith("#")) {
		status=ln.trim();
		continue;
	    }

	    // A bad viewport line is only reported on the console.
	    if (status.equals("#viewport")) {
                    if (canvas.vp.fromLoad(ln) == false) {
                      System.out.println("Fehler in Viewport beschreibung");
                      err=true;
		    }
	    }
	    else if (status.equals("#objects")) {
                    // Unparsable object lines are reported and skipped; accepted objects go into
                    // the construction and the object table in file order.
                    GeoObj go=GeoObj.fromLoad(constru,ln);
		    if (go==null) err=true;
		    if (err) {
			System.out.println("Fehler in Object beschreibung");
			err=true;
			continue;
		    }
		    System.out.println("   Objekt erzeugt: "+go);
		    constru.addObject(go);
		    objTable.addObject(go);
		    continue;
	    }
	    else if (status.equals("#equations")) {
                    // An equation counts as bad when fromLoad returns null or its isok is false;
                    // bad ones are reported and skipped.
                    Equation eq=null;
		    eq=Equation.fromLoad(constru,ln);
		    if (eq==null) err=true;
		    else if (eq.isok==false) err=true;
		    if (err) {
			System.out.println("Fehler in Equation beschreibung");
			err=true;
			continue;
		    }
		    System.out.println("   Gleichung erzeugt: "+eq);
		    constru.addEquation(eq);
		    eqTable.addEquation(eq);
	    }
	}
	in.close();
	}
	catch (Exception exc) {  System.out.println("file Load::"+exc);
	    try { if (in!=null) in.close(); } catch (Exception exc2) { }
	    filename= ""; setTitle();
	    JOptionPane.showMessageDialog(this, Msg.get("Fehler!")+" "+exc);
	    return ; }
	System.out.println("Load abgeschlossen - jetzt Tabellen aktualisieren ");
	System.out.println("repaints starten ");
	canvas.repaint();
 	objTable.repaint();
 	eqTable.repaint();
	// A complete load counts as unchanged, so closing right away does not prompt.
	constru.changed= false;
	setTitle();
	return;
    }
    //Sprach auswahl.
    else if (e.getSource() == milang   ) {
	String st="";
	FileDialog f = new FileDialog(this,"Sprache Wählen / Select language",FileDialog.LOAD);
	 f.setDirectory(path+"/lang/");
	 f.setFile("*.fl");
	f.show();

	String fname= f.getDirectory()+f.getFile();
	// Cancel gives a null name; names under five characters, such as x.fl, are rejected as well.
	if (f.getFile() == null || f.getFile().length() < 5) return ;// Bzw 'cancel gedrückt'
	mylang=f.getFile().substring(0,2);
	// A failed message load is only reported, and setMenuLang still runs.
	if (! Msg.init( fname)) {
	    System.out.println("Problem mit Sprach-Datei!");
	  }
	setMenuLang();
	}
    }

  /**
   * Copies the string with a backslash put before each double quote, e.g. input a"b gives a\"b.
   */
  private static String slashquotes(String st) {
  String b="";
  for (int i=0; i<st.length() ; i++)
       if (st.charAt(i) == '"') b+="\\\"";
       else b+=st.charAt(i);
  return b;
  }

    /**
     * Writes a leading comment line followed by the same lines as a history snapshot. Errors are
     * shown in a message and give false; the caller still treats the file name as current.
     */
    private boolean save(String fname ) {
    try {
	FileWriter fw = new FileWriter(fname);
	PrintWriter p= new PrintWriter(fw);
	// This header line starts with //, so the loader skips it on reading.
	p.println("// Felix-Datei : "+fname);
	// Then the snapshot lines: section headers and one line per viewport, object and equation.
	Vector v = saveAsArray();
	for (int i=0 ; i < v.size(); i++) p.println( (String) v.get(i));
	p.close();
	fw.close();
    } catch (Exception e) {
	System.out.println("file Save::"+e);
	JOptionPane.showMessageDialog(this, Msg.get("Fehler!")+" "+e);
	return false;
    }
    return true;
}
/**
 * Builds the text snapshot used by save and pushHistory: a #viewport header with the viewport
 * line, #objects with one forSave line per object in the iteration order of getObjs, and
 * #equations with one line per equation in list order.
 */
private Vector<String> saveAsArray() {
  GeoObj go;
  Vector v= new Vector();
  v.add("#viewport");
  v.add(canvas.vp.forSave());
    v.add("#objects");
    for(Iterator it=constru.getObjs().values().iterator() ;	it.hasNext() ; 	) {
      go=(GeoObj) it.next();
      v.add(go.forSave());
    }
    v.add("#equations");
    Equation e;
    for (int i =0; i < constru.eqs.size(); i++)		{
       e=constru.eqs.get(i);
       v.add(e.forSave());
    }
    return v;
  }
/**
 * Replays a snapshot the same way a file load does. It also clears the file name and marks the
 * construction changed, so the title shows no file afterwards and a later save or close asks for a
 * file.
 */
private void restrorefromArray(Vector<String> v) {
      String status = "";
      Equation e=null;
      int i;
      boolean err=false;
      eqTable.clear();
      objTable.clear();
      filename= "";
      setTitle();
      for (i=0 ; i < v.size(); i++) {
	  String ln= v.get(i);
	  err=false; // a bad line drops only itself
	    if (ln.startsWith("//")) continue;
	    if (ln.startsWith("#")) {
		status=ln.trim();
		continue;
	    }

	    if (status.equals("#viewport")) {
                    if (canvas.vp.fromLoad(ln) == false) {
                      System.out.println("Fehler in Viewport beschreibung");
                      err=true;
		    }
	    }
	    else if (status.equals("#objects")) {
                    GeoObj go=GeoObj.fromLoad(constru,ln);
		    if (go==null) err=true;
		    if (err) {
			System.out.println("Fehler in Object beschreibung");
			err=true;
			continue;
		    }
		    System.out.println("   Objekt erzeugt: "+go);
		    constru.addObject(go);
		    objTable.addObject(go);
		    continue;
	    }
	    else if (status.equals("#equations")) {
                    e=null;
		    e=Equation.fromLoad(constru,ln);
		    if (e==null) err=true;
		    else if (e.isok==false) err=true;
		    if (err) {
			System.out.println("Fehler in Equation beschreibung");
			err=true;
			continue;
		    }
		    constru.addEquation(e);
		    eqTable.addEquation(e);
	    }
	}
	canvas.repaint();
 	objTable.repaint();
 	eqTable.repaint();
       constru.changed= true;
	setTitle();
	return;
  }
/**
 * Appends the current state at the end and points at it, whatever the pointer was before; with
 * pointer 1 in a size-3 history, the new entry becomes index 3 and the pointer 3.
 */
public void pushHistory() {
  history.add(saveAsArray());
  histpointer=history.size()-1;
}
/**
 * Returns the entry at the pointer and steps the pointer back one; pointer 0 returns entry 0 and
 * leaves -1, while pointer -1 or past the end returns null without moving.
 */
public Vector<String> popHistory() {
  int n=history.size();
  if (histpointer==-1 || histpointer >= n ) return null;
  histpointer--;
  return history.get(histpointer+1);
  }

/**
 * Moves the pointer forward and returns the entry after it, the state that the last Undo left.
 * Example: size 3, pointer 0 gives pointer 1 and entry 2; at pointer 1 it returns null.
 */
public Vector<String> forthHistory() {
  int n=history.size();
  // The step returns the entry two places past the old pointer, so one must exist; otherwise the
  // result is null and the pointer stays.
  if (histpointer >= n-2 ) return null;
  if (histpointer== -1 && n==0) return null;
  histpointer++;
  return history.get(histpointer+1);
  }
//---Mupad-save---

private void saveMupad(String fname ) {
    GeoObj go;
    Iterator it ;
    String txt;
    String sep,sep1;
    boolean renameA=false, renameE=false;

    // check for special reserved variablenames
    String aname= "A";
    if (constru.hasObject("A")) {
	while (constru.hasObject(aname))  aname+="_" ;
	constru.renameObject("A",aname);
	renameA=true;
    }
    String ename= "E";
    if (constru.hasObject("E")) {
	while (constru.hasObject(ename))  ename+="_" ;
	constru.renameObject("E",ename);
	renameE=true;
    }

    try {
      FileWriter fw = new FileWriter(fname);
      PrintWriter p= new PrintWriter(fw);
      p.println("/* Felix-Datei : "+fname+" */");
      p.print("viewport:=[");
      // The viewport save line, with its colons turned into commas, becomes the list body.
      String s= canvas.vp.forSave().replace(':',',');
      p.println(s+"]:\n");
      p.println("objects:=[");
      for(it=constru.getObjs().values().iterator() ;	it.hasNext() ; 	) {
        go=(GeoObj) it.next();
	// Mupad befehl erzeugen !!
	txt= go.forMuPADSave();
	// A comma follows each object but the last, whose line closes the list; an empty object map is
	// closed separately below.
	if ( it.hasNext() ) p.println(txt+",");
	else p.println(txt+"]");
      }
      if (constru.getObjs().isEmpty()) p.println("]");
      p.println(":\nequations:=[");
      for (int i =0; i < constru.eqs.size(); i++)		{
        if (i==constru.eqs.size()-1) { sep=""; sep1="" ;} else {sep="," ; sep1=""; }
        txt=constru.eqs.get(i).forSave();
        // Only the text before the first colon of each equation save line is written, followed by
        // a comma except after the last.
        String s2=txt.split(":")[0];
	p.println(s2+sep);
      }
      p.println("]:");
      p.close();
      fw.close();
    } catch (Exception e) {
	// Write errors are only printed to the console, whereas save shows a dialog.
	System.out.println("file Save::"+e);
	if (renameA) constru.renameObject(aname,"A");
	if (renameE) constru.renameObject(ename,"E");
	return;
    }

    if (renameA) constru.renameObject(aname,"A");
    if (renameE) constru.renameObject(ename,"E");
    return;
}

 /**
  * Building the frame is the whole startup; events then drive the program.
  */
 public static void main(String[] args) {
      new DGSFelix();
  }
  }
