/*
 * Splits a stereo signal at a cut-off frequency into low and high bands with fourth-order
 * recursive filters. It then builds extra harmonics from the low band, filters them again, and
 * mixes original low, enhanced low and high bands with separate gains. Host parameters are stored
 * as 0..1 values in programs, and update() maps them to Hz and linear gains and pushes them to the
 * editor's sliders when one is attached. Filter histories and coefficients are shared object state
 * indexed by filter number 1..3. processReplacing has to run filters 1 and 2 before
 * generateHarmonics, and filter 3 after it.
 */
import jvst.wrapper.VSTPluginAdapter;

public class SmallSpeakerBassEnhancer extends VSTPluginAdapter {

	// System Variables
	public int CUT_OFF_FREQUENCY = 0;
	public int ORIGINAL_BASS = 1;
	public int EXTENDED_BASS = 2;
	public int GAIN=3;
	public int NUM_PARAMS = 4;
	public int freqLimiting = 1;

	public String[] PARAM_NAMES = { "CutOff" , "OBass" , "EBass" , "Gain" };
	public String[] PARAM_LABELS = { "Hz" , "dB" , "dB" , "dB" };
	/**
	 * Multipliers that turn a stored 0..1 value into the number shown by getParameterDisplay;
	 * index 1 is negative, so 0..1 shows as 0 to -40 dB.
	 */
	public float[] PARAM_PRINT_MUL = { 150f , -40f , 40f , 40f };	
	/**
	 * Four programs of four 0..1 values, indexed by the constants above; each starts at 2/3, 0.5,
	 * 0.5, 0.5, which update() maps to 100 Hz, 0.1, 1 and 1.
	 */
	public float[][] programs = { { 2/3f , 0.5f , 0.5f , 0.5f } , { 2/3f , 0.5f , 0.5f , 0.5f } , { 2/3f , 0.5f , 0.5f , 0.5f } , { 2/3f , 0.5f , 0.5f , 0.5f } };

	// Local Plugin Constants and Variables
	public double cutOffFrequency = 0.66666666;
	/**
	 * Values copied from the current program by update(); the fields below hold the Hz and
	 * linear-gain forms that the audio path reads.
	 */
	public double originalBass = .5f;
	public double extendedBass = .5f;
	public double gain = .5f;
	
	/**
	 * Target cut-off in Hz. workingCutOffFrequencyLocal is the value the filters use, and it moves
	 * 1 Hz at a time toward this target.
	 */
	public double cutOffFrequencyLocal = 100;
	public double workingCutOffFrequencyLocal = 100;
	public double originalBassLocal = 0;
	public double extendedBassLocal = 1;
	public double gainLocal = 1;
	
	/**
	 * Read by CalculateFilterParameter; the host changes it through setSampleRate.
	 */
	private float sampleRate = 44100.f;

	double pi = 3.14285714285714;

	// Ramp counter of CrossOverFilter; it carries on from one call to the next.
	int rampCounter=0;
	
	public int currentProgram = 0;

	// Plugin internal buffers
	private float[] lLowPassBuffer = new float[32768];
	/**
	 * Each buffer holds one block for one channel, so sampleFrames must not exceed 32768.
	 */
	private float[] rLowPassBuffer = new float[32768];
	private float[] lLowPassEnhancedBuffer = new float[32768];
	private float[] rLowPassEnhancedBuffer = new float[32768];
	private float[] lHighPassBuffer = new float[32768];
	private float[] rHighPassBuffer = new float[32768];
	
	// 4th order Linkwitz-Riley Filter
	public double[][] xl = new double[5][5];
	/**
	 * Histories indexed [delay][filter]: rows 1..4 hold the last four inputs (x) or outputs (y),
	 * and columns 1..3 give each filter its own state per channel; row and column 0 stay unused.
	 */
	public double[][] yl = new double[5][5];
	public double[][] xr = new double[5][5];
	public double[][] yr = new double[5][5];
		
	double wc,wc2,wc3,wc4,k,k2,k3,k4,sqrt2,sq_tmp1,sq_tmp2,a_tmp,b1,b2,b3,b4;
	/**
	 * Numerator coefficients indexed by filter number 1..3; the denominator b1..b4 is shared by
	 * all three filters.
	 */
	double[] a0 = new double[4],a1 = new double[4],a2 = new double[4],a3 = new double[4],a4 = new double[4];
	
	/**
	 * Set by the editor's init(); while it is null, update() skips the slider sync.
	 */
	SmallSpeakerBassEnhancerGUI gui = null;
	
	public SmallSpeakerBassEnhancer(long wrapper) {
		super(wrapper);
		currentProgram = 0;
		// Fills the derived fields and coefficients from program 0 before any audio arrives.
		update();
		
		setNumInputs(2);		// stereo
		setNumOutputs(2);		// stereo

		canProcessReplacing(true);

		setUniqueID(1783397205);

		log("Constructor SmallSpeakerBassEnhancer() INVOKED!");
	}
  
	/**
	 * Copies the current program into the 0..1 fields and maps them: 2/3 gives 100 Hz, original
	 * bass 0.5 gives 10^(-20/20) = 0.1, and extended bass or gain at 0.5 give 10^0 = 1.
	 */
	private void update() {
		cutOffFrequency=programs[currentProgram][CUT_OFF_FREQUENCY];
		originalBass=programs[currentProgram][ORIGINAL_BASS];
		extendedBass=programs[currentProgram][EXTENDED_BASS];
		gain=programs[currentProgram][GAIN];
		
		// Only the target moves here; CalculateFilterParameter below still uses
		// workingCutOffFrequencyLocal, so the audible cut-off follows through the ramp in
		// CrossOverFilter.
		cutOffFrequencyLocal = cutOffFrequency*150;
		originalBassLocal = Math.pow(10,(originalBass*(-40))/20);
		extendedBassLocal = Math.pow(10,(extendedBass*40-20)/20);
		gainLocal = Math.pow(10,(gain*40-20)/20);
		
		// Calculate the filter parameters in the main class
		CalculateFilterParameter();	
		
		// JSlider.setValue notifies the editor's stateChanged when the value differs, which writes
		// the truncated slider integer back into the current program.
		if (gui != null) if (gui.CutOffFrequencySlider != null && gui.OriginalBassSlider != null && gui.ExtendedBassSlider != null && gui.GainSlider != null)
		{
			gui.CutOffFrequencySlider.setValue((int)(cutOffFrequency*150));
			gui.OriginalBassSlider.setValue((int)(originalBass*-40));
			gui.ExtendedBassSlider.setValue((int)(extendedBass*40-20));
			gui.GainSlider.setValue((int)(gain*40-20));
		}
	}
	
	/**
	 * Answers 1 for the three listed features and -1 for any other string.
	 */
	public int canDo(String feature) {
		int ret = -1;
		
		if (feature.equals("1in1out"))
			ret = 1;
		if (feature.equals("plugAsChannelInsert"))
			ret = 1;
		if (feature.equals("plugAsSend"))
			ret = 1;
		
		log("canDo: "+feature+" = "+ret);
		return ret;
	}

	public String getProductString() {
		return "Small Speaker Bass Enhancer";
	}

	public String getVendorString() {
		return "http://www.audio-vendor.example";
	}

	public String getEffectName() {
		return "Small Speaker Bass Enhancer";
	}

	/**
	 * Coefficients are recomputed here, so the filters follow the new rate at once.
	 */
	public void setSampleRate(float sampleRate) { this.sampleRate=sampleRate; CalculateFilterParameter(); }

        public boolean setBypass(boolean value) {
            return false;
        }
        
	public int getNumParams()		{ return NUM_PARAMS; }
	public int getNumPrograms()		{ return programs.length; }

	/**
	 * Returns the stored 0..1 value of the current program, or 0 for an index past its length.
	 */
	public float getParameter(int index) {
		if (index<programs[currentProgram].length)
			return programs[currentProgram][index];
		else return 0f;
	}

	public void setParameter(int index, float value) {
		// update() then recomputes every derived value, not only the one that changed.
		programs[currentProgram][index] = value;
		update();
	}

	public boolean string2Parameter(int index , String value) {
		try {
			// A null value leaves the parameter as it was yet still returns true; a string that
			// does not parse returns false.
			if (value!=null) 
				setParameter(index,Float.parseFloat(value));
			return true;
		} catch (Exception e) { return false; }
	}

	public String getParameterDisplay(int index) {
		if (index<programs[currentProgram].length)
			return ""+(int)(100*PARAM_PRINT_MUL[index]*programs[currentProgram][index])/100d;
		else return "0.0";
	}

	public String getParameterLabel(int index) {
		if (index<PARAM_LABELS.length)
			return PARAM_LABELS[index];
		else return "";
	}

	public String getParameterName(int index) {
		if (index<PARAM_NAMES.length)
			return PARAM_NAMES[index];
		else return "param: "+index;
	}

	public int getProgram() {
		return currentProgram;
	}
	
	public void setProgram(int index) {
		// update() reads programs[index] right away, so index must be below getNumPrograms().
		this.currentProgram = index;
		update();
	}
	
	public String getProgramName() {
		return "program "+currentProgram;
	}
	
	public void setProgramName(String name) {
	}
	
	public String getProgramNameIndexed(int category , int index) {
		return "Program:"+category+", "+index;
	}
	
	public int getPlugCategory() {
		log("getPlugCategory");		
		return 1;
	}
	
	// Calculate the filter parameter of the main class
	public void CalculateFilterParameter() 
	{
		// Bilinear transform with k = wc/tan(pi*fc/fs) prewarping, computed for the working
		// cut-off. Filter 1 gets the low-pass numerator wc^4*(1,4,6,4,1), while filters 2 and 3
		// get the same high-pass numerator k^4*(1,-4,6,-4,1). All three share the normalized
		// denominator b1..b4.
		wc = 2*pi*workingCutOffFrequencyLocal;
		wc2 = wc*wc;
		wc3 = wc2*wc;
		wc4 = wc2*wc2;
		k = wc / Math.tan(pi * workingCutOffFrequencyLocal / sampleRate);
		k2 = k*k;
		k3 = k2*k;
		k4 = k2*k2;
		sqrt2 = Math.sqrt(2);
		sq_tmp1 = sqrt2 * wc3 * k;
		sq_tmp2 = sqrt2 * wc * k3;
		a_tmp = 4*wc2*k2 + 2*sq_tmp1 + k4 + 2*sq_tmp2 + wc4;
		b1 = (4*(wc4+sq_tmp1-k4-sq_tmp2))/ a_tmp;
		b2 = (6*wc4-8*wc2*k2+6*k4)/ a_tmp;
		b3 = (4*(wc4-sq_tmp1+sq_tmp2-k4))/ a_tmp;
		b4 = (k4 - 2*sq_tmp1 + wc4 - 2*sq_tmp2+4*wc2*k2)/ a_tmp;
		a0[1] = wc4/ a_tmp;
		a1[1] = 4*wc4/ a_tmp;
		a2[1] = 6*wc4/ a_tmp;
		a3[1] = a1[1];
		a4[1] = a0[1];
		a0[2] = k4/ a_tmp;
		a1[2] = -4*k4/ a_tmp;
		a2[2] = 6*k4/ a_tmp;
		a3[2] = a1[2];
		a4[2] = a0[2];
		a0[3] = k4/ a_tmp;
		a1[3] = -4*k4/ a_tmp;
		a2[3] = 6*k4/ a_tmp;
		a3[3] = a1[3];
		a4[3] = a0[3];		
    }	
	
	/**
	 * Runs filter number filter over n samples of each channel as y = a0*x + a1*x1 + ... + a4*x4 -
	 * b1*y1 - ... - b4*y4, and writes the output into that filter's buffers. rampCounter advances
	 * in all three calls of a block, so a 512-frame block adds 1536 counts, which moves the
	 * cut-off by up to about 15 Hz.
	 */
	public void CrossOverFilter(int filter, int n, float[] left,float[] right)
	{
		int i=0;
		double tempx = 0;
		double tempy = 0;		
		
		for (i=0; i<n; i++) 
		{
			// The input at index i is read before the output for that index is written, so filter
			// 3 can run in place on the enhanced buffers.
			tempx = left[i];
			tempy =  a0[filter]*tempx+ a1[filter]*xl[1][filter] + a2[filter]*xl[2][filter] + a3[filter]*xl[3][filter] + a4[filter]*xl[4][filter]
					- b1*yl[1][filter] - b2*yl[2][filter] - b3*yl[3][filter] - b4 * yl[4][filter];			
			// Shift the history one delay, with the newest value at row 1.
			xl[4][filter] = xl[3][filter];
			xl[3][filter] = xl[2][filter];
			xl[2][filter] = xl[1][filter];
			xl[1][filter] = tempx;
			yl[4][filter] = yl[3][filter];
			yl[3][filter] = yl[2][filter];			
			yl[2][filter] = yl[1][filter];			
			yl[1][filter] = tempy;		
			if (filter==1) this.lLowPassBuffer[i] = (float)tempy;
			if (filter==2) this.lHighPassBuffer[i] = (float)tempy;
			if (filter==3) this.lLowPassEnhancedBuffer[i] = (float)tempy;
			tempx = right[i];
			tempy = a0[filter]*tempx+ a1[filter]*xr[1][filter] + a2[filter]*xr[2][filter] + a3[filter]*xr[3][filter] + a4[filter]*xr[4][filter]
					- b1*yr[1][filter] - b2*yr[2][filter] - b3*yr[3][filter] - b4 * yr[4][filter];
			xr[4][filter] = xr[3][filter];
			xr[3][filter] = xr[2][filter];			
			xr[2][filter] = xr[1][filter];
			xr[1][filter] = tempx;
			yr[4][filter] = yr[3][filter];			
			yr[3][filter] = yr[2][filter];			
			yr[2][filter] = yr[1][filter];			
			yr[1][filter] = tempy;			
			if (filter==1) this.rLowPassBuffer[i] = (float)tempy;
			if (filter==2) this.rHighPassBuffer[i] = (float)tempy;			
			if (filter==3) this.rLowPassEnhancedBuffer[i] = (float)tempy;
			
			// move the working cut-off frequency step by step toward the target
			if (rampCounter>100)
			{
				// The step fires every 101 samples. The counter carries on across calls, so blocks of any
				// size move the cut-off at the same pace.
				rampCounter=0;
				if (workingCutOffFrequencyLocal<cutOffFrequencyLocal) 
				{ 
					workingCutOffFrequencyLocal++;
					// Coefficients change in the middle of a block, and the new set also applies
					// to the later filter passes of the same block.
					CalculateFilterParameter();
				}
				if (workingCutOffFrequencyLocal>cutOffFrequencyLocal) 
				{  
					workingCutOffFrequencyLocal--;	
					CalculateFilterParameter();
				}				 
			}
			rampCounter++;
		}
	}

	/**
	 * Sums four polynomials of each low-pass sample and divides by 14. Input 0 gives (-1+0+1+0)/14
	 * = 0, and input 0.5 gives (-0.5+2+3.5+5.5)/14 = 0.75. It reads lLowPassBuffer, so it must
	 * follow the filter 1 pass.
	 */
	public void generateHarmonics(int n)
	{
		int i=0;
		for (i=0; i<n; i++) 
		{
			double left = this.lLowPassBuffer[i];
			double right = this.rLowPassBuffer[i];
			double leftout = 1 * (2*left*left-1);
			double rightout = 1 * (2*right*right-1);
			leftout += 1 * (4*left*left*left+3*left);
			rightout += 1 * (4*right*right*right+3*right);
			leftout += 1 * (8*left*left*left*left+8*left*left+1);
			rightout += 1 * (8*right*right*right*right+8*right*right+1);
			leftout += 1 * (16*left*left*left*left*left+20*left*left*left+5*left);
			rightout += 1 * (16*right*right*right*right*right+20*right*right*right+5*right);

			this.lLowPassEnhancedBuffer[i] = (float)(leftout/14);
			this.rLowPassEnhancedBuffer[i] = (float)(rightout/14);			
		}		
	}
	
	public void  processReplacing(float[][] inputs, float[][] outputs, int sampleFrames) {
		int i=0;
		float[] inBuffer1 = inputs[0];	 	// input buffer left
		float[] inBuffer2 = inputs[1]; 		// input buffer right

		float[] outBuffer1 = outputs[0];	// output buffer left
		float[] outBuffer2 = outputs[1]; 	// output buffer right	

		CrossOverFilter(1 , sampleFrames , inBuffer1 , inBuffer2);
		CrossOverFilter(2 , sampleFrames , inBuffer1 , inBuffer2);
		
		generateHarmonics(sampleFrames);
		
		// Filter 3 uses the same coefficients as filter 2 but its own history columns.
		CrossOverFilter(3 , sampleFrames ,lLowPassEnhancedBuffer ,rLowPassEnhancedBuffer);
		
		// mixing
		for (i=0; i<sampleFrames; i++) 
		{ 
			// Low band scaled by originalBassLocal, filtered harmonics by extendedBassLocal, high
			// band unscaled, then all of it by gainLocal; at the defaults the output is (0.1*low +
			// enhanced + high)*1.
			outBuffer1[i] = (float)((lLowPassBuffer[i]*originalBassLocal+lLowPassEnhancedBuffer[i]*extendedBassLocal+lHighPassBuffer[i])*gainLocal); 
			outBuffer2[i] = (float)((rLowPassBuffer[i]*originalBassLocal+rLowPassEnhancedBuffer[i]*extendedBassLocal+rHighPassBuffer[i])*gainLocal); 
		}     
	}
}
