/*
 * Drives the plug-in as a host would, with no native layer: it loads the plug-in through the
 * registration file, reads its identity and parameters, switches programs and pushes stereo sines
 * through processReplacing. The process helper feeds a sine in blocks, and level measures the
 * amplitude of one frequency in the output. The filter and gain tests therefore compare amplitudes
 * rather than sample values. Some tests read fields such as gainLocal and
 * workingCutOffFrequencyLocal to check the plug-in's derived state directly.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.VSTPluginGUIAdapter;

class SmallSpeakerBassEnhancerTest {

	static final int RATE = 44100;

	/** Feeds a stereo sine in blocks, as a host does, and returns what comes out. */
	static float[][] process(SmallSpeakerBassEnhancer plugin, double freq, int frames, int block) {
		float[][] out = new float[2][frames];
		for (int start = 0; start < frames; start += block) {
			int n = Math.min(block, frames - start);
			float[][] in = new float[2][n];
			float[][] o = new float[2][n];
			for (int i = 0; i < n; i++)
				in[0][i] = in[1][i] = (float) (0.5 * Math.sin(2 * Math.PI * freq * (start + i) / RATE));
			plugin.processReplacing(in, o, n);
			System.arraycopy(o[0], 0, out[0], start, n);
			System.arraycopy(o[1], 0, out[1], start, n);
		}
		return out;
	}

	/** Amplitude of the freq component over the second half of the signal. */
	static double level(float[] signal, double freq) {
		// Computes a single-frequency Fourier sum over the second half only, which leaves out the
		// filters' settling. 2·|sum|/count gives a sine's amplitude, so a 0.5 input reads 0.5.
		// Over 22050 samples, 1000 Hz and 40 Hz fit exactly 500 and 20 cycles, so no energy leaks
		// out of the bin.
		double re = 0, im = 0;
		int from = signal.length / 2;
		for (int i = from; i < signal.length; i++) {
			re += signal[i] * Math.cos(2 * Math.PI * freq * i / RATE);
			im += signal[i] * Math.sin(2 * Math.PI * freq * i / RATE);
		}
		return 2 * Math.hypot(re, im) / (signal.length - from);
	}

	@Test
	void registrationFileLoadsAPluginThatDeclaresItself() throws Exception {
		Properties ini = new Properties();
		// The file is read from the working directory, so the test must run from the folder that
		// holds the registration file.
		try (FileInputStream in = new FileInputStream("SmallSpeakerBassEnhancer.ini")) { ini.load(in); }
		VSTPluginAdapter plugin = (VSTPluginAdapter) VstHost.load(ini, "PluginClass")
				.getConstructor(long.class).newInstance(0L);
		assertEquals(2, plugin.numInputs);
		assertEquals(2, plugin.numOutputs);
		assertTrue(plugin.replacing);
		assertEquals(1783397205, plugin.uniqueID);
		assertTrue(VSTPluginGUIAdapter.class.isAssignableFrom(VstHost.load(ini, "PluginUIClass")));
	}

	@Test
	void identityAndFeatures() {
		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		assertEquals("Small Speaker Bass Enhancer", plugin.getEffectName());
		assertEquals("Small Speaker Bass Enhancer", plugin.getProductString());
		assertEquals("http://www.audio-vendor.example", plugin.getVendorString());
		assertEquals(1, plugin.getPlugCategory());
		assertEquals(1, plugin.canDo("plugAsChannelInsert"));
		assertEquals(1, plugin.canDo("plugAsSend"));
		assertEquals(-1, plugin.canDo("receiveVstMidiEvent"));
	}

	@Test
	void processingKeepsHighsCutsOriginalBassAndAppliesGain() {
		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		plugin.setSampleRate(RATE);
		float[][] high = process(plugin, 1000, RATE, 512);
		// The default cut-off displays 100 Hz, so 1000 Hz should pass unchanged while 40 Hz should
		// fall below 0.1.
		assertEquals(0.5, level(high[0], 1000), 0.01);
		assertEquals(0.5, level(high[1], 1000), 0.01);

		float[][] low = process(new SmallSpeakerBassEnhancer(0), 40, RATE, 512);
		assertTrue(level(low[0], 40) < 0.1, "40 Hz at " + level(low[0], 40));
		assertEquals(level(low[0], 40), level(low[1], 40), 1e-6);

		plugin.setParameter(plugin.GAIN, 0.75f);	// +10 dB
		high = process(plugin, 1000, RATE, 512);
		// The expected amplitude is 0.5·10^0.5, about 1.581.
		assertEquals(0.5 * Math.pow(10, 0.5), level(high[0], 1000), 0.03);
	}

	@Test
	void parametersShowTheDefaultProgramAndTakeText() {
		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		assertEquals(4, plugin.getNumParams());
		assertEquals("CutOff", plugin.getParameterName(0));
		assertEquals("Hz", plugin.getParameterLabel(0));
		assertEquals("100.0", plugin.getParameterDisplay(0));
		assertEquals("OBass", plugin.getParameterName(1));
		assertEquals("dB", plugin.getParameterLabel(1));
		assertEquals("-20.0", plugin.getParameterDisplay(1));

		// The text is read as the normalized 0..1 value, not in display units. Text that does not
		// parse is refused and the previous value is kept.
		assertTrue(plugin.string2Parameter(3, "0.75"));
		assertEquals(0.75f, plugin.getParameter(3));
		assertEquals("30.0", plugin.getParameterDisplay(3));
		assertFalse(plugin.string2Parameter(3, "loud"));
		assertEquals(0.75f, plugin.getParameter(3));
	}

	@Test
	void eachProgramKeepsItsOwnValues() {
		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		plugin.setProgram(1);
		plugin.setParameter(plugin.GAIN, 1f);
		// Gain 1 gives a factor of 10 (+20 dB), and program 0's 0.5 gives 1. The value must be
		// recomputed on each program switch.
		assertEquals(10, plugin.gainLocal, 1e-9);

		plugin.setProgram(0);
		assertEquals(0.5f, plugin.getParameter(plugin.GAIN));
		assertEquals(1, plugin.gainLocal, 1e-9);
		assertEquals("program 0", plugin.getProgramName());

		plugin.setProgram(1);
		assertEquals(1f, plugin.getParameter(plugin.GAIN));
		assertEquals(10, plugin.gainLocal, 1e-9);
	}

	@Test
	void filtersFollowASampleRateSetAfterTheParameters() {
		SmallSpeakerBassEnhancer computedAt48k = new SmallSpeakerBassEnhancer(0);
		computedAt48k.setSampleRate(48000);
		computedAt48k.setParameter(computedAt48k.CUT_OFF_FREQUENCY, 0.5f);

		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		plugin.setParameter(plugin.CUT_OFF_FREQUENCY, 0.5f);
		process(plugin, 1000, 4096, 512);	// the ramp settles on 75 Hz at 44.1 kHz
		plugin.setSampleRate(48000);

		// The plug-in treats the sine as 48 kHz audio, so it hears 75·44100/48000 ≈ 68.906 Hz as
		// 75 Hz.
		double cutOffAt48k = 75.0 * RATE / 48000;	// the sine is made at RATE
		assertEquals(level(process(computedAt48k, cutOffAt48k, RATE, 512)[0], cutOffAt48k),
				level(process(plugin, cutOffAt48k, RATE, 512)[0], cutOffAt48k), 1e-4);
	}

	@Test
	void cutOffRampReachesTheFiltersInSmallBlocks() {
		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		plugin.setSampleRate(RATE);
		plugin.setParameter(plugin.CUT_OFF_FREQUENCY, 0.5f);
		// 11025 frames in 64-frame blocks (172 full blocks and one of 17) must carry the ramp all
		// the way to 75 Hz.
		process(plugin, 1000, RATE / 4, 64);
		assertEquals(75, plugin.workingCutOffFrequencyLocal);
	}
}
