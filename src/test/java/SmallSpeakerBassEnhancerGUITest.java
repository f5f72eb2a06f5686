/*
 * Checks the link between the plug-in and its editor in both directions: sliders start at the
 * plug-in's values in display units, a slider move writes the normalized parameter and the gain
 * factor, and a parameter change moves its slider.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jvst.wrapper.gui.VSTPluginGUIRunner;

class SmallSpeakerBassEnhancerGUITest {

	@Test
	void slidersFollowThePluginAndWriteItsValues() throws Exception {
		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		plugin.setProgram(2);
		plugin.setParameter(plugin.CUT_OFF_FREQUENCY, 0.5f);
		SmallSpeakerBassEnhancerGUI gui = new SmallSpeakerBassEnhancerGUI(new VSTPluginGUIRunner(), plugin);
		try {
			assertEquals(75, gui.CutOffFrequencySlider.getValue());
			assertEquals(-20, gui.OriginalBassSlider.getValue());
			assertEquals(0, gui.ExtendedBassSlider.getValue());
			assertEquals(0, gui.GainSlider.getValue());

			// +10 dB on the slider should give the normalized parameter 0.75 and a gain factor of
			// 10^0.5, about 3.162.
			gui.GainSlider.setValue(10);
			assertEquals(0.75f, plugin.getParameter(plugin.GAIN));
			assertEquals(Math.pow(10, 0.5), plugin.gainLocal, 1e-6);

			plugin.setParameter(plugin.EXTENDED_BASS, 1f);
			assertEquals(20, gui.ExtendedBassSlider.getValue());
		} finally {
			gui.dispose();
		}
	}

	@Test
	void editorOpensWithACutOffBelowItsSlider() throws Exception {
		SmallSpeakerBassEnhancer plugin = new SmallSpeakerBassEnhancer(0);
		plugin.setParameter(plugin.CUT_OFF_FREQUENCY, 0.2f);	// 30 Hz, set by automation
		SmallSpeakerBassEnhancerGUI gui = new SmallSpeakerBassEnhancerGUI(new VSTPluginGUIRunner(), plugin);
		try {
			// The 30 Hz value lies below the slider, so the slider is expected to rest at 50
			// instead of following the plug-in.
			assertEquals(50, gui.CutOffFrequencySlider.getValue());
		} finally {
			gui.dispose();
		}
	}
}
