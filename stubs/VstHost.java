// A plain stand-in for a VST host and jVSTwRapper's native loader: it loads the plug-in that a
// registration file names, shows what a host shows of it, opens its editor, sets its parameters
// and programs, and runs a WAV file through it.

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jvst.wrapper.VSTPluginAdapter;
import jvst.wrapper.VSTPluginGUIAdapter;
import jvst.wrapper.gui.VSTPluginGUIRunner;

/**
 * Loads the plug-in class that a registration file names, prints what the plug-in reports, and
 * applies command-line settings. It can also show the plug-in's editor and stream a WAV file
 * through processReplacing in blocks of 512 frames.
 */
public class VstHost {

	static final int BLOCK = 512;

	public static void main(String[] args) throws Exception {
		if (args.length == 0) fail("usage: VstHost file.ini [--editor] [in.wav out.wav] [Name=value ...]");
		Properties ini = new Properties();
		try (FileInputStream in = new FileInputStream(args[0])) { ini.load(in); }
		// The plug-in is built with a wrapper pointer of 0, where jVSTwRapper's native loader
		// passes the handle of its native wrapper.
		VSTPluginAdapter plugin = (VSTPluginAdapter) load(ini, "PluginClass")
				.getConstructor(long.class).newInstance(0L);

		boolean editor = false;
		List<String> files = new ArrayList<>(), settings = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--editor")) editor = true;
			else (args[i].contains("=") ? settings : files).add(args[i]);
		}
		if (files.size() != 0 && files.size() != 2) fail("give both in.wav and out.wav");

		System.out.println("Effect:   " + plugin.getEffectName());
		System.out.println("Product:  " + plugin.getProductString());
		System.out.println("Vendor:   " + plugin.getVendorString());
		System.out.println("Category: " + plugin.getPlugCategory());
		System.out.println("ID:       " + plugin.uniqueID);
		System.out.println("In/Out:   " + plugin.numInputs + "/" + plugin.numOutputs + ", processReplacing: " + plugin.replacing);
		System.out.println("canDo plugAsChannelInsert: " + plugin.canDo("plugAsChannelInsert"));
		System.out.println("canDo plugAsSend: " + plugin.canDo("plugAsSend"));
		printParameters(plugin);

		VSTPluginGUIAdapter gui = null;
		if (editor) {
			gui = (VSTPluginGUIAdapter) load(ini, "PluginUIClass")
					.getConstructor(VSTPluginGUIRunner.class, VSTPluginAdapter.class)
					.newInstance(new VSTPluginGUIRunner(), plugin);
			gui.setVisible(true);
		}

		for (String setting : settings) apply(plugin, setting);

		if (gui != null) {
			System.out.println("Editor open: close its window to go on.");
			while (gui.isVisible()) Thread.sleep(200);
			gui.dispose();
		}
		printParameters(plugin);
		if (files.size() == 2) process(plugin, new File(files.get(0)), new File(files.get(1)));
	}

	static Class<?> load(Properties ini, String key) throws ClassNotFoundException {
		String name = ini.getProperty(key);
		if (name == null) fail(key + " is missing from the registration file");
		return Class.forName(name.trim().replace('/', '.'));
	}

	static void printParameters(VSTPluginAdapter plugin) {
		System.out.println("Program:  " + plugin.getProgramName());
		for (int i = 0; i < plugin.getNumParams(); i++)
			System.out.println("  " + plugin.getParameterName(i) + " = " + plugin.getParameterDisplay(i)
					+ " " + plugin.getParameterLabel(i));
	}

	/** program=N or Name=text, as a host's automation sets them. */
	static void apply(VSTPluginAdapter plugin, String setting) {
		String name = setting.substring(0, setting.indexOf('='));
		String value = setting.substring(setting.indexOf('=') + 1);
		if (name.equals("program")) {
			int n = -1;
			try { n = Integer.parseInt(value.trim()); } catch (NumberFormatException e) { }
			if (n >= 0 && n < plugin.getNumPrograms()) plugin.setProgram(n);
			else System.out.println("program " + value + " refused: the plug-in has " + plugin.getNumPrograms());
			return;
		}
		for (int i = 0; i < plugin.getNumParams(); i++) {
			if (plugin.getParameterName(i).equals(name)) {
				if (!plugin.string2Parameter(i, value)) System.out.println(name + ": the plug-in refused \"" + value + "\"");
				return;
			}
		}
		fail("unknown parameter " + name);
	}

	/** Runs a PCM WAV file through processReplacing in blocks and writes the result in its format. */
	static void process(VSTPluginAdapter plugin, File inFile, File outFile) throws Exception {
		AudioInputStream pcm = AudioSystem.getAudioInputStream(inFile);
		AudioFormat format = pcm.getFormat();
		int channels = format.getChannels();
		if (channels != plugin.numInputs)
			fail(inFile + " has " + channels + " channels, the plug-in takes " + plugin.numInputs);
		AudioFormat floats = new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, format.getSampleRate(), 32,
				channels, 4 * channels, format.getSampleRate(), false);
		ByteBuffer samples = ByteBuffer.wrap(readAll(AudioSystem.getAudioInputStream(floats, pcm)))
				.order(ByteOrder.LITTLE_ENDIAN);
		int frames = samples.capacity() / (4 * channels);

		// Only the sample rate is set before processing here, whereas a VST host also calls
		// setBlockSize and resume before it calls processReplacing.
		plugin.setSampleRate(format.getSampleRate());
		float[][] in = new float[channels][BLOCK], out = new float[plugin.numOutputs][BLOCK];
		for (int start = 0; start < frames; start += BLOCK) {
			int n = Math.min(BLOCK, frames - start);
			for (int i = 0; i < n; i++)
				for (int c = 0; c < channels; c++) in[c][i] = samples.getFloat(4 * ((start + i) * channels + c));
			plugin.processReplacing(in, out, n);
			for (int i = 0; i < n; i++)
				for (int c = 0; c < channels; c++)
					samples.putFloat(4 * ((start + i) * channels + c), Math.max(-1f, Math.min(1f, out[c][i])));
		}
		AudioInputStream result = new AudioInputStream(new ByteArrayInputStream(samples.array()), floats, frames);
		AudioSystem.write(AudioSystem.getAudioInputStream(format, result), AudioFileFormat.Type.WAVE, outFile);
		System.out.println("Wrote " + frames + " frames at " + format.getSampleRate() + " Hz to " + outFile);
	}

	static byte[] readAll(AudioInputStream stream) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	static void fail(String message) {
		System.err.println(message);
		System.exit(1);
	}
}
