package p2ptran.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a test read what the P2P SDK stand-in was handed.
 */
public class StandIns {
	/** The Y offsets of the frame decoders that are alive. */
	public static List<Integer> yOffsets() {
		List<Integer> offsets = new ArrayList<>();
		for (Object object : p2ptransdk.objects.values()) {
			if (object instanceof p2ptransdk.FrameDecoder) {
				offsets.add(((p2ptransdk.FrameDecoder) object).yOffset);
			}
		}
		return offsets;
	}
}
