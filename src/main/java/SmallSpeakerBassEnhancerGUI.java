/*
 * Builds a Swing editor of four labelled sliders that show the plugin's cut-off in Hz and its
 * three levels in dB. init() casts the host plugin to SmallSpeakerBassEnhancer and registers
 * itself as its gui, so the plugin's update() can move these sliders. Slider events convert back
 * to 0..1 values, and update() here recomputes the plugin's Hz and linear gains and stores the
 * values in the current program.
 */
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.VSTPluginGUIAdapter;
import jvst.wrapper.gui.VSTPluginGUIRunner;

public class SmallSpeakerBassEnhancerGUI extends VSTPluginGUIAdapter implements ChangeListener  {

	private VSTPluginAdapter pPlugin;
	JSlider CutOffFrequencySlider;
	JSlider OriginalBassSlider;
	JSlider ExtendedBassSlider;
	JSlider GainSlider;
	SmallSpeakerBassEnhancer bassEnhancer = null;
	
	public Component CreateComponents()
	{	
		// Zero rows lets rows be added as needed; with two columns, each label panel and its
		// slider panel share a row in add order.
		GridLayout gridLayout1 = new GridLayout(0, 2 , 0, 0);
		JPanel mainPanel = new JPanel(gridLayout1);
		
		JPanel p0l = new JPanel();
		JPanel p1l = new JPanel();
		JPanel p2l = new JPanel();
		JPanel p3l = new JPanel();
		JPanel p0r = new JPanel();
		JPanel p1r = new JPanel();
		JPanel p2r = new JPanel();
		JPanel p3r = new JPanel();
		
		mainPanel.add(p0l);
		mainPanel.add(p0r);
		mainPanel.add(p1l);
		mainPanel.add(p1r);
		mainPanel.add(p2l);
		mainPanel.add(p2r);
		mainPanel.add(p3l);
		mainPanel.add(p3r);

		JLabel CutOffFrequencyLabel = new JLabel("Cut-Off Frequency [Hz]");
		JLabel OriginalBassLabel = new JLabel("Original Bass [dB]");
		JLabel ExtendedBassLabel = new JLabel("Extended Bass [dB]");
		JLabel GainSliderLabel = new JLabel("Gain [dB]");
		
		// Slider units are Hz for cut-off and dB for the rest. The constructor throws if the start
		// value is outside min..max, so a cut-off below 50 Hz starts the slider at 50.
		CutOffFrequencySlider = new JSlider(JSlider.HORIZONTAL,50,150,Math.max(50,(int)(bassEnhancer.cutOffFrequency*150)));
		// Start values convert the plugin's 0..1 fields to slider units and truncate: originalBass
		// 0.5 gives -20, and extendedBass 0.5 gives 0.
		OriginalBassSlider = new JSlider(JSlider.HORIZONTAL,-40,0,(int)(bassEnhancer.originalBass*-40));
		ExtendedBassSlider = new JSlider(JSlider.HORIZONTAL,-20,20,(int)(bassEnhancer.extendedBass*40-20));
		GainSlider = new JSlider(JSlider.HORIZONTAL,-20,20,(int)(bassEnhancer.gain*40-20));
			
		CutOffFrequencySlider.setName("Cut-Off Frequency");
		CutOffFrequencySlider.setMajorTickSpacing(50);
		CutOffFrequencySlider.setMinorTickSpacing(10);
		CutOffFrequencySlider.setPaintTicks(true);
		CutOffFrequencySlider.setPaintLabels(true);
		CutOffFrequencySlider.addChangeListener(this);
	
		OriginalBassSlider.setName("Original Bass");
		OriginalBassSlider.setMajorTickSpacing(10);
		OriginalBassSlider.setMinorTickSpacing(2);
		OriginalBassSlider.setPaintTicks(true);
		OriginalBassSlider.setPaintLabels(true);
		OriginalBassSlider.addChangeListener(this);
		
		ExtendedBassSlider.setName("Extended Bass");
		ExtendedBassSlider.setMajorTickSpacing(10);
		ExtendedBassSlider.setMinorTickSpacing(2);
		ExtendedBassSlider.setPaintTicks(true);
		ExtendedBassSlider.setPaintLabels(true);
		ExtendedBassSlider.addChangeListener(this);
		
		GainSlider.setName("Gain");
		GainSlider.setMajorTickSpacing(10);
		GainSlider.setMinorTickSpacing(2);
		GainSlider.setPaintTicks(true);
		GainSlider.setPaintLabels(true);
		GainSlider.addChangeListener(this);
			
		p0l.add(CutOffFrequencyLabel);
		p0r.add(CutOffFrequencySlider);		
		p1l.add(OriginalBassLabel);
		p1r.add(OriginalBassSlider);		
		p2l.add(ExtendedBassLabel);
		p2r.add(ExtendedBassSlider);
		p3l.add(GainSliderLabel);
		p3r.add(GainSlider);

		return mainPanel;
	}

	public SmallSpeakerBassEnhancerGUI(VSTPluginGUIRunner r, VSTPluginAdapter plug) throws Exception {
		super(r,plug);
		log("SmallSpeakerBassEnhancerGUI <init>");	
		setTitle("Small Speaker Bass Enhancer v0.6 / www.audio-vendor.example");
		setSize(420,300);
		setResizable(false);
		pPlugin=plug;      	
		init();
	}
   
    public void init() {
		// Reads the adapter's plugin field; bassEnhancer must be set before CreateComponents reads
		// its fields.
		bassEnhancer = (SmallSpeakerBassEnhancer)plugin;
		bassEnhancer.gui = this;
		Component contents = CreateComponents();
		getContentPane().add(contents, "Center");
    }
  
	// slider changes are written back into the plugin parameters
	public void stateChanged(ChangeEvent e)
	{
		// Each branch inverts the slider mapping: cut-off 120 gives 0.8, original bass -20 gives
		// 0.5, and extended bass 6 gives 0.65, which update() turns into 10^(6/20), about 2.0
		// linear.
		if ( e.getSource() == CutOffFrequencySlider) 
		{
			bassEnhancer.cutOffFrequency = CutOffFrequencySlider.getValue()/150.0;
			update();
			// Coefficients follow the working cut-off; the new target in cutOffFrequencyLocal is
			// reached by the ramp in the audio path.
			bassEnhancer.CalculateFilterParameter();
		}			
		if ( e.getSource() == OriginalBassSlider) 
		{ 
			bassEnhancer.originalBass = OriginalBassSlider.getValue()/-40.0;
			update();
		}		
		if ( e.getSource() == ExtendedBassSlider) 
		{ 
			bassEnhancer.extendedBass = (ExtendedBassSlider.getValue()+20)/40.0;
			update();
		}	
		if ( e.getSource() == GainSlider) 
		{ 
			bassEnhancer.gain = (GainSlider.getValue()+20)/40.0;
			update();
		}				
	}
  
	/**
	 * Repeats the plugin's Hz and dB mapping and stores the 0..1 values in the current program, so
	 * getParameter reports slider changes. It does not call the plugin's own update(), which would
	 * set the sliders again.
	 */
	public void update() {
		bassEnhancer.cutOffFrequencyLocal = bassEnhancer.cutOffFrequency*150;
		bassEnhancer.originalBassLocal = Math.pow(10,(bassEnhancer.originalBass*(-40))/20);
		bassEnhancer.extendedBassLocal = Math.pow(10,(bassEnhancer.extendedBass*40-20)/20);
		bassEnhancer.gainLocal = Math.pow(10,(bassEnhancer.gain*40-20)/20);

		bassEnhancer.programs[bassEnhancer.currentProgram][bassEnhancer.CUT_OFF_FREQUENCY] = (float)bassEnhancer.cutOffFrequency;
		bassEnhancer.programs[bassEnhancer.currentProgram][bassEnhancer.ORIGINAL_BASS] = (float)bassEnhancer.originalBass;	
		bassEnhancer.programs[bassEnhancer.currentProgram][bassEnhancer.EXTENDED_BASS] = (float)bassEnhancer.extendedBass;
		bassEnhancer.programs[bassEnhancer.currentProgram][bassEnhancer.GAIN] = (float)bassEnhancer.gain;		
	}  
}
